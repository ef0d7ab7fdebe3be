// Stand-in for Google Mobile Ads 19.x (LoadAdError): an ad failed to load.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
}

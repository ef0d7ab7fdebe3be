// Stand-in for Google Mobile Ads 19.x (AdError): an ad failed to show.
package com.google.android.gms.ads;

public class AdError {
}

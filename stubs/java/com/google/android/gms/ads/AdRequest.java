// Stand-in for Google Mobile Ads 19.x (AdRequest): an ad request with no targeting.
package com.google.android.gms.ads;

public class AdRequest {

    /** The error code a load reports here: the service has no ad to fill the request. */
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}

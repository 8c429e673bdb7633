// Stand-in for Google Mobile Ads' ad request: carries nothing, since there is no ad network to
// send targeting to.
package com.google.android.gms.ads;

public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {

        /**
         * Unlike the SDK builder, this one has no targeting or test-device setters.
         */
        public AdRequest build() {
            return new AdRequest();
        }
    }
}

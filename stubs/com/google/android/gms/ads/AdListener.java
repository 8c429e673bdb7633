// Stand-in for Google Mobile Ads' ad listener: the callbacks an ad view or interstitial reports
// load results through. Both do nothing unless overridden.
package com.google.android.gms.ads;

/**
 * The SDK class also has opened and closed callbacks; this stub has neither.
 */
public abstract class AdListener {

    public void onAdLoaded() {
    }

    /** 3 means no fill. */
    public void onAdFailedToLoad(int errorCode) {
    }
}

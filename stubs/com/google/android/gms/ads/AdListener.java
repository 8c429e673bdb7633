// Stand-in for Google Mobile Ads' ad listener: the callbacks an ad view or interstitial reports
// load results through. Both do nothing unless overridden.
package com.google.android.gms.ads;

public abstract class AdListener {

    /** Called when an ad has loaded. */
    public void a() {
    }

    /** Called when an ad failed to load, with the error code (3 means no fill). */
    public void a(int errorCode) {
    }
}

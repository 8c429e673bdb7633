// Stand-in for Google Mobile Ads' full-screen ad: no ad network here, so every load reports
// failure (error 3, no fill) and show never has anything to show.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {
    private static final int ERROR_NO_FILL = 3;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private String adUnitId;
    private AdListener listener;

    /** The context is not needed: nothing is ever shown. */
    public InterstitialAd(Context context) {
    }

    /**
     * The SDK sends this ID with each load; here it is only stored.
     */
    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    /** Posts the failure, so a listener set right after this call still hears it. */
    public void loadAd(AdRequest request) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // onAdLoaded is never called, unlike in the SDK.
                if (listener != null)
                    listener.onAdFailedToLoad(ERROR_NO_FILL);
            }
        });
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /** Nothing ever loads, so there is nothing to show. */
    public void show() {
    }
}

// Stand-in for Google Mobile Ads' banner view: no ad network here, so every load reports failure
// (error 3, no fill) to the listener on the main thread.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * An empty layout that inflates from XML like the banner did. The failure is posted rather than
 * reported at once because callers set the listener right after calling load; the listener is
 * read when the post runs.
 */
public class AdView extends LinearLayout {
    private static final int ERROR_NO_FILL = 3;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private AdListener listener;
    private boolean destroyed;

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Always fails with no fill. */
    public void loadAd(AdRequest request) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The SDK would fetch an ad; this post only reports no fill, and is skipped once
                // destroy has run.
                if (listener != null && !destroyed)
                    listener.onAdFailedToLoad(ERROR_NO_FILL);
            }
        });
    }

    /**
     * No ad refresh exists here to resume or pause.
     */
    public void resume() {
    }

    public void pause() {
    }

    /** Pending load results are dropped. */
    public void destroy() {
        destroyed = true;
        handler.removeCallbacksAndMessages(null);
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public AdListener getAdListener() {
        return listener;
    }
}

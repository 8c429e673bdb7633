/*
 * Base for the app's fragments. It ties an AdMob banner to the fragment lifecycle and offers
 * helpers for the host activity's toolbars, marker animation on a GoogleMap, screen-view tracking
 * and the App-wide database helpers. The banner is looked up once the view exists, then paused,
 * resumed and destroyed along with the fragment. A null banner field sends each resume back
 * through setup. The toolbar helpers act on views of the hosting activity, found through
 * getActivity.
 */
package com.mellavio.ttctransit.base;

import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

import com.mellavio.ttctransit.App;
import com.mellavio.ttctransit.R;
import com.mellavio.ttctransit.db.DatabaseHelper;
import com.mellavio.ttctransit.db.DatabaseHelper2;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

public class BaseFragment extends Fragment {
    /**
     * Null before onActivityCreated, for premium users, or when the layout has no R.id.adView.
     */
    private AdView adView = null;

    /**
     * When App.isPremium is set, the banner is hidden and the field cleared, so pause and destroy
     * skip it. Each resume then runs setup again and hides it again.
     */
    private void setupAds() {
        try {
            adView = (AdView) getView().findViewById(R.id.adView);

            if (App.isPremium) {
                adView.setVisibility(View.GONE);
                adView = null;
            } else if (adView != null) {
                AdRequest adRequest = new AdRequest.Builder().build();
                adView.loadAd(adRequest);
                // The callbacks read this field: they show the banner once an ad loads and hide it
                // when loading fails.
                adView.setAdListener(new com.google.android.gms.ads.AdListener() {
                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        try {
                            adView.setVisibility(View.VISIBLE);
                        } catch (Exception e) {

                        }
                    }

                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        super.onAdFailedToLoad(errorCode);
                        try {
                            adView.setVisibility(View.GONE);
                        } catch (Exception e) {

                        }
                    }
                });
            }
        } catch (Exception e) {

        }
    }

    private void pauseAds() {
        try {
            if (adView != null)
                adView.pause();
        } catch (Exception e) {

        }
    }

    private void resumeAds() {
        try {
            // Normally non-null after onActivityCreated, so the first resume just resumes the
            // banner.
            if (adView != null)
                adView.resume();
            else
                setupAds();
        } catch (Exception e) {

        }
    }

    private void destroyAds() {
        try {
            if (adView != null)
                adView.destroy();
        } catch (Exception e) {

        }
    }

    public DatabaseHelper getDatabase() {
        return App.databaseHelper;
    }

    public DatabaseHelper2 getSettings() {
        return App.databaseHelper2;
    }

    public Toolbar getToolbar() {
        // This cast is not inside a try, so a host that is not a BaseActivity throws
        // ClassCastException.
        return ((BaseActivity) getActivity()).toolbar;
    }

    public App getApp() {
        return (App) getActivity().getApplication();
    }

    public void animateMarker(final GoogleMap map, final Marker marker, final LatLng toPosition, final boolean hideMarker) {
        // The Handler binds to the calling thread's Looper, so this must be called on a thread
        // that has one, normally the main thread.
        final Handler handler = new Handler();
        final long start = SystemClock.uptimeMillis();
        Projection proj = map.getProjection();
        // The start is the marker's position converted to screen pixels and back through the map's
        // current projection.
        final LatLng startLatLng = proj.fromScreenLocation(proj.toScreenLocation(marker.getPosition()));
        final long duration = 500;

        final Interpolator interpolator = new LinearInterpolator();

        handler.post(new Runnable() {
            @Override
            public void run() {
                long elapsed = SystemClock.uptimeMillis() - start;
                // Example: 250 ms elapsed gives t = 0.5, the midpoint. From 500 ms on, min caps t
                // at 1, so the marker lands exactly on toPosition and the loop ends after about 31
                // frames.
                float t = interpolator.getInterpolation(Math.min(1f, (float) elapsed / duration));
                double lng = t * toPosition.longitude + (1 - t) * startLatLng.longitude;
                double lat = t * toPosition.latitude + (1 - t) * startLatLng.latitude;
                marker.setPosition(new LatLng(lat, lng));
                if (t < 1.0) {
                    // Post again 16ms later.
                    handler.postDelayed(this, 16);
                } else {
                    // Visibility is set only once the move ends, so hideMarker hides the marker
                    // after it reaches the target.
                    if (hideMarker)
                        marker.setVisible(false);
                    else
                        marker.setVisible(true);
                }
            }
        });
    }

    /**
     * Nothing in this class switches the normal toolbar back on.
     */
    public void showPredictionToolbar(String title, String subtitle) {
        try {
            getActivity().findViewById(R.id.toolbarNormal).setVisibility(View.GONE);
            getActivity().findViewById(R.id.toolbarPrediction).setVisibility(View.VISIBLE);

            ((TextView) getActivity().findViewById(R.id.txtToolbarPredictionTitle)).setText(title);
            ((TextView) getActivity().findViewById(R.id.txtToolbarPredictionSubtitle)).setText(subtitle);
        } catch (Exception e) {

        }
    }

    /**
     * Takes a string resource id, which setText resolves; the overload below takes literal text.
     */
    public void setToolbarTitle(int title) {
        try {
            ((TextView) getActivity().findViewById(R.id.txtToolbarTitle)).setText(title);
        } catch (Exception e) {

        }
    }

    public void setToolbarTitle(String title) {
        try {
            ((TextView) getActivity().findViewById(R.id.txtToolbarTitle)).setText(title);
        } catch (Exception e) {

        }
    }

    public void trackScreen(String name) {
        try {
            Tracker t = getApp().getTracker();
            // The screen name stays set on the tracker, so later hits sent through it also carry
            // this name.
            t.setScreenName(name);
            t.send(new HitBuilders.ScreenViewBuilder().build());
        } catch (Exception e) {

        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The fragment's view exists by this point, which the getView().findViewById call in
        // setupAds needs.
        setupAds();
    }

    @Override
    public void onResume() {
        super.onResume();
        resumeAds();
    }

    @Override
    public void onPause() {
        super.onPause();
        pauseAds();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        destroyAds();
    }


}

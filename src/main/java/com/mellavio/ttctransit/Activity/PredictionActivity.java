/*
 * Shows predictions for one stop: the stop id, route and agency come from intent extras and are
 * passed to a PredictionFragment placed in frameFragment. On first creation the fragment is added.
 * After recreation the existing fragment is found by its tag, which onSaveInstanceState stores
 * under the same key that initFromIntent checks. Non-premium users also get a counter-driven
 * interstitial ad, and back or up navigation applies a zoom-in transition.
 */
package com.mellavio.ttctransit.Activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;
import android.view.WindowManager;

import com.mellavio.ttctransit.App;
import com.mellavio.ttctransit.R;
import com.mellavio.ttctransit.Util.AppPrefs;
import com.mellavio.ttctransit.Util.UiHelper;
import com.mellavio.ttctransit.base.BaseActivity;
import com.mellavio.ttctransit.fragment.PredictionFragment;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class PredictionActivity extends BaseActivity {
    private String stopId, agency;
    private String route;


    private InterstitialAd interstitialAd;
    private PredictionFragment predictionFragment;


    /**
     * The tag 'mPredictionFragment' is the one initFromIntent uses to find the fragment again
     * after recreation.
     */
    private void addPredictionFragment() {
        try {
            predictionFragment = PredictionFragment.newInstance(stopId, route, agency);
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.add(R.id.frameFragment, predictionFragment, "mPredictionFragment");
            fragmentTransaction.commit();
        } catch (Exception ignored) {
        }
    }

    /**
     * Premium users skip the counter entirely, so their visits do not advance it.
     */
    private void loadInterstitialAd() {
        try {
            if (!App.isPremium) {
                int count = AppPrefs.incrementInt(this, AppPrefs.PrefKey.COUNTER_PREDICTION);

                // Full-screen ad on every 14th prediction screen
                if (count % 14 == 0) {
                    // Reached only at counts 14, 28, 42 and so on. The ad is requested here, and
                    // the listener below shows it once loading completes.
                    interstitialAd = new InterstitialAd(this);
                    interstitialAd.setAdUnitId(getString(R.string.ad_fullscreen));
                    AdRequest adRequest = new AdRequest.Builder().build();
                    interstitialAd.loadAd(adRequest);
                    interstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdLoaded() {
                            super.onAdLoaded();
                            if (interstitialAd != null)
                                interstitialAd.show();
                        }
                    });
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Extras are read on every creation, including recreation, so the fields are set even when the
     * fragment is restored rather than added. A null savedInstanceState means first creation and a
     * new fragment. Otherwise the fragment is looked up by tag, and if the key is absent
     * predictionFragment stays null.
     */
    public void initFromIntent(Bundle savedInstanceState) {

        try {
            stopId = getIntent().getStringExtra("mStopId");
            agency = getIntent().getStringExtra("mAgency");
            route = getIntent().getStringExtra("mRoute");
            setupToolbar("Prediction", null, true, false, true);
            if (savedInstanceState != null) {
                if (savedInstanceState.containsKey("mPredictionFragment")) {
                    predictionFragment = (PredictionFragment) getSupportFragmentManager().findFragmentByTag("mPredictionFragment");
                }
            } else {
                addPredictionFragment();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Opens CommonActivity with which set to 'map', passing the given route, branch and agency
     * along with this screen's stopId.
     */
    public void openMap(String mRoute, String mBranch, String mAgency) {
        try {
            Intent i = new Intent(this, CommonActivity.class);
            i.putExtra("which", "map");
            i.putExtra("route", mRoute);
            i.putExtra("branch", mBranch);
            i.putExtra("agency", mAgency);
            i.putExtra("stopId", stopId);

            startActivity(i);
            UiHelper.overrideSlideUpTransition(this);
        } catch (Exception ignored) {
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * The transition is applied after the default handling has finished the activity.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        try {
            UiHelper.overrideZoomInTransition(this);
        } catch (Exception ignored) {
        }
    }

    /**
     * Keeps the screen on while predictions are shown. The layout is set before initFromIntent so
     * that frameFragment exists when the fragment is added.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prediction);
        try {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            initFromIntent(savedInstanceState);
            loadInterstitialAd();
        } catch (Exception ignored) {
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            predictionFragment = null;
            System.gc();
            Runtime.getRuntime().gc();
        } catch (Exception ignored) {
        }
    }

    /**
     * Only the home (up) item is handled here; it finishes with the same zoom-in transition as
     * back. The method returns false for every item.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        try {
            switch (item.getItemId()) {
                case android.R.id.home:
                    finish();
                    UiHelper.overrideZoomInTransition(this);
                    break;
            }
        } catch (Exception ignored) {
        }
        return false;
    }

    /**
     * Stores the fragment under the key that initFromIntent checks to decide between restoring and
     * adding.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        try {
            getSupportFragmentManager().putFragment(outState, "mPredictionFragment", predictionFragment);
        } catch (Exception ignored) {

        }
    }

}

/*
 * Shows one of several screens in a single activity, chosen in onCreate from the "which" extra: a
 * fragment, a WebView page, or the purchase flow. The purchase runs in three steps. onCreate binds
 * the Play billing service, onServiceConnected requests a buy intent and launches it, and
 * onActivityResult checks the returned purchase and stores the premium flag. Every failure on that
 * path calls purchaseFailed, which shows a toast and closes the activity.
 */
package com.mellavio.ttctransit.Activity;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.android.vending.billing.IInAppBillingService;
import com.mellavio.ttctransit.App;
import com.mellavio.ttctransit.R;
import com.mellavio.ttctransit.Util.AppPrefs;
import com.mellavio.ttctransit.Util.UiHelper;
import com.mellavio.ttctransit.base.BaseActivity;
import com.mellavio.ttctransit.fragment.AboutFragment;
import com.mellavio.ttctransit.fragment.InviteFragment;
import com.mellavio.ttctransit.fragment.MapFragment;

import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Hosts one screen picked by the "which" extra: the bus location map, about, invite, a web page
 * (privacy, help or a transit message's URL) or the remove-ads purchase.
 */
public class CommonActivity extends BaseActivity {
    private static final int PURCHASE_REQUEST_CODE = 1001;
    /**
     * Set once binding completes and cleared on disconnect; onDestroy unbinds only while it is
     * non-null.
     */
    private IInAppBillingService billingService;

    private ServiceConnection billingConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            billingService = IInAppBillingService.Stub.asInterface(service);
            // Buying starts only here, because billingService is usable only after the connection
            // arrives.
            buyRemoveAds();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            billingService = null;
        }
    };

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common);
        setupToolbar("", null, true, false, true);
        String which = getIntent().getStringExtra("which");
        if ("map".equals(which)) {
            showFragment(savedInstanceState, MapFragment.newInstance(getIntent().getStringExtra("route"),
                    getIntent().getStringExtra("agency"), 0, 0, true,
                    getIntent().getStringExtra("stopId"), getIntent().getStringExtra("branch")));
        } else if ("about".equals(which)) {
            showFragment(savedInstanceState, new AboutFragment());
        } else if ("invite".equals(which)) {
            showFragment(savedInstanceState, new InviteFragment());
        } else if ("privacy".equals(which)) {
            showPage(getString(R.string.privacy_url));
        } else if ("help".equals(which)) {
            showPage(getString(R.string.help_url));
        } else if ("remove_ads".equals(which)) {
            Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
            serviceIntent.setPackage("com.android.vending");
            // bindService returns false when no billing service can be bound, so the purchase
            // fails at once.
            if (!bindService(serviceIntent, billingConnection, Context.BIND_AUTO_CREATE)) {
                purchaseFailed();
            }
        } else if (which != null && which.startsWith("http")) {
            // Other values starting with "http" load directly as a page; an unknown or missing
            // extra shows nothing.
            showPage(which);
        }
    }

    private void showFragment(Bundle savedInstanceState, Fragment fragment) {
        // After recreation the fragment manager restores the fragment itself.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.frameFragment, fragment).commit();
        }
    }

    private void showPage(String url) {
        WebView webView = (WebView) findViewById(R.id.webView);
        // Setting a WebViewClient keeps link navigation inside this view instead of handing it to
        // a browser.
        webView.setWebViewClient(new WebViewClient());
        // Only page screens change the view's visibility; fragment screens leave it as the layout
        // sets it.
        webView.setVisibility(View.VISIBLE);
        webView.loadUrl(url);
    }

    private void buyRemoveAds() {
        try {
            // Billing API version 3 with the "inapp" type asks for a one-time product. A
            // RESPONSE_CODE of 0 means the request was accepted.
            Bundle buyIntentBundle = billingService.getBuyIntent(3, getPackageName(),
                    getString(R.string.purchaseid_remove_ads), "inapp", "");
            if (buyIntentBundle.getInt("RESPONSE_CODE") == 0) {
                PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
                // The result arrives in onActivityResult under PURCHASE_REQUEST_CODE, and
                // returning here skips the failure path below.
                startIntentSenderForResult(pendingIntent.getIntentSender(), PURCHASE_REQUEST_CODE,
                        new Intent(), 0, 0, 0);
                return;
            }
        } catch (Exception ignored) {
        }
        // Reached on a nonzero response code or on any exception, such as a failed remote call or
        // a missing buy intent.
        purchaseFailed();
    }

    private void purchaseFailed() {
        UiHelper.showToast(this, R.string.purchase_failed);
        // Finishing closes the screen that hosted the purchase, which shows no fragment or page of
        // its own.
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != PURCHASE_REQUEST_CODE) {
            return;
        }
        try {
            // All of these end in purchaseFailed, because JSON and null errors are caught too: a
            // cancelled or failed purchase, missing data, or an unexpected product id.
            JSONObject purchase = new JSONObject(data.getStringExtra("INAPP_PURCHASE_DATA"));
            if (resultCode == RESULT_OK && purchase.getString("productId").equals(getString(R.string.purchaseid_remove_ads))) {
                // The stored preference keeps the flag for later launches, where App.onCreate
                // reads it; setPremium updates the running process now.
                AppPrefs.setBoolean(this, AppPrefs.PrefKey.IS_PREMIUM, true);
                App.setPremium(true);
                UiHelper.showPurchaseSuccessDialog(this);
                return;
            }
        } catch (Exception ignored) {
        }
        purchaseFailed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            UiHelper.overrideZoomInTransition(this);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (billingService != null) {
            unbindService(billingConnection);
        }
    }
}

/*
 * Covers the invite, about and remove-ads screens of CommonActivity, plus the premium, ad and
 * analytics behaviour around them. Each test starts from a first start and waits until
 * CODE_ALLOWED is set. It then opens a screen through UiHelper and startNext, and checks shown
 * texts, toasts, started intents, premium flags, ad objects or tracker hits. Billing is bound to
 * UnpaidBillingService or a subclass, so each test decides which purchases the store reports.
 */
package com.mellavio.ttctransit;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.vending.billing.UnpaidBillingService;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.mellavio.ttctransit.Activity.*;
import com.mellavio.ttctransit.Util.AppPrefs;
import com.mellavio.ttctransit.Util.UiHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import static com.mellavio.ttctransit.Util.AppPrefs.PrefKey.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Invite, about and the remove-ads purchase (CommonActivity), and the ads and analytics around them. */
@RunWith(RobolectricTestRunner.class)
public class CommonActivityTest extends AppTestBase {
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        // Every test begins on a MainActivity reached the way a fresh install reaches it.
        main = AppRun.firstStart();
        // the first start's device status allows code entry
        AppRun.waitFor(() -> AppPrefs.getBoolean(main, CODE_ALLOWED));
    }

    private CommonActivity open(String which) throws Exception {
        // UiHelper only starts the intent; startNext then builds and resumes the activity it
        // started.
        UiHelper.openCommonActivity(main, which);
        return AppRun.startNext(main, CommonActivity.class);
    }

    private static String text(CommonActivity screen, int id) {
        // Reads a TextView's current text by view id.
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Enters the code and taps validate; returns the field once answered. */
    private static EditText validate(CommonActivity invite, String code) throws Exception {
        EditText field = (EditText) invite.findViewById(R.id.txtCode);
        // The toast count is taken before the click, so the wait ends on either answer: a new
        // toast, or an error set on the field.
        int toasts = ShadowToast.shownToastCount();
        field.setText(code);
        invite.findViewById(R.id.btnValidate).performClick();
        AppRun.waitFor(() -> ShadowToast.shownToastCount() > toasts || field.getError() != null);
        return field;
    }

    private static AdView banner(MainActivity screen) throws Exception {
        // The banner view may appear only after layout work has run, so the test waits for it.
        AppRun.waitFor(() -> screen.findViewById(R.id.adView) != null);
        return (AdView) screen.findViewById(R.id.adView);
    }

    private InterstitialAd openPrediction() throws Exception {
        // Reads the private interstitialAd field by reflection; null means this opening got no
        // interstitial.
        UiHelper.openPredictionActivity(main, App.databaseHelper2.getStopByIdAndRoute("4099", "501"));
        Field interstitial = PredictionActivity.class.getDeclaredField("interstitialAd");
        interstitial.setAccessible(true);
        return (InterstitialAd) interstitial.get(AppRun.startNext(main, PredictionActivity.class));
    }

    @Test
    public void inviteShowsCodeAndInstallsAndSharesTheCode() throws Exception {
        CommonActivity invite = open("invite");
        // The install count comes from the backend, so the test waits until it is shown.
        AppRun.waitFor(() -> text(invite, R.id.lblUserSuccess).equals("1 friends installed with your code"));
        String code = AppPrefs.getString(main, ICODE);
        assertEquals(6, code.length());
        assertEquals(code, text(invite, R.id.lblCode));
        assertEquals("2 more installs to remove ads", text(invite, R.id.lblInstalls));
        invite.findViewById(R.id.btnShare).performClick();
        // The share goes through a chooser, and the text is in the inner intent carried as
        // EXTRA_INTENT.
        Intent share = shadowOf(invite).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("invite code " + code));
    }

    @Test
    public void aShortCodeGetsTheFieldErrorAndOfflineIsTold() throws Exception {
        CommonActivity invite = open("invite");
        // A four-character code gets an error on the field itself.
        assertEquals("Please enter valid code", validate(invite, "AB12").getError().toString());
        // With no active network, a six-character code ends with the no_internet toast.
        shadowOf(main.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        validate(invite, "ABC123");
        assertEquals(main.getString(R.string.no_internet), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sixRefusedCodesThenMaxAttemptWithoutARequest() throws Exception {
        CommonActivity invite = open("invite");
        // Six codes the backend refuses: each one clears the field and shows the invalid code
        // toast.
        for (int i = 0; i < 6; i++) {
            assertEquals("", validate(invite, "QWERTY").getText().toString());
            assertEquals(main.getString(R.string.invalid_invitation_code), ShadowToast.getTextOfLatestToast());
        }
        // refused at once: the field keeps its text, which an answer would clear
        assertEquals("QWERTY", validate(invite, "QWERTY").getText().toString());
        assertEquals(main.getString(R.string.max_attempt), ShadowToast.getTextOfLatestToast());
        // Failed attempts never turn premium on.
        assertFalse(App.isPremium);
    }

    @Test
    public void leavingWhileACodeIsCheckedClosesTheDialog() throws Exception {
        UiHelper.openCommonActivity(main, "invite");
        // Built through a controller, rather than startNext, so the test can take this activity
        // down later.
        ActivityController<CommonActivity> invite = Robolectric.buildActivity(CommonActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        ((EditText) invite.get().findViewById(R.id.txtCode)).setText("QWERTY");
        invite.get().findViewById(R.id.btnValidate).performClick();
        // The dialog shown while the code is checked must close when the activity is destroyed
        // mid-check.
        Dialog validating = ShadowDialog.getLatestDialog();
        assertTrue(validating.isShowing());
        invite.pause().stop().destroy();
        assertFalse(validating.isShowing());
    }

    @Test
    public void aboutLinksFireTheirIntentsAndTheLaunchCountShows() throws Exception {
        CommonActivity about = open("about");
        // The launch count is 1, since only the first start has run.
        assertEquals("App Launched: 1 times", text(about, R.id.txtCounter));
        assertNull(about.getCurrentFocus());
        UiHelper.hideKeyboard(about); // nothing to hide it from
        int[] links = {R.id.txtFeeback, R.id.txtRate, R.id.txtTwitter, R.id.txtFacebook, R.id.txtShare};
        String[] seen = {"message/rfc822", "market://details?id=com.mellavio.ttctransit",
                "https://twitter.com/exampletransitapp", "https://facebook.com/exampletransitapp", "text/plain"};
        for (int i = 0; i < links.length; i++) {
            about.findViewById(links[i]).performClick();
            Intent started = shadowOf(about).getNextStartedActivity();
            Intent inner = started.getParcelableExtra(Intent.EXTRA_INTENT);
            // Chooser intents are compared by their inner intent's type, and direct intents by
            // their data string.
            assertEquals(seen[i], inner != null ? inner.getType() : started.getDataString());
        }
    }

    @Test
    public void unpaidRemoveAdsPurchaseIsToldAndPremiumStaysOff() throws Exception {
        // The billing bind intent; the shadow application hands it UnpaidBillingService, so the
        // purchase never completes.
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        shadowOf(main.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", "UnpaidBillingService"), new UnpaidBillingService());
        CommonActivity purchase = open("remove_ads");
        // The purchase screen finishes itself once the purchase fails.
        AppRun.waitFor(purchase::isFinishing);
        assertEquals(main.getString(R.string.purchase_failed), ShadowToast.getTextOfLatestToast());
        assertFalse(App.isPremium || AppPrefs.getBoolean(main, IS_PREMIUM));
    }

    @Test
    public void startKeepsPremiumOnlyWhereTheStoreListsTheRemoveAdsPurchase() throws Exception {
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        ComponentName store = new ComponentName("com.android.vending", "BillingService");
        // this test's own store, which lists the remove-ads purchase as a buyer's store does
        shadowOf(main.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind, store, new UnpaidBillingService() {
            @Override
            public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
                Bundle owned = super.getPurchases(apiVersion, packageName, type, continuationToken);
                owned.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<>(Arrays.asList(
                        "{\"productId\":\"" + main.getString(R.string.purchaseid_remove_ads) + "\"}")));
                return owned;
            }
        });
        // Premium is set in preferences before the next launch, so the test can see whether the
        // start keeps it.
        AppPrefs.setBoolean(main, IS_PREMIUM, true);
        AppRun.startNext(Robolectric.buildActivity(LauncherActivity.class).setup().get(), MainActivity.class);
        // The store lists the purchase, so the start keeps both the static flag and the
        // preference.
        assertTrue(App.isPremium && AppPrefs.getBoolean(main, IS_PREMIUM));

        // The same store with no purchases listed makes the next start clear both the flag and the
        // preference.
        shadowOf(main.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind, store, new UnpaidBillingService());
        AppRun.startNext(Robolectric.buildActivity(LauncherActivity.class).setup().get(), MainActivity.class);
        assertFalse(App.isPremium || AppPrefs.getBoolean(main, IS_PREMIUM));
    }

    @Test
    public void premiumHidesRemoveAdsAndLoadsNoBanner() throws Exception {
        // The static flag and the preference are both set before MainActivity is built, so it
        // starts already premium.
        App.setPremium(true);
        AppPrefs.setBoolean(main, IS_PREMIUM, true);
        MainActivity premium = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A premium start sets no ad listener and leaves the banner GONE, so no banner is loaded.
        assertTrue(banner(premium).getAdListener() == null && banner(premium).getVisibility() == View.GONE);
        ((DrawerLayout) premium.findViewById(R.id.drawer_layout)).openDrawer(Gravity.START, false);
        // The drawer is laid out at full height, so every row's text is read, not only the rows on
        // screen.
        String rows = AppRun.texts(AppRun.drawer(premium));
        assertTrue(rows, rows.contains("Rate App|") && rows.contains("Privacy Policy|") && !rows.contains("Remove Ads"));
    }

    @Test
    public void noFillBannersInterstitialEveryFourteenthPredictionAndAnalytics() throws Exception {
        // A non-premium start sets an ad listener, but the banner stays GONE when no ad fills it.
        assertTrue(banner(main).getAdListener() != null && banner(main).getVisibility() == View.GONE);
        // Starting the counter at 12 puts the next three openings at 13, 14 and 15. Of these, only
        // the fourteenth gets an interstitial, with the fullscreen unit id.
        AppPrefs.setInt(main, COUNTER_PREDICTION, 12);
        assertNull(openPrediction());
        assertEquals(main.getString(R.string.ad_fullscreen), openPrediction().getAdUnitId());
        assertNull(openPrediction());

        String hits = "";
        for (Map<String, String> hit : main.getApp().getTracker().hits) {
            // Each hit is written as its type and then its screen name (&cd) or, for events, its
            // action (&ea), so screen views and events read alike.
            hits += hit.get("&t") + ":" + (hit.containsKey("&cd") ? hit.get("&cd") : hit.get("&ea")) + " ";
        }
        // The install event must be followed directly by the Favorite Fragment screen view.
        assertTrue(hits, hits.contains("event:Install screenview:Favorite Fragment "));
        assertTrue(hits, hits.contains("screenview:Predicion Fragment "));
    }
}

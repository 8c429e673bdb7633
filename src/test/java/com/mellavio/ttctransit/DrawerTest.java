package com.mellavio.ttctransit;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;

import com.mellavio.backend.BackendStandIn;
import com.mellavio.ttctransit.Activity.CommonActivity;
import com.mellavio.ttctransit.Activity.MainActivity;
import com.mellavio.ttctransit.Activity.SettingsActivity;
import com.mellavio.ttctransit.Util.AppPrefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DrawerTest {
    private BackendStandIn backend;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        backend = AppRun.startBackend();
        main = AppRun.firstStart();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private RecyclerView drawer(MainActivity activity) {
        RecyclerView nav = (RecyclerView) activity.findViewById(R.id.nav_view);
        nav.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        nav.layout(0, 0, 800, 6000);
        return nav;
    }

    /** The drawer's rows, each as its texts, one a line. */
    private String rows(MainActivity activity) {
        RecyclerView nav = drawer(activity);
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < nav.getChildCount(); i++) {
            out.append(AppRun.texts(nav.getChildAt(i))).append('\n');
        }
        return out.toString();
    }

    /** Taps the drawer row showing the text and returns what it started. */
    private Intent tap(String text) {
        RecyclerView nav = drawer(main);
        int row = 0;
        while (!AppRun.texts(nav.getChildAt(row)).contains(text)) {
            row++;
        }
        nav.getChildAt(row).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    /** The page that CommonActivity shows when started by the intent. */
    private static String page(Intent intent) {
        assertEquals(CommonActivity.class.getName(), intent.getComponent().getClassName());
        CommonActivity screen = Robolectric.buildActivity(CommonActivity.class, intent).setup().get();
        return shadowOf((WebView) screen.findViewById(R.id.webView)).getLastLoadedUrl();
    }

    @Test
    public void mainScreenHasFourTabsWithIconsWhatsNewAndTheRateDialogAtTheSeventhLaunch() throws Exception {
        TabLayout tabs = (TabLayout) main.findViewById(R.id.tabs);
        assertEquals(4, tabs.getTabCount());
        for (int i = 0; i < 4; i++) {
            assertNotNull(tabs.getTabAt(i).getIcon());
        }
        AppRun.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertTrue(AppRun.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains(main.getString(R.string.whats_new_text)));
        ShadowDialog.getLatestDialog().dismiss();

        AppPrefs.setInt(main, AppPrefs.PrefKey.COUNTER, 6);
        Robolectric.buildActivity(MainActivity.class).setup();
        AppRun.waitFor(() -> ShadowDialog.getLatestDialog().isShowing());
        assertTrue(AppRun.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains(main.getString(R.string.rate_app_message)));
    }

    @Test
    public void weatherHeaderShowsTheCityInTheChosenUnitAndOpensSettings() throws Exception {
        AppPrefs.setString(main, AppPrefs.PrefKey.TEMPERATURE, "Fahrenheit");
        MainActivity later = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppRun.waitFor(() -> rows(later).startsWith("69 ℉|Toronto|Clear|Wind 11km/h|"));
        assertEquals(View.VISIBLE, drawer(later).getChildAt(0).findViewById(R.id.imgIcon).getVisibility());
        drawer(later).getChildAt(0).performClick();
        assertEquals(SettingsActivity.class.getName(), shadowOf(later).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void weatherWithAnUnknownConditionClearsTheIcon() throws Exception {
        AppPrefs.setString(main, AppPrefs.PrefKey.WEATHER_CITY, "Hamilton,CA");
        MainActivity later = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppRun.waitFor(() -> rows(later).startsWith("12 ℃|Hamilton|Volcanic ash|"));
        assertEquals(View.GONE, drawer(later).getChildAt(0).findViewById(R.id.imgIcon).getVisibility());
    }

    @Test
    public void transitMessagesFollowRateAppAndOpenTheirPage() throws Exception {
        AppRun.waitFor(() -> rows(main).contains("City Transit Messages"));
        assertTrue(rows(main).contains("Rate App|\n\nCity Transit Messages|\nLine 1 weekend closure|\nFare changes|\n"));
        assertEquals("https://example.org/fares", page(tap("Fare changes")));
        assertEquals("https://example.org/closure", page(tap("Line 1 weekend closure")));
    }

    @Test
    public void everyDrawerItemDoesItsJobAndClosesTheDrawer() throws Exception {
        DrawerLayout drawerLayout = (DrawerLayout) main.findViewById(R.id.drawer_layout);
        String[][] items = {
                {"Contact Us", "android.intent.action.CHOOSER message/rfc822"},
                {"Share App", "android.intent.action.CHOOSER text/plain"},
                {"Rate App", "android.intent.action.VIEW market://details?id=com.mellavio.ttctransit"},
                {"Settings", "SettingsActivity null"},
                {"About", "CommonActivity about"},
                {"Invite Friends", "CommonActivity invite"},
                {"Remove Ads", "CommonActivity remove_ads"},
                {"Offline Maps", "ImageActivity null"}};
        for (String[] item : items) {
            drawerLayout.openDrawer(Gravity.START, false);
            Intent started = tap(item[0]);
            Intent inner = started.getParcelableExtra(Intent.EXTRA_INTENT);
            String seen = started.getComponent() != null
                    ? started.getComponent().getShortClassName().replace(".Activity.", "") + " " + started.getStringExtra("which")
                    : started.getAction() + " " + (inner != null ? inner.getType() : started.getDataString());
            assertEquals(item[0], item[1], seen);
            for (int frame = 0; frame < 50; frame++) { // the closing slide moves on as frames are drawn
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                drawerLayout.computeScroll();
            }
            assertFalse(item[0], drawerLayout.isDrawerOpen(Gravity.START));
        }
        assertEquals(main.getString(R.string.help_url), page(tap("Help")));
        assertEquals(main.getString(R.string.privacy_url), page(tap("Privacy Policy")));
    }
}

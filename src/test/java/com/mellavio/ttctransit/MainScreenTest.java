/*
 * Robolectric tests of first start, the launcher's permission and database-copy paths, the upgrade
 * of favourites saved by an earlier version, and the main screen's tabs, dialogs and navigation
 * drawer. The helpers read the newest dialog's text and the drawer's rows, and tap a drawer row by
 * its text. They return the intent it started, and page opens that intent in CommonActivity to
 * read the URL its WebView loaded. Most tests call AppRun.firstStart first; weatherWith also
 * changes one setting before building a fresh MainActivity that reads it.
 */
package com.mellavio.ttctransit;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;

import com.mellavio.ttctransit.Activity.*;
import com.mellavio.ttctransit.Util.AppPrefs;
import com.mellavio.ttctransit.db.DatabaseHelper2;
import com.mellavio.ttctransit.model.ListItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

import static com.mellavio.ttctransit.Util.AppPrefs.PrefKey.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** First start, the main screen and its navigation drawer. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends AppTestBase {
    private final Context app = RuntimeEnvironment.getApplication();
    private MainActivity main;

    private static String dialog() throws Exception {
        // Only a dialog that is still showing counts, so a dismissed one is not read again.
        AppRun.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return AppRun.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    private String rows() {
        // One line per drawer row, each ending in a newline; a row with no text adds an empty
        // line.
        RecyclerView nav = AppRun.drawer(main);
        String out = "";
        for (int i = 0; i < nav.getChildCount(); i++) {
            out += AppRun.texts(nav.getChildAt(i)) + "\n";
        }
        return out;
    }

    /** Taps the drawer row showing the text; returns what it started. */
    private Intent tap(String text) {
        RecyclerView nav = AppRun.drawer(main);
        int row = 0;
        // Matches with contains, so the first row holding the text is tapped.
        while (!AppRun.texts(nav.getChildAt(row)).contains(text)) {
            row++;
        }
        nav.getChildAt(row).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    private static String page(Intent intent) {
        // The started intent is replayed into a real CommonActivity, which loads a page into its
        // WebView.
        CommonActivity screen = Robolectric.buildActivity(CommonActivity.class, intent).setup().get();
        return shadowOf((WebView) screen.findViewById(R.id.webView)).getLastLoadedUrl();
    }

    /** A main screen after the first start with the setting changed; returns the weather icon. */
    private View weatherWith(AppPrefs.PrefKey key, String value, String header) throws Exception {
        AppRun.firstStart();
        // Changed after first start and before the new MainActivity, so that the screen reads the
        // new value.
        AppPrefs.setString(app, key, value);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The drawer header begins with the expected weather line, such as temperature, city and
        // condition.
        AppRun.waitFor(() -> rows().startsWith(header));
        return AppRun.drawer(main).findViewById(R.id.imgIcon);
    }

    @Test
    public void firstStartSavesTorontoAndALaterStartGoesStraightToMain() throws Exception {
        AppRun.firstStart();
        assertEquals("ttc", AppPrefs.getString(app, AGENCY));
        assertEquals("Toronto,CA", AppPrefs.getString(app, WEATHER_CITY));
        assertTrue(AppPrefs.getString(app, MAPS_JSON).contains("\"ttc_bus\""));
        assertTrue(AppPrefs.getBoolean(app, LOCAL_DATABASE_EXIST));
        // A later launch goes straight to MainActivity and never asks for permission.
        LauncherActivity later = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        AppRun.startNext(later, MainActivity.class);
        assertNull(shadowOf(later).getLastRequestedPermission());
    }

    @Test
    public void refusedStoragePermissionIsToldAndOpensNoMain() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(launcher).getLastRequestedPermission();
        // -1 is PackageManager.PERMISSION_DENIED, so the launcher sees a refusal.
        launcher.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{-1});
        assertEquals(app.getString(R.string.require_access_database), ShadowToast.getTextOfLatestToast());
        // The first started activity is the permission request itself; removing it shows that
        // nothing else was started.
        shadowOf(launcher).getNextStartedActivity(); // the permission request
        assertNull(shadowOf(launcher).getNextStartedActivity());
    }

    @Test
    public void aFailedDatabaseCopyIsToldAndReopensTheTransitDatabase() throws Exception {
        DatabaseHelper2 before = App.databaseHelper2;
        // A directory created at the database's path means the copied file cannot be written
        // there.
        assertTrue(new File(app.getDatabasePath(DatabaseHelper2.DB_NAME), "in-use").mkdirs()); // no file can be written there
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        AppRun.waitFor(() -> app.getString(R.string.server_error).equals(ShadowToast.getTextOfLatestToast()));
        // After the failure the transit database helper is a new instance, and no screen is
        // started.
        assertNotSame(before, App.databaseHelper2);
        assertNull(shadowOf(launcher).getNextStartedActivity());
    }

    @Test
    public void anEarlierVersionsFavouritesAreSavedOnUpgradeAndShowAndOpen() throws Exception {
        // as the earlier version left the device: favourites in the transit database, a flag in MyPref
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("ttctransit_db"), null);
        // Builds the earlier layout: two favourites in tbl_favourite and a DB_V2 flag set to false
        // in MyPref.
        old.execSQL("CREATE TABLE tbl_favourite (stopid TEXT, title TEXT, lat TEXT, lon TEXT, url TEXT, details TEXT)");
        old.execSQL("INSERT INTO tbl_favourite VALUES (?, ?, ?, ?, ?, ?), (?, ?, ?, ?, ?, ?)", new Object[]{
                "10701", "Home", "43.64", "-79.39", "", "", "4099", "Work", "43.65", "-79.40", "", ""});
        old.close();
        app.getSharedPreferences("MyPref", Context.MODE_PRIVATE).edit().putBoolean("DB_V2", false).commit();

        main = AppRun.firstStart();
        assertTrue(dialog().contains(app.getString(R.string.whats_new_text)));
        String saved = "";
        for (ListItem item : App.databaseHelper.getFavoriteList()) {
            // Items with no stop, such as headers, add nothing, so only the two moved favourites
            // are listed, in their saved order.
            saved += item.getStop() == null ? "" : item.getStop().getStopId() + " " + item.getStop().getTitle() + ",";
        }
        assertEquals("10701 Home,4099 Work,", saved);
        // After the upgrade MyPref is left empty.
        assertTrue(app.getSharedPreferences("MyPref", Context.MODE_PRIVATE).getAll().isEmpty());

        // each shows on the Favorites tab and opens the arrival times of its stop on any line
        RecyclerView list = (RecyclerView) main.findViewById(R.id.listFavorite);
        AppRun.waitFor(() -> AppRun.rows(list).size() > 2);
        // An upgraded favourite shows its saved title and its stop number.
        assertEquals("Home|Stop No: 10701", AppRun.rows(list).get(1));
        list.getChildAt(1).performClick();
        PredictionActivity times = AppRun.startNext(main, PredictionActivity.class);
        RecyclerView predictions = (RecyclerView) times.findViewById(R.id.listPredictions);
        // Opening it lists arrivals at that stop on any line, including 504 East.
        AppRun.waitFor(() -> AppRun.rows(predictions).stream().anyMatch(r -> r.startsWith("504|East - 504 King towards Broadview Station|")));
    }

    @Test
    public void fourTabsWithIconsWhatsNewAndRateDialogAtSeventhLaunch() throws Exception {
        main = AppRun.firstStart();
        TabLayout tabs = (TabLayout) main.findViewById(R.id.tabs);
        assertEquals(4, tabs.getTabCount());
        for (int i = 0; i < 4; i++) {
            assertNotNull(tabs.getTabAt(i).getIcon());
        }
        assertTrue(dialog().contains(app.getString(R.string.whats_new_text)));
        ShadowDialog.getLatestDialog().dismiss();
        // With the counter at 6, the next launch is the seventh, and it shows the rate dialog.
        AppPrefs.setInt(main, COUNTER, 6);
        Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(dialog().contains(app.getString(R.string.rate_app_message)));
    }

    @Test
    public void weatherHeaderShowsTheChosenUnitAndOpensSettings() throws Exception {
        // The Fahrenheit setting changes the header to ℉, and the weather icon stays visible.
        assertEquals(View.VISIBLE, weatherWith(TEMPERATURE, "Fahrenheit", "69 ℉|Toronto|Clear|Wind 11km/h|").getVisibility());
        // Child 0 is the weather header, which opens settings.
        AppRun.drawer(main).getChildAt(0).performClick();
        assertEquals(SettingsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void weatherWithAnUnknownConditionClearsTheIcon() throws Exception {
        // A condition the app has no icon for hides the icon entirely.
        assertEquals(View.GONE, weatherWith(WEATHER_CITY, "Hamilton,CA", "12 ℃|Hamilton|Volcanic ash|").getVisibility());
    }

    @Test
    public void transitMessagesFollowRateAppAndOpenTheirPage() throws Exception {
        main = AppRun.firstStart();
        // The messages follow "Rate App" after an empty row; each one opens its page in
        // CommonActivity.
        AppRun.waitFor(() -> rows().contains("Rate App|\n\nCity Transit Messages|\nLine 1 weekend closure|\nFare changes|\n"));
        assertEquals("https://example.org/fares", page(tap("Fare changes")));
        assertEquals("https://example.org/closure", page(tap("Line 1 weekend closure")));
    }

    @Test
    public void everyDrawerItemDoesItsJobAndClosesTheDrawer() throws Exception {
        main = AppRun.firstStart();
        DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawer_layout);
        // Pairs of a row text and the expected start. A start that names a screen gives its short
        // name and "which" extra; any other gives its action with the prefix removed, plus the
        // wrapped intent's type or the data URI.
        String[] items = {"Contact Us", "CHOOSER message/rfc822", "Share App", "CHOOSER text/plain",
                "Rate App", "VIEW market://details?id=com.mellavio.ttctransit", "Settings", "SettingsActivity null",
                "About", "CommonActivity about", "Invite Friends", "CommonActivity invite",
                "Remove Ads", "CommonActivity remove_ads", "Offline Maps", "ImageActivity null"};
        for (int i = 0; i < items.length; i += 2) {
            // Opened without animation, so the row can be tapped at once.
            drawer.openDrawer(Gravity.START, false);
            Intent started = tap(items[i]);
            Intent inner = started.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(items[i + 1], started.getComponent() != null
                    ? started.getComponent().getShortClassName().replace(".Activity.", "") + " " + started.getStringExtra("which")
                    : started.getAction().replace("android.intent.action.", "") + " " + (inner != null ? inner.getType() : started.getData()));
            // 50 frames of 20 ms give one second, and computeScroll moves the closing slide on
            // each frame.
            for (int frame = 0; frame < 50; frame++) { // the drawer slides shut as frames are drawn
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                drawer.computeScroll();
            }
            assertFalse(items[i], drawer.isDrawerOpen(Gravity.START));
        }
        // Help and Privacy Policy load the URLs held in string resources.
        assertEquals(app.getString(R.string.help_url), page(tap("Help")));
        assertEquals(app.getString(R.string.privacy_url), page(tap("Privacy Policy")));

        // back with the drawer open only closes the drawer
        drawer.openDrawer(Gravity.START, false);
        // Back with the drawer open must leave the activity running.
        main.onBackPressed();
        assertFalse(main.isFinishing());
    }
}

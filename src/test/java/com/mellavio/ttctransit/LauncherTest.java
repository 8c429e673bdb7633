package com.mellavio.ttctransit;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;

import com.mellavio.backend.BackendStandIn;
import com.mellavio.ttctransit.Activity.LauncherActivity;
import com.mellavio.ttctransit.Activity.MainActivity;
import com.mellavio.ttctransit.Util.AppPrefs;
import com.mellavio.ttctransit.model.ListItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {
    private BackendStandIn backend;
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        backend = AppRun.startBackend();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void firstStartSavesTorontoAndALaterStartGoesStraightToTheMainScreen() throws Exception {
        AppRun.firstStart();
        assertEquals("ttc", AppPrefs.getString(app, AppPrefs.PrefKey.AGENCY));
        assertEquals("Toronto,CA", AppPrefs.getString(app, AppPrefs.PrefKey.WEATHER_CITY));
        assertTrue(AppPrefs.getString(app, AppPrefs.PrefKey.MAPS_JSON).contains("\"ttc_bus\""));
        assertTrue(AppPrefs.getBoolean(app, AppPrefs.PrefKey.LOCAL_DATABASE_EXIST));

        LauncherActivity later = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        AppRun.startNext(later, MainActivity.class);
        assertNull(shadowOf(later).getLastRequestedPermission());
    }

    @Test
    public void refusedStoragePermissionToldAndNoMainScreen() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(launcher).getLastRequestedPermission();
        launcher.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        AppRun.waitFor(() -> true);
        assertEquals(app.getString(R.string.require_access_database), ShadowToast.getTextOfLatestToast());
        shadowOf(launcher).getNextStartedActivity(); // the permission request
        assertNull(shadowOf(launcher).getNextStartedActivity());
    }

    @Test
    public void anEarlierVersionsFavouritesAreSavedOnUpgrade() throws Exception {
        // The device as the earlier version left it: favourites in the transit database file and
        // its database-version flag in MyPref.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("ttctransit_db"), null);
        old.execSQL("CREATE TABLE tbl_favourite (stopid TEXT, title TEXT, lat TEXT, lon TEXT, url TEXT, details TEXT)");
        old.execSQL("INSERT INTO tbl_favourite VALUES ('10701', 'Home', '43.6447', '-79.3950', '', '504 King')");
        old.execSQL("INSERT INTO tbl_favourite VALUES ('4099', 'Work', '43.6488', '-79.3963', '', '501 Queen')");
        old.setVersion(1);
        old.close();
        app.getSharedPreferences("MyPref", Context.MODE_PRIVATE).edit().putBoolean("DB_V2", false).commit();

        AppRun.firstStart();
        // An update's first start shows What's New.
        AppRun.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertTrue(AppRun.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains(app.getString(R.string.whats_new_text)));

        List<String> saved = new ArrayList<>();
        for (ListItem item : App.databaseHelper.getFavoriteList()) {
            if (item.getStop() != null) {
                saved.add(item.getStop().getStopId() + " " + item.getStop().getTitle());
            }
        }
        assertEquals(List.of("10701 Home", "4099 Work"), saved);
        assertTrue(app.getSharedPreferences("MyPref", Context.MODE_PRIVATE).getAll().isEmpty());
    }
}

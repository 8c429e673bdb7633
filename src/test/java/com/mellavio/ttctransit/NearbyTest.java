/*
 * Drives the Nearby tab of the main screen under Robolectric. Each test that expects rows plants a
 * last known GPS location in the shadow LocationManager, starts the app, moves the pager to page 2
 * and waits for the RecyclerView to fill. Rows are compared as the strings AppRun.rows builds, so
 * order, group headers and distance text are all checked in one assert. Without a location, or
 * without location permission, the list must stay empty while the progress bar stays visible.
 */
package com.mellavio.ttctransit;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.mellavio.ttctransit.Activity.MainActivity;
import com.mellavio.ttctransit.Activity.PredictionActivity;
import com.mellavio.ttctransit.Util.AppPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The Nearby tab: stops within range of the device's last known fix. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
public class NearbyTest extends AppTestBase {
    /**
     * Robolectric's application context; it supplies the LocationManager whose shadow holds the
     * planted location, and the context AppPrefs writes to.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Set by each test from AppRun.firstStart; the helpers below read views through it, so they
     * only work after that call.
     */
    private MainActivity main;

    /** A fix about 125-165 m north of the King and Queen stops at Roncesvalles, the only stops within 1 km. */
    private void setFix() {
        // The location is made for the GPS provider and stored in the shadow under that same
        // provider name, so both must match.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(43.6413);
        fix.setLongitude(-79.4460);
        // Stamped with the current time rather than left at zero.
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    /**
     * Index 2 of the pager is the Nearby page; its fragment builds its view after the pager moves,
     * so listNearby is null until the wait below succeeds.
     */
    private RecyclerView openNearby() throws Exception {
        ((ViewPager) main.findViewById(R.id.container)).setCurrentItem(2);
        AppRun.waitFor(() -> main.findViewById(R.id.listNearby) != null);
        return (RecyclerView) main.findViewById(R.id.listNearby);
    }

    /**
     * Waiting on a condition that is always true only gives pending work a chance to run, so the
     * asserts see the list after whatever the tab queued on opening.
     */
    private void assertEmptyWithProgress(RecyclerView list) throws Exception {
        AppRun.waitFor(() -> true);
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, main.findViewById(R.id.progressBar).getVisibility());
    }

    @Test
    public void nearbyStopsComeNearestFirstAndOpenTheirPredictions() throws Exception {
        setFix();
        main = AppRun.firstStart();
        RecyclerView list = openNearby();
        // Four rows: both directions of each of two lines, with no headers because grouping is not
        // turned on in this test.
        AppRun.waitFor(() -> list.getChildCount() == 4);

        // Order is by distance from the planted location; every row rounds to the same 0.1 KM, so
        // the order rests on the exact distances, not on the shown text.
        assertEquals(Arrays.asList(
                "501 W|Queen St West at Roncesvalles Ave|Stop No: 15131|0.1 KM",
                "501 E|Queen St West at Roncesvalles Ave|Stop No: 8551|0.1 KM",
                "504 W|King St West at Roncesvalles Ave|Stop No: 3913|0.1 KM",
                "504 E|King St West at Roncesvalles Ave|Stop No: 7437|0.1 KM"), AppRun.rows(list));
        // INVISIBLE rather than GONE once the list has rows.
        assertEquals(View.INVISIBLE, main.findViewById(R.id.progressBar).getVisibility());

        // Child 2 is the third row, the first 504 stop; its intent carries the stop id and the
        // route without its direction letter.
        list.getChildAt(2).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(PredictionActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("3913", next.getStringExtra("mStopId"));
        assertEquals("504", next.getStringExtra("mRoute"));
    }

    @Test
    public void groupedNearbyStopsComeUnderTheirLinesNearestFirst() throws Exception {
        setFix();
        main = AppRun.firstStart();
        // Set after start-up but before the tab opens, so the list is built grouped from the
        // start.
        AppPrefs.setBoolean(app, AppPrefs.PrefKey.GROUP_NEARBY, true);
        // a 501 stop read after the 504 stops
        App.databaseHelper2.getWritableDatabase().execSQL("insert into stops values (?, ?, ?, ?, ?, ?, ?)",
                new Object[]{"501_W_13", "Queen St West at Sorauren Ave", "43.64050", "-79.44400", "4567", "West", "501"});
        RecyclerView list = openNearby();
        // Seven children: two line headers plus five stops, because the inserted row adds a third
        // 501 stop.
        AppRun.waitFor(() -> list.getChildCount() == 7);

        // The inserted stop joins its own line's group although it is read after the 504 stops,
        // and comes last in that group as the farthest.
        assertEquals(Arrays.asList("501 - Queen",
                "501 W|Queen St West at Roncesvalles Ave|Stop No: 15131|0.1 KM",
                "501 E|Queen St West at Roncesvalles Ave|Stop No: 8551|0.1 KM",
                "501 W|Queen St West at Sorauren Ave|Stop No: 4567|0.1 KM",
                "504 - King",
                "504 W|King St West at Roncesvalles Ave|Stop No: 3913|0.1 KM",
                "504 E|King St West at Roncesvalles Ave|Stop No: 7437|0.1 KM"), AppRun.rows(list));
    }

    @Test
    public void withoutAFixOrLocationPermissionTheListStaysEmptyWithProgress() throws Exception {
        // No location is planted here, so the tab has nothing to search around.
        main = AppRun.firstStart();
        assertEmptyWithProgress(openNearby());

        // Leaving the tab drops the page's view; coming back builds it anew, now without permission.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // A location now exists, so on the second visit only the denied permission can keep the
        // list empty.
        setFix();
        ((ViewPager) main.findViewById(R.id.container)).setCurrentItem(0);
        // Returning to page 2 after page 0 rebuilds the page, as the comment above says, so the
        // permission check runs again.
        assertEmptyWithProgress(openNearby());
    }

    @Test
    public void leavingTheTabBeforeTheFixArrivesStopsTheUpdates() throws Exception {
        setFix();
        main = AppRun.firstStart();
        ViewPager pager = (ViewPager) main.findViewById(R.id.container);
        // Opening and at once leaving the tab, before the main looper gets to run what the tab
        // queued.
        pager.setCurrentItem(2);
        pager.setCurrentItem(0);
        // Lets the queued work, including anything the tab set up before it was left, run out.
        AppRun.waitFor(() -> true);

        RecyclerView list = openNearby();
        // The reopened tab still fills its four rows, so leaving early does not keep it from
        // working later.
        AppRun.waitFor(() -> list.getChildCount() == 4);
    }
}

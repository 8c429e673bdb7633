package com.mellavio.ttctransit;

import android.content.Intent;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.mellavio.ttctransit.Activity.MainActivity;
import com.mellavio.ttctransit.Activity.PredictionActivity;
import com.mellavio.ttctransit.Activity.StopTabbedActivity;
import com.mellavio.ttctransit.Util.TimelineView;
import com.mellavio.ttctransit.fragment.MapFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCanvas;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The More tab's lines and the line screen: directions, stops timeline, search, map, menu. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
public class LineTest extends AppTestBase {
    private MainActivity main;
    /**
     * Set by openKing; nextPrediction and assertSnackbarAndHeart read it.
     */
    private StopTabbedActivity line;
    private RecyclerView stops;

    @Before
    public void setUp() throws Exception {
        main = AppRun.firstStart();
    }

    private RecyclerView openMore() throws Exception {
        ((ViewPager) main.findViewById(R.id.container)).setCurrentItem(3);
        // The list may not exist until the page is created, hence the null check; three children
        // means one row per line.
        AppRun.waitFor(() -> main.findViewById(R.id.listMore) != null
                && ((RecyclerView) main.findViewById(R.id.listMore)).getChildCount() == 3);
        return (RecyclerView) main.findViewById(R.id.listMore);
    }

    /** Opens 504 King from the More tab and waits until its first direction's stops and paths are shown. */
    private GoogleMap openKing() throws Exception {
        // Rows are 29, 501 and 504, so child 2 is 504 King.
        openMore().getChildAt(2).performClick();
        line = AppRun.startNext(main, StopTabbedActivity.class);
        stops = (RecyclerView) line.findViewById(R.id.list_stops);
        GoogleMap map = null;
        // The map sits inside the MapFragment as its first child fragment, a SupportMapFragment.
        for (Fragment fragment : line.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof MapFragment) {
                map = ((SupportMapFragment) fragment.getChildFragmentManager().getFragments().get(0)).getMap();
            }
        }
        // An effectively final copy, so that the lambda below can read it.
        GoogleMap shown = map;
        // The first direction has 12 stops and one drawn path.
        AppRun.waitFor(() -> stops.getChildCount() == 12 && shown.polylines.size() == 1);
        return map;
    }

    private Intent nextPrediction() {
        // Taking the next started intent also removes it, so each tap is checked once.
        Intent next = shadowOf(line).getNextStartedActivity();
        assertEquals(PredictionActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    private static List<String> titles(GoogleMap map) {
        List<String> titles = new ArrayList<>();
        for (Marker marker : map.markers) {
            titles.add(marker.getTitle());
        }
        return titles;
    }

    @Test
    public void moreListsEveryLineAndOpensItsLineScreen() throws Exception {
        RecyclerView lines = openMore();
        // AppRun.rows without a separator joins texts with "|".
        assertEquals(Arrays.asList("29|Dufferin", "501|Queen", "504|King"), AppRun.rows(lines));

        lines.getChildAt(1).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(StopTabbedActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("501", next.getStringExtra("mRoute"));
        assertEquals("DA251D", next.getStringExtra("mColor"));
        assertEquals("FFFFFF", next.getStringExtra("mOpposite_Color"));
    }

    @Test
    public void directionsLoadTheirStopsAsATimelineInTheLineColourAndOnTheMap() throws Exception {
        GoogleMap map = openKing();
        assertEquals("504", ((TextView) line.findViewById(R.id.txtToolbarTitle)).getText().toString());
        Spinner directions = (Spinner) line.findViewById(R.id.spinnerDirection);
        // Two directions, east and west, in that order.
        assertEquals(2, directions.getCount());
        assertEquals("East - 504 King towards Broadview Station", directions.getItemAtPosition(0));
        assertEquals("West - 504 King towards Dundas West Station", directions.getItemAtPosition(1));
        List<String> east = AppRun.rows(stops);
        assertEquals("Dundas West Station", east.get(0));
        assertEquals("Broadview Station", east.get(11));
        // The map has one marker per stop, in the same order as the list.
        assertEquals(east, titles(map));

        // First and last dots are large, the track runs from the first dot down to the last one.
        ShadowCanvas first = drawTimeline(0), middle = drawTimeline(5), last = drawTimeline(11);
        // The dot is drawn in the line colour at full alpha.
        assertEquals(0xFFC8102E, first.getDrawnCircle(0).paint.getColor());
        assertTrue(first.getDrawnCircle(0).radius > middle.getDrawnCircle(0).radius);
        assertEquals(first.getDrawnCircle(0).radius, last.getDrawnCircle(0).radius, 0.01);
        // On the first row the track starts at the dot's centre; on a middle row it starts at the
        // top edge; on the last row it ends at the dot's centre.
        assertEquals(first.getDrawnCircle(0).centerY, first.getDrawnRect(0).top, 0.01);
        assertEquals(0, middle.getDrawnRect(0).top, 0.01);
        assertEquals(last.getDrawnCircle(0).centerY, last.getDrawnRect(0).bottom, 0.01);

        directions.setSelection(1);
        // The stops reload in reverse, and the polyline count stays at one, so the old path is
        // replaced rather than added to.
        AppRun.waitFor(() -> AppRun.rows(stops).get(0).equals("Broadview Station") && map.polylines.size() == 1);
        List<String> west = AppRun.rows(stops);
        assertEquals(12, west.size());
        assertEquals("Dundas West Station", west.get(11));
        assertEquals(west, titles(map));
    }

    private ShadowCanvas drawTimeline(int row) {
        // A Robolectric canvas records circles and rectangles so they can be read back.
        Canvas canvas = new Canvas();
        ((TimelineView) stops.getChildAt(row).findViewById(R.id.time_marker)).draw(canvas);
        return shadowOf(canvas);
    }

    @Test
    public void searchFiltersStopsByNameAndAStopOpensItsPredictions() throws Exception {
        openKing();
        MenuItem search = ((Toolbar) line.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search);
        // The action view must be expanded before its SearchView is used.
        search.expandActionView();
        SearchView searchView = (SearchView) search.getActionView();

        // Passing false filters the list without submitting the query.
        searchView.setQuery("Spadina", false);
        AppRun.waitFor(() -> stops.getChildCount() == 1);
        assertEquals(Arrays.asList("King St West at Spadina Ave"), AppRun.rows(stops));
        stops.getChildAt(0).performClick();
        Intent next = nextPrediction();
        assertEquals("10701", next.getStringExtra("mStopId"));
        assertEquals("504", next.getStringExtra("mRoute"));

        searchView.setQuery("Bloor", false);
        // A query that matches no stop empties the list, and an empty query brings all 12 back.
        AppRun.waitFor(() -> stops.getChildCount() == 0);
        searchView.setQuery("", false);
        AppRun.waitFor(() -> stops.getChildCount() == 12);
    }

    @Test
    public void mapTabHoldsTheStopsAndPathAndAMarkerOpensItsPredictions() throws Exception {
        GoogleMap map = openKing();
        assertEquals(12, map.markers.size());
        // A marker's snippet shows its stop number.
        assertEquals("Stop No: 11864", map.markers.get(0).getSnippet());
        // The camera is on the middle stop, King St West at Spadina Ave.
        assertEquals(43.64542, map.getCameraPosition().target.latitude, 1e-6);
        assertEquals(-79.39520, map.getCameraPosition().target.longitude, 1e-6);
        // The path has 15 points, more than the 12 stops.
        assertEquals(15, map.polylines.get(0).getPoints().size());

        // Searching the Stops tab leaves the map's stops whole.
        MenuItem search = ((Toolbar) line.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search);
        search.expandActionView();
        ((SearchView) search.getActionView()).setQuery("Spadina", false);
        AppRun.waitFor(() -> stops.getChildCount() == 1);
        // The first marker still opens stop 11864 while the Stops tab shows only Spadina, so the
        // map keeps every stop.
        map.infoWindowClickListener.onInfoWindowClick(map.markers.get(0));
        assertEquals("11864", nextPrediction().getStringExtra("mStopId"));
    }

    @Test
    public void theHeartSavesAndRemovesTheLineAndShareSharesTheApp() throws Exception {
        openKing();
        Menu menu = ((Toolbar) line.findViewById(R.id.toolbar)).getMenu();

        // The first tap saves the line and gives it a nonzero id; the second removes it, so the id
        // reads 0.
        menu.performIdentifierAction(R.id.action_save, 0);
        assertSnackbarAndHeart(R.string.route_saved, R.drawable.ic_heart);
        assertTrue(App.databaseHelper.getRouteId("504") != 0);

        menu.performIdentifierAction(R.id.action_save, 0);
        assertSnackbarAndHeart(R.string.route_removed, R.drawable.ic_heart_outline);
        assertEquals(0, App.databaseHelper.getRouteId("504"));

        menu.performIdentifierAction(R.id.action_share, 0);
        // Share starts a chooser that wraps a SEND intent carrying the app's text.
        Intent chooser = shadowOf(line).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Get live Toronto transit arrival times."));
    }

    private void assertSnackbarAndHeart(int message, int heart) throws Exception {
        // Waits until the snackbar shows this message, so the heart is read after the toggle has
        // finished.
        String text = line.getString(message);
        AppRun.waitFor(() -> {
            View shown = line.findViewById(android.support.design.R.id.snackbar_text);
            return shown != null && ((TextView) shown).getText().toString().equals(text);
        });
        // The user reads it: the snackbar has finished sliding in before the next tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        MenuItem save = ((Toolbar) line.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_save);
        // The icon is compared by the drawable resource it was created from.
        assertEquals(heart, shadowOf(save.getIcon()).getCreatedFromResId());
    }
}

/*
 * Robolectric tests of the Favorites list on the main screen. Each test starts from a completed
 * first start. It then either saves stops and lines through App.databaseHelper, using records
 * looked up in App.databaseHelper2, or saves nothing, and then builds MainActivity. Every helper
 * reads the shared fields main and list, which only open sets, so each test calls open or
 * openWithFavorites first. The helpers read rows as text, drive a row's popup menu and wait for
 * dialogs and toasts. The assertions then check row texts, started intents or saved data.
 */
package com.mellavio.ttctransit;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.mellavio.backend.BackendStandIn;
import com.mellavio.ttctransit.Activity.MainActivity;
import com.mellavio.ttctransit.Activity.PredictionActivity;
import com.mellavio.ttctransit.Activity.StopTabbedActivity;
import com.mellavio.ttctransit.adapter.StopListAdapter;
import com.mellavio.ttctransit.model.ListItem;
import com.mellavio.ttctransit.model.Stop;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Favorites tab: saved stops and lines with arrival times, service alerts, menus and taps. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
public class FavoritesTest extends AppTestBase {
    /**
     * Header text of the subway alerts; open waits for it as the sign that service alerts have
     * loaded.
     */
    private static final String SUBWAY = "Subway Closures";
    private MainActivity main;
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        // The transit database and settings must exist before favourites are written or the screen
        // is built.
        AppRun.firstStart();
    }

    /** Saves two stops and two lines as the arrival and line screens do, then opens the main screen. */
    private void openWithFavorites() throws Exception {
        // Each pair is a stop id and a route tag, so stop 10701 on 504 and stop 4099 on 501 become
        // the two rows under "Stops".
        for (String[] s : new String[][]{{"10701", "504"}, {"4099", "501"}}) {
            Stop stop = App.databaseHelper2.getStopByIdAndRoute(s[0], s[1]);
            stop.setAgency("ttc");
            // The stop is saved under its own title, which is the text the rename test expects to
            // find first.
            App.databaseHelper.addFavorite(stop, stop.getTitle());
        }
        // The lines are saved 504 first, then 29, the order the row assertions expect under
        // "Lines".
        App.databaseHelper.addRoute(App.databaseHelper2.getRouteByTag("504"));
        App.databaseHelper.addRoute(App.databaseHelper2.getRouteByTag("29"));
        open();
    }

    private void open() throws Exception {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        list = (RecyclerView) main.findViewById(R.id.listFavorite);
        // Proceeds only when the subway header is listed and no row text contains "Stop No", so
        // assertions read the list once it has settled.
        AppRun.waitFor(() -> rows().contains(SUBWAY) && !rows().toString().contains("Stop No"));
    }

    /** The texts of each row on screen, joined with " | ". */
    private List<String> rows() {
        // Each row's texts are joined, for example "504 | King" for a saved line.
        return AppRun.rows(list, " | ");
    }

    /** Opens the menu of the row that shows the text and picks the item. */
    private void menu(String row, String item) throws Exception {
        // The position in rows() is used as a child index, so the text must equal a whole row and
        // every row must be laid out; the tall screen qualifier keeps all rows on screen.
        list.getChildAt(rows().indexOf(row)).findViewById(R.id.popup_menu_route).performClick();
        // The condition holds at once, so this returns after its first check; it is called only
        // for the work AppRun.waitFor does before checking, so that the popup exists when it is
        // read.
        AppRun.waitFor(() -> true);
        // The newest popup window is the one just opened; its content is a ListView of menu items.
        ListView items = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // Every item whose text equals the wanted one is clicked; if none matches, nothing
        // happens.
        for (int i = 0; i < items.getChildCount(); i++) {
            if (AppRun.rowText(items.getChildAt(i), " | ").equals(item)) {
                items.performItemClick(items.getChildAt(i), i, i);
            }
        }
        AppRun.waitFor(() -> true);
    }

    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private void waitForToast(String text) throws Exception {
        // Polls until the newest toast has exactly this text; an older toast with other text does
        // not count.
        AppRun.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void savedStopsAndLinesShowWithTheirNextArrivals() throws Exception {
        openWithFavorites();

        List<String> rows = rows();
        // Rows 0 to 5 are laid out as header, two stops, header, two lines.
        assertEquals(Arrays.asList("Stops", "Lines", "504 | King", "29 | Dufferin"),
                Arrays.asList(rows.get(0), rows.get(3), rows.get(4), rows.get(5)));
        // A stop row reads route and direction letter, then title, then arrival minutes; the 504
        // stop shows three arrivals and the 501 stop two.
        assertTrue(rows.get(1), rows.get(1).matches("504 E \\| King St West at Spadina Ave \\| \\d+ min, \\d+ min, \\d+ min"));
        assertTrue(rows.get(2), rows.get(2).matches("501 E \\| Queen St West at Spadina Ave \\| \\d+ min, \\d+ min"));
    }

    @Test
    public void serviceAlertsFollowTheEmptyList() throws Exception {
        open();

        List<String> rows = rows();
        // With nothing saved, the empty message comes first, then the alerts header, one route
        // alert and the subway header with no alert under it, four rows in all.
        assertEquals(main.getString(R.string.no_favorite), rows.get(0));
        assertEquals("Service Alerts", rows.get(1));
        assertTrue(rows.get(2), rows.get(2).startsWith("504 King | Diversion via Queen St | "));
        assertEquals(SUBWAY, rows.get(3));
        assertEquals(4, rows.size());
    }

    @Test
    public void onlyAnAlertEffectiveTodayAfterTheSubwayHeaderIsPinnedAtTheTop() throws Exception {
        // Kept so that the changed default zone can be restored in the finally block.
        TimeZone zone = TimeZone.getDefault();
        // Midday here, so that alerts from minutes ago are from today.
        int hour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        // Sets the local clock to about noon. For example, at 15 UTC the offset is 12 - 15 = -3,
        // giving "GMT-03:00" and 12:00 locally; %+03d always writes a sign and two digits, such as
        // "+00".
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", 12 - hour)));
        // Replaces the backend started by the base class with one serving alerts-today.json; the
        // property must point at its url before open builds the screen.
        backend.stop();
        backend = BackendStandIn.start(new File("src/test/resources/alerts-today.json"));
        System.setProperty("ttctransit.server", backend.url());
        try {
            open();
        } finally {
            // Restored whether open succeeds or not; the rows are already built by then.
            TimeZone.setDefault(zone);
        }

        // The pinned alert comes before even the empty-favourites message.
        assertEquals(Arrays.asList("Subway closure today: Shuttle buses between Union and St Andrew",
                main.getString(R.string.no_favorite), "Service Alerts", SUBWAY), rows().subList(0, 4));
        assertTrue(rows().get(4).startsWith("Line 1 | Shuttle buses between Union and St Andrew"));
        // After the next subway header, an alert from the same weekday a week ago is not pinned.
        assertEquals(SUBWAY, rows().get(5));
        assertTrue(rows().get(6).startsWith("Line 3 | Shuttle buses between Kennedy and McCowan"));
        assertEquals(7, rows().size());
    }

    @Test
    public void aReboundRowShowsOnlyItsOwnStopAndAppendedRowsAreCountedOnce() throws Exception {
        open();
        StopListAdapter adapter = (StopListAdapter) list.getAdapter();
        Stop king = App.databaseHelper2.getStopByIdAndRoute("10701", "504");
        Stop home = new Stop("", "Home", "43.64", "-79.39", "10701", null, "");
        // The int of each ListItem serves as its view type: positions 0 and 1 have type 0 and
        // positions 2 and 3 have type 2, which the loop below relies on.
        adapter.replaceItems(new ArrayList<>(Arrays.asList(new ListItem(king, 0), new ListItem(home, 0),
                new ListItem(king, 2), new ListItem(home, 2))));
        for (int type : new int[]{0, 2}) { // a saved stop's row, then a nearby stop's, each bound to King then Home
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, type);
            adapter.onBindViewHolder(holder, type);
            // One holder is bound to King, then rebound to Home, so any text left over from King
            // would show.
            adapter.onBindViewHolder(holder, type + 1);
            // Home's route tag view must end empty, so nothing from King remains in the rebound
            // row.
            assertEquals("|Home", ((TextView) holder.itemView.findViewById(R.id.txtRouteTag)).getText() + "|"
                    + ((TextView) holder.itemView.findViewById(R.id.txtTitle)).getText());
        }

        // Holds the start and count of the last insert notification; a second notification would
        // overwrite the first.
        int[] inserted = new int[2];
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int start, int count) {
                inserted[0] = start;
                inserted[1] = count;
            }
        });
        adapter.appendItems(Arrays.asList(new ListItem("Stops", 4), new ListItem("Lines", 4)));
        // Two items appended after four give one notification starting at 4 with a count of 2.
        assertArrayEquals(new int[]{4, 2}, inserted);
    }

    @Test
    public void stopMenuRenamesAndDeletesTheStop() throws Exception {
        openWithFavorites();
        // Captured before the rename, because menu finds a row by its exact text.
        String king = rows().get(1);

        menu(king, "Rename");
        EditText name = (EditText) dialog().findViewById(R.id.txtText);
        assertEquals("King St West at Spadina Ave", name.getText().toString());
        // The row below shows "Work" without spaces, so the name is trimmed before it is saved.
        name.setText(" Work ");
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.waitFor(() -> rows().get(1).startsWith("504 E | Work | "));

        menu(rows().get(1), "Delete");
        // Delete asks for confirmation, and only the positive button removes the stop.
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForToast("Stop deleted");
        // The size check stops the index from failing while the list is rebuilt; the 501 stop then
        // moves up to row 1.
        AppRun.waitFor(() -> rows().size() > 1 && rows().get(1).startsWith("501 E | Queen St West at Spadina Ave"));
    }

    @Test
    public void renamingToAnEmptyNameIsRefused() throws Exception {
        openWithFavorites();

        menu(rows().get(1), "Rename");
        ((EditText) dialog().findViewById(R.id.txtText)).setText("   ");
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForToast(main.getString(R.string.stopNameRequired));

        // Index 1 of the favourite list is the stop shown in row 1, so the saved title is
        // unchanged.
        assertEquals("King St West at Spadina Ave", App.databaseHelper.getFavoriteList().get(1).getStop().getTitle());
    }

    @Test
    public void lineMenuDeletesTheLine() throws Exception {
        openWithFavorites();

        // A line is deleted with no confirmation dialog; the toast follows straight away.
        menu("29 | Dufferin", "Delete");
        waitForToast("Route removed from favourites");
        // With 29 gone, rows 3 to 5 become the lines header, 504 and the alerts header.
        AppRun.waitFor(() -> rows().size() > 5 && rows().subList(3, 6).equals(Arrays.asList("Lines", "504 | King", "Service Alerts")));
    }

    @Test
    public void tappingAStopOrALineOpensItsScreen() throws Exception {
        openWithFavorites();

        // Child 1 is the first saved stop, which sends its stop id and route as extras.
        list.getChildAt(1).performClick();
        PredictionActivity prediction = AppRun.startNext(main, PredictionActivity.class);
        assertEquals("10701 504", prediction.getIntent().getStringExtra("mStopId") + " " + prediction.getIntent().getStringExtra("mRoute"));

        // Child 4 is the 504 line, whose screen receives the route tag and both colours.
        list.getChildAt(4).performClick();
        StopTabbedActivity line = AppRun.startNext(main, StopTabbedActivity.class);
        assertEquals("504 C8102E FFFFFF", line.getIntent().getStringExtra("mRoute") + " "
                + line.getIntent().getStringExtra("mColor") + " " + line.getIntent().getStringExtra("mOpposite_Color"));
    }
}

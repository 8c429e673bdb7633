/*
 * Drives the Route tab of the main screen through Robolectric. Each test taps a text view, waits
 * for the list dialog it opens, reads or filters that dialog's rows, then picks a row to reach the
 * next dialog. The helpers chain as open, rows, then pick or click. after detects a new dialog by
 * comparing ShadowDialog's latest dialog with the one seen before the tap. state flattens the
 * three choice texts and the enabled flags into one string, and openedStop reads the stop and
 * route extras of the PredictionActivity that AppRun.startNext returns.
 */
package com.mellavio.ttctransit;

import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.mellavio.ttctransit.Activity.MainActivity;
import com.mellavio.ttctransit.Activity.PredictionActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The Route tab: line, direction and stop dialogs lead to arrival times; the choices are kept. */
@RunWith(RobolectricTestRunner.class)
public class RouteTest extends AppTestBase {
    /**
     * comingBackRestoresTheChoicesAndANewLineResetsThem replaces this with a newly built
     * MainActivity, so view and state always read the screen currently in use.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        main = AppRun.firstStart();
    }

    private TextView view(int id) {
        return (TextView) main.findViewById(id);
    }

    /** Taps the view and returns the dialog it opens, once shown. */
    private static AlertDialog open(TextView view) throws Exception {
        // This is captured before the click so that after can tell a newly shown dialog from one
        // already open, including the dialog the tap came from.
        Dialog before = ShadowDialog.getLatestDialog();
        view.performClick();
        return after(before);
    }

    /** The dialog shown after the given one. */
    private static AlertDialog after(Dialog before) throws Exception {
        // Both conditions are needed: the latest dialog must differ from before and also be
        // showing, so a dialog that was created but not yet shown is not accepted.
        AppRun.waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** The dialog's rows after typing the query (null: type nothing). */
    private static List<String> rows(AlertDialog dialog, String query) {
        // With null the filter field is left as it is, so a query typed earlier still applies; an
        // empty string empties the field.
        if (query != null) {
            ((EditText) dialog.findViewById(R.id.txtText)).setText(query);
        }
        ListView list = (ListView) dialog.findViewById(R.id.list);
        List<String> out = new ArrayList<>();
        // Rows are read from the adapter rather than from the list's child views, so every row
        // counts, not only those laid out.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            out.add((String) list.getAdapter().getItem(i));
        }
        return out;
    }

    /** Picks the row and returns the dialog that follows, once shown. */
    private static AlertDialog pick(AlertDialog dialog, int row) throws Exception {
        click(dialog, row);
        // This waits for a dialog other than the one clicked, so pick only returns if the click
        // opens a further dialog; the final stop choice uses click instead.
        return after(dialog);
    }

    private static void click(AlertDialog dialog, int row) {
        ListView list = (ListView) dialog.findViewById(R.id.list);
        // getChildAt counts laid-out children, so row must be among the visible ones; the same
        // number is passed as position and as id.
        list.performItemClick(list.getChildAt(row), row, row);
    }

    private String state() {
        // On a first start this gives "Select Line / Select Direction / Select Stop
        // falsefalsefalse": the three texts, then the enabled flags of direction, stop and tap run
        // together.
        return view(R.id.txtroute).getText() + " / " + view(R.id.txtdirection).getText() + " / " + view(R.id.txtstop).getText()
                + " " + view(R.id.txtdirection).isEnabled() + view(R.id.txtstop).isEnabled() + view(R.id.txttap).isEnabled();
    }

    private String openedStop() throws Exception {
        // The extras of the activity started next from main show which stop and route the last
        // pick or tap opened.
        PredictionActivity next = AppRun.startNext(main, PredictionActivity.class);
        return next.getIntent().getStringExtra("mStopId") + " " + next.getIntent().getStringExtra("mRoute");
    }

    /** Line 504 by title, its full list's West direction, and Spadina by name. */
    private void chooseKingWestAtSpadina() throws Exception {
        AlertDialog lines = open(view(R.id.txtroute));
        // With no query the rows are bare names, but once a query is typed they show number and
        // name, as the next check expects.
        assertEquals(Arrays.asList("Dufferin", "Queen", "King"), rows(lines, null));
        assertEquals(Arrays.asList("504 - King"), rows(lines, "King "));
        AlertDialog directions = pick(lines, 0);
        assertEquals(Arrays.asList("East", "West"), rows(directions, null));
        // The positive button of the short direction dialog opens the full list, whose own
        // positive button then reads chooseDirectionSimple.
        directions.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AlertDialog full = after(directions);
        assertEquals(main.getString(R.string.chooseDirectionSimple), full.getButton(DialogInterface.BUTTON_POSITIVE).getText());
        assertEquals(Arrays.asList("East - 504 King towards Broadview Station", "West - 504 King towards Dundas West Station"),
                rows(full, null));
        // Row 1 of the full list is West.
        AlertDialog stops = pick(full, 1);
        assertEquals(12, rows(stops, null).size());
        assertEquals("Broadview Station", rows(stops, null).get(0));
        // The lowercase query "spadina" matches "Spadina", so matching ignores case.
        assertEquals(Arrays.asList("King St West at Spadina Ave"), rows(stops, "spadina"));
        // The choice here is made with click, not pick, because choosing a stop fills the stop
        // field and opens no further dialog.
        click(stops, 0);
    }

    @Test
    public void lineDirectionAndStopLeadToArrivalTimes() throws Exception {
        // Before any choice, direction, stop and tap are all disabled.
        assertEquals("Select Line / Select Direction / Select Stop falsefalsefalse", state());

        chooseKingWestAtSpadina();

        assertEquals("King / West - 504 King towards Dundas West Station / King St West at Spadina Ave truetruetrue", state());
        // Choosing the stop has already started PredictionActivity for stop 5797 on route 504, and
        // tapping txttap starts it again with the same extras.
        assertEquals("5797 504", openedStop());
        view(R.id.txttap).performClick();
        assertEquals("5797 504", openedStop());

        // reopened after a search, each dialog picks from the rows it lists
        click(open(view(R.id.txtstop)), 0);
        // 5797 was row 0 of the list filtered by "spadina"; row 0 of the reopened list is stop
        // 12213.
        assertEquals("12213 504", openedStop());
        // Row 0 of the reopened line list is Dufferin. Its direction dialog is dismissed
        // unanswered, and the new line clears direction and stop and enables only direction.
        pick(open(view(R.id.txtroute)), 0).dismiss();
        assertEquals("Dufferin / Select Direction / Select Stop truefalsefalse", state());
    }

    @Test
    public void comingBackRestoresTheChoicesAndANewLineResetsThem() throws Exception {
        chooseKingWestAtSpadina();

        // Building a new MainActivity is how returning to the app is exercised; the next check
        // shows that all three choices carry into it.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("King / West - 504 King towards Dundas West Station / King St West at Spadina Ave truetruetrue", state());
        view(R.id.txttap).performClick();
        assertEquals("5797 504", openedStop());
        // Row 0 of the reopened direction dialog leads straight to stops for the kept line, and
        // that list starts at Dundas West Station instead of Broadview Station.
        AlertDialog stops = pick(open(view(R.id.txtdirection)), 0);
        assertEquals("Dundas West Station", rows(stops, null).get(0));
        stops.dismiss();

        AlertDialog lines = open(view(R.id.txtroute));
        // "50" matches both 501 and 504, so filtering also searches line numbers; row 0 of the two
        // is Queen.
        assertEquals(Arrays.asList("501 - Queen", "504 - King"), rows(lines, "50"));
        pick(lines, 0).dismiss();
        assertEquals("Queen / Select Direction / Select Stop truefalsefalse", state());
    }

    @Test
    public void aFilterThatMatchesNothingListsNothing() throws Exception {
        AlertDialog lines = open(view(R.id.txtroute));
        // A query that matches no line gives an empty list. Setting "" then brings back all three
        // lines, now shown with their numbers.
        assertEquals(Arrays.asList(), rows(lines, "subway"));
        assertEquals(Arrays.asList("29 - Dufferin", "501 - Queen", "504 - King"), rows(lines, ""));
        // Row 0 is 29 - Dufferin, and its first direction leads to a stop list of 10 rows, none of
        // which match "spadina".
        AlertDialog stops = pick(pick(lines, 0), 0);

        assertEquals(Arrays.asList(), rows(stops, "spadina"));
        assertEquals(10, rows(stops, "").size());
    }
}

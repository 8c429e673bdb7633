/*
 * Tests the arrival prediction screen, the arrival alarm service and the bus map against the test
 * backend. Each test starts the main screen, waits for its start-up settings before changing any,
 * then opens PredictionActivity for a stop id and route through UiHelper, as the stop lists do.
 * Fetches finish off the main thread, so most steps poll with AppRun.waitFor, and rows are looked
 * up anew each time because the list may rebind them. The alarm tests set an alarm through the
 * screen's dialogs, capture the service intent it sends and run BusArrivalService themselves with
 * a ServiceController, then check notifications 501 and 502.
 */
package com.mellavio.ttctransit;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.mellavio.transitprediction.Model.Prediction;
import com.mellavio.ttctransit.Activity.CommonActivity;
import com.mellavio.ttctransit.Activity.MainActivity;
import com.mellavio.ttctransit.Activity.PredictionActivity;
import com.mellavio.ttctransit.Service.BusArrivalService;
import com.mellavio.ttctransit.Util.UiHelper;
import com.mellavio.ttctransit.adapter.PredictionAdapter;
import com.mellavio.ttctransit.fragment.MapFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PredictionTest extends AppTestBase {
    /**
     * Error text the screen shows when the backend gives no answer, both on auto refresh and on a
     * manual refresh.
     */
    private static final String BUSY = "The server is busy. Please try again.";
    private Application app;
    private NotificationManager notifications;

    @Before
    public void setUp() throws Exception {
        // Read in setUp because Robolectric gives each test a new application, and with it a new
        // NotificationManager.
        app = RuntimeEnvironment.getApplication();
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** The settings, once the main screen's start-up checks have written theirs. */
    private static SharedPreferences settings(MainActivity main) throws Exception {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(main);
        // Edits made after NEW_USER appears come after the start-up checks' own writes.
        AppRun.waitFor(() -> prefs.contains("NEW_USER"));
        return prefs;
    }

    /** Opens a stop's predictions for a line from the main screen, as the stop lists do. */
    private static PredictionActivity open(MainActivity main, String stopId, String route) throws Exception {
        // Looks the stop up by id and route and opens it just as a list row would; the returned
        // activity is the one the main screen started.
        UiHelper.openPredictionActivity(main, App.databaseHelper2.getStopByIdAndRoute(stopId, route));
        return AppRun.startNext(main, PredictionActivity.class);
    }

    /** The row of a branch (or line), once it is shown. */
    private static View row(PredictionActivity screen, String branch) throws Exception {
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.listPredictions);
        // A one-element array lets the lambda hand back the row, since lambdas may only capture
        // effectively final locals.
        View[] row = new View[1];
        AppRun.waitFor(() -> {
            // Scans only the bound children; once one's route tag equals branch it is stored, and
            // the assignment inside the check always yields a non-null, so the wait ends.
            for (int i = 0; i < list.getChildCount(); i++)
                if (branch.equals(text(list.getChildAt(i), R.id.txtRouteTag)))
                    return (row[0] = list.getChildAt(i)) != null;
            return false;
        });
        return row[0];
    }

    private static String text(View view, int id) {
        View text = view.findViewById(id);
        // null when the view has no such child, which lets a test show that a row type has no
        // minutes field.
        return text == null ? null : ((TextView) text).getText().toString();
    }

    private static void waitForError(PredictionActivity screen, String message) throws Exception {
        View error = screen.findViewById(R.id.viewError);
        // isShown turns true only once the error view and all its parents are visible.
        AppRun.waitFor(error::isShown);
        assertEquals(message, text(error, R.id.txtError));
    }

    private static int icon(View view) {
        // Resource id of the drawable in an ImageView or of the toolbar's save icon, so heart
        // states compare as R.drawable ids.
        return shadowOf(view instanceof ImageView ? ((ImageView) view).getDrawable()
                : ((Toolbar) view).getMenu().findItem(R.id.action_save).getIcon()).getCreatedFromResId();
    }

    @Test
    public void lineScreenShowsARowPerBranchAndShowAllAddsTheOtherLines() throws Exception {
        MainActivity main = AppRun.firstStart();
        SharedPreferences prefs = settings(main);
        prefs.edit().putBoolean("SHOW_ALL_DEPARTURE", false).putString("PREDICTION_LAYOUT", "0").commit();
        PredictionActivity screen = open(main, "1882", "29");

        View branch29 = row(screen, "29"), branch29A = row(screen, "29A");
        // The first arrival goes in txtMinute and the later ones in txtMinutes: 1, then 10.
        assertEquals("1 10", text(branch29, R.id.txtMinute) + " " + text(branch29, R.id.txtMinutes));
        assertEquals("8", text(branch29A, R.id.txtMinute));
        // 29A has a single arrival, so its txtMinutes view is hidden.
        assertFalse(branch29A.findViewById(R.id.txtMinutes).isShown());
        // Opening a stop records it as recent; the list then holds two, with this stop at index 1.
        AppRun.waitFor(() -> App.databaseHelper.getRecentStops().size() == 2);
        assertEquals("1882", App.databaseHelper.getRecentStops().get(1).getStop().getStopId());

        // Dismissing the help removes its button and stores HELP_PREDICTION as false.
        screen.findViewById(R.id.btnGotit).performClick();
        AppRun.waitFor(() -> screen.findViewById(R.id.btnGotit) == null);
        assertFalse(prefs.getBoolean("HELP_PREDICTION", true));

        // Show all adds rows for the stop's other lines; the 504 row has no txtMinute view, so
        // text returns null, and the button itself is removed.
        screen.findViewById(R.id.btnShowAllDepartures).performClick();
        assertNull(text(row(screen, "504"), R.id.txtMinute));
        assertNull(screen.findViewById(R.id.btnShowAllDepartures));

        // a row bound again to a branch without minutes shows none of the earlier ones
        RecyclerView.ViewHolder holder = ((RecyclerView) screen.findViewById(R.id.listPredictions)).findContainingViewHolder(row(screen, "29"));
        new PredictionAdapter(Arrays.asList(new Prediction("29", "North", "29 Dufferin", "29", new ArrayList<>(), null, Prediction.Realtime)),
                null, new AlphaAnimation(0, 1), 0, "1882", screen).onBindViewHolder(holder, 0);
        // Empty, not the earlier 1.
        assertEquals("", text(holder.itemView, R.id.txtMinute));
    }

    @Test
    public void autoRefreshShowsServerBusyWithoutAnswerAndRecovers() throws Exception {
        MainActivity main = AppRun.firstStart();
        // A 1000 ms interval makes the screen fetch again within about a second, so stopping the
        // backend shows up without any tap.
        settings(main).edit().putString("AUTO_REFRESH_INTERVAL", "1000").commit();
        PredictionActivity screen = open(main, "1882", "29");
        assertEquals("10 min", text(row(screen, "29"), R.id.txtMinutes));

        backend.stop();
        waitForError(screen, BUSY);
        // The field is pointed at the new backend so later steps use the running one.
        backend = AppRun.startBackend();
        // The list returns with no tap, so auto refresh kept running after the error.
        AppRun.waitFor(screen.findViewById(R.id.listPredictions)::isShown);
    }

    @Test
    public void refreshButtonAndSwipeFetchAgain() throws Exception {
        MainActivity main = AppRun.firstStart();
        // An hour-long interval keeps auto refresh out of the test, so only the button and the
        // swipe fetch.
        settings(main).edit().putString("AUTO_REFRESH_INTERVAL", "3600000").commit();
        PredictionActivity screen = open(main, "10701", "504");
        // Waits for the first load before stopping the backend.
        row(screen, "504");
        backend.stop();
        screen.findViewById(R.id.fabRefresh).performClick();
        waitForError(screen, BUSY);

        backend = AppRun.startBackend();
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) screen.findViewById(R.id.swipeRefresh);
        // A swipe ends in this call when the spinner's animation ends, which needs drawn views.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        // mListener is the layout's private listener field; reading it by reflection lets the test
        // call onRefresh directly.
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        // Calling the listener does not start the spinner by itself, so true here means the screen
        // turned it on, and false below means the answer turned it off.
        assertTrue(swipe.isRefreshing());
        AppRun.waitFor(screen.findViewById(R.id.listPredictions)::isShown);
        assertFalse(swipe.isRefreshing());
    }

    @Test
    public void offlineShowsNoInternetWithSmsAndRetry() throws Exception {
        MainActivity main = AppRun.firstStart();
        ConnectivityManager connectivity = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is kept to be put back later; null makes the device look offline.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        PredictionActivity screen = open(main, "10701", "504");
        waitForError(screen, "No internet connection");

        screen.findViewById(R.id.btnSMS).performClick();
        Intent sms = shadowOf(screen).getNextStartedActivity();
        // The SMS intent carries the stop id as its body, separate from the number in its data.
        assertEquals("sms:898882 10701", sms.getDataString() + " " + sms.getStringExtra("sms_body"));

        shadowOf(connectivity).setActiveNetworkInfo(online);
        // Retry after the network is back loads the list.
        screen.findViewById(R.id.btnRetry).performClick();
        AppRun.waitFor(screen.findViewById(R.id.listPredictions)::isShown);
    }

    @Test
    public void stopWithNoDeparturesSaysSo() throws Exception {
        // This stop and line have no departures in the backend's data.
        waitForError(open(AppRun.firstStart(), "14570", "29"), "No departures at this time");
    }

    @Test
    public void rowHeartSavesTheStopAndMenuHeartDeletesIt() throws Exception {
        PredictionActivity screen = open(AppRun.firstStart(), "1882", "29");
        View toolbar = screen.findViewById(R.id.toolbar);
        // The row is looked up again after the tap, since the list may have rebound it to another
        // view.
        row(screen, "29").performClick();
        row(screen, "29").findViewById(R.id.btnFavorite).performClick();
        AlertDialog alias = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) alias.findViewById(R.id.txtText)).setText(" Work ");
        // The alias is trimmed before saving, so " Work " is stored as Work.
        alias.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the main looper's queue so the save, its toast and the icon changes have all
        // happened.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Stop saved", ShadowToast.getTextOfLatestToast());
        assertEquals("Work", App.databaseHelper.getFavoriteList().get(1).getStop().getTitle());
        // Both hearts, toolbar and row, switch to filled.
        assertEquals(R.drawable.ic_heart, icon(toolbar));
        assertEquals(R.drawable.ic_heart_dark, icon(row(screen, "29").findViewById(R.id.btnFavorite)));

        // On a saved stop the toolbar heart deletes it, and its icon returns to the outline.
        shadowOf(screen).clickMenuItem(R.id.action_save);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Stop deleted", ShadowToast.getTextOfLatestToast());
        assertFalse(App.databaseHelper.isFavorite("1882", "29"));
        assertEquals(R.drawable.ic_heart_outline, icon(toolbar));
    }

    /** "10 min (03:42 PM)": minutes and their clock time counted from the given time. */
    private static String arrival(int minutes, long from) {
        // 60000L makes the product a long, so large values don't overflow int; for example 10
        // minutes from 15:32 formats as "10 min (03:42 PM)".
        return minutes + " min (" + new SimpleDateFormat("hh:mm aa").format(new Date(from + minutes * 60000L)) + ")";
    }

    @Test
    public void shareAndTimesGiveClockTimesAndLaterArrivalsOfferAnAlarm() throws Exception {
        PredictionActivity screen = open(AppRun.firstStart(), "1882", "29");
        View row = row(screen, "29");
        while (System.currentTimeMillis() % 60000 > 50000)
            Thread.sleep(100); // the clock times are read within seconds, not across a minute's turn
        // now is taken after the wait, so it falls in the same minute as the app's own reading of
        // the clock.
        long now = System.currentTimeMillis();
        row.findViewById(R.id.btnShare).performClick();
        // Share wraps the send intent in a chooser; the text is the EXTRA_TEXT of the inner
        // intent.
        String shared = ((Intent) shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT))
                .getStringExtra(Intent.EXTRA_TEXT);
        String times = arrival(1, now) + " " + arrival(10, now) + " ";
        assertTrue(shared, shared.startsWith("Predictions for 29 going towards South - 29 Dufferin towards Dufferin Gate"
                + " at Dufferin St at King St West:\n" + times));

        row.findViewById(R.id.btnTime).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = (ListView) dialog.findViewById(R.id.list);
        // The times dialog lists the same two arrivals with the same clock times.
        assertEquals(times, list.getAdapter().getItem(0) + " " + list.getAdapter().getItem(1) + " ");
        // Tapping the 1 minute arrival opens no new dialog and leaves this one showing.
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertSame(dialog, ShadowDialog.getLatestDialog());
        assertTrue(dialog.isShowing());

        // Tapping the 10 minute arrival closes the list and opens the alarm dialog.
        list.performItemClick(list.getChildAt(1), 1, 1);
        Dialog alarm = ShadowDialog.getLatestDialog();
        assertFalse(dialog.isShowing());
        // The message defaults to 1 min before the chosen arrival; it is found through the
        // picker's root view, which is the dialog's.
        assertEquals("Remind me 1 min before " + arrival(10, now), text(alarm.findViewById(R.id.picker).getRootView(), R.id.txtMessage));
        assertTrue(alarm.findViewById(R.id.chkVoice).isShown());
    }

    /** Sets an alarm for the 29 due in 10 minutes, 3 minutes before, no voice: its service start. */
    private Intent createAlarm() throws Exception {
        PredictionActivity screen = open(AppRun.firstStart(), "1882", "29");
        row(screen, "29").findViewById(R.id.btnTime).performClick();
        ListView times = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list);
        // Position 1 is the 10 minute arrival, the one that offers an alarm.
        times.performItemClick(times.getChildAt(1), 1, 1);
        AlertDialog alarm = (AlertDialog) ShadowDialog.getLatestDialog();
        // Lets the dialog lay out, so the picker has a width for the touch below.
        shadowOf(Looper.getMainLooper()).idle();
        View picker = alarm.findViewById(R.id.picker);
        // "1" is in the middle of five places; the last place holds "3"
        picker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, picker.getWidth() * 0.9f, 10, 0));
        assertTrue(text(picker.getRootView(), R.id.txtMessage).startsWith("Remind me 3 min before 10 min ("));
        ((CheckBox) alarm.findViewById(R.id.chkVoice)).setChecked(false);
        alarm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Arrival alarm set", ShadowToast.getTextOfLatestToast());
        // Setting the alarm first stops any running BusArrivalService, then starts it anew.
        assertEquals(BusArrivalService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        Intent start;
        do // past the main screen's billing bind
            start = shadowOf(app).getNextStartedService();
        while (start.getComponent() == null);
        assertEquals(BusArrivalService.class.getName(), start.getComponent().getClassName());
        return start;
    }

    private Notification waitForNotification(int id) throws Exception {
        AppRun.waitFor(() -> shadowOf(notifications).getNotification(id) != null);
        return shadowOf(notifications).getNotification(id);
    }

    @Test
    public void alarmTracksTheTripInNotification501UntilItsCancelAction() throws Exception {
        Intent start = createAlarm();
        // The extras give vehicle, trip, 3 minutes before, 10 for mEndServiceAfter and voice off.
        assertEquals("1203 7103 3 10 false", start.getStringExtra("mVehicle") + " " + start.getStringExtra("mTrip") + " "
                + start.getIntExtra("mRemindBefore", 0) + " " + start.getIntExtra("mEndServiceAfter", 0) + " " + start.getBooleanExtra("mVoice", true));

        // Robolectric only records startService calls, so the test creates the service and
        // delivers the start itself.
        ServiceController<BusArrivalService> service = Robolectric.buildService(BusArrivalService.class, start).create().startCommand(0, 1);
        PowerManager.WakeLock first = ShadowPowerManager.getLatestWakeLock();
        // A second start releases the first wake lock and takes a new one, so one lock is held
        // after both starts.
        service.startCommand(0, 2); // the same alarm set again: one lock stays held
        assertFalse(first.isHeld());
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        // 501 is the id of the ongoing tracking notification.
        Notification ongoing = waitForNotification(501);
        assertEquals("Line 29", ongoing.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Arriving in 1, [ 10 ] minutes.\n\nSouth - 29 Dufferin towards Dufferin Gate",
                ongoing.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // The first action is cancel; sending its PendingIntent clears every notification and
        // stops the service.
        ongoing.actions[0].actionIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, shadowOf(notifications).size());
        assertEquals(BusArrivalService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void dueAlarmPostsAlert502WhichOpensThePrediction() throws Exception {
        // a reminder 10 minutes before: the tracked trip is due at the first poll
        Intent start = createAlarm().putExtra("mRemindBefore", 10);
        // putExtra returns the same intent, so mRemindBefore 10 replaces the 3 set in the dialog.
        ServiceController<BusArrivalService> service = Robolectric.buildService(BusArrivalService.class, start).create().startCommand(0, 1);
        Notification alert = waitForNotification(502);
        assertEquals("Time to go!", alert.extras.getString(Notification.EXTRA_TITLE));
        String text = alert.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
        // The regex accepts any clock time followed by an asterisk and a period.
        assertTrue(text, text.matches("29 South - 29 Dufferin towards Dufferin Gate leaves in 10 min at \\d\\d:\\d\\d [AP]M\\*\\."));
        // Once the alert is posted the service leaves the foreground.
        assertTrue(shadowOf(service.get()).isForegroundStopped());

        // Building MainActivity from the alert's saved intent plays the tap; it then starts the
        // prediction screen.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(alert.contentIntent).getSavedIntent()).setup().get();
        PredictionActivity screen = AppRun.startNext(main, PredictionActivity.class);
        // Opening the alert clears all notifications and stops the service.
        assertEquals(0, shadowOf(notifications).size());
        assertEquals(BusArrivalService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals("Dufferin St at King St West", text(screen.findViewById(R.id.toolbar), R.id.txtToolbarTitle));
        row(screen, "29");
    }

    private static Map<String, Marker> markers(GoogleMap map) {
        Map<String, Marker> byTitle = new HashMap<>();
        // A later marker with the same title replaces an earlier one in the map, so this counts
        // distinct titles.
        for (Marker marker : map.markers)
            byTitle.put(marker.getTitle(), marker);
        return byTitle;
    }

    @Test
    public void locationIconOpensTheBusMapAndRefreshFetchesTheBusesAgain() throws Exception {
        PredictionActivity screen = open(AppRun.firstStart(), "1882", "29");
        row(screen, "29").findViewById(R.id.btnLocation).performClick();
        CommonActivity activity = AppRun.startNext(screen, CommonActivity.class);
        MapFragment fragment = (MapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.frameFragment);
        GoogleMap map = ((SupportMapFragment) fragment.getChildFragmentManager().findFragmentById(R.id.mapView)).getMap();
        View card = activity.findViewById(R.id.predictionList);
        // Three titles, two buses and the stop, one path polyline and a visible card mean the
        // first load is done.
        AppRun.waitFor(() -> markers(map).size() == 3 && map.polylines.size() == 1 && card.isShown());

        Marker bus = markers(map).get("Vehicle No: 1201");
        // Latitude, longitude and rotation in one string, so a failure shows all three.
        assertEquals("43.6452,-79.4293,165.0", bus.getPosition().latitude + "," + bus.getPosition().longitude + "," + bus.getRotation());
        assertEquals(43.653, markers(map).get("Vehicle No: 1202").getPosition().latitude, 0);
        // The camera is centred on the stop.
        assertEquals(map.getCameraPosition().target, markers(map).get("Dufferin St at King St West").getPosition());
        assertEquals("29 South - 29 Dufferin towards Dufferin Gate 1 10 min", text(card, R.id.txtRouteTag) + " "
                + text(card, R.id.txtTitle) + " " + text(card, R.id.txtMinute) + " " + text(card, R.id.txtMinutes));
        View toolbar = activity.findViewById(R.id.toolbar);
        assertEquals("Dufferin St at King St West Line 29", text(toolbar, R.id.txtToolbarPredictionTitle)
                + " " + text(toolbar, R.id.txtToolbarPredictionSubtitle));

        // The snippet is kept to detect the refresh: the marker's report text must change after
        // it.
        String reported = bus.getSnippet();
        Thread.sleep(1100); // the stand-in counts report ages in whole seconds
        shadowOf(activity).clickMenuItem(R.id.action_refresh);
        AppRun.waitFor(() -> !reported.equals(markers(map).get("Vehicle No: 1201").getSnippet()));
        assertEquals(4, map.markers.size()); // two buses, and the stop drawn at the start and again with the path

        // turned: the recreated map keeps its branch's card and title
        CommonActivity turned = Robolectric.buildActivity(CommonActivity.class, activity.getIntent()).setup().recreate().get();
        AppRun.waitFor(turned.findViewById(R.id.predictionList)::isShown);
        assertEquals("Line 29", text(turned.findViewById(R.id.toolbar), R.id.txtToolbarPredictionSubtitle));
    }
}

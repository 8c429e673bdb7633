/*
 * Starts each network task of the transit prediction library the way the app starts it, and
 * records what its listener is told. Each helper builds a listener that appends one string per
 * callback to calls, then executes the task. A test waits with AppRun.waitFor until the expected
 * number of entries has arrived, then compares them. The backend field from AppTestBase serves the
 * responses, and stopping it mid-test turns every later call into a failure. Most tasks run on the
 * AsyncTask thread pool, so calls is synchronized and entries from parallel tasks can arrive in
 * any order.
 */
package com.mellavio.ttctransit;

import android.os.AsyncTask;

import com.mellavio.transitprediction.DeviceStatusTask;
import com.mellavio.transitprediction.InviteCodeTask;
import com.mellavio.transitprediction.MBTA.Model.ServiceAlert;
import com.mellavio.transitprediction.Model.DeviceStatus;
import com.mellavio.transitprediction.Model.Invt;
import com.mellavio.transitprediction.Model.Prediction;
import com.mellavio.transitprediction.Model.TransitMessage;
import com.mellavio.transitprediction.Model.Vehicle;
import com.mellavio.transitprediction.Model.Weather;
import com.mellavio.transitprediction.PredictionTask;
import com.mellavio.transitprediction.TransitMessageTask;
import com.mellavio.transitprediction.VehicleTask;
import com.mellavio.transitprediction.WeatherFetcher;
import com.mellavio.transitprediction.task.ServiceAlertTask;
import com.mellavio.transitprediction.util.DeviceIdentity;
import com.mellavio.ttctransit.fragment.InviteFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;

/**
 * The network tasks against the backend stand-in (src/test/resources/backend.json), started as
 * their callers in the app start them.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerTasksTest extends AppTestBase {
    /** What the listeners were told, in order. */
    private final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

    @Test
    public void predictionsComeOnePerBranchInTimeOrderAndARouteWithNothingComingIsDisabled() throws Exception {
        predictions("5105", "");
        // Two entries are expected: onStart, then onResult.
        AppRun.waitFor(() -> calls.size() == 2);
        // Each row gives layout, branch, towards, route, minutes, vehicles and trips. 29A comes
        // before 29 because its first arrival, 2 minutes, is earlier than 8. The 504 row has
        // layout 2 and null lists because nothing is coming on that route.
        assertEquals(Arrays.asList("start",
                "0 29A North - 29 Dufferin towards Dupont St 29 [2, 14] [1102, 1104] [7002, 7004]"
                        + "|0 29 North - 29 Dufferin towards Dupont St 29 [8, 20] [1101, 1103] [7001, 7003]"
                        + "|2 504 West - 504 King towards Dundas West Station 504 null null null|"), calls);
    }

    @Test
    public void vehicleLocationsOfALine() throws Exception {
        vehicles("504");
        AppRun.waitFor(() -> calls.size() == 2);
        // Each vehicle gives id, latitude, longitude, heading and whether it is predictable.
        assertEquals(Arrays.asList("start", "4412 43.6440 -79.4025 75 true|4420 43.6400 -79.4200 80 true|"), calls);
    }

    @Test
    public void transitMessagesOfTheAgency() throws Exception {
        messages();
        // TransitMessageTask has no start callback, so one entry is expected.
        AppRun.waitFor(() -> calls.size() == 1);
        assertEquals("Line 1 weekend closure https://example.org/closure|Fare changes https://example.org/fares|", calls.get(0));
    }

    @Test
    public void serviceAlertsNewestFirst() throws Exception {
        alerts();
        AppRun.waitFor(() -> calls.size() == 1);
        // The alert 30 minutes old comes before the one an hour old. The number in parentheses is
        // getMode.
        assertEquals("504 King: Diversion via Queen St (0, 30 min ago)|Line 1: No subway service between Union and St Andrew (1, 1 h ago)|",
                calls.get(0));
    }

    @Test
    public void deviceStatusGivesTheDevicesOwnCodeAndInstallsButNoAdRemoval() throws Exception {
        deviceStatus();
        AppRun.waitFor(() -> calls.size() == 1);
        // The entry holds code, device id, whether a code is allowed, install, total installs and
        // remove-ads, separated by spaces.
        String[] status = calls.get(0).split(" ");
        // Only the code's length is checked, at 6 characters; the other fields must match exactly.
        assertEquals(6, status[0].length());
        assertEquals(Arrays.asList(DeviceIdentity.getDeviceId(), "false", "2", "1", "false"),
                Arrays.asList(status).subList(1, status.length));
    }

    @Test
    public void anInviteCodeIsRefused() throws Exception {
        inviteCode("K7Q2ZX");
        AppRun.waitFor(() -> calls.size() == 2);
        // onPreExecute comes first, then onResult with false for this code.
        assertEquals(Arrays.asList("pre", "approved false"), calls);
    }

    @Test
    public void anUnknownStopOrADownServerReportsFailure() throws Exception {
        predictions("99999", "");
        // Waiting here keeps the unknown-stop result, onStart followed by a null list, apart from
        // the failures that follow.
        AppRun.waitFor(() -> calls.size() == 2);
        // Every task started after this point meets a stopped server.
        backend.stop();
        predictions("10701", "");
        vehicles("504");
        messages();
        alerts();
        deviceStatus();
        inviteCode("K7Q2ZX");
        // The six calls give nine entries. Predictions give start and null, vehicles give start
        // and a failure, invite gives pre and approved null, and the other three give one error
        // each. Together with the first two entries that makes 11.
        AppRun.waitFor(() -> calls.size() == 11);
        assertEquals(Arrays.asList("start", "null"), calls.subList(0, 2));
        List<String> down = new ArrayList<>(calls.subList(2, 11));
        // The failures come from pool threads that finish in any order, so they are sorted before
        // comparing.
        Collections.sort(down);
        assertEquals(Arrays.asList("alerts error", "approved null", "messages error", "null", "pre", "start", "start",
                "status error", "vehicles failed"), down);
    }

    @Test
    public void weatherOfAnUnknownCityOrFromADownServerReportsAnError() throws Exception {
        weather("Atlantis");
        // Waiting before stopping the backend ensures that the first error came from the unknown
        // city and not from the stopped server.
        AppRun.waitFor(() -> calls.size() == 1);
        backend.stop();
        weather("Toronto,CA");
        AppRun.waitFor(() -> calls.size() == 2);
        assertEquals(Arrays.asList("weather error", "weather error"), calls);
    }

    private void weather(String city) {
        new WeatherFetcher(city, null, null, new WeatherFetcher.WeatherCallback() {
            @Override
            public void onSuccess(Weather weather) {
                calls.add(weather.getCityName());
            }

            @Override
            public void onError(Exception ex) {
                calls.add("weather error");
            }
        }).execute();
    }

    private void predictions(String stopId, String route) {
        new PredictionTask(new PredictionTask.PredictionListener() {
            @Override
            public void onStart() {
                calls.add("start");
            }

            @Override
            public void onResult(List<Prediction> predictions) {
                // A null list reports a failed or unknown request. It is recorded as "null" so it
                // stays distinct from an empty result, which renders as an empty string.
                if (predictions == null) {
                    calls.add("null");
                    return;
                }
                String text = "";
                for (Prediction p : predictions) {
                    // Every row ends in "|", so two predictions give "a|b|" and none give "".
                    text += p.getLayout() + " " + p.getBranch() + " " + p.getTowards() + " " + p.getRoute() + " "
                            + p.getMinutes() + " " + p.getVehicle() + " " + p.getTrips() + "|";
                }
                calls.add(text);
            }

            @Override
            public void onCancelled() {
                calls.add("cancelled");
            }
        }, stopId, null, "ttc", route).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void vehicles(String route) {
        new VehicleTask(new VehicleTask.VehicleListener() {
            @Override
            public void onStart() {
                calls.add("start");
            }

            @Override
            public void onSuccess(List<Vehicle> vehicles) {
                String text = "";
                for (Vehicle v : vehicles) {
                    // secsSinceReport grows with the stand-in's age, so it is left out
                    text += v.getId() + " " + v.getLat() + " " + v.getLon() + " " + v.getHeading() + " " + v.getIsPredictable() + "|";
                }
                calls.add(text);
            }

            @Override
            public void onFailure() {
                calls.add("vehicles failed");
            }
        }, "ttc", route).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /** Its listener runs on the task's own thread. */
    private void messages() {
        // This task is also started with execute and, unlike the others, reports no start.
        new TransitMessageTask("ttctransit", "ttc", 18, new TransitMessageTask.MessageListener() {
            @Override
            public void onMessages(List<TransitMessage> messages) {
                String text = "";
                for (TransitMessage m : messages) {
                    text += m.getTitle() + " " + m.getUrl() + "|";
                }
                calls.add(text);
            }

            @Override
            public void onError(Exception e) {
                calls.add("messages error");
            }
        }).execute();
    }

    private void alerts() {
        new ServiceAlertTask("ttc", new ServiceAlertTask.Callback() {
            @Override
            public void onAlerts(List<ServiceAlert> alerts) {
                String text = "";
                for (ServiceAlert a : alerts) {
                    // Each alert renders as title, description, then mode and time ago in
                    // parentheses.
                    text += a.getTitle() + ": " + a.getDescription() + " (" + a.getMode() + ", " + a.getTimeAgo() + ")|";
                }
                calls.add(text);
            }

            @Override
            public void onError() {
                calls.add("alerts error");
            }

            @Override
            public void onCancelled() {
                calls.add("cancelled");
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void deviceStatus() {
        // The invite here is built with false and sent without a code; inviteCode builds it with
        // true and sets one.
        new DeviceStatusTask(InviteFragment.createInvite(RuntimeEnvironment.getApplication(), false), new DeviceStatusTask.DeviceStatusCallback() {
            @Override
            public void onSuccess(DeviceStatus s) {
                calls.add(s.getCode() + " " + s.getDeviceid() + " " + s.isCodeallowed() + " " + s.getInstall() + " "
                        + s.getTotalinstall() + " " + s.isremoveads());
            }

            @Override
            public void onError() {
                calls.add("status error");
            }

            @Override
            public void onCancelled() {
                calls.add("cancelled");
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void inviteCode(String code) {
        Invt invite = InviteFragment.createInvite(RuntimeEnvironment.getApplication(), true);
        invite.setCode(code);
        new InviteCodeTask(invite, new InviteCodeTask.ValidationListener() {
            @Override
            public void onResult(Boolean approved) {
                // approved is a Boolean, so a failed request shows as "approved null" instead of
                // true or false.
                calls.add("approved " + approved);
            }

            @Override
            public void onPreExecute() {
                calls.add("pre");
            }

            @Override
            public void onCancelled() {
                calls.add("cancelled");
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}

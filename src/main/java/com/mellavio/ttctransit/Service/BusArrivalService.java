/*
 * Runs in the foreground to follow one vehicle on one trip toward a stop and alert the rider
 * shortly before it arrives. onStart reads the trip details from the intent, may set up
 * text-to-speech, schedules a timer that ends the service, starts tracking and takes a partial
 * wake lock. Tracking polls predictions every 20 seconds, one request at a time. A result that
 * matches the vehicle and trip either updates the ongoing notification and speaks a changed minute
 * count, or, at or below remindBefore, posts a separate alert, wakes the screen and releases the
 * polling resources.
 */
package com.mellavio.ttctransit.Service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.IBinder;
import android.os.PowerManager;
import android.speech.tts.TextToSpeech;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.mellavio.transitprediction.Model.Prediction;
import com.mellavio.transitprediction.PredictionTask;
import com.mellavio.ttctransit.Activity.MainActivity;
import com.mellavio.ttctransit.R;
import com.mellavio.ttctransit.Util.AppPrefs;
import com.mellavio.ttctransit.Util.UiHelper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class BusArrivalService extends Service {

    /**
     * Copied from the start intent in onStart. agency, route, stopId and tag go into each
     * PredictionTask, while specificRoute, vehicle and trip pick out the tracked prediction.
     */
    String agency;
    String trip;
    String route;
    String stopId;
    String tag;
    String vehicle;

    String specificRoute;
    /**
     * Alert threshold in minutes from mRemindBefore, default 0. endServiceAfter is the service
     * lifetime in minutes.
     */
    int remindBefore;
    int endServiceAfter;

    private TextToSpeech tts;
    private Timer timer;

    private PredictionTask.PredictionListener callback;
    private PredictionTask fetchTask;
    /**
     * Minute count last spoken. It starts at 0 and stops a poll that returns the same minutes from
     * repeating the speech.
     */
    int lastSpokenMinutes;

    private PowerManager.WakeLock cpuWakeLock;
    private Timer endTimer;

    /**
     * Builds the ongoing notification text and brackets the tracked vehicle's value. For minutes
     * 4, 11, 19 and index 1 it returns "Arriving in 4, [ 11 ], 19 minutes." followed by a blank
     * line and the destination text.
     */
    private String describeArrival(Prediction prediction, int index) {
        int count = 0;
        String description = "Arriving in ";
        for (String minute : prediction.getMinutes()) {
            if (count != 0) {
                description += ", ";
            }

            if (count == index) {
                description += "[ " + minute + " ]";
            } else {
                description += minute;
            }
            count++;
        }

        description += " minutes.\n\n";
        description += prediction.getTowards();

        return description;
    }

    /**
     * true posts the final alert and ends tracking; false refreshes the foreground notification.
     * Both use one content intent to MainActivity carrying agency, route and stop id, and one
     * dismiss broadcast to NotificationDismiss.
     */
    private void showNotification(boolean shouldStopService, String data) {

        try {
            PendingIntent pendingIntent;
            PendingIntent dismissPendingIntent;

            Intent intent = new Intent(this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("busArrivalService", "dfasfas");
            intent.setAction("dumme1");
            intent.putExtra("mAgency", this.agency);
            intent.putExtra("mRoute", this.route);
            intent.putExtra("mStopId", this.stopId);

            if (shouldStopService) {
                intent.putExtra("stopService", "dfasfas");
            }

            Intent dismissIntent = new Intent(this, NotificationDismiss.class);
            dismissIntent.addFlags(0);
            dismissIntent.putExtra("killService", 1);
            dismissIntent.putExtra("NOTIFICATION_ID", 501);
            dismissIntent.setAction("dumme2");

            // FLAG_UPDATE_CURRENT makes a repeat call replace the extras of the existing pending
            // intent, so the extras, stopService included, match the latest call.
            pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            dismissPendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 0, dismissIntent, 0);

            NotificationCompat.Builder builder = new NotificationCompat.Builder(
                    this).setSmallIcon(R.drawable.logo_notification)
                    .setContentIntent(pendingIntent);

            if (UiHelper.isAboveKitKat()) {
                builder.setColor(getResources().getColor(R.color.redPrimary));
            } else {
                builder.setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_launcher));
            }

            builder.setContentText(data);
            builder.setStyle(new NotificationCompat.BigTextStyle().bigText(data));

            if (shouldStopService) {
                builder.setContentTitle(this.getString(R.string.time_to_go));
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                    builder.setPriority(NotificationCompat.PRIORITY_HIGH);
                }
                builder.setDefaults(NotificationCompat.DEFAULT_VIBRATE);
                // The alert sound comes from the ALARM_TONE preference, and swiping the alert away
                // sends the dismiss broadcast.
                builder.setSound(Uri.parse(AppPrefs.getString(this, AppPrefs.PrefKey.ALARM_TONE)));
                builder.setDeleteIntent(dismissPendingIntent);
                builder.setOngoing(false);

            } else {
                builder.setContentTitle(this.getString(R.string.line) + this.specificRoute);
                builder.setOngoing(true);
                // The ongoing notification is rebuilt on every poll, and alerting only once keeps
                // those updates silent.
                builder.setOnlyAlertOnce(true);
                if (UiHelper.isAboveKitKat()) {
                    builder.addAction(R.drawable.ic_close_black_24dp, this
                            .getString(R.string.cancel), dismissPendingIntent);
                } else {
                    builder.addAction(R.drawable.ic_close_white_24dp, this
                            .getString(R.string.cancel), dismissPendingIntent);
                }
            }

            // The alert uses id 502, so it stays after stopForeground(true) removes the ongoing
            // notification 501.
            if (shouldStopService) {
                ((NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE)).notify(502, builder.build());
                this.wakeScreen();
                this.stopForeground(true);

            } else {
                this.startForeground(501, builder.build());
            }

            if (shouldStopService) {
                // After the alert, polling, speech and the wake lock are dropped. endTimer stays
                // scheduled and still stops the service when it fires.
                releaseResources();
            }

        } catch (Exception e) {
            //ignore
        }
    }

    private void speak(String msg) {
        try {
            // tts exists only when the start intent asked for voice.
            if (this.tts != null) {
                this.tts.speak(msg,
                        TextToSpeech.QUEUE_FLUSH,  // Drop all pending entries in the playback queue.
                        null);
            }
        } catch (Exception ex) {

        }
    }

    private String describeDepartures(Prediction prediction, int index) {

        SimpleDateFormat sdf = new SimpleDateFormat("hh:mm aa");

        Calendar calendarAfterMinutes = Calendar.getInstance();
        // Each departure time is now plus its minute count. With index 0, minutes 5 and 12 and a
        // clock at 2:00 PM, the text reads leaves in 5 min at 02:05 PM*. then Following departures
        // at 02:12 PM*.
        calendarAfterMinutes.add(Calendar.MINUTE, Integer.parseInt(prediction.getMinutes().get(index)));
        String data = prediction.getBranch() + " " + prediction.getTowards() + " leaves in " + prediction.getMinutes().get(index) +
                " min at " + sdf.format(calendarAfterMinutes.getTime()) + "*.";


        if (prediction.getMinutes().size() > index + 1) {
            data = data + "\nFollowing departures at ";
            for (int i = index + 1; i < prediction.getMinutes().size(); i++) {
                calendarAfterMinutes = Calendar.getInstance();
                calendarAfterMinutes.add(Calendar.MINUTE, Integer.parseInt(prediction.getMinutes().get(i)));
                data = data + sdf.format(calendarAfterMinutes.getTime()) + "*";
                if (i == prediction.getMinutes().size() - 1) {
                    data = data + ".";
                } else {
                    data = data + " and ";
                }
            }
        }

        return data;
    }

    private void startPolling() {
        try {
            // Only one timer is created. A later start keeps the existing timer, and each tick
            // reads the current callback and fields.
            if (timer == null) {
                timer = new Timer();
                // Delay 0 makes the first fetch immediate; ticks then run every 20000 ms on the
                // timer's background thread.
                timer.scheduleAtFixedRate(new TimerTask() {
                    @Override
                    public void run() {
                        fetchPredictions();
                    }
                }, 0, 20 * 1000);
            }
        } catch (Exception ex) {

        }
    }

    private void fetchPredictions() {
        try {

            // A tick is skipped while offline or while a request is pending. The listener clears
            // fetchTask, so if a request takes 30 seconds, the tick at 20 seconds does nothing.
            if (UiHelper.isNetworkConnected(this) && fetchTask == null) {
                fetchTask = new PredictionTask(callback, this.stopId, this.tag, this.agency, this.route);
                fetchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        } catch (Exception ex) {
            fetchTask = null;
        }
    }

    private void releaseResources() {
        // Called from both the alert path and onDestroy. The null checks let a second call pass
        // without effect.
        Log.d("MyServiceTag", "onDestroy");

        try {

            releaseWakeLock();


            if (timer != null) {
                timer.cancel();
                timer = null;
            }

            if (tts != null) {
                tts.stop();
                // shutdown frees the speech engine. tts is then set to null, so speak does
                // nothing.
                tts.shutdown();
                tts = null;
            }

            fetchTask = null;
            callback = null;
            agency = null;
            timer = null;
            route = null;
            stopId = null;
            vehicle = null;
            specificRoute = null;
        } catch (Exception ex) {

        }
    }

    private void acquireWakeLock() {
        try {
            PowerManager.WakeLock wakeLock;
            // A partial lock keeps the CPU running so that polling continues with the screen off.
            // A lock held from an earlier start is released first. The field is set only after
            // acquire succeeds.
            releaseWakeLock();
            wakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MyCpuLock");
            wakeLock.acquire();
            cpuWakeLock = wakeLock;
        } catch (Exception ex) {

        }
    }

    private void releaseWakeLock() {
        try {
            // release the lock taken in acquireWakeLock
            if (cpuWakeLock != null && cpuWakeLock.isHeld()) {
                cpuWakeLock.release();
            }
            cpuWakeLock = null;
        } catch (Exception ex) {

        }
    }

    private void wakeScreen() {
        try {
            PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
            // A full wake lock with ACQUIRE_CAUSES_WAKEUP turns the screen on. The 5000 ms timeout
            // releases it without a stored reference, and ON_AFTER_RELEASE keeps the screen lit
            // briefly after that.
            if (!powerManager.isScreenOn()) {
                PowerManager.WakeLock wakeLock;
                //wake the screen
                wakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE)).newWakeLock(
                        PowerManager.FULL_WAKE_LOCK| PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "MyLock");
                wakeLock.acquire(5000);
            }

            // The partial CPU lock is no longer needed once the alert is posted.
            releaseWakeLock();
        } catch (Exception ex) {

        }
    }

    private void initTextToSpeech() {
        try {
            tts = new TextToSpeech(getApplicationContext(), new TextToSpeech.OnInitListener() {
                @Override
                public void onInit(int status) {
                    if (status != TextToSpeech.ERROR) {
                        tts.setLanguage(Locale.US);
                    }
                }
            });
        } catch (Exception ex) {

        }
    }

    public void startTracking() {
        try {
            // The listener is replaced on each call, and the polling timer uses the new one on its
            // next fetch.
            this.callback = new PredictionTask.PredictionListener() {

                @Override
                public void onCancelled() {
                    fetchTask = null;

                }

                @Override
                public void onStart() {

                }

                @Override
                public void onResult(List<Prediction> predictions) {
                    try {
                        fetchTask = null;
                        /** find the tracked vehicle and trip, then alert or update the notification **/
                        for (Prediction prediction : predictions) {
                            // A prediction is used when its branch equals specificRoute. Vehicles,
                            // trips and minutes are read as parallel lists: index counts vehicles
                            // and picks the trip and minute count at the same position. A null
                            // list or a non-numeric minute ends in the catch and leaves the
                            // notification as it was.
                            if (prediction.getBranch().equals(specificRoute) && prediction.getMinutes() != null) {
                                int index = 0;
                                for (String vehicle : prediction.getVehicle()) {
                                    if (vehicle.equals(BusArrivalService.this.vehicle) && prediction.getTrips().get(index).equals(BusArrivalService.this.trip)) {

                                        int minutes = Integer.parseInt(prediction.getMinutes().get(index));
                                        // For remindBefore 5, a result of 8 minutes speaks "8
                                        // minutes" once and updates the ongoing notification. A
                                        // later result of 5 posts the alert and stops polling.
                                        if (minutes <= remindBefore) {
                                            showNotification(true,describeDepartures(prediction, index));
                                        } else {
                                            if (lastSpokenMinutes != minutes) {
                                                speak("  "+minutes + " minutes");
                                                lastSpokenMinutes = minutes;
                                            }
                                            showNotification(false,describeArrival(prediction, index));
                                        }
                                    }
                                    index++;
                                }
                            }
                        }
                    }catch(Exception ex)
                    {

                    }
                    finally
                    {
                        // Cleared even on failure so the next tick can start a new request.
                        fetchTask = null;
                    }

                }
            };
            startPolling();
        } catch (Exception ex) {

        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, not bound.
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        releaseResources();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        try {
            this.agency = intent.getStringExtra("mAgency");
            this.trip = intent.getStringExtra("mTrip");
            this.route = intent.getStringExtra("mRoute");
            this.stopId = intent.getStringExtra("mStopId");
            this.tag = intent.getStringExtra("mTag");
            this.specificRoute = intent.getStringExtra("mSpecificRoute");
            this.vehicle = intent.getStringExtra("mVehicle");
            this.remindBefore = intent.getIntExtra("mRemindBefore", 0);

            if (intent.getBooleanExtra("mVoice", false)) {
                initTextToSpeech();
            }

            // The value is in minutes, so 30 schedules the end after 1,800,000 ms. A missing extra
            // gives 0, and the end timer fires at once.
            this.endServiceAfter = intent.getIntExtra("mEndServiceAfter", 0);
            // A new start replaces the end timer of an earlier one.
            if (endTimer != null) {
                endTimer.cancel();
            }
            endTimer = new Timer();
            endTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // stopSelf ends the service, which runs onDestroy and releaseResources.
                    releaseWakeLock();
                    stopSelf();
                }
            }, this.endServiceAfter * 60000);

            startTracking();
            // The wake lock is taken after tracking starts. Any exception during setup releases it
            // and stops the service.
            acquireWakeLock();
        } catch (Exception ex) {
            releaseWakeLock();
            stopSelf();
        }
    }
}

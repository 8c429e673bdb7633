/*
 * Shows live arrival predictions for one stop and keeps them fresh by polling. onActivityCreated
 * restores the stop and route ids, looks up the stop and calls setupViews, which wires the views
 * and click handlers, builds the result listener and starts a Timer. Each timer tick, swipe or
 * refresh button calls fetchPredictions, which starts a PredictionTask; its listener either fills
 * the RecyclerView adapter or shows the error panel. The task field keeps requests to one at a
 * time, and refreshTimer is started and stopped by onResume, onPause, onDestroyView and the
 * offline path. Row taps open dialogs for favourites, predicted times, alarms, sharing and the
 * map.
 */
package com.mellavio.ttctransit.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mellavio.transitprediction.Model.Prediction;
import com.mellavio.transitprediction.PredictionTask;
import com.mellavio.ttctransit.Activity.PredictionActivity;
import com.mellavio.ttctransit.App;
import com.mellavio.ttctransit.R;
import com.mellavio.ttctransit.Service.BusArrivalService;
import com.mellavio.ttctransit.Util.AppPrefs;
import com.mellavio.ttctransit.Util.HorizontalPicker;
import com.mellavio.ttctransit.Util.UiHelper;
import com.mellavio.ttctransit.Util.adapter.AlphaInAdapter;
import com.mellavio.ttctransit.Util.adapter.SectionAdapter;
import com.mellavio.ttctransit.adapter.PredictionAdapter;
import com.mellavio.ttctransit.base.BaseFragment;
import com.mellavio.ttctransit.model.Direction;
import com.mellavio.ttctransit.model.Stop;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class PredictionFragment extends BaseFragment
{
    /**
     * Loaded in onActivityCreated from the stop id and route; when that lookup returns null,
     * setupViews never runs and no polling is set up.
     */
    private Stop stop;
    private String stopId;
    private String routeId;
    private String agency;
    /**
     * Whether this fragment's own stop and route pair is a favourite; onPrepareOptionsMenu reads
     * it to pick the toolbar heart icon.
     */
    private boolean isSaved;
    private PredictionTask task;
    /**
     * Read from preferences at the end of setupViews; while true, onResult puts the help card at
     * position 0.
     */
    private boolean showHelp;
    /**
     * When true, the request passes an empty route filter and onResult omits the row that offers
     * all departures.
     */
    private boolean showAllRoutes = false;
    /**
     * Non-null exactly while polling is scheduled; startAutoRefresh and onResume test it, and each
     * place that cancels it also sets it to null.
     */
    private Timer refreshTimer;
    private ProgressBar progressBar;
    private SwipeRefreshLayout swipeRefresh;
    private RecyclerView predictionList;
    private RelativeLayout errorView;
    private PredictionAdapter predictionAdapter;
    /**
     * Must exist before fetchPredictions runs, since every new PredictionTask is given this
     * listener.
     */
    private PredictionTask.PredictionListener listener;
    private PredictionAdapter.OnPredictionClickListener actionListener;

    /**
     * Adds the stop to the recent list on a separate thread so the database write does not run on
     * the UI thread; failures are swallowed.
     */
    private void recordStopUsage()
    {
        try
        {
            Thread thread = new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    try
                    {
                        getDatabase().addRecentStop(stop);
                    }
                    catch (Exception e)
                    {
                    }
                }
            });
            thread.start();
        }
        catch (Exception e)
        {

        }
    }

    /**
     * Runs on the Timer's background thread for scheduled ticks and on the UI thread for swipe,
     * refresh and the show-all button.
     */
    private void fetchPredictions()
    {
        try
        {
            if (!UiHelper.isNetworkConnected(getActivity()))
            {
                // Stopping the timer while offline ends polling; it starts again only through the
                // Retry button or onResume, since both need refreshTimer to be null.
                if (refreshTimer != null)
                {
                    refreshTimer.cancel();
                    refreshTimer = null;
                }
                // The timer calls this on its own thread, and views change only on the UI thread.
                getActivity().runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        showError(R.string.no_internet);
                    }
                });
                return;
            }

            // A non-null task means a request is still in flight, so there is at most one at a
            // time. It is cleared in onResult, in onCancelled and in the catch below, and the
            // next call can only start a new request after that.
            if (task == null)
            {
                // With showAllRoutes set, the route filter is the empty string, so the request is
                // not limited to routeId.
                task = new PredictionTask(listener, stopId,
                        stop.getTag(), stop.getAgency(), showAllRoutes ? "" : routeId);
                // The thread pool executor lets this task run alongside other AsyncTasks instead
                // of waiting in the default serial queue.
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
        catch (Exception e)
        {
            // Clearing the guard here means a task that failed to start does not block every later
            // fetch.
            task = null;
        }
    }

    /**
     * Builds the callbacks handed to each PredictionTask: onStart shows the spinner, onResult
     * either shows the rows or an error, and onCancelled releases the one-request guard.
     */
    private void initPredictionListener()
    {
        listener = new PredictionTask.PredictionListener()
        {
            @Override
            public void onStart()
            {
                try
                {
                    if (errorView != null)
                        errorView.setVisibility(View.INVISIBLE);
                    if (progressBar != null)
                        progressBar.setVisibility(View.VISIBLE);
                }
                catch (Exception e)
                {
                }
            }

            @Override
            public void onResult(List<Prediction> arrivals)
            {
                try
                {
                    // Cleared first so the next tick can fetch even if building the rows below
                    // throws; the finally block clears it again.
                    task = null;

                    // "0": no response, "1": no departures
                    if (arrivals == null)
                        throw new Exception("0");
                    else if (arrivals.size() == 0)
                        throw new Exception("1");
                    // The rows below are added to the task's list in place. Example: 3 predictions
                    // with showHelp true and showAllRoutes false become 6 rows: help card, the 3
                    // predictions, the all-departures row and the closing row.
                    predictionList.setVisibility(View.VISIBLE);

                    // help card on top
                    if (showHelp)
                        arrivals.add(0, new Prediction(5));

                    // row that offers all departures
                    if (!showAllRoutes)
                        arrivals.add(new Prediction(null, 4));

                    // closing row
                    arrivals.add(new Prediction(null, 3));

                    // The adapter is built once; later results go through setPredictions, so the
                    // RecyclerView keeps the same adapter. The layout preference is stored as a
                    // string, and a value that is not a number throws here, which the catch shows
                    // as no_departure.
                    if (predictionAdapter == null)
                    {
                        predictionAdapter = new PredictionAdapter(arrivals, actionListener,
                                AnimationUtils.loadAnimation(getActivity(), R.anim.blink),
                                Integer.parseInt(AppPrefs.getString(getContext(), AppPrefs.PrefKey.PREDICTION_LAYOUT, "1")),
                                stopId,getContext());

                        // On newer platforms the adapter is wrapped twice for the list, but
                        // predictionAdapter still points at the inner one, so setPredictions,
                        // removeItem and isNonPredictionRow act on it directly.
                        if (UiHelper.isAboveKitKat())
                        {
                            AlphaInAdapter adapter = new AlphaInAdapter(predictionAdapter);
                            predictionList.setAdapter(new SectionAdapter(adapter));
                        }
                        else
                        {

                            predictionList.setAdapter(predictionAdapter);
                        }
                    }
                    else
                        predictionAdapter.setPredictions(arrivals);

                    errorView.setVisibility(View.INVISIBLE);
                }
                catch (Exception e)
                {
                    try
                    {
                        // Message "0" maps to server_busy. "1" and any other exception, such as a
                        // parse failure above, map to no_departure.
                        if(e.getMessage().equals("0"))
                            showError(R.string.server_busy);
                        else if(e.getMessage().equals("1"))
                            showError(R.string.no_departure);
                        else
                            showError(R.string.no_departure);
                    }catch (Exception ke)
                    {

                    }
                }
                finally
                {
                    try
                    {
                        task = null;
                        // The spinner reference is dropped after the first completion, so later
                        // onStart calls skip it and later refreshes show only the swipe indicator.
                        if (progressBar != null)
                        {
                            progressBar.setVisibility(View.INVISIBLE);
                            progressBar = null;
                        }
                        // Ends the swipe spinner that the swipe gesture or the refresh button
                        // turned on.
                        if (swipeRefresh != null && swipeRefresh.isRefreshing())
                            swipeRefresh.setRefreshing(false);
                    }
                    catch (Exception e)
                    {
                    }
                }
            }

            @Override
            public void onCancelled()
            {
                // Without this, a cancelled task would leave the guard set and block every later
                // fetch.
                task = null;
            }
        };

    }

    /**
     * Shared entry for the swipe gesture and the refresh button.
     */
    private void refreshPredictions()
    {
        try
        {
            fetchPredictions();
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Does nothing if polling already exists. The delay of 0 makes the first fetch run at once,
     * and the period comes from a preference string in milliseconds; the default "10000" gives one
     * fetch every 10 seconds. Timer tasks run on the Timer's own thread, which is why
     * fetchPredictions posts its UI changes.
     */
    private void startAutoRefresh()
    {
        try
        {
            if (refreshTimer != null)
                return;
            refreshTimer = new Timer();
            refreshTimer.scheduleAtFixedRate(new TimerTask()
            {
                @Override
                public void run()
                {
                    fetchPredictions();
                }
            }, 0, Integer.parseInt(AppPrefs.getString(getContext(), AppPrefs.PrefKey.AUTO_REFRESH_INTERVAL, "10000")));
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Compared against the request code in onRequestPermissionsResult.
     */
    int smsPermissionRequestCode = 100;

    /**
     * Opens the messaging app on an sms: URI with the stop id as the message body; it is offered
     * from the error panel as a way to get times without the data request.
     */
    private void sendSmsRequest()
    {
        try
        {
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("sms:" + "898882"));
            intent.putExtra("sms_body", stopId);
            startActivity(intent);
        }
        catch (Exception e)
        {
        }
    }

    /**
     * These fields are set directly rather than through an arguments bundle. After recreation they
     * come back only through the keys written in onSaveInstanceState and read in onActivityCreated.
     */
    public static PredictionFragment newInstance(String stopId, String routeId, String agency)
    {
        PredictionFragment fragment = new PredictionFragment();
        fragment.stopId = stopId;
        fragment.routeId = routeId;
        fragment.agency = agency;
        return fragment;
    }

    /**
     * If the pair is already a favourite it is removed here; otherwise saveStop opens the save
     * dialog. The menu passes a null icon and uses the fragment's own route, while rows pass their
     * own route and button.
     */
    private void toggleFavorite(String routeId, ImageView icon)
    {
        try
        {
            if (getDatabase().isFavorite(stopId, routeId))
            {
                if (getDatabase().removeFavoriteStop(stopId, routeId))
                {
                    if (predictionAdapter != null)
                        predictionAdapter.notifyDataSetChanged();
                    // Only the fragment's own route changes isSaved and the toolbar heart; other
                    // rows only redraw through notifyDataSetChanged.
                    if (this.routeId.equals(routeId))
                    {
                        isSaved = false;
                        getActivity().invalidateOptionsMenu();
                    }
                    UiHelper.showToast(getContext(), R.string.stopDeleted);
                    UiHelper.trackEvent(getApp(), "Function", "Button", "Stop Deleted");
                }
            }
            else
                saveStop(routeId, icon);
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Lets the user choose how many minutes ahead to be warned, then starts BusArrivalService with
     * the trip, vehicle, stop and choice as extras. endServiceAfter is the prediction's minute
     * count and sets the picker's upper bound.
     */
    private void showAlarmDialog(final String trip, final String vehicle,final String route,final String branch, final String specificRoute,final int endServiceAfter)
    {
        try
        {
            AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity(),R.style.CustomDialog);
            View dialoglayout = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_title,null);
            dialog.setView(dialoglayout);
            final List<String> lst = new ArrayList<String>();
            // Values run from 1 to endServiceAfter minus 1. Example: endServiceAfter 5 gives 1, 2,
            // 3, 4, so index 2 means 3 minutes. showPredictedTimes opens this only when the minute
            // count is above 1, so the list is never empty.
            for(int i=1;i<endServiceAfter;i++)
                lst.add(String.valueOf(i));
            dialoglayout.findViewById(R.id.timerView).setVisibility(View.VISIBLE);
            final TextView txtMessage = (TextView) dialoglayout.findViewById(R.id.txtMessage);
            txtMessage.setVisibility(View.VISIBLE);
            final HorizontalPicker picker = (HorizontalPicker) dialoglayout.findViewById(R.id.picker);
            picker.setValues(lst.toArray(new CharSequence[lst.size()]));
            picker.setSideItems(2);
            picker.setOnItemSelectedListener(new HorizontalPicker.OnItemSelectedListener()
            {
                @Override
                public void onItemSelected(int index)
                {
                    // Index plus one equals the shown value, because the values start at 1.
                    txtMessage.setText(getString(R.string.alarm_description, (picker.getSelectedItem()+1), specificRoute));
                }
            });
            // Sets the text for the first selection before any change event fires.
            txtMessage.setText(getString(R.string.alarm_description, (picker.getSelectedItem()+1), specificRoute));
            final CheckBox chkVoice = (CheckBox)dialoglayout.findViewById(R.id.chkVoice);
            chkVoice.setVisibility(View.VISIBLE);
            chkVoice.setChecked(AppPrefs.getBoolean(getContext(), AppPrefs.PrefKey.ALARM_VOICE_COUNTDOWN, true));
            dialog.setPositiveButton(R.string.create_alarm, new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int id)
                {
                    try
                    {
                        // Stops any running instance before starting it again with the new extras.
                        getActivity().stopService(new Intent(getActivity().getApplicationContext(), BusArrivalService.class));
                        Intent intent = new Intent(getActivity().getApplicationContext(), BusArrivalService.class);
                        intent.addCategory("MyServiceTag");
                        intent.putExtra("mAgency", agency);
                        intent.putExtra("mVehicle", vehicle);
                        intent.putExtra("mTrip", trip);
                        intent.putExtra("mRoute", route);
                        intent.putExtra("mStopId", stopId);
                        intent.putExtra("mTag", stop.getTag());
                        intent.putExtra("mSpecificRoute", branch);
                        intent.putExtra("mRemindBefore", picker.getSelectedItem()+1);
                        intent.putExtra("mEndServiceAfter", endServiceAfter);
                        intent.putExtra("mVoice", chkVoice.isChecked());
                        getActivity().getBaseContext().startService(intent);
                        UiHelper.showToast(getContext(), R.string.alarm_set);
                        UiHelper.trackEvent(getApp(),"Dialog", "Alarm", "Alarm Created");
                        dialog.dismiss();
                        AppPrefs.setBoolean(getContext(), AppPrefs.PrefKey.ALARM_VOICE_COUNTDOWN, chkVoice.isChecked());
                    }
                    catch (Exception e)
                    {
                    }
                }
            });
            dialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int id)
                {
                    dialog.dismiss();
                }
            });
            dialog.create().show();
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Lists each predicted minute with its clock time, computed as the current time plus that many
     * minutes. Example: "7" at 10:55 becomes "7 min (11:02 AM)". Tapping an entry opens the alarm
     * dialog for that trip.
     */
    private void showPredictedTimes(final Prediction prediction)
    {
        try
        {
            AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity(),R.style.CustomDialog);
            View dialoglayout = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_title,null);
            dialog.setView(dialoglayout);

            final TextView txtTitle = (TextView) dialoglayout.findViewById(R.id.txtTitle);
            txtTitle.setText(prediction.getBranch() + " - " + "Predicted Times");

            final ArrayAdapter<String> predictions = new ArrayAdapter<String>(getActivity(),R.layout.dialog_list_textview, R.id.txtTitle);
            SimpleDateFormat format = new SimpleDateFormat("hh:mm aa");
            for(String time : prediction.getMinutes())
            {
                Calendar calendar = Calendar.getInstance();
                // Each minute value must parse as an integer; one that does not throws, and the
                // outer catch drops the whole dialog.
                calendar.add(Calendar.MINUTE, Integer.parseInt(time));
                predictions.add(time + " min (" + format.format(calendar.getTime()) + ")");
            }
            ListView list = (ListView)dialoglayout.findViewById(R.id.list);
            list.setVisibility(View.VISIBLE);
            dialog.setNegativeButton(R.string.close, new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int id)
                {
                    dialog.dismiss();
                }
            });
            list.setAdapter(predictions);
            // The dialog is created before the item listener is set so the listener can dismiss
            // it.
            final AlertDialog dialog2 = dialog.create();

            list.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                {
                    try
                    {
                        // The trips and vehicle lists are read at the same position as the minutes
                        // list. Only departures more than 1 minute away allow an alarm; taps on
                        // others are ignored.
                        if(Integer.parseInt(prediction.getMinutes().get(position)) > 1)
                        {
                            // The tapped row's text becomes specificRoute in the alarm message,
                            // and its minute count becomes endServiceAfter.
                            showAlarmDialog(prediction.getTrips().get(position),prediction.getVehicle().get(position),prediction.getRoute(),prediction.getBranch(),predictions.getItem(position),Integer.parseInt(prediction.getMinutes().get(position)));
                            dialog2.dismiss();
                        }
                    }catch (Exception e){}
                }
            });
            dialog2.show();
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Shows the save dialog with the stop title and the route's direction count. On save it copies
     * the stop with routeId as the route and stores it with the trimmed alias.
     */
    private void saveStop(final String routeId, final ImageView icon)
    {
        try
        {
            List<Direction> directions = getSettings().getDirectionsForRoute(routeId);
            UiHelper.showSaveStopDialog(getActivity(), routeId,
                    directions.size(), stop.getTitle(), false, new UiHelper.OnSaveListener()
                    {
                        @Override
                        public void onSave(DialogInterface dialog, int position, EditText txtAlias)
                        {
                            try
                            {
                                // The agency is set on the shared stop object before it is copied,
                                // so the fragment's stop keeps this value afterwards too.
                                stop.setAgency("ttc");
                                Stop stop2 = new Stop(stop.getTag(), stop
                                        .getTitle(), stop.getLat(), stop.getLon(),
                                        stopId, stop.getTowards(), routeId, stop
                                        .getAgency());
                                if (getDatabase().addFavorite(stop2, txtAlias.getText().toString().trim()))
                                {
                                    UiHelper.showToast(getContext(), R.string.stopSaved);
                                    if(predictionAdapter != null)
                                        predictionAdapter.notifyDataSetChanged();
                                    // Qualified because the routeId parameter hides the field;
                                    // only a save for the fragment's own route updates isSaved and
                                    // the menu.
                                    if (PredictionFragment.this.routeId.equals(routeId))
                                    {
                                        isSaved = true;
                                        getActivity().invalidateOptionsMenu();
                                    }
                                    UiHelper.trackEvent(getApp(), "Function", "Button", "Stop Saved");
                                }
                            }
                            catch (Exception e)
                            {
                            }
                        }
                    });
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Fills the error panel with the message, shows the SMS fallback, and hides the list and
     * spinner. It may be called from a timer tick, so callers post it to the UI thread.
     */
    private void showError(int messageId)
    {
        try
        {
            TextView txtError = (TextView) getView().findViewById(R.id.txtError);
            txtError.setText(messageId);
            UiHelper.findButton(getActivity(), R.id.btnRetry).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // If polling is still scheduled, as after a server-busy result, this returns
                    // at once and the next tick retries anyway.
                    startAutoRefresh();
                }
            });
            Button button = UiHelper.findButton(getActivity(), R.id.btnSMS);
            button.setVisibility(View.VISIBLE);
            getView().findViewById(R.id.txtSMS).setVisibility(View.VISIBLE);
            button.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    sendSmsRequest();
                }
            });
            errorView.setVisibility(View.VISIBLE);
            if (predictionList != null)
                predictionList.setVisibility(View.INVISIBLE);
            if (progressBar != null)
                progressBar.setVisibility(View.INVISIBLE);
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Runs only after the stop was found. actionListener is set before any result arrives because
     * onResult passes it to the adapter, and initPredictionListener runs before startAutoRefresh
     * because the first tick is immediate and needs the listener.
     */
    public void setupViews()
    {
        try
        {
            predictionList = (RecyclerView) getView().findViewById(R.id.listPredictions);
            predictionList.setHasFixedSize(true);
            // Portrait uses one column; any other orientation uses a 2-column grid.
            if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
                predictionList.setLayoutManager(new LinearLayoutManager(getContext()));
            else
            {
                try
                {
                    final GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 2);
                    predictionList.setLayoutManager(gridLayoutManager);

                    // rows that are no predictions take the full width
                    gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup()
                    {
                        @Override
                        public int getSpanSize(int position)
                        {
                            try
                            {
                                // Rows that are not predictions span both columns. Before the
                                // first result the adapter is null, the call throws, and the catch
                                // falls back to 1.
                                if(predictionAdapter.isNonPredictionRow(position))
                                    return gridLayoutManager.getSpanCount();
                                return 1;
                            }catch (Exception e){}
                            return 1;
                        }
                    });
                }
                catch (Exception e)
                {
                }
            }
            progressBar = UiHelper.findProgressBar(getActivity(), R.id.progressBar);
            errorView = (RelativeLayout) getView().findViewById(R.id.viewError);
            actionListener = new PredictionAdapter.OnPredictionClickListener()
            {
                @Override
                public void onPredictionClick(final Prediction arrivalInfo, View v)
                {
                    switch (v.getId())
                    {
                        case R.id.btnShowAllDepartures:
                            // Later fetches drop the route filter and omit the all-departures row.
                            // If a request is still in flight, this fetch does nothing and the
                            // next tick uses the new flag.
                            showAllRoutes = true;
                            fetchPredictions();
                            break;
                        case R.id.btnFavorite:
                            toggleFavorite(arrivalInfo.getRoute(), (ImageView) v);
                            break;
                        case R.id.btnLocation:
                            ((PredictionActivity) getActivity()).openMap(arrivalInfo.getRoute(), arrivalInfo.getBranch(), agency);
                            break;
                        case R.id.btnTime:
                            showPredictedTimes(arrivalInfo);
                            UiHelper.trackEvent(getApp(), "Function", "Button", "Prediction Time");
                            break;
                        case R.id.btnShare:
                            sharePrediction(arrivalInfo);
                            UiHelper.trackEvent(getApp(), "Function", "Button", "Prediction Share");
                            break;
                        case R.id.btnGotit:
                            // The help card is always at position 0 when shown. The flag and the
                            // preference stop it from being added again now and in later sessions.
                            predictionAdapter.removeItem(0);
                            showHelp = false;
                            AppPrefs.setBoolean(getContext(), AppPrefs.PrefKey.HELP_PREDICTION, false);
                            break;
                    }
                }
            };
            initPredictionListener();
            startAutoRefresh();
            recordStopUsage();
            swipeRefresh = (SwipeRefreshLayout) getView().findViewById(R.id.swipeRefresh);
            swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
            {

                @Override
                public void onRefresh()
                {
                    // The spinner is turned off in onResult's finally block, including when a
                    // request already in flight finishes.
                    swipeRefresh.setRefreshing(true);
                    refreshPredictions();
                }
            });
            getView().findViewById(R.id.fabRefresh).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    try
                    {
                        refreshPredictions();
                        swipeRefresh.setRefreshing(true);
                    }
                    catch (Exception e)
                    {
                    }
                }
            });
            // Read after polling has started; the first result is added on the listener's callback
            // after this method returns.
            showHelp = AppPrefs.getBoolean(getContext(), AppPrefs.PrefKey.HELP_PREDICTION, true);
        }
        catch (Exception e)
        {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_prediction, container, false);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        // Matches smsPermissionRequestCode. Only a single granted permission sends the SMS
        // request; anything else shows a toast.
        if (requestCode == smsPermissionRequestCode)
        {
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                sendSmsRequest();
            else
                UiHelper.showToast(getContext(), R.string.require_access_sms);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Needed for the options menu callbacks below to be called for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu)
    {
        super.onPrepareOptionsMenu(menu);

        try
        {
            // invalidateOptionsMenu in toggleFavorite and saveStop leads back here, so the icon
            // follows isSaved.
            if (isSaved)
                menu.findItem(R.id.action_save).setIcon(R.drawable.ic_heart);
        }
        catch (Exception e)
        {
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        inflater.inflate(R.menu.fragment_prediction, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Builds the same "N min (hh:mm AM)" list as the times dialog, plus direction and stop title,
     * and hands it to a share chooser.
     */
    public void sharePrediction(Prediction prediction)
    {
        try
        {
            SimpleDateFormat format = new SimpleDateFormat("hh:mm aa");
            String departureTimes = "";
            for (String arrival : prediction.getMinutes())
            {
                Calendar calendar = Calendar.getInstance();
                calendar.add(Calendar.MINUTE, Integer.parseInt(arrival));
                // Example: minutes "3" and "12" at 9:00 give "3 min (09:03 AM) 12 min (09:12 AM)
                // ".
                departureTimes += arrival + " min" + " (" + format.format(calendar.getTime()) + ") ";
            }
            String ds = " going towards " + prediction.getTowards();
            String messagetext = "Predictions for " + prediction.getBranch() + ds + " at " + stop.getTitle() +
                    ":\n" + departureTimes + getResources().getString(R.string.messageGeneratedBy);
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, messagetext);
            sendIntent.setType("text/plain");
            startActivity(Intent.createChooser(sendIntent, "Share"));
        }
        catch (Exception e)
        {
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case R.id.action_save:
                // The toolbar action always toggles the fragment's own route and has no row icon.
                toggleFavorite(routeId, null);
                break;
        }
        // Returning false lets the normal menu handling go on after this fragment.
        return false;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        try
        {
            // Precedence: the preference sets the default, saved state overrides it, and an empty
            // route forces it to true.
            showAllRoutes = AppPrefs.getBoolean(getContext(), AppPrefs.PrefKey.SHOW_ALL_DEPARTURE, true);
            if (savedInstanceState != null)
            {
                // These keys must match the ones written in onSaveInstanceState.
                stopId = savedInstanceState.getString("mStopId");
                routeId = savedInstanceState.getString("mRoute");
                isSaved = savedInstanceState.getBoolean("mIsSaved");
                agency = savedInstanceState.getString("mAgency");
                showAllRoutes = savedInstanceState.getBoolean("mShowAllRoutes");
            }

            // A null route becomes "", and the next check then turns showAllRoutes on, so the
            // request is not filtered by route.
            if(this.routeId == null)
                this.routeId = "";

            if(this.routeId.equals("") || this.routeId.length() == 0)
                showAllRoutes = true;

            stop = getSettings().getStopByIdAndRoute(stopId, routeId);
            if (stop == null)
                UiHelper.showToast(getContext(), R.string.stop_not_found);
            else
            {
                // The agency from App replaces whatever the lookup returned for the stop.
                stop.setAgency(App.agency);
                this.isSaved = getDatabase().isFavorite(stopId, routeId);
                setupViews();
            }
        }
        catch (Exception e)
        {
        }
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();

        try
        {
            // Stops polling for good with this view; purge drops cancelled tasks from the timer
            // queue.
            if (refreshTimer != null)
            {
                refreshTimer.cancel();
                refreshTimer.purge();
                refreshTimer = null;
            }
            // Clearing the adapter makes the next onResult build a new one for a recreated view.
            predictionList = null;
            task = null;
            errorView = null;
            predictionAdapter = null;
            listener = null;
            progressBar = null;
        }
        catch (Exception e)
        {
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        try
        {
            outState.putString("mStopId", stopId);
            outState.putString("mRoute", routeId);
            outState.putBoolean("mIsSaved", isSaved);
            outState.putString("mAgency", agency);
            outState.putBoolean("mShowAllRoutes", showAllRoutes);
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Restarts polling only if no timer exists. This pairs with onPause, which cancels the timer and
     * nulls it.
     */
    @Override
    public void onResume()
    {
        super.onResume();
        try
        {
            setToolbarTitle(stop.getTitle());
            // If stop is null, setToolbarTitle throws before this point and polling is not
            // started.
            if (refreshTimer == null)
                startAutoRefresh();
            trackScreen("Predicion Fragment");
        }
        catch (Exception e)
        {
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
        try
        {
            // Polling stops while the fragment is not visible; onResume starts it again because
            // refreshTimer is null.
            if (refreshTimer != null)
            {
                refreshTimer.cancel();
                refreshTimer.purge();
                refreshTimer = null;
            }
        }
        catch (Exception e)
        {
        }
    }
}

/*
 * Shows a route on a Google map in one of two modes, chosen by showBuses. In stop mode, showStops
 * draws a dot marker for each stop, centers the camera and opens predictions when an info window
 * is tapped. In bus mode, onMapReady pins the selected stop and starts a ten-second timer that
 * polls vehicle positions and arrival predictions, moving or adding one marker per vehicle. Both
 * modes draw route polylines through a background RouteTask. Each background task is held in a
 * field that stays non-null while it runs, so a new one starts only after its listener or
 * onPostExecute clears the field.
 */
package com.mellavio.ttctransit.fragment;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mellavio.transitprediction.Model.Prediction;
import com.mellavio.transitprediction.Model.Vehicle;
import com.mellavio.transitprediction.PredictionTask;
import com.mellavio.transitprediction.VehicleTask;
import com.mellavio.ttctransit.R;
import com.mellavio.ttctransit.Util.AppPrefs;
import com.mellavio.ttctransit.Util.UiHelper;
import com.mellavio.ttctransit.base.BaseFragment;
import com.mellavio.ttctransit.model.ListItem;
import com.mellavio.ttctransit.model.Stop;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The map arrives asynchronously from a child SupportMapFragment added in onCreateView, so all
 * drawing waits for onMapReady to set the map field.
 */
public class MapFragment extends BaseFragment implements OnMapReadyCallback {
    /**
     * Null until onMapReady and again after onDestroyView; showStops checks it before drawing.
     */
    private GoogleMap map;
    /**
     * Each inner list is one polyline. RouteTask fills it and then reuses it on later calls.
     */
    private List<List<LatLng>> routePaths;
    /**
     * Any value given to newInstance or restored from the bundle is replaced in onCreateView by
     * the theme's primaryColor, which the polylines and dot markers then use.
     */
    private int color;
    private int darkenColor;
    /**
     * True selects bus mode (vehicles, predictions, selected stop); false selects stop mode (all
     * stops of the route).
     */
    private boolean showBuses;

    /**
     * Holds one marker per vehicle, matched by title. Only setupBusMode creates the list, and
     * onDestroyView sets it back to null.
     */
    private List<Marker> vehicleMarkers;
    /**
     * Non-null while a vehicle fetch runs. fetchVehicles starts no second fetch until the listener
     * clears it.
     */
    private VehicleTask vehicleTask;
    private VehicleTask.VehicleListener vehicleListener;
    /**
     * Null whenever no refresh is scheduled. onPause and onDestroyView both cancel it and null it.
     */
    private Timer refreshTimer;
    private String agency;
    private String routeName;
    private ProgressDialog progressDialog;
    private String stopId;
    private String branch;
    private List<ListItem> stops;
    /**
     * False when the last showStops call came before the map existed, which tells onMapReady to
     * draw the stored list.
     */
    private boolean stopsDrawn = false;
    private View predictionView;
    private PredictionTask predictionTask;
    private PredictionTask.PredictionListener predictionListener;
    private ProgressBar progressBar;
    /**
     * The selected stop, loaded in setupBusMode. Its tag is passed to each prediction request.
     */
    private Stop stop;
    /**
     * Set only by onPause when it stopped a running timer. onResume reads it before restarting.
     */
    private boolean paused = false;
    private RouteTask routeTask;
    /**
     * Read from preferences in onCreateView with a default of true, and checked in setupBusMode.
     */
    private boolean showHelp;


    public MapFragment() {
    }

    /**
     * Renders the pin drawable into a square bitmap of the marker dimension and adds it at the
     * stop's parsed coordinates, then jumps the camera there at zoom 12. In bus mode it runs from
     * onMapReady and again from RouteTask.onPostExecute after the polylines are drawn. A missing
     * stop or unparsable coordinates throw into the empty catch, which leaves no pin and an
     * unmoved camera.
     */
    private void showSelectedStopMarker() {
        // Looks the stop up again by id and route instead of reading the stop field, so it does
        // not depend on setupBusMode having run.
        Stop stop = getSettings().getStopByIdAndRoute(stopId, routeName);
        try {
            int size = getResources().getDimensionPixelSize(R.dimen.ic_bus_location_stop_marker);
            Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);

            Drawable drawable = getResources().getDrawable(R.drawable.ic_stop_location_pin);
            drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
            drawable.draw(canvas);
            MarkerOptions options = new MarkerOptions()
                    .title(stop.getTitle())
                    .snippet("Stop No: " + stop.getStopId())
                    .icon(BitmapDescriptorFactory
                            .fromBitmap(bitmap))
                    .position(new LatLng(Double.parseDouble(stop.getLat()), Double.parseDouble(stop.getLon())));
            map.addMarker(options);

            CameraPosition cameraPosition = new CameraPosition.Builder().
                    target(new LatLng(Double.parseDouble(stop.getLat()), Double.parseDouble(stop.getLon()))).
                    zoom(12)
                    .build();
            map.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        } catch (Exception ex) {

        }
    }

    /**
     * The non-null check lets only one RouteTask run at a time, and the thread-pool executor lets
     * it run alongside the vehicle and prediction tasks. If starting throws, the field is reset so
     * a later call can try again.
     */
    private void fetchRoutePaths() {
        try {
            if (routeTask == null) {
                routeTask = new RouteTask();
                routeTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        } catch (Exception ex) {
            routeTask = null;
        }
    }

    private void startRefreshTimer() {
        if (refreshTimer == null) {
            refreshTimer = new Timer();

            // A delay of 0 makes the first run happen at once, and later runs come every 10000 ms
            // on the Timer's own thread. Each run only starts tasks, and the null checks inside
            // skip any kind that is still running.
            refreshTimer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    fetchVehicles();
                    fetchPredictions();

                }
            }, 0, 10000);
        }
    }

    /**
     * Called from the timer thread and from the refresh menu item. The synchronized modifier makes
     * the check-then-create step atomic between these callers.
     */
    private synchronized void fetchVehicles() {
        try {
            if (vehicleTask == null) {
                vehicleTask = new VehicleTask(vehicleListener, agency, routeName);
                vehicleTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        } catch (Exception ex) {
            vehicleTask = null;
        }
    }

    /**
     * Builds the callbacks that vehicleTask reports to. onMapReady must call this before
     * startRefreshTimer, because the timer's first immediate run passes vehicleListener to the new
     * task.
     */
    private void initVehicleListener() {
        vehicleListener = new VehicleTask.VehicleListener() {
            @Override
            public void onFailure() {
                vehicleTask = null;
            }

            @Override
            public void onSuccess(List<Vehicle> vehicles) {
                // The guard is cleared first, so the next tick can start a new fetch even if
                // drawing below throws.
                vehicleTask = null;
                try {
                    // The map field is set to null in onDestroyView, so a result that arrives after that is
                    // dropped. The finally block still hides the progress UI.
                    if (map == null)
                        return;

                    // A null or empty list leaves the current markers as they are. Markers are
                    // only added or moved in this method, never removed.
                    if (vehicles != null && vehicles.size() > 0) {
                        // One bitmap and one descriptor are made per batch and shared by every new
                        // marker in it.
                        int size = getResources().getDimensionPixelSize(R.dimen.ic_bus_marker);
                        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
                        Canvas canvas = new Canvas(bitmap);

                        Drawable drawable = null;
                        // Uses the theme-aware getDrawable from Lollipop (API 21) on, where it exists.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            drawable = getResources().getDrawable(R.drawable.ic_bus_rotate, getActivity().getTheme());
                        } else {
                            drawable = getResources().getDrawable(R.drawable.ic_bus_rotate);
                        }

                        drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
                        drawable.draw(canvas);
                        BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory
                                .fromBitmap(bitmap);
                        boolean markerAvailable;
                        for (Vehicle vehicle : vehicles) {
                            markerAvailable = false;
                            // The title is the matching key. For example, vehicle id 4123 gives
                            // "Vehicle No: 4123", and a marker with exactly that title is moved
                            // instead of being duplicated.
                            String title = "Vehicle No: " + vehicle.getId();
                            // Move the first existing marker of this vehicle, if there is one
                            for (Marker marker : vehicleMarkers) {
                                if (marker.getTitle().equals(title)) {
                                    markerAvailable = true;
                                    // The heading is parsed as float degrees. A non-numeric
                                    // heading or coordinate throws out of the whole loop into the
                                    // catch, so the remaining vehicles are skipped until the next
                                    // refresh.
                                    marker.setRotation(Float.parseFloat(vehicle.getHeading()));
                                    marker.setSnippet(getString(R.string.busLocationSnippet, vehicle.getSecSinceReport()));
                                    LatLng latLng = new LatLng(Double.parseDouble(vehicle.getLat()), Double.parseDouble(vehicle.getLon()));
                                    // Hands the marker and its new position to animateMarker, with
                                    // the last argument false.
                                    animateMarker(map, marker, latLng, false);
                                    break;
                                }
                            }

                            // A vehicle with no marker yet gets a new one, which is kept in
                            // vehicleMarkers so the next refresh finds it by title.
                            if (!markerAvailable) {
                                Marker marker = map.addMarker(new MarkerOptions()
                                        .title(title)
                                        .rotation(Float.parseFloat(vehicle.getHeading()))
                                        .snippet(getString(R.string.busLocationSnippet, vehicle.getSecSinceReport()))
                                        .icon(bitmapDescriptor)
                                        .position(new LatLng(Double.parseDouble(vehicle.getLat()), Double.parseDouble(vehicle.getLon()))));
                                vehicleMarkers.add(marker);
                            }
                        }
                    }
                } catch (Exception ex) {

                } finally {
                    // Runs after the early return and after any drawing error, so the first result
                    // of any kind always hides the progress UI. If getActivity() returns null
                    // after detach, the call throws into the empty inner catch.
                    try {
                        vehicleTask = null;
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                    progressDialog = null;
                                }
                                if (progressBar != null) {
                                    progressBar.setVisibility(View.INVISIBLE);
                                }
                            }
                        });
                    } catch (Exception ex2) {

                    }
                }
            }

            @Override
            public void onStart() {
                try {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            if (progressBar != null) {
                                progressBar.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                } catch (Exception ex) {

                }
            }
        };
    }

    /**
     * Starts only when no prediction request is pending. The request carries the selected stop id,
     * its tag, the agency and the route.
     */
    private void fetchPredictions() {
        try {
            if (predictionTask == null) {
                // stop is set in setupBusMode. If it is missing, the exception leaves predictionTask
                // null and the next tick tries again.
                predictionTask = new PredictionTask(predictionListener, this.stopId, stop.getTag(),
                        this.agency, routeName);
                predictionTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        } catch (Exception ex) {
            predictionTask = null;
        }
    }

    /**
     * Builds the callbacks that predictionTask reports to, filling the prediction panel for the
     * matching branch or hiding it.
     */
    private void initPredictionListener() {
        predictionListener = new PredictionTask.PredictionListener() {
            @Override
            public void onCancelled() {

                predictionTask = null;

            }

            @Override
            public void onStart() {
            }

            @Override
            public void onResult(final List<Prediction> predictions) {
                try {
                    predictionTask = null;
                    // Routes null and empty results into the catch, which hides the prediction
                    // view.
                    if (predictions == null)
                        throw new Exception("0");
                    if (predictions.size() == 0)
                        throw new Exception("1");
                    // Only the first prediction whose branch equals the fragment's branch is
                    // shown. If none match, the panel keeps whatever it showed before.
                    for (Prediction prediction : predictions) {
                        if (prediction.getBranch().equals(branch)) {
                            if (predictionView != null) {
                                TextView txtRouteTag = (TextView) predictionView.findViewById(R.id.txtRouteTag);
                                txtRouteTag.setText(prediction.getBranch());
                                TextView txtMinute = (TextView) predictionView.findViewById(R.id.txtMinute);
                                // The first upcoming time is the headline minute. With no times
                                // the headline is blank.
                                txtMinute.setText(prediction.getMinutes() != null && prediction.getMinutes().size() > 0 ? prediction.getMinutes().get(0) : "");
                                TextView txtTitle = (TextView) predictionView.findViewById(R.id.txtTitle);
                                txtTitle.setText(prediction.getTowards());

                                // Zero or one upcoming time leaves nothing for the secondary line,
                                // so it is hidden.
                                if (prediction.getMinutes() == null || prediction.getMinutes().size() <= 1) {
                                    TextView txtMinutes = (TextView) predictionView.findViewById(R.id.txtMinutes);
                                    txtMinutes.setVisibility(View.INVISIBLE);
                                } else {
                                    // Show at most the second and third upcoming times
                                    String minutes = "";
                                    // For example, minutes 3, 9, 15 and 22 give "9" at i=1 and ",
                                    // 15" at i=2, and the loop breaks at i=3, so the text is "9,
                                    // 15 min".
                                    for (int i = 1; i < prediction.getMinutes().size(); i++) {
                                        if (i == 3) {
                                            break;
                                        }
                                        if (i != 1)
                                            minutes += ", ";
                                        minutes += prediction.getMinutes().get(i);
                                    }
                                    minutes += " min";
                                    TextView txtMinutes = (TextView) predictionView.findViewById(R.id.txtMinutes);
                                    txtMinutes.setText(minutes);
                                }
                                predictionView.setVisibility(View.VISIBLE);
                            }
                            break;
                        }
                    }


                } catch (Exception ex) {
                    // Any failure, including the null and empty cases, hides the panel rather than
                    // leaving stale times.
                    try {
                        if (predictionView != null) {
                            predictionView.setVisibility(View.INVISIBLE);
                        }
                    } catch (Exception ex2) {
                    }
                } finally {
                    try {
                        predictionTask = null;
                    } catch (Exception ex) {

                    }
                }
            }
        };
    }


    /**
     * Fields are set directly, not through an arguments bundle. onSaveInstanceState saves all of them, and
     * onCreateView restores them under the same keys.
     */
    public static MapFragment newInstance(String name, String agency, int color, int darkenColor, boolean showBuses, String stopId, String branch) {
        MapFragment fragment = new MapFragment();
        fragment.routeName = name;
        fragment.agency = agency;
        fragment.color = color;
        fragment.darkenColor = darkenColor;
        fragment.showBuses = showBuses;
        fragment.stopId = stopId;
        fragment.branch = branch;
        return fragment;
    }

    /**
     * Tints only the outerRectangle layer of the stop_circle LayerDrawable. SRC_IN keeps the
     * layer's shape and alpha but replaces its color. A drawable that is not a LayerDrawable makes
     * the cast throw up to the caller.
     */
    private Bitmap createDotMarker(int color) {
        int size = getResources().getDimensionPixelSize(R.dimen.map_dot_marker_size);
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        Drawable drawable = getResources().getDrawable(R.drawable.stop_circle);
        LayerDrawable layerDrawable = (LayerDrawable) drawable;
        Drawable shape = layerDrawable.findDrawableByLayerId(R.id.outerRectangle);
        shape.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
        drawable.draw(canvas);

        return bitmap;
    }

    /**
     * Bus mode only: creates the marker list, finds the progress bar, loads the stop and prepares
     * the prediction listener. It runs from onActivityCreated, after the view exists. Without showBuses,
     * vehicleMarkers stays null.
     */
    public void setupBusMode() {
        try {


            if (showBuses) {
                vehicleMarkers = new ArrayList<Marker>();
                // getView() is non-null here because this runs from onActivityCreated, after
                // onCreateView has returned the view.
                progressBar = (ProgressBar) getView().findViewById(R.id.progressBarMap);

                // If this lookup yields null, the next line throws into the empty catch, which
                // skips the prediction listener and the help. fetchPredictions then fails on each
                // tick inside its own catch.
                stop = getSettings().getStopByIdAndRoute(stopId, routeName);

                showPredictionToolbar(stop.getTitle(), getString(R.string.line) + branch);
                initPredictionListener();
                if (showHelp) {
                    UiHelper.showBusLocationHelp(getContext());
                }
            }
        } catch (Exception ex) {

        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Every step after inflation is inside a try, so a failure still returns the inflated
        // layout, with no map attached.
        final View view = inflater.inflate(R.layout.fragment_map, container, false);
        try {
            // These keys must match the ones written in onSaveInstanceState.
            if (savedInstanceState != null) {
                routeName = savedInstanceState.getString("mRoute");
                color = savedInstanceState.getInt("mColor");
                darkenColor = savedInstanceState.getInt("mDarken_Color");
                agency = savedInstanceState.getString("mAgency");
                stopId = savedInstanceState.getString("mStopId");
                showBuses = savedInstanceState.getBoolean("mShowBuses");
                branch = savedInstanceState.getString("mBranch");
            }

            // Resolves the theme's primaryColor attribute. The resolved data replaces the color
            // from newInstance or from the saved state.
            TypedValue typedValue = new TypedValue();
            getActivity().getTheme().resolveAttribute(R.attr.primaryColor, typedValue, true);

            color = typedValue.data;

            // In bus mode, the menu with the refresh item is enabled, and the reused prediction
            // panel gets its realtime icon blinking while the location and options controls are
            // hidden.
            if (showBuses) {
                setHasOptionsMenu(true);
                predictionView = view.findViewById(R.id.predictionList);

                predictionView.findViewById(R.id.imgRealtime).setAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.blink));
                predictionView.findViewById(R.id.btnLocation).setVisibility(View.GONE);
                predictionView.findViewById(R.id.viewOptions).setVisibility(View.GONE);
                showHelp = AppPrefs.getBoolean(getContext(), AppPrefs.PrefKey.HELP_BUS_LOCATION, true);
            }

            // A new SupportMapFragment is added as a child on each view creation. getMapAsync
            // later calls onMapReady on this fragment.
            android.support.v4.app.FragmentTransaction ft = getChildFragmentManager().beginTransaction();
            SupportMapFragment mapFragment = new SupportMapFragment();
            ft.add(R.id.mapView, mapFragment);
            ft.commit();
            mapFragment.getMapAsync(this);
        } catch (Exception ex) {

        }

        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Adds the menu that holds the action_refresh item handled in onOptionsItemSelected.
        inflater.inflate(R.menu.fragment_bus_lcation, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        try {
            // The map is stored before anything else, so callbacks from here on can see it.
            map = googleMap;
            map.getUiSettings().setZoomControlsEnabled(true);
            map.setBuildingsEnabled(false);
            map.setIndoorEnabled(false);

            if (showBuses) {

                map.getUiSettings().setMapToolbarEnabled(false);

                // The dialog can be cancelled by the user. Code dismisses it in the vehicle
                // onSuccess finally block, or in onDestroyView if no result came.
                progressDialog = ProgressDialog.show(getActivity(), getString(R.string.fetching_location), null);
                progressDialog.setCancelable(true);

                // Pins and centers on the selected stop before any vehicle data arrives.
                showSelectedStopMarker();

                getToolbar().setNavigationIcon(getResources().getDrawable(R.drawable.ic_close));
                // The order matters: the listener must exist before the timer's immediate first
                // run, and the route fetch is started last.
                initVehicleListener();
                startRefreshTimer();
                fetchRoutePaths();
            } else if (!stopsDrawn) {
                showStops(stops);
            }
        } catch (Exception ex) {

        }
    }

    /**
     * Entry point for the caller to supply the stop list. Before the map exists it only stores the
     * list for onMapReady. After that it clears the map and redraws all markers and the route.
     */
    public void showStops(List<ListItem> stops) {
        try {
            // A running route load is cancelled, because map.clear() below would remove its
            // polylines anyway and a new load is started at the end.
            if (routeTask != null) {
                routeTask.cancel(true);
                routeTask = null;
            }
            this.stops = stops;
            if (map == null) {
                stopsDrawn = false;
            } else {
                map.clear();

                // The integer division already truncates, so the camera targets the middle stop.
                // For example, 7 stops give index 3 and 8 stops give index 4. An empty list makes
                // get(0) throw after the map has been cleared.
                int center = Math.round(stops.size() / 2);
                CameraPosition cameraPosition = new CameraPosition.Builder().
                        target(new LatLng(Double.parseDouble(stops.get(center).getStop().getLat()), Double.parseDouble(stops.get(center).getStop().getLon()))).
                        zoom(12)
                        .build();
                map.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                // One tinted dot bitmap is shared by every stop marker.
                BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory
                        .fromBitmap(createDotMarker(color));
                for (ListItem listItem : stops) {
                    Stop stop = listItem.getStop();
                    MarkerOptions options = new MarkerOptions()
                            .title(stop.getTitle())
                            .snippet("Stop No: " + stop.getStopId())
                            .icon(bitmapDescriptor)
                            .position(new LatLng(Double.parseDouble(stop.getLat()), Double.parseDouble(stop.getLon())));
                    map.addMarker(options);
                }

                // Info windows are matched back to stops by title. When titles repeat, the first
                // stop in list order is opened.
                map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                    @Override
                    public void onInfoWindowClick(Marker marker) {
                        for (ListItem listItem : MapFragment.this.stops) {
                            if (marker.getTitle().equals(listItem.getStop().getTitle())) {
                                UiHelper.openPredictionActivity(getActivity(), listItem.getStop());
                                break;
                            }
                        }
                    }
                });
                // Polylines are requested after the markers. Once routePaths is cached, the reload
                // returns it without another lookup.
                fetchRoutePaths();
                stopsDrawn = true;
            }
        } catch (Exception ex) {

        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Refresh only starts a vehicle fetch. It does nothing while one is already running
            // and does not touch predictions.
            case R.id.action_refresh:
                fetchVehicles();
                break;
        }
        // Returns false for every item, including refresh.
        return false;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            // setupBusMode needs the view from onCreateView, which is why it runs here rather than
            // in the constructor or in newInstance.
            setupBusMode();
        } catch (Exception ex) {
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            // Stopping the timer first keeps a tick from starting new tasks while the fields below
            // are being cleared.
            if (refreshTimer != null) {
                refreshTimer.cancel();
                refreshTimer.purge();
                refreshTimer = null;
            }
            // With map null, a vehicle result that arrives later returns before drawing.
            map = null;
            routePaths = null;
            vehicleListener = null;
            vehicleTask = null;
            stops = null;
            vehicleMarkers = null;
            routeTask = null;
            refreshTimer = null;
            progressBar = null;
            // Dismisses the dialog if no vehicle result arrived to dismiss it first.
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }



            // Both calls only ask the runtime to collect garbage. Neither one forces a collection.
            Runtime.getRuntime().gc();
            System.gc();
        } catch (Exception ex) {
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        try {
            // These keys are the ones onCreateView reads back. Renaming one side alone would lose
            // that value on restore.
            outState.putString("mRoute", routeName);
            outState.putInt("mColor", color);
            outState.putInt("mDarken_Color", darkenColor);
            outState.putString("mAgency", agency);
            outState.putString("mStopId", stopId);
            outState.putBoolean("mShowBuses", showBuses);
            outState.putString("mBranch", branch);
        } catch (Exception ex) {
        }
    }

    /**
     * Restarts refreshing only when onPause stopped a running timer. The first start happens in the
     * map callback once the map exists.
     */
    @Override
    public void onResume() {
        super.onResume();
        try {
            // Bus mode resets the toolbar title to the route name on each resume.
            if (showBuses) {
                setToolbarTitle(routeName);
                // Restarts only a timer that onPause stopped. The first start comes from
                // onMapReady once the map exists.
                if (refreshTimer == null && paused) {
                    startRefreshTimer();
                }
            }

            // Reports the screen name on each resume in both modes.
            trackScreen("Map Fragment");
        } catch (Exception ex) {
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        try {

            // paused is set only when a timer was running, so onResume does not start one that was
            // never started.
            if (refreshTimer != null) {
                // Purging and cancelling drop all pending ticks. A fetch that has already started
                // still calls back into its listener.
                paused = true;
                refreshTimer.purge();
                refreshTimer.cancel();
                refreshTimer = null;
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Loads the paths once and keeps them in routePaths until onDestroyView clears the field. The field is
     * written on a worker thread and read on the UI thread.
     */
    private class RouteTask extends AsyncTask<Void, Void, List<List<LatLng>>> {
        @Override
        protected List<List<LatLng>> doInBackground(Void... voids) {
            // After the first successful load, the cached paths are returned without another
            // lookup. A failed lookup leaves the field null and returns null, which makes the loop
            // in onPostExecute throw into its catch.
            if (routePaths == null) {
                try {
                    routePaths = getSettings().getRoutePaths(routeName);
                } catch (Exception ex) {

                }
            }

            return routePaths;
        }

        @Override
        protected void onPostExecute(List<List<LatLng>> paths) {
            try {
                // Clears the guard first, so a later fetchRoutePaths can start a new load even if
                // drawing fails.
                routeTask = null;
                for (List<LatLng> listLatLng : paths) {
                    PolylineOptions options = new PolylineOptions();
                    // Both branches use the same color. Bus mode draws 8-pixel lines and stop mode
                    // draws 10-pixel lines.
                    if (showBuses) {
                        options.color(color);
                        options.width(8.0F);
                    } else {
                        options.width(10.0F);
                        options.color(color);
                    }
                    options.addAll(listLatLng);
                    map.addPolyline(options);
                }

                // In bus mode the selected stop's pin is added again after the polylines are
                // drawn, and the camera is re-centered on it.
                if (showBuses) {
                    showSelectedStopMarker();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }


}

/*
 * Guides the user through choosing a transit line, then a direction, then a stop, and then opens
 * the arrival predictions for that stop. Each choice is shown in its own view and saved to
 * AppPrefs as a display text plus an id. setupViews restores these saved values and enables only
 * the steps whose earlier choices exist. Picking a line clears the direction and stop and loads
 * directions on a background AsyncTask. Picking a direction clears the stop and opens the stop
 * dialog. Picking a stop opens the predictions. The loader field makes sure only one direction
 * load runs at a time.
 */
package com.mellavio.ttctransit.fragment;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.mellavio.ttctransit.R;
import com.mellavio.ttctransit.Util.AppPrefs;
import com.mellavio.ttctransit.Util.UiHelper;
import com.mellavio.ttctransit.base.BaseFragment;
import com.mellavio.ttctransit.model.Direction;
import com.mellavio.ttctransit.model.ListItem;
import com.mellavio.ttctransit.model.Stop;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import static com.mellavio.ttctransit.Util.AppPrefs.PrefKey.SELECTED_DIRECTION;
import static com.mellavio.ttctransit.Util.AppPrefs.PrefKey.SELECTED_DIRECTION_VALUE;
import static com.mellavio.ttctransit.Util.AppPrefs.PrefKey.SELECTED_LINE;
import static com.mellavio.ttctransit.Util.AppPrefs.PrefKey.SELECTED_LINE_VALUE;
import static com.mellavio.ttctransit.Util.AppPrefs.PrefKey.SELECTED_STOP;
import static com.mellavio.ttctransit.Util.AppPrefs.PrefKey.SELECTED_STOP_VALUE;

public class RouteFragment extends BaseFragment {

    /**
     * Chooses which directions query runs: Full calls getDirectionsForRoute and Simple calls
     * getTowardsForRoute.
     */
    public enum ListMode {
        Simple, Full
    }

    private TextView routeView;
    private TextView directionView;
    private TextView stopView;
    private TextView tapView;
    /**
     * Holds the running DirectionLoader, or null when none runs. loadDirections starts a new load
     * only when this is null, so taps made while a load is in progress are dropped.
     */
    private DirectionLoader loader;


    /**
     * Stops cached for the current line and direction. Setting it to null forces showStopDialog to
     * query them again.
     */
    private List<ListItem> stops;
    /**
     * Rows shown in the stop dialog, in adapter order, so a clicked position indexes straight into
     * it.
     */
    private List<ListItem> filteredStops;
    /**
     * Loaded on the first showLineDialog call and reused by later calls.
     */
    private List<ListItem> routes;
    private List<ListItem> filteredRoutes;
    /**
     * Set by DirectionLoader. The picker builds its rows from this list in the same order, so a
     * clicked position indexes into it.
     */
    private List<Direction> directions;
    /**
     * An empty string means no selection yet. setupViews compares these with "" to decide which
     * views stay disabled.
     */
    private String lineId;
    private String directionId;
    private String stopId;

    // Loads the directions of the selected line in the background, then shows the picker.
    public class DirectionLoader extends AsyncTask<Void, Void, List<Direction>> {

        /**
         * Fixed at construction. It selects the query in fetchDirections and is passed to
         * showDirectionPicker.
         */
        ListMode mode;

        public DirectionLoader(ListMode mode) {
            this.mode = mode;
        }

        @Override
        protected List<Direction> doInBackground(Void... params) {
            return fetchDirections();
        }

        /**
         * Runs on the worker thread and reads lineId when it runs, not when the loader was built.
         * Any exception yields null, and onPostExecute then shows no picker.
         */
        private List<Direction> fetchDirections() {
            List<Direction> directions = null;
            try {
                if (mode == ListMode.Full) {
                    directions = getSettings().getDirectionsForRoute(lineId);
                } else {
                    directions = getSettings().getTowardsForRoute(lineId);
                }
            } catch (Exception ex) {
            }
            return directions;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            // Clearing the field lets the next loadDirections call start a new load.
            loader = null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(List<Direction> list) {
            super.onPostExecute(list);
            // Cleared before the picker opens so that the picker's switch button can start the
            // next load. Every path through this method leaves the field null.
            loader = null;
            try {
                if (list != null) {
                    // Stored in the outer field because the picker and its item clicks read
                    // directions.
                    directions = list;
                    showDirectionPicker(mode);
                }
            } catch (Exception ex) {
                loader = null;
                return;
            }
            loader = null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_route, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            setupViews();
        } catch (Exception ex) {
        }
    }

    public void setupViews() {
        try {
            // getView is non-null here because onActivityCreated, which calls this method, runs
            // after onCreateView has returned the inflated layout.
            routeView = (TextView) getView().findViewById(R.id.txtroute);
            directionView = (TextView) getView().findViewById(R.id.txtdirection);
            stopView = (TextView) getView().findViewById(R.id.txtstop);
            tapView = (TextView) getView().findViewById(R.id.txttap);
            // run() is called directly, so this body executes synchronously before setupViews
            // returns, not posted to a queue.
            new Runnable() {
                @Override
                public void run() {
                    routeView.setText(AppPrefs.getString(getContext(), SELECTED_LINE, getString(R.string.select_line)));
                    directionView.setText(AppPrefs.getString(getContext(), SELECTED_DIRECTION, getString(R.string.select_direction)));
                    stopView.setText(AppPrefs.getString(getContext(), SELECTED_STOP, getString(R.string.select_stop)));
                    // The three VALUE keys hold the ids. The keys read above hold the display
                    // text, falling back to the select prompts.
                    lineId = AppPrefs.getString(getContext(), SELECTED_LINE_VALUE);
                    directionId = AppPrefs.getString(getContext(), SELECTED_DIRECTION_VALUE);
                    stopId = AppPrefs.getString(getContext(), SELECTED_STOP_VALUE);

                    // Only the first empty id in the order line, direction, stop decides the
                    // state: that step's following views are disabled and greyed. Example: a line
                    // id is saved but the direction id is empty, so the stop and tap views are
                    // disabled and the direction view stays usable. When all three ids are set,
                    // nothing is disabled here.
                    if ("".equals(lineId)) {
                        directionView.setEnabled(false);
                        directionView.setBackgroundColor(getResources().getColor(R.color.lightBlue));
                        stopView.setEnabled(false);
                        stopView.setBackgroundColor(getResources().getColor(R.color.lightBlue));
                        tapView.setEnabled(false);
                        tapView.setBackgroundColor(getResources().getColor(R.color.lightBlue));
                    } else if ("".equals(directionId)) {
                        stopView.setEnabled(false);
                        stopView.setBackgroundColor(getResources().getColor(R.color.lightBlue));
                        tapView.setEnabled(false);
                        tapView.setBackgroundColor(getResources().getColor(R.color.lightBlue));
                    } else if ("".equals(stopId)) {
                        tapView.setEnabled(false);
                        tapView.setBackgroundColor(getResources().getColor(R.color.lightBlue));
                    }


                    routeView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showLineDialog();
                        }
                    });
                    directionView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The direction picker always opens in Simple mode first. Its button
                            // can then switch to Full.
                            loadDirections(ListMode.Simple);
                        }
                    });
                    stopView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showStopDialog();
                        }
                    });
                    tapView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openSelectedStop();
                        }
                    });
                }
            }.run();
        } catch (Exception ex) {
        }
    }

    /**
     * Shows the directions already loaded into the directions field as a list dialog. It needs a
     * finished DirectionLoader, or a fresh list, because it iterates directions directly.
     */
    public void showDirectionPicker(final ListMode mode) {
        try {
            int titleResource;
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.dialog_list, R.id.txtTitle);
            // Both branches add the same titles. Only the button label differs: in Simple mode the
            // button is labelled chooseDirectionFull, and in Full mode it is labelled
            // chooseDirectionSimple.
            if (mode == ListMode.Simple) {
                titleResource = R.string.chooseDirectionFull;
                for (Direction direction : directions) {
                    adapter.add(direction.getTitle());
                }
            } else {
                titleResource = R.string.chooseDirectionSimple;
                for (Direction direction : directions) {
                    adapter.add(direction.getTitle());
                }
            }

            AlertDialog.Builder dlg = new AlertDialog.Builder(getActivity(), R.style.CustomDialog);
            View layout = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_title, null);
            dlg.setView(layout);
            TextView title = (TextView) layout.findViewById(R.id.txtTitle);
            title.setText(R.string.select_direction);
            // The dialog button switches between the simple and the full direction list.
            dlg.setPositiveButton(titleResource, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The dialog is dismissed before the reload so that the next picker does not
                    // stack on top of it.
                    dialog.dismiss();
                    if (mode == ListMode.Full) {
                        loadDirections(ListMode.Simple);
                    } else {
                        loadDirections(ListMode.Full);
                    }
                }
            });

            ListView lstDirections = (ListView) layout.findViewById(R.id.list);
            lstDirections.setVisibility(View.VISIBLE);
            lstDirections.setAdapter(adapter);

            // Created before the item listener is attached so the listener can capture the dialog
            // and dismiss it.
            final AlertDialog dialog = dlg.create();

            lstDirections.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        dialog.dismiss();
                        // A new direction enables the stop view and disables the tap view. It
                        // saves the direction, then resets the stop, because stops depend on the
                        // direction. Finally it opens the stop dialog right away.
                        directionView.setText(directions.get(position).getTitle());
                        directionId = directions.get(position).getTag();

                        stopView.setEnabled(true);
                        stopView.setBackgroundDrawable(getResources().getDrawable(R.drawable.ripple_black));
                        tapView.setEnabled(false);
                        tapView.setBackgroundColor(getResources().getColor(R.color.lightBlue));

                        AppPrefs.setString(getContext(), SELECTED_DIRECTION, directionView.getText().toString());
                        AppPrefs.setString(getContext(), SELECTED_DIRECTION_VALUE, directionId);

                        stopView.setText(R.string.select_stop);
                        // Null makes showStopDialog query stops for the new direction instead of
                        // reusing the old list.
                        stops = null;
                        AppPrefs.setString(getContext(), SELECTED_STOP, getString(R.string.select_stop));
                        AppPrefs.setString(getContext(), SELECTED_STOP_VALUE, "");
                        showStopDialog();
                    } catch (Exception ex) {
                    }
                }
            });

            dialog.show();
        } catch (Exception ex) {
        }
    }

    /**
     * Shows all routes in a searchable list dialog. The selection then cascades into the direction
     * load.
     */
    private void showLineDialog() {
        try {
            if (routes == null) {
                routes = getSettings().getAllRoutes();
            }
            // Starts as the same list object as routes, so positions match the unfiltered rows
            // until the user types.
            filteredRoutes = routes;
            AlertDialog.Builder dlg = new AlertDialog.Builder(getActivity(), R.style.CustomDialog);
            View layout = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_title, null);
            dlg.setView(layout);
            TextView title = (TextView) layout.findViewById(R.id.txtTitle);
            title.setText(R.string.select_line);
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.dialog_list, R.id.txtTitle);
            // The first rows show only the title. Once the search text changes, rows show the tag
            // and title, for example tag 501 and title Queen become "501 - Queen".
            for (ListItem item : routes) {
                adapter.add(item.getRoute().getTitle());
            }
            ListView lstRoutes = (ListView) layout.findViewById(R.id.list);
            lstRoutes.setFastScrollEnabled(true);
            lstRoutes.setFastScrollAlwaysVisible(true);
            lstRoutes.setVisibility(View.VISIBLE);
            lstRoutes.setAdapter(adapter);
            final AlertDialog dialog = dlg.create();
            EditText edt = (EditText) layout.findViewById(R.id.txtText);
            edt.setVisibility(View.VISIBLE);
            edt.setHint(R.string.search_routes);
            final ArrayAdapter<String> finaladapter = adapter;
            final ListView finallist = lstRoutes;
            edt.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int count, int after) {
                    try {
                        // The query is lowercased in the default locale and trimmed. It is then
                        // matched as a substring of the lowercased tag and title joined by a
                        // space. Example: typing "501 q" matches "501 queen".
                        String string = s.toString().toLowerCase(
                                Locale.getDefault()).trim();
                        finaladapter.clear();
                        // A new list is used instead of clearing the old one, because
                        // filteredRoutes may still be the same object as routes, and clearing it
                        // would also empty routes.
                        filteredRoutes = new ArrayList<ListItem>();
                        filteredRoutes.clear();

                        // An empty query restores every item, including non-route rows. A
                        // non-empty query keeps only matching route rows.
                        if (string.length() == 0) {
                            filteredRoutes.addAll(routes);
                            for (ListItem item : routes) {
                                finaladapter.add(item.getRoute().getTag()+" - "+item.getRoute().getTitle());
                            }
                        } else {
                            for (ListItem item : routes) {
                                // only route rows (view type 3) are searched
                                if (item.getType() != 3) {
                                    continue;
                                }
                                String route = item.getRoute().getTag() + " " + item.getRoute().getTitle();
                                if (route.toLowerCase(
                                        Locale.getDefault()).contains(string)) {
                                    finaladapter.add(item.getRoute().getTag()+" - "+item.getRoute().getTitle());
                                    filteredRoutes.add(item);
                                }
                            }
                        }
                        // The adapter is set on the list again after it has been refilled.
                        finallist.setAdapter(finaladapter);
                    } catch (Exception ex) {
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
            lstRoutes.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        dialog.dismiss();
                        // The position indexes filteredRoutes, which is filled in the same order
                        // as the adapter rows in both search branches.
                        routeView.setText(filteredRoutes.get(position).getRoute().getTitle());
                        lineId = filteredRoutes.get(position).getRoute().getTag();

                        // A new line enables only the direction view. It clears the saved
                        // direction and stop in the fields and in the prefs, then starts a Simple
                        // direction load, which opens the picker when it finishes.
                        directionView.setEnabled(true);
                        directionView.setBackgroundDrawable(getResources().getDrawable(R.drawable.ripple_black));
                        stopView.setEnabled(false);
                        stopView.setBackgroundColor(getResources().getColor(R.color.lightBlue));
                        tapView.setEnabled(false);
                        tapView.setBackgroundColor(getResources().getColor(R.color.lightBlue));
                        AppPrefs.setString(getContext(), SELECTED_LINE, routeView.getText().toString());
                        AppPrefs.setString(getContext(), SELECTED_LINE_VALUE, lineId);

                        directionView.setText(R.string.select_direction);
                        // Discarded so that only the loader's result for the new line is shown.
                        directions = null;
                        AppPrefs.setString(getContext(), SELECTED_DIRECTION, getString(R.string.select_direction));
                        AppPrefs.setString(getContext(), SELECTED_DIRECTION_VALUE, "");

                        stopView.setText(R.string.select_stop);
                        stops = null;
                        AppPrefs.setString(getContext(), SELECTED_STOP, getString(R.string.select_stop));
                        AppPrefs.setString(getContext(), SELECTED_STOP_VALUE, "");

                        loadDirections(ListMode.Simple);
                    } catch (Exception ex) {
                    }
                }
            });

            dialog.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Shows the stops for the current lineId and directionId in a searchable list dialog. The stop
     * list is cached until a new line or direction resets it to null.
     */
    private void showStopDialog() {
        try {
            if (stops == null) {
                stops = getSettings().getStopsForRouteAndDirection(lineId, directionId);
            }
            // Aliases stops until the user types, so the unfiltered positions index straight into
            // it.
            filteredStops = stops;
            AlertDialog.Builder dlg = new AlertDialog.Builder(getActivity(), R.style.CustomDialog);
            View layout = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_title, null);
            dlg.setView(layout);
            TextView title = (TextView) layout.findViewById(R.id.txtTitle);
            title.setText(R.string.select_stop);
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.dialog_list, R.id.txtTitle);
            for (ListItem item : stops) {
                adapter.add(item.getStop().getTitle());
            }
            ListView lstStops = (ListView) layout.findViewById(R.id.list);
            lstStops.setFastScrollEnabled(true);
            lstStops.setFastScrollAlwaysVisible(true);
            lstStops.setVisibility(View.VISIBLE);
            lstStops.setAdapter(adapter);
            EditText edt = (EditText) layout.findViewById(R.id.txtText);
            edt.setVisibility(View.VISIBLE);
            edt.setHint(R.string.search_stops);
            final ArrayAdapter<String> finaladapter = adapter;
            final ListView finallist = lstStops;
            edt.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    try {
                        // The query is lowercased in the default locale and trimmed, then matched
                        // as a substring of the lowercased stop title. Rows show the title alone
                        // in every case.
                        String string = s.toString().toLowerCase(
                                Locale.getDefault()).trim();

                        finaladapter.clear();
                        // A new list avoids clearing stops through the shared reference.
                        filteredStops = new ArrayList<ListItem>();
                        filteredStops.clear();

                        // An empty query restores all items. Otherwise only matching stop rows
                        // stay.
                        if (string.length() == 0) {
                            filteredStops.addAll(stops);
                            for (ListItem item : stops) {
                                finaladapter.add(item.getStop().getTitle());
                            }
                        } else {
                            for (ListItem item : stops) {
                                // only stop rows (view type 6) are searched
                                if (item.getType() != 6) {
                                    continue;
                                }
                                String stop = item.getStop().getTitle();
                                if (stop.toLowerCase(
                                        Locale.getDefault()).contains(string)) {
                                    finaladapter.add(item.getStop().getTitle());
                                    filteredStops.add(item);
                                }
                            }
                        }
                        finallist.setAdapter(finaladapter);
                    } catch (Exception ex) {
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });

            // Created before the item listener so the listener can capture the dialog and dismiss
            // it.
            final AlertDialog dialog = dlg.create();
            lstStops.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        dialog.dismiss();
                        // The position indexes filteredStops, which follows the adapter row order.
                        stopView.setText(filteredStops.get(position).getStop().getTitle());
                        // The display name and the stop id are saved as a pair under
                        // SELECTED_STOP and SELECTED_STOP_VALUE.
                        stopId = filteredStops.get(position).getStop().getStopId();

                        // Choosing a stop enables the tap view, saves the stop, and opens its
                        // predictions immediately.
                        tapView.setEnabled(true);
                        tapView.setBackgroundDrawable(getResources().getDrawable(R.drawable.ripple_black));
                        AppPrefs.setString(getContext(), SELECTED_STOP, stopView.getText().toString());
                        AppPrefs.setString(getContext(), SELECTED_STOP_VALUE, stopId);

                        openSelectedStop();
                    } catch (Exception ex) {
                    }
                }
            });

            dialog.show();
        } catch (Exception ex) {
        }
    }

    /**
     * Looks up the stop by stopId and lineId and opens its predictions. When no stop is found, or
     * the lookup throws, nothing happens.
     */
    private void openSelectedStop() {
        try {
            Stop stop = getSettings().getStopByIdAndRoute(stopId, lineId);
            if (stop != null)
                UiHelper.openPredictionActivity(getActivity(), stop);
        } catch (Exception ex) {
        }
    }


    /**
     * Starts a load only when none is running, so extra calls while a load runs are ignored. The
     * executor is the shared thread pool, not the default serial executor.
     */
    private void loadDirections(ListMode mode) {
        if (loader == null) {
            loader = new DirectionLoader(mode);
            loader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }
}

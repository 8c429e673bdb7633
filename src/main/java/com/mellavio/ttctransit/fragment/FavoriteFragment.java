/*
 * Shows the saved favorite stops and routes in a RecyclerView, with service alerts below them.
 * Each resume calls refreshFavorites, which runs FavoritesLoadTask to read the database on a pool
 * thread. On the main thread the result replaces the adapter's items, and loadServiceAlerts then
 * fetches alerts and appends them. Popup menus and dialogs on an item rename or delete it on a
 * worker thread and then call refreshFavorites again. These paths share the recyclerView, adapter
 * and two task-handle fields, and setupList must have created the adapter before a load result
 * arrives.
 */
package com.mellavio.ttctransit.fragment;

import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.mellavio.transitprediction.MBTA.Model.ServiceAlert;
import com.mellavio.transitprediction.task.ServiceAlertTask;
import com.mellavio.ttctransit.Activity.MainActivity;
import com.mellavio.ttctransit.R;
import com.mellavio.ttctransit.Util.UiHelper;
import com.mellavio.ttctransit.adapter.StopListAdapter;
import com.mellavio.ttctransit.base.BaseFragment;
import com.mellavio.ttctransit.model.ListItem;
import com.mellavio.ttctransit.model.Route;
import com.mellavio.ttctransit.model.Stop;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class FavoriteFragment extends BaseFragment {

    private RecyclerView recyclerView;
    private StopListAdapter adapter;
    /**
     * Handle of the running alert fetch. loadServiceAlerts sets it and uses it to cancel a fetch
     * that a newer one replaces; the callback or onDestroyView clears it.
     */
    private ServiceAlertTask alertTask;
    /**
     * Non-null while a favorites load is running. refreshFavorites starts nothing while it is set,
     * so overlapping refresh requests collapse into the load already in flight.
     */
    private FavoritesLoadTask loadTask;

    /**
     * Called after every favorites load, so the alerts always follow the favorites just placed in
     * the adapter. The fetch runs on the shared pool, and its callback builds the alert rows
     * below.
     */
    private void loadServiceAlerts() {
        try {
            // An earlier load's alerts still on their way would be appended a second time.
            if (alertTask != null) {
                alertTask.cancel(true);
            }
            alertTask = new ServiceAlertTask("ttc", new ServiceAlertTask.Callback() {
                @Override
                public void onError() {
                    // Clearing the handle on error leaves the list without alerts until the next
                    // refresh.
                    alertTask = null;
                }

                @Override
                public void onAlerts(List<ServiceAlert> alerts) {
                    alertTask = null;
                    try {
                        // Rows are collected here and appended in one call after the loop; only
                        // alerts effective today go into the adapter at once, at position 0.
                        List<ListItem> items = new ArrayList<>();
                        items.add(0, new ListItem(getString(R.string.service_alerts), 4));
                        // True from the moment a subway-closure title is added until an alert
                        // effective today is pinned. For example, alerts A(mode 1), B(today),
                        // C(mode 1), D give the rows: alerts title, closure title, B, closure
                        // title, D, and B is also pinned at the top.
                        boolean isMessageDisplayed = false;
                        Iterator<ServiceAlert> iterator = alerts.iterator();
                        // The first subway alert becomes a section header; the next alert effective today is also pinned at the top
                        while (iterator.hasNext()) {
                            ServiceAlert alert = iterator.next();
                            // The mode-1 alert that starts a group is represented only by the
                            // title and gets no row of its own.
                            if (!isMessageDisplayed && alert.getMode() == 1) {
                                items.add(new ListItem(getString(R.string.subway_closure), 4));
                                isMessageDisplayed = true;
                            } else {
                                if (isMessageDisplayed) {
                                    // Compared field by field (day of month, month, year) against
                                    // the device's current date, so the time of day does not
                                    // matter.
                                    Date today = new Date();
                                    if (alert.getEffectDate() != null) {
                                        if ((alert.getEffectDate().getDate() == today.getDate() || (alert.getEffectDate().getDate() - 1) == today.getDate() - 1)
                                                && alert.getEffectDate().getMonth() == today.getMonth()
                                                && alert.getEffectDate().getYear() == today.getYear()) {
                                            if (adapter != null) {
                                                adapter.insertItem(new ListItem(getString(R.string.subway_closure_today, alert.getDescription()), 10), 0);
                                                // Scrolls so the pinned alert is visible right away.
                                                recyclerView.scrollToPosition(0);
                                            }
                                            // Resetting the flag lets the next mode-1 alert add
                                            // another closure title.
                                            isMessageDisplayed = false;
                                        }
                                    }
                                }
                                items.add(new ListItem(alert, 9));
                            }
                        }
                        // adapter is null once the view is destroyed, so alerts that arrive later
                        // are dropped.
                        if (adapter != null) {
                            adapter.appendItems(items);
                        }
                    } catch (Exception ignored) {
                    }
                }

                @Override
                public void onCancelled() {

                }
            });
            // Runs on the pool executor, so it does not queue behind other AsyncTasks on the
            // serial executor.
            alertTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (Exception e) {
        }
    }

    /**
     * Offers removal of a saved route. After a successful delete it shows the toast, reloads the
     * list and logs the event, in that order; when deleteRoute returns false nothing happens.
     */
    private void showRouteMenu(View itemView, final Route route) {
        try {
            PopupMenu popup = new PopupMenu(getActivity(), itemView);
            MenuInflater inflater = popup.getMenuInflater();
            inflater.inflate(R.menu.route_popup_remove, popup.getMenu());
            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    try {
                        if (item.getItemId() == R.id.action_delete) {
                            if (getDatabase().deleteRoute(route.getId())) {
                                UiHelper.showToast(getContext(), R.string.route_removed);
                                refreshFavorites();
                                UiHelper.trackEvent(getApp(), "Function", "Button", "Route Removed");
                            }
                        }
                    } catch (Exception ignored) {
                    }
                    // Returning true marks the click as handled for every menu item.
                    return true;
                }
            });
            popup.show();
        } catch (Exception ignored) {
        }
    }

    /**
     * Chooses by title text: the item titled rename renames the stop, and any other item leads to
     * the delete confirmation.
     */
    private void showStopMenu(View itemView, final Stop stop) {
        try {
            PopupMenu popup = new PopupMenu(getActivity(), itemView);
            MenuInflater inflater = popup.getMenuInflater();
            inflater.inflate(R.menu.popup_stop, popup.getMenu());
            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    if (item.getTitle().equals(getString(R.string.rename))) {
                        renameStop(stop);
                    } else {
                        confirmDeleteStop(stop);
                    }
                    return true;
                }
            });
            popup.show();
        } catch (Exception ignored) {
        }
    }

    /**
     * Opens the save-stop dialog prefilled with the stop's current title. The name is read and
     * written on a new thread, which keeps the database call off the main thread.
     */
    private void renameStop(final Stop stop) {
        try {
            UiHelper.showSaveStopDialog(getActivity(), "", 0, stop.getTitle(), true, new UiHelper.OnSaveListener() {
                @Override
                public void onSave(DialogInterface dialog, int which, final EditText editText) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Surrounding whitespace is dropped, so a name made only of spaces
                                // counts as empty.
                                String stopName = editText.getText().toString().trim();
                                if (stopName.length() == 0) {
                                    // Toasts need the main thread, so the empty-name message is
                                    // posted back to it.
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            UiHelper.showToast(getContext(), R.string.stopNameRequired);
                                        }
                                    });
                                } else {
                                    getDatabase().renameFavorite(stop.getId(), stopName);
                                    // Reloads the list from the database so the new name shows.
                                    refreshFavorites();
                                    UiHelper.trackEvent(getApp(), "Function", "Button", "Stop Updated");
                                }
                            } catch (Exception ignored) {
                            }
                        }
                    }).start();
                }
            });
        } catch (Exception ignored) {
        }
    }

    private void confirmDeleteStop(final Stop stop) {
        try {
            // Not cancelable, so the dialog closes only through yes or no.
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.CustomDialog);
            builder.setCancelable(false);
            builder.setMessage(R.string.stop_delete_message);
            builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // The reload, event and toast follow only when deleteFavorite
                                // reports success.
                                if (getDatabase().deleteFavorite(stop.getId())) {
                                    refreshFavorites();
                                    UiHelper.trackEvent(getApp(), "Function", "Button", "Stop Removed");
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            UiHelper.showToast(getContext(), R.string.stopDeleted);
                                        }
                                    });
                                }
                            } catch (Exception ignored) {
                            }
                        }
                    }).start();
                }
            });
            builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.create().show();
        } catch (Exception ignored) {
        }
    }

    /**
     * Builds the list once the activity exists. Portrait screens that are not extra large get a
     * single column; all others get a two-column grid. The adapter starts empty, and
     * FavoritesLoadTask fills it.
     */
    public void setupList() {
        try {
            recyclerView = UiHelper.findRecyclerView(getActivity(), R.id.listFavorite);
            recyclerView.setHasFixedSize(true);
            if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT && !UiHelper.isXLargeScreen(getContext())) {
                recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            } else {
                try {
                    final GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 2);
                    recyclerView.setLayoutManager(layoutManager);
                    layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                        @Override
                        public int getSpanSize(int position) {
                            try {
                                // Items the adapter reports as full span take both columns, others
                                // take one. If anything fails here, for example a null adapter,
                                // the item falls back to one column.
                                return adapter.isFullSpan(position) ? layoutManager.getSpanCount() : 1;
                            } catch (Exception e) {
                                return 1;
                            }
                        }
                    });
                } catch (Exception e) {
                }
            }

            adapter = new StopListAdapter(new ArrayList<ListItem>(), new StopListAdapter.ItemClickListener() {
                @Override
                public void onItemClick(ListItem listItem, View view) {
                    try {
                        // Type 0 items carry a stop and type 3 items a route. A tap on the
                        // popup_menu_route view opens that item's menu; any other tap opens
                        // predictions for a stop or the stop tabs for a route.
                        if (listItem.getType() == 0) {
                            if (view.getId() == R.id.popup_menu_route) {
                                showStopMenu(view, listItem.getStop());
                            } else {
                                UiHelper.openPredictionActivity(getActivity(), listItem.getStop());
                            }
                        } else if (listItem.getType() == 3) {
                            if (view.getId() == R.id.popup_menu_route) {
                                showRouteMenu(view, listItem.getRoute());
                            } else {
                                // The route's tag and both colors are passed to MainActivity, so
                                // this cast requires that activity as host.
                                Route route = listItem.getRoute();
                                ((MainActivity) getActivity()).openStopTabs(route.getTag(), route.getColor(), route.getOppositeColor());
                            }
                        }
                    } catch (Exception ignored) {
                    }
                }
            });
            recyclerView.setAdapter(adapter);
        } catch (Exception ignored) {
        }
    }

    /**
     * Synchronized because onResume calls it on the main thread and renameStop and
     * confirmDeleteStop call it on worker threads, so the null check and the assignment of
     * loadTask cannot interleave. A failed start clears loadTask so that later calls can try
     * again.
     */
    public synchronized void refreshFavorites() {
        try {
            if (loadTask == null) {
                loadTask = new FavoritesLoadTask();
                loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        } catch (Exception e) {
            loadTask = null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_favorite, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            setupList();
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onDestroyView() {
        // Drops view-bound references so late callbacks find adapter null. The alert fetch is
        // cancelled, but a running favorites load is only forgotten. Clearing loadTask lets the
        // next view's refresh start its own load, and the old task then sees loadTask != this and
        // leaves the new handle alone.
        super.onDestroyView();
        try {
            recyclerView = null;
            loadTask = null;
            adapter = null;
            if (alertTask != null) {
                alertTask.cancel(true);
                alertTask = null;
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onResume() {
        // Reloads on every return to the screen, so changes made elsewhere appear.
        super.onResume();
        try {
            refreshFavorites();
            trackScreen("Favorite Fragment");
        } catch (Exception ignored) {
        }
    }

    /**
     * doInBackground hands off to loadFavorites on a pool thread, and onPostExecute hands off to
     * onFavoritesLoaded on the main thread.
     */
    private class FavoritesLoadTask extends AsyncTask<Void, Void, List<ListItem>> {

        protected List<ListItem> loadFavorites(Void... voids) {
            return getDatabase().getFavoriteList();
        }

        /**
         * Runs on the main thread. loadTask is cleared first, unless a newer load has taken its
         * place, so that refreshes requested from now on can start.
         */
        protected void onFavoritesLoaded(List<ListItem> items) {
            super.onPostExecute(items);
            try {
                if (loadTask == this) {
                    loadTask = null;
                }
                // A null or empty result clears the list and puts a single type 8 item at position
                // 0 instead.
                if (items != null && items.size() > 0) {
                    adapter.replaceItems(items);
                } else {
                    adapter.clearItems();
                    adapter.insertItem(new ListItem(8), 0);
                }
                // Alerts are fetched only after the favorites are in place, so appendItems adds
                // them below.
                loadServiceAlerts();
            } catch (Exception ignored) {
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected List<ListItem> doInBackground(Void... voids) {
            return loadFavorites(voids);
        }

        @Override
        protected void onPostExecute(List<ListItem> items) {
            onFavoritesLoaded(items);
        }
    }
}

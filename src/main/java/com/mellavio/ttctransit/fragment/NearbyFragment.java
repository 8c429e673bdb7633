/*
 * Starts with an empty list and a visible progress bar. Each location that LocationHelper reports
 * replaces all rows with stops within NEARBY_RANGE metres of that point, and hides the bar.
 * Tapping a type 2 row opens predictions for its stop, while other row types ignore taps. The
 * adapter, the progress bar and the helper live only from onActivityCreated to onDestroyView,
 * which stops location updates before dropping them.
 */
package com.mellavio.ttctransit.fragment;

import android.location.Location;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.mellavio.ttctransit.R;
import com.mellavio.ttctransit.Util.AppPrefs;
import com.mellavio.ttctransit.Util.LocationHelper;
import com.mellavio.ttctransit.Util.UiHelper;
import com.mellavio.ttctransit.adapter.StopListAdapter;
import com.mellavio.ttctransit.base.BaseFragment;
import com.mellavio.ttctransit.model.ListItem;

import java.util.ArrayList;

/**
 * Stops near the device's location, nearest first, or grouped under their lines when
 * GROUP_NEARBY is set. The progress bar shows until the first fix arrives.
 */
public class NearbyFragment extends BaseFragment {
    /** Stops farther away than this, in metres, are left out. */
    private static final float NEARBY_RANGE = 1000;

    private StopListAdapter adapter;
    private ProgressBar progressBar;
    private LocationHelper locationHelper;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_nearby, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        RecyclerView recyclerView = (RecyclerView) getView().findViewById(R.id.listNearby);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Created empty so the list has an adapter before the first location arrives;
        // showNearbyStops fills it later.
        adapter = new StopListAdapter(new ArrayList<ListItem>(), new StopListAdapter.ItemClickListener() {
            @Override
            public void onItemClick(ListItem item, View view) {
                // Only type 2 rows are acted on, since they are the ones opened as stops; other
                // types, such as headers, do nothing.
                if (item.getType() == 2) {
                    UiHelper.openPredictionActivity(getActivity(), item.getStop());
                }
            }
        });
        recyclerView.setAdapter(adapter);
        progressBar = (ProgressBar) getView().findViewById(R.id.progressBar);
        progressBar.setVisibility(View.VISIBLE);

        locationHelper = new LocationHelper(getActivity());
        // This callback is the only way rows get filled, and each location replaces the whole list
        // rather than adding to it.
        locationHelper.setListener(new LocationHelper.LocationCallback() {
            @Override
            public void onLocationChanged(Location location) {
                showNearbyStops(location);
            }
        });
    }

    private void showNearbyStops(Location location) {
        // The GROUP_NEARBY preference is read on every location, so a change to it shows from the
        // next location onward.
        adapter.replaceItems(getSettings().getNearbyStops(location.getLatitude(), location.getLongitude(),
                NEARBY_RANGE, AppPrefs.getBoolean(getContext(), AppPrefs.PrefKey.GROUP_NEARBY), false));
        // INVISIBLE rather than GONE keeps the bar's space in the layout.
        progressBar.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onResume() {
        super.onResume();
        trackScreen("Nearby Fragment");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Updates are stopped before the fields are cleared, because a location arriving
        // afterwards would run showNearbyStops against a null adapter.
        locationHelper.stopLocationUpdates();
        locationHelper = null;
        adapter = null;
        progressBar = null;
    }
}

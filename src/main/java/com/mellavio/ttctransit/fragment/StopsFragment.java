/*
 * Shows a list of stop items in a RecyclerView that can be filtered from a search action in the
 * options menu. The view starts empty with a progress bar showing. showStops fills it and hides
 * the bar. Tapping an item opens the predictions for its stop. The colour passed to newInstance is
 * handed to the adapter and kept across recreation through the saved state.
 */
package com.mellavio.ttctransit.fragment;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.mellavio.ttctransit.R;
import com.mellavio.ttctransit.Util.UiHelper;
import com.mellavio.ttctransit.adapter.StopListAdapter;
import com.mellavio.ttctransit.base.BaseFragment;
import com.mellavio.ttctransit.model.ListItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class StopsFragment extends BaseFragment {

    private RecyclerView recyclerView;
    private StopListAdapter adapter;
    private ProgressBar progressBar;
    /**
     * Set by newInstance or restored from the saved state, then passed to the adapter in
     * setupList.
     */
    private int color;

    public static StopsFragment newInstance(int color) {

        StopsFragment fragment = new StopsFragment();
        // Stored in a field, not in fragment arguments. onSaveInstanceState and onActivityCreated
        // carry it across recreation.
        fragment.color = color;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call onCreateOptionsMenu would not be called, and the search action would
        // not appear.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        try {
            inflater.inflate(R.menu.fragment_stop, menu);
            SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.action_search));
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String s) {
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String s) {
                    // adapter is null before setupList and after onDestroyView, so the search does
                    // nothing then. The query is lowercased and trimmed before filtering.
                    if (adapter != null) {
                        adapter.filter(s.toLowerCase(Locale.getDefault()).trim());
                    }
                    return false;
                }
            });
        } catch (Exception ex) {
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_stops, container, false);
    }

    public void setupList() {
        try {
            recyclerView = UiHelper.findRecyclerView(
                    getActivity(), R.id.list_stops);
            recyclerView.setHasFixedSize(true);

            // Portrait gets a one-column list. Any other orientation gets a two-column grid.
            if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            } else {
                recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
            }

            // Starts with an empty list. showStops supplies the items later.
            adapter = new StopListAdapter(
                    new ArrayList<ListItem>(),
                    new StopListAdapter.ItemClickListener() {
                        @Override
                        public void onItemClick(ListItem item, View transitionImage) {
                            UiHelper.openPredictionActivity(StopsFragment.this.getActivity(), item.getStop());
                        }
                    }, color);
            recyclerView.setAdapter(adapter);

            progressBar = UiHelper.findProgressBar(getActivity(), R.id.progressBar);
            // Stays visible until showStops hides it.
            progressBar.setVisibility(View.VISIBLE);
        } catch (Exception ex) {
        }
    }

    /**
     * Does nothing while the adapter is null, either before setup or after onDestroyView clears it. Both
     * adapter calls receive the same list.
     */
    public void showStops(List<ListItem> list) {
        try {
            if (adapter != null) {
                adapter.replaceItems(list);
                adapter.setAllItems(list);
                if (progressBar != null) {
                    progressBar.setVisibility(View.INVISIBLE);
                }
            }
        } catch (Exception ex) {
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            if (savedInstanceState != null) {
                // Restores the colour that onSaveInstanceState wrote under "mColor".
                color = savedInstanceState.getInt("mColor");
            }
            // Runs after the colour is restored, so the adapter receives the saved colour.
            setupList();
        } catch (Exception ex) {
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            // Dropping these references makes showStops and the search do nothing until setupList
            // runs again.
            adapter = null;
            recyclerView = null;
            progressBar = null;
        } catch (Exception ex) {
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        try {
            // Read back under the same key in onActivityCreated.
            outState.putInt("mColor", color);
        } catch (Exception ex) {
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            trackScreen("Stops Fragment");
        } catch (Exception ex) {

        }
    }
}

/*
 * Lists every route returned by getSettings().getAllRoutes() in a vertical StopListAdapter. The
 * layout is inflated in onCreateView, and the list is wired in onActivityCreated, once that view
 * exists. A tap reads the row's Route and asks MainActivity to open its stop tabs with the route's
 * tag and both of its colours. onResume logs the screen view.
 */
package com.mellavio.ttctransit.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mellavio.ttctransit.Activity.MainActivity;
import com.mellavio.ttctransit.R;
import com.mellavio.ttctransit.adapter.StopListAdapter;
import com.mellavio.ttctransit.base.BaseFragment;
import com.mellavio.ttctransit.model.ListItem;
import com.mellavio.ttctransit.model.Route;

/**
 * Every line of the transit database; tapping one opens its line screen.
 */
public class MoreFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_more, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getView() is not null here because onCreateView has returned the inflated layout.
        RecyclerView recyclerView = (RecyclerView) getView().findViewById(R.id.listMore);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(new StopListAdapter(getSettings().getAllRoutes(), new StopListAdapter.ItemClickListener() {
            @Override
            public void onItemClick(ListItem item, View view) {
                // Every row here is taken to carry a Route. The cast that follows requires the
                // fragment to be hosted by MainActivity.
                Route route = item.getRoute();
                ((MainActivity) getActivity()).openStopTabs(route.getTag(), route.getColor(), route.getOppositeColor());
            }
        }));
    }

    @Override
    public void onResume() {
        super.onResume();
        trackScreen("More Fragment");
    }
}

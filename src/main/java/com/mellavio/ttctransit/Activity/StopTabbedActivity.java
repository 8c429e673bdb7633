package com.mellavio.ttctransit.Activity;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.mellavio.ttctransit.App;
import com.mellavio.ttctransit.R;
import com.mellavio.ttctransit.Util.UiHelper;
import com.mellavio.ttctransit.base.BaseActivity;
import com.mellavio.ttctransit.base.BaseFragment;
import com.mellavio.ttctransit.model.Direction;
import com.mellavio.ttctransit.model.ListItem;
import com.mellavio.ttctransit.fragment.MapFragment;
import com.mellavio.ttctransit.fragment.StopsFragment;

import java.util.ArrayList;
import java.util.List;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class StopTabbedActivity extends BaseActivity {
    private String routeId;
    private String towards;
    private int color;
    private int darkenColor;
    private int oppositeColor;


    private Spinner directionSpinner;
    private ViewPager viewPager;
    private int viewPagerPosition = 0;

    private int favoriteRouteId;

    private List<Direction> directions;
    private DirectionsTask directionsTask;
    private RouteStopsTask routeStopsTask;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {

            setContentView(R.layout.activity_stop_tabbed);

            // The route and colors are read again from the launch intent in setupViews. A restored
            // color survives only when parsing the intent value fails.
            if (savedInstanceState != null) {
                routeId = savedInstanceState.getString("mRoute");
                towards = savedInstanceState.getString("mTowards");
                color = savedInstanceState.getInt("mColor");
                oppositeColor = savedInstanceState.getInt("mOpposite_Color");
                darkenColor = savedInstanceState.getInt("mDarken_Color");
                favoriteRouteId = savedInstanceState.getInt("mFavoriteRouteId");
            }

            setupViews();
            if (viewPager != null) {
                viewPager.setCurrentItem(viewPagerPosition);
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        try {
            outState.putString("mRoute", routeId);
            outState.putString("mTowards", towards);
            outState.putInt("mColor", color);
            outState.putInt("mOpposite_Color", oppositeColor);
            outState.putInt("mDarken_Color", darkenColor);
            outState.putInt("mViewPagerPrevoiusPosition", viewPagerPosition);
            outState.putInt("mFavoriteRouteId", favoriteRouteId);
        } catch (Exception e) {

        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        try {
            UiHelper.overrideZoomInTransition(this);
        } catch (Exception e) {

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            setTitleText(routeId);
        } catch (Exception e) {

        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.stop_tabbed_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        // A favoriteRouteId of 0 means the route is not saved. This gives an outline heart, and a
        // tap saves the route.
        if (favoriteRouteId == 0) {
            menu.findItem(R.id.action_save).setIcon(getResources().getDrawable(R.drawable.ic_heart_outline));
        } else {
            menu.findItem(R.id.action_save).setIcon(getResources().getDrawable(R.drawable.ic_heart));
        }

        return super.onPrepareOptionsMenu(menu);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                UiHelper.overrideZoomInTransition(this);
                break;
            case R.id.action_share:
                UiHelper.shareApp(this);
                UiHelper.trackEvent(getApp(), "Button", "Navigation", "Share");
                break;
            case R.id.action_save:
                if (favoriteRouteId == 0) {
                    saveRoute();
                } else {
                    removeRoute();
                }
                break;
        }

        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            if (routeStopsTask != null)
                routeStopsTask.cancel(true);
            if (directionsTask != null)
                directionsTask.cancel(true);
            viewPager = null;
            directions = null;
            routeStopsTask = null;
            directionsTask = null;
            directionSpinner = null;
            System.gc();
            Runtime.getRuntime().gc();
        } catch (Exception e) {}
    }
    // --[ Methods ]--------------------------------------------------------------------------------

    /**
     * Sets up the views for this activity.
     */
    public void setupViews() {

        try {

            routeId = getIntent().getStringExtra("mRoute");
            try {
                // The intent carries hex without '#'. For example "FF0000" becomes "#FF0000".
                // darkenColor is parsed from the same extra, so it equals color. If a parse
                // throws, that field and any after it keep their earlier values.
                color = Color.parseColor("#" + getIntent().getStringExtra("mColor"));
                darkenColor = Color.parseColor("#" + getIntent().getStringExtra("mColor"));
                oppositeColor = Color.parseColor("#" + getIntent().getStringExtra("mOpposite_Color"));
            } catch (Exception ex) {
            }

            TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);

            setupToolbar(getString(R.string.app_name),null,true,false,true);
            viewPager = (ViewPager) findViewById(R.id.container);
            viewPager.setAdapter(new TabsAdapter(getSupportFragmentManager()));

            viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

                @Override
                public void onPageScrollStateChanged(int position) {

                }

                @Override
                public void onPageSelected(int position) {
                    // The last reported page is kept here so it can be written into the instance
                    // state.
                    viewPagerPosition = position;
                }
            });

            tabLayout.setupWithViewPager(viewPager);

            // The spinner is filled in DirectionsTask.showDirections. Its listener indexes directions by
            // position, which works because both are built from the same list in the same order.
            loadDirectionsAsync(LoadMode.Full);

            directionSpinner = UiHelper.findSpinner(this, R.id.spinnerDirection);

            directionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Spinner entries are built from directions in list order, so position selects the
                    // matching Direction.
                    loadRouteStopsAsync(directions.get(position).getTag());
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            // 0 is taken as "not a favorite" everywhere in this class, from the menu icon to the
            // save/remove toggle.
            favoriteRouteId = getDatabase().getRouteId(routeId);

            if (!UiHelper.isAboveKitKat()) {
                findViewById(R.id.spinnerDirectionBorder).setVisibility(View.VISIBLE);
            }

        } catch (Exception e) {

        }

    }

    /**
     * Load the directions for this route from our data source. This handles running the AsyncTask
     * if we aren't already.
     *
     * @param loadMode The mode to load.
     */
    private void loadDirectionsAsync(LoadMode loadMode) {
        try {
            // Only one directions load runs at a time. A call made while one is running is dropped, not
            // queued.
            if (directionsTask == null) {
                directionsTask = new DirectionsTask(loadMode);
                directionsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        } catch (Exception e) {
            // The task is cleared so a later call can try again.
            directionsTask = null;
        }
    }

    /**
     * Load the items for this route and direction from our data source. This cancels a stops
     * AsyncTask that is still running and starts a new one.
     *
     * @param towards The direction tag to load.
     */
    private void loadRouteStopsAsync(String towards) {
        // A stops task still running for an earlier direction is cancelled, so the stops shown
        // are always those of the direction picked last.
        if (routeStopsTask != null)
            routeStopsTask.cancel(false);
        routeStopsTask = new RouteStopsTask(towards);
        routeStopsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Saves the current route as a favorite.
     */
    private void saveRoute() {
        try {
            // The id is read back from the database after adding. Only a nonzero id counts as
            // saved and changes the menu icon.
            if (getDatabase().addRoute(getSettings().getRouteByTag(routeId))) {
                favoriteRouteId = getDatabase().getRouteId(routeId);
                if (favoriteRouteId != 0) {
                    invalidateOptionsMenu();
                    UiHelper.showSnackbar(viewPager, R.string.route_saved);
                    UiHelper.trackEvent(getApp(), "Function", "Button", "Route Saved");
                }
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Removes the current route from the favorites.
     */
    private void removeRoute() {
        try {
            if (getDatabase().deleteRoute(favoriteRouteId)) {
                // Resetting to 0 switches the icon back to the outline, and the next tap saves
                // again.
                favoriteRouteId = 0;
                invalidateOptionsMenu();
                UiHelper.showSnackbar(viewPager, R.string.route_removed);
                UiHelper.trackEvent(getApp(), "Function", "Button", "Route Removed");
            }
        } catch (Exception ex) {
        }

    }

    // --[ Inner Classes ]-------------------------------------------------------------------------

    /**
     * This adapter creates a fragment for each page in the view pager.
     */
    public class TabsAdapter extends FragmentPagerAdapter {
        String[] tabTitles;

        public TabsAdapter(FragmentManager fm) {
            super(fm);
            tabTitles = getResources().getStringArray(R.array.tabs_stopTabbedFragment);
        }

        @Override
        public Fragment getItem(int i) {
            // Only positions 0 and 1 get a fragment. getCount() returns the array length, so the tab
            // titles array must stay at two entries to match these cases.
            BaseFragment fragment = null;
            switch (i) {
                case 0:
                    fragment = StopsFragment.newInstance(color);
                    break;
                case 1:
                    fragment = MapFragment.newInstance(routeId, App.agency, color, darkenColor, false, null, null);
                    break;
            }

            return fragment;
        }

        @Override
        public int getCount() {
            return tabTitles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Positions other than 0 and 1 get a null title.
            String title = null;
            switch (position) {
                case 0:
                    title = tabTitles[0];
                    break;
                case 1:
                    title = tabTitles[1];
                    break;
            }
            return title;
        }

    }

    /**
     * Used for the different loading modes for the directions AsyncTask.
     */
    public enum LoadMode {Simple, Full}

    /**
     * This task loads the directions of the route and fills the direction spinner.
     */
    public class DirectionsTask extends AsyncTask<Void, Void, List<Direction>> {

        LoadMode loadType;

        public DirectionsTask(LoadMode loadType) {
            this.loadType = loadType;
        }

        protected List<Direction> fetchDirections(Void... params) {
            List<Direction> directions = null;

            try {
                // Full loads through getDirectionsForRoute, and any other mode loads through
                // getTowardsForRoute.
                if (loadType == LoadMode.Full) {
                    directions = getSettings().getDirectionsForRoute(routeId);
                } else {
                    directions = getSettings().getTowardsForRoute(routeId);
                }
            } catch (Exception e) {
            }

            return directions;
        }

        protected void showDirections(List<Direction> directions) {
            super.onPostExecute(directions);
            // The task is cleared before the null check, so a failed fetch, which returns null,
            // still lets a new load start.
            directionsTask = null;
            if (directions != null) {
                try {
                    StopTabbedActivity.this.directions = directions;

                    List<String> directionTitles = new ArrayList<>();

                    for (Direction direction : directions) {
                        directionTitles.add(direction.getTitle());
                    }

                    ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(StopTabbedActivity.this, android.R.layout.simple_spinner_dropdown_item, directionTitles);
                    dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    // directionSpinner is only assigned after loadDirectionsAsync is called in
                    // setupViews. It is set by the time this runs on the UI thread after the
                    // background fetch.
                    directionSpinner.setAdapter(dataAdapter);
                    dataAdapter.notifyDataSetChanged();

                    // Stops of the first direction load as soon as the spinner is filled. An
                    // empty list throws here, and the catch leaves the spinner empty.
                    loadRouteStopsAsync(directions.get(0).getTag());
                } catch (Exception ex) {
                   directionsTask = null;
                }finally{
                    directionsTask = null;
                }
            }
        }

        @Override
        protected List<Direction> doInBackground(Void... params) {
            return fetchDirections(params);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            // A cancelled task is cleared so loadDirectionsAsync can start a new one.
            directionsTask = null;
        }

        @Override
        protected void onPostExecute(List<Direction> directions) {
            showDirections(directions);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

    /**
     * This task loads the items for the selected direction and passes them to both fragments.
     */
    public class RouteStopsTask extends AsyncTask<Void, Void, List<ListItem>> {

        String towards;

        public RouteStopsTask(String towards) {
            this.towards = towards;
        }

        protected List<ListItem> fetchRouteStops(Void... params) {
            List<ListItem> stops = null;
            try {
                stops = getSettings().getStopsForRouteAndDirection(routeId, towards);
            } catch (Exception e) {
            }
            return stops;
        }

        protected void showRouteStops(List<ListItem> stops) {
            super.onPostExecute(stops);
            try {
                routeStopsTask = null;
                // Null means the fetch failed, so both fragments keep what they already show.
                if (stops != null) {
                    ((StopsFragment) viewPager.getAdapter().instantiateItem(viewPager, 0)).showStops(stops);
                    ((MapFragment) viewPager.getAdapter().instantiateItem(viewPager, 1)).showStops(new ArrayList<ListItem>(stops));
                }
            } catch (Exception e) {

            } finally {
                // The task is cleared even if showing fails, so the next direction change can load
                // again.
                routeStopsTask = null;
            }

        }

        @Override
        protected List<ListItem> doInBackground(Void... params) {
            return fetchRouteStops(params);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            // A cancelled task is cleared only while it is still the current one.
            if (routeStopsTask == this)
                routeStopsTask = null;
        }

        @Override
        protected void onPostExecute(List<ListItem> stops) {
            showRouteStops(stops);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

}

/*
 * Runs the app's main screen: a four-tab pager of fragments plus a navigation drawer whose list is
 * a RecyclerView of NavItem entries, with drawer taps dispatched by each entry's layout type and
 * then its id. onCreate first checks a preference keyed by the db_version string. If that
 * preference is not set, the activity finishes and hands over to LauncherActivity. Otherwise it
 * builds the views, runs startup checks on a background thread, requests transit messages and,
 * when launched with a busArrivalService extra, forwards to the prediction screen. The weather and
 * message results reach the drawer through navAdapter inside runOnUiThread. Each task field is
 * cancelled and cleared once its callback has run, or in onDestroy.
 */
package com.mellavio.ttctransit.Activity;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;

import com.mellavio.transitprediction.Model.TransitMessage;
import com.mellavio.transitprediction.Model.Weather;
import com.mellavio.transitprediction.TransitMessageTask;
import com.mellavio.transitprediction.WeatherFetcher;
import com.mellavio.ttctransit.App;
import com.mellavio.ttctransit.R;
import com.mellavio.ttctransit.Service.BusArrivalService;
import com.mellavio.ttctransit.Util.AppPrefs;
import com.mellavio.ttctransit.Util.UiHelper;
import com.mellavio.ttctransit.adapter.NavigationAdapter;
import com.mellavio.ttctransit.base.BaseActivity;
import com.mellavio.ttctransit.base.BaseFragment;
import com.mellavio.ttctransit.fragment.FavoriteFragment;
import com.mellavio.ttctransit.fragment.MoreFragment;
import com.mellavio.ttctransit.fragment.NearbyFragment;
import com.mellavio.ttctransit.fragment.RouteFragment;
import com.mellavio.ttctransit.model.NavItem;
import com.mellavio.ttctransit.model.Stop;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * NavigationAdapter is created with this activity as its listener, so every drawer tap arrives in
 * onItemClick.
 */
public class MainActivity extends BaseActivity implements NavigationAdapter.OnNavItemClickListener {

    /**
     * Cleared in onDestroy along with the toolbar.
     */
    private ViewPager viewPager;

    /**
     * Set in loadWeather and reset to null by the callback or by onDestroy, so it is non-null only
     * while a weather request is pending and onDestroy can cancel it.
     */
    private WeatherFetcher weatherTask;
    /**
     * Follows the same lifecycle as weatherTask: assigned in loadTransitMessages and cleared by
     * its callback or by onDestroy.
     */
    private TransitMessageTask messageTask;
    /**
     * Shared by both async callbacks, which check it for null before updating the list because it
     * stays null if setupNavDrawer throws before assigning it.
     */
    private NavigationAdapter navAdapter;

    /**
     * Tabs 0 to 3 match the order in which TabsPagerAdapter creates the Favorite, Route, Nearby
     * and More fragments. This must run after setupWithViewPager so the tabs exist. If a tab is
     * missing, getTabAt returns null and the exception is swallowed, leaving that tab and all
     * later tabs without icons.
     */
    private void setupTabIcons(TabLayout tabLayout) {
        try {
            tabLayout.getTabAt(0).setIcon(getResources().getDrawable(R.drawable.tab_favorite_outline));
            tabLayout.getTabAt(1).setIcon(getResources().getDrawable(R.drawable.tab_route));
            tabLayout.getTabAt(2).setIcon(getResources().getDrawable(R.drawable.tab_nearby));
            tabLayout.getTabAt(3).setIcon(getResources().getDrawable(R.drawable.tab_more));
        } catch (Exception ignored) {
        }
    }

    /**
     * Wires the drawer toggle to the toolbar and builds the drawer list from top to bottom: a
     * weather header, action rows of layout type 2 whose first argument is the id onItemClick
     * switches on, rows of other layout types, and rows that depend on premium status or an
     * available update. It ends by starting the weather request, which later fills in the header.
     */
    private void setupNavDrawer(Toolbar toolbar) {
        try {
            DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
            ActionBarDrawerToggle actionBarDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
            drawerLayout.setDrawerListener(actionBarDrawerToggle);
            // Makes the toggle's indicator match the drawer's current open or closed state.
            actionBarDrawerToggle.syncState();
            RecyclerView navigationView = UiHelper.findRecyclerView(this, R.id.nav_view);
            navigationView.setHasFixedSize(true);
            navigationView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
            List<NavItem> navItems = new ArrayList<>();
            // The header starts with an empty Weather; loadWeather later replaces its data through
            // navAdapter.setWeather.
            navItems.add(new NavItem(new Weather(), 0));
            // For type-2 rows the first argument is the id onItemClick switches on, e.g. 9 opens
            // offline maps and 15 opens the invite screen.
            navItems.add(new NavItem(9, getString(R.string.offline_maps), getResources().getDrawable(R.drawable.nav_offline_map), 2));
            navItems.add(new NavItem(15, getString(R.string.invite), getResources().getDrawable(R.drawable.nav_invite), 2));
            navItems.add(new NavItem(1, getString(R.string.contact_us), getResources().getDrawable(R.drawable.nav_contact_us), 2));
            navItems.add(new NavItem(3, getString(R.string.share_app), getResources().getDrawable(R.drawable.nav_share), 2));
            navItems.add(new NavItem(4, getString(R.string.rate_app), getResources().getDrawable(R.drawable.nav_rate_app), 2));
            // Non-premium users get an extra type-7 entry followed by the remove-ads row with id
            // 5; premium users see neither.
            if (!App.isPremium) {
                navItems.add(new NavItem(0, "", null, 7));
                navItems.add(new NavItem(5, getString(R.string.remove_ads), getResources().getDrawable(R.drawable.nav_remove_ads), 2));
            }
            navItems.add(new NavItem(0, "", null, 7));
            navItems.add(new NavItem(7, getString(R.string.settings), getResources().getDrawable(R.drawable.nav_settings), 2));
            navItems.add(new NavItem(8, getString(R.string.about), getResources().getDrawable(R.drawable.nav_about), 2));
            navItems.add(new NavItem(12, getString(R.string.help), getResources().getDrawable(R.drawable.nav_help1), 2));
            navItems.add(new NavItem(0, "", null, 7));
            // The privacy row uses its own layout type 10, which onItemClick handles directly
            // rather than by id.
            navItems.add(new NavItem(16, getString(R.string.privacy_policy), 10));
            navItems.add(new NavItem(0, "", null, 4));
            // The type-6 entry, which onItemClick routes to the market page, is added only while
            // NEW_VERSION_AVAILABLE is true.
            if (AppPrefs.getBoolean(getApplicationContext(), AppPrefs.PrefKey.NEW_VERSION_AVAILABLE)) {
                navItems.add(new NavItem(0, "", null, 6));
            }
            navItems.add(new NavItem(0, "", null, 3));
            // This activity is passed as the click listener, so every row tap comes back to
            // onItemClick.
            navAdapter = new NavigationAdapter(navItems, this);
            navigationView.setAdapter(navAdapter);
            // Replaces the toolbar's navigation icon that the drawer toggle set up with the app's
            // own drawable.
            this.toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_bars));
            // Called only after navAdapter is assigned, so the weather callback has an adapter to
            // update.
            loadWeather();
        } catch (Exception ignored) {
        }
    }

    /**
     * A request is made only when a network connection is present. With no connection nothing is
     * fetched and the header keeps its empty Weather.
     */
    private void loadWeather() {
        try {
            if (UiHelper.isNetworkConnected(getApplicationContext())) {
                weatherTask = new WeatherFetcher(AppPrefs.getString(getApplicationContext(), AppPrefs.PrefKey.WEATHER_CITY), null, null, new WeatherFetcher.WeatherCallback() {
                    @Override
                    public void onSuccess(final Weather weather) {
                        // A null result is handled like an error: the task is cancelled and
                        // released without touching the UI.
                        if (weather == null) {
                            weatherTask.cancel();
                            weatherTask = null;
                            return;
                        }
                        try {
                            // The icon lookup and adapter update use views and resources, so they
                            // are posted to the UI thread instead of running in the callback.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        if (navAdapter != null) {
                                            // Applies the TEMPERATURE preference to the weather
                                            // object before it is shown.
                                            weather.setWhichTemperature(AppPrefs.getString(getApplicationContext(), AppPrefs.PrefKey.TEMPERATURE));
                                            // Conditions are matched by substring on the
                                            // lowercased text and the first match wins, so order
                                            // matters: 'scattered clouds' is tested before the
                                            // broader 'clouds'. For example, 'Light Rain' becomes
                                            // 'light rain', passes the clear and clouds tests and
                                            // gets the rain icon. An unmatched condition leaves
                                            // the icon null.
                                            String ws = weather.getWeatherCondition().toLowerCase();
                                            if (ws.contains("clear")) {
                                                weather.setIcon(getResources().getDrawable(R.drawable.weather_clear_sky));
                                            } else if (ws.contains("scattered clouds")) {
                                                weather.setIcon(getResources().getDrawable(R.drawable.weather_few_clouds));
                                            } else if (ws.contains("clouds"))
                                                weather.setIcon(getResources().getDrawable(R.drawable.weather_few_clouds));
                                            else if (ws.contains("rain"))
                                                weather.setIcon(getResources().getDrawable(R.drawable.weather_rain));
                                            else if (ws.contains("thunderstorm")) {
                                                weather.setIcon(getResources().getDrawable(R.drawable.weather_thunderstorm));
                                            } else if (ws.contains("mist"))
                                                weather.setIcon(getResources().getDrawable(R.drawable.weather_mist));
                                            else if (ws.contains("snow"))
                                                weather.setIcon(getResources().getDrawable(R.drawable.weather_snow));
                                            else {
                                                weather.setIcon(null);
                                            }
                                            // Pushes the updated weather into the drawer's header
                                            // entry.
                                            navAdapter.setWeather(weather);
                                            // Night banner between 19:00 and 05:59
                                            if (Calendar.getInstance().get(Calendar.HOUR_OF_DAY) > 18 || Calendar.getInstance().get(Calendar.HOUR_OF_DAY) < 6) {
                                                // The banner view may be absent, hence the null
                                                // check. Outside those hours the image from the
                                                // layout stays as it is.
                                                ImageView img = (ImageView) findViewById(R.id.imgWeatherBanner);
                                                if (img != null)
                                                    img.setImageDrawable(getResources().getDrawable(R.drawable.toronto_night));
                                            }
                                        }
                                    } catch (Exception ignored) {
                                    }
                                }
                            });
                        } catch (Exception ignored) {
                        } finally {
                            // Runs as soon as the Runnable has been posted, not after it has run.
                            // The Runnable holds its own final reference to weather, so releasing
                            // the task here does not affect it.
                            weatherTask.cancel();
                            weatherTask = null;
                        }
                    }

                    @Override
                    public void onError(Exception e) {
                        // On failure the task is only released; the header keeps whatever it
                        // already showed.
                        weatherTask.cancel();
                        weatherTask = null;
                    }
                });
                weatherTask.execute();
            }
        } catch (Exception ignored) {
        }

    }

    /**
     * Preference reads and writes happen on a new thread, and every dialog or drawer action is
     * posted back with runOnUiThread. The checks run in this order: a rating prompt based on
     * launch count, What's New after an update, opening the drawer on first run, and the
     * force-update dialog. Any exception ends the remaining checks silently.
     */
    private void runStartupChecks() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The counter advances each time this runs, which is on every creation that
                    // passes the database check in onCreate.
                    int counter = AppPrefs.incrementInt(getApplicationContext(), AppPrefs.PrefKey.COUNTER);
                    // Ask for a rating at certain launch counts
                    switch (counter) {
                        case 7:
                        case 25:
                        case 50:
                        case 110:
                        case 270:
                        case 450:
                        case 600:
                        case 780:
                            // The prompt appears only at these counts, e.g. the 7th or 25th
                            // launch, and never once APP_RATED is true. Any other count leaves the
                            // switch without action.
                            boolean appRated = AppPrefs.getBoolean(getApplicationContext(), AppPrefs.PrefKey.APP_RATED);
                            if (!appRated) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            UiHelper.showRateAppDialog(MainActivity.this);
                                        } catch (Exception ignored) {
                                        }
                                    }
                                });
                            }
                            break;
                    }
                    // The key is the version string plus 'UPDATE' and defaults to true, so each
                    // new version string shows What's New once. After it is written false, it
                    // stays off for that version.
                    boolean isUpdate = AppPrefs.getBoolean(getApplicationContext(), getString(R.string.version) + "UPDATE", true);
                    if (isUpdate) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                try {
                                    UiHelper.showWhatsNew(MainActivity.this);
                                } catch (Exception ignored) {
                                }
                            }
                        });
                        // Along with What's New, SHOW_ALL_DEPARTURE is turned on and the other
                        // update flags are cleared before this version's flag is written false.
                        AppPrefs.setBoolean(getApplicationContext(), AppPrefs.PrefKey.SHOW_ALL_DEPARTURE, true);
                        AppPrefs.clearUpdateFlags(getApplicationContext());
                        AppPrefs.setBoolean(getApplicationContext(), getString(R.string.version) + "UPDATE", false);
                    }
                    // On a fresh install the launcher has already cleared the update flag, so only
                    // this posts What's New, and the drawer is opened.
                    boolean isNewUser = AppPrefs.getBoolean(getApplicationContext(), "NEW_USER", true);
                    // NEW_USER defaults to true, so the drawer opens only on the first launch. The
                    // flag is written false right after posting, whether or not the posted
                    // Runnable succeeds.
                    if (isNewUser) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
                                    drawerLayout.openDrawer(Gravity.START);
                                    UiHelper.showWhatsNew(MainActivity.this);
                                } catch (Exception ignored) {
                                }
                            }
                        });
                        AppPrefs.setBoolean(getApplicationContext(), "NEW_USER", false);
                    }
                    // FORCE_UPDATE is checked on every launch, and while it is true the dialog is
                    // shown each time; nothing in this class clears it.
                    if (AppPrefs.getBoolean(getApplicationContext(), AppPrefs.PrefKey.FORCE_UPDATE)) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                UiHelper.showForceUpdateDialog(MainActivity.this);
                            }
                        });
                    }
                } catch (Exception ignored) {
                }
            }
        }).start();
    }

    /**
     * Removes the busArrivalService extra so the same intent does not trigger this again, e.g.
     * when onActivityResult restarts with getIntent(). If stopService is present, it cancels all
     * of this app's notifications and stops BusArrivalService. It then builds a Stop from the
     * mRoute, mStopId and mAgency extras, where a missing extra gives a null field, and opens the
     * prediction screen.
     */
    private void handleBusArrival() {
        try {
            getIntent().removeExtra("busArrivalService");
            if (getIntent().hasExtra("stopService")) {
                ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();

                Intent myService = new Intent(getApplicationContext(), BusArrivalService.class);
                stopService(myService);
            }
            Stop stop = new Stop();
            stop.setRoute(getIntent().getStringExtra("mRoute"));
            stop.setStopId(getIntent().getStringExtra("mStopId"));
            stop.setAgency(getIntent().getStringExtra("mAgency"));
            UiHelper.openPredictionActivity(this, stop);
        } catch (Exception ignored) {
        }
    }

    /**
     * Requests transit messages with the agency from App. If any arrive, it appends a type-7
     * entry, a type-8 heading and one type-9 entry per message to the drawer; type 9 is the layout
     * onItemClick opens by URL.
     */
    private void loadTransitMessages() {
        try {
            messageTask = new TransitMessageTask("ttctransit", App.agency, 18, new TransitMessageTask.MessageListener() {
                @Override
                public void onMessages(final List<TransitMessage> transitMessages) {
                    // A null list releases the task without changing the drawer.
                    if (transitMessages == null) {
                        messageTask.cancel();
                        messageTask = null;
                        return;
                    }
                    try {
                        // An empty list returns early, but the finally block below still cancels
                        // and clears the task, so both empty and non-empty results release it.
                        if (transitMessages.size() == 0) {
                            return;
                        }
                        // The entries are built on the callback's thread; only the insertion is
                        // posted to the UI thread.
                        final List<NavItem> navItems = new ArrayList<>();
                        navItems.add(new NavItem(0, "", null, 7));
                        navItems.add(new NavItem(0, getString(R.string.city_transit_messages), null, 8));
                        for (TransitMessage transitMessage : transitMessages) {
                            navItems.add(new NavItem(transitMessage, 9));
                        }

                        runOnUiThread(new Runnable() {
                                          @Override
                                          public void run() {
                                              if (navAdapter != null) {
                                                  // Adds the entries to the list built in
                                                  // setupNavDrawer. The step is skipped if the adapter
                                                  // was never created.
                                                  navAdapter.insertItems(navItems);
                                              }
                                          }
                                      }
                        );
                    } catch (Exception ignored) {
                    } finally {
                        messageTask.cancel();
                        messageTask = null;
                    }
                }

                @Override
                public void onError(Exception e) {
                    messageTask.cancel();
                    messageTask = null;
                }
            });
            messageTask.execute();
        } catch (Exception ignored) {
        }
    }


    /**
     * Dispatches first on the entry's layout type and, for type-2 rows, on the id given in
     * setupNavDrawer; for example, the row built with id 4 opens the rating flow. A type or id
     * with no case does nothing. The drawer is then closed in every case unless a handler threw
     * first.
     */
    @Override
    public void onItemClick(NavItem clickedItem, View v) {
        try {
            switch (clickedItem.getLayout()) {
                case 9:
                    // Type-9 entries carry the TransitMessage they were built from, and its URL is
                    // opened.
                    UiHelper.openCommonActivity(this, clickedItem.getTransitMessage().getUrl());
                    UiHelper.trackEvent(getApp(), "Button", "Navigation", "Transit Message");
                    break;
                case 10:
                    UiHelper.openCommonActivity(this, "privacy");
                    break;
                case 0:
                    UiHelper.openSettingsActivity(this);
                    UiHelper.trackEvent(getApp(), "Button", "Navigation", "Weather");
                    break;
                case 1:
                    // Sets CHANGE_CITY and replaces this activity with LauncherActivity marked
                    // with hasParent. finish() is called before startActivity, and the transition
                    // is applied afterwards.
                    AppPrefs.setBoolean(this, AppPrefs.PrefKey.CHANGE_CITY, true);
                    Intent i = new Intent(this, LauncherActivity.class);
                    i.putExtra("hasParent", true);
                    finish();
                    startActivity(i);
                    UiHelper.overrideSlideUpTransition(this);
                    break;
                case 6:
                    UiHelper.openMarketPage(this);
                    UiHelper.trackEvent(getApp(), "Button", "Navigation", "New Version Available");
                    break;
                case 2:
                    switch (clickedItem.getId()) {
                        case 6:
                            UiHelper.openCommonActivity(this, "re_check_purchase");
                            UiHelper.trackEvent(getApp(), "Button", "Navigation", "Re-check Purchase");
                            break;
                        case 1:
                            UiHelper.sendFeedbackEmail(this);
                            UiHelper.trackEvent(getApp(), "Button", "Navigation", "Feedback");
                            break;
                        case 4:
                            UiHelper.rateApp(this);
                            UiHelper.trackEvent(getApp(), "Button", "Navigation", "Like");
                            break;
                        case 5:
                            UiHelper.openCommonActivity(this, "remove_ads");
                            UiHelper.trackEvent(getApp(), "Button", "Navigation", "Remove Ads");
                            break;
                        case 12:
                            UiHelper.openCommonActivity(this, "help");
                            UiHelper.trackEvent(getApp(), "Button", "Navigation", "Help");
                            break;
                        case 15:
                            UiHelper.openCommonActivity(this, "invite");
                            UiHelper.trackEvent(getApp(), "Button", "Navigation", "Invite");
                            break;
                        case 2:
                            UiHelper.openCommonActivity(this, "help_improve");
                            UiHelper.trackEvent(getApp(), "Button", "Navigation", "Help Improve");
                            break;
                        case 3:
                            UiHelper.shareApp(this);
                            UiHelper.trackEvent(getApp(), "Button", "Navigation", "Share");
                            break;
                        case 7:
                            UiHelper.openSettingsActivity(this);
                            UiHelper.trackEvent(getApp(), "Button", "Navigation", "Settings");
                            break;
                        case 9:
                            UiHelper.openImageActivity(this);
                            UiHelper.trackEvent(getApp(), "Button", "Navigation", "Offline Maps");
                            break;
                        case 8:
                            UiHelper.openCommonActivity(this, "about");
                            UiHelper.trackEvent(getApp(), "Button", "Navigation", "About");
                            break;
                        case 10:
                            UiHelper.openFacebookPage(this);
                            UiHelper.trackEvent(getApp(), "Button", "Navigation", "Facebook");
                            break;
                        case 11:
                            UiHelper.openTwitterPage(this);
                            UiHelper.trackEvent(getApp(), "Button", "Navigation", "Twitter");
                            break;
                    }
                    break;
            }
            // Reached after every case, so the drawer also closes when the click opened another
            // screen.
            DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
            drawerLayout.closeDrawer(Gravity.START);
        } catch (Exception ignored) {
        }
    }

    /**
     * Opens StopTabbedActivity for one route, passing the route and both colour strings through
     * unchanged as extras, then applies the slide-up transition.
     */
    public void openStopTabs(String mRoute, String mColor, String mOpposite_Color) {
        try {
            Intent stopTabIntent = new Intent(this, StopTabbedActivity.class);
            stopTabIntent.putExtra("mRoute", mRoute);
            stopTabIntent.putExtra("mColor", mColor);
            stopTabIntent.putExtra("mOpposite_Color", mOpposite_Color);
            startActivity(stopTabIntent);
            UiHelper.overrideSlideUpTransition(this);
        } catch (Exception ignored) {
        }
    }

    /**
     * Wraps the base context with Calligraphy so its font handling applies to this activity's
     * inflated views.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * The order matters here. The toolbar is set up before setupNavDrawer uses it, and the tab
     * icons are set after setupWithViewPager has created the tabs from the adapter's page titles.
     */
    public void initViews() {
        try {
            setupToolbar(getString(R.string.app_name), null, false, false, false);
            viewPager = (ViewPager) findViewById(R.id.container);
            viewPager.setAdapter(new TabsPagerAdapter(getSupportFragmentManager()));
            TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
            tabLayout.setupWithViewPager(viewPager);
            setupTabIcons(tabLayout);
            setupNavDrawer(toolbar);
        } catch (Exception ignored) {
        }

    }

    /**
     * Any request code other than 501 gets only the base handling.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Restart the activity to apply the changes
        if (requestCode == 501) {
            try {
                // Finishing and then starting the same intent recreates the screen through
                // onCreate, so the drawer and tabs are rebuilt from the current preferences.
                // Extras already consumed, such as the removed busArrivalService, are not acted on
                // again.
                finish();
                startActivity(getIntent());
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * If the drawer lookup throws, the press falls through to the default back handling.
     */
    @Override
    public void onBackPressed() {
        try {
            final DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
            // An open drawer is only closed; the press does not also go back.
            if (drawerLayout.isDrawerOpen(Gravity.START)) {
                drawerLayout.closeDrawer(Gravity.START);
                return;
            }
        } catch (Exception ignored) {
        }
        super.onBackPressed();
    }

    /**
     * The db_version preference acts as a gate: until it is true, the activity finishes at once
     * and opens LauncherActivity with a fade, skipping all setup. Otherwise the setup order
     * matters: initViews creates navAdapter and starts the weather request before
     * loadTransitMessages, whose callback inserts into that adapter.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            boolean isDatabaseCopied = AppPrefs.getBoolean(this, getString(R.string.db_version));
            if (!isDatabaseCopied) {
                finish();
                Intent intent = new Intent(this, LauncherActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            } else {
                setContentView(R.layout.activity_main);
                initViews();
                runStartupChecks();
                loadTransitMessages();
                // Only a launch with extras that include busArrivalService is forwarded to the
                // prediction screen.
                if (getIntent().getExtras() != null) {
                    if (getIntent().hasExtra("busArrivalService")) {
                        handleBusArrival();
                    }
                }

            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Cancels any pending weather or message task. Each callback clears its own field, so a field
     * is non-null here only while its task is still pending.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            viewPager = null;
            toolbar = null;
            if (weatherTask != null) {
                weatherTask.cancel();
                weatherTask = null;
            }
            if (messageTask != null) {
                messageTask.cancel();
                messageTask = null;
            }
        } catch (Exception ignored) {
        }
    }


    /**
     * Supplies the pager's pages. The page count comes from the tabs_tabbedFragment string array,
     * while getItem and getPageTitle handle positions 0 to 3.
     */
    public class TabsPagerAdapter extends FragmentPagerAdapter {
        String[] tabTitles;

        public TabsPagerAdapter(FragmentManager fm) {
            super(fm);
            // The titles are read once, when the adapter is constructed.
            tabTitles = getResources().getStringArray(R.array.tabs_tabbedFragment);
        }

        /**
         * FragmentPagerAdapter calls this only when it holds no fragment for the position, so a
         * new fragment is created each time it is called.
         */
        @Override
        public Fragment getItem(int position) {
            BaseFragment frag = null;
            switch (position) {
                case 0:
                    frag = new FavoriteFragment();
                    break;
                case 1:
                    frag = new RouteFragment();
                    break;
                case 2:
                    frag = new NearbyFragment();
                    break;
                case 3:
                    frag = new MoreFragment();
                    break;
            }
            return frag;
        }

        /**
         * The count follows the array's length, so it has to stay in step with the cases in
         * getItem.
         */
        @Override
        public int getCount() {
            return tabTitles.length;
        }

        /**
         * Position n maps to tabTitles[n] for n from 0 to 3; setupWithViewPager uses these values
         * as the tab labels.
         */
        @Override
        public CharSequence getPageTitle(int position) {
            CharSequence title = null;
            switch (position) {
                case 0:
                    title = tabTitles[0];
                    break;
                case 1:
                    title = tabTitles[1];
                    break;
                case 2:
                    title = tabTitles[2];
                    break;
                case 3:
                    title = tabTitles[3];
                    break;
            }
            return title;
        }
    }
}

/*
 * Runs the app's first screen, which prepares local data and then hands off to MainActivity.
 * onCreate first calls runStartupChecks, which creates the local tables once, moves favourites
 * into the database when an old version flag asks for it, records whether the user is new or
 * updating, and starts a background device-status request. It then asks for storage permission,
 * and only once that is granted does initAgencyData copy the bundled database on a worker thread
 * and open the main screen. Separately, onCreate binds the Play billing service, and its
 * connection callback checks owned in-app items to set or clear the premium flag.
 */
package com.mellavio.ttctransit.Activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v4.app.ActivityCompat;

import com.android.vending.billing.IInAppBillingService;
import com.mellavio.transitprediction.DeviceStatusTask;
import com.mellavio.transitprediction.Model.Agency;
import com.mellavio.transitprediction.Model.DeviceStatus;
import com.mellavio.ttctransit.App;
import com.mellavio.ttctransit.R;
import com.mellavio.ttctransit.Util.AppPrefs;
import com.mellavio.ttctransit.Util.UiHelper;
import com.mellavio.ttctransit.base.BaseActivity;
import com.mellavio.ttctransit.db.DatabaseHelper2;
import com.mellavio.ttctransit.model.Stop;
import com.mellavio.ttctransit.fragment.InviteFragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class LauncherActivity extends BaseActivity {
    /**
     * Request code for the storage permission request; onRequestPermissionsResult ignores results
     * carrying any other code.
     */
    int permissionRequestCode = 100;
    /**
     * Set only while the billing service is connected and cleared on disconnect; onDestroy uses it
     * to decide whether to unbind.
     */
    private IInAppBillingService billingService;
    /**
     * Assigned in onCreate before bindService is called, so it is already set when the connection
     * callback runs checkPremiumPurchase.
     */
    private String removeAdsPurchaseId;
    /**
     * Holds the running task; success and error clear it, but cancellation leaves it set.
     */
    private DeviceStatusTask deviceStatusTask;

    ServiceConnection billingConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name,
                                       IBinder service) {
            billingService = IInAppBillingService.Stub.asInterface(service);
            // Purchases are checked again every time the service connects, not only on the first
            // connection.
            checkPremiumPurchase();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            billingService = null;
        }
    };

    /**
     * Sends the invite built by InviteFragment.createInvite for a fresh install or an update, and
     * stores a non-null result through InviteFragment.storeDeviceStatus. Any exception, whether
     * from building the task or from storing the result, is swallowed, so startup carries on
     * regardless.
     */
    private void loadDeviceStatus(boolean isFreshInstall) {
        try {
            deviceStatusTask = new DeviceStatusTask(InviteFragment.createInvite(this, isFreshInstall), new DeviceStatusTask.DeviceStatusCallback() {
                @Override
                public void onSuccess(DeviceStatus deviceStatus) {
                    try {
                        deviceStatusTask = null;
                        if (deviceStatus != null) {
                            InviteFragment.storeDeviceStatus(getApplicationContext(), deviceStatus);
                        }
                    } catch (Exception e) {
                    }
                }

                @Override
                public void onError() {
                    deviceStatusTask = null;
                }

                @Override
                public void onCancelled() {
                }
            });
            // The thread-pool executor lets this task run alongside other AsyncTasks instead of
            // queueing behind them on the serial default executor.
            deviceStatusTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (Exception e) {

        }
    }

    /**
     * Returns false only when it has just copied favourites. Example: with db_versions {"a","b"}
     * and MyPref holding b=false, "a" is read with the default true and skipped; at "b" the
     * favourites are copied, "b" is removed and false is returned. Only the first key found false
     * is handled. An exception inside the loop moves on to the next key, and an outer exception
     * returns true.
     */
    private boolean migrateIfRequired() {
        try {
            SharedPreferences preferences = getSharedPreferences("MyPref", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            String[] db_versions = getResources().getStringArray(R.array.db_versions);
            if (db_versions != null && db_versions.length > 0) {
                for (String v : db_versions) {
                    // A key that is missing reads as true, so only a key explicitly stored as
                    // false triggers the copy.
                    boolean versionFound = preferences.getBoolean(v, true);
                    try {
                        if (!versionFound) {
                            List<Stop> favourites = getSettings().getFavourites();
                            if (favourites.size() > 0) {
                                for (Stop stop : favourites) {
                                    getDatabase().addFavorite(stop, stop.getTitle());
                                }
                            }
                            // Removing the key makes the next read return the default true, so the
                            // same favourites are not copied a second time.
                            editor.remove(v);
                            editor.apply();
                            // Once this flag is true, runStartupChecks stops calling this method
                            // on later launches.
                            AppPrefs.setBoolean(LauncherActivity.this, AppPrefs.PrefKey.MIGRATION_REQUIRED, true);
                            return false;
                        } else {
                            continue;
                        }
                    } catch (Exception ignored) {

                    }
                }
            }
            return true;
        } catch (Exception ignored) {
            return true;
        }


    }

    /**
     * Runs on a plain thread so the asset copy stays off the UI thread. The db_version flag is
     * false while the copy runs and becomes true only after the copy succeeds and the agency is
     * saved. Any failure leaves that flag false, ends the update state in App, shows a toast, and
     * keeps the launcher open.
     */
    private void initAgencyData() {
        try {
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        App app = ((App) getApplication());
                        app.onDatabaseUpdateStarted();
                        AppPrefs.setBoolean(getApplicationContext(), getString(R.string.db_version), false);
                        boolean result = DatabaseHelper2.copyDatabaseFromAssets(getApplicationContext());
                        if (result) {
                            Agency agency = new Agency();
                            agency.setDbVersion(1);
                            agency.setCity("Toronto");
                            agency.setLat("43.6532");
                            agency.setLon("-79.3832");
                            agency.setRegionTitle("Ontario");
                            agency.setTag("ttc");
                            agency.setTitle("Toronto Transit Commission");
                            agency.setTwitterId("ttcnotices");
                            agency.setWeatherCity("Toronto,CA");
                            List<Agency.AgencyMap> maps = new ArrayList<>();
                            maps.add(new Agency.AgencyMap("Subway", "ttc_subway"));
                            maps.add(new Agency.AgencyMap("Bus", "ttc_bus"));
                            maps.add(new Agency.AgencyMap("Streetcar", "ttc_streetcar"));
                            agency.setMaps(maps);

                            // Save to preference if not already there
                            if (AppPrefs.getString(getApplicationContext(), AppPrefs.PrefKey.AGENCY).equals("")) {
                                boolean success = AppPrefs.saveAgency(getApplicationContext(), agency);
                                if (!success) {
                                    // Thrown so the catch below runs; because of this, db_version
                                    // stays false and MainActivity is never opened.
                                    throw new Exception("Problem with setting up agency");
                                }
                            }

                            AppPrefs.setBoolean(getApplicationContext(), getString(R.string.db_version), true);
                            app.onDatabaseUpdateFinished();
                            // Indexes are created and favourites restored only after the update is
                            // marked finished in App.
                            LauncherActivity.this.getSettings().createIndexes();
                            getDatabase().restoreFavorites(getSettings());
                            finish();
                            startActivity(new Intent(LauncherActivity.this, MainActivity.class));
                            UiHelper.overrideZoomInTransition(LauncherActivity.this);
                        } else
                            throw new Exception("Problem with copying the database");
                    } catch (Exception ex) {
                        // A failed setup opens the transit database again and tells the user.
                        ((App) getApplication()).onDatabaseUpdateFinished();
                        // Toasts need the UI thread, and this code is running on the worker
                        // thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                UiHelper.showToast(getApplicationContext(), R.string.server_error);
                            }
                        });
                    }
                }
            });
            thread.start();
        } catch (Exception e) {

        }
    }

    /**
     * Asks billing API version 3 for owned "inapp" items with no continuation token. A
     * RESPONSE_CODE of 0 means the data lists are valid, and each entry's JSON is checked for a
     * productId equal to removeAdsPurchaseId. A match sets premium and returns at once. A missing
     * match, a non-zero code or any exception, including a null billingService, falls through to
     * the revoke step below.
     */
    private void checkPremiumPurchase() {
        try {
            Bundle ownedItems = billingService.getPurchases(3, getPackageName(), "inapp", null);
            int response = ownedItems.getInt("RESPONSE_CODE");
            if (response == 0) {
                ArrayList<String> purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                if (purchaseDataList != null && purchaseDataList.size() > 0) {
                    for (int i = 0; i < purchaseDataList.size(); ++i) {
                        String purchaseData = purchaseDataList.get(i);
                        JSONObject jsonPurchaseData = new JSONObject(purchaseData);
                        String productId = jsonPurchaseData.getString("productId");
                        if (productId.equals(removeAdsPurchaseId)) {
                            AppPrefs.setBoolean(LauncherActivity.this, AppPrefs.PrefKey.IS_PREMIUM, true);
                            App.setPremium(true);
                            return;
                        }
                    }
                }
            }
        } catch (RemoteException e) {

        } catch (Exception e) {

        }
        // Premium granted through an invite is kept even when no purchase is found.
        if (!AppPrefs.getBoolean(LauncherActivity.this, AppPrefs.PrefKey.IS_PREMIUM_INVITE)) {
            App.setPremium(false);
            AppPrefs.setBoolean(LauncherActivity.this, AppPrefs.PrefKey.IS_PREMIUM, false);
        }

    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets Calligraphy apply its fonts to this activity's views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    public void runStartupChecks() {
        try {
            // Initializing local database
            if (!AppPrefs.getBoolean(LauncherActivity.this, AppPrefs.PrefKey.LOCAL_DATABASE_EXIST)) {
                try {
                    getDatabase().createTables();
                    AppPrefs.setBoolean(LauncherActivity.this, AppPrefs.PrefKey.LOCAL_DATABASE_EXIST, true);
                } catch (Exception e) {

                }
            }

            // Handling migration if required
            boolean databaseMigrated = !AppPrefs.getBoolean(LauncherActivity.this, AppPrefs.PrefKey.MIGRATION_REQUIRED) ? migrateIfRequired() : true;

            // The value is false only when migrateIfRequired just copied favourites, which marks
            // an existing user. When MIGRATION_REQUIRED is already set, migration is skipped and
            // the value is true.
            if (!databaseMigrated) {
                // Existing user
                AppPrefs.setBoolean(getApplicationContext(), "NEW_USER", false);
                AppPrefs.setBoolean(LauncherActivity.this, AppPrefs.PrefKey.MIGRATION_REQUIRED, true);
                UiHelper.trackEvent(getApp(), "App", "Update", getString(R.string.version));
                loadDeviceStatus(false);
            } else {
                // FRESH_INSTALL unset means this is the first launch with no migration, so every
                // first-run flag is written here.
                if (!AppPrefs.getBoolean(LauncherActivity.this, AppPrefs.PrefKey.FRESH_INSTALL)) {

                    // New User
                    UiHelper.trackEvent(getApp(), "App", "Install", "New");
                    AppPrefs.setBoolean(LauncherActivity.this, AppPrefs.PrefKey.FRESH_INSTALL, true);
                    AppPrefs.setBoolean(LauncherActivity.this, AppPrefs.PrefKey.MIGRATION_REQUIRED, true);
                    // The key is the version string with "UPDATE" appended, set false for this
                    // version.
                    AppPrefs.setBoolean(getApplicationContext(), getString(R.string.version) + "UPDATE", false);
                    AppPrefs.setBoolean(LauncherActivity.this, AppPrefs.PrefKey.INVITE_USER_TYPE, true);
                    loadDeviceStatus(true);
                } else {
                    UiHelper.trackEvent(getApp(), "App", "Update", getString(R.string.version));
                    AppPrefs.setBoolean(getApplicationContext(), "NEW_USER", false);
                    AppPrefs.setBoolean(LauncherActivity.this, AppPrefs.PrefKey.MIGRATION_REQUIRED, true);
                    loadDeviceStatus(false);
                }
            }

            // Called after the user-type flags are written, because it may start the database copy
            // and finish this activity.
            checkStoragePermission();
        } catch (Exception e) {

        }
    }

    /**
     * If the permission is already granted, the copy starts at once. Otherwise the request's
     * result arrives in onRequestPermissionsResult, which decides whether to continue.
     */
    public void checkStoragePermission() {
        int accessStoragePermission = ActivityCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE");
        if (accessStoragePermission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, permissionRequestCode);
        } else {
            initAgencyData();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_launcher);
            setStatusBarColor(getResources().getColor(R.color.redPrimaryDark));
            runStartupChecks();
            removeAdsPurchaseId = getString(R.string.purchaseid_remove_ads);
            Intent serviceIntent =
                    new Intent("com.android.vending.billing.InAppBillingService.BIND");
            serviceIntent.setPackage("com.android.vending");
            // BIND_AUTO_CREATE starts the service if needed, and the connection result arrives in
            // billingConnection.
            bindService(serviceIntent, billingConnection, Context.BIND_AUTO_CREATE);
        } catch (Exception e) {

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unbinds only when a connection was made, since billingService is non-null only between
        // connect and disconnect.
        if (billingService != null) {
            unbindService(billingConnection);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == permissionRequestCode) {
            // Exactly one permission was requested, so one granted result is required. An empty
            // array, as from an interrupted request, counts as denial, which shows a toast and
            // leaves the database uncopied.
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                initAgencyData();
            } else {
                UiHelper.showToast(getApplicationContext(), R.string.require_access_database);
            }
        }
    }
}

package com.mellavio.ttctransit.Util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.mellavio.transitprediction.Model.Agency;
import com.mellavio.ttctransit.App;
import com.mellavio.ttctransit.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.Calendar;
import java.util.List;

/**
 * This class provides method to get, save and update all shared preferences used within application.
 */
public class AppPrefs {

    /**
     * Each constant's name, via toString(), is the stored key, so renaming a constant orphans
     * values already saved under the old name. A key must be read with the type it was written
     * with, because SharedPreferences throws ClassCastException on a mismatch.
     */
    public enum PrefKey {
        LOCAL_DATABASE_EXIST, DATABASE_EXIST, DATABASE_VERSION,
        AGENCY, AGENCY_TITLE, AGENCY_CITY, AGENCY_REGION, LAST_LATITUDE, LAST_LONGITUDE, CHANGE_CITY,
        NEW_VERSION_AVAILABLE, NEW_VERSION_DIALOG,
        VERSION_CHECK_DATE, TWITTER_ID, TWITTER_AVAILABLE, WEATHER_CITY, MAPS_JSON, OFFLINE_AGENCY_LIST, TEMPERATURE,
        REFRESH_TRANSIT_DATA, CHECK_VERSION, AUTO_REFRESH_DATABASE, MAPS_NOT_AVAILABLE, FIRST_MAP_NAME, FORCE_UPDATE, IS_PREMIUM, COUNTER,
        GROUP_NEARBY, APP_THEME, COUNTER_PREDICTION, ALARM_TONE, SHOW_ALL_DEPARTURE, MIGRATION_REQUIRED,
        FRESH_INSTALL, SELECTED_LINE, SELECTED_STOP, SELECTED_DIRECTION, SELECTED_LINE_VALUE, SELECTED_STOP_VALUE, SELECTED_DIRECTION_VALUE,
        AUTO_REFRESH_INTERVAL, PREDICTION_LAYOUT,
        CODE_ALLOWED, ICODE, DEVICE_ID, INSTALLS, IS_PREMIUM_INVITE, ALARM_VOICE_COUNTDOWN, INVITE_USER_TYPE,
        HELP_FAVORITE, HELP_PREDICTION, HELP_BUS_LOCATION, APP_RATED
    }



    /**
     * A missing key yields an empty string, never null.
     */
    public static String getString(Context context, PrefKey key) {
        return getString(context, key.toString());
    }

    /**
     * Get a string preference value for provided key
     *
     * @param context  Context to get access to preferences
     * @param key      the key for which value needs to be retrieved
     * @param _default Default string value that method will return in case value not exist for provided key
     * @return A string preference value
     */
    public static String getString(Context context, PrefKey key, String _default) {
        return getString(context, key.toString(), _default);
    }

    /**
     * Get a string preference value for provided key
     *
     * @param context Context to get access to preferences
     * @param key     the key for which value needs to be retrieved
     * @return A string value for provided key
     */
    public static String getString(Context context, String key) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, "");
    }

    /**
     * Only this overload lets a caller tell a missing key apart from an empty value, by passing
     * its own default such as null.
     */
    public static String getString(Context context, String key, String _default) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, _default);
    }

    /**
     * Clear all the flags flags related to automatic version  check and new version available
     *
     * @param context context of activity/service to execute operation on
     */
    public static void clearUpdateFlags(Context context) {
        // The flags are written as false rather than removed, so reads that default to true still
        // see false after this call.
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean(PrefKey.NEW_VERSION_AVAILABLE.toString(), false);
        editor.putBoolean(PrefKey.FORCE_UPDATE.toString(), false);
        editor.putBoolean(PrefKey.NEW_VERSION_DIALOG.toString(), false);
        // apply() updates the in-memory values at once and writes to disk in the background
        // without reporting failure.
        editor.apply();
    }

    /**
     * Save int preference value for provided key
     *
     * @param context Context to get access to preferences
     * @param key     the key for which value needs to be saved
     * @param value   int value to save for provided key
     */
    public static void setInt(Context context, PrefKey key, int value) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putInt(key.toString(), value);
        editor.apply();
    }

    /**
     * Save long preference value for provided key
     *
     * @param context Context to get access to preferences
     * @param key     the key for which value needs to be saved
     * @param value   long value to save for provided key
     */
    public static void setLong(Context context, PrefKey key, long value) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putLong(key.toString(), value);
        editor.apply();
    }


    /**
     * An empty id counts as absent. When absent, only the flag is cleared and an earlier
     * TWITTER_ID stays stored, so readers must check TWITTER_AVAILABLE first.
     */
    private static void saveTwitter(Agency agency, SharedPreferences.Editor editor) {
        if (agency.getTwitterId() != null && agency.getTwitterId().length() > 0) {
            editor.putString(PrefKey.TWITTER_ID.toString(), agency.getTwitterId());
            editor.putBoolean(PrefKey.TWITTER_AVAILABLE.toString(), true);
        } else
            editor.putBoolean(PrefKey.TWITTER_AVAILABLE.toString(), false);
    }

    /**
     * Save the agency information in preference file of application
     *
     * @param context Context to get access to preferences
     * @param agency  Agency information to save
     * @return true if agency was saved successfully otherwise false
     */
    public static boolean saveAgency(Context context, Agency agency) {
        // All values go into one editor and reach storage together in the final apply(). If a
        // getter throws before that, nothing is written and false is returned. Only an exception
        // after App.setAgencyTag could leave that tag changed while storage is not.
        try {
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
            editor.putString(PrefKey.AGENCY.toString(), agency.getTag());
            editor.putString(PrefKey.AGENCY_CITY.toString(), agency.getCity());
            editor.putString(PrefKey.AGENCY_REGION.toString(), agency.getRegionTitle());
            editor.putString(PrefKey.AGENCY_TITLE.toString(), agency.getTitle());
            editor.putString(PrefKey.LAST_LATITUDE.toString(), agency.getLat());
            editor.putString(PrefKey.LAST_LONGITUDE.toString(), agency.getLon());
            editor.putString(PrefKey.WEATHER_CITY.toString(), agency.getWeatherCity());
            // Every agency save resets the alarm tone to the system notification sound, replacing
            // any earlier choice.
            editor.putString(PrefKey.ALARM_TONE.toString(), "content://settings/system/notification_sound");
            editor.putInt(PrefKey.DATABASE_VERSION.toString(), agency.getDbVersion());
            saveTwitter(agency, editor);
            saveMaps(agency, editor);
            // The next version check is due three days from now, stored as epoch milliseconds.
            // Saved at 1,000,000 ms, it holds 1,000,000 + 259,200,000 = 260,200,000.
            Calendar nextVersionCheck = Calendar.getInstance();
            nextVersionCheck.add(Calendar.DATE, 3);
            editor.putLong(PrefKey.VERSION_CHECK_DATE.toString(), nextVersionCheck.getTime().getTime());
            App.setAgencyTag(agency.getTag());
            editor.putBoolean(PrefKey.DATABASE_EXIST.toString(), true);
            // This key comes from a string resource rather than PrefKey, so changing the resource
            // text changes the key.
            editor.putBoolean(context.getString(R.string.db_version), true);
            editor.apply();
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * Get a boolean preference value for provided key
     *
     * @param context  Context to get access to preferences
     * @param key      the key for which value needs to be retrieved
     * @param _default Default boolean value that method will return in case value not exist for provided key
     * @return A boolean value for provided key
     */
    public static boolean getBoolean(Context context, PrefKey key, boolean _default) {
        return getBoolean(context, key.toString(), _default);
    }

    /**
     * Get a boolean preference value for provided key
     *
     * @param context  Context to get access to preferences
     * @param key      the key for which value needs to be retrieved
     * @param _default Default boolean value that method will return in case value not exist for provided key
     * @return A boolean value for provided key
     */
    public static boolean getBoolean(Context context, String key, boolean _default) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, _default);
    }

    /**
     * Get a AgencyMap preference value for provided key
     *
     * @param context Context to get access to preferences
     * @param key     the key for which value needs to be retrieved
     * @return The list of agency maps stored for provided key, or null if none is stored
     */
    public static List<Agency.AgencyMap> getAgencyMaps(Context context, PrefKey key) {
        // Gson returns null for an empty string. So the "" that saveMaps writes when there are no
        // maps also gives null here, just as a missing key does.
        String json = PreferenceManager.getDefaultSharedPreferences(context).getString(key.toString(), null);
        if (json != null) {
            return new Gson().fromJson(json, new TypeToken<List<Agency.AgencyMap>>() {
            }.getType());
        } else {
            return null;
        }
    }

    /**
     * Save string preference value for provided key
     *
     * @param context Context to get access to preferences
     * @param key     the key for which value needs to be saved
     * @param value   string value to save for provided key
     */
    public static void setString(Context context, PrefKey key, String value) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString(key.toString(), value);
        editor.apply();
    }

    /**
     * Save boolean preference value for provided key
     *
     * @param context Context to get access to preferences
     * @param key     the key for which value needs to be saved
     * @param value   boolean value to save for provided key
     */
    public static void setBoolean(Context context, PrefKey key, boolean value) {
        setBoolean(context, key.toString(), value);
    }

    /**
     * Save boolean preference value for provided key
     *
     * @param context Context to get access to preferences
     * @param key     the key for which value needs to be saved
     * @param value   boolean value to save for provided key
     */
    public static void setBoolean(Context context, String key, boolean value) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    /**
     * Save agency maps information in preferences in JSON format
     *
     * @param agency Agency information
     * @param editor Shared preferences editor to apply operation on
     */
    private static void saveMaps(Agency agency, SharedPreferences.Editor editor) {
        // A null or empty list sets the JSON and first-map name to "", so maps from a previously
        // saved agency do not survive. FIRST_MAP_NAME is the first element in the agency's own
        // list order.
        if (agency.getMaps() != null && agency.getMaps().size() > 0) {
            Gson gson = new Gson();
            editor.putString(PrefKey.MAPS_JSON.toString(), gson.toJson(agency.getMaps()));
            editor.putString(PrefKey.FIRST_MAP_NAME.toString(), agency.getMaps().get(0).getName());
            editor.putBoolean(PrefKey.MAPS_NOT_AVAILABLE.toString(), false);
        } else {
            editor.putBoolean(PrefKey.MAPS_NOT_AVAILABLE.toString(), true);
            editor.putString(PrefKey.FIRST_MAP_NAME.toString(), "");
            editor.putString(PrefKey.MAPS_JSON.toString(), "");
        }
    }

    /**
     * Get a boolean preference value for provided key
     *
     * @param context Context to get access to preferences
     * @param key     the key for which value needs to be retrieved
     * @return A boolean value for provided key
     */
    public static boolean getBoolean(Context context, String key) {
        // A missing key reads as false.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, false);
    }

    /**
     * Get a boolean preference value for provided key
     *
     * @param context Context to get access to preferences
     * @param key     the key for which value needs to be retrieved
     * @return A boolean value for provided key
     */
    public static boolean getBoolean(Context context, PrefKey key) {
        return getBoolean(context, key.toString());
    }

    /**
     * Increment the int preference value for provided key
     *
     * @param context Context to get access to preferences
     * @param key     the key for which value needs to be incremented
     * @return The incremented value
     */
    public static int incrementInt(Context context, PrefKey key) {
        SharedPreferences defaultPref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = defaultPref.edit();
        // A missing key counts as 0, so the first call returns 1. At Integer.MAX_VALUE the sum
        // wraps to Integer.MIN_VALUE.
        int value = defaultPref.getInt(key.toString(), 0) + 1;
        editor.putInt(key.toString(), value);
        editor.apply();
        return value;
    }

    /**
     * Get a int preference value for provided key
     *
     * @param context Context to get access to preferences
     * @param key     the key for which value needs to be retrieved
     * @return An int value for provided key
     */
    public static int getInt(Context context, PrefKey key) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(key.toString(), 0);
    }

    /**
     * Get a long preference value for provided key
     *
     * @param context Context to get access to preferences
     * @param key     the key for which value needs to be retrieved
     * @return long value for provided key
     */
    public static long getLong(Context context, PrefKey key) {
        // A missing key gives 0 here, as it does in getInt.
        return PreferenceManager.getDefaultSharedPreferences(context).getLong(key.toString(), 0L);
    }
}

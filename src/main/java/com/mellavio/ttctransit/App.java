/*
 * Initializes process-wide state once at startup and exposes it through static fields that screens
 * read directly. onCreate opens both database helpers and copies the theme, agency and premium
 * flag from preferences. The static setters change only these in-memory copies, so callers persist
 * to preferences themselves.
 */
package com.mellavio.ttctransit;

import android.app.Application;

import com.google.android.gms.analytics.Tracker;
import com.mellavio.ttctransit.Util.AppPrefs;
import com.mellavio.ttctransit.db.DatabaseHelper;
import com.mellavio.ttctransit.db.DatabaseHelper2;

/**
 * Holds the app-wide state that screens read statically: both databases, the chosen theme, the
 * agency tag and whether ads are removed.
 */
public class App extends Application {
    public static DatabaseHelper databaseHelper;
    public static DatabaseHelper2 databaseHelper2;
    public static String themeName = "";
    public static String agency = "";
    /**
     * Read at startup, and changed after a purchase through setPremium.
     */
    public static boolean isPremium;

    private Tracker tracker;

    @Override
    public void onCreate() {
        super.onCreate();
        databaseHelper = new DatabaseHelper(this);
        databaseHelper2 = new DatabaseHelper2(this);
        themeName = AppPrefs.getString(this, AppPrefs.PrefKey.APP_THEME);
        agency = AppPrefs.getString(this, AppPrefs.PrefKey.AGENCY);
        isPremium = AppPrefs.getBoolean(this, AppPrefs.PrefKey.IS_PREMIUM);
    }

    public static void setPremium(boolean premium) {
        isPremium = premium;
    }

    public static void setAgencyTag(String tag) {
        agency = tag;
    }

    public static void setAppTheme(String theme) {
        themeName = theme;
    }

    /**
     * The transit database file is replaced during a copy, so the open helper lets go of it and
     * a new one opens the fresh file afterwards.
     */
    public void onDatabaseUpdateStarted() {
        // Closing first releases the file so that it can be replaced. Until
        // onDatabaseUpdateFinished runs, databaseHelper2 holds a closed helper.
        databaseHelper2.close();
    }

    public void onDatabaseUpdateFinished() {
        databaseHelper2 = new DatabaseHelper2(this);
    }

    public synchronized Tracker getTracker() {
        // Created lazily on first request; synchronized so that concurrent first calls share one
        // instance.
        if (tracker == null) {
            tracker = new Tracker();
        }
        return tracker;
    }
}

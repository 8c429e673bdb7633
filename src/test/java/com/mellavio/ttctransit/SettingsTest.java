/*
 * Checks the settings screen reached from MainActivity. Each test opens it through
 * UiHelper.openSettingsActivity, builds the started SettingsActivity with Robolectric, and finds
 * its PreferenceFragment by the tag "settings". Changes are made through the preference objects
 * and then checked where they take effect: in the resolved theme color, in AppPrefs, and on the
 * prediction and nearby screens. setUp gives each test a first-start MainActivity.
 */
package com.mellavio.ttctransit;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;
import android.preference.SwitchPreference;
import android.support.design.widget.TabLayout;
import android.util.TypedValue;
import android.widget.TextView;

import com.mellavio.ttctransit.Activity.*;
import com.mellavio.ttctransit.Util.AppPrefs;
import com.mellavio.ttctransit.Util.UiHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static com.mellavio.ttctransit.Util.AppPrefs.PrefKey.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends AppTestBase {
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        main = AppRun.firstStart();
    }

    private static PreferenceFragment settings(Activity screen) {
        return (PreferenceFragment) screen.getFragmentManager().findFragmentByTag("settings");
    }

    private static int primaryColor(Activity screen) {
        TypedValue value = new TypedValue();
        screen.getTheme().resolveAttribute(R.attr.primaryColor, value, true);
        // Because resolveRefs is true, data holds the resolved color int, which can be compared
        // with getColor.
        return value.data;
    }

    @Test
    public void summariesAndThemeRecreatingTheScreens() throws Exception {
        // The value is stored before the screen opens, so the summary must come from the stored
        // value when the screen is created.
        AppPrefs.setString(main, TEMPERATURE, "Fahrenheit");
        UiHelper.openSettingsActivity(main);
        Intent opened = shadowOf(main).getNextStartedActivity();
        ActivityController<SettingsActivity> screen = Robolectric.buildActivity(SettingsActivity.class, opened).setup();
        PreferenceFragment fragment = settings(screen.get());
        assertEquals("Fahrenheit", fragment.findPreference("TEMPERATURE").getSummary());
        // On a first start the theme summary reads Red.
        assertEquals("Red", fragment.findPreference("APP_THEME").getSummary());

        ((ListPreference) fragment.findPreference("APP_THEME")).setValue("Green");
        AppRun.waitFor(() -> true);
        int green = main.getResources().getColor(R.color.greenPrimary);
        assertEquals(green, primaryColor(screen.get()));
        // The fragment is looked up again instead of reusing the one above, because the theme
        // change recreates the screen.
        assertEquals("Green", settings(screen.get()).findPreference("APP_THEME").getSummary());
        screen.get().onBackPressed();
        // main receives the cancelled result, and the MainActivity it starts next resolves the
        // green color.
        shadowOf(main).receiveResult(opened, Activity.RESULT_CANCELED, null);
        assertEquals(green, primaryColor(AppRun.startNext(main, MainActivity.class)));
    }

    @Test
    public void helpSwitchStartsOffOnEveryVisitAndOneTapReArmsTheHelpCards() throws Exception {
        AppPrefs.PrefKey[] help = {HELP_FAVORITE, HELP_PREDICTION, HELP_BUS_LOCATION};
        // Two visits show that the switch is off each time, even after it was turned on during the
        // previous visit.
        for (int visit = 0; visit < 2; visit++) {
            for (AppPrefs.PrefKey key : help) {
                // All three help flags are cleared first, so the check after setChecked proves
                // that the switch set them again.
                AppPrefs.setBoolean(main, key, false);
            }
            UiHelper.openSettingsActivity(main);
            ActivityController<SettingsActivity> screen = Robolectric.buildActivity(SettingsActivity.class,
                    shadowOf(main).getNextStartedActivity()).setup();
            SwitchPreference showHelp = (SwitchPreference) settings(screen.get()).findPreference("SHOW_HELP");
            assertFalse(showHelp.isChecked());
            showHelp.setChecked(true);
            for (AppPrefs.PrefKey key : help) {
                assertTrue(key.name(), AppPrefs.getBoolean(main, key));
            }
            // The screen is torn down so the next visit builds a fresh one.
            screen.pause().stop().destroy();
        }
    }

    @Test
    public void layoutDeparturesAndGroupingTakeEffectWhereRead() throws Exception {
        UiHelper.openSettingsActivity(main);
        PreferenceFragment fragment = settings(AppRun.startNext(main, SettingsActivity.class));
        ((ListPreference) fragment.findPreference("PREDICTION_LAYOUT")).setValue("0");
        ((SwitchPreference) fragment.findPreference("SHOW_ALL_DEPARTURE")).setChecked(false);
        ((SwitchPreference) fragment.findPreference("GROUP_NEARBY")).setChecked(true);

        // Stop 10701 on route 504, looked up in App.databaseHelper2, opens the prediction screen,
        // which reads the new settings.
        UiHelper.openPredictionActivity(main, App.databaseHelper2.getStopByIdAndRoute("10701", "504"));
        PredictionActivity prediction = AppRun.startNext(main, PredictionActivity.class);
        AppRun.waitFor(() -> prediction.findViewById(R.id.btnShowAllDepartures) != null);
        // the detailed layout shows the later minutes bare, the simple one as "16, 25 min"
        assertFalse(((TextView) prediction.findViewById(R.id.txtMinutes)).getText().toString().endsWith("min"));

        // A last known GPS position is set on main's location manager before the nearby tab at
        // index 2 is selected, so the nearby list is built around it.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(43.6454);
        here.setLongitude(-79.3952);
        shadowOf(main.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(2).select();
        // A one-element array lets the lambda hand out the header it finds.
        TextView[] header = new TextView[1];
        AppRun.waitFor(() -> main.findViewById(R.id.listNearby) != null
                && (header[0] = (TextView) main.findViewById(R.id.listNearby).findViewById(R.id.txtHeader)) != null);
        assertEquals("501 - Queen", header[0].getText().toString());
    }
}

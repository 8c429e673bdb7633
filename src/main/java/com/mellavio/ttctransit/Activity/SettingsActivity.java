/*
 * Shows the app's settings screen and keeps it in step with stored preferences. The activity
 * resets the SHOW_HELP flag, inflates the layout and toolbar, and closes itself if any of that
 * throws. SettingsFragment loads the preference XML and fills the summaries of the temperature,
 * weather city and theme entries once. After that it listens for changes only while it is resumed.
 * A theme change recreates the activity and passes the chosen entry to App, and turning help on
 * re-enables three help flags.
 */
package com.mellavio.ttctransit.Activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.SwitchPreference;
import android.view.MenuItem;

import com.mellavio.ttctransit.App;
import com.mellavio.ttctransit.R;
import com.mellavio.ttctransit.Util.AppPrefs;
import com.mellavio.ttctransit.Util.UiHelper;
import com.mellavio.ttctransit.base.BaseActivity;

public class SettingsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            // SHOW_HELP is cleared each time the screen is created, before the preferences are
            // inflated.
            AppPrefs.setBoolean(SettingsActivity.this,"SHOW_HELP",false);
            setContentView(R.layout.activity_settings);
            setupToolbar("Settings",null,true,false,true);
            setTitleText("Settings");
        } catch (Exception ex) {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        UiHelper.overrideZoomInTransition(this);
        super.onBackPressed();
    }


    public static class SettingsFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            try {
                addPreferencesFromResource(R.xml.settings);
                // Passing null works because the handler reads values only from the Preference
                // found by key, never from its SharedPreferences argument.
                onSharedPreferenceChanged(null, "TEMPERATURE");
                onSharedPreferenceChanged(null, "WEATHER_CITY");
                onSharedPreferenceChanged(null, "APP_THEME");
            } catch (Exception ex) {}
        }

        @Override
        public void onPause() {
            super.onPause();

            try {
                // Unregistering here pairs with the registration in onResume, so edits made while
                // paused trigger no summary or theme updates.
                getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
            } catch (Exception ex) {}
        }

        @Override
        public void onResume() {
            super.onResume();
            try {
                getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
            } catch (Exception ex) {}
        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            try {
                Preference preference = findPreference(key);

                if (preference instanceof ListPreference) {
                    preference.setSummary(((ListPreference) preference).getEntry());
                    if (key.equals("APP_THEME")) {
                        // The first call comes from onCreate; only later theme changes recreate the activity
                        if (!firstRun) {
                            getActivity().recreate();
                        }
                        App.setAppTheme(((ListPreference) preference).getEntry().toString());
                        firstRun = false;
                    }
                } else if (preference instanceof EditTextPreference) {
                    preference.setSummary(((EditTextPreference) preference).getText());
                }

                if (key.equals("SHOW_HELP")){
                    // A preference under this key that is not a SwitchPreference throws on the
                    // cast, and the catch below swallows the exception.
                    if (((SwitchPreference)preference).isChecked()){
                        AppPrefs.setBoolean(getActivity(), AppPrefs.PrefKey.HELP_FAVORITE,true);
                        AppPrefs.setBoolean(getActivity(), AppPrefs.PrefKey.HELP_BUS_LOCATION,true);
                        AppPrefs.setBoolean(getActivity(), AppPrefs.PrefKey.HELP_PREDICTION,true);
                    }
                }
            } catch (Exception ex) {}
        }

        /**
         * Held per fragment instance. The recreated activity builds a new fragment whose onCreate
         * call for APP_THEME finds it true again, so recreation does not loop.
         */
        private boolean firstRun = true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case android.R.id.home:
                closeSettings();
                break;
        }

        // Every item is reported as handled, including ones other than home.
        return true;
    }

    private void closeSettings(){
        finish();
        UiHelper.overrideZoomInTransition(this);
    }
}

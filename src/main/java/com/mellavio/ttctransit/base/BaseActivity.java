/*
 * Base for the app's activities. onCreate applies a style chosen by App.themeName. setupToolbar
 * installs the layout's R.id.toolbar as the action bar, with an optional title, subtitle, back
 * arrow, elevation and status bar colour. The getters return the App-wide shared helpers. The
 * toolbar and status bar methods catch and ignore their exceptions, so a missing view leaves the
 * screen unchanged. setupToolbar needs the layout to be set already, and onDestroy clears the
 * toolbar it stores.
 */
package com.mellavio.ttctransit.base;

import android.annotation.TargetApi;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.widget.TextView;

import com.mellavio.ttctransit.App;
import com.mellavio.ttctransit.R;
import com.mellavio.ttctransit.db.DatabaseHelper;
import com.mellavio.ttctransit.db.DatabaseHelper2;

public class BaseActivity extends AppCompatActivity {
    /**
     * Shared with fragments through BaseFragment.getToolbar; it is null until setupToolbar runs
     * and null again after onDestroy.
     */
    public Toolbar toolbar;

    public void setTitleText(String title) {
        try {
            ((TextView) findViewById(R.id.txtToolbarTitle)).setText(title);
        } catch (Exception e) {

        }
    }

    public void setupToolbar(String title, String subtitle, boolean showBackButton, boolean elevateToolbar, boolean colorStatusBar) {
        try {
            toolbar = (Toolbar) findViewById(R.id.toolbar);

            // An empty string keeps the toolbar's existing title or subtitle; null is not equal to
            // the empty string, so it is passed on.
            if (!"".equals(title))
                toolbar.setTitle(title);

            if (!"".equals(subtitle))
                toolbar.setSubtitle(subtitle);

            // Must come before the elevation step, which reaches this toolbar only through
            // getSupportActionBar once it is installed.
            setSupportActionBar(toolbar);

            if (showBackButton)
                showBackButton();

            if (elevateToolbar)
                getSupportActionBar().setElevation(13.0F);

            if (colorStatusBar) {
                TypedValue typedValue = new TypedValue();
                // With resolveRefs set to true, a referenced colour is followed, so
                // typedValue.data holds the colour value itself.
                this.getTheme().resolveAttribute(R.attr.primaryDarkColor, typedValue, true);
                setStatusBarColor(typedValue.data);
            }
        } catch (Exception e) {

        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void setStatusBarColor(int color) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                this.getWindow().setStatusBarColor(color);

        } catch (Exception e) {

        }
    }

    /**
     * Relies on the toolbar field, so calling it before setupToolbar hits a null, which is caught
     * and ignored.
     */
    public void showBackButton() {
        try {
            Drawable upArrow = getResources().getDrawable(R.drawable.ic_arrow_back_white);
            toolbar.setNavigationIcon(upArrow);
        } catch (Exception e) {

        }
    }

    public DatabaseHelper getDatabase() {
        return App.databaseHelper;
    }

    public DatabaseHelper2 getSettings() {
        return App.databaseHelper2;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            // Only views inflated after this call get the theme, so subclasses must call
            // super.onCreate before setContentView. A null App.themeName makes the string switch
            // throw, which is caught; like an unknown name, it leaves the manifest theme in place.
            switch (App.themeName) {
                case "Green":
                    this.setTheme(R.style.GreenTheme);
                    break;
                case "Orange":
                    this.setTheme(R.style.OrangeTheme);
                    break;
                case "Gray":
                    this.setTheme(R.style.GrayTheme);
                    break;
                case "Teal":
                    this.setTheme(R.style.TealTheme);
                    break;
                case "Purple":
                    this.setTheme(R.style.PurpleTheme);
                    break;
                case "Lime":
                    this.setTheme(R.style.LimeTheme);
                    break;
                // An empty name selects the Red style.
                case "":
                case "Red":
                    this.setTheme(R.style.RedTheme);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        try {
            toolbar = null;
        } catch (Exception e) {

        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    public App getApp() {
        return (App) this.getApplication();
    }

}

/*
 * Builds a tabbed pager of offline transit maps from the map list stored in preferences, one
 * TransitMapFragment per entry.
 */
package com.mellavio.ttctransit.Activity;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;

import com.mellavio.transitprediction.Model.Agency;
import com.mellavio.ttctransit.R;
import com.mellavio.ttctransit.Util.AppPrefs;
import com.mellavio.ttctransit.Util.UiHelper;
import com.mellavio.ttctransit.base.BaseActivity;
import com.mellavio.ttctransit.fragment.TransitMapFragment;

import java.util.List;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Offline maps: one tab per map saved with the agency.
 */
public class ImageActivity extends BaseActivity {

    @Override
    protected void attachBaseContext(Context newBase) {
        // The Calligraphy wrapper lets that library apply its custom fonts to this activity's
        // views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image);
        setupToolbar(getString(R.string.offline_maps), null, true, false, true);
        // The list is read once in onCreate. Count, titles and fragments all come from this same
        // list, so they stay aligned by position.
        final List<Agency.AgencyMap> maps = AppPrefs.getAgencyMaps(this, AppPrefs.PrefKey.MAPS_JSON);
        ViewPager viewPager = (ViewPager) findViewById(R.id.container);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // FragmentPagerAdapter calls this only when no fragment exists yet for the
                // position. Each map's fragment is therefore created once and then reused.
                return TransitMapFragment.newInstance(maps.get(position).getName());
            }

            @Override
            public int getCount() {
                // An empty list yields a pager and tab bar with no pages.
                return maps.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return maps.get(position).getTitle();
            }
        });
        ((TabLayout) findViewById(R.id.tabs)).setupWithViewPager(viewPager);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            // Applied right after finish so that the closing activity uses this transition instead
            // of the default.
            UiHelper.overrideZoomInTransition(this);
        }
        return super.onOptionsItemSelected(item);
    }
}

/*
 * Tests the offline maps screen reached from the main screen's drawer. The subway tab shows an
 * image packaged with the app; the bus and streetcar tabs offer a download button that fetches a
 * file from the test backend and writes it under the app's external images folder. Pages are
 * looked up by the tag a FragmentPagerAdapter gives its fragments, and a page counts as shown when
 * its image view holds an image and its download button is not visible. Stopping the backend after
 * a download proves that a later visit reads the saved file.
 */
package com.mellavio.ttctransit;

import android.Manifest;
import android.content.pm.PackageManager;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.mellavio.ttctransit.Activity.ImageActivity;
import com.mellavio.ttctransit.Activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Offline maps, opened from the drawer: the bundled subway map, and line maps downloaded from the
 * backend stand-in into the app's external "images" folder.
 */
@RunWith(RobolectricTestRunner.class)
public class OfflineMapsTest extends AppTestBase {
    /**
     * Started fresh before each test; openOfflineMaps searches its drawer.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        main = AppRun.firstStart();
    }

    @Test
    public void theSubwayMapIsBundled() throws Exception {
        ImageActivity maps = openOfflineMaps();
        TabLayout tabs = (TabLayout) maps.findViewById(R.id.tabs);
        // Tab titles in pager order; position 0 is the subway page, 1 bus, 2 streetcar, matching
        // the indexes passed to page.
        assertEquals(Arrays.asList("Subway", "Bus", "Streetcar"),
                Arrays.asList(tabs.getTabAt(0).getText(), tabs.getTabAt(1).getText(), tabs.getTabAt(2).getText()));
        // The subway page shows its image with no download and no backend call.
        assertShown(page(maps, 0));
    }

    @Test
    public void aLineMapIsDownloadedOnceThenShownFromTheCache() throws Exception {
        View bus = page(openOfflineMaps(), 1);
        // Before any download the bus page offers the button.
        assertEquals(View.VISIBLE, bus.findViewById(R.id.btnDownload).getVisibility());
        bus.findViewById(R.id.btnDownload).performClick();
        // The download finishes off the main thread, so the test polls until the image view turns
        // visible.
        AppRun.waitFor(() -> bus.findViewById(R.id.imageView).getVisibility() == View.VISIBLE);
        assertShown(bus);
        // A non-empty ttc_bus file in getExternalFilesDir("images") shows the bytes were written
        // to storage, not only put in the view.
        assertTrue(new File(main.getExternalFilesDir("images"), "ttc_bus").length() > 0);

        // With the backend down, a newly opened screen can only show the bus map from that saved
        // file.
        backend.stop();
        assertShown(page(openOfflineMaps(), 1));
    }

    @Test
    public void aMissingMapOrRefusedStorageKeepsTheDownloadButton() throws Exception {
        ImageActivity maps = openOfflineMaps();
        View streetcar = page(maps, 2);
        streetcar.findViewById(R.id.btnDownload).performClick();
        // The backend has no streetcar map, so the download ends in the server_error toast.
        AppRun.waitFor(() -> main.getString(R.string.server_error).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, streetcar.findViewById(R.id.btnDownload).getVisibility());
        // After a failed download the button stays and the image view stays INVISIBLE.
        assertEquals(View.INVISIBLE, streetcar.findViewById(R.id.imageView).getVisibility());

        // With storage permission refused, the next click asks for it instead of downloading.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        streetcar.findViewById(R.id.btnDownload).performClick();
        // Robolectric does not answer permission requests by itself, so the test hands the denial
        // to the activity with the request code the click just used.
        maps.onRequestPermissionsResult(shadowOf(maps).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        // A refusal gives the require_access_image toast.
        assertEquals(main.getString(R.string.require_access_image), ShadowToast.getTextOfLatestToast());
    }

    /** Taps "Offline Maps" in the main screen's drawer. */
    private ImageActivity openOfflineMaps() throws Exception {
        // Depth-first search of the navigation view for the text view showing the menu title.
        View row = find(main.findViewById(R.id.nav_view), main.getString(R.string.offline_maps));
        // The title text sits inside the item view; climbing to the direct child of nav_view
        // reaches the item whose click the drawer handles.
        while (row.getParent() != main.findViewById(R.id.nav_view)) {
            row = (View) row.getParent();
        }
        row.performClick();
        // Returns the ImageActivity that the click started.
        return AppRun.startNext(main, ImageActivity.class);
    }

    /** Selects a tab and returns its page. */
    private static View page(ImageActivity maps, int position) throws Exception {
        ((TabLayout) maps.findViewById(R.id.tabs)).getTabAt(position).select();
        // Lets the tab change run before the fragment is looked up.
        AppRun.waitFor(() -> true);
        // android:switcher:<pager id>:<position> is the tag FragmentPagerAdapter gives each page
        // fragment, so the page is found without holding a reference to it.
        return maps.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.container + ":" + position).getView();
    }

    private static void assertShown(View page) {
        SubsamplingScaleImageView image = (SubsamplingScaleImageView) page.findViewById(R.id.imageView);
        assertTrue(image.hasImage());
        assertEquals(View.VISIBLE, image.getVisibility());
        // Not VISIBLE accepts both GONE and INVISIBLE for the button.
        assertTrue(page.findViewById(R.id.btnDownload).getVisibility() != View.VISIBLE);
    }

    private static View find(View view, String text) {
        // contentEquals compares the String with any CharSequence, so a styled title still matches
        // its plain text.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        // The instanceof test comes first in the loop condition, so a plain View ends the loop
        // before any cast; the first match found depth-first wins.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        // null when nothing in this subtree matches; a null at the top makes openOfflineMaps fail
        // on getParent.
        return null;
    }
}

/*
 * Runs a first start and then checks the main screen's four tabs and the lines read from the
 * copied transit database. The expected lines are exactly 29, 501 and 504, in the order
 * getAllRoutes returns them.
 */
package com.mellavio.ttctransit;

import android.support.design.widget.TabLayout;

import com.mellavio.ttctransit.Activity.MainActivity;
import com.mellavio.ttctransit.model.ListItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class FirstStartTest extends AppTestBase {

    @Test
    public void firstStartOpensTheMainScreenOnTheCopiedTransitDatabase() throws Exception {
        MainActivity main = AppRun.firstStart();

        assertEquals(4, ((TabLayout) main.findViewById(R.id.tabs)).getTabCount());
        List<String> lines = new ArrayList<>();
        // Each ListItem wraps a route, and tag and title are joined with a space.
        for (ListItem item : App.databaseHelper2.getAllRoutes()) {
            lines.add(item.getRoute().getTag() + " " + item.getRoute().getTitle());
        }
        assertEquals(Arrays.asList("29 Dufferin", "501 Queen", "504 King"), lines);
    }
}

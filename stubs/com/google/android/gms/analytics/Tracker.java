// Stand-in for Google Analytics' tracker: nothing is sent anywhere; every hit is kept in the
// public hits list so tests can read what reached analytics.
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {
    /** Copies of the hits sent, oldest first. */
    public final List<Map<String, String>> hits =
            Collections.synchronizedList(new ArrayList<Map<String, String>>());

    private String screenName;

    public Tracker() {
    }

    /** Sets the screen name that later screen views are recorded under. */
    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    /** A copy is kept, with the current screen name under "&cd" for screen views. */
    public void send(Map<String, String> hit) {
        Map<String, String> copy = new HashMap<String, String>(hit);
        // Only screen-view hits get the screen name here, while the Analytics tracker attaches it
        // to every later hit.
        if ("screenview".equals(copy.get("&t")) && screenName != null)
            copy.put("&cd", screenName);
        hits.add(copy);
    }
}

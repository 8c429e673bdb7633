// Stand-in for Google Analytics' hit builders: each builds the parameter map of one hit, using
// the measurement keys "&t" (type), "&ec"/"&ea"/"&el" (event category, action, label).
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

    /**
     * The SDK builder also takes a value, custom dimensions and metrics; this one takes only
     * category, action and label.
     */
    public static class EventBuilder {
        private String category;
        private String action;
        private String label;

        public EventBuilder setCategory(String category) {
            this.category = category;
            return this;
        }

        public EventBuilder setAction(String action) {
            this.action = action;
            return this;
        }

        public EventBuilder setLabel(String label) {
            this.label = label;
            return this;
        }

        /** Unset fields are left out. */
        public Map<String, String> build() {
            Map<String, String> hit = new HashMap<String, String>();
            hit.put("&t", "event");
            if (category != null)
                hit.put("&ec", category);
            if (action != null)
                hit.put("&ea", action);
            if (label != null)
                hit.put("&el", label);
            return hit;
        }
    }

    public static class ScreenViewBuilder {

        /** The tracker adds the screen name when it is sent. */
        public Map<String, String> build() {
            Map<String, String> hit = new HashMap<String, String>();
            hit.put("&t", "screenview");
            return hit;
        }
    }
}

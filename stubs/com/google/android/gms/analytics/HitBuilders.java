// Stand-in for Google Analytics' hit builders: each builds the parameter map of one hit, using
// the measurement keys "&t" (type), "&ec"/"&ea"/"&el" (event category, action, label).
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

    public static class EventBuilder {
        private String category;
        private String action;
        private String label;

        public EventBuilder a(String category) {
            this.category = category;
            return this;
        }

        public EventBuilder b(String action) {
            this.action = action;
            return this;
        }

        public EventBuilder c(String label) {
            this.label = label;
            return this;
        }

        /** Builds the hit. Unset fields are left out. */
        public Map<String, String> a() {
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

        /** Builds the hit. The tracker adds the screen name when it is sent. */
        public Map<String, String> a() {
            Map<String, String> hit = new HashMap<String, String>();
            hit.put("&t", "screenview");
            return hit;
        }
    }
}

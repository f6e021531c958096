// Stand-in for Google Analytics v4 (HitBuilders): builders give the map of what was set.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Neither builder adds the "&t" hit type that the library's builders put in the map.
 */
public class HitBuilders {

    public static class EventBuilder {
        private final Map<String, String> values = new HashMap<>();

        public EventBuilder setCategory(String category) {
            values.put("&ec", category);
            return this;
        }

        public EventBuilder setAction(String action) {
            values.put("&ea", action);
            return this;
        }

        public EventBuilder setLabel(String label) {
            values.put("&el", label);
            return this;
        }

        public Map<String, String> build() {
            return new HashMap<>(values);
        }
    }

    public static class ScreenViewBuilder {
        public Map<String, String> build() {
            return new HashMap<>();
        }
    }
}

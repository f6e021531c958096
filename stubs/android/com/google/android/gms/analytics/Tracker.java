// Stand-in for Google Analytics v4 (Tracker): keeps its set values; sent hits are dropped.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class Tracker {
    private final Map<String, String> values = new HashMap<>();

    Tracker() {
    }

    public void set(String key, String value) {
        values.put(key, value);
    }

    public void setScreenName(String screenName) {
        set("&cd", screenName);
    }

    /** The hit goes nowhere. */
    public void send(Map<String, String> hit) {
    }
}

/*
 * Bundles an array of journeys with two flags, cached and valid, that are fixed at construction.
 * The array reference is stored and returned as is, so edits made through it show on both sides.
 */
package com.obrevex.opalsense.app.model;

public class JourneyGroup {
    private Journey[] journeys;
    private boolean cached;
    private boolean valid;

    public JourneyGroup(Journey[] journeys, boolean cached, boolean valid) {
        this.journeys = journeys;
        this.cached = cached;
        this.valid = valid;
    }

    public Journey[] getJourneys() {
        return journeys;
    }

    public boolean isCached() {
        return cached;
    }

    public boolean isValid() {
        return valid;
    }
}

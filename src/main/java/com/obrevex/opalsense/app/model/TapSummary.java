package com.obrevex.opalsense.app.model;

public class TapSummary {
    private boolean tapped, charged;
    private Journey journey;
    private boolean error;

    /**
     * This leaves the journey null and the error flag false.
     */
    public TapSummary( boolean tapped, boolean charged) {

        this.tapped = tapped;
        this.charged = charged;
    }

    public Journey getJourney() {
        return journey;
    }

    public boolean isError() {
        return error;
    }

    public boolean isCharged() {
        return charged;
    }

    public boolean isTapped() {
        return tapped;
    }

    public TapSummary(Journey journey, boolean tapped, boolean charged, boolean error) {
        this.journey = journey;
        this.tapped = tapped;
        this.charged = charged;
        this.error = error;
    }

    /**
     * The journey stays null and the error flag false.
     */
    public TapSummary(String label, boolean tapped, boolean charged) {
        this.tapped = tapped;
        this.charged = charged;
    }
}

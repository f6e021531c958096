/*
 * Snapshot of NFC state, recording whether NFC is enabled and whether it is available. It can also
 * hold a journey read from a card and a flag for a card read that is still pending. There are no
 * setters, so the values stay as constructed, although the Journey itself is mutable.
 */
package com.obrevex.opalsense.app.model;

public class TapSummary {
    private boolean nfcEnabled, nfcAvailable;
    private Journey journey;
    private boolean cardReadPending;

    /**
     * This leaves the journey null and the cardReadPending flag false.
     */
    public TapSummary( boolean nfcEnabled, boolean nfcAvailable) {

        this.nfcEnabled = nfcEnabled;
        this.nfcAvailable = nfcAvailable;
    }

    public Journey getJourney() {
        return journey;
    }

    public boolean isCardReadPending() {
        return cardReadPending;
    }

    public boolean isNfcAvailable() {
        return nfcAvailable;
    }

    public boolean isNfcEnabled() {
        return nfcEnabled;
    }

    /**
     * The only constructor that fills in journey and cardReadPending. The journey is stored
     * without any checks.
     */
    public TapSummary(Journey journey, boolean nfcEnabled, boolean nfcAvailable, boolean cardReadPending) {
        this.journey = journey;
        this.nfcEnabled = nfcEnabled;
        this.nfcAvailable = nfcAvailable;
        this.cardReadPending = cardReadPending;
    }

    /**
     * The journey stays null and the cardReadPending flag false.
     */
    public TapSummary(String label, boolean nfcEnabled, boolean nfcAvailable) {
        this.nfcEnabled = nfcEnabled;
        this.nfcAvailable = nfcAvailable;
    }
}

/*
 * Represents one card-history row with its time, place, label, product, kind and cent amounts, and
 * derives row types from those fields. NoTapNotice selects rows where isDefaultFare, isRefund or
 * isPending is true and balanceCents is negative.
 */
package com.obrevex.opalsense.app.model;

import org.joda.time.DateTime;

/**
 * Money fields are whole cents. balanceCents is the amount charged (negative) or credited on the
 * row, delta the full fare and index the discount.
 */
public class Transaction {
    private int index;
    private int sequence;
    private DateTime time;
    private String station;
    private String route;
    private String label;
    private int delta;
    private int balanceCents;
    private int journeyNumber;
    private String product;
    private String kind;
    private boolean refund;

    public void setRefund(boolean refund) {
        this.refund = refund;
    }

    /**
     * Set only through setPending, and read by NoTapNotice as one of the no-tap row types.
     */
    private boolean pending;

    public void setPending(boolean pending) {
        this.pending = pending;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public String getStation() {
        return station;
    }

    public DateTime getTime() {
        return time;
    }

    public String getRoute() {
        return route;
    }

    public String getLabel() {
        return label;
    }

    public int getIndex() {
        return index;
    }

    public int getDelta() {
        return delta;
    }

    public int getBalanceCents() {
        return balanceCents;
    }

    public String getProduct() {
        return product;
    }

    public int getJourneyNumber() {
        return journeyNumber;
    }

    public String getKind() {
        return kind;
    }

    public int getSequence() {
        return sequence;
    }

    /**
     * Lowercases the product before comparing, so a product of "Default Fare" counts. A null
     * product returns false.
     */
    public boolean isDefaultFare() {
        if (product == null) {
            return false;
        }
        return product.toLowerCase().equals("default fare");
    }

    /**
     * Both this method and isTopUp need the label "adjustment" in any letter case, and the sign of
     * delta splits them: -200 is a refund charge, +200 is a top-up, and 0 is neither.
     */
    public boolean isRefundCharge() {
        if (label == null) {
            return false;
        }
        return label.toLowerCase().equals("adjustment") && delta < 0;
    }

    /**
     * Returns only the flag set by setRefund. It is unrelated to isRefundCharge, which is derived
     * from label and delta.
     */
    public boolean isRefund() {
        return refund;
    }

    public boolean isPending() {
        return pending;
    }

    public boolean isTopUp() {
        if (label == null) {
            return false;
        }
        return label.toLowerCase().equals("adjustment") && delta > 0;
    }

    public void setStation(String station) {
        this.station = station;
    }

    public void setTime(DateTime time) {
        this.time = time;
    }

    public void setRoute(String route) {
        this.route = route;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * Prints cents as dollars: sequence 3 with balanceCents -350 gives "[3] <time> <label> -3.50".
     * A null time throws NullPointerException.
     */
    @Override
    public String toString() {
        return String.format("[%d] %s %s %.2f", sequence, time.toString(), label, ((double) balanceCents) / 100.0);
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setDelta(int delta) {
        this.delta = delta;
    }

    public void setBalanceCents(int balanceCents) {
        this.balanceCents = balanceCents;
    }

    public void setProduct(String product) {
        this.product = product;
    }

    public void setJourneyNumber(int journeyNumber) {
        this.journeyNumber = journeyNumber;
    }

    public void setKind(String kind) {
        this.kind = kind;
    }

    public void markTime(DateTime dateTime) {

    }
}

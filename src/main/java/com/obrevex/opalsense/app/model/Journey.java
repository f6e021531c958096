package com.obrevex.opalsense.app.model;

import java.math.BigDecimal;

import org.joda.time.DateTime;

/**
 * Mutable holder. Until a setter runs, numbers are 0, the flag is false and objects are null.
 * Readers such as RechargeNotice check the end time for null but assume the amount is set.
 */
public class Journey {
    private long id;
    private BigDecimal amount;
    private int count;

    private String startStop;
    private String endStop;

    private String route;
    private String operator;
    private int zone;

    private DateTime startTime;
    private DateTime endTime;
    private DateTime date;

    private String tripCode;
    private int stage;
    private String lineName;
    private String note;
    private String mode;

    /**
     * The complete flag is independent of the end time. Nothing here keeps the two in step.
     */
    private boolean complete;

    public void setEndTime(DateTime endTime) {
        this.endTime = endTime;
    }

    public void setDate(DateTime date) {
        this.date = date;
    }

    public void setTripCode(String tripCode) {
        this.tripCode = tripCode;
    }

    public void setStage(int stage) {
        this.stage = stage;
    }

    public void setStartTime(DateTime startTime) {
        this.startTime = startTime;
    }

    public void setLineName(String lineName) {
        this.lineName = lineName;
    }

    public void markTime(DateTime dateTime) {

    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public long getId() {
        return id;
    }

    public int getCount() {
        return count;
    }

    public String getStartStop() {
        return startStop;
    }

    public String getEndStop() {
        return endStop;
    }

    public String getRoute() {
        return route;
    }

    public String getOperator() {
        return operator;
    }

    public int getZone() {
        return zone;
    }

    public DateTime getEndTime() {
        return endTime;
    }

    public DateTime getDate() {
        return date;
    }

    public String getTripCode() {
        return tripCode;
    }

    public int getStage() {
        return stage;
    }

    public DateTime getStartTime() {
        return startTime;
    }

    public String getLineName() {
        return lineName;
    }

    public String getNote() {
        return note;
    }

    public String getMode() {
        return mode;
    }

    public boolean isComplete() {
        return complete;
    }

    public void setComplete(boolean complete) {
        this.complete = complete;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setStartStop(String startStop) {
        this.startStop = startStop;
    }

    public void setEndStop(String endStop) {
        this.endStop = endStop;
    }

    public void setRoute(String route) {
        this.route = route;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }

    public void setZone(int zone) {
        this.zone = zone;
    }
}

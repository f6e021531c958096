/*
 * Accumulates one week of travel figures: a total fare, a journey count, a start time, and
 * seven-slot per-day arrays of fares, trip counts, transfers, peak trips, fare cents and free
 * trips. Values go in through indexed setters and come out through indexed getters. The only
 * derived behavior is the lazy zero in getDailyFare.
 */
package com.obrevex.opalsense.app.model;

import java.math.BigDecimal;

import org.joda.time.DateTime;

/**
 * Every per-day array has 7 slots. The day index must be 0 to 6, or access throws
 * ArrayIndexOutOfBoundsException. FareCapNotice reads indexes 0 to 6. The weekly total stays null
 * until set, but FareCapNotice compares it directly.
 */
public class WeeklySummary {
    private BigDecimal weeklyTotal;
    /**
     * These slots start null, unlike the int arrays below, which start at 0.
     */
    private BigDecimal[] dailyFares = new BigDecimal[7];
    private int journeyCount;

    private int[] dailyTrips = new int[7];
    private int[] dailyTransfers = new int[7];
    private int[] dailyPeakTrips = new int[7];
    private int[] dailyFareCents = new int[7];
    private int[] dailyFreeTrips = new int[7];
    private DateTime weekStart;

    public int getDailyFareCents(int day) {
        return dailyFareCents[day];
    }

    public int getDailyTransfers(int day) {
        return dailyTransfers[day];
    }

    public int getDailyTrips(int day) {
        return dailyTrips[day];
    }

    /**
     * Replaces a null slot with a zero BigDecimal and stores it, so even this getter changes
     * state, and later calls return the same instance.
     */
    public BigDecimal getDailyFare(int day) {
        BigDecimal r = dailyFares[day];
        if (r == null) {
            r = new BigDecimal(0);
            this.dailyFares[day] = r;
        }
        return r;
    }

    public int getDailyFreeTrips(int day) {
        return dailyFreeTrips[day];
    }

    public int getDailyPeakTrips(int day) {
        return dailyPeakTrips[day];
    }

    /**
     * FareCapNotice adds its half-price sentence once this reaches 8 or more.
     */
    public int getJourneyCount() {
        return journeyCount;
    }

    public DateTime getWeekStart() {
        return weekStart;
    }

    public BigDecimal getWeeklyTotal() {
        return weeklyTotal;
    }

    /**
     * The first argument of each setter below is the day index, 0 to 6. FareCapNotice reads index
     * weekday - 1, so Monday (1) maps to 0 and Sunday (7) maps to 6.
     */
    public void setDailyFareCents(int dailyFareCent, int value) {
        this.dailyFareCents[dailyFareCent] = value;
    }

    public void setDailyTransfers(int dailyTransfer, int value) {
        this.dailyTransfers[dailyTransfer] = value;
    }

    public void setDailyTrips(int dailyTrip, int value) {
        this.dailyTrips[dailyTrip] = value;
    }

    public void setDailyFare(int dailyFare, BigDecimal value) {
        this.dailyFares[dailyFare] = value;
    }

    public void setDailyFreeTrips(int day, int value) {
        this.dailyFreeTrips[day] = value;
    }

    public void setDailyPeakTrips(int dailyPeakTrip, int value) {
        this.dailyPeakTrips[dailyPeakTrip] = value;
    }

    public void setJourneyCount(int journeyCount) {
        this.journeyCount = journeyCount;
    }

    public void setWeekStart(DateTime weekStart) {
        this.weekStart = weekStart;
    }

    public void setWeeklyTotal(BigDecimal weeklyTotal) {
        this.weeklyTotal = weeklyTotal;
    }

    public void recordTripCount(int anInt) {

    }

    public void recordWeeklyFare(BigDecimal amount) {

    }

    public void recordPeakFare(BigDecimal amount) {

    }

    public void recordPeakCount(int anInt) {

    }

    public void recordCappedFare(BigDecimal amount) {

    }

}

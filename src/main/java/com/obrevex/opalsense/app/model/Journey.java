/*
 * Mutable record of one card's state: identity, owner and name, balance, type, zone, error text
 * and several timestamps. Values go in through setters and come out through getters, with no
 * checks and no derived values. Notice classes consume it, and RechargeNotice compares the balance
 * against 10 and the last trip time against one week before now.
 */
package com.obrevex.opalsense.app.model;

import java.math.BigDecimal;

import org.joda.time.DateTime;

/**
 * Mutable holder. Until a setter runs, numbers are 0, the flag is false and objects are null.
 * Readers such as RechargeNotice check the last trip time for null but assume the balance is set.
 */
public class Journey {
    private long id;
    /**
     * RechargeNotice compares this against 10 with compareTo, which ignores scale. A balance of
     * 9.50 raises the recharge notice, while 10.00 counts as equal and does not.
     */
    private BigDecimal balance;
    private int cardIndex;

    private String name;
    private String number;

    private String cardType;
    private String error;
    /**
     * zone and cardIndex are plain ints with no range check, and their setters keep any value
     * passed to them as is.
     */
    private int zone;

    /**
     * Joda DateTime values are immutable, so the getters below can hand out the stored references
     * without letting callers change this object's times.
     */
    private DateTime lastUpdate;
    /**
     * RechargeNotice acts only when this is after now minus one week: a trip six days ago counts,
     * while one eight days ago does not.
     */
    private DateTime lastTripTime;
    private DateTime date;

    private String tripCode;
    private int stage;
    private String owner;
    private String note;
    private String username;

    /**
     * The active flag is independent of the last trip time. Nothing here keeps the two in step.
     */
    private boolean active;

    public void setLastTripTime(DateTime lastTripTime) {
        this.lastTripTime = lastTripTime;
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

    public void setLastUpdate(DateTime lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public void markTime(DateTime dateTime) {

    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public BigDecimal getBalance() {
        return balance;
    }

    public long getId() {
        return id;
    }

    public int getCardIndex() {
        return cardIndex;
    }

    public String getName() {
        return name;
    }

    public String getNumber() {
        return number;
    }

    public String getCardType() {
        return cardType;
    }

    public String getError() {
        return error;
    }

    public int getZone() {
        return zone;
    }

    public DateTime getLastTripTime() {
        return lastTripTime;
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

    public DateTime getLastUpdate() {
        return lastUpdate;
    }

    public String getOwner() {
        return owner;
    }

    public String getNote() {
        return note;
    }

    public String getUsername() {
        return username;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setBalance(BigDecimal balance) {
        this.balance = balance;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setCardIndex(int cardIndex) {
        this.cardIndex = cardIndex;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public void setError(String error) {
        this.error = error;
    }

    public void setZone(int zone) {
        this.zone = zone;
    }
}

/*
 * Holds one row of the TRIP table as plain fields that TripDao copies to and from SQLite. Boxed
 * fields stand for nullable columns. transactionNumber and cardId are primitives for the two NOT
 * NULL columns. The entity keeps no session or DAO reference, and attachSession is the hook that
 * TripDao.attachEntity calls.
 */
package com.obrevex.opalsense.app.dao;

import java.util.Date;

/**
 * Entity mapped to table "TRIP".
 */
public class Trip {

    private Long id;
    /**
     * Integer rather than int, so a null is written as NULL and read back as null, unlike
     * transactionNumber below it.
     */
    private Integer startTransactionNumber;
    private int transactionNumber;
    private String modeOfTransport;
    /**
     * Both dates persist as epoch-millisecond INTEGER columns. START_DATE_TIME and DATE_TIME are
     * each indexed alone and also paired with CARD_ID.
     */
    private Date startDateTime;
    private Date dateTime;
    private String arriveAt;
    private String departFrom;
    private String description;
    private Integer journey;
    private String fareType;
    private Integer fare;
    private Integer discount;
    private Integer fareApplied;
    /**
     * Three-state flags: null, true and false are stored as NULL, 1 and 0.
     */
    private Boolean noTapOn;
    private Boolean noTapOff;
    /**
     * Primitive long for a NOT NULL column. The change SQL indexes TRIP on CARD_ID together with
     * TRANSACTION_NUMBER, START_DATE_TIME or DATE_TIME.
     */
    private long cardId;

    /**
     * Leaves every field at its Java default: references null, and transactionNumber and cardId 0.
     * Inserting such a trip stores 0 in both NOT NULL columns rather than failing.
     */
    public Trip() {
    }

    public void setFareType(String fareType) {
        this.fareType = fareType;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setJourney(Integer journey) {
        this.journey = journey;
    }

    public void setModeOfTransport(String modeOfTransport) {
        this.modeOfTransport = modeOfTransport;
    }

    public void setNoTapOff(Boolean noTapOff) {
        this.noTapOff = noTapOff;
    }

    public void setNoTapOn(Boolean noTapOn) {
        this.noTapOn = noTapOn;
    }

    /**
     * Keeps the given Date object itself, so later changes to that object show through this trip
     * and in what TripDao binds.
     */
    public void setStartDateTime(Date startDateTime) {
        this.startDateTime = startDateTime;
    }

    public void setStartTransactionNumber(Integer startTransactionNumber) {
        this.startTransactionNumber = startTransactionNumber;
    }

    public void setTransactionNumber(int transactionNumber) {
        this.transactionNumber = transactionNumber;
    }

    /**
     * TripDao.readEntity passes values positionally. Reordering these parameters would silently swap
     * columns of the same type.
     */
    public Trip(Long id, Integer startTransactionNumber, int transactionNumber, String modeOfTransport, Date startDateTime, Date dateTime, String arriveAt, String departFrom, String description, Integer journey, String fareType, Integer fare, Integer discount, Integer fareApplied, Boolean noTapOn, Boolean noTapOff, long cardId) {
        this.id = id;
        this.startTransactionNumber = startTransactionNumber;
        this.transactionNumber = transactionNumber;
        this.modeOfTransport = modeOfTransport;
        this.startDateTime = startDateTime;
        this.dateTime = dateTime;
        this.arriveAt = arriveAt;
        this.departFrom = departFrom;
        this.description = description;
        this.journey = journey;
        this.fareType = fareType;
        this.fare = fare;
        this.discount = discount;
        this.fareApplied = fareApplied;
        this.noTapOn = noTapOn;
        this.noTapOff = noTapOff;
        this.cardId = cardId;
    }

    /** Called by the DAO when the entity is attached. */
    public void attachSession(DaoSession daoSession) {
        // With a null session nothing happens. Otherwise the trip DAO is looked up and discarded,
        // so the trip holds no state from the session.
        if (daoSession != null) {
            daoSession.getTripDao();
        }
    }

    public String getArriveAt() {
        return arriveAt;
    }

    public long getCardId() {
        return cardId;
    }

    public Date getDateTime() {
        return dateTime;
    }

    public String getDepartFrom() {
        return departFrom;
    }

    public String getDescription() {
        return description;
    }

    public Integer getDiscount() {
        return discount;
    }

    public Integer getFare() {
        return fare;
    }

    public Integer getFareApplied() {
        return fareApplied;
    }

    public String getFareType() {
        return fareType;
    }

    /**
     * Returns null until the entity is inserted. TripDao.updateKeyAfterInsert then sets it from the SQLite rowid.
     */
    public Long getId() {
        return id;
    }

    public Integer getJourney() {
        return journey;
    }

    public String getModeOfTransport() {
        return modeOfTransport;
    }

    public Boolean getNoTapOff() {
        return noTapOff;
    }

    public Boolean getNoTapOn() {
        return noTapOn;
    }

    public Date getStartDateTime() {
        return startDateTime;
    }

    public Integer getStartTransactionNumber() {
        return startTransactionNumber;
    }

    public int getTransactionNumber() {
        return transactionNumber;
    }

    public void setArriveAt(String arriveAt) {
        this.arriveAt = arriveAt;
    }

    public void setCardId(long cardId) {
        this.cardId = cardId;
    }

    public void setDateTime(Date dateTime) {
        this.dateTime = dateTime;
    }

    public void setDepartFrom(String departFrom) {
        this.departFrom = departFrom;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDiscount(Integer discount) {
        this.discount = discount;
    }

    public void setFare(Integer fare) {
        this.fare = fare;
    }

    public void setFareApplied(Integer fareApplied) {
        this.fareApplied = fareApplied;
    }
}

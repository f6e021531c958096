/*
 * Holds one card's stored values as plain fields, with a getter and setter for each. Nothing here
 * validates or derives a value, so callers read back exactly what was set. DaoSession registers
 * this class with CardDao, and attachSession is its hook for a session.
 */
package com.obrevex.opalsense.app.dao;

public class Card {

    /**
     * Boxed Long, so an id can be null, unlike the int and boolean fields, which default to 0 and
     * false.
     */
    private Long id;
    private String serialNumber;
    private String cardType;
    private String label;
    private int balance;
    private String nickname;
    private boolean active;
    private String status;
    private int tripCount;
    private String note;

    public Card() {
    }

    /**
     * Values are assigned by position, and several neighbouring parameters are Strings, so
     * swapping two of them still compiles but stores each value in the wrong field.
     */
    public Card(Long id, String serialNumber, String cardType, String label, int balance, String nickname, boolean active, String status, int tripCount, String note) {
        this.id = id;
        this.serialNumber = serialNumber;
        this.cardType = cardType;
        this.label = label;
        this.balance = balance;
        this.nickname = nickname;
        this.active = active;
        this.status = status;
        this.tripCount = tripCount;
        this.note = note;
    }

    /**
     * A null session is ignored. Otherwise the card DAO is fetched and not kept, so the card
     * stores no session or DAO reference afterwards.
     */
    public void attachSession(DaoSession daoSession) {
        if (daoSession != null) {
            daoSession.getCardDao();
        }
    }

    public int getBalance() {
        return balance;
    }

    public int getTripCount() {
        return tripCount;
    }

    public String getNote() {
        return note;
    }

    public Long getId() {
        return id;
    }

    public boolean isActive() {
        return active;
    }

    public String getNickname() {
        return nickname;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public String getCardType() {
        return cardType;
    }

    public String getLabel() {
        return label;
    }

    public String getStatus() {
        return status;
    }

    public void setBalance(int balance) {
        this.balance = balance;
    }

    public void setTripCount(int tripCount) {
        this.tripCount = tripCount;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}

/*
 * Holds a card number and PIN entered by the user and checks their shape: the card number must be
 * 16 digits and the PIN 4 digits.
 */
package com.obrevex.opalsense.app.model;

import java.util.regex.Pattern;

public class Credentials {

    private static final Pattern cardPattern = Pattern.compile("^[0-9]{16}$", Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL);
    private static final Pattern pinPattern = Pattern.compile("^[0-9]{4}$", Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL);

    private String cardNumber;
    private String pin;

    public String getPin() {
        return pin;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    /**
     * matches() requires the whole string to fit, so "1234 5678 9012 3456" with spaces fails. A
     * null card number, or a null PIN after a matching card number, makes matcher throw
     * NullPointerException.
     */
    public boolean isValid() {
        return cardPattern.matcher(cardNumber).matches() && pinPattern.matcher(pin).matches();
    }

    public void setPin(String pin) {
        this.pin = pin;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }
}

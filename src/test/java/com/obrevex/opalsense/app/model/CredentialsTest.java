/*
 * Checks that Credentials.isValid accepts exactly a 16-digit card number with a 4-digit PIN, and
 * rejects a plain username, 15 digits, a 5-digit PIN, a trailing newline and spaced digit groups.
 */
package com.obrevex.opalsense.app.model;

import static org.junit.Assert.assertEquals;

import org.junit.*;

public class CredentialsTest {
    private static boolean valid(String number, String pin) {
        Credentials credentials = new Credentials();
        credentials.setCardNumber(number);
        credentials.setPin(pin);
        return credentials.isValid();
    }

    @Test
    public void onlyASixteenDigitCardWithAFourDigitPinIsACardLogin() {
        assertEquals(true, valid("3085220012345678", "1234"));
        assertEquals(false, valid("commuter", "secret123"));
        assertEquals(false, valid("308522001234567", "1234"));
        assertEquals(false, valid("3085220012345678", "12345"));
        // The trailing newline is rejected, so the number check covers the whole string.
        assertEquals(false, valid("3085220012345678\n", "1234"));
        assertEquals(false, valid("3085 2200 1234 5678", "1234"));
    }
}

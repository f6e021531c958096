/*
 * Keeps the IsoDep link to the card for subclasses to send commands through, and turns any slice
 * of a byte array into compact upper-case hex for logging or display. Instances hold no other
 * state.
 */
package com.obrevex.opalsense.app.service;

import android.nfc.tech.IsoDep;

/**
 * Base for card readers that talk to the card through IsoDep.
 */
public class NfcTransport {

    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    protected final IsoDep isoDep;

    public NfcTransport(IsoDep isoDep) {
        this.isoDep = isoDep;
    }

    /**
     * Upper-case hex of length bytes from offset, two digits a byte and no separators, e.g.
     * "04A1FF".
     */
    public static String formatBytes(byte[] data, int offset, int length) {
        StringBuilder builder = new StringBuilder(length * 2);
        // The caller must keep offset + length within data, or the loop throws
        // ArrayIndexOutOfBoundsException.
        for (int i = offset; i < offset + length; i++) {
            // The high nibble comes first. The mask undoes sign extension: (byte) 0xA1 >> 4 is -6,
            // and -6 & 0x0F is 10, which gives 'A'.
            builder.append(HEX[(data[i] >> 4) & 0x0F]);
            builder.append(HEX[data[i] & 0x0F]);
        }
        return builder.toString();
    }
}

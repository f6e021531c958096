/*
 * Checks the NFC card reader's bit extraction, its CRC and the validation readCardInfo applies to
 * the card's replies. file7 builds a reply by packing field values with put and appending a CRC
 * from crc16. reader queues replies on a shadow IsoDep, so each transceive call returns the next
 * one in order.
 */
package com.obrevex.opalsense.app.service;

import static org.junit.Assert.*;

import android.nfc.tech.IsoDep;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class OpalCardReaderTest {
    static final byte[] OK = {(byte) 0x91, 0x00};

    /** File 7 of a card (16 bytes, bit fields least significant bit first, CRC in bytes 14-15) plus status 0x91 0x00. */
    public static byte[] file7(long serial, int check, int txn, int balanceCents, int days, int minutes, int category, int type, int issuer) {
        // 14 data bytes, 2 CRC bytes and 2 status bytes; the array must start zeroed because put
        // only sets bits.
        byte[] d = new byte[18];
        // The widths sum to 112 bits, exactly bytes 0 to 13, so the CRC written next starts at bit
        // 112.
        long[][] fields = {{serial, 32}, {check, 4}, {0, 1}, {txn, 16}, {balanceCents, 21}, {days, 15}, {minutes, 11},
                {category, 3}, {type, 4}, {0, 1}, {issuer, 4}};
        int bit = 0;
        for (long[] f : fields) {
            bit = put(d, bit, (int) f[1], f[0]);
        }
        // Written least significant bit first, so the CRC's low byte lands in byte 14.
        put(d, bit, 16, OpalCardReader.crc16(d, 0, 14));
        d[16] = OK[0];
        return d;
    }

    /**
     * Copies the low size bits of value from bit offset bit, into byte bit/8 at position bit%8;
     * higher bits of value are dropped, and the offset after the field is returned.
     */
    private static int put(byte[] d, int bit, int size, long value) {
        for (int i = 0; i < size; i++, bit++) {
            if ((value >>> i & 1) != 0) d[bit / 8] |= 1 << (bit % 8);
        }
        return bit;
    }

    private static OpalCardReader reader(byte[]... responses) {
        IsoDep isoDep = ShadowIsoDep.newInstance();
        ((ShadowIsoDep) Shadow.extract(isoDep)).setTransceiveResponseQueue(new ArrayDeque<>(Arrays.asList(responses)));
        return new OpalCardReader(isoDep);
    }

    @Test
    public void extractBitsReadsLeastSignificantBitFirstAcrossBytes() {
        byte[] data = {(byte) 0xF0, (byte) 0x0F, (byte) 0xAA, (byte) 0x55, (byte) 0x81};
        // Bits 4 to 11 are the high nibble of 0xF0 and the low nibble of 0x0F, giving 0xFF.
        assertEquals(0xFF, OpalCardReader.BitReader.extractBits(data, 4, 8));
        assertEquals(0x0, OpalCardReader.BitReader.extractBits(data, 12, 4));
        assertEquals(0x55AA0FF0, OpalCardReader.BitReader.extractBits(data, 0, 32));
        // The 40-bit value 0x8155AA0FF0 shifted right by 4 and cut to 32 bits gives 0x155AA0FF.
        assertEquals(0x155AA0FF, OpalCardReader.BitReader.extractBits(data, 4, 32));
        OpalCardReader.BitReader reader = new OpalCardReader.BitReader(data, 3);
        // Reading starts at bit 3: bits 3, 4 and 5 of 0xF0 are 0, 1, 1, giving 6; the next five
        // bits (6 and 7, then 8 to 10) are all set, giving 0x1F.
        assertEquals(0x6, reader.readBits(3));
        assertEquals(0x1F, reader.readBits(5));
    }

    @Test
    public void crcIsTheReflectedCcittWithoutFinalXor() {
        // The customary nine-digit check string.
        assertEquals(0x6F91, OpalCardReader.crc16("123456789".getBytes(StandardCharsets.US_ASCII), 0, 9));
    }

    @Test
    public void readCardInfoChecksStatusLengthAndCrc() throws IOException {
        byte[] more = file7(1, 2, 3, 4, 5, 6, 0, 1, 2);
        more[17] = (byte) 0xAF;
        // Both the first reply and the file reply may end in 0x91 0xAF and the read still
        // succeeds.
        assertTrue(reader(new byte[]{(byte) 0x91, (byte) 0xAF}, more).readCardInfo());
        // A first reply with a different status makes readCardInfo return false rather than throw.
        assertFalse(reader(new byte[]{(byte) 0x90, 0x00}, more).readCardInfo());
        assertFalse(reader(OK, new byte[]{0x01, 0x02, (byte) 0x91, (byte) 0x7E}).readCardInfo());
        // Dropping the first two bytes leaves 16 bytes, which fails the length check.
        assertFalse(reader(OK, Arrays.copyOfRange(more, 2, 18)).readCardInfo());
        byte[] corrupt = file7(1, 2, 3, 4, 5, 6, 0, 1, 2);
        // Flipping one data bit keeps the length and status intact, so only the CRC check catches
        // it, and that check throws instead of returning false.
        corrupt[3] ^= 0x10;
        try {
            reader(OK, corrupt).readCardInfo();
            fail("CRC mismatch accepted");
        } catch (IOException e) {
            assertEquals("Opal Card - Invalid CRC", e.getMessage());
        }
    }
}

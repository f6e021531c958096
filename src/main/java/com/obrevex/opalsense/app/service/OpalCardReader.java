/*
 * Reads identity and balance data from a contactless card over IsoDep. readCardInfo selects an
 * application and reads file 7 through frames built by transceiveApdu. BitReader unpacks the
 * fields, crc16 checks them, and the results go into the fields behind the getters. The getters
 * only hold card data after readCardInfo has returned true.
 */
package com.obrevex.opalsense.app.service;

import android.nfc.tech.IsoDep;

import java.io.IOException;
import java.nio.ByteBuffer;

import org.joda.time.DateTime;

public class OpalCardReader extends NfcTransport {

    /**
     * Cursor over a byte array that hands out consecutive bit fields, least significant bit of
     * each byte first, moving forward by the width of each read.
     */
    static class BitReader
    {
        int bitOffset = 0;
        byte[] data;

        public BitReader(byte[] data, int offset) {
            this.data = data;
            bitOffset = offset;
        }

        /**
         * Combines up to five bytes into an int, shifting each later byte left by 8k minus bitPos,
         * then masks to size bits. Example: offset 37 and size 16 give bitPos 5, byteOffset 4 and
         * byteCount 3, so the result is data[4]>>>5 | data[5]<<3 | data[6]<<11, masked to 0xFFFF.
         */
        public static int extractBits(byte[] data, int bitOffset, int size) {

            int bitPos = bitOffset % 8;
            int byteOffset = bitOffset / 8;
            int finalOffset = bitPos + size;

            int bTake = finalOffset % 8;
            int byteCount = finalOffset / 8 + (bTake != 0 ? 1 : 0);
            int result = 0;

            int mask = 0;
            // Java masks int shift counts to five bits, so 1 << 32 is 1 and would give a zero
            // mask; a 32-bit read needs all bits set explicitly.
            if (size != 32) {
                mask |= (1 << size) - 1;
            } else {
                mask = 0xFFFFFFFF;
            }
            if (byteCount >= 5) {
                result |= (data[byteOffset + 4] & 0xFF) << (8 * 4 - bitPos);
            }
            if (byteCount >= 4) {
                result |= (data[byteOffset + 3] & 0xFF) << (8 * 3 - bitPos);
            }
            if (byteCount >= 3) {
                result |= (data[byteOffset + 2] & 0xFF) << (8 * 2 - bitPos);
            }
            if (byteCount >= 2) {
                result |= (data[byteOffset + 1] & 0xFF) << (8 * 1 - bitPos);
            }
            if (byteCount >= 1) {
                result |= (data[byteOffset] & 0xFF) >>> bitPos;
            }
            result &= mask;
            return result;
        }

        public int readBits(int size) {
            int value = extractBits(data, bitOffset, size);
            bitOffset += size;
            return value;
        }
    }

    // Info from Card
    private int serialNumber;
    private String cardNumber;
    private int issuer;
    private DateTime issueDate;
    private int category;
    private int balance;
    private int cardType;
    private boolean active;

    public int getSerialNumber() {
        return serialNumber;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public int getIssuer() {
        return issuer;
    }

    public DateTime getIssueDate() {
        return issueDate;
    }

    public int getCategory() {
        return category;
    }

    public int getBalance() {
        return balance;
    }

    public int getCardType() {
        return cardType;
    }

    public static boolean isStoredValueType(int cardType) {
        return cardType == 2 || cardType == 3;
    }

    public static boolean isTicketType(int cardType) {
        return cardType == 7 || cardType == 8 || cardType == 9
                || cardType == 10 || cardType == 11 || cardType == 12;
    }

    public static boolean isKnownType(int cardType) {
        return cardType == 1 || isStoredValueType(cardType);
    }

    /**
     * Success means the last two bytes are 0x91 followed by 0x00 or 0xAF; responses shorter than
     * two bytes fail.
     */
    protected boolean isSuccessResponse(byte code[]) {

        return code.length >= 2 &&
                code[code.length - 2] == (byte) 0x91 &&
                (code[code.length - 1] == (byte) 0x00 ||
                        code[code.length - 1] == (byte) 0xAF);
    }

    public boolean isActive() {
        return active;
    }

    /**
     * Reflected CRC-16 with polynomial 0x8408, initial value 0xFFFF and no final inversion, taken
     * over buf[offset] up to but not including buf[end].
     */
    static int crc16(byte[] buf, int offset, int end) {
        int crc = 0xFFFF;
        for (int i = offset; i < end; i++) {
            crc = crc ^ (buf[i] & 0xFF);
            for (int j = 0; j < 8; j++) {
                if ((crc & 0x01) != 0) {
                    crc = (crc >>> 1) ^ 0x8408;
                } else {
                    crc = crc >>> 1;
                }
            }
        }
        return (0xFFFF & crc);
    }

    public OpalCardReader(IsoDep transceiver) {
        super(transceiver);
    }

    protected boolean selectApplication(byte[] app_id) throws IOException {
        byte[] resp = transceiveApdu((byte) 0x5A, app_id);
        return isSuccessResponse(resp);
    }

    /**
     * The frame is class 0x90, instr, and zero P1 and P2, then a one-byte length and the data only
     * when data is non-empty, then Le 0. A 3-byte id gives 4+1+3+1 = 9 bytes, and null or empty
     * data gives 5.
     */
    protected byte[] transceiveApdu(byte instr, byte[] data) throws IOException {
        byte[] header = {(byte) 0x90, instr, 0x00, 0x00};
        if (data == null) {
            data = new byte[0];
        }

        int la = 0;
        int lb = 0;
        if (data.length != 0) {
            la = 1;
            lb = data.length;
        }

        int size = 4 + la + lb + 1;
        ByteBuffer buffer = ByteBuffer.allocate(size);
        buffer.put(header); // class, instruction, p1 and p2
        if (data.length > 0) {
            buffer.put((byte) data.length);
            buffer.put(data);
        }
        buffer.put((byte) 0x00); // le

        return isoDep.transceive(buffer.array());
    }

    /**
     * Sends the file number followed by six zero bytes; any response without a success status
     * becomes null.
     */
    protected byte[] readFile(byte num) throws IOException {
        byte out_data[] = new byte[7];
        out_data[0] = num;
        out_data[1] = 0x00;
        out_data[2] = 0x00;
        out_data[3] = 0x00;
        out_data[4] = 0x00;
        out_data[5] = 0x00;
        out_data[6] = 0x00;

        byte[] resp = transceiveApdu((byte) 0xBD, out_data);
        if (!isSuccessResponse(resp)) {
            resp = null;
        }
        return resp;
    }

    public boolean readCardInfo() throws IOException {

        boolean appSelected = selectApplication(new byte[]{
                (byte) '1', (byte) 'E', (byte) 'S',
        });
        if (!appSelected) return false;


        byte[] file7 = readFile((byte) 7);
        // 18 bytes means 14 bytes of packed fields, a 2-byte CRC and the 2-byte status word. The
        // fields read below add up to 112 bits, so the CRC starts at byte 14.
        if (file7 == null || file7.length != 18) {
            return false;
        }

        BitReader file7reader = new BitReader(file7, 0);
        int serialNumber = file7reader.readBits(32);
        int check = file7reader.readBits(4);
        this.active = file7reader.readBits(1) == 0;
        this.balance = file7reader.readBits(16);
        // Only the serialNumber field gets this 21-bit value; the card number below is built from
        // the 32-bit local read above.
        this.serialNumber = file7reader.readBits(21);
        int iDate = file7reader.readBits(15);
        int iTime = file7reader.readBits(11);
        // Issue date is stored as two offsets from 1 January 1980
        DateTime baseDate = new DateTime(1980, 1, 1, 0, 0);
        issueDate = baseDate.plusDays(iDate).plusMinutes(iTime);
        this.category = file7reader.readBits(3);
        this.cardType = file7reader.readBits(4);
        file7reader.readBits(1);
        this.issuer = file7reader.readBits(4);

        int crc = file7reader.readBits(16);

        // The other fields are already assigned at this point, so a failed check throws with them
        // updated while cardNumber keeps its earlier value.
        int expectedCrc = crc16(file7, 0, 14);
        if (crc != expectedCrc) {
            throw new IOException("Opal Card - Invalid CRC");
        }

        // Six fixed digits, then the 32-bit serial padded to nine digits, then the 4-bit check
        // value; serial 1234567 with check 8 gives 3085220012345678.
        cardNumber = String.format("308522%09d%01d", serialNumber, check);
        return true;
    }

}

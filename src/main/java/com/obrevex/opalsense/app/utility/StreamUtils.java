/*
 * Reads a whole InputStream into memory and decodes it as text. The static-only class cannot be
 * instantiated.
 */
package com.obrevex.opalsense.app.utility;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class StreamUtils {

    private StreamUtils() {
    }

    /**
     * Reads the stream to its end as UTF-8 text. The stream is left open.
     */
    public static String readString(InputStream stream) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int count;
        // read returns -1 only at end of stream, and each pass copies at most 4096 bytes.
        while ((count = stream.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
        // Decoding happens once, after all bytes are collected, so a multi-byte UTF-8 character
        // split across two reads still decodes correctly.
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}

package com.welnotix.android.sdk.lib.util;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

/**
 * Unpacking of compressed response bodies.
 */
public class ZIPUtils {

    /**
     * A stream reading the unpacked data: gzip when the data starts with the gzip magic, else
     * deflate (zlib-wrapped or raw).
     */
    public static InputStream decompress(InputStream in) throws IOException {
        BufferedInputStream buffered = new BufferedInputStream(in);
        buffered.mark(2);
        int b0 = buffered.read();
        int b1 = buffered.read();
        buffered.reset();
        if (b0 == 0x1f && b1 == 0x8b) {
            return new GZIPInputStream(buffered);
        }
        // A zlib header has CM 8 in the low nibble and a check over the first two bytes.
        boolean zlib = b0 >= 0 && b1 >= 0 && (b0 & 0x0f) == 8 && ((b0 << 8) | b1) % 31 == 0;
        return new InflaterInputStream(buffered, new Inflater(!zlib));
    }
}

package com.welnotix.android.framework.support.upyun;

import android.util.Base64;

import java.nio.charset.Charset;

/**
 * Base64 (standard alphabet, no line breaks) of UTF-8 text.
 */
public class Base64Coder {

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    public static String encode(String text) {
        return Base64.encodeToString(text.getBytes(UTF_8), Base64.NO_WRAP);
    }

    /**
     * The text whose UTF-8 bytes the Base64 string holds; IllegalArgumentException for text that
     * is not Base64.
     */
    public static String decodeString(String base64) {
        return new String(Base64.decode(base64, Base64.DEFAULT), UTF_8);
    }
}

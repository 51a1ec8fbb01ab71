package com.welnotix.android.sdk.lib.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digests and the RC4 cipher the app keeps its stored password (and other values it sends)
 * with. Text is UTF-8; RC4 output is lower-case hex.
 */
public class SecurityUtils {

    static String toHex(byte[] bytes) {
        StringBuilder builder = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            builder.append(Character.forDigit((b >> 4) & 0x0f, 16));
            builder.append(Character.forDigit(b & 0x0f, 16));
        }
        return builder.toString();
    }

    static byte[] fromHex(String hex) {
        int length = hex.length() / 2;
        byte[] bytes = new byte[length];
        for (int i = 0; i < length; i++) {
            int hi = Character.digit(hex.charAt(2 * i), 16);
            int lo = Character.digit(hex.charAt(2 * i + 1), 16);
            if (hi < 0 || lo < 0) {
                throw new IllegalArgumentException("not hex: " + hex);
            }
            bytes[i] = (byte) ((hi << 4) | lo);
        }
        return bytes;
    }

    private static byte[] utf8(String text) {
        try {
            return text.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    public static class MD5 {

        /**
         * 32 lower-case hex digits; null for null text.
         */
        public static String encrypt(String text) {
            if (text == null) {
                return null;
            }
            try {
                return toHex(MessageDigest.getInstance("MD5").digest(utf8(text)));
            } catch (NoSuchAlgorithmException e) {
                throw new IllegalStateException(e);
            }
        }

        public static String digest(String text) {
            return encrypt(text);
        }

        public static String hash(String text) {
            return encrypt(text);
        }
    }

    /**
     * RC4 with the app's own key. encrypt gives hex; decrypt takes that hex back to the text, and
     * gives null for null or text that is not hex.
     */
    public static class RC4 {

        private static final byte[] KEY = utf8("welnotix.local.credential.key.v1");

        private static byte[] crypt(byte[] data) {
            int[] s = new int[256];
            for (int i = 0; i < 256; i++) {
                s[i] = i;
            }
            for (int i = 0, j = 0; i < 256; i++) {
                j = (j + s[i] + (KEY[i % KEY.length] & 0xff)) & 0xff;
                int t = s[i];
                s[i] = s[j];
                s[j] = t;
            }
            byte[] out = new byte[data.length];
            for (int k = 0, i = 0, j = 0; k < data.length; k++) {
                i = (i + 1) & 0xff;
                j = (j + s[i]) & 0xff;
                int t = s[i];
                s[i] = s[j];
                s[j] = t;
                out[k] = (byte) (data[k] ^ s[(s[i] + s[j]) & 0xff]);
            }
            return out;
        }

        public static String encrypt(String text) {
            if (text == null) {
                return null;
            }
            return toHex(crypt(utf8(text)));
        }

        public static String decrypt(String hex) {
            if (hex == null || hex.length() % 2 != 0) {
                return null;
            }
            try {
                return new String(crypt(fromHex(hex)), "UTF-8");
            } catch (IllegalArgumentException | UnsupportedEncodingException e) {
                return null;
            }
        }
    }
}

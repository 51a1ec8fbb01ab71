package com.welnotix.android.sdk.lib.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Array;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * String checks, formatting of counts and amounts, and decoding of the HTML-escaped nick names the
 * server sends ("&#20013;&#25991;").
 */
public class StringUtils {

    private static final Pattern ENTITY = Pattern.compile("&(#[xX]?[0-9a-fA-F]+|[a-zA-Z]+);");
    private static final Pattern MOBILE = Pattern.compile("^1[0-9]{10}$");
    private static final Pattern DIGITS = Pattern.compile("^[0-9]+$");
    private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$");
    private static final Pattern ID_CARD = Pattern.compile("^([0-9]{15}|[0-9]{17}[0-9Xx])$");
    private static final Pattern PASSWORD = Pattern.compile("^[\\x21-\\x7e]{6,16}$");
    private static final String SPECIAL_CHARS = "~!@#$%^&*()_+`-={}|[]\\:\";'<>?,./";

    public static final int PASSWORD_MIN_LENGTH = 6;
    public static final int PASSWORD_MAX_LENGTH = 16;

    // ------------------------------------------------------------------ empty / null

    public static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }

    public static boolean isNotEmpty(CharSequence str) {
        return !isEmpty(str);
    }

    /**
     * Empty also when the text is only blanks or the word "null".
     */
    public static boolean isNullOrEmpty(String str) {
        return str == null || str.trim().length() == 0 || "null".equalsIgnoreCase(str.trim());
    }

    public static String nullToEmpty(String str) {
        return str == null ? "" : str;
    }

    public static String nonNull(String str) {
        return nullToEmpty(str);
    }

    /**
     * Never null; escaped nick names come back decoded.
     */
    public static String safeString(String str) {
        return str == null ? "" : unescape(str);
    }

    /**
     * Both null counts as equal.
     */
    public static boolean equals(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    public static boolean isEqual(String a, String b) {
        return equals(a, b);
    }

    // ------------------------------------------------------------------ joining / splitting

    /**
     * Joins the parts with separator. A part that is an array or a collection adds its elements;
     * null parts are skipped.
     */
    public static String join(String separator, Object... parts) {
        StringBuilder builder = new StringBuilder();
        if (parts != null) {
            List<Object> flat = new ArrayList<Object>();
            for (Object part : parts) {
                flatten(part, flat);
            }
            for (Object part : flat) {
                if (builder.length() > 0) {
                    builder.append(separator);
                }
                builder.append(part);
            }
        }
        return builder.toString();
    }

    private static void flatten(Object part, List<Object> out) {
        if (part == null) {
            return;
        }
        if (part.getClass().isArray()) {
            int length = Array.getLength(part);
            for (int i = 0; i < length; i++) {
                flatten(Array.get(part, i), out);
            }
        } else if (part instanceof Collection) {
            for (Object o : (Collection<?>) part) {
                flatten(o, out);
            }
        } else {
            out.add(part);
        }
    }

    /**
     * Splits on the literal separator and drops empty pieces; null text gives an empty list.
     */
    public static List<String> splitToList(String text, String separator) {
        List<String> list = new ArrayList<String>();
        if (isEmpty(text) || separator == null) {
            return list;
        }
        for (String piece : text.split(Pattern.quote(separator))) {
            if (piece.length() > 0) {
                list.add(piece);
            }
        }
        return list;
    }

    // ------------------------------------------------------------------ streams

    /**
     * Reads the stream to its end as UTF-8 and closes it. Null on a null stream or a read error.
     */
    public static String readString(InputStream stream) {
        if (stream == null) {
            return null;
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = stream.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                stream.close();
            } catch (IOException ignored) {
            }
        }
    }

    public static String streamToString(InputStream stream) {
        return readString(stream);
    }

    // ------------------------------------------------------------------ escaped text

    /**
     * Decodes HTML character references: "&#20013;", "&#x4e2d;", "&amp;", "&lt;", "&gt;",
     * "&quot;", "&apos;" and "&nbsp;". Unknown references stay as they are. Null gives null.
     */
    public static String unescape(String text) {
        if (text == null || text.indexOf('&') < 0) {
            return text;
        }
        Matcher m = ENTITY.matcher(text);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            String ref = m.group(1);
            String replacement = null;
            try {
                if (ref.startsWith("#x") || ref.startsWith("#X")) {
                    replacement = new String(Character.toChars(Integer.parseInt(ref.substring(2), 16)));
                } else if (ref.startsWith("#")) {
                    replacement = new String(Character.toChars(Integer.parseInt(ref.substring(1))));
                } else if ("amp".equals(ref)) {
                    replacement = "&";
                } else if ("lt".equals(ref)) {
                    replacement = "<";
                } else if ("gt".equals(ref)) {
                    replacement = ">";
                } else if ("quot".equals(ref)) {
                    replacement = "\"";
                } else if ("apos".equals(ref)) {
                    replacement = "'";
                } else if ("nbsp".equals(ref)) {
                    replacement = " ";
                }
            } catch (IllegalArgumentException e) {
                replacement = null;
            }
            m.appendReplacement(sb, Matcher.quoteReplacement(replacement != null ? replacement : m.group()));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    public static String decode(String text) {
        return unescape(text);
    }

    public static String decodeNickName(String text) {
        return unescape(text);
    }

    public static String formatNickName(String text) {
        return unescape(text);
    }

    /**
     * Display text of a nick name: decoded, never null.
     */
    public static String toDisplayText(String text) {
        return safeString(text);
    }

    /**
     * Chat text with its escapes decoded and line breaks turned into blanks; never null.
     */
    public static String filterContent(String content) {
        if (content == null) {
            return "";
        }
        return unescape(content).replace("\r\n", " ").replace('\n', ' ').replace('\r', ' ');
    }

    // ------------------------------------------------------------------ numbers

    /**
     * Groups the digits by thousands: 1234567 gives "1,234,567".
     */
    public static String formatNumber(long number) {
        return new DecimalFormat("#,###").format(number);
    }

    public static String formatNumber(double number) {
        return new DecimalFormat("#,##0.##").format(number);
    }

    /**
     * Text that is a whole number is grouped like formatNumber(long); other text is returned
     * unchanged.
     */
    public static String formatNumber(String number) {
        if (number != null && DIGITS.matcher(number.trim()).matches()) {
            try {
                return formatNumber(Long.parseLong(number.trim()));
            } catch (NumberFormatException ignored) {
            }
        }
        return number;
    }

    /**
     * Counts under 10000 as they are; larger ones in 万 with one decimal: 12345 gives "1.2万",
     * 100000000 and more in 亿.
     */
    public static String formatCount(long count) {
        if (count < 10000L) {
            return String.valueOf(count);
        }
        DecimalFormat format = new DecimalFormat("#.#");
        if (count < 100000000L) {
            return format.format(Math.floor(count / 1000d) / 10d) + "万";
        }
        return format.format(Math.floor(count / 10000000d) / 10d) + "亿";
    }

    /**
     * A rank beyond 9999 shows "万名之外", others as the number.
     */
    public static String formatRank(String rank) {
        try {
            long value = Long.parseLong(rank.trim());
            return value > 9999L || value < 0 ? "万名之外" : String.valueOf(value);
        } catch (RuntimeException e) {
            return "万名之外";
        }
    }

    public static String formatRank(long rank) {
        return formatRank(String.valueOf(rank));
    }

    /**
     * Money kept in cents shown in yuan with two decimals: 1200 gives "12.00".
     */
    public static String formatAmount(long cents) {
        return new DecimalFormat("#,##0.00").format(cents / 100d);
    }

    public static String formatAmount(double cents) {
        return new DecimalFormat("#,##0.00").format(cents / 100d);
    }

    /**
     * A price grouped by thousands, like formatNumber.
     */
    public static String formatPrice(long price) {
        return formatNumber(price);
    }

    public static String formatPrice(double price) {
        return formatNumber(price);
    }

    public static boolean isNumeric(String text) {
        return text != null && DIGITS.matcher(text).matches();
    }

    // ------------------------------------------------------------------ input checks

    /**
     * An 11-digit mainland mobile number starting with 1.
     */
    public static boolean isMobileNumber(String phone) {
        return phone != null && MOBILE.matcher(phone.trim()).matches();
    }

    public static boolean isPhoneNum(String phone) {
        return isMobileNumber(phone);
    }

    /**
     * Digits only, exactly maxLength of them (any number of them when maxLength is 0, a country
     * with no fixed length); with the mainland length of 11 it must also be a mobile number.
     */
    public static boolean isValidPhoneNum(String phone, int maxLength) {
        if (phone == null) {
            return false;
        }
        String p = phone.trim();
        if (!DIGITS.matcher(p).matches() || (maxLength != 0 && p.length() != maxLength)) {
            return false;
        }
        return maxLength != 11 || isMobileNumber(p);
    }

    public static boolean isValidPhoneNumber(String phone, int maxLength) {
        return isValidPhoneNum(phone, maxLength);
    }

    public static boolean isPhoneNumber(String phone, int maxLength) {
        return isValidPhoneNum(phone, maxLength);
    }

    public static boolean isEmail(String email) {
        return email != null && EMAIL.matcher(email.trim()).matches();
    }

    public static boolean isValidEmail(String email) {
        return isEmail(email);
    }

    /**
     * 15 digits, or 17 digits followed by a digit or X.
     */
    public static boolean isIdCardNumber(String number) {
        return number != null && ID_CARD.matcher(number.trim()).matches();
    }

    public static boolean isPasswordLengthValid(String password) {
        return password != null && password.length() >= PASSWORD_MIN_LENGTH
                && password.length() <= PASSWORD_MAX_LENGTH;
    }

    /**
     * 6 to 16 visible ASCII characters, no blanks.
     */
    public static boolean isValidPassword(String password) {
        return password != null && PASSWORD.matcher(password).matches();
    }

    /**
     * Number of ASCII letters in the text.
     */
    public static int getLetterCount(String text) {
        int count = 0;
        if (text != null) {
            for (int i = 0; i < text.length(); i++) {
                char c = text.charAt(i);
                if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * At most two punctuation characters from the ASCII special set.
     */
    public static boolean isSpecialCharCountValid(String text) {
        int count = 0;
        if (text != null) {
            for (int i = 0; i < text.length(); i++) {
                if (SPECIAL_CHARS.indexOf(text.charAt(i)) >= 0) {
                    count++;
                }
            }
        }
        return count <= 2;
    }
}

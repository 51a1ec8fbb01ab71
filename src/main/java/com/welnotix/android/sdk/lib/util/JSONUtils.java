/*
 * Wraps one shared Gson with default settings and turns parse and serialization failures into a
 * printed stack trace and a fallback value instead of an exception.
 */
package com.welnotix.android.sdk.lib.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import java.util.HashMap;

public class JSONUtils {

    private static Gson gson;

    static {
        gson = new GsonBuilder().create();
    }

    public static Gson getGson() {
        return gson;
    }

    public static <T> T fromJson(String json, Class<T> cls) {
        try {
            // Any Throwable, including malformed JSON, yields null, so callers cannot tell bad
            // input from a JSON null.
            return gson.fromJson(json, cls);
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String toJson(Object obj) {
        try {
            return gson.toJson(obj);
        } catch (Throwable e) {
            e.printStackTrace();
            // A serialization failure returns an empty string rather than throwing.
            return "";
        }
    }

    public static String toJsonArray(Object object) {
        return new StringBuilder().append('[').append(StringUtils.join(",", new Object[]{object})).append(']').toString();
    }

    static final class StringIntegerMapType extends TypeToken<HashMap<String, Integer>> {
    }

}

package com.welnotix.android.sdk.lib.util;

import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

/**
 * Captures HashMap<String, Integer> as a full generic type that Gson can deserialize into.
 */
final class JSONUtils$1 extends TypeToken<HashMap<String, Integer>> {
}

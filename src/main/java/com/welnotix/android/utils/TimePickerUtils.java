/*
 * Holds two empty private nested classes and exposes no members.
 */
package com.welnotix.android.utils;

public class TimePickerUtils {
    private static final class TimePickerUi {
    }

    private static final class NumberPickerUi {
    }
}

/*
 * Exposes a fixed array of six packed color ints as a shared palette.
 */
package com.welnotix.android.framework.utils;

public class ColorPallet {
    public static final int[] colors = new int[]{
            0xFF5EADD6,
            0xFF8781C0,
            0xFF4AAC94,
            0xFFBD63A0,
            0xFFF58B41,
            0xFFE35E59,
    };

}

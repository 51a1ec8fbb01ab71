package com.welnotix.android.framework.modules.theme;

/**
 * The app's look, stored as its ordinal under the preference "theme". Each theme lists its style
 * resources in the same order, so an activity's style in NORMAL maps to the style at the same
 * index in another theme. The app ships only the normal look, whose styles are the ones the
 * manifest gives the activities.
 */
public enum Theme {

    NORMAL();

    private final int[] themeResIds;

    Theme(int... themeResIds) {
        this.themeResIds = themeResIds;
    }

    public int[] getThemeResIds() {
        return themeResIds.clone();
    }

    /**
     * The position of the style in this theme's list, -1 when it isn't there.
     */
    public int indexOf(int themeResId) {
        for (int i = 0; i < themeResIds.length; i++) {
            if (themeResIds[i] == themeResId) {
                return i;
            }
        }
        return -1;
    }
}

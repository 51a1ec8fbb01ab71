package com.welnotix.android.widget.family;

/**
 * Marker interface with no methods, checked against the resumed activity.
 */
public interface ScrollTabBarUpdatable {
}

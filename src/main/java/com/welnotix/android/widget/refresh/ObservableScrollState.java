/*
 * Direction of a scroll, or none.
 */
package com.welnotix.android.widget.refresh;

public enum ObservableScrollState {
    STOP,
    UP,
    DOWN;
}

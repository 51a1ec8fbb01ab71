/*
 * Marker type for scrollable views; it declares no methods.
 */
package com.welnotix.android.widget.refresh;

public interface Scrollable {
}

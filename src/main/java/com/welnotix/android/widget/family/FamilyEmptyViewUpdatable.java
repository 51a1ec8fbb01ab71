/*
 * Marker interface with no methods, implemented by the family details list.
 */
package com.welnotix.android.widget.family;

public interface FamilyEmptyViewUpdatable {
}

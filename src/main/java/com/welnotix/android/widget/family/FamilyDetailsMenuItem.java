/*
 * Actions that the family page's top menu can offer, one per entry.
 */
package com.welnotix.android.widget.family;

public enum FamilyDetailsMenuItem {
    EXIT_FAMILY,
    MANAGER_FAMILY,
    APPLY_MANAGER,
    DISMISS_FAMILY,
    AWARD_BAG;
}

/*
 * Enum of group identifiers, holding only MAIN_ACTIVITY.
 */
package com.welnotix.android.framework.control.command;

public enum GroupID
{

    MAIN_ACTIVITY

}

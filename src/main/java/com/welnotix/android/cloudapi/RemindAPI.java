/*
 * Declares an empty public class with no members.
 */
package com.welnotix.android.cloudapi;

public class RemindAPI {
}

/*
 * Declares one no-argument update callback for objects that refresh themselves.
 */
package com.welnotix.android.helper;

public interface Updatable {
    void update();
}

/*
 * Holds a title and message pair for a dialog in this package.
 */
package com.welnotix.android.fragment.live;

class DialogMessage {
    public String title;
    public String message;

    public DialogMessage(String title, String message) {
        this.message = message;
        this.title = title;
    }

}

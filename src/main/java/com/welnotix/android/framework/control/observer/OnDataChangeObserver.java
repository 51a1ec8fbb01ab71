package com.welnotix.android.framework.control.observer;

/**
 * Receives the issues it was registered for, on the main thread, with the data sent along (or
 * null).
 */
public interface OnDataChangeObserver {

    void onDataChanged(IssueKey issueKey, Object data);

}

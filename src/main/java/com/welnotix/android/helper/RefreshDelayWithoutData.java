/*
 * Declares a single callback for a delayed refresh that carries no data.
 */
package com.welnotix.android.helper;

public interface RefreshDelayWithoutData {
    /**
     * 延迟刷新
     */
    void refreshDelayWithoutData();
}

/*
 * Callback for a switched gift type id and a switched gift page.
 */
package com.welnotix.android.widget.live.gift;

public interface OnGiftTypeSwitchedListener {

    void onGiftTypeSwitched(long giftTypeId);

    void onGiftPageSwitched(int giftPageId);

}

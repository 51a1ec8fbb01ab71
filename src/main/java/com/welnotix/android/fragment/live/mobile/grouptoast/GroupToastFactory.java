/*
 * Maps a toast type string to a new GroupToast subclass, building a fresh instance on each call.
 */
package com.welnotix.android.fragment.live.mobile.grouptoast;

public class GroupToastFactory {

    public static GroupToast create(String type) {
        GroupToast mobileGroupToast = null;
        // An unknown type returns null; a null type throws NullPointerException, because a switch
        // on a String dereferences it.
        switch (type) {
        case "ENTRY_TOAST":
            mobileGroupToast = new EntryGroupToast();
            break;
        case "THIRTY_ARRIVED_TOAST":
            mobileGroupToast = new ThirtyMinitesGroupToast();
            break;
        case "FIRST_GIFT_TOAST":
            mobileGroupToast = new FirstGiftGroupToast();
            break;
        case "FIRST_TALK_TOAST":
            mobileGroupToast = new FirstTalkGroupToast();
            break;
        }
        return mobileGroupToast;
    }

}

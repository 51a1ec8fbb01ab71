/*
 * Holds the full medal list under "all_medals", reusing UserBadgeResult.Data for each entry.
 */
package com.welnotix.android.cloudapi.result;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.sdk.lib.request.BaseResult;

import java.util.List;

public class BadgeResult extends BaseResult {
    private static final long serialVersionUID = 2390659288487481254L;

    @SerializedName("all_medals")
    public List<UserBadgeResult.Data> medalsList;

    /**
     * Returns the field directly, so it is null when the key was missing; the field is also public
     * and can be read without this getter.
     */
    public  List<UserBadgeResult.Data> getMedalsList() {
        return medalsList;
    }

    public void setMedalsList( List<UserBadgeResult.Data> medalsList) {
        this.medalsList = medalsList;
    }
}

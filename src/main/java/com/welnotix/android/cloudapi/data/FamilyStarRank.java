/*
 * Holds one anchor's entry in a family ranking as read from JSON, with Gson filling every field
 * from its @SerializedName key; the class offers only getters. Pic and finance go through
 * ReflectUtils.instantiateOrDefault and the nickname through StringUtils.safeString; the other
 * getters return raw values.
 */
package com.welnotix.android.cloudapi.data;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.sdk.lib.util.ReflectUtils;
import com.welnotix.android.sdk.lib.util.StringUtils;

import java.io.Serializable;

public class FamilyStarRank implements Serializable {
    private static final long serialVersionUID = 2357297283461366520L;

    @SerializedName("_id")
    private long id;

    @SerializedName("bean")
    private long bean;

    @SerializedName("family_cost")
    private long familyCost;

    @SerializedName("family_vc")
    private long familyVC;


    @SerializedName("family_id")
    private long familyId;

    @SerializedName("cat")
    private String category;

    @SerializedName("star_id")
    private long starId;

    @SerializedName("num")
    private long num;

    @SerializedName("finance")
    private Finance finance;

    public long getId() {
        return id;
    }

    public long getFamilyId() {
        return familyId;
    }

    public String getCategory() {
        // Returns the raw category, which is null when the JSON lacks cat, without the fallbacks
        // used for pic and nickName.
        return category;
    }

    public long getStarId() {
        return starId;
    }

    @SerializedName("rank")
    private int rank;
    /**
     * Read from the key room as an int, while the other identifiers here are long.
     */
    @SerializedName("room")
    private int roomId;

    public long getNum() {
        return num;
    }

    public long getBean() {
        return bean;
    }

    public int getRank() {
        return rank;
    }

    public int getRoomId() {
        return roomId;
    }

    public long getSj() {
        return sj;
    }

    public long getCuteNum() {
        return cuteNum;
    }

    public String getPic() {
        return ReflectUtils.instantiateOrDefault(pic, String.class);
    }

    public String getNickName() {
        return StringUtils.safeString(nickName);
    }

    public Finance getFinance() {
        // Unlike FamilyRoom.getFinance, the result of instantiateOrDefault is not assigned back to
        // the field, so each call on a null finance goes through the helper again.
        return ReflectUtils.instantiateOrDefault(finance, Finance.class);
    }


    @SerializedName("sj")
    private long sj;
    @SerializedName("mm_no")
    private long cuteNum;

    @SerializedName("pic")
    private String pic;
    @SerializedName("nick_name")
    private String nickName;


    public long getFamilyCost() {
        return familyCost;
    }

    public long getFamilyVC() {
        return familyVC;
    }
}

/*
 * Holds one entry read by Gson from keys such as "user_id", "curr_cost", "rank" and "last_rank".
 * It has getters only, so its values come solely from deserialization. The picture and finance
 * pass through ReflectUtils.instantiateOrDefault, and the nickname passes through
 * StringUtils.decode.
 */
package com.welnotix.android.cloudapi.data;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.sdk.lib.util.ReflectUtils;
import com.welnotix.android.sdk.lib.util.StringUtils;

import java.io.Serializable;

public class Guard implements Serializable
{

    private static final long serialVersionUID = 8215891757331020647L;

    /**
     * Named values 1 to 4. Nothing in this class compares rank or lastRank against them.
     */
    public static final int RANK_DRAGON = 1;
    public static final int RANK_TIGER = 2;
    public static final int RANK_BIRD = 3;
    public static final int RANK_TORTOISE = 4;
    
    @SerializedName(value = "_id")
    private long id;

    @SerializedName(value = "user_id")
    private long userId;

    @SerializedName(value = "pic")
    private String pic;

    @SerializedName(value = "nick_name")
    private String nickName;

    @SerializedName(value = "finance")
    private Finance finance;

    @SerializedName(value = "curr_cost")
    private int currentCost;
    
    @SerializedName(value = "rank")
    private int rank;
    
    @SerializedName(value = "live")
    private int live;
    
    @SerializedName(value = "last_rank")
    private int lastRank;

    public long getId() {
        return id;
    }

    public long getUserId() {
        return userId;
    }

    public String getPic() {
        return ReflectUtils.instantiateOrDefault(pic, String.class);
    }

    public String getNickName() {
        // Decodes on every read, unlike From.getNickName, which decodes only when a ';' follows
        // the first character.
        return StringUtils.decode(nickName);
    }

    public Finance getFinance() {
        return ReflectUtils.instantiateOrDefault(finance, Finance.class);
    }

    public int getCurrentCost() {
        return currentCost;
    }
    
    public int getRank() {
		return rank;
	}
    
    public boolean isLive() {
		// live is an int here and only 1 counts as live, so 0 and 2 both return false.
		return live==1;
	}
    public int getLastRank() {
		return lastRank;
	}

}

/*
 * Holds one marquee item read by Gson: the "from" user, text, reward, game name and a room id. The
 * nested User keeps an id, a nickname and finance. It decodes the nickname only when a ';' follows
 * the first character.
 */
package com.welnotix.android.cloudapi.data;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.sdk.lib.util.StringUtils;

import java.io.Serializable;

public class GameMarqueeData  {

    @SerializedName(value = "from")
    private User from;
    @SerializedName(value = "text")
    private String text;
    
    @SerializedName(value = "reward")
    private String reward;

    @SerializedName(value = "game_name")
	private String gameName;

    @SerializedName(value = "room_id")
    private long mRoomId;

    public User getFrom() {
        return from;
    }

    public String getText() {
        return text;
    }

    public String getReward() {
        return reward;
    }
    
    public String getGameName() {
		return gameName;
	}
    
    public long getmRoomId() {
		return mRoomId;
	}

    /**
     * A separate type from FavStar.User. This one is Serializable, although the outer class is
     * not.
     */
    public static class User implements Serializable {
        private static final long serialVersionUID = -6873353777023584931L;

        @SerializedName(value = "_id")
        private long mId;
        @SerializedName(value = "nick_name")
        private String mNickName;
        @SerializedName(value = "finance")
        private Finance mFinance;

        public long getId() {
            return mId;
        }

        public String getNickName() {
 		   // Same rule as From.getNickName: "x;y" is decoded, while text without ';' or starting
 		   // with ';' comes back raw. A null nickname cannot pass the indexOf call.
 		   return mNickName.indexOf(";") > 0 ? StringUtils.decode(mNickName) : mNickName;
        }

        public Finance getFinance() {
            // Returns the field as is, so it is null when "finance" is absent.
            return mFinance;
        }

    }

}

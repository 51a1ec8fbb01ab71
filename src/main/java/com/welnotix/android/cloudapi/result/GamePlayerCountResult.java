/*
 * Maps a list response whose items each pair a game number with its player count and a tag string;
 * DataListResult handles the list itself.
 */
package com.welnotix.android.cloudapi.result;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class GamePlayerCountResult extends DataListResult<GamePlayerCountResult.GamePlayerCount> {
       public static class GamePlayerCount implements Serializable {
        @SerializedName(value = "game")
        private long game;
        @SerializedName(value = "player_count")
        private int mPlayerCount;

        @SerializedName(value = "tag")
        private String mTag;


        /**
         * Returns the raw number from the "game" key, not a name.
         */
        public long getGameNameId(){
            return game;
        }

        public int getPlayerCount() {
            return mPlayerCount;
        }

        public String getTag() {
            return mTag;
        }
    }
}

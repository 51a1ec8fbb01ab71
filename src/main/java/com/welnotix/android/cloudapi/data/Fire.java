package com.welnotix.android.cloudapi.data;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

/**
 * The chat fire: the sender's gift level in the room, sent with a chat message.
 */
public class Fire implements Serializable {

    private static final long serialVersionUID = 783994960107279492L;

    @SerializedName("level")
    private int mLevel;

    @SerializedName("terminal_type")
    private int mTerminal_type;

    public int getLevel() {
        return mLevel;
    }

    public void setLevel(int level) {
        this.mLevel = level;
    }

    public int getTerminal_type() {
        return mTerminal_type;
    }

    public void setTerminal_type(int terminal_type) {
        this.mTerminal_type = terminal_type;
    }
}

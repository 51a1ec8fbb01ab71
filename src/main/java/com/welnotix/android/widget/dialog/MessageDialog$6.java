package com.welnotix.android.widget.dialog;

import com.welnotix.android.cloudapi.data.Conversation;
import com.welnotix.android.framework.modules.live.LiveCommonData;

import java.util.Comparator;

class MessageDialog$6 implements Comparator<Conversation> {
    final MessageDialog dialog;

    MessageDialog$6(MessageDialog dialog) {
        this.dialog = dialog;
    }
    @Override
    public int compare(Conversation lhs, Conversation rhs) {
        // Conversations are ordered by timestamp, oldest first. When lhs is the star's fid, it
        // compares equal to any other entry.
        if (lhs.getFid() != LiveCommonData.getStarId()) {
            if (lhs.getTimeStamp() < rhs.getTimeStamp()) {
                return -1;
            } else if (lhs.getTimeStamp() > rhs.getTimeStamp()) {
                return 1;
            }
        }
        return 0;
    }
}

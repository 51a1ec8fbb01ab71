/*
 * Holds one entry of a conversation list: its ids (cid, uid, fid, starId), the latest message's
 * text, picture, audio and time, unread and contribution counts, and a tag that says what kind of
 * entry it is. Callers fill it through setters and read it back through getters. Some String
 * getters pass their field through ReflectUtils.instantiateOrDefault instead of returning it raw.
 * equals and hashCode use only fid, so any hash-based collection keeps a single entry per fid.
 * starLevel is static and shared by every instance.
 */
package com.welnotix.android.cloudapi.data;

import com.welnotix.android.sdk.lib.util.ReflectUtils;

import java.io.Serializable;

/**
 * 会话
 */

public class Conversation implements Serializable {

    private static final long serialVersionUID = -2319165466906922113L;
    /**
     * Possible values of tag. They are not contiguous: 4 to 7 are not declared here, so code that
     * switches on tag cannot treat it as a dense range.
     */
    public static final int   TAG_FRIEND_CHAT        = 1;                        /* 私聊 */
    public static final int   TAG_STAR_LIVE          = 2;                        /* Star直播 */
    public static final int   TAG_FRIEND_APPLY       = 3;                        /* 好友申请 */
    public static final int   TAG_SYS_MSG            = 8;                        /* 系统消息 */
    public static final int   TAG_SYS_OPERATION      = 9;                        /* 系统操作消息 */

    private long              cid;                                             /* 会话id */
    /**
     * uid starts at -1 rather than 0, so a Conversation whose uid was never set can be told apart
     * from one whose uid was set to 0.
     */
    private long              uid            = -1L;                            /* 用户id */
    private long              fid;                                             /* 好友id(星Id) */
    private long              starId;                                          /* 星Id */
    private boolean           isLive;
    private int               type;
    /**
     * tag can also hold TAG_SYS_MSG (8) or TAG_SYS_OPERATION (9). setTag stores any int without
     * checking it against the TAG_ constants.
     */
    private int               tag;                                             /* 标签来判断是否是群组 1:表示私聊；2：表示star直播;3:好友申请 */
    private String            groupName;                                       /* 群组名称 */
    private String            fromName;                                        /* 普通会话会用到，表示发送消息方名字 */
    private String            linkUrl;                                         /* Web界面的链接 */
    private String            message;                                         /* 消息内容 */
    private String            pic;                                             /* 消息头像 */
    private String            audioUrl;
    private int               seconds;                                         /* 语音时间 */
    private long              timeStamp;                                       /* 初始时间 */
    private int               unReadCount    = 0;                              /* 未读消息 */
    private long              beanCount      = 0L;                             /* 往期贡献榜 */
    private long              spendCoin      = 0L;                             /* 本期贡献榜 */
    /**
     * Because it is static, Java serialization does not write it. A deserialized Conversation
     * therefore reports whatever level the running process last set.
     */
    private static long       starLevel      = 0L;                             /* 所有实例共用 */
    private int               friendState    = 0;                              /* 好友申请状态(对方) */
    private boolean           isStarLiveMessage;                               /* 是否是开播提醒消息 */
    /**
     * Defaults to true, so an entry reports true from getMessageState until setMessageState(false)
     * is called.
     */
    private boolean messageState  =true;

    public void setSerialVersionUID(long serialVersionUID) {
    }

    public boolean getMessageState() {
        return messageState;
    }

    public void setMessageState(boolean messageState) {
        this.messageState = messageState;
    }


    public long getCid() {
        return cid;
    }

    public void setCid(long cid) {
        this.cid = cid;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public long getFid() {
        return fid;
    }

    public void setFid(long fid) {
        this.fid = fid;
    }

    public long getStarId() {
        return starId;
    }

    public void setStarId(long starId) {
        this.starId = starId;
    }

    public boolean isLive() {
        return isLive;
    }

    public void setLive(boolean isLive) {
        this.isLive = isLive;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getTag() {
        return tag;
    }

    public void setTag(int tag) {
        this.tag = tag;
    }

    public String getGroupName() {
        // Goes through ReflectUtils.instantiateOrDefault with String.class, as getFromName, getPic
        // and getAudioUrl do. getLinkUrl and getMessage return their fields unchanged.
        return ReflectUtils.instantiateOrDefault(groupName, String.class);
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getFromName() {
        return ReflectUtils.instantiateOrDefault(fromName, String.class);
    }

    public void setFromName(String fromName) {
        this.fromName = fromName;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getPic() {
        return ReflectUtils.instantiateOrDefault(pic, String.class);
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getAudioUrl() {
        return ReflectUtils.instantiateOrDefault(audioUrl, String.class);
    }

    public void setAudioUrl(String audioUrl) {
        this.audioUrl = audioUrl;
    }

    public int getSeconds() {
        return seconds;
    }

    public void setSeconds(int seconds) {
        this.seconds = seconds;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public int getUnReadCount() {
        return unReadCount;
    }

    public void setUnReadCount(int unReadCount) {
        this.unReadCount = unReadCount;
    }

    public long getBeanCount() {
        return beanCount;
    }

    public void setBeanCount(long beanCount) {
        this.beanCount = beanCount;
    }

    public long getSpendCoin() {
        return spendCoin;
    }

    /**
     * Writes the static field, so a call on any one instance changes what getStarLevel returns on
     * every instance. For example, a.setStarLevel(5) makes b.getStarLevel() return 5.
     */
    public void setStarLevel(long starLevel) {
        Conversation.starLevel = starLevel;
    }

    public long getStarLevel() {
        return starLevel;
    }

    public void setSpendCoin(long spendCoin) {
        this.spendCoin = spendCoin;
    }

    public int getFriendState() {
        return friendState;
    }

    public void setFriendState(int friendState) {
        this.friendState = friendState;
    }

    public boolean isStarLiveMessage() {
        return isStarLiveMessage;
    }

    /**
     * Sets the flag that isStarLiveMessage reads. The two method names differ, so callers must
     * pair them by hand.
     */
    public void setStarMessage(boolean isStarLiveMessage) {
        this.isStarLiveMessage = isStarLiveMessage;
    }

    public void setTAG_FRIEND_APPLY(int tag) {
    }

    public void setTAG_STAR_LIVE(int tag) {
    }

    public void setTAG_FRIEND_CHAT(int tag) {
    }

    public void setTAG_SYS_MSG(int tag) {
    }

    public void setTAG_SYS_OPERATION(int tag) {
    }

    @Override
    public boolean equals(Object o) {
        // The instanceof test runs first, so null returns false. Instances of subclasses also pass
        // the test.
        if (!(o instanceof Conversation)) {
            return false;
        } else if (this == o) {
            return true;
        }

        Conversation s = (Conversation) o;
        // Only fid is compared. Two entries with the same fid are equal even when their cid, tag
        // or message differ.
        if (this.fid != s.fid) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        // Folds the high 32 bits of fid into the low 32 bits, which keeps the hash consistent with
        // equals. For example, fid 0x100000005 has high part 1 and low part 5, giving 5 ^ 1 = 4.
        int result = (int) (this.fid ^ (this.fid >>> 32));
        return result;
    }

}

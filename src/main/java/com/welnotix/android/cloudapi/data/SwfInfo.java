/*
 * Describes one swf animation job: source url, local save path, a tag for its kind, priority and
 * play time. Depending on the constructor, it also holds a festival flash message, or the nick
 * name, enter text and mount name of an entry effect. The three constructors fill different
 * subsets, and any field a constructor skips stays null or 0. The string getters pass their values
 * through ReflectUtils.instantiateOrDefault.
 */
package com.welnotix.android.cloudapi.data;

import com.welnotix.android.sdk.lib.util.ReflectUtils;

public class SwfInfo {

    /**
     * Values meant for the tag field; neither the constructors nor setTag check that a tag is one
     * of them.
     */
    public static int TAG_GIFT = 2;
    public static int TAG_ENTER_ROOM = 3;
    public static int TAG_PREVIEW = 4;
    public static int PRIORITY_ONE = 1;
    private String url;
    private String savePath;
    private int tag;
    /**
     * Stays 0, below PRIORITY_ONE, unless the second constructor or setPriority sets it.
     */
    private int priority = 0;
    private long playTime = 0;
    private Message.LiveFestivalFlash festivalFlash;
    private String nickName;
    private String enterInfo;
    private String mountName;

    /**
     * Sets only url, savePath and tag, leaving priority and playTime at 0 and the other fields
     * null.
     */
    public SwfInfo(String url, String savePath, int tag) {
        this.url = url;
        this.savePath = savePath;
        this.tag = tag;
    }

    public SwfInfo(String url, String savePath, int tag, int priority, long playTime, Message.LiveFestivalFlash festivalFlashMessage) {
        this.url = url;
        this.savePath = savePath;
        this.tag = tag;
        this.priority = priority;
        this.playTime = playTime;
        this.festivalFlash = festivalFlashMessage;
    }

    /**
     * Used for entry effects: it sets nick, enter text and mount name, but not priority, play time
     * or the festival message.
     */
    public SwfInfo(String url, String savePath, String nick, String enter, String mountName, int tag) {
        this.url = url;
        this.savePath = savePath;
        this.nickName = nick;
        this.enterInfo = enter;
        this.mountName = mountName;
        this.tag = tag;
    }

    public String getNickName() {
        return ReflectUtils.instantiateOrDefault(nickName, String.class);
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getUrl() {
        return ReflectUtils.instantiateOrDefault(url, String.class);
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getSavePath() {
        return ReflectUtils.instantiateOrDefault(savePath, String.class);
    }

    public void setSavePath(String savePath) {
        this.savePath = savePath;
    }

    public int getTag() {
        return tag;
    }

    public void setTag(int tag) {
        this.tag = tag;
    }

    public int getPriority() {
        return priority;
    }

    /**
     * Takes an int while the field is a long; the value widens on assignment, so play times above
     * the int range cannot be set here.
     */
    public void setPlayTime(int playTime) {
        this.playTime = playTime;
    }

    public long getPlayTime() {
        return this.playTime;
    }

    /**
     * Only the second constructor sets this value and there is no setter, so it is null for
     * objects built any other way.
     */
    public Message.LiveFestivalFlash getFestivalFlashMessage() {
        return festivalFlash;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public String getMountName() {
        return ReflectUtils.instantiateOrDefault(mountName, String.class);
    }

    public void setMountName(String mountName) {
        this.mountName = mountName;
    }

    public String getEnterInfo() {
        return ReflectUtils.instantiateOrDefault(enterInfo, String.class);
    }

    public void setEnterInfo(String enterInfo) {
        this.enterInfo = enterInfo;
    }
}

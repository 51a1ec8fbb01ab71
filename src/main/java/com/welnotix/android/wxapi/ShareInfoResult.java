/*
 * Parcelable bag of what to share: text, images, link, user, room and a numeric type. The Parcel
 * constructor reads the fields in exactly the order writeToParcel writes them, which lets the
 * object pass through Intent extras. level is not parcelled, so a copy read back from a Parcel has
 * level 0. setNickName, setStarId and setShareType write the same fields as setNickname, setUserId
 * and setType.
 */
package com.welnotix.android.wxapi;

import android.os.Parcel;
import android.os.Parcelable;

public class ShareInfoResult implements Parcelable {

    //标题
    private String title;

    //封面
    private String imageUrl;

    //描述
    private String description;

    private String thumbUrl;

    //链接
    private String shareUrl;

    private long userId;

    private String nickname;

    /**
     * Written to and read from the Parcel, but no accessor reads or sets it here.
     */
    private long secondaryId;

    private long roomId;

    /**
     * WBShareRespActivity picks its Weibo text from this value, testing 0, 1, 2, 3, 4, 6, 7 and 8.
     */
    private int type;

    // 不参与序列化
    private int level;

    public ShareInfoResult() {
    }

    /**
     * The reads must match writeToParcel one for one. A field added to one method must be added to
     * the other at the same position, or every later field is read wrong.
     */
    public ShareInfoResult(final Parcel in) {
        this.title = in.readString();
        this.imageUrl = in.readString();
        this.description = in.readString();
        this.thumbUrl = in.readString();
        this.shareUrl = in.readString();
        this.userId = in.readLong();
        this.nickname = in.readString();
        this.secondaryId = in.readLong();
        this.roomId = in.readLong();
        this.type = in.readInt();
    }

    /**
     * Parcel uses this CREATOR to rebuild the object, for example in getParcelableExtra.
     */
    public static final Creator<ShareInfoResult> CREATOR = new Creator<ShareInfoResult>() {

        @Override
        public ShareInfoResult createFromParcel(final Parcel in) {
            return new ShareInfoResult(in);
        }

        @Override
        public ShareInfoResult[] newArray(final int size) {
            return new ShareInfoResult[size];
        }
    };

    public final String getTitle() {
        return title;
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    public final String getImageUrl() {
        return imageUrl;
    }

    public final void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public final String getDescription() {
        return description;
    }

    public final void setDescription(String description) {
        this.description = description;
    }

    public final String getThumbUrl() {
        return thumbUrl;
    }

    public final void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    public final String getShareUrl() {
        return shareUrl;
    }

    public final void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public final long getUserId() {
        return userId;
    }

    public final void setUserId(long userId) {
        this.userId = userId;
    }

    public final String getNickname() {
        return nickname;
    }

    public final void setNickname(final String nickname) {
        this.nickname = nickname;
    }

    /**
     * Same as setNickname: the star's nickname for a room share.
     */
    public final void setNickName(final String nickName) {
        this.nickname = nickName;
    }

    /**
     * A room share is addressed by the star's id, kept as the share's user id.
     */
    public final void setStarId(final long starId) {
        this.userId = starId;
    }

    /**
     * Same as setType.
     */
    public final void setShareType(final int shareType) {
        this.type = shareType;
    }

    public final long getRoomId() {
        return roomId;
    }

    public final void setRoomId(final long roomId) {
        this.roomId = roomId;
    }

    public final int getType() {
        return type;
    }

    public final void setType(final int type) {
        this.type = type;
    }


    /**
     * level keeps its value only on this object; copies rebuilt from a Parcel always read 0.
     */
    public final int getLevel() {
        return level;
    }

    public final void setLevel(final int level) {
        this.level = level;
    }

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // The order here is the wire format that the Parcel constructor reads back.
        dest.writeString(title);
        dest.writeString(imageUrl);
        dest.writeString(description);
        dest.writeString(thumbUrl);
        dest.writeString(shareUrl);
        dest.writeLong(userId);
        dest.writeString(nickname);
        dest.writeLong(secondaryId);
        dest.writeLong(roomId);
        dest.writeInt(type);
    }
}

package com.welnotix.android.cloudapi.data;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.cloudapi.config.APIConfig;
import com.welnotix.android.cloudapi.config.RoomType;
import com.welnotix.android.cloudapi.config.VipType;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * IM socket message models of a live room (chat, gifts, entries, marquees, red packets, treasure boxes, festival, PK, ...). Each message type binds BaseMessage to its own payload class; the rest are local chat-window notices.
 */
public class Message implements Serializable {

    private static final long serialVersionUID = 120404328772536582L;

    public static class BarrageMessage extends BaseMessage<BarrageMessage.Data> {

        private static final long serialVersionUID = 950556570174181882L;

        public static class Data implements Serializable {

            private static final long serialVersionUID = 665032203468831448L;

            @SerializedName("from_user")
            private FromUser mFromUser;

            @SerializedName("type")
            private int mType;

            @SerializedName("content")
            private String mContent;

            @SerializedName("to_user")
            private ToUser mToUser;

            public FromUser getFromUser() {
                return mFromUser;
            }

            public void setFromUser(FromUser fromUser) {
                this.mFromUser = fromUser;
            }

            public int getType() {
                return mType;
            }

            public void setType(int type) {
                this.mType = type;
            }

            public String getContent() {
                return mContent;
            }

            public void setContent(String content) {
                this.mContent = content;
            }

            public ToUser getToUser() {
                return mToUser;
            }

            public void setToUser(ToUser toUser) {
                this.mToUser = toUser;
            }

            public static class FromUser implements Serializable {

                private static final long serialVersionUID = 652505174414103648L;

                @SerializedName("_id")
                private long mId;

                @SerializedName("pic")
                private String mPic;

                @SerializedName("vip_type")
                private int mVipType;

                @SerializedName("m_vip")
                private int mMVip;

                @SerializedName("curr_room_star")
                private boolean mCurrRoomStar;

                public long getId() {
                    return mId;
                }

                public void setId(long id) {
                    this.mId = id;
                }

                public String getPic() {
                    return mPic;
                }

                public void setPic(String pic) {
                    this.mPic = pic;
                }

                public VipType getVipType() {
                    for (VipType v : VipType.values()) {
                        if (v.getValue() == mVipType) {
                            return v;
                        }
                    }
                    return VipType.NONE;
                }

                public void setVipType(VipType vipType) {
                    this.mVipType = vipType.getValue();
                }

                public int getMVip() {
                    return mMVip;
                }

                public void setMVip(int mVip) {
                    this.mMVip = mVip;
                }

                public boolean isCurrRoomStar() {
                    return mCurrRoomStar;
                }

                public void setCurrRoomStar(boolean currRoomStar) {
                    this.mCurrRoomStar = currRoomStar;
                }
            }

            public static class ToUser implements Serializable {

                private static final long serialVersionUID = 435203455454619931L;

                @SerializedName("nick_name")
                private String mNickName;

                public String getNickName() {
                    return mNickName;
                }

                public void setNickName(String nickName) {
                    this.mNickName = nickName;
                }
            }
        }
    }

    public static class BroadCastModel extends BaseMessage<BroadCastModel.Data> {

        private static final long serialVersionUID = 314650770958712203L;

        public static class Data implements Serializable {

            private static final long serialVersionUID = 59971849613029365L;

            @SerializedName("from")
            private com.welnotix.android.cloudapi.data.From mFrom;

            @SerializedName("room_type")
            private int mRoomType;

            @SerializedName("star_name")
            private String mStarName;

            @SerializedName("room_name")
            private String mRoomName;

            @SerializedName("message")
            private String mMessage;

            @SerializedName("room_id")
            private long mRoomId;

            public com.welnotix.android.cloudapi.data.From getFrom() {
                return mFrom;
            }

            public void setFrom(com.welnotix.android.cloudapi.data.From from) {
                this.mFrom = from;
            }

            public RoomType getRoomType() {
                for (RoomType v : RoomType.values()) {
                    if (v.getValue() == mRoomType) {
                        return v;
                    }
                }
                return RoomType.STAR;
            }

            public void setRoomType(RoomType roomType) {
                this.mRoomType = roomType.getValue();
            }

            public String getStarName() {
                return mStarName;
            }

            public void setStarName(String starName) {
                this.mStarName = starName;
            }

            public String getRoomName() {
                return mRoomName;
            }

            public void setRoomName(String roomName) {
                this.mRoomName = roomName;
            }

            public String getMessage() {
                return mMessage;
            }

            public void setMessage(String message) {
                this.mMessage = message;
            }

            public long getRoomId() {
                return mRoomId;
            }

            public void setRoomId(long roomId) {
                this.mRoomId = roomId;
            }
        }
    }

    public static class DrawRedPacketGiftInfo extends BaseMessage<DrawRedPacketGiftInfo.Data> {

        private static final long serialVersionUID = 635549122101761780L;

        public static class Data implements Serializable {

            private static final long serialVersionUID = 518826064106898998L;

            @SerializedName("count")
            private int mCount;

            @SerializedName("nick_name")
            private String mNickName;

            @SerializedName("user_id")
            private long mUserId;

            public int getCount() {
                return mCount;
            }

            public void setCount(int count) {
                this.mCount = count;
            }

            public String getNickName() {
                return mNickName;
            }

            public void setNickName(String nickName) {
                this.mNickName = nickName;
            }

            public long getUserId() {
                return mUserId;
            }

            public void setUserId(long userId) {
                this.mUserId = userId;
            }
        }
    }

    public static class DrawRedPacketSuccessMessage implements Serializable {

        private static final long serialVersionUID = 764874441887460022L;

        @SerializedName("message")
        private String mMessage;

        public DrawRedPacketSuccessMessage() {
        }

        public DrawRedPacketSuccessMessage(String message) {
            this.mMessage = message;
        }

        public String getMessage() {
            return mMessage;
        }

        public void setMessage(String message) {
            this.mMessage = message;
        }
    }

    public static class EnterRoomModel extends BaseMessage<EnterRoomModel.Data> {

        private static final long serialVersionUID = 748567837681085548L;

        public static class Data implements Serializable {

            private static final long serialVersionUID = 221739709233524888L;

            @SerializedName("spend")
            private long mSpend;

            @SerializedName("guard")
            private boolean mGuard;

            @SerializedName("guard_card_id")
            private long mGuardCardId;

            @SerializedName("mount_id")
            private long mMountId;

            @SerializedName("user_id")
            private long mUserId;

            @SerializedName("nick_name")
            private String mNickName;

            @SerializedName("vip_type")
            private int mVipType;

            @SerializedName("user_type")
            private int mUserType;

            @SerializedName("user_pic")
            private String mUserPic;

            @SerializedName("mm_no")
            private int mCuteNum;

            @SerializedName("m_vip")
            private int mMVip;

            @SerializedName("enter_room_name")
            private String mEnterRoomName;

            @SerializedName("enter_room_name_bg")
            private int mEnterRoomNameBg;

            @SerializedName("vip")
            private int mVip;

            @SerializedName("vip_hiding_flag")
            private int mVipHidingFlag;

            @SerializedName("mvip_icon_id")
            private int mMvipIconId;

            @SerializedName("medal_list")
            private int[] mMedalList;

            @SerializedName("family")
            private Family mFamily;

            @SerializedName("car_name")
            private String mCarName;

            @SerializedName("near_by")
            private boolean mNearBy;

            public long getSpend() {
                return mSpend;
            }

            public void setSpend(long spend) {
                this.mSpend = spend;
            }

            public boolean isGuard() {
                return mGuard;
            }

            public void setGuard(boolean guard) {
                this.mGuard = guard;
            }

            public long getGuardCardId() {
                return mGuardCardId;
            }

            public void setGuardCardId(long guardCardId) {
                this.mGuardCardId = guardCardId;
            }

            public long getMountId() {
                return mMountId;
            }

            public void setMountId(long mountId) {
                this.mMountId = mountId;
            }

            public long getUserId() {
                return mUserId;
            }

            public void setUserId(long userId) {
                this.mUserId = userId;
            }

            public String getNickName() {
                return mNickName;
            }

            public void setNickName(String nickName) {
                this.mNickName = nickName;
            }

            public VipType getVipType() {
                for (VipType v : VipType.values()) {
                    if (v.getValue() == mVipType) {
                        return v;
                    }
                }
                return VipType.NONE;
            }

            public void setVipType(VipType vipType) {
                this.mVipType = vipType.getValue();
            }

            public int getUserType() {
                return mUserType;
            }

            public void setUserType(int userType) {
                this.mUserType = userType;
            }

            public String getUserPic() {
                return mUserPic;
            }

            public void setUserPic(String userPic) {
                this.mUserPic = userPic;
            }

            public int getCuteNum() {
                return mCuteNum;
            }

            public void setCuteNum(int cuteNum) {
                this.mCuteNum = cuteNum;
            }

            public int getMVip() {
                return mMVip;
            }

            public void setMVip(int mVip) {
                this.mMVip = mVip;
            }

            public String getEnterRoomName() {
                return mEnterRoomName;
            }

            public void setEnterRoomName(String enterRoomName) {
                this.mEnterRoomName = enterRoomName;
            }

            public int getEnterRoomNameBg() {
                return mEnterRoomNameBg;
            }

            public void setEnterRoomNameBg(int enterRoomNameBg) {
                this.mEnterRoomNameBg = enterRoomNameBg;
            }

            public int getVip() {
                return mVip;
            }

            public void setVip(int vip) {
                this.mVip = vip;
            }

            public int getVipHidingFlag() {
                return mVipHidingFlag;
            }

            public void setVipHidingFlag(int vipHidingFlag) {
                this.mVipHidingFlag = vipHidingFlag;
            }

            public int getMvipIconId() {
                return mMvipIconId;
            }

            public void setMvipIconId(int mvipIconId) {
                this.mMvipIconId = mvipIconId;
            }

            public int[] getMedalList() {
                return mMedalList;
            }

            public void setMedalList(int[] medalList) {
                this.mMedalList = medalList;
            }

            public Family getFamily() {
                return mFamily;
            }

            public void setFamily(Family family) {
                this.mFamily = family;
            }

            public String getCarName() {
                return mCarName;
            }

            public void setCarName(String carName) {
                this.mCarName = carName;
            }

            public boolean isNearBy() {
                return mNearBy;
            }

            public void setNearBy(boolean nearBy) {
                this.mNearBy = nearBy;
            }
        }
    }

    public static class FollowMessageModel extends BaseMessage<FollowMessageModel.Data> {

        private static final long serialVersionUID = 173242855928448563L;

        public static class Data implements Serializable {

            private static final long serialVersionUID = 434509207634194181L;

            @SerializedName("nick_name")
            private String mNickName;

            public String getNickName() {
                return mNickName;
            }

            public void setNickName(String nickName) {
                this.mNickName = nickName;
            }
        }
    }

    public static class ForceCloseModel extends BaseMessage<ForceCloseModel.Data> {

        private static final long serialVersionUID = 66970128701001717L;

        public static class Data implements Serializable {

            private static final long serialVersionUID = 363832822088967440L;

            @SerializedName("user_id")
            private long mUserId;

            @SerializedName("reason")
            private String mReason;

            public long getUserId() {
                return mUserId;
            }

            public void setUserId(long userId) {
                this.mUserId = userId;
            }

            public String getReason() {
                return mReason;
            }

            public void setReason(String reason) {
                this.mReason = reason;
            }
        }
    }

    public static class FortuneModel extends BaseMessage<FortuneModel.Data> {

        private static final long serialVersionUID = 712096136496160177L;

        public static class Data implements Serializable {

            private static final long serialVersionUID = 30175855975648063L;

            @SerializedName("from")
            private com.welnotix.android.cloudapi.data.From mFrom;

            @SerializedName("count")
            private int mCount;

            public com.welnotix.android.cloudapi.data.From getFrom() {
                return mFrom;
            }

            public void setFrom(com.welnotix.android.cloudapi.data.From from) {
                this.mFrom = from;
            }

            public int getCount() {
                return mCount;
            }

            public void setCount(int count) {
                this.mCount = count;
            }
        }
    }

    public static class FundAwardModel extends BaseMessage<FundAwardModel.Data> {

        private static final long serialVersionUID = 964684635789220336L;

        public static class Data implements Serializable {

            private static final long serialVersionUID = 892116822226869960L;

            @SerializedName("user")
            private User mUser;

            @SerializedName("desc")
            private String mDesc;

            public User getUser() {
                return mUser;
            }

            public void setUser(User user) {
                this.mUser = user;
            }

            public String getDesc() {
                return mDesc;
            }

            public void setDesc(String desc) {
                this.mDesc = desc;
            }

            public static class User implements Serializable {

                private static final long serialVersionUID = 533465609935404082L;

                @SerializedName("nick_name")
                private String mNickName;

                public String getNickName() {
                    return mNickName;
                }

                public void setNickName(String nickName) {
                    this.mNickName = nickName;
                }
            }
        }
    }

    public static class Gift implements Serializable {

        private static final long serialVersionUID = 501802368586441937L;

        @SerializedName("_id")
        private long mId;

        @SerializedName("count")
        private long mCount;

        @SerializedName("coin_price")
        private long mCoinPrice;

        @SerializedName("name")
        private String mName;

        @SerializedName("gift_type")
        private int mGiftType;

        @SerializedName("mtype")
        private int mMType;

        public long getId() {
            return mId;
        }

        public void setId(long id) {
            this.mId = id;
        }

        public long getCount() {
            return mCount;
        }

        public void setCount(long count) {
            this.mCount = count;
        }

        public long getCoinPrice() {
            return mCoinPrice;
        }

        public void setCoinPrice(long coinPrice) {
            this.mCoinPrice = coinPrice;
        }

        public String getName() {
            return mName;
        }

        public void setName(String name) {
            this.mName = name;
        }

        public int getGiftType() {
            return mGiftType;
        }

        public void setGiftType(int giftType) {
            this.mGiftType = giftType;
        }

        public int getMType() {
            return mMType;
        }

        public void setMType(int mType) {
            this.mMType = mType;
        }
    }

    public static class GuardBuyModel extends BaseMessage<GuardBuyModel.Data> {

        private static final long serialVersionUID = 902635195196343452L;

        public static class Data implements Serializable {

            private static final long serialVersionUID = 114836191929074717L;

            @SerializedName("room_id")
            private long mRoomId;

            @SerializedName("from")
            private com.welnotix.android.cloudapi.data.From mFrom;

            @SerializedName("to")
            private To mTo;

            public long getRoomId() {
                return mRoomId;
            }

            public void setRoomId(long roomId) {
                this.mRoomId = roomId;
            }

            public com.welnotix.android.cloudapi.data.From getFrom() {
                return mFrom;
            }

            public void setFrom(com.welnotix.android.cloudapi.data.From from) {
                this.mFrom = from;
            }

            public To getTo() {
                return mTo;
            }

            public void setTo(To to) {
                this.mTo = to;
            }
        }
    }

    public static class JoinGroupTipString implements Serializable {

        private static final long serialVersionUID = 568760442444457110L;

        @SerializedName("show_tip_string")
        private String mShowTipString;

        public JoinGroupTipString() {
        }

        public JoinGroupTipString(String showTipString) {
            this.mShowTipString = showTipString;
        }

        public String getmShowTipString() {
            return mShowTipString;
        }

        public void setmShowTipString(String showTipString) {
            this.mShowTipString = showTipString;
        }
    }

    public static class KickByModel extends BaseMessage<KickByModel.Data> {

        private static final long serialVersionUID = 302172760677871646L;

        public static class Data implements Serializable {

            private static final long serialVersionUID = 170633981815779141L;

            @SerializedName("room_id")
            private long mRoomId;

            public long getRoomId() {
                return mRoomId;
            }

            public void setRoomId(long roomId) {
                this.mRoomId = roomId;
            }
        }
    }

    public static class KickModel extends BaseMessage<KickModel.Data> {

        private static final long serialVersionUID = 829447223152714885L;

        public static class Data implements Serializable {

            private static final long serialVersionUID = 500559112472186984L;

            @SerializedName("from_name")
            private String mFromName;

            @SerializedName("to_name")
            private String mToName;

            @SerializedName("minute")
            private long mMinute;

            @SerializedName("from_id")
            private long mFromId;

            public String getFromName() {
                return mFromName;
            }

            public void setFromName(String fromName) {
                this.mFromName = fromName;
            }

            public String getToName() {
                return mToName;
            }

            public void setToName(String toName) {
                this.mToName = toName;
            }

            public long getMinute() {
                return mMinute;
            }

            public void setMinute(long minute) {
                this.mMinute = minute;
            }

            public long getFromId() {
                return mFromId;
            }

            public void setFromId(long fromId) {
                this.mFromId = fromId;
            }
        }
    }

    public static class LiveFestivalAward extends BaseMessage<LiveFestivalAward.Data> {

        private static final long serialVersionUID = 382854370832442683L;

        public static class Data implements Serializable {

            private static final long serialVersionUID = 117557573029660651L;

            @SerializedName("user_award_list")
            private List<Message.LiveFestivalAward.UserAward> mUserAwardList;

            @SerializedName("user")
            private User mUser;

            @SerializedName("star")
            private Star mStar;

            public List<Message.LiveFestivalAward.UserAward> getUserAwardList() {
                return mUserAwardList;
            }

            public void setUserAwardList(List<Message.LiveFestivalAward.UserAward> userAwardList) {
                this.mUserAwardList = userAwardList;
            }

            public User getUser() {
                return mUser;
            }

            public void setUser(User user) {
                this.mUser = user;
            }

            public Star getStar() {
                return mStar;
            }

            public void setStar(Star star) {
                this.mStar = star;
            }

            public static class Star implements Serializable {

                private static final long serialVersionUID = 811812831523156454L;

                @SerializedName("nick_name")
                private String mNickName;

                public String getNickName() {
                    return mNickName;
                }

                public void setNickName(String nickName) {
                    this.mNickName = nickName;
                }
            }

            public static class User implements Serializable {

                private static final long serialVersionUID = 471251219136974123L;

                @SerializedName("nick_name")
                private String mNickName;

                public String getNickName() {
                    return mNickName;
                }

                public void setNickName(String nickName) {
                    this.mNickName = nickName;
                }
            }
        }

        public static class UserAward implements Serializable {

            private static final long serialVersionUID = 497456141465347392L;

            @SerializedName("award_count")
            private int mAwardCount;

            @SerializedName("message")
            private String mMessage;

            @SerializedName("name")
            private String mName;

            @SerializedName("star_name")
            private String mStarName;

            @SerializedName("user_name")
            private String mUserName;

            public int getAwardCount() {
                return mAwardCount;
            }

            public void setAwardCount(int awardCount) {
                this.mAwardCount = awardCount;
            }

            public String getMessage() {
                return mMessage;
            }

            public void setMessage(String message) {
                this.mMessage = message;
            }

            public String getName() {
                return mName;
            }

            public void setName(String name) {
                this.mName = name;
            }

            public String getStarName() {
                return mStarName;
            }

            public void setStarName(String starName) {
                this.mStarName = starName;
            }

            public String getUserName() {
                return mUserName;
            }

            public void setUserName(String userName) {
                this.mUserName = userName;
            }
        }
    }

    public static class LiveFestivalFlash extends BaseMessage<LiveFestivalFlash.Data> {

        private static final long serialVersionUID = 154830769203063455L;

        public static class Data implements Serializable {

            private static final long serialVersionUID = 797543379930935281L;

            @SerializedName("message")
            private String mMessage;

            public String getMessage() {
                return mMessage;
            }

            public void setMessage(String message) {
                this.mMessage = message;
            }
        }
    }

    public static class LiveFestivalInfoUpdate extends BaseMessage<LiveFestivalInfoUpdate.Data> {

        private static final long serialVersionUID = 985056582328882919L;

        public static class Data implements Serializable {

            private static final long serialVersionUID = 196771095089206562L;

            @SerializedName("user_id")
            private long mUserId;

            @SerializedName("count")
            private int mCount;

            public long getUserId() {
                return mUserId;
            }

            public void setUserId(long userId) {
                this.mUserId = userId;
            }

            public int getCount() {
                return mCount;
            }

            public void setCount(int count) {
                this.mCount = count;
            }
        }
    }

    public static class LiveFestivalMarquee extends BaseMessage<LiveFestivalMarquee.Data> {

        private static final long serialVersionUID = 953505047019548608L;

        public static class Data implements Serializable {

            private static final long serialVersionUID = 732241323602263656L;

            @SerializedName("user")
            private User mUser;

            @SerializedName("star")
            private Star mStar;

            @SerializedName("time")
            private long mTime;

            public User getUser() {
                return mUser;
            }

            public void setUser(User user) {
                this.mUser = user;
            }

            public Star getStar() {
                return mStar;
            }

            public void setStar(Star star) {
                this.mStar = star;
            }

            public long getTime() {
                return mTime;
            }

            public void setTime(long time) {
                this.mTime = time;
            }

            public static class Star implements Serializable {

                private static final long serialVersionUID = 798426857057082384L;

                @SerializedName("nick_name")
                private String mNickName;

                @SerializedName("room_id")
                private long mRoomId;

                public String getNickName() {
                    return mNickName;
                }

                public void setNickName(String nickName) {
                    this.mNickName = nickName;
                }

                public long getRoomId() {
                    return mRoomId;
                }

                public void setRoomId(long roomId) {
                    this.mRoomId = roomId;
                }
            }

            public static class User implements Serializable {

                private static final long serialVersionUID = 480132541792429885L;

                @SerializedName("nick_name")
                private String mNickName;

                public String getNickName() {
                    return mNickName;
                }

                public void setNickName(String nickName) {
                    this.mNickName = nickName;
                }
            }
        }
    }

    public static class LiveFestivalMessage implements Serializable {

        private static final long serialVersionUID = 272601806067249875L;
    }

    public static class LoveGroupTaskMessage extends BaseMessage<LoveGroupTaskMessage.Data> {

        private static final long serialVersionUID = 271590335394454257L;

        public static class Data implements Serializable {

            private static final long serialVersionUID = 7882042312679314L;

            @SerializedName("code")
            private int mCode;

            @SerializedName("task_col")
            private String mTaskCol;

            @SerializedName("level")
            private int mLevel;

            @SerializedName("user_id")
            private int mUserId;

            @SerializedName("nick_name")
            private String mNickName;

            public int getCode() {
                return mCode;
            }

            public void setCode(int code) {
                this.mCode = code;
            }

            public String getTaskCol() {
                return mTaskCol;
            }

            public void setTaskCol(String taskCol) {
                this.mTaskCol = taskCol;
            }

            public int getLevel() {
                return mLevel;
            }

            public void setLevel(int level) {
                this.mLevel = level;
            }

            public int getUserId() {
                return mUserId;
            }

            public void setUserId(int userId) {
                this.mUserId = userId;
            }

            public String getNickName() {
                return mNickName;
            }

            public void setNickName(String nickName) {
                this.mNickName = nickName;
            }
        }
    }

    public static class LuckyRedpacketsModel extends BaseMessage<LuckyRedpacketsModel.Data> {

        private static final long serialVersionUID = 384673112545931670L;

        public static class Data implements Serializable {

            private static final long serialVersionUID = 226701062136503583L;

            @SerializedName("user")
            private User mUser;

            @SerializedName("coin")
            private long mCoin;

            public User getUser() {
                return mUser;
            }

            public void setUser(User user) {
                this.mUser = user;
            }

            public long getCoin() {
                return mCoin;
            }

            public void setCoin(long coin) {
                this.mCoin = coin;
            }

            public static class User implements Serializable {

                private static final long serialVersionUID = 839615874321485442L;

                @SerializedName("nick_name")
                private String mNickName;

                public String getNickName() {
                    return mNickName;
                }

                public void setNickName(String nickName) {
                    this.mNickName = nickName;
                }
            }
        }
    }

    public static class ManagerAddModel extends BaseMessage<ManagerAddModel.Data> {

        private static final long serialVersionUID = 179616239280238113L;

        public static class Data implements Serializable {

            private static final long serialVersionUID = 66460476232769758L;

            @SerializedName("user_id")
            private long mUserId;

            @SerializedName("user")
            private User mUser;

            @SerializedName("nick_name")
            private String mNickName;

            public long getUserId() {
                return mUserId;
            }

            public void setUserId(long userId) {
                this.mUserId = userId;
            }

            public User getUser() {
                return mUser;
            }

            public void setUser(User user) {
                this.mUser = user;
            }

            public String getNickName() {
                return mNickName;
            }

            public void setNickName(String nickName) {
                this.mNickName = nickName;
            }

            public static class User implements Serializable {

                private static final long serialVersionUID = 770900605078038157L;

                @SerializedName("nick_name")
                private String mNickName;

                public String getNickName() {
                    return mNickName;
                }

                public void setNickName(String nickName) {
                    this.mNickName = nickName;
                }

                public static class Finance implements Serializable {

                    private static final long serialVersionUID = 68142998524804521L;

                    @SerializedName("coin_spend_total")
                    private long mCoinSpendTotal;

                    public long getCoinSpendTotal() {
                        return mCoinSpendTotal;
                    }

                    public void setCoinSpendTotal(long coinSpendTotal) {
                        this.mCoinSpendTotal = coinSpendTotal;
                    }
                }
            }
        }
    }

    public static class ManagerDelModel extends BaseMessage<ManagerDelModel.Data> {

        private static final long serialVersionUID = 236062101694683404L;

        public static class Data implements Serializable {

            private static final long serialVersionUID = 898249458070759895L;

            @SerializedName("user_id")
            private long mUserId;

            @SerializedName("nick_name")
            private String mNickName;

            public long getUserId() {
                return mUserId;
            }

            public void setUserId(long userId) {
                this.mUserId = userId;
            }

            public String getNickName() {
                return mNickName;
            }

            public void setNickName(String nickName) {
                this.mNickName = nickName;
            }
        }
    }

    public static class MobileAuth extends BaseMessage<MobileAuth.Data> {

        private static final long serialVersionUID = 854810919008948888L;

        public static class Data implements Serializable {

            private static final long serialVersionUID = 746748435593594401L;

            @SerializedName("message")
            private String mMessage;

            @SerializedName("auth_id")
            private long mAuthId;

            public String getMessage() {
                return mMessage;
            }

            public void setMessage(String message) {
                this.mMessage = message;
            }

            public long getAuthId() {
                return mAuthId;
            }

            public void setAuthId(long authId) {
                this.mAuthId = authId;
            }
        }
    }

    public static class PkProgressNotifyMessage extends BaseMessage<PkProgressNotifyMessage.Data> {

        private static final long serialVersionUID = 405152187854232534L;

        public static class Data implements Serializable {

            private static final long serialVersionUID = 194138361884179683L;

            @SerializedName("nick_name")
            private String mNickName;

            @SerializedName("inc_juice")
            private long mIncJuice;

            @SerializedName("inc_star_id")
            private long mIncStarId;

            @SerializedName("gift_id")
            private long mGiftId;

            @SerializedName("remain_total_juice")
            private long mRemainTotalJuice;

            public String getNickName() {
                return mNickName;
            }

            public void setNickName(String nickName) {
                this.mNickName = nickName;
            }

            public long getIncJuice() {
                return mIncJuice;
            }

            public void setIncJuice(long incJuice) {
                this.mIncJuice = incJuice;
            }

            public long getIncStarId() {
                return mIncStarId;
            }

            public void setIncStarId(long incStarId) {
                this.mIncStarId = incStarId;
            }

            public long getGiftId() {
                return mGiftId;
            }

            public void setGiftId(long giftId) {
                this.mGiftId = giftId;
            }

            public long getRemainTotalJuice() {
                return mRemainTotalJuice;
            }

            public void setRemainTotalJuice(long remainTotalJuice) {
                this.mRemainTotalJuice = remainTotalJuice;
            }
        }
    }

    public static class PrivateMessageFromStarToUser implements Serializable {

        private static final long serialVersionUID = 166731035899224395L;

        @SerializedName("message")
        private String mMessage;

        public PrivateMessageFromStarToUser() {
        }

        public PrivateMessageFromStarToUser(String message) {
            this.mMessage = message;
        }

        public String getMessage() {
            return mMessage;
        }

        public void setMessage(String message) {
            this.mMessage = message;
        }
    }

    public static class QiXiValentine2017Rocket implements Serializable {

        private static final long serialVersionUID = 39545053775926095L;

        @SerializedName("data")
        private Data mData;

        public Data getmData() {
            return mData;
        }

        public void setmData(Data data) {
            this.mData = data;
        }

        public static class Data implements Serializable {

            private static final long serialVersionUID = 116507763539048951L;

            @SerializedName("nickname")
            private String mNickname;

            @SerializedName("finance")
            private com.welnotix.android.cloudapi.data.Finance mFinance;

            @SerializedName("room_id")
            private long mRoomId;

            public String getNickname() {
                return mNickname;
            }

            public void setNickname(String nickname) {
                this.mNickname = nickname;
            }

            public com.welnotix.android.cloudapi.data.Finance getmFinance() {
                return mFinance;
            }

            public void setmFinance(com.welnotix.android.cloudapi.data.Finance finance) {
                this.mFinance = finance;
            }

            public long getRoomId() {
                return mRoomId;
            }

            public void setRoomId(long roomId) {
                this.mRoomId = roomId;
            }
        }
    }

    public static class QiXiValentine2017Succ implements Serializable {

        private static final long serialVersionUID = 373794462245738404L;

        @SerializedName("data")
        private Data mData;

        public Data getmData() {
            return mData;
        }

        public void setmData(Data data) {
            this.mData = data;
        }

        /**
         * The flash of each stage (1 to 3) of the 2017 Qixi activity, at index stage - 1.
         */
        public static final String[] FlashUrls = {
                APIConfig.getMobileSiteUrl() + "/activity/2017/qixi/flash_1.swf",
                APIConfig.getMobileSiteUrl() + "/activity/2017/qixi/flash_2.swf",
                APIConfig.getMobileSiteUrl() + "/activity/2017/qixi/flash_3.swf"};

        public static class Data implements Serializable {

            private static final long serialVersionUID = 692497668868948775L;

            @SerializedName("toll_gate")
            private long mTollGate;

            public long getmTollGate() {
                return mTollGate;
            }

            public void setmTollGate(long tollGate) {
                this.mTollGate = tollGate;
            }
        }
    }

    public static class QingMengPenPenStatus extends BaseMessage<QingMengPenPenStatus.Data> {

        private static final long serialVersionUID = 942888468001034214L;

        public static class Data implements Serializable {

            private static final long serialVersionUID = 458350006495001115L;

            @SerializedName("is_penpen_on")
            private boolean mIsPenpenON;

            public boolean getIsPenpenON() {
                return mIsPenpenON;
            }

            public void setIsPenpenON(boolean isPenpenON) {
                this.mIsPenpenON = isPenpenON;
            }
        }
    }

    public static class ReceiveModel implements Serializable, Cloneable {

        private static final long serialVersionUID = 342019391122405247L;

        @SerializedName("to")
        private To mTo;

        @SerializedName("content_exta_tail")
        private String mContentExtaTail;

        @SerializedName("content")
        private String mContent;

        @SerializedName("private_message")
        private boolean mPrivateMessage;

        @SerializedName("warn")
        private boolean mWarn;

        @SerializedName("from")
        private com.welnotix.android.cloudapi.data.From mFrom;

        @SerializedName("level")
        private long mLevel;

        @SerializedName("chat_frame")
        private int mChatFrame;

        @SerializedName("redirect_url")
        private String mRedirectUrl;

        @SerializedName("room_id")
        private long mRoomId;

        @SerializedName("fire")
        private Fire mFire;

        @SerializedName("content_exta")
        private String mContentExta = "";

        public To getTo() {
            return mTo;
        }

        public void setTo(To to) {
            this.mTo = to;
        }

        public String getContentExtaTail() {
            return mContentExtaTail;
        }

        public void setContentExtaTail(String contentExtaTail) {
            this.mContentExtaTail = contentExtaTail;
        }

        public String getContent() {
            return mContent;
        }

        public void setContent(String content) {
            this.mContent = content;
        }

        public boolean isPrivateMessage() {
            return mPrivateMessage;
        }

        public void setPrivateMessage(boolean privateMessage) {
            this.mPrivateMessage = privateMessage;
        }

        public boolean isWarn() {
            return mWarn;
        }

        public void setWarn(boolean warn) {
            this.mWarn = warn;
        }

        public com.welnotix.android.cloudapi.data.From getFrom() {
            return mFrom;
        }

        public void setFrom(com.welnotix.android.cloudapi.data.From from) {
            this.mFrom = from;
        }

        public long getLevel() {
            return mLevel;
        }

        public void setLevel(long level) {
            this.mLevel = level;
        }

        public int getChatFrame() {
            return mChatFrame;
        }

        public void setChatFrame(int chatFrame) {
            this.mChatFrame = chatFrame;
        }

        public String getRedirectUrl() {
            return mRedirectUrl;
        }

        public void setRedirectUrl(String redirectUrl) {
            this.mRedirectUrl = redirectUrl;
        }

        public long getRoomId() {
            return mRoomId;
        }

        public void setRoomId(long roomId) {
            this.mRoomId = roomId;
        }

        public Fire getFire() {
            return mFire;
        }

        public void setFire(Fire fire) {
            this.mFire = fire;
        }

        public String getContentExta() {
            return mContentExta;
        }

        public void setContentExta(String contentExta) {
            this.mContentExta = contentExta;
        }

        /**
         * Marks this message as one shown in the private chat window.
         */
        public void setPrivateChatFlag() {
            this.mPrivateMessage = true;
        }

        /**
         * A shallow copy, so a tail set on the copy does not change this message.
         */
        public Object copy() throws CloneNotSupportedException {
            return clone();
        }
    }

    public static class RedPacketGiftInfo extends BaseMessage<RedPacketGiftInfo.Data> {

        private static final long serialVersionUID = 176679963963135930L;

        public static class Data implements Serializable {

            private static final long serialVersionUID = 825518416783589449L;

            @SerializedName("from")
            private com.welnotix.android.cloudapi.data.From mFrom;

            @SerializedName("price")
            private long mPrice;

            @SerializedName("count")
            private long mCount;

            @SerializedName("gift_id")
            private long mGiftId;

            public com.welnotix.android.cloudapi.data.From getFrom() {
                return mFrom;
            }

            public void setFrom(com.welnotix.android.cloudapi.data.From from) {
                this.mFrom = from;
            }

            public long getPrice() {
                return mPrice;
            }

            public void setPrice(long price) {
                this.mPrice = price;
            }

            public long getCount() {
                return mCount;
            }

            public void setCount(long count) {
                this.mCount = count;
            }

            public long getGiftId() {
                return mGiftId;
            }

            public void setGiftId(long giftId) {
                this.mGiftId = giftId;
            }
        }
    }

    public static class RestrictStarMessageModel extends BaseMessage<RestrictStarMessageModel.Data> {

        private static final long serialVersionUID = 300397134964448582L;

        public static class Data implements Serializable {

            private static final long serialVersionUID = 703577403184972020L;

            @SerializedName("remark")
            private String mRemark;

            public String getRemark() {
                return mRemark;
            }

            public void setRemark(String remark) {
                this.mRemark = remark;
            }
        }
    }

    public static class SendFeatherModel extends BaseMessage<SendFeatherModel.Data> {

        private static final long serialVersionUID = 163327447498824607L;

        public static class Data implements Serializable {

            private static final long serialVersionUID = 974178468224713375L;

            @SerializedName("nick_name")
            private String mNickName;

            @SerializedName("_id")
            private long mId;

            public String getNickName() {
                return mNickName;
            }

            public void setNickName(String nickName) {
                this.mNickName = nickName;
            }

            public long getId() {
                return mId;
            }

            public void setId(long id) {
                this.mId = id;
            }
        }
    }

    public static class SendGiftForPKMessage implements Serializable {

        private static final long serialVersionUID = 499931384922740709L;

        @SerializedName("nick_name")
        private String mNickName;

        @SerializedName("juice")
        private String mJuice;

        public SendGiftForPKMessage() {
        }

        public SendGiftForPKMessage(String nickName, long juice) {
            this.mNickName = nickName;
            this.mJuice = String.valueOf(juice);
        }

        public String getNickName() {
            return mNickName;
        }

        public void setNickName(String nickName) {
            this.mNickName = nickName;
        }

        public String getJuice() {
            return mJuice;
        }

        public void setJuice(String juice) {
            this.mJuice = juice;
        }
    }

    public static class SendGiftModel extends BaseMessage<SendGiftModel.Data> {

        private static final long serialVersionUID = 937972239925490190L;

        public static class Data implements Serializable {

            private static final long serialVersionUID = 284305119160433767L;

            @SerializedName("from")
            private com.welnotix.android.cloudapi.data.From mFrom;

            @SerializedName("gift")
            private Message.Gift mGift;

            @SerializedName("to")
            private To mTo;

            @SerializedName("hidden")
            private boolean mHidden;

            @SerializedName("room_id")
            private long mRoomId;

            @SerializedName("win_coin")
            private int[] mWinCoin;

            @SerializedName("award_gift")
            private ArrayList<AwardGift> mAwardGift;

            @SerializedName("total")
            private long mTotal;

            @SerializedName("time")
            private int mTime;

            @SerializedName("free_gift_cont")
            private long mFreeGiftCont;

            @SerializedName("room_type")
            private int mRoomType;

            @SerializedName("marquee_award_gift")
            private long mMarqueeAwardGift;

            public com.welnotix.android.cloudapi.data.From getFrom() {
                return mFrom;
            }

            public void setFrom(com.welnotix.android.cloudapi.data.From from) {
                this.mFrom = from;
            }

            public Message.Gift getGift() {
                return mGift;
            }

            public void setGift(Message.Gift gift) {
                this.mGift = gift;
            }

            public To getTo() {
                return mTo;
            }

            public void setTo(To to) {
                this.mTo = to;
            }

            public boolean isHidden() {
                return mHidden;
            }

            public void setHidden(boolean hidden) {
                this.mHidden = hidden;
            }

            public long getRoomId() {
                return mRoomId;
            }

            public void setRoomId(long roomId) {
                this.mRoomId = roomId;
            }

            public int[] getWinCoin() {
                return mWinCoin;
            }

            public void setWinCoin(int[] winCoin) {
                this.mWinCoin = winCoin;
            }

            public ArrayList<AwardGift> getAwardGift() {
                return mAwardGift;
            }

            public void setAwardGift(ArrayList<AwardGift> awardGift) {
                this.mAwardGift = awardGift;
            }

            public long getTotal() {
                return mTotal;
            }

            public void setTotal(long total) {
                this.mTotal = total;
            }

            public int getTime() {
                return mTime;
            }

            public void setTime(int time) {
                this.mTime = time;
            }

            public long getFreeGiftCont() {
                return mFreeGiftCont;
            }

            public void setFreeGiftCont(long freeGiftCont) {
                this.mFreeGiftCont = freeGiftCont;
            }

            public RoomType getRoomType() {
                for (RoomType v : RoomType.values()) {
                    if (v.getValue() == mRoomType) {
                        return v;
                    }
                }
                return RoomType.STAR;
            }

            public void setRoomType(RoomType roomType) {
                this.mRoomType = roomType.getValue();
            }

            public long getMarqueeAwardGift() {
                return mMarqueeAwardGift;
            }

            public void setMarqueeAwardGift(long marqueeAwardGift) {
                this.mMarqueeAwardGift = marqueeAwardGift;
            }

            public static class AwardGift implements Serializable {

                private static final long serialVersionUID = 510640850611839776L;

                @SerializedName("award_gift_id")
                private long mAwardGiftId;

                @SerializedName("award_gift_count")
                private long mAwardGiftCount;

                public long getAwardGiftId() {
                    return mAwardGiftId;
                }

                public void setAwardGiftId(long awardGiftId) {
                    this.mAwardGiftId = awardGiftId;
                }

                public long getAwardGiftCount() {
                    return mAwardGiftCount;
                }

                public void setAwardGiftCount(long awardGiftCount) {
                    this.mAwardGiftCount = awardGiftCount;
                }
            }
        }
    }

    public static class SendModel implements Serializable {

        private static final long serialVersionUID = 269837530556579654L;

        @SerializedName("msg")
        private Msg mMsg;

        @SerializedName("user_id")
        private long mUserId;

        public Msg getMsg() {
            return mMsg;
        }

        public void setMsg(Msg msg) {
            this.mMsg = msg;
        }

        public long getUserId() {
            return mUserId;
        }

        public void setUserId(long userId) {
            this.mUserId = userId;
        }

        public static class Msg implements Serializable {

            private static final long serialVersionUID = 459674739021508860L;

            @SerializedName("content")
            private String mContent;

            @SerializedName("fire")
            private Fire mFire;

            @SerializedName("level")
            private long mLevel;

            @SerializedName("to")
            private To mTo;

            @SerializedName("voice")
            private String mVoice;

            @SerializedName("chat_frame")
            private int mChatFrame;

            public String getContent() {
                return mContent;
            }

            public void setContent(String content) {
                this.mContent = content;
            }

            public Fire getFire() {
                return mFire;
            }

            public void setFire(Fire fire) {
                this.mFire = fire;
            }

            public long getLevel() {
                return mLevel;
            }

            public void setLevel(long level) {
                this.mLevel = level;
            }

            public To getTo() {
                return mTo;
            }

            public void setTo(To to) {
                this.mTo = to;
            }

            public String getVoice() {
                return mVoice;
            }

            public void setVoice(String voice) {
                this.mVoice = voice;
            }

            public int getChatFrame() {
                return mChatFrame;
            }

            public void setChatFrame(int chatFrame) {
                this.mChatFrame = chatFrame;
            }
        }
    }

    public static class SendRedPacketFromSomeoneMessage implements Serializable {

        private static final long serialVersionUID = 616954789447907250L;

        @SerializedName("from")
        private com.welnotix.android.cloudapi.data.From mFrom;

        @SerializedName("red_packet_total")
        private long mRedPacketTotal;

        @SerializedName("red_packet_name")
        private String mRedPacketName;

        @SerializedName("message")
        private String mMessage;

        @SerializedName("price")
        private long mPrice;

        public SendRedPacketFromSomeoneMessage() {
        }

        /**
         * Local notice that someone sent a red packet; the sender's nick name is the message text.
         */
        public SendRedPacketFromSomeoneMessage(com.welnotix.android.cloudapi.data.From from, long count, long price, String name) {
            this.mFrom = from;
            this.mRedPacketTotal = count;
            this.mPrice = price;
            this.mRedPacketName = name;
            this.mMessage = from != null ? from.getNickName() : "";
        }

        public com.welnotix.android.cloudapi.data.From getFrom() {
            return mFrom;
        }

        public void setFrom(com.welnotix.android.cloudapi.data.From from) {
            this.mFrom = from;
        }

        public long getRedPacketTotal() {
            return mRedPacketTotal;
        }

        public void setRedPacketTotal(long redPacketTotal) {
            this.mRedPacketTotal = redPacketTotal;
        }

        public String getRedPacketName() {
            return mRedPacketName;
        }

        public void setRedPacketName(String redPacketName) {
            this.mRedPacketName = redPacketName;
        }

        public String getMessage() {
            return mMessage;
        }

        public void setMessage(String message) {
            this.mMessage = message;
        }

        public long getPrice() {
            return mPrice;
        }

        public void setPrice(long price) {
            this.mPrice = price;
        }
    }

    public static class ShareAwards extends BaseMessage<ShareAwards.Data> {

        private static final long serialVersionUID = 217427314970137720L;

        public static class Data implements Serializable {

            private static final long serialVersionUID = 45486769438514920L;

            @SerializedName("name")
            private String mName;

            @SerializedName("exp")
            private int mExp;

            @SerializedName("message")
            private String mMessage;

            public String getName() {
                return mName;
            }

            public void setName(String name) {
                this.mName = name;
            }

            public int getExp() {
                return mExp;
            }

            public void setExp(int exp) {
                this.mExp = exp;
            }

            public String getMessage() {
                return mMessage;
            }

            public void setMessage(String message) {
                this.mMessage = message;
            }
        }
    }

    public static class ShutUpModel extends BaseMessage<ShutUpModel.Data> {

        private static final long serialVersionUID = 112970175184375834L;

        public static class Data implements Serializable {

            private static final long serialVersionUID = 506086713068257919L;

            @SerializedName("from_name")
            private String mFromName;

            @SerializedName("to_name")
            private String mToName;

            @SerializedName("time")
            private long mTime;

            @SerializedName("from_id")
            private long mFromId;

            @SerializedName("to_id")
            private long mToId;

            public String getFromName() {
                return mFromName;
            }

            public void setFromName(String fromName) {
                this.mFromName = fromName;
            }

            public String getToName() {
                return mToName;
            }

            public void setToName(String toName) {
                this.mToName = toName;
            }

            public long getTime() {
                return mTime;
            }

            public void setTime(long time) {
                this.mTime = time;
            }

            public long getFromId() {
                return mFromId;
            }

            public void setFromId(long fromId) {
                this.mFromId = fromId;
            }

            public long getToId() {
                return mToId;
            }

            public void setToId(long toId) {
                this.mToId = toId;
            }
        }
    }

    public static class ShutupRoom extends BaseMessage<ShutupRoom.Data> {

        private static final long serialVersionUID = 584625576932485445L;

        public static class Data implements Serializable {

            private static final long serialVersionUID = 451080309276533081L;

            @SerializedName("ttl")
            private int mTtl;

            @SerializedName("from")
            private Message.ShutupRoom.From mFrom;

            public int getTtl() {
                return mTtl;
            }

            public void setTtl(int ttl) {
                this.mTtl = ttl;
            }

            public Message.ShutupRoom.From getFrom() {
                return mFrom;
            }

            public void setFrom(Message.ShutupRoom.From from) {
                this.mFrom = from;
            }
        }

        public static class From implements Serializable {

            private static final long serialVersionUID = 304415281788790810L;

            @SerializedName("_id")
            private long mId;

            @SerializedName("nickname")
            private String mNickname;

            @SerializedName("finance")
            private com.welnotix.android.cloudapi.data.Finance mFinance;

            public long getId() {
                return mId;
            }

            public void setId(long id) {
                this.mId = id;
            }

            public String getNickname() {
                return mNickname;
            }

            public void setNickname(String nickname) {
                this.mNickname = nickname;
            }

            public com.welnotix.android.cloudapi.data.Finance getFinance() {
                return mFinance;
            }

            public void setFinance(com.welnotix.android.cloudapi.data.Finance finance) {
                this.mFinance = finance;
            }
        }
    }

    public static class SocketRouteSwitch implements Serializable {

        private static final long serialVersionUID = 418558078662630202L;

        @SerializedName("socket_route")
        private String mSocketRoute;

        public String getSocketRoute() {
            return mSocketRoute;
        }

        public void setSocketRoute(String socketRoute) {
            this.mSocketRoute = socketRoute;
        }
    }

    public static class SongAgreeModel extends BaseMessage<SongAgreeModel.Data> {

        private static final long serialVersionUID = 329592835337284688L;

        public static class Data implements Serializable {

            private static final long serialVersionUID = 150204978290242678L;

            @SerializedName("nick_name")
            private String mNickName;

            @SerializedName("song_name")
            private String mSongName;

            public String getNickName() {
                return mNickName;
            }

            public void setNickName(String nickName) {
                this.mNickName = nickName;
            }

            public String getSongName() {
                return mSongName;
            }

            public void setSongName(String songName) {
                this.mSongName = songName;
            }
        }
    }

    public static class SongRefuseModel extends BaseMessage<SongRefuseModel.Data> {

        private static final long serialVersionUID = 751256736783690570L;

        public static class Data implements Serializable {

            private static final long serialVersionUID = 255590311024861514L;

            @SerializedName("song_name")
            private String mSongName;

            public String getSongName() {
                return mSongName;
            }

            public void setSongName(String songName) {
                this.mSongName = songName;
            }
        }
    }

    public static class SparkMessage extends BaseMessage<SparkMessage.Data> {

        private static final long serialVersionUID = 190893904253216084L;

        public static class Data implements Serializable {

            private static final long serialVersionUID = 452113417527030083L;

            @SerializedName("_id")
            private int mId;

            @SerializedName("now_rank")
            private int mNowRank;

            @SerializedName("type")
            private int mType;

            public int getId() {
                return mId;
            }

            public void setId(int id) {
                this.mId = id;
            }

            public int getNowRank() {
                return mNowRank;
            }

            public void setNowRank(int nowRank) {
                this.mNowRank = nowRank;
            }

            public int getType() {
                return mType;
            }

            public void setType(int type) {
                this.mType = type;
            }
        }
    }

    public static class Spoof extends BaseMessage<Spoof.Data> {

        private static final long serialVersionUID = 646671433567391465L;

        public static class Data implements Serializable {

            private static final long serialVersionUID = 842023621366850380L;

            @SerializedName("name")
            private String mName;

            public String getName() {
                return mName;
            }

            public void setName(String name) {
                this.mName = name;
            }
        }
    }

    public static class SystemMessageModel extends BaseMessage<SystemMessageModel.Data> {

        private static final long serialVersionUID = 381073096590529026L;

        public static class Data implements Serializable {

            private static final long serialVersionUID = 22868348974200345L;

            @SerializedName("message")
            private String mMessage;

            public String getMessage() {
                return mMessage;
            }

            public void setMessage(String message) {
                this.mMessage = message;
            }
        }
    }

    public static class SystemNoticeModel extends BaseMessage<SystemNoticeModel.Data> {

        private static final long serialVersionUID = 407022285047198403L;

        public static class Data implements Serializable {

            private static final long serialVersionUID = 292824713200119632L;

            @SerializedName("message")
            private String mMessage;

            public String getMessage() {
                return mMessage;
            }

            public void setMessage(String message) {
                this.mMessage = message;
            }
        }
    }

    public static class TreasureAwardModel extends BaseMessage<TreasureAwardModel.Data> {

        private static final long serialVersionUID = 200917402109147919L;

        public static class Data implements Serializable {

            private static final long serialVersionUID = 984070190543539599L;

            @SerializedName("room")
            private Room mRoom;

            public Room getRoom() {
                return mRoom;
            }

            public void setRoom(Room room) {
                this.mRoom = room;
            }

            public static class Room implements Serializable {

                private static final long serialVersionUID = 782459686860521168L;

                @SerializedName("nick_name")
                private String mNickName;

                public String getNickName() {
                    return mNickName;
                }

                public void setNickName(String nickName) {
                    this.mNickName = nickName;
                }
            }
        }
    }

    public static class TreasureMarqueeModel extends BaseMessage<TreasureMarqueeModel.Data> {

        private static final long serialVersionUID = 756182093242199043L;

        public static class Data implements Serializable {

            private static final long serialVersionUID = 250435951443264748L;

            @SerializedName("from")
            private com.welnotix.android.cloudapi.data.From mFrom;

            @SerializedName("room")
            private Room mRoom;

            @SerializedName("count")
            private int mCount;

            @SerializedName("room_type")
            private int mRoomType;

            public com.welnotix.android.cloudapi.data.From getFrom() {
                return mFrom;
            }

            public void setFrom(com.welnotix.android.cloudapi.data.From from) {
                this.mFrom = from;
            }

            public Room getRoom() {
                return mRoom;
            }

            public void setRoom(Room room) {
                this.mRoom = room;
            }

            public int getCount() {
                return mCount;
            }

            public void setCount(int count) {
                this.mCount = count;
            }

            public RoomType getRoomType() {
                for (RoomType v : RoomType.values()) {
                    if (v.getValue() == mRoomType) {
                        return v;
                    }
                }
                return RoomType.STAR;
            }

            public void setRoomType(RoomType roomType) {
                this.mRoomType = roomType.getValue();
            }

            public static class Room implements Serializable {

                private static final long serialVersionUID = 664733317928392082L;

                @SerializedName("star_name")
                private String mStarName;

                @SerializedName("_id")
                private long mId;

                public String getStarName() {
                    return mStarName;
                }

                public void setStarName(String starName) {
                    this.mStarName = starName;
                }

                public long getId() {
                    return mId;
                }

                public void setId(long id) {
                    this.mId = id;
                }
            }
        }
    }

    public static class TreasureNoticeModel extends BaseMessage<TreasureNoticeModel.Data> {

        private static final long serialVersionUID = 839045535562383172L;

        public static class Data implements Serializable {

            private static final long serialVersionUID = 124712269003525607L;

            @SerializedName("room")
            private Room mRoom;

            public Room getRoom() {
                return mRoom;
            }

            public void setRoom(Room room) {
                this.mRoom = room;
            }

            public static class Room implements Serializable {

                private static final long serialVersionUID = 875052493986405799L;

                @SerializedName("nick_name")
                private String mNickName;

                public String getNickName() {
                    return mNickName;
                }

                public void setNickName(String nickName) {
                    this.mNickName = nickName;
                }
            }
        }
    }

    public static class TreasureNotifyModel extends BaseMessage<TreasureNotifyModel.Data> {

        private static final long serialVersionUID = 154567440631762643L;

        public static class Data implements Serializable {

            private static final long serialVersionUID = 650269791993874587L;

            @SerializedName("from")
            private com.welnotix.android.cloudapi.data.From mFrom;

            @SerializedName("count")
            private int mCount;

            public com.welnotix.android.cloudapi.data.From getFrom() {
                return mFrom;
            }

            public void setFrom(com.welnotix.android.cloudapi.data.From from) {
                this.mFrom = from;
            }

            public int getCount() {
                return mCount;
            }

            public void setCount(int count) {
                this.mCount = count;
            }
        }
    }

    public static class TreasureRoomModel implements Serializable {

        private static final long serialVersionUID = 954653657263620489L;

        @SerializedName("data")
        private List<Message.TreasureRoomModel.Data> mDataList;

        public List<Message.TreasureRoomModel.Data> getDataList() {
            return mDataList;
        }

        public void setDataList(List<Message.TreasureRoomModel.Data> dataList) {
            this.mDataList = dataList;
        }

        public static class AwardUser implements Serializable {

            private static final long serialVersionUID = 908599409165131369L;

            @SerializedName("user_id")
            private long mUserId;

            @SerializedName("nick_name")
            private String mNickName;

            @SerializedName("finance")
            private com.welnotix.android.cloudapi.data.Finance mFinance;

            public long getUserId() {
                return mUserId;
            }

            public void setUserId(long userId) {
                this.mUserId = userId;
            }

            public String getNickName() {
                return mNickName;
            }

            public void setNickName(String nickName) {
                this.mNickName = nickName;
            }

            public com.welnotix.android.cloudapi.data.Finance getFinance() {
                return mFinance;
            }

            public void setFinance(com.welnotix.android.cloudapi.data.Finance finance) {
                this.mFinance = finance;
            }
        }

        public static class Data implements Serializable {

            private static final long serialVersionUID = 246170994131668897L;

            @SerializedName("first_award_user")
            private Message.TreasureRoomModel.AwardUser mFirstAwardUser;

            @SerializedName("second_award_user")
            private Message.TreasureRoomModel.AwardUser mSecondAwardUser;

            @SerializedName("third_award_user")
            private Message.TreasureRoomModel.AwardUser mThirdAwardUser;

            @SerializedName("fourth_award_user")
            private Message.TreasureRoomModel.AwardUser mFourthAwardUser;

            @SerializedName("fifth_award_user")
            private Message.TreasureRoomModel.AwardUser mFifthAwardUser;

            @SerializedName("current_award_user")
            private Message.TreasureRoomModel.AwardUser mCurrentAwardUser;

            @SerializedName("other_coin")
            private int mOtherCoin;

            @SerializedName("obtain_coin")
            private int mObtainCoin;

            public Message.TreasureRoomModel.AwardUser getFirstAwardUser() {
                return mFirstAwardUser;
            }

            public void setFirstAwardUser(Message.TreasureRoomModel.AwardUser firstAwardUser) {
                this.mFirstAwardUser = firstAwardUser;
            }

            public Message.TreasureRoomModel.AwardUser getSecondAwardUser() {
                return mSecondAwardUser;
            }

            public void setSecondAwardUser(Message.TreasureRoomModel.AwardUser secondAwardUser) {
                this.mSecondAwardUser = secondAwardUser;
            }

            public Message.TreasureRoomModel.AwardUser getThirdAwardUser() {
                return mThirdAwardUser;
            }

            public void setThirdAwardUser(Message.TreasureRoomModel.AwardUser thirdAwardUser) {
                this.mThirdAwardUser = thirdAwardUser;
            }

            public Message.TreasureRoomModel.AwardUser getFourthAwardUser() {
                return mFourthAwardUser;
            }

            public void setFourthAwardUser(Message.TreasureRoomModel.AwardUser fourthAwardUser) {
                this.mFourthAwardUser = fourthAwardUser;
            }

            public Message.TreasureRoomModel.AwardUser getFifthAwardUser() {
                return mFifthAwardUser;
            }

            public void setFifthAwardUser(Message.TreasureRoomModel.AwardUser fifthAwardUser) {
                this.mFifthAwardUser = fifthAwardUser;
            }

            public Message.TreasureRoomModel.AwardUser getCurrentAwardUser() {
                return mCurrentAwardUser;
            }

            public void setCurrentAwardUser(Message.TreasureRoomModel.AwardUser currentAwardUser) {
                this.mCurrentAwardUser = currentAwardUser;
            }

            public int getOtherCoin() {
                return mOtherCoin;
            }

            public void setOtherCoin(int otherCoin) {
                this.mOtherCoin = otherCoin;
            }

            public int getObtainCoin() {
                return mObtainCoin;
            }

            public void setObtainCoin(int obtainCoin) {
                this.mObtainCoin = obtainCoin;
            }
        }
    }

    public static class VideoPhoneMessageCommon extends BaseMessage<VideoPhoneMessageCommon.Data> {

        private static final long serialVersionUID = 706429544556389390L;

        public static class Data implements Serializable {

            private static final long serialVersionUID = 592856429993899342L;

            @SerializedName("room_id")
            private long mRoomId;

            @SerializedName("to_user_id")
            private long mToUserId;

            @SerializedName("user_id")
            private long mUserId;

            public long getRoomId() {
                return mRoomId;
            }

            public void setRoomId(long roomId) {
                this.mRoomId = roomId;
            }

            public long getToUserId() {
                return mToUserId;
            }

            public void setToUserId(long toUserId) {
                this.mToUserId = toUserId;
            }

            public long getUserId() {
                return mUserId;
            }

            public void setUserId(long userId) {
                this.mUserId = userId;
            }
        }
    }

    public static class WeekStarMarquee extends BaseMessage<WeekStarMarquee.Data> {

        private static final long serialVersionUID = 977875060157523783L;

        public static class Data implements Serializable {

            private static final long serialVersionUID = 666403072162798805L;

            @SerializedName("user")
            private Message.WeekStarMarquee.Data.User mUser;

            @SerializedName("star")
            private Message.WeekStarMarquee.Data.Star mStar;

            public Message.WeekStarMarquee.Data.User getUser() {
                return mUser;
            }

            public void setUser(Message.WeekStarMarquee.Data.User user) {
                this.mUser = user;
            }

            public Message.WeekStarMarquee.Data.Star getStar() {
                return mStar;
            }

            public void setStar(Message.WeekStarMarquee.Data.Star star) {
                this.mStar = star;
            }

            public static class Star implements Serializable {

                private static final long serialVersionUID = 980472874618999406L;

                @SerializedName("nick_name")
                private String mNickName;

                @SerializedName("room_id")
                private long mRoomId;

                public String getNickName() {
                    return mNickName;
                }

                public void setNickName(String nickName) {
                    this.mNickName = nickName;
                }

                public long getRoomId() {
                    return mRoomId;
                }

                public void setRoomId(long roomId) {
                    this.mRoomId = roomId;
                }
            }

            public static class User implements Serializable {

                private static final long serialVersionUID = 964772751858240163L;

                @SerializedName("nick_name")
                private String mNickName;

                public String getNickName() {
                    return mNickName;
                }

                public void setNickName(String nickName) {
                    this.mNickName = nickName;
                }
            }
        }
    }

    public static class ann3StarPkTopMarquee extends BaseMessage<ann3StarPkTopMarquee.Data> {

        private static final long serialVersionUID = 267940199654825884L;

        public static class Data implements Serializable {

            private static final long serialVersionUID = 31446006141722324L;

            @SerializedName("ranking")
            private int mRanking;

            @SerializedName("star")
            private Star mStar;

            @SerializedName("room_id")
            private long mRoomId;

            @SerializedName("live_type")
            private int mLiveType;

            public int getRanking() {
                return mRanking;
            }

            public void setRanking(int ranking) {
                this.mRanking = ranking;
            }

            public Star getStar() {
                return mStar;
            }

            public void setStar(Star star) {
                this.mStar = star;
            }

            public long getRoomId() {
                return mRoomId;
            }

            public void setRoomId(long roomId) {
                this.mRoomId = roomId;
            }

            public int getLiveType() {
                return mLiveType;
            }

            public void setLiveType(int liveType) {
                this.mLiveType = liveType;
            }

            public static class Star implements Serializable {

                private static final long serialVersionUID = 238317934220441654L;

                @SerializedName("nick_name")
                private String mNickName;

                public String getNickName() {
                    return mNickName;
                }

                public void setNickName(String nickName) {
                    this.mNickName = nickName;
                }
            }
        }
    }
}

/*
 * Defines the Gson-mapped message models for the instant-messaging channel, each a nested static
 * class extending BaseMessage with its own payload type. Incoming kinds (recharge notice, system
 * notice, friend accept, delete and apply events, live-open notice, chat message, unread lists)
 * are filled from JSON through their @SerializedName keys. The request kinds instead set their
 * action string in an instance initializer and build their payload up front. Every type except
 * UserRechargeNotifyMessage overrides getData to create and store an empty payload when mData is
 * null, so callers can read fields without a null check. Several getters go through
 * ReflectUtils.instantiateOrDefault instead of returning the raw field.
 */
package com.welnotix.android.cloudapi.data;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.welnotix.android.sdk.lib.util.ReflectUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class IM {
    /**
     * Recharge notice. Unlike every other message type here it does not override getData, so it
     * returns whatever BaseMessage.getData gives, with no empty-Data fallback.
     */
    public static class UserRechargeNotifyMessage extends BaseMessage<UserRechargeNotifyMessage.Data> {
        public static class Data implements Serializable {
            @SerializedName(value = "nick_name")
            private String nickName;
            @SerializedName(value = "pic")
            private String pic;
            @SerializedName(value = "bean_count_total")
            private long beanCountTotal;
            @SerializedName(value = "coin_spend_total")
            private long coinSpendTotal;
            @SerializedName(value = "user_id")
            private long userID;
            /**
             * Filled from the expires_in key and kept exactly as received, with no unit
             * conversion.
             */
            @SerializedName(value = "expires_in")
            private long expiresedTime;
            /**
             * Gson runs this initializer through the implicit no-arg constructor, so -1 is what
             * remains when the JSON has no track_id key. Callers can test for -1 before using the
             * value.
             */
            @SerializedName(value = "track_id")
            private long track_id = -1;

            private boolean isNewFlag = true;

            /**
             * Turns a missing nick_name into an empty string so display code never receives null;
             * getPic does no such mapping.
             */
            public String getNickName() {
                return this.nickName == null ? "" : this.nickName;
            }

            public void setNickName(final String nickName) {
                this.nickName = nickName;
            }

            public String getPic() {
                return this.pic;
            }

            public void setPic(final String pic) {
                this.pic = pic;
            }

            public long getBeanCountTotal() {
                return this.beanCountTotal;
            }

            public void setBeanCountTotal(final long beanCountTotal) {
                this.beanCountTotal = beanCountTotal;
            }

            public long getCoinSpendTotal() {
                return this.coinSpendTotal;
            }

            public void setCoinSpendTotal(final long coinSpendTotal) {
                this.coinSpendTotal = coinSpendTotal;
            }

            public long getUserID() {
                return this.userID;
            }

            public void setUserID(final long userID) {
                this.userID = userID;
            }

            public long getExpiresedTime() {
                return this.expiresedTime;
            }

            public void setExpiresedTime(final long expiresedTime) {
                this.expiresedTime = expiresedTime;
            }

            public boolean isNewFlag() {
                return this.isNewFlag;
            }

            public void setNewFlag(final boolean isNewFlag) {
                this.isNewFlag = isNewFlag;
            }

            public long getTrack_id() {
                return this.track_id;
            }

            public void setTrack_id(final long track_id) {
                this.track_id = track_id;
            }
        }
    }

    /**
     * System notice. Its payload is read-only except for the text field, which only setText
     * changes after construction.
     */
    public static class NotifySysMessage extends BaseMessage<NotifySysMessage.Data> {
        public static class Data {
            /**
             * 外部链接地址
             */
            @SerializedName(value = "link")
            private String mLink;
            /**
             * 图片地址
             */
            @SerializedName(value = "image")
            private String mImgUrl;
            @SerializedName(value = "title")
            private String mTitle;
            @SerializedName(value = "content")
            private String mContent;
            /**
             * ts and etime are two separate longs; nothing here compares or converts them.
             */
            @SerializedName(value = "ts")
            private long mTimeStamp;
            @SerializedName(value = "etime")
            private long mEtime;
            @SerializedName(value = "text")
            private String mText;

            /**
             * Private, so outside code must use the full constructor. Gson can still call it
             * reflectively, and the enclosing getData uses it for the empty fallback.
             */
            private Data() {

            }

            /**
             * Builds a notice locally. etime stays 0 and text stays null because this constructor
             * does not take them.
             */
            public Data(String mImgUrl, String mLink, String mTitle, String mContent, long mTimeStamp) {
                this.mImgUrl = mImgUrl;
                this.mLink = mLink;
                this.mTitle = mTitle;
                this.mContent = mContent;
                this.mTimeStamp = mTimeStamp;
            }

            public String getContent() {
                return mContent;
            }

            public long getEtime() {
                return mEtime;
            }

            public String getImgUrl() {
                return mImgUrl;
            }

            public String getLink() {
                return mLink;
            }

            public long getTimeStamp() {
                return mTimeStamp;
            }

            public String getTitle() {
                return mTitle;
            }

            public String getText() {
                return mText;
            }

            public void setText(String text) {
                mText = text;
            }
        }

        /**
         * Stores the new empty Data in mData, so repeated calls return the same instance and later
         * changes through setText are kept.
         */
        @Override
        public Data getData() {
            if (mData == null) {
                mData = new NotifySysMessage.Data();
            }
            return mData;
        }
    }

    /**
     * Friend-removal event. Its payload repeats the keys and accessors of
     * FriendAcceptMessage.Data, but the two are separate classes, so a key added to one is not
     * picked up by the other.
     */
    public static class FriendDeleteMessage extends BaseMessage<FriendDeleteMessage.Data> {
        @Override
        public Data getData() {
            if (mData == null) {
                mData = new FriendDeleteMessage.Data();
            }
            return mData;
        }

        public static class Data {
            @SerializedName(value = "_id")
            private long id;
            @SerializedName(value = "nick_name")
            private String nickName;
            /**
             * The priv key lands in type as a plain int, with no mapping to named values.
             */
            @SerializedName(value = "priv")
            private int type;
            @SerializedName(value = "pic")
            private String pic;
            @SerializedName(value = "message")
            private String msg;
            @SerializedName(value = "ts")
            private long timeStamp;
            @SerializedName(value = "finance")
            private Finance finance;

            public long getId() {
                return id;
            }

            public void setId(long id) {
                this.id = id;
            }

            public String getNickName() {
                return nickName;
            }

            public void setNickName(String nickName) {
                this.nickName = nickName;
            }

            public int getType() {
                return type;
            }

            public void setType(int type) {
                this.type = type;
            }

            public String getPic() {
                return pic;
            }

            public void setPic(String pic) {
                this.pic = pic;
            }

            public String getMsg() {
                return msg;
            }

            public void setMsg(String msg) {
                this.msg = msg;
            }

            public long getTimeStamp() {
                return timeStamp;
            }

            public void setTimeStamp(long timeStamp) {
                this.timeStamp = timeStamp;
            }

            /**
             * Passes the stored finance and Finance.class to ReflectUtils.instantiateOrDefault
             * instead of returning the field directly, unlike the plain getters above.
             */
            public Finance getFinance() {
                return ReflectUtils.instantiateOrDefault(finance, Finance.class);
            }

            public void setFinance(Finance finance) {
                this.finance = finance;
            }
        }
    }

    /**
     * Friend-accept event. It mirrors FriendDeleteMessage, including the lazily created payload in
     * getData.
     */
    public static class FriendAcceptMessage extends BaseMessage<FriendAcceptMessage.Data> {
        @Override
        public Data getData() {
            if (mData == null) {
                mData = new FriendAcceptMessage.Data();
            }
            return mData;
        }

        public static class Data {
            @SerializedName(value = "_id")
            private long id;
            @SerializedName(value = "nick_name")
            private String nickName;
            @SerializedName(value = "priv")
            private int type;
            @SerializedName(value = "pic")
            private String pic;
            @SerializedName(value = "message")
            private String msg;
            @SerializedName(value = "ts")
            private long timeStamp;
            @SerializedName(value = "finance")
            private Finance finance;

            public long getId() {
                return id;
            }

            public void setId(long id) {
                this.id = id;
            }

            public String getNickName() {
                return nickName;
            }

            public void setNickName(String nickName) {
                this.nickName = nickName;
            }

            public int getType() {
                return type;
            }

            public void setType(int type) {
                this.type = type;
            }

            public String getPic() {
                return pic;
            }

            public void setPic(String pic) {
                this.pic = pic;
            }

            public String getMsg() {
                return msg;
            }

            public void setMsg(String msg) {
                this.msg = msg;
            }

            public long getTimeStamp() {
                return timeStamp;
            }

            public void setTimeStamp(long timeStamp) {
                this.timeStamp = timeStamp;
            }

            public Finance getFinance() {
                return ReflectUtils.instantiateOrDefault(finance, Finance.class);
            }

            public void setFinance(Finance finance) {
                this.finance = finance;
            }
        }
    }

    /**
     * Lighter friend-removal event carrying only an id and a time. It reads the time from the
     * timestamp key, not from ts as most payloads here do.
     */
    public static class FriendDelMessage extends BaseMessage<FriendDelMessage.Data> {
        @Override
        public Data getData() {
            if (mData == null) {
                mData = new Data();
            }
            return mData;
        }

        /**
         * Has no setters, so values come only from JSON. The empty instance from getData keeps
         * both fields at 0.
         */
        public static class Data {
            @SerializedName("_id")
            private long mId;
            @SerializedName("timestamp")
            private long timeStamp;

            public long getId() {
                return mId;
            }

            public long getTimeStamp() {
                return timeStamp;
            }
        }
    }

    public static class FriendApplyMessage extends BaseMessage<FriendApplyMessage.Data> {
        public static class Data {
            @SerializedName("_id")
            private long mId;
            @SerializedName("nick_name")
            private String mNickName;
            /**
             * The avatar comes from pic_url here, whereas the accept and delete payloads read pic.
             */
            @SerializedName("pic_url")
            private String pic;
            @SerializedName("ts")
            private long timeStamp;
            @SerializedName("priv")
            private int type;
            /**
             * Typed as the Finance nested in Message.ManagerAddModel, not the unqualified Finance
             * the other payloads in this file use, so the two are not interchangeable.
             */
            @SerializedName("finance")
            private Message.ManagerAddModel.Data.User.Finance finance;

            public long getId() {
                return mId;
            }

            /**
             * Both string getters pass the field and String.class to
             * ReflectUtils.instantiateOrDefault instead of returning it as is.
             */
            public String getNickName() {
                return ReflectUtils.instantiateOrDefault(mNickName, String.class);
            }

            public String getPic() {
                return ReflectUtils.instantiateOrDefault(pic, String.class);
            }

            public long getTimeStamp() {
                return timeStamp;
            }

            public int getType() {
                return type;
            }

            public void setType(int type) {
                this.type = type;
            }

            /**
             * Returns the raw field, so it is null when the JSON had no finance key or when Data
             * came from the getData fallback.
             */
            public Message.ManagerAddModel.Data.User.Finance getFinance() {
                return finance;
            }

            public void setFinance(Message.ManagerAddModel.Data.User.Finance finance) {
                this.finance = finance;
            }
        }

        @Override
        public Data getData() {
            if (mData == null) {
                mData = new Data();
            }
            return mData;
        }
    }

    /**
     * Notice that a live room has opened, carrying a title, an image, a time and a nested Star
     * record.
     */
    public static class SysLiveOpenMessage extends BaseMessage<SysLiveOpenMessage.Data> {
        @Override
        public Data getData() {
            if (mData == null) {
                mData = new Data();
            }
            return mData;
        }

        public static class Data {
            @SerializedName("title")
            private String title;
            /**
             * The image key is stored as cover.
             */
            @SerializedName("image")
            private String cover;
            @SerializedName("ts")
            private long timeStamp;
            @SerializedName("star")
            private Star star;

            /**
             * When star is null, a new empty Star is returned but not stored. Each call then
             * yields a different object, and setters called on it are lost; use setStar to keep
             * one.
             */
            public Star getStar() {
                return star == null ? new Star() : star;
            }

            public void setStar(Star star) {
                this.star = star;
            }

            public String getTitle() {
                return title;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public String getCover() {
                return cover;
            }

            public void setCover(String cover) {
                this.cover = cover;
            }

            public long getTimeStamp() {
                return timeStamp;
            }

            public void setTimeStamp(long timeStamp) {
                this.timeStamp = timeStamp;
            }
        }

        /**
         * Nested profile record. Its getters return fields as stored, with no null fallback.
         */
        public static class Star {
            @SerializedName("nick_name")
            private String nickName;
            @SerializedName("_id")
            private long starId;
            @SerializedName("mm_no")
            private long mmNo;
            /**
             * pic and pic_url are two separate keys, kept in pic and cover respectively.
             */
            @SerializedName("pic")
            private String pic;
            @SerializedName("pic_url")
            private String cover;
            @SerializedName("priv")
            private int type;
            @SerializedName("finance")
            private Finance finance;

            public long getStarId() {
                return starId;
            }

            public void setStarId(long starId) {
                this.starId = starId;
            }

            public long getMmNo() {
                return mmNo;
            }

            public void setMmNo(long mmNo) {
                this.mmNo = mmNo;
            }

            public int getType() {
                return type;
            }

            public void setType(int type) {
                this.type = type;
            }

            public String getCover() {
                return cover;
            }

            public void setCover(String cover) {
                this.cover = cover;
            }

            public String getPic() {
                return pic;
            }

            public void setPic(String pic) {
                this.pic = pic;
            }

            public String getNickName() {
                return nickName;
            }

            public void setNickName(String nickName) {
                this.nickName = nickName;
            }

            public Finance getFinance() {
                return finance;
            }

            public void setFinance(Finance finance) {
                this.finance = finance;
            }
        }
    }

    /**
     * Incoming chat message with text, sender, time and a seconds count.
     */
    public static class ReceiveMessage extends BaseMessage<ReceiveMessage.Data> {
        public static class Data {
            @SerializedName("content")
            private String message;
            @SerializedName("from")
            private From from;
            @SerializedName("ts")
            private long timeStamp;
            /**
             * Uses the same seconds key that SendMessage.Data writes; it is 0 when the key is
             * absent.
             */
            @SerializedName("seconds")
            private int seconds;
            /**
             * Not mapped to a server key. It starts false and is changed only through
             * setAnonymousMsgFlag.
             */
            private boolean isAnonymousMsgFlag = false;

            /**
             * Sender and text go through ReflectUtils.instantiateOrDefault, while the time is
             * returned directly.
             */
            public From getFrom() {
                return ReflectUtils.instantiateOrDefault(from, From.class);
            }

            public String getMessage() {
                return ReflectUtils.instantiateOrDefault(message, String.class);
            }

            public void setMessage(String message) {
                this.message = message;
            }

            public long getTimeStamp() {
                return timeStamp;
            }

            public int getSeconds() {
                return this.seconds;
            }

            public void setSeconds(final int seconds) {
                this.seconds = seconds;
            }

            public boolean isAnonymousMsgFlag() {
                return this.isAnonymousMsgFlag;
            }

            public void setAnonymousMsgFlag(final boolean isAnonymousMsgFlag) {
                this.isAnonymousMsgFlag = isAnonymousMsgFlag;
            }
        }

        @Override
        public Data getData() {
            if (mData == null) {
                mData = new Data();
            }
            return mData;
        }
    }

    /**
     * Unread friend events are left as raw JsonObject entries, so the caller must parse each one
     * itself. The fallback list is an ArrayList stored in mData.
     */
    public static class UnReceivedFriendOptionList extends BaseMessage<List<JsonObject>> {
        @Override
        public List<JsonObject> getData() {
            if (mData == null) {
                mData = new ArrayList<JsonObject>();
            }
            return mData;
        }
    }

    /**
     * Unread chat messages grouped in a map from a string key to a list of MSG records. getData
     * supplies and stores an empty HashMap when none was received.
     */
    public static class UnReceivedMsgList extends BaseMessage<HashMap<String, List<UnReceivedMsgList.MSG>>> {
        @Override
        public HashMap<String, List<MSG>> getData() {
            if (mData == null) {
                mData = new HashMap<String, List<MSG>>();
            }
            return mData;
        }


        /**
         * One stored message. It uses timestamp rather than ts for its time and has no setters, so
         * only Gson fills it.
         */
        public static class MSG {
            @SerializedName("message")
            private String message;
            @SerializedName("to")
            private To to;
            @SerializedName("timestamp")
            private long timestamp;
            @SerializedName("from")
            private From from;

            public String getMessage() {
                return ReflectUtils.instantiateOrDefault(message, String.class);
            }

            /**
             * to and from both go through ReflectUtils.instantiateOrDefault with their own class.
             */
            public To getTo() {
                return ReflectUtils.instantiateOrDefault(to, To.class);
            }

            public From getFrom() {
                return ReflectUtils.instantiateOrDefault(from, From.class);
            }

            public long getTimeStamp() {
                return timestamp;
            }

        }
    }

    //请求未读消息——Model
    public static class RequestUnReadFriendOptionMessage extends BaseMessage<RequestUnReadFriendOptionMessage.Data> {
        {
            // Instance initializer: every new request already carries the friend.get_unread action
            // and an empty Data, with no constructor code needed.
            setAction("friend.get_unread");
            setData(new Data());
        }

        @Override
        public Data getData() {
            if (mData == null) {
                mData = new Data();
            }
            return mData;
        }

        public static class Data {

        }
    }

    /**
     * Same pattern as RequestUnReadFriendOptionMessage but with the im.get_unread action. Its
     * empty Data adds no fields.
     */
    public static class RequestUnReadMessage extends BaseMessage<RequestUnReadMessage.Data> {
        {
            setAction("im.get_unread");
            setData(new Data());
        }

        @Override
        public Data getData() {
            if (mData == null) {
                mData = new Data();
            }
            return mData;
        }

        public static class Data {

        }
    }

    //发送消息——Model&data
    public static class SendMessage extends BaseMessage<SendMessage.Data> {
        {
            // Runs before either constructor body, so both constructors produce a message with the
            // message.send action.
            setAction("message.send");
        }

        /**
         * Text-only form: seconds stays at its default of 0.
         */
        public SendMessage(String msg, long id) {
            Data data = new Data();
            data.setMessage(msg);
            data.setTo(id);
            setData(data);
        }

        /**
         * Also sets seconds; the value is stored without any range check.
         */
        public SendMessage(String msg, long id, int seconds) {
            Data data = new Data();
            data.setMessage(msg);
            data.setTo(id);
            data.setSeconds(seconds);
            setData(data);
        }

        @Override
        public Data getData() {
            // Both constructors hand a Data to setData, so this branch only creates one if mData
            // is still null afterwards.
            if (mData == null) {
                mData = new Data();
            }
            return mData;
        }


        public static class Data {
            /**
             * Recipient id, written as a number under the to key.
             */
            @SerializedName("to")
            private long to;
            @SerializedName("content")
            private String message;
            @SerializedName("seconds")
            private int seconds; //声音时长

            public int getSeconds() {
                return this.seconds;
            }

            public void setSeconds(final int seconds) {
                this.seconds = seconds;
            }

            public String getMessage() {
                return ReflectUtils.instantiateOrDefault(message, String.class);
            }

            public void setMessage(String message) {
                this.message = message;
            }

            public long getTo() {
                return to;
            }

            public void setTo(long to) {
                this.to = to;
            }

        }
    }
}

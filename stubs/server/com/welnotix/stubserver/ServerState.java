/*
 * Stand-in for the app's server: the state the stand-in server keeps (users, access tokens,
 * rooms, gifts, issued codes), read from and written to its JSON data file.
 */
package com.welnotix.stubserver;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The whole state of the stand-in server. The data file holds this object as JSON with
 * snake_case keys (user_name, coin_count, star_id, ...); a key left out keeps its default, so a
 * hand-written file needs only what it sets.
 */
public class ServerState {

    private static final Gson GSON = new GsonBuilder()
            .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
            .setPrettyPrinting()
            .create();

    /** Id given to the next registered user. */
    long nextUserId = 1000001;
    /** Coins a newly registered user starts with. */
    long initialCoins = 0;
    List<User> users = new ArrayList<User>();
    /** Access token -> user id. */
    Map<String, Long> tokens = new LinkedHashMap<String, Long>();
    List<Room> rooms = new ArrayList<Room>();
    List<GiftCategory> giftCategories = new ArrayList<GiftCategory>();
    List<Gift> gifts = new ArrayList<Gift>();
    /** Mobile number -> the last SMS code issued for it. */
    Map<String, String> smsCodes = new LinkedHashMap<String, String>();
    /** Auth key -> the picture code issued under it. */
    Map<String, String> authCodes = new LinkedHashMap<String, String>();
    List<GiftRecord> giftRecords = new ArrayList<GiftRecord>();
    /** The mount (car) catalogue of the mount mall. */
    List<Mount> mounts = new ArrayList<Mount>();
    /** The families (only the data file makes them). */
    List<Family> families = new ArrayList<Family>();
    /** The pretty (cute) numbers the shop offers. */
    List<PrettyNum> prettyNums = new ArrayList<PrettyNum>();
    /** The server properties (id -> content) properties/list serves, e.g. "new_vip_price": coins a month of VIP. */
    Map<String, String> properties = new LinkedHashMap<String, String>();
    /** The coin missions mission/list offers. */
    List<Mission> missions = new ArrayList<Mission>();
    /** The posters (banners) public/poster serves, by type (cloudapi.config.BannerType: 2 plaza, 3 recharge, 9 ad). */
    List<Banner> banners = new ArrayList<Banner>();
    /** Categories (competitions) with their rooms (public/category_rooms). */
    List<Category> categories = new ArrayList<Category>();
    /** Bulletins by type: 4 the help centre's entries (public/notice/4), 2 the operating notices (public/inform). */
    List<Bulletin> bulletins = new ArrayList<Bulletin>();
    /** The game centre's games and their players (gameuser/center). */
    List<Game> games = new ArrayList<Game>();
    /** Words chat may not carry (public/blackword_list/1) and the keyword list (public/blackword_list/0). */
    List<String> sensitiveWords = new ArrayList<String>();
    List<String> keyWords = new ArrayList<String>();
    /** What the app reports (welcome-page clicks, live-notice clicks, terminal logs). */
    List<Report> reports = new ArrayList<Report>();
    /** Chat lines the mobile show's player sends to the speak log (speaklogs). */
    List<SpeakLog> speakLogs = new ArrayList<SpeakLog>();
    /** Id given to the next cash withdrawal. */
    long nextWithdrawalId = 1;
    /** Experience (coin_spend_total) the VIP experience award of the day gives. */
    long vipDailyExp;
    /** Coins a guard costs (guard/price, guard/buy). */
    long guardPrice;
    /** What signing in gives: "coin_N" (N coins) or "exp_N" (N experience), as SignGiftResult names them. */
    String signPrize = "coin_4";
    /** The orders the pay screens asked for; only the billing service's word pays them. */
    List<PayOrder> payOrders = new ArrayList<PayOrder>();
    /** The broadcasts (horn messages) sent to rooms, oldest first. */
    List<Broadcast> broadcasts = new ArrayList<Broadcast>();
    /** The mount centre's groups. */
    List<MountCategory> mountCategories = new ArrayList<MountCategory>();
    /** Coins an empty sofa seat costs (public/room_sofa, live/grab_sofaN); a taken seat costs its holder's bid and 100 more. */
    long sofaPrice = 100;
    /** The gift whose count received today ranks the stars (recommstar/star_rank); 0: none. */
    long recommStarGiftId;
    /** Coins a common barrage costs (lovegroup/send_barrage; a love group's own barrage is free to its members). */
    long barragePrice = 1;
    /** Coins joining a star's love group costs (room/send_love_gift). */
    long loveGroupJoinPrice;
    /** The stars' love groups: lovegroup/group_apply makes or edits one (status 0, under review); the data file opens it (status 1). */
    List<LoveGroup> loveGroups = new ArrayList<LoveGroup>();
    /** Barrages sent in rooms (lovegroup/send_barrage). */
    List<Barrage> barrages = new ArrayList<Barrage>();
    /** Red packets sent into rooms (redpacket/send), newest last, with who grabbed them. */
    List<RedPacket> redPackets = new ArrayList<RedPacket>();
    /** Free gifts given (userfreegift/consume_free_gift), for the rooms' free-gift ranks. */
    List<GiftRecord> freeGiftRecords = new ArrayList<GiftRecord>();
    /** Songs ordered (song/order); the star answers them outside the app (status 1 agreed, 2 refused: the data file). */
    List<SongOrder> songOrders = new ArrayList<SongOrder>();
    /** The mobile rooms' grab gift (memeda): the gift a grab puts in the bag, and the seconds between two grabs. */
    long memedaGiftId;
    long memedaSeconds = 300;
    /** The gift the fortune bag (fortune/send_fortune, the god-of-wealth gift) is priced as. */
    long fortuneGiftId;
    /** Seconds a plaza recommendation (manage/recommend) lasts, and the recommendations made. */
    long recommendSeconds = 1800;
    List<Recommend> recommends = new ArrayList<Recommend>();

    static class User {
        long id;
        String userName;
        String mobile;
        String email;
        /** SHA-256 of the password, hex. */
        String passwordHash;
        String nickName;
        String pic;
        int sex;
        String location;
        /** How the account was made: "uname" or "mobile". */
        String via;
        long coinCount;
        long coinSpendTotal;
        long beanCount;
        long beanCountTotal;
        /** Ids of the stars this user follows, latest first. */
        List<Long> following = new ArrayList<Long>();
        /** Gift id -> count held in the bag. */
        Map<String, Integer> bag = new LinkedHashMap<String, Integer>();
        long registerTime;
        int loginCount;
        /** Mount id -> its expiry (ms); the key "curr" holds the id of the mount in use. */
        Map<String, Long> cars = new LinkedHashMap<String, Long>();
        /** Recharges paid into this account (only the data file makes them). */
        List<Recharge> recharges = new ArrayList<Recharge>();
        /** Mobile-live application: 0 none, 3 under review, 2 approved (only the data file sets it). */
        int applyStatus;
        /** Set for the agents (brokers) a star applicant can pick: their bank account. */
        Broker broker;
        /** Ids of this user's friends (private chat partners). */
        List<Long> friends = new ArrayList<Long>();
        /** VIP type (cloudapi.config.VipType: 0 none, 1 common, 2 super) and its expiry (ms). */
        int vip;
        long vipExpires;
        /** Days (yyyy-MM-dd, server time) the app reported a day login (user/day_login). */
        List<String> dayLogins = new ArrayList<String>();
        /** Days (yyyy-MM-dd) this user signed in on (only the data file sets them yet). */
        List<String> signDays = new ArrayList<String>();
        /** Sign days (yyyy-MM-dd) whose chest has been opened. */
        List<String> signChestsOpened = new ArrayList<String>();
        /** Mission id -> 0 done (bonus not yet taken) or 1 bonus taken (data file). */
        Map<String, Integer> completedMissions = new LinkedHashMap<String, Integer>();
        /** Ids of the users this user has black-listed. */
        List<Long> blackList = new ArrayList<Long>();
        /** Constellation index (-1 unset), as user/edit sets it; hide-me (VIP only); the enter-room name and its background. */
        int constellation = -1;
        boolean vipHiding;
        String enterInfo;
        int enterInfoBg;
        /** The tag names this user picked (label/edit_label), at most three. */
        List<String> labels = new ArrayList<String>();
        /** Id of this star's agent (a user with a broker block), 0 for none. */
        long brokerId;
        /** M privilege level (0 none, 1..4). */
        int mVip;
        /** Medal id -> when it ends (ms; 0 never). */
        Map<String, Long> medals = new LinkedHashMap<String, Long>();
        int familyPushStatus;
        /** The push device token push/register bound last. */
        String pushDeviceToken;
        /** A star's photo wall, newest last. */
        List<Photo> photos = new ArrayList<Photo>();
        /** System notices (msg/*) and topic reminders (remind/*) sent to this user. */
        List<Notice> notices = new ArrayList<Notice>();
        List<Remind> reminds = new ArrayList<Remind>();
        /** A star's past shows (only the data file makes them). */
        List<LiveSession> liveSessions = new ArrayList<LiveSession>();
        /** Mount id -> the name this user gave it. */
        Map<String, String> carNames = new LinkedHashMap<String, String>();
        /** Set by friend/nobody_add: nobody may send this user a friend request. */
        boolean nobodyAddFriend;
        /** Ids of the family rooms this user follows, latest first. */
        List<Long> followedFamilyRooms = new ArrayList<Long>();
        /** Ids of the stars whose live notices this user has shut off (user/notice). */
        List<Long> starNoticesOff = new ArrayList<Long>();
        /** Feathers held and (a star's) received; feathers come one per 10 minutes online, 10 a day at most: the day counted, how many came that day, when the last came (ms). */
        int featherCount;
        long featherReceiveTotal;
        String featherDay;
        int featherDayCount;
        long featherTime;
        /** Free gifts held (userfreegift), the day the tasks taken and the chat lines are counted for, the tasks taken that day (login, new_user, speak, follow, view_5 ... view_30). */
        int freeGiftAmount;
        String freeGiftDay;
        List<String> freeGiftTasks = new ArrayList<String>();
        int speakTimes;
        /** The room this user entered last (app2/enter_room_report) and when (ms). */
        long enterRoomId;
        long enterRoomTime;
        /** When this user may grab a mobile room's gift again (memeda, ms). */
        long memedaNext;
        /** Share target ("1".."6", ShareAwardsData) -> the day (yyyy-MM-dd) its share award was last given (only the data file sets it). */
        Map<String, String> shareAwardDays = new LinkedHashMap<String, String>();
        /** Festival dice held (laodongjie/status; only the data file sets them). */
        int diceCount;
        /** Private messages to this user are refused (only the data file sets it). */
        boolean shieldPrivateChat;
        /** Private messages kept while this user was offline, handed over when they connect. */
        List<ImMessage> imInbox = new ArrayList<ImMessage>();
        /** The pretty numbers this user bought, and the one shown as the user's number (0 none). */
        List<Long> ownedPrettyNums = new ArrayList<Long>();
        long prettyNum;
        /** Days (yyyy-MM-dd) this user took the VIP experience award of the day. */
        List<String> vipExpDays = new ArrayList<String>();
        /** Broadcast horns held. */
        long horns;
        /** Beans exchanged for coins. */
        List<Exchange> exchanges = new ArrayList<Exchange>();
        /** The bank account a star draws cash to (user/bank_info). */
        Bank bank;
        /** The mobile-live application sent (user/apply); applyStatus turns 3 (under review) with it. */
        StarApplication starApplication;
        /** Pictures uploaded for the application (user/upload_sfz), kind -> URL: 2 ID card front, 0 back, 3 bank card front, 4 back. */
        Map<String, String> idCardPics = new LinkedHashMap<String, String>();
        /** Cash drawn from beans (live/withdrawl), oldest first. */
        List<Withdrawal> withdrawals = new ArrayList<Withdrawal>();
        /** This user's card among the plaza's meme stars (only the data file sets it). */
        MemeStar memeStar;
        /** Privileges left: star spoofs, room shut-ups (and their length in seconds), plaza recommendations (plain and high). */
        int spoofCount;
        int shutupRoomCount;
        int shutupRoomSeconds;
        int recommendCount;
        int highRecommendCount;
    }

    static class StarApplication {
        long time;
        String realName;
        String sfz;
        String email;
        String tel;
        long broker;
        String videoPath;
        String inviteCode;
        String bank;
        String bankId;
        String bankUserName;
        String bankLocation;
    }

    /** Cash drawn: exchange in cash units (100 beans each), status 0 under way, 1 paid, 2 refused. */
    static class Withdrawal {
        long id;
        long time;
        long exchange;
        int status;
    }

    static class MemeStar {
        String cover;
        String tags;
        String signature;
    }

    static class Banner {
        long id;
        int type;
        String title;
        String picUrl;
        String clickUrl;
        /** 0 opens click_url, 1 opens the room goto_val, 3 the game "gameid=N". */
        int gotoType;
        String gotoVal;
        int order;
    }

    static class Category {
        long id;
        String title;
        String linkUrl;
        String bannerPicUrl;
        List<Long> roomIds = new ArrayList<Long>();
    }

    static class Bulletin {
        int type;
        String title;
        String url;
    }

    static class Game {
        long id;
        String tag;
        /** Ids of the users playing it now. */
        List<Long> players = new ArrayList<Long>();
    }

    static class Report {
        long time;
        /** The path it came to, e.g. statistic/welcome_event. */
        String kind;
        Map<String, String> params = new LinkedHashMap<String, String>();
    }

    static class SpeakLog {
        long time;
        long userId;
        long roomId;
        String content;
        boolean isPrivate;
    }

    /** A private message kept for an offline receiver. */
    static class ImMessage {
        long fromId;
        String content;
        /** When it was sent (ms). */
        long ts;
        /** Length of a voice message (s); 0 for text. */
        int seconds;
        /** A server event's action (system.friend.add …) about user fromId; none for a private message. */
        String action;
    }

    static class Exchange {
        long time;
        long beans;
    }

    static class Bank {
        String bank;
        String bankId;
        String bankLocation;
        String bankUserName;
    }

    /** An order a pay screen asked for: money (yuan, or dollars for PayPal) bringing coins once paid. */
    static class PayOrder {
        String id;
        long userId;
        /** The pay way, as the recharge records show it. */
        String via;
        double amount;
        long coins;
        long time;
        boolean paid;
    }

    static class Broadcast {
        long time;
        long userId;
        long roomId;
        String content;
        int type;
    }

    /** A coin mission of the mission list (only the data file makes them). */
    static class Mission {
        String id;
        String title;
        long coin;
    }

    static class Family {
        long id;
        String familyName;
        String badgeName;
        String familyPic;
        String familyNotice;
        long leaderId;
        /** Ids of the member users (stars among them are the family's stars). */
        List<Long> members = new ArrayList<Long>();
        long foundTime;
        /** Ids of the members the leader made leaders (family_priv 2); leader_id is the big leader. */
        List<Long> leaders = new ArrayList<Long>();
        /** Id of the family's own room (live_type 3), 0 for none. */
        long roomId;
        /** Award packs the family's leaders can still give to members. */
        int awardBag;
    }

    static class Broker {
        String bankAccName;
        String bankDepositName;
        String bankCardNum;
        String bankSubBranch;
    }

    static class Recharge {
        long time;
        /** How it was paid, as the record list shows it. */
        String via;
        long coin;
    }

    static class PrettyNum {
        long id;
        long price;
        /** 1 on sale, 2 not on sale, 3 sold (cloudapi.data.CuteNum). */
        int sale = 1;
    }

    static class Mount {
        long id;
        String name;
        /** Coins for 30 days. */
        long price;
        String picUrl;
        String swfUrl;
        String enterInfo;
        boolean vipMount;
        boolean forSale = true;
        int order;
        /** Mount centre mounts (not for sale): unlocked at unlock_level for award_days, renewed with coins by their holder. */
        boolean unlock;
        int unlockLevel;
        int awardDays;
        boolean renew;
        long categoryId;
        String desc;
    }

    /** A group of the mount centre (show/cars_list categories_list). */
    static class MountCategory {
        long id;
        String name;
        int order;
    }

    static class Room {
        long id;
        /** Id of the user who is this room's star. */
        long starId;
        String title;
        boolean live;
        /** 0 star, 2 mobile, 3 family (cloudapi.config.RoomType). */
        int liveType;
        int visitorCount;
        long foundTime;
        long liveStartTime;
        String picUrl;
        String province;
        String city;
        List<String> tags = new ArrayList<String>();
        /** Ids of the users who guard this room, and of its admins (only the data file sets them). */
        List<Long> guards = new ArrayList<Long>();
        List<Long> admins = new ArrayList<Long>();
        /** Guard user id -> when that guard ends (ms); a guard without an entry does not end. */
        Map<String, Long> guardExpires = new LinkedHashMap<String, Long>();
        /** Where the star shows from (degrees), for the nearby list; live/on sets them. */
        double latitude;
        double longitude;
        /** The mobile show's cover: the audited one, one sent for audit and its status (0 none sent, 1 refused, 2 passed, 3 under audit). */
        String appPicUrl;
        String auditAppPicUrl;
        int auditAppPicStatus;
        /** The current mobile show's stream addresses (live/on). */
        String rtmpUrl;
        String hlsUrl;
        String flvUrl;
        /** What the star's phone said of itself when going live (live/on "ext"), for debug/room. */
        String liveExt;
        /** Not allowed to go live (live/on answers 30416). */
        boolean liveBanned;
        /** Free gifts the room's star has had; the plaza's free-gift list holds the live rooms that have some. */
        int freeGiftCount;
        /** Video phone: the star takes requests, the users waiting, those the star called, the one on the phone (0 none). */
        boolean micOpen;
        List<Long> micApplicants = new ArrayList<Long>();
        List<Long> micInvited = new ArrayList<Long>();
        long micUserId;
        String micPushUrl;
        long micHeartbeat;
        /** Ids of the users in the room now: app2/enter_room_report adds the reporter (the room socket's watch events too). */
        List<Long> viewers = new ArrayList<Long>();
        /** Sofa seat ("1".."5") -> who sits there and for how many coins. */
        Map<String, Sofa> sofas = new LinkedHashMap<String, Sofa>();
        /** The songs the star offers (song/preset_list) and the coins a song costs (0: 500, SongOrderActivity's price for a new star). */
        List<String> presetSongs = new ArrayList<String>();
        long songPrice;
        /** User id -> until when (ms) that user is kicked out of this room. */
        Map<String, Long> kicks = new LinkedHashMap<String, Long>();
        /** Star PK (pk/room_info; only the data file sets it): the rival room, the coins that win, since when (ms) gifts count. */
        long pkRoomId;
        long pkTotal;
        long pkStart;
        /** Until when (ms) the whole room is shut up (manage/shutup_room), and spoofed by whom (room/cszs_spoof). */
        long shutupRoomUntil;
        long spoofUntil;
        long spoofUserId;
        /** Words starred out of the room's chat. */
        List<String> blackWords = new ArrayList<String>();
        /** User id -> until when (ms) that user is shut up in this room. */
        Map<String, Long> shutups = new LinkedHashMap<String, Long>();
        /** Id of the show while the room is live (a live room of the data file without one gets one at load). */
        String liveId;
        /** The star's leave message, and when the last show ended (ms): what a closed room shows. */
        String leaveMessage;
        long liveEndTime;
        /** Seconds of the room's ended shows (roomCloses adds each). */
        long totalLiveSec;
        /** The room's spend rank of all time shown (public/room_star's total_rank_switch; only the data file turns it off). */
        boolean totalRankSwitch = true;
    }

    static class GiftCategory {
        long id;
        String name;
    }

    static class Gift {
        long id;
        String name;
        long coinPrice;
        long categoryId;
        String picUrl;
        boolean forSale = true;
        int order;
        /** Offered in mobile live rooms (show/gift_list), as a bell gift, as a red packet. */
        boolean appLive;
        boolean bell;
        boolean redPacket;
    }

    static class GiftRecord {
        long time;
        long fromUserId;
        long toUserId;
        long roomId;
        long giftId;
        int count;
        long cost;
    }

    /** A sofa seat's holder and the coins they bid. */
    static class Sofa {
        long userId;
        long coinSpend;
    }

    /** A star's love group (fans group) and its members (user id -> when they joined, ms). */
    static class LoveGroup {
        long id;
        long starId;
        String groupName;
        String groupDes;
        /** 0 under review, 1 open (the data file opens it). */
        int status;
        long timestamp;
        Map<String, Long> members = new LinkedHashMap<String, Long>();
    }

    static class Barrage {
        long time;
        long roomId;
        long fromUserId;
        long toUserId;
        /** 3 common, 2 the love group's (BarrageMenu.BarrageType). */
        int type;
        String content;
        long cost;
    }

    /**
     * A red packet in a room: sent when (ms; also its id, the timestamp the app grabs it by), by
     * whom, as which gift, how many prizes of how many coins it holds, until when (ms), who
     * grabbed one (user id -> coins).
     */
    static class RedPacket {
        long time;
        long roomId;
        long fromUserId;
        long giftId;
        int count;
        long price;
        long expireTime;
        Map<String, Long> grabbed = new LinkedHashMap<String, Long>();
    }

    /** A star recommended to the plaza by a user with the privilege, shown or hidden as the recommender. */
    static class Recommend {
        long time;
        long roomId;
        long userId;
        boolean hidden;
    }

    static class SongOrder {
        long id;
        long roomId;
        long userId;
        String songName;
        long timestamp;
        /** 0 waiting, 1 agreed, 2 refused (OrderedSongListAdapter). */
        int status;
        long cost;
    }

    // ---------------------------------------------------------------- file

    /**
     * Reads the state from file; a missing file gives an empty state, written to it at once.
     */
    static ServerState load(File file) throws IOException {
        ServerState state = null;
        if (file.exists()) {
            try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
                state = GSON.fromJson(reader, ServerState.class);
            }
        }
        if (state == null) {
            state = new ServerState();
            state.fillDefaults();
            state.save(file);
        } else {
            state.fillDefaults();
        }
        return state;
    }

    /**
     * Writes the state to file through a temporary file beside it, so a reader never sees half
     * a file.
     */
    void save(File file) throws IOException {
        File dir = file.getAbsoluteFile().getParentFile();
        if (dir != null && !dir.exists() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        File tmp = new File(file.getAbsolutePath() + ".tmp");
        try (Writer writer = Files.newBufferedWriter(tmp.toPath(), StandardCharsets.UTF_8)) {
            GSON.toJson(this, writer);
        }
        try {
            Files.move(tmp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        } catch (AtomicMoveNotSupportedException e) {
            Files.move(tmp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }

    /** An explicit null in a hand-written file stands for an empty list or map. */
    private void fillDefaults() {
        if (users == null) users = new ArrayList<User>();
        if (tokens == null) tokens = new LinkedHashMap<String, Long>();
        if (rooms == null) rooms = new ArrayList<Room>();
        if (giftCategories == null) giftCategories = new ArrayList<GiftCategory>();
        if (gifts == null) gifts = new ArrayList<Gift>();
        if (smsCodes == null) smsCodes = new LinkedHashMap<String, String>();
        if (authCodes == null) authCodes = new LinkedHashMap<String, String>();
        if (giftRecords == null) giftRecords = new ArrayList<GiftRecord>();
        if (mounts == null) mounts = new ArrayList<Mount>();
        if (families == null) families = new ArrayList<Family>();
        for (Family family : families) {
            if (family.members == null) family.members = new ArrayList<Long>();
        }
        if (prettyNums == null) prettyNums = new ArrayList<PrettyNum>();
        if (missions == null) missions = new ArrayList<Mission>();
        if (banners == null) banners = new ArrayList<Banner>();
        if (categories == null) categories = new ArrayList<Category>();
        for (Category category : categories) {
            if (category.roomIds == null) category.roomIds = new ArrayList<Long>();
        }
        if (bulletins == null) bulletins = new ArrayList<Bulletin>();
        if (games == null) games = new ArrayList<Game>();
        for (Game game : games) {
            if (game.players == null) game.players = new ArrayList<Long>();
        }
        if (sensitiveWords == null) sensitiveWords = new ArrayList<String>();
        if (keyWords == null) keyWords = new ArrayList<String>();
        if (reports == null) reports = new ArrayList<Report>();
        if (speakLogs == null) speakLogs = new ArrayList<SpeakLog>();
        if (payOrders == null) payOrders = new ArrayList<PayOrder>();
        if (broadcasts == null) broadcasts = new ArrayList<Broadcast>();
        if (mountCategories == null) mountCategories = new ArrayList<MountCategory>();
        if (loveGroups == null) loveGroups = new ArrayList<LoveGroup>();
        for (LoveGroup group : loveGroups) {
            if (group.members == null) group.members = new LinkedHashMap<String, Long>();
        }
        if (barrages == null) barrages = new ArrayList<Barrage>();
        if (redPackets == null) redPackets = new ArrayList<RedPacket>();
        for (RedPacket packet : redPackets) {
            if (packet.grabbed == null) packet.grabbed = new LinkedHashMap<String, Long>();
        }
        if (freeGiftRecords == null) freeGiftRecords = new ArrayList<GiftRecord>();
        if (songOrders == null) songOrders = new ArrayList<SongOrder>();
        if (recommends == null) recommends = new ArrayList<Recommend>();
        for (User user : users) {
            if (user.following == null) user.following = new ArrayList<Long>();
            if (user.bag == null) user.bag = new LinkedHashMap<String, Integer>();
            if (user.cars == null) user.cars = new LinkedHashMap<String, Long>();
            if (user.recharges == null) user.recharges = new ArrayList<Recharge>();
            if (user.friends == null) user.friends = new ArrayList<Long>();
            if (user.dayLogins == null) user.dayLogins = new ArrayList<String>();
            if (user.signDays == null) user.signDays = new ArrayList<String>();
            if (user.signChestsOpened == null) user.signChestsOpened = new ArrayList<String>();
            if (user.completedMissions == null) user.completedMissions = new LinkedHashMap<String, Integer>();
            if (user.blackList == null) user.blackList = new ArrayList<Long>();
            if (user.idCardPics == null) user.idCardPics = new LinkedHashMap<String, String>();
            if (user.withdrawals == null) user.withdrawals = new ArrayList<Withdrawal>();
            if (user.freeGiftTasks == null) user.freeGiftTasks = new ArrayList<String>();
            if (user.shareAwardDays == null) user.shareAwardDays = new LinkedHashMap<String, String>();
            if (user.imInbox == null) user.imInbox = new ArrayList<ImMessage>();
            if (user.ownedPrettyNums == null) user.ownedPrettyNums = new ArrayList<Long>();
            if (user.vipExpDays == null) user.vipExpDays = new ArrayList<String>();
            if (user.exchanges == null) user.exchanges = new ArrayList<Exchange>();
            if (user.id >= nextUserId) nextUserId = user.id + 1;
        }
        for (Room room : rooms) {
            if (room.tags == null) room.tags = new ArrayList<String>();
            if (room.guards == null) room.guards = new ArrayList<Long>();
            if (room.admins == null) room.admins = new ArrayList<Long>();
            if (room.guardExpires == null) room.guardExpires = new LinkedHashMap<String, Long>();
            if (room.micApplicants == null) room.micApplicants = new ArrayList<Long>();
            if (room.micInvited == null) room.micInvited = new ArrayList<Long>();
            if (room.viewers == null) room.viewers = new ArrayList<Long>();
            if (room.sofas == null) room.sofas = new LinkedHashMap<String, Sofa>();
            if (room.presetSongs == null) room.presetSongs = new ArrayList<String>();
            if (room.kicks == null) room.kicks = new LinkedHashMap<String, Long>();
            if (room.blackWords == null) room.blackWords = new ArrayList<String>();
            if (room.shutups == null) room.shutups = new LinkedHashMap<String, Long>();
            if (room.live && room.liveId == null) roomGoesLive(room, room.liveStartTime);
        }
        for (User user : users) {
            if (user.labels == null) user.labels = new ArrayList<String>();
            if (user.medals == null) user.medals = new LinkedHashMap<String, Long>();
            if (user.photos == null) user.photos = new ArrayList<Photo>();
            for (Photo photo : user.photos) {
                if (photo.praisedBy == null) photo.praisedBy = new ArrayList<Long>();
            }
            if (user.notices == null) user.notices = new ArrayList<Notice>();
            if (user.reminds == null) user.reminds = new ArrayList<Remind>();
            if (user.liveSessions == null) user.liveSessions = new ArrayList<LiveSession>();
            if (user.carNames == null) user.carNames = new LinkedHashMap<String, String>();
        }
        if (medals == null) medals = new ArrayList<Medal>();
        if (privileges == null) privileges = new ArrayList<Privilege>();
        if (accusations == null) accusations = new ArrayList<Accusation>();
        if (whispers == null) whispers = new ArrayList<Whisper>();
        if (uploadGrants == null) uploadGrants = new LinkedHashMap<String, Long>();
        if (roomShares == null) roomShares = new ArrayList<RoomShare>();
    }

    // ---------------------------------------------------------------- look-ups

    User userById(long id) {
        for (User user : users) {
            if (user.id == id) return user;
        }
        return null;
    }

    /** The user an access token belongs to, or null. */
    User userByToken(String token) {
        if (token == null) return null;
        Long id = tokens.get(token);
        return id == null ? null : userById(id);
    }

    /** The user whose user name, mobile or email is name, or null. */
    User userByLoginName(String name) {
        if (name == null || name.isEmpty()) return null;
        for (User user : users) {
            if (name.equals(user.userName) || name.equals(user.mobile) || name.equalsIgnoreCase(user.email == null ? "" : user.email)) {
                return user;
            }
        }
        return null;
    }

    Room roomById(long id) {
        for (Room room : rooms) {
            if (room.id == id) return room;
        }
        return null;
    }

    /** The room of the star with user id starId, or null. */
    Room roomOfStar(long starId) {
        for (Room room : rooms) {
            if (room.starId == starId) return room;
        }
        return null;
    }

    Mount mountById(long id) {
        for (Mount mount : mounts) {
            if (mount.id == id) return mount;
        }
        return null;
    }

    Gift giftById(long id) {
        for (Gift gift : gifts) {
            if (gift.id == id) return gift;
        }
        return null;
    }

    /** How many users follow the star with user id starId. */
    int followerCount(long starId) {
        int count = 0;
        for (User user : users) {
            if (user.following.contains(starId)) count++;
        }
        return count;
    }

    static String hashPassword(String password) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---------------------------------------------------------------- account, zone, messages

    /** Whether sign-up and SMS screens must pass the Geetest captcha (authcode/geettest). */
    boolean geetestOpen;
    /** The medal catalogue (only the data file makes it). */
    List<Medal> medals = new ArrayList<Medal>();
    /** The prerogatives privilege/list shows (only the data file makes them). */
    List<Privilege> privileges = new ArrayList<Privilege>();
    /** Coins a report (user/accuse) costs, and the reports made. */
    long accuseCost;
    List<Accusation> accusations = new ArrayList<Accusation>();
    /** Private remarks sent in rooms (whisper/add). */
    List<Whisper> whispers = new ArrayList<Whisper>();
    /** Upload signature -> the user it was granted to (photo/token, photo/accuse_token). */
    Map<String, Long> uploadGrants = new LinkedHashMap<String, Long>();
    /** Shares of a star's room the app reported (user/m_share). */
    List<RoomShare> roomShares = new ArrayList<RoomShare>();

    static class RoomShare {
        long time;
        long userId;
        long starId;
        /** Where it was shared (the app's share action type). */
        int type;
    }

    static class Photo {
        /** The stored file's path on this server (/upload/file/NAME), the photo's short url. */
        String path;
        String title;
        long time;
        List<Long> praisedBy = new ArrayList<Long>();
    }

    static class Medal {
        long id;
        String name;
        String picUrl;
        String greyPic;
        String smallPic;
        /** "4" for star medals (GlobalModule keeps those). */
        String medalType;
        /** Kind as the zone sorts medals: 1 basic, 2 game (M privilege medals are is_mvip). */
        int type;
        /** An M privilege medal's grade: 1 bronze, 2 silver, 3 gold (activitygift/user_medals counts them). */
        int grade;
        boolean isMvip;
        String desc;
    }

    static class Privilege {
        long id;
        String title;
        String desc;
        int order;
        int type;
        String label;
        String iconUrl;
        String activeIconUrl;
        String linkUrl;
        /** The VIP type (0 none, 1 common, 2 super) that makes it active for a user. */
        int vip;
    }

    static class Notice {
        String id;
        String title;
        String content;
        long time;
        boolean read;
    }

    static class Remind {
        String id;
        String topicId;
        /** cloudapi.config.TopicType: 0 family topic, 2 official topic. */
        int topicType;
        String content;
        long time;
        boolean read;
        /** Set by remind/set: no more reminders of this topic. */
        boolean stopped;
    }

    static class LiveSession {
        long start;
        long end;
        /** 么么哒 received in this show. */
        long memes;
    }

    static class Accusation {
        long time;
        long fromUserId;
        long userId;
        String type;
        String desc;
        String pic;
    }

    static class Whisper {
        long time;
        long fromUserId;
        long toUserId;
        long roomId;
        String msg;
    }

    // ---------------------------------------------------------------- live state

    /** The room goes live at now (ms): a new live id and its start time. The caller saves. */
    void roomGoesLive(Room room, long now) {
        room.live = true;
        room.liveStartTime = now;
        room.liveId = room.id + "_" + now;
    }

    /** The room closes at now (ms): no live id, and now is the end time a closed room shows. The caller saves. */
    void roomCloses(Room room, long now) {
        room.totalLiveSec = totalLiveSec(room, now);
        room.live = false;
        room.liveId = null;
        room.liveEndTime = now;
    }

    /** Seconds the room's star has shown at now: the ended shows, and the running one since its start time (when known). */
    long totalLiveSec(Room room, long now) {
        return room.totalLiveSec + (room.live && room.liveStartTime > 0 ? (now - room.liveStartTime) / 1000 : 0);
    }

    // ---------------------------------------------------------------- families, topics, friends, ranks

    /** Coins an application to found a family costs (FamilyCreateActivity's price). */
    long familyCreatePrice = 30000;
    /** Applications to found a family (family/create). */
    List<FamilyCreateRecord> familyCreateRecords = new ArrayList<FamilyCreateRecord>();
    /** Applications to join a family (family/apply). */
    List<FamilyApply> familyApplies = new ArrayList<FamilyApply>();
    /** Award packs given to members (family/award). */
    List<FamilyAward> familyAwards = new ArrayList<FamilyAward>();
    /** Family topics and the official topics (family_id 0); a deleted topic stays, marked deleted. */
    List<Topic> topics = new ArrayList<Topic>();
    List<TopicComment> topicComments = new ArrayList<TopicComment>();
    /** Friend requests (friend/add). */
    List<FriendApply> friendApplies = new ArrayList<FriendApply>();
    /** Feathers and song orders received by stars, for the feather and song ranks. */
    List<GiftRecord> featherRecords = new ArrayList<GiftRecord>();
    List<GiftRecord> songRecords = new ArrayList<GiftRecord>();
    /** The wonder gift of each day (only the data file makes them). */
    List<WonderGift> wonderGifts = new ArrayList<WonderGift>();

    static class FamilyCreateRecord {
        String id;
        long userId;
        String familyName;
        String badgeName;
        /** cloudapi.config.MemerApplyStatus: 3 under review, 2 passed, 1 refused, 7 withdrawn. */
        int status = 3;
        long cost;
        long time;
    }

    static class FamilyApply {
        String id;
        long familyId;
        long userId;
        /** cloudapi.config.MemerApplyStatus: 3 untreated, 2 passed, 1 refused, 7 withdrawn, 6 quit, 5 kicked out, 4 dismissed. */
        int status = 3;
        long time;
    }

    static class FamilyAward {
        long id;
        long familyId;
        long userId;
        int count;
        long time;
    }

    static class Topic {
        long id;
        /** 0 for an official topic. */
        long familyId;
        long userId;
        String title;
        String content;
        long time;
        boolean deleted;
    }

    static class TopicComment {
        long id;
        long topicId;
        long userId;
        String content;
        long time;
        /** Id of the comment this one replies to, 0 for none. */
        long replyTo;
    }

    static class FriendApply {
        long id;
        long fromUserId;
        long toUserId;
        String content;
        /** 1 waiting, 2 accepted, 3 refused (FriendApplyListNewAdapter). */
        int status = 1;
        long time;
    }

    static class WonderGift {
        /** yyyy-MM-dd, server time. */
        String day;
        long giftId;
        /** Start and end of the wonder hours, ms after that day's midnight. */
        long startTime;
        long endTime;
    }

    Family familyById(long id) {
        for (Family family : families) {
            if (family.id == id) return family;
        }
        return null;
    }

    /** The family userId is a member of, or null. */
    Family familyOf(long userId) {
        for (Family family : families) {
            if (family.members.contains(userId)) return family;
        }
        return null;
    }
}

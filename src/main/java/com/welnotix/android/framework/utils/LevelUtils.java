/*
 * Turns a running coin or bean total into a level with progress toward the next one, and maps
 * levels to names, colors and drawable resources. levelInfoOf does every calculation: it walks
 * either the user thresholds for coins spent or the star thresholds for beans and, for user levels
 * only, adds perks that depend on level and VIP type. notifyIfLevelUp and checkUpgrade compare two
 * totals through the same calculation and post USER_UPGRADE through DataChangeNotification when
 * the level rises. The icon helpers build drawable names from bucketed levels and look them up by
 * name in the application's resources.
 */
package com.welnotix.android.framework.utils;

import android.content.Context;

import com.welnotix.android.cloudapi.config.VipType;
import com.welnotix.android.cloudapi.data.Finance;
import com.welnotix.android.cloudapi.data.UserInfo;
import com.welnotix.android.cloudapi.result.UserInfoResult;
import com.welnotix.android.framework.base.BaseApplication;
import com.welnotix.android.framework.control.observer.DataChangeNotification;
import com.welnotix.android.framework.control.observer.IssueKey;

public class LevelUtils {
    /**
     * The index is the user level; there is one entry more than levelThresholds has, because a
     * total at or above the last threshold gets level levelThresholds.length, which is 32.
     */
    private static final String[] levelNames = new String[]{"庶民", "一富", "二富", "三富", "四富", "五富", "六富", "七富", "八富", "九富", "十富",// 0-10
            "举人", "贡士", "进士", "知府", "巡抚", "总督",// 11-16
            "尚书", "太傅", "太师",// 17-19
            "丞相", "藩王", "郡王", "亲王", "诸侯", "王爷", "皇帝", "大帝", "玉帝", //20-28
            "天尊","创世之神","纵横三界","执掌乾坤" //29-32
    };//33个等级

    /**
     * Ascending lower bounds: level n means the total is at least entry n-1 and below entry n, so
     * 999 coins is level 0 and 1000 is level 1.
     */
    public static final long[] levelThresholds = new long[]{1000, 5000, 15000, 30000, 50000, 80000,// 0-5
            150000, 300000, 500000, 700000, 1000000,// 6-10
            1500000, 2000000, 2500000, 3500000, 5000000,// 11-15
            7000000, 10000000, 15000000,// 16-18
            21000000, 28000000, 36000000, 45000000, 55000000,// 19-23
            70000000, 108000000, 168000000, 258000000, 458000000,// 24-28
            758000000, 1158000000, 1658000000// 29-31
    };

    private final static int[] levelTypes = new int[]{0,1,0,1,0,0,
                                                0,0,2,0,1,
                                                0,1,0,1,1,
                                                1,0,0,1,2,
                                                0,0,2,0,1,
                                                1,0,0};

    /** 星级等级*/
    private static final long[] starThresholds = new long[]{
            1000, 6000, 17000, 35000, 70000, 120000,//0-5
            180000, 250000, 320000, 420000, 550000,//6-10
            700000, 900000, 1100000, 1400000, 1700000,//11-15
            2000000, 2300000, 2700000, 3100000, 3600000,//16-20
            4200000, 4800000, 5400000, 6000000, 7000000,//21-25
            8000000, 9000000, 10000000, 12000000, 14000000,//26-30
            16000000, 18000000, 20000000, 23000000, 28000000,//31-35
            33000000, 38000000, 43000000, 48000000, 54000000,//36-40
            60000000, 66000000, 72000000, 78000000, 88000000,//41-45
            98000000, 108000000, 118000000, 128000000, 148000000,//46-50
            168000000, 198000000, 228000000, 268000000, 308000000,//51-55
            348000000, 388000000, 448000000, 508000000, 568000000,//56-60
            668000000, 768000000, 868000000, 968000000//61-64
    };
    private static final String []levelColors = new String[]{
            "#FFB0B2B7",
            "#FF93BDDE",
            "#FF52B7FE",
            "#FF5ED06C",
            "#FFFF9E64",
            "#FFFF5582",
            "#FFB17EFE",
            "#FF4B85B2",
            "#FF0AA974",
            "#FFFB631C",
            "#FFFFC107",
    };
    /**
     * Chosen by level name in levelColor; the last entry is the fallback for every name not
     * listed.
     */
    private static final String []nobleColors = new String[]{
            "#FFFF0000",//王爷 Red
            "#FFD5720E",//皇帝
            "#FFD49600",//大帝
            "#FFEAD000",//玉帝
            "#FF0CD4CD",//天尊
            "#FFFF732E",//创世之神
            "#FFE943FF"//其余等级
    };

    /**
     * A level plus where the total sits inside it: rangeSize is the width of the current band and
     * progress how far into it the total is.
     */
    public static class LevelInfo {
        protected long level;
        protected long rangeSize;
        protected long progress;
        protected float progressRatio;

        public LevelInfo(long level, long rangeSize, long progress) {
            this.level = level;
            this.rangeSize = rangeSize;
            this.progress = progress;
            // The division is done in double because long division would truncate every in-band
            // ratio to 0; a zero range gives 0 rather than dividing by zero. Example: progress
            // 5000 of range 15000 gives about 0.333.
            this.progressRatio = this.rangeSize == 0 ? 0 : (float) (this.progress / (double) this.rangeSize);
        }

        public final long getLevel() {
            return level;
        }

        public final long getRangeSize() {
            return rangeSize;
        }

        public final long getProgress() {
            return progress;
        }

        public final float getProgressRatio() {
            return progressRatio;
        }

    }

    /**
     * User levels also carry the sendLimit, sendInterval and perk values chosen in levelInfoOf.
     */
    public static class UserLevelInfo extends LevelInfo {

        /**
         * These defaults are always replaced by the constructor's arguments.
         */
        private int sendLimit = 10;
        private int sendInterval = 5 * 1000;
        private boolean hasVipPerk = false;
        private boolean hasStarPerk = false;

        public UserLevelInfo(long level, long rangeSize, long progress, boolean hasVipPerk, boolean hasStarPerk, int sendLimit, int sendInterval) {
            super(level, rangeSize, progress);
            this.hasVipPerk = hasVipPerk;
            this.hasStarPerk = hasStarPerk;
            this.sendLimit = sendLimit;
            this.sendInterval = sendInterval;
        }

        public final int getSendLimit() {
            return sendLimit;
        }

        public final int getSendInterval() {
            return sendInterval;
        }

        public final boolean hasVipPerk() {
            return hasVipPerk;
        }

        /**
         * Private chat is open from level 3 or with any VIP (the star perk).
         */
        public final boolean canTalkPrivately() {
            return hasStarPerk;
        }

        public final String levelName() {
            // A level beyond the name table shows the last name.
            return (levelNames.length > this.getLevel()) ? levelNames[(int) this.getLevel()] : levelNames[levelNames.length - 1];
        }
    }

    public static UserLevelInfo userLevelOf( long level, VipType vipType ) {
        // The cast holds because levelInfoOf builds a UserLevelInfo whenever isStar is false.
        return (UserLevelInfo)levelInfoOf(level, vipType, false);
    }

    public static UserLevelInfo userLevelOf(Finance finance) {
        // A null finance counts as a total of 0, so level 0, and the VIP type is ignored.
        return (UserLevelInfo)levelInfoOf(finance != null ? finance.getCoinSpendTotal() : 0, VipType.NONE, false);
    }

    public static UserLevelInfo userLevelOf( UserInfo userInfo ) {
        return (UserLevelInfo)levelInfoOf(
                userInfo.getFinance() != null ? userInfo.getFinance().getCoinSpendTotal() : 0,
                userInfo.getVipType(), false);
    }

    public static UserLevelInfo userLevelOf(long coinCountTotal) {
        return (UserLevelInfo)levelInfoOf(coinCountTotal, VipType.NONE, false);
    }

    public static LevelInfo beanLevelOf(long beanCountTotal) {
        return levelInfoOf(beanCountTotal, VipType.NONE, true);
    }

    public static LevelInfo beanLevelOf(Finance finance) {
        return levelInfoOf(finance != null ? finance.getBeanCountTotal() : 0, VipType.NONE, true);
    }

    /**
     * Finds the first threshold above countTotal: that index is the level, the previous threshold
     * (0 for level 0) starts the band, and progress is countTotal minus it. Example: 20000 coins
     * passes 1000, 5000 and 15000 and stops at 30000, giving level 3, progress 5000 and rangeSize
     * 15000. A negative total stays at level 0 with negative progress.
     */
    private static LevelInfo levelInfoOf(long countTotal, VipType vipType, boolean isStar) {
        int level = 0;
        long preThreshold = 0;
        long rangeSize = 1;
        long progress = 1;
        long[] thresholds = isStar ? starThresholds : levelThresholds;
        for (; level <= thresholds.length; level++) {
            // Reached only when countTotal is at or above every threshold: the level becomes
            // thresholds.length, progress is counted from the last threshold and rangeSize keeps
            // its starting value of 1.
            if (level == thresholds.length) {
                preThreshold = level == 0 ? 0 : thresholds[level - 1];
                progress = countTotal - preThreshold;
                break;
            }
            if (level >= thresholds.length || countTotal >= thresholds[level]) {
                continue;
            }
            preThreshold = level == 0 ? 0 : thresholds[level - 1];
            progress = countTotal - preThreshold;
            rangeSize = thresholds[level] - preThreshold;
            break;
        }
        LevelInfo info;
        if (!isStar){
            // 计算VIP及等级相关属性
            boolean hasVipPerk = false;
            boolean hasStarPerk = false;
            int sendLimit = 10, sendInterval = 5 * 1000;
            // A super, common or trial VIP below level 25 gets both perks, limit 100 and interval
            // 2000; without VIP, level 0 keeps 10 and 5000, levels 1 and 2 get 50 and 5000, and
            // levels 3 to 24 get both perks with 50 and 2000. From level 25 the VIP type no longer
            // matters: both perks, 200 and 2000.
            if( level >= 0 && level < 25 ) {
                if( vipType == VipType.SUPER_VIP || vipType == VipType.COMMON_VIP || vipType == VipType.TRIAL_VIP ) {
                    hasVipPerk = true;
                    hasStarPerk = true;
                    sendLimit = 100;
                    sendInterval = 2 * 1000;
                }
                else {
                    if (level > 0 && level < 3) {
                        sendLimit = 50;
                        sendInterval = 5 * 1000;
                    } else if (level >= 3 && level < 25) {
                        hasVipPerk = true;
                        hasStarPerk = true;
                        sendLimit = 50;
                        sendInterval = 2 * 1000;
                    }
                }
            }
            else if( level >= 25 ) {
                hasVipPerk = true;
                hasStarPerk = true;
                sendLimit = 200;
                sendInterval = 2 * 1000;
            }

            info = new UserLevelInfo(level, rangeSize, progress, hasVipPerk, hasStarPerk, sendLimit, sendInterval);
        }
        else {
            // Star levels carry no perks, so a plain LevelInfo is enough.
            info = new LevelInfo(level, rangeSize, progress);
        }

        return info;
    }

    /**
     * Only a rise in level notifies; an equal or lower level after the change is silent. Example:
     * going from 4999 to 5000 coins moves level 1 to level 2 and notifies.
     */
    public static void notifyIfLevelUp(long preCoinSpendTotal, long coinSpendTotal) {
        long preLevel = userLevelOf(preCoinSpendTotal).getLevel();
        long afterLevel = userLevelOf(coinSpendTotal).getLevel();
        if (afterLevel > preLevel) {
            DataChangeNotification.getInstance().notifyObservers(IssueKey.USER_UPGRADE);
        }
    }

    public static void checkUpgrade(UserInfoResult oldUserInfoResult,
                                    UserInfoResult newUserInfoResult) {
        // Without an earlier result there is nothing to compare, so the first load never notifies.
        if (oldUserInfoResult != null) {
            LevelUtils.notifyIfLevelUp(
                    oldUserInfoResult.getData().getFinance().getCoinSpendTotal(),
                    newUserInfoResult.getData().getFinance().getCoinSpendTotal());
        }
    }

    public static String levelName(long level) {
        // Same clamping as UserLevelInfo.levelName: levels past the table give its last name.
        return (levelNames.length > level) ? levelNames[(int) level] : levelNames[levelNames.length - 1];
    }

    public static String levelCode(long level) {
        // Clamped to 0..64, e.g. -3 gives "0" and 70 gives "64".
        return String.valueOf(Math.min(Math.max(level, 0), 64));
    }

    public static String levelColor(long level) {
        // Only the six listed names get their own color, e.g. level 25 (王爷) gets nobleColors[0];
        // every other level, low ones included, gets nobleColors[6].
        String levelName = levelName(level);
        String color;
        if(levelName.equals("王爷")) color = nobleColors[0];
        else if(levelName.equals("皇帝")) color = nobleColors[1];
        else if(levelName.equals("大帝")) color = nobleColors[2];
        else if(levelName.equals("玉帝")) color = nobleColors[3];
        else if(levelName.equals("天尊")) color = nobleColors[4];
        else if(levelName.equals("创世之神")) color = nobleColors[5];
        else color = nobleColors[6];
        return color;
    }

    public static int loveGroupLevelIconRes(int level) {
        // Levels are bucketed to 1, 6, 11 or 16 and zero-padded to two digits, so level 8 looks up
        // icon_love_group_level_06; as with every getIdentifier call here, a missing drawable
        // yields 0.
        int mLevel = Math.max(level, 0);
        if (mLevel < 6) {
            mLevel = 1;
        } else if (mLevel >= 6 && mLevel < 11) {
            mLevel = 6;
        } else if (mLevel >= 11 && mLevel < 16) {
            mLevel = 11;
        } else {
            mLevel = 16;
        }
        String levelCode = String.format("%02d", mLevel);
        String resName = "icon_love_group_level_" + levelCode;
        Context applicationContext = BaseApplication.getInstance().getApplicationContext();
        return applicationContext.getResources().getIdentifier(resName, "drawable", applicationContext.getPackageName());
    }
    public static int userLevelIconRes(int level) {
        // Clamped to 0..32; the pad width is the digit count of levelNames.length (33, so 2), e.g.
        // level 5 becomes icon_user_level_05.
        int mLevel = Math.min(Math.max(level, 0), levelNames.length - 1);
        String levelCode = String.format("%0" + Integer.toString(levelNames.length).length() + "d", mLevel);
        String resName = "icon_user_level_" + levelCode;
        Context applicationContext = BaseApplication.getInstance().getApplicationContext();
        return applicationContext.getResources().getIdentifier(resName, "drawable", applicationContext.getPackageName());
    }

    public static int starLevelIconRes(int level, boolean isGray) {
        int mLevel = Math.min(Math.max(level, 0), 64);
        int resLevel = mLevel;
        // Each level maps to the first level of its band: below 6 uses 00, then 6, 11, 16 and
        // steps of ten from 26 to 56; e.g. level 40 falls in 36..45 and gives icon_star_level_36,
        // or the gray variant when isGray is set.
        if(mLevel < 6) resLevel = 0;
        else if(mLevel >= 6 && mLevel < 11) resLevel = 6;
        else if(mLevel >= 11 && mLevel < 16) resLevel = 11;
        else if(mLevel >= 16 && mLevel < 26) resLevel = 16;
        else if(mLevel >= 26 && mLevel < 36) resLevel = 26;
        else if(mLevel >= 36 && mLevel < 46) resLevel = 36;
        else if(mLevel >= 46 && mLevel < 56) resLevel = 46;
        else if(mLevel >= 56) resLevel = 56;

        String levelCode = String.format("%0" + Integer.toString(65).length() + "d", resLevel);
        String resName = isGray ? "icon_star_level_gray_"+ levelCode : "icon_star_level_" + levelCode;
        Context applicationContext = BaseApplication.getInstance().getApplicationContext();
        return applicationContext.getResources().getIdentifier(resName, "drawable", applicationContext.getPackageName());
    }

    public static int mobileLevelIconRes(int level){
        int resId = 0;
        // Zero and negative levels return 0 without a lookup; 1 to 3 get their own name such as
        // icon_mobile_m2_40, and every level from 4 up shares icon_mobile_msuper_40.
        if(level <= 0){
            return resId;
        }
        String levelCode;
        if(level < 4){
            levelCode = "m"+ level + "_40";
        }else{
            levelCode = "msuper_40";
        }
        Context applicationContext = BaseApplication.getInstance().getApplicationContext();
        resId = applicationContext.getResources().getIdentifier("icon_mobile_" + levelCode, "drawable", applicationContext.getPackageName());
        return resId;
    }

    public static Integer sparkIconRes(int type) {
        Context applicationContext = BaseApplication.getInstance().getApplicationContext();
        String resName = null;
        // Only types 1, 2 and 3 map to a drawable name; any other type returns null rather than 0,
        // so callers must check for null before unboxing.
        switch (type) {
            case 1:
                resName = "spark_small";
                break;

            case 2:
                resName = "spark_middle";
                break;

            case 3:
                resName = "spark_big";
                break;
        }
        if (resName != null) {
            return applicationContext.getResources().getIdentifier(resName, "drawable", applicationContext.getPackageName());
        }
        return null;
    }
}

/*
 * Collects the app's enum constants and two groups of helpers that read reward settings from the
 * cached properties map. Most enums fix an int code, a prefix or a label on each constant when it
 * is built. ShootGame and HammerType fetch a JSON string from Cache.getPropertiesList() under the
 * key "shoot_game" or "open_egg" and parse it with Gson. They turn it into reward descriptions or
 * EggReward lists. The JSON is parsed again on every call, so each result reflects whatever the
 * properties map holds at that moment.
 */
package com.welnotix.android.config;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welnotix.android.cloudapi.data.EggReward;
import com.welnotix.android.cloudapi.data.ShootReward;
import com.welnotix.android.framework.storage.cache.Cache;
import com.welnotix.android.sdk.lib.util.JSONUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 所有enum在此定义
 */
public class Enums {

	/**
	 * 父栏目类别
	 */
	public enum PageType {
		/**
		 * The codes do not follow declaration order and skip numbers (0, 21, 22, then 1 to 17), so
		 * ordinal() and the code differ; for example PAGE_TYPE_RANK has ordinal 1 but code 21.
		 */
		PAGE_TYPE_COMMEND_STAR(0), PAGE_TYPE_RANK(21), PAGE_TYPE_FAMILY(22), PAGE_TYPE_SUPER_STAR(1), PAGE_TYPE_GIANT_STAR(
				2), PAGE_TYPE_BRIGHT_STAR(3), PAGE_TYPE_RED_STAR(
				4), PAGE_TYPE_RANK_STAR_TOP(5), PAGE_TYPE_RANK_WEALTH_TOP(
				6), PAGE_TYPE_RANK_SONG_ORDER(
				7), PAGE_TYPE_RANK_FEATHER_TOP(8), PAGE_TYPE_RANK_GIFT(9), PAGE_TYPE_CATEGORY_RANK_LIST(
				10), PAGE_TYPE_ENTRY_MALL(
				11), PAGE_TYPE_SETTING(12), PAGE_TYPE_AUDIENCE(
				13), PAGE_TYPE_FANS(14), PAGE_TYPE_CARPORT(
				15), PAGE_TYPE_FUNCTION(16), PAGE_TYPE_USER_CENTER(17);

		private int value;

		private PageType(int value) {
			this.value = value;
		}
	}

	/**
	 * Rank类别
	 */
	public enum StarRankType {
		/**
		 * Each prefix already ends in an underscore, so text appended to getPrefix() is separated
		 * from the prefix without adding one.
		 */
		RANK_STAR_TOP("RankStar_"), RANK_WEALTH_TOP("RankWealth_"), RANK_FEATHER_TOP("RankFeather_"), ALL_RANK_PAGE("AllRankPage_"), RANK_SONG_ORDER("RankSongOrder_");

		private String prefix;

		private StarRankType(String prefix) {
			this.prefix = prefix;
		}

		public final String getPrefix() {
			return prefix;
		}
	}

	/**
     * 搜索类型
     */
    public enum SearchType {
        TAG_TYPE(0), KEY_TYPE(1), ROOM_TYPE(2);

        private int value;

        private SearchType(int value) {
            this.value = value;
        }
    }

	/**
     * 评论类型
     */
    public enum CommentCategory {
        /**
         * Codes start at 1, so they are one higher than ordinal(): COMMENT_TOPIC is ordinal 0 with
         * code 1.
         */
        COMMENT_TOPIC(1), COMMENT_REPLY(2);

        private int code;

        private CommentCategory(int code) {
            this.code = code;
        }
    }


	/**
	 * 家族列表分类类别
	 */
	public enum FamilyListType {
		/**
		 * Codes do not follow declaration order: NEW is 3 and MEMBER_COUNT is 2, so getValue() and
		 * ordinal() give different numbers for these two.
		 */
		HOT(1, "热门家族"), NEW(3, "最新创建"), MEMBER_COUNT(2, "成员人数");
		private int value;
		private String label;

		private FamilyListType(int value, String label) {
			this.value = value;
			this.label = label;
		}
		
		public final int getValue() {
			return value;
		}

		public final String getLabel() {
			return label;
		}
	}

	/**
	 * 家族详情Tab类别
	 */
	public enum FamilyDetailsListType {
		FAMILY_TOPIC, FAMILY_STAR, FAMILY_MEMBER
	}

    /**
     * 成员申请状态
     */
    public enum MemerApplyStatus {
        /**
         * NONE carries -1, outside the 1 to 7 range the other statuses use.
         */
        REFUSE(1), PASS(2), UNTREATED(3), DISMISS(4), KICK_OUT(5), QUIT(6), CANCLE(7), NONE(-1);

        private int value;

        private MemerApplyStatus(int value) {
            this.value = value;
        }

    }

    /**
     * 小星星的等级权限
     */
    public enum LevelAuthority {
        /**
         * Levels are sparse (4, 7, 13 and 24 have no constant), and several descriptions repeat,
         * such as the shared text of LEVEL_06, LEVEL_09, LEVEL_12 and LEVEL_15.
         */
        LEVEL_01(1, "已解锁好友功能"), LEVEL_02(2, "获得么么表情使用权"), LEVEL_03(3, "已解锁悄悄话特权"), LEVEL_05(5, "已获得柠檬表情使用权"), LEVEL_06(6, "已解锁新座驾! 获赠7天免费使用权"),
        LEVEL_08(8, "可开通家族"), LEVEL_09(9, "已解锁新座驾! 获赠7天免费使用权"),
        LEVEL_10(10, "可开启会员隐身特权"),    LEVEL_11(11, "已获得黄色弹幕特效"), LEVEL_12(12, "已解锁新座驾! 获赠7天免费使用权"),
        LEVEL_14(14, "个人主页背景装扮特权"),   LEVEL_15(15, "已解锁新座驾! 获赠7天免费使用权"),  LEVEL_16(16, "自定义入场称号特权，单个背景可选"),
        LEVEL_17(17, "已获得绿色弹幕特效"),     LEVEL_18(18, "入场称号多个背景可选"),
        LEVEL_19(19, "已获得个人主页自定义背景特权"),    LEVEL_20(20, "已获屏蔽对象私聊特权"), LEVEL_21(21, "已获得橙色弹幕特效"), LEVEL_22(22, "入场称号超多背景可选"),
        LEVEL_23(23, "已获得超级防踢，防禁言特权（除运营/皇帝及以上人员）"), LEVEL_25(25, "已获得超级发言特权（200汉字无间隔）"),  LEVEL_26(26, "已获得至尊推荐/禁言/踢人特权"),
        LEVEL_27(27, "已获得强化版至尊推荐/禁言/踢人特权"), LEVEL_28(28, "已获得强化版至尊推荐/禁言/踢人特权"), LEVEL_29(29, "已获得终极至尊推荐/禁言/踢人特权"),
        ;
        private int level;
        private String description;

        private LevelAuthority(int level, String description) {
            this.level = level;
            this.description = description;
        }

        public final int getLevel() {
            return level;
        }

        public final String getDescription() {
            return description;
        }
    }

    /**
     * 购买VIP类型
     */
    public enum BuyVipType {
        BUY_NORMAL_VIP, RENEW_NORMAL_VIP, BUY_EXTREME_VIP, RENEW_EXTREME_VIP
    }

	public enum AccuseType{
		/**
		 * Here the codes 0 to 4 match declaration order, so getValue() equals ordinal() for every
		 * constant.
		 */
		VIOLATE(0,"教唆传销"),PORN(1,"低俗色情"),POLITICAL(2,"政治违规"),VIOLENCE_CRIME(3,"暴力犯罪"),UNFAIR_COMPETITION(4,"外站拉人");
		private int value;
		private String label;

		private AccuseType(int value, String label) {
			this.value = value;
			this.label = label;
		}

		public final int getValue() {
			return value;
		}

		public final String getLabel() {
			return label;
		}
	}

    public static class ShootGame {

        /**
         * Returns one of three things: null when the properties map, the "shoot_game" entry or the
         * parsed map is missing or the entry is empty. It returns "" when the parsed map has no
         * entry for crowed_id. Otherwise it returns that reward's desc.
         */
        public static String getRewardDesc(String crowed_id) {
            HashMap<String, String> properties;
            properties = Cache.getPropertiesList();
            if (properties != null) {
                String shoot_game = properties.get("shoot_game");
                if (shoot_game != null && !shoot_game.isEmpty()) {
                    Gson gson = new Gson();
                    // The anonymous TypeToken subclass keeps the generic type at runtime, so Gson
                    // builds ShootReward values rather than plain maps.
                    java.lang.reflect.Type type = new TypeToken<Map<String, ShootReward>>() {
                    }.getType();
                    // The whole JSON is parsed on each call; malformed JSON makes Gson throw
                    // instead of returning null.
                    Map<String, ShootReward> shootGames = gson.fromJson(shoot_game, type);
                    if (shootGames != null) {
                        ShootReward reward = shootGames.get(crowed_id);
                        if (reward != null) {
                            return reward.getDesc();
                        } else {
                            return "";
                        }
                    }
                }
            }
            return null;
        }

        /**
         * Only keys 500, 1000 and 2000 have a team name; any other key yields an empty string.
         */
        public static String getTeamName(int key) {
            switch (key) {
                case 500:
                    return "中国队";

                case 1000:
                    return "英国队";

                case 2000:
                    return "巴西队";
            }
            return "";
        }
    }

    /**
     * 砸金蛋锤子类型
     */
    public enum HammerType {
        /**
         * Each constant supplies its own loadRewards body; WOOD reads the "coin_100" list,
         * matching its threshold of 100.
         */
        WOOD(100) {
            @Override
            public final List<EggReward> loadRewards() {
                HashMap<String, String> properties;
                properties = Cache.getPropertiesList();
                if (properties != null) {
                    String open_egg = properties.get("open_egg");
                    if (open_egg != null && !open_egg.isEmpty()) {
                        Gson gson = new Gson();
                        // Parsed into an untyped map, so Gson gives JSON arrays as ArrayList,
                        // objects as maps and every number as Double, which the casts below rely
                        // on.
                        Map<String, Object> map = gson.fromJson(open_egg, new TypeToken<Map<String, Object>>() {
                        }.getType());
                        if (map != null) {
                            List<Map<String, Object>> list = (ArrayList<Map<String, Object>>) map.get("coin_100");
                            List<EggReward> rewardList = new ArrayList<>();
                            // Each JSON object becomes one EggReward, reading the fields id, desc,
                            // count and img by name.
                            for (Map<String, Object> map1 : list) {
                                EggReward reward = new EggReward();
                                reward.setKey((String) map1.get("id"));
                                reward.setDesc((String) map1.get("desc"));
                                // count arrives as a Double; longValue drops any fraction, so 5.0
                                // becomes 5 and is stored as the string "5".
                                reward.setCount(String.valueOf(((Double) map1.get("count")).longValue()));
                                reward.setPic((String) map1.get("img"));
                                rewardList.add(reward);
                            }
                            return rewardList;
                        }
                    }
                }
                // Reached when the properties map is missing, or when "open_egg" is absent, empty
                // or parses to null; the method then returns an empty list instead of null.
                return new ArrayList<>(0);
            }
        },
        /**
         * Same steps as WOOD, but it reads the "coin_250" list to match its threshold of 250.
         */
        IRON(250) {
            @Override
            public final List<EggReward> loadRewards() {
                HashMap<String, String> properties;
                properties = Cache.getPropertiesList();
                if (properties != null) {
                    String open_egg = properties.get("open_egg");
                    if (open_egg != null && !open_egg.isEmpty()) {
                        Gson gson = new Gson();
                        Map<String, Object> map = gson.fromJson(open_egg, new TypeToken<Map<String, Object>>() {
                        }.getType());
                        if (map != null) {
                            List<Map<String, Object>> list = (ArrayList<Map<String, Object>>) map.get("coin_250");
                            List<EggReward> rewardList = new ArrayList<>();
                            for (Map<String, Object> map1 : list) {
                                EggReward reward = new EggReward();
                                reward.setKey((String) map1.get("id"));
                                reward.setDesc((String) map1.get("desc"));
                                reward.setCount(String.valueOf(((Double) map1.get("count")).longValue()));
                                reward.setPic((String) map1.get("img"));
                                rewardList.add(reward);
                            }
                            return rewardList;
                        }
                    }
                }
                return new ArrayList<>(0);
            }
        },
        /**
         * Same steps as WOOD, but it reads the "coin_500" list to match its threshold of 500.
         */
        GOLD(500) {
            @Override
            public final List<EggReward> loadRewards() {
                HashMap<String, String> properties;
                properties = Cache.getPropertiesList();
                if (properties != null) {
                    String open_egg = properties.get("open_egg");
                    if (open_egg != null && !open_egg.isEmpty()) {
                        Gson gson = new Gson();
                        Map<String, Object> map = gson.fromJson(open_egg, new TypeToken<Map<String, Object>>() {
                        }.getType());
                        if (map != null) {
                            List<Map<String, Object>> list = (ArrayList<Map<String, Object>>) map.get("coin_500");
                            List<EggReward> rewardList = new ArrayList<>();
                            for (Map<String, Object> map1 : list) {
                                EggReward reward = new EggReward();
                                reward.setKey((String) map1.get("id"));
                                reward.setDesc((String) map1.get("desc"));
                                reward.setCount(String.valueOf(((Double) map1.get("count")).longValue()));
                                reward.setPic((String) map1.get("img"));
                                rewardList.add(reward);
                            }
                            return rewardList;
                        }
                    }
                }
                return new ArrayList<>(0);
            }
        };

        public abstract List<EggReward> loadRewards();

        /**
         * The threshold equals the number in the "coin_" key that loadRewards reads and the case
         * values in getNameByThreshold.
         */
        private final int threshold;

        HammerType(int threshold) {
            this.threshold = threshold;
        }

        public final int getThreshold() {
            return threshold;
        }

        /**
         * Turns a threshold back into a display name, so IRON.getThreshold() (250) gives the
         * second name; any value other than 100, 250 or 500 gives "".
         */
        public static String getNameByThreshold(int threshold) {
            switch (threshold) {
                case 100:
                    return "木摇杆";

                case 250:
                    return "铁摇杆";

                case 500:
                    return "金摇杆";

                default:
                    return "";
            }
        }

        /**
         * Merges all three coin lists into one map from reward key to desc. The lists are read in
         * the order 100, 250, 500, so for a key that appears in more than one list the desc from
         * the later list wins. Unlike loadRewards, it uses JSONUtils.getGson() with a typed
         * TypeToken, so Gson maps each object onto EggReward directly.
         */
        public static Map<String, String> getRewardDescriptions() {
            Map<String, String> map = new HashMap<>();
            HashMap<String, String> properties;
            properties = Cache.getPropertiesList();
            if (properties != null) {
                String open_egg = properties.get("open_egg");
                // Only null is checked here, not emptiness as in loadRewards.
                if (open_egg != null) {
                    Gson gson = JSONUtils.getGson();
                    java.lang.reflect.Type type = new TypeToken<Map<String, List<EggReward>>>() {
                    }.getType();
                    Map<String, List<EggReward>> rewards = gson.fromJson(open_egg, type);
                    if (rewards != null) {
                        List<EggReward> list = rewards.get("coin_100");
                        if (list != null) {
                            for (EggReward reward : list) {
                                map.put(reward.getKey(), reward.getDesc());
                            }
                        }

                        list = rewards.get("coin_250");
                        if (list != null) {
                            for (EggReward reward : list) {
                                map.put(reward.getKey(), reward.getDesc());
                            }
                        }

                        list = rewards.get("coin_500");
                        if (list != null) {
                            for (EggReward reward : list) {
                                map.put(reward.getKey(), reward.getDesc());
                            }
                        }
                    }
                }
            }

            // The map is empty, not null, when nothing is configured or no coin list is present.
            return map;
        }

        /**
         * Subclassing TypeToken pins the generic type List<EggReward> so that Gson can read it at
         * runtime.
         */
        static final class EggRewardListType extends TypeToken<List<EggReward>> {}
    }

}

/*
 * Describes the prepaid cards accepted for recharge. Each constant carries a display name, a
 * numeric code, a coins-per-yuan ratio, an icon drawable, a rate label and the face values
 * offered. The codes skip numbers and differ from the ordinal, so find a card by getCode, not by
 * its position. toList returns every constant in declaration order.
 */
package com.welnotix.android.cloudapi.config;

import com.welnotix.android.framework.R;

import java.util.ArrayList;
import java.util.List;

public enum CardType {
    /**
     * coinRatio and the rate label state the same ratio separately, 100 here and also in
     * "1元=100柠檬", so changing one means changing the other.
     */
    YIDONG("移动卡", 0, 100, R.drawable.icon_china_mobile, "1元=100柠檬", new String[]{"10", "20", "30", "50", "100", "300", "500"}),
    LIANTONG("联通卡", 1, 100, R.drawable.icon_china_unicom, "1元=100柠檬", new String[]{"20", "30", "50", "100", "300", "500"}),
    DIANXIN("电信卡", 2, 100, R.drawable.icon_china_telecom, "1元=100柠檬", new String[]{"10", "20", "30", "50", "100", "200", "300", "500"}),
    JUNWANG("骏网一卡通", 3, 90, R.drawable.icon_jcard, "1元=90柠檬", new String[]{"5", "6", "10", "15", "20", "30", "50", "100", "120", "200", "300", "500", "1000"}),
    SHENGDA("盛大一卡通", 7, 90, R.drawable.icon_sdo, "1元=90柠檬", new String[]{"1", "2", "3", "5", "9", "10", "15", "25", "30", "35", "45", "50", "100", "300", "350", "1000"}),
    WANGYI("网易一卡通", 8, 90, R.drawable.icon_netease, "1元=90柠檬", new String[]{"5", "10", "15", "20", "30", "50"}),
    ZHENGTU("征途一卡通", 9, 90, R.drawable.icon_ztgame, "1元=90柠檬", new String[]{"10", "15", "20", "25", "30", "50", "60", "100", "300", "468", "500", "1000"}),
    /**
     * Java allows the trailing comma in an array initializer, and it adds no element, so WANMEI
     * offers four amounts.
     */
    WANMEI("完美一卡通", 10, 90, R.drawable.icon_wanmei, "1元=90柠檬", new String[]{"15", "30", "50", "100",}),
    JIUYOU("久游一卡通", 13, 90, R.drawable.icon_9you, "1元=90柠檬", new String[]{"5", "10", "20", "25", "30", "50", "100"}),
    QB("Q币充值卡", 19, 90, R.drawable.icon_qb, "1元=90柠檬", new String[]{"5", "10", "15", "30", "60", "100", "200"}),
    TIANHONG("天宏一卡通", 20, 90, R.drawable.icon_tianhong, "1元=90柠檬", new String[]{"5", "10", "15", "30", "50", "100",}),
    GUANGYU("光宇一卡通", 23, 90, R.drawable.icon_gyyx, "1元=90柠檬", new String[]{"10", "20", "30", "50", "100"}),
    SHENGFUTONG("盛付通一卡通", 26, 90, R.drawable.icon_shengpay, "1元=90柠檬", new String[]{"1", "2", "3", "5", "9", "10", "15", "25", "30", "35", "45", "50", "100", "300", "350", "1000",});
    private String name;
    private int code;
    /**
     * Coins per yuan: 100 for the three carrier cards and 90 for each of the others.
     */
    private int coinRatio;
    private int iconRes;
    private String exchangeRate;
    /**
     * Face values are kept as strings. getAmounts returns this same array instance, so a write
     * through it changes the constant for every caller.
     */
    private String[] amounts;

    private CardType(String name, int code, int coinRatio, int iconRes, String exchangeRate, String[] amounts) {
        this.name = name;
        this.code = code;
        this.coinRatio = coinRatio;
        this.iconRes = iconRes;
        this.exchangeRate = exchangeRate;
        this.amounts = amounts;
    }

    /**
     * Builds a new list on each call; callers must cast its elements to CardType.
     */
    static public List<?> toList() {
        List<CardType> cardTypeList = new ArrayList<CardType>();
        CardType[] cards = CardType.values();
        for (CardType card : cards) {
            cardTypeList.add(card);
        }
        return cardTypeList;
    }

    public final int getCode() {
        return code;
    }

    public final String getName() {
        return name;
    }

    public final String[] getAmounts() {
        return amounts;
    }

    public final int getIconRes() {
        return iconRes;
    }

    public final String getExchangeRate() {
        return exchangeRate;
    }
}

/*
 * Describes the payment methods offered for recharge, each with a display name, an index, an icon
 * drawable, a description, a rate label and preset amounts as strings. The index runs 0 to 6 in
 * declaration order.
 */
package com.welnotix.android.cloudapi.config;

import com.welnotix.android.framework.R;

public enum PayType {
    ALIPAY("支付宝", 0, R.drawable.icon_alipay, "推荐有支付宝账号的用户使用", "1元=100柠檬", new String[]{"10", "50", "100", "500", "1000"}),
    /**
     * The rate text states a single-payment cap of 2000 yuan, above the largest preset amount of
     * 1000.
     */
    BANK("银行卡支付", 1, R.drawable.icon_pay_card_bank, "支持储蓄卡信用卡，无需开通网银", "1元=100柠檬，单笔限额2000元", new String[]{"10", "50", "100", "500", "1000"}),
    WCHATPAY("微信支付", 2, R.drawable.icon_wechat_pay, "推荐安装微信5.0及以上的用户使用", "1元=100柠檬", new String[]{"10", "50", "100", "500", "1000"}),
    TENPAY("财付通", 3, R.drawable.icon_tenpay, "推荐QQ开通财付通支付的用户使用", "1元=100柠檬", new String[]{"10", "50", "100", "500", "1000"}),
    /**
     * Carrier billing gives 50 coins per yuan and offers smaller amounts, from 5 to 30.
     */
    MOBILEPAY("手机话费短信支付", 4, R.drawable.icon_pay_handset, "支持中国移动、中国联通、中国电信", "1元=50柠檬", new String[]{"5", "10", "15", "20", "30"}),
    /**
     * The rate is per US dollar, at 600 coins, and the icon is the same drawable as MOBILEPAY's.
     */
    PAYPAL("PayPal支付", 5, R.drawable.icon_pay_handset, "推荐有PayPal账号的用户使用", "1美元=600柠檬", new String[]{"10", "50", "100", "500", "1000"}),
    /**
     * This method offers only two preset amounts, 500 and 1000.
     */
    CASHCREDITPAY("现金卡信用付", 6, R.drawable.img_cash_credit_pay, "充值送柠檬币和“魔幻飞碟”炫酷座驾", "1元=100柠檬", new String[]{"500", "1000"});

    private String name;

    private int index;

    private int iconRes;

    private String description;

    /**
     * The rate is display text only; no numeric ratio is stored, unlike the coinRatio in CardType.
     */
    private String rate;

    private String[] amounts;

    private PayType(String name, int index, int iconRes, String description, String rate, String[] amounts) {
        this.name = name;
        this.index = index;
        this.iconRes = iconRes;
        this.description = description;
        this.rate = rate;
        this.amounts = amounts;
    }


    public final int getIndex() {
        return index;
    }

    public final String getName() {
        return name;
    }

    /**
     * Returns the stored array itself, so edits through it affect every caller.
     */
    public final String[] getAmounts() {
        return amounts;
    }

    public final int getIconRes() {
        return iconRes;
    }

    public final String getDescription() {
        return description;
    }

    public final String getRate() {
        return rate;
    }
}

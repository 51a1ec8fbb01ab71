/*
 * Builds GET requests that ask the API host to open payment orders through several channels, or to
 * fetch first-recharge info. Each static method creates a GetMethodRequest bound to that channel's
 * result class and attaches the user id and amount under the parameter names that endpoint uses.
 * The request is returned to the caller. The methods share no state, and the rate variant reuses
 * the base card-order builder.
 */
package com.welnotix.android.cloudapi;

import android.text.TextUtils;

import com.welnotix.android.cloudapi.config.APIConfig;
import com.welnotix.android.cloudapi.config.CardType;
import com.welnotix.android.cloudapi.result.AlipayOrderNumberResult;
import com.welnotix.android.cloudapi.result.FirstRecharge;
import com.welnotix.android.cloudapi.result.PaypalResult;
import com.welnotix.android.cloudapi.result.SZFPayResult;
import com.welnotix.android.cloudapi.result.SmsOrderIdResult;
import com.welnotix.android.cloudapi.result.TenpayOrderResult;
import com.welnotix.android.cloudapi.result.UnionpayOrderNumberResult;
import com.welnotix.android.cloudapi.result.WechatPayResult;
import com.welnotix.android.sdk.lib.request.GetMethodRequest;
import com.welnotix.android.sdk.lib.request.Request;

public final class PayAPI {
    /**
     * Delegates to getShenzhoufuOrder so both variants send the same parameters, then appends
     * rate=new; the chaining relies on addParam returning the request.
     */
    public static Request<SZFPayResult> getShenzhoufuRateOrder(final long currUserId, final CardType cardType, final String szf, final int amount) {
        return getShenzhoufuOrder(currUserId, cardType, szf, amount).addParam("rate", "new");
    }

    /**
     * type is 0 when cardType is YIDONG, LIANTONG or DIANXIN and 1 for any other value, including
     * null, because these are identity comparisons; the card string travels as cardInfo.
     */
    public static Request<SZFPayResult> getShenzhoufuOrder(final long currUserId, final CardType cardType, final String card, final int amount) {
        return new GetMethodRequest<SZFPayResult>(SZFPayResult.class, APIConfig.getApiHost(), "shenzhoufu/order_mobile")
                .addParam("_id", currUserId).addParam("type", cardType == CardType.YIDONG || cardType == CardType.LIANTONG || cardType == CardType.DIANXIN ? 0 : 1)
                .addParam("cardInfo", card).addParam("amount", amount);
    }

    public static Request<TenpayOrderResult> getTenpayWapOrder(final long currUserId, final float amount) {
        return new GetMethodRequest<TenpayOrderResult>(TenpayOrderResult.class, APIConfig.getApiHost(), "tenpay/order_wap")
                .addParam("_id", currUserId).addParam("amount", amount);
    }

    /**
     * The amount is sent as money, and origin repeats the user id, so a request for user 42
     * carries both _id=42 and origin=42.
     */
    public static Request<AlipayOrderNumberResult> getAlipaySignOrder(final long currUserId, final float amount) {
        return new GetMethodRequest<AlipayOrderNumberResult>(AlipayOrderNumberResult.class, APIConfig.getApiHost(), "pay/ali_mobile_sign")
                .addParam("_id", currUserId).addParam("money", amount).addParam("origin", currUserId);
    }

    public static Request<WechatPayResult> getWechatPayOrder(final long currUserId, final long amount, final String appId, final String mchId) {
        Request<WechatPayResult> result = new GetMethodRequest<WechatPayResult>(WechatPayResult.class, APIConfig.getApiHost(), "wxpay/order_mobile")
                .addParam("_id", currUserId).addParam("amount", amount);
        // app_id and mch_id are added only when non-empty, so passing null or an empty string
        // leaves them out of the request.
        if (!TextUtils.isEmpty(appId)) {
            result.addParam("app_id", appId);
        }
        if (!TextUtils.isEmpty(mchId)) {
            result.addParam("mch_id", mchId);
        }
        return result;
    }

    public static Request<PaypalResult> getPaypalOrder(final long currUserId, final String custom) {
        return new GetMethodRequest<PaypalResult>(PaypalResult.class, APIConfig.getApiHost(), "paypal/order").addParam("_id", currUserId).addParam("custom", custom);
    }

    public static Request<UnionpayOrderNumberResult> getUnionpayOrder(final long currUserId, final int amount) {
        // custom always resolves to the user id as text; for example, user 42 sends custom=42
        // alongside _id=42.
        return new GetMethodRequest<UnionpayOrderNumberResult>(UnionpayOrderNumberResult.class, APIConfig.getApiHost(), "unionpay/order")
                .addParam("_id", currUserId).addParam("amount", amount).addParam("custom", (-1L == -1L ? String.valueOf(currUserId) : currUserId + "_" + "-1"));
    }

    public static Request<SmsOrderIdResult> getSmsOrder(final long currUserId, final int freeCoins) {
        // This endpoint takes the user id as uid and the coin count as mz, not as _id and amount.
        return new GetMethodRequest<SmsOrderIdResult>(SmsOrderIdResult.class, APIConfig.getApiHost(), "vpay/order_dx").addParam("uid", currUserId).addParam("mz", freeCoins);
    }

    public static Request<FirstRecharge> getFirstRechargeInfo(final String userCookie) {
        // The user cookie goes into the URL path instead of being sent as a named parameter.
        return new GetMethodRequest<FirstRecharge>(FirstRecharge.class, APIConfig.getApiHost(), "user/first_charge").addPathParam(userCookie);
    }
}

/*
 * Static factories that build Request objects for shop actions: guards, mounts (cars), pretty
 * numbers and VIP rewards. Each method chains onto a GetMethodRequest aimed at
 * APIConfig.getApiHost() and returns it without sending it here. The response is parsed into the
 * result class passed in. The access token travels in one of two ways, either as an access_token
 * query parameter or as an appended path segment, and the server expects the form each method
 * uses. Many methods also attach a qd parameter taken from the "f" entry of EnvironmentUtils'
 * general parameters.
 */
package com.welnotix.android.cloudapi;

import com.welnotix.android.cloudapi.config.APIConfig;
import com.welnotix.android.cloudapi.config.CuteNumType;
import com.welnotix.android.cloudapi.config.GuardType;
import com.welnotix.android.cloudapi.result.CuteNumListResult;
import com.welnotix.android.cloudapi.result.MountListResult;
import com.welnotix.android.cloudapi.result.MyMountResult;
import com.welnotix.android.cloudapi.result.VipExpAwradCountResult;
import com.welnotix.android.sdk.lib.request.BaseResult;
import com.welnotix.android.sdk.lib.request.GetMethodRequest;
import com.welnotix.android.sdk.lib.request.Request;
import com.welnotix.android.sdk.lib.util.EnvironmentUtils;

public final class ShopAPI {
    /**
     * Sends the token as a query parameter rather than a path segment, sends type.getValue() as
     * type, and parses the reply into MountListResult, the same type that getCarList uses.
     */
    public static Request<MountListResult> buyGuard(String accessToken, long roomId, GuardType type) {
        return new GetMethodRequest<MountListResult>(MountListResult.class, APIConfig.getApiHost(), "guard/buy").addParam("access_token", accessToken).addParam("room_id", roomId)
                .addParam("type", type.getValue()).addParam("qd", EnvironmentUtils.GeneralParameters.getParameters().get("f"));
    }

    public static Request<MountListResult> getCarList() {
        // Carries no token and no qd parameter, so the request is identical for every caller.
        return new GetMethodRequest<MountListResult>(MountListResult.class, APIConfig.getApiHost(), "show/cars_list");
    }

    public static Request<BaseResult> buyCar(String accessToken, long carId) {
        // The token is appended before the car id. Swapping the two appendPath calls would change
        // the path the server receives.
        return new GetMethodRequest<BaseResult>(BaseResult.class, APIConfig.getApiHost(), "shop/buy_car").appendPath(accessToken).appendPath(carId).addParam("qd", EnvironmentUtils.GeneralParameters.getParameters().get("f"));
    }

    public static Request<MyMountResult> getUserCarInfo(String accessToken) {
        return new GetMethodRequest<MyMountResult>(MyMountResult.class, APIConfig.getApiHost(), "user/car_info").appendPath(accessToken).addParam("qd", EnvironmentUtils.GeneralParameters.getParameters().get("f"));
    }

    public static Request<BaseResult> setDefaultMount(String accessToken, long carId) {
        // Same token-then-car-id path shape as buyCar; unsetMount below drops the car id and
        // appends only the token.
        return new GetMethodRequest<BaseResult>(BaseResult.class, APIConfig.getApiHost(), "shop/set_curr_car").appendPath(accessToken).appendPath(carId).addParam("qd", EnvironmentUtils.GeneralParameters.getParameters().get("f"));
    }

    public static Request<BaseResult> unsetMount(String accessToken) {
        return new GetMethodRequest<BaseResult>(BaseResult.class, APIConfig.getApiHost(), "shop/unset_curr_car").appendPath(accessToken).addParam("qd", EnvironmentUtils.GeneralParameters.getParameters().get("f"));
    }

    public static Request<BaseResult> unlockMount(String accessToken, long carId) {
        return new GetMethodRequest<BaseResult>(BaseResult.class, APIConfig.getApiHost(), "shop/unlock_car").appendPath(accessToken).appendPath(carId).addParam("qd", EnvironmentUtils.GeneralParameters.getParameters().get("f"));
    }

    public static Request<BaseResult> modifyMountName(String accessToken, String carName, long carId) {
        // The signature takes carName before carId, but only carId goes into the path; the name is
        // sent as a query parameter, and no qd is attached here.
        return new GetMethodRequest<BaseResult>(BaseResult.class, APIConfig.getApiHost(), "shop/custom_car_name").appendPath(accessToken).appendPath(carId).addParam("name", carName);
    }

    /**
     * 获取靓号列表
     *
     * @param cuteNumType 靓号对应的长度
     */
    public static Request<CuteNumListResult> getCuteNumList(CuteNumType cuteNumType) {
        // size is fixed at 5 and no page parameter is sent, so the list length depends on the
        // server's handling of size, while length comes from cuteNumType.getValue().
        return new GetMethodRequest<CuteNumListResult>(CuteNumListResult.class, APIConfig.getApiHost(), "prettynum/show").
                addParam("length", cuteNumType.getValue()).addParam("size", 5);
    }

    /**
     * 查找靓号，不分页
     */
    public static Request<CuteNumListResult> searchCuteNum(String cuteNum) {
        // Uses the same prettynum/show endpoint as getCuteNumList but sends only num, with neither
        // length nor size.
        return new GetMethodRequest<CuteNumListResult>(CuteNumListResult.class, APIConfig.getApiHost(), "prettynum/show").addParam("num", cuteNum);
    }

    /**
     * 购买靓号
     *
     * @param accessToken token
     * @param cuteNum     靓号
     */
    public static Request<BaseResult> buyCuteNum(String accessToken, long cuteNum) {
        // Like buyGuard, this passes the token as an access_token query parameter; unlike most
        // purchases here, it adds no qd.
        return new GetMethodRequest<BaseResult>(BaseResult.class, APIConfig.getApiHost(), "shop/buy_prettynum").addParam("access_token", accessToken).addParam("num", cuteNum);
    }

    public static Request<BaseResult> buyNewVip(String accessToken) {
        // The VIP methods from here down append only the token as a path segment and add no query
        // parameters.
        return new GetMethodRequest<BaseResult>(BaseResult.class, APIConfig.getApiHost(), "shop/buy_new_vip").appendPath(accessToken);
    }

    public static Request<VipExpAwradCountResult> getVipExpAwardCount(String accessToken){
        // The count and the claim endpoints differ only by the _count suffix; the path strings
        // must be sent exactly as written.
        return new GetMethodRequest<VipExpAwradCountResult>(VipExpAwradCountResult.class, APIConfig.getApiHost(), "shop/vip_exp_awrad_count").appendPath(accessToken);
    }

    public static Request<BaseResult> claimVipExpAward(String accessToken){
        return new GetMethodRequest<BaseResult>(BaseResult.class, APIConfig.getApiHost(), "shop/vip_exp_awrad").appendPath(accessToken);
    }
}

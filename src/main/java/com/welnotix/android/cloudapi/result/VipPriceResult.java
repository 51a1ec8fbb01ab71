/*
 * Maps VIP pricing as two lists, one under "exvip" and one under "vip", where each entry gives a
 * type, an amount and a saving as integers. Both list getters replace a missing list with an empty
 * one and store it in the field, so later calls, and any changes made through the returned list,
 * share that same list.
 */
package com.welnotix.android.cloudapi.result;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.sdk.lib.request.BaseResult;
import com.welnotix.android.sdk.lib.util.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class VipPriceResult extends BaseResult {

    private static final long serialVersionUID = -4947360187599878956L;
    public static final String VIP_FEE_KEY = "vip_price";

    @SerializedName(value = "exvip")
    private List<VipCostData> extremeVipList;

    @SerializedName(value = "vip")
    private List<VipCostData> normalVipList;

    public List<VipCostData> getExtremeVipList() {
        if (extremeVipList == null) {
            extremeVipList = new ArrayList<VipCostData>();

        }
        return extremeVipList;
    }

    public List<VipCostData> getNormalVipList() {
        if (normalVipList == null) {
            normalVipList = new ArrayList<VipCostData>();

        }
        return normalVipList;
    }

    public class VipCostData implements Serializable {

        private static final long serialVersionUID = 638191482260371976L;

        @SerializedName(value = "save")
        private int save;

        @SerializedName(value = "vip_type")
        private int vipType;

        /**
         * Amount as a whole number; no currency or unit is attached to it here.
         */
        @SerializedName(value = "money")
        private int money;

        public int getSave() {
            return save;
        }

        public int getVipType() {
            return vipType;
        }

        public int getMoney() {
            return money;
        }

        /**
         * Returns money passed through StringUtils.formatNumber, for display beside the raw
         * integer that getMoney gives.
         */
        public String getFormatMoney() {
            return StringUtils.formatNumber(money);
        }
    }

}

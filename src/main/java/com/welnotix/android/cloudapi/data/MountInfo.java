/*
 * Describes a mount for display (name, picture URL, enter text and swf URL). It is built by
 * looking an id up in the cached mount mall listing, with plain getters and setters for each
 * value.
 */
package com.welnotix.android.cloudapi.data;

import com.welnotix.android.cloudapi.result.MountListResult;
import com.welnotix.android.framework.storage.cache.Cache;

import java.util.ArrayList;
import java.util.List;

public class MountInfo {
    private String mMountName;
    private String mMountPicUrl;
    private String mEnterInfo;
    private String mSwfUrl;

    /**
     * Reads the MountListResult from Cache.getMountMall() and scans the on-sale items first, then
     * the no-sale ones. The first item whose id equals mountId is copied into a new MountInfo.
     * Returns null when nothing is cached or no id matches, for example when id 7 is in neither
     * list.
     */
    public static MountInfo getMountInfoFromMountId(long mountId) {
        MountListResult result = Cache.getMountMall();
        if (result != null) {
            // Copying both lists into a fresh list lets one loop also cover items no longer on
            // sale, and leaves the cached lists unchanged.
            List<MountListResult.MountItem> mountItemList = new ArrayList<>();
            mountItemList.addAll(result.getDataList());
            mountItemList.addAll(result.getNoSaleDataList());
            for (MountListResult.MountItem item : mountItemList) {
                // The first match wins, so if an id appears in both lists, the no-sale copy is
                // never reached.
                if (item.getId() == mountId) {
                    MountInfo mountInfo = new MountInfo();
                    mountInfo.setMountName(item.getName());
                    mountInfo.setMountPicUrl(item.getPicUrl());
                    mountInfo.setEnterInfo(item.getEnterInfo());
                    mountInfo.setSwfUrl(item.getSwfUrl());
                    return mountInfo;
                }
            }
        }
        return null;
    }

    public String getMountName() {
        return mMountName;
    }

    public void setMountName(String mountName) {
        mMountName = mountName;
    }

    public String getMountPicUrl() {
        return mMountPicUrl;
    }

    public void setMountPicUrl(String mountPicUrl) {
        mMountPicUrl = mountPicUrl;
    }

    public String getEnterInfo() {
        return mEnterInfo;
    }

    public void setEnterInfo(String enterInfo) {
        mEnterInfo = enterInfo;
    }

    public String getSwfUrl() {
        return mSwfUrl;
    }

    public void setSwfUrl(String swfUrl) {
        mSwfUrl = swfUrl;
    }
}

/*
 * Fetches shop and gift data from the cloud APIs, stores each result in Cache, and warms the image
 * cache for the pictures the results name. loadCommandMap routes three command IDs to the public
 * methods by name. requestMounts and requestMyMountList first store their result and then post a
 * follow-up command to ModuleID.SHOP, so listeners can read the fresh data from Cache.
 * initGiftsAndSavePics enqueues the gift, red packet, bell gift and mobile gift requests one after
 * another without waiting, so their responses arrive in no fixed order and none of them posts a
 * command.
 */
package com.welnotix.android.framework.modules.shop;

import android.graphics.Bitmap;

import com.google.gson.Gson;
import com.welnotix.android.cloudapi.GiftAPI;
import com.welnotix.android.cloudapi.MobileLiveAPI;
import com.welnotix.android.cloudapi.ShopAPI;
import com.welnotix.android.cloudapi.result.BellGiftListResult;
import com.welnotix.android.cloudapi.result.GiftListResult;
import com.welnotix.android.cloudapi.result.MobileGiftListResult;
import com.welnotix.android.cloudapi.result.MountListResult;
import com.welnotix.android.cloudapi.result.MyMountResult;
import com.welnotix.android.cloudapi.result.RedPacketListResult;
import com.welnotix.android.framework.base.BaseModule;
import com.welnotix.android.framework.control.command.Command;
import com.welnotix.android.framework.control.command.CommandCenter;
import com.welnotix.android.framework.modules.CommandID;
import com.welnotix.android.framework.modules.ModuleID;
import com.welnotix.android.framework.storage.cache.Cache;
import com.welnotix.android.framework.storage.environment.Preferences;
import com.welnotix.android.framework.utils.CommandMapBuilder;
import com.welnotix.android.framework.utils.ImageCacheUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.sdk.core.cache.ImageCache;
import com.welnotix.android.sdk.lib.request.BaseResult;
import com.welnotix.android.sdk.lib.request.RequestCallback;
import com.welnotix.android.sdk.lib.util.StringUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ShopModule extends BaseModule {

    @Override
    protected final void loadCommandMap(final Map<CommandID, Method> map) throws NoSuchMethodException {
        // The string names here must stay in step with the method names below, because the map
        // receives Method objects for them and the call can throw NoSuchMethodException.
        CommandMapBuilder.of(this, map)
            .register(CommandID.REQUEST_MOUNTS, "requestMounts")
            .register(CommandID.INIT_GIFTS_AND_SAVE_PICS, "initGiftsAndSavePics")
            .register(CommandID.REQUEST_MY_MOUNT_LIST, "requestMyMountList");
    }

    /**
     * Nothing happens on failure: Cache keeps its old mount list and REQUEST_MOUNTS_SUCCESS is not
     * sent, so a screen waiting for that command gets no reply.
     */
    public void requestMounts() {
        ShopAPI.getCarList().enqueue(new RequestCallback() {
            @Override
            public void onRequestFailure(final BaseResult baseResult) {
            }

            @Override
            public void onRequestSuccess(final BaseResult baseResult) {
                Cache.setMountMall((MountListResult)baseResult);
                // Runs after setMountMall so that whoever handles the success command already
                // finds the new list in Cache.
                CommandCenter.getInstance().execute(new Command(CommandID.REQUEST_MOUNTS_SUCCESS), ModuleID.SHOP);
            }
        });
    }

    /**
     * Caches the gift, red packet, bell gift and mobile gift lists and preloads their images;
     * failures of any request are ignored and leave the earlier cached data in place.
     */
    public void initGiftsAndSavePics() {
        GiftAPI.getGiftList().enqueue(new RequestCallback() {
            @Override
            public void onRequestFailure(BaseResult baseResult) {
            }
            @Override
            public void onRequestSuccess(BaseResult baseResult) {
                GiftListResult result = (GiftListResult)baseResult;
                Cache.setGiftList(result);
                // getData() is dereferenced without a check, while the inner gift list may be null
                // and is tested just below.
                List<GiftListResult.Gift> giftList = result.getData().getGiftList();
                List<GiftListResult.Gift> iconGiftList = new ArrayList<>();
                if(giftList != null) {
                    for (GiftListResult.Gift gift : giftList) {
                        String picUrl = gift.getPicUrl();
                        if (!StringUtils.isEmpty(picUrl)) {
                            // 预加载礼物图片
                            if(ImageCacheUtils.getCache().getBitmap(picUrl, null, Integer.MAX_VALUE, Integer.MAX_VALUE) == null) {
                                ImageCacheUtils.getCache().loadAsync(picUrl, Integer.MAX_VALUE, Integer.MAX_VALUE, new ImageCache.Callback() {
                                    @Override
                                    public void onBitmapLoaded(final String url, final Bitmap bitmap) {
                                    }
                                });
                            }
                        }

                        // A gift is handled for both its picture and its icon, so one gift can
                        // start two loads; only gifts with a non-empty icon URL go into
                        // iconGiftList.
                        String iconUrl = gift.getmMIconUrl();
                        if (!StringUtils.isEmpty(iconUrl)) {
                            // 记录带图标的礼物，并预加载图标
                            iconGiftList.add(gift);
                            if(ImageCacheUtils.getCache().getBitmap(iconUrl, null, Integer.MAX_VALUE, Integer.MAX_VALUE) == null) {
                                ImageCacheUtils.getCache().loadAsync(iconUrl, Integer.MAX_VALUE, Integer.MAX_VALUE, new ImageCache.Callback() {
                                    @Override
                                    public void onBitmapLoaded(final String url, final Bitmap bitmap) {
                                    }
                                });
                            }
                        }

                    }
                // Sits inside the null check on giftList, so a response without a list leaves the
                // stored preference unchanged. An empty list still writes "[]", which replaces any
                // earlier value. For example, with three gifts of which one has an icon URL, the
                // stored JSON holds that one gift.
                String giftNameListStr = new Gson().toJson(iconGiftList);
                Preferences.edit().putString("mprivilege_gift_list", giftNameListStr).apply();
                }
            }
        });

        // Enqueued right after the gift request without waiting for it, so the two caches can fill
        // in either order.
        GiftAPI.getRedPacketList().enqueue(new RequestCallback() {
            @Override
            public void onRequestFailure(BaseResult baseResult) {
            }
            @Override
            public void onRequestSuccess(BaseResult baseResult) {
                RedPacketListResult result = (RedPacketListResult)baseResult;
                Cache.setRedPacketList(result);
                // Unlike the gift result, the list is taken straight from the result through
                // getListData.
                List<RedPacketListResult.Gift> redPacketList = result.getListData();
                if(redPacketList != null) {
                    for (RedPacketListResult.Gift redPacket : redPacketList) {
                        String picUrl = redPacket.getPicUrl();
                        if (!StringUtils.isEmpty(picUrl)) {
                            // 预加载红包图片
                            if(ImageCacheUtils.getCache().getBitmap(picUrl, null, Integer.MAX_VALUE, Integer.MAX_VALUE) == null) {
                                ImageCacheUtils.getCache().loadAsync(picUrl, Integer.MAX_VALUE, Integer.MAX_VALUE, new ImageCache.Callback() {
                                    @Override
                                    public void onBitmapLoaded(final String url, final Bitmap bitmap) {
                                    }
                                });
                            }
                        }
                    }
                }
            }
        });

        // Follows the same pattern for bell gifts: store the result, then preload each non-empty
        // picture URL that is not yet cached.
        GiftAPI.getBellGiftList().enqueue(new RequestCallback() {
            @Override
            public void onRequestFailure(BaseResult baseResult) {

            }

            @Override
            public void onRequestSuccess(BaseResult baseResult) {
                BellGiftListResult result = (BellGiftListResult) baseResult;
                Cache.setBellGiftList(result);
                List<BellGiftListResult.Gift> giftList = result.getListData();
                if (giftList != null) {
                    for (BellGiftListResult.Gift gift : giftList) {
                        String picUrl = gift.getPicUrl();
                        if (!StringUtils.isEmpty(picUrl)) {
                            // 预加载礼物图片
                            if (ImageCacheUtils.getCache().getBitmap(picUrl, null, Integer.MAX_VALUE, Integer.MAX_VALUE) == null) {
                                ImageCacheUtils.getCache().loadAsync(picUrl, Integer.MAX_VALUE, Integer.MAX_VALUE, new ImageCache.Callback() {
                                    @Override
                                    public void onBitmapLoaded(final String url, final Bitmap bitmap) {
                                    }
                                });
                            }
                        }
                    }
                }
            }
        });
        // Called right away rather than from a callback, so the mobile gift request runs alongside
        // the three above instead of after them.
        initMobileGiftsAndSavePics();
    }

    /**
     * Also public on its own and not in the command map, so it can be called directly to refresh
     * only the mobile gift cache.
     */
    public void initMobileGiftsAndSavePics() {
        MobileLiveAPI.getMobileGiftList().enqueue(new RequestCallback() {
            @Override
            public void onRequestFailure(BaseResult baseResult) {
            }

            @Override
            public void onRequestSuccess(BaseResult baseResult) {
                MobileGiftListResult result = (MobileGiftListResult)baseResult;
                Cache.setMobileGiftList(result);
                // getData() is used without a null check, and only the mobile list inside it is
                // tested.
                List<MobileGiftListResult.MobileGift> mobileList = result.getData().getMobileList();
                if(mobileList != null) {
                    for (MobileGiftListResult.MobileGift mobileGift : mobileList) {
                        String picUrl = mobileGift.getPicUrl();
                        if (!StringUtils.isEmpty(picUrl)) {
                            // 预加载礼物图片
                            if(ImageCacheUtils.getCache().getBitmap(picUrl, null, Integer.MAX_VALUE, Integer.MAX_VALUE) == null) {
                                ImageCacheUtils.getCache().loadAsync(picUrl, Integer.MAX_VALUE, Integer.MAX_VALUE, new ImageCache.Callback() {
                                    @Override
                                    public void onBitmapLoaded(final String url, final Bitmap bitmap) {
                                    }
                                });
                            }
                        }
                    }
                }
            }
        });
    }

    public void requestMyMountList() {
        final String accessToken = UserUtils.getAccessToken();
        // Without an access token no request is made and neither the success nor the failure
        // command is posted, so a caller waiting for either one gets no reply.
        if(!StringUtils.isEmpty(accessToken)) {
            ShopAPI.getUserCarInfo(accessToken).enqueue(new RequestCallback() {
                @Override
                public void onRequestFailure(final BaseResult baseResult) {
                    // Unlike requestMounts, this failure is announced, so the UI can stop waiting
                    // for the mount list.
                    CommandCenter.getInstance().execute(new Command(CommandID.REQUEST_MY_MOUNT_LIST_FAILED), ModuleID.SHOP);
                }

                @Override
                public void onRequestSuccess(final BaseResult baseResult) {
                    // Stored before the success command is posted, so its handlers read the new
                    // mount data from Cache.
                    Cache.setMyMount((MyMountResult)baseResult);
                    CommandCenter.getInstance().execute(new Command(CommandID.REQUEST_MY_MOUNT_LIST_SUCCESSED), ModuleID.SHOP);
                }

            });
        }
    }
}

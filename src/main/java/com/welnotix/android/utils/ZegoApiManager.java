/*
 * Holds the single engine instance, its video config and the user identity shared by
 * WrapZegoApiManager. The constructor creates the engine and a persistent user, loading the ID and
 * name from preferences or generating them from the current time; init then sets logging, the
 * video filter factory, the credentials and a 640x360 config. uninit releases the engine and drops
 * the singleton, so the next getInstance builds everything again.
 */
package com.welnotix.android.utils;

import android.content.Context;
import android.text.TextUtils;

import com.zego.zegoavkit2.ZegoAVKit;
import com.zego.zegoavkit2.ZegoAvConfig;
import com.zego.zegoavkit2.entity.ZegoUser;

/**
 * 即构SDK封装类 ZegoAVKit 以及 ZegoAvConfig实例存放，即构用户信息
 */
public class ZegoApiManager {
    private static ZegoApiManager instance = null;
    private ZegoAVKit avKit = null;
    private ZegoAvConfig config;
    private ZegoUser user;

    /**
     * 构造函数
     */
    private ZegoApiManager() {
        avKit = new ZegoAVKit();//初始化引擎

        String userId = PreferenceUtils.getInstance().getUserId();//获取用户id
        String userName = PreferenceUtils.getInstance().getUserName();//获取用户名字


        // Either value missing makes both get regenerated, so the stored ID and name always stay a
        // matching pair.
        if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(userName)) {
            long currentTime = System.currentTimeMillis();
            userId = String.valueOf(currentTime);
            userName = "Android-" + currentTime;

            PreferenceUtils.getInstance().setUserId(userId);
            PreferenceUtils.getInstance().setUserName(userName);
        }
        user = new ZegoUser(userId, userName);//用户实例

    }

    /**
     * 单例
     */
    public static ZegoApiManager getInstance() {

        if (instance == null) {
            // Double-checked creation under the class lock keeps concurrent first calls from
            // building two engines.
            synchronized (ZegoApiManager.class) {
                if (instance == null) {
                    instance = new ZegoApiManager();
                }
            }
        }

        return instance;
    }

    /**
     * 初始化即构SDK。
     */
    public final void init(Context applicationContext) {

        avKit.setLogLevel(applicationContext, 4, null);
        //自定义滤镜
        VideoFilterFactoryDemo filterFactory = new VideoFilterFactoryDemo();
        avKit.setVideoFilterFactory(filterFactory);

        //用户身份AppID 和 AppSign（占位值）
        avKit.init(0L, new byte[32], applicationContext);

        // The config is created here, so getConfig returns null until init has run.
        config = new ZegoAvConfig();
        config.setResolution(640, 360);//设置流分辨率

        //设置配置
        avKit.setAVConfig(config);
    }

    /**
     * 销毁即构SDK实例
     */
    public final void uninit() {

        if (avKit != null) {
            avKit.unInit();
        }

        avKit = null;
        // Clearing the singleton makes the next getInstance build a new engine and user.
        instance = null;
    }

    public final ZegoAVKit getAvKit() {
        return avKit;
    }

    public final ZegoUser getUser() {
        return user;
    }

    public final ZegoAvConfig getConfig() {
        return config;
    }
}

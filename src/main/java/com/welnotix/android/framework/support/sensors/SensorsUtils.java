/*
 * Builds one JSON property object per playback or socket event and passes it to the SensorsDataAPI
 * shared instance under a fixed event name. Every method is static. Each one reads the current
 * user id and room id from UserUtils and LiveCommonData at call time, so it reports whichever room
 * is current at that moment. Ids are sent as strings and left out when they are not positive. Any
 * exception while building or tracking is printed and swallowed, so a failed report never reaches
 * the caller.
 */
package com.welnotix.android.framework.support.sensors;

import android.text.TextUtils;

import com.welnotix.android.framework.base.BaseApplication;
import com.welnotix.android.framework.modules.live.LiveCommonData;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.sdk.lib.util.EnvironmentUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;

import org.json.JSONObject;

public class SensorsUtils
{

    /**
     * Created on the first getInstance call and then kept in this static field for the life of the
     * process.
     */
    private static SensorsUtils instance;

    public static SensorsUtils getInstance()
    {
        // The field is null only before the first call; every later call returns the same object.
        if (instance == null) {
            instance = new SensorsUtils();
        }
        return instance;
    }

    /**
     * 神策 开始观看视频上报
     */
    public static void trackStartWatching()

    {
        // The whole body sits in one try block, so a JSONException or an SDK failure drops only
        // this one event.
        try {
            JSONObject json = new JSONObject();
            json.put("client_type", "Android");//客户端类型
            // A user id of 0 or below counts as no logged-in viewer, so the key is left out rather
            // than sent as "0".
            if (UserUtils.getUserId() > 0L) {
                json.put("user_memeid", String.valueOf(UserUtils.getUserId()));//观众id
            }
            if (LiveCommonData.getRoomId() > 0L) {
                // This event sends the room under the key starId, while the video and socket
                // events send the same value under roomId.
                json.put("starId", String.valueOf(LiveCommonData.getRoomId()));//房间id
            }
            // The channel is read from SensorsConfig on every call; a null or empty channel leaves
            // the key out.
            if (!TextUtils.isEmpty(SensorsConfig.channelName)) {
                json.put("videoChannel", SensorsConfig.channelName);//市场渠道
            }
            // The SDK instance is looked up from the application context on every call, not cached
            // in this class.
            SensorsDataAPI.sharedInstance(BaseApplication.getInstance()).track("startWatching", json);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 神策 视频开始播放上报
     * waitTime 视频连接耗时
     */
    public static void trackVideoStart(long waitTime)
    {
        try {
            JSONObject json = new JSONObject();
            if (UserUtils.getUserId() > 0L) {
                json.put("user_memeid", String.valueOf(UserUtils.getUserId()));//观众id
            }
            if (LiveCommonData.getRoomId() > 0L) {
                json.put("roomId", String.valueOf(LiveCommonData.getRoomId()));//房间id
            }
            json.put("device", "Android");
            // line and type are the fixed values 2 and rtmp and are not derived from the player's
            // current state.
            json.put("line", 2);
            json.put("type", "rtmp");
            json.put("version", EnvironmentUtils.Config.getVersionName());
            // waitTime is passed through as a number unchanged, so a caller value of 350 is
            // reported as 350 in whatever unit the caller measured.
            json.put("waitTime", waitTime);
            SensorsDataAPI.sharedInstance(BaseApplication.getInstance()).track("video_start", json);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 神策  视频播放中断上报
     */

    public static void trackVideoDisconnect(int clientCode)
    {
        try {
            JSONObject json = new JSONObject();
            if (UserUtils.getUserId() > 0L) {
                json.put("user_memeid", String.valueOf(UserUtils.getUserId()));//观众id
            }
            if (LiveCommonData.getRoomId() > 0L) {
                json.put("roomId", String.valueOf(LiveCommonData.getRoomId()));//房间id
            }
            json.put("device", "Android");
            json.put("line", 2);
            json.put("type", "rtmp");
            json.put("version", EnvironmentUtils.Config.getVersionName());
            // clientCode goes out under the key code exactly as given, with no mapping to text.
            json.put("code", clientCode);
            SensorsDataAPI.sharedInstance(BaseApplication.getInstance()).track("video_disconnect", json);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 神策 socket连接上报
     * type=0 为websocket，其他为im
     */

    public static void trackSocketConnect(int type, String domain, long loadTime)
    {
        try {
            JSONObject json = new JSONObject();
            if (UserUtils.getUserId() > 0L) {
                json.put("user_memeid", String.valueOf(UserUtils.getUserId()));//观众id
            }
            json.put("version", EnvironmentUtils.Config.getVersionName());
            json.put("device", "Android");
            // Only type 0 is reported as ws, and only then is the room id attached; any other
            // value, negatives included, becomes im with no room id.
            if (type == 0) {
                json.put("type", "ws");

                if (LiveCommonData.getRoomId() > 0L) {
                    json.put("roomId", String.valueOf(LiveCommonData.getRoomId()));//房间id
                }
            } else
                json.put("type", "im");
            // With org.json, putting a null value removes the key, so a null domain just leaves
            // the field out instead of storing null.
            json.put("domain", domain);
            // The elapsed time goes out under the key time here, but under delayTime in
            // trackSocketDelay.
            json.put("time", loadTime);
            SensorsDataAPI.sharedInstance(BaseApplication.getInstance()).track("socket_connect", json);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 神策 socket断开上报
     * type=0 为websocket，其他为im
     */

    public static void trackSocketDisconnect(int type, String domain)
    {
        try {
            JSONObject json = new JSONObject();
            if (UserUtils.getUserId() > 0L) {
                json.put("user_memeid", String.valueOf(UserUtils.getUserId()));//观众id
            }
            json.put("version", EnvironmentUtils.Config.getVersionName());
            json.put("device", "Android");
            if (type == 0) {
                json.put("type", "ws");//websocket
                if (LiveCommonData.getRoomId() > 0L) {
                    json.put("roomId", String.valueOf(LiveCommonData.getRoomId()));//房间id
                }
            } else
                json.put("type", "im");
            json.put("domain", domain);
            // Same payload as socket_connect except that no time field is sent.
            SensorsDataAPI.sharedInstance(BaseApplication.getInstance()).track("socket_disconnect", json);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 神策 socket 延迟上报
     * type=0 为websocket，其他为im
     */

    public static void trackSocketDelay(int type, String domain, long loadTime)
    {
        try {
            JSONObject json = new JSONObject();
            if (UserUtils.getUserId() > 0L) {
                json.put("user_memeid", String.valueOf(UserUtils.getUserId()));//观众id
            }
            json.put("version", EnvironmentUtils.Config.getVersionName());
            json.put("device", "Android");
            if (type == 0) {
                json.put("type", "ws");
                if (LiveCommonData.getRoomId() > 0L) {
                    json.put("roomId", String.valueOf(LiveCommonData.getRoomId()));//房间id
                }
            } else
                json.put("type", "im");
            json.put("domain", domain);
            json.put("delayTime", loadTime);
            SensorsDataAPI.sharedInstance(BaseApplication.getInstance()).track("socket_delay", json);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}

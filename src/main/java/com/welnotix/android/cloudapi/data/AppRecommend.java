/*
 * Recommendation entry built around a caller-supplied key/value map. Every getter reads a fixed
 * key from that map and casts or converts the value, in several cases turning a missing value into
 * 0, "" or an empty list. The @SerializedName fields at the end carry the same key names as the
 * map lookups, but the getters never read those fields.
 */
package com.welnotix.android.cloudapi.data;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.sdk.lib.util.JSONUtils;
import com.welnotix.android.sdk.lib.util.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 应用推荐Model
 */
public class AppRecommend implements Serializable {
    /**
     * Holds the reference passed to the constructor, so later changes the caller makes to that map
     * show through every getter.
     */
    private HashMap<String, Object> mMap;

    public AppRecommend(HashMap<String, Object> map) {
        mMap = map;
    }

    /**
     * Plain casts like this return null for a missing key and throw ClassCastException if the map
     * holds a non-String value under that key.
     */
    public String getName() {
        return (String) mMap.get("name");
    }

    public String getIcon() {
        return (String) mMap.get("icon");
    }

    public String getSeq() {
        return (String) mMap.get("seq");
    }

    /**
     * Accepts either a JSONObject (returned as its JSON text) or a String. Anything else,
     * including a missing key, yields "".
     */
    public String getText() {
        Object o = mMap.get("text");
        if (o instanceof JSONObject) {
            return o.toString();
        }
        if (o instanceof String) {
            return o.toString();
        }
        return "";
    }

    public String getCate() {
        return (String) mMap.get("cate");
    }

    /**
     * A missing key gives 0. The value must be an Integer: a Long or Double stored under
     * "task_count" makes the cast throw. getTaskType, getParam, getTotalNumber and getNumber
     * behave the same way.
     */
    public int getTaskCount() {
        Integer i = (Integer) mMap.get("task_count");
        return i == null ? 0 : i;
    }

    /**
     * More lenient than the other int getters because it parses the value's text. Integer 5
     * becomes "5" and then 5, and the String "3" becomes 3. Text such as "abc" makes
     * Integer.valueOf throw, and the catch prints the trace and falls through to 0.
     */
    public int getAdType() {
        try {
            Object o = mMap.get("ad_type");
            if (o == null) {
                return 0;
            }
            Integer i = Integer.valueOf(o.toString());
            return i == null ? 0 : i;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    public int getTaskType() {
        Integer i = (Integer) mMap.get("task_type");
        return i == null ? 0 : i;
    }

    public String getTaskId() {
        return (String) mMap.get("task_id");
    }

    public String getPkgName() {
        return (String) mMap.get("pack_name");
    }

    public int getParam() {
        Integer i = (Integer) mMap.get("param");
        return i == null ? 0 : i;
    }

    public int getTotalNumber() {
        Integer i = (Integer) mMap.get("total_number");
        return i == null ? 0 : i;
    }

    public int getNumber() {
        Integer i = (Integer) mMap.get("number");
        return i == null ? 0 : i;
    }

    public String getVersion() {
        return (String) mMap.get("ver");
    }

    public String getSize() {
        return (String) mMap.get("size");
    }

    public String getShareNumber() {
        return (String) mMap.get("share_number");
    }

    /**
     * The stored value's text is handed to JSONUtils.fromJson as a List. A missing key sends an
     * empty string instead. Whenever the parse returns null, the method returns a fresh empty
     * ArrayList, so callers never see null here.
     */
    @SuppressWarnings("unchecked")
    public List<String> getThumbnails() {
        Object o = mMap.get("thumbnail");
        String jsonString = "";
        if (o != null) {
            jsonString = o.toString();
        }
        List<String> thumbnails = JSONUtils.fromJson(jsonString, List.class);
        if (thumbnails == null) {
            return new ArrayList<String>();
        }
        return thumbnails;
    }

    /**
     * The only String getter that maps a missing value to "" instead of null.
     */
    public String getDescription() {
        return StringUtils.nullToEmpty((String) mMap.get("description"));
    }

    public String getMoney() {
        return (String) mMap.get("money");
    }

    /**
     * These fields are annotated with the same keys the getters look up in mMap, so this object
     * could also be filled by Gson. The shown getters still read only the map.
     */
    @SerializedName("pack_name")
    private String pkgName;

    @SerializedName("name")
    private String name;

    @SerializedName("seq")
    private String seq;

    @SerializedName("task_type")
    private int taskType;

    @SerializedName("task_count")
    private int taskCount;

    @SerializedName("ad_type")
    private int adType;

    @SerializedName("text")
    private String text;//显示内容

    @SerializedName("task_id")
    private String taskId;//任务id

    @SerializedName("param")
    private int param;//参数

    @SerializedName("total_number")
    private int totalNumber;//当天总任务次数

    @SerializedName("number")
    private int number;//当天当前任务次数
    @SerializedName("cate")
    private String cate;//类别
    @SerializedName("description")
    private String description;//简单描述
    @SerializedName("money")
    private String money;//价格
    @SerializedName("icon")
    private String icon;//图片
    @SerializedName("thumbnail")
    private List<String> thumbnails;//缩略图
    @SerializedName("share_number")
    private String shareNumber;//分享次数
    @SerializedName("size")
    private String size;//文件大小
    @SerializedName("ver")
    private String version;//版本

}

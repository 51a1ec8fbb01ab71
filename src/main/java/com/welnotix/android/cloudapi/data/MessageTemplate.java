package com.welnotix.android.cloudapi.data;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;
import java.util.List;

/**
 * A templated system message made of styled text and image items.
 */
public class MessageTemplate implements Serializable {

    private static final long serialVersionUID = 532087897995236052L;

    @SerializedName("type")
    private int mType;

    @SerializedName("source")
    private int mSource;

    @SerializedName("style")
    private int mStyle;

    @SerializedName("href")
    private String mHref;

    @SerializedName("items")
    private List<MessageTemplate.ItemsBean> mItems;

    public int getType() {
        return mType;
    }

    public void setType(int type) {
        this.mType = type;
    }

    public int getSource() {
        return mSource;
    }

    public void setSource(int source) {
        this.mSource = source;
    }

    public int getStyle() {
        return mStyle;
    }

    public void setStyle(int style) {
        this.mStyle = style;
    }

    public String getHref() {
        return mHref;
    }

    public void setHref(String href) {
        this.mHref = href;
    }

    public List<MessageTemplate.ItemsBean> getItems() {
        return mItems;
    }

    public void setItems(List<MessageTemplate.ItemsBean> items) {
        this.mItems = items;
    }

    public static class ItemsBean implements Serializable {

        private static final long serialVersionUID = 302792641826017220L;

        @SerializedName("text")
        private String mText;

        @SerializedName("color")
        private String mColor;

        @SerializedName("img")
        private String mImg;

        public String getText() {
            return mText;
        }

        public void setText(String text) {
            this.mText = text;
        }

        public String getColor() {
            return mColor;
        }

        public void setColor(String color) {
            this.mColor = color;
        }

        public String getImg() {
            return mImg;
        }

        public void setImg(String img) {
            this.mImg = img;
        }
    }
}

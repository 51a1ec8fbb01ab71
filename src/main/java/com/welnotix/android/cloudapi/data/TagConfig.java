/*
 * Maps a tag's display order and color from JSON. tagName has no JSON key and is filled separately
 * through setTagName.
 */
package com.welnotix.android.cloudapi.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class TagConfig implements Serializable {
    @SerializedName("order")
    int order;
    @SerializedName("color")
    String color;
    /**
     * Has no SerializedName, so it is filled through setTagName after parsing.
     */
    String tagName;

    public String getColor() {
        return color;
    }

    public int getOrder() {
        return order;
    }

    public String getTagName() {
        return tagName;
    }

    public void setTagName(String tagName) {
        this.tagName = tagName;
    }
}

/*
 * Two event ids; UmengEventLogUtils sends a constant's Chinese label as the id, not its name.
 */
package com.welnotix.android.framework.support.umeng;

// 友盟事件统计常量定义
public enum UmengEvent {
    FEATHER_STATUS("送么么状况"), VIDEO_BLACK_SCREEN("黑屏");

    private String label;

    UmengEvent(String label) {
        this.label = label;
    }

    public final String getLabel() {
        return label;
    }

}

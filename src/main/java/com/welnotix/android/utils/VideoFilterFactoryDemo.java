/*
 * Factory through which the video SDK obtains its filter: create builds a new beauty filter each
 * time while filterType is 1, and destroy only drops the held reference.
 */
package com.welnotix.android.utils;

import com.zego.zegoavkit2.videofilter.ZegoVideoFilter;
import com.zego.zegoavkit2.videofilter.ZegoVideoFilterFactory;

public class VideoFilterFactoryDemo extends ZegoVideoFilterFactory {
    //数据类型。1 表示 VideoFilterHybridDemo
    private int filterType = 1;
    ZegoVideoFilter currentFilter = null;
    @Override
    public ZegoVideoFilter create() {
        if (filterType == 1) {
            currentFilter = new VideoFilterHybridDemo();
        }
        // For any other filterType the previous filter, or null, is returned.
        return currentFilter;
    }

    @Override
    public void destroy(ZegoVideoFilter zegoVideoFilter) {
        currentFilter = null;
    }
}

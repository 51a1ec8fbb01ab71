/*
 * Paged response whose "data" array is parsed into a list of Banner entries.
 */
package com.welnotix.android.cloudapi.result;

import com.welnotix.android.cloudapi.data.Banner;

/**
 * <p>
 * banner返回的数据
 * </p>
 */
public class BannerResult extends DataListResult<Banner> {
    private static final long serialVersionUID = -4108126725757950169L;
}

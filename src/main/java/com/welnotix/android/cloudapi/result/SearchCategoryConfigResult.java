/*
 * Types a list response as LaunchImageData entries and inherits all parsing from DataListResult.
 */
package com.welnotix.android.cloudapi.result;

import com.welnotix.android.cloudapi.data.LaunchImageData;

public class SearchCategoryConfigResult extends DataListResult<LaunchImageData> {

    private static final long serialVersionUID = -8153488123096200356L;

}

/*
 * Binds a list response of LaunchImageData items through DataListResult; adds only a
 * serialVersionUID.
 */
package com.welnotix.android.cloudapi.result;

import com.welnotix.android.cloudapi.data.LaunchImageData;

public class LaunchImageResult extends DataListResult<LaunchImageData> {


    private static final long serialVersionUID = -8153488123096200427L;
}

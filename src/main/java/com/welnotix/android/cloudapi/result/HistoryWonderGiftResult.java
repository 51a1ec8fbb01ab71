/*
 * Binds a list response of HistoryWonderGift items through DataListResult; adds only a
 * serialVersionUID.
 */
package com.welnotix.android.cloudapi.result;

import com.welnotix.android.cloudapi.data.HistoryWonderGift;

public class HistoryWonderGiftResult extends DataListResult<HistoryWonderGift> {

    private static final long serialVersionUID = 4896540048087272011L;

}

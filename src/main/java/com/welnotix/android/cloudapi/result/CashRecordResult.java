/*
 * Paged response whose "data" array becomes a list of CashRecordData.
 */
package com.welnotix.android.cloudapi.result;

import com.welnotix.android.cloudapi.data.CashRecordData;

public class CashRecordResult extends DataListResult<CashRecordData> {

    private static final long serialVersionUID = -1541276581745399618L;
}

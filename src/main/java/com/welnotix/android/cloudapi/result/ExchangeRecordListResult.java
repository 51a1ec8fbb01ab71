/*
 * Binds the list response to ExchangeRecord items; DataListResult supplies all parsing and access.
 */
package com.welnotix.android.cloudapi.result;

import com.welnotix.android.cloudapi.data.ExchangeRecord;

public class ExchangeRecordListResult extends DataListResult<ExchangeRecord> {

    private static final long serialVersionUID = 3262842291644474156L;

}

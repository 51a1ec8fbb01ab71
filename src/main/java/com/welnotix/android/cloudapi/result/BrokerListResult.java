/*
 * Paged response whose "data" array is parsed into a list of Broker entries.
 */
package com.welnotix.android.cloudapi.result;

import com.welnotix.android.cloudapi.data.Broker;

public class BrokerListResult extends DataListResult<Broker> {
    private static final long serialVersionUID = -750099181664897700L;
}

/*
 * Binds a list response of Message.SendGiftModel items through DataListResult.
 */
package com.welnotix.android.cloudapi.result;

import com.welnotix.android.cloudapi.data.Message;

public class GiftMarqueeResult extends DataListResult<Message.SendGiftModel> {

    private static final long serialVersionUID = -8794717528893556139L;

}

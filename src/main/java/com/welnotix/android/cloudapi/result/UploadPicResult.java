/*
 * Sets the payload type of the same-package DataResult to UploadPic and adds no fields.
 */
package com.welnotix.android.cloudapi.result;

import com.welnotix.android.cloudapi.data.UploadPic;

public class UploadPicResult extends DataResult<UploadPic> {
    private static final long serialVersionUID = 7835544587395233194L;
}

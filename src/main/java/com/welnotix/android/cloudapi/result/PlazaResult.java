/*
 * Exposes PlazaData's fields unchanged as a result type, adding only a serialVersionUID.
 */
package com.welnotix.android.cloudapi.result;

import com.welnotix.android.cloudapi.data.PlazaData;

public class PlazaResult extends PlazaData {

    private static final long serialVersionUID = -1541276571745399618L;

}

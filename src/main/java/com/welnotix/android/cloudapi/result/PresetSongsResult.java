/*
 * Result type whose data list holds plain strings; it declares nothing else.
 */
package com.welnotix.android.cloudapi.result;

public class PresetSongsResult extends DataListResult<String> {

    private static final long serialVersionUID = -8793859019312615883L;

}

package com.welnotix.android.cloudapi.data;

import java.io.Serializable;

public class LaunchImageData implements Serializable {

    private static final long serialVersionUID = 938774992314398378L;
}

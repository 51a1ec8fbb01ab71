package com.welnotix.android.cloudapi.data;

import java.io.Serializable;

public class LatestContact implements Serializable {

    private static final long serialVersionUID = 399264979979800001L;
}

package com.welnotix.android.cloudapi.data;

import java.io.Serializable;

public class ActiveRank implements Serializable {

    private static final long serialVersionUID = 199312175936277633L;
}

package com.welnotix.android.cloudapi.data;

import java.io.Serializable;

public class AlipayOrderNumber implements Serializable {

    private static final long serialVersionUID = 953019558571360176L;
}

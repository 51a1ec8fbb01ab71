package com.welnotix.android.cloudapi.data;

import java.io.Serializable;

public class LiveFamilyRank implements Serializable {

    private static final long serialVersionUID = 587152477562103624L;
}

// Stand-in for the Baidu location SDK's com.baidu.location.LocationClientOption: how to locate.
package com.baidu.location;

public class LocationClientOption {

    public enum LocationMode {
        Hight_Accuracy
    }

    public LocationMode locationMode;
    /** Coordinate system of the answers: gcj02, bd09 or bd09ll. */
    public String coorType;
    /** Which address parts to fill in ("all"). */
    public String addrType;
    public boolean openGps;
    /** Milliseconds between fixes while started. */
    public int scanSpan;
    /** Whether a fix is also reported whenever the GPS position changes. */
    public boolean locationNotify;

    public void setLocationMode(LocationMode mode) {
        this.locationMode = mode;
    }
}

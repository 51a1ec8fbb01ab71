/*
 * Wraps a Baidu LocationClient that the constructor configures once and callers then start and
 * stop. startLocating swaps in the caller's listener, starts the client if it is not running, and
 * asks for a fix. stopLocating stops the client and removes the current listener. The locating
 * flag changes only through setLocating; neither start nor stop updates it.
 */
package com.welnotix.android.framework.support.lbs;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

public final class BDLBSManager
{
    private LocationClient locationClient;
    private boolean locating = false;
    private BDLocation lastLocation;

    private BDLocationListener locationListener = new BDLocationListener()
    {
        @Override
        public final void onReceiveLocation(BDLocation location)
        {
            if (location != null)
            {
                // Null callbacks are ignored, so lastLocation keeps the previous fix.
                lastLocation = location;
            }
        }
    };

    public BDLBSManager(Context ctx)
    {
        // The application context keeps the client from holding on to a shorter-lived context.
        locationClient = new LocationClient(ctx.getApplicationContext());
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        String coorType = "gcj02";
        coorType = coorType.toLowerCase();
        // The coordinate type is fixed as gcj02, so this check always passes. Any value outside
        // these three would leave the option's default in place.
        if (coorType.equals("gcj02") || coorType.equals("bd09") || coorType.equals("bd09ll"))
        {
            option.coorType = coorType;
        }
        // Gives periodic requests at this interval once the client is started.
        option.scanSpan = 10000;
        option.locationNotify = false;
        option.addrType = "all";
        option.openGps = true;
        locationClient.setLocOption(option);
    }

    public final void setLocating(boolean flag)
    {
        locating = flag;
    }

    public final boolean isLocating()
    {
        return locating;
    }

    public final static boolean isValidLocation(BDLocation location)
    {
        // Only the two loc type codes 61 and 161 count as valid. Null and every other code return
        // false.
        return location != null && (location.getLocType() == 61 || location.getLocType() == 161);
    }

    public final void startLocating(BDLocationListener listener)
    {
        // This overwrites the field. After the first call the built-in listener is no longer used,
        // and stopLocating passes this most recent listener to the client. Any previous listener is unregistered first.
        locationClient.unRegisterLocationListener(locationListener);
        locationListener = listener;

        locationClient.registerLocationListener(locationListener);
        // Calling start only when the client is stopped avoids restarting it. requestLocation
        // still asks for a fresh fix on every call.
        if (!locationClient.isStarted())
        {
            locationClient.start();
        }
        locationClient.requestLocation();
    }

    public final void stopLocating()
    {
        // The listener stays in the field after this, so the next startLocating unregisters it
        // again before it registers the new one.
        locationClient.stop();
        locationClient.unRegisterLocationListener(locationListener);
    }
}

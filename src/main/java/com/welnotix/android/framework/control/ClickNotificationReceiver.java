/*
 * Handles the broadcast sent when a live-room notification is tapped. While a live show is running
 * it only shows a toast; otherwise it launches the activity intent carried in the realIntent
 * extra.
 */
package com.welnotix.android.framework.control;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.welnotix.android.framework.modules.live.LiveCommonData;
import com.welnotix.android.framework.utils.PromptUtils;

public class ClickNotificationReceiver extends BroadcastReceiver
{

    @Override
    public void onReceive(Context context, Intent intent)
    {
        try
        {
            if(LiveCommonData.isLiveShowMode())
            {
                PromptUtils.showToast("当前正在直播，不能进行此操作");
            }
            else
            {
                Intent realIntent = intent.getParcelableExtra("realIntent");
                ComponentName target = realIntent != null
                        ? realIntent.resolveActivity(context.getPackageManager()) : null;
                // Only an intent that resolves to an activity in this app's own package is
                // started. A missing extra or no match does nothing.
                if(target != null && context.getPackageName().equals(target.getPackageName()))
                {
                    // The grant-URI flags are cleared, so the launch passes on no URI read or
                    // write permission.
                    realIntent.setFlags(realIntent.getFlags()
                            & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
                    context.startActivity(realIntent);
                }
            }
        }
        catch(Exception e)
        {
            // Any exception from resolving or starting the activity is printed and swallowed.
            e.printStackTrace();
        }
    }

}

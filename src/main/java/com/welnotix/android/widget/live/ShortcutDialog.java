package com.welnotix.android.widget.live;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.Toast;

import com.welnotix.android.R;
import com.welnotix.android.activity.LiveActivity;
import com.welnotix.android.framework.modules.live.LiveCommonData;
import com.welnotix.android.framework.utils.ImageUtils;
import com.welnotix.android.sdk.lib.util.StringUtils;
import com.welnotix.android.utils.ShortCutUtils;

/**
 * Asks whether to put the current room on the desktop; on confirm a launcher shortcut opening
 * this room is sent, with the star's cached picture (or the app icon) as its icon.
 */
public class ShortcutDialog extends AlertDialog {

    public ShortcutDialog(final Context context) {
        super(context);
        setMessage("将" + LiveCommonData.getStarNickName() + "的直播间发送到桌面？");
        setButton(BUTTON_NEGATIVE, context.getString(R.string.cancel), (DialogInterface.OnClickListener) null);
        setButton(BUTTON_POSITIVE, context.getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                boolean success = ShortCutUtils.createLiveShortcut(context, loadIcon(context),
                        LiveActivity.class, LiveCommonData.getStarNickName());
                Toast.makeText(context, success ? "已发送到桌面" : "发送到桌面失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private static Bitmap loadIcon(Context context) {
        Bitmap bitmap = null;
        String picUrl = LiveCommonData.getStarPicUrl();
        if (!StringUtils.isEmpty(picUrl)) {
            bitmap = BitmapFactory.decodeFile(ImageUtils.cacheFilePath(picUrl));
        }
        if (bitmap == null) {
            bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.app_icon);
        }
        return bitmap;
    }
}

/*
 * Checks for and installs launcher home-screen shortcuts, using a launcher content provider and a
 * broadcast. hasShortcut looks in the launcher favorites table for a row titled with the app name.
 * createShortcut and createLiveShortcut each build a MAIN intent aimed at the given activity class
 * and pass it, with a title and icon, to installShortcut, which wraps it in an install-shortcut
 * broadcast. The app shortcut takes its icon from a drawable resource, while the live one uses a
 * cropped bitmap and carries the current room's data as extras.
 */
package com.welnotix.android.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;

import com.welnotix.android.R;
import com.welnotix.android.framework.modules.live.LiveCommonData;
import com.welnotix.android.framework.utils.DisplayUtils;
import com.welnotix.android.framework.utils.ImageUtils;
import com.welnotix.android.sdk.lib.util.StringUtils;

public class ShortCutUtils {

    //增加Shortcut的Action值
    private static final String ACTION_ADD_SHORTCUT = "com.android.launcher.action.INSTALL_SHORTCUT";
    //2.2版本之前的Content Uri
    private static final String AUTHORITY_BELOW_VER_8 = "content://com.android.launcher.settings/favorites?notify=true";
    //2.2版本之后的Content Uri
    private static final String AUTHORITY_FROM_VER_8 = "content://com.android.launcher2.settings/favorites?notify=true";

    /**
     * 判断桌面是否存在固定应用图标
     *
     * @param context
     */
    public static boolean hasShortcut(Context context) {

        String perfixUri;

        // Launchers before API 8 (FROYO) expose favorites under a different authority, so the URI
        // is chosen by SDK level.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
            perfixUri = AUTHORITY_BELOW_VER_8;
        } else {
            perfixUri = AUTHORITY_FROM_VER_8;
        }

        boolean isInstallShortcut;

        final ContentResolver cr = context.getContentResolver();
        String AUTHORITY = perfixUri;
        final Uri CONTENT_URI = Uri.parse(AUTHORITY);
        // Matches on the title column only, so any favorite that carries the app name counts,
        // whatever its target.
        final Cursor c = cr.query(CONTENT_URI, null, "title=?", new String[]{context.getString(R.string.app_name)}, null);
        // moveToFirst succeeds only if at least one row matched; a null cursor reads as no
        // shortcut.
        if (c != null && c.moveToFirst()) {
            isInstallShortcut = true;
        } else {
            isInstallShortcut = false;
        }
        if (c != null) {
            c.close();
        }
        return isInstallShortcut;
    }

    /**
     * 创建应用桌面图标
     *
     * @param context
     */
    public static void createShortcut(Context context, Class<?> cls) {
        Intent shortcutIntent = new Intent("android.intent.action.MAIN");
        // With CATEGORY_LAUNCHER, these flags make the shortcut start the activity the way a
        // launcher icon does.
        shortcutIntent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
        shortcutIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        shortcutIntent.setClass(context.getApplicationContext(), cls);
        String title = context.getString(R.string.app_name);
        // A null bitmap makes installShortcut fall back to R.drawable.app_icon as the icon
        // resource.
        installShortcut(context, title, null, R.drawable.app_icon,
                shortcutIntent);
    }

    /**
     * 创建应用桌面图标
     *
     * @param context
     */
    public static boolean createLiveShortcut(Context context, Bitmap srcBitMap, Class<?> cls, String nickName) {
        boolean isSuccess = false;
        final float density = DisplayUtils.getDensity();
        // Crops to a square of 48 dp in pixels, e.g. 144 px at density 3.0; a null result skips
        // installing and the method returns false.
        Bitmap bitmap = ImageUtils.cropToSquare(srcBitMap, (int) (48 * density));
        if (bitmap != null) {
            isSuccess = true;
            // An empty nickName falls back to the stored star nick name, which then serves as both
            // the shortcut title and an extra.
            if (StringUtils.isEmpty(nickName)) {
                nickName = LiveCommonData.getStarNickName();
            }
            Intent shortcutIntent = new Intent("android.intent.action.MAIN");
            shortcutIntent.setClass(context.getApplicationContext(), cls);
            // star_id and room_id both carry the room id.
            shortcutIntent.putExtra("star_id", LiveCommonData.getRoomId());
            shortcutIntent.putExtra("room_id", LiveCommonData.getRoomId());
            shortcutIntent.putExtra("is_live", true);
            shortcutIntent.putExtra("star_nick_name", nickName);
            shortcutIntent.putExtra("star_pic", LiveCommonData.getStarPicUrl());
            shortcutIntent.putExtra("room_cover", LiveCommonData.getRoomPicUrl());
            shortcutIntent.putExtra("star_level", LiveCommonData.getStarLevel());
            shortcutIntent.putExtra("visitor_count_key", LiveCommonData.getVisitorCount());
            // Passing idRes 0 is harmless, because the bitmap is non-null here and takes priority.
            installShortcut(context, nickName, bitmap, 0, shortcutIntent);
        }
        // true only means the broadcast was sent; it does not confirm that the launcher added the
        // shortcut.
        return isSuccess;
    }

    /**
     * 安装快捷方式
     *
     * @param context
     * @param title
     * @param srcBitMap
     * @param idRes
     * @param shortcutIntent
     */
    private static void installShortcut(Context context,
                                        String title,
                                        Bitmap srcBitMap,
                                        int idRes,
                                        Intent shortcutIntent) {
        final Intent addShortcutIntent = new Intent(ACTION_ADD_SHORTCUT);
        addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, title);
        if (srcBitMap != null) {
            addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON, srcBitMap);
        } else {
            addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(context, idRes));
        }
        addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
        // Setting duplicate to false asks the launcher not to add a second shortcut with the same
        // name and intent.
        addShortcutIntent.putExtra("duplicate", false);
        context.sendBroadcast(addShortcutIntent);
    }
}

/*
 * Copies text to the system clipboard as plain text.
 */
package com.welnotix.android.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Environment;

import com.welnotix.android.sdk.lib.util.SDKVersionUtils;

public class PrintInfoUtils {

    /**
     * 日志文件路径
     */
    private static final String logFilePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/show_log.txt";

    /**
     * 把文本内容复制到剪贴板
     *
     * @return true表示复制成功
     */
    public static boolean copyTextToClipboard(final Context context, final String text) {
        // Returns false without copying below Honeycomb; otherwise true once the clip is set.
        boolean iscopyied = false;
        if (SDKVersionUtils.hasHoneycomb()) {
            final ClipboardManager clipboard = (ClipboardManager) context
                    .getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setPrimaryClip(ClipData.newPlainText(
                    "StarHomeAddress", text));
            iscopyied = true;
        }
        return iscopyied;
    }


}

/*
 * Appends one line per recorded request to a file in the app's private files directory, with the
 * URL written directly before its parameters. Nothing is written unless logging was enabled when
 * the class loaded.
 */
package com.welnotix.android.sdk.lib.util;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * <p/>
 * 描述 ：交互信息管理工具类
 */
public class InteractionInfoUtils {

    private static final String logFileName = "wan.txt";

    /**
     * Read once at class load, so later config changes do not affect recording.
     */
    private static final boolean loggingEnabled = EnvironmentUtils.Config.isLogEnabled();

    public static void record(String url, String params) {
        appendLog(url, params);
    }

    public static void appendLog(String url, String params) {
        try {
            if (loggingEnabled) {

                // The true flag opens in append mode, so each call adds after existing content
                // instead of truncating.
                FileWriter writer = new FileWriter(new File(EnvironmentUtils.getContext().getFilesDir(), logFileName), true);
                try {
                    writer.write(url);
                    // Null params writes only the URL, e.g. "/a" with null gives "/a\n".
                    writer.write(params != null ? params : "");
                    writer.write("\n");
                    writer.flush();
                } finally {
                    writer.close();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}

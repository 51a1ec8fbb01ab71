package com.welnotix.android.sdk.core.exception;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.welnotix.android.framework.modules.exception.ExceptionSendActivity;
import com.welnotix.android.sdk.lib.util.EnvironmentUtils;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

/**
 * Describes the app and device for error reports (toString), and, once registered, catches
 * crashes: the report and the stack trace go to ExceptionSendActivity, which offers to send
 * them, and the crash then takes its normal course.
 */
public final class ExceptionReporter implements Thread.UncaughtExceptionHandler {

    private static ExceptionReporter instance;

    private Context context;

    private Thread.UncaughtExceptionHandler previousHandler;

    private ExceptionReporter() {
    }

    public static synchronized ExceptionReporter getInstance() {
        if (instance == null) {
            instance = new ExceptionReporter();
        }
        return instance;
    }

    /**
     * Becomes the default handler of uncaught exceptions, keeping the one before to pass crashes
     * on to.
     */
    public void register(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (Thread.getDefaultUncaughtExceptionHandler() != this) {
            previousHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        try {
            if (context != null) {
                StringWriter trace = new StringWriter();
                throwable.printStackTrace(new PrintWriter(trace));
                Intent intent = new Intent(context, ExceptionSendActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra(Intent.EXTRA_SUBJECT, EnvironmentUtils.getPackageName() + " " + throwable);
                intent.putExtra(Intent.EXTRA_TEXT, toString() + "\n" + trace);
                context.startActivity(intent);
            }
        } catch (Throwable ignored) {
            // The report must never hide the crash itself.
        }
        if (previousHandler != null) {
            previousHandler.uncaughtException(thread, throwable);
        }
    }

    /**
     * The app and device at this moment, as an ExceptionResult.
     */
    public ExceptionResult buildResult() {
        ExceptionResult result = new ExceptionResult();
        result.setPackageName(EnvironmentUtils.getPackageName());
        result.setErrorTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date()));
        result.setIpAddress(getIpAddress());
        result.setAppVersion(EnvironmentUtils.getVersionName());
        result.setAppChannel(EnvironmentUtils.Config.getChannel());
        result.setMid(EnvironmentUtils.Network.getDeviceId());
        result.setSplus(Build.MANUFACTURER + " " + Build.MODEL);
        result.setRom(Build.DISPLAY + " (Android " + Build.VERSION.RELEASE + ", " + Build.VERSION.SDK_INT + ")");
        result.setMemory(getMemory());
        return result;
    }

    private String getIpAddress() {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address.getAddress().length == 4) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception ignored) {
        }
        return "";
    }

    private String getMemory() {
        Runtime runtime = Runtime.getRuntime();
        StringBuilder builder = new StringBuilder()
                .append("heap ").append((runtime.totalMemory() - runtime.freeMemory()) / 1024).append("KB/")
                .append(runtime.maxMemory() / 1024).append("KB");
        if (context != null) {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if (am != null) {
                ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
                am.getMemoryInfo(info);
                builder.append(", free ").append(info.availMem / 1024).append("KB");
            }
        }
        return builder.toString();
    }

    @Override
    public String toString() {
        return buildResult().toString();
    }
}

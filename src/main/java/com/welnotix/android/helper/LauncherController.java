/*
 * Starts the app. In test mode it first shows a dialog listing five server environments, and the
 * custom entry asks for a host. Otherwise it uses the saved type and expects it to be 1. If the
 * chosen type or custom host differs from the values saved under "last_connect_server_type_key"
 * and "last_connect_server_api_host", it wipes caches and all preferences and logs out before
 * saving the new choice. Every launch path then runs sendStartupCommands, starts the given service
 * and posts message 1 with a 600 ms delay, which broadcasts ISSUE_PREPARE_LAUNCH_COMPLETE;
 * cancelPendingLaunch removes that pending message.
 */
package com.welnotix.android.helper;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.welnotix.android.R;
import com.welnotix.android.cloudapi.PublicAPI;
import com.welnotix.android.cloudapi.result.TimeStampResult;
import com.welnotix.android.framework.ShowConfig;
import com.welnotix.android.framework.control.command.Command;
import com.welnotix.android.framework.control.command.CommandCenter;
import com.welnotix.android.framework.control.observer.DataChangeNotification;
import com.welnotix.android.framework.control.observer.IssueKey;
import com.welnotix.android.framework.modules.CommandID;
import com.welnotix.android.framework.storage.cache.Cache;
import com.welnotix.android.framework.storage.environment.Preferences;
import com.welnotix.android.framework.utils.ImageCacheUtils;
import com.welnotix.android.framework.utils.InputMethodUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.sdk.lib.request.BaseResult;
import com.welnotix.android.sdk.lib.request.RequestCallback;
import com.welnotix.android.sdk.lib.util.EnvironmentUtils;

import java.lang.reflect.Field;

public class LauncherController {

    Context context;
    Class serviceClass;
    private Class activityClass;

    /**
     * In test mode this context builds AlertDialogs and inflates their layout, so it must be able
     * to show dialogs, such as an activity; serviceClass is the service started at the end of
     * every launch path.
     */
    public LauncherController(Context context, Class activityClass, Class serviceClass) {
        this.context = context;
        this.activityClass = activityClass;
        this.serviceClass = serviceClass;
    }

    /**
     * The no-argument Handler binds to the looper of the thread that creates the controller; what
     * == 1 is the delayed launch-complete signal.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (1 == msg.what) {
                // 启动准备完成后发出通知
                DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_PREPARE_LAUNCH_COMPLETE);
            }
        }
    };

    /**
     * 启动应用：测试模式下先选择服务器，之后发送启动命令并启动服务。
     */
    public final void launch() {
        // 在非正式服务器环境下进入选择界面
        EnvironmentUtils.Config config = new EnvironmentUtils.Config();
        final boolean unformalServer = config.isTestMode();
        if (unformalServer) {
            // The item order fixes the `which` index: 0 test, 1 formal, 2 custom, 3 grey, 4
            // develop. That index is stored as the server type, so the default type 1 is the
            // formal entry.
            new AlertDialog.Builder(context).setTitle(context.getResources().getString(R.string.select_mode))
                    .setItems(new String[] { context.getResources().getString(R.string.test_server_ws),
                            context.getResources().getString(R.string.formal_server_ws),
                            context.getResources().getString(R.string.custom_server_ws),
                            context.getResources().getString(R.string.grey_server_ws),
                            context.getResources().getString(R.string.develop_server_ws) }, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(final DialogInterface dialog, final int which) {
                            // 判断登陆前后的服务器切换了没有
                            if (which == 2) {    //选择自定义服务器
                                // 自定义服务器，弹出输入框对话框
                                View view = LayoutInflater.from(context).inflate(R.layout.layout_custom_server_dialog, null);
                                final EditText text = (EditText) view.findViewById(R.id.text_input_server);
                                // Prefills the input with the host used last time; the empty
                                // default means none was saved.
                                final String lastHost = Preferences.getStringPref("last_connect_server_api_host", "");
                                if (!"".equals(lastHost)) {
                                    text.setText(lastHost);
                                }

                                new AlertDialog.Builder(context)
                                        .setView(view)
                                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                InputMethodUtils.hideSoftInput(text);
                                            }
                                        })
                                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(DialogInterface customDialog, int button) {
                                                String host = text.getText().toString().trim().toLowerCase();
                                                if (host.length() > 2 && host.contains(".")) {
                                                    if (host.endsWith("/")) {
                                                        host = host.substring(0, host.length() - 1);
                                                    }
                                                    if (!host.startsWith("http://") && !host.startsWith("https://")) {
                                                        host = "http://" + host;
                                                    }

                                                    // `which` here is the outer list index, always 2 on
                                                    // this path, captured from the enclosing click and
                                                    // not the button id; a switch is detected if the
                                                    // last type was not custom or the host changed.
                                                    int lastServerType = Preferences.getIntPref("last_connect_server_type_key", 1);
                                                    // 判断登陆前后的服务器切换了没有
                                                    if (which != lastServerType || !host.equals(lastHost)) {
                                                        clearCacheAndPreferences();
                                                        UserUtils.logout();
                                                    }
                                                    ShowConfig.setServerApiHost(host);
                                                    ShowConfig.setServerType(which);
                                                    // 记录上次的登录环境和登录主机名
                                                    Preferences.edit().putInt("last_connect_server_type_key", which).commit();
                                                    Preferences.edit().putString("last_connect_server_api_host", host).commit();

                                                    sendStartupCommands();
                                                    context.startService(new Intent(context, serviceClass));
                                                    handler.sendEmptyMessageDelayed(1, 600);
                                                    // Picking the custom entry cleared the list dialog's
                                                    // inherited mShowing flag. Restoring it to true lets
                                                    // the dismiss below actually close the list once a
                                                    // valid host is confirmed.
                                                    try {
                                                        // 关闭服务器选择对话框
                                                        Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
                                                        field.setAccessible(true);
                                                        field.set(dialog, true);
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                    dialog.dismiss();
                                                } else {
                                                    Toast.makeText(context, context.getResources().getString(R.string.custom_server_input_fail_toast),
                                                            Toast.LENGTH_SHORT).show();
                                                }

                                                // 隐藏键盘
                                                InputMethodUtils.hideSoftInput(text);
                                            }
                                        })
                                        .setCancelable(true)
                                        .show();

                                // A list item click normally dismisses the dialog. Clearing
                                // mShowing by reflection makes that dismissal do nothing, so the
                                // list stays up behind the host input and remains after a cancel.
                                try {
                                    // 让这个对话框不消失
                                    Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
                                    field.setAccessible(true);
                                    field.set(dialog, false);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                // Non-custom entries compare only the type; the saved custom host
                                // is left unchanged for later prefill.
                                ShowConfig.setServerType(which);
                                // 判断登陆前后的服务器切换了没有
                                int lastServerType = Preferences.getIntPref("last_connect_server_type_key", 1);
                                if (which != lastServerType) {
                                    clearCacheAndPreferences();
                                    UserUtils.logout();
                                }
                                // 记录上次的登录环境
                                Preferences.edit().putInt("last_connect_server_type_key", which).commit();

                                sendStartupCommands();
                                context.startService(new Intent(context, serviceClass));
                                handler.sendEmptyMessageDelayed(1, 600);
                                try {
                                    // 关闭服务器选择对话框
                                    Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
                                    field.setAccessible(true);
                                    field.set(dialog, true);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                dialog.dismiss();
                            }
                        }
                    })
                    .setCancelable(false).show();
        } else {
            // Any saved type other than 1 means the last session used a non-formal server, so data
            // is wiped and the user logged out. Nothing is written back, but the wipe removes the
            // key, so the next read returns the default 1 and the wipe is not repeated.
            int lastServerType = Preferences.getIntPref("last_connect_server_type_key", 1);
            if (lastServerType != 1) {
                clearCacheAndPreferences();
                // 退出登陆
                UserUtils.logout();
            }

            sendStartupCommands();
            context.startService(new Intent(context, serviceClass));
            handler.sendEmptyMessageDelayed(1, 600);
        }
    }

    /**
     * Queues the startup commands on CommandCenter in a fixed order; the login command is sent
     * only when an access token is stored. It then requests the server timestamp to set the clock
     * offset.
     */
    final void sendStartupCommands() {
        // 开启定位服务
        CommandCenter.getInstance().execute(new Command(CommandID.LOCATION));
        // 每次在APP启动的时候重新登录
        if (UserUtils.hasAccessToken()) {
            CommandCenter.getInstance().execute(new Command(CommandID.LOGIN_WHEN_APP_START, UserUtils.getAccessToken()));
        }
        CommandCenter.getInstance().execute(new Command(CommandID.REQUEST_PROPERTIES));
        CommandCenter.getInstance().execute(new Command(CommandID.REQUEST_MOUNTS));
        CommandCenter.getInstance().execute(new Command(CommandID.INIT_GIFTS_AND_SAVE_PICS));
        CommandCenter.getInstance().execute(new Command(CommandID.REQUEST_ALL_MISSION_COUNT));
        // 向服务器获取屏蔽字列表
        CommandCenter.getInstance().execute(new Command(CommandID.REQUEST_SENSITIVE_WORD));
        CommandCenter.getInstance().execute(new Command(CommandID.REQUEST_KEY_WORD));
        CommandCenter.getInstance().execute(new Command(CommandID.REQUEST_PUBLIC_INFO));
        // 缓存首页banner图
        CommandCenter.getInstance().execute(new Command(CommandID.CACHE_BANNER_PICS));
        // 初始化广场数据
        CommandCenter.getInstance().execute(new Command(CommandID.INIT_PLAZA_DATA));
        //初始化勋章数据
        CommandCenter.getInstance().execute(new Command(CommandID.REQUEST_MEDALS_LIST));
        // The server gives seconds as a hex string. Offset = local ms − server ms; for example
        // "10" → 16 s → 16000 ms, and a local clock of 20000 ms gives an offset of 4000.
        PublicAPI.getTimeStamp().enqueue(new RequestCallback() {
            @Override
            public void onRequestSuccess(BaseResult result) {
                TimeStampResult timeStampResult = (TimeStampResult) result;
                // 记录本地时间与服务器时间（十六进制秒）的差值
                ShowConfig.setServerTimeOffset(System.currentTimeMillis()
                        - (Long.parseLong(timeStampResult.getHexTimeStamp(), 16) * 1000));
            }

            // A failed request leaves the previously stored offset unchanged.
            @Override
            public void onRequestFailure(BaseResult result) {

            }
        });
    }

    /**
     * Only the not-yet-delivered launch-complete message is removed; commands already queued and
     * the started service are not undone.
     */
    public final void cancelPendingLaunch() {
        handler.removeMessages(1);
    }


    /**
     * Trims the image disk cache to zero bytes, clears the object cache and clears every
     * preference. That includes the last-server keys, the saved download id and the guide flags
     * and counter in LiveGuideHelper, so those guides appear again.
     */
    static void clearCacheAndPreferences() {
        ImageCacheUtils.getCache().trimDisk(0L);
        // 清缓存
        Cache.clear();
        // 清配置信息
        Preferences.edit().clear().apply();
    }

}

/*
 * Base activity that wires every screen into shared app services. Before creation it applies the
 * user's chosen theme. It then binds the main BaseService, registers with ActivityManager and
 * registers its command handlers with CommandCenter, and onDestroy undoes each of these. Lifecycle
 * callbacks also feed ActivityManager and analytics, and a static start counter sends a
 * daily-login command when the app comes to the foreground. Subclasses supply handlers through
 * onLoadCommandMap, get onPrepared once the service is bound, and reach the service through
 * getMainService.
 */
package com.welnotix.android.framework.base;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.FragmentActivity;

import com.welnotix.android.framework.control.command.Command;
import com.welnotix.android.framework.control.command.CommandCenter;
import com.welnotix.android.framework.control.observer.DataChangeNotification;
import com.welnotix.android.framework.control.observer.ObserverGroup;
import com.welnotix.android.framework.modules.CommandID;
import com.welnotix.android.framework.modules.theme.Theme;
import com.welnotix.android.framework.storage.environment.Preferences;
import com.welnotix.android.framework.utils.PromptUtils;
import com.welnotix.android.framework.utils.RecentTasksStyler;
import com.welnotix.android.framework.utils.UserUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.tauth.Tencent;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 整个项目的Activity父类
 */
public class BaseActivity extends FragmentActivity {

    public static final int TAKE_PICTURE = 201;
    public static final int CROP_PICTURE = 202;
    public static final int CHOOSE_PICTURE = 203;
    public static final int REQUEST_CODE_CHOOSE_CITY = 300;

    public static final String INTENT_KEY_CHAT_TYPE = "chat_type";
    public static final int CHAT_TO_FRIEND = 0;
    public static final int CHAT_IN_GROUP = 1;

    public static final int LOGIN_REQUEST_CODE = 100;
    public static final int REGISTER_REQUEST_CODE = 101;

    public static final short REQUEST_CODE_QQ_LOGIN = 0;
    public static final short REQUEST_CODE_SINA_LOGIN = 1;

    /**
     * 分享的requestCode
     */
    public static final int REQUEST_CODE_SHARE = 400;
    /**
     * 聊天的requestCode
     */
    public static final int REQUEST_CODE_CHAT = 500;

    /**
     * Observer group owned by subclasses; finish() detaches it from DataChangeNotification and
     * nulls it.
     */
    protected ObserverGroup mObserverGroup;
    /**
     * Set from the binder on connect and cleared on disconnect; null means the service is not yet,
     * or no longer, usable.
     */
    private BaseService mBaseService;
    /**
     * Shared by all instances: the number of BaseActivity instances between onStart and onStop,
     * used to detect the app coming to the foreground.
     */
    private static int mStashActivityCount = 0;

    private ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            mBaseService = null;
            BaseActivity.this.onMainServiceDisconnected();
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Only a LocalBinder from this process exposes the service object; any other binder is
            // handled like a disconnect, so callers keep seeing null.
            if (service instanceof BaseService.LocalBinder) {
                mBaseService = ((BaseService.LocalBinder) service).getService();
                BaseActivity.this.onMainServiceConnected();
            } else {
                mBaseService = null;
                BaseActivity.this.onMainServiceDisconnected();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so it is in place before any view is inflated.
        setAppTheme(getPreferenceTheme());
        super.onCreate(savedInstanceState);
        // BIND_AUTO_CREATE starts the service if needed; the connection arrives later through
        // mServiceConnection, so mBaseService is still null for the rest of onCreate.
        bindService(new Intent(this, BaseService.class), this.mServiceConnection, Context.BIND_AUTO_CREATE);
        ActivityManager.getInstance().onActivityCreated(this);
        RecentTasksStyler.applyTaskDescription(this);
        // 加载消息映射
        Map<CommandID, Method> commands = requestCommandMap();
        assertCommandMap(commands);
        // Handlers are registered against this instance and removed again in onDestroy.
        CommandCenter.getInstance().registerCommands(this, commands);
        
        // Turns on automatic collection of app start, app end, screen view and click events each
        // time any activity is created.
        List<SensorsDataAPI.AutoTrackEventType> eventTypeList = new ArrayList<>();
        eventTypeList.add(SensorsDataAPI.AutoTrackEventType.APP_START);
        eventTypeList.add(SensorsDataAPI.AutoTrackEventType.APP_END);
        eventTypeList.add(SensorsDataAPI.AutoTrackEventType.APP_VIEW_SCREEN);
        eventTypeList.add(SensorsDataAPI.AutoTrackEventType.APP_CLICK);
        SensorsDataAPI.sharedInstance(this).enableAutoTrack(eventTypeList); //开启自动采集
    }

    /**
     * Subclasses add CommandID-to-handler Method entries here; the default adds none.
     */
    protected void onLoadCommandMap(Map<CommandID, Method> commands) throws NoSuchMethodException {
    }

    private Map<CommandID, Method> requestCommandMap() {
        Map<CommandID, Method> commands = new HashMap<CommandID, Method>();
        try {
            onLoadCommandMap(commands);
        } catch (Exception e) {
            // Any exception, checked or not, is rethrown unchecked, so a bad handler mapping makes
            // the activity's creation fail instead of being ignored.
            throw new RuntimeException(e);
        }
        return commands;
    }

    private void assertCommandMap(Map<CommandID, Method> commands) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering, unbinding and removal from ActivityManager mirror the three registrations
        // made in onCreate.
        CommandCenter.getInstance().unregisterCommands(this);
        this.unbindService(this.mServiceConnection);
        ActivityManager.getInstance().onActivityDestroyed(this);
    }

    @Override
    public void finish() {
        // The observer group is detached as soon as finish is requested rather than at
        // destruction.
        removeObserverGroup();
        super.finish();
    }

    protected void removeObserverGroup() {
        if (mObserverGroup != null) {
            DataChangeNotification.getInstance().removeObserverGroup(mObserverGroup);
            mObserverGroup = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        ActivityManager.getInstance().onActivityPaused(this);
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        // Records this activity's toString under the crash reporter key "M06" before resuming.
        CrashReport.putUserData(this, "M06", this.toString());
        super.onResume();
        ActivityManager.getInstance().onActivityResumed(this);
        MobclickAgent.onResume(this);
        // onPrepared runs on every resume while the service is bound, and also from
        // onMainServiceConnected when binding completes, so subclasses can receive it more than
        // once.
        if (isConnected()) {
            onPrepared();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Example: launching with A makes the count 1 and sends the command. Moving to B starts B
        // (count 2) before A stops (back to 1), so nothing is sent. Leaving the app stops all (0),
        // and returning brings the count to 1 again and resends.
        ++mStashActivityCount;
        if (mStashActivityCount == 1) {
            if (UserUtils.isLoggedIn()) {
                // Only logged-in users trigger the command, which carries their user id as a Long.
                CommandCenter.getInstance().sendCommand(new Command(CommandID.DO_DAY_LOGIN, Long.valueOf(UserUtils.getUserId())));
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        --mStashActivityCount;
    }

    protected void onPrepared() {
    }

    /**
     * 捕获屏幕返回按键事件
     */
    @Override
    public void onBackPressed() {
        // Exceptions from the default back handling are swallowed and replaced by a long toast
        // asking the user to wait, so they do not crash the activity.
        try {
            super.onBackPressed();
        } catch (Exception ex) {
            PromptUtils.showLongToast("您操作太快了，稍等一会.");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results with these four request codes are forwarded to Tencent.onActivityResultData with
        // no listener; every result still reaches super first.
        if (requestCode == 10103 || requestCode == 10104 || requestCode == 11101 || requestCode == 10102) {
            Tencent.onActivityResultData(requestCode, resultCode, data, null);
        }
    }

    /**
     * 取得主服务对象
     *
     * @return 成功返回服务对象，否则返回null
     */
    public final BaseService getMainService() {
        return this.mBaseService;
    }

    public final boolean isConnected() {
        return this.mBaseService != null;
    }

    /**
     * 当主服务成功连接后会被调用
     */
    protected void onMainServiceConnected() {
        // Default bridge, so subclasses that override only onPrepared also get it once binding
        // completes.
        onPrepared();
    }

    /**
     * 当主服务断开连接后会被调用
     */
    protected void onMainServiceDisconnected() {
    }

    public int getThemeResID() {
        int id = -1;
        try {
            // Looks up a public method named getThemeResId on the runtime class. Any failure,
            // including a missing method or a null result that cannot unbox, is printed and leaves
            // -1.
            Method getThemeResId = getClass().getMethod("getThemeResId");
            id = (Integer) getThemeResId.invoke(this);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return id;
    }

    private Theme getPreferenceTheme() {
        // The stored int is used as a Theme ordinal; with nothing stored it falls back to NORMAL's
        // ordinal.
        int intPref = Preferences.getIntPref("theme", Theme.NORMAL.ordinal());
        return Theme.values()[intPref];
    }

    private void setAppTheme(Theme theme) {
        if (theme == Theme.NORMAL) {
            // NORMAL leaves the activity's existing theme untouched.
            return;
        }
        // Maps the theme by position: if getThemeResID equals NORMAL's entry at index 2, the
        // chosen theme's entry at index 2 is applied. A negative or out-of-range index applies
        // nothing.
        int current = Theme.NORMAL.indexOf(getThemeResID());
        if (current >= 0 && current < theme.getThemeResIds().length) {
            setTheme(theme.getThemeResIds()[current]);
        }
    }

    protected boolean isCurrentActivity() {
        // Identity check against the resumed activity, so it is false whenever no activity is
        // resumed, including right after this one pauses.
        return this == ActivityManager.getInstance().getResumedActivity();
    }
}

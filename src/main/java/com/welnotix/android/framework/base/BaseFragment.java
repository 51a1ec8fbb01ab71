/*
 * Base fragment that registers its command handlers with CommandCenter on creation and removes
 * them on destruction, using the same onLoadCommandMap pattern as BaseActivity. It records the
 * resumed fragment for the crash reporter. It reaches the main service only through a hosting
 * BaseActivity.
 */
package com.welnotix.android.framework.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.welnotix.android.framework.control.command.CommandCenter;
import com.welnotix.android.framework.modules.CommandID;
import com.tencent.bugly.crashreport.CrashReport;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * 整个项目的Fragment父类
 */
public class BaseFragment extends Fragment {

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 加载消息映射
        Map<CommandID, Method> commands = requestCommandMap();
        assertCommandMap(commands);
        // Registration is keyed on this fragment instance and undone in onDestroy.
        CommandCenter.getInstance().registerCommands(this, commands);
    }

    @Override
    public void onResume() {
        String classname = this.toString();
        // Stores this fragment's toString under key "M05" for crash reports, next to the "M06"
        // entry that BaseActivity.onResume sets.
        CrashReport.putUserData(getActivity(), "M05", classname);
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        CommandCenter.getInstance().unregisterCommands(this);
    }

    /**
     * 取得主服务对象
     *
     * @return 不一定返回服务对象，比如什么时候断开服务什么时候返回null
     */
    public final BaseService getMainService() {
        // Returns null when the fragment is detached (getActivity() is null, so instanceof fails),
        // when the host is not a BaseActivity, or when the host's service is not bound.
        return (getActivity() instanceof BaseActivity) ? ((BaseActivity) getActivity()).getMainService() : null;
    }

    public final boolean isConnected() {
        // Same checks as getMainService, reduced to a boolean.
        return (getActivity() instanceof BaseActivity) ? ((BaseActivity) getActivity()).getMainService() != null : false;
    }

    protected void onLoadCommandMap(Map<CommandID, Method> commands) throws NoSuchMethodException {
    }

    private Map<CommandID, Method> requestCommandMap() {
        Map<CommandID, Method> commands = new HashMap<CommandID, Method>();
        try {
            onLoadCommandMap(commands);
        } catch (Exception e) {
            // Exceptions from onLoadCommandMap, such as a failed reflective method lookup, are
            // rethrown unchecked and stop the fragment's creation.
            throw new RuntimeException(e);
        }
        return commands;
    }

    private void assertCommandMap(Map<CommandID, Method> commands) {
    }
}

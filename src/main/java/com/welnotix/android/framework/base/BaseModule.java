/*
 * Base for non-UI modules that receive commands. onCreate registers the handlers supplied by the
 * required loadCommandMap with CommandCenter, and onDestroy removes them; onPreDestroy is an empty
 * hook before that. timeOutInMills says how long a submitted command may wait in the queue, and by
 * default commands never expire.
 */
package com.welnotix.android.framework.base;

import com.welnotix.android.framework.control.command.CommandCenter;
import com.welnotix.android.framework.modules.CommandID;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public abstract class BaseModule {

    /**
     * Long.MIN_VALUE serves as a sentinel rather than a real duration, so it cannot clash with any
     * non-negative timeout.
     */
    public static final long TIME_OUT_FOREVER = Long.MIN_VALUE;

    /**
     * 这个值决定了命令在提交到命令队列后，会在队列中排队多久。<br/>
     * TIME_OUT_FOREVER表示永远不会因过时而被抛弃
     */
    public long timeOutInMills() {
        return TIME_OUT_FOREVER;
    }

    public void onCreate() {
        // 加载消息映射
        Map<CommandID, Method> commands = requestCommandMap();
        // Registration is tied to this module object, so onDestroy must be called to remove it.
        CommandCenter.getInstance().registerCommands(this, commands);
    }

    public void onPreDestroy() {
    }

    public void onDestroy() {
        CommandCenter.getInstance().unregisterCommands(this);
    }

    private Map<CommandID, Method> requestCommandMap() {
        Map<CommandID, Method> commands = new HashMap<CommandID, Method>();
        try {
            loadCommandMap(commands);
        } catch (Exception e) {
            // Any exception from loadCommandMap, such as a missing handler method, is rethrown
            // unchecked and makes onCreate fail.
            throw new RuntimeException(e);
        }
        return commands;
    }

    protected abstract void loadCommandMap(Map<CommandID, Method> commands) throws NoSuchMethodException;
}

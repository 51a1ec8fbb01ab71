package com.welnotix.android.framework.control.command;

import android.os.Handler;
import android.os.Looper;

import com.welnotix.android.framework.modules.CommandID;
import com.welnotix.android.framework.modules.ModuleID;
import com.welnotix.android.framework.modules.ModuleManager;
import com.welnotix.android.sdk.lib.util.LogUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Routes commands between the modules of ModuleManager and the screens. Modules, activities and
 * fragments register a map CommandID -> handler method; executing a command calls every handler
 * registered for its id with the command's arguments, on the main thread.
 * <p>
 * A command TO_MODULE first loads its module (CommandID.getModule()) so that the module's
 * handlers are there, and keeps it alive. A FROM_MODULE command is a result a module sends out
 * to its listeners. Commands executed on the main thread run at once; from another thread they
 * are queued to the main thread, and queued commands of a GroupID can be cancelled.
 */
public final class CommandCenter {

    private static final String TAG = "CommandCenter";

    private static CommandCenter instance;

    private static final class Handler_ {
        final Object target;
        final Method method;

        Handler_(Object target, Method method) {
            this.target = target;
            this.method = method;
        }
    }

    private final Map<CommandID, List<Handler_>> handlers = new EnumMap<CommandID, List<Handler_>>(CommandID.class);

    private final Map<GroupID, List<Runnable>> pendingGroups = new HashMap<GroupID, List<Runnable>>();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private CommandCenter() {
    }

    public static synchronized CommandCenter getInstance() {
        if (instance == null) {
            instance = new CommandCenter();
        }
        return instance;
    }

    // ---------------------------------------------------------------- registration

    /**
     * Adds target's handlers. A null map or null methods are skipped; a target registered twice
     * for the same id keeps one handler.
     */
    public synchronized void registerCommands(Object target, Map<CommandID, Method> commands) {
        if (target == null || commands == null) {
            return;
        }
        for (Map.Entry<CommandID, Method> entry : commands.entrySet()) {
            CommandID id = entry.getKey();
            Method method = entry.getValue();
            if (id == null || method == null) {
                continue;
            }
            method.setAccessible(true);
            List<Handler_> list = handlers.get(id);
            if (list == null) {
                list = new ArrayList<Handler_>();
                handlers.put(id, list);
            }
            Iterator<Handler_> it = list.iterator();
            while (it.hasNext()) {
                if (it.next().target == target) {
                    it.remove();
                }
            }
            list.add(new Handler_(target, method));
        }
    }

    /**
     * Removes every handler of target.
     */
    public synchronized void unregisterCommands(Object target) {
        for (List<Handler_> list : handlers.values()) {
            Iterator<Handler_> it = list.iterator();
            while (it.hasNext()) {
                if (it.next().target == target) {
                    it.remove();
                }
            }
        }
    }

    public void unregister(Object target) {
        unregisterCommands(target);
    }

    public void removeListener(Object target) {
        unregisterCommands(target);
    }

    public synchronized boolean hasHandler(CommandID id) {
        List<Handler_> list = handlers.get(id);
        return list != null && !list.isEmpty();
    }

    // ---------------------------------------------------------------- execution

    public void execute(Command command) {
        execute(command, (GroupID) null);
    }

    /**
     * As execute(command); when queued (called off the main thread) it belongs to group until it
     * runs, so cancelGroup(group) drops it.
     */
    public void execute(final Command command, final GroupID group) {
        if (command == null) {
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            run(command);
            return;
        }
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (group != null) {
                    synchronized (CommandCenter.this) {
                        List<Runnable> pending = pendingGroups.get(group);
                        if (pending != null) {
                            pending.remove(this);
                        }
                    }
                }
                CommandCenter.this.run(command);
            }
        };
        if (group != null) {
            synchronized (this) {
                List<Runnable> pending = pendingGroups.get(group);
                if (pending == null) {
                    pending = new ArrayList<Runnable>();
                    pendingGroups.put(group, pending);
                }
                pending.add(runnable);
            }
        }
        mainHandler.post(runnable);
    }

    /**
     * Drops the queued commands of group that have not run yet.
     */
    public void cancelGroup(GroupID group) {
        List<Runnable> pending;
        synchronized (this) {
            pending = pendingGroups.remove(group);
        }
        if (pending != null) {
            for (Runnable runnable : pending) {
                mainHandler.removeCallbacks(runnable);
            }
        }
    }

    public void send(Command command) {
        execute(command);
    }

    public void sendCommand(Command command) {
        execute(command);
    }

    public void dispatch(Command command) {
        execute(command);
    }

    /**
     * Executes a command that moduleID sends, keeping moduleID alive as well.
     */
    public void sendCommandFrom(Command command, ModuleID moduleID) {
        if (moduleID != null) {
            ModuleManager.getInstance().keepModuleAlive(moduleID);
        }
        execute(command);
    }

    public void execute(Command command, ModuleID moduleID) {
        sendCommandFrom(command, moduleID);
    }

    /**
     * As execute(command, moduleID), after delayMillis, from the main thread's queue.
     */
    public void execute(final Command command, final ModuleID moduleID, long delayMillis) {
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                sendCommandFrom(command, moduleID);
            }
        }, delayMillis);
    }

    public void sendCommand(Command command, ModuleID moduleID) {
        sendCommandFrom(command, moduleID);
    }

    public void send(Command command, ModuleID moduleID) {
        sendCommandFrom(command, moduleID);
    }

    public void dispatch(Command command, ModuleID moduleID) {
        sendCommandFrom(command, moduleID);
    }

    public void dispatchWithModule(Command command, ModuleID moduleID) {
        sendCommandFrom(command, moduleID);
    }

    public void executeForModule(Command command, ModuleID moduleID) {
        sendCommandFrom(command, moduleID);
    }

    public void executeInModule(Command command, ModuleID moduleID) {
        sendCommandFrom(command, moduleID);
    }

    public void executeOnModule(Command command, ModuleID moduleID) {
        sendCommandFrom(command, moduleID);
    }

    private void run(Command command) {
        CommandID id = command.getCommandId();
        if (id.getCommandType() == CommandType.TO_MODULE && id.getModule() != null) {
            ModuleManager.getInstance().loadModule(id.getModule());
            ModuleManager.getInstance().keepModuleAlive(id.getModule());
        }
        List<Handler_> copy;
        synchronized (this) {
            List<Handler_> list = handlers.get(id);
            if (list == null || list.isEmpty()) {
                LogUtils.debug(TAG, "no handler for %s", id.name());
                return;
            }
            copy = new ArrayList<Handler_>(list);
        }
        for (Handler_ handler : copy) {
            synchronized (this) {
                List<Handler_> list = handlers.get(id);
                if (list == null || !list.contains(handler)) {
                    continue;
                }
            }
            invoke(handler, command);
        }
    }

    /**
     * Wrong arguments for the handler are logged and skipped; an exception thrown by the handler
     * itself is passed on.
     */
    private void invoke(Handler_ handler, Command command) {
        try {
            handler.method.invoke(handler.target, command.getArgs());
        } catch (IllegalArgumentException e) {
            LogUtils.error(TAG, "bad arguments for %s on %s: %s", command.getCommandId().name(),
                    handler.target.getClass().getName(), e.toString());
        } catch (IllegalAccessException e) {
            LogUtils.error(TAG, "cannot call %s: %s", handler.method.getName(), e.toString());
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            if (cause instanceof Error) {
                throw (Error) cause;
            }
            throw new RuntimeException(cause);
        }
    }
}

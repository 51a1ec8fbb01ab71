/*
 * Builds a map from CommandID to methods of a target object and hands both to CommandCenter
 * through bind. Each method is looked up by name and by the ID's parameter types. Calls chain: of,
 * then any number of register calls, then bind.
 */
package com.welnotix.android.framework.utils;

import com.welnotix.android.framework.control.command.CommandCenter;
import com.welnotix.android.framework.modules.CommandID;
import com.welnotix.android.sdk.lib.util.ReflectUtils;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class CommandMapBuilder {
    private Map<CommandID, Method> methods = new HashMap<>();
    private Object target;

    private CommandMapBuilder(Object target) {
        this.target = target;
    }

    /**
     * The given map is stored as is, so later registrations also land in the caller's map.
     */
    private CommandMapBuilder(Object target, Map<CommandID, Method> methods) {
        this.target = target;
        this.methods = methods;
    }

    public static CommandMapBuilder of(Object target) {
        return new CommandMapBuilder(target);
    }

    public static CommandMapBuilder of(Object target, Map<CommandID, Method> methods) {
        return new CommandMapBuilder(target, methods);
    }

    /**
     * A method that is not found is printed and skipped, leaving any earlier mapping for that ID
     * in place. Registering an ID twice keeps the later method.
     */
    public final CommandMapBuilder register(CommandID id, String methodName) {
        try {
            methods.put(id, ReflectUtils.findMethod(target.getClass(), methodName, id.getParameterTypes()));
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
        return this;
    }

    public final void bind() {
        CommandCenter.getInstance().registerCommands(target, methods);
    }

}

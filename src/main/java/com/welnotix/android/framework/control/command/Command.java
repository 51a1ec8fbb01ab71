/*
 * Pairs a CommandID with arguments for CommandCenter. The varargs array is cloned on construction,
 * but getArgs returns that stored array itself.
 */
package com.welnotix.android.framework.control.command;

import com.welnotix.android.framework.modules.CommandID;

public final class Command
{

    private Object[] args;

    private CommandID commandId;

    public Command(CommandID commandId, Object... args)
    {
        this.args = args.clone();
        this.commandId = commandId;
    }

    public final CommandID getCommandId()
    {
        return this.commandId;
    }

    public final Object[] getArgs()
    {
        return this.args;
    }

}

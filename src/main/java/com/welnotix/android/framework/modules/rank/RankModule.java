/*
 * Adds no entries to the command map it is given, so no command ID is routed to this module.
 */
package com.welnotix.android.framework.modules.rank;

import com.welnotix.android.framework.base.BaseModule;
import com.welnotix.android.framework.modules.CommandID;

import java.lang.reflect.Method;
import java.util.Map;

public class RankModule extends BaseModule {

    @Override
    protected final void loadCommandMap(final Map<CommandID, Method> map) throws NoSuchMethodException {

    }
}

/*
 * Background task that sorts a followed-star list result, stores it in Cache and through AppUtils,
 * and then sends REQUEST_FAV_STAR_LIST_SUCCESS to the user-system module once the task finishes.
 * The result goes to the TaskScheduler.Task constructor and comes back to doInBackground as its
 * argument.
 */
package com.welnotix.android.framework.modules.usersystem;

import com.welnotix.android.cloudapi.result.FavStarListResult;
import com.welnotix.android.framework.control.command.Command;
import com.welnotix.android.framework.control.command.CommandCenter;
import com.welnotix.android.framework.modules.CommandID;
import com.welnotix.android.framework.modules.ModuleID;
import com.welnotix.android.framework.storage.cache.Cache;
import com.welnotix.android.framework.utils.AppUtils;
import com.welnotix.android.sdk.lib.thread.TaskScheduler;

/**
 * 缓存关注的明星列表
 */
class CacheFavStarTask extends TaskScheduler.Task {

    final UserSystemModule module;

    CacheFavStarTask(final UserSystemModule module,
            final FavStarListResult result) {
        super(result);
        this.module = module;
    }

    @Override
    protected final Object doInBackground(final Object result) {
        final FavStarListResult res = (FavStarListResult) result;

        // Sorting runs before both cache writes, so each stored copy gets the same order.
        res.getData().sort();
        Cache.setFavStarList(res);
        AppUtils.cacheFavStars(res);

        // The returned result wraps a clone of the sorted data rather than the cached object;
        // onPostExecute ignores it and sends a command with no payload.
        final FavStarListResult sendRes = new FavStarListResult();
        sendRes.setData(res.getData().clone());

        return sendRes;
    }

    @Override
    protected final void onPostExecute(final Object result) {
        final Command command = new Command(CommandID.REQUEST_FAV_STAR_LIST_SUCCESS);
        CommandCenter.getInstance().execute(command, ModuleID.USER_SYSTEM);
    }

}

/*
 * Base for room-list adapters that wires each room row to two actions. A tap opens the room,
 * tagged with the category given to setCategory, and a long press either follows the room's star
 * or offers to unfollow it. Both listeners keep a reference to the adapter rather than copying its
 * context and tag, so they read the adapter's current values at the moment the user acts. The
 * adapter also holds the last loaded result for subclasses and callers.
 */
package com.welnotix.android.adapter;

import android.content.Context;
import android.view.View;

import com.welnotix.android.activity.SearchActivity;
import com.welnotix.android.cloudapi.config.RoomType;
import com.welnotix.android.cloudapi.result.RoomListResult;
import com.welnotix.android.framework.control.command.Command;
import com.welnotix.android.framework.control.command.CommandCenter;
import com.welnotix.android.framework.control.observer.DataChangeNotification;
import com.welnotix.android.framework.control.observer.IssueKey;
import com.welnotix.android.framework.modules.CommandID;
import com.welnotix.android.framework.utils.PromptUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.sdk.lib.request.BaseResult;
import com.welnotix.android.utils.FollowedStarUtils;
import com.welnotix.android.utils.ShowUtils;
import com.welnotix.android.widget.dialog.RemoveFavoriteRoomDialog;
import com.umeng.analytics.MobclickAgent;

public abstract class BaseRoomListAdapter extends
        SimpleListAdapter {
    /**
     * Both listeners read this when the user acts, to open rooms, show dialogs and report
     * analytics, so it has to be set before rows can be tapped.
     */
    protected Context context;
    String sourceTag;

    protected BaseResult result;

    /**
     * The category names where the rooms were listed; it is the source tag of the room clicks.
     */
    public void setCategory(String category) {
        this.sourceTag = category;
    }

    public void setResult(BaseResult result) {
        this.result = result;
    }

    public BaseResult getResult() {
        return result;
    }

    /**
     * A click opens the room; a long press follows the star or offers to remove it.
     */
    protected void bindRoomClick(View view, RoomListResult.Data data) {
        // New listener objects are made on each bind, so a recycled row view always points at the
        // data it currently shows.
        RoomClickListener clickListener = new RoomClickListener();
        clickListener.adapter = this;
        clickListener.data = data;
        view.setOnClickListener(clickListener);
        FollowLongClickListener longClickListener = new FollowLongClickListener();
        longClickListener.adapter = this;
        longClickListener.data = data;
        view.setOnLongClickListener(longClickListener);
    }

    static class RoomClickListener
      implements View.OnClickListener
    {
      BaseRoomListAdapter adapter;

      RoomListResult.Data data;

      public void onClick(View view)
      {
        // The search screen is recognised by the context's type, and only there is an extra
        // analytics event recorded after the room opens.
        ShowUtils.openRoomFromList(this.adapter.context, this.data, this.adapter.sourceTag);
        if ((this.adapter.context instanceof SearchActivity))
          MobclickAgent.onEvent(this.adapter.context, "搜索_结果点击");
      }
    }

    static class FollowLongClickListener
      implements View.OnLongClickListener
    {
      BaseRoomListAdapter adapter;

      RoomListResult.Data data;

      public boolean onLongClick(View view)
      {
        // Logged-in users toggle. A star already followed gets the removal prompt; otherwise an
        // add-favourite command carries the room id, name, images, visitor and follower counts,
        // live flag and finance data.
        if (UserUtils.isLoggedIn())
        {
          if (FollowedStarUtils.isFollowedStar(this.data.getXyStarId()))
            RemoveFavoriteRoomDialog.showRemoveFavoritePrompt(this.adapter.context, this.data.getNickName(), this.data.getXyStarId(), RoomType.STAR);
          else
            CommandCenter.getInstance().execute(new Command(CommandID.ADD_FAV_STAR, new Object[] { this.adapter.context, Long.valueOf(this.data.getId()), this.data.getNickName(), this.data.getPicUrl(), this.data.getCoverUrl(), Integer.valueOf(this.data.getRealVisitorCount()), Integer.valueOf(this.data.getFollowers()), Boolean.valueOf(this.data.getIsLive()), this.data.getFinance() }));
        }
        else
        {
          // Guests get a toast and a PLEASE_LOGIN notification for its listeners, and nothing is
          // followed.
          PromptUtils.showToast("请先登录再关注主播！");
          DataChangeNotification.getInstance().notifyDataChange(IssueKey.PLEASE_LOGIN, new Object[0]);
        }
        // Returning true consumes the long press, so the row's click listener does not also open
        // the room.
        return true;
      }
    }
}

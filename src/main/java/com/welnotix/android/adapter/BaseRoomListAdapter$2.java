package com.welnotix.android.adapter;

import android.view.View;

import com.welnotix.android.cloudapi.config.RoomType;
import com.welnotix.android.cloudapi.result.RoomListResult;
import com.welnotix.android.framework.control.command.Command;
import com.welnotix.android.framework.control.command.CommandCenter;
import com.welnotix.android.framework.control.observer.DataChangeNotification;
import com.welnotix.android.framework.control.observer.IssueKey;
import com.welnotix.android.framework.modules.CommandID;
import com.welnotix.android.framework.utils.PromptUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.utils.FollowedStarUtils;
import com.welnotix.android.widget.dialog.RemoveFavoriteRoomDialog;

class BaseRoomListAdapter$2
  implements View.OnLongClickListener
{
  BaseRoomListAdapter adapter;

  RoomListResult.Data data;

  /**
   * A long press toggles following. A followed star gets the removal dialog; otherwise
   * ADD_FAV_STAR is issued with the row's id, names, images, counts, live flag and finance.
   */
  public boolean onLongClick(View view)
  {
    if (UserUtils.isLoggedIn())
    {
      // The follow check and the removal dialog use getXyStarId, while the add command passes
      // getId.
      if (FollowedStarUtils.isFollowedStar(this.data.getXyStarId()))
        RemoveFavoriteRoomDialog.showRemoveFavoritePrompt(this.adapter.context, this.data.getNickName(), this.data.getXyStarId(), RoomType.STAR);
      else
        CommandCenter.getInstance().execute(new Command(CommandID.ADD_FAV_STAR, new Object[] { this.adapter.context, Long.valueOf(this.data.getId()), this.data.getNickName(), this.data.getPicUrl(), this.data.getCoverUrl(), Integer.valueOf(this.data.getRealVisitorCount()), Integer.valueOf(this.data.getFollowers()), Boolean.valueOf(this.data.getIsLive()), this.data.getFinance() }));
    }
    else
    {
      PromptUtils.showToast("请先登录再关注主播！");
      // Logged-out users get a toast, and a PLEASE_LOGIN notification is sent so observers can
      // start login.
      DataChangeNotification.getInstance().notifyDataChange(IssueKey.PLEASE_LOGIN, new Object[0]);
    }
    // Returning true consumes the long press, so no click fires after it.
    return true;
  }
}

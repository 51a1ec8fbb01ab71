/*
 * Handles a tap on the follow control for one star in the wonder gift list. A logged-in user who
 * already follows the star gets a prompt to remove the favorite. A logged-in user who does not
 * follow the star triggers an ADD_FAV_STAR command. Anyone not logged in gets a login toast and a
 * PLEASE_LOGIN notice. The star and adapter fields must be set before a click.
 */
package com.welnotix.android.adapter;

import android.view.View;

import com.welnotix.android.cloudapi.config.RoomType;
import com.welnotix.android.cloudapi.data.HistoryWonderGift;
import com.welnotix.android.framework.control.command.Command;
import com.welnotix.android.framework.control.command.CommandCenter;
import com.welnotix.android.framework.control.observer.DataChangeNotification;
import com.welnotix.android.framework.control.observer.IssueKey;
import com.welnotix.android.framework.modules.CommandID;
import com.welnotix.android.framework.utils.PromptUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.utils.FollowedStarUtils;
import com.welnotix.android.widget.dialog.RemoveFavoriteRoomDialog;

class WonderGiftStarAdapter$4
  implements View.OnClickListener
{
  HistoryWonderGift.WonderStar star;
  WonderGiftStarAdapter adapter;

  public void onClick(View view)
  {
    if (UserUtils.isLoggedIn())
    {
      if (FollowedStarUtils.isFollowedStar(this.star.getId()))
      {
        RemoveFavoriteRoomDialog.showRemoveFavoritePrompt(this.adapter.context, this.star.getNickName(), this.star.getId(), RoomType.STAR);
        return;
      }
      // The picture URL fills two argument positions and two zero integers sit before the live
      // flag; the star's finance data goes in last.
      CommandCenter.getInstance().sendCommand(new Command(CommandID.ADD_FAV_STAR, this.adapter.context, Long.valueOf(this.star.getId()), this.star.getNickName(), this.star.getPicUrl(), this.star.getPicUrl(), Integer.valueOf(0), Integer.valueOf(0), Boolean.valueOf(this.star.isLive()), this.star.getFinance()));
      return;
    }
    PromptUtils.showToast("请先登录再关注主播！");
    // The PLEASE_LOGIN issue goes out after the toast, so observers of that key run on each tap
    // made while logged out.
    DataChangeNotification.getInstance().notifyIssue(IssueKey.PLEASE_LOGIN);
  }
}

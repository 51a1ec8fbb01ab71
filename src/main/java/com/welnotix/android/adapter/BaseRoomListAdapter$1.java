package com.welnotix.android.adapter;

import android.view.View;

import com.welnotix.android.activity.SearchActivity;
import com.welnotix.android.cloudapi.result.RoomListResult;
import com.welnotix.android.utils.ShowUtils;
import com.umeng.analytics.MobclickAgent;

class BaseRoomListAdapter$1
  implements View.OnClickListener
{
  BaseRoomListAdapter adapter;

  RoomListResult.Data data;

  public void onClick(View view)
  {
    ShowUtils.openRoomFromList(this.adapter.context, this.data, this.adapter.sourceTag);
    // The room opens from any host, but only clicks inside a SearchActivity are reported as a
    // search-result analytics event.
    if ((this.adapter.context instanceof SearchActivity))
      MobclickAgent.onEvent(this.adapter.context, "搜索_结果点击");
  }
}

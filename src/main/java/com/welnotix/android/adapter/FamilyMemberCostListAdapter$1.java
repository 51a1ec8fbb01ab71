package com.welnotix.android.adapter;

import android.content.Intent;
import android.view.View;

import com.welnotix.android.activity.UserZoneActivity;
import com.welnotix.android.cloudapi.data.FamilyMemberCostData;

class FamilyMemberCostListAdapter$1
  implements View.OnClickListener
{
  /**
   * Fixed when the listener is made, so a click opens the member the row was bound to.
   */
  final FamilyMemberCostListAdapter adapter;
  final FamilyMemberCostData data;

  FamilyMemberCostListAdapter$1(FamilyMemberCostListAdapter adapter, FamilyMemberCostData data)
  {
    this.adapter = adapter;
    this.data = data;
  }

  /**
   * Opens the member's user zone, passing their nickname, id and picture under the from_user_
   * keys.
   */
  public void onClick(View view)
  {
    Intent intent = new Intent(this.adapter.context, UserZoneActivity.class);
    intent.putExtra("from_user_name", this.data.getNickName());
    intent.putExtra("from_user_id", this.data.getId());
    intent.putExtra("from_user_pic_url", this.data.getPic());
    this.adapter.context.startActivity(intent);
  }
}

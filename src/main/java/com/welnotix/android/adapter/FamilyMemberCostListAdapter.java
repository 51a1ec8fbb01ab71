package com.welnotix.android.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welnotix.android.R;
import com.welnotix.android.activity.UserZoneActivity;
import com.welnotix.android.cloudapi.data.FamilyMemberCostData;
import com.welnotix.android.cloudapi.result.FamilyMemberCostListResult;
import com.welnotix.android.framework.utils.ImageUtils;

import java.util.List;

/**
 * 家族成员贡献：先列本周、再列上周的成员，各段第一行带段标题。点击成员打开其个人空间。
 */
public class FamilyMemberCostListAdapter extends SimpleListAdapter {

    Context context;
    private FamilyMemberCostListResult costListResult;

    public FamilyMemberCostListAdapter(Context context) {
        this.context = context;
    }

    /** 不通知刷新，由调用者刷新列表。 */
    public final void setCostListResult(FamilyMemberCostListResult costListResult) {
        this.costListResult = costListResult;
    }

    private List<FamilyMemberCostData> getCurList() {
        return costListResult == null || costListResult.getData() == null ? null : costListResult.getData().getCurList();
    }

    private List<FamilyMemberCostData> getLastList() {
        return costListResult == null || costListResult.getData() == null ? null : costListResult.getData().getLastList();
    }

    private int getCurCount() {
        return getCurList() == null ? 0 : getCurList().size();
    }

    /** 本周和上周成员的总数。 */
    public final int getDataCount() {
        return getCurCount() + (getLastList() == null ? 0 : getLastList().size());
    }

    @Override
    public int getCount() {
        return getDataCount();
    }

    @Override
    public Object getItem(int position) {
        return position < getCurCount() ? getCurList().get(position) : getLastList().get(position - getCurCount());
    }

    @Override
    public long getItemId(int position) {
        return ((FamilyMemberCostData) getItem(position)).getId();
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = View.inflate(context, R.layout.family_member_list_item, null);
        }
        final FamilyMemberCostData data = (FamilyMemberCostData) getItem(position);
        boolean sectionStart = position == 0 || position == getCurCount();
        view.findViewById(R.id.id_leader_level).setVisibility(sectionStart ? View.VISIBLE : View.GONE);
        if (sectionStart) {
            ((TextView) view.findViewById(R.id.id_leader_level_text)).setText(position < getCurCount() ? "本周贡献" : "上周贡献");
        }
        view.findViewById(R.id.id_action_prompt).setVisibility(View.INVISIBLE);
        ImageUtils.loadImage((ImageView) view.findViewById(R.id.family_member_pic), data.getPic(), R.drawable.default_user_bg);
        ((TextView) view.findViewById(R.id.family_member_name)).setText(data.getNickName());
        ((TextView) view.findViewById(R.id.family_member_level)).setText(String.valueOf(data.getFamilyCost()));
        view.findViewById(R.id.id_family_member_info).setOnClickListener(new MemberZoneClickListener(this, data));
        return view;
    }

    static class MemberZoneClickListener
      implements View.OnClickListener
    {
      /**
       * Fixed when the listener is made, so a click opens the member the row was bound to.
       */
      final FamilyMemberCostListAdapter adapter;
      final FamilyMemberCostData data;

      MemberZoneClickListener(FamilyMemberCostListAdapter adapter, FamilyMemberCostData data)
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
}

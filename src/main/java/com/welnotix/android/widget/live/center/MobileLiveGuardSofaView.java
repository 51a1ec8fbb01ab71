/*
 * Shows four guard seats side by side, each inflated from the sofa item layout with a
 * UserViewHolder stored as its view tag. bindData first resets every seat to the empty text and a
 * fixed title. It then fills the seats whose guard's last rank maps to them. Tapping a filled
 * seat's user text reaches onClick, which opens the user panel for that guard.
 */
package com.welnotix.android.widget.live.center;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welnotix.android.R;
import com.welnotix.android.cloudapi.data.Guard;
import com.welnotix.android.cloudapi.result.GuardListResult;
import com.welnotix.android.framework.utils.DisplayUtils;
import com.welnotix.android.framework.utils.ImageUtils;
import com.welnotix.android.sdk.lib.util.StringUtils;
import com.welnotix.android.widget.common.RoundImageView;
import com.welnotix.android.widget.live.MobileChatUserPopMenu;

import java.util.List;

public class MobileLiveGuardSofaView extends LinearLayout implements View.OnClickListener {

    private Context context;

    private LinearLayout sofaContainer;

    public MobileLiveGuardSofaView(Context context) {
        this(context, null);
    }

    public MobileLiveGuardSofaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        sofaContainer = new LinearLayout(context);
        sofaContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        sofaContainer.setOrientation(HORIZONTAL);
        sofaContainer.removeAllViewsInLayout();
        for (int i = 0; i < 4; ++i) {
            LayoutParams itemParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
            itemParams.weight = 1.0f;
            View sofaView = View.inflate(getContext(), R.layout.layout_mobile_live_sofa_item, null);
            sofaView.setTag(new UserViewHolder(sofaView));

            sofaContainer.addView(sofaView, itemParams);
        }
        addView(sofaContainer);
    }

    /**
     * Reads the holders tagged in the constructor; guardListResult, its data and its last champion
     * list must be non-null.
     */
    public final void bindData(GuardListResult guardListResult) {
        List<Guard> guardList = guardListResult.getData().getLastChampionList();
        // Reset pass: clearing each seat's click tag and listener here means seats left without a
        // guard are ignored by onClick.
        for (int i = 0; i < 4; ++i) {
            UserViewHolder holder = (UserViewHolder) sofaContainer.getChildAt(i).getTag();
            holder.statusText.setText(getResources().getString(R.string.sofa_empty));
            holder.head.setImageDrawable(null);
            holder.valueText.setVisibility(View.GONE);
            holder.userText.setTag(null);
            holder.userText.setOnClickListener(null);
            // Titles depend only on seat position and match the title bindGuard later writes for
            // the same seat.
            String title = "";
            if (i == 0) {
                title = "朱雀";
            } else if (i == 1) {
                title = "青龙";
            } else if (i == 2) {
                title = "白虎";
            } else {
                title = "玄武";
            }

            holder.userText.setText(title);
        }

        // Seats are not in rank order: last rank 3 goes to the first seat, 1 to the second, 2 to
        // the third and 4 to the fourth. Any other rank is skipped, and when two guards share a
        // rank the later one in the list wins.
        for (Guard guard : guardList) {
            if (guard.getLastRank() == 3) {
                bindGuard((UserViewHolder) sofaContainer.getChildAt(0).getTag(), guard, "朱雀");
            } else if (guard.getLastRank() == 1) {
                bindGuard((UserViewHolder) sofaContainer.getChildAt(1).getTag(), guard, "青龙");
            } else if (guard.getLastRank() == 2) {
                bindGuard((UserViewHolder) sofaContainer.getChildAt(2).getTag(), guard, "白虎");
            } else if (guard.getLastRank() == 4) {
                bindGuard((UserViewHolder) sofaContainer.getChildAt(3).getTag(), guard, "玄武");
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Only seats bound by bindGuard carry a Guard tag; reset seats hold null and do nothing.
        if (v.getTag() != null) {

            Guard guard = (Guard) v.getTag();
            new MobileChatUserPopMenu(context).showOperatePanel(guard);
        }
    }

    private void bindGuard(UserViewHolder holder, Guard guard, String title) {

        // The avatar is loaded at a 59dp square size, with default_user_bg as the placeholder.
        int dp13 = DisplayUtils.dpToPx(59);
        ImageUtils.loadImage(holder.head, guard.getPic(), dp13, dp13, R.drawable.default_user_bg);
        holder.userText.setTag(guard);
        holder.userText.setOnClickListener(this);
        holder.statusText.setText(guard.getNickName());
        // The current cost is formatted by StringUtils.formatNumber and inserted into the
        // sofa_guard string.
        String mString = StringUtils.formatNumber(guard.getCurrentCost());
        String str = getContext().getString(R.string.sofa_guard, mString);
        holder.valueText.setText(str);
        holder.valueText.setVisibility(View.VISIBLE);
        holder.title.setText(title);
    }

    private class UserViewHolder {
        private RoundImageView head;
        private TextView statusText;
        private TextView valueText;

        private TextView title;

        private TextView userText;

        UserViewHolder(View view) {
            head = (RoundImageView) view.findViewById(R.id.id_sofa_user_head);
            statusText = (TextView) view.findViewById(R.id.id_sofa_status_text);
            valueText = (TextView) view.findViewById(R.id.id_sofa_value_text);

            title = (TextView) view.findViewById(R.id.id_sofa_title);
            title.setVisibility(View.VISIBLE);
            userText = (TextView) view.findViewById(R.id.id_sofa_user_text);
        }
    }
}

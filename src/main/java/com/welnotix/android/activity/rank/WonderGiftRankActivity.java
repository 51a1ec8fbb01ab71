/*
 * Shows the full wonder gift ranking from its layout and adds one text action to the action bar
 * that opens a help web page explaining the rules.
 */
package com.welnotix.android.activity.rank;

import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.widget.LinearLayout;

import com.welnotix.android.R;
import com.welnotix.android.activity.base.Action;
import com.welnotix.android.activity.base.BaseSlideClosableActivity;
import com.welnotix.android.activity.base.OnActionClickListener;
import com.welnotix.android.activity.base.TextAction;
import com.welnotix.android.activity.settings.HelpWebActivity;
import com.welnotix.android.framework.utils.DisplayUtils;

public class WonderGiftRankActivity extends BaseSlideClosableActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_wonder_gift_rank_layout);
		initActionBar();
	}

    private void initActionBar(){
        // The rule action opens HelpWebActivity, passing the page address and a title in the
        // intent_url and intent_title extras.
        TextAction ruleAction = this.getActionBarController().addTextActionRes(R.string.check_rule);
        ruleAction.setOnActionClickListener(new OnActionClickListener() {
            @Override
            public void onClick(Action action) {
                final Intent intent = new Intent(WonderGiftRankActivity.this,
                        HelpWebActivity.class);
                intent.putExtra("intent_url", "http://www.wonder-notice.example/notice/240?f=3g");
                intent.putExtra("intent_title", "奇迹系统说明");
                startActivity(intent);
            }
        });
        // The layout params are cast to the LinearLayout type, so the action view is expected to
        // sit in a LinearLayout; the 12 dp right margin only takes effect once setLayoutParams is
        // called below.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)ruleAction.getView().getLayoutParams();
        params.rightMargin = DisplayUtils.dpToPx(12);
        ruleAction.getView().setTextSize(TypedValue.COMPLEX_UNIT_PX, this.getResources().getDimension(R.dimen.super_micro_text_size));
        ruleAction.getView().setTextColor(this.getResources().getColor(R.color.sliding_tab_live));
        ruleAction.getView().setLayoutParams(params);
        // Shown only after its margin, text size and color are set.
        ruleAction.show();
    }
}

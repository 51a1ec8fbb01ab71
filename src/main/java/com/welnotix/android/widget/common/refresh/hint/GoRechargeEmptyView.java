/*
 * Empty-list panel with a recharge button. When the cached property "first_charge_tip" contains
 * "*", its second split part becomes a URL, and tapping the hint text opens the banner activity
 * with that URL. The layout and both click listeners are set up in initView, which the superclass
 * constructor calls.
 */
package com.welnotix.android.widget.common.refresh.hint;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.welnotix.android.R;
import com.welnotix.android.framework.storage.cache.Cache;
import com.welnotix.android.framework.utils.AppUtils;
import com.welnotix.android.sdk.lib.util.StringUtils;

import java.util.List;
import java.util.Map;

public class GoRechargeEmptyView extends AbsHintView {

    public GoRechargeEmptyView(Context context) {
        super(context);
    }

    public GoRechargeEmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Has no initializer because initView assigns it from the superclass constructor, before this
     * class's field initializers run; an initializer here would overwrite the found view.
     */
    private TextView hintTextView;

    @Override
    public void initView(Context context) {
        View.inflate(context, R.layout.hint_view_recharge_list_no_data, this);
        this.hintTextView = (TextView) this.findViewById(R.id.txt_recharge_no_data_hint);

        Map<String, ?> properties = Cache.getPropertiesList();
        // The value must be present and contain "*" before it is split, and the element at index 1
        // of the split list is used as the URL.
        if (properties != null && properties.get("first_charge_tip") != null && ((String) properties.get("first_charge_tip")).contains("*")) {
            List<String> faceStrings = StringUtils.splitToList((String)properties.get("first_charge_tip"), "*");
            final String clickUrl = faceStrings.get(1);
            // With an empty URL no listener is set, so the hint text stays inert.
            if (!clickUrl.equals("")) {
                hintTextView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // The activity class is looked up by name at run time. If it cannot be
                            // found, the exception is printed and nothing opens.
                            Class<?> clazz = Class.forName("com.welnotix.android.activity.BannerActivity");
                            if (clazz != null) {
                                Intent intent = new Intent(getContext(), clazz);
                                intent.putExtra("click_url", clickUrl);
                                intent.putExtra("title", getContext().getString(R.string.recharge_award_title));
                                getContext().startActivity(intent);
                            }
                        } catch (ClassNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }

        // The button always starts recharging through AppUtils, whatever the cached tip says.
        this.findViewById(R.id.btn_go_to_recharge).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.startRechargeActivity(getContext());
            }
        });
    }

    @Override
    public final void setHintText(String content) {
        this.hintTextView.setText(content);
    }

    @Override
    public final TextView getHintTextView() {
        return this.hintTextView;
    }
}

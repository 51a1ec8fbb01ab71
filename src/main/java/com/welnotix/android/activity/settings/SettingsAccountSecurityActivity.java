package com.welnotix.android.activity.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welnotix.android.activity.base.BaseSlideClosableActivity;
import com.welnotix.android.activity.user.account.BindMobileActivity;
import com.welnotix.android.activity.user.account.BindUserNameActivity;
import com.welnotix.android.activity.user.account.SetPasswordActivity;
import com.welnotix.android.framework.storage.cache.Cache;
import com.welnotix.android.framework.utils.DisplayUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.utils.LoginUtils;

/**
 * 账号与安全: binding the mobile number and the user name, and changing the password. The rows show
 * the current binding state each time the screen comes back.
 */
public class SettingsAccountSecurityActivity extends BaseSlideClosableActivity implements View.OnClickListener {

    private TextView mBindMobileView;
    private TextView mBindUserNameView;
    private TextView mModifyPasswordView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        mBindMobileView = createRow();
        content.addView(mBindMobileView);
        mBindUserNameView = createRow();
        mBindUserNameView.setText("绑定用户名");
        content.addView(mBindUserNameView);
        mModifyPasswordView = createRow();
        mModifyPasswordView.setText("修改密码");
        content.addView(mModifyPasswordView);
        setContentView(content);
        getActionBarController().setTitle("账号与安全");
    }

    private TextView createRow() {
        TextView row = new TextView(this);
        int padding = DisplayUtils.dpToPx(15);
        row.setPadding(padding, padding, padding, padding);
        row.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        row.setOnClickListener(this);
        return row;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The account status that binding updates; BindMobileActivity itself shows the bound number.
        boolean isMobileBound = Cache.getAccountStatus() != null && Cache.getAccountStatus().getData().isMobileBinded();
        mBindMobileView.setText(isMobileBound ? "已绑定手机" : "绑定手机");
        mModifyPasswordView.setVisibility(UserUtils.canModifyPassword() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        if (!UserUtils.isLoggedIn()) {
            LoginUtils.showLoginDialog(this);
            return;
        }
        if (v == mBindMobileView) {
            startActivity(new Intent(this, BindMobileActivity.class));
        } else if (v == mBindUserNameView) {
            startActivity(new Intent(this, BindUserNameActivity.class));
        } else if (v == mModifyPasswordView) {
            startActivity(new Intent(this, SetPasswordActivity.class));
        }
    }
}

/*
 * Binds a user name and password to the logged-in account. The bind button's state is managed by
 * InputMethodUtils.bindApplyButtonState, which receives both edit texts and a checker that calls
 * UserUtils.validateAccount with false. A click validates again with true and, if that passes,
 * sends the bind request. Success marks the cached status as name-bound, queues a status refresh
 * and closes the screen.
 */
package com.welnotix.android.activity.user.account;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.welnotix.android.R;
import com.welnotix.android.activity.base.BaseSlideClosableActivity;
import com.welnotix.android.cloudapi.UserSystemAPI;
import com.welnotix.android.cloudapi.result.AccountStatusResult;
import com.welnotix.android.framework.control.command.Command;
import com.welnotix.android.framework.control.command.CommandCenter;
import com.welnotix.android.framework.modules.CommandID;
import com.welnotix.android.framework.storage.cache.Cache;
import com.welnotix.android.framework.utils.AppUtils;
import com.welnotix.android.framework.utils.InputMethodUtils;
import com.welnotix.android.framework.utils.PromptUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.sdk.lib.request.BaseResult;
import com.welnotix.android.sdk.lib.request.RequestCallback;

/**
 * 绑定用户名
 */
public class BindUserNameActivity extends BaseSlideClosableActivity implements View.OnClickListener {

    private EditText mUserNameEditText;
    private EditText mPasswordEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_user_name);
        mUserNameEditText = (EditText) findViewById(R.id.et_bind_user_name);
        mPasswordEditText = (EditText) findViewById(R.id.et_bind_pwd);
        Button registerButton = (Button) findViewById(R.id.btn_bind_user_name);

        // 设置按钮状态
        InputMethodUtils.bindApplyButtonState(registerButton, new InputMethodUtils.InputChecker() {
            @Override
            public boolean isValid() {
                return UserUtils.validateAccount(mUserNameEditText.getText().toString(), mPasswordEditText.getText().toString(), false);
            }
        }, mUserNameEditText, mPasswordEditText);

        registerButton.setOnClickListener(this);
    }

    /**
     * When the user is not logged in, nothing is sent and no loading prompt appears.
     */
    private void bindUserName(final String userName, final String password) {
        if (UserUtils.isLoggedIn()) {
            PromptUtils.showLoading(this, R.string.requesting);
            UserSystemAPI.bindUserName(UserUtils.getAccessToken(), userName, password).enqueue(new RequestCallback<BaseResult>() {

                @Override
                public void onRequestFailure(final BaseResult baseResult) {
                    PromptUtils.dismissLoading();
                    // The generic failure toast appears only when AppUtils.handleResultCode
                    // returns false for the code.
                    if (!AppUtils.handleResultCode(baseResult.getCode())) {
                        PromptUtils.showToast(R.string.job_failed);
                    }
                }

                @Override
                public void onRequestSuccess(final BaseResult baseResult) {
                    PromptUtils.dismissLoading();
                    PromptUtils.showToast(R.string.job_done);

                    // The cached status is updated at once, or skipped when absent, before a fresh
                    // status is requested from the server.
                    AccountStatusResult statusResult = Cache.getAccountStatus();
                    if (statusResult != null) {
                        statusResult.getData().setNameBinded(true);
                        Cache.setAccountStatus(statusResult);
                    }
                    CommandCenter.getInstance().execute(new Command(CommandID.REQUEST_ACCOUNT_STATUS));
                    finish();
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_bind_user_name:
                // 第一步，检查输入
                String userName = mUserNameEditText.getText().toString();
                String password = mPasswordEditText.getText().toString();
                // Binding starts only when validation called with true passes.
                if (UserUtils.validateAccount(userName, password, true)) {
                    // 第二步，执行绑定逻辑
                    bindUserName(userName, password);
                }
                break;
        }
    }
}

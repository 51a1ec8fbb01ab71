/*
 * Lets a signed-in user change their password. The button handler reads the old and new password
 * fields and checks them with LoginUtils.isPasswordChangeValid, and only then sends them with the
 * cached access token to UserSystemAPI.setPassword. On success the server's response carries a
 * fresh access token, which replaces the cached one before the screen closes. On failure the
 * result code is handed to AppUtils.handleResultCode.
 */
package com.welnotix.android.activity.user.account;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.welnotix.android.R;
import com.welnotix.android.activity.base.BaseSlideClosableActivity;
import com.welnotix.android.cloudapi.UserSystemAPI;
import com.welnotix.android.cloudapi.result.AccessTokenResult;
import com.welnotix.android.framework.storage.cache.Cache;
import com.welnotix.android.framework.utils.AppUtils;
import com.welnotix.android.framework.utils.PromptUtils;
import com.welnotix.android.sdk.lib.request.BaseResult;
import com.welnotix.android.sdk.lib.request.RequestCallback;
import com.welnotix.android.sdk.lib.util.StringUtils;
import com.welnotix.android.utils.LoginUtils;

public class SetPasswordActivity extends BaseSlideClosableActivity implements View.OnClickListener
{

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_set_password);
        findViewById(R.id.id_set_password_btn).setOnClickListener(this);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.id_set_password_btn:
            {
                // Both fields are read at click time, so the request carries whatever is typed at
                // the moment the button is pressed.
                String oldPassword = ((EditText) (findViewById(R.id.id_old_password))).getText().toString();
                String newPassword = ((EditText) (findViewById(R.id.id_new_password))).getText().toString();
                // If the pair fails isPasswordChangeValid, the click does nothing here.
                if (LoginUtils.isPasswordChangeValid(oldPassword, newPassword))
                {
                    requestSetPassword(oldPassword, newPassword);
                }
                break;
            }
            default:
            {
                break;
            }
        }
    }

    public void requestSetPassword(String oldPassword, String newPassword)
    {
        // With no cached token the method returns silently: nothing is sent and nothing is shown.
        String accessToken = Cache.getAccessToken();
        if (!StringUtils.isEmpty(accessToken))
        {
            UserSystemAPI.setPassword(accessToken, oldPassword, newPassword).execute(new RequestCallback()
            {
                @Override
                public void onRequestFailure(BaseResult result)
                {
                    AppUtils.handleResultCode(((AccessTokenResult) result).getCode());
                }

                @Override
                public void onRequestSuccess(BaseResult result)
                {
                    AccessTokenResult accessTokenResult = (AccessTokenResult) result;
                    PromptUtils.showToast(R.string.set_password_success);
                    // The token from the response replaces the cached one, so later reads of
                    // Cache.getAccessToken return it rather than the token sent with this request.
                    Cache.setAccessToken(accessTokenResult.getData().getAccessToken());
                    SetPasswordActivity.this.finish();
                }
            });
        }
    }
}

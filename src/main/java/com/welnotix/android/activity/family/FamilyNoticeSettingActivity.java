/*
 * Edits the notice of the user's own family, which is read from the family cache and written back
 * to it. onCreate loads the cached family before inflating the layout and fills the edit box with
 * the current notice. The button trims the text, rejects empty input with a toast and sends the
 * rest. On success the cached family object is updated in place and stored again, and then the
 * screen closes.
 */
package com.welnotix.android.activity.family;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;

import com.welnotix.android.R;
import com.welnotix.android.activity.base.BaseSlideClosableActivity;
import com.welnotix.android.cloudapi.FamilyAPI;
import com.welnotix.android.cloudapi.result.FamilyInfoResult;
import com.welnotix.android.framework.storage.cache.Cache;
import com.welnotix.android.framework.utils.PromptUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.sdk.lib.request.BaseResult;
import com.welnotix.android.sdk.lib.request.RequestCallback;
import com.welnotix.android.sdk.lib.util.StringUtils;

/**
 * 修改家族公告
 */
public class FamilyNoticeSettingActivity extends BaseSlideClosableActivity {

    private EditText mFamilyNoticeEditText;
    /**
     * Held for the whole screen so the success callback can change this same object and write it
     * back to the cache.
     */
    private FamilyInfoResult mFamilyInfo;

    private OnClickListener mOnClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // The text is trimmed first, so input of only spaces counts as empty, and the notice
            // that gets stored is the trimmed text.
            final String notice = mFamilyNoticeEditText.getText().toString().trim();
            if (StringUtils.isEmpty(notice)) {
                PromptUtils.showToast(getString(R.string.pls_input_family_notice));
            } else {
                requestEditFamilyNotice(notice);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
        setContentView(R.layout.family_notice_setting);
        mFamilyNoticeEditText = (EditText) findViewById(R.id.edt_family_notice);
        // Assumes the cached result has non-null data; initData only checks the result itself.
        mFamilyNoticeEditText.setText(mFamilyInfo.getData().getFamilyNotice());
        findViewById(R.id.btn_modify_family_notice).setOnClickListener(mOnClickListener);
    }

    private void initData() {
        // Precondition: the screen must only be opened while a family is cached, because a null
        // cache throws here during onCreate.
        mFamilyInfo = Cache.getMyFamily();
        if (mFamilyInfo == null) {
            throw new IllegalArgumentException("family cache info cannot be null!");
        }
    }

    /**
     * 发起修改家族公告请求
     */
    private void requestEditFamilyNotice(final String newNotice) {
        String accessToken = UserUtils.getAccessToken();
        // With no token the tap does nothing: no loading indicator and no toast.
        if (StringUtils.isEmpty(accessToken)) {
            return;
        }
        PromptUtils.showLoading(this, R.string.requesting);
        FamilyAPI.editFamilyNotice(accessToken, newNotice).enqueue(
                new RequestCallback<BaseResult>() {
                    @Override
                    public void onRequestFailure(BaseResult baseResult) {
                        // On failure the cached notice is left unchanged and the screen stays open
                        // for another try.
                        PromptUtils.dismissLoading();
                        PromptUtils.showToast(getString(R.string.edit_family_notice_failed));
                    }

                    @Override
                    public void onRequestSuccess(BaseResult baseResult) {
                        PromptUtils.dismissLoading();
                        // Writing back to the cache means later reads of Cache.getMyFamily, such
                        // as the joined-family check before creating a family, see the new notice
                        // without a reload.
                        mFamilyInfo.getData().setFamilyNotice(newNotice);
                        Cache.setMyFamily(mFamilyInfo);
                        PromptUtils.showToast(getString(R.string.edit_family_notice_success));
                        finish();
                    }
                }
        );

    }

}

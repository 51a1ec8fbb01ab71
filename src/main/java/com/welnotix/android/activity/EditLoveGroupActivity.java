/*
 * Form for submitting a group's name and description. The name is prefilled from the
 * LOVE_GROUP_NAME extra and the description from LoveGroupApi.getLoveGroupDesc, and both are kept
 * as the originals. Submit first checks that neither field is empty. If nothing changed it just
 * closes. Otherwise, when an access token exists, it sends applyLoveGroup. On success it stores
 * the new values locally and returns the name with RESULT_OK. Failure codes not handled by
 * AppUtils.handleResultCode get a specific toast.
 */
package com.welnotix.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.welnotix.android.R;
import com.welnotix.android.activity.base.BaseSlideClosableActivity;
import com.welnotix.android.cloudapi.LoveGroupApi;
import com.welnotix.android.cloudapi.ResultCode;
import com.welnotix.android.framework.modules.CommandID;
import com.welnotix.android.framework.utils.AppUtils;
import com.welnotix.android.framework.utils.PromptUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.sdk.lib.request.BaseResult;
import com.welnotix.android.sdk.lib.request.RequestCallback;
import com.welnotix.android.widget.common.RoundView.RoundTextView;

import java.lang.reflect.Method;
import java.util.Map;

/**
 * 编辑公会界面
 *
 */
public class EditLoveGroupActivity extends BaseSlideClosableActivity implements View.OnClickListener{
    public static final String LOVE_GROUP_NAME = "LOVE_GROUP_NAME";
    public static final int REQUEST_CODE_LOVE_GROUP_NAME = 101;

    private RoundTextView mSumbitBtn;//提交申请按钮
    private EditText mLoveGroupName;//公会名称
    private EditText mLoveGroupDesc;//公会描述

    /**
     * Starts as empty so contentChanged can compare against it when no name extra is given.
     */
    private String oldName = "";
    private String OldDesc = "";
    private final int RESULT_CODE_SUCCESS = 1;

    @Override
    protected void onLoadCommandMap(Map<CommandID, Method> commandMap) throws NoSuchMethodException {
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_lovegroup);
        mLoveGroupName = (EditText) findViewById(R.id.et_love_group_name);
        mLoveGroupDesc = (EditText) findViewById(R.id.et_love_group_desc);
        mSumbitBtn = (RoundTextView) findViewById(R.id.btn_submit);
        mSumbitBtn.setOnClickListener(this);

        init();
    }

    /**
     * @Description 初始化
     */
    private void init() {
        // An empty or missing extra leaves the field blank and oldName as "".
        String name = getIntent().getStringExtra(LOVE_GROUP_NAME);
        if(!TextUtils.isEmpty(name)){
            mLoveGroupName.setText(name);
            oldName = name;
        }
        OldDesc = LoveGroupApi.getLoveGroupDesc();
        if(!TextUtils.isEmpty(OldDesc)){
        mLoveGroupDesc.setText(OldDesc);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_submit:
                // TextUtils.isEmpty does not trim, so a name made only of spaces passes this
                // check.
                if(TextUtils.isEmpty(mLoveGroupName.getText().toString())){
                    PromptUtils.showToast(R.string.love_group_name_empty);
                    return;
                }
                if(TextUtils.isEmpty(mLoveGroupDesc.getText().toString())){
                    PromptUtils.showToast(R.string.love_group_desc_empty);
                    return;
                }
                // When nothing changed the screen closes without calling setResult, so the caller
                // receives RESULT_CANCELED.
                if (contentChanged()) {
                    // Without an access token, nothing is sent and the screen stays open with no
                    // message.
                    if(UserUtils.hasAccessToken()){
                        LoveGroupApi.applyLoveGroup(UserUtils.getAccessToken(), mLoveGroupName.getText().toString(), mLoveGroupDesc.getText().toString()).enqueue(new RequestCallback<BaseResult>() {
                            @Override
                            public void onRequestSuccess(BaseResult baseResult) {
                                // A delivered response still counts as success only when its code
                                // equals ResultCode.SUCCESS.
                                if (baseResult.getCode() == ResultCode.SUCCESS.getCode()) {
                                    PromptUtils.showToast(R.string.commit_success);
                                    // The fields are read again when the response arrives, so any
                                    // edits made while waiting are what get stored and returned.
                                    LoveGroupApi.saveLoveGroupInfo(mLoveGroupName.getText().toString(), mLoveGroupDesc.getText().toString());
                                    LoveGroupApi.saveLoveGroupState(0);
                                    Intent data = new Intent();
                                    data.putExtra(LOVE_GROUP_NAME, mLoveGroupName.getText().toString());
                                    setResult(RESULT_OK, data);
                                    finish();
                                } else {
                                    PromptUtils.showToast("未知错误");
                                }
                            }
                            @Override
                            public void onRequestFailure(BaseResult baseResult) {
                                // handleResultCode returning true means the code was already dealt
                                // with there, so toastTip only runs for codes it did not handle.
                                if (!AppUtils.handleResultCode(baseResult.getCode())) {
                                    toastTip(baseResult.getCode());
                                }
                            }
                        });
                    }
                } else  finish();

                break;
        }
    }

    private boolean contentChanged() {

        // Returns true when either text is null or either field differs from its original. For
        // example, with originals "A" and "B", changing only the description to "C" gives true,
        // while retyping "A" and "B" gives false and the screen just closes.
        return mLoveGroupName.getText() == null || mLoveGroupDesc.getText() == null || !oldName.equals(mLoveGroupName.getText().toString()) || !OldDesc.equals(mLoveGroupDesc.getText().toString()) ;
    }

    /**
     * @param code:错误码
     * @Description 错误提示
     */
    private void toastTip(int code){
        // Each listed server code picks its own string resource. Every other code falls back to
        // the generic submit_fail message.
        switch (code) {
            case 33006:
                PromptUtils.showToast(R.string.submit_fail_name_exist);
                break;
            case 33002:
                PromptUtils.showToast(R.string.submit_fail_name_long);
                break;
            case 33003:
                PromptUtils.showToast(R.string.submit_fail_desc_long);
                break;
            case 33004:
                PromptUtils.showToast(R.string.submit_fail_is_verifying);
                break;
            default:
                PromptUtils.showToast(R.string.submit_fail);
                break;
        }
    }
}

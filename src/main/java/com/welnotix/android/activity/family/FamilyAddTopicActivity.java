/*
 * Creates a new topic in the family given by the family_id extra. The send button checks title (1
 * to 100 characters) and content (1 to 1000), then opens an auth code dialog. The confirmed code
 * reaches onAuthCodeConfirmed through the AUTH_CODE_CONFIRM command map entry; commit posts the
 * topic, then, if still resumed, notifies observers, increases the cached family's topic count and
 * closes. The loading prompt shown before the request is dismissed whatever the outcome.
 */
package com.welnotix.android.activity.family;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.welnotix.android.R;
import com.welnotix.android.activity.base.BaseSlideClosableActivity;
import com.welnotix.android.cloudapi.FamilyAPI;
import com.welnotix.android.cloudapi.ResultCode;
import com.welnotix.android.cloudapi.result.FamilyInfoResult;
import com.welnotix.android.framework.base.ActivityManager;
import com.welnotix.android.framework.control.observer.DataChangeNotification;
import com.welnotix.android.framework.control.observer.IssueKey;
import com.welnotix.android.framework.modules.CommandID;
import com.welnotix.android.framework.storage.cache.Cache;
import com.welnotix.android.framework.utils.CommandMapBuilder;
import com.welnotix.android.framework.utils.InputMethodUtils;
import com.welnotix.android.framework.utils.PromptUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.sdk.lib.request.BaseResult;
import com.welnotix.android.sdk.lib.request.RequestCallback;
import com.welnotix.android.utils.EmoticonUtils;
import com.welnotix.android.widget.dialog.AuthCodeInputDialog;
import com.welnotix.android.widget.expression.ExpressionPanel;

import java.lang.reflect.Method;
import java.util.Map;

/**
 * 添加新的话题
 */
public class FamilyAddTopicActivity extends BaseSlideClosableActivity implements
        View.OnClickListener {
    private static final int MAX_TITLE_LENGTH = 100;
    /**
     * Also passed to the expression panel as its grid value; the title field has no panel
     * attached.
     */
    private static final int MAX_CONTENT_LENGTH = 1000;
    private EditText mTitleView;
    private EditText mContentView;
    private long mFamilyId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.family_add_topic);
        mTitleView = (EditText) findViewById(R.id.title);
        mContentView = (EditText) findViewById(R.id.content);
        findViewById(R.id.expression_btn).setOnClickListener(this);
        findViewById(R.id.id_send_btn).setOnClickListener(this);
        ExpressionPanel expressionPanel = (ExpressionPanel) findViewById(R.id.expression_layout);
        expressionPanel.bindEditText(mContentView);
        expressionPanel.setGridValue(MAX_CONTENT_LENGTH);

        // A missing extra leaves the id at 0, and that 0 is what addTopic receives.
        mFamilyId = getIntent().getLongExtra("family_id", 0L);
    }

    @Override
    protected void onLoadCommandMap(Map<CommandID, Method> map) throws NoSuchMethodException {
        CommandMapBuilder.of(this, map).register(CommandID.AUTH_CODE_CONFIRM, "onAuthCodeConfirmed");
    }

    @SuppressWarnings("unused")
    public void onAuthCodeConfirmed(String code) {
        PromptUtils.showLoading(this, getString(R.string.committing));
        commit(code);
    }

    @Override
    public void finish() {
        super.finish();
        InputMethodUtils.hideSoftInput(getCurrentFocus());
    }

    @Override
    public void onClick(View v) {

        // Looked up before the switch because both branches toggle or hide the same panel.
        View expressionLayout = findViewById(R.id.expression_layout);
        switch (v.getId()) {
            case R.id.id_send_btn:

                if (checkValid()) {
                    new AuthCodeInputDialog(this).useSubmitText().show();
                }

                // The panel is hidden after a send tap whether or not validation passed.
                if (expressionLayout.getVisibility() == View.VISIBLE) {
                    expressionLayout.setVisibility(View.GONE);
                }
                break;
            case R.id.expression_btn:
                if (expressionLayout.getVisibility() != View.VISIBLE) {
                    expressionLayout.setVisibility(View.VISIBLE);
                    InputMethodUtils.hideSoftInput(getCurrentFocus());
                } else {
                    expressionLayout.setVisibility(View.GONE);
                }
                break;
        }
    }

    /**
     * Checks run in order and only the first failure is reported; for example, an empty title with
     * 1200 characters of content shows just the title prompt.
     */
    private boolean checkValid() {
        if (mTitleView.getText().length() == 0) {
            PromptUtils.showToast(R.string.please_input_title);
        } else if (mTitleView.getText().length() > MAX_TITLE_LENGTH) {
            PromptUtils.showToast(R.string.title_too_much);
        } else if (mContentView.getText().length() == 0) {
            PromptUtils.showToast(R.string.please_input_content);
        } else if (mContentView.getText().length() > MAX_CONTENT_LENGTH) {
            PromptUtils.showToast(R.string.content_too_much);
        } else {
            return true;
        }
        return false;
    }

    private void commit(String code) {
        // Only the content is filtered by user level; the title is sent exactly as typed.
        String filteredContent = EmoticonUtils.filterByUserLevel(mContentView.getText().toString());
        FamilyAPI.addTopic(UserUtils.getAccessToken(), mFamilyId, mTitleView.getText().toString(), filteredContent, code).enqueue(new RequestCallback<BaseResult>() {
            @Override
            public void onRequestSuccess(BaseResult result) {
                if (ActivityManager.getInstance().isResumedActivity(FamilyAddTopicActivity.this)) {
                    // Uses the same FAMILY_NEW_COMMENT_REPLY key as the reply screen, so the same
                    // observers react to new topics and new replies.
                    DataChangeNotification.getInstance().notifyDataChanged(IssueKey.FAMILY_NEW_COMMENT_REPLY);
                    // Bumps the cached topic count by one so the family shows the new topic
                    // without fetching again. It is skipped without a cached family with data. Example: a
                    // count of 7 becomes 8.
                    FamilyInfoResult familyInfoResult = Cache.getMyFamily();
                    if (familyInfoResult != null && familyInfoResult.getData() != null) {
                        long increment = familyInfoResult.getData().getTopicCount() + 1;
                        familyInfoResult.getData().setTopicCount(increment);
                        Cache.setMyFamily(familyInfoResult);
                    }
                    PromptUtils.showToast(R.string.commit_success);
                    InputMethodUtils.hideSoftInput(getCurrentFocus());
                    finish();
                }
                PromptUtils.dismissLoading();
            }

            @Override
            public void onRequestFailure(BaseResult result) {
                // The auth code and permission toasts show even when the activity is not resumed;
                // the generic network error toasts only while it is resumed.
                if (result.getCode() == ResultCode.AUTH_CODE_ERROR.getCode()) {
                    PromptUtils.showToast(R.string.auth_code_error);
                } else if (result.getCode() == ResultCode.ERROR_AUTHENTICATION.getCode()) {
                    PromptUtils.showToast(R.string.permission_denied);
                } else {
                    if (ActivityManager.getInstance().isResumedActivity(FamilyAddTopicActivity.this)) {
                        PromptUtils.showToast(R.string.internet_error);
                    }
                }
                // Dismissed in every failure branch, matching the success path, so the loading
                // prompt never stays up.
                PromptUtils.dismissLoading();
            }
        });
    }
}

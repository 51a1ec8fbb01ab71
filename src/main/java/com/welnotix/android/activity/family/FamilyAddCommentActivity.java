/*
 * Posts a reply to a topic whose id and title arrive as intent extras. The commit button checks
 * the text length (1 to 500) and then opens an auth code dialog. The confirmed code comes back
 * through the AUTH_CODE_CONFIRM command, which the command map sends to onAuthCodeConfirmed by
 * name; that method shows a loading prompt and sends the comment. The loading prompt is dismissed
 * whatever the request outcome.
 */
package com.welnotix.android.activity.family;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.welnotix.android.R;
import com.welnotix.android.activity.base.BaseSlideClosableActivity;
import com.welnotix.android.cloudapi.FamilyAPI;
import com.welnotix.android.cloudapi.ResultCode;
import com.welnotix.android.framework.base.ActivityManager;
import com.welnotix.android.framework.control.observer.DataChangeNotification;
import com.welnotix.android.framework.control.observer.IssueKey;
import com.welnotix.android.framework.modules.CommandID;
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
 * 回复评论
 *
 */
public class FamilyAddCommentActivity extends BaseSlideClosableActivity implements
        View.OnClickListener {

    /**
     * Used both as the validation cap and as the expression panel's grid value.
     */
    private static final int MAX_COMMENT_LENGTH = 500;
    private String mTopicId;
    private EditText mContentView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.family_add_comment);
        this.mTopicId = getIntent().getStringExtra("topic_id");
        final String topicTitle = getIntent().getStringExtra("topic_title");
        // A missing topic_title extra is concatenated as the text "null".
        this.getActionBarController().setTitle(getString(R.string.reply) + " " + topicTitle);
        this.mContentView = (EditText) this.findViewById(R.id.family_add_common_content);

        this.findViewById(R.id.btn_commit).setOnClickListener(this);
        this.findViewById(R.id.expression_btn).setOnClickListener(this);
        ExpressionPanel expressionPanel = (ExpressionPanel) findViewById(R.id.expression_layout);
        expressionPanel.bindEditText(mContentView);
        expressionPanel.setGridValue(MAX_COMMENT_LENGTH);
    }

    @Override
    protected void onLoadCommandMap(Map<CommandID, Method> map) throws NoSuchMethodException {
        // The string must match the public method name exactly; renaming onAuthCodeConfirmed
        // without changing it breaks the lookup.
        CommandMapBuilder.of(this, map).register(CommandID.AUTH_CODE_CONFIRM, "onAuthCodeConfirmed");
    }

    /**
     * Reached only by reflection through the command map, which is why the unused warning is
     * suppressed.
     */
    @SuppressWarnings("unused")
    public void onAuthCodeConfirmed(String code) {
        PromptUtils.showLoading(this, getString(R.string.committing));
        commit(code);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_commit:
                // Nothing is sent here; the request goes out only once the dialog's code comes
                // back through onAuthCodeConfirmed.
                if (checkValid())
                    new AuthCodeInputDialog(this).useSubmitText().show();
                break;
            case R.id.expression_btn:
                View expressionLayout = findViewById(R.id.expression_layout);
                // Opening the panel hides the soft keyboard so the two don't cover the screen
                // together; closing it leaves the keyboard as it is.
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
     * Counts characters in the editable text; an empty field or one of, for example, 501
     * characters shows a toast and returns false, and only 1 to 500 passes.
     */
    private boolean checkValid() {
        if (mContentView.getText().length() == 0) {
            PromptUtils.showToast(R.string.please_input_content);
        } else if (mContentView.getText().length() > MAX_COMMENT_LENGTH) {
            PromptUtils.showToast(R.string.comment_too_much);
        } else {
            return true;
        }
        return false;
    }

    @Override
    public void finish() {
        super.finish();
        // Runs after super.finish, using whichever view still holds focus, so the keyboard does
        // not stay open over the previous screen.
        InputMethodUtils.hideSoftInput(getCurrentFocus());
    }

    private void commit(String code) {
        // Only the text sent is filtered by the user's level; the text in the field stays as
        // typed.
        String fileteredContent = EmoticonUtils.filterByUserLevel(mContentView.getText().toString());
        FamilyAPI.addComment(UserUtils.getAccessToken(), this.mTopicId, fileteredContent, code).enqueue(new RequestCallback<BaseResult>() {
            @Override
            public void onRequestSuccess(BaseResult result) {
                // If the activity is no longer resumed, the comment still posts, but no toast,
                // notification or finish follows; only the loading prompt is dismissed.
                if (ActivityManager.getInstance().isResumedActivity(FamilyAddCommentActivity.this)) {
                    PromptUtils.showToast(R.string.commit_success);
                    DataChangeNotification.getInstance().notifyDataChanged(IssueKey.FAMILY_NEW_COMMENT_REPLY);
                    finish();
                }
                PromptUtils.dismissLoading();

            }

            @Override
            public void onRequestFailure(BaseResult result) {
                // An auth code error toast shows even when the activity is not resumed; other
                // failures only toast while it is resumed.
                if (result.getCode() == ResultCode.AUTH_CODE_ERROR.getCode()) {
                    PromptUtils.showToast(R.string.auth_code_error);
                } else {
                    if (ActivityManager.getInstance().isResumedActivity(FamilyAddCommentActivity.this)) {
                        PromptUtils.showToast(R.string.internet_error);
                    }
                }
                PromptUtils.dismissLoading();
            }
        });
    }
}

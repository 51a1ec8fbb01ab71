/*
 * Posts a reply to a family comment, gated by a verification code. The comment id and the name
 * being replied to arrive as intent extras. The commit button checks the length and opens an
 * AuthCodeInputDialog, whose confirmation comes back through the command map as
 * onAuthCodeConfirmed; that method shows loading and calls commit with the code. commit filters
 * emoticons by user level and sends the reply, and if the screen is still in front it announces
 * FAMILY_NEW_COMMENT_REPLY through DataChangeNotification and closes. An emoticon panel bound to
 * the same edit box can be toggled from the expression button.
 */
package com.welnotix.android.activity.family;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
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

public class FamilyReplyCommentActivity extends BaseSlideClosableActivity implements OnClickListener {


    private EditText mContentView;
    /**
     * Target comment id, taken from the comment_id extra and sent with the reply.
     */
    private String mCommentId;
    /**
     * Upper bound checked in checkValid; the same value is also passed to the emoticon panel's
     * setGridValue.
     */
    private static final int MAX_COMMENT_LENGTH = 500;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.family_add_comment);
        Intent intent = getIntent();
        mCommentId = intent.getStringExtra("comment_id");
        String replyUser = intent.getStringExtra("reply_user");
        getActionBarController().setTitle((CharSequence) (getString(R.string.reply) + " " + replyUser));
        mContentView = (EditText) findViewById(R.id.family_add_common_content);
        findViewById(R.id.expression_btn).setOnClickListener(this);
        findViewById(R.id.btn_commit).setOnClickListener(this);
        ExpressionPanel expressionPanel = (ExpressionPanel) findViewById(R.id.expression_layout);
        expressionPanel.bindEditText(mContentView);
        expressionPanel.setGridValue(MAX_COMMENT_LENGTH);
    }

    @Override
    protected void onLoadCommandMap(Map<CommandID, Method> commandMap) throws NoSuchMethodException {
        // The handler is registered by method name, so renaming onAuthCodeConfirmed needs the same
        // change in this string. A name that cannot be found surfaces as NoSuchMethodException.
        CommandMapBuilder.of(this, commandMap).register(CommandID.AUTH_CODE_CONFIRM, "onAuthCodeConfirmed");
    }

    /**
     * Receives the code typed into the dialog. Loading is shown here because commit does not show
     * it.
     */
    public void onAuthCodeConfirmed(final String authCode) {
        PromptUtils.showLoading(this, getString(R.string.committing));
        commit(authCode);
    }


    @Override
    public void finish() {
        // Hides the keyboard for whichever view has focus after finishing, so this also runs when
        // a successful reply calls finish.
        super.finish();
        //隐藏软键盘
        InputMethodUtils.hideSoftInput(getCurrentFocus());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.expression_btn:
                View view = findViewById(R.id.expression_layout);
                // Showing the panel hides the keyboard; hiding the panel does not bring the
                // keyboard back.
                if (view.getVisibility() != View.VISIBLE) {
                    view.setVisibility(View.VISIBLE);
                    //隐藏软键盘
                    InputMethodUtils.hideSoftInput(getCurrentFocus());
                } else {
                    view.setVisibility(View.GONE);
                }
                break;
            case R.id.btn_commit:
                // No break follows this case, so it falls into default, which only breaks.
                if (checkValid()) {
                    new AuthCodeInputDialog(this).useSubmitText().show();
                }
            default:
                break;
        }
    }

    private boolean checkValid() {
        boolean result = false;
        // Measures the raw text before emoticon filtering: a length of 0 shows the input prompt,
        // 501 shows the too-long prompt, and 1 to 500 pass.
        if (mContentView.getText().length() == 0) {
            PromptUtils.showToast(R.string.please_input_content);
        } else if (mContentView.getText().length() > MAX_COMMENT_LENGTH) {
            PromptUtils.showToast(R.string.comment_too_much);
        } else {
            result = true;
        }
        return result;
    }

    private void commit(String code) {

        // The text is filtered by the user's level before sending, so what is sent can differ from
        // what checkValid measured.
        String content = EmoticonUtils.filterByUserLevel(mContentView.getText().toString());

        FamilyAPI.replyComment(UserUtils.getAccessToken(),mCommentId, content, code).enqueue(
                new RequestCallback<BaseResult>() {
                    @Override
                    public void onRequestSuccess(BaseResult result) {
                        // If the user has left the screen, the success toast, the change notice
                        // and finish are all skipped; the loading is dismissed either way.
                        if (ActivityManager.getInstance().isResumedActivity(FamilyReplyCommentActivity.this)) {
                            PromptUtils.showToast(R.string.commit_success);
                            DataChangeNotification.getInstance().notifyDataChanged(IssueKey.FAMILY_NEW_COMMENT_REPLY);
                            finish();
                        }
                        PromptUtils.dismissLoading();
                    }

                    @Override
                    public void onRequestFailure(BaseResult result) {
                        // A wrong code is reported even when the screen is not in front; other
                        // failures show a network toast only while the screen is resumed.
                        if (result.getCode() == ResultCode.AUTH_CODE_ERROR.getCode()) {
                            PromptUtils.showToast(R.string.auth_code_error);
                        } else if(ActivityManager.getInstance().isResumedActivity(FamilyReplyCommentActivity.this)) {
                            PromptUtils.showToast(R.string.internet_error);
                        }
                        PromptUtils.dismissLoading();
                    }
                });
    }
}

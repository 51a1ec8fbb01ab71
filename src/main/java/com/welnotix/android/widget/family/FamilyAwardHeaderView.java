/*
 * Shows a form for sending gift packs to a family member by user ID and amount, plus a counter of
 * packs still in the bag. An input checker, using the same validators without toasts, enables or
 * disables the send button as either field changes. On click the fields are checked again with
 * toasts, and a FamilyAPI request is sent only when an access token exists. On success the local
 * bag count drops by the amount sent and the resumed activity is asked to refresh if it supports
 * that.
 */
package com.welnotix.android.widget.family;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welnotix.android.R;
import com.welnotix.android.cloudapi.FamilyAPI;
import com.welnotix.android.framework.base.ActivityManager;
import com.welnotix.android.framework.utils.AppUtils;
import com.welnotix.android.framework.utils.InputMethodUtils;
import com.welnotix.android.framework.utils.PromptUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.sdk.lib.request.BaseResult;
import com.welnotix.android.sdk.lib.request.RequestCallback;
import com.welnotix.android.widget.common.refresh.ZrcListView;

/**
 * Header of the Award List
 *
 */
public class FamilyAwardHeaderView extends LinearLayout {
    private EditText userIdInput;
    private EditText awardNumInput;
    /**
     * Upper limit for the gift amount. It stays 0 until setBagCount runs, so every amount fails
     * validation before then.
     */
    private int bagCount;
    private Button sendButton;

    public FamilyAwardHeaderView(Context context) {
        super(context);
        initView(context);
    }

    public FamilyAwardHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(final Context context) {
        inflate(context, R.layout.family_award_header, this);

        sendButton = (Button) this.findViewById(R.id.btn_award_family_member);
        userIdInput = (EditText) this.findViewById(R.id.txt_award_user_id);
        awardNumInput = (EditText) this.findViewById(R.id.txt_award_num);

        // Silent check that drives the send button's enabled state while the user types. showToast
        // is false so that editing never raises prompts.
        final InputMethodUtils.InputChecker checker = new InputMethodUtils.InputChecker() {
            @Override
            public boolean isValid() {
                String userId = userIdInput.getText().toString();
                String num  = awardNumInput.getText().toString();

                return isValidUserId(userId, false) && isValidGiftCount(num, false);
            }
        };
        InputMethodUtils.bindApplyButtonState(sendButton, checker, userIdInput, awardNumInput);

        sendButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                final String userId = userIdInput.getText().toString();
                final String num  = awardNumInput.getText().toString();

                // Runs the same checks with toasts so the user sees why nothing was sent. Without
                // an access token the click does nothing.
                if (isValidUserId(userId, true) && isValidGiftCount(num, true)){
                    if(UserUtils.hasAccessToken()) {
                        final int count = Integer.parseInt(num);
                        FamilyAPI.awardFamilyMember(UserUtils.getAccessToken(),
                                Long.parseLong(userId), count).execute(new RequestCallback<BaseResult>() {

                            @Override
                            public void onRequestSuccess(BaseResult result) {
                                PromptUtils.showToast("赠送成功");
                                // Subtracts the sent amount locally instead of reloading.
                                // setBagCount clamps at 0, so a bag of 5 minus 7 would show 0, not
                                // -2.
                                setBagCount(bagCount - count);

                                Activity activity = ActivityManager.getInstance().getResumedActivity();
                                if(activity instanceof ZrcListView.OnRefreshStartListener) {
                                    ((ZrcListView.OnRefreshStartListener) activity).onRefreshStart();
                                }
                            }

                            @Override
                            public void onRequestFailure(BaseResult result) {
                                // A generic failure toast appears only when AppUtils did not
                                // already handle the result code.
                                if(!AppUtils.handleResultCode(result.getCode())) {
                                    PromptUtils.showToast("赠送失败");
                                }
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Accepts only a string that parses to a positive long. "123" passes; "0" and "-5" fail the
     * sign check; "", "abc" and values beyond the long range throw NumberFormatException and fail.
     * It is static because it reads no instance state.
     */
    private static boolean isValidUserId(String userId, boolean showToast) {
        try {
            if(Long.parseLong(userId) > 0) {
                return true;
            } else {
                if(showToast) {
                    PromptUtils.showToast("请输入有效的用户ID");
                }
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
            if(showToast) {
                PromptUtils.showToast("请输入有效的用户ID");
            }
        }
        return false;
    }

    /**
     * Accepts an int from 1 to bagCount inclusive. With bagCount 3, "3" passes, while "4" and "0"
     * fail; non-numeric or int-overflowing input throws and also fails.
     */
    private boolean isValidGiftCount(String num, boolean showToast) {
        try {
            int count = Integer.parseInt(num);
            if(count > 0 && count <= bagCount) {
                return true;
            } else {
                if(showToast) {
                    PromptUtils.showToast("请输入有效的礼包数量");
                }
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
            if (showToast) {
                PromptUtils.showToast("请输入有效的礼包数量");
            }
        }

        return false;
    }

    /**
     * Stores the count clamped to zero or more and displays it. Concatenating with "" selects
     * setText(CharSequence), since setText(int) would treat the number as a string resource id.
     */
    public final void setBagCount(int count) {
        bagCount = Math.max(count, 0);
        ((TextView)this.findViewById(R.id.txt_family_award_bag_count)).setText(""+bagCount);
    }
}

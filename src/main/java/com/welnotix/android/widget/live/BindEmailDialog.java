/*
 * Shows a dialog where the user types an email address, has it checked with the server as they
 * type, and binds it to the account on confirm. The text watcher sets two flags, emailAvailable
 * and emailExists, from the result of the latest check. The confirm listener reads them and either
 * calls bindEmail or shows a matching error toast. A successful bind closes the dialog and opens
 * MobileLiveActivity in live-show mode for the user's own room.
 */
package com.welnotix.android.widget.live;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.welnotix.android.R;
import com.welnotix.android.activity.mobile.show.MobileLiveActivity;
import com.welnotix.android.cloudapi.ResultCode;
import com.welnotix.android.cloudapi.UserSystemAPI;
import com.welnotix.android.framework.control.command.Command;
import com.welnotix.android.framework.control.command.CommandCenter;
import com.welnotix.android.framework.modules.CommandID;
import com.welnotix.android.framework.utils.InputMethodUtils;
import com.welnotix.android.framework.utils.PromptUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.framework.widget.dialog.StandardDialog;
import com.welnotix.android.sdk.lib.request.BaseResult;
import com.welnotix.android.sdk.lib.request.RequestCallback;
import com.welnotix.android.sdk.lib.util.StringUtils;
import com.umeng.analytics.MobclickAgent;

public class BindEmailDialog extends StandardDialog {
	//Asks for an email to bind, then starts the mobile live show
	

    EditText emailInput;
    /**
     * Kept separately because the success path starts an activity from it and casts it to Activity
     * for the transition, so the dialog must be created with an Activity context.
     */
    Context activityContext;
    /**
     * This is set only when a check fails with REGISTER_EMAIL_EXIST, and it is cleared whenever the
     * text changes.
     */
    boolean emailExists = false;
    /**
     * Set by the server check for the typed address. Only well-formed addresses are checked, and it
     * is cleared whenever the text changes.
     */
    boolean emailAvailable = false;
    public BindEmailDialog(Context context) {
        super(context);
        activityContext=context;
    }

    @Override
    public void show() {
        // The content view is built and its listeners attached on every show, so each call
        // inflates a fresh layout and adds new listeners.
        final Context context = getContext();
        // Called before the confirm listener is set, and that listener calls dismiss() itself only
        // after a successful bind.
        disableDismissOnConfirm();

        View rootView = View.inflate(context, R.layout.layout_setting_nickname, null);
        String hintText = context.getString(R.string.perfect_text_email_num_hint);
        String perfectEmailTitle = context.getString(R.string.bind_email_title);
        TextView titleView = (TextView) rootView.findViewById(R.id.id_nickname_title);
        titleView.setText(perfectEmailTitle);
        emailInput = (EditText) rootView.findViewById(R.id.id_new_nickname_edittext);
        // Text is limited to 30 characters as it is typed, so a 31st character is rejected.
        InputFilter[] filters = {new InputFilter.LengthFilter(30)};
        emailInput.setFilters(filters);
        emailInput.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        emailInput.setHint(hintText);

        setCustomContent(rootView);

        emailInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                final String newEmail =emailInput.getText().toString();
                // Both flags are cleared on every edit, so confirm treats an address as available
                // only after a check for exactly the current text has succeeded.
                emailAvailable = false;
                emailExists = false;
                // Malformed text sends no request and leaves both flags false, so confirm then
                // shows the format error.
                if (StringUtils.isValidEmail(newEmail)) {
                    UserSystemAPI.checkEmail(newEmail).enqueue(new RequestCallback<BaseResult>() {
                        @Override
                        public void onRequestSuccess(BaseResult result) {
                            if (!newEmail.equals(emailInput.getText().toString())) {
                                return;
                            }
                            emailAvailable = true;
                        }

                        @Override
                        public void onRequestFailure(BaseResult result) {
                            if (!newEmail.equals(emailInput.getText().toString())) {
                                return;
                            }
                            emailAvailable = false;
                            // Only the server's email-exists code marks the address as taken;
                            // other failures just leave emailAvailable false.
                            if (result.getCode() == ResultCode.REGISTER_EMAIL_EXIST.getCode()) {
                                emailExists = true;
                            }
                        }
                    });
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        setConfirmClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // While a check is still pending emailAvailable is false, so a tap at that point
                // shows the format error instead of binding.
                if (emailAvailable) {
                    final String newEmail = emailInput.getText().toString();
                    UserSystemAPI.bindEmail(UserUtils.getAccessToken(), newEmail).enqueue(new RequestCallback<BaseResult>() {
                        @Override
                        public void onRequestSuccess(BaseResult result) {
                            InputMethodUtils.hideSoftInput(emailInput);
                            dismiss();
                            
                            // The live screen opens in show mode for the user's own room, with the
                            // user id passed as room_id, and FLAG_ACTIVITY_NEW_TASK allows
                            // starting it from the stored context.
                            Intent intent = new Intent(activityContext, MobileLiveActivity.class);
                    		intent.putExtra("INTENT_KEY_LIVE_SHOW_MODE", true);
                    		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    		intent.putExtra("room_id", UserUtils.getUserId());
                    		
                    		activityContext.startActivity(intent);
                    		((Activity)activityContext).overridePendingTransition(R.anim.v5_dialog_enter, 0);
                    		// Records an analytics event for starting a mobile live show.
                    		MobclickAgent.onEvent(activityContext, "进行手机直播", "开始直播");
                    		
                    		// For users who are not stars, a fresh user-info request is sent
                    		// through the command center after binding.
                    		if (!UserUtils.isStar()) {
                    			CommandCenter.getInstance().execute(new Command(CommandID.REQUEST_USER_INFO));
                    		}
                   
                        }

                        @Override
                        public void onRequestFailure(BaseResult result) {
                            PromptUtils.showToast(R.string.bind_email_error);
                        }
                    });
                }else{
                    // The two failure toasts tell a taken address apart from one that is malformed
                    // or not yet confirmed by a check.
                    if (emailExists) {
                        PromptUtils.showToast(R.string.email_used_txt);
                    } else {
                        PromptUtils.showToast(R.string.perfect_text_email_error_txt);
                    }
                }
            }
        });
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // However the dialog closes, the soft keyboard for the field is hidden.
                InputMethodUtils.hideSoftInput(emailInput);
            }
        });
        super.show();
    }
}

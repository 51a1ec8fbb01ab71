/*
 * Shows a bottom-anchored, full-width sheet offering QQ login or the regular login screen. The
 * constructor sizes the window from the host Activity's display and wires both button layouts to
 * onClick, which starts the chosen flow and dismisses. setLoginDesc can replace the description
 * text after construction.
 */
package com.welnotix.android.widget.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.welnotix.android.R;
import com.welnotix.android.framework.control.command.Command;
import com.welnotix.android.framework.control.command.CommandCenter;
import com.welnotix.android.framework.modules.CommandID;
import com.welnotix.android.framework.support.umeng.UmengConfig;
import com.welnotix.android.framework.utils.AppUtils;
import com.welnotix.android.framework.utils.PromptUtils;
import com.welnotix.android.framework.widget.dialog.BaseDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

/**
 * 功能描述:登录选择提示框
 */
public class LoginSelectorDialog extends BaseDialog implements View.OnClickListener {
    /**
     * Kept as passed in, for the analytics event, the loading prompt and the login launches in
     * onClick.
     */
    private Context context;
    private TextView loginDesc;

    public LoginSelectorDialog(Context context) {
        super(context, R.layout.fragment_fast_login);
        this.context = context;
        WindowManager wm = null;
        // The context must be an Activity or a ContextWrapper whose base context is an Activity;
        // anything else fails with a ClassCastException.
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            wm = activity.getWindowManager();
        } else {
            Activity activity = (Activity) ((ContextWrapper) context).getBaseContext();
            wm = activity.getWindowManager();
        }
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        Display d = wm.getDefaultDisplay(); // 获取屏幕宽、高用

        // The width matches the default display's full width; the height is left as the layout
        // gives it.
        lp.width = d.getWidth(); // 宽度
        dialogWindow.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        dialogWindow.setAttributes(lp);
        
        dialogWindow.setWindowAnimations(R.style.AnimationDialog);
        
        loginDesc = (TextView)findViewById(R.id.login_desc);
        loginDesc.setTextColor(this.getContext().getResources().getColor(R.color.black_color));

        TextView qqButton = (TextView)findViewById(R.id.id_qq_login_button);

        qqButton.setTextColor(context.getResources().getColor(R.color.white));
        findViewById(R.id.id_qq_login_button_layout).setOnClickListener(this);

        TextView loginButton = (TextView)findViewById(R.id.id_login_btn);
        loginButton.setTextColor(context.getResources().getColor(R.color.white));
        findViewById(R.id.id_login_btn_layout).setOnClickListener(this);

    }

    public final void setLoginDesc(String str){
        loginDesc.setText(str);
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        // QQ path: records an analytics event with default-action state and QQ source, shows a
        // loading prompt, then runs the QQ_LOGIN command with this context.
        if (viewId == R.id.id_qq_login_button_layout) {
            HashMap<String, String> mark = new HashMap<String, String>();
            mark.put("用户登录状态", "默认操作");
            mark.put("用户来自", UmengConfig.UserSource.QQ.getLabel());
            MobclickAgent.onEvent(context, "用户登录注册状态", mark);
            PromptUtils.showLoading(context, context.getString(R.string.doing_login));
            CommandCenter.getInstance().execute(new Command(CommandID.QQ_LOGIN, context));
        } else if (viewId == R.id.id_login_btn_layout) {
            AppUtils.startLoginActivity(context);
        }

        // Runs for every click, including clicks on views other than the two buttons.
        this.dismiss();
    }
}

/*
 * Bottom-docked login prompt dialog that spans the screen width and stays open on taps outside it.
 * Its constructor wires three buttons: one just closes it, one starts a QQ login through the
 * shared command center, and one opens the app's own login screen. Both login buttons log the same
 * analytics event, differing only in the user source label, and each button ends by dismissing the
 * dialog.
 */
package com.welnotix.android.widget.live;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.welnotix.android.R;
import com.welnotix.android.activity.user.account.LoginActivity;
import com.welnotix.android.framework.control.command.Command;
import com.welnotix.android.framework.control.command.CommandCenter;
import com.welnotix.android.framework.modules.CommandID;
import com.welnotix.android.framework.support.umeng.UmengConfig;
import com.welnotix.android.framework.utils.PromptUtils;
import com.welnotix.android.framework.widget.dialog.BaseDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class TagPromptDialog extends BaseDialog {

    /**
     * Kept so the click listeners can show the loading prompt, run the login command, log
     * analytics and start the activity after construction.
     */
    private Context context;

    public TagPromptDialog(Context context) {
        super(context, R.layout.layout_tag_prompt_dialog, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
        this.context = context;
        setCanceledOnTouchOutside(false);

        findViewById(R.id.id_close_dialog).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TagPromptDialog.this.dismiss();
            }
        });
        //QQ登录
        findViewById(R.id.id_left_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The loading prompt is shown before the login command runs and is not hidden in
                // this handler; the dialog is dismissed right after, so the prompt outlives it.
                PromptUtils.showLoading(TagPromptDialog.this.context, TagPromptDialog.this.context.getString(R.string.doing_login));
                CommandCenter.getInstance().execute(new Command(CommandID.QQ_LOGIN, TagPromptDialog.this.context));
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("用户登录状态", "默认操作");
                map.put("用户来自", UmengConfig.UserSource.QQ.getLabel());
                MobclickAgent.onEvent(TagPromptDialog.this.context, "用户登录注册状态", map);
                TagPromptDialog.this.dismiss();

            }
        });
        findViewById(R.id.id_right_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("用户登录状态", "默认操作");
                map.put("用户来自", UmengConfig.UserSource.OFFICIAL.getLabel());
                MobclickAgent.onEvent(TagPromptDialog.this.context, "用户登录注册状态", map);
                // The event is logged before the login screen starts, matching the order of the QQ
                // branch; the dialog then closes, leaving the login screen on top.
                TagPromptDialog.this.context.startActivity(new Intent(TagPromptDialog.this.context, LoginActivity.class));
                TagPromptDialog.this.dismiss();
            }
        });

    }


}

package com.welnotix.android.activity.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welnotix.android.activity.base.BaseSlideClosableActivity;
import com.welnotix.android.framework.utils.DisplayUtils;
import com.welnotix.android.framework.utils.PromptUtils;
import com.welnotix.android.utils.VersionUtils;

/**
 * 关于与帮助: the installed version, a manual update check and the help centre.
 */
public class AboutActivity extends BaseSlideClosableActivity implements View.OnClickListener {

    /**
     * Told by VersionUtils.checkVersion whether the server offers a higher version than this one.
     */
    public interface Callback {

        void onCheckResult(boolean hasNewVersion);
    }

    private TextView mCheckUpdateView;
    private TextView mHelpView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        TextView versionView = createRow("当前版本  " + VersionUtils.getVersionName(this));
        versionView.setGravity(Gravity.CENTER);
        content.addView(versionView);
        mCheckUpdateView = createRow("检查更新");
        mCheckUpdateView.setOnClickListener(this);
        content.addView(mCheckUpdateView);
        mHelpView = createRow("帮助中心");
        mHelpView.setOnClickListener(this);
        content.addView(mHelpView);
        setContentView(content);
        getActionBarController().setTitle("关于与帮助");
    }

    private TextView createRow(String text) {
        TextView row = new TextView(this);
        int padding = DisplayUtils.dpToPx(15);
        row.setPadding(padding, padding, padding, padding);
        row.setText(text);
        row.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        return row;
    }

    @Override
    public void onClick(View v) {
        if (v == mCheckUpdateView) {
            // A newer version opens the update screen; otherwise the user is told this one is current.
            VersionUtils.checkVersion(this, true, true, new Callback() {

                @Override
                public void onCheckResult(boolean hasNewVersion) {
                    if (!hasNewVersion) {
                        PromptUtils.showToast("当前已是最新版本");
                    }
                }
            });
        } else if (v == mHelpView) {
            startActivity(new Intent(this, HelpActivity.class));
        }
    }
}

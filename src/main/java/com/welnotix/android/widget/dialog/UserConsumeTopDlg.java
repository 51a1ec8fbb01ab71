/*
 * Shows a ranking notice in one of two modes fixed at construction: a rank-change view for
 * USER_CONSUME_30_100_TOP and a previous-month view for USER_CONSUME_30_TOP. The constructor binds
 * the views and fills the text for its mode. For the rank-change mode, setRank and setLastRank
 * feed show(), which rewrites the title and picks rise, drop or unchanged text from the two
 * values. show() also stores the current time under a key built from the user id. Both buttons
 * dismiss the dialog. The enter button reads the type stored in its tag and, for a logged-in user
 * whose rich-list config loads, opens BannerActivity with a URL built from that config.
 */
package com.welnotix.android.widget.dialog;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.welnotix.android.R;
import com.welnotix.android.activity.BannerActivity;
import com.welnotix.android.framework.storage.environment.Preferences;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.framework.widget.dialog.BaseDialog;
import com.welnotix.android.utils.PropertyConfigUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * 贵族30榜 前100榜的对话框
 */
public class UserConsumeTopDlg extends BaseDialog implements View.OnClickListener {
    /**
     * Fixed at construction; it chooses the text filled by the constructor and show(), and through
     * the button tag it chooses the first URL flag in onClick.
     */
    private Type mType;
    /**
     * Current rank put into the rank-change title; it stays 0 until setRank is called.
     */
    private int rank;
    /**
     * Rank that show() compares against; 0 is read as having had no place.
     */
    private int lastRank;
    private TextView tipsView;
    private TextView titleView;
    private TextView infoView;
    private Button enterButton;

    public enum Type {
        /** 贵族前100榜 **/
        USER_CONSUME_30_100_TOP,
        /** 贵族前30榜 **/
        USER_CONSUME_30_TOP
    }

    public final void setRank(int rank) {
        this.rank = rank;
    }

    public final void setLastRank(int last_rank) {
        this.lastRank = last_rank;
    }

    public UserConsumeTopDlg(Context context, Type mType) {
        super(context, R.layout.user_consume_top_dlg);
        this.setCanceledOnTouchOutside(false);
        this.mType = mType;
        titleView = (TextView) findViewById(R.id.user_consume_title);
        infoView = (TextView) findViewById(R.id.user_consume_info);
        enterButton = (Button) findViewById(R.id.id_btn_enter_consume_top_webpage);
        enterButton.setOnClickListener(this);
        findViewById(R.id.close_btn).setOnClickListener(this);
        tipsView = (TextView) findViewById(R.id.user_consume_tips);
        // The type is also stored as the enter button's tag, so onClick branches on the clicked
        // view rather than on mType.
        if (mType.equals(Type.USER_CONSUME_30_100_TOP)) {
            // show() sets this title again from the rank given later through setRank.
            titleView.setText(getContext().getString(R.string.user_consume_top_bank_detail, rank));
            infoView.setText(getContext().getString(R.string.current_rank_not_change));
            enterButton.setText(getContext().getString(R.string.user_consume_top_btn_enter_webpage));
            enterButton.setTag(Type.USER_CONSUME_30_100_TOP);
            tipsView.setVisibility(View.GONE);
        } else if (mType.equals(Type.USER_CONSUME_30_TOP)) {
            // The month is taken from one month back; Calendar.add rolls the year back when
            // needed, so in January the result is month 12.
            Calendar cal = Calendar.getInstance();
            cal.add(Calendar.MONTH, -1);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
            sdf.format(cal.getTime());
            // Characters 4 and 5 of the yyyyMMdd text are the two-digit month, and parsing drops a
            // leading zero, so 03 becomes 3.
            int month = Integer.valueOf(sdf.format(cal.getTime()).substring(4, 6)).intValue();
            titleView.setText(getContext().getString(R.string.user_consume_top_bank_1, month));
            infoView.setText(getContext().getString(R.string.user_consume_top_30_memeber));
            enterButton.setText(getContext().getString(R.string.user_consume_top_btn_complete_info));
            enterButton.setTag(Type.USER_CONSUME_30_TOP);
            // The tips line is visible only in this mode.
            tipsView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void show() {
        // 只有打开了dlg才标识为显示过次tuhaodlg
        Preferences.edit().putLong("tuhao_top_30_dlg_show_time" + UserUtils.getUserId(), System.currentTimeMillis()).commit();
        if (mType.equals(Type.USER_CONSUME_30_100_TOP)) {
            titleView.setText(getContext().getString(R.string.user_consume_top_bank_detail, rank));
            // If neither setter was called, both values are 0 and the unchanged text appears. A
            // lastRank of 0 means no place at the start of the day, so any place now is a rise.
            if (rank < lastRank || (lastRank == 0 && rank > 0)) {
                // Lower numbers are better places. lastRank 12 with rank 5 shows a rise, and
                // lastRank 0 with rank 40 also shows a rise.
                infoView.setText(getContext().getString(R.string.current_rank_up));
            } else if (rank > lastRank) {
                // This branch needs a nonzero lastRank, because rank above 0 with lastRank 0 was
                // taken above. For example, lastRank 5 with rank 12 shows a drop.
                infoView.setText(getContext().getString(R.string.current_rank_down));
            } else {
                infoView.setText(getContext().getString(R.string.current_rank_not_change));
            }
        }
        super.show();
    }

    /**
     * Overwritten from the rich-list config on every enter click before it is used.
     */
    private String shareTitle;

    private String urlTemplate;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close_btn:
                UserConsumeTopDlg.this.dismiss();
                break;
            case R.id.id_btn_enter_consume_top_webpage:
                // The dialog is dismissed before the checks below, so it closes even when the user
                // is logged out or the config fails to load and nothing opens.
                UserConsumeTopDlg.this.dismiss();
                // The constructor set this tag to the dialog's type.
                final Type tag = (Type) v.getTag();
                if (tag.equals(Type.USER_CONSUME_30_100_TOP)) {
                    if (UserUtils.isLoggedIn()) {
                        final Intent intent = new Intent(getContext(), BannerActivity.class);
                        // Nothing opens if the config load returns false.
                        if (PropertyConfigUtils.loadRichListConfig(getContext())) {
                            shareTitle = PropertyConfigUtils.getRichListTitle(getContext());
                            urlTemplate = PropertyConfigUtils.getRichListUrl(getContext());
                            // The template's placeholders get, in order, this flag, the access
                            // token, a fixed true and the nickname. This branch passes false where
                            // the USER_CONSUME_30_TOP branch passes true.
                            final String targetUrl = String.format(urlTemplate, "false", UserUtils.getAccessToken(), "true",
                                    UserUtils.getUserInfo().getData().getNickName());
                            intent.putExtra("title", shareTitle);
                            intent.putExtra("click_url", targetUrl);
                            getContext().startActivity(intent);
                        }
                    }
                } else if (tag.equals(Type.USER_CONSUME_30_TOP)) {
                    if (UserUtils.isLoggedIn()) {
                        final Intent intent = new Intent(getContext(), BannerActivity.class);
                        if (PropertyConfigUtils.loadRichListConfig(getContext())) {
                            shareTitle = PropertyConfigUtils.getRichListTitle(getContext());
                            urlTemplate = PropertyConfigUtils.getRichListUrl(getContext());
                            final String targetUrl = String.format(urlTemplate, "true", UserUtils.getAccessToken(), "true",
                                    UserUtils.getUserInfo().getData().getNickName());
                            intent.putExtra("title", shareTitle);
                            intent.putExtra("click_url", targetUrl);
                            getContext().startActivity(intent);
                        }
                    }
                }
                break;
            default:
                break;
        }
    }
}

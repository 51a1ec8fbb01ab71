/*
 * Bottom sheet showing the VIP membership price for a fixed 30-day term. When a logged-in user
 * taps buy, it passes the amount to the host context's CallBack.showVipBuyDialog; a logged-out
 * user gets the login dialog instead. The host context has to implement CallBack because the
 * constructor casts it.
 */
package com.welnotix.android.widget.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.welnotix.android.R;
import com.welnotix.android.framework.utils.AppUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.framework.widget.dialog.BaseDialog;
import com.welnotix.android.sdk.lib.util.StringUtils;

public class BuyVipDialog extends BaseDialog implements View.OnClickListener {

    private TextView consumeText;
    private TextView durationText;
    private Context context;
    private CallBack callBack;
    /**
     * Initial value that the constructor always replaces with its argument.
     */
    private int buyAmount = 10000;

    public BuyVipDialog(Context context, int buyAmount) {
        super(context, R.layout.buy_vip_dialog);

        WindowManager windowManager = (context instanceof Activity) ? ((Activity) context).getWindowManager() : ((Activity) ((ContextWrapper) context).getBaseContext()).getWindowManager();
        Window dialogWindow = this.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();

        lp.width = windowManager.getDefaultDisplay().getWidth();
        dialogWindow.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        dialogWindow.setAttributes(lp);
        dialogWindow.setWindowAnimations(R.style.AnimationDialog);
        this.context = context;
        this.callBack = (CallBack) context;

        this.buyAmount = buyAmount;

        this.durationText = (TextView) findViewById(R.id.vip_duration_tv);
        this.consumeText = (TextView) findViewById(R.id.vip_buy_consume_tv);

        this.findViewById(R.id.id_member_center_buy_bt).setOnClickListener(this);

        this.durationText.setText(this.context.getString(R.string.member_duration, "30"));
        // member_buy_consume is filled with the formatted buy amount and a fixed 20000 comparison
        // value.
        String consume = this.context.getString(R.string.member_buy_consume, StringUtils.formatNumber(this.buyAmount), StringUtils.formatNumber(20000L));
        SpannableStringBuilder sBuilder = new SpannableStringBuilder(consume);
        ForegroundColorSpan grayColorSpan = new ForegroundColorSpan(getContext().getResources().getColor(R.color.pay_text_color));
        // The gray span runs from the first full-width opening parenthesis to the end, so the
        // formatted resource text has to contain that character for a valid start index.
        int discountIndex = consume.indexOf("（");
        sBuilder.setSpan(grayColorSpan, discountIndex, sBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        this.consumeText.setText(sBuilder);

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.id_member_center_buy_bt) {
            if (UserUtils.isLoggedIn()) {
                // The purchase itself is left to the host, which receives the amount this dialog
                // was built with.
                callBack.showVipBuyDialog(buyAmount);
            } else {
                AppUtils.showLoginDialog(this.context);
            }
        }
        // Closes on every click, including after handing off to the host or the login dialog.
        this.dismiss();
    }

    public interface CallBack {
        void showVipBuyDialog(int amount);
    }
}

/*
 * Drives a grid of recharge amounts for one PayType: each preset amount gets a text cell, and one
 * more cell at the end can hold an input for a custom amount. The chosen cell is tracked in
 * selectedPosition; clicks and focus change it and re-bind the grid. The chosen amount is
 * published under ISSUE_SELECTED_PAY_AMOUNT through DataChangeNotification, both while the
 * selected preset is bound and whenever the custom input is touched or edited. getView reads the
 * pay type's amounts, so setPayType has to come first.
 */
package com.welnotix.android.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.welnotix.android.R;
import com.welnotix.android.cloudapi.config.PayType;
import com.welnotix.android.framework.control.observer.DataChangeNotification;
import com.welnotix.android.framework.control.observer.IssueKey;
import com.welnotix.android.widget.common.ClearEditText;

public class PayAmountGridAdapter extends BaseAdapter {

    /**
     * 选中的充值金额选项
     */
    private int selectedPosition;

    private PayType payType = null;
    private Context context = null;

    public PayAmountGridAdapter(Context context) {
        this.context = context;
    }

    public final void setPayType(PayType payType) {
        // Each new pay type starts with the second cell, position 1, selected; with a single
        // preset amount that is the trailing cell.
        selectedPosition = 1;
        this.payType = payType;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // One cell per preset amount plus the trailing cell; 5 amounts give 6 cells. With no pay
        // type only that one cell is counted.
        return payType != null ? payType.getAmounts().length + 1 : 1;
    }

    @Override
    public Object getItem(int position) {
        return payType != null ? payType.getAmounts()[position] : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final ViewHolder viewHolder;

        // The holder is stored as the view's tag so recycled views skip the lookups.
        if (convertView == null) {
            convertView = View.inflate(context,
                    R.layout.layout_pay_amount_grid_item,
                    null);
            viewHolder = new ViewHolder();
            viewHolder.amountEdit = (ClearEditText) convertView
                    .findViewById(R.id.amount_et);
            viewHolder.amountText = (TextView) convertView
                    .findViewById(R.id.amount_tv);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Both views of a cell get styled because either may be the one shown.
        if (selectedPosition == position) {
            viewHolder.amountText.setTextColor(context.getResources().getColor(
                    R.color.color_btn_bg));
            viewHolder.amountText.setBackgroundResource(R.drawable.shape_draw_cash_btn);
            viewHolder.amountEdit.setTextColor(context.getResources().getColor(
                    R.color.color_btn_bg));
            viewHolder.amountEdit.setBackgroundResource(R.drawable.shape_draw_cash_btn);
        } else {
            viewHolder.amountText.setTextColor(context.getResources().getColor(
                    R.color.color_no_data_text));
            viewHolder.amountText.setBackgroundResource(R.drawable.shape_round_sign_btn);
            viewHolder.amountEdit.setTextColor(context.getResources().getColor(
                    R.color.color_no_data_text));
            viewHolder.amountEdit.setBackgroundResource(R.drawable.shape_round_sign_btn);
        }

        // For MOBILEPAY and CASHCREDITPAY the trailing cell shows nothing, so only preset amounts
        // can be picked; other types turn it into the custom input.
        if (payType == PayType.MOBILEPAY || payType == PayType.CASHCREDITPAY) {
            viewHolder.amountText.setVisibility(View.VISIBLE);
            viewHolder.amountEdit.setVisibility(View.GONE);
            if (position + 1 == getCount()) {
                viewHolder.amountText.setVisibility(View.GONE);
                viewHolder.amountEdit.setVisibility(View.GONE);
            }
        } else {
            if (position + 1 == getCount()) {
                viewHolder.amountText.setVisibility(View.GONE);
                viewHolder.amountEdit.setVisibility(View.VISIBLE);
            } else {
                viewHolder.amountText.setVisibility(View.VISIBLE);
                viewHolder.amountEdit.setVisibility(View.GONE);
            }
        }

        if (this.payType.getAmounts() != null
                && position < this.payType.getAmounts().length) {
            // A pay type whose index is 5 labels amounts with 美元, every other with 元.
            if (this.payType.getIndex() == 5) {
                viewHolder.amountText.setText(this.payType.getAmounts()[position]
                        + " 美元");
            } else {
                viewHolder.amountText.setText(this.payType.getAmounts()[position]
                        + " 元");
            }
            // The selected preset publishes its amount each time it is bound, so a click that
            // changes selectedPosition and re-binds the grid announces the new amount.
            if (selectedPosition == position) {
                DataChangeNotification.getInstance().notifyObserver(
                        IssueKey.ISSUE_SELECTED_PAY_AMOUNT,
                        this.payType.getAmounts()[position]);
            }
            viewHolder.amountText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PayAmountGridAdapter.this.selectedPosition = position;
                    PayAmountGridAdapter.this.notifyDataSetChanged();
                }
            });
        }

        // The custom cell publishes whatever text it holds, which may be empty.
        viewHolder.amountEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PayAmountGridAdapter.this.selectedPosition = position;
                PayAmountGridAdapter.this.notifyDataSetChanged();

                DataChangeNotification.getInstance().notifyObserver(
                        IssueKey.ISSUE_SELECTED_PAY_AMOUNT,
                        ((EditText) v).getText().toString());
            }
        });

        // Runs on both gaining and losing focus, each time selecting the custom cell and
        // publishing its text.
        viewHolder.amountEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                PayAmountGridAdapter.this.selectedPosition = position;
                PayAmountGridAdapter.this.notifyDataSetChanged();
                DataChangeNotification.getInstance().notifyObserver(
                        IssueKey.ISSUE_SELECTED_PAY_AMOUNT,
                        ((EditText) v).getText().toString());
            }
        });

        // The old watcher is removed before a new one is added so a recycled input does not keep
        // watchers tied to earlier positions.
        if (viewHolder.amountWatcher != null) {
            viewHolder.amountEdit.removeTextChangedListener(viewHolder.amountWatcher);
        }
        viewHolder.amountWatcher = new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                if (s.toString().contains(".")) {
                    // index is the count of characters after the first dot; "12.345" gives 6 - 1 -
                    // 2 = 3, which is cut to "12.34".
                    int index = s.length() - 1 - s.toString().indexOf(".");
                    //如果"."后面的小数位数超过2位数，则截取前两位
                    if (index > 2) {
                        s = s.toString().subSequence(0,
                                s.toString().indexOf(".") + 3);
                        // setText from inside the watcher fires it again with the shortened text,
                        // so the checks rerun on the corrected value.
                        viewHolder.amountEdit.setText(s);
                        viewHolder.amountEdit.setSelection(s.length());
                    }
                }
                //如果"."在起始位置,则起始位置自动补0
                if (s.toString().trim().substring(0).equals(".")) {
                    // A lone "." becomes "0." with the cursor after it.
                    s = "0" + s;
                    viewHolder.amountEdit.setText(s);
                    viewHolder.amountEdit.setSelection(2);
                }

                //如果起始位置为0,且第二位跟的不是".",则无法后续输入
                if (s.toString().startsWith("0")
                        && s.toString().trim().length() > 1) {
                    // A leading 0 may be followed only by a dot; "05" is cut back to "0", so whole
                    // amounts cannot start with 0.
                    if (!s.toString().substring(1, 2).equals(".")) {
                        viewHolder.amountEdit.setText(s.subSequence(0, 1));
                        viewHolder.amountEdit.setSelection(1);
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Every edit, including the rewrites above, publishes the trimmed text as the
                // selected amount.
                String viewText = viewHolder.amountEdit.getText().toString().trim();
                DataChangeNotification.getInstance().notifyObserver(
                        IssueKey.ISSUE_SELECTED_PAY_AMOUNT,
                        viewText);

            }
        };
        viewHolder.amountEdit.addTextChangedListener(viewHolder.amountWatcher);

        return convertView;
    }

    class ViewHolder {
        TextView amountText = null;
        ClearEditText amountEdit = null;
        TextWatcher amountWatcher = null;
    }

}

/*
 * Shows the outcome of one CuteNum lookup: searchCuteNum sends the input to ShopAPI and, in the
 * asynchronous callback, either fills the item row (number, price, buy button) or hides the row
 * and shows a message in failText. The buy button opens a StandardDialog. When an access token
 * exists, its confirm button calls ShopAPI.buyCuteNum and, on success, runs a REQUEST_USER_INFO
 * command. itemLayout and failText are the shared state: each branch that updates them shows at
 * most one of the two, and hideResult hides both. initViews runs in both constructors, so the
 * callbacks always find their views.
 */
package com.welnotix.android.widget.shop;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.welnotix.android.R;
import com.welnotix.android.cloudapi.ResultCode;
import com.welnotix.android.cloudapi.ShopAPI;
import com.welnotix.android.cloudapi.data.CuteNum;
import com.welnotix.android.cloudapi.result.CuteNumListResult;
import com.welnotix.android.framework.control.command.Command;
import com.welnotix.android.framework.control.command.CommandCenter;
import com.welnotix.android.framework.modules.CommandID;
import com.welnotix.android.framework.utils.AppUtils;
import com.welnotix.android.framework.utils.PromptUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.framework.widget.dialog.StandardDialog;
import com.welnotix.android.sdk.lib.request.BaseResult;
import com.welnotix.android.sdk.lib.request.RequestCallback;
import com.welnotix.android.widget.common.RoundView.RoundTextView;

public class CuteNumSearchResultView extends FrameLayout {

    /**
     * Filled only on the for-sale branch of searchCuteNum: numText gets the id as text and
     * priceText gets the formatted price plus a unit suffix.
     */
    private TextView     numText;
    private TextView     priceText;
    private RoundTextView buyButton;

    /**
     * The callbacks toggle these two together, so the row and the message are never both visible
     * after a result is handled.
     */
    private ViewGroup itemLayout;
    private TextView  failText;

    public CuteNumSearchResultView(Context context) {
        super(context);
        initViews(context);
    }

    public CuteNumSearchResultView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    /**
     * numText and priceText are looked up inside itemLayout, while buyButton and failText are
     * looked up in the whole inflated layout.
     */
    private void initViews(Context context) {
        setBackgroundColor(context.getResources().getColor(R.color.dialog_transparent));
        View.inflate(context, R.layout.cute_num_search_result, this);
        this.itemLayout = (ViewGroup) this.findViewById(R.id.layout_search_cute_num_item);
        this.numText = (TextView) this.itemLayout.findViewById(R.id.txt_cute_num_item_num);
        this.priceText = (TextView) this.itemLayout.findViewById(R.id.txt_cute_num_item_price);
        this.buyButton = (RoundTextView) this.findViewById(R.id.btn_cute_num_item_buy);
        // The row starts hidden so nothing shows until a result arrives; failText keeps whatever
        // visibility the layout gives it.
        this.itemLayout.setVisibility(View.INVISIBLE);
        this.failText = (TextView) this.findViewById(R.id.txt_search_cute_num_fail);
    }

    /**
     * Only the first entry of the returned list is used. A null result or an empty list returns
     * early and leaves every view as it was.
     */
    public final void searchCuteNum(final String input) {
        ShopAPI.searchCuteNum(input).enqueue(new RequestCallback() {
            @Override
            public void onRequestSuccess(BaseResult result) {
                CuteNumListResult cuteNumListResult = (CuteNumListResult) result;
                if (cuteNumListResult == null || cuteNumListResult.getDataList().size() <= 0) return;
                    final CuteNum cuteNum = cuteNumListResult.getDataList().get(0);
                // sale status 3: already sold, 2: not for sale
                if(cuteNum.getSaleStatus() == 3) {
                    itemLayout.setVisibility(View.INVISIBLE);
                    failText.setVisibility(View.VISIBLE);
                    failText.setText("亲，您来晚了一步，此靓号已被别人买走了！");
                }
                else if(cuteNum.getSaleStatus() == 2) {
                    itemLayout.setVisibility(View.INVISIBLE);
                    failText.setVisibility(View.VISIBLE);
                    failText.setText("此靓号是非卖品！");
                }else {
                    itemLayout.setVisibility(View.VISIBLE);
                    // Concatenating with an empty string turns the id into text, so setText gets a
                    // string and not a number.
                    numText.setText(cuteNum.getId() + "");
                    priceText.setText(cuteNum.getFormatPrice() + "柠檬");
                    // Each for-sale result installs a new listener that replaces the old one, so
                    // the dialog always uses the cuteNum from the latest such result.
                    buyButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            StandardDialog confirmDialog = new StandardDialog(getContext());
                            confirmDialog.setMainContentText("确定花" + cuteNum.getFormatPrice() + "柠檬购买靓号" + cuteNum.getId() + "吗？");
                            confirmDialog.setConfirmClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Without an access token no request is sent; the user only
                                    // sees the login prompt.
                                    if(UserUtils.hasAccessToken()) {
                                        ShopAPI.buyCuteNum(UserUtils.getAccessToken(), cuteNum.getId()).enqueue(new RequestCallback<BaseResult>() {
                                            @Override
                                            public void onRequestSuccess(BaseResult result) {
                                                PromptUtils.showToast("恭喜！购买靓号成功！");
                                                // After a successful buy, a REQUEST_USER_INFO
                                                // command goes through the CommandCenter singleton
                                                // so the user info is requested again.
                                                CommandCenter.getInstance().execute(new Command(CommandID.REQUEST_USER_INFO));
                                            }

                                            @Override
                                            public void onRequestFailure(BaseResult result) {
                                                // The generic retry toast appears only when
                                                // AppUtils.handleResultCode returns false for this
                                                // code.
                                                if (!AppUtils.handleResultCode(result.getCode())) {
                                                    PromptUtils.showToast("购买失败！请重试！");
                                                }
                                            }
                                        });
                                    }
                                    else {
                                        PromptUtils.showToast(R.string.please_login);
                                    }
                                }
                            });
                            confirmDialog.show();
                        }
                    });
                    failText.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onRequestFailure(BaseResult result) {
                CuteNumListResult searchResultPage = (CuteNumListResult) result;
                // PARAMETER_NOT_VALID gets its own message. Every other code is passed to
                // AppUtils.handleResultCode and then shows the generic retry message, whatever
                // that call returns.
                if (searchResultPage.getCode() == ResultCode.PARAMETER_NOT_VALID.getCode()) {
                    itemLayout.setVisibility(View.INVISIBLE);
                    failText.setVisibility(View.VISIBLE);
                    failText.setText("此靓号还未出生，请耐心等待(^o^)/~");
                } else {
                    AppUtils.handleResultCode(searchResultPage.getCode());
                    itemLayout.setVisibility(View.INVISIBLE);
                    failText.setVisibility(View.VISIBLE);
                    failText.setText("请求失败了，请重试！");
                }
            }
        });
    }

    /**
     * Hides the row and the message but does not stop a search already in flight, so a later
     * callback can show them again.
     */
    public final void hideResult() {
        itemLayout.setVisibility(View.INVISIBLE);
        failText.setVisibility(View.INVISIBLE);
    }
}

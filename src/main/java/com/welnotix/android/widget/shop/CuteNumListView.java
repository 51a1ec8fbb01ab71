/*
 * Lists the special numbers of one CuteNumType with their prices and runs a purchase flow from
 * each row's buy button. loadCuteNums fetches the whole list in one request and stores the result,
 * which the anonymous adapter reads by position. refresh loads only when the adapter is empty and
 * otherwise just redraws. Load progress is reported through the RefreshState getters. onMeasure
 * asks for the full height of every row, so the list can sit inside a scrolling parent.
 */
package com.welnotix.android.widget.shop;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.welnotix.android.R;
import com.welnotix.android.cloudapi.ResultCode;
import com.welnotix.android.cloudapi.ShopAPI;
import com.welnotix.android.cloudapi.config.CuteNumType;
import com.welnotix.android.cloudapi.data.CuteNum;
import com.welnotix.android.cloudapi.result.CuteNumListResult;
import com.welnotix.android.framework.control.command.Command;
import com.welnotix.android.framework.control.command.CommandCenter;
import com.welnotix.android.framework.modules.CommandID;
import com.welnotix.android.framework.utils.AppUtils;
import com.welnotix.android.framework.utils.PromptUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.framework.widget.dialog.StandardDialog;
import com.welnotix.android.framework.widget.dialog.StandardPromptDialog;
import com.welnotix.android.sdk.lib.request.BaseResult;
import com.welnotix.android.sdk.lib.request.RequestCallback;
import com.welnotix.android.widget.common.refresh.RefreshState;
import com.umeng.analytics.MobclickAgent;

public class CuteNumListView extends ListView implements RefreshState
{

    /**
     * These flags are read only through the RefreshState getters. loadCuteNums sets refreshing and
     * hasMore to true when it starts, and both callbacks reset them.
     */
    private boolean refreshing = false;
    private boolean hasMore = true;
    private boolean loadSucceeded = false;

    private CuteNumType numType;
    /**
     * Null until the first successful load; a failed load keeps the previous result.
     */
    private CuteNumListResult numList;

    private BaseAdapter adapter = new BaseAdapter()
    {

        @Override
        public int getCount()
        {
            return numList != null ? numList.getDataList().size() : 0;
        }

        @Override
        public Object getItem(int position)
        {
            return null;
        }

        @Override
        public long getItemId(int position)
        {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, final ViewGroup parent)
        {
            // Row views are inflated once, with their child views cached in a ViewHolder tag for
            // reuse.
            if (convertView == null)
            {
                final ViewHolder viewHolder = new ViewHolder();
                convertView = View.inflate(getContext(), R.layout.cute_num_list_item, null);
                viewHolder.numView = (TextView) convertView.findViewById(R.id.txt_cute_num_item_num);
                viewHolder.priceView = (TextView) convertView.findViewById(R.id.txt_cute_num_item_price);
                viewHolder.divider = convertView.findViewById(R.id.id_cute_num_divider);
                convertView.setTag(viewHolder);
            }

            ViewHolder viewHolder = (ViewHolder) convertView.getTag();

            final CuteNum cuteNum = numList.getDataList().get(position);
            viewHolder.numView.setText(cuteNum.getId() + "");
            viewHolder.priceView.setText(cuteNum.getFormatPrice() + "柠檬");

            // The listener is set again on each bind, so a recycled row always buys the number it
            // now shows.
            convertView.findViewById(R.id.btn_cute_num_item_buy).setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    boolean canBuy = true;

                    // If the balance is below the price, a prompt with a recharge button is shown
                    // and canBuy stops the confirmation dialog from opening.
                    if (!UserUtils.hasEnoughCoins(Long.valueOf(cuteNum.getPrice())))
                    {
                        StandardPromptDialog dialog = new StandardPromptDialog(getContext(), new StandardPromptDialog.OnPositiveButtonClickListener()
                        {

                            @Override
                            public final void onPositiveButtonClick()
                            {
                                AppUtils.startRechargeActivity(getContext());
                            }
                        });
                        dialog.showSureButton();
                        dialog.setCanceledOnTouchOutside(true);
                        dialog.setBuyingPrompt(getResources().getString(R.string.money_not_enough));
                        dialog.setSureButtonText(getResources().getString(R.string.recharge_now));
                        dialog.show();
                        canBuy = false;
                    }

                    if (canBuy)
                    {
                        // This analytics event is logged when the confirmation dialog is built,
                        // before any purchase request is sent.
                        MobclickAgent.onEvent(getContext(),"靓号中心_购买_操作成功");
                        StandardDialog standardDialog = new StandardDialog(getContext());
                        final String prompt = "确定花 " + cuteNum.getFormatPrice() + " 柠檬购买靓号 " + cuteNum.getId() + " 吗？";
                        SpannableString text = new SpannableString(prompt);
                        // Index 3 is the space before the price, so the first span covers that
                        // space and the price. For a price of "100", it runs from 3 to 7.
                        int start = 3;
                        int end = start + String.valueOf(cuteNum.getFormatPrice()).length() + 1;
                        text.setSpan(new ForegroundColorSpan(Color.parseColor("#ffff8800")), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                        // The prompt ends with the number, a space and two closing characters, so
                        // this span starts at the number and runs through the space after it.
                        start = prompt.length() - String.valueOf(cuteNum.getId()).length() - 3;
                        end = prompt.length() - 2;
                        text.setSpan(new ForegroundColorSpan(Color.parseColor("#ffff8800")), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        standardDialog.setMainContentText(text);
                        standardDialog.setConfirmClickListener(new OnClickListener()
                        {

                            @Override
                            public void onClick(View v)
                            {
                                // Purchases need an access token; without one, only a login toast
                                // is shown.
                                if (UserUtils.hasAccessToken())
                                {
                                    ShopAPI.buyCuteNum(UserUtils.getAccessToken(), cuteNum.getId()).enqueue(new RequestCallback<BaseResult>()
                                    {

                                        @Override
                                        public void onRequestSuccess(BaseResult baseResult)
                                        {
                                            PromptUtils.showToast("恭喜！购买靓号成功！");

                                            // Requests fresh user info after a purchase, so data
                                            // such as the balance can update.
                                            CommandCenter.getInstance().execute(new Command(CommandID.REQUEST_USER_INFO));

                                            MobclickAgent.onEvent(getContext(),"靓号中心_购买成功");
                                        }

                                        @Override
                                        public void onRequestFailure(BaseResult baseResult)
                                        {
                                            // A not-enough-money code opens the recharge screen.
                                            // If handleResultCode then returns false, a generic
                                            // failure toast also appears.
                                            if (baseResult.getCode() == ResultCode.NOT_ENOUGH_MONEY.getCode())
                                                AppUtils.startRechargeActivity(getContext());

                                            if (!AppUtils.handleResultCode(baseResult.getCode()))
                                                PromptUtils.showToast("购买失败！请重试！");

                                            MobclickAgent.onEvent(getContext(),"靓号中心_购买失败");
                                        }
                                    });
                                } else
                                {
                                    PromptUtils.showToast(R.string.please_login);
                                }
                            }
                        });
                        standardDialog.show();
                    }
                }
            });

            // The last row hides its divider, so no divider is drawn below the list.
            if (position == numList.getDataList().size() - 1)
            {
                viewHolder.divider.setVisibility(View.GONE);
            } else
            {
                viewHolder.divider.setVisibility(View.VISIBLE);
            }
            return convertView;
        }
    };

    public CuteNumListView(Context context, CuteNumType cuteNumType)
    {
        super(context);
        // The ListView's own divider is turned off; rows draw their own divider view.
        setDividerHeight(0);
        setAdapter(adapter);
        numType = cuteNumType;
    }

    public final void refresh()
    {
        // An empty adapter, whether nothing has loaded yet or the list was empty, triggers a new
        // fetch; otherwise the current data is only redrawn.
        if (adapter.getCount() == 0) {
            loadCuteNums();
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    public final void loadCuteNums()
    {
        refreshing = true;
        hasMore = true;

    	ShopAPI.getCuteNumList(numType).enqueue(new RequestCallback()
        {
            @Override
            public void onRequestFailure(BaseResult baseResult)
            {
                refreshing = false;
                // The list is fetched in one request with no paging, so hasMore ends false whether
                // the request fails or succeeds.
                hasMore = false;
                loadSucceeded = false;
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onRequestSuccess(BaseResult baseResult)
            {
                // The callback is untyped, so the result is cast to the list result type.
                CuteNumListResult result = (CuteNumListResult)baseResult;

                refreshing = false;
                hasMore = false;
                loadSucceeded = true;
                numList = result;
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {

        // MeasureSpec keeps size in its low 30 bits, so Integer.MAX_VALUE >> 2 is the largest size
        // it can hold; with AT_MOST, the ListView measures all rows and takes their full height.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,

                MeasureSpec.AT_MOST);

        super.onMeasure(widthMeasureSpec, expandSpec);
    }

    @Override
    public final boolean isRefreshing()
    {
        return refreshing;
    }

    @Override
    public final boolean isLoadingMore()
    {
        // Always false, because this list never loads additional pages.
        return false;
    }

    @Override
    public final boolean isLoadSucceeded()
    {
        return loadSucceeded;
    }

    @Override
    public final boolean hasMore()
    {
        return hasMore;
    }

    private class ViewHolder
    {
        public TextView numView;
        public TextView priceView;
        public View divider;
    }
}

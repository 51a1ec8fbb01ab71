/*
 * Shows the song-order panel of a live room: the user's coin balance, a highlighted price hint and
 * a preset song list, with buttons to recharge or to open a dialog for typing a song name. setData
 * must run after inflation to supply the list id, price, song id and whether the room is playing,
 * and submitSongOrder reads those values later. An order reaches submitSongOrder either from the
 * dialog or from a SONG_ORDER_REQUEST notification carrying the name. After a successful order a
 * user-info request is issued, and the balance label is rewritten through the
 * REQUEST_USER_INFO_SUCCESS command, which is bound only while the view is attached.
 */
package com.welnotix.android.widget.live;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welnotix.android.R;
import com.welnotix.android.cloudapi.SongOrderAPI;
import com.welnotix.android.cloudapi.result.UserInfoResult;
import com.welnotix.android.framework.control.command.Command;
import com.welnotix.android.framework.control.command.CommandCenter;
import com.welnotix.android.framework.control.observer.DataChangeNotification;
import com.welnotix.android.framework.control.observer.IssueKey;
import com.welnotix.android.framework.control.observer.ObserverGroup;
import com.welnotix.android.framework.control.observer.OnDataChangeObserver;
import com.welnotix.android.framework.modules.CommandID;
import com.welnotix.android.framework.utils.AppUtils;
import com.welnotix.android.framework.utils.CommandMapBuilder;
import com.welnotix.android.framework.utils.InputMethodUtils;
import com.welnotix.android.framework.utils.PromptUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.framework.widget.dialog.BaseDialog;
import com.welnotix.android.helper.RefreshDelayWithoutData;
import com.welnotix.android.sdk.lib.request.BaseResult;
import com.welnotix.android.sdk.lib.request.RequestCallback;
import com.welnotix.android.sdk.lib.util.StringUtils;

public class SongOrderRequestView extends LinearLayout implements View.OnClickListener, OnDataChangeObserver, RefreshDelayWithoutData {

    /**
     * These fields are set by setData and read by submitSongOrder. Until setData runs, roomPlaying
     * is false, so any order attempt only shows the room_not_play toast.
     */
    private long songPrice;
    private String songId;
    private boolean roomPlaying;
    private PresetSongListView presetSongList;

    public SongOrderRequestView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Children are looked up here because onFinishInflate runs after the XML children exist.
        // setData dereferences presetSongList, so it must not be called before inflation finishes.
        presetSongList = (PresetSongListView) findViewById(R.id.preset_song_list);

        UserInfoResult userInfoResult = UserUtils.getUserInfo();
        // The balance falls back to 0 when there is no user info or no finance block, so a
        // logged-out user sees zero.
        long userCoin = 0;
        if (userInfoResult != null && userInfoResult.getData().getFinance() != null) {
            userCoin = userInfoResult.getData().getFinance().getCoinCount();
        }
        ((TextView) findViewById(R.id.id_order_song_user_coin)).setText(
                getResources().getString(R.string.surplus_wealth) + StringUtils.formatNumber(userCoin) + getResources().getString(R.string.star_money));

        findViewById(R.id.id_order_song_recharge).setOnClickListener(this);
        findViewById(R.id.id_order_song_free).setOnClickListener(this);

        // Subscribes for SONG_ORDER_REQUEST in the live-room observer group. The value posted
        // under that key is cast to String and used as the song name.
        DataChangeNotification.getInstance().addObserver(IssueKey.SONG_ORDER_REQUEST, this, ObserverGroup.getLiveRoomGroup());
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Binds REQUEST_USER_INFO_SUCCESS to the method named by this string, so
        // onRequestUserInfoSuccess must keep exactly that name. The binding is dropped again in
        // onDetachedFromWindow.
        CommandMapBuilder.of(this)
                .register(CommandID.REQUEST_USER_INFO_SUCCESS, "onRequestUserInfoSuccess").bind();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        CommandCenter.getInstance().unregister(this);
    }

    /**
     * Rewrites the balance label from the latest user info after a user-info refresh, such as the
     * one issued after a successful order.
     */
    public void onRequestUserInfoSuccess() {
        ((TextView) findViewById(R.id.id_order_song_user_coin)).setText(
                getResources().getString(R.string.surplus_wealth) + StringUtils.formatNumber(UserUtils.getUserInfo().getData().getFinance().getCoinCount()));
    }

    public void setData(long songListId, long songPrice, String songId, boolean isRoomPlaying) {
        presetSongList.setSongListId(songListId);

        // Builds the hint from query_song_hint with the formatted price. The span starts two
        // characters past where the preset_song_price text begins and ends where the star_money
        // text begins, and that part is drawn red and 1.5 times larger. For example, with the
        // prefix at index 4 and the suffix at index 12, the span covers indices 6 to 11.
        String originStr = getContext().getString(R.string.query_song_hint, StringUtils.formatNumber(songPrice));
        String prefix = getContext().getString(R.string.preset_song_price);
        String suffix = getContext().getString(R.string.star_money);
        int start = originStr.indexOf(prefix) + 2;
        int end = originStr.indexOf(suffix);
        SpannableString colorSpan = new SpannableString(originStr);
        colorSpan.setSpan(new ForegroundColorSpan(Color.RED), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        colorSpan.setSpan(new RelativeSizeSpan(1.5f), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ((TextView) findViewById(R.id.id_query_song_hint)).setText(colorSpan);

        // These are stored for submitSongOrder, which uses them for the playing check, the price
        // comparison and the order request.
        this.songId = songId;
        this.roomPlaying = isRoomPlaying;
        this.songPrice = songPrice;
    }

    @Override
    public void refreshDelayWithoutData() {
        // Delegates to the preset list, which is the part of this panel that holds loaded data.
        presetSongList.refreshDelayWithoutData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_order_song_recharge:
                AppUtils.startRechargeActivity(getContext());
                break;
            case R.id.id_order_song_free:
                // Opens the dialog where the user types a song name, which the dialog hands to
                // submitSongOrder.
                new OrderSongDialog(getContext()).show();
                break;
        }
    }

    @Override
    public void onDataChanged(IssueKey key, Object value) {
        if (IssueKey.SONG_ORDER_REQUEST.equals(key)) {
            submitSongOrder((String) value);
        }
    }

    /**
     * The guards run in order: room playing, logged in, enough coins, then a non-empty access
     * token. Each failure ends with a toast, the login dialog or the recharge screen instead of a
     * request. With price 100 and balance 80, the user sees money_not_enough and is sent to
     * recharge. With price 0, even a missing balance (taken as 0) passes, since 0 >= 0.
     */
    private void submitSongOrder(String name) {
        if (!roomPlaying) {
            PromptUtils.showToast(R.string.room_not_play);
            return;
        }
        if (UserUtils.isLoggedIn()) {
            UserInfoResult userInfoResult = UserUtils.getUserInfo();
            long userCoin = 0;
            if (userInfoResult != null && userInfoResult.getData().getFinance() != null) {
                userCoin = userInfoResult.getData().getFinance().getCoinCount();
            }
            if (userCoin >= songPrice) {
                if (UserUtils.isLoggedIn() && !StringUtils.isEmpty(UserUtils.getAccessToken())) {
                    SongOrderAPI.orderSong(UserUtils.getAccessToken(), songId, name)
                            .enqueue(new RequestCallback<BaseResult>() {

                                @Override
                                public void onRequestSuccess(BaseResult result) {
                                    // The callback can arrive after the panel has left the screen,
                                    // so feedback is given only while it is still shown. On
                                    // success, REQUEST_USER_INFO is issued so the balance label
                                    // can be brought up to date.
                                    if (isShown()) {
                                        PromptUtils.showToast(R.string.query_song_succeed);
                                        CommandCenter.getInstance().execute(new Command(CommandID.REQUEST_USER_INFO));
                                    }
                                }

                                @Override
                                public void onRequestFailure(BaseResult result) {
                                    if (isShown()) {
                                        PromptUtils.showToast(R.string.query_song_failed);
                                    }
                                }

                            });
                } else {
                    AppUtils.showLoginDialog(getContext());
                }
            } else {
                PromptUtils.showToast(R.string.money_not_enough);
                AppUtils.startRechargeActivity(getContext());
            }
        } else {
            AppUtils.showLoginDialog(getContext());
        }
    }

    /**
     * This is an inner class so it can call the enclosing view's submitSongOrder. Both the button
     * and the Enter key dismiss the dialog first and then submit the typed text as it stands,
     * including an empty string.
     */
    class OrderSongDialog extends BaseDialog {

        public OrderSongDialog(Context context) {
            super(context, R.layout.layout_live_order_song_dialog);

            setCanceledOnTouchOutside(true);
            findViewById(R.id.id_order_song_free_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    submitSongOrder(((EditText) findViewById(R.id.id_order_song_edittext)).getText().toString());
                }
            });
            findViewById(R.id.id_order_song_edittext)
                    .setOnKeyListener(new InputMethodUtils.OnEnterKeyDownListener() {

                        @Override
                        public final void onEnterPressed(View v) {
                            OrderSongDialog.this.dismiss();
                            submitSongOrder(((EditText) v).getText().toString());
                        }

                    });
        }
    }
}

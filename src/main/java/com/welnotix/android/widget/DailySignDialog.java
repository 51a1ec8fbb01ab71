/*
 * Shows a monthly check-in dialog. setSignRecord takes the server's record, stores the month
 * length and the signed-day count, and works out how many days remain until the next chest. It
 * then refreshes two grids: a numbered route joined by connectors, and one cell per day with
 * chests at certain indexes, marked as signed, today's or locked. The sign button sends a
 * REQUEST_SIGN_CHECK command through CommandCenter. A later setSignRecord with today signed can
 * then call the listener, and clearSignInProgress re-enables the button. When pendingChest is set,
 * drawing the matching chest cell pops the chest window; its button closes both windows and opens
 * a share dialog.
 */
package com.welnotix.android.widget;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.welnotix.android.R;
import com.welnotix.android.cloudapi.result.SignRecordResult;
import com.welnotix.android.framework.base.ActivityManager;
import com.welnotix.android.framework.control.command.Command;
import com.welnotix.android.framework.control.command.CommandCenter;
import com.welnotix.android.framework.modules.CommandID;
import com.welnotix.android.framework.storage.environment.Preferences;
import com.welnotix.android.framework.utils.DisplayUtils;
import com.welnotix.android.framework.utils.ImageUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.framework.widget.dialog.BaseDialog;
import com.welnotix.android.sdk.lib.util.TimeUtils;
import com.welnotix.android.wxapi.ShareInfoResult;
import com.welnotix.android.wxapi.dialog.SignShareSelectDialog;

import java.text.SimpleDateFormat;

public class DailySignDialog extends BaseDialog implements View.OnClickListener {

    private TextView dateText;
    private TextView introText;

    private Button signButton;
    private ImageView closeButton;

    /**
     * Days signed this month: day indexes below it count as signed, and the index equal to it is
     * today's slot.
     */
    int signedDays = 0;
    /**
     * Days of this month so far that were neither signed nor today, set in setSignRecord; used to
     * drop the next-chest prompt when a threshold plus this count reaches monthDays.
     */
    private int missedDays = 0;
    /**
     * Month length and sign-grid cell count, 31 until a record arrives; must not exceed the 31
     * entries of gridDayOrder.
     */
    int monthDays = 31;
    private GetSignChestPopWindow chestPopWindow;
    /**
     * When true, the chest cell just before today's index pops the chest window while being drawn;
     * cleared when the window's button is pressed.
     */
    private boolean pendingChest = false;
    /**
     * Grid position of the chest that popped automatically, or -1; taps on that cell reuse
     * pendingChest as the window's state.
     */
    private long chestPosition = -1;
    private SignRecordResult signRecord;
    private OnSignCheckCompleteListener signCheckListener;
    /**
     * Set when a sign command is sent and cleared once the listener has been told, so the listener
     * fires once per request.
     */
    private boolean signRequested = false;

    private GridView routeGrid;
    private GridView signGrid;

    /**
     * Blocks repeat sign commands until clearSignInProgress is called.
     */
    private boolean signInProgress = false;

    // day index shown at each grid cell, rows alternate direction
    private final int[] gridDayOrder = {0, 1, 2, 3, 4, 5, 6, 13, 12, 11, 10, 9, 8, 7,
            14, 15, 16, 17, 18, 19, 20, 27, 26, 25, 24, 23, 22, 21,
            28, 29, 30};

    /**
     * Values shown along the route, seven per grid row by position; 26 entries, so the last row
     * holds five, and each value is compared directly with signedDays.
     */
    final int[] routeDayOrder = {1, 2, 3, 4, 5, 6, 13,12,11,10,9,8, 15, 16,17,18,19,20, 27,26,25,24,23,22, 29, 30};


    /**
     * One cell per day; gridDayOrder turns a cell position into the day index it shows.
     */
    private BaseAdapter signGridAdapter = new BaseAdapter() {

        @Override
        public int getCount() {
            return monthDays;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        // 1: chest cell, 2: ordinary day cell
        public final int getItemType(int position) {
            // Positions 5, 10 and 20 map to the same day indexes and are chests, as is the cell
            // holding the last day index; with a 28-day month that is position 21, holding index
            // 27.
            if ((position == 5) || (position == 10) || (position == 20) || gridDayOrder[position] == (getCount() - 1)) {
                return 1;
            } else {
                return 2;
            }
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            ViewHolder viewHolder = null;
            if (convertView == null) {
                convertView = View.inflate(getContext(), R.layout.layout_sign_item_view, null);
                viewHolder = new ViewHolder();
                viewHolder.bindViews(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            final int itemType = getItemType(position);
            int resouce = 0;
            // Day indexes at or above signedDays get locked images; lower ones get open chests or
            // check marks.
            if (gridDayOrder[position] >= signedDays) {
                switch (itemType) {
                    case 1:
                        resouce = R.drawable.img_chest_locked;
                        break;
                    case 2:
                        resouce =R.drawable.img_sign_check_locked;
                        break;
                }
            } else {
                switch (itemType) {
                    case 1:
                        resouce = R.drawable.img_chest_open;
                        break;
                    case 2:
                        resouce=R.drawable.img_sign_success;
                        break;
                }
            }
            viewHolder.itemImage.setImageResource(resouce);

            // Today's cell replaces the chosen image with the avatar and an in-progress or
            // closed-chest image.
            final boolean isTodaySign = gridDayOrder[position] == signedDays;
                viewHolder.signningOn.setVisibility(isTodaySign ? View.VISIBLE : View.INVISIBLE);
            if (isTodaySign) {
                if (UserUtils.getUserInfo() != null) {
                    ImageUtils.loadImage(viewHolder.userHead, UserUtils.getUserInfo().getData().getPicUrl(), DisplayUtils.dpToPx(16), DisplayUtils.dpToPx(16), R.drawable.default_user_bg);
                }
                viewHolder.itemImage.setImageResource(itemType == 2 ? R.drawable.img_signning_on : R.drawable.img_chest_not_open);
            }

            // Example: with signedDays 6 and pendingChest set, the chest at day index 5 pops the
            // window; this runs inside getView, so it happens again each time that cell is
            // redrawn.
            if (itemType == 1 && pendingChest && gridDayOrder[position] + 1 == signedDays) {
                pendingChest = true;
                chestPosition = position;
                // Gift level is 1, 2 or 3 for day indexes 5, 10 or 20, 4 for the last day
                // index, and 0 otherwise.
                chestPopWindow.updateGifts(true,  gridDayOrder[position] == 5 ? 1
                        : (gridDayOrder[position] == 10 ? 2
                        : (gridDayOrder[position] == 20 ? 3
                        : (gridDayOrder[position] == monthDays - 1 ? 4
                        : 0))));
                int[] location = new int[2];
                // The dialog root's screen position is passed so the window can place itself
                // relative to the dialog.
                findViewById(R.id.layout_sign_dialog).getLocationOnScreen(location);
                chestPopWindow.showNearView(viewHolder.itemImage, location);
            }

            viewHolder.itemImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemType == 1) {
                        // The auto-popped chest shows the window with pendingChest. Other chests
                        // are offered only when the record reports one chest, this cell is the day
                        // just before today, and the cell at position signedDays - 1 is a chest.
                        chestPopWindow.updateGifts(chestPosition == position ? pendingChest :
                                (signRecord != null && signRecord.getData().getChestCount() == 1 && gridDayOrder[position] == signedDays - 1
                                        && getItemType(signedDays - 1) == 1),
                        gridDayOrder[position] == 5 ? 1
                                : (gridDayOrder[position] == 10 ? 2
                                : (gridDayOrder[position] == 20 ? 3
                                : (gridDayOrder[position] == monthDays - 1 ? 4
                                : 0))));
                        int[] location = new int[2];
                        findViewById(R.id.layout_sign_dialog).getLocationOnScreen(location);
                        chestPopWindow.showNearView(v, location);
                    }
                }
            });

            return convertView;
        }

        class ViewHolder {
            private ImageView userHead;
            private ImageView itemImage;
            private View signningOn;

            public final void bindViews(View rootView) {
                itemImage = (ImageView) rootView.findViewById(R.id.item_img);
                signningOn = rootView.findViewById(R.id.signning_on);
                userHead = (ImageView) rootView.findViewById(R.id.user_head);
            }
        }

    };


    private BaseAdapter routeAdapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return routeDayOrder.length;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            if (convertView == null) {
                convertView = View.inflate(getContext(), R.layout.layout_day_sign_route_item_view, null);
                viewHolder = new ViewHolder();
                viewHolder.bindViews(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            viewHolder.textView.setText(routeDayOrder[position] + "");
            int leftResId;
            int rightResId;
            int bgResId;
            // Slot within the seven-column row; columns 0 and 6 are the row ends.
            int column = position % 7;
            // This branch covers slots past the last value in a partial last row and draws them
            // with plain connectors.
            if ((position / 7) == (routeDayOrder.length / 7) && routeDayOrder.length % 7 > 0 && column >= routeDayOrder.length % 7) {
                leftResId = R.drawable.xml_day_sign_route_mid_shape;
                rightResId = R.drawable.xml_day_sign_route_mid_shape;
                bgResId = (routeDayOrder[position] < signedDays ? R.drawable.xml_day_sign_route_item_start_shape : R.drawable.xml_day_sign_route_item_start_disabled_shape);
            } else {
                // Each connector half takes the state of its neighbour, lit when that day is
                // signed. The first and last columns and the last day keep their outer half transparent.
                leftResId = column == 0 ? android.R.color.transparent : (routeDayOrder[position - 1] < signedDays ? R.drawable.xml_day_sign_route_mid_shape : R.drawable.xml_day_sign_route_mid_disabled_shape);
                rightResId = column == 6 || position == routeDayOrder.length - 1 ? android.R.color.transparent : (routeDayOrder[position + 1] < signedDays ? R.drawable.xml_day_sign_route_mid_shape : R.drawable.xml_day_sign_route_mid_disabled_shape);
                // Row 0 and row length/2/7 (row 1 with 26 entries) use the end shape, as does
                // column 6 of the last row; other cells use the middle shape, each lit when the
                // value is below signedDays.
                bgResId = ((position / 7) == 0 || (position / 7) == (routeDayOrder.length / 2 / 7) || ((position / 7) == ((routeDayOrder.length + 6) / 7 - 1) && column == 6)) ? (routeDayOrder[position] < signedDays ? R.drawable.xml_day_sign_route_end_shape : R.drawable.xml_day_sign_route_end_disabled_shape) : (routeDayOrder[position] < signedDays ? R.drawable.xml_day_sign_route_item_mid_shape : R.drawable.xml_day_sign_route_item_mid_disabled_shape);
            }

            viewHolder.leftView.setBackgroundResource(leftResId);
            viewHolder.rightView.setBackgroundResource(rightResId);

            // The value equal to signedDays shows the user's avatar on a marker background instead
            // of its number.
            if (routeDayOrder[position] == signedDays) {
                viewHolder.textView.setText("");
                viewHolder.textView.setBackgroundResource(R.drawable.img_user_day_sign_route_pos);
                if (UserUtils.getUserInfo() != null) {
                    ImageUtils.loadImage(viewHolder.imageView, UserUtils.getUserInfo().getData().getPicUrl(), DisplayUtils.dpToPx(34), DisplayUtils.dpToPx(34), R.drawable.user_default_bg);
                }
            } else {
                viewHolder.textView.setBackgroundResource(bgResId);
            }

            // Signed and current values are drawn white, later ones muted.
            viewHolder.textView.setTextColor(routeDayOrder[position] < signedDays || routeDayOrder[position] == signedDays ? 0xffffffff : 0xff908ab9);

            return convertView;
        }

        class ViewHolder {

            private TextView textView;

            private ImageView imageView;

            private View leftView;
            private View rightView;

            public final void bindViews(View rootView) {
                textView = (TextView) rootView.findViewById(R.id.route_item_text);
                imageView = (ImageView) rootView.findViewById(R.id.route_item_img);
                leftView = rootView.findViewById(R.id.route_item_left);
                rightView = rootView.findViewById(R.id.route_item_right);
            }

        }
    };








    /**
     * Views are looked up right after the base dialog inflates its layout, so they exist before
     * setSignRecord can be called.
     */
    public DailySignDialog(Context context, OnSignCheckCompleteListener signCheckListener) {
        super(context, R.layout.layout_sign_dialog_view);
        this.signCheckListener = signCheckListener;
        setCanceledOnTouchOutside(false);
        dateText = (TextView) this.findViewById(R.id.date_text);
        introText = (TextView) this.findViewById(R.id.sign_introduction);
        signButton = (Button) this.findViewById(R.id.sign_btn);
        closeButton = (ImageView) this.findViewById(R.id.close);

        signButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);

        routeGrid = (GridView) this.findViewById(R.id.sign_view_route);
        routeGrid.setAdapter(routeAdapter);
        signGrid = (GridView) this.findViewById(R.id.sign_view_sign);
        signGrid.setAdapter(signGridAdapter);

        chestPopWindow = new GetSignChestPopWindow(context, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chestPopWindow.dismiss();
                dismiss();
                ShareInfoResult shareInfoResult = new ShareInfoResult();
                String url = "http://img.share-cdn.example/44/4/1499252333932.jpg";
                shareInfoResult.setDescription(url);
                shareInfoResult.setThumbUrl(url);
                shareInfoResult.setNickname("示例应用");
                shareInfoResult.setShareUrl("");
                shareInfoResult.setType(2);
                SignShareSelectDialog signShareSelectDialog = new SignShareSelectDialog(ActivityManager.getInstance().getTopActivity(),shareInfoResult);
                // commit writes the shareToSignChest flag synchronously before the share dialog
                // appears.
                Preferences.edit().putBoolean("shareToSignChest",true).commit();
                signShareSelectDialog.show();
                pendingChest = false;

            }
        });

    }

    public final GetSignChestPopWindow getChestPopWindow() {
        return chestPopWindow;
    }

    public final void setSignRecord(SignRecordResult signRecord) {
        // A null record is ignored, leaving the dialog as it was.
        if (signRecord == null) {
            return;
        }
        this.signRecord = signRecord;
        monthDays = signRecord.getData().getMonthDaysCount();
        signedDays = signRecord.getData().getSignedDaysCount();

        dateText.setText(TimeUtils.formatTime(signRecord.getData().getTimeMills(), TimeUtils.DateFormat.YYYY_MM_DD));

        if (signRecord != null) {
            SimpleDateFormat formatter = new SimpleDateFormat("dd");
            // Day of the month taken from the record's timestamp, formatted in the default time
            // zone.
            int todayDate = Integer.parseInt(formatter.format(signRecord.getData().getTimeMills()));
            // Example: on the 12th with 8 days signed and today not signed, missedDays is 12 - 8 -
            // 1 = 3; clamped so it is never negative.
            missedDays = Math.max(0, todayDate - signRecord.getData().getSignedDaysCount() - (signRecord.getData().isTodaySign() ? 0 : 1));
        }

        // dayDiff is the days to reach the next threshold of 5, 10 or 20, e.g. signedDays 3 gives
        // 5 - 3 + 1 = 3. It becomes 0 when the threshold plus missedDays reaches monthDays. Past
        // 20 it counts to month end, but only with no missed days.
        int dayDiff = 0;
        if (5 >= signedDays) {
            dayDiff = (5 - signedDays) + 1;
            dayDiff = (5 + missedDays >= monthDays ? 0 : dayDiff);
        } else if (10 >= signedDays) {
            dayDiff = (10 - signedDays) + 1;
            dayDiff = (10 + missedDays >= monthDays ? 0 : dayDiff);
        } else if (20 >= signedDays) {
            dayDiff = (20 - signedDays) + 1;
            dayDiff = (20 + missedDays >= monthDays ? 0 : dayDiff);
        } else if (missedDays <= 0) {
            dayDiff = monthDays - signedDays;
        }

        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder("");
        if (dayDiff > 0) {
            String str = getContext().getString(R.string.get_next_chest_prompt_info, dayDiff);
            int color = getContext().getResources().getColor(R.color.sign_dialog_gold_text_color);
            spannableStringBuilder.append(str);
            // The first span runs from index 2 to the first 天 and the second covers the last two
            // characters, so the string resource must contain that character after index 2.
            spannableStringBuilder.setSpan(new ForegroundColorSpan(color), 2, str.indexOf('天'), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableStringBuilder.setSpan(new ForegroundColorSpan(color), str.length() - 2, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            // The listener is only notified inside this branch, so a signed record that leaves
            // dayDiff at 0 does not notify it.
            if (signRecord.getData().isTodaySign() && signRequested && signCheckListener != null) {
                signRequested = false;
                signCheckListener.onSignCheckComplete();
            }

        }

        introText.setText(spannableStringBuilder);
        signButton.setText(signRecord.getData().isTodaySign() ? getContext().getResources().getString(R.string.today_signed_done_text) : getContext().getResources().getString(R.string.today_sign_text));
        signButton.setBackgroundResource(signRecord.getData().isTodaySign() ? R.drawable.img_signed_done_img : R.drawable.xml_sign_btn_bg);

        // Both grids redraw from the new counts; this can also re-trigger the pending-chest popup.
        routeAdapter.notifyDataSetChanged();
        signGridAdapter.notifyDataSetChanged();
    }

    public final void setPendingChest(boolean pendingChest) {
        this.pendingChest = pendingChest;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close:
                dismiss();
                break;
            case R.id.sign_btn:
                // Sends only when a record is loaded, today is unsigned and no request is already
                // in flight.
                if (signRecord != null && !signRecord.getData().isTodaySign() && !signInProgress) {
                    signInProgress = true;
                    Command cmd = new Command(CommandID.REQUEST_SIGN_CHECK);
                    CommandCenter.getInstance().sendCommand(cmd);
                    signRequested = true;
                }
                break;
        }
    }

    /**
     * Until this is called after a sign request ends, the sign button ignores taps.
     */
    public final void clearSignInProgress() {
        signInProgress = false;
    }

    public interface OnSignCheckCompleteListener {
        void onSignCheckComplete();
    }






}

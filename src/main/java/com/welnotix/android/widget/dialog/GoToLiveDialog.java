/*
 * Asks the user whether to jump to another live room named in a broadcast message, and on
 * confirmation launches the room screen for it. Either constructor renders the message text and
 * registers for room-type replies. For STAR or MOBILE rooms it also requests the room's current
 * type, so the type put into the launch intent can be updated before the user confirms. Every
 * button click ends in dismiss, which also unregisters the dialog from CommandCenter.
 */
package com.welnotix.android.widget.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.welnotix.android.R;
import com.welnotix.android.cloudapi.config.RoomType;
import com.welnotix.android.cloudapi.data.Message;
import com.welnotix.android.framework.control.command.Command;
import com.welnotix.android.framework.control.command.CommandCenter;
import com.welnotix.android.framework.control.observer.DataChangeNotification;
import com.welnotix.android.framework.control.observer.IssueKey;
import com.welnotix.android.framework.modules.CommandID;
import com.welnotix.android.framework.modules.live.LiveCommonData;
import com.welnotix.android.framework.support.sensors.SensorsConfig;
import com.welnotix.android.framework.utils.CommandMapBuilder;
import com.welnotix.android.framework.utils.InputMethodUtils;
import com.welnotix.android.framework.utils.PromptUtils;
import com.welnotix.android.framework.widget.dialog.BaseDialog;
import com.welnotix.android.framework.widget.dialog.StandardPromptDialog;
import com.welnotix.android.utils.EmoticonUtils;
import com.welnotix.android.widget.live.chat.mobile_spannable_string.InfoString;

public class GoToLiveDialog extends BaseDialog implements View.OnClickListener{

    private Context context;
    private long roomId;
    private RoomType roomType;
    private SensorsConfig.VideoChannelType channelType;

    public GoToLiveDialog (Context context, SpannableStringBuilder sp, long roomId, RoomType roomType, SensorsConfig.VideoChannelType channelType) {
        super(context, R.layout.dialog_go_to_live);
        this.context = context;
        this.roomId = roomId;
        this.roomType = roomType;
        this.channelType = channelType;
        // A missing room type defaults to STAR, which also makes the constructor request the real
        // type below.
        if (this.roomType == null) {
            this.roomType = RoomType.STAR;
        }

        TextView txtContent = (TextView)findViewById(R.id.txt_dialog_go_to_live_msg);
        if(sp != null){
            EmoticonUtils.loadEmoticon(getContext(), txtContent, sp, sp.length(), context.getResources().getColor(R.color.black_color_80p));

            //移除白色前景色的span
            ForegroundColorSpan foregroundColors[] = sp.getSpans(0, sp.length(), ForegroundColorSpan.class);
            // Spans coloured exactly with the white resource are removed, so that text falls back
            // to the TextView's own colour.
            if (foregroundColors != null) {
                for (ForegroundColorSpan span : foregroundColors) {
                    if (span.getForegroundColor() == context.getResources().getColor(R.color.white)) {
                        sp.removeSpan(span);
                    }
                }
            }
            txtContent.setText(sp);
        }

        findViewById(R.id.btn_dialog_go_to_live_positive).setOnClickListener(this);
        findViewById(R.id.btn_dialog_go_to_live_negative).setOnClickListener(this);

        // The handler is bound by its method name given as a string, so renaming
        // onRequestRoomTypeSuccess means changing this string too.
        CommandMapBuilder.of(this)
                .register(CommandID.REQUEST_ROOM_TYPE_SUCCESS, "onRequestRoomTypeSuccess")
                .bind();

        if(this.roomType == RoomType.STAR || this.roomType == RoomType.MOBILE){
            CommandCenter.getInstance().execute(new Command(CommandID.REQUEST_ROOM_TYPE, this.roomId));
        }

        // The cast requires the context to be an Activity.
        InputMethodUtils.hideSoftInput((Activity) this.context);

    }

    /**
     * Builds the message text from the broadcast model itself and colours emoticons with
     * fontColor. The room id and type come from the model's data.
     */
    public GoToLiveDialog (Context context,Message.BroadCastModel model, int fontColor, SensorsConfig.VideoChannelType channelType) {
        super(context, R.layout.dialog_go_to_live);

        final long roomId = model.getData().getRoomId();
        final RoomType roomType = model.getData().getRoomType();
        this.context = context;
        this.roomId = roomId;
        this.roomType = roomType;
        this.channelType = channelType;
        if (this.roomType == null) {
            this.roomType = RoomType.STAR;
        }


        TextView txtContent = (TextView)findViewById(R.id.txt_dialog_go_to_live_msg);
        // The text shown is taken from the builders that InfoString produces for this model and
        // view.
        SpannableStringBuilder sp = new InfoString(model,txtContent).getBuilders()[8];
        EmoticonUtils.loadEmoticon(this.context, txtContent, sp, sp.length(), fontColor);
        //移除白色前景色的span
        ForegroundColorSpan foregroundColors[] = sp.getSpans(0, sp.length(), ForegroundColorSpan.class);
        if (foregroundColors != null) {
            for (ForegroundColorSpan span : foregroundColors) {
                if (span.getForegroundColor() == context.getResources().getColor(R.color.white)) {
                    sp.removeSpan(span);
                }
            }
        }
        txtContent.setText(sp);
        findViewById(R.id.btn_dialog_go_to_live_positive).setOnClickListener(this);
        findViewById(R.id.btn_dialog_go_to_live_negative).setOnClickListener(this);

        CommandMapBuilder.of(this)
                .register(CommandID.REQUEST_ROOM_TYPE_SUCCESS, "onRequestRoomTypeSuccess")
                .bind();
        // This is the same request as in the other constructor; the reply arrives through
        // onRequestRoomTypeSuccess.
        if(this.roomType == RoomType.STAR || this.roomType == RoomType.MOBILE){
            CommandCenter.getInstance().execute(new Command(CommandID.REQUEST_ROOM_TYPE, this.roomId));
        }
        InputMethodUtils.hideSoftInput((Activity) this.context);
    }

    /**
     * Only the reply for this dialog's room is taken: its type goes into the launch extras.
     */
    public void onRequestRoomTypeSuccess(Long roomId, RoomType roomType, Boolean isLive) {
        // The boxed roomId is unboxed for the comparison, so a null id throws.
        if (this.roomId == roomId) {
            this.roomType = roomType;
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if(id == R.id.btn_dialog_go_to_live_positive){
            // Confirming the room the user is already in only shows a toast.
            if(roomId == LiveCommonData.getRoomId()){
                PromptUtils.showToast("您正在该直播间");
            } else {
                // While the room-close flag is set, a prompt is shown instead of leaving the room.
                if (LiveCommonData.isRoomCloseFlag()) {
                    StandardPromptDialog prompDialog = new StandardPromptDialog(context, null);
                    prompDialog.showSureButton();
                    prompDialog.setCanceledOnTouchOutside(true);
                    prompDialog.setBuyingPrompt(context.getResources().getString(R.string.hint_is_on_line_now));
                    prompDialog.setSureButtonText(context.getResources().getString(R.string.just_know_about_text));
                    prompDialog.show();
                } else {
                    try {
                        // Other listeners are told to reset room state before the new room screen
                        // starts.
                        DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ROOM_RESET_STATUS);
                        Intent intent = null;
                        // channelType must be non-null here or getLabel throws. Its label is
                        // stored in the static SensorsConfig.channelName.
                        SensorsConfig.channelName = channelType.getLabel();
                        if (LiveCommonData.isNewRoomStyle()) {
                            // The activity class is loaded by name, so a missing class only prints
                            // a stack trace and no screen starts. Both branches pass the same
                            // room_id and room_type extras.
                            Class<?> activity = Class.forName("com.welnotix.android.activity.mobile.show.MobileLiveActivity");
                            intent = new Intent(this.context,activity);
                            intent.putExtra("room_id",roomId);
                            intent.putExtra("room_type",roomType.getValue());
                        } else {
                            Class<?> activity = Class.forName("com.welnotix.android.activity.LiveActivity");
                            intent = new Intent(this.context,activity);
                            intent.putExtra("room_id",roomId);
                            intent.putExtra("room_type",roomType.getValue());
                        }
                        this.context.startActivity(intent);
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // This line is reached for both buttons and every branch above, so a click always closes
        // the dialog and unregisters it.
        dismiss();
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Unregistering after every dismiss stops room-type replies from reaching a closed dialog.
        CommandCenter.getInstance().unregister(this);
    }
}

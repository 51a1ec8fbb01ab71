/*
 * Asks whether to switch to another room, with the image and message chosen by whether the target
 * is a mobile room. The most recently built instance is kept in a static field for getInstance
 * until dismiss clears it. Either button calls its optional listener and then closes the dialog.
 * The back key and outside touches cannot cancel it.
 */
package com.welnotix.android.widget.dialog;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welnotix.android.R;
import com.welnotix.android.framework.widget.dialog.BaseDialog;

public class SwitchRoomDialog extends BaseDialog implements View.OnClickListener {

    /**
     * 当前显示中的实例，关闭后置空
     */
    private static SwitchRoomDialog instance;
    private View.OnClickListener switchButtonListener;
    private View.OnClickListener backButtonListener;
    /**
     * These lookups run after the BaseDialog constructor returns and before the body of this
     * constructor, which uses them at once.
     */
    private ImageView imageView = (ImageView) findViewById(R.id.image_view);
    private TextView messageView = (TextView) findViewById(R.id.message_view);
    private View switchRoomView = findViewById(R.id.switch_room);
    private View goBackView = findViewById(R.id.go_back);
    private long roomId;
    private String roomName;
    private boolean mobileRoom;

    public static SwitchRoomDialog getInstance() {
        return instance;
    }

    public SwitchRoomDialog(Context context, long roomId, String roomName, boolean mobileRoom) {
        super(context, R.layout.layout_switch_room);
        this.switchRoomView.setOnClickListener(this);
        this.goBackView.setOnClickListener(this);
        this.roomId = roomId;
        this.roomName = roomName;
        this.mobileRoom = mobileRoom;
        if (this.mobileRoom) {
            this.imageView.setImageResource(R.drawable.img_go_to_mobile_room);
            this.messageView.setText(R.string.switch_mobile_room_hint);
        } else {
            this.imageView.setImageResource(R.drawable.img_go_to_normal_room);
            this.messageView.setText(R.string.switch_normal_room_hint);
        }
        // Replaces any earlier instance, so getInstance returns a dialog as soon as it is built,
        // even before it is shown.
        instance = this;

        this.setCanceledOnTouchOutside(false);
        this.setCancelable(false);
    }

    /**
     * Landscape stacks the layer vertically, and portrait lays it out horizontally.
     */
    public void setOrientation(boolean land) {
        LinearLayout layout = (LinearLayout) findViewById(R.id.switch_room_layer);
        if (land) {
            layout.setOrientation(LinearLayout.VERTICAL);
        } else {
            layout.setOrientation(LinearLayout.HORIZONTAL);
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.switch_room:
                if (this.switchButtonListener != null) {
                    this.switchButtonListener.onClick(v);
                }
                break;

            case R.id.go_back:
                if (this.backButtonListener != null) {
                    this.backButtonListener.onClick(v);
                }
                break;
            default:
                break;


        }

        // Closes for every click, whether or not a listener was set.
        this.dismiss();
    }

    /**
     * 切换房间的回调方法
     */
    public void setSwitchButtonListener(View.OnClickListener switchButtonListener) {
        this.switchButtonListener = switchButtonListener;
    }

    /**
     * 返回的回调方法
     */
    public void setBackButtonListener(View.OnClickListener backButtonListener) {
        this.backButtonListener = backButtonListener;
    }

    @Override
    public void dismiss() {
        // Cleared before super.dismiss so that getInstance returns null once dismissal starts;
        // dismissing an older dialog also clears a newer instance stored here.
        instance = null;
        super.dismiss();
    }
}

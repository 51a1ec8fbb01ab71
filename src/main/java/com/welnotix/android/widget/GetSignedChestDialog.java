/*
 * Dialog telling the user a chest was claimed. It shows the image and title given to showChest,
 * and closes on its confirm button or on a touch outside.
 */
package com.welnotix.android.widget;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welnotix.android.R;
import com.welnotix.android.framework.ShowConfig;
import com.welnotix.android.framework.utils.ImageUtils;
import com.welnotix.android.framework.widget.dialog.BaseDialog;
import com.welnotix.android.sdk.lib.util.StringUtils;

/**
 * 领取宝箱成功提示框
 */
public class GetSignedChestDialog extends BaseDialog {
    private ImageView chestImage;
    private TextView titleText;

    public GetSignedChestDialog(final Context context) {
        super(context, R.layout.layout_get_signed_chest_dialog_view);
        this.setCanceledOnTouchOutside(true);
        chestImage = (ImageView) findViewById(R.id.chest_img);
        titleText = (TextView) findViewById(R.id.chest_title);
        View button = findViewById(R.id.chest_confirm);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * A url or title that StringUtils.isEmpty reports empty leaves that view untouched, so an
     * earlier call's image or text stays. The image is loaded at the size from ShowConfig.
     */
    public final void showChest(String url, String title) {
        if (!StringUtils.isEmpty(url) && chestImage != null) {
            ImageUtils.loadImage(chestImage, url, ShowConfig.getImageWidth(), ShowConfig.getImageHeight(), R.drawable.img_room_def);
        }

        if (!StringUtils.isEmpty(title) && titleText != null) {
            titleText.setText(title);
        }
    }
}

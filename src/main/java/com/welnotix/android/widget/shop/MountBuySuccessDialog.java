/*
 * Dialog shown after a mount purchase. The constructor inflates the layout, sets up and starts the
 * shimmer border, and makes the close view dismiss the dialog. showMount then fills the title and
 * image from a MountItem. A null item, an empty name or an empty picture URL leaves the matching
 * view as the layout set it.
 */
package com.welnotix.android.widget.shop;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welnotix.android.R;
import com.welnotix.android.cloudapi.result.MountListResult;
import com.welnotix.android.framework.ShowConfig;
import com.welnotix.android.framework.utils.ImageUtils;
import com.welnotix.android.framework.widget.dialog.BaseDialog;
import com.welnotix.android.sdk.lib.util.StringUtils;
import com.welnotix.android.widget.live.gift.ShimmerBorderView;

public class MountBuySuccessDialog extends BaseDialog {

    private ImageView mountImage;
    private TextView mountTitle;

    public MountBuySuccessDialog(Context context) {
        super(context, R.layout.mount_buy_success_dialog_view);
        // A touch outside the dialog closes it too, not only the close view.
        this.setCanceledOnTouchOutside(true);
        ShimmerBorderView mShimmerViewContainer = (ShimmerBorderView) this.findViewById(R.id.bg_view_star);
        mShimmerViewContainer.setupShimmer();
        mShimmerViewContainer.startShimmer();
        this.mountImage = (ImageView) this.findViewById(R.id.mount_img);
        this.mountTitle = (TextView) this.findViewById(R.id.mount_title);
        this.findViewById(R.id.close_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public final void showMount(MountListResult.MountItem item) {
        if (item != null) {
            if (!StringUtils.isEmpty(item.getName())) {
                this.mountTitle.setText(item.getName());
            }
            if (!StringUtils.isEmpty(item.getPicUrl())) {
                // The image is requested at ShowConfig's image width and height, with img_room_def
                // passed as the default drawable.
                ImageUtils.loadImage(this.mountImage, item.getPicUrl(), ShowConfig.getImageWidth(), ShowConfig.getImageHeight(), R.drawable.img_room_def);
            }
        }
    }
}

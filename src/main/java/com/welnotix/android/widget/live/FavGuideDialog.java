/*
 * Bottom-anchored, full-width dialog that shows a star's avatar and name and closes on a touch
 * outside it; callers fill both views through the setters after construction.
 */
package com.welnotix.android.widget.live;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welnotix.android.R;
import com.welnotix.android.framework.utils.DisplayUtils;
import com.welnotix.android.framework.utils.ImageUtils;
import com.welnotix.android.framework.widget.dialog.BaseDialog;

public class FavGuideDialog extends BaseDialog {

    /**
     * Load size for the avatar, converted from 60dp once when the class loads.
     */
    private static final int AVATAR_SIZE = DisplayUtils.dpToPx(60);
    private ImageView       starHead;
    private TextView        starName;

    public FavGuideDialog(Context context) {
        super(context, R.layout.layout_fav_guide_dialog, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
        setCanceledOnTouchOutside(true);
        starHead = (ImageView) findViewById(R.id.id_star_head);
        starName = (TextView) findViewById(R.id.id_star_name);
    }

    public final void setStarHead(final String src) {
        // Loads the image at the fixed avatar size, with the default user drawable as placeholder.
        ImageUtils.loadImage(starHead, src, AVATAR_SIZE, AVATAR_SIZE, R.drawable.default_user_bg);
    }

    public final void setStarName(final String name) {
        starName.setText(name);
    }
}

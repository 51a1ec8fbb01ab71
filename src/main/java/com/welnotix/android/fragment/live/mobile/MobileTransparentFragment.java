/*
 * Overlays clean-screen mode with two buttons. One publishes true on ISSUE_CLOSE_CLEAN_SCREEN_MODE
 * so that observers can leave that mode, and the other finishes the host activity. Notifications
 * on ISSUE_MOBILE_SHOW_CLEAR_VIEW show or hide both buttons, and UPDATE_STYLE re-applies the
 * room's colour scheme. The style is first applied while the view is built, before the observers
 * are registered in onViewCreated, and both registrations are dropped in onDestroyView.
 */
package com.welnotix.android.fragment.live.mobile;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.welnotix.android.R;
import com.welnotix.android.cloudapi.config.RoomStyleType;
import com.welnotix.android.framework.control.observer.DataChangeNotification;
import com.welnotix.android.framework.control.observer.IssueKey;
import com.welnotix.android.framework.control.observer.OnDataChangeObserver;
import com.welnotix.android.framework.modules.live.LiveCommonData;
import com.welnotix.android.widget.common.IFontTextView;

public class MobileTransparentFragment extends Fragment implements View.OnClickListener,
        OnDataChangeObserver {

    private IFontTextView mClearScreenMode;
    private IFontTextView mBackBtn;
    private ImageView mMeMeLogo;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.mobile_transparent_fragment_layout,null,false);

        mClearScreenMode = (IFontTextView) view.findViewById(R.id.close_clean_screen_mode);
        mBackBtn = (IFontTextView) view.findViewById(R.id.id_live_back);
        mMeMeLogo = (ImageView) view.findViewById(R.id.id_room_number);

        mClearScreenMode.setOnClickListener(this);
        mBackBtn.setOnClickListener(this);
        updateStyle();
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_MOBILE_SHOW_CLEAR_VIEW, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.UPDATE_STYLE,this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the two registrations in onViewCreated.
        DataChangeNotification.getInstance().removeObserver(this);
    }

    @Override
    public void onDataChanged(IssueKey key, Object value) {
        if(IssueKey.ISSUE_MOBILE_SHOW_CLEAR_VIEW.equals(key)) {
            // Values that are not a Boolean, including null, are ignored.
            if(value instanceof Boolean) {
                enableClearScreenMode((Boolean) value);
            }
        } else if(IssueKey.UPDATE_STYLE.equals(key)) {
            updateStyle();
        }
    }

    @Override
    public void onInflate(Context context, AttributeSet attrs, Bundle savedInstanceState) {
        super.onInflate(context, attrs, savedInstanceState);
    }

    @Override
    public void onClick(View view) {
        if(view == mClearScreenMode) {
            DataChangeNotification.getInstance().notifyObserver(IssueKey.ISSUE_CLOSE_CLEAN_SCREEN_MODE, true);
        } else if(view == mBackBtn) {
            getActivity().finish();
        }
    }

    /**
     * INVISIBLE rather than GONE keeps the buttons' layout space, so hiding them does not move the
     * other views in this layout.
     */
    private void enableClearScreenMode(boolean enable) {
        if (enable) {
            mClearScreenMode.setVisibility(View.VISIBLE);
            mBackBtn.setVisibility(View.VISIBLE);
        } else {
            mClearScreenMode.setVisibility(View.INVISIBLE);
            mBackBtn.setVisibility(View.INVISIBLE);
        }
    }

    private void updateStyle() {
        // In live-show mode nothing is changed, and the buttons keep the look set in the layout
        // file. Otherwise the WHITE room style gets the white selector with color_plaza_bt text,
        // and every other style gets the default selector with white text. Both buttons always
        // receive the same background and colour.
        if (!LiveCommonData.isLiveShowMode()) {
            int bgResId;
            int textColor;
            if (LiveCommonData.getRoomStyle() == RoomStyleType.WHITE) {
                bgResId = R.drawable.selector_live_room_icon_white_bg;
                textColor = this.getResources().getColor(R.color.color_plaza_bt);
            } else {
                bgResId = R.drawable.selector_live_room_icon_bg;
                textColor = this.getResources().getColor(R.color.white);
            }
            this.mBackBtn.setBackgroundResource(bgResId);
            this.mBackBtn.setTextColor(textColor);
            this.mClearScreenMode.setBackgroundResource(bgResId);
            this.mClearScreenMode.setTextColor(textColor);
        }
    }
}

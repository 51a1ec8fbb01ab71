/*
 * Shows how many guards the current live room has, and opens the guard list screen when tapped.
 * The count comes from the guard list cached in LiveCommonData. It is recomputed on attach, when a
 * room-guards request succeeds (a command bound to a method by name) and when the live star
 * switches. Both registrations made in onAttachedToWindow are undone in onDetachedFromWindow. The
 * view is hidden whenever the room is not live.
 */
package com.welnotix.android.widget.live.top;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welnotix.android.activity.shop.GuardListActivity;
import com.welnotix.android.cloudapi.result.GuardListResult;
import com.welnotix.android.framework.control.command.CommandCenter;
import com.welnotix.android.framework.control.command.CommonResult;
import com.welnotix.android.framework.control.observer.DataChangeNotification;
import com.welnotix.android.framework.control.observer.IssueKey;
import com.welnotix.android.framework.control.observer.OnDataChangeObserver;
import com.welnotix.android.framework.modules.CommandID;
import com.welnotix.android.framework.modules.live.LiveCommonData;
import com.welnotix.android.framework.utils.CommandMapBuilder;
import com.umeng.analytics.MobclickAgent;

public class GuardCountView extends RelativeLayout implements OnDataChangeObserver{
	
	private TextView mGuardTexView;

	public GuardCountView(Context context) {
		super(context);
		init(context);
	}

	public GuardCountView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	/**
	 * Room id, star nickname and cover URL are read from LiveCommonData at click time, so they
	 * describe the room that is current when tapped. An analytics event is logged after the screen
	 * is started.
	 */
	private void init(final Context context) {
		setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, GuardListActivity.class);
				intent.putExtra("star_id",LiveCommonData.getRoomId());
				intent.putExtra("star_nick_name", LiveCommonData.getStarNickName());
				intent.putExtra("room_cover", LiveCommonData.getRoomPicUrl());
				context.startActivity(intent);
				MobclickAgent.onEvent(context, "守护点击");
			}
		});
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
	}
	
	@Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The handler is named by a string here, so this string must stay in step with the
        // onRequestRoomGuardsSuccess method below.
        CommandMapBuilder.of(this).register(CommandID.REQUEST_ROOM_GUARDS_SUCCESS, "onRequestRoomGuardsSuccess").bind();
        DataChangeNotification.getInstance().addObserver(IssueKey.SWITCH_STAR_IN_LIVE, this);
        // Updates once right away so cached guard data shows without waiting for a notification.
        update();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        CommandCenter.getInstance().unregister(this);
        DataChangeNotification.getInstance().removeObserver((OnDataChangeObserver)this);
    }
    
    /**
     * The result argument is not read; update pulls fresh data from LiveCommonData.
     */
    public void onRequestRoomGuardsSuccess(CommonResult result) {
        update();
    }
    
    @Override
    public void onDataChanged(IssueKey key, Object value) {
        if (IssueKey.SWITCH_STAR_IN_LIVE.equals(key)) {
            update();
        }
    }
    
    /**
     * While live, the view becomes visible even when no guard list is cached; in that case the
     * text keeps its previous value.
     */
    public void update() {
        if (LiveCommonData.isLive()) {
            setVisibility(View.VISIBLE);
            GuardListResult result = LiveCommonData.getGuardListResult();
            if(result != null){
            	// The two sizes are added as ints before the string is joined, because + works
            	// left to right: 3 current guards and 2 last champions give "5" followed by the
            	// suffix, not "32".
            	mGuardTexView.setText(result.getData().getCurrentGuardList().size()+result.getData().getLastChampionList().size()+"位守护");
            }
        } else {
            setVisibility(View.GONE);
        }
    }
}

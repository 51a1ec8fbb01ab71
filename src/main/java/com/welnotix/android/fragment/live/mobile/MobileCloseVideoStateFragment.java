/*
 * Shows the panel for a live room whose broadcast has ended: the star's nickname, leave message
 * and 40dp avatar, a follow button, a link back into the room, a back button and a list of
 * recommended rooms. The text and avatar are read from LiveCommonData on every resume, and again
 * when a star-info request succeeds, but then only while a field is still empty. Following goes
 * through CommandCenter, and its outcome comes back through the methods registered in
 * onLoadCommandMap. The data observer is added when the view is created and removed when the view
 * is destroyed.
 */
package com.welnotix.android.fragment.live.mobile;

import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welnotix.android.R;
import com.welnotix.android.activity.mobile.show.MobileLiveActivity;
import com.welnotix.android.cloudapi.data.Finance;
import com.welnotix.android.cloudapi.result.RoomStarResult;
import com.welnotix.android.framework.base.BaseFragment;
import com.welnotix.android.framework.control.command.Command;
import com.welnotix.android.framework.control.command.CommandCenter;
import com.welnotix.android.framework.control.observer.DataChangeNotification;
import com.welnotix.android.framework.control.observer.IssueKey;
import com.welnotix.android.framework.control.observer.OnDataChangeObserver;
import com.welnotix.android.framework.modules.CommandID;
import com.welnotix.android.framework.modules.live.LiveCommonData;
import com.welnotix.android.framework.utils.CommandMapBuilder;
import com.welnotix.android.framework.utils.DisplayUtils;
import com.welnotix.android.framework.utils.ImageUtils;
import com.welnotix.android.framework.utils.PromptUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.utils.FollowedStarUtils;
import com.welnotix.android.utils.LoginUtils;
import com.welnotix.android.widget.common.RoundImageView;
import com.welnotix.android.widget.search.SearchRecommendView;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Method;
import java.util.Map;

public class MobileCloseVideoStateFragment extends BaseFragment implements View.OnClickListener,OnDataChangeObserver {

	private View mView;
	private TextView mContinueEnterRoom;
	private ImageView mLiveBackBtn;
	private TextView mAddFavStar;
	private TextView mMessage;
	private TextView mNickName;
	private RoundImageView mHeadView;

	/**
	 * Loads a fresh set of recommended rooms on each resume.
	 */
	SearchRecommendView mSearchRecommentView;


    @Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.mobile_close_video_state_layout, null, false);
		
		mSearchRecommentView = (SearchRecommendView) mView.findViewById(R.id.id_recomm_view);
		
		mContinueEnterRoom = (TextView) mView.findViewById(R.id.continue_enter_room);
        mContinueEnterRoom.setOnClickListener(this);
        mContinueEnterRoom.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 下划线

		mLiveBackBtn = (ImageView) mView.findViewById(R.id.id_live_back);
        mLiveBackBtn.setOnClickListener(this);

		mAddFavStar = (TextView) mView.findViewById(R.id.add_fav_star);
        mAddFavStar.setOnClickListener(this);

		mMessage = (TextView) mView.findViewById(R.id.star_leave_message);
		mNickName = (TextView) mView.findViewById(R.id.star_nick_name);
		mHeadView = (RoundImageView) mView.findViewById(R.id.id_star_head);
		// The observer is removed in onDestroyView, so star-info updates reach this fragment only
		// while its view exists.
		DataChangeNotification.getInstance().addObserver(IssueKey.REQUEST_LIVE_STAR_INFO_SUCCESS, this);
		// 初始化状态
		initView();
		return mView;

	}


	/**
	 * Hides the follow button when the current star in LiveCommonData is already followed. It runs
	 * once per created view; after that, only onAddFavStarSuccess hides the button.
	 */
	public void initView() {
		if (FollowedStarUtils.isFollowedStar(LiveCommonData.getStarId())) {
			mAddFavStar.setVisibility(View.GONE);
		} else {
			mAddFavStar.setVisibility(View.VISIBLE);
		}
	}



	@Override
	public void onDataChanged(IssueKey key, Object value) {
		// Acts only on star-info success. The fields are filled only while the nickname or the
		// message still equals the empty string, so text already set by updateInfo is not written
		// again.
		if (key.equals(IssueKey.REQUEST_LIVE_STAR_INFO_SUCCESS)) {
			if (("".equals(mNickName.getText()) || "".equals(mMessage.getText()))) {
				RoomStarResult.Room room = LiveCommonData.getRoomStarResult().getData().getRoom();
				// A star room uses the room's leave message; any other room uses the family room's
				// greetings.
				String leaveMessage = LiveCommonData.isStarRoom() ? room.getMessage() : LiveCommonData.getFamilyRoomInfo().getFamilyRoom().getGreetings();
				mMessage.setText(leaveMessage);
				mNickName.setText(LiveCommonData.getStarNickName());
				String headIcon = LiveCommonData.getRoomPicUrl();
				ImageUtils.loadImage(mHeadView, headIcon, DisplayUtils.dpToPx(40), DisplayUtils.dpToPx(40), R.drawable.default_user_bg);
			}
		}
	}
	
	
    @Override
    public void onClick(View v) {
    	if(v == mContinueEnterRoom) {
    		// Publishes false on this key and leaves the response to that key's observers; the
    		// fragment changes none of its own views here.
    		DataChangeNotification.getInstance().notifyObserver(IssueKey.ISSUE_MOBILE_SHOW_STAR_CLOSED_STATE_VIEW, false);
    	} else if(v == mLiveBackBtn) {
			((MobileLiveActivity)getActivity()).finish();
		} else if(v == mAddFavStar) {
			 addFavStar();
		}
    }

    @Override
	protected void onLoadCommandMap(Map<CommandID, Method> commandMap) throws NoSuchMethodException {
        // Handlers are bound by method name, so renaming any listed method breaks its binding.
        CommandMapBuilder.of(this, commandMap)
                .register(CommandID.ADD_FAV_STAR_SUCCESS, "onAddFavStarSuccess")
                .register(CommandID.ADD_FAV_STAR_FAIL, "onAddFavStarFail")
				.register(CommandID.DEL_FAV_STAR_SUCCESS, "onDelFavStarSuccess");
    }
    
	/**
	 * Guests get the login dialog instead. For logged-in users a loading prompt is shown before
	 * the ADD_FAV_STAR command runs, and it stays up until onAddFavStarSuccess or onAddFavStarFail
	 * dismisses it. The analytics event is recorded when the request is sent, not when it
	 * succeeds.
	 */
	private void addFavStar() {
		if (UserUtils.isLoggedIn()) {
			PromptUtils.showLoading(getContext(), R.string.committing);
			CommandCenter.getInstance().execute(new Command(CommandID.ADD_FAV_STAR, getContext(), LiveCommonData.getStarId(),LiveCommonData.getStarNickName(),LiveCommonData.getStarPicUrl(),
					LiveCommonData.getStarPicUrl(),LiveCommonData.getVisitorCount(),LiveCommonData.getFollowersCount(),
					LiveCommonData.isLive(),new Finance()));
			MobclickAgent.onEvent(getContext(), "手机直播间_关注主播");
		} else {
			LoginUtils.showLoginDialog(getContext());
		}
	}
	
	
	/**
	 * Dismisses the loading prompt opened by addFavStar and hides the follow button for good.
	 */
	public void onAddFavStarSuccess(Long starId) {
		PromptUtils.dismissLoading();
		mAddFavStar.setVisibility(View.GONE);
	}

	public void onDelFavStarSuccess(Long starId) {

	}

	/**
	 * The follow button stays visible, so the user can try again.
	 */
	public void onAddFavStarFail(Long starId) {
		PromptUtils.dismissLoading();
		PromptUtils.showToast("关注失败");
	}

	@Override
	public void onAttach(Context activity) {
		super.onAttach(activity);
	}

	@Override
	public void onResume() {
		super.onResume();
		// updateInfo runs on every resume and overwrites the text unconditionally, unlike
		// onDataChanged.
		updateInfo();
		mSearchRecommentView.setTitle("");
		mSearchRecommentView.loadRecommendRooms();
	}

	/**
	 * Requires LiveCommonData to already hold the room-star result, and for a non-star room the
	 * family room info as well, because each getter chain is followed directly.
	 */
	public void updateInfo() {
		RoomStarResult.Room room = LiveCommonData.getRoomStarResult().getData().getRoom();
		String message = LiveCommonData.isStarRoom() ? room.getMessage() : LiveCommonData.getFamilyRoomInfo().getFamilyRoom().getGreetings();
		mMessage.setText(message);
		mNickName.setText(LiveCommonData.getStarNickName());
		String picUrl = LiveCommonData.getRoomPicUrl();
		ImageUtils.loadImage(mHeadView, picUrl, DisplayUtils.dpToPx(40), DisplayUtils.dpToPx(40), R.drawable.default_user_bg);
	}
	

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Pairs with the registration made in onCreateView.
		DataChangeNotification.getInstance().removeObserver(this);
	}
	
	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}
}

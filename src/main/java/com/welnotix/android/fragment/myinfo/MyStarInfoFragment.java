/*
 * Fills a personal panel with a VC count, a level progress ring with current and needed figures, a
 * rank line and a star-level icon, and routes taps to other screens. The figures come from the
 * cached user info, not from a request here. updateUserInfo runs on resume, on user-info and
 * logout events, and after a successful login. It checks login state each time and resets the
 * figures to zero when logged out. It writes to view fields that onCreateView fills, and taps open
 * activities or the login page before some of them log an analytics event.
 */
package com.welnotix.android.fragment.myinfo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.analytics.sdk.agent.core.EventTracker;
import com.welnotix.android.R;
import com.welnotix.android.activity.LevelActivity;
import com.welnotix.android.activity.user.my.LiveRecordActivity;
import com.welnotix.android.activity.user.wealth.ExchangeActivity;
import com.welnotix.android.cloudapi.ResultCode;
import com.welnotix.android.cloudapi.data.Finance;
import com.welnotix.android.cloudapi.result.UserInfoResult;
import com.welnotix.android.framework.storage.cache.Cache;
import com.welnotix.android.framework.base.BaseApplication;
import com.welnotix.android.framework.base.BaseFragment;
import com.welnotix.android.framework.support.sensors.SensorsConfig;
import com.welnotix.android.framework.utils.AppUtils;
import com.welnotix.android.framework.utils.CommandMapBuilder;
import com.welnotix.android.framework.utils.LevelUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.framework.control.command.CommonResult;
import com.welnotix.android.framework.modules.CommandID;
import com.welnotix.android.helper.Updatable;
import com.welnotix.android.sdk.lib.util.LogUtils;
import com.welnotix.android.sdk.lib.util.StringUtils;
import com.welnotix.android.widget.common.RoundProgressBar;

import java.lang.reflect.Method;
import java.util.Map;

import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

public class MyStarInfoFragment extends BaseFragment implements View.OnClickListener,
		Updatable {
	private final String TAG = MyUserInfoFragment.class.getSimpleName(); // log
																		// 标签

	private View mRootView = null; // 本fragment的view
	private RoundProgressBar mRoundProgressBar = null; // 经验取值进度条
	private TextView mLiveRecordTv = null; // 直播记录
	private TextView mVcCountTv = null; // VC总个数
	private TextView mExchangeTv = null; // RMB兑换
	private View mLevelDescribeView = null; // 级别进度描述
	private TextView mCurLevelNumTv = null; // 当前已有经验
	private TextView mUpgradeNeedAllNumTv = null; // 升级需要全部经验
	private GifImageView mStarLevelIv = null; // 星标等级图标
	private TextView mLevelRankTv = null; // 星标等级榜排名

	public static Fragment newInstance() {
		final MyStarInfoFragment fragment = new MyStarInfoFragment();

		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {
		// The view is inflated once and reused; on reuse every child of its old parent is cleared,
		// since a view with a parent cannot be attached elsewhere.
		if (this.mRootView == null) {
			this.mRootView = inflater.inflate(R.layout.fragment_my_star_info_layout, null);

			/* 取出页面中的控件 */
			this.mRoundProgressBar = (RoundProgressBar) this.mRootView
					.findViewById(R.id.id_roundProgressBar);
			this.mLiveRecordTv = (TextView) this.mRootView
					.findViewById(R.id.id_live_record_tv);
			this.mVcCountTv = (TextView) this.mRootView
					.findViewById(R.id.id_vc_count_tv);
			this.mExchangeTv = (TextView) this.mRootView
					.findViewById(R.id.id_exchange_tv);
			this.mLevelDescribeView = this.mRootView
					.findViewById(R.id.id_progressbar_view);
			this.mCurLevelNumTv = (TextView) this.mRootView
					.findViewById(R.id.id_cur_level_num_tv);
			this.mUpgradeNeedAllNumTv = (TextView) this.mRootView
					.findViewById(R.id.id_upgrade_need_all_Num_tv);
			this.mStarLevelIv = (GifImageView) this.mRootView
					.findViewById(R.id.id_star_level_iv);
			this.mLevelRankTv = (TextView) this.mRootView
					.findViewById(R.id.id_star_rank_tv);

			// The outer level area and the progress description both lead to the level screen
			// through onClick.
			this.mRootView.findViewById(R.id.id_level_view).setOnClickListener(
					this);

			/* 事件级注册 */
			this.mLiveRecordTv.setOnClickListener(this);
			this.mExchangeTv.setOnClickListener(this);
			this.mLevelDescribeView.setOnClickListener(this);

		} else {
			final ViewGroup parent = (ViewGroup) this.mRootView.getParent();
			if (parent != null) {
				parent.removeAllViews();
			}
		}
		return this.mRootView;
	}

	@Override
	public void onDestroy() {

		super.onDestroy();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.welnotix.android.framework.base.BaseFragment#onLoadCommandMap(java
	 * .util.Map)
	 */
	@Override
	protected void onLoadCommandMap(Map<CommandID, Method> methodMap)
			throws NoSuchMethodException {
		// A successful user-info request re-runs update, which re-reads the cache.
		CommandMapBuilder.of(this, methodMap)
				.register(CommandID.REQUEST_USER_INFO_SUCCESS, "update")
				.register(CommandID.LOGOUT, "onLogout")
				.register(CommandID.LOGIN_FINISHED, "onLoginFinish");
	}

	/**
	 * 登录成功时的响应
	 */
	public void onLoginFinish(CommonResult ev) {

		LogUtils.debug(TAG, "onLoginFinish");

		if (ev.getResultCode() == ResultCode.SUCCESS) {
			this.updateUserInfo();
		}
	}

	/**
	 * 登出时的响应
	 */
	public void onLogout() {

		LogUtils.debug(TAG, "onLogout");

		this.updateUserInfo();

	}

	@Override
	public void onResume() {
		super.onResume();
		// Refreshes only while attached to an activity, because getString and the views are used
		// during the update.
		if (this.isAdded()) {
			this.update();
		}

	}

	@Override
	public void update() {
		LogUtils.debug(this.TAG, "update");

		this.updateUserInfo();
	}

	/**
	 * 更新个人/富豪金额，经验进度条，经验rank, VC总个数, 富豪等级标签
	 */
	private void updateUserInfo() {
		// The logged-in branch reads everything from Cache.getUserInfo. Any exception thrown while
		// reading or formatting ends the update at that point: views set before it keep their new
		// values and later ones keep their old values.
		if (UserUtils.isLoggedIn()) {
			final UserInfoResult result = Cache.getUserInfo();
			try {
				// 经验排名
				final String rank = result.getData().getBeanRank();
				final Finance finance = result.getData().getFinance();
				// A missing finance object counts as zero for the coin, bean and total bean
				// figures alike.
				final long coinCount = finance != null ? finance
						.getCoinCount() : 0;
				StringBuilder coinCountStr = new StringBuilder();
				if (coinCount > 9999999L) {
					coinCountStr.append(
							StringUtils.formatNumber(9999999L)).append(
							"+");
				} else {
					coinCountStr.append(StringUtils.formatNumber(coinCount));
				}

				// Star accounts get the draw-cash label and a visible live record entry; other
				// accounts get the exchange label and a hidden entry.
				if (UserUtils.isStar()) {
					// 兑换按钮的修改
					mExchangeTv
							.setText(R.string.draw_cash_title);
					mLiveRecordTv.setVisibility(View.VISIBLE);
				} else {
					mExchangeTv
							.setText(R.string.exchange_coin_rate);
					mLiveRecordTv.setVisibility(View.GONE);
				}

				// VC总个数
				final long vcCount = finance != null ? finance
						.getBeanCount() : 0;
				this.mVcCountTv.setText(StringUtils.formatNumber(vcCount));

				// 经验
				final LevelUtils.LevelInfo LevelInfo = LevelUtils.beanLevelOf(finance != null ? finance
						.getBeanCountTotal() : 0);

				// 经验进度条
				this.mRoundProgressBar.setProgress((int) (100 * ((float) LevelInfo
						.getProgress() / LevelInfo.getRangeSize())));

				// Values above 9999999 show as 9999999 formatted with a trailing plus; for example
				// 12000000 is shown as the formatted 9999999 followed by "+". The needed figure
				// below is capped the same way.
				long curValue = LevelInfo.getProgress();
				StringBuilder curValueBuilder = new StringBuilder();
				if (curValue > 9999999L) {
					curValueBuilder.append(StringUtils
							.formatNumber(9999999L));
					curValueBuilder.append("+");
				} else {
					curValueBuilder.append(StringUtils.formatNumber(curValue));
				}

				long nextValue = LevelInfo.getRangeSize();
				StringBuilder nextValueBuilder = new StringBuilder();
				if (nextValue > 9999999L) {
					nextValueBuilder.append(StringUtils
							.formatNumber(9999999L));
					nextValueBuilder.append("+");
				} else {
					nextValueBuilder.append(StringUtils.formatNumber(nextValue));
				}

				// 当前经验
				this.mCurLevelNumTv.setText(curValueBuilder.toString());

				// 升级需要全部经验
				this.mUpgradeNeedAllNumTv.setText(" / "
						+ nextValueBuilder.toString());

				// 星标等级榜排名
				if (!TextUtils.isEmpty(rank) && !rank.equals("-1")) {
					this.mLevelRankTv
							.setText(String.format(
									this.getString(R.string.total_rank),
									rank));
				} else {
					this.mLevelRankTv
							.setText(R.string.user_info_rank_out_of_far_away);
				}

				// 星标等级图标
				this.mStarLevelIv
						.setImageResource(LevelUtils.starLevelIconRes((int) LevelInfo
								.getLevel(), false));
			} catch (Exception e) {
			}

		} else {
			// In the logged-out reset the exchange label and the star icon keep whatever they last
			// showed.
			this.mVcCountTv.setText("0");
			this.mLiveRecordTv.setVisibility(View.GONE);
			this.mRoundProgressBar.setProgress(0);
			this.mCurLevelNumTv.setText("0");
			this.mUpgradeNeedAllNumTv.setText(" / 0");
			this.mLevelRankTv.setText(R.string.user_info_rank_out_of_far_away);
		}
	}

	@Override
	public void onClick(View v) {

		// Login state is read once per click, so each branch decides between its target screen and
		// the login page.
		boolean userEntranceStatus = UserUtils.isLoggedIn();
		switch (v.getId()) {
		// 直播记录
		case R.id.id_live_record_tv:
			if (userEntranceStatus) {
				// 已登录
				Intent liveRecordIntent = new Intent(this.getActivity(),
						LiveRecordActivity.class);
				this.startActivity(liveRecordIntent);
			} else {
				// 未登录
				this.entryLoginPage();
			}

			break;
		// 兑换RMB
		case R.id.id_exchange_tv:
			if (userEntranceStatus) {
				// 已登录
				Intent exchangeIntent = new Intent(this.getActivity(),
						ExchangeActivity.class);
				this.startActivity(exchangeIntent);

			} else {
				// 未登录
				this.entryLoginPage();
			}

			break;
		// Falls through to the next case, so the progress description and the level area both open
		// the level screen, whether or not the user is logged in.
		case R.id.id_progressbar_view:// 经验进度条

		case R.id.id_level_view:// 等级详情
			Intent intent = new Intent(this.getActivity(), LevelActivity.class);
			this.startActivity(intent);

			break;
		default:
			break;
		}
		
		//数据分析打点统计（用户进入）
		try
		{
			// The second switch runs after navigation: only the exchange and level targets log an
			// account event with a type label, and JSON errors are printed rather than rethrown.
			JSONObject actionExtend=new JSONObject();
			switch (v.getId())
			{
				case R.id.id_exchange_tv:
					actionExtend.put("type", SensorsConfig.PersonalCenterType.DRAW_CASH_OR_EXCHANGE.getLabel());
					EventTracker.getInstance(BaseApplication.getAppContext()).trackEvent("account", actionExtend);
					break;
				case R.id.id_progressbar_view:
				case R.id.id_level_view:
					actionExtend.put("type", SensorsConfig.PersonalCenterType.LEVEL_INFO.getLabel());
					EventTracker.getInstance(BaseApplication.getAppContext()).trackEvent("account", actionExtend);
					break;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
	}

	/**
	 * 进入登陆页面
	 */
	private void entryLoginPage() {

		// The login screen is started from the host activity.
		Activity activity = this.getActivity();
		AppUtils.startLoginActivity(activity);
	}

}

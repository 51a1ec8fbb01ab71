/*
 * Fills a personal wealth panel with the coin total, a level progress ring with current and needed
 * figures, a rank line and a wealth-level icon, and routes taps to other screens. The figures come
 * from the cached user info. updateUserInfo runs on resume, on user-info and logout events, and
 * after a successful login, and shows zeros when no one is logged in. The level, ring and icon are
 * all derived from total coin spend. Taps open the records, recharge or level screens or the login
 * page, then some of them log an analytics event.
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
import com.welnotix.android.activity.user.my.MyRecordActivity;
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

public class MyUserInfoFragment extends BaseFragment implements
		View.OnClickListener, Updatable {

	private final String TAG = MyUserInfoFragment.class.getSimpleName(); // log
																			// 标签
	private View mRootView = null; // 本fragment的view
	private TextView mMyRecordTv = null; // 我的记录
	private TextView mWealthCountTv = null; // 富豪总金额
	private TextView mDrawCashTv = null; // RMB兑换
	private GifImageView mWealthLevelIv = null; // 富豪等级图标
	private RoundProgressBar mRoundProgressBar = null; // 经验取值进度条
	private View mLevelDescribeView = null; // 级别进度描述
	private TextView mCurLevelNumTv = null; // 当前已有经验
	private TextView mUpgradeNeedAllNumTv = null; // 升级需要全部经验
	private TextView mLevelRankTv = null; // 富豪等级榜排名

	public static Fragment newInstance() {
		return new MyUserInfoFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {

		// The view is inflated once and reused; on reuse every child of its old parent is cleared
		// so the view can be attached to the new container.
		if (this.mRootView == null) {
			this.mRootView = inflater.inflate(R.layout.fragment_my_user_info_layout,
					null);

			/* 取出页面中的控件 */
			this.mRoundProgressBar = (RoundProgressBar) this.mRootView
					.findViewById(R.id.id_roundProgressBar);// 经验取值进度条
			this.mMyRecordTv = (TextView) this.mRootView
					.findViewById(R.id.id_my_record_tv);// 我的记录
			this.mWealthCountTv = (TextView) this.mRootView
					.findViewById(R.id.id_wealth_count_tv);// 总金额
			this.mDrawCashTv = (TextView) this.mRootView
					.findViewById(R.id.id_draw_cash_tv);// RMB兑换
			this.mWealthLevelIv = (GifImageView) this.mRootView
					.findViewById(R.id.id_wealth_level_iv);// 富豪等级图标
			this.mLevelDescribeView = this.mRootView
					.findViewById(R.id.id_progressbar_view);// 级别进度描述
			this.mCurLevelNumTv = (TextView) this.mRootView
					.findViewById(R.id.id_cur_level_num_tv);// 当前已有经验
			this.mUpgradeNeedAllNumTv = (TextView) this.mRootView
					.findViewById(R.id.id_upgrade_need_all_Num_tv);// 升级需要全部经验
			this.mLevelRankTv = (TextView) this.mRootView
					.findViewById(R.id.id_wealth_rank_tv);// 富豪等级榜排名

			this.mRootView.findViewById(R.id.id_level_view).setOnClickListener(
					this);

			/* 事件级注册 */
			this.mMyRecordTv.setOnClickListener(this);
			this.mDrawCashTv.setOnClickListener(this);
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
		// Handlers are bound by their method name strings; a successful user-info request re-runs
		// update, which re-reads the cache.
		CommandMapBuilder.of(this, methodMap)
				.register(CommandID.REQUEST_USER_INFO_SUCCESS, "update")
				.register(CommandID.LOGOUT, "onLogout")
				.register(CommandID.LOGIN_FINISHED, "onLoginFinish");

	}

	/**
	 * 登录成功时的响应
	 * 
	 * @param ev
	 */
	public void onLoginFinish(final CommonResult ev) {

		LogUtils.debug(this.TAG, "onLoginFinish");

		if (ev.getResultCode() == ResultCode.SUCCESS) {
			this.updateUserInfo();
		}
	}

	/**
	 * 登出时的响应
	 */
	public void onLogout() {

		LogUtils.debug(this.TAG, "onLogout");

		this.updateUserInfo();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Refreshes only while attached, since getString and the views are used during the update.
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
		if (UserUtils.isLoggedIn()) {
			final UserInfoResult result = Cache.getUserInfo();
			// Any exception thrown while reading or formatting ends the update at that point,
			// leaving later views with their old values.
			try {
				// 经验排名
				final String rank = result.getData().getmRank();
				// 富豪金额
				final Finance finance = result.getData().getFinance();
				// A missing finance object counts as zero for both the coin count and the coin
				// spend.
				final long coinCount = finance != null ? finance
						.getCoinCount() : 0;

				StringBuilder coinCountStr = new StringBuilder();
				// Coin counts above 9999999 show as 9999999 formatted with a trailing plus; for
				// example 15000000 is shown as the formatted 9999999 followed by "+".
				if (coinCount > 9999999L) {
					coinCountStr.append(
							StringUtils.formatNumber(9999999L)).append(
							"+");
				} else {
					coinCountStr.append(StringUtils.formatNumber(coinCount));
				}
				this.mWealthCountTv.setText(coinCountStr.toString());// 设置富豪金额

				// 经验
				final long coinSpend = finance != null ? finance
						.getCoinSpendTotal() : 0;
				final LevelUtils.LevelInfo LevelInfo = LevelUtils
						.userLevelOf(coinSpend);
				// 经验进度条

				this.mRoundProgressBar.setProgress((int) (100 * ((float) LevelInfo
						.getProgress() / LevelInfo.getRangeSize())));

				// The current and needed figures use the same 9999999-plus cap as the coin count.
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

				// 富豪等级榜排名
				if (!TextUtils.isEmpty(rank) && !rank.equals("-1")) {
					this.mLevelRankTv.setText(String.format(
							this.getString(R.string.total_rank), rank));
				} else {
					this.mLevelRankTv
							.setText(R.string.user_info_rank_out_of_far_away);
				}

				// 富豪等级图标
				final LevelUtils.LevelInfo badge = LevelUtils
						.userLevelOf(coinSpend);
				this.mWealthLevelIv
						.setImageResource(LevelUtils.userLevelIconRes(
								(int) badge.getLevel()));
			} catch (Exception e) {
			}

		} else {
			// The logged-out reset leaves the wealth-level icon unchanged.
			this.mWealthCountTv.setText("0");
			this.mRoundProgressBar.setProgress(0);
			this.mCurLevelNumTv.setText("0");
			this.mUpgradeNeedAllNumTv.setText(" / 0");
			this.mLevelRankTv.setText(R.string.user_info_rank_out_of_far_away);
		}
	}

	@Override
	public void onClick(final View v) {

		boolean userEntranceStatus = UserUtils.isLoggedIn();
		switch (v.getId()) {
		// 我的记录
		case R.id.id_my_record_tv:
			if (userEntranceStatus) {
				// 已登录
				final Intent myRecordIntent = new Intent(this.getActivity(),
						MyRecordActivity.class);
				this.startActivity(myRecordIntent);
			} else {
				// 未登录
				this.entryLoginPage();
			}

			break;
		case R.id.id_draw_cash_tv:// rmb兑换VC
			//打标识给数据分析接口
			SensorsConfig.currentPayChannel = SensorsConfig.PayChannelType.PERSONAL.getLabel();
			
			if (userEntranceStatus) {
				// 已登录
				AppUtils.startRechargeActivity(this.getActivity());

			} else {
				// 未登录
				this.entryLoginPage();
			}

			break;

		// Falls through, so the progress description and the level area both open the level screen
		// whatever the login state.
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
			// Only the draw-cash and progress-description taps log an account event with a type
			// label; JSON errors are printed rather than rethrown.
			JSONObject actionExtend=new JSONObject();
			switch (v.getId())
			{
				case R.id.id_draw_cash_tv:
					actionExtend.put("type", SensorsConfig.PersonalCenterType.RECHARGE.getLabel());
					EventTracker.getInstance(BaseApplication.getAppContext()).trackEvent("account", actionExtend);
					break;
				case R.id.id_progressbar_view:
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

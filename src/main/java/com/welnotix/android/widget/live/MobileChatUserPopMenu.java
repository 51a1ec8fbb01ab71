/*
 * Shows a bottom-anchored profile card for a user picked in a live room, built from a chat
 * message, audience entry, enter-room event, star room info or guard record. showOperatePanel
 * turns the input into a ChatUserInfo, checks login and audience data, and fills the name and
 * action buttons from LiveCommonData and the audience list. It then sends two requests: the user
 * archive, whose reply fills id, rank and follower lines and redraws the icon row through
 * bindUserIcons, and the badge list, drawn by showBadges. onClick sends each button to its dialog,
 * activity, command or notification, then dismisses unless it returned early, while follow results
 * arrive through command listeners registered only while the dialog is attached.
 */
package com.welnotix.android.widget.live;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;

import com.welnotix.android.R;
import com.welnotix.android.activity.AccuseActivity;
import com.welnotix.android.activity.StarZoneActivity;
import com.welnotix.android.activity.UserBadgeActivity;
import com.welnotix.android.activity.UserZoneActivity;
import com.welnotix.android.activity.friend.ConversationActivity;
import com.welnotix.android.activity.mobile.show.MobileLiveActivity;
import com.welnotix.android.cloudapi.LiveAPI;
import com.welnotix.android.cloudapi.UserSystemAPI;
import com.welnotix.android.cloudapi.config.RoomType;
import com.welnotix.android.cloudapi.config.UserRole;
import com.welnotix.android.cloudapi.config.VipType;
import com.welnotix.android.cloudapi.data.Audience;
import com.welnotix.android.cloudapi.data.ChatUserInfo;
import com.welnotix.android.cloudapi.data.FavStar;
import com.welnotix.android.cloudapi.data.Finance;
import com.welnotix.android.cloudapi.data.From;
import com.welnotix.android.cloudapi.data.Guard;
import com.welnotix.android.cloudapi.data.Message;
import com.welnotix.android.cloudapi.data.MobileExtraData;
import com.welnotix.android.cloudapi.result.AudienceListResult;
import com.welnotix.android.cloudapi.result.DebugRoomResult;
import com.welnotix.android.cloudapi.result.FavStarListResult;
import com.welnotix.android.cloudapi.result.StarRoomInfo;
import com.welnotix.android.cloudapi.result.UserArchiveResult;
import com.welnotix.android.cloudapi.result.UserBadgeResult;
import com.welnotix.android.cloudapi.result.UserInfoResult;
import com.welnotix.android.framework.base.ActivityManager;
import com.welnotix.android.framework.control.command.Command;
import com.welnotix.android.framework.control.command.CommandCenter;
import com.welnotix.android.framework.control.observer.DataChangeNotification;
import com.welnotix.android.framework.control.observer.IssueKey;
import com.welnotix.android.framework.modules.CommandID;
import com.welnotix.android.framework.modules.live.LiveCommonData;
import com.welnotix.android.framework.storage.cache.Cache;
import com.welnotix.android.framework.support.sensors.SensorsConfig;
import com.welnotix.android.framework.support.upyun.Base64Coder;
import com.welnotix.android.framework.utils.AppUtils;
import com.welnotix.android.framework.utils.AudienceUtils;
import com.welnotix.android.framework.utils.CommandMapBuilder;
import com.welnotix.android.framework.utils.DisplayUtils;
import com.welnotix.android.framework.utils.ImageCacheUtils;
import com.welnotix.android.framework.utils.ImageUtils;
import com.welnotix.android.framework.utils.InputMethodUtils;
import com.welnotix.android.framework.utils.LevelUtils;
import com.welnotix.android.framework.utils.PromptUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.framework.widget.dialog.BaseDialog;
import com.welnotix.android.framework.widget.dialog.StandardPromptDialog;
import com.welnotix.android.sdk.lib.request.BaseResult;
import com.welnotix.android.sdk.lib.request.RequestCallback;
import com.welnotix.android.sdk.lib.util.EnvironmentUtils;
import com.welnotix.android.sdk.lib.util.JSONUtils;
import com.welnotix.android.sdk.lib.util.StringUtils;
import com.welnotix.android.utils.BitmapUtils;
import com.welnotix.android.utils.FollowedStarUtils;
import com.welnotix.android.utils.KickOutUtils;
import com.welnotix.android.utils.LiveUtils;
import com.welnotix.android.utils.LoginUtils;
import com.welnotix.android.utils.ShutUpUtils;
import com.welnotix.android.widget.common.RoundImageView;
import com.welnotix.android.widget.common.span.CenterVerticalImageSpan;
import com.welnotix.android.widget.dialog.AdminDialog;
import com.welnotix.android.widget.dialog.KickDialog;
import com.welnotix.android.widget.dialog.RemoveFavoriteRoomDialog;
import com.welnotix.android.widget.dialog.ShutUpDialog;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.umeng.analytics.MobclickAgent;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONObject;

public final class MobileChatUserPopMenu extends BaseDialog implements View.OnClickListener{

	/**
	 * Taps on the basic info area counted inside the current 1500 ms window; reset to 0 when the
	 * window lapses or after the fifth tap sends the debug request.
	 */
	private int debugClickCount = 0;

	/**
	 * Start time of the current tap window in milliseconds; 0 means no window is open.
	 */
	private long lastBasicInfoClickTime;

	/**
	 * Parses the decoded extra payload as MobileExtraData and shows it in a one-button prompt that
	 * closes only through its button, since outside taps are turned off; when parsing gives null
	 * the raw text is shown after an error prefix.
	 */
	private void showDebugInfo(String value) {

		MobileExtraData data = JSONUtils.fromJson(value, MobileExtraData.class);
		if (data == null) {

			value = "数据解析异常:" + value ;
		} else {
			// The last value is this device's own channel, so it can be read next to the channel
			// reported in the payload.
			value = String.format("平台:%s\n机型:%s\n系统版本:%s\n么么版本:%s\n渠道号:%s\n本手机渠道号:%s", data.getPlatform(), data.getModel(), data.getOs(), data.getAppVersion(), data.getChannel(), EnvironmentUtils.Config.getChannel());
		}

		StandardPromptDialog dialog = new StandardPromptDialog(context, null);
		dialog.showSureButton();
		dialog.setCanceledOnTouchOutside(false);
		dialog.setBuyingPrompt(value);
		dialog.setSureButtonText(context.getResources().getString(R.string.ok));
		dialog.show();
		
		
	}

	/**
	 * Draws the user's icon row as one spannable text and, when the user is this room's star, the
	 * bean-level progress section. It is called once with the partial info known when the card
	 * opens and again with the full archive data, so each call rebuilds everything from scratch
	 * rather than adding to what is shown.
	 */
	final void bindUserIcons(ChatUserInfo userInfo) {

		final int iconSize = DisplayUtils.dpToPx(14);
		// The level block shows only for the room's star; everyone else gets both the block and
		// its tip hidden.
		if (LiveCommonData.getStarId() == userInfo.getId()) {


            int beanLevel = (int)userInfo.getStarLevle();
            int levelNumberSize = DisplayUtils.dpToPx(14);
            TextView starLevelTextView = (TextView) findViewById(R.id.icon_star_level);
            LevelSpanUtils.setLevelTextDefault(context,
                    starLevelTextView,
                    beanLevel,
                    levelNumberSize,
                    10);

            // 64 is the top star level
            TextView nextLevelView = (TextView) findViewById(R.id.icon_level_next);
            // Below 64 the next-level label is one higher; at 64 it repeats 64.
            final int nextLevel = beanLevel < 64 ? (beanLevel + 1) : beanLevel;
            LevelSpanUtils.setLevelTextStyled(context,
                    nextLevelView,
                    nextLevel,
                    levelNumberSize,
                    10,
                    true);

            //processBar
            LevelUtils.LevelInfo beanLevelInfo = LevelUtils.beanLevelOf(userInfo.getBeanCountTotal());
            // At the top level the bar is forced empty: progress 0 over a range of 1, which also
            // keeps the division below from dividing by zero.
            long progressValue = beanLevel < 64 ? beanLevelInfo.getProgress() : 0;
            long totalValue = beanLevel < 64 ? beanLevelInfo.getRangeSize() : 1;

            double progress = (double) progressValue / totalValue;
            TextView textView = (TextView) findViewById(R.id.level_progressbar);
            ViewGroup.LayoutParams params = textView.getLayoutParams();

            // Bar width is the progress share of 180 dp; for example 300 beans into a 1000-bean
            // range gives 0.3 of the 180 dp width in pixels.
            params.width = (int) (progressValue * DisplayUtils.dpToPx(180) / totalValue);
            textView.setLayoutParams(params);

            TextView tipView = (TextView) findViewById(R.id.star_level_tip);
            // Below 90% progress the first formatter is used, with the remaining count shown as 0
            // at the top level; from 90% on the second formatter shows the remaining beans. For
            // 950 of 1000 the ratio is 0.95, so the second text shows 50.
            if (progress < 0.9) {
                tipView.setText(String.format(context.getString(R.string.mobile_level_upgrade_formatter),StringUtils.formatNumber(beanLevel >= 64 ? 0 : totalValue - progressValue)));
            } else {
                tipView.setText(String.format(context.getString(R.string.mobile_level_upgrade_formatter2), StringUtils.formatNumber(totalValue - progressValue)));
            }

            findViewById(R.id.star_level_layout).setVisibility(View.VISIBLE);
            tipView.setVisibility(View.VISIBLE);


		} else {
			findViewById(R.id.star_level_layout).setVisibility(View.GONE);
			findViewById(R.id.star_level_tip).setVisibility(View.GONE);
		}
		// The row starts as a template of placeholder words, each followed by two spaces. Each
		// section below finds its word, then either lays an image span over just the word, keeping
		// the two spaces as a gap, or deletes the word and its spaces. For a guard with nothing
		// else but a level, the text ends as 'level  guard  ' with two spans, and the final two
		// spaces are trimmed at the end.
		SpannableStringBuilder stringBuilder = new SpannableStringBuilder("star" + "  " + "level" + "  " + "spendMost" + "  " + "guard" + "  " + "admin" + "  " + "type" + "  " + "badge" + "  " + "mip" + "  " + "vip" + "  ");
		TextView iconPanel = (TextView) findViewById(R.id.mobile_card_user_type);
		// The star placeholder is always removed; 'type  ' has the same six-character length as
		// 'star  ', so the replace deletes exactly that word and its spaces.
		int index = stringBuilder.toString().indexOf("star" + "  ");
		// indexOf gives -1 when the word is missing; clamping to 0 keeps the span and replace
		// calls in range, though they then act on the start of the text.
		index = Math.max(0, index);
		stringBuilder.replace(index,index + ("type"+"  ").length(),"");
		// level
		index = stringBuilder.toString().indexOf("level" + "  ");
		index = Math.max(0, index);
		final int userLevel = (int) userInfo.getLevel();

		// Levels up to 29 get a 30 dp wide icon, higher levels 37.5 dp, both 14 dp tall.
		int levelIconWidth = userLevel <= 29 ? DisplayUtils.dpToPx(30):(int) DisplayUtils.dpToPx(37.5f) ;
		stringBuilder.setSpan(LevelSpanUtils.createLevelSpan(context, userLevel, iconPanel, levelIconWidth, iconSize), index, index + ("level" + "  ").length() - 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		// spendMost
		final long id = LiveCommonData.getTopOneUserId();
		index = stringBuilder.toString().indexOf("spendMost" + "  ");
		index = Math.max(0, index);
		// The spend-most icon is shown only when the id from LiveCommonData.getTopOneUserId matches
		// this user.
		if (id == userInfo.getId()) {
			Bitmap bitmap = BitmapUtils.decodeResourceScaled(context.getResources(),
					R.drawable.icon_mobile_spend_most_40, 0, iconSize);
			stringBuilder.setSpan(new CenterVerticalImageSpan(context, bitmap), index, index + ("spendMost" + "  ").length() - 2,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		} else {
			stringBuilder.replace(index, index + ("spendMost" + "  " ).length(), "");

		}
		
		// guard
		index = stringBuilder.toString().indexOf("guard" + "  ");
		index = Math.max(0, index);
		// The guard icon needs both the flag set on this info and the user's presence in the
		// room's guard list.
		boolean isShowGuard = AudienceUtils.isGuardUser(userInfo.getId(),
				LiveCommonData.getGuardListResult());
		if (userInfo.isGuard() && isShowGuard) {
			Bitmap bitmap = BitmapUtils.decodeResourceScaled(context.getResources(),
					R.drawable.icon_mobile_guard_40, 0, iconSize);
			stringBuilder.setSpan(new CenterVerticalImageSpan(context, bitmap), index, index + ("guard" + "  ").length() - 2,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		} else {
			stringBuilder.replace(index, index + ("guard" + "  " ).length(), "");
		}
		
		// admin
		index = stringBuilder.toString().indexOf("admin" + "  ");
		index = Math.max(0, index);
		AudienceListResult audienceResult = LiveCommonData.getAudienceListResult();
		// The admin icon is shown when the audience list exists and AudienceUtils finds this user
		// in it.
		if (audienceResult != null
				&& AudienceUtils.isUserInAudience(userInfo.getId(), audienceResult)) {
			Bitmap bitmap = BitmapUtils.decodeResourceScaled(context.getResources(),
					R.drawable.icon_mobile_manager_50, 0, iconSize);
			stringBuilder.setSpan(new CenterVerticalImageSpan(context, bitmap), index, index + ("admin" + "  ").length() - 2,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		} else {
			stringBuilder.replace(index, index + ("admin" + "  ").length(), "");
		}
		
		// type
		index = stringBuilder.toString().indexOf("type" + "  ");
		index = Math.max(0, index);
		// Only the three roles checked here get an icon; any other type value removes the
		// placeholder.
		if (userInfo.getType() == UserRole.OPERATER.getValue()) {// 运营
			Bitmap bitmap = BitmapUtils.decodeResourceScaled(context.getResources(),
					R.drawable.iconl_mobile_operations_personne_50, 0,
					iconSize);
			stringBuilder.setSpan(new CenterVerticalImageSpan(context, bitmap), index, index + ("type" + "  ").length() - 2,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		} else if (userInfo.getType() == UserRole.PROXY.getValue()) {// 公会
			Bitmap bitmap = BitmapUtils.decodeResourceScaled(context.getResources(),
					R.drawable.icon_mobile_proxy_50, 0, iconSize);
			stringBuilder.setSpan(new CenterVerticalImageSpan(context, bitmap), index, index + ("type" + "  ").length() - 2,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		} else if (userInfo.getType() == UserRole.CUSTOMER_SERVICE.getValue()) {// 客服
			Bitmap bitmap = BitmapUtils.decodeResourceScaled(context.getResources(),
					R.drawable.icon_mobile_service_50, 0, iconSize);
			stringBuilder.setSpan(new CenterVerticalImageSpan(context, bitmap), index, index + ("type" + "  ").length() - 2,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		} else {// 普通用户
			stringBuilder.replace(index, index + ("type" + "  ").length(), "");
		}
		// badge
		index = stringBuilder.toString().indexOf("badge"+"  ");
		index = Math.max(0, index);
		// Badge images are gathered into their own builder so the template's single badge word can
		// be swapped for any number of spans.
		SpannableStringBuilder badgeBuilder = new SpannableStringBuilder();
		int[] badges = userInfo.getMedalList();
		if (badges != null && badges.length > 0) {
			for(int j=0; j<badges.length; j++){
				// A badge is shown only if Cache knows its id and its picture is already in the
				// image cache; nothing is fetched here, so a badge whose picture is not cached is
				// skipped.
				UserBadgeResult.Data badgeData = Cache.findBadge(badges[j]);
				if(badgeData!=null){
					Bitmap cacheBitmap = ImageCacheUtils.getCache().getBitmap(badgeData.getmPicUrl(), null,Integer.MAX_VALUE,Integer.MAX_VALUE);
					if(cacheBitmap!=null){
						// Each piece is the word plus two spaces, carrying the span, plus two more
						// spaces as a gap before the next badge; the last piece drops the extra
						// gap because the template's own two spaces follow it. Two cached badges
						// give 'badge    badge  ' in the builder.
						String text = "badge"+"  "+"  ";
						if(j==badges.length-1){
							text = "badge"+"  ";
						}
						SpannableStringBuilder ssb = new SpannableStringBuilder(text);
						
						ssb.setSpan(new CenterVerticalImageSpan(context,BitmapUtils.scaleToHeight(cacheBitmap, iconSize)), 0,
								("badge"+"  ").length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						badgeBuilder.append(ssb);
					}
				}
			}
			
			if(badgeBuilder.length()>0){
				// Only the word is replaced, so the template's trailing spaces stay after the
				// inserted badges; when every badge was skipped, the word and its spaces are
				// removed as if the list were empty.
				stringBuilder.replace(index, index + ("badge" + "  " ).length()-2, badgeBuilder);
			}else{
				stringBuilder.replace(index, index + ("badge" + "  " ).length(), "");
			}

		} else {
			stringBuilder.replace(index, index + ("badge" + "  " ).length(), "");
		}
		
		// mvip
		index = stringBuilder.toString().indexOf("mip"+"  ");	
		index = Math.max(0, index);
		
		// An MVip value of 0 means no icon; any other value is mapped to an icon resource by
		// LevelUtils.mobileLevelIconRes.
		if(userInfo.getMVip()==0){
			stringBuilder.replace(index, index + ("mip" + "  " ).length(), "");	
		}else{
			int  mLevelIconRes= LevelUtils.mobileLevelIconRes(userInfo.getMVip());
			Bitmap bitmap = BitmapUtils.decodeResourceScaled(context.getResources(),
					mLevelIconRes, 0,
					iconSize);
			stringBuilder.setSpan(new CenterVerticalImageSpan(context, bitmap), index, index + ("mip" + "  ").length() - 2,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);			
		}
		
		// vip
		index = stringBuilder.toString().indexOf("vip"+"  ");	
		index = Math.max(0, index);
		
		// VipType.NONE removes the placeholder; any other type shows the same vip icon.
		if(userInfo.getVipType()==VipType.NONE){
			stringBuilder.replace(index, index + ("vip" + "  " ).length(), "");	
		}else{
			Bitmap bitmap = BitmapUtils.decodeResourceScaled(context.getResources(),
					R.drawable.icon_mobile_vip_40, 0,
					iconSize);
			stringBuilder.setSpan(new CenterVerticalImageSpan(context, bitmap), index, index + ("vip" + "  ").length() - 2,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			
		}

		
		// Trims the two spaces after the last remaining item. The level item is always kept, and
		// whether vip is spanned or removed, the text ends in two spaces, so this delete only ever
		// removes spaces.
		stringBuilder.delete(stringBuilder.length()-2, stringBuilder.length());

		iconPanel.setText(stringBuilder);

	}

	/**
	 * Looked up in showOperatePanel and cleared in dismiss; the archive reply writes the id and
	 * rank into these.
	 */
	TextView chatUserIdText;
	TextView moneyRankText;
	/**
	 * Context passed to the constructor, used for resources, dialogs and starting activities.
	 */
	Context context;
	private View followStarLayout;
	private Button followStarButton;
	private View accuseView;

	/**
	 * Registers this dialog for the follow-star results by method name; the names given must match
	 * the public methods below, or the results are not delivered to them.
	 */
	@Override
	public final void onAttachedToWindow() {
		super.onAttachedToWindow();
		CommandMapBuilder.of(this)
				.register(CommandID.ADD_FAV_STAR_SUCCESS, "onAddFavStarSuccess")
				.register(CommandID.ADD_FAV_STAR_FAIL, "onAddFavStarFail").register(
						CommandID.DEL_FAV_STAR_SUCCESS, "onDelFavStarSuccess").bind();

	}

	/**
	 * Removes the listeners this dialog registered, so a closed card no longer receives follow
	 * results.
	 */
	@Override
	public final void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		CommandCenter.getInstance().removeListener(this);
	}

	/**
	 * Runs when the follow command succeeds: shows the followed label, sets live type 2 on the
	 * matching room in the cached favorite list, and closes the loading prompt opened when the
	 * follow button was tapped.
	 */
	public void onAddFavStarSuccess(Long id) {
		followStarButton.setText(R.string.already_followed);
		FavStarListResult result = Cache.getFavStarList();
		if (result != null && result.getData() != null && result.getData().getStarInfoList() != null) {
			for (FavStar.StarInfo item : result.getData().getStarInfoList()) {
				if (id == item.getRoom().getId()) {
					item.getRoom().setLiveType(2);
					break;
				}
			}
		}
		PromptUtils.dismissLoading();
	}

	/**
	 * Only closes the loading prompt; the button keeps its follow label so the user can tap again.
	 */
	public void onAddFavStarFail(Long id) {
		PromptUtils.dismissLoading();
	}

	/**
	 * Resets the button label after an unfollow so the next tap takes the follow path, which is
	 * chosen by comparing this label text.
	 */
	public void onDelFavStarSuccess(Long id) {
		followStarButton.setText(R.string.add_favorite);
	}

	/**
	 * Builds a full-width, content-high dialog anchored to the bottom and wires the fixed buttons
	 * to onClick; the basic info area is wired later, in showOperatePanel.
	 */
	public MobileChatUserPopMenu(Context context) {
		super(context, R.layout.mobile_chat_user_menu, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM, R.style.DialogTransparentStyle);
		this.context = context;
		getWindow().setWindowAnimations(R.style.AnimationDialog);
		findViewById(R.id.set_admin).setOnClickListener(this);
		findViewById(R.id.shut_up).setOnClickListener(this);
		findViewById(R.id.kick_out).setOnClickListener(this);
		findViewById(R.id.private_chat).setOnClickListener(this);
		findViewById(R.id.send_message).setOnClickListener(this);
		findViewById(R.id.user_head_mask).setOnClickListener(this);
		findViewById(R.id.send_gift).setOnClickListener(this);
		findViewById(R.id.love_group).setOnClickListener(this);
		headImageView = (RoundImageView) findViewById(R.id.user_head_portrait);
		followStarButton = (Button) findViewById(R.id.follow_star_btn);
		followStarButton.setOnClickListener(this);
		followStarLayout = findViewById(R.id.follow_star_layout);
		accuseView = findViewById(R.id.accuse_tv);
		accuseView.setOnClickListener(this);
	}

	/**
	 * The user the open card describes; the click handlers read it, so showOperatePanel must set
	 * it before the card is shown.
	 */
	ChatUserInfo chatUserInfo;
	/**
	 * Whether the shown user is a friend; chooses between opening a conversation and sending a
	 * friend request.
	 */
	private boolean isFriend = false;

	/**
	 * Copies the fields this card needs from whichever supported model was tapped into a new
	 * ChatUserInfo and passes it on. Inputs of any other type are ignored and no card appears. The
	 * level is taken from the model where it is given, otherwise it is computed from the total
	 * coins spent.
	 */
	public void showOperatePanel(Object inputChannelModule) {
		ChatUserInfo info = new ChatUserInfo();
		if (inputChannelModule instanceof Message.ReceiveModel) {
			From from = ((Message.ReceiveModel) inputChannelModule).getFrom();
			info.setId(from.getId());
			info.setName(from.getNickName());
			info.setVipType(from.getVipType());
			info.setType(from.getType());
			info.setLevel(((Message.ReceiveModel) inputChannelModule).getLevel());
			info.setUserPic(from.getPic());
			info.setCuteNum(from.getCuteNum());
			info.setMVip(from.getMVip());
			showOperatePanel(info);
		} else if (inputChannelModule instanceof Audience.User) {
			info.setId(((Audience.User) inputChannelModule).getId());
			info.setName(((Audience.User) inputChannelModule).getNickName());
			info.setVipType(((Audience.User) inputChannelModule).getVipType());
			info.setType(((Audience.User) inputChannelModule).getType());
			info.setLevel((int) LevelUtils.userLevelOf(
					((Audience.User) inputChannelModule).getFinance().getCoinSpendTotal())
					.getLevel());
			info.setUserPic(((Audience.User) inputChannelModule).getPicUrl());
			info.setCuteNum(((Audience.User) inputChannelModule).getCuteNum());
			info.setMVip(((Audience.User) inputChannelModule).getMVip());
			showOperatePanel(info);
		} else if (inputChannelModule instanceof Message.EnterRoomModel) {
			Message.EnterRoomModel.Data data = ((Message.EnterRoomModel) inputChannelModule).getData();
			info.setId(data.getUserId());
			info.setName(data.getNickName());
			info.setVipType(data.getVipType());
			info.setType(data.getUserType());
			// Enter-room events give spend directly, converted to a level through the same
			// LevelUtils.userLevelOf call as the coin totals above.
			info.setLevel((int) LevelUtils.userLevelOf(data.getSpend()).getLevel());
			info.setUserPic(data.getUserPic());
			info.setCuteNum(data.getCuteNum());
			info.setMVip(data.getMVip());
			showOperatePanel(info);
		} else if (inputChannelModule instanceof StarRoomInfo) {
			StarRoomInfo starRoomInfo = (StarRoomInfo) inputChannelModule;
			info.setId(starRoomInfo.getStarId());
			info.setName(starRoomInfo.getNickName());
			// A star room info is marked as a star with no VIP type; guard records below carry
			// only id, name, level and picture.
			info.setUserType(UserRole.STAR.getValue());
			info.setLevel(starRoomInfo.getStarLevel());
			info.setUserPic(starRoomInfo.getPicUrl());
			info.setVipType(VipType.NONE);
			showOperatePanel(info);
		}else if(inputChannelModule instanceof Guard){
			info.setId(((Guard)inputChannelModule).getId());
			info.setName(((Guard)inputChannelModule).getNickName());
			info.setLevel((int) LevelUtils.userLevelOf(
					((Guard)inputChannelModule).getFinance().getCoinSpendTotal())
					.getLevel());
			info.setUserPic(((Guard)inputChannelModule).getPic());
			showOperatePanel(info);
		}
	}

	/**
	 * Checks, fills and shows the card for one user; an id of 0 does nothing. It stops with a
	 * prompt when no login info or audience list is available, or when a viewer other than the
	 * star picks themselves. Text that needs no server data is filled right away; the archive and
	 * badge replies fill the rest whenever they arrive, possibly after the card is already
	 * showing.
	 */
	public void showOperatePanel(ChatUserInfo userInfo) {
		// Reopening the card allows one private chat tap again.
		this.privateChatClickCount = 0;
		if (userInfo.getId() != 0) {
			UserInfoResult userInfoResult = UserUtils.getUserInfo();
			// The guard flag reflects whether the current viewer guards this room's star, and is
			// read by bindUserIcons together with the guard list.
			userInfo.setGuard(UserUtils.isGuardStar(LiveCommonData.getRoomId()));
			if (userInfoResult == null) {
				LoginUtils.showLoginDialog(context);
				return;
			}
			AudienceListResult audienceList = LiveCommonData.getAudienceListResult();
			if (audienceList == null) {
				PromptUtils.showToast(R.string.get_admin_info);
				return;
			}
			// The star may open their own card; any other viewer selecting themselves is refused.
			if (UserUtils.getUserId() != LiveCommonData.getStarId() && userInfoResult.getData().getId() == userInfo.getId()) {
				PromptUtils.showToast(R.string.can_not_select_self);
				return;
			}
			// A first type used for the star-or-user layout choice below; it is replaced by the
			// audience relation further down.
			if (userInfo.getId() == LiveCommonData.getStarId()) {
				userInfo.setUserType(UserRole.STAR.getValue());
			} else {
				userInfo.setUserType(UserRole.NONE.getValue());
			}
			// The friend flag both sets the label here and decides what the send message button
			// does.
			this.isFriend = UserUtils.isFriend(userInfo.getId());
			TextView sendName = ((TextView) findViewById(R.id.id_send_message_menu_txt));
			sendName.setText(this.isFriend?R.string.send_message_menu_name:R.string.add_friend_menu_name);
			this.chatUserInfo = userInfo;
			this.moneyRankText = (TextView) findViewById(R.id.money_rank);
			chatUserIdText = (TextView) findViewById(R.id.chat_user_id);
			// The basic info area is wired here rather than in the constructor; it drives the
			// five-tap debug view.
			this.findViewById(R.id.basic_info_layout).setOnClickListener(this);

			this.userNameText = (TextView) findViewById(R.id.mobile_card_user_name);
			this.userNameText.setText(userInfo.getName());

			if (userInfo.getUserType() == UserRole.STAR.getValue()) {
				followStarLayout.setVisibility(View.VISIBLE);
				accuseView.setVisibility(View.VISIBLE);
				if (FollowedStarUtils.isFollowedStar(LiveCommonData.getStarId())) {
					followStarButton.setText(R.string.already_followed);
				} else {
					followStarButton.setText(R.string.add_favorite);
				}
				// Rooms with a group name show the love group entry in place of send gift.
				if (LiveCommonData.hasGroupName()) {
					this.findViewById(R.id.send_gift).setVisibility(View.GONE);
					this.findViewById(R.id.love_group).setVisibility(View.VISIBLE);
				} else {
					this.findViewById(R.id.send_gift).setVisibility(View.VISIBLE);
					this.findViewById(R.id.love_group).setVisibility(View.GONE);
				}
				this.findViewById(R.id.follow_star_tv).setVisibility(View.VISIBLE);
				TextView follow_star_tv = (TextView) this.findViewById(R.id.follow_star_tv);
				// Any missing link in the room star result chain leaves the count at "0" instead
				// of failing the whole card.
				String allFollowersCount ="0";
				try{
					allFollowersCount = ""+LiveCommonData.getRoomStarResult().getData().getUser().getFollowersCount();
				}catch(Exception e){

				}
				String text = String.format(context.getString(R.string.card_star_followers_formatter),allFollowersCount)  ;

				SpannableStringBuilder ssb = new SpannableStringBuilder(text);
				int color = getContext().getResources().getColor(R.color.black_color);
				// Colors the text from the sixth character on; the formatted text must be at least
				// five characters long or setSpan throws.
				ssb.setSpan(new ForegroundColorSpan(color), 5, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				follow_star_tv.setText(ssb);
				// Two trailing spaces: the image span covers only the last one, leaving a
				// one-space gap after the name.
				text = userInfo.getName()+"  ";
				ssb = new SpannableStringBuilder(text);
				Bitmap bitmap= BitmapUtils.decodeResourceScaled(context.getResources(), R.drawable.icon_mobile_star, 0, DisplayUtils.dpToPx(14));
				ssb.setSpan(new CenterVerticalImageSpan(context, bitmap), ssb.length()-1, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				userNameText.setText(ssb);
				// Analytics failures are caught and printed so they cannot stop the card from
				// opening; the user branch below sends the user card label instead.
				try {
					JSONObject properties = new JSONObject();
					properties.put("client_type", "Android");
					properties.put("type", SensorsConfig.MoblieLiveRoomDataCardType.STAR_DATA_CARD_CHECK.getLabel());
					SensorsDataAPI.sharedInstance(context).track("moblie_live_room_data_card", properties);
				}catch (Exception e){
					e.printStackTrace();
				}
			}else{
				followStarLayout.setVisibility(View.GONE);
				accuseView.setVisibility(View.GONE);
				this.findViewById(R.id.follow_star_tv).setVisibility(View.GONE);
				try {
					JSONObject properties = new JSONObject();
					properties.put("client_type", "Android");
					properties.put("type", SensorsConfig.MoblieLiveRoomDataCardType.USER_DATA_CARD_CHECK.getLabel());
					SensorsDataAPI.sharedInstance(context).track("moblie_live_room_data_card", properties);
				}catch (Exception e){
					e.printStackTrace();
				}
			}

			// The archive reply arrives later and overwrites parts of the card, including the icon
			// row and the follower line.
			UserSystemAPI.getUserArchive(userInfo.getId()).enqueue(new RequestCallback() {
				@Override
				public void onRequestFailure(BaseResult result) {
					PromptUtils.showToast("信息加载失败！");
				}

				@Override
				public void onRequestSuccess(BaseResult data) {
					UserArchiveResult result = (UserArchiveResult) data;
					UserArchiveResult.Data userData = result.getData();
					if (userData != null) {

						//显示用户id和捏捏号
						boolean isExistCuteNum = false;
						// A cute number is shown, with its icon, only when it is positive and
						// differs from the user id; otherwise the plain id is shown under the same
						// label.
						if(userData.getCuteNum()>0 && userData.getCuteNum()!=userData.getId()){
							isExistCuteNum = true;
						}

						//显示头像
						ImageUtils.loadImage(headImageView, userData.getPicUrl(), AppUtils
								.getViewWidthOrDefault(headImageView), AppUtils
								.getViewHeightOrDefault(headImageView), R.drawable.default_user_bg);

						if (isExistCuteNum) {
							SpannableStringBuilder ssb = new SpannableStringBuilder(context.getString(R.string.meme_id)+" : "+userData.getCuteNum()+"  ");
							Bitmap bitmap = BitmapUtils.decodeResourceScaled(context.getResources(), R.drawable.icon_mobile_cute_num,0, DisplayUtils.dpToPx(14));
							ssb.setSpan(new CenterVerticalImageSpan(context, bitmap), ssb.length()-1, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
							chatUserIdText.setText(ssb);

						} else {
							chatUserIdText.setText(context.getString(R.string.meme_id) + " : " + userData.getId());
						}
						// A fresh info object built from the archive, now with medals and bean
						// totals, is passed to bindUserIcons so the icon row gets badges and, for
						// the star, the level section.
						ChatUserInfo info = new ChatUserInfo();
						info.setId(userData.getId());
						info.setName(userData.getNickName());
						info.setVipType(userData.getVipType());
						info.setType(userData.getType());
						info.setLevel(LevelUtils.userLevelOf(userData.getFinance()).getLevel());
						info.setUserPic(userData.getPicUrl());
						info.setCuteNum(userData.getCuteNum());
						info.setMVip(userData.getMVip());
						info.setMedalList(userData.getMedalList());
						info.setStarLevle(LevelUtils.beanLevelOf(userData.getFinance()).getLevel());
						info.setBeanCountTotal(userData.getFinance().getBeanCountTotal());
						//图标
						bindUserIcons(info);
						
						String firstText ="";
						String followText="";

						int color = getContext().getResources().getColor(R.color.black_color);
						// Users whose priv equals the star role show bean rank and follower count;
						// others show money rank and followings count.
						if(userData.getPriv() == UserRole.STAR.getValue()){//显示星级
							// An empty rank or "-1" shows a fixed text in place of a position; any
							// other rank is prefixed with "No.".
							if(TextUtils.isEmpty(userData.getBeanRank())||userData.getBeanRank().equals("-1")){
								String mRankStr = "万名之外";
								firstText = String.format(context.getString(R.string.mobile_live_star_grade_formatter), mRankStr)  ;
							}else{
								String mRankStr = "No."+userData.getBeanRank();
								firstText = String.format(context.getString(R.string.mobile_live_star_grade_formatter), mRankStr)  ;
							}
							String count = ""+userData.getFollowers();
							followText = String.format(context.getString(R.string.card_star_followers_formatter), count)  ;

						}else{
							if(TextUtils.isEmpty(userData.getmRank())||userData.getmRank().equals("-1")){
								String mRankStr = "万名之外";
								firstText = String.format(context.getString(R.string.star_money_grade_formatter), mRankStr)  ;
							}else{
								String mRankStr = "No."+userData.getmRank();
								firstText = String.format(context.getString(R.string.star_money_grade_formatter), mRankStr)  ;
							}

							String count = ""+userData.getFollowings();
							followText = String.format(context.getString(R.string.user_followings_formatter), count)  ;

						}

						SpannableStringBuilder ssb = new SpannableStringBuilder(firstText);
						ssb.setSpan(new ForegroundColorSpan(color), 5, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						moneyRankText.setText(ssb);


						TextView follow_star_tv = (TextView) findViewById(R.id.follow_star_tv);
						// Made visible for every user here, including non-stars whose line was
						// hidden earlier, since it now holds the followings count.
						follow_star_tv.setVisibility(View.VISIBLE);
						ssb = new SpannableStringBuilder(followText);
						ssb.setSpan(new ForegroundColorSpan(color), 5, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						follow_star_tv.setText(ssb);

					}

				}
			});

			// Relations are looked up in the audience list for both the viewer and the picked
			// user; the picked user's relation replaces the first type set earlier and is kept in
			// userRole for the click handlers.
			int myRelation = AudienceUtils.getAudienceRelation(userInfoResult.getData().getId(),
					LiveCommonData.getStarId(), audienceList);
			userRole = AudienceUtils.getAudienceRelation(userInfo.getId(),
					LiveCommonData.getStarId(), audienceList);
			userInfo.setUserType(userRole);
			// A relation of 4 takes the room's star picture; any other relation gets pictures from
			// LiveUtils.applyAudiencePics.
			if(userRole==4){
				userInfo.setUserPic(LiveCommonData.getStarPicUrl());
			}else{
				LiveUtils.applyAudiencePics(userInfo);
			}
			// Only a viewer relation of 4 shows the admin item and hides the report entry.
			boolean isSelfOrAdmin = (myRelation == 4);
			findViewById(R.id.kick_out).setVisibility(
					KickOutUtils.shouldKickOut(userInfo, audienceList) ? View.VISIBLE : View.GONE);
			findViewById(R.id.shut_up).setVisibility(
					ShutUpUtils.canShutUp(userInfo, audienceList) ? View.VISIBLE : View.GONE);
			findViewById(R.id.set_admin).setVisibility(isSelfOrAdmin ? View.VISIBLE : View.GONE);
			findViewById(R.id.accuse_tv).setVisibility(isSelfOrAdmin?View.GONE:View.VISIBLE);

			TextView setAdminName = (TextView) findViewById(R.id.set_admin_tv);
			ImageView adminImg = (ImageView) findViewById(R.id.set_admin_img);
			if (isSelfOrAdmin) {
				// With a picked relation of 2 the admin item shows the remove icon and label,
				// matching the set_admin click, which passes addAmin false in that case.
				if (userRole == 2) {
					adminImg.setImageResource(R.drawable.icon_del_admin);
					setAdminName.setText(context.getText(R.string.admin_menu_name));
				} else {
					adminImg.setImageResource(R.drawable.icon_add_admin);
					setAdminName.setText(context.getText(R.string.add_admin_menu_name));
				}

			} else {
				adminImg.setImageResource(R.drawable.icon_add_admin);
				setAdminName.setText(context.getText(R.string.add_admin_menu_name));
			}
			/*
			 * 主播自己不做任何操作
			 */
			if (UserUtils.getUserId() == LiveCommonData.getStarId()
					&& UserUtils.getUserId() == userInfo.getId()) {
				// Reached only by the star viewing their own card, which the self check above lets
				// through; the action areas are hidden so only the profile shows.
				findViewById(R.id.right_layout).setVisibility(View.GONE);
				findViewById(R.id.function_layout_border).setVisibility(View.GONE);
				findViewById(R.id.function_layout).setVisibility(View.GONE);
			}

			/*
			 * 主播不自己设置管理员
			 */
			if (LiveCommonData.getStarId() == userInfo.getId()) {
				// Runs after the relation-based visibility above, so it wins on the star's own
				// card.
				findViewById(R.id.set_admin).setVisibility(View.GONE);
			}
			// First pass with the data at hand; medals and star progress appear only after the
			// archive reply calls bindUserIcons again.
			bindUserIcons(userInfo);
			
			try {

                // Failures leave the badge row as it was; a null result is ignored.
                UserSystemAPI.getUserBadge(userInfo.getId()).enqueue(new RequestCallback() {
                    @Override
                    public void onRequestFailure(BaseResult result) {

                    }

                    @Override
                    public void onRequestSuccess(BaseResult result) {
                        UserBadgeResult dialogResult = (UserBadgeResult) result;
                        if (dialogResult != null) {
                            showBadges(dialogResult.getDataList());
                        }

                    }
                });

				// Showing is wrapped so a RuntimeException while showing is reported to the
				// analytics service with its stack trace instead of crashing.
				show();

				// Paired with the show-bottom notification sent in dismiss.
				DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_HIDE_BOTTOM_BUTTON);
			} catch (RuntimeException e) {
				StringWriter stringWriter = new StringWriter();
				e.printStackTrace(new PrintWriter(stringWriter));
				MobclickAgent.reportError(getContext(), "弹出聊天窗口崩溃再次发生（InputChannel)>>\n"
						+ stringWriter.toString());
			}

			// Hides the keyboard of the resumed activity so it does not cover the card.
			if (InputMethodUtils.isSoftInputEnabled()) {
				InputMethodUtils.hideSoftInput(ActivityManager.getInstance().getResumedActivity());
			}

		}

	}

	/**
	 * Fills the badge row with at most six images and makes the row open the full badge page.
	 * Badges are sorted with awarded ones first, then split into mip, katu (type 2) and game (type
	 * 1) lists; a badge matching none is dropped. Awarded badges come before unawarded ones across
	 * the lists. Expects a non-null list, which it sorts in place.
	 */
	private void showBadges(final List<UserBadgeResult.Data> dataList){

		findViewById(R.id.id_mobile_chat_user_badge_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent (context, UserBadgeActivity.class);
				intent.putExtra("user_id", chatUserInfo.getId());
				intent.putExtra("is_myself", true);
				int type = chatUserInfo.getType();
				// A picked user with relation 4 is sent with user type 2 instead of their own
				// type.
				if(userRole==4){
					type = 2;
				}
				intent.putExtra("user_type", type);
				context.startActivity(intent);
			}
		});

		TableRow badgesTableRow = (TableRow) findViewById(R.id.id_mobile_chat_user_badge_row);
		// Cleared first so a reply for a reopened card does not add to the previous user's badges.
		badgesTableRow.removeAllViews();
		
		// Collections.sort is stable, so awarded badges move ahead while each group keeps its
		// server order; after the split the first awardCount entries of every list are the awarded
		// ones, which the index ranges below rely on.
		Collections.sort(dataList, new Comparator() {  
              
            @Override  
            public int compare(Object arg0, Object arg1) {  
            	UserBadgeResult.Data u1 = (UserBadgeResult.Data) arg0;  
            	UserBadgeResult.Data u2 = (UserBadgeResult.Data) arg1;  
                if(u1.ismAward() && !u2.ismAward()){
                	return -1;
                }else if(u2.ismAward() && !u1.ismAward()){
                	return 1;
                }else{                    
                    return 0;  
                }
            }  
        });  
		
		List<UserBadgeResult.Data> katuBadges = new ArrayList<UserBadgeResult.Data>();
		List<UserBadgeResult.Data> mipBadges = new ArrayList<UserBadgeResult.Data>();
		List<UserBadgeResult.Data> gameBadges = new ArrayList<UserBadgeResult.Data>();		
		
		int katuBadgesAwardCount = 0;
		int mipBadgesAwardCount = 0;
		int gameBadgesAwardCount = 0;
		
		for(int i=0; i<dataList.size(); i++){			
			if(dataList.get(i).getIsMvip()){
				mipBadges.add(dataList.get(i));
				if(dataList.get(i).ismAward()){
					mipBadgesAwardCount++;
				}				
			}
			else if(dataList.get(i).getType()==2){
				katuBadges.add(dataList.get(i));
				if(dataList.get(i).ismAward()){
					katuBadgesAwardCount++;
				}	
			}else if(dataList.get(i).getType()==1){
				gameBadges.add(dataList.get(i));
				if(dataList.get(i).ismAward()){
					gameBadgesAwardCount++;
				}	
			}
		}
		
		int viewCount = 0;
		
		// Katu badges are shown only for a star or a relation 4 user; other users see only mip and
		// game badges. Example: an ordinary user with 3 awarded mip, 1 awarded game and 5
		// unawarded game badges shows 3 mip, 1 game, then 2 unawarded game, stopping at six.
		if(UserRole.fromValue(chatUserInfo.getType())==UserRole.STAR || userRole==4 ){
			for(int i=0; i< katuBadgesAwardCount; i++){//已点亮卡通徽章

				// Once six images are placed, return ends the whole method, skipping the remaining
				// loops.
				if(viewCount<6){
					addBadgeImage(badgesTableRow,katuBadges.get(i),viewCount);
					viewCount++;
				}else{
					return;
				}
				
			}
			
			for(int i=0; i< mipBadgesAwardCount; i++){//已点亮Mip徽章
				if(viewCount<6){					
					addBadgeImage(badgesTableRow,mipBadges.get(i),viewCount);
					viewCount++;
				}else{
					return;
				}
			}
			
			for(int i=0; i< gameBadgesAwardCount; i++){//已点亮游戏徽章
				if(viewCount<6){					
					addBadgeImage(badgesTableRow,gameBadges.get(i),viewCount);
					viewCount++;
				}else{
					return;
				}
			}	
			
			// Unawarded entries start right after the awarded ones, at index awardCount.
			for(int i=katuBadgesAwardCount; i< katuBadges.size(); i++){//未点亮卡通徽章

				if(viewCount<6){
					addBadgeImage(badgesTableRow,katuBadges.get(i),viewCount);
					viewCount++;
				}else{
					return;
				}
				
			}
			
			for(int i=mipBadgesAwardCount; i< mipBadges.size(); i++){//未点亮Mip徽章
				if(viewCount<6){					
					addBadgeImage(badgesTableRow,mipBadges.get(i),viewCount);
					viewCount++;
				}else{
					return;
				}
			}
			
			for(int i=gameBadgesAwardCount; i< gameBadges.size(); i++){//未点亮游戏徽章
				if(viewCount<6){					
					addBadgeImage(badgesTableRow,gameBadges.get(i),viewCount);
					viewCount++;
				}else{
					return;
				}
			}
		}else{
			for(int i=0; i< mipBadgesAwardCount; i++){//已点亮Mip徽章
				if(viewCount<6){					
					addBadgeImage(badgesTableRow,mipBadges.get(i),viewCount);
					viewCount++;
				}else{
					return;
				}
			}
			
			for(int i=0; i< gameBadgesAwardCount; i++){//已点亮游戏徽章
				if(viewCount<6){					
					addBadgeImage(badgesTableRow,gameBadges.get(i),viewCount);
					viewCount++;
				}else{
					return;
				}
			}
			
			for(int i=mipBadgesAwardCount; i< mipBadges.size(); i++){//未点亮Mip徽章
				if(viewCount<6){					
					addBadgeImage(badgesTableRow,mipBadges.get(i),viewCount);
					viewCount++;
				}else{
					return;
				}
			}
			
			for(int i=gameBadgesAwardCount; i< gameBadges.size(); i++){//未点亮游戏徽章
				if(viewCount<6){					
					addBadgeImage(badgesTableRow,gameBadges.get(i),viewCount);
					viewCount++;
				}else{
					return;
				}
			}
		}		

	}

    /**
     * Adds one 24 dp square badge image. Positions 0 to 4 get a 20 dp right margin; position 5,
     * the sixth and last, gets none.
     */
    final void addBadgeImage(TableRow tableRow, UserBadgeResult.Data badge, int position){
    	int margin = 0;  	
    	final int BADGE_WITH = DisplayUtils.dpToPx(24);
    	final int BADGE_HIGH = DisplayUtils.dpToPx(24);
    	if(position<5){
    		margin = DisplayUtils.dpToPx(20);
    	}
    	
		TableRow.LayoutParams badgeParams = new  TableRow.LayoutParams(BADGE_WITH,BADGE_HIGH);       	
		ImageView imageView = new ImageView(getContext());
        // Awarded badges load their colored picture, others the grey one, both falling back to the
        // default badge image.
        if(badge.ismAward()){
        	ImageUtils.loadImage(imageView, badge.getmPicUrl(),
        			BADGE_WITH, BADGE_HIGH, R.drawable.default_badge_img);
        }else{
        	ImageUtils.loadImage(imageView, badge.getmGreyPic(),
        			BADGE_WITH, BADGE_HIGH, R.drawable.default_badge_img);
        }
       
        imageView.invalidate();
        badgeParams.setMargins(0, 0, margin, 0);
        tableRow.addView(imageView, badgeParams);
    }

	/**
	 * Clears the id and rank text so a later opening does not show this user's values before its
	 * own archive reply arrives, and tells listeners to show the bottom buttons again.
	 */
	@Override
	public final void dismiss() {
		this.chatUserIdText.setText("");
		this.moneyRankText.setText("");
		DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_SHOW_BOTTOM_BUTTON);
		super.dismiss();
	}

	private TextView userNameText;

	ImageView headImageView;

	/**
	 * The picked user's audience relation, set in showOperatePanel and read by the admin and badge
	 * handlers.
	 */
	int userRole;

	/**
	 * Allows a single private chat action per opening; reset in showOperatePanel.
	 */
	private int privateChatClickCount = 0;

	/**
	 * Handles every card button. Most branches fall through to the dismiss at the end; the basic
	 * info and follow branches return early and keep the card open, and the private chat checks
	 * return before dismissing too.
	 */
	@Override
	public final void onClick(final View v) {
		int viewId = v.getId();
		// Reporting always targets the room's star, whatever user the card shows.
		if (viewId == R.id.accuse_tv) {
			if (UserUtils.isLoggedIn()) {
				Intent intent = new Intent(context, AccuseActivity.class);
				intent.putExtra("star_id", LiveCommonData.getStarId());
				intent.putExtra("star_nick_name", LiveCommonData.getStarNickName());
				context.startActivity(intent);
			} else {
				PromptUtils.showToast(R.string.please_login);
			}
		} else if (viewId == R.id.basic_info_layout) {

			// five quick taps on the basic info area show the room's debug info
			if (this.lastBasicInfoClickTime == 0 || debugClickCount == 0) {
				// A window opens on the first tap, or whenever the count is 0. Each tap counts
				// only if it comes within 1500 ms of that first tap: taps at 0, 300, 700, 1100 and
				// 1400 ms reach five. A tap at 1600 ms instead resets count and start, and is not
				// counted itself.
				this.lastBasicInfoClickTime = System.currentTimeMillis();
			}

			long timeGap = System.currentTimeMillis() - this.lastBasicInfoClickTime;
			if (timeGap <= 1500) {
				debugClickCount++;
				if (debugClickCount >= 5) {
					// The loading prompt is closed in both callbacks; the debug prompt appears
					// only when the reply has a non-empty extra, which is Base64-decoded before
					// parsing.
					PromptUtils.showLoading(context, null);
					LiveAPI.getDebugRoom(LiveCommonData.getRoomId()).enqueue(
							new com.welnotix.android.sdk.lib.request.RequestCallback() {
								@Override
								public void onRequestFailure(BaseResult data) {
									PromptUtils.dismissLoading();
								}

								@Override
								public void onRequestSuccess(BaseResult data) {
									DebugRoomResult debugRoomResult = (DebugRoomResult) data;
									if (debugRoomResult != null && debugRoomResult.getData() != null && !StringUtils.isEmpty(debugRoomResult.getData().getExtra())) {
										String info = Base64Coder.decodeString(debugRoomResult.getData().getExtra());

										showDebugInfo(info);
									}
									PromptUtils.dismissLoading();
								}
							});
					debugClickCount = 0;
					lastBasicInfoClickTime = 0;

					// The card closes right away; the debug prompt opens later from the reply.
					dismiss();
				}
			} else {
				debugClickCount = 0;
				lastBasicInfoClickTime = 0;
			}
			// Returns so ordinary taps on this area do not close the card.
			return;
		} else if (viewId == R.id.user_head_mask) {
			Intent userZoneIntent;
			// The star's card opens the star zone, flagged as opened from the live room; any other
			// user opens the user zone.
			if(chatUserInfo.getId()==LiveCommonData.getStarId()){
				userZoneIntent = new Intent(this.getContext(), StarZoneActivity.class);
				userZoneIntent.putExtra("is_view_star_zone", true);
				userZoneIntent.putExtra("is_from_live_room", true);
			}else{
				userZoneIntent = new Intent(this.getContext(), UserZoneActivity.class);
			}
			userZoneIntent.putExtra("from_user_id", chatUserInfo.getId());
			userZoneIntent.putExtra("from_user_name", chatUserInfo.getName());
			userZoneIntent.putExtra("from_user_pic_url", chatUserInfo.getUserPic());
			userZoneIntent.putExtra("is_hide_live_door", true);
			this.getContext().startActivity(userZoneIntent);
			try {
				// Like the other analytics blocks here, events are sent only when the viewer is
				// not the room's star.
				if (UserUtils.getUserId() != LiveCommonData.getStarId()) {
					if (chatUserInfo.getId() == LiveCommonData.getStarId()) {
						JSONObject properties = new JSONObject();
						properties.put("client_type", "Android");
						properties.put("type", SensorsConfig.MoblieLiveRoomDataCardType.STAR_ZONE.getLabel());
						SensorsDataAPI.sharedInstance(this.getContext()).track("moblie_live_room_data_card", properties);
					} else {
						JSONObject properties = new JSONObject();
						properties.put("client_type", "Android");
						properties.put("type", SensorsConfig.MoblieLiveRoomDataCardType.USER_ZONE.getLabel());
						SensorsDataAPI.sharedInstance(this.getContext()).track("moblie_live_room_data_card", properties);
					}
				}
			}catch (Exception e){
				e.printStackTrace();
			}
		}else if (viewId == R.id.set_admin) {
			boolean addAmin = false;
			// Users below level 3 cannot be made admin; only a notice is shown.
			if (chatUserInfo.getLevel() < 3) {
				String message = context.getString(R.string.level_not_enough_to_add_admin);
				StandardPromptDialog standardPromptDialog = new StandardPromptDialog(getContext(),
						null);
				standardPromptDialog.setBuyingPrompt(message);
				standardPromptDialog.setSureButtonText(this.getContext().getString(R.string.just_know_about_text));
				standardPromptDialog.show();
			} else {
				// A relation of 2 opens the dialog in remove mode, any other relation in add mode,
				// matching the icon chosen in showOperatePanel.
				if (userRole != 2) {
					addAmin = true;
				}
				new AdminDialog(this.getContext(), chatUserInfo.getId(), addAmin).show(); // 管理员操作
			}

			try {
				if (UserUtils.getUserId() != LiveCommonData.getStarId()) {
					JSONObject properties = new JSONObject();
					properties.put("client_type", "Android");
					properties.put("type", SensorsConfig.MoblieLiveRoomDataCardType.USER_ADMIN.getLabel());
					SensorsDataAPI.sharedInstance(this.getContext()).track("moblie_live_room_data_card", properties);
				}
			}catch (Exception e){
				e.printStackTrace();
			}
		} else if (viewId == R.id.shut_up) {
			// The shut-up and kick buttons are visible only when ShutUpUtils or KickOutUtils
			// allowed them for this user in showOperatePanel.
			new ShutUpDialog(this.getContext(), chatUserInfo.getId(), chatUserInfo.getName())
					.show(); // 闭嘴
			try {
				if (UserUtils.getUserId() != LiveCommonData.getStarId()) {
					JSONObject properties = new JSONObject();
					properties.put("client_type", "Android");
					properties.put("type", SensorsConfig.MoblieLiveRoomDataCardType.USER_SHUT_UP.getLabel());
					SensorsDataAPI.sharedInstance(this.getContext()).track("moblie_live_room_data_card", properties);
				}
			}catch (Exception e){
				e.printStackTrace();
			}
		} else if (viewId == R.id.kick_out) {
			new KickDialog(this.getContext(), chatUserInfo.getId(), chatUserInfo.getName()).show(); // 踢出去
			try {
				if (UserUtils.getUserId() != LiveCommonData.getStarId()) {
					JSONObject properties = new JSONObject();
					properties.put("client_type", "Android");
					properties.put("type", SensorsConfig.MoblieLiveRoomDataCardType.USER_KICKED_OUT.getLabel());
					SensorsDataAPI.sharedInstance(this.getContext()).track("moblie_live_room_data_card", properties);
				}
			}catch (Exception e){
				e.printStackTrace();
			}
		} else if (viewId == R.id.follow_star_btn) {// 关注主播
			// The path is chosen by the button's current label: the follow label sends the follow
			// command, any other label opens the remove prompt. The label is kept in step by
			// showOperatePanel and the command listeners above.
			if (followStarButton.getText().toString().equals(getContext().getString(R.string.add_favorite))) {
				PromptUtils.showLoading(context, R.string.committing);
				// The result comes back through onAddFavStarSuccess or onAddFavStarFail, which
				// close this loading prompt; the picture URL is passed for both picture arguments.
				CommandCenter.getInstance().sendCommand(new Command(CommandID.ADD_FAV_STAR, this.getContext(), LiveCommonData.getStarId(), LiveCommonData.getStarNickName(), LiveCommonData.getStarPicUrl(), LiveCommonData.getStarPicUrl(), LiveCommonData.getVisitorCount(), LiveCommonData.getFollowersCount(), LiveCommonData.isLive(), new Finance()));
				MobclickAgent.onEvent(context, "手机直播间_关注主播");
				try {
					if (UserUtils.getUserId() != LiveCommonData.getStarId()) {
						if (chatUserInfo.getId() == LiveCommonData.getStarId()) {
							JSONObject properties = new JSONObject();
							properties.put("client_type", "Android");
							properties.put("type", SensorsConfig.MoblieLiveRoomDataCardType.STAR_FAV.getLabel());
							SensorsDataAPI.sharedInstance(this.getContext()).track("moblie_live_room_data_card", properties);
						}
					}
				}catch (Exception e){
					e.printStackTrace();
				}
			} else {
				RemoveFavoriteRoomDialog.showRemoveFavoritePrompt(getContext(),
						LiveCommonData.getStarNickName(), LiveCommonData.getStarId(),
						RoomType.STAR);
			}
			// Keeps the card open so the label change from the command result is seen.
			return;

		} else if (viewId == R.id.send_message) {
			// Non-friends get a friend request command with an empty second argument instead of a
			// conversation.
			if (this.isFriend) {
				Intent intent = new Intent(this.getContext(), ConversationActivity.class);
				intent.putExtra("from_user_name", chatUserInfo.getName());
				intent.putExtra("from_user_id", chatUserInfo.getId());
				intent.putExtra("from_user_pic_url", chatUserInfo.getUserPic());
				this.getContext().startActivity(intent);
			} else {
				CommandCenter.getInstance().sendCommand(
						new Command(CommandID.ADD_FRIEND, chatUserInfo.getId(), ""));
			}
			try {
				if (UserUtils.getUserId() != LiveCommonData.getStarId()) {
					if (chatUserInfo.getId() == LiveCommonData.getStarId()) {
						JSONObject properties = new JSONObject();
						properties.put("client_type", "Android");
						properties.put("type", SensorsConfig.MoblieLiveRoomDataCardType.STAR_ADD_FRIEND.getLabel());
						SensorsDataAPI.sharedInstance(this.getContext()).track("moblie_live_room_data_card", properties);
					} else {
						JSONObject properties = new JSONObject();
						properties.put("client_type", "Android");
						properties.put("type", SensorsConfig.MoblieLiveRoomDataCardType.USER_ADD_FRIEND.getLabel());
						SensorsDataAPI.sharedInstance(this.getContext()).track("moblie_live_room_data_card", properties);
					}
				}
			}catch (Exception e){
				e.printStackTrace();
			}
		} else if (viewId == R.id.private_chat) {
			// Each check returns before the final dismiss, so the card stays open after a refused
			// tap.
			if (this.chatUserInfo == null) {
				return;
			}
			if (!UserUtils.isLoggedIn()) {
				PromptUtils.showToast(R.string.please_login);
				return;
			}
			if (chatUserInfo.getId() == UserUtils.getUserId()) {// 不能跟自己发消息
				PromptUtils.showToast(R.string.cant_chat_with_self);
				return;
			}
			// Only the first tap per opening sends the public message notification; a repeated tap
			// returns at once.
			if (this.privateChatClickCount > 0) {
				return;
			} else {
				this.privateChatClickCount++;
				DataChangeNotification.getInstance().notifyDataChanged(IssueKey.PUBLIC_MESSAGE, this.chatUserInfo);
				try {
					if (UserUtils.getUserId() != LiveCommonData.getStarId()) {
						if (chatUserInfo.getId() == LiveCommonData.getStarId()) {
							JSONObject properties = new JSONObject();
							properties.put("client_type", "Android");
							properties.put("type", SensorsConfig.MoblieLiveRoomDataCardType.STAR_TO_TA.getLabel());
							SensorsDataAPI.sharedInstance(this.getContext()).track("moblie_live_room_data_card", properties);
						} else {
							JSONObject properties = new JSONObject();
							properties.put("client_type", "Android");
							properties.put("type", SensorsConfig.MoblieLiveRoomDataCardType.USER_T0_TA.getLabel());
							SensorsDataAPI.sharedInstance(this.getContext()).track("moblie_live_room_data_card", properties);
						}
					}
				}catch (Exception e){
					e.printStackTrace();
				}
			}
		} else if (viewId == R.id.send_gift) {
			// The gift selection is posted 100 ms later, so it runs after this card has been
			// dismissed at the end of the method.
			v.postDelayed(new Runnable() {
				@Override
				public void run() {
					DataChangeNotification.getInstance().notifyDataChanged(IssueKey.SELECT_SEND_GIFT, chatUserInfo);
				}
			}, 100);
			// Outside MobileLiveActivity the resumed activity is finished as well.
			if (!(context instanceof MobileLiveActivity)) {
				ActivityManager.getInstance().getResumedActivity().finish();
			}
		} else if (viewId == R.id.love_group) {
			DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_MOBILE_SHOW_LOVE_GROUP);
		}
		// Closing runs dismiss, which also restores the bottom buttons.
		MobileChatUserPopMenu.this.dismiss();
	}
}

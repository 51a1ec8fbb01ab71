/*
 * Turns live-chat events (gifts, follows, mutes, kicks, red packets, broadcasts, spark titles,
 * notices and plain text) into styled rows of text. Each constructor takes one event type and
 * fills the inherited builders field, an array of ten SpannableStringBuilder segments. Most of
 * them put their styled text in slot 8. A few also use slots 0, 1, 2 or 9, or pass the same array
 * to buildMessage through a ProcessUserInfo so the sender's details are added before slot 8 is
 * set. Colors, spacing and format strings come from inherited fields such as mobileSystemColor,
 * spacing, show and shutupRoom.
 */
package com.welnotix.android.widget.live.chat.mobile_spannable_string;

import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.View;

import com.welnotix.android.R;
import com.welnotix.android.cloudapi.config.RoomType;
import com.welnotix.android.cloudapi.config.VipType;
import com.welnotix.android.cloudapi.data.From;
import com.welnotix.android.cloudapi.data.Message;
import com.welnotix.android.cloudapi.result.FreeGiftResult;
import com.welnotix.android.cloudapi.result.PublicInformResult;
import com.welnotix.android.cloudapi.result.RoomStarResult;
import com.welnotix.android.framework.modules.live.LiveCommonData;
import com.welnotix.android.framework.utils.AudienceUtils;
import com.welnotix.android.framework.utils.DisplayUtils;
import com.welnotix.android.framework.utils.LevelUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.sdk.lib.util.StringUtils;
import com.welnotix.android.sdk.lib.util.TimeUtils;
import com.welnotix.android.utils.BitmapUtils;
import com.welnotix.android.utils.EmoticonUtils;
import com.welnotix.android.widget.common.span.CenterVerticalImageSpan;
import com.welnotix.android.widget.live.chat.spannable_event.LoginSpan;
import com.welnotix.android.widget.live.chat.spannable_event.PublicityInfoClickSpan;

/**
 * 
 * @Description: 自定义消息的INFO
 * 
 */
public class InfoString extends MobileChatString {

	public InfoString(final FreeGiftResult result) {
		builders = new SpannableStringBuilder[10];
		SpannableStringBuilder b1 = null;
		if (result != null) {
			// The string resource is formatted with the sender's nickname; b keeps that text
			// without the trailing spacing so its length bounds the color span.
			StringBuilder b = new StringBuilder(context.getString(R.string.get_free_gift_hint,result.getData().getUser().getNickName()));
			b1 = new SpannableStringBuilder(b + spacing);
			// The span ends at b.length(), so the appended spacing is left uncolored.
			b1.setSpan(new ForegroundColorSpan(mobileSystemColor), 0, b.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		// Slot 8 is created even when result is null, leaving an empty segment rather than a null
		// one.
		builders[8] = new SpannableStringBuilder();
		if (b1 != null) builders[8].append(b1);
        this.builders = builders;
	}

	public InfoString(Message.FollowMessageModel result) {
		builders = new SpannableStringBuilder[10];
		if (result != null) {
			SpannableStringBuilder b1 = null;
			String nickName = result.getData().getNickName();
			// The nickname and the fixed hint are joined with spacing, and the whole string gets
			// the system color.
			String content = nickName + spacing + context.getString(R.string.mobile_following_star_hint);
			b1 = new SpannableStringBuilder(content);
			b1.setSpan(new ForegroundColorSpan(mobileSystemColor), 0, content.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			// Slot 8 is only set when result is non-null; otherwise all ten slots stay null.
			builders[8] = new SpannableStringBuilder();
			builders[8].append(b1);
			
		}
        this.builders = builders;
	}

	public InfoString(Message.SendGiftModel result) {
		if (result != null) {
			String username = result.getData().getFrom().getNickName();
			builders = new SpannableStringBuilder[10];
			// Slot 1 holds only the sender's nickname, separate from the fixed gift text in slot
			// 8.
			SpannableStringBuilder b1 = new SpannableStringBuilder(username);
			b1.setSpan(new ForegroundColorSpan(mobileSystemColor), 0, username.length(), SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
			builders[1] = b1;
			
			String giftName = "送了一个么么哒";
			String temp = spacing + giftName;
			SpannableStringBuilder b2 = new SpannableStringBuilder(temp);
			b2.setSpan(new ForegroundColorSpan(mobileSystemColor), 0, temp.length(), SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
			builders[8] = b2;
			int gifSize = DisplayUtils.dpToPx(16);
			// The placeholder text is fully covered by a CenterVerticalImageSpan, so the icon is
			// drawn in its place. The bitmap is decoded scaled to 16dp, converted to pixels by
			// DisplayUtils.
			SpannableStringBuilder b3 = new SpannableStringBuilder("[[gift_icon]]");
			b3.setSpan(new CenterVerticalImageSpan(context, BitmapUtils.decodeResourceScaled(context.getResources(), R.drawable.icon_combo_dynamic, 0, gifSize)), 0,"[[gift_icon]]".length(), SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
			// Slot 9 holds the icon segment, so the order of slots 1, 8 and 9 decides where name,
			// text and icon appear.
			builders[9] =b3;
			builders = builders;
		}
	}
	
	/**
	 * 禁言
	 */
	public InfoString(Message.ShutUpModel model){
		if(model != null){
			Message.ShutUpModel.Data data = model.getData();
			String content = null;
			// Both names are unescaped before use, unlike the kick constructor, which uses its
			// names as received.
			String fromName = StringUtils.unescape(data.getFromName());
			String toName = StringUtils.unescape(data.getToName());
			long  time =  data.getTime();
			// The target is shown as "您" when its id equals UserUtils.getUserId().
			content = 	UserUtils.getUserId() == model.getData().getToId() ? "您" :toName;
			// The mute length is written in minutes, as a number placed between fixed Chinese
			// words and spacing.
			content +=spacing+ " 被 "+spacing+ fromName + spacing+ " 禁言 "+time+ " 分钟 ";
			this.builders = new SpannableStringBuilder[10];
			SpannableStringBuilder b2 = new SpannableStringBuilder(content);
			b2.setSpan(new ForegroundColorSpan(mobileSystemColor), 0, b2.length(), SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
			builders[8] = b2;
		}
	}
	
	
	/**
	 * 踢人
	 */
	public InfoString(Message.KickModel userInfo){
		if(userInfo.getData() == null){
	        this.builders = new SpannableStringBuilder[10];
	        return;
		}
		 this.builders = new SpannableStringBuilder[10];
		if(userInfo.getData() != null){	
			String content = null;
			String fromName = userInfo.getData().getFromName();
			String toName = userInfo.getData().getToName();
			long  time =  userInfo.getData().getMinute();
			// Minutes are turned into milliseconds before formatting; for example 5 minutes gives
			// 5*60*1000 = 300000 ms.
			String restTime = TimeUtils.formatDuration(time*60*1000);
			// The target name comes first, then the name of the user who kicked them, then the
			// formatted remaining time.
			content = toName+spacing+ " 被 "+spacing+ fromName + spacing+ " 踢出房间 "+restTime ;
			SpannableStringBuilder b2 = new SpannableStringBuilder(content);
			b2.setSpan(new ForegroundColorSpan(mobileSystemColor), 0, b2.length(), SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
			builders[8] = b2;
		}
	}
	
	public InfoString(Message.DrawRedPacketSuccessMessage message) {
		String content = message.getMessage();
		String content2 = spacing+"抢到了1个红包 ";	
		this.builders = new SpannableStringBuilder[10];
		SpannableStringBuilder b2 = new SpannableStringBuilder(content);
		SpannableStringBuilder b3 = new SpannableStringBuilder(content2);
		b2.setSpan(new ForegroundColorSpan(mobileSystemColor), 0, b2.length(), SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
		b3.setSpan(new ForegroundColorSpan(mobileSystemColor), 0, b3.length(), SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
		// The message text goes in slot 2 and the fixed suffix in slot 8, so the two are kept as
		// separate segments.
		builders[2] = b2;
		builders[8] = b3;
	}
	
	public InfoString(Message.SendRedPacketFromSomeoneMessage message){
		builders = new SpannableStringBuilder[10];
		From from = message.getFrom();
        if( from != null) {
            // The sender's fields from From are copied into a ProcessUserInfo so buildMessage can
            // render the user part of the row.
            ProcessUserInfo info = new ProcessUserInfo();
            info.userId = from.getId();
            info.userRole = from.getType();
            info.picUrl = from.getPic();
            info.vipType = from.getVipType();
            info.mipLevel = from.getMVip();
            info.nickName = info.hidden ? context.getString(R.string.mysterious_person) : from.getNickName();
            info.userLevel = LevelUtils.userLevelOf(from.getFinance()).getLevel();
            info.cuteNum = from.getCuteNum();
            info.family = from.getFamily();
            // The user counts as a guard if From marks them as one or if their id is in the cached
            // guard list.
            info.guard = from.isGuard() || AudienceUtils.isGuardUser(from.getId(), LiveCommonData.getGuardListResult());
            info.giftId = from.getMvipIconId();
            info.badgeIds = from.getMedalList();
            // segments points at this object's own builders array, so buildMessage writes straight
            // into it.
            info.segments = builders;
            buildMessage(info);
            String content = "  送给大家" + message.getRedPacketTotal() + "个\""+ message.getRedPacketName()+"\"红包，赶紧来抢啊！";
            // Slot 8 is assigned after buildMessage returns, so it replaces anything buildMessage
            // left there. This segment has no color span.
            builders[8] = new SpannableStringBuilder(content);
        }
		
	}
	
	
	/**
	 * 广播
	 */
	public InfoString(Message.BroadCastModel info,View itemView){
		// The item view goes to the superclass and is also used below by
		// EmoticonUtils.loadEmoticon.
		super(itemView);
		builders = new SpannableStringBuilder[10];
		if(info != null){
			String fromName =info.getData().getFrom().getNickName()+ " ";
			String cuteNumSuffix = "";
			// The ID suffix is added only when cuteNum is positive and differs from the user id;
			// for example cuteNum 8888 with id 123 adds "(ID:8888)".
			if (info.getData().getFrom().getCuteNum() > 0 && info.getData().getFrom().getCuteNum() != info.getData().getFrom().getId()){
				cuteNumSuffix = "(ID:"+info.getData().getFrom().getCuteNum()+")";
				fromName+=cuteNumSuffix;
			}
			String fromString = " "+context.getString(R.string.from);
			String roomName = "";
			// STAR and MOBILE rooms show the star's name; every other room type shows the room
			// name.
			if(info.getData().getRoomType() == RoomType.STAR || info.getData().getRoomType() == RoomType.MOBILE){
				roomName = info.getData().getStarName(); 
			}else{
				roomName =info.getData().getRoomName();
			}
			String liveBroadcastHead = "";
			String liveBroadcastTail = context.getString(R.string.live_broadcast_mobile_tail);
			String bodyString = info.getData().getMessage();
			
			liveBroadcastHead = "广播: ";
			// Slot 0 holds the broadcast header in the marquee color, in front of the body in slot
			// 8.
			builders[0] = new SpannableStringBuilder(liveBroadcastHead);
			builders[0].setSpan(new ForegroundColorSpan(mobileMarqueeColor), 0, liveBroadcastHead.length(), SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
			
			// Body layout: message, dash, sender name with optional ID, the "from" string, room
			// name, then the fixed tail resource.
			bodyString = bodyString + "———"+fromName+fromString+roomName+liveBroadcastTail;
			builders[8] = new SpannableStringBuilder();
			SpannableStringBuilder builder = new SpannableStringBuilder(bodyString);
			builder.setSpan(new ForegroundColorSpan(mobileMarqueeColor), 0, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			// Emoticons are loaded over the whole colored body, using the same marquee color,
			// before it is appended to slot 8.
			EmoticonUtils.loadEmoticon(context, itemView, builder, builder.length(), mobileMarqueeColor);
			builders[8].append(builder);
		}
	}
	
	
	/**
	 * 入群提示：
	 */
	public InfoString(Message.JoinGroupTipString info){
		String nickName = info.getmShowTipString();
		SpannableStringBuilder b0 = new SpannableStringBuilder(nickName);
		// This tip is drawn in a fixed color instead of one of the inherited color fields.
		b0.setSpan(new ForegroundColorSpan(Color.parseColor("#ffffff")), 0, nickName.length(), SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
		builders = new SpannableStringBuilder[10];
		builders[8] = new SpannableStringBuilder();
		builders[8].append(b0);
		
	}
	
	
	/**
	 *真爱团消息
	 */
	
	
	public InfoString(Message.LoveGroupTaskMessage info){
		String nikeName = info.getData().getNickName();
		String level = info.getData().getLevel() + "级";
		String content = "恭喜" + nikeName + "真爱团等级达到"+ level + "！";
		SpannableStringBuilder b0 = new SpannableStringBuilder(content);
		// Only the nickname and the level are colored. With nickname "Amy" and level 5, the first
		// span covers 2..5 ("恭喜" is two chars) and the second covers 12..14, since the seven-char
		// phrase fills 5..11 and "5级" is two chars.
		b0.setSpan(new ForegroundColorSpan(Color.parseColor("#ff6aa8")), 
					"恭喜".length(), "恭喜".length() + nikeName.length(), SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
		b0.setSpan(new ForegroundColorSpan(Color.parseColor("#ff6aa8")), 
				"恭喜".length() + nikeName.length() + "真爱团等级达到".length(), "恭喜".length() + nikeName.length() 
				+ "真爱团等级达到".length() + level.length(), SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
		builders = new SpannableStringBuilder[10];
		builders[8] = new SpannableStringBuilder();
		builders[8].append(b0);
	}
	
	
	public InfoString(Message.SparkMessage message){
		if(message == null || message.getData() == null){
			return;
		}
		// Type 1 announces a title gained, type -1 a title lost; for other types no slot is
		// written.
		if(message.getData().getType() == 1){
			String hintString = "";
			String bodyString = "";
			SpannableStringBuilder bString0 = null;
			String alreadyUseName = "";
			String canUseName = "";
			// Ranks 1 and 2 name the current and the next title. Rank 3 leaves canUseName empty
			// because there is no higher title, and any other rank leaves both names empty.
			switch (message.getData().getNowRank()) {
			case 1:
				alreadyUseName = "火苗";
				bodyString = "再发言5次且每次需5字或以上可获得";
				canUseName = "大火苗";
				break;
			case 2:
				alreadyUseName = "大火苗";
				bodyString = "再发言5次且每次需5字或以上可获得";
				canUseName = "炽热火焰";
				break;
			case 3:
				alreadyUseName = "炽热火焰";
				bodyString = "24小时内不发言称号将被降级";
				break;
			default:
				break;
			}
			hintString = "恭喜获得发言";
			bString0 = new SpannableStringBuilder(hintString+alreadyUseName);
			SpannableStringBuilder bString1 = new SpannableStringBuilder("spark");
			bString0.setSpan(new ForegroundColorSpan(whiteColor), 0, hintString.length(), SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
			// Only the title name after the hint is colored; its span starts where the hint ends.
			bString0.setSpan(new ForegroundColorSpan(Color.parseColor("#ff0000")), hintString.length(), hintString.length()+alreadyUseName.length(), SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
			// The "spark" text stands in for the icon of the current rank, drawn from the cached
			// level bitmap for that rank.
			bString1.setSpan(new CenterVerticalImageSpan(context, BitmapUtils.getCachedLevelBitmap(context, LevelUtils.sparkIconRes(message.getData().getNowRank()))), 0, bString1.length(), SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
			
			SpannableStringBuilder bString2 = new SpannableStringBuilder("称号，"+bodyString+canUseName);
			// The span covers only canUseName. For rank 1 the body string is 17 chars, so "大火苗"
			// spans 3+17=20 to 23.
			bString2.setSpan(new ForegroundColorSpan(Color.parseColor("#ff0000")), "称号，".length()+bodyString.length(), "称号，".length()+bodyString.length()+canUseName.length(), SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
			SpannableStringBuilder bString3 = new SpannableStringBuilder("spark");
			// bString3 shows the icon for the next rank (nowRank+1).
			bString3.setSpan(new CenterVerticalImageSpan(context, BitmapUtils.getCachedLevelBitmap(context, LevelUtils.sparkIconRes(message.getData().getNowRank()+1))), 0, bString3.length(), SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
			builders = new SpannableStringBuilder[10];
			builders[8] = new SpannableStringBuilder();
			builders[8].append(bString0);
			builders[8].append(bString1);
			builders[8].append(bString2);
			// The next-rank icon is added only below rank 3, matching the empty canUseName at rank
			// 3.
			if(message.getData().getNowRank() < 3){
				builders[8].append(bString3);
			}
		}else if(message.getData().getType() == -1){
			String bodyString = "";
			SpannableStringBuilder bString0 = null;
			// Only ranks 1 and 2 have a demotion text; other ranks give an empty white segment.
			switch (message.getData().getNowRank()) {
			case 1:
				bodyString = "真遗憾！发言称号被降级了请继续发言让火焰燃烧";
				break;
			case 2:
				bodyString = "真遗憾！发言称号被降级了请继续发言让火苗燃烧";
				break;
			default:
				break;
			}
			bString0 = new SpannableStringBuilder(bodyString);
			bString0.setSpan(new ForegroundColorSpan(whiteColor), 0, bodyString.length(), SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
			builders = new SpannableStringBuilder[10];
			builders[8] = new SpannableStringBuilder();
			builders[8].append(bString0);
		}
		
	}
	
	
	
	/**
	 * struct:nickName （赠送的果汁）为火拼比赛贡献了 numStr 柠檬汁
	 */
	public InfoString(Message.SendGiftForPKMessage message){
		String nickName = message.getNickName();
		// getJuice is appended as a string with the unit, so it is shown as sent, with no number
		// formatting.
		String msgNum = message.getJuice();
		msgNum +=" 柠檬汁";
		String content = nickName+" "+"为火拼比赛贡献了"+
					     " "+msgNum;
		SpannableStringBuilder b0 = new SpannableStringBuilder(content);
		b0.setSpan(new ForegroundColorSpan(mobileSystemColor),0,b0.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		builders = new SpannableStringBuilder[10];
		builders[8] = new SpannableStringBuilder();
		builders[8].append(b0);
		
		
	}
	
	/**
	 * 禁言
	 */
	public InfoString(Object info){
		builders = new SpannableStringBuilder[10];
		String ttlTime = "";
		String nickname = "";
		long userLevel = 0, userId = 0;
		// The runtime type picks the source: a ShutupRoom reads its from-user and ttl, a
		// RoomStarResult.ShutUp reads its user info and TTL. Null or any other type keeps the
		// empty name, zero ids and empty time.
		if (null != info) {
			if (info instanceof Message.ShutupRoom) {
				Message.ShutupRoom shutUp = (Message.ShutupRoom) info;
				Message.ShutupRoom.From userInfo = shutUp.getData().getFrom();
				userId = userInfo.getId();
				nickname = userInfo.getNickname();
				userLevel = LevelUtils.userLevelOf(userInfo.getFinance().getCoinSpendTotal()).getLevel();
				// shutupRoom is an inherited format string filled with the ttl value.
				ttlTime = String.format(shutupRoom, shutUp.getData().getTtl()); 
			} else if (info instanceof RoomStarResult.ShutUp) {
				RoomStarResult.ShutUp shutUp = (RoomStarResult.ShutUp) info;
				// The star-result branch skips all fields when the user info is null, leaving the
				// defaults.
				if (null != shutUp.getUserInfo()) {
					userId = shutUp.getUserInfo().getId();
					nickname = shutUp.getUserInfo().getNickName();
					userLevel = LevelUtils.userLevelOf(shutUp.getUserInfo().getFinance().getCoinSpendTotal()).getLevel();
					ttlTime = String.format(shutupRoom, shutUp.getTTL());
				}
			}
		}
		
		VipType vipType = VipType.NONE;
		for (VipType vip : VipType.values()) {
			// The loop keeps the last VipType whose getValue() is 0, falling back to NONE when none
			// matches.
			vipType = (vip.getValue() == 0) ? vip : vipType;
		}
		
		// The fixed values (role 0, empty picture, no family) mean only id, nickname, level, vip
		// type and guard status come from the message.
		ProcessUserInfo processInfo = new ProcessUserInfo();
        processInfo.userId = userId;
        processInfo.userRole = 0;
        processInfo.picUrl = "";
        processInfo.vipType = vipType;
        processInfo.nickName = nickname;
        processInfo.userLevel = userLevel;
        processInfo.family = null;
        processInfo.guard = AudienceUtils.isGuardUser(userId, LiveCommonData.getGuardListResult());
        processInfo.segments = builders;
        // buildMessage fills the user part through segments before slot 8 is set.
        buildMessage(processInfo);
		
		// The two leading spaces are part of the colored range, so the span length is measured on
		// the same combined string.
		String content = "  "+ttlTime;
		SpannableStringBuilder b0 = new SpannableStringBuilder(content);
		b0.setSpan(new ForegroundColorSpan(mobileSystemColor),0,("  "+ttlTime).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		builders[8] = new SpannableStringBuilder();
		builders[8].append(b0);
	}
	
	/**
	 * 公告
	 */
	
	public InfoString(PublicInformResult.Data data){
		SpannableStringBuilder b0 = null;
		builders = new SpannableStringBuilder[10];
		// With null data, or a msg rejected by StringUtils.isEmpty, b0 stays null and only an empty slot
		// 8 is set.
		if(data != null && !StringUtils.isEmpty(data.getMsg())){
			// Layout: the inherited show text, one space, then the message.
			StringBuilder content = new StringBuilder(show).append(" ").append(data.getMsg());
			b0 = new SpannableStringBuilder(content);
			// This first span colors only the show prefix.
			b0.setSpan(new ForegroundColorSpan(mobileSystemColor),0,show.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			// start skips the prefix and the space; with a 2-char show and msg "abc", content has
			// length 6, so start is 3 and end is 6.
			final int start = show.length()+1;
			final int end = content.length();
			// Only when a URL is present is the message part underlined, made clickable with
			// PublicityInfoClickSpan, and given the system color.
			if(!StringUtils.isEmpty(data.getUrl())){
				b0.setSpan(new UnderlineSpan(), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				b0.setSpan(new PublicityInfoClickSpan(data.getUrl()),
						start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				b0.setSpan(new ForegroundColorSpan(mobileSystemColor),start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		builders[8] = new SpannableStringBuilder();
		if (b0 != null) builders[8].append(b0);
	}

    public InfoString(final Message.PrivateMessageFromStarToUser message) {
        // The fixed full-width comma separates the message from the four-char link text.
        String content = message.getMessage() + "，";
        SpannableStringBuilder b1 = new SpannableStringBuilder(content+"点击查看");
        // For message "hi", content is "hi，" (length 3), so the link text spans 3 to 7.
        final int start = content.length();
        final int end = content.length() + "点击查看".length();
        b1.setSpan(new ForegroundColorSpan(whiteColor),0,content.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        b1.setSpan(new UnderlineSpan(), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // LoginSpan gets two colors and covers the same range as the underline, so that range acts
        // as the link.
        b1.setSpan(new LoginSpan(mobileSystemColor,whiteColor), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builders = new SpannableStringBuilder[10];
        builders[8] = new SpannableStringBuilder();
        builders[8].append(b1);
    }


    public InfoString(String content) {
        // buildColoredText assigns the field itself and returns it, so this assignment stores the
        // same array again.
        this.builders = buildColoredText(content, mobileSystemColor);
    }

    public InfoString(String content, int color) {
        this.builders = buildColoredText(content, color);
    }

    /**
     * Puts content into slot 8 with one color span over its full length; empty content, as judged
     * by StringUtils.isEmpty, leaves slot 8 as an empty builder with no span.
     */
    private SpannableStringBuilder[] buildColoredText(String content, int color) {
        builders = new SpannableStringBuilder[10];
        SpannableStringBuilder builder = new SpannableStringBuilder();
        if (!StringUtils.isEmpty(content)) {
            builder.append(content);
            builder.setSpan(new ForegroundColorSpan(color), 0, content.length(), SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        builders[8] = new SpannableStringBuilder();
        builders[8].append(builder);
        return builders;
    }


}

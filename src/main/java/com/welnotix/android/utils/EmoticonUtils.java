/*
 * Turns slash-prefixed emoticon codes inside chat text into inline image spans, and strips out the
 * codes a sender may not use. loadEmoticon walks the text one slash-delimited piece at a time and
 * matches each piece against the code list in the all_expression string array. It maps the matched
 * index to a gif file or a drawable through Type and the two lookup helpers, and keeps decoded
 * images in ChatUtils so later messages reuse them. The two filter methods remove the "/v", "/m",
 * "/l" and "/s" markers: one decides from the signed-in user's state, the other from values passed
 * in.
 */
package com.welnotix.android.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.View;

import com.welnotix.android.R;
import com.welnotix.android.cloudapi.config.VipType;
import com.welnotix.android.framework.ShowConfig;
import com.welnotix.android.framework.utils.ChatUtils;
import com.welnotix.android.framework.utils.LevelUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.sdk.lib.util.StringUtils;
import com.welnotix.android.widget.common.span.CenterVerticalImageSpan;

import java.io.File;
import java.io.IOException;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifSpan;

public class EmoticonUtils {

	/**
	 * Emoticon families, each with its file or resource name prefix and image count. The literal
	 * offsets in loadEmoticon (80, 36, 37, 38) mirror these counts, so changing a count means
	 * changing those offsets too.
	 */
	public enum Type {
		EXPRESSION("gif_expression_", 80), EXPRESSION_MEME("gif_meme_expression_", 36), EXPRESSION_VIP("gif_vip_expression_", 37), EXPRESSION_PRI("png_privilege_expression_", 38), EXPRESSION_M_PRI(
				"png_m_privilege_expression_", 23);

		/**
		 * digits is the decimal width of count and is used as the zero-pad width for indices: a
		 * count of 80 gives 2, so index 7 becomes "07".
		 */
		private Type(String prefix, int count) {
			this.prefix = prefix;
			this.count = count;
			this.digits = Integer.toString(count).length();
		}

		private String prefix;
		private int count;
		private int digits;

	}

	/**
	 * 加载表情
	 */
	public static void loadEmoticon(Context context, View tv, SpannableStringBuilder ssb, int end, int chatColor) {
		// context is not checked here, and end must not exceed ssb's length, or subSequence
		// throws.
		if (ssb == null || end < 0 || tv == null) {
			throw new IllegalArgumentException("loadEmoticon Arguments error!");
		}

		String[] sCodes = context.getResources().getStringArray(R.array.all_expression);
		int start = 0;

		String content = ssb.subSequence(0, end).toString();
		// split drops trailing empty pieces, and text made only of slashes yields an empty array,
		// hence the check below.
		String[] sms = content.split("/");
		if (sms == null || sms.length == 0) {
			return;
		}
		// start is the offset in ssb of the current piece, and the text before the first slash
		// holds no code. Example: "hi/01ok" splits into "hi" and "01ok", so start is 2 and the
		// next s is "/01ok".
		start = sms[0].length();

		for (int i = 1, len = sms.length; i < len; i++) {
			String s = sms[i];
			// Restores the slash that split removed, so s can match codes and its length equals
			// the stretch it covers in ssb.
			s = "/" + s;

			// The second character picks the family; any other piece is looked up as a plain
			// EXPRESSION.
			boolean isMeme = s.startsWith("/m");
			boolean isVip = s.startsWith("/v");
			boolean isPrivilege = s.startsWith("/l");
			boolean isMPrivilege = s.startsWith("/s");
			// The first code in the array that s starts with wins, so a shorter code listed before
			// a longer one with the same beginning will shadow it.
			for (int j = 0, slen = sCodes.length; j < slen; j++) {
				String sCode = sCodes[j];// 表情符号
				if (!s.startsWith(sCode)) {
					continue;
				}

				String path = "";
				// Converts dp sizes to pixels, rounding half up: 18 dp at density 3.0 is 54.5, and
				// the cast gives 54.
				int gifWidth = (int) (18 * context.getResources().getDisplayMetrics().density + 0.5f);
				int privilegeWidth = (int) (21 * context.getResources().getDisplayMetrics().density + 0.5f);
				int mPrivilegeWidth = (int) (16 * context.getResources().getDisplayMetrics().density + 0.5f);
				int id = 0;
				if (isMeme) {
					// The index within a family is the array index minus the codes of earlier
					// families. For example, a meme at j = 85 gives 5, and the path ends in
					// "gif_meme_expression_05.gif".
					path = getExpressionPath(Type.EXPRESSION_MEME, j - 80);
				} else if (isVip) {
					path = getExpressionPath(Type.EXPRESSION_VIP, j - 80 - 36);
				} else if (isPrivilege) {
					// Privilege and m-privilege images are drawable resources looked up by name,
					// not files in the emotion directory.
					id = getExpressionResId(context, Type.EXPRESSION_PRI, j - 80 - 37 - 36);
				} else if (isMPrivilege) {
					id = getExpressionResId(context, Type.EXPRESSION_M_PRI, j - 80 - 37 - 38 - 36);
				} else {
					path = getExpressionPath(Type.EXPRESSION, j);
				}

				if (isPrivilege) {
					// Decoded bitmaps are cached in ChatUtils by resource id, so a repeated code
					// is decoded only once.
					Bitmap bitmapBg = ChatUtils.getInstance().getBitmap(id);
					if (bitmapBg == null) {
						bitmapBg = BitmapUtils.decodeResourceScaled(context.getResources(), id, privilegeWidth, privilegeWidth);
						ChatUtils.getInstance().putBitmap(id, bitmapBg);
					}

					ImageSpan imageSpan = new CenterVerticalImageSpan(context, bitmapBg);
					ssb.setSpan(imageSpan, start, start + sCode.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				} else if (isMPrivilege) {
					Bitmap cachedBitmap = ChatUtils.getInstance().getBitmap(id);
					if (cachedBitmap == null) {
						cachedBitmap = BitmapUtils.decodeResourceScaled(context.getResources(), id, mPrivilegeWidth, mPrivilegeWidth);
						ChatUtils.getInstance().putBitmap(id, cachedBitmap);
					}
					ImageSpan imageSpan = new CenterVerticalImageSpan(context,
							BitmapUtils.decodeResourceScaled(context.getResources(), id, mPrivilegeWidth, mPrivilegeWidth));
					ssb.setSpan(imageSpan, start, start + sCode.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				} else {
					// Gifs are cached by path. A missing file or a read failure leaves this null,
					// and that code stays plain text.
					GifDrawable gifFromResource = ChatUtils.getInstance().getGif(path);
					if (gifFromResource == null) {
						try {
							if (!StringUtils.isEmpty(path)) {
								File gifFile = new File(path);
								if (gifFile.exists()) {
									gifFromResource = new GifDrawable(gifFile);
									ChatUtils.getInstance().putGif(path, gifFromResource);
								}
							}
						} catch (IOException e) {
							e.printStackTrace();
						}
					}

					if (gifFromResource != null) {
						ssb.setSpan(new GifSpan(gifFromResource, tv, 2, gifWidth, gifWidth, 1), start,
								start + sCode.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
				}

				// 设置表情后面跟着的字体的颜色
				if (sCode.length() < s.length()) {
					if (chatColor != 0) {
						ssb.setSpan(new ForegroundColorSpan(chatColor), start + sCode.length(), start + s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
				}
				// Stops at the first matching code, so a piece gets at most one image span.
				break;
			}
			// Advances whether or not a code matched, so the offsets of later pieces stay aligned
			// with ssb.
			start += s.length();
		}
	}

	/**
	 * 根据VIP等级来过滤表情
	 */
	public static String filterByUserLevel(String chatMessageTest) {
		if (!StringUtils.isEmpty(chatMessageTest)) {
			// Each filter splits on a two-character marker and rejoins the pieces with two spaces,
			// so the marker becomes blanks and the rest of the code stays as text: "hi/v03"
			// becomes "hi  03". trim drops the final padding and any original leading or trailing
			// whitespace. "/v" is kept only for SUPER_VIP.
			if (UserUtils.getVipType() != VipType.SUPER_VIP) {
				String[] split = chatMessageTest.split("/v");
				StringBuilder stringBuilder = new StringBuilder();
				for (String str : split) {
					stringBuilder.append(str).append("  ");
				}
				chatMessageTest = stringBuilder.toString().trim();
			}

			// "/m" is removed for logged-in users below level 2. Logged-out users keep every
			// marker except "/v".
			if (UserUtils.isLoggedIn() && LevelUtils.userLevelOf(UserUtils.getUserInfo().getData().getFinance()).getLevel() < 2) {
				String[] split = chatMessageTest.split("/m");
				StringBuilder stringBuilder = new StringBuilder();
				for (String str : split) {
					stringBuilder.append(str).append("  ");
				}
				chatMessageTest = stringBuilder.toString().trim();
			}
			// 过滤贵族表情
			if (UserUtils.isLoggedIn() && LevelUtils.userLevelOf(UserUtils.getUserInfo().getData().getFinance()).getLevel() < 5) {
				String[] split = chatMessageTest.split("/l");
				StringBuilder stringBuilder = new StringBuilder();
				for (String str : split) {
					stringBuilder.append(str).append("  ");
				}
				chatMessageTest = stringBuilder.toString().trim();
			} else if (UserUtils.isLoggedIn() && UserUtils.getUserInfo().getData().getMVip() < 3) {
				String[] split = chatMessageTest.split("/s");
				StringBuilder stringBuilder = new StringBuilder();
				for (String str : split) {
					stringBuilder.append(str).append("  ");
				}
				chatMessageTest = stringBuilder.toString().trim();
			}
		}
		return chatMessageTest;
	}

	/**
	 * Does the same work as filterByUserLevel from supplied values. defaultImage returns the text
	 * untouched, and "/v" is removed only when vip is NONE, so any other VipType keeps it.
	 */
	public static String filterByVipLevel(String chatMessageTest, VipType vip, int mVip, long level, boolean defaultImage) {

		if (!StringUtils.isEmpty(chatMessageTest)) {

			if (defaultImage) {
				return chatMessageTest;
			}

			if (vip == VipType.NONE) {
				String[] split = chatMessageTest.split("/v");
				StringBuilder stringBuilder = new StringBuilder();
				for (String str : split) {
					stringBuilder.append(str).append("  ");
				}
				chatMessageTest = stringBuilder.toString().trim();
			}

			if (level < 2) {
				String[] split = chatMessageTest.split("/m");
				StringBuilder stringBuilder = new StringBuilder();
				for (String str : split) {
					stringBuilder.append(str).append("  ");
				}
				chatMessageTest = stringBuilder.toString().trim();
			}

			// 过滤贵族表情
			if (level < 5) {
				String[] split = chatMessageTest.split("/l");
				StringBuilder stringBuilder = new StringBuilder();
				for (String str : split) {
					stringBuilder.append(str).append("  ");
				}
				chatMessageTest = stringBuilder.toString().trim();
			} else if (mVip < 3) {
				String[] split = chatMessageTest.split("/s");
				StringBuilder stringBuilder = new StringBuilder();
				for (String str : split) {
					stringBuilder.append(str).append("  ");
				}
				chatMessageTest = stringBuilder.toString().trim();
			}
		}
		return chatMessageTest;
	}

	private static String getExpressionPath(Type t, int i) {
		// Builds a pattern such as "%02d" from the family's width, then names a gif under the
		// emotion directory.
		String format = String.format("%0" + t.digits + "d", i);
		return ShowConfig.getEmotionDir() + File.separator + t.prefix + format + ".gif";
	}

	public static int getExpressionResId(Context context, Type t, int i) {
		String format = String.format("%0" + t.digits + "d", i);
		// getIdentifier returns 0 when no drawable has that name.
		return context.getResources().getIdentifier(t.prefix + format, "drawable", context.getPackageName());
	}

}

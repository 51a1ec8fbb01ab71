/*
 * Validates nicknames and passwords and opens the login selector dialog. Each validator shows a
 * toast for the first rule that fails and returns false, so callers only need the boolean. The
 * nickname rules relax two checks according to the user's spending level and read word lists from
 * Cache.
 */
package com.welnotix.android.utils;

import android.content.Context;

import com.welnotix.android.Application;
import com.welnotix.android.R;
import com.welnotix.android.framework.storage.cache.Cache;
import com.welnotix.android.framework.utils.LevelUtils;
import com.welnotix.android.framework.utils.PromptUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.sdk.lib.util.StringUtils;
import com.welnotix.android.widget.dialog.LoginSelectorDialog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LoginUtils {
    /**
     * 判断昵称是否合法
     */
    public static boolean isValidNickname(String nickname) {
        // Rules run in this order and stop at the first failure: empty, longer than 16 chars,
        // special-char count, letter count, reserved keywords, sensitive words, too many
        // digit-like chars, then any ASCII digit, & or ;.
        if(StringUtils.isEmpty(nickname)) {
            PromptUtils.showToast(R.string.nickname_must_not_be_null);
            return false;
        } else {
            if(nickname.length() > 16) {
                PromptUtils.showToast(R.string.nickname_must_less_than_16);
                return false;
            } else {
                // Users at level 3 or above pass the special-char and letter-count rules, but
                // the word and digit checks below still apply.
                if (!StringUtils.isSpecialCharCountValid(nickname)) {
                    // The level is computed from total coin spend only after a rule has failed,
                    // and this chain assumes the logged-in user's info and finance data are
                    // present.
                    long userLevel = LevelUtils.userLevelOf(UserUtils.getUserInfo().getData().getFinance().getCoinSpendTotal()).getLevel();
                    if (userLevel < 3) {
                        PromptUtils.showToast(R.string.nickname_special_char_too_much);
                        return false;
                    }
                }
                if (StringUtils.getLetterCount(nickname) > 4) {
                    long userLevel = LevelUtils.userLevelOf(UserUtils.getUserInfo().getData().getFinance().getCoinSpendTotal()).getLevel();
                    if (userLevel < 3) {
                        PromptUtils.showToast(R.string.nickname_letter_too_much);
                        return false;
                    }
                }
                {
                    String[] reservelkeyWords = Cache.getKeyWords();
                    String[] sensitiveWords = Cache.getSensitiveWords();
                    // All four remaining checks, including both digit checks, are skipped when
                    // either word list is null, so the nickname then passes once the length and
                    // level-gated checks do.
                    if(reservelkeyWords != null && sensitiveWords != null) {
                        for(String word : reservelkeyWords) {
                            if(nickname.contains(word)) {
                                PromptUtils.showToast(R.string.nickname_invalid);
                                return false;
                            }
                        }

                        for(String word : sensitiveWords) {
                            if(nickname.contains(word)) {
                                PromptUtils.showToast(R.string.nickname_invalid);
                                return false;
                            }
                        }

                        //如果数字类字符达到4个
                        if(hasTooManyDigits(nickname)) {
                            PromptUtils.showToast(R.string.nickname_number_exceed);
                            return false;
                        }

                        //过滤数字和以&和;开头的特殊字符
                        Pattern pattern = Pattern.compile("([\\d&;]){1}");
                        Matcher matcher = pattern.matcher(nickname);
                        if(matcher.find()) {
                            PromptUtils.showToast(R.string.nickname_number_special);
                            return false;
                        }
                    }

                }
                return true;
            }
        }
    }

    /**
     * 判断密码长度是否合法
     */
    public static boolean isPasswordLengthValid(String password, boolean showPrompt) {
        // password must be non-null. length counts UTF-16 chars, so 5 fails and 6 passes.
        if(password.length() < 6) {
            if(showPrompt) {
                PromptUtils.showToast(R.string.password_len_more_than_6);
            }
            return false;
        } else {
            return true;
        }
    }

    /**
     * 判断密码修改是否合法
     */
    public static boolean isPasswordChangeValid(String oldPassword, String newPassword) {
        // The old password is only checked for emptiness; only the new one is length-checked, with
        // its toast shown.
        if(StringUtils.isEmpty(oldPassword)) {
            PromptUtils.showToast(R.string.old_password_null);
        } else if(StringUtils.isEmpty(newPassword)) {
            PromptUtils.showToast(R.string.new_password_null);
        } else {
            return isPasswordLengthValid(newPassword, true);
        }
        return false;
    }

    /**
     * 显示登录对话框并提醒
     **/
    public static void showLoginDialog(Context ctx) {
        LoginSelectorDialog loginSelectorDialog = new LoginSelectorDialog(ctx);
        loginSelectorDialog.setLoginDesc(Application.getInstance().getString(R.string.login_register_hint_1));
        loginSelectorDialog.show();
    }

    /**
     * Counts single characters that match an ASCII digit or one of the further characters listed
     * in the class, and returns true as soon as the count reaches 4. For example, "12a34" returns
     * true and "123" returns false.
     */
    public static boolean hasTooManyDigits(String nickname){
        Pattern pattern = Pattern.compile("([\\d\u4e00\u4e8c\u4e09\u56db\u4e94\u516d\u4e03\u516b\u4e5d\u58f9\u8d30\u53c1\u8086\u4f0d\u9646\u67d2\u634c\u7396\u96f6\u2460\u2461\u2462\u2463\u2464\u2465\u2466\u2467\u2468\u2469\u3220\u3221\u3222\u3223\u3224\u3225\u3226\u3227\u3228\u3229\u2474\u2475\u2476\u2477\u2478\u2479\u247a\u247b\u247c\u247d\u2776\u2777\u2778\u2779\u277a\u277b\u277c\u277d\u277e\u277f\u2488\u2489\u248a\u248b\u248c\u248d\u248e\u248f\u2490]){1}");
        Matcher matcher = pattern.matcher(nickname);
        int count = 0;
        while (matcher.find()) {
            count++;
            if(count >= 4){
                return true;
            }
        }
        return false;
    }

    /**
     * The pattern is a negated class with +, and matches() needs the whole alias to fit, so it
     * succeeds only when every character is outside the listed set. The method therefore returns
     * false only for a non-empty alias made entirely of unlisted characters: "a b" gives true, a
     * string of only spaces gives false, and "" gives true.
     */
    public static boolean hasOnlyAllowedCharacters(String alias) {
        String allowedRegx = "[^\\w\\d\\u4e00-\\u9fa5,\\.\\/'\";:<>\\?~!@#$%\\^\\&\\*\\(\\)_\\-\\+=]+";
        Pattern pattern = Pattern.compile(allowedRegx);
        Matcher matcher = pattern.matcher(alias);
        return !matcher.matches();
    }

}

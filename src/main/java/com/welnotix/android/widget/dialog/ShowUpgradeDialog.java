/*
 * Shows a full-screen level-up dialog for the logged-in viewer, styled for a star or for an
 * ordinary user according to the UserTypeInfo passed in. The constructor fills the views only when
 * the user is logged in and the info is non-null. Clicks go through onClick, which can close the
 * dialog, open a ShareSelectDialog, or follow the current room's star through CommandCenter. While
 * attached to the window, the dialog is registered for the add and remove favorite success
 * commands, which re-enable the follow button and swap its image. Share results return through
 * onComplete, which closes the dialog unless the result code is 2.
 */
package com.welnotix.android.widget.dialog;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welnotix.android.R;
import com.welnotix.android.cloudapi.config.RoomType;
import com.welnotix.android.cloudapi.data.Finance;
import com.welnotix.android.config.Enums;
import com.welnotix.android.framework.base.ActivityManager;
import com.welnotix.android.framework.control.command.Command;
import com.welnotix.android.framework.control.command.CommandCenter;
import com.welnotix.android.framework.modules.CommandID;
import com.welnotix.android.framework.modules.live.LiveCommonData;
import com.welnotix.android.framework.utils.CommandMapBuilder;
import com.welnotix.android.framework.utils.DisplayUtils;
import com.welnotix.android.framework.utils.ImageUtils;
import com.welnotix.android.framework.utils.PromptUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.framework.widget.dialog.BaseDialog;
import com.welnotix.android.utils.FollowedStarUtils;
import com.welnotix.android.utils.LoginUtils;
import com.welnotix.android.widget.common.RoundImageView;
import com.welnotix.android.widget.live.LevelSpanUtils;
import com.welnotix.android.widget.live.chat.UserTypeInfo;
import com.welnotix.android.wxapi.ShareInfoResult;
import com.welnotix.android.wxapi.ShareResult;
import com.welnotix.android.wxapi.api.ApiCallback;
import com.welnotix.android.wxapi.dialog.ShareSelectDialog;

/**
 * 显示等级升级页面
 */

public class ShowUpgradeDialog extends BaseDialog implements View.OnClickListener, ApiCallback {

    private RoundImageView userHead;
    private ImageView titleBg;
    private TextView beforeLevel;
    private TextView afterLevel;
    private TextView hint;
    private ImageButton shareButton;
    private ImageButton attentionButton;

    /**
     * Set from userTypeInfo in the constructor and read again in onClick to pick the share
     * content, so it stays false when the info is null.
     */
    private boolean isStar = false;//记录是否是明星，true：明星，false：用户

    /**
     * Application context rather than the activity, used for login prompts and for the strings
     * built in updateAttentionState.
     */
    private Context context;

    public ShowUpgradeDialog(Activity activity, UserTypeInfo userTypeInfo) {
        super(activity, R.layout.show_upgrade_dialog, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        this.setCanceledOnTouchOutside(true);
        context = activity.getApplicationContext();

        // A logged-out user gets the bare layout: no views are bound and no click listeners are
        // set, so every view field stays null.
        if (UserUtils.isLoggedIn()) {
            // A click on the root layout closes the dialog (see onClick).
            findViewById(R.id.show_upgrde_layou).setOnClickListener(this);
            userHead = (RoundImageView) findViewById(R.id.show_upgrade_user_head);
            beforeLevel = (TextView) findViewById(R.id.upgrade_before_level);
            afterLevel = (TextView) findViewById(R.id.upgrade_after_level);
            hint = (TextView) findViewById(R.id.show_upgrade_hint);
            shareButton = (ImageButton) findViewById(R.id.show_upgrade_share_button);
            attentionButton = (ImageButton) findViewById(R.id.show_upgrade_attention_button);
            titleBg = (ImageView) findViewById(R.id.show_upgrade_title_bg);

            if (userTypeInfo != null) {
                ImageUtils.loadImage(userHead, userTypeInfo.getPicUrl(), 40, 40, R.drawable.default_user_bg);
                isStar = userTypeInfo.isStar();
                int beforeNum;
                int afterNum;
                // One params object is shared by both level views: the star branch makes them 25dp
                // square, and the user branch sets only the height to 14dp, leaving the width at
                // wrap_content.
                LinearLayout.LayoutParams levelParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                if (isStar) {
                    findViewById(R.id.attention_layout).setVisibility(View.VISIBLE);
                    hint.setVisibility(View.GONE);
                    titleBg.setImageResource(R.drawable.show_upgrade_star_title_bg);
                    shareButton.setBackgroundResource(R.drawable.selector_show_upgrade_star_right_btn);
                    // Stars carry both the old and the new level, so no level is derived here,
                    // unlike the user branch.
                    beforeNum = (int) userTypeInfo.getOldLevel();
                    afterNum = (int) userTypeInfo.getNewLevel();
                    LevelSpanUtils.setLevelTextDefault(getContext(), beforeLevel, beforeNum, DisplayUtils.dpToPx(14), 10);
                    LevelSpanUtils.setLevelTextDefault(getContext(), afterLevel, afterNum, DisplayUtils.dpToPx(14), 10);
                    // A room that is already followed shows the followed image with no click
                    // handling; otherwise the tappable selector is used.
                    if (FollowedStarUtils.isFollowed(LiveCommonData.getRoomId())) {
                        attentionButton.setBackgroundResource(R.drawable.img_show_upgrade_left_attention);
                        attentionButton.setOnClickListener(null);
                    } else {
                        attentionButton.setBackgroundResource(R.drawable.selector_show_upgrade_left_btn);
                        attentionButton.setOnClickListener(this);
                    }

                    levelParams.width = DisplayUtils.dpToPx(25);
                    levelParams.height = DisplayUtils.dpToPx(25);
                } else {
                    levelParams.height = DisplayUtils.dpToPx(14);
                    // For users only the current level is known, and the previous level is taken
                    // as one less. For example, level 12 shows 11 then 12.
                    afterNum = (int) userTypeInfo.getUserLevel();
                    findViewById(R.id.attention_layout).setVisibility(View.GONE);
                    titleBg.setImageResource(R.drawable.show_upgrade_title_bg);
                    shareButton.setBackgroundResource(R.drawable.selector_show_upgrade_right_btn);
                    beforeNum = afterNum - 1;
                    // Users get the plain level style, while stars use setLevelTextDefault with
                    // the extra argument 10.
                    LevelSpanUtils.setLevelText(getContext(), beforeLevel, beforeNum, DisplayUtils.dpToPx(14));
                    LevelSpanUtils.setLevelText(getContext(), afterLevel, afterNum, DisplayUtils.dpToPx(14));
                    // Only users get an unlock hint; the star branch hides the hint view.
                    showUnlockHint(afterNum);
                }
                // Applied after the branch so both level views take the size chosen above.
                beforeLevel.setLayoutParams(levelParams);
                afterLevel.setLayoutParams(levelParams);

                shareButton.setOnClickListener(this);
                attentionButton.setOnClickListener(this);
            }
        }
    }

    /**
     * 显示星际用户等级提升时，可解锁的特权功能信息
     *
     * @param afterLevel
     */
    private void showUnlockHint(int afterLevel) {
        // Walks LevelAuthority in declaration order and stops at the first entry whose level
        // equals afterLevel; if no entry matches, the hint view is left as it was.
        for (Enums.LevelAuthority levelAuthority : Enums.LevelAuthority.values()) {
            if (levelAuthority.getLevel() == afterLevel) {
                hint.setVisibility(View.VISIBLE);
                hint.setText("解锁功能：" + levelAuthority.getDescription());
                break;
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.show_upgrde_layou:
                this.dismiss();
                break;
            case R.id.show_upgrade_share_button:
                if (UserUtils.isLoggedIn()) {
                    ShareSelectDialog shareDialog;
                    ShareInfoResult results = new ShareInfoResult();
                    // Star shares use the star's picture, and user shares use a fixed image URL,
                    // for both the description and the thumbnail.
                    String url = isStar ? LiveCommonData.getStarPicUrl() : "http://img.example/43/3/1447406168171.jpg";
                    results.setDescription(url);
                    results.setThumbUrl(url);
                    // User shares carry id 0 and type 4; star shares carry the star id and type 0.
                    long starId = isStar ? LiveCommonData.getStarId() : 0l;
                    results.setUserId(starId);
                    String nickname = isStar ? LiveCommonData.getStarNickName() : UserUtils.getUserInfo().getData().getNickName();
                    results.setNickname(nickname);
                    long roomId = LiveCommonData.getRoomId();
                    results.setRoomId(roomId);
                    int type = isStar ? 0 : 4;
                    results.setType(type);
                    // The image URL is the star picture in both cases, unlike the thumbnail above.
                    results.setImageUrl(LiveCommonData.getStarPicUrl());
                    // Shown on the top activity, with this dialog as the ApiCallback so that
                    // onComplete receives the share result.
                    shareDialog = new ShareSelectDialog(ActivityManager.getInstance().getTopActivity(), results, this);
                    shareDialog.show();
                } else {
                    LoginUtils.showLoginDialog(context);
                }
                break;
            case R.id.show_upgrade_attention_button:
                if (UserUtils.isLoggedIn()) {
                    // Unfollowing goes through a confirm prompt; its success arrives later through
                    // onDelFavStarSuccess.
                    if (FollowedStarUtils.isFollowed(LiveCommonData.getRoomId())) {
                        RemoveFavoriteRoomDialog.showRemoveFavoritePrompt(getContext(), LiveCommonData.getDisplayRoomName(), LiveCommonData.getRoomId(), RoomType.STAR);
                    } else {
                        // The button stays disabled until the ADD_FAV_STAR_SUCCESS command reaches
                        // onAddFavStarSuccess; if no such command arrives, it stays unclickable.
                        attentionButton.setClickable(false);
                        CommandCenter.getInstance().execute(new Command(CommandID.ADD_FAV_STAR, getContext(),
                                LiveCommonData.getRoomId(),
                                LiveCommonData.getDisplayRoomName(),
                                LiveCommonData.getDisplayRoomName(),
                                LiveCommonData.getStarPicUrl(),
                                LiveCommonData.getStarLevel(),
                                LiveCommonData.getFollowersCount(),
                                LiveCommonData.isLive(),
                                new Finance()));
                    }
                } else {
                    LoginUtils.showLoginDialog(context);
                }
                break;
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Binds each command ID to a method named by string, so renaming onAddFavStarSuccess or
        // onDelFavStarSuccess breaks delivery; the binding lasts until onDetachedFromWindow
        // unregisters it.
        CommandMapBuilder.of(this)
                .register(CommandID.ADD_FAV_STAR_SUCCESS, "onAddFavStarSuccess")
                .register(CommandID.DEL_FAV_STAR_SUCCESS, "onDelFavStarSuccess")
                .bind();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        CommandCenter.getInstance().unregister(this);
    }

    /**
     * 关注成功的回调
     *
     * @param starId
     */
    public void onAddFavStarSuccess(Long starId) {
        // Reacts only when the command concerns the current room's star; the Long argument is
        // unboxed for the comparison.
        if (LiveCommonData.getStarId() == starId) {
            attentionButton.setClickable(true);
            updateAttentionState(true);
        }
    }

    /**
     * 取消关注成功的回调
     *
     * @param starId
     */
    public void onDelFavStarSuccess(Long starId) {
        if (LiveCommonData.getStarId() == starId) {
            attentionButton.setClickable(true);
            updateAttentionState(false);
        }
    }

    private void updateAttentionState(boolean isFav) {
        if (isFav) {
            String space = context.getString(R.string.space);
            // The toast text is the success string after seven space strings, made of three
            // doubled pairs plus one.
            String defaultSpace = space + space;
            String text = defaultSpace + defaultSpace + defaultSpace + space + context.getString(R.string.focus_star_success);

            PromptUtils.showToast(text);
        }
        attentionButton.setBackgroundResource(
                isFav
                        ? R.drawable.img_show_upgrade_left_attention
                        : R.drawable.selector_show_upgrade_left_btn);
    }

    @Override
    public void onComplete(ShareResult result) {
        if (result != null) {
            // Code 2 keeps the dialog open; codes 0 and 1, any other code, or a null result close
            // it.
            switch (result.getCode()) {
                case 2:
                    break;
                case 0:
                case 1:
                default:
                    this.dismiss();
                    break;
            }
        } else {
            this.dismiss();
        }
    }
}

/*
 * Binds a caller-owned list of LocalMessageResult chat entries into RecyclerView rows. Every row
 * inflates one layout that holds every bubble variant, and the bind shows the matching variant by
 * toggling visibility. onBindViewHolder resets the shared views, then chooses a branch: tag 2, 8
 * or 9 gives a card; otherTag 258 gives an enter-room row; sendStatus 100 gives a centered notice,
 * 0 an incoming bubble and any other value an outgoing bubble. Inside the bubbles, a file name
 * containing "aac" gives a voice row instead of text. Callers should call setFromUserInfo before
 * binding, and call setCurrentPlayingMessage and then rebind to move the voice animation.
 */
package com.welnotix.android.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welnotix.android.R;
import com.welnotix.android.activity.BannerActivity;
import com.welnotix.android.activity.UserZoneActivity;
import com.welnotix.android.activity.user.account.LoginActivity;
import com.welnotix.android.cloudapi.PublicAPI;
import com.welnotix.android.cloudapi.data.Finance;
import com.welnotix.android.cloudapi.result.LocalMessageResult;
import com.welnotix.android.cloudapi.result.StarRoomInfo;
import com.welnotix.android.framework.ShowConfig;
import com.welnotix.android.framework.base.ActivityManager;
import com.welnotix.android.framework.base.BaseApplication;
import com.welnotix.android.framework.modules.live.LiveCommonData;
import com.welnotix.android.framework.support.sensors.SensorsConfig;
import com.welnotix.android.framework.utils.DisplayUtils;
import com.welnotix.android.framework.utils.DownloadManager;
import com.welnotix.android.framework.utils.ImageUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.sdk.lib.request.RequestCallback;
import com.welnotix.android.sdk.lib.util.FileUtils;
import com.welnotix.android.sdk.lib.util.StringUtils;
import com.welnotix.android.sdk.lib.util.TimeUtils;
import com.welnotix.android.sdk.lib.util.UrlUtils;
import com.welnotix.android.utils.HtmlTextUtils;
import com.welnotix.android.utils.ShowUtils;
import com.welnotix.android.widget.refresh.UltimateRecyclerviewViewHolder;
import com.welnotix.android.widget.text_list_dialog.OnValueSelectListener;
import com.welnotix.android.widget.text_list_dialog.TextListDialog;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;

import org.json.JSONObject;

import java.io.File;
import java.util.List;
import java.util.Set;

/**
 * Relies on the base class's headerView field and getItemCount to map adapter positions onto
 * indices into messages.
 */
public class ConversationListAdapter extends BaseRecyclerViewAdapter {
    /**
     * The caller's list, held by reference. Nothing here adds or removes entries, so whoever
     * changes the list must notify the adapter.
     */
    private List<LocalMessageResult> messages;
    /**
     * Avatar URL for outgoing rows. It stays null until setFromUserInfo runs while UserUtils
     * reports a user.
     */
    private String selfPicUrl;
    /**
     * The other party's id, name and picture, set together by setFromUserInfo. They feed the
     * incoming avatar image and the extras sent to UserZoneActivity.
     */
    long fromUserId;
    String fromUserName;
    String fromUserPicUrl;
    /**
     * May be null. Every use in this class checks it first.
     */
    ResendMsgListener resendListener;
    /**
     * Used to start activities, read resources and arrays, reach the clipboard service, and as the
     * TextListDialog context.
     */
    Activity activity;
    /**
     * The message text (the voice URL) of the clip that should animate. A row animates only when
     * its getMessage() equals this value.
     */
    private String currentPlayingMessage;

    /**
     * Only stores the value. Visible rows change on their next bind, so the caller must notify the
     * adapter for the animation to move.
     */
    public final void setCurrentPlayingMessage(String currentPlayingMessage) {
        this.currentPlayingMessage = currentPlayingMessage;
    }

    /**
     * Stores references only. Until setFromUserInfo is called, the avatar URLs and user-zone
     * extras are null or 0.
     */
    public ConversationListAdapter(Activity activity, List<LocalMessageResult> data, ResendMsgListener listener) {
        this.activity = activity;
        this.messages = data;
        this.resendListener = listener;
    }

    /**
     * Also reads the logged-in user's picture URL at this moment. A later change to the user's own
     * avatar appears only after this is called again. If no user is logged in, selfPicUrl keeps
     * its previous value.
     */
    public final void setFromUserInfo(long userId, String nickName, String picUrl) {
        this.fromUserId = userId;
        this.fromUserName = nickName;
        this.fromUserPicUrl = picUrl;
        if (UserUtils.getUserInfo() != null) {
            selfPicUrl = UserUtils.getUserInfo().getData().getPicUrl();
        }
    }

    @Override
    public final int getDataCount() {
        // A null list counts as zero rows, so the range check in onBindViewHolder returns before
        // messages is dereferenced.
        return null == messages ? 0 : messages.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        // The same layout is used for every viewType. The variants are chosen later by visibility
        // in onBindViewHolder.
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_conversation_list_item_view, parent, false));
    }

    /**
     * Recycled holders keep the visibility, drawables and listeners of their previous message.
     * Each branch therefore has to set every view it relies on, since the reset block below covers
     * only some of them.
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // Returns early for positions outside the data. When a header occupies slot 0, it also
        // rejects slot 0 itself. Example: with a header and 3 messages, positions 1 to 3 bind
        // indices 0 to 2, while positions 0 and 4 return.
        if (position >= this.getItemCount() || (headerView == null ? position >= getDataCount()
                : position > getDataCount()) || (headerView != null && position <= 0)) {
            return;
        }
        int arrayPos = position;

        // Step past the header row so that arrayPos indexes messages.
        if(headerView != null) {
            arrayPos--;
        }

        // A null entry skips the rest of the bind and leaves only the resets below applied.
        final LocalMessageResult result = messages.get(arrayPos);
        ((ViewHolder) holder).messageTimeTag.setVisibility(View.VISIBLE);
        ((ViewHolder) holder).myHeadImg.setVisibility(View.INVISIBLE);
        ((ViewHolder) holder).othersHeadImg.setVisibility(View.INVISIBLE);
        ((ViewHolder) holder).sendMessageLayout.setVisibility(View.INVISIBLE);
        ((ViewHolder) holder).richReceivedLayout.setVisibility(View.GONE);
        ((ViewHolder) holder).receivedTextLayout.setVisibility(View.GONE);
        ((ViewHolder) holder).receivedTitle.setVisibility(View.INVISIBLE);
        ((ViewHolder) holder).receivedMessage.setVisibility(View.INVISIBLE);
        // Local alias, used only for the resend tag and listener that follow.
        ViewHolder viewHolder = (ViewHolder) holder;
        if (result != null) {
            // when resend msg
            viewHolder.sendFailImg.setTag(result);
            // The listener reads the message from the view tag at click time. It therefore resends
            // whatever message the recycled holder was last bound to, not one captured earlier.
            viewHolder.sendFailImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (resendListener != null) {
                        resendListener.sendMsg((LocalMessageResult) v.getTag());
                    }
                }
            });
            // The first row and status-100 rows compare against 0, so the gap is the whole
            // timestamp and the label shows. The arrayPos == 0 test also keeps get(arrayPos - 1)
            // from reading index -1. Example: timestamps 1,000,000 and 2,500,000 differ by
            // 1,500,000, which is over the 1,200,000 limit, so the label shows.
            if (arrayPos == 0 || result.getSendStatus() == 100) {
                updateTimeLabel(result.getTimeStamp(), 0, ((ViewHolder) holder).messageTimeTag);
            } else {
                updateTimeLabel(result.getTimeStamp(),
                        messages.get(arrayPos - 1).getTimeStamp(),
                        ((ViewHolder) holder).messageTimeTag);
            }

            // Both avatars load at 40dp on every bind. Which one is visible is decided by the
            // branch below.
            ImageUtils.loadImage(((ViewHolder) holder).myHeadImg, selfPicUrl,
                    DisplayUtils.dpToPx(40), DisplayUtils.dpToPx(40), R.drawable.default_user_bg);
            ImageUtils.loadImage(((ViewHolder) holder).othersHeadImg, fromUserPicUrl,
                    DisplayUtils.dpToPx(40), DisplayUtils.dpToPx(40), R.drawable.default_user_bg);

            ((ViewHolder) holder).messageTimeTag.setText(TimeUtils.formatMessageTime(result.getTimeStamp()));

            // Tags 2, 8 and 9 render the card (abstractLayout with title and cover) inside
            // receivedTextLayout and hide the text and voice parts. Only tag 2 keeps the other
            // user's avatar visible.
            if (result.getTag() == 8 || result.getTag() == 9
                    || result.getTag() == 2) {
                if (result.getTag() == 2) {
                    ((ViewHolder) holder).othersHeadImg.setVisibility(View.VISIBLE);
                } else {
                    ((ViewHolder) holder).othersHeadImg.setVisibility(View.GONE);
                }
                ((ViewHolder) holder).receivedTextLayout.setVisibility(View.VISIBLE);
                ((ViewHolder) holder).abstractLayout.setVisibility(View.VISIBLE);
                ((ViewHolder) holder).groupVoiceLayout.setVisibility(View.GONE);
                ((ViewHolder) holder).receivedTitle.setVisibility(View.GONE);
                ((ViewHolder) holder).receivedMessage.setVisibility(View.GONE);
                ((ViewHolder) holder).coverIv.setVisibility(View.VISIBLE);
                ((ViewHolder) holder).receivedTextLayout.setBackgroundResource(R.drawable.img_popmenu_dialog_bg);

                // The cover height is three quarters of the screen width minus a margin: 32dp for
                // tags 8 and 9, 80dp for tag 2. Example: on a 1080px screen at density 3, 32dp is
                // 96px, so the height is (1080 - 96) * 3 / 4 = 738px.
                RelativeLayout.LayoutParams imgParam;
                if (result.getTag() == 8) {
                    imgParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            (DisplayUtils.getScreenWidth() - DisplayUtils.dpToPx(32)) * 3 / 4);
                    // A cover of "local" shows a bundled image and hides the tag label and arrow.
                    // Otherwise the label and arrow appear only when a link URL exists.
                    if (StringUtils.isEqual(result.getCover(), "local")) {
                        ((ViewHolder) holder).coverIv.setImageResource(R.drawable.bg_sys_msg_defult);
                        ((ViewHolder) holder).tagTv.setVisibility(View.GONE);
                        ((ViewHolder) holder).tagArrowTv.setVisibility(View.GONE);
                    } else if (TextUtils.isEmpty(result.getLinkUrl())) {
                        ((ViewHolder) holder).tagTv.setVisibility(View.GONE);
                        ((ViewHolder) holder).tagArrowTv.setVisibility(View.GONE);
                    } else {
                        ((ViewHolder) holder).tagTv.setVisibility(View.VISIBLE);
                        ((ViewHolder) holder).tagArrowTv.setVisibility(View.VISIBLE);
                    }
                    // An empty cover hides the image, overriding the VISIBLE set above.
                    if (TextUtils.isEmpty(result.getCover())) {
                        ((ViewHolder) holder).coverIv.setVisibility(View.GONE);
                    }
                    // Full-width title with wrapped height. The tag 2 branch sets no title params,
                    // so its row keeps whatever params the view already had.
                    RelativeLayout.LayoutParams tvParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    ((ViewHolder) holder).titleTv.setLayoutParams(tvParams);
                } else if (result.getTag() == 9) {
                    imgParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            (DisplayUtils.getScreenWidth() - DisplayUtils.dpToPx(32)) * 3 / 4);
                    // Same rules as tag 8, except that a "local" cover uses a different bundled
                    // image and keeps the tag label and arrow visible.
                    if (StringUtils.isEqual(result.getCover(), "local")) {
                        ((ViewHolder) holder).coverIv.setImageResource(R.drawable.bg_sys_operation_defult);
                        ((ViewHolder) holder).tagTv.setVisibility(View.VISIBLE);
                        ((ViewHolder) holder).tagArrowTv.setVisibility(View.VISIBLE);
                    } else if (TextUtils.isEmpty(result.getLinkUrl())) {
                        ((ViewHolder) holder).tagTv.setVisibility(View.GONE);
                        ((ViewHolder) holder).tagArrowTv.setVisibility(View.GONE);
                    } else {
                        ((ViewHolder) holder).tagTv.setVisibility(View.VISIBLE);
                        ((ViewHolder) holder).tagArrowTv.setVisibility(View.VISIBLE);
                    }
                    // As for tag 8, an empty cover removes the image view.
                    if (TextUtils.isEmpty(result.getCover())) {
                        ((ViewHolder) holder).coverIv.setVisibility(View.GONE);
                    }
                    // Same full-width title params as the tag 8 branch.
                    RelativeLayout.LayoutParams tvParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    ((ViewHolder) holder).titleTv.setLayoutParams(tvParams);
                } else {
                    // Tag 2 subtracts a wider 80dp margin before taking three quarters for the
                    // height.
                    imgParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            (DisplayUtils.getScreenWidth() - DisplayUtils.dpToPx(80)) * 3 / 4);
                }
                // Anchors the cover below the title view, so the title sits above the image.
                imgParam.addRule(RelativeLayout.BELOW, R.id.id_title_tv);
                ((ViewHolder) holder).coverIv.setLayoutParams(imgParam);
                ((ViewHolder) holder).titleTv.setText(result.getTitle());
                // Skips the network load for "local", so the bundled image set above is not
                // replaced.
                if (!StringUtils.isEqual(result.getCover(), "local")) {
                    ImageUtils.loadImage(((ViewHolder) holder).coverIv, result.getCover(),
                            DisplayUtils.dpToPx(160), DisplayUtils.dpToPx(120), R.drawable.img_room_def);
                }
            } else if (result.getOtherTag() != 258) {
                ((ViewHolder) holder).abstractLayout.setVisibility(View.GONE);
                ((ViewHolder) holder).receivedTextLayout.setBackgroundResource(R.drawable.selector_bg_received_message);
                // Status 100 shows only the centered sysMessageText. Both bubbles, both avatars
                // and the fail icon are hidden.
                if (result.getSendStatus() == 100) {
                    ((ViewHolder) holder).sysMessageText.setVisibility(View.VISIBLE);
                    ((ViewHolder) holder).othersHeadImg.setVisibility(View.INVISIBLE);
                    ((ViewHolder) holder).receivedTextLayout.setVisibility(View.GONE);
                    ((ViewHolder) holder).receivedTitle.setVisibility(View.INVISIBLE);
                    ((ViewHolder) holder).receivedMessage.setVisibility(View.INVISIBLE);
                    ((ViewHolder) holder).myHeadImg.setVisibility(View.INVISIBLE);
                    ((ViewHolder) holder).sendMessageLayout.setVisibility(View.INVISIBLE);
                    ((ViewHolder) holder).sendFailImg.setVisibility(View.INVISIBLE);
                    ((ViewHolder) holder).sysMessageText.setText(result.getMessage());
                } else if (result.getSendStatus() == 0) {
                    ((ViewHolder) holder).sendGroupVoiceLayout.setVisibility(View.GONE);
                    ((ViewHolder) holder).othersHeadImg.setVisibility(View.VISIBLE);
                    ((ViewHolder) holder).sysMessageText.setVisibility(View.INVISIBLE);
                    // When the file-name part of the message contains "aac", the message is
                    // handled as a voice clip URL. Everything else is handled as text.
                    String fileName = FileUtils.getFileName(result.getMessage());
                    if (!StringUtils.isEmpty(fileName) && fileName.contains("aac")) {
                        ((ViewHolder) holder).groupVoiceLayout.setVisibility(View.VISIBLE);
                        ((ViewHolder) holder).receivedTextLayout.setVisibility(View.GONE);
                        ((ViewHolder) holder).unreadVoiceImg.setVisibility(View.INVISIBLE);
                        // Only the row whose URL equals currentPlayingMessage animates. A null
                        // message never matches.
                        if (result.getMessage() != null
                                && result.getMessage().equals(currentPlayingMessage)) {
                            ((ViewHolder) holder).playingVoiceImg.setImageResource(R.drawable.anim_audio_playing);
                            // The cast expects anim_audio_playing to load as an AnimationDrawable.
                            // A ClassCastException is only logged, and the row is left without
                            // animation.
                            try {
                                AnimationDrawable drawable = (AnimationDrawable) ((ViewHolder) holder).playingVoiceImg.getDrawable();
                                drawable.start();
                            } catch (ClassCastException e) {
                                e.printStackTrace();
                            }
                        } else {
                            // The recycled view may still hold the running animation from an
                            // earlier bind, so it is stopped before the static icon replaces it. A
                            // view with no drawable is skipped.
                            try {
                                AnimationDrawable drawable = (AnimationDrawable) ((ViewHolder) holder).playingVoiceImg.getDrawable();
                                if (drawable != null) {
                                    drawable.stop();
                                }
                            } catch (ClassCastException e) {
                                e.printStackTrace();
                            }
                            ((ViewHolder) holder).playingVoiceImg.setImageResource(R.drawable.ic_audio_playing_2);
                        }
                        ((ViewHolder) holder).playingVoiceImg.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // An empty file name skips the download. Otherwise the clip is
                                // saved into the audio cache as uid_fid_name. Example: uid 12, fid
                                // 34 and name a.aac give cache/12_34_a.aac. The null callback
                                // means this listener does nothing on completion.
                                String fileName = UrlUtils.getFileName(result.getMessage());
                                if (!StringUtils.isEmpty(fileName)) {
                                    DownloadManager.getInstance().download(result.getMessage(),
                                            ShowConfig.getAudioCachePath() + File.separator + result.getUid() + "_" + result.getFid() + "_"
                                                    + fileName, null);
                                }
                            }
                        });
                        ((ViewHolder) holder).voiceSeconds.setText(TimeUtils.formatTime(result.getSeconds()));
                    } else {
                        ((ViewHolder) holder).groupVoiceLayout.setVisibility(View.GONE);
                        ((ViewHolder) holder).receivedTextLayout.setVisibility(View.VISIBLE);
                        // A non-negative type may render a rich card. A negative type renders a
                        // plain bubble with a long-press menu and an avatar that opens the user
                        // zone.
                        if (result.getType() >= 0) {
                            // The rich card needs both a cover and a url. If either is missing,
                            // the row falls back to a sender-name title above the message.
                            if (StringUtils.isEmpty(result.getCover())
                                    || StringUtils.isEmpty(result.getUrl())) {
                                ((ViewHolder) holder).receivedTitle.setVisibility(View.VISIBLE);
                                ((ViewHolder) holder).receivedMessage.setVisibility(View.VISIBLE);
                                // The sender name and message are rendered as HTML with inline
                                // images.
                                HtmlTextUtils.setHtmlTextWithImages(((ViewHolder) holder).receivedTitle, result.getFromName());
                                HtmlTextUtils.setHtmlTextWithImages(((ViewHolder) holder).receivedMessage, result.getMessage());
                            } else {
                                ((ViewHolder) holder).receivedTitle.setVisibility(View.GONE);
                                ((ViewHolder) holder).richReceivedLayout.setVisibility(View.VISIBLE);
                                // The rich card's title and hint text use the same
                                // HTML-with-images rendering.
                                HtmlTextUtils.setHtmlTextWithImages(((ViewHolder) holder).richTitle, result.getTitle());
                                HtmlTextUtils.setHtmlTextWithImages(((ViewHolder) holder).richHintMsg, result.getMessage());
                                ((ViewHolder) holder).richDatetime.setText(TimeUtils.formatTime(result.getTimeStamp()));

                                // The cover loads as a square 120dp thumbnail with a chat
                                // placeholder.
                                int coverSize = DisplayUtils.dpToPx(120);
                                ImageUtils.loadImage(((ViewHolder) holder).richImage, result.getCover(), coverSize, coverSize,
                                        R.drawable.img_default_chat_bg);
                                ((ViewHolder) holder).richReadMore.setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Read more opens BannerActivity with this message's title
                                        // and URL.
                                        Intent intent = new Intent(activity, BannerActivity.class);
                                        intent.putExtra("title", result.getTitle());
                                        intent.putExtra("click_url", result.getUrl());
                                        activity.startActivity(intent);
                                    }
                                });
                            }
                        } else {
                            ((ViewHolder) holder).receivedTitle.setVisibility(View.GONE);
                            ((ViewHolder) holder).receivedMessage.setVisibility(View.VISIBLE);
                            // Only the message body is shown; the sender title is hidden for this
                            // plain bubble.
                            HtmlTextUtils.setHtmlTextWithImages(((ViewHolder) holder).receivedMessage, result.getMessage());
                            ((ViewHolder) holder).receivedMessage.setTag(result);
                            ((ViewHolder) holder).receivedMessage.setOnLongClickListener(new OnLongClickListener() {
                                @Override
                                public boolean onLongClick(View v) {
                                    // The inner result shadows the outer one. The menu acts on the
                                    // message in the view tag, which is the row's current binding.
                                    final LocalMessageResult result = (LocalMessageResult) v.getTag();
                                    // Builds the menu dialog whose selection callback runs the
                                    // copy or resend action.
                                    TextListDialog<Object> dialog = new TextListDialog<Object>(activity,new OnValueSelectListener<Object>() {
                                        @Override
                                        public void onValueSelected(Dialog dialog, PopupWindow popupWindow, int hit, String name, String value, long id, Object extra) {
                                            // hit is the index of the chosen menu item. 0 copies
                                            // the text, 1 resends through resendListener, and any
                                            // other index does nothing.
                                            if (hit == 0) {
                                                // android.text.ClipboardManager copies plain text
                                                // through setText.
                                                ClipboardManager cmb = (ClipboardManager) activity
                                                        .getSystemService(Context.CLIPBOARD_SERVICE);
                                                cmb.setText(result.getMessage());
                                            } else if (hit == 1) {
                                                if (resendListener != null) {
                                                    resendListener.sendMsg(result);
                                                }
                                            }
                                        }
                                    });
                                    dialog.hideTitle();
                                    dialog.getController().setTextColor2(activity.getResources().getColor(R.color.standard_txt_dark_gray));
                                    // Status -1 rows get message_option_2 and all others get
                                    // message_option_1. In either array, position 0 leads to copy
                                    // and position 1 to resend.
                                    dialog.getController().setItems(
                                            result.getSendStatus() == -1 ? activity
                                                    .getResources().getStringArray(R.array.message_option_2)
                                                    : activity.getResources().getStringArray(R.array.message_option_1));
                                    dialog.show();
                                    // Returning false leaves the long press unconsumed, so the
                                    // framework may still treat the gesture as a click.
                                    return false;
                                }
                            });

                            // Saves the field under another name because the loop variable below
                            // is also called activity and hides the field.
                            final Activity context = activity;
                            ((ViewHolder) holder).othersHeadImg.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Finishes every running UserZoneActivity known to
                                    // ActivityManager before starting a new one, so it does not
                                    // stack on top of an existing one.
                                    Set<Activity> activities = ActivityManager.getInstance().getActivities();
                                    for (Activity activity : activities) {
                                        if (activity instanceof UserZoneActivity
                                                && !activity.isFinishing()) {
                                            activity.finish();
                                        }
                                    }
                                    // The extras come from setFromUserInfo, not from the message
                                    // being bound.
                                    Intent intent = new Intent(context, UserZoneActivity.class);
                                    intent.putExtra("from_user_name", fromUserName);
                                    intent.putExtra("from_user_id", fromUserId);
                                    intent.putExtra("from_user_pic_url", fromUserPicUrl);
                                    context.startActivity(intent);
                                }
                            });
                        }
                    }
                } else {
                    ((ViewHolder) holder).groupVoiceLayout.setVisibility(View.GONE);
                    ((ViewHolder) holder).sendMessageLayout.setVisibility(View.VISIBLE);
                    ((ViewHolder) holder).myHeadImg.setVisibility(View.VISIBLE);
                    ((ViewHolder) holder).sysMessageText.setVisibility(View.INVISIBLE);
                    // Outgoing rows repeat the voice/text split, but use the views found inside
                    // sendMessageLayout.
                    String fileName = FileUtils.getFileName(result.getMessage());
                    if (!StringUtils.isEmpty(fileName) && fileName.contains("aac")) {
                        ((ViewHolder) holder).sendGroupVoiceLayout.setVisibility(View.VISIBLE);
                        ((ViewHolder) holder).sendMsgText.setVisibility(View.GONE);
                        ((ViewHolder) holder).sendUnreadVoiceImg.setVisibility(View.GONE);
                        // Same animation rule as incoming voice rows: only the row matching
                        // currentPlayingMessage animates.
                        if (result.getMessage() != null
                                && result.getMessage().equals(currentPlayingMessage)) {
                            ((ViewHolder) holder).sendPlayingVoiceImg.setImageResource(R.drawable.anim_audio_playing);
                            try {
                                // A failed cast is logged and the outgoing icon is left without
                                // animation.
                                AnimationDrawable drawable = (AnimationDrawable) ((ViewHolder) holder).sendPlayingVoiceImg.getDrawable();
                                drawable.start();
                            } catch (ClassCastException e) {
                                e.printStackTrace();
                            }
                        } else {
                            try {
                                // Stops an animation left over from a previous bind before the
                                // static icon is set.
                                AnimationDrawable drawable = (AnimationDrawable) ((ViewHolder) holder).sendPlayingVoiceImg.getDrawable();
                                if (drawable != null) {
                                    drawable.stop();
                                }
                            } catch (ClassCastException e) {
                                e.printStackTrace();
                            }
                            ((ViewHolder) holder).sendPlayingVoiceImg.setImageResource(R.drawable.ic_audio_playing_2);
                        }
                        ((ViewHolder) holder).sendPlayingVoiceImg.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Same cache path and empty-name rule as the incoming voice
                                // download.
                                String fileName = UrlUtils.getFileName(result.getMessage());
                                if (!StringUtils.isEmpty(fileName)) {
                                    DownloadManager.getInstance().download(result.getMessage(),
                                            ShowConfig.getAudioCachePath() + File.separator + result.getUid() + "_" + result.getFid() + "_"
                                                    + fileName, null);
                                }
                            }
                        });
                        ((ViewHolder) holder).sendVoiceSeconds.setText(TimeUtils.formatTime(result.getSeconds()));
                    } else {
                        ((ViewHolder) holder).sendGroupVoiceLayout.setVisibility(View.GONE);
                        ((ViewHolder) holder).sendMsgText.setVisibility(View.VISIBLE);
                        ((ViewHolder) holder).sendMsgText.setTag(result);
                        ((ViewHolder) holder).sendMsgText.setOnLongClickListener(new OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View v) {
                                // Reads the row's current message from the tag set just above.
                                final LocalMessageResult result = (LocalMessageResult) v.getTag();
                                TextListDialog<Object> dialog = new TextListDialog<Object>(activity,new OnValueSelectListener<Object>() {
                                    @Override
                                    public void onValueSelected(Dialog dialog, PopupWindow popupWindow, int hit, String name, String value, long id, Object extra) {
                                        // Same mapping as the incoming menu: 0 copies and 1
                                        // resends.
                                        if (hit == 0) {
                                            ClipboardManager cmb = (ClipboardManager) activity
                                                    .getSystemService(Context.CLIPBOARD_SERVICE);
                                            cmb.setText(result.getMessage());
                                        } else if (hit == 1) {
                                            if (resendListener != null) {
                                                resendListener.sendMsg(result);
                                            }
                                        }
                                    }
                                });
                                dialog.hideTitle();
                                dialog.getController().setTextColor2(activity.getResources().getColor(R.color.standard_txt_dark_gray));
                                // A failed (-1) send gets the alternate item array, following the
                                // same rule as incoming rows.
                                dialog.getController().setItems(
                                        result.getSendStatus() == -1 ? activity
                                                .getResources().getStringArray(R.array.message_option_2)
                                                : activity.getResources().getStringArray(R.array.message_option_1));
                                dialog.show();
                                // The long press is not consumed, matching the incoming bubble.
                                return false;
                            }
                        });
                        // Outgoing text uses the same HTML-with-images rendering as incoming text.
                        HtmlTextUtils.setHtmlTextWithImages(((ViewHolder) holder).sendMsgText, result.getMessage());
                    }

                    // Only status -1 shows the fail icon, whose tap listener resends the message.
                    // Statuses 1 and 2 hide it. Any other value leaves the visibility it had from
                    // the recycled view.
                    switch (result.getSendStatus()) {
                        case 1: // 发送成功
                            ((ViewHolder) holder).sendFailImg.setVisibility(View.INVISIBLE);
                            break;
                        case 2:
                            ((ViewHolder) holder).sendFailImg.setVisibility(View.INVISIBLE);
                            break;
                        // A failed send shows the resend icon.
                        case -1: // 发送失败
                            ((ViewHolder) holder).sendFailImg.setVisibility(View.VISIBLE);
                            break;
                        // No change for other statuses.
                        default:
                            break;
                    }
                }
            }

            // otherTag 258 replaces the time tag with a fixed notice text and shows the enter-room
            // button. Every other row hides the button, so recycled holders do not keep it.
            if(result.getOtherTag() == 258){
                ((ViewHolder)holder).messageTimeTag.setText("\u4e3b\u64ad\u5f53\u524d\u4e5f\u5728\u76f4\u64ad\u54e6,\u5feb\u53bb\u76f4\u64ad\u95f4\u77a7\u77a7~");
                ((ViewHolder)holder).messageTimeTag.setVisibility(View.VISIBLE);
                ((ViewHolder)holder).enterRoomBtn.setVisibility(View.VISIBLE);
                ((ViewHolder)holder).enterRoomBtn.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The room descriptor passes the message's fid for both id arguments, plus
                        // its avatar, cover and sender name. The remaining constants are passed as
                        // they stand.
                        StarRoomInfo info = new StarRoomInfo(true, result.getFid(), result.getFid(),
                                result.getAvatar(), result.getCover(),
                                result.getFromName(), 0, 0, "", 0, 1, 0, 0,1, new Finance());
                        // Writes the static channelName before openRoom is called.
                        SensorsConfig.channelName =  SensorsConfig.StarLiveOpenType.LIVE_OPEN_NOTICE.getLabel();
                        ShowUtils.openRoom(activity, info);
                        // Reports the click with a null callback, so the response is ignored.
                        PublicAPI.requestLiveNoticeClick(UserUtils.getUserId(),result.getFid()).execute((RequestCallback) null);

                        // Tracking runs after the room has been opened. Any exception is only
                        // logged.
                        try {
                            JSONObject properties = new JSONObject();
                            // user_memeid is added only for positive user ids.
                            if (UserUtils.getUserId() > 0) {
                                properties.put("user_memeid", String.valueOf(UserUtils.getUserId()));
                            }
                            properties.put("type", SensorsConfig.StarLiveOpenType.ENTRY_ROOM.getLabel());
                            SensorsDataAPI.sharedInstance(BaseApplication.getAppContext()).track("star_live_open", properties);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } else {
                ((ViewHolder)holder).enterRoomBtn.setVisibility(View.GONE);
            }
            ((ViewHolder) holder).receivedTextLayout
                    .setOnClickListener(new OnClickListener() {

                        // This tap handler is attached to receivedTextLayout on every bind. Tag 2
                        // opens the live room unless live-show mode is on. Tags 8 and 9 follow
                        // their link URL. Other tags do nothing.
                        @Override
                        public void onClick(View v) {
                            // Tag 2 taps are ignored while LiveCommonData.isLiveShowMode() is
                            // true.
                            if (result.getTag() == 2 && !LiveCommonData.isLiveShowMode()) {
                                StarRoomInfo info = new StarRoomInfo(true, result.getFid(), result.getFid(),
                                        result.getAvatar(), result.getCover(),
                                        result.getFromName(), 0, 0, "", 0, 1, 0, 0, 1, new Finance());
                                SensorsConfig.channelName =  SensorsConfig.StarLiveOpenType.LIVE_OPEN_NOTICE.getLabel();
                                ShowUtils.openRoom(activity, info);

                                // Same tracking event as the enter-room button. Exceptions are
                                // only logged.
                                try {
                                    JSONObject properties = new JSONObject();
                                    if (UserUtils.getUserId() > 0) {
                                        properties.put("user_memeid", String.valueOf(UserUtils.getUserId()));
                                    }
                                    properties.put("type", SensorsConfig.StarLiveOpenType.ENTRY_ROOM.getLabel());
                                    SensorsDataAPI.sharedInstance(BaseApplication.getAppContext()).track("star_live_open", properties);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else if (result.getTag() == 9 || result.getTag() == 8) {
                                //运营消息、系统消息
                                String url = result.getLinkUrl();
                                // An empty link does nothing here. For tag 9 the tracking below
                                // still runs.
                                if (!TextUtils.isEmpty(url)) {
                                    // An mmshow-prefixed URL opens through an ACTION_VIEW intent
                                    // for a logged-in user, or through LoginActivity otherwise,
                                    // and the current activity finishes. Any other URL opens in
                                    // BannerActivity and the current activity stays.
                                    if (url.startsWith("mmshow-pay") || url.startsWith("mmshow") || url.startsWith("mmshow-mobile") || url.startsWith("mmshow-userzone")) {
                                        Intent intent;
                                        if (UserUtils.isLoggedIn()) {
                                            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                        } else {
                                            intent = new Intent(activity, LoginActivity.class);
                                        }
                                        activity.startActivity(intent);
                                        activity.finish();
                                    } else {
                                        Intent intent = new Intent(activity, BannerActivity.class);
                                        intent.putExtra("click_url", url);
                                        intent.putExtra("title", result.getTitle());
                                        activity.startActivity(intent);
                                    }
                                }
                                // Only tag 9 taps are tracked, whether or not a link was followed.
                                if (result.getTag() == 9) {
                                    try {
                                        JSONObject properties = new JSONObject();
                                        if (UserUtils.getUserId() > 0) {
                                            properties.put("user_memeid", String.valueOf(UserUtils.getUserId()));
                                        }
                                        properties.put("title", result.getTitle());
                                        properties.put("type", SensorsConfig.OperationMessageType.MESSAGE_DETAIL.getLabel());
                                        SensorsDataAPI.sharedInstance(BaseApplication.getAppContext()).track("operation_message", properties);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    });
        }
    }

    /**
     * 1,200,000 ms is 20 minutes. Example: a gap of 900,000 ms hides the label, while 1,500,000 ms
     * shows it with the formatted time. A negative gap (previous timestamp newer) also hides it.
     */
    private static void updateTimeLabel(long msgTimeStamp, long prevMsgTimeStamp, TextView messageTimeTag) {
        // hide the label when the message is less than 20 minutes after the previous one
        if (msgTimeStamp - prevMsgTimeStamp < 1200000L) {
            messageTimeTag.setVisibility(View.GONE);
        } else {
            messageTimeTag.setVisibility(View.VISIBLE);
            messageTimeTag.setText(TimeUtils.formatMessageTime(msgTimeStamp));
        }
    }

    /**
     * Implemented by the adapter's owner. It is called from the fail icon and from the menu's
     * index-1 item, always with the row's message.
     */
    public interface ResendMsgListener {
        void sendMsg(LocalMessageResult result);
    }

    /**
     * Looks up every view of the shared layout once, so that binding only changes visibility,
     * content and listeners.
     */
    private class ViewHolder extends UltimateRecyclerviewViewHolder {
        TextView messageTimeTag;
        ImageView myHeadImg;
        ImageView othersHeadImg;
        TextView sysMessageText;

        View abstractLayout;
        TextView titleTv;
        ImageView coverIv;
        TextView tagTv;
        View tagArrowTv;

        View sendMessageLayout;
        TextView sendMsgText;
        ImageView sendFailImg;

        LinearLayout receivedTextLayout;
        LinearLayout richReceivedLayout;
        TextView receivedTitle;
        TextView receivedMessage;

        TextView richTitle;
        TextView richDatetime;
        TextView richHintMsg;
        ImageView richImage;
        RelativeLayout richReadMore;

        RelativeLayout groupVoiceLayout;
        ImageView playingVoiceImg;
        ImageView unreadVoiceImg;
        TextView voiceSeconds;

        RelativeLayout sendGroupVoiceLayout;
        ImageView sendPlayingVoiceImg;
        ImageView sendUnreadVoiceImg;
        TextView sendVoiceSeconds;
        
        TextView enterRoomBtn;

        /**
         * Looks up every field view by id once, when the row is created.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            abstractLayout = itemView.findViewById(R.id.id_abstract_layout);
            titleTv = (TextView) itemView.findViewById(R.id.id_title_tv);
            coverIv = (ImageView) itemView.findViewById(R.id.id_cover_iv);
            tagTv = (TextView) itemView.findViewById(R.id.id_tag_tv);
            tagArrowTv = itemView.findViewById(R.id.id_tag_arrow_tv);
            messageTimeTag = (TextView) itemView.findViewById(R.id.id_message_time_tag);
            sysMessageText = (TextView) itemView.findViewById(R.id.txt_conversation_sys_message);
            myHeadImg = (ImageView) itemView.findViewById(R.id.id_my_head_img);
            othersHeadImg = (ImageView) itemView.findViewById(R.id.id_others_head_img);

            sendMessageLayout = itemView.findViewById(R.id.layout_send_message);
            sendMsgText = (TextView) itemView.findViewById(R.id.txt_send_msg);
            sendFailImg = (ImageView) itemView.findViewById(R.id.img_send_msg_fail);
            receivedTextLayout = (LinearLayout) itemView.findViewById(R.id.txt_received_layout);
            richReceivedLayout = (LinearLayout) itemView.findViewById(R.id.rich_received_layout);

            receivedTitle = (TextView) itemView.findViewById(R.id.txt_chat_received_title);
            receivedMessage = (TextView) itemView.findViewById(R.id.txt_chat_received_message);

            richTitle = (TextView) itemView.findViewById(R.id.rich_title);
            richDatetime = (TextView) itemView.findViewById(R.id.rich_datetime);
            richHintMsg = (TextView) itemView.findViewById(R.id.rich_hint_msg);
            richImage = (ImageView) itemView.findViewById(R.id.rich_image);
            richReadMore = (RelativeLayout) itemView.findViewById(R.id.rich_read_more);

            groupVoiceLayout = (RelativeLayout) itemView.findViewById(R.id.layout_group_voice_item);
            playingVoiceImg = (ImageView) itemView.findViewById(R.id.img_playing_voice);
            unreadVoiceImg = (ImageView) itemView.findViewById(R.id.img_unread_group_voice);
            voiceSeconds = (TextView) itemView.findViewById(R.id.txt_group_voice_seconds);

            // The outgoing voice views are searched inside sendMessageLayout because the same ids
            // also occur in the incoming area, and itemView.findViewById returns whichever match
            // it finds first.
            sendGroupVoiceLayout = (RelativeLayout) sendMessageLayout.findViewById(R.id.layout_group_voice_item);
            sendPlayingVoiceImg = (ImageView) sendMessageLayout.findViewById(R.id.img_playing_voice);
            sendUnreadVoiceImg = (ImageView) sendMessageLayout.findViewById(R.id.img_unread_group_voice);
            sendVoiceSeconds = (TextView) sendMessageLayout.findViewById(R.id.txt_group_voice_seconds);
            
            // Button shown only on otherTag 258 rows.
            enterRoomBtn = (TextView)itemView.findViewById(R.id.enter_room_btn);
        }
    }
}

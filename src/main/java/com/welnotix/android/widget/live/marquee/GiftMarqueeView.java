/*
 * Shows live-room broadcasts (gift sends, room recommendations, game wins, treasure, fund, red
 * packet, guard, festival and PK-top notices) as a scrolling marquee strip. While attached to a
 * window, the view subscribes to the shared DataChangeNotification hub. Each
 * MESSAGE_PARSE_MARQUEE_NOTIFY value is queued on the inner MarqueeLayout, which calls back
 * onChildViewBuild to fill a reused row view for that item. When the layout reports that scrolling
 * has finished, the whole strip hides until the next message. onFinishInflate must run before any
 * data arrives, because it finds marqueeLayout and sets the shared MarqueeString colors.
 */
package com.welnotix.android.widget.live.marquee;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welnotix.android.R;
import com.welnotix.android.activity.BannerActivity;
import com.welnotix.android.cloudapi.config.RoomType;
import com.welnotix.android.cloudapi.data.GameMarqueeData;
import com.welnotix.android.cloudapi.data.Message;
import com.welnotix.android.cloudapi.result.CardWinResult;
import com.welnotix.android.cloudapi.result.GiftListResult;
import com.welnotix.android.cloudapi.result.ShootGameWinResult;
import com.welnotix.android.cloudapi.result.SlotWinResult;
import com.welnotix.android.framework.base.BaseApplication;
import com.welnotix.android.framework.control.observer.DataChangeNotification;
import com.welnotix.android.framework.control.observer.IssueKey;
import com.welnotix.android.framework.control.observer.OnDataChangeObserver;
import com.welnotix.android.framework.modules.live.LiveCommonData;
import com.welnotix.android.framework.support.sensors.SensorsConfig;
import com.welnotix.android.framework.utils.AppUtils;
import com.welnotix.android.framework.utils.DisplayUtils;
import com.welnotix.android.framework.utils.ImageUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.framework.widget.dialog.StandardDialog;
import com.welnotix.android.sdk.lib.util.StringUtils;
import com.welnotix.android.utils.GameUtils;
import com.welnotix.android.utils.GiftUtils;
import com.welnotix.android.utils.LoginUtils;
import com.welnotix.android.utils.ShowUtils;
import com.welnotix.android.widget.dialog.GoToLiveDialog;
import com.welnotix.android.widget.live.marquee.spannable_string.AnniversaryPkTopString;
import com.welnotix.android.widget.live.marquee.spannable_string.CardWinString;
import com.welnotix.android.widget.live.marquee.spannable_string.FestivalMarqueeString;
import com.welnotix.android.widget.live.marquee.spannable_string.FundAwardString;
import com.welnotix.android.widget.live.marquee.spannable_string.GameMarqueeString;
import com.welnotix.android.widget.live.marquee.spannable_string.GuardString;
import com.welnotix.android.widget.live.marquee.spannable_string.LuckyRedPacketString;
import com.welnotix.android.widget.live.marquee.spannable_string.MarqueeString;
import com.welnotix.android.widget.live.marquee.spannable_string.RoomRecommendString;
import com.welnotix.android.widget.live.marquee.spannable_string.SendGiftMarqueeString;
import com.welnotix.android.widget.live.marquee.spannable_string.ShootWinString;
import com.welnotix.android.widget.live.marquee.spannable_string.SlotWinString;
import com.welnotix.android.widget.live.marquee.spannable_string.TreasureAwardString;
import com.welnotix.android.widget.live.marquee.spannable_string.TreasureNoticeString;
import com.welnotix.android.widget.live.marquee.spannable_string.TreasureOpenString;

public class GiftMarqueeView extends LinearLayout implements OnDataChangeObserver, MarqueeLayout.OnChildViewBuildListener {

    /**
     * Compared with GameMarqueeData.getGameName() in the click handler to pick the fish branch;
     * niuniuGameName does the same for the second branch.
     */
    private final String fishGameName = "fish";
    private final String niuniuGameName = "niuniu";
    /**
     * A SendGiftModel whose action equals this value is drawn as a room-recommend row with no gift
     * icon, instead of a gift row.
     */
    private final String roomRecommendAction = "room_recommend.marquee";
	/**
	 * Found in onFinishInflate and used by every later callback, so events must not arrive before
	 * inflation has finished.
	 */
	private MarqueeLayout marqueeLayout;
	/**
	 * A local gate that only the clean-screen events change, separate from
	 * LiveCommonData.isShowGiftMarquee(). Incoming data is queued only when both allow it. Data
	 * that arrives while either is off is dropped, not saved for later.
	 */
	private boolean marqueeEnabled = true;

	/**
	 * Only the XML-inflation constructor exists; all setup waits for onFinishInflate, because the
	 * R.id.marquee child does not exist yet at this point.
	 */
	public GiftMarqueeView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The cast assumes the inflated child with id marquee is a MarqueeLayout.
        marqueeLayout = (MarqueeLayout) findViewById(R.id.marquee);
        marqueeLayout.init();
        // MarqueeLayout asks this object to build the view for each queued item, so
        // onChildViewBuild is the only place rows get their content.
        marqueeLayout.setOnChildViewBuildListener(this);
        marqueeLayout.setOnScrollCompletedListener(new MarqueeLayout.OnScrollCompletedListener() {
            @Override
            public void onScrollCompleted() {
                // Hides the whole strip once scrolling is done; the next accepted message in
                // onDataChanged makes it visible again.
                setVisibility(View.GONE);
            }
        });

        // These are static fields of MarqueeString, so each inflation of this view overwrites the
        // colors used by every marquee string built afterwards.
        MarqueeString.nameColor = getResources().getColor(R.color.chat_nickname_linked);
        MarqueeString.textColor = getResources().getColor(R.color.chat_gift_message);
        MarqueeString.normalColor = getResources().getColor(R.color.chat_window_regardless_word);
        MarqueeString.highlightColor = getResources().getColor(R.color.chat_window_regardless_word);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Subscriptions follow window attachment and are removed in onDetachedFromWindow, so a
        // detached view receives no events.
        DataChangeNotification.getInstance().addObserver(IssueKey.MESSAGE_PARSE_MARQUEE_NOTIFY, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.LIVE_ACTIVITY_RESUME, this);
        // The clean-screen keys are subscribed only in a mobile room, checked once at attach time;
        // in other rooms marqueeEnabled is never changed and stays true.
        if (LiveCommonData.isMobileRoom()) {
            DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_CLEAN_SCREEN_MODE, this);
            DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_CLOSE_CLEAN_SCREEN_MODE, this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        DataChangeNotification.getInstance().removeObserver(this);
    }

    @Override
	public void onDataChanged(IssueKey key, Object value) {

        // If isShowGiftMarquee() is false, the chain falls through to the later key checks, none
        // of which match this key, so the message is ignored.
        if (IssueKey.MESSAGE_PARSE_MARQUEE_NOTIFY.equals(key) && LiveCommonData.isShowGiftMarquee()) {
			if (marqueeEnabled) {
				// The value is passed untyped; its runtime class later picks the branch in
				// onChildViewBuild.
				marqueeLayout.addMessage(value);
				this.setVisibility(View.VISIBLE);
			}
        } else if (IssueKey.LIVE_ACTIVITY_RESUME.equals(key) && (LiveCommonData.isShowGiftMarquee())
                && getVisibility() == View.VISIBLE) {
            // Only the view is hidden here; nothing in marqueeLayout is cleared, so it keeps
            // whatever it already holds.
            this.setVisibility(View.GONE);
        } else if (IssueKey.ISSUE_CLEAN_SCREEN_MODE == key) {
			// Items already queued in marqueeLayout are not removed; they are just not shown while
			// the strip is hidden.
			this.setVisibility(View.GONE);
			marqueeEnabled = false;
		} else if (IssueKey.ISSUE_CLOSE_CLEAN_SCREEN_MODE == key) {
			// The strip reappears only if the marquee is still scrolling; an idle marquee stays
			// hidden until the next accepted message.
			if (marqueeLayout.isRunning) {
				this.setVisibility(View.VISIBLE);
			}
			marqueeEnabled = true;
		}
	}

	@Override
	public View onChildViewBuild(Object data, View convertView) {

		// A null convertView means no reused row is available, so a new row is inflated and its
		// holder is cached in the tag so later reuse skips the findViewById calls.
		if (convertView == null) {
			convertView = View.inflate(getContext(), R.layout.layout_present_gift_item, null);
			GiftTextEffectViewHolder holder = new GiftTextEffectViewHolder(convertView);
			convertView.setTag(holder);
		}

		// Reused views are expected to come from this method, and the cast depends on the holder
		// stored in their tag.
		final GiftTextEffectViewHolder holder = (GiftTextEffectViewHolder) convertView.getTag();

		// Cleared first because rows are reused; only the gift branch sets it again. A data type
		// that no branch matches keeps the message text, icon visibility and click listener from
		// the row's previous use.
		holder.subMessageView.setText("");

		// The instanceof chain is checked in order, and the first matching type decides the row's
		// content and click behaviour.
		if (data instanceof Message.SendGiftModel) {
            // Returning early leaves the row with only its sub message cleared.
            if (getContext() == null) {
                return convertView;
            }
            final Message.SendGiftModel model = (Message.SendGiftModel)data;
            if (StringUtils.equals(model.getAction(), roomRecommendAction)) {
                holder.giftIconView.setVisibility(GONE);
                final RoomRecommendString recommendString = new RoomRecommendString(getContext(), model.getData());
                holder.messageView.setText(recommendString);

                convertView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Every room-opening click first checks LiveCommonData.isLiveShowMode(). In
                        // live show mode the click is ignored rather than queued.
                        if (!LiveCommonData.isLiveShowMode()) {
                            new GoToLiveDialog(getContext(), recommendString, model.getData().getRoomId(), model.getData().getRoomType(), SensorsConfig.VideoChannelType.MARQUEE_ONCLICK).show();
                        }
                    }
                });
            } else {
                holder.giftIconView.setVisibility(VISIBLE);
                // Built here with false for the row; the click handler builds a separate string
                // with true for the dialog.
                final SendGiftMarqueeString string = new SendGiftMarqueeString(getContext(), model.getData(), false);
                holder.messageView.setText(string);

                // The icon is looked up in the local gift list by id and loaded at 40 dp square.
                // An unknown id falls back to the default gift drawable.
                GiftListResult.Gift gift = GiftUtils.getGiftById(model.getData().getGift().getId());
                if (gift != null) {
                    ImageUtils.loadImageNoFade(holder.giftIconView, gift.getPicUrl(), DisplayUtils.dpToPx(40), DisplayUtils.dpToPx(40), R.drawable.icon_gift);
                } else {
                    holder.giftIconView.setImageResource(R.drawable.icon_gift);
                }

                // The award-gift text always goes into subMessageView. When it is non-empty it is
                // also appended to string, which the click handler does not reuse because it
                // builds its own.
                SpannableStringBuilder stringBuilder = GiftUtils.buildGiftIcon(BaseApplication.getInstance(), model.getData().getMarqueeAwardGift());
                holder.subMessageView.setText(stringBuilder);
                if (!StringUtils.isEmpty(stringBuilder.toString())) {
                    string.append(stringBuilder);
                }

                convertView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!LiveCommonData.isLiveShowMode()) {
                            SendGiftMarqueeString string = new SendGiftMarqueeString(getContext(), model.getData(), true);
                            new GoToLiveDialog(getContext(), string, model.getData().getRoomId(), model.getData().getRoomType(), SensorsConfig.VideoChannelType.MARQUEE_ONCLICK).show();
                        }
                    }
                });
            }
		} else if (data instanceof SlotWinResult.Data) {
			// Slot, shoot and card win rows hide the icon and open the room dialog with the room
			// type fixed to STAR, whatever the data holds.
			holder.giftIconView.setVisibility(GONE);
			final SlotWinResult.Data slotWin = (SlotWinResult.Data) data;
			final SlotWinString string = new SlotWinString(getContext(), slotWin);
			holder.messageView.setText(string);
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!LiveCommonData.isLiveShowMode()) {
						new GoToLiveDialog(getContext(), string, slotWin.getRoomId(), RoomType.STAR, SensorsConfig.VideoChannelType.MARQUEE_ONCLICK).show();
					}
				}
			});

		} else if (data instanceof ShootGameWinResult.Data) {
			holder.giftIconView.setVisibility(GONE);
			final ShootGameWinResult.Data shootWin = (ShootGameWinResult.Data) data;
			final ShootWinString string = new ShootWinString(getContext(), shootWin);
			holder.messageView.setText(string);
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!LiveCommonData.isLiveShowMode()) {
						new GoToLiveDialog(getContext(), string, shootWin.getRoomId(), RoomType.STAR, SensorsConfig.VideoChannelType.MARQUEE_ONCLICK).show();
					}
				}
			});

		} else if (data instanceof CardWinResult.Data) {
			holder.giftIconView.setVisibility(GONE);
			final CardWinResult.Data cardWin = (CardWinResult.Data) data;
			// The string is built even when award coins are zero, so clicking a blank card row
			// still shows the full text in the dialog.
			final CardWinString string = new CardWinString(getContext(), cardWin);
			// The message text is set only when award coins are above zero, and cleared otherwise.
			// The click listener is attached either way.
			if (cardWin.getAwardCoins() > 0) {
				holder.messageView.setText(string);
			} else {
				holder.messageView.setText("");
			}
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!LiveCommonData.isLiveShowMode()) {
						new GoToLiveDialog(getContext(), string, cardWin.getRoomId(), RoomType.STAR, SensorsConfig.VideoChannelType.MARQUEE_ONCLICK).show();
					}
				}
			});

        } else if (data instanceof GameMarqueeData) {
            // Game rows open no room dialog; the click is routed by game name, and a name other
            // than the two fields matches nothing, so the click does nothing.
            holder.giftIconView.setVisibility(GONE);
            final GameMarqueeData gameMarquee = (GameMarqueeData) data;
            final GameMarqueeString string = new GameMarqueeString(gameMarquee);
            holder.messageView.setText(string);
            convertView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!LiveCommonData.isLiveShowMode()) {
                        if (fishGameName.equals(gameMarquee.getGameName())) {
                            if (UserUtils.isLoggedIn()) {
                                // A logged-in user gets a confirm dialog showing the marquee text,
                                // and confirming opens the game grid list with the download_fish
                                // key. Otherwise the login activity starts.
                                StandardDialog dialog = new StandardDialog(getContext());
                                dialog.setMainContentText(string);
                                dialog.setConfirmClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        ShowUtils.openGameGridList("download_fish");
                                    }
                                });
                                dialog.show();
                            } else {
                                AppUtils.startLoginActivity(getContext());
                            }
                        } else if (niuniuGameName.equals(gameMarquee.getGameName())) {
                            if (UserUtils.isLoggedIn()) {
                                // The game is looked up by id 8. If no game is found the click
                                // does nothing; otherwise ISSUE_OPEN_GAME_WINDOW is broadcast with
                                // the info, so another observer of the hub opens the window.
                                GameUtils.GameItemInfo gameItemInfo = GameUtils.getGameById(getContext(), 8);
                                if (gameItemInfo != null) {
                                    DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_OPEN_GAME_WINDOW, gameItemInfo);
                                }
                            } else {
                                AppUtils.startLoginActivity(getContext());
                            }
                        }
                    }
                }
            });
        } else if (data instanceof Message.TreasureMarqueeModel) {
            holder.giftIconView.setVisibility(GONE);
            // The inner data is unwrapped once and shared by the row and the click handler, which
            // builds its own string with true, as in the gift branch.
            final Message.TreasureMarqueeModel.Data treasureOpen = ((Message.TreasureMarqueeModel) data).getData();
            final TreasureOpenString string = new TreasureOpenString(getContext(), treasureOpen, false);
            holder.messageView.setText(string);

            convertView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!LiveCommonData.isLiveShowMode()) {
                        TreasureOpenString string = new TreasureOpenString(getContext(), treasureOpen, true);
                        // The room id comes from the nested room object, and the room type comes
                        // from the data itself rather than a fixed value.
                        new GoToLiveDialog(getContext(), string, treasureOpen.getRoom().getId(), treasureOpen.getRoomType(), SensorsConfig.VideoChannelType.MARQUEE_ONCLICK).show();
                    }
                }
            });
        } else if (data instanceof Message.TreasureNoticeModel) {
            holder.giftIconView.setVisibility(GONE);
            final com.welnotix.android.cloudapi.data.Message.TreasureNoticeModel.Data treasureNotice = ((Message.TreasureNoticeModel) data).getData();
            holder.messageView.setText(new TreasureNoticeString(getContext(), treasureNotice));
            // The listener is set to null so that a reused row does not keep the previous item's
            // click action; TreasureAward and non-matching festival actions do the same.
            convertView.setOnClickListener(null);
        } else if (data instanceof Message.TreasureAwardModel) {
            holder.giftIconView.setVisibility(GONE);
            final com.welnotix.android.cloudapi.data.Message.TreasureAwardModel.Data treasureAward = ((Message.TreasureAwardModel) data).getData();
            holder.messageView.setText(new TreasureAwardString(getContext(), treasureAward));
            convertView.setOnClickListener(null);
        } else if (data instanceof Message.FundAwardModel) {
            holder.giftIconView.setVisibility(GONE);
            final com.welnotix.android.cloudapi.data.Message.FundAwardModel.Data fundAward = ((Message.FundAwardModel) data).getData();
            holder.messageView.setText(new FundAwardString(getContext(), fundAward));
            convertView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!LiveCommonData.isLiveShowMode()) {
                        // Game id 2 is looked up; if found, BannerActivity opens with the game's
                        // name as title and its apk url as click_url, with sharing hidden. The red
                        // packet branch does the same with id 1.
                        GameUtils.GameItemInfo gameItemInfo = GameUtils.getGameById(getContext(), 2);
                        if (gameItemInfo != null) {
                            String gameName = gameItemInfo.getName();
                            String url = gameItemInfo.getApkUrl();

                            Intent intent = new Intent(getContext(), BannerActivity.class);
                            intent.putExtra("title", gameName);
                            intent.putExtra("click_url", url);
                            intent.putExtra("hide_share", true);
                            getContext().startActivity(intent);
                        }
                    }
                }
            });
        } else if (data instanceof Message.LuckyRedpacketsModel) {
            holder.giftIconView.setVisibility(GONE);
            final com.welnotix.android.cloudapi.data.Message.LuckyRedpacketsModel.Data luckyRedPackets = ((Message.LuckyRedpacketsModel) data).getData();
            holder.messageView.setText(new LuckyRedPacketString(getContext(), luckyRedPackets));
            convertView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!LiveCommonData.isLiveShowMode()) {
                        GameUtils.GameItemInfo gameItemInfo = GameUtils.getGameById(getContext(), 1);
                        if (gameItemInfo != null) {
                            String gameName = gameItemInfo.getName();
                            String url = gameItemInfo.getApkUrl();

                            Intent intent = new Intent(getContext(), BannerActivity.class);
                            intent.putExtra("title", gameName);
                            intent.putExtra("click_url", url);
                            intent.putExtra("hide_share", true);
                            getContext().startActivity(intent);
                        }
                    }
                }
            });
        } else if (data instanceof Message.GuardBuyModel) {
            holder.giftIconView.setVisibility(GONE);
            // Unlike the gift branch, the icon is hidden before the context check, so the early
            // return still leaves it hidden.
            if (getContext() == null) {
                return convertView;
            }
            final Message.GuardBuyModel model = (Message.GuardBuyModel)data;
            final GuardString string = new GuardString(getContext(), model);
            holder.messageView.setText(string);

            convertView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!LiveCommonData.isLiveShowMode()) {
                        // Guard rows take the room id from the model data and fix the room type to
                        // STAR.
                        new GoToLiveDialog(getContext(), string, model.getData().getRoomId(), RoomType.STAR, SensorsConfig.VideoChannelType.MARQUEE_ONCLICK).show();
                    }
                }
            });
        }  else if (data instanceof Message.LiveFestivalMarquee) {
            holder.giftIconView.setVisibility(GONE);
            if (data instanceof Message.LiveFestivalMarquee) {

                final Message.LiveFestivalMarquee model = (Message.LiveFestivalMarquee)data;
                final FestivalMarqueeString string = new FestivalMarqueeString(model);
                holder.messageView.setText(string);
                // Only this one exact action gets a click handler; logged-out users get
                // LoginUtils' login dialog instead of the login activity used in the game branch.
                if (StringUtils.equals(model.getAction(), "laodongjie_20170428.watch_gift")) {
                    convertView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!LiveCommonData.isLiveShowMode()) {
                                if (UserUtils.isLoggedIn()) {
                                    new GoToLiveDialog(getContext(), string, model.getData().getStar().getRoomId(), RoomType.STAR, SensorsConfig.VideoChannelType.MARQUEE_ONCLICK).show();
                                } else {
                                    LoginUtils.showLoginDialog(getContext());
                                }
                            }
                        }
                    });
                } else {
                    convertView.setOnClickListener(null);
                }
            }
        } else if (data instanceof Message.ann3StarPkTopMarquee) {

            holder.giftIconView.setVisibility(GONE);
            final com.welnotix.android.cloudapi.data.Message.ann3StarPkTopMarquee.Data pkTop = ((Message.ann3StarPkTopMarquee) data).getData();
            final AnniversaryPkTopString string = new AnniversaryPkTopString(getContext(), pkTop);
            holder.messageView.setText(string);
            convertView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (!LiveCommonData.isLiveShowMode()) {
                        // The room type is converted from the PK data's live type with
                        // RoomType.fromValue, not fixed to STAR.
                        new GoToLiveDialog(getContext(), string, pkTop.getRoomId(), RoomType.fromValue(pkTop.getLiveType()), SensorsConfig.VideoChannelType.MARQUEE_ONCLICK).show();
                    }
                }
            });
        }


		// Every path, including both early returns, returns the same view that was passed in or
		// inflated above.
		return convertView;
	}

	/**
	 * Caches the three child views of layout_present_gift_item, so reused rows are filled without
	 * repeated lookups.
	 */
	private class GiftTextEffectViewHolder {

		private TextView messageView;
        private ImageView giftIconView;
        private TextView subMessageView;

        /**
         * Looked up once per inflated row; a row built from a different layout would yield null
         * views here.
         */
        public GiftTextEffectViewHolder(View convertView) {
			messageView = (TextView) convertView.findViewById(R.id.txt_marquee_msg);
            giftIconView = (ImageView) convertView.findViewById(R.id.id_gift_icon);
            subMessageView = (TextView) convertView.findViewById(R.id.txt_sub_msg);
		}

	}

}

/*
 * Shows a grid of recommended live rooms, with an optional title, and hides itself when there is
 * nothing to show. loadRecommendRooms takes the rooms either from a server request or from cached
 * plaza data, depending on an app flag, and passes them to setRoomList. setRoomList stores the
 * list and redraws the inner adapter, whose getView binds each room's cover, tag, name and viewer
 * count, plus click and long-click handlers. Call setTitle before loadRecommendRooms to lower the
 * room limit from six to four, which also switches rows to a lighter name style.
 */
package com.welnotix.android.widget.search;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welnotix.android.R;
import com.welnotix.android.activity.SearchActivity;
import com.welnotix.android.adapter.RoomSubView;
import com.welnotix.android.adapter.SimpleBaseAdapter;
import com.welnotix.android.cloudapi.PublicAPI;
import com.welnotix.android.cloudapi.config.RoomType;
import com.welnotix.android.cloudapi.data.Finance;
import com.welnotix.android.cloudapi.data.PlazaData;
import com.welnotix.android.cloudapi.result.RoomListResult;
import com.welnotix.android.framework.ShowConfig;
import com.welnotix.android.framework.control.command.Command;
import com.welnotix.android.framework.control.command.CommandCenter;
import com.welnotix.android.framework.control.observer.DataChangeNotification;
import com.welnotix.android.framework.control.observer.IssueKey;
import com.welnotix.android.framework.modules.CommandID;
import com.welnotix.android.framework.storage.cache.Cache;
import com.welnotix.android.framework.support.sensors.SensorsConfig;
import com.welnotix.android.framework.utils.AppUtils;
import com.welnotix.android.framework.utils.ImageUtils;
import com.welnotix.android.framework.utils.PromptUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.sdk.lib.request.BaseResult;
import com.welnotix.android.sdk.lib.request.RequestCallback;
import com.welnotix.android.sdk.lib.util.StringUtils;
import com.welnotix.android.utils.FollowedStarUtils;
import com.welnotix.android.utils.ShowUtils;
import com.welnotix.android.widget.dialog.RemoveFavoriteRoomDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class SearchRecommendView extends RelativeLayout
{
    /**
     * Kept for resource lookups, for opening rooms and for the favorite dialogs and commands
     * started from row listeners.
     */
    Context context;
    private GridView gridView;
    private GiftAdapter adapter;
    private TextView titleView;

    /**
     * Null until the first setRoomList call, so the adapter counts zero rows until then; the
     * adapter reads it directly by position.
     */
    private List<RoomListResult.Data> roomList;
    /**
     * Reassigned in getView for every bound row, so these two fields only hold the values from the
     * most recent row.
     */
    private PlazaData plazaData;
    private long wonderStarId;

    /**
     * Row limit, six by default and four after setTitle; used for the request size, for trimming
     * cached lists and to pick the row style in getView.
     */
    private int maxCount = 6;

    public SearchRecommendView(Context context)
    {
        this(context, null);
    }

    public SearchRecommendView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.context = context;
        View.inflate(context, R.layout.search_recommend_view, this);
        gridView = (GridView) findViewById(R.id.recommend_gird);
        titleView = (TextView) findViewById(R.id.recomm_title);
        adapter = new GiftAdapter();
        gridView.setAdapter(adapter);
    }

    /**
     * Stores the caller's list reference and asks the grid to redraw from it.
     */
    public final void setRoomList(List<RoomListResult.Data> roomList)
    {
        this.roomList = roomList;
        adapter.notifyDataSetChanged();
    }

    /**
     * Every call sets the limit to four, even when the title is null or empty and only the title
     * view is hidden.
     */
    public final void setTitle(final String title)
    {
        maxCount = 4;
        if (StringUtils.isEmpty(title))
        {
            titleView.setVisibility(GONE);
        } else
        {
            titleView.setVisibility(VISIBLE);
            titleView.setText(title);
        }
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();
    }

    /**
     * 加载推荐房间
     */
    public final void loadRecommendRooms()
    {
        // The flag picks the source: a network request when true, otherwise the cached plaza data
        // with no request.
        if (AppUtils.isDaguanRecommendDisplayed())
        {
            // maxCount is passed as one of the request arguments; the callbacks only change
            // visibility and the list.
            PublicAPI.getDataGrandRoomList(UserUtils.getUserId(), 0L, 0, maxCount, 0).enqueue(new RequestCallback()
            {
                @Override
                public void onRequestFailure(BaseResult baseResult)
                {
                    // A failed request hides the whole view, not just the grid.
                    setVisibility(GONE);
                }

                @Override
                public void onRequestSuccess(BaseResult baseResult)
                {
                    RoomListResult roomListResult = (RoomListResult)baseResult;
                    // A null result or an empty list also hides the view.
                    if (roomListResult != null && roomListResult.getDataList().size() > 0)
                    {
                        setVisibility(VISIBLE);
                        setRoomList(roomListResult.getDataList());
                    }
                    else
                    {
                        setVisibility(GONE);
                    }
                }
            });

        } else
        {
            // This local variable shadows the field of the same name; the field is only set in
            // getView.
            PlazaData plazaData = Cache.getPlazaData();
            if (plazaData != null && plazaData.getRecommandRoomList().size() > 0)
            {
                setVisibility(VISIBLE);
                if (plazaData.getRecommandRoomList().size() > maxCount)
                {
                    // Trims a copy so the cached list is left as it is. For example, with 9 cached
                    // rooms and a limit of 4, count is 5 and the last five are removed, leaving
                    // the first four.
                    List<RoomListResult.Data> recommandRoomList = new ArrayList<RoomListResult.Data>(plazaData.getRecommandRoomList());

                    final int count = recommandRoomList.size() - maxCount;
                    for (int i = 0; i < count; i++)
                    {
                        recommandRoomList.remove(recommandRoomList.size() - 1);
                    }
                    setRoomList(recommandRoomList);
                }
                else
                {
                    // Within the limit, the cached list itself is handed to the adapter.
                    setRoomList(plazaData.getRecommandRoomList());
                }
            }
            else {
                setVisibility(GONE);
            }
        }


    }

    class GiftAdapter extends SimpleBaseAdapter
    {

        @Override
        public int getCount()
        {
            int count = roomList != null ? roomList.size() : 0;
            // Caps rows at six whatever maxCount is; for example, a list of 8 rooms shows 6.
            return count <= 6 ? count : 6;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // Row views are inflated once, with their RoomSubView kept in the tag so recycled
            // views skip the inflate.
            if (convertView == null)
            {
                convertView = View.inflate(SearchRecommendView.this.getContext(), R.layout.layout_room_item_new_will_rename, null);
                convertView.setTag(new RoomSubView(convertView));
            }

            RoomSubView roomViewHolder = (RoomSubView) convertView.getTag();
            final RoomListResult.Data data = roomList.get(position);

            //加载图片
            ImageUtils.loadImage(roomViewHolder.getImageView(), data.getCoverUrl(),
                    ShowConfig.getRoomCoverWidth(), ShowConfig.getRoomCoverHeight(), R.drawable.img_room_def);

            //明星标签
            plazaData = Cache.getPlazaData();
            // Stays -1 when the cache has no yesterday star data.
            wonderStarId = -1;
            if (plazaData != null && plazaData.getYesterdayWonderData() != null && plazaData.getYesterdayWonderData().getStar() != null)
            {
                wonderStarId = plazaData.getYesterdayWonderData().getStar().getId();
            }

            // Starts each bind with the tag hidden, because a recycled view may still show the
            // previous room's tag.
            roomViewHolder.setStarTagVisibility(View.GONE);
            // Tags are chosen in order: the wonder tag when the room id equals yesterday's star
            // id, then the week-star tag when gift-week data exists, then the new-star tag.
            if (wonderStarId == data.getId())
            {
                roomViewHolder.setStarTag(R.drawable.icon_wonder_star, context.getResources().getString(R.string.text_wonder_tag));
            } else
            {
                if (data.getStar().getGiftWeek() != null)
                {
                    roomViewHolder.setStarTag(R.drawable.icon_week_star, context.getResources().getString(R.string.text_week_star));
                } else
                {
                    long now = System.currentTimeMillis();
                    long foundTime = data.getFoundTime();
                    long diff = now - foundTime;
                    // Seven days is 604,800,000 ms; diff > 0 leaves out found times in the future.
                    // A room found three days ago gives diff 259,200,000, so it gets the new-star
                    // tag.
                    if (diff > 0 && diff < 1000 * 60 * 60 * 24 * 7l)
                    {
                        roomViewHolder.setStarTag(R.drawable.icon_new_star, context.getResources().getString(R.string.text_new_star));
                    } else
                    {
                        roomViewHolder.setStarTagVisibility(View.GONE);
                    }
                }
            }

            roomViewHolder.getRootView().setOnClickListener(new OnClickListener()
            {

                @Override
                public void onClick(View v)
                {
                	// Sets the static channel label on SensorsConfig before opening the room.
                	SensorsConfig.channelName = SensorsConfig.VideoChannelType.MOBILE_ROOM_RECOMMEND.getLabel();
                	ShowUtils.openRoomFromList(context, data, "搜索推荐");
                	// The search-click analytics event is sent only when the view is hosted in
                	// SearchActivity.
                	if (context instanceof SearchActivity) {
                		
                		MobclickAgent.onEvent(context, "搜索_结果点击");
					}
                }
            });

            //长按事件：关注或取消关注
            roomViewHolder.getRootView().setOnLongClickListener(new OnLongClickListener()
            {
                @Override
                public boolean onLongClick(View v)
                {
                	if (UserUtils.isLoggedIn())
                	{
                	    // The follow check uses the room's xyStarId, while the add command below
                	    // passes the room id.
                	    if (FollowedStarUtils.isFollowedStar(data.getXyStarId()))
                        {
                	        RemoveFavoriteRoomDialog.showRemoveFavoritePrompt(context, data.getNickName(), data.getXyStarId(), RoomType.STAR);
                        }
                	    else
                	    {
                            // Runs the add-favorite command with the room's id, names, images,
                            // counts and live flag, plus a newly built Finance object.
                            CommandCenter.getInstance().execute(new Command(CommandID.ADD_FAV_STAR, context, data.getId(), data.getNickName(), data.getPicUrl(), data.getCoverUrl(), data.getRealVisitorCount(), data.getFollowers(), data.getIsLive(),new Finance()));
                	    }
                    }
                    else {
                        // Logged-out users get a toast, and PLEASE_LOGIN observers are notified.
                        PromptUtils.showToast("请先登录再关注主播！");
                        DataChangeNotification.getInstance().notifyObservers(IssueKey.PLEASE_LOGIN);
                    }
                	
                    // Returning true consumes the long press, so the click listener does not also
                    // fire.
                    return true;
                }
            });
            
            //观看人数与名字
            roomViewHolder.setLiveVisible(data.getIsLive());
            // In title mode (limit 4), the row gets a transparent background and a
            // semi-transparent white name color.
            if (maxCount == 4) {
            	roomViewHolder.getOtherStyleView().setBackgroundResource(R.color.transparent);
                TextView textView = (TextView) roomViewHolder.getOtherStyleView().findViewById(R.id.id_star_name1);
                textView.setTextColor(Color.parseColor("#7fffffff"));
                
			}
            roomViewHolder.bindOtherStyle(data.getNickName(), data.getFormatFakeVisitorCount());

            return convertView;
        }
    }

}

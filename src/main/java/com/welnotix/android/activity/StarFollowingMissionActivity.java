/*
 * Shows up to MAX_COUNT rooms from the cached new-room list as a two-column grid of checkable
 * cards, all checked at first. Tapping id_star_following issues one ADD_FAV_STAR command for each
 * checked room and closes the screen. onPrepared fetches the list when the cache lacks it, stores
 * it with Cache.setNewRoomList and refreshes the adapter if this activity is resumed. mSelectState
 * is shared by the adapter's checkbox listeners and onClick, both indexed by position in the
 * cached list, so they depend on the same list order.
 */
package com.welnotix.android.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;

import com.welnotix.android.R;
import com.welnotix.android.activity.base.BaseSlideClosableActivity;
import com.welnotix.android.adapter.SimpleBaseAdapter;
import com.welnotix.android.cloudapi.PublicAPI;
import com.welnotix.android.cloudapi.result.RoomListResult;
import com.welnotix.android.framework.base.ActivityManager;
import com.welnotix.android.framework.control.command.Command;
import com.welnotix.android.framework.control.command.CommandCenter;
import com.welnotix.android.framework.modules.CommandID;
import com.welnotix.android.framework.storage.cache.Cache;
import com.welnotix.android.framework.storage.cache.ObjectCacheID;
import com.welnotix.android.framework.utils.DisplayUtils;
import com.welnotix.android.framework.utils.ImageUtils;
import com.welnotix.android.framework.utils.PromptUtils;
import com.welnotix.android.sdk.lib.request.BaseResult;
import com.welnotix.android.sdk.lib.request.RequestCallback;

public class StarFollowingMissionActivity extends BaseSlideClosableActivity implements View.OnClickListener {

    /**
     * Caps the rooms shown and followed; the fetch requests MAX_COUNT * 5 items, but only the
     * first six are used.
     */
    private static final int MAX_COUNT = 6;
    /**
     * One flag per list index 0 to MAX_COUNT-1; true means that room is followed on submit.
     */
    private boolean[] mSelectState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_star_following);
        findViewById(R.id.id_star_following).setOnClickListener(this);
        ListView listView = (ListView) findViewById(R.id.id_listview);
        StarAdapter starAdapter = new StarAdapter();
        listView.setAdapter(starAdapter);
        // Every index starts checked, so submitting without touching any box follows all shown
        // rooms.
        mSelectState = new boolean[MAX_COUNT];
        for(int i = 0;i<MAX_COUNT;i++){
            mSelectState[i] = true;
        }
    }

    @Override
    protected void onPrepared() {
        super.onPrepared();
        // With a cached list the request is skipped, since the adapter reads straight from Cache;
        // otherwise page 1 with 30 items is requested.
        if(!Cache.contains(ObjectCacheID.NEW_ROOM_LIST)) {
            PublicAPI.getRoomListBeanBelow106000(1, MAX_COUNT * 5).enqueue(new RequestCallback() {
                @Override
                public void onRequestFailure(BaseResult baseResult) {
                    // A failure still refreshes, redrawing from whatever the cache holds, which
                    // may be nothing.
                    refreshList();
                }

                @Override
                public void onRequestSuccess(BaseResult baseResult) {
                    RoomListResult roomListResult = (RoomListResult) baseResult;
                    Cache.setNewRoomList(roomListResult);
                    refreshList();
                }

                private void refreshList() {
                    // The update is skipped unless this activity is the resumed one.
                    if (ActivityManager.getInstance().isResumedActivity(StarFollowingMissionActivity.this)) {
                        ListView listView = (ListView) findViewById(R.id.id_listview);
                        ((StarAdapter) listView.getAdapter()).notifyDataSetChanged();
                    }
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_star_following: {
                // Without a connection or a cached list the tap does nothing.
                if (isConnected()) {
                    RoomListResult roomListResult = Cache.getNewRoomList();
                    if(roomListResult != null) {
                        boolean hasSelect = false;
                        // Caps at the smaller of list size and MAX_COUNT; with a 4-item list only
                        // mSelectState[0] to [3] are read.
                        int maxCount = Math.min(roomListResult.getDataList().size(), MAX_COUNT);
                        for (int i = 0; i < maxCount; i++) {
                            if(mSelectState[i]) {
                                RoomListResult.Data data = roomListResult.getDataList().get(i);
                                // One command is executed per checked room, passing this activity
                                // and the room fields in this fixed order.
                                CommandCenter.getInstance().execute(new Command(
                                        CommandID.ADD_FAV_STAR,
                                        this,
                                        data.getId(),
                                        data.getNickName(),
                                        data.getPicUrl(),
                                        data.getCoverUrl(),
                                        data.getRealVisitorCount(),
                                        data.getFollowers(),
                                        data.getIsLive(),
                                        data.getFinance()
                                ));
                                hasSelect = true;
                            }
                        }
                        // With nothing checked a hint is shown and the screen stays open;
                        // otherwise it finishes after all commands have been executed.
                        if(!hasSelect){
                            PromptUtils.showToast(R.string.star_following_hint);
                        }else{
                            finish();
                        }
                    }

                }
            }
            break;
            default:
                break;
        }
    }

    private class StarAdapter extends SimpleBaseAdapter {

        @Override
        public int getCount() {
            int count = 0;
            RoomListResult roomListResult = Cache.getNewRoomList();
            if(roomListResult != null) {
                int maxCount = Math.min(roomListResult.getDataList().size(), MAX_COUNT);
                // Each row holds two rooms, so the row count is the capped size halved and rounded
                // up: 5 rooms give 5/2 = 2, plus 1 for the remainder, so 3 rows; 6 rooms give 3.
                count = maxCount / 2;
                if(maxCount % 2 != 0){
                    count ++;
                }
            }
            return count;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(
                        R.layout.layout_star_following_item, null);
                // The tag holds the four child views in the order left image, left name, right
                // image, right name, so recycled rows skip the lookups.
                convertView
                        .setTag(new View[]{convertView.findViewById(R.id.id_image_left), convertView.findViewById(R.id.id_star_name_left), convertView.findViewById(R.id.id_image_right), convertView.findViewById(R.id.id_star_name_right)}
                        );
            }
            View[] views = (View[]) convertView.getTag();
            ImageView imageLeft = (ImageView) views[0];
            CheckBox starNameLeft = (CheckBox) views[1];
            // Row p shows list items 2p and 2p+1; row 2 shows items 4 and 5, so the index never
            // exceeds 5 and stays inside mSelectState.
            bindStarItem(imageLeft, starNameLeft, 2 * position);
            ImageView imageRight = (ImageView) views[2];
            CheckBox starNameRight = (CheckBox) views[3];
            bindStarItem(imageRight, starNameRight, 2 * position + 1);
            return convertView;
        }

        private void bindStarItem(ImageView image, CheckBox text, final int index) {
            RoomListResult roomListResult = Cache.getNewRoomList();
            // Only rows counted by getCount reach here, which is zero while no list is cached; the
            // right cell of the last row with an odd count has no item and is made INVISIBLE so it
            // keeps its space.
            if(roomListResult.getDataList().size() > index) {
                RoomListResult.Data data = roomListResult.getDataList().get(index);
                int width = DisplayUtils.getScreenWidth() / 2;
                // Images are requested at half the screen width with a 4:3 shape; a 1080 px screen
                // gives 540 by 405.
                int height = width * 3 / 4;
                ImageUtils.loadImage(image, data.getCoverUrl(), width, height, R.drawable.img_room_def);
                image.setVisibility(View.VISIBLE);
                text.setVisibility(View.VISIBLE);
                text.setText(data.getNickName());
                // Clearing the listener before setChecked keeps a recycled checkbox's old listener
                // from writing this value into another index.
                text.setOnCheckedChangeListener(null);
                text.setChecked(mSelectState[index]);
                text.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Stores the change by list index, which onClick reads when the user
                        // submits.
                        mSelectState[index] = isChecked;
                    }
                });
            }else{
                image.setVisibility(View.INVISIBLE);
                text.setVisibility(View.INVISIBLE);
            }
        }
    }
}

/*
 * Shows the signed-in user's love-group memberships in a pull-to-refresh list, each row opening
 * that group's live room. onCreate wires the views, reads the help URL from cached properties,
 * turns the spinner on and sends the first request; pull-to-refresh sends the same request again
 * through onRefresh. The request callback stores the response in mListResult, which is the only
 * state the adapter reads for its count and rows, then calls updateEmptyView to show or hide the
 * no-data hint. The title bar's action button opens the help page in BannerActivity, and the back
 * button closes the screen.
 */
package com.welnotix.android.activity.user.my;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.welnotix.android.R;
import com.welnotix.android.activity.BannerActivity;
import com.welnotix.android.activity.base.BaseSlideClosableActivity;
import com.welnotix.android.adapter.SimpleBaseAdapter;
import com.welnotix.android.cloudapi.LoveGroupApi;
import com.welnotix.android.cloudapi.result.LoveGroupListResult;
import com.welnotix.android.cloudapi.result.StarRoomInfo;
import com.welnotix.android.framework.storage.cache.Cache;
import com.welnotix.android.framework.utils.DisplayUtils;
import com.welnotix.android.framework.utils.ImageUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.framework.widget.refresh.PullRefreshLayout;
import com.welnotix.android.sdk.lib.request.BaseResult;
import com.welnotix.android.sdk.lib.request.RequestCallback;
import com.welnotix.android.utils.ShowUtils;
import com.welnotix.android.widget.common.RoundImageView;
import com.welnotix.android.widget.live.LevelSpanUtils;

import java.text.DecimalFormat;
import java.util.HashMap;

/**
 * <p/>
 * 我的真爱团页面
 */
public class MyLoveGroupsActivity extends BaseSlideClosableActivity implements View.OnClickListener,PullRefreshLayout.OnRefreshListener {

    /**
     * Avatar decode size in pixels, computed once per activity from 40dp and passed as both width
     * and height to every row's image load.
     */
    private final int mImageSize = DisplayUtils.dpToPx(40);

    /**
     * Latest successful response, or null until one arrives; a failed request leaves it untouched,
     * so rows already shown stay on screen.
     */
    private LoveGroupListResult mListResult;

    private PullRefreshLayout mRefreshView;
    private View mNoDataView;
    /**
     * Reads mListResult directly, so notifyDataSetChanged must follow every assignment to that
     * field.
     */
    private BaseAdapter mAdapter = new SimpleBaseAdapter() {
        @Override
        public int getCount() {
            return mListResult != null ? mListResult.getDataList().size() : 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Rows are recycled: the ViewHolder looks up the six child views once per inflated row
            // and is kept in the view tag for later binds.
            if (convertView == null) {
                convertView = LayoutInflater.from(MyLoveGroupsActivity.this)
                        .inflate(R.layout.layout_my_love_group_item, null);
                viewHolder = new ViewHolder();
                viewHolder.starHead = (RoundImageView) convertView.findViewById(R.id.id_star_head);
                viewHolder.groupName = (TextView) convertView.findViewById(R.id.id_group_name);
                viewHolder.starName = (TextView) convertView.findViewById(R.id.id_star_name);
                viewHolder.groupLevel = (TextView) convertView.findViewById(R.id.id_group_level);
                viewHolder.levelIncreased = (TextView) convertView.findViewById(R.id.id_level_increased);
                viewHolder.levelBrand = (TextView) convertView.findViewById(R.id.id_level_brand);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            if (mListResult != null) {

                final LoveGroupListResult.Data data = (LoveGroupListResult.Data) mListResult.getDataList().get(position);
                ImageUtils.loadImage(viewHolder.starHead, data.getPic(), mImageSize, mImageSize,
                        R.drawable.default_user_bg);
                viewHolder.groupName.setText(data.getGroupName());
                viewHolder.starName.setText(data.getNickName());

                // Example: intimate 12.34 and intimateTop 100.9 give "（12.3/100）"; "#.0" keeps one
                // decimal and drops a zero integer part (0.5 becomes ".5"), and the int cast
                // truncates the top.
                String str = "（" + new DecimalFormat("#.0").format(data.getIntimate()) + "/" + (int)data.getIntimateTop()+ "）";

                String level = "LV" + data.getLevel();

                String groupLevel = "铭牌等级";

                // With "铭牌等级" (4 chars), "（12.3/100）" (10 chars), "：" and "LV3", the text is 18
                // chars long and "铭牌等级" keeps the view's default colour.
                SpannableStringBuilder span = new SpannableStringBuilder(groupLevel + str + "：" + level);
                // Grey covers [4, 14), exactly the bracketed progress part.
                span.setSpan(new ForegroundColorSpan(Color.parseColor("#abb3cb")), groupLevel.length(),groupLevel.length() + str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // Purple starts one past the progress part, skipping the colon, and runs to the
                // end, so only "LV3" is purple.
                span.setSpan(new ForegroundColorSpan(Color.parseColor("#7c55f9")), groupLevel.length()+str.length()+"：".length(),span.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                viewHolder.groupLevel.setText(span);

                // Example: dayIntimate 3.0 and dayIntimateTop 50 give "今日增长：3.0/50"; purple covers
                // [5, 8), "3.0" only, and "/50" stays in the default colour.
                String git = new DecimalFormat("#.0").format(data.getDayIntimate());
                String top = "/" + (int)data.getDayIntimateTop();
                String dayInt = "今日增长：";
                SpannableStringBuilder gitText = new SpannableStringBuilder(dayInt+git+top);
                gitText.setSpan(new ForegroundColorSpan(Color.parseColor("#7c55f9")), dayInt.length(),dayInt.length()+git.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                viewHolder.levelIncreased.setText(gitText);

                LevelSpanUtils.setLevelTextWithName(MyLoveGroupsActivity.this,viewHolder.levelBrand,data.getLevel(),DisplayUtils.dpToPx(14),data.getGroupName());
                // A new listener is set on every bind so a recycled row opens the room of the item
                // it now shows, not the one it was first inflated for.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The group id is passed in both id slots; the remaining arguments are
                        // empty strings, zeros and null, so the room opens with only id, picture
                        // and nickname known.
                        final StarRoomInfo starRoomInfo = new StarRoomInfo(true, data.getGroupId(), data.getGroupId(), data.getPic(), "", data.getNickName(), 0, 0, "", 0, 0, 0, 0, 0, null);
                        // 打开该直播间
                        ShowUtils.openRoom(MyLoveGroupsActivity.this, starRoomInfo);
                    }
                });
            }
            return convertView;
        }

        class ViewHolder {
            ImageView starHead;
            TextView groupName;
            TextView starName;
            TextView groupLevel;
            TextView levelIncreased;
            TextView levelBrand;
        }
    };

    private String mHelpUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_love_groups);
        hideActionBar();
        // If the properties cache is null or lacks "love_group_help", mHelpUrl stays null and the
        // help button does nothing.
        HashMap<String, String> propertiesMap = Cache.getPropertiesList();
        if (propertiesMap != null) {
            mHelpUrl = propertiesMap.get("love_group_help");
        }

        findViewById(R.id.img_back_view).setOnClickListener(this);
        ((TextView) findViewById(R.id.id_title_text)).setText(getResources().getString(R.string.my_love_groups));
        TextView moreView = (TextView) findViewById(R.id.id_action_view);
        moreView.setText("真爱团说明");
        moreView.setOnClickListener(this);
        moreView.setVisibility(View.VISIBLE);

        mRefreshView = (PullRefreshLayout) findViewById(R.id.my_groups_refresh_view);
        ListView listView = (ListView) findViewById(R.id.my_groups_list_view);
        mNoDataView = findViewById(R.id.tv_hint_view_no_data);

        mRefreshView.setOnRefreshListener(this);
        // The empty header and footer shift ListView positions by one relative to the adapter;
        // rows use their own click listeners, so adapter positions are never mixed with list
        // positions.
        listView.addHeaderView(new View(this));
        listView.addFooterView(new View(this));
        listView.setAdapter(mAdapter);

        // Shows the spinner at once, since the first load does not come from a user pull and so
        // would not show it on its own.
        mRefreshView.setRefreshing(true);
        requestLoveGroups();
    }

    // 发起获取我的真爱团列表的请求
    private void requestLoveGroups() {
        LoveGroupApi.getLoveGroupList(UserUtils.getAccessToken())
                // 添加回调处理
                .enqueue(new RequestCallback() {
                    @Override
                    public void onRequestFailure(BaseResult baseResult) {
                        // Both callbacks clear the spinner before touching data, so it never stays
                        // on after a response.
                        mRefreshView.setRefreshing(false);
                        updateEmptyView();
                    }

                    @Override
                    public void onRequestSuccess(BaseResult baseResult) {
                        LoveGroupListResult result = (LoveGroupListResult) baseResult;
                        mRefreshView.setRefreshing(false);
                        // The whole list is replaced, not appended to, so a refresh also drops
                        // groups the user has left.
                        mListResult = result;
                        mAdapter.notifyDataSetChanged();
                        updateEmptyView();
                    }
                });
    }

    /**
     * 根据列表是否有数据，更新空页面的显示状态
     */
    private void updateEmptyView() {
        // Empty means no response yet or an empty list, so a first request that fails shows the
        // no-data hint.
        if (mListResult == null || mListResult.getDataList().isEmpty()) {
            // 没有数据
            mNoDataView.setVisibility(View.VISIBLE);
        } else {
            // 有数据，不显示
            mNoDataView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onRefresh() {
        // 发起请求
        requestLoveGroups();
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back_view:
                finish();
                break;
            case R.id.id_action_view:
                // The page is passed to BannerActivity under "click_url" along with the title
                // shown on the button.
                if (mHelpUrl != null) {
                    Intent intent = new Intent(this, BannerActivity.class);
                    intent.putExtra("click_url", mHelpUrl);
                    intent.putExtra("title", "真爱团说明");
                    startActivity(intent);
                }
                break;
            default:
                break;
        }
    }
}

/*
 * Lets the user pick a city and returns it to the caller. A header offers the city passed in
 * through "city_name", or DEFAULT_CITY when none is given, and also DEFAULT_CITY itself. Rows
 * below it come from a server request and show each city's name and a count. Picking any entry
 * records it with Cache.addRecentCity, returns it under INTENT_CITY with RESULT_OK, and closes the
 * screen. The list stays empty until the request succeeds.
 */
package com.welnotix.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.welnotix.android.R;
import com.welnotix.android.activity.base.BaseSlideClosableActivity;
import com.welnotix.android.adapter.SimpleBaseAdapter;
import com.welnotix.android.cloudapi.PublicAPI;
import com.welnotix.android.cloudapi.result.CityRoomResult;
import com.welnotix.android.framework.storage.cache.Cache;
import com.welnotix.android.sdk.lib.request.BaseResult;
import com.welnotix.android.sdk.lib.request.RequestCallback;
import com.welnotix.android.sdk.lib.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择城市
 */
public class ChooseCityActivity extends BaseSlideClosableActivity {
    public static final String INTENT_CITY = "city_name";
    /**
     * Used both as the fallback current city and as the fixed nearby entry in the header.
     */
    public static final String DEFAULT_CITY = "附近";
    private ListView mListView;
    /**
     * Null until the city request succeeds, then replaced as a whole rather than appended to.
     */
    private List<CityRoomResult.City> mData;
    private String mCurrentCity;
    private SimpleBaseAdapter mAdapter = new SimpleBaseAdapter() {

        @Override
        public int getCount() {
            // Reports no rows while mData is null, so only the header is visible before data
            // arrives.
            return mData!=null?mData.size():0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;
            // Rows are recycled, and each view keeps its TextViews in a holder tag to avoid
            // repeated lookups.
            if (convertView == null) {
                convertView = View.inflate(ChooseCityActivity.this, R.layout.layout_city_list_item, null);
                holder = new ViewHolder();
                holder.leftText = (TextView) convertView.findViewById(R.id.city_item_left_text);
                holder.rightText = (TextView) convertView.findViewById(R.id.city_item_right_text);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            if (mData!=null) {
                final CityRoomResult.City city = mData.get(position);
                // The city id serves both as the displayed name and as the value returned to the
                // caller.
                holder.leftText.setText(city.getId());
                holder.rightText.setText(city.getCount() + "人");
                // The listener is set again on every bind because a recycled view would otherwise
                // still return the city it showed before. Clicks are handled per view, so the
                // header row does not shift these positions.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onChooseCity(city.getId());
                    }
                });
            }

            return convertView;
        }

        class ViewHolder {
            TextView leftText;
            TextView rightText;
        }
    };

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_city_list);
        mCurrentCity = getIntent().getStringExtra(INTENT_CITY);
        if (StringUtils.isEmpty(mCurrentCity)) {
            // A missing or empty extra falls back to DEFAULT_CITY, so the header never shows a
            // blank current city.
            mCurrentCity = DEFAULT_CITY;
        }
        mListView = (ListView) findViewById(R.id.city_list_view);
        View header = LayoutInflater.from(this).inflate(R.layout.activity_city_list_header, null);

        TextView currentTxt = (TextView) header.findViewById(R.id.id_city_item_current);
        currentTxt.setText(mCurrentCity);
        currentTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onChooseCity(mCurrentCity);
            }
        });
        TextView nearbyTxt = (TextView) header.findViewById(R.id.id_city_item_nearby);
        nearbyTxt.setText(DEFAULT_CITY);
        nearbyTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onChooseCity(DEFAULT_CITY);
            }
        });

        // The header is added before setAdapter because older ListView versions reject headers
        // added after an adapter is set.
        mListView.addHeaderView(header);
        mListView.setAdapter(mAdapter);

        requestCities();
    }

    private void onChooseCity(String city) {
        Cache.addRecentCity(city);
        Intent intent = new Intent();
        intent.putExtra(INTENT_CITY, city);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void requestCities() {

        PublicAPI.getRoomCitys().enqueue(new RequestCallback() {
            @Override
            public void onRequestSuccess(BaseResult result) {
                // The cast relies on getRoomCitys delivering a CityRoomResult.
                CityRoomResult resule = (CityRoomResult) result;
                mData = new ArrayList<CityRoomResult.City>();
                for (CityRoomResult.City data : resule.getData()) {
                    // Entries with a null or empty id are dropped. For example, ids "A", "" and
                    // null leave one row, "A".
                    if (data.getId() != null && !"".equals(data.getId())){
                        mData.add(data);
                    }
                }
                mAdapter.notifyDataSetChanged();
            }

            // On failure mData stays null, so only the two header entries can be chosen.
            @Override
            public void onRequestFailure(BaseResult result) {
            }
        });
    }
}

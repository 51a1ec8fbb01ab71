/*
 * Shows the server's city list in a grid, with a live/total user count on each cell, and
 * highlights any cell whose name appears inside the preselected string passed through newInstance.
 * onCreate reads that string back from the arguments. onResume calls refresh only while the
 * fragment is visible; refresh fetches the cities, builds an ordered name list and hands it to the
 * adapter. The adapter records the highlighted position in mSelectIndex while binding cells, and
 * the click listener relies on that index to ignore taps on the highlighted cell. Any other tap
 * passes the cell's text to the hosting ProvinceSelectActivity.
 */
package com.welnotix.android.fragment.main;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.welnotix.android.R;
import com.welnotix.android.cloudapi.PublicAPI;
import com.welnotix.android.cloudapi.result.CitysResult;
import com.welnotix.android.framework.base.BaseFragment;
import com.welnotix.android.framework.support.lbs.Address;
import com.welnotix.android.sdk.lib.request.BaseResult;
import com.welnotix.android.sdk.lib.request.RequestCallback;
import com.welnotix.android.sdk.lib.util.StringUtils;
import com.welnotix.android.widget.dropdown.ProvinceSelectActivity;

import java.util.List;
import java.util.Map;

/**
 * 地理位置选择分页内容
 */
public class ProvinceSelectFragment extends BaseFragment {
	public static final String ARG_PROVINCE_SELECT = "select_province";

	private GridView mListCity;
	private CityGridViewAdapter mAdapter;
	private CitysResult mResult;
	/**
	 * Preselected text from the arguments; a cell is highlighted when this string contains the
	 * cell's name.
	 */
	private String mSelectItem;
	/**
	 * Set as a side effect of getView when a cell matches mSelectItem; taps at this position are
	 * ignored by the click listener.
	 */
	private int mSelectIndex;
	private List<String> mSortCityList;
	private Map<String, List<String>> mAlphaCityMap;

	public static ProvinceSelectFragment newInstance(String selectProvince) {
		ProvinceSelectFragment fragment = new ProvinceSelectFragment();
		Bundle args = new Bundle();
		args.putSerializable(ARG_PROVINCE_SELECT, selectProvince);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Works only for instances built through newInstance, since otherwise getArguments()
		// returns null and this line throws.
		mSelectItem = (String) getArguments().getSerializable(ARG_PROVINCE_SELECT);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.province_select_grid_list, null); // 加载省份列表
		// Reset whenever the view is rebuilt, so an index left over from an earlier view cannot
		// block taps.
		mSelectIndex = -1;
		mListCity = (GridView) view.findViewById(R.id.id_province_gridview);
		mListCity.setSelector(R.color.transparent);
		// The inflater's context must be an Activity, or this cast throws ClassCastException.
		mAdapter = new CityGridViewAdapter((Activity) inflater.getContext());
		mListCity.setAdapter(mAdapter);
		mListCity.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (mSelectIndex != position) {
					// The name is read from the tapped cell's own TextView rather than from the
					// adapter list, and the host activity must be a ProvinceSelectActivity for the
					// cast below.
					TextView cityName = (TextView) view.findViewById(R.id.id_city_name);
					((ProvinceSelectActivity) getActivity()).setSelectString(cityName.getText().toString());
				}
			}

		});

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// A hidden fragment makes no request when resumed.
		if (isVisible()) {
			refresh();
		}
	}

	private void refresh() {
		PublicAPI.getCitys().enqueue(new RequestCallback() {

			@Override
			public void onRequestSuccess(BaseResult data) {
				mResult = (CitysResult) data;

				// City names come from the keys of the all-cities map; the grouped map is kept in
				// mAlphaCityMap, and its flattened form sets the grid order.
				mAlphaCityMap = Address.groupCitiesByInitial(mResult.getData().getAllCitys().keySet());
				mSortCityList = Address.flattenCities(mAlphaCityMap);
				mAdapter.setData(mResult, mSortCityList);
				mAdapter.notifyDataSetChanged();

			}

			// On failure nothing changes, so the grid keeps its previous data or stays empty.
			@Override
			public void onRequestFailure(BaseResult data) {

			}

		});
	}

	/**
	 * Binds each name in cityList to a cell showing the name and its live/total count, and
	 * highlights matching cells.
	 */
	public class CityGridViewAdapter extends BaseAdapter {
		private Activity activity;
		private CitysResult result;
		private List<String> cityList;

		public CityGridViewAdapter(Activity activity) {
			this.activity = activity;
		}

		public final void setData(CitysResult result, List<String> cityList) {
			this.result = result;
			this.cityList = cityList;
		}

		@Override
		public int getCount() {
			// Until setData is called the count is 0, so getView never runs with a null result or
			// list.
			return null == cityList ? 0 : cityList.size();
		}

		@Override
		public Object getItem(int position) {
			return cityList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every item reports id 0.
			return 0;
		}

		@Override
		public View getView(int position, View contentView, ViewGroup parent) {
			ViewHolder holder = null;
			if (null == contentView) {
				contentView = LayoutInflater.from(this.activity).inflate(R.layout.province_select_city_item, null);
				holder = new ViewHolder();
				holder.layer = contentView.findViewById(R.id.province_select_layer);
				holder.cityName = (TextView) contentView.findViewById(R.id.id_city_name);
				// The colour from the layout is stored in the tag once, at inflation, and later
				// read by setTextColorState. Capturing it here keeps a recycled cell from
				// recording the highlight colour as its default.
				holder.cityName.setTag(holder.cityName.getTextColors().getDefaultColor());
				holder.userCount = (TextView) contentView.findViewById(R.id.id_city_user_count);
				holder.userCount.setTag(holder.userCount.getTextColors().getDefaultColor());
				contentView.setTag(holder);
			} else {
				holder = (ViewHolder) contentView.getTag();
			}

			holder.cityName.setText(cityList.get(position));
			// The count text is set only for names found in the all-cities map; otherwise the
			// recycled view keeps its earlier text. Example: all=12 and no live entry gives
			// "0/12".
			if (result.getData().getAllCitys().containsKey(cityList.get(position))) {
				Integer allCount = result.getData().getAllCitys().get(cityList.get(position));
				Integer liveCount = result.getData().getLiveCitys().get(cityList.get(position));
				allCount = allCount == null ? 0 : allCount;
				liveCount = liveCount == null ? 0 : liveCount;
				holder.userCount.setText(liveCount + "/" + allCount);
			}
			// Matching uses substring containment, so several cells can match; mSelectIndex then
			// ends up as the last matching position that was bound.
			if (!StringUtils.isEmpty(mSelectItem) && mSelectItem.contains(cityList.get(position))) {
				mSelectIndex = position;
				holder.layer.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_province_item_btn2));
				holder.cityName.setTextColor(getResources().getColor(R.color.sliding_tab_live));
				holder.userCount.setTextColor(getResources().getColor(R.color.sliding_tab_live));
			} else {
				holder.layer.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_province_item_btn));
				setTextColorState(holder.cityName);
				setTextColorState(holder.userCount);
			}

			return contentView;
		}

		private void setTextColorState(TextView textView) {
			// The tag always holds an Integer here, because it is set when the cell is inflated.
			int defaultColor = (Integer) textView.getTag();
			// Two states. When not pressed the view uses the default colour it had when inflated;
			// when pressed it uses sliding_tab_live.
			ColorStateList csl = new ColorStateList(new int[][] { new int[] { -android.R.attr.state_pressed }, new int[] { android.R.attr.state_pressed } },
					new int[] { defaultColor, getResources().getColor(R.color.sliding_tab_live) });
			textView.setTextColor(csl);
		}

	}

	/**
	 * Caches a cell's child views in the cell's tag, so recycled cells skip findViewById.
	 */
	public static class ViewHolder {
		private TextView cityName;
		private TextView userCount;
		private View layer;
	}
}

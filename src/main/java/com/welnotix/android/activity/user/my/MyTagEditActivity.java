/*
 * Lets the user pick up to three favourite tags from a shuffled grid of up to fifteen tags fetched
 * from the server, then saves the choice. The current choice lives in mFavTags, starting as a copy
 * of the cached list, and is mirrored in three slot views at the top through fillTag and in the
 * grid colours through the adapter. Each add or remove updates the list first, then the slots, the
 * grid and the "n/3" counter. Saving sends the tags joined by commas and, only on success, writes
 * them back to the cache and finishes with RESULT_OK.
 */
package com.welnotix.android.activity.user.my;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welnotix.android.R;
import com.welnotix.android.activity.base.BaseSlideClosableActivity;
import com.welnotix.android.cloudapi.PublicAPI;
import com.welnotix.android.cloudapi.result.TagListResult;
import com.welnotix.android.framework.storage.cache.Cache;
import com.welnotix.android.framework.utils.AppUtils;
import com.welnotix.android.framework.utils.DisplayUtils;
import com.welnotix.android.framework.utils.PromptUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.sdk.lib.request.BaseResult;
import com.welnotix.android.sdk.lib.request.RequestCallback;
import com.welnotix.android.widget.common.CompatibleGridView;
import com.welnotix.android.widget.common.RoundView.RoundTextView;
import com.welnotix.android.widget.common.RoundView.RoundViewDelegate;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

/** 
 * Description：标签编辑页
 */
public class MyTagEditActivity extends BaseSlideClosableActivity implements View.OnClickListener{
	
	/**
	 * The tags currently shown in the grid, a random subset of mAllTagList; it stays null until
	 * the first successful fetch, and the grid is empty until then.
	 */
	private List<String> mDataList;
	/**
	 * Every tag name returned by the server; the refresh button draws a new grid subset from this
	 * list without refetching.
	 */
	private List<String> mAllTagList;
	private static final int MAX_SHOW_TAG_NUM = 15;
	
	/**
	 * Slot views in two halves: index i (0 to 2) is the filled text of slot i and index i + 3 is
	 * its icon, so fillTag addresses both with index and index + 3.
	 */
	private static final int[] mFilledTagResIds = new int[]{R.id.id_filled_tag_1, R.id.id_filled_tag_2, R.id.id_filled_tag_3, 
		R.id.id_filled_tag_1_icon, R.id.id_filled_tag_2_icon, R.id.id_filled_tag_3_icon};
	/**
	 * Same layout as the filled array: backgrounds at 0 to 2 and their labels at 3 to 5.
	 */
	private static final int[] mEmptyTagResIds = new int[]{R.id.id_empty_tag_1_bg, R.id.id_empty_tag_2_bg, R.id.id_empty_tag_3_bg, 
		R.id.id_empty_tag_1, R.id.id_empty_tag_2, R.id.id_empty_tag_3};
	
	/**
	 * The chosen tags in slot order; position i is shown in slot i, and removing one shifts the
	 * later ones left.
	 */
	private List<String> mFavTags;
	private static final int MAX_FAV_TAG_NUM = 3;
	private static final int TAG_STATE_UNSELECTED = 0;
	private static final int TAG_STATE_SELECTED = 1;
	private static final int TAG_STATE_DISABLED = -1;
	
	/**
	 * Grid items get their colour from mFavTags on every bind, so notifyDataSetChanged after any
	 * change recolours the whole grid.
	 */
	private BaseAdapter mGridAdapter = new BaseAdapter() {

		@Override
		public int getCount() {
			return mDataList != null ? mDataList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses the holder stored on a recycled row; the click listener is replaced on every
			// bind so it always refers to the tag now at this position.
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(MyTagEditActivity.this).inflate(R.layout.layout_my_tag_edit_item, null);
				holder = new ViewHolder();
				holder.tagView = (RoundTextView) convertView.findViewById(R.id.tag_text);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			if (mDataList != null) {
				final String tagName = mDataList.get(position);
				holder.tagView.setText(tagName);
				if (mFavTags != null) {
					holder.selected = mFavTags.contains(tagName);
					// Once three tags are chosen, each unselected tag turns grey as disabled;
					// below three, tags are plain selected or unselected.
					setTagState(holder.tagView, mFavTags.size() < MAX_FAV_TAG_NUM ? (holder.selected ? TAG_STATE_SELECTED : TAG_STATE_UNSELECTED) : (holder.selected ? TAG_STATE_SELECTED : TAG_STATE_DISABLED));
				}
				final ViewHolder clickHolder = holder;
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Selection is read from the holder, which each bind resets from mFavTags.
						// A tap on a greyed tag still calls addFavTag, which only shows the limit
						// toast.
						if (clickHolder.selected) {
							if (removeFavTag(tagName)) {
								setTagState(clickHolder.tagView, TAG_STATE_UNSELECTED);
								clickHolder.selected = false;
							}
						} else {
							if (addFavTag(tagName)) {
								setTagState(clickHolder.tagView, TAG_STATE_SELECTED);
								clickHolder.selected = true;
							}
						}
					}
				});
			}
			return convertView;
		}

		class ViewHolder {
			RoundTextView tagView;
			boolean selected;
		}
		
	};

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_my_tag_edit);
		this.hideActionBar();
		
		findViewById(R.id.img_back_view).setOnClickListener(this);
		((TextView) findViewById(R.id.id_title_text)).setText(getResources().getString(R.string.my_fav_tags));
		
		// A new list is filled instead of holding the cached one, so edits reach the cache only
		// through a successful save.
		mFavTags = new ArrayList<String>();
		final List<String> tags = Cache.getFavTagList();
		if (tags != null) {
			for (String tag : tags) {
				mFavTags.add(tag);
			}
		}
		// Stops at three because fillTag has only three slots; a fourth index would run past the
		// slot arrays.
		for (int i = 0; i < mFavTags.size() && i < MAX_FAV_TAG_NUM; i++) {
			fillTag(i, true, mFavTags.get(i));
		}
		setSelectedNum();
		
		CompatibleGridView gridView = (CompatibleGridView) findViewById(R.id.grid_view);
		gridView.setAdapter(mGridAdapter);
		
		// The adapter is attached before the request, so a fetch result can simply refresh it.
		requestAllTags();
		
		// Only filled slots react to taps, by removing that slot's tag; empty slots stay inert.
		for (int id : mFilledTagResIds) {
			findViewById(id).setOnClickListener(this);
		}
		findViewById(R.id.id_refresh_tag).setOnClickListener(this);
		findViewById(R.id.id_btn_next).setOnClickListener(this);
	}
	
	/**
	 * Reuses a loading dialog that is already showing rather than opening a second one.
	 */
	private void requestAllTags() {
		if (!PromptUtils.isLoadingShowing()) {
			PromptUtils.showLoading(this, R.string.posting_data);
		}
		PublicAPI.getTagList().execute(new RequestCallback() {
			@Override
			public void onRequestFailure(BaseResult result) {
				PromptUtils.dismissLoading();
				// On failure the grid keeps whatever it had, which on the first load is nothing.
				mGridAdapter.notifyDataSetChanged();
			}
			@Override
			public void onRequestSuccess(BaseResult result) {
				TagListResult tagListResult = (TagListResult) result;
				PromptUtils.dismissLoading();
				mAllTagList = new ArrayList<String>();
				// Only names are kept; selection, sending and caching all work on tag names.
				for (TagListResult.Data data : tagListResult.getData()) {
					mAllTagList.add(data.getName());
				}
				randomTags();
			}
		});
	}
	
	/**
	 * Does nothing without fetched tags, so an early refresh tap leaves the grid as it is.
	 */
	private void randomTags() {
		if (mAllTagList == null || mAllTagList.isEmpty()) {
			return;
		}
		mDataList = new ArrayList<String>();
		Random random = new Random();
		int size = mAllTagList.size();
		// For example 20 tags give 15 picks, while 8 tags give all 8 in random order.
		int num = (size < MAX_SHOW_TAG_NUM ? size : MAX_SHOW_TAG_NUM);
		Set<Integer> indexHolder = new HashSet<Integer>();
		for (int i = 0; i < num; i++) {
			// Redraws an index until it has not been used yet, so no tag appears twice; this ends
			// because num never exceeds size.
			int index = random.nextInt(size);
			while (indexHolder.contains(index)) {
				index = random.nextInt(size);
			}
			indexHolder.add(index);
			mDataList.add(mAllTagList.get(index));
		}
		mGridAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Selected draws white text on the theme blue, disabled draws grey on light grey, and any
	 * other state draws dark text on white.
	 */
	private void setTagState(RoundTextView view, int tagState) {
		final RoundViewDelegate delegate = view.getDelegate();
		switch (tagState) {
		case TAG_STATE_SELECTED: {
			view.setTextColor(Color.WHITE);
			delegate.setBackgroundColor(getResources().getColor(R.color.color_txt_blue));
			break;
		}
		case TAG_STATE_DISABLED: {
			view.setTextColor(Color.parseColor("#AAAAAA"));
			delegate.setBackgroundColor(Color.parseColor("#F1F1F1"));
			break;
		}
		default : {
			view.setTextColor(getResources().getColor(R.color.color_txt_dark_gray));
			delegate.setBackgroundColor(Color.WHITE);
			break;
		}
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back_view: {
			this.finish();
			break;
		}
		case R.id.id_refresh_tag: {
			randomTags();
			break;
		}
		case R.id.id_btn_next: {
			finishEditTags();
			break;
		}
		// The text and the icon of a slot both remove the tag at that slot's position.
		case R.id.id_filled_tag_1: case R.id.id_filled_tag_1_icon: {
			removeFavTag(0);
			break;
		}
		case R.id.id_filled_tag_2: case R.id.id_filled_tag_2_icon: {
			removeFavTag(1);
			break;
		}
		case R.id.id_filled_tag_3: case R.id.id_filled_tag_3_icon: {
			removeFavTag(2);
			break;
		}
		}
	}
	
	/**
	 * Joins the chosen tags with commas in slot order, for example A, B and C become "A,B,C".
	 */
	private String formatTags() {
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < mFavTags.size(); i++) {
			if (i != 0) {
				builder.append(",");
			}
			builder.append(mFavTags.get(i));
		}
		return builder.toString();
	}
	
	/**
	 * Saving is refused with a toast when no tag is chosen, so an empty string is never sent.
	 */
	private void finishEditTags() {
		if (mFavTags == null || mFavTags.isEmpty()) {
			PromptUtils.showToast("请选择标签");
			return;
		}
		if (!PromptUtils.isLoadingShowing()) {
			PromptUtils.showLoading(this, R.string.posting_data);
		}
		PublicAPI.updateFavTags(UserUtils.getAccessToken(), formatTags()).execute(new RequestCallback<BaseResult>() {
			@Override
			public void onRequestSuccess(BaseResult result) {
				PromptUtils.dismissLoading();
				// The cache is written only after the server accepts the update; on failure the
				// activity stays open with the selection unchanged.
				Cache.setFavTagList(mFavTags);
				MyTagEditActivity.this.setResult(Activity.RESULT_OK);
				MyTagEditActivity.this.finish();
			}

			@Override
			public void onRequestFailure(BaseResult result) {
				PromptUtils.dismissLoading();
				AppUtils.handleResultCode(result.getCode());
			}
		});
	}
	
	/**
	 * Returns whether the tag was added. It fills the next free slot, which is the old size: with
	 * two tags chosen, the new one goes to slot 2 and the counter reads 3/3.
	 */
	private boolean addFavTag(String tag) {
		boolean ret = true;
		int size = mFavTags.size();
		if (size >= MAX_FAV_TAG_NUM) {
			PromptUtils.showToast("最多只能选择3个标签");
			ret = false;
		} else {
			mFavTags.add(tag);
			fillTag(size, true, tag);
			mGridAdapter.notifyDataSetChanged();
			setSelectedNum();
		}
		return ret;
	}
	
	/**
	 * A tag not in the list gives index -1, which the index overload rejects by returning false.
	 */
	private boolean removeFavTag(String tag) {
		int index = mFavTags.indexOf(tag);
		return removeFavTag(index);
	}
	
	/**
	 * Returns false for an index outside the list. Otherwise it clears all three slots and redraws
	 * from the list, so removing slot 0 from A, B, C leaves B in slot 0, C in slot 1 and slot 2
	 * empty.
	 */
	private boolean removeFavTag(int index) {
		boolean ret = false;
		if (index >= 0 && index < mFavTags.size()) {
			mFavTags.remove(index);
			for (int i = 0; i < MAX_FAV_TAG_NUM; i++) {
				fillTag(i, false, null);
			}
			for (int i = 0; i < mFavTags.size(); i++) {
				fillTag(i, true, mFavTags.get(i));
			}
			mGridAdapter.notifyDataSetChanged();
			setSelectedNum();
			ret = true;
		}
		return ret;
	}
	
	/**
	 * Shows the count over the limit, for example "2/3".
	 */
	private void setSelectedNum() {
		((TextView) findViewById(R.id.id_select_tag_num)).setText(mFavTags.size() + "/" + MAX_FAV_TAG_NUM);
	}
	
	/**
	 * Computed once when the class loads and used as the negative left padding in fillTag.
	 */
	private static final int dp5 = DisplayUtils.dpToPx(5);
	/**
	 * The index must be 0 to 2. When isFilled is false the tag is not read, so callers pass null.
	 * Names longer than two characters get 5dp of negative left padding, and shorter ones get
	 * none.
	 */
	private void fillTag(int index, boolean isFilled, String tag) {
		findViewById(mEmptyTagResIds[index]).setVisibility(isFilled ? View.GONE : View.VISIBLE);
		findViewById(mEmptyTagResIds[index + 3]).setVisibility(isFilled ? View.GONE : View.VISIBLE);
		findViewById(mFilledTagResIds[index]).setVisibility(isFilled ? View.VISIBLE : View.GONE);
		findViewById(mFilledTagResIds[index + 3]).setVisibility(isFilled ? View.VISIBLE : View.GONE);
		if (isFilled) {
			final RoundTextView roundView = (RoundTextView) findViewById(mFilledTagResIds[index]);
			if (tag.length() > 2) {
				roundView.setPadding(-dp5, 0, 0, 0);
			} else {
				roundView.setPadding(0, 0, 0, 0);
			}
			roundView.setText(tag);
		}
	}
	
}

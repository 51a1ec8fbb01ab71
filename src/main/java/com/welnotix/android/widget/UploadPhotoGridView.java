/*
 * Shows photo files as grid cells followed by one "add" cell, with the total number of cells
 * capped at maxCount. addPhoto saves an input stream to a cache file for the logged-in user,
 * appends its path to photoPaths and refreshes the adapter. Tapping the add cell asks the attacher
 * to show its source dialog, and long-pressing a photo offers a delete entry that removes both the
 * file and its path. photoPaths is the single list that the adapter, addPhoto, the delete action
 * and getPhotoPaths all share.
 */
package com.welnotix.android.widget;

import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welnotix.android.R;
import com.welnotix.android.framework.ShowConfig;
import com.welnotix.android.framework.utils.PromptUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.sdk.lib.util.BitmapUtils;
import com.welnotix.android.sdk.lib.util.FileUtils;
import com.welnotix.android.sdk.lib.util.StringUtils;
import com.welnotix.android.utils.TakePhotoAttacher;
import com.welnotix.android.widget.text_list_dialog.OnValueSelectListener;
import com.welnotix.android.widget.text_list_dialog.TextListDialog;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class UploadPhotoGridView extends GridView {

	private TakePhotoAttacher attacher;
    /**
     * Caps the cell count, including the add cell; with 3, the add cell disappears once three
     * photos are stored.
     */
    private int maxCount = 3;
    
	List<String> photoPaths = new ArrayList<String>();

	/**
	 * Index 0 of this array is the entry that the long-press dialog's callback handles as delete.
	 */
	private String[] menuItems = new String[] { "删除" };
	
	public UploadPhotoGridView(Context context) {
		super(context);
		initView();
	}

	public UploadPhotoGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	private void initView() {
		this.setAdapter(adapter);
	}

	BaseAdapter adapter = new BaseAdapter() {

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A position of photoPaths.size() or higher is the trailing add cell; a new view is
			// inflated on every call, so convertView is never reused.
			if (position > photoPaths.size() - 1) {
				convertView = View.inflate(getContext(), R.layout.add_photo_item, null);
				convertView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (attacher != null) {
							attacher.showSourceDialog();
						}
					}
				});
				if (!StringUtils.isEmpty(hintText)) {
				    ((TextView)convertView.findViewById(R.id.txt_upload_item_hint)).setText(hintText);
				}
				return convertView;
			}
			convertView = View.inflate(getContext(), R.layout.accuse_photo_item, null);
			((ImageView) convertView).setImageBitmap(BitmapUtils.decodeFile(photoPaths.get(position),
					Integer.MAX_VALUE, Integer.MAX_VALUE));
			convertView.setOnLongClickListener(new OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					TextListDialog<Object> dialog = new TextListDialog<Object>(getContext(),
							new OnValueSelectListener<Object>() {
								@Override
								public void onValueSelected(Dialog dialog, PopupWindow popupWindow,
										int selected, String valueString, String text, long itemID,
										Object extension) {
									// Only index 0, the single menu entry, is acted on.
									if (selected == 0) {
										// The position was captured when the view was built, so it
										// is checked against the current size before removing; the
										// path stays listed unless the file deletion succeeds.
										if (position < photoPaths.size()
												&& FileUtils.deleteFile(photoPaths.get(position))) {
											photoPaths.remove(position);
											adapter.notifyDataSetChanged();
										} else {
											PromptUtils.showToast("删除图片失败，请重试!");
										}
									}
								}
							});
					dialog.hideTitle();
					dialog.getController().setTextColor2(getResources().getColor(R.color.standard_txt_thin_gray));
					dialog.getController().setTexts(menuItems);
					dialog.show();

					// Returns false, so the long press is not reported as consumed.
					return false;
				}
			});
			return convertView;
		}

		@Override
		public int getCount() {
			// Photo count plus one add cell, clipped to maxCount: with the default of 3, zero
			// photos give 1 cell, two photos give 3 cells (two photos plus add), and three photos
			// give 3 cells with no add cell.
			return Math.min(photoPaths.size() + 1, maxCount);
		}
	};

	public final List<String> getPhotoPaths() {
		return this.photoPaths;
	}

	public final void setAttacher(TakePhotoAttacher attacher) {
		this.attacher = attacher;
	}

	private String hintText;
	
	public final void addPhoto(InputStream inputStream, long roomId) {
        // When no user is logged in, the stream is ignored and nothing is added.
        if (UserUtils.isLoggedIn()) {
            long userId = UserUtils.getUserInfo().getData().getId();
            // The name joins the user id, the room id and the current time in hex, so each call
            // normally yields a new file in the image cache directory.
            String risePath = ShowConfig.getImageCacheDir() + File.separator + userId
                    + "_accuse_" + roomId + "_"
                    + Long.toHexString(System.currentTimeMillis()) + ".jpg";
            File file = new File(risePath);
            if (file.exists()) {
                file.delete();
            }

            try {
                file.createNewFile();
                boolean result = FileUtils.saveToFile(inputStream,risePath);
                // The path is listed only when saving succeeds; on failure or IOException the list
                // and grid stay unchanged.
                if (result) {
                    photoPaths.add(risePath);
                    adapter.notifyDataSetChanged();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
	    
	}
	
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Integer.MAX_VALUE >> 2 is the largest size a MeasureSpec can hold, so AT_MOST lets the
		// grid measure the full height of all its rows instead of scrolling inside a limited
		// height.
		super.onMeasure(widthMeasureSpec,
				MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}

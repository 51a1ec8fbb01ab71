package com.welnotix.android.activity;

import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.welnotix.android.activity.base.Action;
import com.welnotix.android.activity.base.BaseSlideClosableActivity;
import com.welnotix.android.activity.base.OnActionClickListener;
import com.welnotix.android.activity.base.TextAction;
import com.welnotix.android.framework.utils.DisplayUtils;
import com.welnotix.android.framework.utils.PromptUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks photos from the phone's gallery, for the avatar and the albums. Callers pass the most
 * photos to pick ("selector_max_image_number"), the smallest file size in bytes that is offered
 * ("selector_min_image_size"), whether to offer the camera ("selector_show_camera") and the paths
 * already picked ("selector_initial_selected_list"). The picked file paths come back as the string
 * list "selector_results" with RESULT_OK.
 */
public class ImageSelectorActivity extends BaseSlideClosableActivity {

    public static final String EXTRA_MAX_IMAGE_NUMBER = "selector_max_image_number";
    public static final String EXTRA_MIN_IMAGE_SIZE = "selector_min_image_size";
    public static final String EXTRA_SHOW_CAMERA = "selector_show_camera";
    public static final String EXTRA_INITIAL_SELECTED_LIST = "selector_initial_selected_list";
    public static final String EXTRA_RESULTS = "selector_results";

    private static final int REQUEST_CAMERA = 1;
    private static final int COLUMN_COUNT = 3;

    private int mMaxImageNumber;
    private long mMinImageSize;
    private boolean mShowCamera;

    /** Paths of the gallery photos, newest first, with the image ids used for thumbnails. */
    private final List<String> mImagePaths = new ArrayList<String>();
    private final List<Long> mImageIds = new ArrayList<Long>();
    private final ArrayList<String> mSelectedPaths = new ArrayList<String>();

    /** The gallery row the camera was asked to write its photo into. */
    private Uri mCaptureUri;

    private TextAction mDoneAction;
    private ImageAdapter mAdapter;
    private int mItemSize;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        mMaxImageNumber = intent.getIntExtra(EXTRA_MAX_IMAGE_NUMBER, 9);
        mMinImageSize = intent.getIntExtra(EXTRA_MIN_IMAGE_SIZE, 0);
        mShowCamera = intent.getBooleanExtra(EXTRA_SHOW_CAMERA, false);
        ArrayList<String> initial = intent.getStringArrayListExtra(EXTRA_INITIAL_SELECTED_LIST);
        if (initial != null) {
            mSelectedPaths.addAll(initial);
        }

        mItemSize = getResources().getDisplayMetrics().widthPixels / COLUMN_COUNT;
        GridView gridView = new GridView(this);
        gridView.setNumColumns(COLUMN_COUNT);
        gridView.setBackgroundColor(Color.BLACK);
        mAdapter = new ImageAdapter();
        gridView.setAdapter(mAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mShowCamera && position == 0) {
                    // The camera writes into a new gallery row, which onActivityResult picks by its
                    // id. If making the row throws, the camera doesn't open.
                    try {
                        ContentValues values = new ContentValues();
                        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                        mCaptureUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                        startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                                .putExtra(MediaStore.EXTRA_OUTPUT, mCaptureUri), REQUEST_CAMERA);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return;
                }
                toggleSelection(mImagePaths.get(mShowCamera ? position - 1 : position));
            }
        });
        setContentView(gridView);

        getActionBarController().setTitle("选择图片");
        mDoneAction = getActionBarController().addTextAction("");
        mDoneAction.setOnActionClickListener(new OnActionClickListener() {

            @Override
            public void onClick(Action action) {
                finishWithResult(mSelectedPaths);
            }
        });
        updateDoneAction();

        new LoadImagesTask().execute();
    }

    private void toggleSelection(String path) {
        if (mSelectedPaths.contains(path)) {
            mSelectedPaths.remove(path);
        } else if (mSelectedPaths.size() >= mMaxImageNumber) {
            PromptUtils.showToast("最多只能选择" + mMaxImageNumber + "张图片");
            return;
        } else {
            mSelectedPaths.add(path);
        }
        updateDoneAction();
        mAdapter.notifyDataSetChanged();
    }

    private void updateDoneAction() {
        mDoneAction.setText("完成(" + mSelectedPaths.size() + "/" + mMaxImageNumber + ")");
    }

    private void finishWithResult(ArrayList<String> paths) {
        Intent data = new Intent();
        data.putStringArrayListExtra(EXTRA_RESULTS, paths);
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A photo from the camera lands in the gallery row made for it; that row's image is taken.
        if (requestCode == REQUEST_CAMERA && resultCode == Activity.RESULT_OK) {
            new LoadImagesTask() {

                @Override
                protected void onPostExecute(Void result) {
                    super.onPostExecute(result);
                    int index = mCaptureUri == null ? -1 : mImageIds.indexOf(ContentUris.parseId(mCaptureUri));
                    if (index >= 0 && !mSelectedPaths.contains(mImagePaths.get(index))
                            && mSelectedPaths.size() < mMaxImageNumber) {
                        mSelectedPaths.add(mImagePaths.get(index));
                    }
                    finishWithResult(mSelectedPaths);
                }
            }.execute();
        }
    }

    private class LoadImagesTask extends AsyncTask<Void, Void, Void> {

        private final List<String> paths = new ArrayList<String>();
        private final List<Long> ids = new ArrayList<Long>();

        @Override
        protected Void doInBackground(Void... params) {
            Cursor cursor = null;
            try {
                cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA},
                        MediaStore.Images.Media.SIZE + ">=?", new String[]{String.valueOf(mMinImageSize)},
                        MediaStore.Images.Media.DATE_ADDED + " DESC");
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        ids.add(cursor.getLong(0));
                        paths.add(cursor.getString(1));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            mImagePaths.clear();
            mImagePaths.addAll(paths);
            mImageIds.clear();
            mImageIds.addAll(ids);
            mAdapter.notifyDataSetChanged();
        }
    }

    private class ImageAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mImagePaths.size() + (mShowCamera ? 1 : 0);
        }

        @Override
        public Object getItem(int position) {
            return (mShowCamera && position == 0) ? null : mImagePaths.get(mShowCamera ? position - 1 : position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView imageView = (ImageView) convertView;
            if (imageView == null) {
                imageView = new ImageView(ImageSelectorActivity.this);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageView.setLayoutParams(new AbsListView.LayoutParams(mItemSize, mItemSize));
                int padding = DisplayUtils.dpToPx(1);
                imageView.setPadding(padding, padding, padding, padding);
            }
            if (mShowCamera && position == 0) {
                imageView.setTag(null);
                imageView.setImageResource(android.R.drawable.ic_menu_camera);
                imageView.setBackgroundColor(Color.DKGRAY);
                return imageView;
            }
            int index = mShowCamera ? position - 1 : position;
            // Picked photos get a highlighted frame.
            imageView.setBackgroundColor(mSelectedPaths.contains(mImagePaths.get(index))
                    ? Color.YELLOW : Color.BLACK);
            Long imageId = mImageIds.get(index);
            imageView.setTag(imageId);
            imageView.setImageBitmap(null);
            new ThumbnailTask(imageView, imageId).execute();
            return imageView;
        }
    }

    private class ThumbnailTask extends AsyncTask<Void, Void, Bitmap> {

        private final ImageView imageView;
        private final Long imageId;

        ThumbnailTask(ImageView imageView, Long imageId) {
            this.imageView = imageView;
            this.imageId = imageId;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            try {
                return MediaStore.Images.Thumbnails.getThumbnail(getContentResolver(), imageId,
                        MediaStore.Images.Thumbnails.MINI_KIND, null);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // The view may have been reused for another photo meanwhile.
            if (bitmap != null && imageId.equals(imageView.getTag())) {
                imageView.setImageBitmap(bitmap);
            }
        }
    }
}

/*
 * Shows a star user's photo album as a grid whose first cell opens a camera-or-gallery picker, and
 * lets the user upload new photos and delete existing ones. requestPhotos fetches pages of 30 into
 * mPhotoListResult, which mGridAdapter renders, and loadMorePhoto appends the next page until a
 * response reports all data loaded. Captured or selected images pass a confirmation dialog in
 * onActivityResult. UploadTask then compresses each file, sends it to UpYun with one upload token,
 * registers it through addPhoto and finally reloads the grid. Long-pressing a photo offers
 * deletion, which also ends in a reload.
 */
package com.welnotix.android.fragment.myinfo;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welnotix.android.R;
import com.welnotix.android.activity.ImageSelectorActivity;
import com.welnotix.android.activity.StarGalleryActivity;
import com.welnotix.android.cloudapi.PublicAPI;
import com.welnotix.android.cloudapi.UserSystemAPI;
import com.welnotix.android.cloudapi.result.StarPhotoListResult;
import com.welnotix.android.cloudapi.result.UploadTokenResult;
import com.welnotix.android.framework.ShowConfig;
import com.welnotix.android.framework.base.BaseFragment;
import com.welnotix.android.framework.support.upyun.UpYunException;
import com.welnotix.android.framework.support.upyun.Uploader;
import com.welnotix.android.framework.utils.ImageUtils;
import com.welnotix.android.framework.utils.PromptUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.framework.widget.dialog.StandardPromptDialog;
import com.welnotix.android.sdk.lib.request.BaseResult;
import com.welnotix.android.sdk.lib.request.RequestCallback;
import com.welnotix.android.sdk.lib.util.FileUtils;
import com.welnotix.android.sdk.lib.util.StringUtils;
import com.welnotix.android.utils.ResultUtils;
import com.welnotix.android.widget.image_selector.utils.BitmapUtils;
import com.welnotix.android.widget.text_list_dialog.OnValueSelectListener;
import com.welnotix.android.widget.text_list_dialog.TextListDialog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MyAlbumFragment extends BaseFragment {

    private static final String TAG = MyAlbumFragment.class.getSimpleName();

    public static final int TAKE_PHOTO = 201;

    /**
     * Request code for the multi-image selector; onActivityResult tells it apart from TAKE_PHOTO,
     * so the two values must differ.
     */
    private static final int CHOOSE_PHOTO = 183 << 2;

    /**
     * Content Uri created by takePhoto before the camera opens; the camera writes into it and
     * onActivityResult reads it back once the camera returns.
     */
    private Uri mImageCaptureUri;

    /**
     * Photos the grid renders; replaced on a refresh and merged with the next page on a load-more.
     */
    private StarPhotoListResult mPhotoListResult;

    private String mAccessToken;

    private long mUserId;

    /**
     * Set to true in onCreateView, so loadMorePhoto does nothing until the first response sets the
     * real value.
     */
    private boolean mIsAllLoaded;

    private TextView footerView;

    private GridView mGridView;

    /**
     * Paths of the compressed copies made for the current upload batch; recreated at the start of
     * each batch.
     */
    private List<String> mTargetPaths;

    /**
     * Number of source images in the batch, including any that fail to compress, so one skipped
     * file makes the outcome count as partial.
     */
    private int uploadNum;

    private int successCount;

    /**
     * Count of images the server refused with code 30431; onPostExecute picks its failure text by
     * whether this is above zero.
     */
    private int invalidCount;

    private ArrayList<String> mResults = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_my_album, null);
        // The album is set up only for star users; for anyone else the inflated view is returned
        // as is and none of the fields are set.
        if (UserUtils.isStar()) {
            view.setVisibility(View.VISIBLE);

            mAccessToken = UserUtils.getAccessToken();
            mUserId = UserUtils.getUserId();
            // Keeps loadMorePhoto from firing before the first page arrives.
            mIsAllLoaded = true;
            footerView = (TextView) view.findViewById(R.id.foot_view_hint);
            mGridView = (GridView) view.findViewById(R.id.album_grid_view);
            mGridView.setAdapter(mGridAdapter);

            // Starts with an empty result so the grid shows only the add cell until the first
            // response.
            mPhotoListResult = new StarPhotoListResult();
            mGridAdapter.notifyDataSetChanged();
            requestPhotos(true);
        }

        return view;
    }

    /**
     * A refresh requests page 1 and replaces the list; a load-more asks getPage for the next page
     * and merges it. The loading prompt is shown only if none is up yet, so a caller's prompt is
     * reused, and either callback dismisses it.
     */
    private void requestPhotos(final boolean isRefresh) {

        if (!PromptUtils.isLoadingShowing()) {
            PromptUtils.showLoading(getContext(), R.string.posting_data);
        }

        final int page = isRefresh ? 1 : getPage();

        PublicAPI.getStarPhotoList(mUserId, page).enqueue(new RequestCallback() {

            @Override
            public void onRequestFailure(BaseResult result) {
                PromptUtils.dismissLoading();

                // On failure the data and mIsAllLoaded stay as they were; only the grid is
                // redrawn.
                mGridAdapter.notifyDataSetChanged();
            }

            @Override
            public void onRequestSuccess(BaseResult result) {

                StarPhotoListResult photoListResult = (StarPhotoListResult) result;
                PromptUtils.dismissLoading();

                // The request carries only the page number, so the page and the fixed size 30 are
                // stored on the result, where getPage reads them back later.
                photoListResult.setPage(page);
                photoListResult.setSize(30);
                mIsAllLoaded = photoListResult.isAllDataLoaded();
                mPhotoListResult = isRefresh ? photoListResult : (StarPhotoListResult) ResultUtils
                        .combineResult(mPhotoListResult, photoListResult);
                mGridAdapter.notifyDataSetChanged();

                // The footer hint appears only once the last page has been reached.
                footerView.setVisibility(mIsAllLoaded ? View.VISIBLE : View.GONE);

            }
        });
    }

    private int getPage() {
        // With the stored size of 30 this gives the page after the stored one: a stored page 2
        // yields 2 * 30 / 30 + 1 = 3.
        return mPhotoListResult != null ? mPhotoListResult.getPage() * mPhotoListResult.getSize()
                / 30 + 1 : 1;
    }

    public void loadMorePhoto() {
        if (mIsAllLoaded) {
            return;
        }

        requestPhotos(false);
    }

    /**
     * Position 0 is always the add cell, so each photo sits one position after its data index:
     * with 3 photos getCount returns 4 and position 2 shows photo index 1.
     */
    private BaseAdapter mGridAdapter = new BaseAdapter() {

        @Override
        public int getCount() {
            return mPhotoListResult != null ? mPhotoListResult.getDataList().size() + 1 : 1;
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int arg0) {
            return 0;
        }

        @Override
        public View getView(final int index, View view, ViewGroup group) {

            if (index == 0) {
                view = View.inflate(getContext(), R.layout.album_add_item, null);

                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showOptionDialog();
                    }
                });
            } else {
                int i = index - 1;

                // The shifted index is captured so the click and long-press handlers open or
                // delete the matching data entry.
                final int photoIndex = i;
                view = View.inflate(getContext(), R.layout.album_photo_item, null);

                StarPhotoListResult.Data data = mPhotoListResult.getDataList().get(photoIndex);

                ImageUtils.loadImage((ImageView) view, data.getThumbnail(),
                        R.drawable.img_default_star_bg);

                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(getActivity(), StarGalleryActivity.class);
                        // The gallery gets the whole loaded list plus the tapped index so it can
                        // open at that photo.
                        intent.putExtra("page_index", photoIndex);
                        intent.putExtra("star_photo_list", mPhotoListResult);
                        intent.putExtra("star_id", mUserId);
                        startActivity(intent);
                    }
                });

                view.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        showDeleteDialog(photoIndex);
                        return true;
                    }
                });
            }

            return view;
        }
    };

    /**
     * Item 0 of the dialog starts the camera; any other item opens the image selector for up to 9
     * images, with its own camera button hidden and nothing preselected.
     */
    private void showOptionDialog() {
        TextListDialog dialog = new TextListDialog(getContext(),
                new OnValueSelectListener() {
                    @Override
                    public void onValueSelected(Dialog dialog, PopupWindow popupWindow,
                            int index, String key, String value, long id, Object extra) {
                        if (index == 0) {
                            takePhoto();
                        } else {
                            Intent intent;
                            intent = new Intent(getActivity(), ImageSelectorActivity.class);
                            intent.putExtra("selector_max_image_number", 9);
                            intent.putExtra("selector_min_image_size", 50 * 1000);
                            intent.putExtra("selector_show_camera", false);
                            intent.putStringArrayListExtra("selector_initial_selected_list", null);
                            startActivityForResult(intent, CHOOSE_PHOTO);
                        }
                    }
                });

        dialog.setTitleText(R.string.choose_pic);
        dialog.getAdapter().setTextColor(getContext().getResources().getColor(R.color.standard_txt_gray));
        dialog.getAdapter().setItems(
                getContext().getResources().getStringArray(R.array.array_crop_portrait_source));
        dialog.show();
    }

    /**
     * Inserts an empty JPEG entry into the external media store first, so the camera has a Uri to
     * write the full-size picture into; any exception is printed and the camera is not started.
     */
    private void takePhoto() {
        try {
            //用于保存调用相机拍照后所生成的文件
            ContentValues value = new ContentValues(3);
            value.put(MediaStore.Images.Media.DISPLAY_NAME, "");
            value.put(MediaStore.Images.Media.DESCRIPTION, "");
            value.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
            //调用系统相机
            mImageCaptureUri = getContext().getContentResolver().insert(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, value);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
            startActivityForResult(intent, TAKE_PHOTO);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, final int resultCode, final Intent data) {

        // Cancelled or failed results return early, before the superclass call at the end.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        StandardPromptDialog dialog;

        switch (requestCode) {
            case TAKE_PHOTO:

                // Upload starts only after the user confirms; the captured Uri is read when the
                // button is pressed, not when the result arrives.
                dialog = new StandardPromptDialog(getContext(), new StandardPromptDialog.OnPositiveButtonClickListener() {
                    @Override
                    public void onPositiveButtonClick() {
                        processPhoto(mImageCaptureUri);
                    }
                });
                dialog.setBuyingPrompt("确定要上传该照片吗？");
                dialog.setSureButtonText("上传");
                dialog.show();
                break;

            case CHOOSE_PHOTO:
                dialog = new StandardPromptDialog(getContext(), new StandardPromptDialog.OnPositiveButtonClickListener() {
                    @Override
                    public void onPositiveButtonClick() {
                        // The selector returns its chosen file paths under "selector_results"; a
                        // missing or empty list uploads nothing.
                        mResults = data.getStringArrayListExtra("selector_results");
                        if (mResults != null && !mResults.isEmpty()) {
                            if (!PromptUtils.isLoadingShowing()) {
                                PromptUtils.showPostingLoading(getContext());
                            }

                            new UploadTask().execute(mResults);
                        }
                    }
                });
                dialog.setBuyingPrompt("确定要上传这些照片吗？");
                dialog.setSureButtonText("上传");
                dialog.show();
                break;
            default:
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Resolves the media-store Uri to a file path through its DATA column, then uploads it as a
     * one-element batch through the same UploadTask as gallery picks.
     */
    private void processPhoto(Uri picUri) {
        if (picUri == null) {
            return;
        }

        String[] proj = {
                MediaStore.Images.Media.DATA
        };

        Cursor actualimagecursor = getActivity().managedQuery(picUri, proj, null, null, null);
        actualimagecursor.moveToFirst();
        String sourcePath = actualimagecursor.getString(actualimagecursor
                .getColumnIndexOrThrow(MediaStore.Images.Media.DATA));

        Log.d(TAG, "take photo path: " + sourcePath);

        ArrayList<String> sourcePaths = new ArrayList<>();
        sourcePaths.add(sourcePath);

        if (!PromptUtils.isLoadingShowing()) {
            PromptUtils.showPostingLoading(getContext());
        }

        new UploadTask().execute(sourcePaths);

    }

    /**
     * Runs the whole batch on a background thread and reports on the main thread; because
     * doInBackground returns nothing, the counters live in fields for onPostExecute to read.
     */
    private final class UploadTask extends AsyncTask<List<String>, Void, Void> {
        @Override
        protected Void doInBackground(List<String>... params) {

            mTargetPaths = new ArrayList<>();

            List<String> sourcePaths = params[0];
            uploadNum = sourcePaths.size();
            successCount = 0;
            invalidCount = 0;

            // One upload token is fetched synchronously for the whole batch; if that fails no file
            // is tried, successCount stays 0 and the failure toast follows.
            UploadTokenResult uploadTokenResult = UserSystemAPI.getUploadToken(mAccessToken).executeSync();

            if (uploadTokenResult != null && uploadTokenResult.isSuccess()) {

                for (String source : sourcePaths) {

                    // Each image goes through compression, the UpYun upload, then addPhoto
                    // registration; a null from compression or upload skips the image without
                    // changing either counter.
                    String targetPath = compressPhoto(source);

                    if (targetPath != null) {
                        mTargetPaths.add(targetPath);
                        String upYunResult = upload(targetPath, "img-album", uploadTokenResult);

                        if (upYunResult != null) {
                            // The md5 is computed from the value upload returned and sent along
                            // with it to addPhoto.
                            String md5 = FileUtils.getMd5(upYunResult);
                            BaseResult bResult = requestUploadPhoto(upYunResult, md5);

                            if (bResult.isSuccess()) {
                                successCount++;
                            } else if (30431 == bResult.getCode()) {
                                // the server rejected the image content
                                invalidCount++;
                            }
                        }
                    }
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            PromptUtils.dismissLoading();

            // No successes give a failure toast, worded differently when any image was refused for
            // its content, and no reload; a partial or full success reloads page 1 so the new
            // photos appear.
            if (successCount == 0) {
                String failTip = "上传照片失败！";
                if (invalidCount > 0) {
                    failTip = "图片涉及敏感信息，上传失败";
                }
                PromptUtils.showToast(failTip);
            } else if (successCount != uploadNum) {
                PromptUtils.showToast(invalidCount > 0 ? "图片涉及敏感信息，部分上传失败" : "部分照片上传失败！");
                requestPhotos(true);
            } else {
                PromptUtils.showToast("上传照片成功！");
                requestPhotos(true);
            }
        }
    }

    /**
     * Returns the compressed copy's path from BitmapUtils, or null when no target file could be
     * prepared.
     */
    private String compressPhoto(String source) {
        String result = null;
        String targetPath = getTargetFilePath(source);
        if (!StringUtils.isEmpty(targetPath)) {
            result = BitmapUtils.compressImage(source, targetPath);
        }

        return result;
    }

    /**
     * Builds a distinct cache path from the source's file name plus the current time in
     * milliseconds, and creates the empty file so compression has a target; returns null for an
     * empty source, a failed create or an IOException.
     */
    private String getTargetFilePath(String source) {
        if (!StringUtils.isEmpty(source)) {

            String target = ShowConfig.getImageCacheDir() + File.separator
                    + BitmapUtils.getFileName(source) + "_" + System.currentTimeMillis() + ".jpg";

            File file = new File(target);

            if (file.exists()) {
                return target;
            } else {

                try {
                    return file.createNewFile() ? target : null;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return null;
    }

    /**
     * Returns the string UpYun gives back for the file, or null when the file is missing, the
     * token is unusable or UpYunException is thrown.
     */
    private String upload(String sourcePath, String bucket, UploadTokenResult tokenResult) {
        String result = null;

        if (!FileUtils.isFileExist(sourcePath) || tokenResult == null || !tokenResult.isSuccess()) {
            return null;
        }

        try {
            // The grant's form-upload address, when it gives one, as SyncUploadUtils uses it.
            String action = tokenResult.getData().getAction();
            result = StringUtils.isEmpty(action) ? Uploader.upload(tokenResult.getData().getPolicy(), tokenResult.getData()
                    .getSignature(), bucket, sourcePath) : Uploader.uploadTo(action, tokenResult.getData().getPolicy(), tokenResult.getData().getSignature(), sourcePath);

        } catch (UpYunException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Waits for the server's answer, so it is called only from UploadTask's background thread.
     */
    public BaseResult requestUploadPhoto(String imgUrl, String md5) {

        return UserSystemAPI.addPhoto(mAccessToken, imgUrl, md5).executeSync();
    }

    /**
     * The index is already a data-list index, past the add cell; the dialog's single item, at
     * position 0, triggers the delete.
     */
    private void showDeleteDialog(final int index) {
        final TextListDialog dialog = new TextListDialog(getContext(),
                new OnValueSelectListener() {
                    @Override
                    public void onValueSelected(Dialog dialog, PopupWindow popupWindow,
                            int i, String key, String value, long id, Object extra) {
                        if (i == 0) {
                            deletePhoto(index);
                        }
                    }
                });

        dialog.hideTitle();

        dialog.getAdapter().setTextColor(getResources().getColor(R.color.standard_txt_thin_gray));
        dialog.getAdapter().setItems(
                new String[]{
                        "删除"
                });
        dialog.show();
    }

    private void deletePhoto(int clickItem) {
        // The index is checked against the current list, since a refresh may have replaced it
        // after the dialog opened; an out-of-range index only shows the failure toast.
        if (clickItem < mPhotoListResult.getDataList().size()) {

            StarPhotoListResult.Data data = mPhotoListResult.getDataList().get(clickItem);

            if (data != null) {
                PromptUtils.showLoading(getContext(), R.string.posting_data);

                requestDeletePhoto(mAccessToken, data.getShortUrl());
            }

        } else {
            PromptUtils.showToast("删除照片失败，请重试!");
        }

    }

    private void requestDeletePhoto(String accToken, String shortUrl) {
        // On success the loading prompt stays up, and requestPhotos, finding it still shown,
        // reuses it and dismisses it when the reload ends; on failure it is dismissed here.
        UserSystemAPI.deletePhoto(accToken, shortUrl).enqueue(new RequestCallback<BaseResult>() {

            @Override
            public void onRequestSuccess(BaseResult result) {
                requestPhotos(true);
                PromptUtils.showToast("删除照片成功!");
            }

            @Override
            public void onRequestFailure(BaseResult result) {
                PromptUtils.showToast("删除照片失败，请重试!");
                PromptUtils.dismissLoading();
            }
        });

    }
}

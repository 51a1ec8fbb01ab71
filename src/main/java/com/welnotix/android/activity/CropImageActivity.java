/*
 * Crops an image chosen by the caller. It reads the source Uri ("input"), the destination file
 * path ("output") and a crop size ("width", "height"), then loads the image into a CropImageView.
 * Save writes the crop to the output path and returns RESULT_OK when that succeeds, and
 * RESULT_CANCELED otherwise. Cancel returns RESULT_CANCELED. Without an output path only a toast
 * is shown and cropView stays null, so Save then ends as a failure.
 */
package com.welnotix.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.welnotix.android.R;
import com.welnotix.android.framework.utils.PromptUtils;
import com.welnotix.android.widget.common.CropImageView;

import java.io.File;

/**
 * 图片切图界面
 */
public class CropImageActivity extends Activity {
	
    private CropImageView cropView;
    private String outputPath;

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN , WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_crop_image);
		
		findViewById(R.id.linearylayout_crop_cancel).setOnClickListener(clickListener);
		findViewById(R.id.linearylayout_crop_save).setOnClickListener(clickListener);
		
		Intent intent            = getIntent();
		Uri intent_uri           = intent.getParcelableExtra("input");
		this.outputPath          = intent.getStringExtra("output");
		// Both sizes default to 0 when the caller passes no extra.
		final int maxDisplayRect = intent.getIntExtra("width", 0);
        final int minCropRect    = intent.getIntExtra("height", 0);
        
        
        
        if (TextUtils.isEmpty(this.outputPath)) {
        	PromptUtils.showToast("没有正确的文件路径，无法启动切图程序");
		} else {
			// The parent directories are created first so that saving can write the file at
			// outputPath.
			new File(outputPath).getParentFile().mkdirs();
			cropView = (CropImageView) findViewById(R.id.cropView);
			cropView.setCropSize(intent.getIntExtra("width", 0), intent.getIntExtra("height", 0));
			cropView.loadImage(intent_uri);
			cropView.setCropSize(maxDisplayRect, minCropRect);
		}
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			 // The tapped button is disabled at once so that a quick second tap cannot start
			 // another save or finish.
			 v.setEnabled(false);
			 
			 switch (v.getId()) {
			case R.id.linearylayout_crop_cancel:
				 setResult(RESULT_CANCELED);
				break;
			case R.id.linearylayout_crop_save:
				 // cropView is null when no output path was given, which sends Save down the
				 // failure branch.
				 if (cropView != null && cropView.saveCroppedImage(outputPath)) {
		                setResult(RESULT_OK);
		            } else {
		                PromptUtils.showToast(R.string.save_croped_image_error);
		                setResult(RESULT_CANCELED);
		            }
				break;
			default:
				// Any other view returns without setting a result or closing the screen.
				return;
			}
			 finish();
		}
	};
}

package com.welnotix.android.activity.mobile.show;

import android.content.Intent;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.welnotix.android.R;
import com.welnotix.android.activity.base.BaseSlideClosableActivity;
import com.welnotix.android.framework.utils.PromptUtils;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

/**
 * 录制申请视频: records the star's application video with the camera. UploadStarVideoActivity
 * starts it for a result; a finished recording comes back with result code 200 and the file path
 * in "video_path_key". Recording stops by itself after 40 seconds, the longest video the
 * application takes.
 */
public class RecordVideoActivity extends BaseSlideClosableActivity implements SurfaceHolder.Callback, View.OnClickListener {

    /** Result code UploadStarVideoActivity reads as "a recorded file path is attached". */
    public static final int RESULT_RECORDED = 200;
    public static final String EXTRA_VIDEO_PATH = "video_path_key";

    private static final int MAX_DURATION_MS = 40000;
    private static final int VIDEO_WIDTH = 640;
    private static final int VIDEO_HEIGHT = 480;

    private SurfaceHolder mSurfaceHolder;
    private TextView mTimeView;
    private View mRecordButton;

    private Camera mCamera;
    private MediaRecorder mMediaRecorder;
    private File mVideoFile;
    private boolean mRecording;
    private long mStartTime;

    private final Handler mHandler = new Handler();
    private final Runnable mTicker = new Runnable() {
        @Override
        public void run() {
            if (mRecording) {
                showElapsed(System.currentTimeMillis() - mStartTime);
                mHandler.postDelayed(this, 1000L);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setEnableSlide(false);
        setContentView(R.layout.activity_record_video);
        SurfaceView surfaceView = (SurfaceView) findViewById(R.id.record_surface_view);
        mSurfaceHolder = surfaceView.getHolder();
        mSurfaceHolder.addCallback(this);
        mTimeView = (TextView) findViewById(R.id.record_time_tv);
        mRecordButton = findViewById(R.id.record_btn);
        mRecordButton.setOnClickListener(this);
        showElapsed(0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        openCamera();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen drops an unfinished recording; it is not handed back.
        if (mRecording) {
            releaseRecorder();
            if (mVideoFile != null) {
                mVideoFile.delete();
            }
        }
        releaseCamera();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.record_btn) {
            if (mRecording) {
                stopRecording();
            } else {
                startRecording();
            }
        }
    }

    private void openCamera() {
        if (mCamera != null) {
            return;
        }
        try {
            mCamera = Camera.open();
        } catch (RuntimeException e) {
            mCamera = null;
        }
        if (mCamera == null) {
            PromptUtils.showToast("无法打开摄像头");
            return;
        }
        startPreview();
    }

    private void startPreview() {
        if (mCamera == null || mSurfaceHolder.getSurface() == null || !mSurfaceHolder.getSurface().isValid()) {
            return;
        }
        try {
            mCamera.setPreviewDisplay(mSurfaceHolder);
            mCamera.startPreview();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void startRecording() {
        if (mCamera == null) {
            return;
        }
        mVideoFile = newVideoFile();
        mMediaRecorder = new MediaRecorder();
        mCamera.unlock();
        mMediaRecorder.setCamera(mCamera);
        mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
        mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
        mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mMediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        mMediaRecorder.setVideoSize(VIDEO_WIDTH, VIDEO_HEIGHT);
        mMediaRecorder.setMaxDuration(MAX_DURATION_MS);
        mMediaRecorder.setOutputFile(mVideoFile.getAbsolutePath());
        mMediaRecorder.setPreviewDisplay(mSurfaceHolder.getSurface());
        mMediaRecorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
            @Override
            public void onInfo(MediaRecorder mr, int what, int extra) {
                if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
                    stopRecording();
                }
            }
        });
        try {
            mMediaRecorder.prepare();
            mMediaRecorder.start();
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            releaseRecorder();
            PromptUtils.showToast("录制失败");
            return;
        }
        mRecording = true;
        mStartTime = System.currentTimeMillis();
        mRecordButton.setBackgroundResource(R.drawable.shape_round_live_record_dot_grey);
        mHandler.post(mTicker);
    }

    private void stopRecording() {
        if (!mRecording) {
            return;
        }
        boolean saved = true;
        try {
            mMediaRecorder.stop();
        } catch (RuntimeException e) {
            // Stopping right after starting leaves no playable file.
            saved = false;
        }
        releaseRecorder();
        if (saved && mVideoFile != null && mVideoFile.exists()) {
            setResult(RESULT_RECORDED, new Intent().putExtra(EXTRA_VIDEO_PATH, mVideoFile.getAbsolutePath()));
            finish();
        } else {
            PromptUtils.showToast("录制失败");
            showElapsed(0);
        }
    }

    private void releaseRecorder() {
        mRecording = false;
        mHandler.removeCallbacks(mTicker);
        mRecordButton.setBackgroundResource(R.drawable.shape_round_live_record_dot_white);
        if (mMediaRecorder != null) {
            mMediaRecorder.reset();
            mMediaRecorder.release();
            mMediaRecorder = null;
        }
        if (mCamera != null) {
            mCamera.lock();
        }
    }

    private void releaseCamera() {
        if (mCamera != null) {
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    private File newVideoFile() {
        File dir = getExternalFilesDir(Environment.DIRECTORY_MOVIES);
        if (dir == null) {
            dir = getCacheDir();
        }
        dir.mkdirs();
        return new File(dir, "apply_star_" + System.currentTimeMillis() + ".mp4");
    }

    private void showElapsed(long millis) {
        long seconds = millis / 1000L;
        mTimeView.setText(String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60));
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (!mRecording && mCamera != null) {
            mCamera.stopPreview();
            startPreview();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (mCamera != null && !mRecording) {
            mCamera.stopPreview();
        }
    }
}

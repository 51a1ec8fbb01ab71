/*
 * Records microphone audio as AAC in an MPEG-4 file with a single MediaRecorder and measures how
 * long each recording lasted. startRecording configures and starts the recorder for a given path.
 * stopRecording stops it and stores the elapsed milliseconds in duration, and release frees it.
 * When the two-minute cap is reached, the info listener stops the recording and notifies the
 * listener. If the MediaRecorder constructor throws, recorder stays null and startRecording does
 * nothing.
 */
package com.welnotix.android.utils;

import android.media.MediaRecorder;

import com.welnotix.android.framework.utils.PromptUtils;
import com.welnotix.android.sdk.lib.util.FileUtils;

/**
 * 录音器工具类
 */
public final class AudioRecorderUtils {
    private MediaRecorder recorder;
    private OnRecordMaxDurationListener listener;
    private boolean recording;
    private long startTime;
    private int duration;

    public AudioRecorderUtils(OnRecordMaxDurationListener listener) {
        try {
            recorder = new MediaRecorder();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        this.listener = listener;
    }


    public final void startRecording(String audioFilePath) {
        if (recorder != null) {
            try {
                if (!FileUtils.exists(audioFilePath)) {
                    FileUtils.createFile(audioFilePath);
                }

                // reset() returns the recorder to its idle state so it can be configured again
                // after an earlier recording; MediaRecorder requires the source, format, output
                // file and encoder to be set in this order before prepare and start.
                recorder.reset();
                recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
                recorder.setOutputFile(audioFilePath);
                recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
                // 2 × 60 × 1000 = 120000 ms; when that limit is reached, MediaRecorder reports
                // MEDIA_RECORDER_INFO_MAX_DURATION_REACHED to infoListener.
                recorder.setMaxDuration(2 * 60 * 1000);
                recorder.setOnInfoListener(infoListener);
                recorder.prepare();
                recorder.start();
            } catch (Exception e) {
                e.printStackTrace();
                PromptUtils.showToast("录音设备出现异常，请重试！");
            }
            recording = true;
            startTime = System.currentTimeMillis();
        }

    }

    public final void stopRecording() {
        if (recording) {
            if (recorder != null) {
                try {
                    // MediaRecorder.stop() throws a RuntimeException when no valid data was
                    // recorded, for example when stop follows start at once; it is caught here so
                    // recording and duration are still updated.
                    recorder.stop();
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
                recording = false;
                // Wall-clock milliseconds between the end of startRecording and this stop.
                duration = (int) (System.currentTimeMillis() - startTime);
            }
        }

    }

    /**
     * Stops a recording still running and frees the recorder and the microphone; the owner calls
     * it once, when it is done with this object.
     */
    public final void release() {
        stopRecording();
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
    }

    /**
     * Ends the recording through stopRecording, so duration is set the same way as for a manual
     * stop, and only then tells the listener.
     */
    private MediaRecorder.OnInfoListener infoListener = new MediaRecorder.OnInfoListener() {
        @Override
        public void onInfo(MediaRecorder mr, int what, int extra) {
            if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
                stopRecording();
                if (listener != null) {
                    listener.onMaxDurationReached();
                }
            }

        }
    };

    public interface OnRecordMaxDurationListener {
        void onMaxDurationReached();
    }
}

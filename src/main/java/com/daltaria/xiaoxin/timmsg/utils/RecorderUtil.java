package com.daltaria.xiaoxin.timmsg.utils;

import android.media.MediaRecorder;
import android.os.SystemClock;
import android.util.Log;

/**
 * 录音：按住说话时录到临时文件 tempAudio（AMR），松开时停止；时长按秒计
 */
public class RecorderUtil {

    private static final String TAG = "RecorderUtil";

    private final String fileName;
    private MediaRecorder recorder;
    private long startTime;
    private long timeInterval;
    private boolean isRecording;

    public RecorderUtil() {
        // A fixed name, so each recording overwrites the last one; the file must be used or copied
        // before the next start. It is null when the temp directory can't be created, and then
        // nothing records.
        fileName = FileUtil.getCacheFilePath("tempAudio");
    }

    public void startRecording() {
        if (fileName == null) {
            return;
        }
        if (isRecording) {
            recorder.release();
            recorder = null;
        }
        recorder = new MediaRecorder();
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
        recorder.setOutputFile(fileName);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        // The time is taken before prepare, so the measured length includes preparation time.
        startTime = SystemClock.elapsedRealtime();
        try {
            recorder.prepare();
            recorder.start();
            isRecording = true;
        } catch (Exception e) {
            Log.e(TAG, "record failed: " + e);
        }
    }

    public void stopRecording() {
        if (!isRecording) {
            return;
        }
        try {
            // MediaRecorder.stop throws when stopped right after start with no data. The recorder
            // is still released, and the length is still measured.
            recorder.stop();
        } catch (Exception e) {
            Log.e(TAG, "stop failed: " + e);
        }
        recorder.release();
        recorder = null;
        timeInterval = SystemClock.elapsedRealtime() - startTime;
        isRecording = false;
    }

    public String getFilePath() {
        return fileName;
    }

    /**
     * 录音时长（秒）
     */
    public long getTimeInterval() {
        // Whole seconds, rounded down: 1999 ms gives 1.
        return timeInterval / 1000;
    }

    /**
     * 当前音量，0 到约 12
     */
    public double getAmplitude() {
        if (recorder == null || !isRecording) {
            return 0;
        }
        try {
            // getMaxAmplitude returns the peak since the previous call, between 0 and 32767, so
            // the result ranges from 0 to about 12.1.
            return recorder.getMaxAmplitude() / 2700.0;
        } catch (Exception e) {
            return 0;
        }
    }
}

package com.daltaria.xiaoxin.util;

import android.content.Context;
import android.media.MediaRecorder;

import java.io.File;

/**
 * 录音（AMR）并取得音量
 */
public class SoundMeter {

	private MediaRecorder mRecorder = null;

	/**
	 * 开始录音，保存到 path
	 */
	public void start(String path, Context context) {
		// A second start while recording is ignored; stop must come first.
		if (mRecorder != null) {
			return;
		}
		try {
			File file = new File(path);
			File dir = file.getParentFile();
			if (dir != null && !dir.exists()) {
				dir.mkdirs();
			}
			mRecorder = new MediaRecorder();
			// MediaRecorder needs this order: source, format, encoder, file, prepare, start;
			// otherwise it throws IllegalStateException.
			mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			mRecorder.setOutputFile(path);
			mRecorder.prepare();
			mRecorder.start();
		} catch (Exception e) {
			CommonTools.outputError(e);
			// Released and nulled on failure, so a later start can try again.
			release();
			CommonTools.showToast(context, "录音失败，请检查录音权限");
		}
	}

	/**
	 * 停止录音
	 */
	public void stop(Context context) {
		if (mRecorder != null) {
			try {
				// stop throws when no audio was captured; the recorder is still released below.
				mRecorder.stop();
			} catch (Exception e) {
				CommonTools.outputError(e);
			}
			release();
		}
	}

	private void release() {
		if (mRecorder != null) {
			try {
				mRecorder.release();
			} catch (Exception ignored) {
			}
			mRecorder = null;
		}
	}

	/**
	 * 当前音量，0 到约 12
	 */
	public double getAmplitude() {
		if (mRecorder != null) {
			try {
				// getMaxAmplitude is the peak since the last call, up to 32767; 32767 / 2700 is
				// about 12.1.
				return mRecorder.getMaxAmplitude() / 2700.0;
			} catch (Exception e) {
				return 0;
			}
		}
		return 0;
	}
}

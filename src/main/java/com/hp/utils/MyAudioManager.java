package com.hp.utils;

import android.media.MediaRecorder;

import com.hp.log.MyLog;

import java.io.File;
import java.util.UUID;

/**
 * 录音管理：每次录音在指定目录下新建一个amr文件
 */
public class MyAudioManager {

	private String tag = "MyAudioManager";

	private MediaRecorder mMediaRecorder;
	private String mDir;
	private String mCurrentFilePath;

	private static MyAudioManager mInstance;

	private boolean isPrepared;

	/**
	 * 录音准备好的回调
	 */
	public interface AudioStateListener {
		void wellPrepared();
	}

	public AudioStateListener mListener;

	public void setOnAudioStateListener(AudioStateListener listener) {
		mListener = listener;
	}

	private MyAudioManager(String dir) {
		mDir = dir;
	}

	public static MyAudioManager getInstance(String dir) {
		if (mInstance == null) {
			synchronized (MyAudioManager.class) {
				if (mInstance == null) {
					mInstance = new MyAudioManager(dir);
				}
			}
		}
		return mInstance;
	}

	/**
	 * 开始录音，准备好后通知监听
	 */
	public void prepareAudio() {
		try {
			isPrepared = false;
			File dir = new File(mDir);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			String fileName = UUID.randomUUID().toString() + ".amr";
			File file = new File(dir, fileName);
			mCurrentFilePath = file.getAbsolutePath();
			MyLog.e(tag, "录音文件：" + mCurrentFilePath);

			mMediaRecorder = new MediaRecorder();
			mMediaRecorder.setOutputFile(file.getAbsolutePath());
			mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			mMediaRecorder.prepare();
			mMediaRecorder.start();
			isPrepared = true;
			if (mListener != null) {
				mListener.wellPrepared();
			}
		} catch (Exception e) {
			// No microphone or no permission: nothing is prepared, so the button treats the
			// take as too short.
			MyLog.e(tag, "prepareAudio: " + e.getMessage());
			releaseRecorder();
		}
	}

	/**
	 * 音量等级，1到maxLevel
	 */
	public int getVoiceLevel(int maxLevel) {
		if (isPrepared && mMediaRecorder != null) {
			try {
				// getMaxAmplitude gives 1..32767
				return maxLevel * mMediaRecorder.getMaxAmplitude() / 32768 + 1;
			} catch (Exception e) {
				MyLog.e(tag, "getVoiceLevel: " + e.getMessage());
			}
		}
		return 1;
	}

	/**
	 * 结束录音
	 */
	public void release() {
		if (mMediaRecorder != null) {
			try {
				mMediaRecorder.stop();
			} catch (Exception e) {
				MyLog.e(tag, "stop: " + e.getMessage());
			}
		}
		releaseRecorder();
	}

	private void releaseRecorder() {
		isPrepared = false;
		if (mMediaRecorder != null) {
			mMediaRecorder.release();
			mMediaRecorder = null;
		}
	}

	/**
	 * 取消录音，删除录音文件
	 */
	public void cancel() {
		release();
		if (mCurrentFilePath != null) {
			File file = new File(mCurrentFilePath);
			if (file.exists()) {
				file.delete();
			}
			mCurrentFilePath = null;
		}
	}

	public String getCurrentFilePath() {
		return mCurrentFilePath;
	}
}

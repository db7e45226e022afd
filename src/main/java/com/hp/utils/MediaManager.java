package com.hp.utils;

import android.media.AudioManager;
import android.media.MediaPlayer;

import com.hp.log.MyLog;

/**
 * 语音播放
 */
public class MediaManager {

	private static String tag = "MediaManager";

	private static MediaPlayer mMediaPlayer;

	/**
	 * 播放一个本地语音文件，播放完成后调用onCompletionListener。播放器在结束后仍保留，
	 * 以便getDuration取到刚播放的时长。
	 */
	public static void playSound(String filePath,
			MediaPlayer.OnCompletionListener onCompletionListener) {
		if (mMediaPlayer == null) {
			mMediaPlayer = new MediaPlayer();
			mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {

				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					MyLog.e(tag, "onError what: " + what + ", extra: " + extra);
					mMediaPlayer.reset();
					return false;
				}
			});
		} else {
			mMediaPlayer.reset();
		}

		try {
			mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mMediaPlayer.setOnCompletionListener(onCompletionListener);
			mMediaPlayer.setDataSource(filePath);
			mMediaPlayer.prepare();
			mMediaPlayer.start();
		} catch (Exception e) {
			MyLog.e(tag, "playSound: " + e.getMessage());
		}
	}

	/**
	 * 当前（或刚播放完的）语音时长，毫秒；没有播放过时为0
	 */
	public static int getDuration() {
		if (mMediaPlayer == null) {
			return 0;
		}
		try {
			return mMediaPlayer.getDuration();
		} catch (Exception e) {
			return 0;
		}
	}
}

package com.hp.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.hp.sunshinedoctorapp.R;

/**
 * 录音提示对话框：录音中（音量）、上滑取消、录音过短
 */
public class DialogManager {

	private Dialog mDialog;

	/** 状态图标：话筒、取消、过短 */
	private ImageView mIcon;
	/** 音量 */
	private ImageView mVoice;
	private TextView mLable;

	private Context mContext;

	/** 音量1到7对应的图片 */
	private static final int[] VOICE_LEVELS = { R.drawable.amp1, R.drawable.amp2,
			R.drawable.amp3, R.drawable.amp4, R.drawable.amp5, R.drawable.amp6,
			R.drawable.amp7 };

	public DialogManager(Context context) {
		mContext = context;
	}

	public void showRecordingDialog() {
		mDialog = new Dialog(mContext, R.style.Theme_RecorderDialog);
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.voice_rcd_hint_window2, null);
		mDialog.setContentView(view);

		mIcon = (ImageView) view.findViewById(R.id.voice_rcd_hint_rcding);
		mVoice = (ImageView) view.findViewById(R.id.voice_rcd_hint_anim);
		mLable = (TextView) view.findViewById(R.id.voice_rcd_hint_cancel_text);

		mDialog.show();
		recording();
	}

	/**
	 * 正在录音
	 */
	public void recording() {
		if (mDialog != null && mDialog.isShowing()) {
			mIcon.setVisibility(View.VISIBLE);
			mVoice.setVisibility(View.VISIBLE);
			mLable.setVisibility(View.VISIBLE);

			mIcon.setImageResource(R.drawable.voice_rcd_hint);
			mLable.setText("手指上滑，取消发送");
		}
	}

	/**
	 * 想要取消
	 */
	public void wantToCancel() {
		if (mDialog != null && mDialog.isShowing()) {
			mIcon.setVisibility(View.VISIBLE);
			mVoice.setVisibility(View.GONE);
			mLable.setVisibility(View.VISIBLE);

			mIcon.setImageResource(R.drawable.rcd_cancel_icon);
			mLable.setText(R.string.chatfooter_cancel_rcd);
		}
	}

	/**
	 * 录音时间过短
	 */
	public void tooShort() {
		if (mDialog != null && mDialog.isShowing()) {
			mIcon.setVisibility(View.VISIBLE);
			mVoice.setVisibility(View.GONE);
			mLable.setVisibility(View.VISIBLE);

			mIcon.setImageResource(R.drawable.voice_to_short);
			mLable.setText(R.string.chatfooter_too_short);
		}
	}

	public void dimissDialog() {
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
			mDialog = null;
		}
	}

	/**
	 * 根据音量等级显示图片
	 * @param level 1-7
	 */
	public void updateVoiceLevel(int level) {
		if (mDialog != null && mDialog.isShowing()) {
			mVoice.setImageResource(VOICE_LEVELS[level - 1]);
		}
	}
}

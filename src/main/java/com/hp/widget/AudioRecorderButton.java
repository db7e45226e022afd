/*
 * A hold-to-record button. A long press marks it ready and asks the shared MyAudioManager to
 * prepare. The wellPrepared callback posts MSG_AUDIO_PREPARED, which shows the recording dialog,
 * sets isRecording, and starts a thread that adds 0.1 s to mTime and posts a voice-level update
 * every 100 ms. While the finger drags, the button switches between the recording and
 * want-to-cancel states. On release, a take shorter than 0.6 s is cancelled, while a normal
 * release renames the file with its rounded length and passes it to the listener; every path ends
 * in reset().
 */
package com.hp.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.hp.config.AppSavePath;
import com.hp.log.MyLog;
import com.hp.sunshinedoctorapp.R;
import com.hp.utils.DialogManager;
import com.hp.utils.MyAudioManager;

import java.io.File;

public class AudioRecorderButton extends Button{

	private String tag="AudioManager";
	/**
	 * Number of pixels the finger may move above the top or below the bottom before a drag counts
	 * as cancel; sideways there is no margin.
	 */
	private static final int DISTANCE_Y_CANCEL = 50;

	public interface AudioFinishRecorderListener
	{
		void onFinish(float seconds, String filePath);
	}

	private Context context;
	
	private static final int STATE_NORMAL = 1;
	private static final int STATE_RECORDING = 2;
	private static final int STATE_WANT_TO_CANCEL = 3;

	/**
	 * Only changeState writes this field, and it repaints the button only when the value actually
	 * changes.
	 */
	private int mCurrentState = STATE_NORMAL;

	/**
	 * Set on the handler's thread and cleared by reset(); it is volatile because the level thread
	 * reads it in its loop.
	 */
	private volatile boolean isRecording = false;
	/**
	 * True from the long press until reset(). A prepared message that arrives after release finds
	 * it false and shows nothing.
	 */
	private boolean mReady = false;
	private DialogManager mDialogManager;

	private MyAudioManager mAudioManager;

	/**
	 * Recorded length in seconds. Both the tick and reset() change it while holding the lock on
	 * this button.
	 */
	private volatile float mTime;

	private static final int MSG_AUDIO_PREPARED = 0x110;
	private static final int MSG_VOICE_CHANGED = 0x111;
	private static final int MSG_DIALOG_DIMISS = 0x112;

	private AudioFinishRecorderListener audioFinishRecorderListener;

	public void setAudioFinishRecorderListener(
			AudioFinishRecorderListener audioFinishRecorderListener)
	{
		this.audioFinishRecorderListener = audioFinishRecorderListener;
	}

	/**
	 * Created without a Looper argument, so its messages run on the thread that constructed the
	 * view.
	 */
	private Handler mHandler = new Handler()
	{
		public void handleMessage(android.os.Message msg)
		{
			MyLog.e(tag,"mHandler接收："+msg.what);
			switch (msg.what)
			{
			case MSG_AUDIO_PREPARED:
				MyLog.e(tag,"mHandler接收：MSG_AUDIO_PREPARED "+"显示对话框");
				MyLog.e(tag,"mHandler接收：mReady 是否长按："+mReady);
				if(mReady){
					mDialogManager.showRecordingDialog();
					isRecording = true;
					MyLog.e(tag,"开启音量变化线程");
					new Thread(mGetVoiceLevelRunnable).start();
				}
				break;
			case MSG_VOICE_CHANGED:
				MyLog.e(tag,"mHandler接收：MSG_VOICE_CHANGED "+"音量变化");
				mDialogManager.updateVoiceLevel(mAudioManager.getVoiceLevel(7));
				break;

			case MSG_DIALOG_DIMISS:
				MyLog.e(tag,"mHandler接收：MSG_DIALOG_DIMISS");
				mDialogManager.dimissDialog();
				break;

			}
			super.handleMessage(msg);
		};
	};

	private Runnable mGetVoiceLevelRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			// Ticks every 100 ms until reset() clears isRecording; mTime grows by 0.1 s per tick,
			// counted from preparation, not from touch-down. A tick that wakes after reset() adds
			// nothing, so the next take starts from 0.
			while (isRecording)
			{
				try
				{
					Thread.sleep(100);
					synchronized (AudioRecorderButton.this)
					{
						if (isRecording)
						{
							mTime += 0.1f;
							mHandler.sendEmptyMessage(MSG_VOICE_CHANGED);
						}
					}
				} catch (InterruptedException e)
				{
					e.printStackTrace();
				}
			}

		}
	};

	public AudioRecorderButton(Context context)
	{
		this(context, null);
	}

	public AudioRecorderButton(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.context=context;
		
		mDialogManager = new DialogManager(context);

		String dir = AppSavePath.getVoiceSavePath(context);
		
		mAudioManager = MyAudioManager.getInstance(dir);
		mAudioManager.setOnAudioStateListener(new MyOnAudioStateChangeListener());

		setOnLongClickListener(new OnLongClickListener()
		{
			@Override
			public boolean onLongClick(View v)
			{
				MyLog.e(tag,"录音按钮长按");
				mReady = true;
				MyLog.e(tag,"mAudioManager : "+(mAudioManager!=null));
				mAudioManager.prepareAudio();
				return false;
			}
		});

	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		int action = event.getAction();

		int x = (int) event.getX();
		int y = (int) event.getY();

		switch (action)
		{
		// Touch-down only relabels the button. Recording starts later, from the long press, and
		// isRecording is still false here, so the dialog is left alone.
		case MotionEvent.ACTION_DOWN:
			MyLog.e(tag,"onTouchEvent ACTION_DOWN");
			changeState(STATE_RECORDING);
			break;
		case MotionEvent.ACTION_MOVE:
			MyLog.e(tag,"onTouchEvent ACTION_MOVE");
			MyLog.e(tag,"onTouchEvent isRecording: "+"已经开始录音 "+isRecording);
			// Drags that happen before recording has started are ignored.
			if (isRecording)
			{
				if (wantToCancle(x, y))
				{
					changeState(STATE_WANT_TO_CANCEL);
				} else
				{
					changeState(STATE_RECORDING);
				}
			}
			break;

		case MotionEvent.ACTION_UP:
			MyLog.e(tag,"onTouchEvent ACTION_UP");
			MyLog.e(tag,"onTouchEvent !mReady：是否触发长按："+mReady);
			// A tap without a long press never prepared a recorder, so there is nothing to stop or
			// cancel.
			if (!mReady)
			{
				reset();
				return super.onTouchEvent(event);
			}
			MyLog.e(tag,"onTouchEvent isRecording：已经开始录音："+isRecording);
			MyLog.e(tag,"onTouchEvent mTime < 0.6f："+"录音时间太短  "+(mTime < 0.6f));
			// A take counts as too short both when release comes before preparation finished and
			// when fewer than about six 100 ms ticks have passed.
			if (!isRecording || mTime < 0.6f)
			{
				mDialogManager.tooShort();
				mAudioManager.cancel();
				// Dismissal is delayed by one second so the too-short message stays visible.
				mHandler.sendEmptyMessageDelayed(MSG_DIALOG_DIMISS, 1000);
			} else if (mCurrentState == STATE_RECORDING)
			{ // 正在录音
				mDialogManager.dimissDialog();
				mAudioManager.release();
				if (audioFinishRecorderListener != null)
				{
					MyLog.e(tag,"结束录音。。。。");
					File oldFile = new File(mAudioManager.getCurrentFilePath());
					MyLog.e(tag,"旧的录音文件："+mAudioManager.getCurrentFilePath());
					String filePath = mAudioManager.getCurrentFilePath();
					int end = filePath.lastIndexOf(".");
					
					// If the path has no dot, the file is not renamed and the listener is not
					// called.
					if (end != -1)
					{
						String front = filePath.substring(0, end);
						String behind = filePath.substring(end);
						MyLog.d(tag, "front: " + front);
						MyLog.d(tag, "behind: " + behind);

						// Inserts the rounded seconds before the extension; for example,
						// /voice/a.amr with mTime 2.4 becomes /voice/a_2.amr.
						String newPath = front + "_" + Math.round(mTime) + behind;
						boolean b = oldFile.renameTo(new File(newPath));
						MyLog.e(tag,"文件重命名结果："+b);
						// If the rename fails, only a toast is shown and the listener is not
						// called.
						if (!b)
						{
							MyLog.e(tag,"文件重命名失败");
							Toast.makeText(context, "请检测录音权限是否开启",
									Toast.LENGTH_SHORT).show();
						} else
						{
							MyLog.e(tag,"录音时间："+Math.round(mTime) );
							MyLog.e(tag,"新的录音文件："+newPath );
							audioFinishRecorderListener.onFinish(mTime, newPath);
						}
					}
				}
			} else if (mCurrentState == STATE_WANT_TO_CANCEL)
			{ // 取消状态
				mDialogManager.dimissDialog();
				mAudioManager.cancel();
			}

			// Every release after a long press ends here, and clearing isRecording stops the level
			// thread's loop.
			reset();
			break;
		// A gesture the system cancels drops the take like a release in the cancel state.
		case MotionEvent.ACTION_CANCEL:
			MyLog.e(tag,"onTouchEvent ACTION_CANCEL");
			mDialogManager.dimissDialog();
			mAudioManager.cancel();
			reset();
			break;
		}

		return super.onTouchEvent(event);
	}

	/**
	 * 恢复初始状态
	 */
	private synchronized void reset()
	{
		isRecording = false;
		mTime = 0;
		mReady = false;
		changeState(STATE_NORMAL);
	}

	private boolean wantToCancle(int x, int y)
	{
		// For example, with a height of 100, a y of -60 means cancel, while a y of 140 still
		// counts as recording because it is within 150.
		if (x < 0 || x > getWidth())
		{
			return true;
		}

		if (y < -DISTANCE_Y_CANCEL || y > getHeight() + DISTANCE_Y_CANCEL)
		{
			return true;
		}

		return false;
	}

	/**
	 * 改变状态
	 * @param state
	 */
	private void changeState(int state)
	{
		MyLog.e(tag,"changeState 当前mCurrentState："+mCurrentState);
		MyLog.e(tag,"changeState 改变state："+state);
		if (mCurrentState != state)
		{
			mCurrentState = state;
			switch (state)
			{
			case STATE_NORMAL:
				MyLog.e(tag,"changeState STATE_NORMAL");
				setBackgroundResource(R.drawable.btn_recorder_normal);
				setText(R.string.btn_recorder_normal);
				break;
			case STATE_RECORDING:
				MyLog.e(tag,"changeState STATE_RECORDING");
				setBackgroundResource(R.drawable.btn_recorder_normal);
				setText(R.string.btn_recorder_recording);
				// The dialog is switched back to recording only once recording is live, such as
				// when a drag returns inside.
				if (isRecording)
				{
					mDialogManager.recording();
				}
				break;
			case STATE_WANT_TO_CANCEL:
				MyLog.e(tag,"changeState STATE_WANT_TO_CANCEL");
				setBackgroundResource(R.drawable.btn_recorder_normal);
				setText(R.string.btn_recorder_release);
				mDialogManager.wantToCancel();
				break;
			}
		}
	}

	/**
	 * Forwards the recorder's prepared callback through mHandler, so the dialog is shown and the
	 * level thread is started on the handler's thread.
	 */
	class MyOnAudioStateChangeListener implements
			com.hp.utils.MyAudioManager.AudioStateListener
	{

		@Override
		public void wellPrepared()
		{
			MyLog.e(tag,"wellPrepared 发送 MSG_AUDIO_PREPARED");
			mHandler.sendEmptyMessage(MSG_AUDIO_PREPARED);
		}
	}
}

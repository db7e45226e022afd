package com.hp.utils;

import android.os.Handler;
import android.os.Message;

/**
 * 按消息what分发的Handler：1成功，-1失败（与DownLoadFileMgr的约定一致），2无网络，3完成
 */
public abstract class MyHandler extends Handler {

	public static final int SUCCESS = 1;
	public static final int FAILED = -1;
	public static final int NOT_CONNECT = 2;
	public static final int COMPLETE = 3;

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case SUCCESS:
			success(msg);
			break;
		case FAILED:
			failed(msg);
			break;
		case NOT_CONNECT:
			notConnect(msg);
			break;
		case COMPLETE:
			complete(msg);
			break;
		default:
			break;
		}
		super.handleMessage(msg);
	}

	public abstract void success(Message msg);

	public abstract void failed(Message msg);

	public abstract void notConnect(Message msg);

	public abstract void complete(Message msg);
}

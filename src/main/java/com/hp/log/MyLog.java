/*
 * Wraps android.util.Log behind the single isShowLog switch, and for error-level calls also keeps
 * a bounded in-memory copy that saveFile can write to disk. e() appends to the shared buffer under
 * its lock and trims it. saveFile takes a snapshot of the buffer on a background thread, appends
 * it to a file, and then removes only the snapshot's length, so entries logged during the write
 * stay for the next save.
 */
package com.hp.log;

import android.content.Context;
import android.util.Log;

import com.hp.common.DateUtil;
import com.hp.config.AppSavePath;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 
 * 描述：自定义日志类<br>
 */
public class MyLog {
	// 通过 e() 输出的日志会累积在这里，供 saveFile 写入文件；各线程都会写，读写都要同步
	private static StringBuilder stack = new StringBuilder();
	// 未保存的日志最多保留的字符数，超出时丢弃最早的
	private static final int MAX_STACK_LENGTH = 256 * 1024;
	/**
	 * Checked by every method; when false, nothing is sent to Log and nothing is buffered.
	 */
	private static boolean isShowLog = true;

	public static void e(String Tag, String msg) {
		if (isShowLog && msg != null) {
			synchronized (stack) {
				stack.append("<br/>" + Tag + " " + msg);
				if (stack.length() > MAX_STACK_LENGTH) {
					// Keeps the newest text: if an append makes the length 262,200 against a limit
					// of 262,144, the first 56 characters are deleted.
					stack.delete(0, stack.length() - MAX_STACK_LENGTH);
				}
			}
			Log.e(Tag, msg);
		}
	}

	public static void i(String Tag, String msg) {
		if (isShowLog) {
			Log.i(Tag, msg);
		}
	}

	public static void d(String Tag, String msg) {
		if (isShowLog) {
			Log.d(Tag, msg);
		}
	}

	public static void w(String Tag, String msg) {
		if (isShowLog) {
			Log.w(Tag, msg);
		}
	}

	public static void v(String Tag, String msg) {
		if (isShowLog) {
			Log.v(Tag, msg);
		}
	}

	// 把累积的日志追加写入以当前时间命名的文件，写出的部分从缓存中移除
	public static void saveFile(final Context context) {
		new Thread() {
			public void run() {
				String fileName = DateUtil.getCurrentDateTime() + ".txt";
				File file = new File(AppSavePath.getFileSavePath(context),
						fileName);
				String text;
				synchronized (stack) {
					text = stack.toString();
				}
				FileOutputStream fos = null;
				try {
					// true opens the file in append mode, so if two saves produce the same name,
					// both land in one file instead of the later one overwriting the earlier.
					fos = new FileOutputStream(file, true);
					fos.write(text.getBytes());
					fos.flush();
					synchronized (stack) {
						// Only the snapshot's length is cut from the front, so text that e() added
						// after the snapshot is kept; Math.min keeps the delete in range if the
						// buffer is shorter by now.
						stack.delete(0, Math.min(text.length(), stack.length()));
					}
				} catch (Exception e) {
				} finally {
					if (fos != null) {
						try {
							fos.close();
						} catch (IOException e) {
						}
					}
				}
			}
		}.start();
	}
}

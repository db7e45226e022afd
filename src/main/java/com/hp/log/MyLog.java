package com.hp.log;

import android.content.Context;
import android.os.Looper;
import android.util.Log;

import com.hp.common.DateUtil;
import com.hp.config.AppSavePath;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 
 * 描述：自定义日志类<br>
 */
public class MyLog {
	// 通过 e() 输出的日志会累积在这里，供 saveFile 写入文件
	private static StringBuilder stack = new StringBuilder();
	private static boolean isShowLog = true;

	public static void e(String Tag, String msg) {
		if (isShowLog && msg != null) {
			stack.append("<br/>" + Tag + " " + msg);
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
			Log.w(Tag, msg);
		}
	}

	// 把累积的日志追加写入以当前时间命名的文件
	public static void saveFile(final Context context) {
		new Thread() {
			public void run() {
				Looper.prepare();
				String fileName = DateUtil.getCurrentDateTime() + ".txt";
				File file = new File(AppSavePath.getFileSavePath(context),
						fileName);
				try {
					FileOutputStream fos = new FileOutputStream(file, true);
					fos.write(stack.toString().getBytes());
					fos.flush();
					fos.close();
				} catch (Exception e) {
				}
				Looper.loop();
			}
		}.start();
	}
}

/*
 * Hands a downloaded APK file to the system installer through a VIEW intent with the
 * package-archive type; apkName is used only in the log line.
 */
package com.hp.common;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.hp.log.MyLog;

import java.io.File;

/**
 * 安装下载好的新版本apk
 */
public class CheckSoftMgr {
	private String tag = "CheckSoftMgr";
	private Context context;
	private String apkName;

	public CheckSoftMgr(Context context, String apkName) {
		this.context = context;
		this.apkName = apkName;
	}

	/**
	 * 交给系统安装程序安装apk
	 */
	public void installApk(File file) {
		MyLog.e(tag, "安装 " + apkName + "：" + file.getAbsolutePath());
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		// NEW_TASK is required when the context is not an activity, such as an application
		// context.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}

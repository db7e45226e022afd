/*
 * Downloads a url to dir/fileName on a background thread with HttpURLConnection, optionally
 * showing a horizontal progress dialog. Progress updates and the final result are posted to the
 * main looper. There the dialog is dismissed and the caller's handler gets what 1 on success or -1
 * on failure. A failed download deletes the target file.
 */
package com.hp.http;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.hp.log.MyLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载文件到 dir + fileName，下载时显示进度框；完成后handler收到what 1，失败收到what -1
 */
public class DownLoadFileMgr {
	private String tag = "DownLoadFileMgr";
	private Context context;
	private String dir;
	private String fileName;
	private Handler mainHandler = new Handler(Looper.getMainLooper());

	public DownLoadFileMgr(Context context, String dir, String fileName) {
		this.context = context;
		this.dir = dir;
		this.fileName = fileName;
	}

	/**
	 * @param handler 接收结果：1成功，-1失败
	 * @param title 进度框标题
	 * @param message 进度框内容
	 * @param cancelable 进度框能否取消（取消只关闭进度框，下载继续）
	 * @param url 下载地址
	 * @param showDialog 是否显示进度框
	 */
	public void downFile(final Handler handler, String title, String message, boolean cancelable,
			final String url, boolean showDialog) {
		// With showDialog true this must run on the UI thread, because the dialog is built and
		// shown here.
		final ProgressDialog progressDialog;
		if (showDialog) {
			progressDialog = new ProgressDialog(context);
			progressDialog.setTitle(title);
			progressDialog.setMessage(message);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.setMax(100);
			progressDialog.setCancelable(cancelable);
			progressDialog.show();
		} else {
			progressDialog = null;
		}
		final File file = new File(dir, fileName);
		MyLog.e(tag, "下载 " + url + " 到 " + file.getAbsolutePath());

		new Thread() {
			public void run() {
				boolean success = false;
				try {
					// mkdirs returning false (for example when the folder already exists) is
					// ignored; a real failure shows up when the output stream opens and leads to
					// -1.
					new File(dir).mkdirs();
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					// Any status other than 200 leaves success false, so the file is deleted and
					// -1 is sent.
					if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
						final int length = conn.getContentLength();
						InputStream is = conn.getInputStream();
						FileOutputStream fos = new FileOutputStream(file);
						byte[] buffer = new byte[8192];
						int len;
						int total = 0;
						int lastProgress = 0;
						while ((len = is.read(buffer)) != -1) {
							fos.write(buffer, 0, len);
							total += len;
							// Long math avoids int overflow: 3,000,000 of 12,000,000 bytes gives
							// 300,000,000 / 12,000,000 = 25; when the length is unknown (-1)
							// progress stays 0.
							final int progress = length > 0 ? (int) (total * 100L / length) : 0;
							// A post happens only when the whole percent changes, so about 100
							// posts at most reach the main thread however many 8 KB chunks arrive.
							if (progressDialog != null && progress != lastProgress) {
								lastProgress = progress;
								mainHandler.post(new Runnable() {
									public void run() {
										progressDialog.setProgress(progress);
									}
								});
							}
						}
						fos.close();
						is.close();
						success = true;
					}
					conn.disconnect();
				} catch (Exception e) {
					MyLog.e(tag, "下载失败 " + e);
				}
				if (!success) {
					// 不留下残缺的文件，否则会被当作已下载
					file.delete();
				}
				final int what = success ? 1 : -1;
				// This post is queued after every progress post already sent from this thread, so
				// the dialog is never updated after it is dismissed.
				mainHandler.post(new Runnable() {
					public void run() {
						if (progressDialog != null && progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
						handler.sendEmptyMessage(what);
					}
				});
			}
		}.start();
	}
}

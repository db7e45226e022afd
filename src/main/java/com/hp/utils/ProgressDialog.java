/*
 * Keeps at most one shared CustomProgressDialog in a static field. Starting a new dialog first
 * stops any dialog that is showing. When the user cancels the dialog, it is stopped and the given
 * ConnectNet is asked to cancel the request for url_model. stopProgressDialog clears the field, so
 * the next start builds a fresh dialog.
 */
package com.hp.utils;

import android.content.Context;
import android.content.DialogInterface;

import com.hp.http.ConnectNet;
import com.hp.log.MyLog;
import com.hp.sunshinedoctorapp.R;
import com.hp.widget.CustomProgressDialog;

/**
 * 自定义进度对话框的处理工具类
 * 
 */
public class ProgressDialog  {
	
	private static String tag = "ProgressDialog";
	
	 /** 进度对话框 */
	private static CustomProgressDialog progressDialog;  //显示等待进度
	
	/**
	 * 自定义进度对话框的方式
	 */
	public static void startProgressDialog(Context context,
			ConnectNet connectNet,String url_model) {
		if (progressDialog != null) {
			// Dismissing the old dialog does not fire its cancel listener, so its request is left
			// running.
			stopProgressDialog();
		}
		// With a null context nothing is shown and the field stays null.
		if (context != null) {
			progressDialog = CustomProgressDialog.createDialog(context,
					R.layout.custom_progress_dialog, true,
					new DialogInterface.OnCancelListener() {
		
						@Override
						public void onCancel(DialogInterface arg0) {
							stopProgressDialog();
							// 取消请求
		
							if (connectNet != null) {
								// 结束当次请求的标志
								connectNet.cancelRequest(url_model);
							}
						}
					});
			progressDialog.setMessage("正在加载中...");
			progressDialog.show();

		}
	}
	
	/**
	 * 停止旋转进度条
	 */
	public static void stopProgressDialog() {
		if (progressDialog != null) {
			progressDialog.stopDialog();
			progressDialog.dismiss();
			progressDialog = null;
			MyLog.e(tag, "progressDialog != null: " + (progressDialog != null));
		}
	}
	
	
}

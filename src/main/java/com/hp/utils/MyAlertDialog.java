package com.hp.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * 确认对话框：确定调用ok()，取消调用Cancel()
 */
public abstract class MyAlertDialog {

	private Context context;
	private int icon;
	private String title;
	private String message;

	public MyAlertDialog(Context context, int icon, String title, String message) {
		this.context = context;
		this.icon = icon;
		this.title = title;
		this.message = message;
	}

	public abstract void ok();

	public abstract void Cancel();

	/**
	 * 显示确认对话框
	 * @param okText 确定按钮文字
	 * @param cancelText 取消按钮文字
	 */
	public void showConfirmation(String okText, String cancelText) {
		new AlertDialog.Builder(context)
				.setIcon(icon)
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton(okText, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						ok();
					}
				})
				.setNegativeButton(cancelText, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						Cancel();
					}
				})
				.show();
	}
}

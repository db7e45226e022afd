package com.hp.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.widget.TextView;

import com.hp.sunshinedoctorapp.R;

/**
 * 自定义进度对话框：居中显示加载布局和提示文字
 */
public class CustomProgressDialog extends Dialog {

	private CustomProgressDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * 创建对话框
	 * @param context
	 * @param layout 对话框布局，提示文字的TextView为id_tv_loadingmsg
	 * @param cancelable 返回键能否取消
	 * @param cancelListener 取消时的回调
	 * @return
	 */
	public static CustomProgressDialog createDialog(Context context, int layout,
			boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		CustomProgressDialog dialog = new CustomProgressDialog(context,
				R.style.CustomProgressDialog);
		dialog.setContentView(layout);
		dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
		dialog.setCancelable(cancelable);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnCancelListener(cancelListener);
		return dialog;
	}

	/**
	 * 设置提示文字
	 * @param strMessage
	 */
	public void setMessage(String strMessage) {
		TextView tvMsg = (TextView) findViewById(R.id.id_tv_loadingmsg);
		if (tvMsg != null) {
			tvMsg.setText(strMessage);
		}
	}

	/**
	 * 结束对话框
	 */
	public void stopDialog() {
		if (isShowing()) {
			dismiss();
		}
	}
}

/*
 * Stand-in for ShareSDK's share helper cn.sharesdk.demo.ShareMethod (social share service):
 * hands the text and url to the system share chooser instead.
 */
package cn.sharesdk.demo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

public class ShareMethod {
	private Context context;

	public ShareMethod(Context context) {
		this.context = context;
	}

	/**
	 * Only title, url and text are used; the other arguments chose a platform and a screenshot
	 * in the share service.
	 */
	public void showShare(boolean silent, String platform, boolean captureView, String title,
			String url, String text) {
		String content = TextUtils.isEmpty(text) ? url : text + " " + url;
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		if (!TextUtils.isEmpty(title)) {
			send.putExtra(Intent.EXTRA_SUBJECT, title);
		}
		send.putExtra(Intent.EXTRA_TEXT, content);
		Intent chooser = Intent.createChooser(send, "分享到");
		if (!(context instanceof Activity)) {
			chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(chooser);
	}
}

/*
 * Collects a feedback text and sends it to the server together with the user's account. A tap on
 * submit trims the text and calls sendAdvice only when more than 10 characters remain. sendAdvice
 * shows a progress dialog and posts the request with handler codes 2 and 3. The handler closes the
 * dialog for either code and shows a success or a failure toast.
 */
package com.hp.sunshinedoctorapp;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.hp.config.UrlConfig;
import com.hp.config.UserInfor;
import com.hp.http.ConnectNet;
import com.hp.log.MyLog;
import com.hp.utils.ProgressDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class FeedBackActivity extends Activity implements View.OnClickListener {

	private View includeView;
	private TextView includeTitle;
	private ImageView includeLeft;

	private EditText contentEdit;
	private Button submitBtn;

	private Context context;
	private ConnectNet connectNet;
	// 意见内容
	private String content;
	private String tag = "FeedBackActivity";
	/**
	 * Code 2 shows the success toast whether or not a response object came back; the response
	 * itself is only logged.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2:
				ProgressDialog.stopProgressDialog();
				if (msg.obj != null) {
					JSONObject response = (JSONObject) msg.obj;
					MyLog.e(tag, "response  " + response.toString());
				}
				Toast.makeText(context, "您的建议已经提交", Toast.LENGTH_SHORT).show();
				break;
			case 3:
				ProgressDialog.stopProgressDialog();
				Toast.makeText(context, "意见反馈失败，请稍后再试", Toast.LENGTH_SHORT)
						.show();
				break;
			}
		};
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feed_back);
		context = this;
		initView();
	}

	public void initView() {
		includeView = findViewById(R.id.activity_feed_back_common_title);
		includeTitle = (TextView) includeView.findViewById(R.id.common_title_text);
		includeTitle.setText("意见反馈");
		includeLeft = (ImageView) includeView.findViewById(R.id.common_left_img);
		includeLeft.setVisibility(View.VISIBLE);
		includeLeft.setImageResource(R.drawable.back);
		includeLeft.setOnClickListener(this);

		contentEdit = (EditText) findViewById(R.id.activity_feed_back_advice);
		submitBtn = (Button) findViewById(R.id.activity_feed_back_submit);
		submitBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_feed_back_submit:
			content = contentEdit.getText().toString().trim();
			// The check is strictly greater than 10, so a text such as "  abcdefghij  " trims to
			// 10 characters and is rejected with the toast.
			if (content != null && content.length() > 10) {
				sendAdvice();
			} else {
				Toast.makeText(context, "意见内容小于10个字", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.common_left_img:
			finish();
			break;
		}
	}

	public void sendAdvice() {
		String url = UrlConfig.sendFeedBackUrl;
		// The same ConnectNet instance is handed to the progress dialog and then sends the
		// request.
		ConnectNet connectNet = new ConnectNet(context);
		ProgressDialog.startProgressDialog(context, connectNet, url);
		Map<String, String> params = new HashMap<String, String>();
		params.put("content", content);
		params.put("user_account", UserInfor.getNumber(context));
		// Codes 2 and 3 must match the handler's success and failure cases.
		connectNet.accessNetwork(1, url, params, handler, 2, 3);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MyLog.e("umeng", "统计onResume： " + tag);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MyLog.e("umeng", "统计onPause： " + tag);
	}

}

/*
 * Shows three notification toggles, for reply, wage and message reminders, whose states live in
 * static fields of AppConstant. Each toggle starts from its field's current value and writes every
 * change straight back, so reopening the screen shows the last choice while the process lives. A
 * Handler also accepts a JSON reply under what code 0, stores the user id and token from it in
 * shared preferences, and then closes the screen.
 */
package com.hp.sunshinedoctorapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.hp.config.AppConstant;
import com.hp.config.SharedPreferencesMgr;
import com.hp.config.UserInfor;
import com.hp.http.ConnectNet;
import com.hp.log.MyLog;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageNoticeSetActivity extends Activity implements OnClickListener {

	private String tag = "MessageNoticeSetActivity";

	private Context context;
	private Intent intent;

	private View includeView;
	private TextView includeTitleView;
	private ImageView includeBackImg;

	private ToggleButton replyTogBtn, wageTogBtn, messageTogBtn;
	private ConnectNet connectNet;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_notice);
		context = this;
		initView();
	}

	public void initView() {
		includeView = findViewById(R.id.activity_message_notice_common_title);
		includeTitleView = (TextView) includeView.findViewById(R.id.common_title_text);
		includeTitleView.setText("消息通知");
		// The back image is looked up on the whole layout, not inside includeView, so it takes the
		// first view with that id.
		includeBackImg = (ImageView) findViewById(R.id.common_left_img);
		includeBackImg.setVisibility(View.VISIBLE);
		includeBackImg.setOnClickListener(this);

		replyTogBtn = (ToggleButton) findViewById(R.id.activity_message_notice_reply_remind);
		// The stored value is shown before the listener is attached, so this initial setChecked
		// does not write back.
		replyTogBtn.setChecked(AppConstant.NOTICE_REPLY_REMIND);
		replyTogBtn.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

				// Writes the static field directly; nothing else is saved here.
				AppConstant.NOTICE_REPLY_REMIND = isChecked;
			}
		});
		
		wageTogBtn = (ToggleButton) findViewById(R.id.activity_message_notice_wage_remind);
		wageTogBtn.setChecked(AppConstant.NOTICE_WAGE_REMIND);
		wageTogBtn.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

				AppConstant.NOTICE_WAGE_REMIND = isChecked;
			}
		});
		
		messageTogBtn = (ToggleButton) findViewById(R.id.activity_message_notice_message_remind);
		messageTogBtn.setChecked(AppConstant.NOTICE_MESSAGE_REMIND);
		messageTogBtn.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

				AppConstant.NOTICE_MESSAGE_REMIND = isChecked;
			}
		});

	}

	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 0:
				if (msg.obj != null) {
					JSONObject response = (JSONObject) msg.obj;
					getJsonData(response);
					// Closes the screen after the values are written; a null reply leaves it open.
					finish();
				}
				break;
			case 1:
				break;
			}
		}
	};

	public void getJsonData(JSONObject jsonObject) {

		try {
			// The login flag is written as false before the reply is read, so it is stored even if
			// parsing then fails.
			SharedPreferencesMgr.setSharedPreferences(context, UserInfor.USER_LOGIN, 3, false);
			JSONObject jsonObject1 = jsonObject.getJSONObject("data");
			MyLog.e(tag, "jsonObject1 received");
			// Each value is saved as soon as it is read; if token is missing, the user id is
			// already stored and only the token step is skipped.
			String userId = jsonObject1.getString("user_id");
			SharedPreferencesMgr.setSharedPreferences(context, UserInfor.USER_ID, 1, userId);
			MyLog.e(tag, "userId  " + userId);
			String token = jsonObject1.getString("token");
			SharedPreferencesMgr.setSharedPreferences(context, UserInfor.TOKEN, 1, token);
			MyLog.e(tag, "token saved");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.common_left_img:
			finish();
			break;
		}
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

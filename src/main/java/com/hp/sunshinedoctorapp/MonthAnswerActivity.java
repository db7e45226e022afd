/*
 * Fetches two answer counts from the server and shows them on a screen titled 本月问答. onCreate
 * builds the views and then sends one request with no parameters; the Handler's case 0 passes the
 * JSON reply to setViewText, which fills the two counters from data.answer and data.m_answer, and
 * case 1 only logs the failure.
 */
package com.hp.sunshinedoctorapp;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.hp.config.UrlConfig;
import com.hp.http.ConnectNet;
import com.hp.log.MyLog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MonthAnswerActivity extends Activity implements OnClickListener {
	private String tag = "MonthAnswerActivity";
	private Context context;
	private View includeView;
	private TextView includeTitleView;
	private ImageView includeBackImg;
	private Button includeRightBtn;
	private View answerDetailView;
	private TextView answerCountView, answerRecreaseView;

	private ConnectNet connectNet;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_month_answer);
		context = this;
		connectNet = new ConnectNet(context);
		initView();
		// initView must run first, since the reply handler writes into the TextViews it looks up.
		getMonthAnswerDetail();
	}

	public void initView() {
		includeView = findViewById(R.id.activity_month_answer_common_title);
		includeTitleView = (TextView) includeView.findViewById(R.id.common_title_text);
		includeTitleView.setText("本月问答");
		// Looked up on the whole layout rather than inside includeView, taking the first view with
		// that id.
		includeBackImg = (ImageView) findViewById(R.id.common_left_img);
		includeBackImg.setVisibility(View.VISIBLE);
		includeBackImg.setOnClickListener(this);

		answerDetailView = findViewById(R.id.activity_month_answer_detailLayout);
		answerDetailView.setOnClickListener(this);
		
		answerCountView = (TextView) findViewById(R.id.activity_month_answer_countView);
		answerRecreaseView = (TextView) findViewById(R.id.activity_month_answer_increaseView);
	}
	
	public void getMonthAnswerDetail() {

		String url = UrlConfig.getMonthAnswerDetailUrl;
		Map<String, String> params = new HashMap<String, String>();
		// The what codes 0 and 1 select the handler's success and failure cases.
		connectNet.accessNetwork(1, url, params, handler, 0, 1);
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				MyLog.e(tag, "获取个人诊所信息 handleMessage 0");
				if (msg.obj != null) {
					JSONObject response = (JSONObject) msg.obj;
					MyLog.e(tag, "response  " + response.toString());
					setViewText(response);
				}
				break;
			case 1:
				MyLog.e(tag, "获取个人诊所信息失败 handleMessage 1");
				break;
			}
		}
	};

	public void setViewText(JSONObject response) {
		// If data or a key is missing, the JSONException stops the update: fields set before the
		// failing key keep the new value and the rest stay as laid out.
		try {
			JSONObject jsonObject = response.getJSONObject("data");
			// Prefixing "" turns the int into a String; passing the int alone would pick
			// TextView.setText(int), which takes a resource id.
			answerCountView.setText("" + jsonObject.getInt("answer"));
			answerRecreaseView.setText("" + jsonObject.getInt("m_answer"));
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

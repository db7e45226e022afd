/*
 * Shows the fans and m_fans figures from the server under a header with a back button. onCreate
 * looks up the views and then requests the figures. The reply arrives on handler, which passes the
 * JSON to setViewText to write both counters. Tapping the header back image finishes the activity.
 */
package com.hp.sunshinedoctorapp;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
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

public class MyFansDetailActivity extends Activity implements View.OnClickListener
{
	private String tag = "MyFansDetailActivity";
	private Context context;
	// 头部布局
	private View includeView;
	private Button includeRightBtn;
	private TextView includeTitleView;
	private ImageView includeBackImg;

	private View fansDetailView;
	private TextView fansCountView;
	private TextView fansRecreaseView;
	private ConnectNet connectNet;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_fans_detail);

		context = this;
		connectNet = new ConnectNet(context);

		initView();

		// Must follow initView, since setViewText writes into the count views that initView looks
		// up.
		getFansDetail();
	}

	public void initView()
	{
		includeView = findViewById(R.id.activity_my_fans_common_title);
		includeTitleView = (TextView) includeView.findViewById(R.id.common_title_text);
		includeTitleView.setText("我的粉丝");
		includeBackImg = (ImageView) findViewById(R.id.common_left_img);
		includeBackImg.setVisibility(View.VISIBLE);
		includeBackImg.setOnClickListener(this);

		fansDetailView = findViewById(R.id.activity_my_fans_detailLayout);
		fansDetailView.setOnClickListener(this);

		fansCountView = (TextView) findViewById(R.id.activity_my_fans_countView);
		fansRecreaseView = (TextView) findViewById(R.id.activity_my_fans_increaseView);
	}

	public void getFansDetail()
	{
		String url = UrlConfig.getFansDetailUrl;
		Map<String, String> params = new HashMap<String, String>();
		// The handler's case 0 receives the reply object, and case 1 is the path its log marks as
		// failure, matching the last two arguments here.
		connectNet.accessNetwork(1, url, params, handler, 0, 1);
	}

	private Handler handler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case 0:
				MyLog.e(tag, "获取个人诊所信息 handleMessage 0");
				// A missing response object leaves both counters showing their layout text.
				if (msg.obj != null)
				{
					JSONObject response = (JSONObject) msg.obj;
					MyLog.e(tag, "response  " + response.toString());
					setViewText(response);
				}
				break;
			case 1:
				MyLog.e(tag, "获取个人诊所信息失败 handleMessage 1");
				break;
			default:
				break;
			}
		}
	};

	public void setViewText(JSONObject response)
	{
		try
		{
			// A missing data, fans or m_fans key throws and is only printed. fans is written
			// first, so a reply that lacks only m_fans still updates the total.
			JSONObject jsonObject = response.getJSONObject("data");
			// Concatenating "" turns the number into text, so 35 fans shows as "35"; passing the
			// int alone would be taken as a string resource id.
			fansCountView.setText(jsonObject.getInt("fans") + "");
			fansRecreaseView.setText(jsonObject.getInt("m_fans") + "");
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.common_left_img:
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		MyLog.e("umeng", "统计onResume： " + tag);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		MyLog.e("umeng", "统计onPause： " + tag);
	}

}

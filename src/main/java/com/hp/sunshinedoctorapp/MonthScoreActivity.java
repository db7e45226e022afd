/*
 * Shows the current score and the m_score figure on a screen with a back button and a tappable
 * detail row. onCreate looks up the views and then starts a network request. The reply comes back
 * through handler, which passes the JSON to setViewText; that method fills both counters and
 * stores the detail link in the url field. onClick reads that stored link, so the detail row opens
 * a web page only after a reply has been parsed.
 */
package com.hp.sunshinedoctorapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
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

public class MonthScoreActivity extends Activity implements View.OnClickListener
{
	private String tag = "MonthScoreActivity";
	private Context context;
	// 头部布局
	private View includeView;
	private Button includeRightBtn;
	private TextView includeTitleView;
	private ImageView includeBackImg;

	private View scoreDetailView;
	private TextView scoreCountView;
	private TextView scoreRecreaseView;
	private ConnectNet connectNet;

	/**
	 * Detail page address from the last parsed reply. It stays null until setViewText succeeds,
	 * and until then tapping the detail row does nothing.
	 */
	private String url;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_month_score);

		context = this;
		connectNet = new ConnectNet(context);

		initView();

		// Runs after initView because the reply handler writes into the count views that initView
		// looks up.
		getMonthScoreDetail();
	}

	public void initView()
	{
		includeView = findViewById(R.id.activity_month_score_common_title);
		includeTitleView = (TextView) includeView.findViewById(R.id.common_title_text);
		includeTitleView.setText("本月积分");
		includeBackImg = (ImageView) findViewById(R.id.common_left_img);
		includeBackImg.setVisibility(View.VISIBLE);
		includeBackImg.setOnClickListener(this);

		scoreDetailView = findViewById(R.id.activity_month_score_detailLayout);
		scoreDetailView.setOnClickListener(this);

		scoreCountView = (TextView) findViewById(R.id.activity_month_score_countView);
		scoreRecreaseView = (TextView) findViewById(R.id.activity_month_score_increaseView);
	}

	public void getMonthScoreDetail()
	{
		// This local url is separate from the field of the same name; only setViewText fills the
		// field.
		String url = UrlConfig.getMonthScoreDetailUrl;
		Map<String, String> params = new HashMap<String, String>();
		// The last two arguments match the handler's cases: case 0 receives the reply object, and
		// case 1 is the path its log marks as failure.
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
				// Without a response object nothing is shown, and the counters keep their layout
				// text.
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
			JSONObject jsonObject = response.getJSONObject("data");
			// url is stored before the numbers, so a reply that lacks score still enables the
			// detail row. A missing data object or url key throws and leaves everything unchanged.
			url = jsonObject.getString("url");
			// Appending an empty string turns the int into text; for example, a score of 120 shows
			// as "120". A bare int passed to setText would be read as a resource id.
			scoreCountView.setText(jsonObject.getInt("score") + "");
			scoreRecreaseView.setText(jsonObject.getInt("m_score") + "");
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

		case R.id.activity_month_score_detailLayout:
			if (!TextUtils.isEmpty(url))
			{
				Intent intent = new Intent(context, WebViewActivity.class);
				intent.putExtra("url", url);
				intent.putExtra("title", "积分详情");
				startActivity(intent);
			}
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

/*
 * Shows a read-only profile card built from stored user data: a head picture, the name, a VIP
 * badge, and the values from getHos, getDept and getTitle. initView takes the head picture from a
 * local file when one exists. Otherwise it asks the shared Volley image loader to fetch the stored
 * head URL into the view. Only a locally decoded bitmap is kept in headImg, and recycleBitmap
 * frees it before a new decode and again in onDestroy.
 */
package com.hp.sunshinedoctorapp;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.hp.config.UserInfor;
import com.hp.http.VolleyTool;
import com.hp.log.MyLog;
import com.hp.widget.CircularImage;

import java.io.File;

/**
 * @ClassName: MyCardActivity.java
 * @Description: 个人名片
 */

public class MyCardActivity extends Activity implements View.OnClickListener
{
	private String tag = "MyCardActivity";
	private Context context;
	// 头部布局
	private View includeView;
	private Button includeRightBtn;
	private TextView includeTitleView;
	private ImageView includeBackImg;

	private CircularImage headView;
	private TextView nameView;
	private ImageView vipImg;
	private TextView hosView;
	private TextView deptView;
	private TextView titleView;

	/**
	 * Holds only the bitmap decoded from the local file; an image requested through Volley is
	 * never stored here.
	 */
	private Bitmap headImg;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_card);

		context = this;

		initView();
	}

	public void initView()
	{
		includeView = findViewById(R.id.activity_my_card_common_title);
		includeTitleView = (TextView) includeView.findViewById(R.id.common_title_text);
		includeTitleView.setText("我的名片");
		includeBackImg = (ImageView) findViewById(R.id.common_left_img);
		includeBackImg.setVisibility(View.VISIBLE);
		includeBackImg.setOnClickListener(this);

		headView = (CircularImage) findViewById(R.id.activity_my_card_head);
		// Frees any earlier decode before replacing it, so a repeated initView does not keep the
		// old bitmap alive.
		recycleBitmap();
		String headPath = UserInfor.getHeadPath(context);
		MyLog.e(tag, "SharedPreferences  " + headPath);
		// An empty path, or a path whose file no longer exists, falls back to the network copy.
		if (!headPath.equals("") && new File(headPath).exists())
		{
			headImg = BitmapFactory.decodeFile(headPath);
			headView.setImageBitmap(headImg);
		} else
		{
			String url = UserInfor.getHeadUrl(context);
			// add_picture shows while the image loads, and the system delete icon shows if the
			// request fails.
			ImageLoader.ImageListener listener = ImageLoader.getImageListener(headView, R.drawable.add_picture, android.R.drawable.ic_delete);
			VolleyTool.getInstance(context).getmImageLoader().get(url, listener);
			MyLog.e(tag, "SharedPreferences  url  " + url);
		}

		nameView = (TextView) findViewById(R.id.activity_my_card_name);
		nameView.setText(UserInfor.getName(context));
		vipImg = (ImageView) findViewById(R.id.activity_my_card_vip);
		// Only a flag of exactly 1 shows the badge; any other value, including 0, hides it without
		// keeping its space.
		if (UserInfor.getIsVipFlag(context) == 1)
		{
			vipImg.setVisibility(View.VISIBLE);
		}else
		{
			vipImg.setVisibility(View.GONE);
		}
		hosView = (TextView) findViewById(R.id.activity_my_card_hos);
		hosView.setText(UserInfor.getHos(context));
		deptView = (TextView) findViewById(R.id.activity_my_card_dept);
		deptView.setText(UserInfor.getDept(context));
		titleView = (TextView) findViewById(R.id.activity_my_card_title);
		titleView.setText(UserInfor.getTitle(context));

	}

	public void recycleBitmap()
	{
		// The null and isRecycled checks make repeated calls harmless, for example initView
		// followed later by onDestroy.
		if (headImg != null && !headImg.isRecycled())
		{
			headImg.recycle();
			headImg = null;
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

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		MyLog.e(tag, "onDestroy");
		recycleBitmap();
	}

}

/*
 * Settings screen that opens sub-pages, checks for app updates and logs the user out. The logout
 * path posts the stored user id; on a result, the handler calls getJsonData to rewrite and then
 * clear saved preferences before returning to LoginActivity. The update path posts the current
 * version name, and getAppVersionData either reports that the app is current or passes the notes
 * and link to updateApp. updateApp asks for confirmation, downloads the APK and hands it to
 * CheckSoftMgr to install. Both paths share one Handler and create a fresh ConnectNet per request.
 */
package com.hp.sunshinedoctorapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.hp.common.AppInfor;
import com.hp.common.CheckSoftMgr;
import com.hp.config.AppConstant;
import com.hp.config.AppSavePath;
import com.hp.config.SharedPreferencesMgr;
import com.hp.config.UrlConfig;
import com.hp.config.UserInfor;
import com.hp.http.ConnectNet;
import com.hp.http.DownLoadFileMgr;
import com.hp.log.MyLog;
import com.hp.utils.Common;
import com.hp.utils.MyAlertDialog;
import com.hp.utils.MyHandler;
import com.hp.utils.ProgressDialog;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SetActivity extends Activity implements View.OnClickListener {
	private String tag = "SetActivity";
	private Context context;
	/** 公共标题 */
	private View includeView;
	/** 标题 */
	private TextView includeTitleView;
	/** 返回 */
	private ImageView includeBackImg;
	/**消息通知*/
	private View msgNotification;
	/**版本升级*/
	private View versionUpdate;
	/**帮助*/
	private View help;
	/**意见反馈*/
	private View feedBack;
	/**联系我们*/
	private View contactUs;
	/**退出登录*/
	private Button logoutBtn;
	private Intent intent;
	private ConnectNet connectNet;
	private String userId;
	private String token;
	private TextView versionCodeView;
	private CheckSoftMgr csm;
	/**
	 * Codes 0 and 1 belong to logout and 2 and 3 to the version check, matching the arguments
	 * passed to accessNetwork; code 1 has no case, so a failed logout leaves the screen unchanged.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if(msg.obj != null){
					JSONObject response = (JSONObject) msg.obj;
					getJsonData(response);
					// Resets the shared AppConstant.APP_OPEN flag before the login screen starts.
					AppConstant.APP_OPEN = false;
					intent = new Intent(SetActivity.this,LoginActivity.class);
					// setFlags replaces any flags already on the intent; CLEAR_TOP removes
					// activities above an existing LoginActivity in the back stack.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					finish();
				}
				break;
				
			case 2:
				MyLog.e(tag,  "检查更新成功");
				// The dialog started in updateAppVersion is closed on both success and failure.
				ProgressDialog.stopProgressDialog();
				if(msg.obj != null){
					JSONObject response = (JSONObject) msg.obj;
					MyLog.e(tag, "response  " + response.toString());
					getAppVersionData(response);
				}
				
				break;
			case 3:
				ProgressDialog.stopProgressDialog();
				MyLog.e(tag,  "检查更新失败");
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set);
		context = SetActivity.this;
		initView();
	}
	
	/**
	 * 初始化控件
	 */
	public void initView(){
		includeView = findViewById(R.id.activity_set_common_title);
		includeTitleView = (TextView) includeView
				.findViewById(R.id.common_title_text);
		includeTitleView.setText("设置");
		includeBackImg = (ImageView) findViewById(R.id.common_left_img);
		includeBackImg.setVisibility(View.VISIBLE);
		includeBackImg.setOnClickListener(this);
		
		msgNotification = findViewById(R.id.activity_set_message_notification);
		msgNotification.setOnClickListener(this);
		versionUpdate = findViewById(R.id.activity_set_version_update);
		versionUpdate.setOnClickListener(this);
		
		versionCodeView = (TextView) findViewById(R.id.activity_set_version_code);
		// Shows the same version name that updateAppVersion sends to the server.
		versionCodeView.setText(AppInfor.getVersionName(context));
		
		help = findViewById(R.id.activity_set_help);
		help.setOnClickListener(this);
		feedBack = findViewById(R.id.activity_set_feed_back);
		feedBack.setOnClickListener(this);
		contactUs = findViewById(R.id.activity_set_contact_us);
		contactUs.setOnClickListener(this);
		logoutBtn = (Button)findViewById(R.id.set_log_out);
		logoutBtn.setOnClickListener(this);
	}
	/**
	 * 功能：登出
	 */
	public void logout(){
		/**退出登录接口*/
		String url = UrlConfig.logoutUrl;
		
		

		Map<String, String> params = new HashMap<String, String>();
		/**用户id*/
		userId = (String) SharedPreferencesMgr.getSharedPreferences(
				context, UserInfor.USER_ID, 1,
				UserInfor.DEFAULT_USER_ID);
		params.put("user_id", userId);
		MyLog.e(tag, "userId  " + userId);
		/**用户token*/
		token = (String) SharedPreferencesMgr.getSharedPreferences(context,
				UserInfor.TOKEN, 1,
				UserInfor.DEFAULT_USER_ID);
		MyLog.e(tag, "token loaded");
	
		// A new ConnectNet is created for each request, while the handler field is shared.
		connectNet = new ConnectNet(context);
		connectNet.accessNetwork(1, url, params, handler,
				0, 1);
	}
	/**
	 * 功能：解析json数据
	 * @param jsonObject
	 */
	public void getJsonData(JSONObject jsonObject){
		try {
			// The login flag is written false before any parsing, so it stays false even when the
			// response is malformed.
			SharedPreferencesMgr.setSharedPreferences(context,
					UserInfor.USER_LOGIN, 3, false);

			JSONObject jsonObject1 = jsonObject.getJSONObject("data");
			MyLog.e(tag, "jsonObject1  " + jsonObject1.toString());
			// The id and token returned by logout overwrite the saved ones; a missing key throws
			// and skips the rest of this try block.
			String userId = jsonObject1.getString("user_id");
			SharedPreferencesMgr.setSharedPreferences(context,
					UserInfor.USER_ID, 1, userId);
			MyLog.e(tag, "userId  " + userId);
			String token = jsonObject1.getString("token");
			SharedPreferencesMgr.setSharedPreferences(context,
					UserInfor.TOKEN, 1, token);
			MyLog.e(tag, "token saved");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// 无论返回的数据是否完整，登出都清除本地保存的用户信息
		SharedPreferences sharedPreferences= PreferenceManager.getDefaultSharedPreferences(context);   
		SharedPreferencesMgr.clearPreference(context,sharedPreferences);  
	}
	
	/**
	 * 功能：更新版本
	 */
	public void updateAppVersion(){
		/**更新app版本接口*/
		String url = UrlConfig.getAppVersionUrl;
		
		connectNet = new ConnectNet(context);
		// The progress dialog is paired with this connection and closed in handler case 2 or 3.
		ProgressDialog.startProgressDialog(context, connectNet, url);
		Map<String, String> params = new HashMap<String, String>();
		/**客户端版本号*/
		params.put("version", AppInfor.getVersionName(context));
		MyLog.e(tag, "version  " + AppInfor.getVersionName(context));
		/**类型*/
		params.put("type", "1");
		MyLog.e(tag, "type  1");

		connectNet.accessNetwork(1, url, params, handler,
				2, 3);
	}
	/**
	 * 功能：解析版本信息
	 */
	public void getAppVersionData(JSONObject jsonObject){
		try {
			JSONObject jsonObject1 = jsonObject.getJSONObject("data");
			MyLog.e(tag, "jsonObject1  " + jsonObject1.toString());
			/**是否最新版本，1为最新*/
			int is_latestclientversion = jsonObject1.getInt("is_latestclientversion");
			/**最新版本名称*/
			jsonObject1.getString("latest_clientversionname");
			/**是否强制更新*/
			jsonObject1.getInt("is_compeupgrade");
			/**更新下载地址*/
			String download_url = jsonObject1.getString("download_url");
			/**备注*/
			String release_note = jsonObject1.getString("release_note");
			
			// Only the value 1 means current; any other value, for example 0, offers the download
			// with the release note.
			if(is_latestclientversion == 1){
				Toast.makeText(context, "当前已为最新版本", Toast.LENGTH_SHORT).show();
			}else{
				updateApp(release_note,download_url);
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * 功能：下载更新
	 */
	public void updateApp(String release_note,String download_url) {
		AppSavePath.getFileSavePath(context);
		new MyAlertDialog(
				context,
				R.drawable.zs_64,
				context.getString(R.string.app_update_down_load_title),
				release_note
				) {
			@Override
			public void ok() {
				// The APK is saved in the app save path under the app name plus ".apk"; the
				// success branch below rebuilds that path by joining the same two strings.
				DownLoadFileMgr downLoadFileMgr = new DownLoadFileMgr(
						context,
						AppSavePath.getAppSavePath(context),
						context.getString(R.string.app_name) + ".apk"
				);
				// Connectivity is checked only when the user confirms, so the dialog still shows
				// when offline.
				if(Common.isConnect(context)) {
					downLoadFileMgr.downFile(
							new MyHandler() {

								@Override
								public void success(Message msg) {
									// Builds the same file name and path passed to DownLoadFileMgr
									// so the installer opens the file that was just downloaded.
									String apkName = context.getString(R.string.app_name) + ".apk";
									csm = new CheckSoftMgr(context, apkName);
									File mFile = new File(AppSavePath.getAppSavePath(context)
											+ context.getString(R.string.app_name) + ".apk");
									csm.installApk(mFile);
								}

								@Override
								public void failed(Message msg) {
									Toast.makeText(context,
											"下载失败！", Toast.LENGTH_LONG)
											.show();
								}

								// Nothing happens when not connected or when the download
								// completes; installing happens in success and the error toast in
								// failed.
								@Override
								public void notConnect(Message msg) {
								}

								@Override
								public void complete(Message msg) {
								}
							},
							context.getString(R.string.app_update_down_load_title),
							context.getString(R.string.app_update_downing),
							false, download_url, true);
				}else {
					Toast.makeText(context, "当前无网络，请检查网络设置！",
							Toast.LENGTH_LONG).show();
				}
			}

			// Choosing the later button does nothing here.
			@Override
			public void Cancel() {
			}
		}.showConfirmation(context.getString(R.string.download),context.getString(R.string.later));
	}
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.common_left_img:
			finish();
			break;
		case R.id.activity_set_message_notification:
			Toast.makeText(context, "消息通知", Toast.LENGTH_SHORT).show();
			intent = new Intent(SetActivity.this,MessageNoticeSetActivity.class);
			startActivity(intent);
			break;
		case R.id.activity_set_version_update:
			// Opens no page; the result comes back through handler case 2 or 3.
			updateAppVersion();
			break;
		case R.id.activity_set_help:
			Toast.makeText(context, "帮助", Toast.LENGTH_SHORT).show();
			intent = new Intent(SetActivity.this,WebViewActivity.class);
			// Help and contact-us both reuse WebViewActivity and differ only in the url and title
			// extras.
			intent.putExtra("url", UrlConfig.getHelpUrl);
			intent.putExtra("title", "帮助");
			startActivity(intent);
			break;
		case R.id.activity_set_feed_back:
			Toast.makeText(context, "意见反馈", Toast.LENGTH_SHORT).show();
			intent = new Intent(SetActivity.this,FeedBackActivity.class);
			startActivity(intent);
			break;
		case R.id.activity_set_contact_us:
			Toast.makeText(context, "关于我们", Toast.LENGTH_SHORT).show();
			intent = new Intent(SetActivity.this,WebViewActivity.class);
			intent.putExtra("url", UrlConfig.getAboutUsUrl);
			intent.putExtra("title", "关于我们");
			startActivity(intent);
			break;
		case R.id.set_log_out:
			Toast.makeText(context, "退出登录", Toast.LENGTH_SHORT).show();
			// The screen leaves only when the logout request returns a non-null result in handler
			// case 0.
			logout();
			break;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		/** 统计页面 */
		MyLog.e("umeng", "统计onResume： " + tag);

	}

	@Override
	protected void onPause() {
		super.onPause();
		/** 统计页面 */
		MyLog.e("umeng", "统计onPause： " + tag);

	}
}

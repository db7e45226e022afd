/*
 * Logs a user in with phone number and password, stores the returned profile, and opens the main
 * screen. A login click checks the input, and login() posts the fields through ConnectNet, which
 * reports back on the activity's Handler with what set to 0 or 1. On 0, getJsonData copies the
 * "data" object into UserInfor. On 1 with arg1 equal to AUTHING_DATA_ILLEGAL, getAuthJsonData
 * saves a partial profile and the authentication screen opens. The number field is written by the
 * click and read by the Handler, so it must be set before login() runs.
 */
package com.hp.sunshinedoctorapp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.hp.common.MD5PasswordMgr;
import com.hp.config.AppConstant;
import com.hp.config.UrlConfig;
import com.hp.config.UserInfor;
import com.hp.http.ConnectNet;
import com.hp.log.MyLog;
import com.hp.utils.PhoneInfor;
import com.hp.utils.PhoneNumberUtils;
import com.hp.utils.ProgressDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity implements View.OnClickListener {
	private String tag = "LoginActivity";
	private TextView forgetPassword;
	private Button logBtn;
	// 标题栏
	private TextView includeTitleView;
	private ImageView includeBackImg;
	private Button includeRightBtn;
	private View includeView;
	private EditText phoneEdit;
	private EditText passwordEdit;
	private Context context;
	private Intent intent;
	private ConnectNet connectNet;
	/**
	 * Trimmed phone text from the last login click; the Handler saves it as the logged-in number
	 * when the response arrives.
	 */
	private String number;
	private String password;
	private String userId;
	private String token;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// msg.what: 0 登录成功，1 登录失败
			switch (msg.what) {
			case 0:
				ProgressDialog.stopProgressDialog();
				// 返回的用户信息不完整时不算登录成功
				if (msg.obj != null && getJsonData((JSONObject) msg.obj)) {
					// The login flag is set only after every profile field parsed; a failed parse
					// may still have saved the fields read before the missing key.
					UserInfor.setIsLogined(context, true);
					UserInfor.setNumber(context, number);
					intent = new Intent(LoginActivity.this, MainActivity.class);
					// CLEAR_TOP removes screens above an existing MainActivity, and finish() drops
					// this screen so back does not return to it.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					LoginActivity.this.finish();
				}
				break;
			case 1:
				ProgressDialog.stopProgressDialog();
				if (msg.obj != null) {
					JSONObject response = (JSONObject) msg.obj;
					// arg1 carries the server status code; only AUTHING_DATA_ILLEGAL is acted on,
					// and other failure codes only close the dialog here.
					switch (msg.arg1) {
					case UserInfor.AUTHING_DATA_ILLEGAL:
						getAuthJsonData(response);
						intent = new Intent(LoginActivity.this, AuthenticateDataActivity.class);
						startActivity(intent);
						break;

					default:
						break;
					}

				}
				break;
			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// ADJUST_PAN pans the window so the focused field stays above the keyboard instead of
		// resizing the layout.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		setContentView(R.layout.activity_login);
		context = this;
		this.initView();
	}

	public void initView() {
		includeView = findViewById(R.id.activity_log_common_title);
		includeTitleView = (TextView) includeView.findViewById(R.id.common_title_text);
		includeTitleView.setText("登录");
		
		includeRightBtn = (Button)findViewById(R.id.common_right_btn);
		includeRightBtn.setText("快速注册");
		includeRightBtn.setVisibility(View.VISIBLE);
		// The activity is the listener for every clickable view, and onClick dispatches by view
		// id.
		includeRightBtn.setOnClickListener(this);
		
		phoneEdit = (EditText) findViewById(R.id.activity_log_phoneNumber);
		passwordEdit = (EditText) findViewById(R.id.activity_log_password);
		logBtn = (Button) findViewById(R.id.activity_log_btn);
		logBtn.setOnClickListener(this);
		forgetPassword = (TextView) findViewById(R.id.activity_log_forget_password);
		forgetPassword.setOnClickListener(this);
	}

	// 登录
	public void login() {
		String url1 = UrlConfig.userLoginUrl;
		connectNet = new ConnectNet(context);
		// Both Handler branches stop this dialog, whatever the outcome.
		ProgressDialog.startProgressDialog(context, connectNet, url1);
		// 参数集合
		Map<String, String> map = new HashMap<String, String>();
		map.put("user_account", number);
		MyLog.e(tag, "user_account  " + number);
		// Only the MD5 hash of the trimmed password is sent.
		map.put("password", MD5PasswordMgr.MD5(password));
		map.put("channel_id", "");
		MyLog.e(tag, "channel_id  " );
		map.put("imei", PhoneInfor.getIMEI(context));
		MyLog.e(tag, "imei  " +PhoneInfor.getIMEI(context));
		// The 0 and 1 after the handler are the what codes the Handler switches on for success and
		// failure.
		connectNet.accessNetwork(1, url1, map, handler, 0, 1);
	}
	
	/**
	 * getString throws when a key is missing, so the method returns false; for example, with "job"
	 * absent, id, password, name, token and head URL are already stored but title, hospital and
	 * department are not.
	 */
	public boolean getJsonData(JSONObject response) {
		try {
			JSONObject jsonObject2 = response.getJSONObject("data");
			UserInfor.setUserId(context, jsonObject2.getString("user_id"));
			UserInfor.setPassword(context, jsonObject2.getString("user_password"));
			UserInfor.setName(context, jsonObject2.getString("nick_name"));
			UserInfor.setToken(context, jsonObject2.getString("token"));
			UserInfor.setHeadUrl(context, jsonObject2.getString("head_icon_url"));
			UserInfor.setTitle(context, jsonObject2.getString("job"));
			UserInfor.setHos(context, jsonObject2.getString("hospital"));
			UserInfor.setDept(context, jsonObject2.getString("departm"));
			return true;
		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}
	}
	
	/**
	 * Same pattern for the account still under review: it adds the work card URL and office phone
	 * and skips password and head icon; on a parse error it returns normally, so the caller opens
	 * the authentication screen anyway.
	 */
	public void getAuthJsonData(JSONObject response) {
		try {
			JSONObject jsonObject2 = response.getJSONObject("data");
			UserInfor.setUserId(context, jsonObject2.getString("user_id"));
			UserInfor.setName(context, jsonObject2.getString("nick_name"));
			UserInfor.setToken(context, jsonObject2.getString("token"));
			UserInfor.setTitle(context, jsonObject2.getString("job"));
			UserInfor.setHos(context, jsonObject2.getString("hospital"));
			UserInfor.setDept(context, jsonObject2.getString("departm"));
			UserInfor.setWorkCardUrl(context, jsonObject2.getString("auth_pic"));
			UserInfor.setDeptNumber(context, jsonObject2.getString("office_phone"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_log_forget_password:
			Toast.makeText(context, "忘记密码", Toast.LENGTH_SHORT).show();
			intent = new Intent(LoginActivity.this, RetrievePasswordActivity.class);
			startActivity(intent);
			break;
		case R.id.activity_log_btn:
			number = phoneEdit.getText().toString().trim();
			MyLog.e(tag, "phone  " + number);
			password = passwordEdit.getText().toString().trim();
			MyLog.e(tag, "userId  " + userId);
			if (null != number) {
				// An invalid number shows a toast, and break skips the request.
				boolean phoneNumFlag = PhoneNumberUtils.checkMobileNumber(number);
				if (phoneNumFlag == false) {
					Toast.makeText(context, "联系电话输入有误，请重新输入！", Toast.LENGTH_SHORT).show();
					break;
				}
			}

			// Length is checked after trimming, so "  abc12 " becomes five characters and is
			// rejected.
			if (null != password && password.length() < 6) {
				Toast.makeText(context, "密码不能少于6位", Toast.LENGTH_SHORT).show();
				break;
			}
			this.login();
			break;
		case R.id.common_left_img:
			this.finish();
			break;
		case R.id.common_right_btn:
			Toast.makeText(context, "快速注册", Toast.LENGTH_SHORT).show();
			intent = new Intent(LoginActivity.this, RegisterActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Returns at once when the platform already holds a valid session with a user id; otherwise it
	 * registers toast callbacks and requests the user profile through showUser.
	 */
	private void authorize(Platform plat) {
		if (plat != null) {
			if (plat.isValid()) {
				String userId = plat.getDb().getUserId();
				if (userId != null) {
					MyLog.e(tag, "是否已完成授权 userId："+userId);
					return;
				} 
			} 
			plat.setPlatformActionListener(new PlatformActionListener() {
				@Override
				public void onError(Platform arg0, int arg1, Throwable arg2) {
					Toast.makeText(context, "授权错误", Toast.LENGTH_SHORT).show();
				}
				@Override
				public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
					Toast.makeText(context, "授权完成", Toast.LENGTH_SHORT).show();
					
				}
				@Override
				public void onCancel(Platform arg0, int arg1) {
					Toast.makeText(context, "取消授权", Toast.LENGTH_SHORT).show();		
					}
			});
			// true不使用SSO授权，false使用SSO授权
			plat.SSOSetting(false);
			// 获取用户资料
			plat.showUser(null);
		}
	} 
	
	/**
	 * Time of the last back press that showed the hint; starting at 0 makes the first press always
	 * show it.
	 */
	private long mExitTime = 0;

	// 两次返回间隔不超过2秒则退出
	@Override
	public void onBackPressed() {
		// Example: a press at 10000 ms records the time; a press at 11500 gives 1500, not above
		// 2000, so the app exits; a press at 12500 would show the hint again and reset the time.
		if ((System.currentTimeMillis() - mExitTime) > 2000) {
			Toast.makeText(context, "再按一次退出程序", Toast.LENGTH_SHORT).show();
			mExitTime = System.currentTimeMillis();
		} else {
			// The open flag is cleared before the process is killed, since nothing runs after
			// that.
			AppConstant.APP_OPEN = false;
			exitProgrames();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Analytics is told first so its session data is kept, the launcher is brought to front, then
	 * the process is killed, so later lifecycle callbacks such as onDestroy do not run.
	 */
	public void exitProgrames() {
		MobclickAgent.onKillProcess(this);
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
		android.os.Process.killProcess(android.os.Process.myPid());// 完全退出应用
	}

	// 友盟
	@Override
	protected void onResume() {
		super.onResume();
		// onResume and onPause calls to the analytics agent must be paired to time the page
		// session.
		MobclickAgent.onResume(this);
	}

	// 友盟
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}

/*
 * Resets a forgotten password by SMS code and then signs the user in. A tap on the code button
 * checks the phone number and posts a code request; the handler starts a 60-second countdown on
 * that button when the request succeeds and stops it on failure. A tap on the login button checks
 * the phone, the code and both password fields in turn, then posts the MD5 of the new password
 * with the code and the device IMEI. On success the handler stores the returned user data through
 * UserInfor and opens MainActivity; the fields number, password and verifyCode carry input from
 * onClick to the request methods.
 */
package com.hp.sunshinedoctorapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.hp.common.MD5PasswordMgr;
import com.hp.config.AppConstant;
import com.hp.config.UrlConfig;
import com.hp.config.UserInfor;
import com.hp.http.ConnectNet;
import com.hp.log.MyLog;
import com.hp.utils.PhoneInfor;
import com.hp.utils.PhoneNumberUtils;
import com.hp.utils.ProgressDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RetrievePasswordActivity extends Activity implements View.OnClickListener {
	
	private Context context;
	/**公共标题*/
	private View includeView;
	/**标题*/
	private TextView includeTitleView;
	/**返回*/
	private ImageView includeBackImg;
	/**手机号码*/
	private EditText phoneEdit;
	/**验证码*/
	private EditText verificationCodeEdit;
	/**获取验证码*/
	private Button getVerificationCodeBtn;
	/**密码设置*/
	private EditText newPaswordEdit;
	/**确认密码*/
	private EditText confirmPasswordEdit;
	/**登录*/
	private Button logBtn;
	/**网络链接类*/
	private ConnectNet connectNet;
	/**电话号码*/
	private String number;
	/**登录密码*/
	private String password;
	/**验证码*/
	private String verifyCode;
	/**确认密码*/
	private String confirmPassword;
	/**获取验证码上计时*/
	private TimeCount timeCount;

	private static String tag = "RetrievePasswordActivity";
	private String userId;
	private String token;
	private Intent intent;
	
	/**
	 * Receives the results of both network requests: codes 2 and 3 come from requestVerifyCode and
	 * codes 0 and 1 from login, matching the last two arguments given to accessNetwork.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2:
				MyLog.e(tag,  "验证成功");
				if(msg.obj != null){
					JSONObject response = (JSONObject) msg.obj;
					MyLog.e(tag, "response: " + response);
					// The countdown starts only once the server accepts the request, so a failed
					// request never locks the button.
					countTimeVerifyCode();
				}
				break;
			case 3:
				MyLog.e(tag,  "验证失败");
				// If a countdown from an earlier request is running, this resets the button text
				// and makes it clickable again.
				stopTimeCount();
				break;
			case 0:
				MyLog.e(tag,  "密码修改成功 登录");
				ProgressDialog.stopProgressDialog();
				// With a null result the progress dialog closes but the screen stays open.
				if(msg.obj != null){
					JSONObject jsonObject = (JSONObject) msg.obj;
					MyLog.e(tag, "msg.obj：" + jsonObject.toString());
					// Stores the user data before MainActivity starts so the next screen can read
					// it; a malformed response is only logged by getJsonData, and navigation still
					// happens.
					getJsonData(jsonObject);
					
					intent = new Intent(RetrievePasswordActivity.this, MainActivity.class);
					// CLEAR_TOP removes activities above an existing MainActivity in the back
					// stack instead of stacking a new one on top.
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					finish();
				}
				break;
			case 1:
				ProgressDialog.stopProgressDialog();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		setContentView(R.layout.activity_retrieve_password);
		intent = getIntent();
		// These extras only seed the fields; onClick overwrites number and password from the input
		// boxes before any request is sent.
		number = intent.getStringExtra("number");
		password = intent.getStringExtra("password");
		
		if(getIntent() == null){
			MyLog.e(tag, "getIntent() = null");
		}
		if(intent == null){
			MyLog.e(tag, "intent = null");
		}
		if(intent.getStringExtra("number") == null){
			MyLog.e(tag, "number = null");
		}else{
			MyLog.e(tag, "number "+intent.getStringExtra("number") );
		}
		
		
		
		context = RetrievePasswordActivity.this;
		connectNet = new ConnectNet(context);
		initView();
	}

	/**
	 * 初始化控件
	 */
	public void initView() {
		includeView = findViewById(R.id.activity_retrieve_password_common_title);
		includeTitleView = (TextView) includeView
				.findViewById(R.id.common_title_text);
		includeTitleView.setText("忘记密码");
		includeBackImg = (ImageView) findViewById(R.id.common_left_img);
		includeBackImg.setVisibility(View.VISIBLE);
		includeBackImg.setOnClickListener(this);

		phoneEdit = (EditText) findViewById(R.id.activity_retrieve_password_phoneNumber);
		verificationCodeEdit = (EditText) findViewById(R.id.activity_retrieve_password_verification_code);
		getVerificationCodeBtn = (Button) findViewById(R.id.activity_retrieve_password_get_verification_code);
		getVerificationCodeBtn.setOnClickListener(this);
		newPaswordEdit = (EditText) findViewById(R.id.activity_retrieve_password_setEdit);
		confirmPasswordEdit = (EditText) findViewById(R.id.activity_retrieve_password_confirmEdit);
		logBtn = (Button) findViewById(R.id.activity_retrieve_password_logBtn);
		logBtn.setOnClickListener(this);
	}

	/**
	 * 获取手机验证码
	 */
	public void requestVerifyCode() {

		/**获取验证码接口*/
		String url = UrlConfig.getVertifyCodeUrl;
		
		Map<String, String> params = new HashMap<String, String>();
		/**用户账号*/
		params.put("user_account", number);
		/**短信验证码类型*/
		params.put("type", String.valueOf(AppConstant.SMS_VERIFY_CODE_LOG));
		
		// The last two numbers are the message codes the handler reads: 2 for a successful
		// request, 3 for a failed one.
		connectNet.accessNetwork(1, url, params, handler,
				2, 3);

	}

	/**
	 * 功能：验证码计时
	 */
	public void countTimeVerifyCode() {
		// 计时器
		stopTimeCount();
		// Runs 60000 ms in total with a tick every 1000 ms, so the button counts down from about
		// 59 seconds to 1 before onFinish.
		timeCount = new TimeCount(60000, 1000);
		timeCount.start();
	}

	/**
	 * 登录
	 */
	public void login() {
		/**重置密码接口*/
		String url = UrlConfig.resetPasswordUrl;
		
		
		// The dialog is closed by handler case 0 or 1, whichever the request returns.
		ProgressDialog.startProgressDialog(context, connectNet, url);

		Map<String, String> params = new HashMap<String, String>();
		/**手机号*/
		params.put("user_account", number);
		/**MD5加密后的密码*/
		params.put("password",MD5PasswordMgr.MD5(password));
		MyLog.e(tag, "已加密 password");
		/**验证码*/
		params.put("user_match", verifyCode);
		/**设备凭据*/
        params.put("imei", PhoneInfor.getIMEI(context));
        MyLog.e(tag, "imei  " + PhoneInfor.getIMEI(context));

		
		// Result codes 0 and 1 route to the handler branches that close the dialog and, on
		// success, sign in.
		connectNet.accessNetwork(1, url, params, handler,
				0, 1);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.common_left_img:
			finish();
			break;
		case R.id.activity_retrieve_password_get_verification_code:
			// The trimmed number is saved to the field that requestVerifyCode sends.
			number = phoneEdit.getText().toString().trim();
			if (PhoneNumberUtils.checkMobileNumber(number) == false) {
				Toast.makeText(context, "电话号码错误", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(context, "获取短信验证码", Toast.LENGTH_SHORT).show();
				requestVerifyCode();
			}
			break;
		case R.id.activity_retrieve_password_logBtn:
			/**电话号码*/
			number = phoneEdit.getText().toString().trim();
			// Checks run in the order phone, code, password, confirmation, match; the first that
			// fails shows its toast and nothing is sent. Because every value is trimmed, an input
			// of only spaces counts as empty.
			if (PhoneNumberUtils.checkMobileNumber(number) == false) {
				Toast.makeText(context, "电话号码错误", Toast.LENGTH_SHORT).show();
			} else {// 验证码
				verifyCode = verificationCodeEdit.getText().toString().trim();
				if (TextUtils.isEmpty(verifyCode)) {
					Toast.makeText(context, "请输入验证码", Toast.LENGTH_SHORT).show();
				} else {// 密码
					/**登录密码*/
					password = newPaswordEdit.getText().toString().trim();
					if (TextUtils.isEmpty(password)) {
						Toast.makeText(context, "请输入密码", Toast.LENGTH_SHORT).show();

					} else {// 确认密码
						confirmPassword = confirmPasswordEdit.getText().toString().trim();
						if (TextUtils.isEmpty(confirmPassword)) {
							Toast.makeText(context, "请再次确认密码", Toast.LENGTH_SHORT).show();

						} else if (!password.equals(confirmPassword)) {
							Toast.makeText(context, "两次密码输入不一致", Toast.LENGTH_SHORT).show();

						} else {
							Toast.makeText(context, "登录", Toast.LENGTH_SHORT).show();
							login();
						}

					}
				}
			}

			break;
		}

	}

	/**
	 * 存储登录返回的用户信息
	 * @param jsonObject
	 */
	public void getJsonData(JSONObject jsonObject) {
		try {
			

			JSONObject jsonObject2 = jsonObject.getJSONObject("data");
			MyLog.e(tag, "jsonObject2  " + jsonObject2.toString());
			/**用户id*/
			UserInfor.setUserId(context, jsonObject2.getString("user_id"));
			/**用户token*/
			UserInfor.setToken(context, jsonObject2.getString("token"));
			/**昵称*/
			UserInfor.setName(context, jsonObject2.getString("nick_name"));
			/**头像链接*/
			UserInfor.setHeadUrl(context, jsonObject2.getString("head_icon_url"));
			/**手机号*/
			UserInfor.setNumber(context, number);
			/**是否登录*/
			UserInfor.setIsLogined(context, true);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void onStop() {
		super.onStop();
		MyLog.e(tag, "onStop");

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the countdown so no further ticks update the button after the activity is
		// destroyed.
		stopTimeCount();
		MyLog.e(tag, "onDestroy");
	}
	/**
	 * 功能：停止计时
	 */
	public void stopTimeCount(){
		if (timeCount != null) {
			// Calling onFinish directly resets the button text and clickability at once, since
			// cancel alone does not invoke onFinish.
			timeCount.onFinish();
			timeCount.cancel();
			timeCount = null;
		}
	}

	/**
	 * 功能：获取验证码计时
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval); // 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() { // 计时完毕时触发
			MyLog.e(tag, "TimeCount onFinish");
			getVerificationCodeBtn.setText("重新验证");
			getVerificationCodeBtn.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) { // 计时过程显示
			MyLog.e(tag, "TimeCount onTick");
			getVerificationCodeBtn.setClickable(false);
			// Integer division truncates; for example, 59850 ms left shows "59秒".
			getVerificationCodeBtn.setText(millisUntilFinished / 1000 + "秒");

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

/*
 * Signs up a new account by phone number. It reuses the retrieve-password layout, with the
 * invite-code field made visible. The get-code button checks the number and asks the server for an
 * SMS code; a reply under code 2 starts a 60-second countdown on that button. The register button
 * checks every field in turn and sends the sign-up request; a reply under code 0 saves the user id
 * and token and opens AuthenticateDataActivity. Failure replies with UserInfor.ALREADY_REGISTERED
 * send the user to LoginActivity if authentication data was already submitted, and to
 * AuthenticateDataActivity if not.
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

/**
 * All requests and button clicks lead into the one handler and onClick defined below, and they
 * share the number, password and timer fields.
 */
public class RegisterActivity extends Activity implements View.OnClickListener {
	private static String tag = "RegisterActivity";
	private Context context;
	private ConnectNet connectNet;
	
	private View includeView;
	private TextView includeTitleView;
	private ImageView includeBackImg;

	private EditText phoneEdit, verificationCodeEdit, newPaswordEdit,
			confirmPasswordEdit,invateCodeEdit;
	
	private Button getVerificationCodeBtn, logBtn;
	
	private Intent intent;
	private TimeCount timeCount;
	/**
	 * Starts as the launching intent's "number" extra, and is replaced by the phone field's text
	 * on every button click.
	 */
	private String number;
	private String confirmPassword,password,invateCode;
	private String userId;
	private String verifyCode;
	private String token;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

		setContentView(R.layout.activity_retrieve_password);
		intent = getIntent();
		number = intent.getStringExtra("number");
		// Starts as the launching intent's extra; register only sends the value read from the
		// new-password field in onClick.
		password = intent.getStringExtra("password");
		if (getIntent() == null) {
			MyLog.e(tag, "getIntent() = null");
		}

		if (intent == null) {
			MyLog.e(tag, "intent = null");
		}

		if (intent.getStringExtra("number") == null) {
			MyLog.e(tag, "number = null");
		} else {
			MyLog.e(tag, "number " + intent.getStringExtra("number"));
		}

		context = this;
		connectNet = new ConnectNet(context);
		initView();

	}

	public void initView(){

		includeView = findViewById(R.id.activity_retrieve_password_common_title);
		includeTitleView = (TextView) includeView.findViewById(R.id.common_title_text);
		includeTitleView.setText("注册");
		includeBackImg = (ImageView) findViewById(R.id.common_left_img);
		includeBackImg.setVisibility(View.VISIBLE);
		includeBackImg.setOnClickListener(this);
		
		phoneEdit = (EditText) findViewById(R.id.activity_retrieve_password_phoneNumber);
		verificationCodeEdit = (EditText) findViewById(R.id.activity_retrieve_password_verification_code);
		getVerificationCodeBtn = (Button) findViewById(R.id.activity_retrieve_password_get_verification_code);
		getVerificationCodeBtn.setOnClickListener(this);
		
		newPaswordEdit = (EditText) findViewById(R.id.activity_retrieve_password_setEdit);
		confirmPasswordEdit = (EditText) findViewById(R.id.activity_retrieve_password_confirmEdit);
		invateCodeEdit = (EditText) findViewById(R.id.activity_retrieve_invateCode);
		invateCodeEdit.setVisibility(View.VISIBLE);
		
		
		logBtn = (Button) findViewById(R.id.activity_retrieve_password_logBtn);
		logBtn.setOnClickListener(this);
		logBtn.setText("注册");
	}

	/**
	 * Sends the number from the last get-code click with the register SMS type. Replies come back
	 * under code 2 on success and code 3 on failure.
	 */
	public void requestVerifyCode() {
		String url = UrlConfig.getVertifyCodeUrl;
		Map<String, String> params = new HashMap<String, String>();
		params.put("user_account", number);
		params.put("type",
				String.valueOf(AppConstant.SMS_VERIFY_CODE_REGISTER));
	   
		connectNet.accessNetwork(1, url, params, handler, 2, 3);

	}

	public void countTimeVerifyCode() {
		// Stopping first means a repeated success cannot leave two timers writing to the same
		// button.
		stopTimeCount();
		// Runs for 60000 ms and ticks each 1000 ms, so when 45000 ms remain the button reads 45秒.
		timeCount = new TimeCount(60000, 1000);
		timeCount.start();
	}

	public void register(){
		String url = UrlConfig.registerUrl;

		
		// The dialog is stopped in handler cases 0 and 1, the codes this request replies under.
		ProgressDialog.startProgressDialog(context, connectNet, url);
		Map<String, String> params = new HashMap<String, String>();
		params.put("user_account",number);
		// Only the value returned by MD5PasswordMgr.MD5 is sent, not the password as typed.
		params.put("password", MD5PasswordMgr.MD5(password));
		params.put("user_match", verifyCode);
		params.put("invit_code",invateCode);
		// channel_id is always sent as an empty string.
		params.put("channel_id","");
		MyLog.e(tag, "channel_id  ");
		// PhoneInfor.getIMEI is called once for the request and again for the log line.
		params.put("imei",PhoneInfor.getIMEI(context));
		MyLog.e(tag, "imei  "+ PhoneInfor.getIMEI(context));
		
		connectNet.accessNetwork(1, url, params, handler, 0, 1);
		
		
	}
	/**
	 * Codes 0 and 1 are the register request's success and failure. Codes 2 and 3 are the
	 * verification-code request's success and failure.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				ProgressDialog.stopProgressDialog();
				if (msg.obj != null) {
					JSONObject jsonObject = (JSONObject) msg.obj;
					// The next screen opens even when getJsonData fails to parse the reply,
					// because it catches the exception itself.
					getJsonData(jsonObject);
			
						intent = new Intent(RegisterActivity.this, AuthenticateDataActivity.class);
						startActivity(intent);
						finish();
					
				}
				break;
			case 1:
				ProgressDialog.stopProgressDialog();

				// Any other failure code only closes the dialog and leaves the user on this
				// screen.
				if (msg.arg1 == UserInfor.ALREADY_REGISTERED) {
					
					if (UserInfor.getIsSubmitAuthenticate(context)) {
						intent = new Intent(RegisterActivity.this, LoginActivity.class);
						// CLEAR_TOP takes the user back to an existing LoginActivity in the task
						// rather than stacking a new one; the matching branch in case 3 does not
						// add it.
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					} else {
						intent = new Intent(RegisterActivity.this,AuthenticateDataActivity.class);
					}
					
					startActivity(intent);
					finish();
				}
				break;
			case 2:
				MyLog.e(tag, "验证成功");
				if (msg.obj != null) {
					JSONObject response = (JSONObject) msg.obj;
					MyLog.e(tag, "response: " + response);
					Toast.makeText(context, "获取短信验证码", Toast.LENGTH_SHORT)
							.show();
					countTimeVerifyCode();
				}
				break;
			case 3:
				MyLog.e(tag, "验证失败");
				// The countdown is reset so the button can be pressed again right away.
				stopTimeCount();
				if (msg.arg1 == UserInfor.ALREADY_REGISTERED) {
					
					if (UserInfor.getIsSubmitAuthenticate(context)) {
						intent = new Intent(RegisterActivity.this, LoginActivity.class);
					} else {
						intent = new Intent(RegisterActivity.this,AuthenticateDataActivity.class);
					}
					
					startActivity(intent);
					finish();
				}
				break;
			}
		}

	};

	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			MyLog.e(tag, "TimeCount onFinish");
			getVerificationCodeBtn.setText("重新验证");
			getVerificationCodeBtn.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示

			MyLog.e(tag, "TimeCount onTick");
			// The button is made unclickable again on every tick, so it stays blocked until
			// onFinish makes it clickable.
			getVerificationCodeBtn.setClickable(false);
			getVerificationCodeBtn.setText(millisUntilFinished / 1000 + "秒");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.common_left_img:
			finish();
			break;
		case R.id.activity_retrieve_password_get_verification_code:
			number = phoneEdit.getText().toString().trim();
			// The number is saved into the field before it is checked, so requestVerifyCode reads
			// it.
			if (!PhoneNumberUtils.checkMobileNumber(number)) {
				Toast.makeText(context, "电话号码错误", Toast.LENGTH_SHORT).show();
			} else {
				requestVerifyCode();
			}
			break;
		case R.id.activity_retrieve_password_logBtn:
			// Checks run in order: phone number, code, password, confirmation, and then whether
			// the two passwords match. The first check that fails shows its toast and stops; the
			// invite code is read but may be empty.
			number = phoneEdit.getText().toString().trim();
			if (!PhoneNumberUtils.checkMobileNumber(number)) {
				Toast.makeText(context, "电话号码错误", Toast.LENGTH_SHORT).show();

			} else {
				verifyCode = verificationCodeEdit.getText().toString().trim();
				if (TextUtils.isEmpty(verifyCode)) {
					Toast.makeText(context, "请输入验证码", Toast.LENGTH_SHORT).show();
				} else {
					password = newPaswordEdit.getText().toString().trim();
					if (TextUtils.isEmpty(password)) {
						Toast.makeText(context, "请输入密码", Toast.LENGTH_SHORT)
								.show();
					} else {
						confirmPassword = confirmPasswordEdit.getText().toString().trim();
						if (TextUtils.isEmpty(confirmPassword)) {
							Toast.makeText(context, "请再次确认密码",
									Toast.LENGTH_SHORT).show();
						}else{
							if (!password.equals(confirmPassword)) {
								Toast.makeText(context, "两次密码输入不一致",
										Toast.LENGTH_SHORT).show();
							}else{
								invateCode = invateCodeEdit.getText().toString().trim();
						
								Toast.makeText(context, "注册", Toast.LENGTH_SHORT)
								.show();
								register();
							}
							
						}
					}
				}

			}
			
			break;
			
		default:
			break;
		}
	}

	
	/**
	 * Saves data.user_id and data.token through UserInfor. If either key is missing, the exception
	 * is printed; user_id may already have been saved by then.
	 */
	public void getJsonData(JSONObject jsonObject) {
		try {
			JSONObject jsonObject2 = jsonObject.getJSONObject("data");
			MyLog.e(tag, "jsonObject2  " + jsonObject2.toString());
			
			UserInfor.setUserId(context, jsonObject2.getString("user_id"));
			UserInfor.setToken(context, jsonObject2.getString("token"));
			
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
		// Stopping the timer here keeps its callbacks from changing the button after the activity
		// is gone.
		stopTimeCount();
		MyLog.e(tag, "onDestroy");
	}

	/**
	 * CountDownTimer.cancel does not call onFinish, so it is called here by hand to set the
	 * button's text back and make it clickable. Clearing the field lets the next countdown create
	 * a new timer.
	 */
	public void stopTimeCount() {
		if (timeCount != null) {
			timeCount.onFinish();
			timeCount.cancel();
			timeCount = null;
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		MyLog.e("umeng", "统计onResume： " +tag);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MyLog.e("umeng", "统计onPause： " +tag);
	}
	
}

/*
 * Lets the user enter and confirm a new password, checks the two entries locally, and sends a
 * hashed copy to the reset-password URL through ConnectNet. onClick fills the password fields
 * before sendNewPassword reads them. The handler given to ConnectNet shows a toast and closes the
 * screen when it gets a message whose what is 0.
 */
package com.hp.sunshinedoctorapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.hp.common.MD5PasswordMgr;
import com.hp.config.UrlConfig;
import com.hp.http.ConnectNet;
import com.hp.log.MyLog;

import java.util.HashMap;
import java.util.Map;

public class SetNewPasswordActivity extends Activity implements View.OnClickListener{

	private Intent intent;
	private Context context;
	private View includeView;
	private TextView includeTitleView;//页面title
	private ImageView includeBackImg;
	
	private EditText newPaswordEdit;
	private EditText confirmPasswordEdit;
	private Button saveBtn;
	
	/**
	 * Both are filled from the trimmed edit texts on each save click. Until the first click,
	 * password holds nothing for sendNewPassword to use.
	 */
	private String password;
	private String surePassword;
	private String userId;
	private ConnectNet connectNet;
	private static String tag = "SetNewPasswordActivity";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_new_password);
		context = this;
		initView();
	}
	/**
	 * Must run after setContentView in onCreate, because every lookup searches the inflated
	 * layout. The back image is looked up in the whole activity view, not inside includeView.
	 */
	public void initView(){
		includeView = findViewById(R.id.activity_new_password_common_title);
		includeTitleView = (TextView)includeView.findViewById(R.id.common_title_text);
		includeTitleView.setText("设置新密码");
		
		includeBackImg = (ImageView)findViewById(R.id.common_left_img);
		includeBackImg.setOnClickListener(this);
		
		newPaswordEdit = (EditText)findViewById(R.id.activity_new_password_newEdit);
		confirmPasswordEdit = (EditText)findViewById(R.id.activity_new_password_confirmEdit);
		saveBtn = (Button)findViewById(R.id.activity_new_password_save);
		saveBtn.setOnClickListener(this);
	}
	/**
	 * Receives result messages from ConnectNet. Only what == 0 is acted on; any other value is
	 * dropped and the screen stays open.
	 */
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Toast.makeText(context, "新密码设置成功", Toast.LENGTH_SHORT).show();
				finish();
				break;

			default:
				break;
			}
		}
	};
	
	public void sendNewPassword(){
		String url = UrlConfig.resetPasswordUrl; 
		Map<String, String> params = new HashMap<String, String>();
		// Only the newPassword key is sent, and it holds the value returned by MD5PasswordMgr.MD5,
		// not the typed text.
		params.put("newPassword", MD5PasswordMgr.MD5(password));

		connectNet = new ConnectNet(context);
		// The handler is passed along so the network result reaches handleMessage above.
		connectNet.accessNetwork(1, url, params, handler, 0, 1);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_new_password_save:
			MyLog.e(tag, "点击按钮，上传新密码");
			password = newPaswordEdit.getText().toString().trim();
			surePassword = confirmPasswordEdit.getText().toString().trim();
			// The branches are tested in order, so one click shows at most one toast. For example,
			// password "abc" with an empty confirm field passes the first two tests and shows the
			// confirm prompt. " abc " and "abc" match after trim and are sent.
			if (!password.equals("")&&password.equals(surePassword)) {
				sendNewPassword();
			}else if(password.equals("")){
				Toast.makeText(context, "请输入密码", Toast.LENGTH_SHORT).show();
			}else if(surePassword.equals("")){
				Toast.makeText(context, "请确认密码", Toast.LENGTH_SHORT).show();
			}else if(!password.equals(surePassword)){
				Toast.makeText(context, "两次密码输入不一致", Toast.LENGTH_SHORT).show();
			}
			break;
		// The back image in the shared title closes the screen without sending anything.
		case R.id.common_left_img:
			finish();
			break;

		default:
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
	@Override
	protected void onDestroy() {
		super.onDestroy();
		MyLog.e(tag, "onDestroy");
	}
}

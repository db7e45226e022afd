/*
 * Shows the signed-in user's income and the bank card it is paid to. Two server requests start
 * from onCreate: the income reply fills the amount labels and keeps a detail link, and the bank
 * card reply fills the card label and caches the card in UserInfor. Both replies come back through
 * the one Handler, which tells them apart by message code. onResume redraws the card label from
 * that cache, so a card changed in MyBankCardActivity shows up when the user comes back.
 */
package com.hp.sunshinedoctorapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.hp.config.UrlConfig;
import com.hp.config.UserInfor;
import com.hp.http.ConnectNet;
import com.hp.log.MyLog;
import com.hp.utils.DigitalProcessUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Clicks on the back arrow, the detail row and the bank card row all arrive at this activity's
 * onClick.
 */
public class MyIncomeActivity extends Activity implements View.OnClickListener {
	private static String tag = "MyBankCardActivity";
	private Context context;
	private ConnectNet connectNet;
	
	private View includeView;
	private TextView includeTitleView;
	private ImageView includeBackImg;
	private Button includeRightBtn;
	
	private TextView monthView;
	private TextView moneyView;
	private TextView realIncome;

	
	private View incomeDetailLayout;
	
	private TextView bankCardView;
	private View myBankCradLayout;
	
	private ArrayList<String> banksList;
	private String nameStr, date;
	private String bankNameStr;
	private String bankNumberStr;
	private boolean enable = false;
	/**
	 * Becomes true once a bank name and card number have both been shown, whether they came from
	 * the cache or from the server.
	 */
	private boolean isGetBank;
	/**
	 * Detail page address taken from the income reply; it stays null until that reply has been
	 * parsed.
	 */
	private String url;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_income);
		MyLog.e(tag, "onCreate");
		context = this;
		connectNet = new ConnectNet(context);
		isGetBank = false;
		
		initView();

	}
	
	public void initView(){

		includeView = findViewById(R.id.activity_my_income_common_title);
		includeTitleView = (TextView) includeView.findViewById(R.id.common_title_text);
		includeTitleView.setText("我的收入");
		includeBackImg = (ImageView) findViewById(R.id.common_left_img);
		includeBackImg.setVisibility(View.VISIBLE);
		includeBackImg.setOnClickListener(this);
		
		incomeDetailLayout = findViewById(R.id.activity_my_income_detailLayout);
		incomeDetailLayout.setOnClickListener(this);

		monthView = (TextView) findViewById(R.id.activity_my_income_month);
		moneyView = (TextView) findViewById(R.id.activity_my_income_money);
		realIncome = (TextView) findViewById(R.id.activity_my_income_real_income);
		bankCardView = (TextView) findViewById(R.id.activity_my_income_bank_card);
		myBankCradLayout = findViewById(R.id.activity_my_income_bank_card_layout);
		myBankCradLayout.setOnClickListener(this);
		
		// Both requests run on every creation, because onCreate sets isGetBank to false just
		// before it calls initView and onResume has not run yet.
		getIncomeIndor();
		if(!isGetBank){
			
			getBankCardIndor();
		}	
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MyLog.e("umeng", "统计onResume： " +tag);
	    // These are the values getBankInforJson saved, so coming back to this screen shows the
	    // latest card without asking the server again.
	    bankNameStr = UserInfor.getBankCardName(context);
		bankNumberStr = UserInfor.getBankCardNumber(context);
		
		MyLog.e(tag, "cardNameStr: " + bankNameStr);
		MyLog.e(tag, "cardNumberStr: " + bankNumberStr);
		
		MyLog.e(tag, "TextUtils.isEmpty(bankNameStr): " + TextUtils.isEmpty(bankNameStr));
		MyLog.e(tag, "TextUtils.isEmpty(bankNumberStr): " + TextUtils.isEmpty(bankNumberStr));
		if (!TextUtils.isEmpty(bankNameStr)&& !TextUtils.isEmpty(bankNumberStr)) {
			isGetBank = true;
			// Only the last four characters are shown, so a card number ending in 6789 is shown as
			// name（尾号6789）.
			int start = bankNumberStr.length() - 4;
			bankCardView.setText(bankNameStr + "（尾号"
					+ bankNumberStr.substring(start) + "）");
		}
	}

	public void setViewEdit(boolean editable) {
		if (editable) {
			includeRightBtn.setText("完成");
		} else {
			includeRightBtn.setText("编辑");

		}
	}
	
	public void getIncomeIndor() {
		String url = UrlConfig.getIncomeDetailUrl;
		Map<String, String> params = new HashMap<String, String>();
		// The last two arguments match the message codes the handler switches on; code 0 carries
		// this reply, and the handler has no case for 1.
		connectNet.accessNetwork(1, url, params, handler, 0, 1);
		
	}
	
	public void getBankCardIndor() {
		String url = UrlConfig.getBankCardInforUrl;
		Map<String, String> params = new HashMap<String, String>();
		// Replies come back under code 2; the handler has no case for 3, so those messages are
		// ignored.
		connectNet.accessNetwork(1, url, params, handler, 2, 3);
		
	}
	
	/**
	 * Created on the UI thread while the activity is being built, so handleMessage runs there and
	 * can update the views directly.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (msg.obj != null) {

					JSONObject response = (JSONObject) msg.obj;
					MyLog.e(tag, "response  " + response.toString());
					try {
						JSONObject jsonObject = response.getJSONObject("data");
						
						// The link is saved before the amounts are parsed, so if a later key is
						// missing the detail row still works while the labels keep their old text.
						url = jsonObject.getString("url");
						// The formatted number is turned into a String by appending it to ""
						// before it goes into the label.
						moneyView.setText(DigitalProcessUtil.doubleTwoProcess(jsonObject.getDouble("amount"), 2)+"");
						realIncome.setText(DigitalProcessUtil.doubleTwoProcess(jsonObject.getDouble("final_amount"), 2)+"");
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
				break;
			case 2:
				// After this block the case runs on into default, which only breaks.
				if (msg.obj != null) {
					JSONObject response = (JSONObject) msg.obj;
					MyLog.e(tag, "response  " + response.toString());
					getBankInforJson(response);
				}
			default:
				break;
			}
		}
	};				
			
	/**
	 * Reads account_name, bank_name and card_number from the reply's data object. The label and
	 * the cache are updated only when the name and the number are both non-empty, so an empty
	 * reply leaves whatever onResume showed in place. Any JSONException is printed, and the rest
	 * of the parsing is skipped.
	 */
	public void getBankInforJson(JSONObject jsonObject){
		try {
			
			JSONObject jsonObject1 = jsonObject.getJSONObject("data");
			MyLog.e(tag, "jsonObject1  " + jsonObject1.toString());
			nameStr = jsonObject1.getString("account_name");
			bankNameStr = jsonObject1.getString("bank_name");
			bankNumberStr = jsonObject1.getString("card_number");
			
			MyLog.e(tag, "cardNameStr: " + bankNameStr);
			MyLog.e(tag, "cardNumberStr: " + bankNumberStr);
			MyLog.e(tag, "TextUtils.isEmpty(bankNameStr): " + TextUtils.isEmpty(bankNameStr));
			MyLog.e(tag, "TextUtils.isEmpty(bankNumberStr): " + TextUtils.isEmpty(bankNumberStr));
			if (!TextUtils.isEmpty(bankNameStr)&& !TextUtils.isEmpty(bankNumberStr)) {
				isGetBank = true;
				int start = bankNumberStr.length() - 4;
				bankCardView.setText(bankNameStr + "（尾号"
						+ bankNumberStr.substring(start) + "）");
				// The card name and number are written before deposit is read, so if deposit is
				// missing the label and these two values are still updated.
				UserInfor.setBankCardName(context, bankNameStr);
				UserInfor.setBankCardNumber(context, bankNumberStr);
				UserInfor.setBankCardDeposit(context, jsonObject1.getString("deposit"));
			}
					
				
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
			
		case R.id.activity_my_income_detailLayout:
			MyLog.e(tag, "TextUtils.isEmpty(url): " + TextUtils.isEmpty(url));
			// Taps that come before the income reply has been parsed, or after a reply with an
			// empty link, do nothing.
			if (!TextUtils.isEmpty(url)) {
				Intent intent = new Intent(context, WebViewActivity.class);
				intent.putExtra("url", url);
				intent.putExtra("title", "收入详情");
				startActivity(intent);
			}
			
			break;
		case R.id.activity_my_income_bank_card_layout:
			// This screen does not wait for a result from MyBankCardActivity; the card label is
			// redrawn in onResume when the user comes back.
			Intent intent = new Intent(MyIncomeActivity.this, MyBankCardActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
		MyLog.e("umeng", "统计onPause： " +tag);
	}
	

	@Override
	protected void onDestroy() {
		super.onDestroy();
		MyLog.e(tag, "onDestroy");
	}

	/**
	 * Sleeps for five seconds on a background thread and returns null; none of its other callbacks
	 * do anything.
	 */
	class MainFrameTask extends AsyncTask<Integer, String, Integer> {
		private Context context = null;

		public MainFrameTask(Context context) {
			this.context = context;
		}

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected void onCancelled() {

			super.onCancelled();
		}

		@Override
		protected Integer doInBackground(Integer... params) {
			try {
				Thread.sleep(5000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Integer result) {

		}

	}

}

/*
 * Shows and edits a bank card record: a bank picked from a spinner, a deposit text and a card
 * number, plus the holder name read from UserInfor. initView fills the form from locally stored
 * values, then getBankCardIndor fetches the server copy, which getBankInforJson writes over the
 * form. One button toggles between viewing and editing. In edit mode it validates the input, then
 * either leaves edit mode when nothing changed or posts the new values through
 * updateBankCardInfor. The shared handler routes both replies, and a successful update copies the
 * new values into the saved fields and back into UserInfor.
 */
package com.hp.sunshinedoctorapp;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.hp.config.UrlConfig;
import com.hp.config.UserInfor;
import com.hp.http.ConnectNet;
import com.hp.log.MyLog;
import com.hp.utils.ProgressDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyBankCardActivity extends Activity implements View.OnClickListener
{
	private static String tag = "MyBankCardActivity";
	private Context context;
	private ConnectNet connectNet;
	// 头部布局
	private View includeView;
	private Button includeRightBtn;
	private TextView includeTitleView;
	private ImageView includeBackImg;

	private EditText cardNameEdit;
	private Spinner spinner;
	private EditText depositEdit;
	private EditText cardNumberEdit;
	private Button bankBtn;

	private ArrayList<String> banksList;
	private ArrayAdapter<String> adapter;
	/**
	 * cardNumberStr, depositStr and bankPosition hold the last saved values. onClick compares new
	 * entries against them to skip an update when nothing changed.
	 */
	private String cardNumberStr;
	private String depositStr;
	private String nameStr;
	/**
	 * Bank currently picked in the spinner. The selection listener keeps it in sync, and
	 * updateBankCardInfor sends it.
	 */
	private String bankName;
	private int bankPosition;
	/**
	 * newDeposit, newBankNumber and newBankPosition hold the entries being saved until the update
	 * reply arrives, when case 2 promotes them to the saved fields.
	 */
	private String newDeposit;
	private String newBankNumber;
	private int newBankPosition;
	// 编辑按钮是否是编辑状态
	private boolean enable = false;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_bank_card);
		MyLog.e(tag, "onCreate");

		context = this;
		connectNet = new ConnectNet(context);

		initView();
		getBankCardIndor();
	}

	public void initView()
	{
		includeView = findViewById(R.id.activity_my_back_card_common_title);
		includeTitleView = (TextView) includeView.findViewById(R.id.common_title_text);
		includeTitleView.setText("我的银行卡");
		includeBackImg = (ImageView) findViewById(R.id.common_left_img);
		includeBackImg.setVisibility(View.VISIBLE);
		includeBackImg.setOnClickListener(this);

		cardNameEdit = (EditText) findViewById(R.id.activity_my_back_card_name);
		// The holder name comes from stored user data, and updateBankCardInfor sends this value
		// rather than the text in cardNameEdit.
		nameStr = UserInfor.getName(context);
		MyLog.e(tag, "nameStr  " + nameStr);
		if (!TextUtils.isEmpty(nameStr))
		{
			cardNameEdit.setText(nameStr);
		}

		bankName = UserInfor.getBankCardName(context);

		spinner = (Spinner) findViewById(R.id.activity_my_back_card_select);
		String[] types = getResources().getStringArray(R.array.banks);
		banksList = new ArrayList<String>();
		// If no entry equals the stored bank name, bankPosition keeps its default 0, which the
		// save check rejects as no bank selected.
		for (int i = 0; i < types.length; i++)
		{
			banksList.add(types[i]);
			if (types[i].equals(bankName))
			{
				bankPosition = i;
			}
		}

		adapter = new ArrayAdapter<String>(context, R.layout.spinner_style, android.R.id.text1, banksList);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		spinner.setSelection(bankPosition);
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
			{
				bankName = banksList.get(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent)
			{

			}
		});

		depositEdit = (EditText) findViewById(R.id.activity_my_back_card_deposit);
		depositStr = UserInfor.getBankCardDeposit(context);
		MyLog.e(tag, "depositStr  " + depositStr);
		// A stored value that is the text "null" is treated like an empty one, so the field is not
		// filled with that word.
		if (!TextUtils.isEmpty(depositStr) && !depositStr.equals("null"))
		{
			depositEdit.setText(depositStr);
		}

		cardNumberEdit = (EditText) findViewById(R.id.activity_my_back_card_number);
		cardNumberStr = UserInfor.getBankCardNumber(context);
		MyLog.e(tag, "cardNumberStr  " + cardNumberStr);
		if (!TextUtils.isEmpty(cardNumberStr) && !cardNumberStr.equals("null"))
		{
			cardNumberEdit.setText(cardNumberStr);
		}

		bankBtn = (Button) findViewById(R.id.activity_my_bank_card_save);
		bankBtn.setOnClickListener(this);
		enable = false;
		setViewEdit(enable);
	}

	public void setViewEdit(boolean editable)
	{
		if (editable)
		{
			bankBtn.setText("保存");
		} else
		{
			bankBtn.setText("编辑");
		}
		// Only the spinner, card number and deposit are toggled; the name field stays as the
		// layout sets it.
		spinner.setEnabled(editable);
		cardNumberEdit.setEnabled(editable);
		depositEdit.setEnabled(editable);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.common_left_img:
			finish();
			break;
		case R.id.activity_my_bank_card_save:
			MyLog.e(tag, "enable: " + enable);
			if (enable)
			{
				newBankNumber = cardNumberEdit.getText().toString().trim();
				newDeposit = depositEdit.getText().toString().trim();
				// Position 0 of the bank list is rejected below, so the first array entry can
				// never be saved.
				newBankPosition = spinner.getSelectedItemPosition();
				// The checks run in order and report only the first problem. For example, a
				// 9-digit card number fails the length check once bank and deposit pass, while
				// "1234567890" passes it.
				if (newBankPosition == 0)
				{
					Toast.makeText(context, "请选择银行", Toast.LENGTH_SHORT).show();
				} else if (TextUtils.isEmpty(newDeposit))
				{
					Toast.makeText(context, "请填写开户行信息", Toast.LENGTH_SHORT).show();
				} else if (newBankNumber.length() < 10)
				{
					Toast.makeText(context, "请填写正确的银行卡号", Toast.LENGTH_SHORT).show();
				} else
				{
					MyLog.e(tag, "tempBankNumber: " + newBankNumber);
					MyLog.e(tag, "cardNumberStr: " + cardNumberStr);
					MyLog.e(tag, "depositStr: " + depositStr);
					// When all three values equal the saved ones, no request is made and the form
					// simply returns to view mode.
					if (cardNumberStr.equals(newBankNumber) && depositStr.equals(newDeposit) && bankPosition == newBankPosition)
					{
						enable = false;
						setViewEdit(false);
					} else
					{
						MyLog.e(tag, "更新银行卡");
						// The form stays editable until the reply arrives; only case 2 leaves edit
						// mode.
						updateBankCardInfor();
					}
				}
			} else
			{
				enable = true;
				setViewEdit(true);
			}
			break;
		default:
			break;
		}
	}

	public void getBankCardIndor()
	{
		String url = UrlConfig.getBankCardInforUrl;
		// The progress dialog opened here is closed by handler case 0 or 1, whichever answers this
		// request.
		ProgressDialog.startProgressDialog(context, connectNet, url);
		Map<String, String> params = new HashMap<String, String>();
		connectNet.accessNetwork(1, url, params, handler, 0, 1);
	}

	public void updateBankCardInfor()
	{
		String url = UrlConfig.updateBankCardInforUrl;
		ProgressDialog.startProgressDialog(context, connectNet, url);
		Map<String, String> params = new HashMap<String, String>();
		params.put("account_name", nameStr);
		params.put("bank_name", bankName);
		params.put("card_number", newBankNumber);
		params.put("deposit", newDeposit);
		// Update replies use codes 2 and 3, so the shared handler can tell them apart from the
		// fetch replies on 0 and 1.
		connectNet.accessNetwork(1, url, params, handler, 2, 3);
	}

	private Handler handler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case 0:
				ProgressDialog.stopProgressDialog();
				MyLog.e(tag, "获取银行卡信息成功");
				if (msg.obj != null)
				{
					JSONObject response = (JSONObject) msg.obj;
					MyLog.e(tag, "response  " + response.toString());
					getBankInforJson(response);
				}
				break;
			case 1:
				ProgressDialog.stopProgressDialog();
				MyLog.e(tag, "获取银行卡信息失败");
				if (msg.obj != null)
				{
					JSONObject response = (JSONObject) msg.obj;
					MyLog.e(tag, "response  " + response.toString());
				}
				break;
			case 2:
				ProgressDialog.stopProgressDialog();
				// Success changes state only when a response object is attached; without one, the
				// dialog closes and the form stays in edit mode.
				if (msg.obj != null)
				{
					JSONObject response = (JSONObject) msg.obj;
					MyLog.e(tag, "response  " + response.toString());
					// Promotes the sent values to the saved fields, so a later save with the same
					// input counts as unchanged, then persists them.
					cardNumberStr = newBankNumber;
					depositStr = newDeposit;
					bankPosition = newBankPosition;
					UserInfor.setBankCardName(context, bankName);
					UserInfor.setBankCardNumber(context, cardNumberStr);
					UserInfor.setBankCardDeposit(context, depositStr);
					enable = false;
					setViewEdit(enable);
					Toast.makeText(context, "银行卡信息修改成功", Toast.LENGTH_SHORT).show();
				}
				break;
			case 3:
				ProgressDialog.stopProgressDialog();
				if (msg.obj != null)
				{
					JSONObject response = (JSONObject) msg.obj;
					MyLog.e(tag, "response  " + response.toString());
				}
				// The failure toast shows whether or not a body came back, and enable stays true
				// so the user can retry.
				Toast.makeText(context, "修改失败", Toast.LENGTH_SHORT).show();
				break;

			default:
				break;
			}
		}
	};

	public void getBankInforJson(JSONObject jsonObject)
	{
		try
		{
			JSONObject jsonObject1 = jsonObject.getJSONObject("data");
			MyLog.e(tag, "jsonObject1  " + jsonObject1.toString());
			// 还没有绑定银行卡时各项可能是null：持卡人仍是页面显示的姓名，卡号和开户行按空处理
			nameStr = jsonObject1.isNull("account_name") ? nameStr : jsonObject1.getString("account_name");
			// bank_name has no null check. If the key is missing, the JSONException skips every
			// later assignment and the form keeps its earlier text.
			bankName = jsonObject1.getString("bank_name");
			cardNumberStr = jsonObject1.isNull("card_number") ? "" : jsonObject1.getString("card_number");
			depositStr = jsonObject1.isNull("deposit") ? "" : jsonObject1.getString("deposit");
			// A name that is not in the list leaves bankPosition and the spinner where initView
			// put them.
			for (int i = 0; i < banksList.size(); i++)
			{
				if (bankName.equals(banksList.get(i)))
				{
					bankPosition = i;
					spinner.setSelection(i);
					break;
				}
			}
			// The edit texts are set unconditionally, so a reply with null card fields clears the
			// locally stored values that initView showed.
			cardNumberEdit.setText(cardNumberStr);
			depositEdit.setText(depositStr);
		} catch (JSONException e)
		{
			e.printStackTrace();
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
	}

}

/*
 * Shows one patient's electronic medical record: the header fields come from a serialized
 * MedicalRecordModel in the launching intent, or only a case id is taken when that extra is
 * absent, and the visit list is fetched from the server. onCreate reads the intent, initView
 * builds the views and binds an adapter to the shared docRecordModels list, and getMedicalDetail
 * then posts the request. The reply arrives on the handler as message 0. The handler parses it
 * into that same list and refreshes the adapter and the list height. Tapping a visit opens
 * VisitRecordDetailActivity with that visit's model.
 */
package com.hp.sunshinedoctorapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.hp.adapter.AddDocRecordAdapter;
import com.hp.adapter.DocRecordModel;
import com.hp.config.UrlConfig;
import com.hp.http.ConnectNet;
import com.hp.log.MyLog;
import com.hp.model.MedicalRecordModel;
import com.hp.utils.SetListViewHeight;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ElectronicMedicalDetailActivity extends Activity implements View.OnClickListener {

	private String tag = "ElectronicMedicalDetailActivity";
	// 通用标题
	private View includeView;
	private TextView includeTitleView;
	private ImageView includeBackImg;
	private Button includeRightBtn;

	private EditText nameEdit;
	private TextView sexView;
	private EditText ageEdit;
	private EditText callEdit;
	// 就诊记录列表
	private ListView listView;

	private Context context;
	private Intent intent;
	private ConnectNet connectNet;
	private int caseId;
	private int age;
	/**
	 * Stays -1 when no model is passed, so initView leaves strSex empty; only 1 maps to 男 and 0 to
	 * 女.
	 */
	private int sexFlag = -1;
	private String strName = "";
	private String strSex = "";
	private String userId;

	// 电子病历
	private MedicalRecordModel medicalRecordModel;
	// 就诊记录
	private List<DocRecordModel> docRecordModels;
	private DocRecordModel model;
	private AddDocRecordAdapter docRecordAdapter;

	/**
	 * Created on the thread that runs the activity, so the handler can touch the views; it acts
	 * only on what 0 with a JSONObject in obj, and getJsonData must fill the list before
	 * setListAdapter notifies the adapter.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (msg.obj != null) {
					JSONObject response = (JSONObject) msg.obj;
					MyLog.e(tag, "response  " + response.toString());
					getJsonData(response);
					setListAdapter();
				}
				break;
			}
		};
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_medical_record_detail);
		context = this;
		connectNet = new ConnectNet(context);
		Intent intent = getIntent();
		// Without the "medical" extra only caseId is read, defaulting to 0, so the name stays "",
		// sex -1 and age 0, and the header shows a bare title, an empty sex field and age "0".
		if (intent.getSerializableExtra("medical") == null) {
			caseId = intent.getIntExtra("caseId", 0);
			MyLog.e(tag, "caseId  " + caseId);
		} else {
			medicalRecordModel = (MedicalRecordModel) intent
					.getSerializableExtra("medical");
			caseId = medicalRecordModel.getMedicalId();
			strName = medicalRecordModel.getPatientName();
			sexFlag = medicalRecordModel.getPatientSex();
			age = medicalRecordModel.getPatientAge();
			MyLog.e(tag, "name  " + strName);
			MyLog.e(tag, "sex  " + sexFlag);
			MyLog.e(tag, "age  " + age);
		}

		// initView has to run before getMedicalDetail because the reply handler writes into
		// docRecordModels and docRecordAdapter, which initView creates.
		initView();
		getMedicalDetail();
	}

	public void initView() {
		// 通用标题
		includeView = findViewById(R.id.activity_medical_record_detail_common_back);
		includeTitleView = (TextView) includeView
				.findViewById(R.id.common_title_text);
		// With no model passed strName is "", so the title is just the suffix.
		includeTitleView.setText(strName + "的电子病历");
		includeBackImg = (ImageView) findViewById(R.id.common_left_img);
		includeBackImg.setImageResource(R.drawable.back);
		includeBackImg.setVisibility(View.VISIBLE);
		includeBackImg.setOnClickListener(this);

		nameEdit = (EditText) findViewById(R.id.activity_medical_record_detail_name);
		nameEdit.setText(strName);
		sexView = (TextView) findViewById(R.id.activity_medical_record_detail_sexView);
		if (sexFlag == 1) {
			strSex = "男";
		} else if (sexFlag == 0) {
			strSex = "女";
		}
		sexView.setText(strSex);
		ageEdit = (EditText) findViewById(R.id.activity_medical_record_detail_age);
		ageEdit.setText(age + "");
		listView = (ListView) findViewById(R.id.activity_medical_record_detail_list);
		docRecordModels = new ArrayList<DocRecordModel>();
		docRecordAdapter = new AddDocRecordAdapter(context, docRecordModels);
		listView.setAdapter(docRecordAdapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view,
					int position, long arg3) {
				Intent intent = new Intent(context,
						VisitRecordDetailActivity.class);
				// No header views are added to the list, so position indexes docRecordModels
				// directly.
				intent.putExtra("visitModel", docRecordModels.get(position));
				startActivity(intent);
			}
		});
	}

	/**
	 * 请求网络
	 */
	public void getMedicalDetail() {
		// Sends the fixed values 1 for p and 8 for ps together with the case id, and asks
		// ConnectNet to report back through the handler with codes 0 and 1.
		String url = UrlConfig.getMedicalCaseDetailUrl;
		Map<String, String> params = new HashMap<String, String>();
		params.put("p", String.valueOf(1));
		params.put("ps", String.valueOf(8));
		params.put("case_id", String.valueOf(caseId));
		MyLog.e(tag, "caseId  " + caseId);
		connectNet.accessNetwork(1, url, params, handler, 0, 1);
	}

	/**
	 * 获取Json数据
	 * 
	 * @param jsonObject
	 */
	public void getJsonData(JSONObject jsonObject) {
		MyLog.e(tag, "getJsonData  ");
		// The list is the adapter's backing list, so it is emptied in place; assigning a new list
		// here would leave the adapter showing the old one.
		if (docRecordModels != null && docRecordModels.size() != 0) {
			docRecordModels.clear();
			MyLog.e(tag, "docRecordModels.clear()");
		}
		MyLog.e(tag, "docRecordModels.size: " + docRecordModels.size());
		// Reads data.list and maps visit_id, visit_hospital, visit_subject and visit_time into
		// each model; a JSONException ends the loop, so entries parsed before the bad one stay and
		// are still shown, e.g. if the third entry lacks visit_time, two visits appear.
		try {
			JSONObject jsonObject1 = jsonObject.getJSONObject("data");
			MyLog.e(tag, "jsonObject1  " + jsonObject1.toString());
			JSONArray jsonArray = jsonObject1.getJSONArray("list");
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject2 = (JSONObject) jsonArray.opt(i);
				MyLog.e(tag, "jsonObject2  " + jsonObject2.toString());
				model = new DocRecordModel();
				model.setId(jsonObject2.getInt("visit_id"));
				model.setHos(jsonObject2.getString("visit_hospital"));
				model.setDept(jsonObject2.getString("visit_subject"));
				model.setTime(jsonObject2.getString("visit_time"));
				docRecordModels.add(model);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			MyLog.e(tag, "JSONException  " + e.getMessage());
		}

	}

	/**
	 * 设置ListView
	 */
	public void setListAdapter() {
		// Called only from the handler after getJsonData, so the adapter and the list height are
		// refreshed from the newly filled list.
		docRecordAdapter.notifyDataSetChanged();
		SetListViewHeight.setListViewHeightBasedOnChildren(listView);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The back image in the shared title bar closes the activity.
		case R.id.common_left_img:
			finish();
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onResume and onPause only write a log line under the "umeng" tag.
		MyLog.e("umeng", "统计onResume： " + tag);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MyLog.e("umeng", "统计onPause： " + tag);
	}
}

/*
 * Shows one appointment's details and lets the user turn a reminder on or off and choose how far
 * ahead it fires. onCreate fills fields from a serialized "appoint" extra, or takes only an
 * "appointId" extra, and then initView renders them and requests the full detail from the server.
 * The what=0 reply re-renders everything, sets the toggle and spinner to the server's reminder
 * state and then sets isPrepared. Only after that do toggle and spinner changes send the settings
 * back (what=2), and that reply schedules or cancels a local alarm from startTime and the chosen
 * lead time.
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
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.hp.config.UrlConfig;
import com.hp.http.ConnectNet;
import com.hp.log.MyLog;
import com.hp.model.MedicalRecordModel;
import com.hp.model.MyAppointRecordModel;
import com.hp.utils.MyAlarmManager;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AppointRecordDetailActivity extends Activity implements
	View.OnClickListener
{
    /**
     * Used as the tag for every log call on this screen.
     */
    private String tag = "AppointRecordDetailActivity";
    
    private Context context;
    private View includeView;
    private TextView includeTitle;
    private ImageView includeLeftImg;
    private TextView patientNameView;
    private TextView appointTimeView;
    private TextView diseaseDescriptionView;

    private View medicalView;
    private TextView medicalNameView;
    private TextView medicalSexAgeView;
    private ToggleButton appointToggle;
    private Spinner spinner;
    /**
     * Reminder labels from R.array.titles; their order must match timeType, because both are
     * indexed by remindPosition.
     */
    private String[] types;
    
    private ConnectNet connectNet;
    
    /**
     * False until the detail request reports back; it keeps the server's own reminder state from
     * being sent back while the UI is being filled.
     */
    private boolean isPrepared;
    /**
     * Stays -1 when the screen is opened with neither a model nor an "appointId" int extra.
     */
    private int appointId;
    private String patientName;    
    private String medicalSex;
    private String patientSex;
    /**
     * 1 is shown as 男, and any other value as 女.
     */
    private int sexFlag;
    private int patientAge;
    private String appointTime;
    private String diseaseDescription;
    
    private MyAppointRecordModel appointModel;
    private MedicalRecordModel medicalRecordModel;
    private String medicalRecord;
    private int medicalId;
    
    /**
     * 1 means on and 0 means off; sent unchanged as is_remind.
     */
    private int isRemind;
    private int remindPosition; // 提醒方式在下拉框中的位置，上传时加1作为remind_type
    /**
     * Lead times in milliseconds, indexed like types; for example, index 3 is 24*60*60*1000 =
     * 86,400,000.
     */
    private long[] timeType;
    /**
     * Start of the appointment in epoch milliseconds, parsed from order_date in the detail reply;
     * it stays 0 until that reply is handled.
     */
    private long startTime;
    
    private Handler handler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                // Reply to getAppointDetail.
                case 0:
                    if (msg.obj != null)
                    {
                        JSONObject response = (JSONObject) msg.obj;
                        MyLog.e(tag, "response  " + response.toString());
                        getAppointInforJson(response);
                        // Set only after parsing, so the setChecked call made while parsing does
                        // not trigger sendAppointRemind.
                        isPrepared = true;
                    }
                    break;
                // The detail request's other message code; it also sets isPrepared, so later edits
                // are still sent.
                case 1:
                    isPrepared = true;
                    break;
                // Reply to sendAppointRemind; the alarm changes only when the reply has a body,
                // and it follows the isRemind value current at that moment.
                case 2:
                    if (msg.obj != null)
                    {
                        JSONObject response = (JSONObject) msg.obj;
                        MyLog.e(tag, "response  " + response.toString());
                        if (isRemind == 1)
                        {
                            // When the screen was opened with only an id, a minimal model that
                            // carries that id is built so the alarm has an appointment to refer
                            // to.
                            if (appointModel == null)
                            {
                                appointModel = new MyAppointRecordModel();
                                appointModel.setAppointId(appointId);
                            }
                            // Example: remindPosition 1 passes a lead time of 30*60*1000 =
                            // 1,800,000 ms together with the parsed startTime.
                            MyAlarmManager.setAlarm(context, startTime, timeType[remindPosition], appointModel);
                        }
                        else
                        {
                            MyAlarmManager.cancelAlarm(context, appointId);
                        }
                    }
                    break;
            }
        }
    };
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.appoint_record_detail);
        context = this;
        connectNet = new ConnectNet(context);
        
        // Loaded before initView, which builds the spinner adapter from it.
        types = getResources().getStringArray(R.array.titles);
        // 与titles对应的提前提醒时间(毫秒)
        timeType = new long[] {15 * 60 * 1000L, 30 * 60 * 1000L, 60 * 60 * 1000L, 24 * 60 * 60 * 1000L};
        
        if (getIntent() != null)
        {
            appointModel = (MyAppointRecordModel) getIntent()
                    .getSerializableExtra("appoint");
            if (appointModel == null)
            {
                MyLog.e(tag, "appointModel == null");
                // With only an id, the name, sex, age, time and description fields stay unset
                // until the detail reply fills them.
                appointId = getIntent().getIntExtra("appointId", -1);
                MyLog.e(tag, "appointId: " + appointId);
            }
            else
            {
                MyLog.e(tag, "appointModel: " + appointModel.toString());
                MyLog.e(tag,
                        "appointId: " + appointModel.getAppointId());
                appointId = appointModel.getAppointId();
                patientName = appointModel.getPatientName();
                sexFlag = appointModel.getPatientSex();
                if (sexFlag == 1)
                {
                    patientSex = "男";
                }
                else
                {
                    patientSex = "女";
                }
                patientAge = appointModel.getPatientAge();
                // Joins date and time with a space here; the detail reply later replaces this with
                // order_date alone.
                appointTime = appointModel.getAppointDate() + " "
                        + appointModel.getAppointTime();
                diseaseDescription = appointModel.getAppointContent();
                isRemind = appointModel.getIsRemind();
            }
        }
        
        // Must come after the fields are set, because it renders them and also starts the detail
        // request.
        initView();
    }
    
    /**
     * 初始化布局
     */
    public void initView()
    {
        includeView = findViewById(R.id.appoint_detail_common_title);
        includeTitle = (TextView) includeView
                .findViewById(R.id.common_title_text);
        includeTitle.setText("预约详情");
        
        includeLeftImg = (ImageView) includeView
                .findViewById(R.id.common_left_img);
        includeLeftImg.setVisibility(View.VISIBLE);
        includeLeftImg.setImageResource(R.drawable.back);
        includeLeftImg.setOnClickListener(this);
        patientNameView = (TextView) findViewById(R.id.appoint_detail_name);
        // Rendered as name, then " （", sex, "，", age and "）", using full-width punctuation.
        patientNameView.setText(patientName + " （" + patientSex
                + "，" + patientAge + "）");
        appointTimeView = (TextView) findViewById(R.id.appoint_detail_time);
        appointTimeView.setText(appointTime);
        diseaseDescriptionView = (TextView) findViewById(R.id.appoint_detail_illness);
        diseaseDescriptionView.setText(diseaseDescription);
        
        medicalView = findViewById(R.id.appoint_detail_medicalView);
        medicalView.setOnClickListener(this);
        medicalNameView = (TextView) findViewById(R.id.appoint_detail_record_item_name);
        medicalSexAgeView = (TextView) findViewById(R.id.appoint_detail_record_item_sex_and_age);
        appointToggle = (ToggleButton) findViewById(R.id.appoint_detail_remind);
        // Updates isRemind and the spinner's visibility on every change, but sends to the server
        // only once isPrepared is true.
        appointToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
                {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                            boolean isChecked)
                    {
                        if (isChecked)
                        {
                            isRemind = 1;
                            spinner.setVisibility(View.VISIBLE);
                        }
                        else
                        {
                            isRemind = 0;
                            spinner.setVisibility(View.GONE);
                        }
                        if (isPrepared)
                        {
                            MyLog.e(tag, "appointToggle sendAppointRemind");
                            sendAppointRemind();
                        }
                    }
                });
        spinner = (Spinner) findViewById(R.id.appoint_detail_remind_set);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                context, R.layout.spinner_style, android.R.id.text1, types);
        // The closed spinner uses R.layout.spinner_style, while the open list uses the platform's
        // dropdown item layout.
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
                {
                    @Override
                    public void onItemSelected(AdapterView<?> parent,
                            View view, int position, long id)
                    {
                        // Stored 0-based; sendAppointRemind adds 1 when uploading.
                        remindPosition = position;
                        MyLog.e(tag,
                                "spinner remindPosition: "
                                        + remindPosition);
                        if (isPrepared)
                        {
                            MyLog.e(tag, "spinner sendAppointRemind");
                            sendAppointRemind();
                        }
                    }
                    
                    @Override
                    public void onNothingSelected(AdapterView<?> parent)
                    {
                        MyLog.e(tag, "onNothingSelected");
                    }
                });
        
        getAppointDetail();
    }
    
    public void getAppointDetail()
    {
        String url = UrlConfig.getAppointDetailUrl;
        Map<String, String> params = new HashMap<String, String>();
        params.put("order_id", String.valueOf(appointId));
        // Message codes 0 and 1 are the what values that the handler above dispatches on.
        connectNet.accessNetwork(1, url, params, handler, 0, 1);
    }
    
    public void sendAppointRemind()
    {
        String url = UrlConfig.sendAppointRemindUrl;
        Map<String, String> params = new HashMap<String, String>();
        params.put("order_id", String.valueOf(appointId));
        params.put("is_remind", String.valueOf(isRemind));
        // Example: spinner position 2 is sent as remind_type "3".
        params.put("remind_type", String.valueOf(remindPosition + 1));
        MyLog.e(tag, "is_remind: " + isRemind);
        MyLog.e(tag, "remind_type: " + String.valueOf(remindPosition + 1));
        // The reply comes back as what=2, which updates the local alarm.
        connectNet.accessNetwork(1, url, params, handler, 2, 3);
        
    }
    
    /**
     * 
     * 方法描述：解析预约详情并刷新界面<br>
     * @param jsonObject
     */
    public void getAppointInforJson(JSONObject jsonObject)
    {
        try
        {
            JSONObject jsonObject1 = jsonObject.getJSONObject("data");
            MyLog.e(tag, "jsonObject1  " + jsonObject1.toString());
            
            // Values from the reply overwrite those taken from the intent extra.
            patientName = jsonObject1.getString("order_name");
            sexFlag = jsonObject1.getInt("order_sex");
            if (sexFlag == 1)
            {
                patientSex = "男";
            }
            else
            {
                patientSex = "女";
            }
            patientAge = jsonObject1.getInt("order_age");
            appointTime = jsonObject1.getString("order_date");
            // Reads order_date as "yyyy-MM-dd HH:mm" in the device's default time zone; parsing
            // with a ParsePosition stops after the minutes, so any trailing text is ignored.
            startTime = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(appointTime, new ParsePosition(0)).getTime();
            diseaseDescription = jsonObject1.getString("user_cause");
            isRemind = jsonObject1.getInt("is_remind");
            
            patientNameView.setText(patientName + " （" + patientSex
                    + "，" + patientAge + "）");
            appointTimeView.setText(appointTime);
            diseaseDescriptionView.setText(diseaseDescription);
            // setChecked also fires the toggle listener, which sets visibility again, but it sends
            // nothing because isPrepared is still false here.
            if (isRemind == 1)
            {
                appointToggle.setChecked(true);
                spinner.setVisibility(View.VISIBLE);
            }
            else
            {
                appointToggle.setChecked(false);
                spinner.setVisibility(View.GONE);
            }
            // The server's remind_type is 1-based, so subtracting 1 gives the spinner index; for
            // example, 4 becomes 3, the last entry.
            remindPosition = jsonObject1.getInt("remind_type") - 1;
            // The selection is applied only when reminders are on; otherwise the spinner keeps its
            // old position, while remindPosition still holds the server's value.
            if (appointToggle.isChecked())
            {
                spinner.setSelection(remindPosition);
            }
            
            MyLog.e(tag,
                    "jsonObject1.getInt(case_id): "
                            + jsonObject1.getInt("case_id"));
            // Built from the case_* fields; a case_id of 0 means there is no record, which is
            // checked below and again in onClick.
            medicalRecordModel = new MedicalRecordModel();
            medicalRecordModel.setMedicalId(jsonObject1.getInt("case_id"));
            medicalRecordModel.setPatientName(jsonObject1.getString("case_name"));
            medicalRecordModel.setPatientTitle(jsonObject1
                    .getString("nick_name"));
            medicalRecordModel.setPatientSex(jsonObject1.getInt("case_sex"));
            medicalRecordModel.setPatientAge(jsonObject1.getInt("case_age"));
            
            // When there is no record, the name and sex/age views are left as they were.
            if (medicalRecordModel.getMedicalId() != 0)
            {
                medicalNameView.setText(medicalRecordModel.getPatientName());
                medicalNameView.setVisibility(View.VISIBLE);
                if (medicalRecordModel.getPatientSex() == 1)
                {
                    medicalSex = "男";
                }
                else
                {
                    medicalSex = "女";
                }
                medicalSexAgeView.setText(medicalSex
                        + "，" + medicalRecordModel.getPatientAge());
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }
    
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.appoint_detail_medicalView:
                // Null until a detail reply has been parsed this far.
                if (medicalRecordModel == null
                        || medicalRecordModel.getMedicalId() == 0)
                {
                    Toast.makeText(context, "该用户没有添加病历", Toast.LENGTH_SHORT)
                            .show();
                }
                else
                {
                    Intent intent = new Intent(this,
                            ElectronicMedicalDetailActivity.class);
                    // Handed on under the key "medical".
                    intent.putExtra("medical", medicalRecordModel);
                    startActivity(intent);
                }
                break;
            case R.id.common_left_img:
                // The back icon in the shared title bar closes this screen.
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
        // Logged through MyLog.e, so these entries also go into the buffer that MyLog.saveFile
        // writes.
        MyLog.e("umeng", "统计onResume： " + tag);
    }
    
    @Override
    protected void onPause()
    {
        super.onPause();
        
        MyLog.e("umeng", "统计onPause： " + tag);
    }
    
}

/*
 * Shows one visit record, first with the hospital, department and time carried in the intent's
 * "visitModel", then with the full record fetched from the server, which fills four image grids.
 * onCreate must run initView before setListAdapter, because the adapters are attached to the grids
 * that initView looks up. The network reply comes back to the handler. The handler parses it with
 * getJsonData into the four lists the adapters were built from, then calls updateListAdapter so
 * the grids redraw. Tapping any grid cell records in flag which grid it came from and opens that
 * picture large through PictureProcess.
 */
package com.hp.sunshinedoctorapp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.hp.adapter.AddNetWorkPictureAdapter;
import com.hp.adapter.DocRecordModel;
import com.hp.config.UrlConfig;
import com.hp.http.ConnectNet;
import com.hp.log.MyLog;
import com.hp.utils.PictureProcess;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 就诊记录详情
 */
@SuppressLint("HandlerLeak")
public class VisitRecordDetailActivity extends Activity implements View.OnClickListener {

    private String tag = "VisitRecordDetailActivity";
    private View includeView;
    private TextView includeTitle;
    private ImageView includeLeftImg;

    private Context context;
    private ConnectNet connectNet;
    private EditText hosEdit, deptEdit;
    private TextView timeText;
    private DocRecordModel docRecordModel;
    /**
     * Raw "#"-joined image strings from the response: reports feeds diagnosisImgs, tests feeds
     * testImgs, cts feeds ctImgs and others feeds otherImgs.
     */
    private String hos, dept, time, cts, tests, reports, others;
    private int visitId;
    private int countImg, imgLength;
    private GridView diagnosisGridView, testGridView, ctGridView, otherGridView; // 诊断/报告/CT/其他图片列表
    private List<String> diagnosisImgs, testImgs, ctImgs, otherImgs, // 诊断/报告/CT/其他图片地址
    diagnosisImgsSend, testImgsSend, ctImgsSend, otherImgsSend; // 上传以及从服务器下载下来的图片地址
    private int flag = -1; // 0：diagnosis图片查看，1：test图片查看，2：ct图片查看，3：other图片查看
    private StringBuilder diagnosisImgsUrl, testImgsUrl, ctImgsUrl, otherImgsUrl; // 远程图片地址

    private AddNetWorkPictureAdapter diagnosisAdapter, testAdapter, ctAdapter, otherAdapter;
    private PictureProcess pictureProcess;

    // 网络请求回调
    private Handler handler = new Handler() {
        // Built with no Looper argument, the Handler belongs to the thread that creates the
        // activity, so this runs on the UI thread and may touch views. A null msg.obj is ignored,
        // which leaves the grids empty and keeps the header values taken from the intent.
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 0: // 获取就诊记录详情
                if (msg.obj != null) {
                    JSONObject response = (JSONObject) msg.obj;
                    MyLog.e(tag, "response  " + response.toString());
                    getJsonData(response);
                    updateListAdapter();
                }
                break;
            default:
                break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_visit_record);
        context = this;
        connectNet = new ConnectNet(context);
        pictureProcess = new PictureProcess(context);
        // The intent must carry a DocRecordModel under "visitModel"; without it the next line
        // throws a NullPointerException. These header values are shown at once and are replaced
        // later by the server's copy in getJsonData.
        docRecordModel = (DocRecordModel) getIntent().getSerializableExtra("visitModel");
        visitId = docRecordModel.getId();
        hos = docRecordModel.getHos();
        dept = docRecordModel.getDept();
        time = docRecordModel.getTime();

        // initView must come first: setListAdapter attaches adapters to the grids found there, and
        // the server reply writes into hosEdit, deptEdit and timeText.
        initView();
        setListAdapter();
        MyLog.e(tag, "visitId  " + docRecordModel.getId());
        MyLog.e(tag, "hos  " + docRecordModel.getHos());
        MyLog.e(tag, "dept  " + docRecordModel.getDept());
        MyLog.e(tag, "time  " + docRecordModel.getTime());

        getVisitDetail();

    }

    public void initView() {
        includeView = findViewById(R.id.activity_create_visit_record_common_back);
        includeTitle = (TextView) includeView.findViewById(R.id.common_title_text);
        includeTitle.setText("就诊记录详情");
        includeLeftImg = (ImageView) includeView.findViewById(R.id.common_left_img);
        includeLeftImg.setImageResource(R.drawable.back);
        includeLeftImg.setVisibility(View.VISIBLE);
        includeLeftImg.setOnClickListener(this);

        hosEdit = (EditText) findViewById(R.id.activity_create_visit_record_hos);
        hosEdit.setText(hos);
        deptEdit = (EditText) findViewById(R.id.activity_create_visit_record_dept);
        deptEdit.setText(dept);
        timeText = (TextView) findViewById(R.id.activity_create_visit_record_time);
        timeText.setText(time);

        // 诊断图片点击事件监听
        diagnosisGridView = (GridView) findViewById(R.id.activity_create_visit_record_diagnosisGridView);
        // All four grids use the same listener shape, and only the flag value differs (0 here, for
        // diagnosis). The item's toString() is taken as the image address, and the cell's
        // imageView1 is handed to showBigImage together with it.
        diagnosisGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, final int position, long arg3) {
                flag = 0;
                String path = parent.getAdapter().getItem(position).toString();
                MyLog.e(tag, "path  " + path);
                ImageView imageView = (ImageView) view.findViewById(R.id.imageView1);

                gridViewProcess(imageView, position, path);
            }
        });

        // 检验报告点击事件监听
        testGridView = (GridView) findViewById(R.id.activity_create_visit_record_testGridView);
        testGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View arg1, final int position, long arg3) {
                flag = 1;
                String path = parent.getAdapter().getItem(position).toString();
                MyLog.e(tag, "path  " + path);
                ImageView imageView = (ImageView) arg1.findViewById(R.id.imageView1);

                gridViewProcess(imageView, position, path);
            }
        });

        // ct报告点击事件监听
        ctGridView = (GridView) findViewById(R.id.activity_create_visit_record_ctGridView);
        ctGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View arg1, final int position, long arg3) {
                flag = 2;
                String path = parent.getAdapter().getItem(position).toString();
                MyLog.e(tag, "path  " + path);
                ImageView imageView = (ImageView) arg1.findViewById(R.id.imageView1);

                gridViewProcess(imageView, position, path);
            }
        });

        // 其他报告点击事件监听
        otherGridView = (GridView) findViewById(R.id.activity_create_visit_record_otherGridView);
        otherGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View arg1, final int position, long arg3) {
                flag = 3;
                String path = parent.getAdapter().getItem(position).toString();
                MyLog.e(tag, "path  " + path);
                ImageView imageView = (ImageView) arg1.findViewById(R.id.imageView1);

                gridViewProcess(imageView, position, path);
            }
        });
    }

    // 处理gridView切换图片
    public void gridViewProcess(ImageView imageView, int position, String url) {

        MyLog.e(tag, "path  " + url);

        pictureProcess.showBigImage(imageView, url, "");
    }

    // 为图片集合设置adapter
    public void setListAdapter() {
        // The four lists start empty, and the adapters are built from these exact instances.
        // getJsonData later appends to the same objects, and updateListAdapter only notifies, so
        // these fields must keep pointing at the lists the adapters were given.
        diagnosisImgs = new ArrayList<String>();
        testImgs = new ArrayList<String>();
        ctImgs = new ArrayList<String>();
        otherImgs = new ArrayList<String>();

        diagnosisAdapter = new AddNetWorkPictureAdapter(getApplicationContext(), diagnosisImgs);
        diagnosisGridView.setAdapter(diagnosisAdapter);
        testAdapter = new AddNetWorkPictureAdapter(getApplicationContext(), testImgs);
        testGridView.setAdapter(testAdapter);
        ctAdapter = new AddNetWorkPictureAdapter(getApplicationContext(), ctImgs);
        ctGridView.setAdapter(ctAdapter);
        otherAdapter = new AddNetWorkPictureAdapter(getApplicationContext(), otherImgs);
        otherGridView.setAdapter(otherAdapter);
    }

    // 更新图片集合的adapter
    public void updateListAdapter() {
        // Only notifies; the data itself changed when getJsonData appended to the lists the
        // adapters were built from.
        diagnosisAdapter.notifyDataSetChanged();
        testAdapter.notifyDataSetChanged();
        ctAdapter.notifyDataSetChanged();
        otherAdapter.notifyDataSetChanged();
    }

    // 访问网络，获取就诊记录详情
    public void getVisitDetail() {
        // The record is looked up by visitId alone, sent as the "visit_id" parameter. The reply is
        // picked up in handler as msg.obj under case 0.
        String url = UrlConfig.getVisitRecordDetailUrl;
        Map<String, String> params = new HashMap<String, String>();
        params.put("visit_id", String.valueOf(visitId));
        connectNet.accessNetwork(1, url, params, handler, 0, 1);
    }

    // 解析数据
    public void getJsonData(JSONObject jsonObject) {

        MyLog.e(tag, "getJsonData  ");

        try {

            // Each getString throws JSONException when its key is missing, as does getJSONObject
            // when "data" is absent. That jumps to the catch and skips every later field, so a
            // partial reply can update the header but leave some image lists empty.
            JSONObject jsonObject1 = jsonObject.getJSONObject("data");
            MyLog.e(tag, "jsonObject1  " + jsonObject1.toString());
            hos = jsonObject1.getString("visit_hospital");
            hosEdit.setText(hos);
            dept = jsonObject1.getString("visit_subject");
            deptEdit.setText(dept);
            time = jsonObject1.getString("visit_time");
            timeText.setText(time);
            reports = jsonObject1.getString("visit_report");
            // Image addresses arrive as one string joined by "#". "a.jpg#b.jpg" adds two entries,
            // and a trailing "#" adds nothing because split drops trailing empty strings, but a
            // leading "#" adds an empty first entry. Nothing clears the list first, so a second
            // reply would append duplicates.
            if (!TextUtils.isEmpty(reports)) {
                Collections.addAll(diagnosisImgs, reports.split("#"));
            }

            MyLog.e(tag, "diagnosisImgs:  " + diagnosisImgs.toString());

            tests = jsonObject1.getString("visit_tests");
            if (!TextUtils.isEmpty(tests)) {
                Collections.addAll(testImgs, tests.split("#"));
            }

            MyLog.e(tag, "testImgs:  " + testImgs.toString());

            cts = jsonObject1.getString("visit_ct");
            if (!TextUtils.isEmpty(cts)) {
                Collections.addAll(ctImgs, cts.split("#"));
            }

            MyLog.e(tag, "ctImgs:  " + ctImgs.toString());

            others = jsonObject1.getString("visit_other");
            if (!TextUtils.isEmpty(others)) {
                Collections.addAll(otherImgs, others.split("#"));
            }

            MyLog.e(tag, "otherImgs:  " + otherImgs.toString());

        } catch (JSONException e) {
            e.printStackTrace();
            MyLog.e(tag, "JSONException  " + e.getMessage());
        }
    }

    // 获取远程图片地址
    public void getNetImageUrl(List<String> imgUrls, StringBuilder imgUrlbuff, List<String> sendImages) {
        for (String string : imgUrls) {
            MyLog.e(tag, "index: " + string.indexOf(".com") + "  " + string.substring(string.indexOf(".com") + 5));
            MyLog.e(tag, "lastIndex: " + string.lastIndexOf("."));
            String tempStr = string.substring(string.indexOf(".com") + 5, string.lastIndexOf(".") + 4);
            sendImages.add(tempStr);
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
        // The back arrow in the included title bar closes the screen without sending anything
        // back.
        case R.id.common_left_img:
            this.finish();
            break;
        default:
            break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only logs the lifecycle event under the "umeng" tag.
        MyLog.e("umeng", "统计onResume： " + tag);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MyLog.e("umeng", "统计onPause： " + tag);
    }
}

/*
 * Shows a doctor's clinic entries in a grid and lets the doctor view and edit a speciality and a
 * brief introduction. onCreateView builds the view once, fills the grid from the local database
 * and the text boxes from UserInfor, then calls lazyLoad. Once the fragment is prepared and
 * visible, lazyLoad requests the clinic list and the doctor's details through ConnectNet, unless
 * the flags isPersonalInfor and isGetBrief show they are already held. Replies come back through
 * the handler as message codes, which update the list, the database, UserInfor and the edit boxes.
 * The save button unlocks editing on one press and validates and sends changes on the next.
 */
package com.hp.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Toast;

import com.hp.adapter.ClinicItemAdapter;
import com.hp.config.UrlConfig;
import com.hp.config.UserInfor;
import com.hp.database.DatabaseUtils;
import com.hp.http.ConnectNet;
import com.hp.log.MyLog;
import com.hp.model.ClinicItemModel;
import com.hp.sunshinedoctorapp.R;
import com.hp.sunshinedoctorapp.WebViewActivity;
import com.hp.utils.ProgressDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PersonalClinicFragment extends LazyFragment implements View.OnClickListener {
    /**
     * Inflated once and kept across view recreations; onDestroyView detaches it from its parent so
     * onCreateView can hand the same instance back.
     */
    private View view;

    private GridView gridView;
    private EditText fieldEdit, briefEdit;
    private Button saveBtn;

    /**
     * Scratch item used by testData and getJsonData while building entries; a new object is
     * assigned before each add, so entries already in the list are not changed.
     */
    private ClinicItemModel model;
    /**
     * Created once in onCreateView and afterwards only refilled in place, because this same object
     * was passed to the adapter; assigning a new list would leave the grid showing the old one.
     */
    private ArrayList<ClinicItemModel> clinicItemModels;
    private ClinicItemAdapter adapter; // 展示的adapter

    /**
     * Set true at the end of the first onCreateView, so lazyLoad cannot reach the view fields
     * before they exist; testData sets it back to false.
     */
    private boolean isPrepared;

    private ConnectNet connectNet;
    private Context context;
    private DatabaseUtils dbUtil;

    /**
     * Mirrors whether the two edit boxes are unlocked; onClick reads it to choose between
     * unlocking and saving.
     */
    private boolean enable;
    /**
     * field and brief hold the last known saved values; onClick compares them with the trimmed
     * newField and newBrief to skip a request when nothing changed.
     */
    private String field, newField;
    private String brief, newBrief;

    private String tag = "PersonalClinicFragment";
    private String mainPage = "PersonalClinicPage"; // 友盟页面统计对应的标签
    /**
     * Both flags start false and turn true once their data is held; lazyLoad requests again only
     * while a flag is false, which is why each failure path resets its flag.
     */
    private boolean isPersonalInfor = false;
    private boolean isGetBrief = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getActivity is used directly, so the fragment must be attached here; the database helper
        // and network client built here are needed by onCreateView.
        context = getActivity();
        dbUtil = new DatabaseUtils(context);
        connectNet = new ConnectNet(context);
        // 软键盘弹出时平移窗口，避免遮挡输入框
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        MyLog.e("测试", "PersonalClinicFragment onCreate  isVisible: " + isVisible);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        MyLog.e(tag, "onCreateView  ");
        MyLog.e("测试", "PersonalClinicFragment onCreateView  isVisible: " + isVisible);
        MyLog.e(tag, "view == null  " + (view == null));
        // Only the first call inflates and wires up the layout; later calls return the cached view
        // with its current contents and do not call lazyLoad from here.
        if (view == null) {
            MyLog.e(tag, "view == null");
            view = inflater.inflate(R.layout.personal_clinic_fragment, container, false);

            gridView = (GridView) view.findViewById(R.id.personal_clinic_gridview);
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                    String url = clinicItemModels.get(position).getWebUrl();
                    String title = clinicItemModels.get(position).getClinicText();
                    // Entries with an empty web address, such as the ones testData adds, open
                    // nothing when tapped.
                    if (!TextUtils.isEmpty(url)) {
                        Intent intent = new Intent(context, WebViewActivity.class);
                        intent.putExtra("url", url);
                        intent.putExtra("title", title);
                        startActivity(intent);
                    }
                }
            });

            // 设置擅长领域
            fieldEdit = (EditText) view.findViewById(R.id.personal_clinic_field);
            field = UserInfor.getGoodAtField(context);
            MyLog.e(tag, "field: " + field);
            MyLog.e(tag, "TextUtils.isEmpty(field): " + TextUtils.isEmpty(field));
            MyLog.e(tag, "field.equals(null): " + field.equals("null"));
            // The literal text "null" counts as a missing value. A stored speciality alone already
            // sets isGetBrief, so lazyLoad then skips getDoctorInfor even if the introduction is
            // empty.
            if (!TextUtils.isEmpty(field) && !field.equals("null")) {
                fieldEdit.setText(field);
                isGetBrief = true;
            }

            // 设置个人简介
            briefEdit = (EditText) view.findViewById(R.id.personal_clinic_brief_introduction);
            brief = UserInfor.getBriefIntroduction(context);
            if (!TextUtils.isEmpty(brief) && !brief.equals("null")) {
                briefEdit.setText(brief);
                isGetBrief = true;
            }
            MyLog.e(tag, "isGetBrief: " + isGetBrief);

            saveBtn = (Button) view.findViewById(R.id.personal_clinic_save_button);
            saveBtn.setOnClickListener(this);
            // Start locked, so the button first shows the edit label.
            enable = false;
            setEditable(enable);

            clinicItemModels = new ArrayList<ClinicItemModel>();
            // Filled from the database before the adapter is made, so the grid shows cached
            // entries at once while the network request is pending.
            setDateBaseList();
            MyLog.e(tag, "clinicItemModels: " + clinicItemModels.toString());

            adapter = new ClinicItemAdapter(context, clinicItemModels);
            gridView.setAdapter(adapter);

            // isPrepared has to be set before lazyLoad, which returns early without it.
            isPrepared = true;
            lazyLoad();
            MyLog.e(tag, "lazyLoad 结束");
        }
        return view;
    }

    /**
     * Keeps enable, both boxes and the button label in step; when locking, focus is moved to the
     * grid so neither box keeps the cursor.
     */
    public void setEditable(boolean b) {
        enable = b;
        fieldEdit.setEnabled(b);
        briefEdit.setEnabled(b);
        if (b) {
            saveBtn.setText("保存");
        } else {
            saveBtn.setText("编辑");
            gridView.requestFocus();
        }
    }

    /**
     * 填充测试数据
     */
    public void testData() {
        // Adds three fixed entries with empty web addresses, refreshes the grid, sets isPrepared
        // false so later lazyLoad calls return early, and writes the list to the database.
        model = new ClinicItemModel();
        model.setClinicImgUrl("http://b.hiphotos.baidu.com/image/pic/item/d01373f082025aaf95bdf7e4f8edab64034f1a15.jpg");
        model.setClinicText("我要义诊");
        model.setWebUrl("");
        clinicItemModels.add(model);

        model = new ClinicItemModel();
        model.setClinicImgUrl("http://g.hiphotos.baidu.com/image/pic/item/6159252dd42a2834da6660c459b5c9ea14cebf39.jpg");
        model.setClinicText("我要专访");
        model.setWebUrl("");
        clinicItemModels.add(model);

        model = new ClinicItemModel();
        model.setClinicImgUrl("http://d.hiphotos.baidu.com/image/pic/item/adaf2edda3cc7cd976427f6c3901213fb80e911c.jpg");
        model.setClinicText("我要上首页");
        model.setWebUrl("");
        clinicItemModels.add(model);


        adapter.notifyDataSetChanged();
        isPrepared = false;
        dbUtil.insertClinicDB(clinicItemModels);
    }

    /**
     * Refills the list in place so the adapter, which holds the same list, stays in sync. The
     * caller must notify the adapter. On a JSONException the list goes back to the items kept in
     * the database, and the next lazyLoad asks again.
     */
    public void getJsonData(JSONObject obj) {
        MyLog.e(tag, "getJsonData  ");
        MyLog.e(tag, "clinicItemModels.isEmpty(): " + clinicItemModels.isEmpty());
        // Clearing first means the result holds only the reply's entries, in reply order: a data
        // array of two objects yields two items, and an empty array leaves an empty grid.
        if (!clinicItemModels.isEmpty()) {
            clinicItemModels.clear();
        }
        MyLog.e(tag, "clinicItemModels.size(): " + clinicItemModels.size());
        try {
            JSONArray jsonArray = obj.getJSONArray("data");
            for (int i = 0; i < jsonArray.length(); i++) {
                // Each element needs the keys name, tag_icon and url; a missing key throws
                // part-way, and the catch then replaces the partly filled list with the database
                // entries.
                JSONObject jsonObject = (JSONObject) jsonArray.opt(i);
                MyLog.e(tag, "jsonObject2  " + jsonObject.toString());
                model = new ClinicItemModel();
                model.setClinicText(jsonObject.getString("name"));
                model.setClinicImgUrl(jsonObject.getString("tag_icon"));
                model.setWebUrl(jsonObject.getString("url"));
                clinicItemModels.add(model);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            isPersonalInfor = false;
            setDateBaseList();
        }
    }

    public void getPersonalClinicInfor() {
        // Sends no parameters; the reply arrives as handler case 0 on success or case 1 on
        // failure.
        String url = UrlConfig.getClinicInforUrl;
        Map<String, String> params = new HashMap<String, String>();
        connectNet.accessNetwork(1, url, params, handler, 0, 1);
    }

    public void getDoctorInfor() {
        String url = UrlConfig.getDoctorInforUrl;
        Map<String, String> params = new HashMap<String, String>();
        // The reply arrives as handler case 5 or case 6.
        connectNet.accessNetwork(1, url, params, handler, 5, 6);
    }

    /**
     * 发送修改后的医生信息
     */
    public void sendDoctorInfor() {
        String url = UrlConfig.updateDoctorInforUrl;
        // The progress dialog opened here is closed in handler case 3, and in case 2 when a reply
        // object is present.
        ProgressDialog.startProgressDialog(context, connectNet, url);
        Map<String, String> params = new HashMap<String, String>();
        // newField and newBrief must already be set; onClick does this after trimming both and
        // checking that neither is empty.
        params.put("speciality", newField);
        params.put("introduction", newBrief);
        connectNet.accessNetwork(1, url, params, handler, 2, 3);
    }

    /**
     * 从数据库重新加载列表数据
     */
    public void setDateBaseList() {
        MyLog.e(tag, "重新获取数据库数据");
        // Copies the stored entries into the existing list instead of assigning a new one, keeping
        // the object the adapter was given; the adapter is not notified here, so callers that run
        // after the adapter exists must do it.
        ArrayList<ClinicItemModel> ItemModels = dbUtil.queryClinicInfo();
        clinicItemModels.clear();
        clinicItemModels.addAll(ItemModels);
    }

    /**
     * Dispatches replies by message code: 0 and 1 for the clinic list, 2 and 3 for saving, 5 and 6
     * for doctor details, and 4 only refreshes the grid.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // 获取个人诊所信息
                    MyLog.e(tag, "获取个人诊所信息 handleMessage 0");
                    if (msg.obj != null) {
                        // Set before parsing because getJsonData resets it to false on a parse
                        // error; in that case the list already holds the database entries again,
                        // so the write below stores back what was read, and the next lazyLoad asks
                        // again.
                        isPersonalInfor = true;
                        JSONObject response = (JSONObject) msg.obj;
                        MyLog.e(tag, "response  " + response.toString());
                        getJsonData(response);
                        adapter.notifyDataSetChanged();
                        dbUtil.insertClinicDB(clinicItemModels);// 保存进数据库
                    } else {
                        isPersonalInfor = false;
                    }
                    break;
                case 1:
                    // 获取个人诊所信息失败
                    MyLog.e(tag, "获取个人诊所信息失败 handleMessage 1");
                    isPersonalInfor = false;
                    break;
                case 2:
                    // 发送医生信息成功
                    MyLog.e(tag, "信息保存成功 handleMessage 2");
                    // Only with a reply object are the boxes locked and the new values adopted as
                    // field and brief, so the next unchanged-text check compares against them;
                    // they are also stored in UserInfor for the next onCreateView.
                    if (msg.obj != null) {
                        JSONObject response = (JSONObject) msg.obj;
                        MyLog.e(tag, "response  " + response.toString());
                        ProgressDialog.stopProgressDialog();
                        setEditable(false);
                        Toast.makeText(context, "信息保存成功！", Toast.LENGTH_SHORT).show();
                        field = newField;
                        brief = newBrief;
                        UserInfor.setGoodAtField(context, newField);// 保存擅长领域
                        UserInfor.setBriefIntroduction(context, newBrief);// 保存个人简介
                    }
                    break;
                case 3:
                    // 发送医生信息失败
                    MyLog.e(tag, "信息保存失败 handleMessage 3");
                    ProgressDialog.stopProgressDialog();
                    break;
                case 4:
                    adapter.notifyDataSetChanged();
                    break;
                case 5:
                    // 获取信息成功
                    MyLog.e(tag, "获取医生简介和擅长信息成功 handleMessage 5");
                    if (msg.obj != null) {
                        isGetBrief = true;
                        JSONObject response = (JSONObject) msg.obj;
                        MyLog.e(tag, "response  " + response.toString());
                        try {
                            JSONObject jsonObject = response.getJSONObject("data");
                            // Values pass through UserInfor and are read back, so the boxes show
                            // exactly what was stored. A missing key throws and clears isGetBrief
                            // so lazyLoad will ask again, though a value stored before the throw
                            // stays stored.
                            UserInfor.setBriefIntroduction(context, jsonObject.getString("introduction"));
                            MyLog.e(tag, "jsonObject.getString(introduction)  " + jsonObject.getString("introduction"));
                            MyLog.e(tag, "UserInfor.getBriefIntroduction(context)  " + UserInfor.getBriefIntroduction(context));
                            UserInfor.setGoodAtField(context, jsonObject.getString("speciality"));
                            field = UserInfor.getGoodAtField(context);
                            fieldEdit.setText(field);
                            brief = UserInfor.getBriefIntroduction(context);
                            briefEdit.setText(brief);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            isGetBrief = false;
                        }
                    } else {
                        MyLog.e(tag, "获取医生简介和擅长信息失败 handleMessage 5");
                        isGetBrief = false;
                    }
                    break;
                case 6:
                    // 获取信息失败
                    MyLog.e(tag, "获取医生简介和擅长信息失败 handleMessage 6");
                    isGetBrief = false;
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void lazyLoad() {
        MyLog.e(tag, "lazyLoad 开始");
        MyLog.e(tag, "!isPrepared: " + !isPrepared);
        MyLog.e(tag, "!isVisible: " + !isVisible);
        // isVisible comes from the parent class; together with isPrepared it stops any request
        // before the view exists or while the fragment is not visible.
        if (!isPrepared || !isVisible) {
            return;
        }
        MyLog.e(tag, "isPersonalInfor: " + isPersonalInfor);
        // The two requests are independent, so either, both or neither may be sent, and a flag
        // left false by a failure triggers a new request on the next call.
        if (!isPersonalInfor) {
            MyLog.e(tag, "lazyLoad 获取医生个人诊所信息 getPersonalClinicInfor");
            getPersonalClinicInfor();
        }
        MyLog.e(tag, "isGetBrief: " + isGetBrief);
        if (!isGetBrief) {
            MyLog.e(tag, "lazyLoad 获取医生简介和擅长资料 getDoctorInfor");
            getDoctorInfor();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.personal_clinic_save_button:
                // A press while locked only unlocks. A press while unlocked validates the boxes:
                // with "A" and "B" saved, entering " A " and "B" trims to equal values, so editing
                // just ends with no request.
                if (enable) {
                    newField = fieldEdit.getText().toString().trim();
                    newBrief = briefEdit.getText().toString().trim();
                    if (TextUtils.isEmpty(newField)) {
                        Toast.makeText(context, "请输入个人擅长信息", Toast.LENGTH_SHORT).show();
                    } else if (TextUtils.isEmpty(newBrief)) {
                        Toast.makeText(context, "请输入个人简介信息", Toast.LENGTH_SHORT).show();
                    } else if (newField.equals(field) && newBrief.equals(brief)) {
                        setEditable(false);
                    } else {
                        sendDoctorInfor();
                    }
                } else {
                    setEditable(true);
                }
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaching the cached view from its old container lets onCreateView return it again,
        // because Android does not allow a view that still has a parent to be added to another
        // parent.
        if (view != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        MyLog.e("测试", "PersonalClinicFragment onDestroyView  isVisible: " + isVisible);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        MyLog.i(tag, "onActivityCreated  ");
        MyLog.e("测试", "PersonalClinicFragment onActivityCreated  isVisible: " + isVisible);
    }

    @Override
    public void onResume() {
        super.onResume();
        MyLog.e("umeng", "统计onResume： " + mainPage);
        // The page start here and the page end in onPause are paired on mainPage so the analytics
        // library counts time spent on this page.
        MobclickAgent.onPageStart(mainPage);
        MyLog.i(tag, "onResume  ");
        MyLog.e("测试", "PersonalClinicFragment onResume  isVisible: " + isVisible);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        MyLog.e("测试", "PersonalClinicFragment onAttach  isVisible: " + isVisible);
    }

    @Override
    public void onStart() {
        super.onStart();
        MyLog.e("测试", "PersonalClinicFragment onStart  isVisible: " + isVisible);
    }

    @Override
    public void onPause() {
        super.onPause();
        MyLog.e("umeng", "统计onPause： " + mainPage);
        MobclickAgent.onPageEnd(mainPage);
        MyLog.e("测试", "PersonalClinicFragment onPause  isVisible: " + isVisible);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        MyLog.e("测试", "PersonalClinicFragment onDetach  isVisible: " + isVisible);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MyLog.e("测试", "PersonalClinicFragment onDestroy  isVisible: " + isVisible);
    }

    @Override
    public void onStop() {
        super.onStop();
        MyLog.e("测试", "PersonalClinicFragment onStop  isVisible: " + isVisible);
    }

}

/*
 * Collects a doctor's authentication details (name, hospital, department, title, department phone
 * and a work card photo), prefilled from the values UserInfor has stored. The photo is picked
 * through a popup that starts the camera or the album, and onActivityResult records the chosen
 * file in workCardImgPath and sets isSendWorkImg. On submit the fields are validated, then either
 * the new photo is uploaded first (updateWorkCardImg, then handler what 1, then
 * sendAuthenticationData) or the data is posted straight away. A successful post (what 3) writes
 * the submitted values back to UserInfor and opens LoginActivity. picName is static and is kept in
 * the instance state so a camera result can still find its file after the activity is recreated.
 */
package com.hp.sunshinedoctorapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.hp.common.DateUtil;
import com.hp.config.AppSavePath;
import com.hp.config.UrlConfig;
import com.hp.config.UserInfor;
import com.hp.http.ConnectNet;
import com.hp.http.Uploader;
import com.hp.http.VolleyTool;
import com.hp.log.MyLog;
import com.hp.utils.ImageLoader;
import com.hp.utils.PictureProcess;
import com.hp.utils.ProgressDialog;
import com.hp.widget.SelectPicPopupWindow;
import com.upyun.api.utils.UpYunException;
import com.upyun.api.utils.UpYunUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 用户认证资料页面
 */
public class AuthenticateDataActivity extends Activity implements View.OnClickListener {

    /**
     * Log tag passed to every MyLog call in this class, and also used as the message text in the
     * onResume and onPause logs.
     */
    private static String tag = "AuthenticateDataActivity";

    //左侧返回键的image
    private ImageView includeBackImg;
    //标题的TextView
    private TextView includeTitleView;
    //标题的布局
    private View includeView;

    //当前页面的上下文
    private Context context;
    //网络状况接口
    private ConnectNet connectNet;
    //图片处理类的引用
    private PictureProcess pictureProcess;

    //==========================从SharedPreferences中读取的用户的相关信息=========================
    private EditText nameEdit;
    /**
     * Each of these String fields starts with the stored value read in initView. On submit it is
     * replaced by the trimmed text of its EditText, and that is the value sent to the server and
     * saved by saveUserData.
     */
    private String nameStr;

    private EditText hosEdit;
    private String hosStr;

    private EditText deptEdit;
    private String deptStr;

    private EditText titleEdit;
    private String titleStr;

    private EditText deptPhoneEdit;
    private String deptPhoneStr;

    private ImageView workCardImg;
    /**
     * Value sent as auth_pic. initView sets it from the stored card URL with its first 27
     * characters removed. A successful upload replaces it with the "url" field of the upload
     * response.
     */
    private String workCardImgUrl;
    /**
     * Either a local file path or, when no local file exists, the remote card URL. Submit only
     * requires it to be non-empty; a file is uploaded only when it exists on disk and
     * isSendWorkImg is true.
     */
    private String workCardImgPath;
    //是否选择了新的工作证照片
    private boolean isSendWorkImg = false;

    //==============================================================================

    private Button submitAuditBtn;

    //从本地相册选中的图片uri
    private Uri uri;

    //SD卡上文件夹的全路径
    private static String sdPath = null;
    //SD卡上文件夹的名字
    private static String path = "/myWorkCard/";
    //图片的名字名字
    private static String picName = null;
    //裁剪后的图片
    private Bitmap headImg;
    //选择图片弹出框
    private SelectPicPopupWindow menuWindow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_authenticate_data);
        MyLog.e(tag, "onCreate");
        // picName is static, so its value can be lost when the process is recreated. Restoring it
        // here lets the camera result branch find the photo under the same name.
        if (savedInstanceState != null) {
            //读取之前保存的图片名字
            picName = savedInstanceState.getString("picName");
            MyLog.e(tag, "savedInstanceState != null 恢复状态");
            MyLog.e(tag, "savedInstanceState picName  " + picName);
        }
        this.context = this;
        // Must be set before any photo handling, because the camera path and the bitmap saves all
        // build their target as sdPath + path + picName.
        sdPath = AppSavePath.getFileSavePath(context);
        MyLog.e(tag, "SD卡sdPath " + sdPath);
        MyLog.e(tag, "SD卡文件夹sdPath+path  " + sdPath + path);

        // The same ConnectNet instance drives the progress dialogs and the submission POST.
        connectNet = new ConnectNet(context);
        pictureProcess = new PictureProcess(context);

        // initView reads UserInfor through context, so it has to run after context is assigned
        // above.
        initView();
    }

    /*
     * 初始化页面上各空间的信息
     * */
    public void initView() {
        // 页面标题
        includeView = findViewById(R.id.activity_authenticate_data_common_title);
        includeTitleView = (TextView) includeView.findViewById(R.id.common_title_text);
        includeTitleView.setText("认证资料");
        //左侧返回选项
        includeBackImg = (ImageView) findViewById(R.id.common_left_img);
        includeBackImg.setVisibility(View.VISIBLE);
        includeBackImg.setOnClickListener(this);

        nameEdit = (EditText) findViewById(R.id.activity_authenticate_data_name);
        nameStr = UserInfor.getName(context);
        MyLog.e(tag, "nickName  " + nameStr);
        // A stored value that is empty or the literal text "null" leaves the field blank instead
        // of showing that text.
        if (!TextUtils.isEmpty(nameStr) && !nameStr.equals("null")) {
            nameEdit.setText(nameStr);
        }

        hosEdit = (EditText) findViewById(R.id.activity_authenticate_data_hos);
        hosStr = UserInfor.getHos(context);
        MyLog.e(tag, "hosStr  " + hosStr);
        if (!TextUtils.isEmpty(hosStr) && !hosStr.equals("null")) {
            hosEdit.setText(hosStr);
        }

        deptEdit = (EditText) findViewById(R.id.activity_authenticate_data_dept);
        deptStr = UserInfor.getDept(context);
        MyLog.e(tag, "deptStr  " + deptStr);
        if (!TextUtils.isEmpty(deptStr) && !deptStr.equals("null")) {
            deptEdit.setText(deptStr);
        }

        titleEdit = (EditText) findViewById(R.id.activity_authenticate_data_title);
        titleStr = UserInfor.getTitle(context);
        MyLog.e(tag, "titleStr  " + titleStr);
        if (!TextUtils.isEmpty(titleStr) && !titleStr.equals("null")) {
            titleEdit.setText(titleStr);
        }

        deptPhoneEdit = (EditText) findViewById(R.id.activity_authenticate_data_number);
        deptPhoneStr = UserInfor.getDeptNumber(context);
        // Unlike the fields above, the phone number is set without the empty or "null" check, so
        // whatever the getter returns is shown.
        deptPhoneEdit.setText(deptPhoneStr);

        workCardImg = (ImageView) findViewById(R.id.activity_authenticate_data_workCardImg);
        workCardImg.setOnClickListener(this);
        //回收上一张图片，如果有必要
        recycleBitmap();
        //读取本地保存的工作证图片路径
        workCardImgPath = UserInfor.getWorkCardPath(context);
        MyLog.e(tag, "SharedPreferences  " + workCardImgPath);
        MyLog.e(tag, "new File(workCardPath).exists()  " + new File(workCardImgPath).exists());
        // A stored local file is preferred over the network copy. The card URL is still trimmed
        // here, so a submit without a new photo sends the stored remote path.
        if (!TextUtils.isEmpty(workCardImgPath) && new File(workCardImgPath).exists()) {
            //本地图片存在则直接显示本地图片
            ImageLoader.getInstance(3, ImageLoader.Type.LIFO).loadImage(workCardImgPath, workCardImg);
            //没有选新照片时，提交的是这张图片在云端的路径
            String cardUrl = UserInfor.getWorkCardUrl(context);
            // Example: a stored URL of 40 characters keeps its last 13 characters. A URL of 27
            // characters or fewer is kept whole.
            workCardImgUrl = cardUrl.length() > 27 ? cardUrl.substring(27) : cardUrl;
        } else {
            //否则从服务器地址加载工作证图片
            workCardImgPath = UserInfor.getWorkCardUrl(context);
            //去掉地址前27个字符的域名前缀，得到云端保存的图片路径
            workCardImgUrl = workCardImgPath.length() > 27 ? workCardImgPath.substring(27) : workCardImgPath;

            MyLog.e(tag, "SharedPreferences  url  " + workCardImgPath);
            MyLog.e(tag, "workCardImgUrl  " + workCardImgUrl);

            // The Volley listener shows add_picture both while loading and when the request fails.
            com.android.volley.toolbox.ImageLoader.ImageListener listener = com.android.volley.toolbox.ImageLoader.getImageListener(workCardImg,
                    R.drawable.add_picture,
                    R.drawable.add_picture);
            // workCardImgPath now holds the URL itself. The submit check passes, but new File(url)
            // does not exist, so a submit posts workCardImgUrl without uploading anything.
            VolleyTool.getInstance(context).getmImageLoader().get(workCardImgPath, listener);
        }

        submitAuditBtn = (Button) findViewById(R.id.activity_authenticate_data_submitAuditBtn);
        submitAuditBtn.setOnClickListener(this);
    }

    /**
     * @param isEditable 不可编辑时禁用所有输入项并隐藏提交按钮
     */
    public void setEditable(boolean isEditable) {
        if (!isEditable) {
            nameEdit.setEnabled(isEditable);
            hosEdit.setEnabled(isEditable);
            deptEdit.setEnabled(isEditable);
            titleEdit.setEnabled(isEditable);
            deptPhoneEdit.setEnabled(isEditable);
            workCardImg.setEnabled(isEditable);
            submitAuditBtn.setVisibility(View.GONE);
        }
    }

    /**
     * 处理点击事件的方法
     */
    public void onClick(View v) {
        // Handles three clicks: the card image opens the picker popup, the submit button validates
        // and sends, and the back image finishes the activity.
        switch (v.getId()) {
            case R.id.activity_authenticate_data_workCardImg:
                Toast.makeText(context, "添加工牌照片", Toast.LENGTH_SHORT).show();
                // 隐藏软键盘，如果有的话
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                // 实例化SelectPicPopupWindow
                menuWindow = new SelectPicPopupWindow(AuthenticateDataActivity.this, itemsOnClick);
                // 显示窗口
                menuWindow.showAtLocation((View) findViewById(R.id.activity_authenticate_data_main_layout), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                break;
            case R.id.activity_authenticate_data_submitAuditBtn:
                //用户提交认证资料
                nameStr = nameEdit.getText().toString().trim();
                if (TextUtils.isEmpty(nameStr)) {
                    Toast.makeText(context, "请填写真实姓名", Toast.LENGTH_SHORT).show();
                    break;
                }
                hosStr = hosEdit.getText().toString().trim();
                if (TextUtils.isEmpty(hosStr)) {
                    Toast.makeText(context, "请填写所在医院", Toast.LENGTH_SHORT).show();
                    break;
                }
                deptStr = deptEdit.getText().toString().trim();
                if (TextUtils.isEmpty(deptStr)) {
                    Toast.makeText(context, "请填写所在医院科室", Toast.LENGTH_SHORT).show();
                    break;
                }
                titleStr = titleEdit.getText().toString().trim();
                if (TextUtils.isEmpty(titleStr)) {
                    Toast.makeText(context, "请填写现有职称", Toast.LENGTH_SHORT).show();
                    break;
                }
                deptPhoneStr = deptPhoneEdit.getText().toString().trim();
                if (TextUtils.isEmpty(deptPhoneStr)) {
                    Toast.makeText(context, "请填写所在科室电话", Toast.LENGTH_SHORT).show();
                    break;
                }
                // The photo check comes last, so the text fields are validated before any image
                // message appears.
                if (TextUtils.isEmpty(workCardImgPath)) {
                    Toast.makeText(context, "请提交工牌照片", Toast.LENGTH_SHORT).show();
                    break;
                }
                //如果选了新的工牌照片，那么先上传工牌照片再提交认证资料
                File file = new File(workCardImgPath);
                if (file.exists() && isSendWorkImg) {
                    updateWorkCardImg(workCardImgPath, picName);
                } else {
                    sendAuthenticationData();
                }
                break;
            case R.id.common_left_img:
                finish();
                break;
        }
    }

    //选择照片的弹出框监听事件
    private View.OnClickListener itemsOnClick = new View.OnClickListener() {
        public void onClick(View v) {
            //关闭弹出框
            if (menuWindow != null) {
                menuWindow.dismiss();
            }
            //以当前时间创建一个新的图片名字
            picName = DateUtil.getLongCurrentTime() + UserInfor.PIC_FORMAT;
            switch (v.getId()) {
                case R.id.handler_take_pic:
                    Toast.makeText(context, "拍照", Toast.LENGTH_SHORT).show();
                    //进行拍照获取图片
                    pictureProcess.takePhoto(sdPath + path, picName);
                    break;

                case R.id.handler_get_pic:
                    Toast.makeText(context, "相册里面取照片", Toast.LENGTH_SHORT).show();
                    pictureProcess.takePicture();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 从本地资源获取图片之后会调用此方法
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Branches on the request code. Codes 1 and 2 record a newly chosen photo for later
        // upload, while code 3 saves the returned bitmap and uploads it at once.
        switch (requestCode) {
            //如果是直接从相册获取
            case 1:
                if (resultCode == RESULT_OK) {
                    //该处data.getData();获得是uri
                    uri = data.getData();
                    MyLog.e(tag, "data: " + data.getData());

                    // Some pickers return the image as a bitmap in the extras instead of a uri.
                    // That bitmap is saved to sdPath + path + picName, which then becomes the card
                    // path.
                    if (uri == null) {
                        //use bundle to get data
                        MyLog.e(tag, "uri = null");
                        MyLog.e(tag, "data.toString:  " + data.toString());
                        MyLog.e(tag, "data.getExtras:  " + data.getExtras());

                        Bundle bundle = data.getExtras();
                        if (bundle != null) {
                            //获取返回的图片后，存到默认的路径中
                            Bitmap headImg = (Bitmap) bundle.get("data");
                            pictureProcess.setPicToView(headImg, sdPath + path, picName);

                            isSendWorkImg = true;
                            //获取的图片保存到本地的路径
                            workCardImgPath = sdPath + path + picName;
                            MyLog.e(tag, "workCardImgPath " + workCardImgPath);
                        } else {
                            // With no uri and no extras, the method returns here and never reaches
                            // super.onActivityResult.
                            Toast.makeText(getApplicationContext(), "err****", Toast.LENGTH_LONG).show();
                            return;
                        }
                    } else {
                        MyLog.e(tag, "uri != null");
                        MyLog.e(tag, "uri " + uri);
                        //通过uri获取文件的路径
                        String saveFilePath = pictureProcess.getPath(uri);
                        MyLog.e(tag, "saveFilePath " + saveFilePath);

                        //保存了图片的路径
                        workCardImgPath = saveFilePath;

                        //显示选中的图片
                        ImageLoader.getInstance(3, ImageLoader.Type.LIFO).loadImage(workCardImgPath, workCardImg);

                        isSendWorkImg = true;
                    }
                }
                break;
            //如果是调用相机拍照
            case 2:
                if (resultCode == RESULT_OK) {
                    //图片名丢失时重新生成
                    if (picName == null) {
                        picName = DateUtil.getStringCurrentTime() + UserInfor.PIC_FORMAT;
                        MyLog.e(tag, "重新设置的picName  " + picName);
                    }
                    // The path and preview are set whether or not the file exists; the existence
                    // check only decides which log line is written.
                    File temp = new File(sdPath + path, picName);
                    MyLog.e(tag, "拍照后，是否直接保存： " + temp.exists());
                    uri = Uri.fromFile(temp);
                    if (temp.exists()) {
                        MyLog.e(tag, "temp 存在");
                    } else {
                        MyLog.e(tag, "temp 不存在");
                    }
                    workCardImgPath = temp.getPath();
                    MyLog.e(tag, "workCardImgPath: " + workCardImgPath);

                    ImageLoader.getInstance(3, ImageLoader.Type.LIFO).loadImage(workCardImgPath, workCardImg);

                    isSendWorkImg = true;
                }
                break;
            //如果是裁剪后的图片
            case 3:
                if (data != null) {
                    // The bitmap is kept in headImg so recycleBitmap can free it later. It is
                    // uploaded only if setPicToView reports that the save succeeded.
                    headImg = data.getExtras().getParcelable("data");
                    if (headImg != null) {
                        MyLog.e(tag, "updateHeadUrl bitmap -> " + picName);

                        boolean isSaved = pictureProcess.setPicToView(headImg, sdPath + path, picName);
                        if (isSaved) {
                            //因为获得的图片已经进行了剪切处理，所以直接以保存的路径发送给服务器
                            updateWorkCardImg(sdPath + path + picName, picName);
                        }
                    }
                }
                break;
        }
        // The superclass call comes after the branches, so every case except the early return in
        // the first one reaches it.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 向服务器上传图片
     *
     * @param fileName 上传的文件全路径
     * @param picName  上传后保存到云端的图片的名字
     */
    public void updateWorkCardImg(String fileName, String picName) {
        // The remote key is the server folder returned by AppSavePath followed by the same picName
        // used for the local file.
        String SAVE_KEY = AppSavePath.getServerHeadFile(context) + picName;

        MyLog.e(tag, "开始上传云");

        //开始上传之前，显示提示框，防止多次点击上传
        ProgressDialog.startProgressDialog(context, connectNet, SAVE_KEY);

        try {
            // A policy is built for this key with the library's default expiration. The signature
            // below is computed over the policy joined with the form secret by "&".
            String policy = UpYunUtils.makePolicy(SAVE_KEY, UpYunUtils.EXPIRATION, "xh-01");

            //计算上传签名
            String signatureAll = UpYunUtils.signature(policy + "&" + "YOUR_FORM_API_SECRET");
            //指定上传的参数进行图片上传操作
            Uploader.myUploadFile(context, policy, signatureAll, fileName, picName, handler, 1, 2);

        } catch (UpYunException e) {
            // If the policy or signature throws, the exception is only printed and no upload is
            // started.
            e.printStackTrace();
        }
    }

    /**
     * 发送认证资料给服务器
     */
    public void sendAuthenticationData() {
        // The submission URL also serves as the key for the progress dialog.
        String url = UrlConfig.submitAuthDataUrl;

        //显示提示框，每次只允许点击一次
        ProgressDialog.startProgressDialog(context, connectNet, url);

        //发送认证资料
        Map<String, String> params = new HashMap<>();
        // Keys are the server's field names. The values are the strings from the last successful
        // validation, and auth_pic is either the stored remote path or the URL just returned by
        // the upload.
        params.put("name", nameStr);
        params.put("hospital", hosStr);
        params.put("departm", deptStr);
        params.put("job", titleStr);
        params.put("office_phone", deptPhoneStr);
        params.put("auth_pic", workCardImgUrl);

        // The values 3 and 4 are the what codes that the handler treats as submission success and
        // failure.
        connectNet.accessNetwork(Request.Method.POST, url, params, handler, 3, 4);
    }

    /*
     * 保存用户数据
     * */
    public void saveUserData(JSONObject response) {
        //因为有可能以前设置过，所以用新的数据替换旧的数据
        UserInfor.setName(context, nameStr);
        // These setters write back the values that were just submitted; the response argument is
        // not read.
        UserInfor.setTitle(context, titleStr);
        UserInfor.setHos(context, hosStr);
        UserInfor.setDept(context, deptStr);
        UserInfor.setDeptNumber(context, deptPhoneStr);
        UserInfor.setWorkCardUrl(context, workCardImgUrl);
        // Storing the path lets the next initView show the local file directly if it still exists.
        UserInfor.setWorkCardPath(context, workCardImgPath);
    }

    /**
     * 处理从各方传来的消息
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // what 0 finishes the activity, 1 and 2 are upload outcomes (matching the values given
            // to Uploader.myUploadFile), and 3 and 4 are submission outcomes.
            switch (msg.what) {
                case 0:
                    finish();
                    break;
                case 1:
                    if (msg.obj != null) {
                        try {
                            //成功后得到的是一个json 对象
                            JSONObject jsonObject = (JSONObject) msg.obj;

                            MyLog.e(tag, "response  " + jsonObject.toString());
                            MyLog.e(tag, "response code  " + jsonObject.getInt("code"));

                            // Only a code of 200 continues. The returned url replaces
                            // workCardImgUrl and the submission is chained, and the dialog stays
                            // open until the what 3 or 4 branch stops it.
                            if (jsonObject.getInt("code") == 200) {
                                workCardImgUrl = jsonObject.getString("url");
                                MyLog.e(tag, "又拍云成功返回图片链接： " + workCardImgUrl);
                                //图片上传成功后提交认证资料
                                sendAuthenticationData();
                            } else {
                                MyLog.e(tag, "response code != 200  图片上传失败");
                                Toast.makeText(context, "图片上传失败", Toast.LENGTH_SHORT).show();
                                // The dialog is closed on failure so the user can press submit
                                // again.
                                ProgressDialog.stopProgressDialog();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case 2:
                    MyLog.e(tag, "response 没有返回又拍云数据图片上传失败");
                    Toast.makeText(context, "图片上传失败", Toast.LENGTH_SHORT).show();
                    ProgressDialog.stopProgressDialog();
                    // An upload failure with no response body is reported the same way as a
                    // failure code.
                    break;
                case 3:
                    if (msg.obj != null) {
                        JSONObject jsonObject = (JSONObject) msg.obj;

                        MyLog.e(tag, "response  " + jsonObject.toString());

                        // Nothing in the response is checked here: any non-null object under what
                        // 3 counts as success.
                        Toast.makeText(context, "资料已经提交，请耐心等待审核", Toast.LENGTH_SHORT).show();

                        ProgressDialog.stopProgressDialog();

                        //认证资料提交成功，此时更新用户的资料信息到本地
                        saveUserData(jsonObject);

                        //认证资料提交后需要跳到登陆页面
                        Intent intent = new Intent(AuthenticateDataActivity.this, LoginActivity.class);
                        // With CLEAR_TOP, if LoginActivity is already in the task, every activity
                        // above it, including this one, is removed. Otherwise a new LoginActivity
                        // is started on top.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }
                    break;
                case 4:
                    // The failure toast and the dialog close happen only when a response object is
                    // present.
                    if (msg.obj != null) {
                        //提交失败时返回的json 对象
                        JSONObject jsonObject = (JSONObject) msg.obj;

                        MyLog.e(tag, "response  " + jsonObject.toString());

                        Toast.makeText(context, "认证提交失败，请重新提交", Toast.LENGTH_SHORT).show();
                        ProgressDialog.stopProgressDialog();
                    }
                    break;
            }
        }
    };

    /**
     * 回收拍照后产生的图片
     */
    public void recycleBitmap() {
        // The isRecycled check avoids a second recycle, and setting the field to null makes any
        // later call do nothing.
        if (headImg != null && !headImg.isRecycled()) {
            headImg.recycle();
            headImg = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume and onPause only write a log line and keep no state.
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
        // Frees the cropped bitmap held in headImg when the activity is destroyed.
        recycleBitmap();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // picName is written here and read back in onCreate, so a camera result that arrives after
        // the activity is recreated uses the same file name.
        super.onSaveInstanceState(outState);
        //保存可能需要的图片名字
        outState.putString("picName", picName);

        MyLog.e(tag, "onSaveInstanceState 保存状态");
        MyLog.e(tag, "savedInstanceState picName  " + picName);
    }

}

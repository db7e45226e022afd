/*
 * Shows the signed-in doctor's saved profile from UserInfor and lets the doctor replace the head
 * image or open the password page. A new head image, from camera or gallery, is previewed at once,
 * uploaded by Uploader, and its returned url is sent to the server by sendHeadIcon; the handler
 * chains these steps through codes 1 to 4. The head url and local path in UserInfor change only
 * after the server confirms, so any failure calls showHead to restore the stored image. picName
 * ties together the pick, the camera file, the cloud name and the saved instance state.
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
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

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
import com.hp.widget.CircularImage;
import com.hp.widget.SelectPicPopupWindow;
import com.upyun.api.utils.UpYunException;
import com.upyun.api.utils.UpYunUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 个人资料页面：头像、姓名、医院、科室、职称、手机号，可更换头像和修改密码
 */
public class UserInforActivity extends Activity implements View.OnClickListener {

    private static String tag = "UserInforActivity";

    //标题栏
    private View includeView;
    private TextView includeTitleView;
    private ImageView includeBackImg;

    private Context context;
    private ConnectNet connectNet;
    private PictureProcess pictureProcess;

    private View headLayout;
    private CircularImage headView;
    private TextView nameView;
    private TextView hosView;
    private TextView deptView;
    private TextView titleView;
    private TextView numberView;
    private View passwordLayout;

    //从本地相册选中的图片uri
    private Uri uri;
    //SD卡上文件夹的全路径
    private static String sdPath = null;
    //SD卡上文件夹的名字
    private static String path = "/myHead/";
    //图片的名字
    private static String picName = null;
    //新头像在本地的路径
    private String newHeadPath;
    //选择图片弹出框
    private SelectPicPopupWindow menuWindow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_infor);
        MyLog.e(tag, "onCreate");
        // 拍照时本页面可能被回收重建，恢复拍照前给相机的图片名字
        if (savedInstanceState != null) {
            picName = savedInstanceState.getString("picName");
            MyLog.e(tag, "savedInstanceState picName  " + picName);
        }
        this.context = this;
        // Base folder; images go into sdPath + path, i.e. the folder from getFileSavePath followed
        // by /myHead/.
        sdPath = AppSavePath.getFileSavePath(context);
        MyLog.e(tag, "SD卡文件夹sdPath+path  " + sdPath + path);

        connectNet = new ConnectNet(context);
        pictureProcess = new PictureProcess(context);

        initView();
    }

    /*
     * 初始化页面上各控件的信息
     */
    public void initView() {
        includeView = findViewById(R.id.activity_user_common_back);
        includeTitleView = (TextView) includeView.findViewById(R.id.common_title_text);
        includeTitleView.setText("个人资料");
        includeBackImg = (ImageView) includeView.findViewById(R.id.common_left_img);
        includeBackImg.setVisibility(View.VISIBLE);
        includeBackImg.setOnClickListener(this);

        headLayout = findViewById(R.id.activity_user_infor_headLayout);
        headLayout.setOnClickListener(this);
        headView = (CircularImage) findViewById(R.id.activity_user_infor_head);
        // showHead needs headView, so it runs right after the view is found.
        showHead();

        nameView = (TextView) findViewById(R.id.activity_user_infor_name);
        setText(nameView, UserInfor.getName(context));
        hosView = (TextView) findViewById(R.id.activity_user_infor_hos);
        setText(hosView, UserInfor.getHos(context));
        deptView = (TextView) findViewById(R.id.activity_user_infor_dept);
        setText(deptView, UserInfor.getDept(context));
        titleView = (TextView) findViewById(R.id.activity_user_infor_title);
        setText(titleView, UserInfor.getTitle(context));
        numberView = (TextView) findViewById(R.id.activity_user_infor_number);
        setText(numberView, UserInfor.getNumber(context));

        passwordLayout = findViewById(R.id.activity_user_infor_passwordLayout);
        passwordLayout.setOnClickListener(this);
    }

    /**
     * 保存的值为空或为"null"时不显示
     */
    private void setText(TextView textView, String text) {
        // An empty value or the literal text null leaves the layout's own text in place.
        if (!TextUtils.isEmpty(text) && !text.equals("null")) {
            textView.setText(text);
        }
    }

    /**
     * 显示头像：本地头像文件存在时显示本地文件，否则从服务器地址加载
     */
    public void showHead() {
        String headPath = UserInfor.getHeadPath(context);
        MyLog.e(tag, "SharedPreferences  " + headPath);
        // A local file is preferred so a head changed on this device shows without a network load;
        // a stored path whose file is gone falls back to the url.
        if (!TextUtils.isEmpty(headPath) && new File(headPath).exists()) {
            ImageLoader.getInstance(3, ImageLoader.Type.LIFO).loadImage(headPath, headView);
        } else {
            String url = UserInfor.getHeadUrl(context);
            MyLog.e(tag, "SharedPreferences  url  " + url);
            // Volley's listener shows add_picture while loading and ic_delete if the request
            // fails.
            com.android.volley.toolbox.ImageLoader.ImageListener listener = com.android.volley.toolbox.ImageLoader.getImageListener(headView,
                    R.drawable.add_picture, android.R.drawable.ic_delete);
            VolleyTool.getInstance(context).getmImageLoader().get(url, listener);
        }
    }

    /**
     * 处理点击事件的方法
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_user_infor_headLayout:
                // 实例化SelectPicPopupWindow
                menuWindow = new SelectPicPopupWindow(UserInforActivity.this, itemsOnClick);
                // 显示窗口
                menuWindow.showAtLocation(headLayout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                break;
            case R.id.activity_user_infor_passwordLayout:
                // Password changes are handled entirely by UpdatePasswordActivity.
                Intent intent = new Intent(UserInforActivity.this, UpdatePasswordActivity.class);
                startActivity(intent);
                break;
            case R.id.common_left_img:
                finish();
                break;
            default:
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
                    //进行拍照获取图片
                    pictureProcess.takePhoto(sdPath + path, picName);
                    break;
                case R.id.handler_get_pic:
                    //从相册里面取照片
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
        switch (requestCode) {
            //如果是直接从相册获取
            case 1:
                if (resultCode == RESULT_OK && data != null) {
                    // Request code 1 is a gallery pick; it may carry either a uri or a Bitmap
                    // extra.
                    uri = data.getData();
                    MyLog.e(tag, "data: " + data.getData());
                    if (uri == null) {
                        // 有的相册直接在"data"里返回图片
                        Bundle bundle = data.getExtras();
                        if (bundle != null) {
                            Bitmap headImg = (Bitmap) bundle.get("data");
                            // The Bitmap is written to sdPath + path under picName and that file
                            // is then shown and uploaded.
                            pictureProcess.setPicToView(headImg, sdPath + path, picName);
                            showAndUpload(sdPath + path + picName);
                        } else {
                            Toast.makeText(context, "获取图片失败", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        //通过uri获取文件的路径
                        String saveFilePath = pictureProcess.getPath(uri);
                        MyLog.e(tag, "saveFilePath " + saveFilePath);
                        // The gallery file is uploaded from its own location, while the cloud name
                        // still comes from picName.
                        showAndUpload(saveFilePath);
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
                    // The camera file is read from the same folder and name handed to takePhoto.
                    File temp = new File(sdPath + path, picName);
                    MyLog.e(tag, "拍照后，是否直接保存： " + temp.exists());
                    showAndUpload(temp.getPath());
                }
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 显示选中或拍下的图片并上传
     *
     * @param filePath 选中或拍下的图片的全路径
     */
    public void showAndUpload(String filePath) {
        // The preview is drawn before the upload, so headView can show an image that is not yet
        // saved; failure paths call showHead to put back the stored one.
        newHeadPath = filePath;
        MyLog.e(tag, "newHeadPath " + newHeadPath);
        ImageLoader.getInstance(3, ImageLoader.Type.LIFO).loadImage(newHeadPath, headView);
        // picName is passed as the cloud name for both camera and gallery pictures.
        updateHeadImg(newHeadPath, picName);
    }

    /**
     * 向云端上传头像图片
     *
     * @param fileName 上传的文件全路径
     * @param picName  上传后保存到云端的图片的名字
     */
    public void updateHeadImg(String fileName, String picName) {
        // The key is the server head folder plus picName, e.g. picName a.jpg gives that folder
        // followed by a.jpg.
        String SAVE_KEY = AppSavePath.getServerHeadFile(context) + picName;

        MyLog.e(tag, "开始上传云");

        //开始上传之前，显示提示框，防止多次点击上传
        ProgressDialog.startProgressDialog(context, connectNet, SAVE_KEY);

        try {
            String policy = UpYunUtils.makePolicy(SAVE_KEY, UpYunUtils.EXPIRATION, "xh-01");

            //计算上传签名
            String signatureAll = UpYunUtils.signature(policy + "&" + "YOUR_FORM_API_SECRET");
            //指定上传的参数进行图片上传操作
            Uploader.myUploadFile(context, policy, signatureAll, fileName, picName, handler, 1, 2);

        } catch (UpYunException e) {
            e.printStackTrace();
            // Stops the dialog opened above because no upload result will arrive to stop it.
            ProgressDialog.stopProgressDialog();
        }
    }

    /**
     * 把云端保存的头像路径告诉服务器
     *
     * @param headUrl 云端保存的图片路径
     */
    public void sendHeadIcon(String headUrl) {
        String url = UrlConfig.updateHeadIconUrl;
        Map<String, String> params = new HashMap<String, String>();
        // No dialog is started here; the one opened in updateHeadImg is still showing and is
        // stopped in case 3 or 4.
        params.put("head_icon_url", headUrl);
        // Results come back as 3 for a saved head or 4 for a failure.
        connectNet.accessNetwork(1, url, params, handler, 3, 4);
    }

    /**
     * 处理从各方传来的消息
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:// 又拍云上传返回
                    // Code 200 with a url continues to sendHeadIcon, keeping the dialog open; any
                    // other code or a JSON error goes to uploadFailed.
                    if (msg.obj != null) {
                        try {
                            JSONObject jsonObject = (JSONObject) msg.obj;
                            MyLog.e(tag, "response  " + jsonObject.toString());
                            if (jsonObject.getInt("code") == 200) {
                                String headUrl = jsonObject.getString("url");
                                MyLog.e(tag, "又拍云成功返回图片链接： " + headUrl);
                                //图片上传成功后更新服务器上的头像
                                sendHeadIcon(headUrl);
                            } else {
                                MyLog.e(tag, "response code != 200  图片上传失败");
                                uploadFailed();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            uploadFailed();
                        }
                    }
                    break;
                case 2:// 又拍云没有返回
                    MyLog.e(tag, "response 没有返回又拍云数据图片上传失败");
                    uploadFailed();
                    break;
                case 3:// 头像更新成功
                    ProgressDialog.stopProgressDialog();
                    if (msg.obj != null) {
                        JSONObject jsonObject = (JSONObject) msg.obj;
                        MyLog.e(tag, "response  " + jsonObject.toString());
                        try {
                            // Both the server url and the local path are stored, so the next
                            // showHead finds the local file and skips the network.
                            String headIconUrl = jsonObject.getJSONObject("data").getString("head_icon_url");
                            UserInfor.setHeadUrl(context, headIconUrl);
                            UserInfor.setHeadPath(context, newHeadPath);
                            Toast.makeText(context, "头像修改成功", Toast.LENGTH_SHORT).show();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case 4:// 头像更新失败
                    MyLog.e(tag, "头像更新失败 handleMessage 4");
                    ProgressDialog.stopProgressDialog();
                    //恢复显示原来的头像
                    showHead();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 图片上传失败：提示并恢复显示原来的头像
     */
    private void uploadFailed() {
        Toast.makeText(context, "图片上传失败", Toast.LENGTH_SHORT).show();
        ProgressDialog.stopProgressDialog();
        // The stored head values were not changed yet, so showHead brings back the image shown
        // before the pick.
        showHead();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only logs the page name; nothing else runs on resume or pause.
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

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        //保存可能需要的图片名字
        outState.putString("picName", picName);
    }

}

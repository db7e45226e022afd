/*
 * Shows one patient question as a chat and lets the doctor grab it, reply to it or only read it,
 * depending on questionType. Every server call goes through ConnectNet or Uploader with a pair of
 * message codes, and the single handler turns those codes into UI changes on the main thread. A
 * reply runs through shared fields: a click or the recorder fills sendType, sendContent,
 * sendFilePath and sendSeconds, voice and pictures are uploaded first and their returned url
 * becomes sendContent, then sendAnswer posts it and addSentMessage reads the same fields.
 * showBottomBar must run again whenever questionType changes.
 */
package com.hp.sunshinedoctorapp;

import android.annotation.SuppressLint;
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
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.hp.adapter.ChatMsgAdapter;
import com.hp.common.DateUtil;
import com.hp.config.AppSavePath;
import com.hp.config.UrlConfig;
import com.hp.config.UserInfor;
import com.hp.http.ConnectNet;
import com.hp.http.Uploader;
import com.hp.log.MyLog;
import com.hp.model.ChatMsg;
import com.hp.utils.PictureProcess;
import com.hp.utils.ProgressDialog;
import com.hp.widget.AudioRecorderButton;
import com.hp.widget.SelectPicPopupWindow;
import com.umeng.analytics.MobclickAgent;
import com.upyun.api.utils.UpYunException;
import com.upyun.api.utils.UpYunUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 问题详情页面：显示医生与患者的对话。
 * questionType 0 新问题，可以抢答；1 正在回复，可以发送文字、语音和图片；2 已结束，只能查看。
 */
public class QuestionDetailActivity extends Activity implements View.OnClickListener {
	private String tag = "QuestionDetailActivity";
	private Context context;
	private ConnectNet connectNet;
	private PictureProcess pictureProcess;

	// 标题栏
	private View includeView;
	private TextView includeTitleView;
	private ImageView includeBackImg;

	// 对话列表
	private ListView listView;
	private ChatMsgAdapter chatMsgAdapter;
	/**
	 * Backing list shared with chatMsgAdapter; it is changed in place and followed by
	 * notifyDataSetChanged, so it must not be replaced by a new list object.
	 */
	private ArrayList<ChatMsg> chatList = new ArrayList<ChatMsg>();

	// 抢答栏
	private TextView adviceText;
	private TextView adviceText2;
	private View answerLayout;
	private Button answerCancelBtn;
	private Button answerSureBtn;

	// 回复栏
	private View replyLayout;
	private View messageLayout;
	private EditText replyEdit;
	private Button sendBtn;
	private View voiceLayout;
	private ImageView voiceToMessageImg;
	private AudioRecorderButton recorderButton;
	private View keyboardLayout;
	private ImageView keyboardImg;
	private View voiceShowLayout;
	private ImageView voiceImg;
	private View uploadPicLayout;
	// 选择图片弹出框
	private SelectPicPopupWindow menuWindow;

	/**
	 * Sent as ask_id on every request; it is -1 when the intent carries no questionId.
	 */
	private int questionId;
	// 问题的类型，0：新问题，1：正在回复，2：已结束
	private int questionType;
	// 是否已读状态，1：已读，0：未读
	private int readState;
	// 问题已被其他医生抢答
	private boolean isTakenByOther = false;

	private String patientHead = "";
	private String doctorHead = "";

	// 正在发送的一条回复：类型 1 文字，2 语音，3 图片
	private int sendType;
	// 发送给服务器的内容：文字或者云端保存路径
	private String sendContent;
	// 语音、图片的本地文件路径
	private String sendFilePath = "";
	/**
	 * Recording length in seconds, 0 for text and pictures; sendAnswer rounds it, while
	 * addSentMessage copies it unrounded into the local bubble.
	 */
	private float sendSeconds;

	// 拍照或选取的图片的名字
	private String picName;

	/**
	 * Receives every network and upload result; each what code is one half of a success or failure
	 * pair passed to accessNetwork or myUploadFile, so a new request needs an unused pair here.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// msg.what: 0 对话加载成功，1 加载失败，2 抢答成功，3 抢答失败，
			// 4 回复发送成功，5 发送失败，6 文件上传成功，7 文件上传失败
			switch (msg.what) {
			case 0:
				ProgressDialog.stopProgressDialog();
				if (msg.obj != null) {
					JSONObject response = (JSONObject) msg.obj;
					MyLog.e(tag, "response  " + response.toString());
					// Parsing may change questionType and redraws the bottom bar itself.
					getQuestionJson(response);
				}
				break;
			case 1:
				ProgressDialog.stopProgressDialog();
				// A null obj is treated as a network failure; a non-null obj carries the server
				// code in arg1, and only the already-answered code changes the page.
				if (msg.obj == null) {
					Toast.makeText(context, "加载失败，请检查网络", Toast.LENGTH_SHORT).show();
				} else if (msg.arg1 == UserInfor.QUESTION_ALREADY_ANSWER) {
					// 问题已被其他医生抢答，不能再回答
					isTakenByOther = true;
					// Type 2 together with isTakenByOther makes showBottomBar show the
					// taken-by-other notice instead of the ended notice.
					questionType = 2;
					showBottomBar();
				}
				break;
			case 2:
				ProgressDialog.stopProgressDialog();
				Toast.makeText(context, "抢答成功，请及时回复", Toast.LENGTH_SHORT).show();
				// 抢答成功后问题变为正在回复
				questionType = 1;
				// Swaps the grab bar for the reply bar.
				showBottomBar();
				break;
			case 3:
				ProgressDialog.stopProgressDialog();
				if (msg.obj == null) {
					Toast.makeText(context, "抢答失败，请检查网络", Toast.LENGTH_SHORT).show();
				} else if (msg.arg1 == UserInfor.QUESTION_ALREADY_ANSWER) {
					// 已被其他医生抢答（提示已由ConnectNet显示），不能再回答
					MyLog.e(tag, "问题已被其他医生抢答");
					isTakenByOther = true;
					questionType = 2;
					showBottomBar();
				}
				break;
			case 4:
				ProgressDialog.stopProgressDialog();
				if (msg.obj != null) {
					MyLog.e(tag, "response  " + msg.obj.toString());
					// Only reached after the server accepted the reply, so the bubble never
					// appears for a failed send.
					addSentMessage();
				}
				break;
			case 5:
				ProgressDialog.stopProgressDialog();
				if (msg.obj == null) {
					Toast.makeText(context, "发送失败，请检查网络", Toast.LENGTH_SHORT).show();
				}
				break;
			case 6:
				// sendType, sendFilePath and sendSeconds were set before the upload started and
				// are still read by addSentMessage after the following send succeeds.
				if (msg.obj != null) {
					try {
						JSONObject jsonObject = (JSONObject) msg.obj;
						MyLog.e(tag, "response  " + jsonObject.toString());
						// Only code 200 counts as success; any other value, or a missing key
						// caught below, ends the flow without sending.
						if (jsonObject.getInt("code") == 200) {
							// 上传成功后以云端保存路径发送回复
							sendContent = jsonObject.getString("url");
							MyLog.e(tag, "又拍云成功返回文件链接： " + sendContent);
							// sendAnswer opens the progress dialog again, so the dialog is not
							// stopped on this branch.
							sendAnswer();
						} else {
							MyLog.e(tag, "response code != 200  文件上传失败");
							Toast.makeText(context, "文件上传失败", Toast.LENGTH_SHORT).show();
							ProgressDialog.stopProgressDialog();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(context, "文件上传失败", Toast.LENGTH_SHORT).show();
						ProgressDialog.stopProgressDialog();
					}
				}
				break;
			case 7:
				MyLog.e(tag, "response 没有返回又拍云数据，文件上传失败");
				Toast.makeText(context, "文件上传失败", Toast.LENGTH_SHORT).show();
				ProgressDialog.stopProgressDialog();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_question_detail);
		context = this;
		connectNet = new ConnectNet(context);
		pictureProcess = new PictureProcess(context);

		if (getIntent() != null) {
			// Missing extras fall back to questionId -1, questionType 2 so the page opens
			// read-only, and readState 1.
			questionId = getIntent().getIntExtra("questionId", -1);
			questionType = getIntent().getIntExtra("questionType", 2);
			readState = getIntent().getIntExtra("readState", 1);
		}
		// 拍照时本页面可能被回收，恢复图片名字和问题状态
		if (savedInstanceState != null) {
			picName = savedInstanceState.getString("picName");
			// The saved type wins over the intent's, so a grab made before the page was recreated
			// still shows the reply bar.
			questionType = savedInstanceState.getInt("questionType", questionType);
			MyLog.e(tag, "savedInstanceState picName  " + picName);
		}
		MyLog.e(tag, "questionId: " + questionId + ", questionType: " + questionType
				+ ", readState: " + readState);

		// initView must run first because the detail response writes into the views it finds.
		initView();
		getQuestionDetail();
	}

	public void initView() {
		includeView = findViewById(R.id.activity_question_detail_common_title);
		includeTitleView = (TextView) includeView.findViewById(R.id.common_title_text);
		includeTitleView.setText("问题详情");
		includeBackImg = (ImageView) includeView.findViewById(R.id.common_left_img);
		includeBackImg.setVisibility(View.VISIBLE);
		includeBackImg.setImageResource(R.drawable.back);
		includeBackImg.setOnClickListener(this);

		listView = (ListView) findViewById(R.id.activity_question_detail_list);
		chatMsgAdapter = new ChatMsgAdapter(context, chatList);
		listView.setAdapter(chatMsgAdapter);

		adviceText = (TextView) findViewById(R.id.activity_question_detail_adviceText);
		adviceText2 = (TextView) findViewById(R.id.activity_question_detail_adviceText2);
		answerLayout = findViewById(R.id.activity_question_detail_answer_layout);
		answerCancelBtn = (Button) findViewById(R.id.activity_question_detail_answer_cancel);
		answerCancelBtn.setOnClickListener(this);
		answerSureBtn = (Button) findViewById(R.id.activity_question_detail_answer_sure);
		answerSureBtn.setOnClickListener(this);

		replyLayout = findViewById(R.id.activity_question_detail_reply_layout);
		messageLayout = findViewById(R.id.activity_question_detail_message_layout);
		replyEdit = (EditText) findViewById(R.id.activity_question_detail_edit);
		sendBtn = (Button) findViewById(R.id.activity_question_detail_send);
		sendBtn.setOnClickListener(this);

		voiceLayout = findViewById(R.id.activity_question_detail_voice_layout);
		voiceToMessageImg = (ImageView) findViewById(R.id.activity_question_detail_voice_to_message);
		voiceToMessageImg.setOnClickListener(this);
		recorderButton = (AudioRecorderButton) findViewById(R.id.btnRecord);
		// Each finished recording is uploaded at once; the fields are set before uploadFile
		// because the upload result and addSentMessage read them later.
		recorderButton.setAudioFinishRecorderListener(new AudioRecorderButton.AudioFinishRecorderListener() {

			@Override
			public void onFinish(float seconds, String filePath) {
				MyLog.e(tag, "录音完成： " + seconds + "秒，" + filePath);
				sendType = 2;
				sendSeconds = seconds;
				sendFilePath = filePath;
				// Keeps the name after the last slash, e.g. /x/rec/a1.amr gives a1.amr; with no
				// slash lastIndexOf returns -1 and the whole path is used.
				String fileName = filePath.substring(filePath.lastIndexOf("/") + 1);
				uploadFile(filePath, fileName);
			}
		});

		keyboardLayout = findViewById(R.id.activity_question_detail_keyboard_layout);
		keyboardLayout.setOnClickListener(this);
		keyboardImg = (ImageView) findViewById(R.id.message_image);
		voiceShowLayout = findViewById(R.id.activity_question_detail_voice_show_layout);
		voiceShowLayout.setOnClickListener(this);
		voiceImg = (ImageView) findViewById(R.id.contacts_image);
		uploadPicLayout = findViewById(R.id.activity_question_detail_upload_pic_layout);
		uploadPicLayout.setOnClickListener(this);

		// Draws the bar from the intent's type; getQuestionJson may change it after loading.
		showBottomBar();
	}

	/**
	 * 按问题的类型显示底部：新问题显示抢答栏，正在回复显示回复栏，已结束只显示提示
	 */
	public void showBottomBar() {
		// Everything is hidden first so each case only turns on what it needs.
		answerLayout.setVisibility(View.GONE);
		replyLayout.setVisibility(View.GONE);
		adviceText.setVisibility(View.GONE);
		adviceText2.setVisibility(View.GONE);
		switch (questionType) {
		case 0:
			adviceText.setText("该问题还没有医生回答");
			adviceText.setVisibility(View.VISIBLE);
			adviceText2.setText("抢答后请及时回复患者");
			adviceText2.setVisibility(View.VISIBLE);
			answerLayout.setVisibility(View.VISIBLE);
			break;
		case 1:
			replyLayout.setVisibility(View.VISIBLE);
			break;
		// Covers type 2 and any unexpected value, so an unknown type is read-only; the keyboard is
		// closed because no input field remains.
		default:
			if (isTakenByOther) {
				adviceText.setText("该问题已被其他医生抢答");
			} else {
				adviceText.setText("该问题已结束");
			}
			adviceText.setVisibility(View.VISIBLE);
			hideKeyboard();
			break;
		}
	}

	/**
	 * 文字输入方式
	 */
	public void showMessageMode() {
		messageLayout.setVisibility(View.VISIBLE);
		voiceLayout.setVisibility(View.GONE);
		keyboardImg.setImageResource(R.drawable.keyboard_clicked);
		voiceImg.setImageResource(R.drawable.voice_unclicked);
	}

	/**
	 * 语音输入方式
	 */
	public void showVoiceMode() {
		// The text field is about to be hidden, so its keyboard is closed first.
		hideKeyboard();
		messageLayout.setVisibility(View.GONE);
		voiceLayout.setVisibility(View.VISIBLE);
		keyboardImg.setImageResource(R.drawable.keyboard_unclicked);
		voiceImg.setImageResource(R.drawable.voice_clicked);
	}

	// 隐藏软键盘，如果有的话
	public void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// replyEdit is null until initView runs, and its window token is needed to hide the
		// keyboard.
		if (imm != null && replyEdit != null) {
			imm.hideSoftInputFromWindow(replyEdit.getWindowToken(), 0);
		}
	}

	/**
	 * 获取问题的对话记录
	 */
	public void getQuestionDetail() {
		String url = UrlConfig.getQuestionDetailUrl;
		// The dialog stays up until the handler receives code 0 or 1 and stops it.
		ProgressDialog.startProgressDialog(context, connectNet, url);
		Map<String, String> params = new HashMap<String, String>();
		params.put("ask_id", String.valueOf(questionId));
		// The last two arguments are the handler codes for success and failure, here 0 and 1.
		connectNet.accessNetwork(1, url, params, handler, 0, 1);
	}

	/**
	 * 抢答问题
	 */
	public void wantToAnswer() {
		String url = UrlConfig.wantToAnswerUrl;
		ProgressDialog.startProgressDialog(context, connectNet, url);
		Map<String, String> params = new HashMap<String, String>();
		params.put("ask_id", String.valueOf(questionId));
		// Results come back as 2 for a grab or 3 for a failure or an already-taken question.
		connectNet.accessNetwork(1, url, params, handler, 2, 3);
	}

	/**
	 * 发送回复：文字内容，或者语音、图片在云端的保存路径
	 */
	public void sendAnswer() {
		String url = UrlConfig.sendQuestionDialogueUrl;
		ProgressDialog.startProgressDialog(context, connectNet, url);
		Map<String, String> params = new HashMap<String, String>();
		params.put("ask_id", String.valueOf(questionId));
		params.put("content", sendContent);
		params.put("content_type", String.valueOf(sendType));
		// Seconds are rounded to a whole number, e.g. 3.6 becomes 4 and 2.4 becomes 2; text and
		// picture replies send 0.
		params.put("seconds", String.valueOf(Math.round(sendSeconds)));
		MyLog.e(tag, "content: " + sendContent + ", content_type: " + sendType
				+ ", seconds: " + Math.round(sendSeconds));
		// Results come back as 4, which appends the bubble, or 5.
		connectNet.accessNetwork(1, url, params, handler, 4, 5);
	}

	/**
	 * 上传语音或图片到云端，成功后再发送回复
	 *
	 * @param filePath 上传的文件全路径
	 * @param fileName 上传后保存到云端的文件名字
	 */
	public void uploadFile(String filePath, String fileName) {
		// The cloud key is the chat folder from AppSavePath plus the file name, so two files with
		// the same name map to the same key.
		String SAVE_KEY = AppSavePath.getServerChatFile(context) + fileName;
		MyLog.e(tag, "开始上传云 " + SAVE_KEY);

		// 开始上传之前，显示提示框，防止多次点击上传
		ProgressDialog.startProgressDialog(context, connectNet, SAVE_KEY);

		try {
			// The policy is built for SAVE_KEY and then signed; an UpYunException from either call
			// lands in the catch and nothing is uploaded.
			String policy = UpYunUtils.makePolicy(SAVE_KEY, UpYunUtils.EXPIRATION, "xh-01");
			// 计算上传签名
			String signatureAll = UpYunUtils.signature(policy + "&" + "YOUR_FORM_API_SECRET");
			// Upload results arrive as 6 or 7; on success the dialog opened above stays up into
			// the following sendAnswer.
			Uploader.myUploadFile(context, policy, signatureAll, filePath, fileName, handler, 6, 7);
		} catch (UpYunException e) {
			e.printStackTrace();
			ProgressDialog.stopProgressDialog();
			Toast.makeText(context, "文件上传失败", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 发送选中的图片
	 */
	public void sendPicture(String filePath) {
		MyLog.e(tag, "发送图片: " + filePath);
		// picName, made in itemsOnClick, names the cloud file even for gallery picks whose local
		// file has another name.
		sendType = 3;
		sendSeconds = 0;
		sendFilePath = filePath;
		uploadFile(filePath, picName);
	}

	/**
	 * 解析问题的对话记录并刷新界面
	 */
	public void getQuestionJson(JSONObject response) {
		try {
			JSONObject data = response.getJSONObject("data");
			// 问题已结束时只能查看；新问题已经是自己的（doctor_id不为0）时直接回复
			if (data.getInt("is_end") == 1) {
				questionType = 2;
			} else if (questionType == 0 && data.getInt("doctor_id") != 0) {
				questionType = 1;
			}
			patientHead = data.getString("user_head");
			doctorHead = data.getString("doctor_head");
			// Builds a title such as name （男，35）: user_sex 1 shows 男 and any other value shows 女.
			includeTitleView.setText(data.getString("user_name") + " （" + (data.getInt("user_sex") == 1 ? "男" : "女")
					+ "，" + data.getInt("user_age") + "）");

			// The list is rebuilt from the response each time, so reloading never duplicates
			// messages.
			chatList.clear();
			JSONArray jsonArray = data.getJSONArray("list");
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject item = jsonArray.getJSONObject(i);
				ChatMsg chatMsg = new ChatMsg();
				int who = item.getInt("who");
				chatMsg.setAskPeople(who);
				chatMsg.setAskType(item.getInt("type"));
				chatMsg.setContent(item.getString("content"));
				chatMsg.setSeconds((float) item.getDouble("seconds"));
				chatMsg.setTime(item.getString("time"));
				chatMsg.setSaveFilePath("");
				// 对话记录中的图片、语音、头像都从网络加载
				chatMsg.setLoadType(true);
				// who 1 gets the doctor's head image and any other value gets the patient's.
				if (who == 1) {
					chatMsg.setDoctorHeadUri(doctorHead);
				} else {
					chatMsg.setDoctorHeadUri(patientHead);
				}
				chatList.add(chatMsg);
			}
			MyLog.e(tag, "对话条数: " + chatList.size());
			chatMsgAdapter.notifyDataSetChanged();
			// Scrolls to the newest message; the size check avoids selecting position -1 on an
			// empty chat.
			if (chatList.size() > 0) {
				listView.setSelection(chatList.size() - 1);
			}
			showBottomBar();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 回复发送成功后加入对话列表，语音和图片从本地文件显示
	 */
	public void addSentMessage() {
		ChatMsg chatMsg = new ChatMsg();
		// The success response is only logged, not parsed, so the time comes from the device clock
		// at minute precision.
		chatMsg.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date()));
		// 1 marks the doctor as sender, matching who 1 in getQuestionJson.
		chatMsg.setAskPeople(1);
		chatMsg.setAskType(sendType);
		if (sendType == 2) {
			// 语音从本地录音文件播放
			chatMsg.setContent(sendFilePath);
		} else {
			chatMsg.setContent(sendContent);
		}
		chatMsg.setSeconds(sendSeconds);
		chatMsg.setSaveFilePath(sendFilePath);
		// false makes the item load from local content, unlike history items which load from the
		// network.
		chatMsg.setLoadType(false);
		chatMsg.setDoctorHeadUri(doctorHead);
		chatList.add(chatMsg);
		chatMsgAdapter.notifyDataSetChanged();
		listView.setSelection(chatList.size() - 1);

		// Only text clears the input, so a draft typed before a voice or picture send is kept.
		if (sendType == 1) {
			replyEdit.setText("");
		}
		// Resets the file path and length so a later text reply does not carry them.
		sendFilePath = "";
		sendSeconds = 0;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.common_left_img:
			finish();
			break;
		case R.id.activity_question_detail_answer_sure:
			wantToAnswer();
			break;
		case R.id.activity_question_detail_answer_cancel:
			finish();
			break;
		case R.id.activity_question_detail_send:
			// Whitespace-only input trims to empty and is rejected without a request.
			String text = replyEdit.getText().toString().trim();
			if (TextUtils.isEmpty(text)) {
				Toast.makeText(context, "回复内容不能为空", Toast.LENGTH_SHORT).show();
				break;
			}
			// Text needs no upload, so it is posted directly with no file and 0 seconds.
			sendType = 1;
			sendContent = text;
			sendFilePath = "";
			sendSeconds = 0;
			sendAnswer();
			break;
		case R.id.activity_question_detail_keyboard_layout:
		case R.id.activity_question_detail_voice_to_message:
			showMessageMode();
			break;
		case R.id.activity_question_detail_voice_show_layout:
			showVoiceMode();
			break;
		case R.id.activity_question_detail_upload_pic_layout:
			hideKeyboard();
			// A new popup is built on every click, and itemsOnClick dismisses it once an item is
			// chosen.
			menuWindow = new SelectPicPopupWindow(QuestionDetailActivity.this, itemsOnClick);
			menuWindow.showAtLocation((View) findViewById(R.id.activity_question_detail_main_layout),
					Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			break;
		default:
			break;
		}
	}

	// 选择照片的弹出框监听事件
	private View.OnClickListener itemsOnClick = new View.OnClickListener() {
		public void onClick(View v) {
			if (menuWindow != null) {
				menuWindow.dismiss();
			}
			// 以当前时间创建一个新的图片名字
			picName = DateUtil.getLongCurrentTime() + UserInfor.PIC_FORMAT;
			switch (v.getId()) {
			case R.id.handler_take_pic:
				// 拍照获取图片
				pictureProcess.takePhoto(AppSavePath.getImageSavePath(context), picName);
				break;
			case R.id.handler_get_pic:
				// 从相册选取图片
				pictureProcess.takePicture();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// 从相册选取
		case 1:
			if (resultCode == RESULT_OK && data != null) {
				Uri uri = data.getData();
				MyLog.e(tag, "data: " + uri);
				if (uri == null) {
					// 有的相册直接返回图片，保存到聊天图片目录
					Bundle bundle = data.getExtras();
					// Some gallery apps return a Bitmap in the data extra instead of a uri; it is
					// written to the image folder under picName and that file is sent.
					Bitmap bitmap = bundle == null ? null : (Bitmap) bundle.get("data");
					if (bitmap != null && pictureProcess.setPicToView(bitmap,
							AppSavePath.getImageSavePath(context), picName)) {
						sendPicture(AppSavePath.getImageSavePath(context) + picName);
					} else {
						Toast.makeText(context, "图片获取失败", Toast.LENGTH_SHORT).show();
					}
				} else {
					String filePath = pictureProcess.getPath(uri);
					MyLog.e(tag, "filePath " + filePath);
					// The resolved path must be non-empty and exist on disk before it is uploaded.
					if (!TextUtils.isEmpty(filePath) && new File(filePath).exists()) {
						sendPicture(filePath);
					} else {
						Toast.makeText(context, "图片获取失败", Toast.LENGTH_SHORT).show();
					}
				}
			}
			break;
		// 拍照
		case 2:
			if (resultCode == RESULT_OK) {
				// String.valueOf turns a null picName into the text null so the File constructor
				// does not throw; the null check below then rejects it.
				File temp = new File(AppSavePath.getImageSavePath(context), String.valueOf(picName));
				MyLog.e(tag, "拍照后图片是否存在： " + temp.exists());
				if (picName != null && temp.exists()) {
					sendPicture(temp.getPath());
				} else {
					Toast.makeText(context, "图片获取失败", Toast.LENGTH_SHORT).show();
				}
			}
			break;
		default:
			break;
		}
		// Request codes other than 1 and 2 fall through to the default handling here.
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// 保存可能需要的图片名字和问题状态
		outState.putString("picName", picName);
		// Both values are read back in onCreate after the page is recreated.
		outState.putInt("questionType", questionType);
	}

	// 友盟
	@Override
	protected void onResume() {
		super.onResume();
		// Umeng page statistics are paired: onResume here and onPause below.
		MobclickAgent.onResume(this);
	}

	// 友盟
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes a progress dialog still open from a pending request so it is not left over when
		// the page goes away.
		ProgressDialog.stopProgressDialog();
	}

}

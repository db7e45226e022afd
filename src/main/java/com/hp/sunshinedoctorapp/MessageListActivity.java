/*
 * Shows the doctor's system messages in a pull-to-refresh list, fetched page by page through
 * ConnectNet, with every reply delivered to one Handler. Pulling down reloads from page 1 and
 * replaces the list, while pulling up asks for the page after the last shown message and appends
 * it. Tapping an unread message queues it and sends a mark-read request, then opens a detail
 * screen chosen by its type. messageList is shared by the adapter, the click listener and the
 * parser, and in the shown code each change to it is followed by notifyDataSetChanged from the
 * handler.
 */
package com.hp.sunshinedoctorapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.hp.adapter.MessageListAdapter;
import com.hp.config.UrlConfig;
import com.hp.config.UserInfor;
import com.hp.http.ConnectNet;
import com.hp.log.MyLog;
import com.hp.model.MessageModel;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageListActivity extends Activity implements OnClickListener {
	private String tag = "MessageListActivity";
	private Context context;
	private View includeView;
	private TextView includeTitle;
	private ImageView includeLeftImg;
	private PullToRefreshListView pullToRefreshView;
	private ConnectNet connectNet;
	private MessageListAdapter messageListAdapter;
	private ArrayList<MessageModel> messageList;
	private MessageModel model;
	/**
	 * Paging values from the last reply's total_num, total_page and p; currentPage is reset to 1
	 * on pull-down and otherwise taken from the server's p, never advanced here.
	 */
	private int totalNumber, totalPage;
	private int currentPage = 1;
	/**
	 * True means the next parsed page replaces messageList (first load or pull-down); false means
	 * it is appended (pull-up).
	 */
	private boolean update = true;
	/**
	 * Sent as lasted_id: 0 on the first load and on pull-down, the id of the last shown message on
	 * pull-up.
	 */
	private int lastMessageId;
	// 等待状态回复的消息，按发送的顺序
	private LinkedList<MessageModel> statusMessages = new LinkedList<MessageModel>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_messge_list);
		context = this;
		connectNet = new ConnectNet(context);
		initView();
	}

	public void initView() {
		includeView = findViewById(R.id.activity_messge_list_common_title);
		includeTitle = (TextView) includeView.findViewById(R.id.common_title_text);
		includeTitle.setText("消息中心");
		includeLeftImg = (ImageView) includeView.findViewById(R.id.common_left_img);
		includeLeftImg.setVisibility(View.VISIBLE);
		includeLeftImg.setImageResource(R.drawable.back);
		includeLeftImg.setOnClickListener(this);

		pullToRefreshView = (PullToRefreshListView) findViewById(R.id.activity_message_list_listView);
		messageList = new ArrayList<MessageModel>();
		messageListAdapter = new MessageListAdapter(context, messageList);
		pullToRefreshView.setAdapter(messageListAdapter);
		initPullToRefreshView();
		// Starts with only pull-down enabled; setLoadEnable turns on pull-up once a reply reports
		// more pages.
		pullToRefreshView.setMode(Mode.PULL_FROM_START);
		pullToRefreshView.setOnRefreshListener(new OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				MyLog.e(tag, "下拉刷新 Header  " + refreshView.isShownHeader());
				update = true;
				currentPage = 1;
				lastMessageId = 0;
				getMessagesRecord();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				MyLog.e(tag, "上拉加载 Footer  " + refreshView.isShownFooter());
				// The last adapter item is the cursor, e.g. if the list ends with message id 57,
				// the request sends lasted_id=57 while p stays as the server last reported it.
				lastMessageId = messageListAdapter.getItem(messageListAdapter.getCount() - 1).getMessageId();
				update = false;
				getMessagesRecord();
			}
		});
		pullToRefreshView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
				// Click positions count the list header as row 0, so position 1 is messageList
				// index 0.
				int messId = messageList.get(position - 1).getMessageId();
				// State 2 is treated as unread; the request asks for status 1, which the handler's
				// case 2 then sets on the queued message.
				if (messageList.get(position - 1).getMessageState() == 2) {
					// Kept so the handler's success case marks this message read, whatever is
					// tapped or reloaded before the reply.
					statusMessages.add(messageList.get(position - 1));
					updateMessageStatus(messId, 1);
				}
				
				MyLog.e(tag, "list.position: " + (position - 1));
				MyLog.e(tag, "MessageId: " + messageList.get(position - 1).getMessageId());
				int messageType = messageList.get(position - 1).getMessageType();
				MyLog.e(tag, "MessageType: " + messageList.get(position - 1).getMessageType());
				int typeId = messageList.get(position - 1).getMessageDetailId();
				MyLog.e(tag, "MessageDetailId: " + messageList.get(position - 1).getMessageDetailId());
				// messageType picks the screen and typeId is its record id: types 1 and 4 both
				// open QuestionDetailActivity, told apart by questionType 1 or 2, type 2 opens the
				// appointment detail, and any other type opens nothing.
				if (messageType == 1) {
					// 1 问题详情
					Intent intent = new Intent(MessageListActivity.this, QuestionDetailActivity.class);
					intent.putExtra("questionId", typeId);
					intent.putExtra("questionType", 1);// 1代表问题详情页面
					startActivity(intent);
				} else if (messageType == 2) {
					// 2 预约详情
					Intent intent = new Intent(MessageListActivity.this, AppointRecordDetailActivity.class);
					intent.putExtra("appointId", typeId);
					startActivity(intent);
				} else if (messageType == 3) {
					// 3 no screen to open
				} else if (messageType == 4) {
					Intent intent = new Intent(MessageListActivity.this, QuestionDetailActivity.class);
					intent.putExtra("questionId", typeId);
					intent.putExtra("questionType", 2);
					startActivity(intent);
				}
			}
		});
		// The first load runs with the initial state: page 1, lastMessageId 0 and update true, so
		// it fills the empty list.
		getMessagesRecord();
	}

	private void initPullToRefreshView() {
		ILoadingLayout startLabels = pullToRefreshView.getLoadingLayoutProxy(true, false);
		startLabels.setPullLabel("下拉刷新...");// 刚下拉时，显示的提示
		startLabels.setRefreshingLabel("正在刷新...");// 刷新时
		startLabels.setReleaseLabel("释放开始刷新...");// 下拉达到一定距离时，显示的提示

		ILoadingLayout endLabels = pullToRefreshView.getLoadingLayoutProxy(false, true);
		endLabels.setPullLabel("加载更多...");// 刚上拉时，显示的提示
		endLabels.setRefreshingLabel("正在载入...");// 加载时
		endLabels.setReleaseLabel("释放开始加载...");// 上拉达到一定距离时，显示的提示
	}

	public void getMessagesRecord() {

		String url = UrlConfig.getSystemMessagesUrl;
		Map<String, String> params = new HashMap<String, String>();
		params.put("p", String.valueOf(currentPage));
		params.put("ps", String.valueOf(UserInfor.PAGE_ITEM_COUNT));
		params.put("lasted_id", String.valueOf(lastMessageId));
		// The codes 0 and 1 are the what values the handler reads as success and failure for this
		// list request.
		connectNet.accessNetwork(1, url, params, handler, 0, 1);
	}
	
	public void updateMessageStatus(int messId, int status) {
		
		String url = UrlConfig.updateMessageStatusUrl;
		Map<String, String> params = new HashMap<String, String>();
		params.put("mess_id", String.valueOf(messId));
		params.put("status", String.valueOf(status));
		// Uses what codes 2 and 3 so status replies are told apart from list replies on the same
		// handler.
		connectNet.accessNetwork(1, url, params, handler, 2, 3);
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				MyLog.e(tag, "访问已经结束回复的问答列表成功 handleMessage 0");
				if (msg.obj != null) {
					JSONObject response = (JSONObject) msg.obj;
					MyLog.e(tag, "response  " + response.toString());
					// Parse, refresh the adapter and stop the spinner, then set the pull modes
					// from the paging values the parse just stored.
					getMessagesRecordData(response);
					updateListAdapter();
					setLoadEnable(currentPage, totalNumber, totalPage);
				}
				break;
			case 1:
				MyLog.e(tag, "访问正在回复的信息列表失败 handleMessage 1");
				// The adapter call is still needed on failure, since it also ends the refresh
				// animation.
				updateListAdapter();
				break;
			case 2:
				MyLog.e(tag, "设置消息状态成功 handleMessage 2");
				if (msg.obj != null) {
					
					JSONObject response = (JSONObject) msg.obj;
					MyLog.e(tag, "response  " + response.toString());
					
					// Lowers the stored unread count by one for each confirmed read, e.g. 5
					// becomes 4.
					int messageCount = UserInfor.getMessageCount(context);
					MyLog.e(tag, "messageCount： " + messageCount);
					UserInfor.setMessageCount(context, (messageCount - 1));
					// poll takes the oldest waiting message, so replies are paired with taps in
					// send order; this holds only while replies come back in that order.
					statusMessages.poll().setMessageState(1);
					updateListAdapter();
				}
				break;
			case 3:
				MyLog.e(tag, "设置消息状态失败 handleMessage 3");
				// On failure the oldest queued message is dropped without changing its state,
				// keeping later replies paired with later taps.
				statusMessages.poll();
				break;
			}
		}
	};

	public void getMessagesRecordData(JSONObject jsonObject) {
		MyLog.e(tag, "getJsonData  ");

		// The page is read into a list of its own first. A response that can't be read leaves the
		// list and the paging as they were.
		ArrayList<MessageModel> page = new ArrayList<MessageModel>();
		try {
			JSONObject jsonObject1 = jsonObject.getJSONObject("data");
			MyLog.e(tag, "jsonObject1  " + jsonObject1.toString());
			JSONArray jsonArray = jsonObject1.getJSONArray("list");
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject2 = (JSONObject) jsonArray.opt(i);
				MyLog.e(tag, "jsonObject2  " + jsonObject2.toString());
				model = new MessageModel();
				model.setMessageId(jsonObject2.getInt("mess_id"));
				model.setMessageDetailId(jsonObject2.getInt("type_id"));
				model.setMessageType(jsonObject2.getInt("mess_type"));
				model.setMessageContent(jsonObject2.getString("mess_content"));
				model.setMessageTime(jsonObject2.getString("push_time"));
				model.setMessageState(jsonObject2.getInt("mess_is_read"));
				page.add(model);
			}
			totalNumber = jsonObject1.getInt("total_num");
			totalPage = jsonObject1.getInt("total_page");
			currentPage = jsonObject1.getInt("p");
			// Clearing happens only after the whole page parsed and only for a replacing load;
			// e.g. with 20 shown and 10 returned, a pull-down leaves 10 and a pull-up leaves 30.
			if (messageList != null && messageList.size() != 0 && update) {
				messageList.clear();
				MyLog.e(tag, "questionList.clear()");
			}
			messageList.addAll(page);
			MyLog.e(tag, "questionList.size: " + messageList.size());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void setLoadEnable(int currentPage, int totalNumber, int totalPage) {

		MyLog.e(tag, "currentPage: " + currentPage);
		MyLog.e(tag, "totalPage: " + totalPage);
		// e.g. p=1 of total_page=3 enables both directions, while p=3 of 3 leaves only pull-down;
		// a total_page of 0 also gives pull-down only.
		if (currentPage < totalPage) {
			pullToRefreshView.setMode(Mode.BOTH);
			MyLog.e(tag, "可以加载更多");
		} else {
			pullToRefreshView.setMode(Mode.PULL_FROM_START);
			MyLog.e(tag, "没有可以加载的数据了");
		}
	}

	/**
	 * Called after each list change; onRefreshComplete also hides the header or footer spinner.
	 */
	public void updateListAdapter() {
		messageListAdapter.notifyDataSetChanged();
		pullToRefreshView.onRefreshComplete();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.common_left_img:
			finish();
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MyLog.e("umeng", "统计onResume： " + tag);
		// Reports the screen's visible span to the Umeng analytics SDK, paired with the onPause
		// call below.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MyLog.e("umeng", "统计onPause： " + tag);
		MobclickAgent.onPause(this);
	}
}

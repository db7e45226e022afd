/*
 * Shows a patient's appointment records as a pull-to-refresh list that pages through a server
 * endpoint. onCreateView builds the list once and keeps the inflated view. lazyLoad sends the
 * first request only when the view is prepared and the inherited isVisible flag is set.
 * getPatientAppointRecords sends the page, page size and last-seen id through ConnectNet, and the
 * reply reaches handler. handler parses it with getPatientAppointData, refreshes the adapter and
 * turns pull-up loading on or off with setLoadEnable. The pull listeners share currentPage,
 * lastAppointId and update with the parser, which uses them to decide whether a page replaces the
 * list or is appended to it.
 */
package com.hp.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.hp.adapter.MyAppointRecordAdapter;
import com.hp.config.UrlConfig;
import com.hp.config.UserInfor;
import com.hp.http.ConnectNet;
import com.hp.log.MyLog;
import com.hp.model.MyAppointRecordModel;
import com.hp.sunshinedoctorapp.AppointRecordDetailActivity;
import com.hp.sunshinedoctorapp.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyAppointListFragment extends LazyFragment implements
		View.OnClickListener {

	private String tag = "MyAppointListFragment";

	private Context context;

	private View view;

	/**
	 * True once the view and list are built. It is cleared after a successful response so later
	 * lazyLoad calls do not fetch again, and set back to true on failure so the next call retries.
	 */
	private boolean isPrepared;

	private MyAppointRecordModel model;
	private PullToRefreshListView pullToRefreshView;
	private MyAppointRecordAdapter myAppointRecordAdapter;
	/**
	 * Passed to the adapter when the adapter is created, and afterwards changed only in place
	 * (clear, add, addAll) before notifyDataSetChanged.
	 */
	private ArrayList<MyAppointRecordModel> appointList;

	private ConnectNet connectNet;

	/**
	 * Sent as p. After each parse it is overwritten with the server's p, and a pull-down resets it
	 * to 1.
	 */
	private int currentPage = 1;
	private int totalPage;
	private int totalNumber;
	/**
	 * Sent as lasted_id: 0 on a pull-down, and the id of the last shown record on a pull-up.
	 */
	private int lastAppointId;

	/**
	 * True means the next parsed page replaces the list (pull-down); false means it is appended
	 * (pull-up).
	 */
	private boolean update = true;

	/**
	 * Page name reported to MobclickAgent. onResume starts tracking and onPause ends it under this
	 * same name.
	 */
	private String mainPage = "HomeMyAppointListPage";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		context = getActivity();

		connectNet = new ConnectNet(context);

		MyLog.i(tag, "onCreate  ");
		MyLog.e("测试", "MyAppointListFragment onCreate  isVisible: " + isVisible);

	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		MyLog.e(tag, "onCreateView  ");
		MyLog.e("测试", "MyAppointListFragment onCreateView  isVisible: "
				+ isVisible);

		MyLog.e(tag, "view == null  " + (view == null));

		// The view is inflated only once. Later onCreateView calls reuse the kept view, list,
		// adapter and listeners, because onDestroyView has already detached the view from its old
		// parent.
		if (view == null) {

			currentPage = 1;
			MyLog.e(tag, "view == null");

			view = inflater.inflate(R.layout.question_list_fragment, container,
					false);

			pullToRefreshView = (PullToRefreshListView) view
					.findViewById(R.id.question_list_fragment_listView);

			appointList = new ArrayList<MyAppointRecordModel>();

			myAppointRecordAdapter = new MyAppointRecordAdapter(context,
					appointList);
			pullToRefreshView.setAdapter(myAppointRecordAdapter);

			initPullToRefreshView();
			// Starts with pull-down only; setLoadEnable adds pull-up once the server reports more
			// pages.
			pullToRefreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			pullToRefreshView
					.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

						@Override
						public void onPullDownToRefresh(
								PullToRefreshBase<ListView> refreshView) {
							MyLog.e(tag,
									"下拉刷新 Header  "
											+ refreshView.isShownHeader());

							// Resets to a fresh first page. update=true makes the parser clear the
							// list before adding, and lasted_id 0 asks for records from the start.
							update = true;
							currentPage = 1;
							lastAppointId = 0;

							getPatientAppointRecords();
						}

						@Override
						public void onPullUpToRefresh(
								PullToRefreshBase<ListView> refreshView) {
							MyLog.e(tag,
									"上拉加载 Footer  "
											+ refreshView.isShownFooter());

							// Anchors the next page on the last record the adapter shows.
							// update=false then makes the parser append instead of replace.
							lastAppointId = myAppointRecordAdapter.getItem(
									myAppointRecordAdapter.getCount() - 1)
									.getAppointId();
							update = false;

							getPatientAppointRecords();
						}
					});

			pullToRefreshView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View view,
						int position, long id) {
					MyLog.e(tag, "list.position: " + (position - 1));

					Intent intent = new Intent(context,
							AppointRecordDetailActivity.class);

					// The record is picked at position - 1, treating position 0 as the list's
					// header row. The whole model is passed as the appoint extra, so it must be a
					// type Intent can carry.
					intent.putExtra("appoint", appointList.get(position - 1));

					startActivity(intent);
				}
			});

			// Marked ready before lazyLoad so the first request fires right away if the fragment
			// is already visible.
			isPrepared = true;
			lazyLoad();
		}
		return view;
	}

	/**
	 * 初始化下拉刷新View
	 */
	private void initPullToRefreshView() {
		// 下拉刷新 Label
		ILoadingLayout startLabels = pullToRefreshView.getLoadingLayoutProxy(
				true, false);
		startLabels.setPullLabel("下拉刷新...");
		startLabels.setRefreshingLabel("正在刷新...");
		startLabels.setReleaseLabel("释放开始刷新...");

		// 上拉加载 Label
		ILoadingLayout endLabels = pullToRefreshView.getLoadingLayoutProxy(
				false, true);
		endLabels.setPullLabel("加载更多...");
		endLabels.setRefreshingLabel("正在载入...");
		endLabels.setReleaseLabel("释放开始加载...");
	}

	@Override
	public void onClick(View arg0) {
	}

	@Override
	protected void lazyLoad() {
		MyLog.e(tag, "lazyLoad 开始");
		MyLog.e(tag, "currentPage: " + currentPage);
		MyLog.e(tag, "!isPrepared: " + !isPrepared);
		MyLog.e(tag, "!isVisible: " + !isVisible);

		// Skips the request until the view exists and the fragment is visible. isPrepared also
		// blocks repeat loads after a successful response.
		if (!isPrepared || !isVisible) {
			return;
		} else {
			MyLog.e(tag, "lazyLoad 获取我的预约");
			getPatientAppointRecords();
		}
	}

	/**
	 * 获取病人预约记录
	 */
	public void getPatientAppointRecords() {

		String url = UrlConfig.getPatientAppointUrl;

		Map<String, String> params = new HashMap<String, String>();
		// Example: the first load or any pull-down sends p=1, ps=UserInfor.PAGE_ITEM_COUNT and
		// lasted_id=0.
		params.put("p", String.valueOf(currentPage));
		params.put("ps", String.valueOf(UserInfor.PAGE_ITEM_COUNT));
		params.put("lasted_id", String.valueOf(lastAppointId));

		// Passing handler and the two codes lets the reply come back as a Message that
		// handleMessage dispatches on.
		connectNet.accessNetwork(1, url, params, handler,
				GetDataSuccess, GetDataFail);
	}

	/**
	 * 解析病人预约记录
	 * 
	 * @param jsonObject
	 */
	public void getPatientAppointData(JSONObject jsonObject) {
		MyLog.e(tag, "getJsonData  ");

		// The page is read into a list of its own first. On a JSONException the list and the
		// paging stay as they were, and the next lazyLoad asks again. The caller still refreshes
		// the adapter.
		ArrayList<MyAppointRecordModel> page = new ArrayList<MyAppointRecordModel>();
		try {
			JSONObject jsonObject1 = jsonObject.getJSONObject("data");
			MyLog.e(tag, "jsonObject1  " + jsonObject1.toString());

			JSONArray jsonArray = jsonObject1.getJSONArray("list");

			JSONObject jsonObject2;
			for (int i = 0; i < jsonArray.length(); i++) {

				jsonObject2 = (JSONObject) jsonArray.opt(i);

				MyLog.e(tag, "jsonObject2  " + jsonObject2.toString());

				model = new MyAppointRecordModel();
				model.setAppointId(jsonObject2.getInt("order_id"));
				model.setPatientName(jsonObject2.getString("order_name"));
				model.setPatientSex(jsonObject2.getInt("order_sex"));
				model.setPatientAge(jsonObject2.getInt("order_age"));
				model.setAppointContent(jsonObject2.getString("user_cause"));
				// order_date holds a date and a time separated by a space. The part before the
				// space becomes the date and the part after it becomes the time.
				String[] times = jsonObject2.getString("order_date").split(" ");
				model.setAppointDate(times[0]);
				model.setAppointTime(times[1]);

				MyLog.e(tag, "is_remind  " + jsonObject2.getInt("is_remind"));

				model.setIsRemind(jsonObject2.getInt("is_remind"));

				page.add(model);
			}

			// The paging totals come from the response. currentPage takes the server's p, which
			// setLoadEnable later compares with totalPage.
			totalNumber = jsonObject1.getInt("total_num");
			totalPage = jsonObject1.getInt("total_page");
			currentPage = jsonObject1.getInt("p");

			// The list is cleared only when it has items and this is a pull-down refresh; an empty
			// list or a pull-up load appends instead. Example: with 10 rows shown, a pull-up
			// returning 10 more gives 20 rows, while a pull-down gives just the new 10.
			if (appointList == null || appointList.size() == 0 || !update) {

			} else {
				appointList.clear();
				MyLog.e(tag, "appointList.clear()");
			}
			appointList.addAll(page);
			MyLog.e(tag, "appointList.size: " + appointList.size());
		} catch (JSONException e) {
			e.printStackTrace();
			isPrepared = true;
		}
	}

	/**
	 * 设置上拉加载是否可用
	 * 
	 * @param currentPage
	 * @param totalNumber
	 * @param totalPage
	 */
	public void setLoadEnable(int currentPage, int totalNumber, int totalPage) {
		// Pull-up stays on while pages remain. For example, p=1 with total_page=3 gives BOTH,
		// while p=3 with total_page=3 leaves pull-down only.
		if (currentPage < totalPage) {
			pullToRefreshView.setMode(PullToRefreshBase.Mode.BOTH);
			MyLog.e(tag, "可以加载更多");
		} else {
			pullToRefreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			MyLog.e(tag, "没有可以加载的数据了");
		}
	}

	/**
	 * 更新数据显示
	 */
	public void updateListAdapter() {
		// Redraws from appointList and ends the running refresh header or footer. It is called on
		// both success and failure.
		myAppointRecordAdapter.notifyDataSetChanged();
		pullToRefreshView.onRefreshComplete();
	}

	/** 返回JSON数据成功标记 */
	private static final int GetDataSuccess = 0;
	/** 返回JSON数据失败标记 */
	private static final int GetDataFail = 1;

	/**
	 * Created with no looper argument, so it handles messages on the thread that constructs the
	 * fragment.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {

			case GetDataFail:
				MyLog.e(tag, "访问我的预约列表失败 handleMessage 1");
				isPrepared = true;

				updateListAdapter();

				break;

			case GetDataSuccess:
				MyLog.e(tag, "访问我的预约列表成功 handleMessage 0");
				// A success message without a payload changes nothing, not even the refresh
				// indicator.
				if (msg.obj != null) {
					// Cleared before parsing; a JSONException inside getPatientAppointData sets it
					// back to true.
					isPrepared = false;
					MyLog.e(tag, "isPrepared = false");
					// testData 的样例已在列表里，只有网络返回的JSONObject需要解析
					if (msg.obj instanceof JSONObject) {
						JSONObject response = (JSONObject) msg.obj;
						MyLog.e(tag, "response  " + response.toString());

						getPatientAppointData(response);
					}

					// The adapter refresh and the load-mode update run for any non-null payload,
					// including the String that testData sends.
					updateListAdapter();

					setLoadEnable(currentPage, totalNumber, totalPage);
				}

				break;

			default:
				break;
			}
		}
	};

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Detaching the kept view from its parent lets onCreateView return the same view again,
		// because a View may have only one parent.
		if (view != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		MyLog.e("测试", "MyAppointListFragment onDestroyView  isVisible: "
				+ isVisible);
	}

	public void testData() {

		// Applies the same replace-or-append rule as the parser, then adds two fixed sample
		// records.
		if (appointList == null || appointList.size() == 0 || !update) {

		} else {
			appointList.clear();
			MyLog.e(tag, "appointList.clear()");
		}
		MyLog.e(tag, "appointList.size: " + appointList.size());

		MyAppointRecordModel model = new MyAppointRecordModel();
		model.setAppointId(1);
		model.setPatientId(1);
		model.setPatientName("张三");
		model.setPatientSex(1);
		model.setPatientAge(37);
		model.setAppointContent("头痛怎么办？");
		model.setIsRemind(1);
		model.setAppointDate("2015-07-29");
		model.setAppointTime("PM2:30");
		appointList.add(model);

		model = new MyAppointRecordModel();
		model.setAppointId(2);
		model.setPatientId(2);
		model.setPatientName("李四");
		model.setPatientSex(0);
		model.setPatientAge(32);
		model.setAppointContent("头晕怎么办？");
		model.setIsRemind(0);
		model.setAppointDate("2015-07-30");
		model.setAppointTime("AM2:30");
		appointList.add(model);

		// The payload is a String rather than a JSONObject, so handleMessage skips parsing and
		// only refreshes the list and the load mode.
		Message message = handler.obtainMessage();
		message.what = GetDataSuccess;
		message.obj = "1";
		handler.sendMessage(message);

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		MyLog.i(tag, "onActivityCreated  ");
		MyLog.e("测试", "MyAppointListFragment onActivityCreated  isVisible: "
				+ isVisible);
	}

	@Override
	public void onResume() {

		super.onResume();

		// 友盟统计启动
		MyLog.e("umeng", "统计onStart： " + mainPage);
		MobclickAgent.onPageStart(mainPage);

		MyLog.i(tag, "onResume  ");
		MyLog.e("测试", "MyAppointListFragment onResume  isVisible: " + isVisible);

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		MyLog.e("测试", "MyAppointListFragment onAttach  isVisible: " + isVisible);
	}

	@Override
	public void onStart() {
		super.onStart();
		MyLog.e("测试", "MyAppointListFragment onStart  isVisible: " + isVisible);
	}

	@Override
	public void onPause() {
		super.onPause();

		// 友盟统计结束
		MyLog.e("umeng", "统计onPause： " + mainPage);
		MobclickAgent.onPageEnd(mainPage);

		MyLog.e("测试", "MyAppointListFragment onPause  isVisible: " + isVisible);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		MyLog.e("测试", "MyAppointListFragment onDetach  isVisible: " + isVisible);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		MyLog.e("测试", "MyAppointListFragment onDestroy  isVisible: "
				+ isVisible);
	}

	@Override
	public void onStop() {
		super.onStop();
		MyLog.e("测试", "MyAppointListFragment onStop  isVisible: " + isVisible);
	}
}

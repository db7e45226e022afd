/*
 * Shows a pull-to-refresh list of the questions the current user has replied to, loaded page by
 * page from the server. onCreateView builds the list once and wires pull-down (start again from
 * page 1 and replace the list) and pull-up (load after the last shown question id and append). It
 * then calls lazyLoad, which fetches only when isPrepared and isVisible are both true.
 * getReplyQuestionRecords sends the request through ConnectNet; the Handler parses a JSONObject
 * reply into questionList, refreshes the adapter and turns pull-up loading on or off. The fields
 * currentPage, lastQuestionId and update carry paging state between the listeners, the request and
 * the parser.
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
import com.hp.adapter.QuestionRecordAdapter;
import com.hp.config.AppConstant;
import com.hp.config.UrlConfig;
import com.hp.config.UserInfor;
import com.hp.http.ConnectNet;
import com.hp.log.MyLog;
import com.hp.model.QuestionRecordModel;
import com.hp.sunshinedoctorapp.QuestionDetailActivity;
import com.hp.sunshinedoctorapp.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 已回复的问题列表
 */
public class QuestionListFragment extends LazyFragment implements View.OnClickListener{
    private Context context;
    /**
     * The inflated root is kept across onCreateView calls, so the list, the adapter and the
     * listeners are built only on the first call and reused afterwards.
     */
    private View view;
    private PullToRefreshListView pullToRefreshView;
    private QuestionRecordAdapter questionRecordAdapter;//问题记录列表适配器
    private ArrayList<QuestionRecordModel> questionList;//问题列表
    /**
     * Holder reused by the parser for each record it builds; only the last parsed record stays
     * here.
     */
    private QuestionRecordModel model;//问题记录
    private String tag = "MainQuestionListFragment";
    private String mainPage = "HomeQuestionListPage";
    private ConnectNet connectNet;
    /**
     * Sent as lasted_id; it is 0 on the first load and on pull-down, and the question id of the
     * last shown item on pull-up.
     */
    private int lastQuestionId;//上一页数据的最后一条数据的问题ID
    /**
     * Overwritten by the page number the server returns after each parse, so it reflects the
     * server's page rather than a local counter.
     */
    private int currentPage = 1;//当前页
    private int totalPage;//总页数
    private int totalNumber;//总条数
    /**
     * When true, the next parse clears questionList before adding records (first load and
     * pull-down); when false, new records are appended (pull-up).
     */
    private boolean update = true;//刷新标志
    /**
     * Set true once the view exists; the handler sets it false on success and true on failure, so
     * lazyLoad requests again only when no load has succeeded yet.
     */
    private boolean isPrepared;
    /**
     * Becomes true when any parsed record has read state 0; nothing in this class sets it back to
     * false.
     */
    private boolean unReadMessage = false;//有未读消息

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The hosting activity serves as the Context for ConnectNet, the adapter and the detail
        // Intent.
        context = getActivity();
        connectNet = new ConnectNet(context);
        MyLog.i(tag, "onCreate  ");
        MyLog.e("测试", "QuestionListFragment onCreate  isVisible: " + isVisible);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        MyLog.i(tag, "onCreateView  ");
        MyLog.e(tag, "onCreateView  ");
        MyLog.e("测试", "QuestionListFragment onCreateView  isVisible: " + isVisible);
        MyLog.e(tag, "view == null  " + (view == null));
        // Only the first call builds the list; later calls return the cached view with its list
        // and listeners unchanged.
        if (view == null) {
            currentPage = 1;
            MyLog.e(tag, "view == null");
            view = inflater.inflate(R.layout.question_list_fragment, container, false);
            pullToRefreshView = (PullToRefreshListView) view.findViewById(R.id.question_list_fragment_listView);
            questionList = new ArrayList<>();
            // The adapter shares the questionList instance, so clearing or adding to the list and
            // then calling notifyDataSetChanged updates what is shown.
            questionRecordAdapter = new QuestionRecordAdapter(context, questionList);
            pullToRefreshView.setAdapter(questionRecordAdapter);

            initPullToRefreshView();
            // 设置拉动监听器
            pullToRefreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            // The mode starts as pull-down only; pull-up is enabled later by setLoadEnable, only
            // when the server reports more pages.
            pullToRefreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
                @Override
                public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                    MyLog.e(tag, "下拉刷新 Header  " + refreshView.isShownHeader());
                    update = true;
                    currentPage = 1;
                    // Resetting the id to 0 together with page 1 makes the request start from the
                    // top of the list.
                    lastQuestionId = 0;
                    getReplyQuestionRecords();
                }

                @Override
                public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                    MyLog.e(tag, "上拉加载 Footer  " + refreshView.isShownFooter());
                    // Pull-up is enabled only after a successful load reports currentPage <
                    // totalPage. currentPage is not advanced here, so the request sends the last
                    // page number the server returned together with this id.
                    lastQuestionId = questionRecordAdapter.getItem(questionRecordAdapter.getCount() - 1).getQuestionId();//获取上一页最后一条数据的问题ID
                    update = false;
                    getReplyQuestionRecords();
                }
            });
            pullToRefreshView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
                    // The click position is one ahead of the questionList index: position 1 maps
                    // to element 0.
                    MyLog.e(tag, "list.position: " + (position-1));
                    Intent intent = new Intent(context, QuestionDetailActivity.class);
                    int questionId = questionList.get(position - 1).getQuestionId();
                    intent.putExtra("questionId", questionId);
                    intent.putExtra("questionType", 1);
                    intent.putExtra("readState", questionList.get(position - 1).getReadState());
                    startActivity(intent);
                    // Runs after the detail screen starts and only changes items still marked
                    // unread.
                    updateMessageStatus(position - 1);
                }
            });
            // Marks the view as ready before lazyLoad, which returns early without it.
            isPrepared = true;
            lazyLoad();
        }

        return view;
    }

    /**
     * 初始化下拉刷新
     */
    private void initPullToRefreshView() {
        // 下拉Label
        ILoadingLayout startLabels = pullToRefreshView.getLoadingLayoutProxy(true, false);
        // The proxy with (true, false) sets the header labels shown while pulling down.
        startLabels.setPullLabel("下拉刷新...");// 刚下拉时，显示的提示
        startLabels.setRefreshingLabel("正在刷新...");// 刷新时
        startLabels.setReleaseLabel("释放开始刷新...");// 下来达到一定距离时，显示的提示

        // 上拉Label
        ILoadingLayout endLabels = pullToRefreshView.getLoadingLayoutProxy(false, true);
        // The proxy with (false, true) sets the footer labels shown while pulling up.
        endLabels.setPullLabel("加载更多...");// 刚上拉时，显示的提示
        endLabels.setRefreshingLabel("正在载入...");// 刷新时
        endLabels.setReleaseLabel("释放开始加载...");// 上拉达到一定距离时，显示的提示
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
        // Skips the request until the view is built and the fragment is visible; the base class is
        // expected to call lazyLoad again when visibility changes.
        if (!isPrepared || !isVisible) {
            return;
        }
        MyLog.e(tag, "lazyLoad 获取正在回复中的问答");
        getReplyQuestionRecords();
    }

    /**
     * 获取我已经解答的提问的问题列表
     */
    public void getReplyQuestionRecords() {
        String url = UrlConfig.getQuestionAnswerUrl;
        Map<String, String> params = new HashMap<>();
        // The page number, page size, last question id and question type together tell the server
        // which slice of replied questions to return.
        params.put("p", String.valueOf(currentPage));
        MyLog.e(tag, "currentPage： " + currentPage);
        params.put("ps", String.valueOf(UserInfor.PAGE_ITEM_COUNT));//每页条数
        params.put("lasted_id", String.valueOf(lastQuestionId));
        params.put("type", String.valueOf(AppConstant.REPLY_QUESTION));
        // The response comes back to the Handler as message 0 on success or message 1 on failure;
        // that handler does the parsing and updates the list.
        connectNet.accessNetwork(1, url, params, handler, 0, 1);
    }

    /**
     * 结果为JsonObject解析方法解析已回复问题列表数据
     * @param jsonObject
     */
    public void getReplyQuestionData(JSONObject jsonObject) {
        MyLog.e(tag, "getJsonData  ");
        //下拉刷新，需要清空list列表
        if (questionList != null && questionList.size() != 0 && update) {
            // Pull-down and the first load replace the list; pull-up skips this and appends.
            questionList.clear();//清空list列表
            MyLog.e(tag, "questionList.clear()");
        }
        MyLog.e(tag, "questionList.size: " + questionList.size());
        try {
            // A missing or mistyped key throws JSONException, which is caught below. Records
            // already added stay in the list; for example, if the third item lacks "account", the
            // first two remain and the third is dropped.
            JSONObject jsonObject1 = jsonObject.getJSONObject("data");
            MyLog.e(tag, "jsonObject1  " + jsonObject1.toString());
            totalNumber = jsonObject1.getInt("total_num");//总条数
            totalPage = jsonObject1.getInt("total_page");//总页数
            // The server's page number replaces the local one and is sent back on the next
            // pull-up.
            currentPage = jsonObject1.getInt("p");//本页页码
            JSONArray jsonArray = jsonObject1.getJSONArray("list");
            for (int i = 0; i < jsonArray.length(); i++) {
                // opt returns null for an index out of range, but the loop stays within length(),
                // so each index yields an element.
                JSONObject jsonObject2 = (JSONObject) jsonArray.opt(i);
                MyLog.e(tag, "jsonObject2  " + jsonObject2.toString());

                model = new QuestionRecordModel();
                model.setQuestionId(jsonObject2.getInt("ask_id"));
                model.setReadState(jsonObject2.getInt("is_read"));
                // Only the first unread record switches the flag on; later unread records leave it
                // as is.
                if (model.getReadState() == 0 && !unReadMessage) {
                    unReadMessage = true;//开启未读消息标志
                    MyLog.e(tag, "有未读消息：" + unReadMessage);
                }
                model.setPatientNumber(jsonObject2.getString("account"));
                model.setQuestionContent(jsonObject2.getString("ask_content"));
                model.setContentType(jsonObject2.getInt("content_type"));
                model.setPatientSex(jsonObject2.getInt("ask_care_sex"));
                model.setPatientAge(jsonObject2.getInt("ask_care_age"));
                model.setQuestionTime(jsonObject2.getString("ask_time"));
                model.setReplyTime(jsonObject2.getString("last_reply_date"));
                questionList.add(model);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Pull-up stays enabled while pages remain. For example, page 1 of 3 sets BOTH, while page 3
     * of 3 (or page 1 of 0) sets pull-down only. totalNumber does not affect the choice.
     */
    public void setLoadEnable(int currentPage, int totalNumber, int totalPage){
        if (currentPage < totalPage) {
            pullToRefreshView.setMode(PullToRefreshBase.Mode.BOTH);
            MyLog.e(tag, "可以加载更多");
        } else {
            pullToRefreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            MyLog.e(tag, "没有可以加载的数据了");
        }
    }

    /**
     * 处理消息
     */
    private Handler handler = new Handler(){
        // The no-argument Handler binds to the looper of the thread that creates this fragment,
        // and every list and view update below runs in this callback.
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    MyLog.e(tag, "访问正在回复的信息列表成功 handleMessage "+msg.what );
                    if (msg.obj != null) {
                        // Clearing the flag stops a later lazyLoad from fetching again after a
                        // successful load.
                        isPrepared = false;
                        // testData 的样例已在列表里，只有网络返回的JSONObject需要解析
                        if (msg.obj instanceof JSONObject) {
                            JSONObject response = (JSONObject) msg.obj;
                            MyLog.e(tag, "response  " + response.toString());
                            getReplyQuestionData(response);
                        }
                        // Adapter refresh comes before the mode change; onRefreshComplete inside
                        // it closes the header or footer that started the request.
                        updateListAdapter();
                        setLoadEnable(currentPage, totalNumber, totalPage);
                    }
                    break;
                case 1:
                    MyLog.e(tag, "访问正在回复的信息列表失败 handleMessage "+msg.what);
                    // Setting the flag back lets the next lazyLoad retry; updateListAdapter still
                    // runs so the refresh indicator is dismissed.
                    isPrepared = true;
                    updateListAdapter();
                break;
            }
        }
    };

    /**
     * 更新消息状态，设置为已读
     * @param position ListView item
     */
    public void updateMessageStatus(int position){
        // Changes only the local model (0 to 1) and redraws the list; no request is sent.
        if (questionList.get(position).getReadState() == 0) {
            questionList.get(position).setReadState(1);
            updateListAdapter();
        }
    }

    /**
     * 刷新adapter
     */
    public void updateListAdapter() {
        questionRecordAdapter.notifyDataSetChanged();
        // Ends the pull-to-refresh state so the header or footer indicator collapses.
        pullToRefreshView.onRefreshComplete();
    }

    @Override
    public void onDestroyView(){
        super.onDestroyView();
        // A view can have only one parent, so the cached root is detached here to let the next
        // onCreateView return it into a new container.
        if (view != null) {
            ((ViewGroup)view.getParent()).removeView(view);
        }
        MyLog.e("测试", "QuestionListFragment onDestroyView");
    }

    /**
     * 测试数据
     */
    public void testData() {
        //下拉刷新，需要清空list列表
        if (questionList != null && questionList.size() != 0 && update) {
            // Builds four fixed records (two unread, two read) and then posts a success message,
            // so the list and paging mode refresh without calling the server.
            questionList.clear();//清空list列表
            MyLog.e(tag, "questionList.clear()");
        }
        MyLog.e(tag, "questionList.size: " + questionList.size());
        QuestionRecordModel model = new QuestionRecordModel();
        model.setQuestionId(1);
        model.setPatientNumber("10000000001");
        model.setQuestionTime("3分钟前");
        model.setReadState(0);
        if (model.getReadState() == 0 && !unReadMessage) {
            unReadMessage = true;//开启未读消息标志
        }
        MyLog.e(tag, "有未读消息：" + unReadMessage);
        model.setQuestionContent("头疼怎么办？111");
        model.setPatientSex(0);
        model.setPatientAge(27);
        questionList.add(model);
        QuestionRecordModel model1 = new QuestionRecordModel();
        model1.setQuestionId(2);
        model1.setPatientNumber("10000000002");
        model1.setQuestionTime("3分钟前");
        model1.setReadState(1);
        model1.setQuestionContent("头疼怎么办？222");
        model1.setPatientSex(1);
        model1.setPatientAge(28);
        questionList.add(model1);
        QuestionRecordModel model2 = new QuestionRecordModel();
        model2.setQuestionId(3);
        model2.setPatientNumber("10000000003");
        model2.setQuestionTime("3分钟前");
        model2.setReadState(0);
        model2.setQuestionContent("头疼怎么办？");
        model2.setPatientSex(0);
        model2.setPatientAge(27);
        questionList.add(model2);
        QuestionRecordModel model3 = new QuestionRecordModel();
        model3.setQuestionId(4);
        model3.setPatientNumber("10000000004");
        model3.setQuestionTime("3分钟前");
        model3.setReadState(1);
        model3.setQuestionContent("头疼怎么办？");
        model3.setPatientSex(1);
        model3.setPatientAge(27);
        questionList.add(model3);
        Message message = handler.obtainMessage();
        message.what = 0;
        // Any non-null object other than a JSONObject makes the handler skip parsing while still
        // refreshing the adapter and the pull mode.
        message.obj = "1";
        handler.sendMessage(message);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        MyLog.i(tag, "onActivityCreated  ");
        MyLog.e("测试", "QuestionListFragment onActivityCreated  isVisible: " + isVisible);
    }

    @Override
    public void onResume() {
        super.onResume();
        MyLog.e("umeng", "统计onStart： " + mainPage);
        // The onPageStart call here and the onPageEnd call in onPause use the same page name, so
        // each visible period is counted as one page visit.
        MobclickAgent.onPageStart(mainPage);
        MyLog.i(tag, "onResume  ");
        MyLog.e("测试", "QuestionListFragment onResume  isVisible: " + isVisible);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        MyLog.e("测试", "QuestionListFragment onAttach  isVisible: " + isVisible);
    }

    @Override
    public void onStart() {
        super.onStart();
        MyLog.e("测试", "QuestionListFragment onStart  isVisible: " + isVisible);
    }

    @Override
    public void onPause() {
        super.onPause();
        MyLog.e("umeng", "统计onPause： " + mainPage);
        // Closes the page visit opened in onResume; both calls must stay paired for the analytics
        // to record the visit.
        MobclickAgent.onPageEnd(mainPage);
        MyLog.e("测试", "QuestionListFragment onPause  isVisible: " + isVisible);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        MyLog.e("测试", "QuestionListFragment onDetach  isVisible: " + isVisible);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MyLog.e("测试", "QuestionListFragment onDestroy  isVisible: " + isVisible);
    }

    @Override
    public void onStop() {
        super.onStop();
        MyLog.e("测试", "QuestionListFragment onStop  isVisible: " + isVisible);
    }

}

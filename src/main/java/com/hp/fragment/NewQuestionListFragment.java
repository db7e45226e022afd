/*
 * Shows newly asked questions from the server in a pull-to-refresh list that a user can page
 * through and open. A pull-down resets paging and replaces the list, and a pull-up requests the
 * batch after the last shown question and appends it. getNewQuestionRecords sends the request with
 * the current paging fields. The shared handler receives the result, parses it through
 * getNewQuestionData, refreshes the adapter and lets setLoadEnable decide whether pull-up stays
 * available. The inflated view is cached, so the list, adapter and listeners are built only once
 * per fragment instance, and isPrepared keeps lazyLoad from repeating a successful first load.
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

public class NewQuestionListFragment extends LazyFragment implements View.OnClickListener{

    /**
     * Log tag; mainPage is the page name reported to MobclickAgent in onResume and onPause.
     */
    private String tag = "NewQuestionListFragment";
    private String mainPage = "NewQuestionListPage";

    private Context context;

    private ConnectNet connectNet;

    private PullToRefreshListView pullToRefreshView;

    private QuestionRecordAdapter questionRecordAdapter;
    private ArrayList<QuestionRecordModel> questionList;
    private QuestionRecordModel model;

    /**
     * Page sent as "p"; it starts at 1, is reset to 1 on pull-down and is overwritten by the "p"
     * the server returns.
     */
    private int currentPage = 1;
    /**
     * Id of the last shown question, sent as "lasted_id"; 0 on first load and pull-down, the last
     * adapter item's id on pull-up.
     */
    private int lastQuestionId;
    private int totalNumber;
    /**
     * Together with currentPage this decides in setLoadEnable whether pull-up loading is offered.
     */
    private int totalPage;

    /**
     * True makes the next parsed response replace the list, and false makes it append.
     */
    private boolean update = true;

    /**
     * Cached root view, returned again on later onCreateView calls so the list state survives view
     * recreation.
     */
    private View view;
    /**
     * Set once the view is built; lazyLoad only fetches while it is true, and the handler clears
     * it after a successful load.
     */
    private boolean isPrepared;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The context and ConnectNet are created here, before any view exists, because the adapter
        // and every request use them.
        context = getActivity();
        connectNet = new ConnectNet(context);
        MyLog.i(tag, "onCreate  ");
        MyLog.e("测试", "NewQuestionListFragment onCreate  isVisible: "+ isVisible);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        MyLog.e(tag, "onCreateView  ");
        MyLog.e("测试", "NewQuestionListFragment onCreateView  isVisible: "+ isVisible);

        MyLog.e(tag, "view == null  " + (view == null));
        MyLog.e(tag, "isVisibleToUser: " + getUserVisibleHint());
        // Builds the view only the first time; afterwards the cached view, still holding its list
        // and listeners, is returned unchanged.
        if (view == null) {
            currentPage = 1;
            MyLog.e(tag, "view == null");
            view = inflater.inflate(R.layout.question_list_fragment, container, false);
            pullToRefreshView = (PullToRefreshListView) view.findViewById(R.id.question_list_fragment_listView);

            questionList = new ArrayList<>();
            questionRecordAdapter = new QuestionRecordAdapter(context, questionList);
            pullToRefreshView.setAdapter(questionRecordAdapter);

            initPullToRefreshView();
            // Only pull-down is enabled at first; setLoadEnable turns pull-up on after a response
            // reports more pages.
            pullToRefreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

            pullToRefreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
                @Override
                public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                    MyLog.e(tag, "下拉刷新 Header  " + refreshView.isShownHeader());
                    update = true;
                    currentPage = 1;
                    // With update true and lasted_id 0, the handler clears the list and fills it
                    // with the first page again.
                    lastQuestionId = 0;
                    getNewQuestionRecords();
                }

                @Override
                public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                    MyLog.e(tag, "上拉加载 Footer  " + refreshView.isShownFooter());
                    MyLog.e(tag, "currentPage: " + currentPage);
                    // The last loaded question's id marks where the next batch starts; currentPage
                    // is not advanced here, so paging on pull-up relies on this id.
                    lastQuestionId = questionRecordAdapter.getItem(questionRecordAdapter.getCount() - 1).getQuestionId();
                    update = false;
                    getNewQuestionRecords();
                }
            });

            pullToRefreshView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // position counts the list header, hence the offset of one
                    Intent intent = new Intent(context, QuestionDetailActivity.class);
                    int questionId = questionList.get(position - 1).getQuestionId();
                    intent.putExtra("questionId", questionId);
                    // questionType 0 is passed with the id to QuestionDetailActivity for every
                    // item in this list.
                    intent.putExtra("questionType", 0);
                    startActivity(intent);
                    MyLog.e(tag, "list.position: " + (position -1));
                }
            });

            isPrepared = true;

            // Tries the first load now, in case the fragment is already visible when its view is
            // created.
            lazyLoad();
        }
        return view;
    }

    private void initPullToRefreshView() {

        // The two boolean arguments pick the header (pull-down) or footer (pull-up) loading
        // layout, so each gets its own labels.
        ILoadingLayout startLabels = pullToRefreshView.getLoadingLayoutProxy(true, false);// 顶部下拉刷新的标签
        startLabels.setPullLabel("下拉刷新...");// 刚下拉，还没有达到刷新的距离
        startLabels.setRefreshingLabel("正在刷新...");// 正在刷新时，显示的标签
        startLabels.setReleaseLabel("释放开始刷新...");// 下拉达到一定距离时，显示的提示

        ILoadingLayout endLabels = pullToRefreshView.getLoadingLayoutProxy(false, true);// 底部上拉加载的标签
        endLabels.setPullLabel("加载更多...");// 刚上拉，还没有达到加载的距离
        endLabels.setRefreshingLabel("正在载入...");// 正在加载时，显示的标签
        endLabels.setReleaseLabel("释放开始加载...");// 上拉达到一定距离时，显示的提示
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void lazyLoad() {
        MyLog.e(tag, "lazyLoad 开始");
        MyLog.e(tag, "currentPage: " + currentPage);
        MyLog.e(tag, "!isPrepared: " + !isPrepared);
        MyLog.e(tag, "!isVisible: " + !isVisible);
        // Both the built view and the inherited isVisible flag are required, so a hidden page does
        // not fetch, and one already loaded does not fetch again.
        if(isPrepared && isVisible){
            MyLog.e(tag, "lazyLoad 获取最新的问答");
            getNewQuestionRecords();
        }
    }

    /**
     * Sends one request using the current paging fields; the result arrives later in the handler
     * as message 0 on success or 1 on failure.
     */
    public void getNewQuestionRecords(){
        String url = UrlConfig.getQuestionAnswerUrl;
        Map<String, String> params = new HashMap<>();
        params.put("p", String.valueOf(currentPage));
        MyLog.e(tag, "currentPage： "+ currentPage);
        // The page size comes from UserInfor.PAGE_ITEM_COUNT, so every request asks for the same
        // number of items.
        params.put("ps", String.valueOf(UserInfor.PAGE_ITEM_COUNT));
        params.put("lasted_id", String.valueOf(lastQuestionId));
        params.put("type", String.valueOf(AppConstant.NEW_QUESTION));
        connectNet.accessNetwork(1, url, params, handler, 0, 1);
    }

    /**
     * Runs on the thread that created the fragment, so it can change the adapter and list view
     * directly.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 0:
                    MyLog.e(tag, "访问新的问答信息列表成功 handleMessage 0");
                    MyLog.e(tag, "msg.obj != null: " + (msg.obj != null));
                    if(msg.obj != null){
                        // Clearing isPrepared after a success stops lazyLoad from fetching again
                        // when the page becomes visible later.
                        isPrepared = false;
                        // testData 的样例已在列表里，只有网络返回的JSONObject需要解析
                        if (msg.obj instanceof JSONObject) {
                            JSONObject response = (JSONObject) msg.obj;
                            MyLog.e(tag, "response  " + response.toString());
                            getNewQuestionData(response);
                        }

                        updateListAdapter();

                        // Decides from the freshly parsed paging values whether pull-up stays
                        // enabled.
                        setLoadEnable(currentPage, totalNumber, totalPage);
                    }
                    break;
                case 1:
                    MyLog.e(tag, "访问正在回复的信息列表失败 handleMessage 1");
                    // Setting isPrepared back to true lets the next lazyLoad retry, and
                    // updateListAdapter still ends the refresh animation.
                    isPrepared = true;
                    updateListAdapter();
                    break;
            }
        }
    };


    /**
     * Fills questionList from the "data" object; update chooses between replacing and appending
     * the entries.
     */
    public void getNewQuestionData(JSONObject jsonObject){
        MyLog.e(tag, "getJsonData  ");
        if(questionList != null && questionList.size() != 0){
            if(update) {
                questionList.clear();
                MyLog.e(tag, "questionList.clear()");
            }
        }
        MyLog.e(tag, "questionList.size: " + questionList.size());

        try {
            JSONObject jsonObject1 = jsonObject.getJSONObject("data");
            MyLog.e(tag, "jsonObject1  " + jsonObject1.toString());
            totalNumber = jsonObject1.getInt("total_num");
            totalPage = jsonObject1.getInt("total_page");
            // currentPage takes the server's "p", which setLoadEnable then compares with
            // total_page.
            currentPage = jsonObject1.getInt("p");
            JSONArray jsonArray = jsonObject1.getJSONArray("list");

            for(int i = 0; i < jsonArray.length(); i++){
                JSONObject jsonObject2 = (JSONObject) jsonArray.opt(i);
                MyLog.e(tag, "jsonObject2  " + jsonObject2.toString());
                model = new QuestionRecordModel();
                model.setQuestionId(jsonObject2.getInt("ask_id"));
                // Every question from this list is given read state 1.
                model.setReadState(1);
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
     * For example p=1 and total_page=3 gives Mode.BOTH so pull-up can load more, while p=3 and
     * total_page=3 (or 0 pages) leaves only pull-down.
     */
    public void setLoadEnable(int currentPage, int totalNumber, int totalPage){
        if(currentPage < totalPage) {
            pullToRefreshView.setMode(PullToRefreshBase.Mode.BOTH);
            MyLog.e(tag, "可以加载更多");
        }else{
            pullToRefreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            MyLog.e(tag, "没有可以加载的数据了");
        }
    }

    /**
     * Redraws the list from questionList and ends any running pull animation; it runs on both
     * success and failure.
     */
    public void updateListAdapter(){
        questionRecordAdapter.notifyDataSetChanged();
        pullToRefreshView.onRefreshComplete();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The cached view is detached from its old parent so the same view can be returned and
        // attached again by the next onCreateView.
        if(view != null){
            ((ViewGroup)view.getParent()).removeView(view);
        }
        MyLog.e("测试", "NewQuestionListFragment onDestroyView");
    }

    /**
     * Fills questionList with local sample models instead of calling the server, following the
     * same replace rule as getNewQuestionData.
     */
    public void testData(){
        if(questionList != null && questionList.size() != 0 && update) {
            questionList.clear();
            MyLog.e(tag, "questionList.clear()");
        }
        MyLog.e(tag, "questionList.size: " + questionList.size());

        QuestionRecordModel model = new QuestionRecordModel();
        model.setQuestionId(1);
        model.setPatientNumber("10000000001");
        model.setQuestionTime("3分钟前");
        model.setReadState(1);
        model.setQuestionContent("头痛怎么办？111");
        model.setPatientSex(0);
        model.setPatientAge(27);
        questionList.add(model);

        model = new QuestionRecordModel();
        model.setQuestionId(2);
        model.setPatientNumber("10000000002");
        model.setQuestionTime("8分钟前");
        model.setReadState(1);
        model.setQuestionContent("头痛怎么办？222");
        model.setPatientSex(1);
        model.setPatientAge(28);
        questionList.add(model);

        model = new QuestionRecordModel();
        model.setQuestionId(3);
        model.setPatientNumber("10000000003");
        model.setQuestionTime("12分钟前");
        model.setReadState(1);
        model.setQuestionContent("头痛怎么办？");
        model.setPatientSex(0);
        model.setPatientAge(27);
        questionList.add(model);

        model = new QuestionRecordModel();
        model.setQuestionId(4);
        model.setPatientNumber("10000000004");
        model.setQuestionTime("3分钟前");
        model.setReadState(1);
        model.setQuestionContent("头痛怎么办？");
        model.setPatientSex(1);
        model.setPatientAge(27);

        // Posts message 0 with a non-JSON obj, so the handler skips parsing and only refreshes the
        // adapter and the paging mode.
        Message message = handler.obtainMessage();
        message.what = 0;
        message.obj = "1";
        handler.sendMessage(message);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        MyLog.i(tag, "onActivityCreated  ");
        MyLog.e("测试", "NewQuestionListFragment onActivityCreated  isVisible: "+ isVisible);
    }

    //统计
    @Override
    public void onResume() {
        super.onResume();
        MyLog.e("umeng", "统计onResume： " + mainPage);
        // Paired with onPageEnd in onPause so the analytics record how long this page was shown.
        MobclickAgent.onPageStart(mainPage); //统计页面
        MyLog.i(tag, "onResume  ");
        MyLog.e("测试", "NewQuestionListFragment onResume  isVisible: "+ isVisible);
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        MyLog.e("测试", "NewQuestionListFragment onAttach  isVisible: "+ isVisible);
    }

    @Override
    public void onStart() {
        super.onStart();
        MyLog.e("测试", "NewQuestionListFragment onStart  isVisible: "+ isVisible);
    }

    @Override
    public void onPause() {
        super.onPause();
        MyLog.e("umeng", "统计onPause： " + mainPage);
        MobclickAgent.onPageEnd(mainPage);
        MyLog.e("测试", "NewQuestionListFragment onPause  isVisible: "+ isVisible);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        MyLog.e("测试", "NewQuestionListFragment onDetach  isVisible: "+ isVisible);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MyLog.e("测试", "NewQuestionListFragment onDestroy  isVisible: "+ isVisible);
    }


    @Override
    public void onStop() {
        super.onStop();
        MyLog.e("测试", "NewQuestionListFragment onStop  isVisible: "+ isVisible);
    }
}

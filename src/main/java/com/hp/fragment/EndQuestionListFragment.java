/*
 * Shows a paged, pull-to-refresh list of question records requested with type
 * AppConstant.END_QUESTION, and opens QuestionDetailActivity when a row is tapped. onCreateView
 * builds the view once, marks it prepared and calls lazyLoad, which requests data only when the
 * inherited isVisible flag is also set. getEndQuestionRecords sends the paging parameters through
 * ConnectNet together with handler. handleMessage treats what 0 as a loaded page (parse, refresh
 * the adapter, switch pull modes) and what 1 as a failure. The fields currentPage, lastQuestionId
 * and update, set by the pull listeners, decide whether a reply replaces or extends questionList,
 * which backs the adapter.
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
import com.hp.adapter.EndQuestionRecordAdapter;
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
 * 已经结束回复的问答
 */
public class EndQuestionListFragment extends LazyFragment implements View.OnClickListener {

    private String tag = "EndQuestionListFragment";

    /**
     * Page name reported to MobclickAgent, as a start in onResume and as an end in onPause, so the
     * two calls always pair.
     */
    private String mainPage = "EndQuestionListPage";

    /**
     * Root view kept across onCreateView calls so that inflation and listener setup run only while
     * it is null; onDestroyView detaches it so it can be returned again.
     */
    private View view;

    /**
     * Page number sent as "p"; reset to 1 on pull-down and replaced by the server's "p" after each
     * parse, while pull-up leaves it alone and relies on lastQuestionId instead.
     */
    private int currentPage = 1;

    private PullToRefreshListView pullToRefreshView;

    /**
     * Same list object handed to the adapter's constructor; updateListAdapter only notifies the
     * adapter and never passes it a new list.
     */
    private ArrayList<QuestionRecordModel> questionList;

    /**
     * Reused holder for the record currently being built in getEndQuestionData.
     */
    private QuestionRecordModel model;

    private Context context;

    /**
     * Copied from the reply's "total_num" and "total_page"; only totalPage affects behaviour,
     * through setLoadEnable.
     */
    private int totalNumber, totalPage;

    /**
     * 上拉加载时传递的参数，传递最后一项信息的主键
     */
    private int lastQuestionId;

    private EndQuestionRecordAdapter questionRecordAdapter;

    /**
     * True means the next parsed reply replaces questionList (first load and pull-down); false
     * means it is appended (pull-up).
     */
    private boolean update = true;

    /**
     * Set once the view is built so lazyLoad may fetch, cleared after a successful reply so later
     * lazyLoad calls do not refetch, and set again on failure so a later call retries.
     */
    private boolean isPrepared;

    private ConnectNet connectNet;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        // Created here so it exists before onCreateView triggers the first request.
        connectNet = new ConnectNet(context);
        MyLog.e("测试", "EndQuestionListFragment onCreate  isVisible: " + isVisible);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        MyLog.e(tag, "onCreateView  ");
        MyLog.e("测试", "EndQuestionListFragment onCreateView  isVisible: " + isVisible);
        MyLog.e(tag, "view == null  " + (view == null));
        /**
         * 当fragment中含有viewPager的时候，此处的view一直不为空，
         * 所以应该在onDestroyView 生命周期方法中 remove掉该view，防止重复添加
         */
        if (view == null) {
            // A freshly built view always starts from the first page.
            currentPage = 1;
            MyLog.e(tag, "view == null");
            view = inflater.inflate(R.layout.question_list_fragment, container, false);
            pullToRefreshView = (PullToRefreshListView) view.findViewById(R.id.question_list_fragment_listView);
            questionList = new ArrayList<>();
            questionRecordAdapter = new EndQuestionRecordAdapter(context, questionList);
            pullToRefreshView.setAdapter(questionRecordAdapter);
            initPullToRefreshView();
            // Only pull-down is enabled at first; setLoadEnable adds pull-up once the server
            // reports more pages.
            pullToRefreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            pullToRefreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
                @Override
                public void onPullDownToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
                    MyLog.e(tag, "下拉刷新 Header  " + pullToRefreshBase.isShownHeader());
                    // Resetting page and last id and setting update makes the reply replace the
                    // whole list.
                    update = true;
                    currentPage = 1;
                    lastQuestionId = 0;
                    getEndQuestionRecords();
                }

                @Override
                public void onPullUpToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
                    MyLog.e(tag, "上拉加载 Footer  " + pullToRefreshBase.isShownFooter());
                    // Sends the id of the last shown record as "lasted_id" and appends the reply;
                    // for a list whose last record has ask_id 21, the request carries lasted_id=21
                    // with the unchanged page number.
                    lastQuestionId = questionRecordAdapter.getItem(questionRecordAdapter.getCount() - 1).getQuestionId();
                    update = false;
                    getEndQuestionRecords();

                }
            });

            pullToRefreshView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
                    MyLog.e(tag, "list.position: " + (position - 1));
                    Intent intent = new Intent(context, QuestionDetailActivity.class);
                    // Click positions are one higher than list indexes here, so position 1 maps to
                    // questionList index 0.
                    int questionId = questionList.get(position - 1).getQuestionId();
                    intent.putExtra("questionId", questionId);
                    intent.putExtra("questionType", 2);
                    startActivity(intent);
                }
            });
            // Marking prepared before lazyLoad lets the first request go out right away if the
            // fragment is already visible; otherwise a later lazyLoad call does it.
            isPrepared = true;
            lazyLoad();
        }
        // On later calls the cached view is returned without rebuilding, so the list and its state
        // survive.
        return view;
    }

    /**
     * The proxy for (true, false) labels the pull-down header and the one for (false, true) labels
     * the pull-up footer.
     */
    private void initPullToRefreshView() {
        ILoadingLayout startLabels = pullToRefreshView.getLoadingLayoutProxy(true, false);
        startLabels.setPullLabel("下拉刷新...");
        startLabels.setRefreshingLabel("正在刷新...");
        startLabels.setReleaseLabel("释放开始刷新...");

        ILoadingLayout endLabels = pullToRefreshView.getLoadingLayoutProxy(false, true);
        endLabels.setPullLabel("加载更多...");
        endLabels.setRefreshingLabel("正在载入...");
        endLabels.setReleaseLabel("释放开始加载...");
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
        // Both conditions are needed: no list exists before onCreateView, and an invisible
        // fragment should not load.
        if (!isPrepared || !isVisible) {
            return;
        }
        MyLog.e(tag, "lazyLoad 获取已经结束的问答");
        getEndQuestionRecords();
    }

    /**
     * 获取已经结束回复的问答
     */
    public void getEndQuestionRecords() {
        String url = UrlConfig.getQuestionAnswerUrl;
        Map<String, String> params = new HashMap<>();
        //当前页数
        params.put("p", String.valueOf(currentPage));
        MyLog.e(tag, "currentPage： " + currentPage);
        //每页显示的item个数
        params.put("ps", String.valueOf(UserInfor.PAGE_ITEM_COUNT));
        //最后一项信息的主键
        params.put("lasted_id", String.valueOf(lastQuestionId));
        //问题类型
        params.put("type", String.valueOf(AppConstant.END_QUESTION));
        // handler is passed along so the reply is processed in handleMessage.
        connectNet.accessNetwork(1, url, params, handler, 0, 1);
    }

    /**
     * 解析数据，获取已经结束回复的问答
     *
     * @param jsonObject
     */
    public void getEndQuestionData(JSONObject jsonObject) {
        MyLog.e(tag, "getJsonData  ");
        // Clearing happens only for a replacing load, so a pull-up reply is appended after the
        // existing rows.
        if (questionList != null && questionList.size() != 0 && update) {
            questionList.clear();
            MyLog.e(tag, "questionList.clear()");
        }
        MyLog.e(tag, "questionList.size: " + questionList.size());
        try {
            JSONObject jsonObject1 = jsonObject.getJSONObject("data");
            MyLog.e(tag, "jsonObject1  " + jsonObject1.toString());
            totalNumber = jsonObject1.getInt("total_num");
            totalPage = jsonObject1.getInt("total_page");
            // Overwrites the page counter with the server's value, which setLoadEnable then
            // compares with totalPage.
            currentPage = jsonObject1.getInt("p");
            JSONArray jsonArray = jsonObject1.getJSONArray("list");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject2 = (JSONObject) jsonArray.opt(i);
                MyLog.e(tag, "jsonObject2  " + jsonObject2.toString());
                model = new QuestionRecordModel();
                model.setQuestionId(jsonObject2.getInt("ask_id"));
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
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Enables pull-up only while pages remain: with p=2 and total_page=5 the mode becomes BOTH,
     * and with p=5 it falls back to pull-down only.
     */
    public void setLoadEnable(int currentPage, int totalNumber, int totalPage) {
        //判断是否需要加载
        if (currentPage < totalPage) {
            pullToRefreshView.setMode(PullToRefreshBase.Mode.BOTH);
            MyLog.e(tag, "可以加载更多");
        } else {
            pullToRefreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            MyLog.e(tag, "没有可以加载的数据了");
        }
    }

    /**
     * Notifies the adapter of list changes, then ends the pull indicator so the user can pull
     * again.
     */
    public void updateListAdapter() {
        questionRecordAdapter.notifyDataSetChanged();
        pullToRefreshView.onRefreshComplete();
    }

    /**
     * 通过Handler 更新主界面ui和填充数据
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                //更新信息列表
                case 0:
                    MyLog.e(tag, "访问已经结束回复的问答列表成功 handleMessage " + msg.what);
                    // A what 0 message with a null obj leaves the list, indicator and modes
                    // untouched.
                    if (msg.obj != null) {
                        // Clearing this keeps later lazyLoad calls from re-requesting data that is
                        // already shown.
                        isPrepared = false;
                        // testData 的样例已在列表里，只有网络返回的JSONObject需要解析
                        if (msg.obj instanceof JSONObject) {
                            JSONObject response = (JSONObject) msg.obj;
                            MyLog.e(tag, "response  " + response.toString());
                            //处理得到的数据
                            getEndQuestionData(response);
                        }
                        //更新界面数据
                        updateListAdapter();
                        //设置是否可以加载更多
                        setLoadEnable(currentPage, totalNumber, totalPage);
                    }
                    break;
                //访问失败
                case 1:
                    MyLog.e(tag, "访问正在回复的信息列表失败 handleMessage " + msg.what);
                    // The list is kept as it was; re-marking prepared lets the next lazyLoad call
                    // retry, and updateListAdapter stops the spinner.
                    isPrepared = true;
                    updateListAdapter();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaching the cached view from its old parent lets onCreateView add the same view to a
        // new container.
        if (view != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        MyLog.e("测试", "EndQuestionListFragment onDestroyView  isVisible: " + isVisible);
    }

    /**
     * 产生一些测试数据
     */
    public void testData() {
        if (questionList != null && questionList.size() != 0 && update) {
            questionList.clear();
            MyLog.e(tag, "questionList.clear()");
        }
        MyLog.e(tag, "questionList.size: " + questionList.size());
        QuestionRecordModel model = new QuestionRecordModel();
        model.setQuestionId(1);
        model.setPatientNumber("10000000001");
        model.setQuestionTime("2015-02-28");
        model.setReadState(1);
        model.setQuestionContent("头痛怎么办？111");
        model.setPatientSex(0);
        model.setPatientAge(27);
        questionList.add(model);

        QuestionRecordModel model1 = new QuestionRecordModel();
        model1.setQuestionId(2);
        model1.setPatientNumber("10000000002");
        model1.setQuestionTime("2015-04-17");
        model1.setReadState(1);
        model1.setQuestionContent("头痛怎么办？222");
        model1.setPatientSex(1);
        model1.setPatientAge(28);
        questionList.add(model1);

        QuestionRecordModel model2 = new QuestionRecordModel();
        model2.setQuestionId(3);
        model2.setPatientNumber("10000000003");
        model2.setQuestionTime("2015-05-20");
        model2.setReadState(1);
        model2.setQuestionContent("头痛怎么办？");
        model2.setPatientSex(0);
        model2.setPatientAge(27);
        questionList.add(model2);

        QuestionRecordModel model3 = new QuestionRecordModel();
        model3.setQuestionId(4);
        model3.setPatientNumber("10000000004");
        model3.setQuestionTime("2015-06-12");
        model3.setReadState(1);
        model3.setQuestionContent("头痛怎么办？");
        model3.setPatientSex(1);
        model3.setPatientAge(27);
        questionList.add(model3);


        // Going through handler runs the UI update in handleMessage rather than inline.
        Message message = handler.obtainMessage();
        message.what = 0;
        message.obj = "1";
        handler.sendMessage(message);


    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        MyLog.i(tag, "onActivityCreated  ");
        MyLog.e("测试", "EndQuestionListFragment onActivityCreated  isVisible: " + isVisible);
    }

    @Override
    public void onResume() {
        super.onResume();
        MyLog.e("umeng", "统计onResume： " + mainPage);
        // Starts the analytics page that onPause ends with the same name.
        MobclickAgent.onPageStart(mainPage);
        MyLog.i(tag, "onResume  ");
        MyLog.e("测试", "EndQuestionListFragment onResume  isVisible: " + isVisible);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        MyLog.e("测试", "EndQuestionListFragment onAttach  isVisible: " + isVisible);
    }

    @Override
    public void onStart() {
        super.onStart();
        MyLog.e("测试", "EndQuestionListFragment onStart  isVisible: " + isVisible);
    }

    @Override
    public void onPause() {
        super.onPause();
        MyLog.e("umeng", "统计onPause： " + mainPage);
        // Ends the analytics page started in onResume.
        MobclickAgent.onPageEnd(mainPage);
        MyLog.e("测试", "EndQuestionListFragment onPause  isVisible: " + isVisible);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        MyLog.e("测试", "EndQuestionListFragment onDetach  isVisible: " + isVisible);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MyLog.e("测试", "EndQuestionListFragment onDestroy  isVisible: " + isVisible);
    }

    @Override
    public void onStop() {
        super.onStop();
        MyLog.e("测试", "EndQuestionListFragment onStop  isVisible: " + isVisible);
    }
}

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
import com.hp.sunshinedoctorapp.MainActivity;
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
 * 我正在回复的问题问题列表页面
 */
public class ReplyQuestionListFragment extends LazyFragment implements View.OnClickListener {
    private String tag = "ReplyQuestionListFragment";
    private String mainPage = "ReplyQuestionListPage";
    private Context context;
    private ConnectNet connectNet;
    private View view;
    private PullToRefreshListView pullToRefreshView;
    private ArrayList<QuestionRecordModel> questionList;
    private QuestionRecordModel model;
    private QuestionRecordAdapter questionRecordAdapter;
    private int currentPage = 1;
    private boolean isPrepared;// 界面是否被创建
    private boolean update = true;
    private boolean unReadMessage = false;// 是否有未读问题，默认没有
    private int lastQuestionId;

    private int totalNumber;// 总问题数
    private int totalPage;// 总页数
    private int unreadNumber;// 未读消息数

    private FragmentCallBack fragmentCallBack;
    private ReplyQuestionListFragmentListener replyQuestionListFragmentListener;

    public void setReplyQuestionListFragmentListener(ReplyQuestionListFragmentListener replyQuestionListFragmentListener) {
        this.replyQuestionListFragmentListener = replyQuestionListFragmentListener;
    }

    public interface ReplyQuestionListFragmentListener {

        /**
         * 有消息变化了
         *
         * @param isUnRead 是否有未读消息
         */
        void onReplyQuestionListFragmentChange(boolean isUnRead);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();

        connectNet = new ConnectNet(context);
        MyLog.e("测试", "ReplyQuestionListFragment onCreate  isVisible: " + isVisible);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        MyLog.e(tag, "onCreateView  ");
        MyLog.e("测试", "ReplyQuestionListFragment onCreateView  isVisible: " + isVisible);
        MyLog.e(tag, "view == null  " + (view == null));
        if (view == null) {
            currentPage = 1;// 当前进到这个页面，就是从第一页加载数据
            MyLog.e(tag, "view == null");
            view = inflater.inflate(R.layout.question_list_fragment, container, false);
            pullToRefreshView = (PullToRefreshListView) view.findViewById(R.id.question_list_fragment_listView);
            questionList = new ArrayList<QuestionRecordModel>();
            questionRecordAdapter = new QuestionRecordAdapter(context, questionList);
            pullToRefreshView.setAdapter(questionRecordAdapter);

            initPullToRefreshView();
            pullToRefreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_START); // 只能下拉刷新
            pullToRefreshView
                    .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
                        @Override
                        public void onPullDownToRefresh(
                                PullToRefreshBase<ListView> refreshView) { // 下拉刷新
                            MyLog.e(tag, "下拉刷新 Header  "
                                    + refreshView.isShownHeader());
                            update = true;
                            currentPage = 1;
                            lastQuestionId = 0;
                            getReplyQuestionRecords();
                        }

                        @Override
                        public void onPullUpToRefresh(
                                PullToRefreshBase<ListView> refreshView) { // 上拉加载
                            MyLog.e(tag, "上拉加载 Footer  "
                                    + refreshView.isShownFooter());
                            lastQuestionId = questionRecordAdapter.getItem(questionRecordAdapter.getCount() - 1).getQuestionId();
                            update = false;
                            getReplyQuestionRecords();
                        }
                    });

            pullToRefreshView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    MyLog.e(tag, "list.position: " + (position - 1));// -1是因为多了一个头
                    Intent intent = new Intent(context, QuestionDetailActivity.class);
                    int questionId = questionList.get(position - 1).getQuestionId();
                    intent.putExtra("questionId", questionId);
                    intent.putExtra("questionType", 1);// 问题的类型，1：我正在回复
                    intent.putExtra("readState", questionList.get(position - 1).getReadState());// 是否已读状态，1：已读，0：未读
                    startActivity(intent);

                    updateMessageStatus(position - 1);// -1是因为多了一个头
                }
            });

            isPrepared = true;
            lazyLoad();
        }

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        MyLog.i(tag, "onActivityCreated  ");
        MyLog.e("测试", "ReplyQuestionListFragment onActivityCreated  isVisible: " + isVisible);
    }

    @Override
    public void onResume() {
        super.onResume();

        MyLog.e("umeng", "统计onResume： " + mainPage);
        MobclickAgent.onPageStart(mainPage);

        MyLog.i(tag, "onResume  ");
        MyLog.e("测试", "ReplyQuestionListFragment onResume  isVisible: " + isVisible);

    }

    // 初始化下拉上啦的text
    private void initPullToRefreshView() {
        // --------------------下拉刷新------------------------------
        // 设置下拉刷新文本
        ILoadingLayout startLabels = pullToRefreshView.getLoadingLayoutProxy(
                true, false);
        startLabels.setPullLabel("下拉刷新...");
        // 数据加载
        startLabels.setRefreshingLabel("正在刷新...");
        // 释放开始
        startLabels.setReleaseLabel("释放开始刷新...");

        // --------------------上拉加载------------------------------
        // 设置上拉刷新文本
        ILoadingLayout endLabels = pullToRefreshView.getLoadingLayoutProxy(
                false, true);
        endLabels.setPullLabel("加载更多...");
        // 数据加载
        endLabels.setRefreshingLabel("正在载入...");
        // 释放开始
        endLabels.setReleaseLabel("释放开始加载...");
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        MyLog.e("测试", "ReplyQuestionListFragment onAttach  isVisible: " + isVisible);
        try {
            replyQuestionListFragmentListener = (MainActivity) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + "must implement OnGridViewSelectedListener");
        }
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
        if (!isPrepared || !isVisible) {
            return;
        }
        MyLog.e(tag, "lazyLoad 获取正在回复中的问答");
        getReplyQuestionRecords();
    }

    @Override
    public void onStart() {
        super.onStart();
        MyLog.e("测试", "ReplyQuestionListFragment onStart  isVisible: " + isVisible);
    }

    @Override
    public void onPause() {
        super.onPause();
        MyLog.e("umeng", "统计onPause： " + mainPage);
        MobclickAgent.onPageEnd(mainPage);
        MyLog.e("测试", "ReplyQuestionListFragment onPause  isVisible: " + isVisible);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        MyLog.e("测试", "ReplyQuestionListFragment onDetach  isVisible: " + isVisible);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MyLog.e("测试", "ReplyQuestionListFragment onDestroy  isVisible: " + isVisible);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (view != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        MyLog.e("测试", "ReplyQuestionListFragment onDestroyView  isVisible: " + isVisible);
    }

    @Override
    public void onStop() {
        super.onStop();
        MyLog.e("测试", "ReplyQuestionListFragment onStop  isVisible: " + isVisible);
    }

    /**
     * 获取正在回复的问答
     */
    public void getReplyQuestionRecords() {
        String url = UrlConfig.getQuestionAnswerUrl;
        Map<String, String> params = new HashMap<String, String>();
        params.put("p", String.valueOf(currentPage));
        MyLog.e(tag, "currentPage： " + currentPage);
        params.put("ps", String.valueOf(UserInfor.PAGE_ITEM_COUNT));
        params.put("lasted_id", String.valueOf(lastQuestionId));
        params.put("type", String.valueOf(AppConstant.REPLY_QUESTION));
        connectNet.accessNetwork(1, url, params, handler, 0, 1);
    }

    public void updateMessageStatus(int position) {
        if (questionList.get(position).getReadState() == 0) {
            questionList.get(position).setReadState(1);
            unreadNumber--;
            unReadMessage = unreadNumber > 0;
            UserInfor.setUnreadQuestionCount(context, unreadNumber);
            updateListAdapter();
        }
    }

    // 根据当前页码和总页数设置是否可以上拉加载更多
    public void setLoadEnable(int currentPage, int totalNumber, int totalPage) {
        if (currentPage < totalPage) {
            pullToRefreshView.setMode(PullToRefreshBase.Mode.BOTH);
            MyLog.e(tag, "可以加载更多");
        } else {
            pullToRefreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            MyLog.e(tag, "没有可以加载的数据了");
        }
    }

    public void updateListAdapter() {
        MyLog.e(tag, "replyQuestionListFragmentListener != null：" + (replyQuestionListFragmentListener != null));
        if (replyQuestionListFragmentListener != null) {
            replyQuestionListFragmentListener.onReplyQuestionListFragmentChange(unReadMessage);
        }

        questionRecordAdapter.notifyDataSetChanged();
        pullToRefreshView.onRefreshComplete();
    }

    public void getReplyQuestionData(JSONObject jsonObject) {
        MyLog.e(tag, "getJsonData  ");
        if (questionList != null && questionList.size() != 0) {
            if (update) {
                questionList.clear();
                MyLog.e(tag, "questionList.clear()");
            }
        }
        MyLog.e(tag, "questionList.size: " + questionList.size());
        try {

            JSONObject jsonObject1 = jsonObject.getJSONObject("data");
            MyLog.e(tag, "jsonObject1  " + jsonObject1.toString());
            unreadNumber = jsonObject1.getInt("num");
            MyLog.e(tag, "未读消息条数：" + unreadNumber);
            if (unreadNumber > 0) {
                unReadMessage = true;
            } else {
                unReadMessage = false;
            }
            UserInfor.setUnreadQuestionCount(context, unreadNumber);

            totalNumber = jsonObject1.getInt("total_num");
            totalPage = jsonObject1.getInt("total_page");
            currentPage = jsonObject1.getInt("p");
            JSONArray jsonArray = jsonObject1.getJSONArray("list");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject2 = (JSONObject) jsonArray.opt(i);
                MyLog.e(tag, "jsonObject2  " + jsonObject2.toString());
                model = new QuestionRecordModel();
                model.setQuestionId(jsonObject2.getInt("ask_id"));
                model.setReadState(jsonObject2.getInt("is_read"));
                model.setPatientNumber(jsonObject2.getString("account"));
                model.setQuestionContent(jsonObject2.getString("ask_content"));
                model.setContentType(jsonObject2.getInt("content_type"));
                model.setPatientSex(jsonObject2.getInt("ask_care_sex"));
                model.setPatientAge(jsonObject2.getInt("ask_care_age"));
                model.setQuestionTime(jsonObject2.getString("ask_time"));
                model.setReplyTime(jsonObject2.getString("last_reply_date"));// 答题时间
                questionList.add(model);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void testData() {
        if (questionList != null && questionList.size() != 0) {
            if (update) {
                questionList.clear();
                MyLog.e(tag, "questionList.clear()");
            }
        }
        MyLog.e(tag, "questionList.size: " + questionList.size());
        QuestionRecordModel model = new QuestionRecordModel();
        model.setQuestionId(1);
        model.setPatientNumber("10000000001");
        model.setQuestionTime("3分钟前");
        model.setReadState(0);
        if (model.getReadState() == 0 && !unReadMessage) {
            unReadMessage = true;
        }
        MyLog.e(tag, "有未读消息：" + unReadMessage);
        model.setQuestionContent("头痛怎么办？111");
        model.setPatientSex(0);
        model.setPatientAge(27);
        questionList.add(model);

        QuestionRecordModel model1 = new QuestionRecordModel();
        model1.setQuestionId(2);
        model1.setPatientNumber("10000000002");
        model1.setQuestionTime("3分钟前");
        model1.setReadState(1);
        model1.setQuestionContent("头痛怎么办？222");
        model1.setPatientSex(1);
        model1.setPatientAge(28);
        questionList.add(model1);

        QuestionRecordModel model2 = new QuestionRecordModel();
        model2.setQuestionId(3);
        model2.setPatientNumber("10000000003");
        model2.setQuestionTime("3分钟前");
        model2.setReadState(0);
        model2.setQuestionContent("头痛怎么办？");
        model2.setPatientSex(0);
        model2.setPatientAge(27);
        questionList.add(model2);

        QuestionRecordModel model3 = new QuestionRecordModel();
        model3.setQuestionId(4);
        model3.setPatientNumber("10000000004");
        model3.setQuestionTime("3分钟前");
        model3.setReadState(1);
        model3.setQuestionContent("头痛怎么办？");
        model3.setPatientSex(1);
        model3.setPatientAge(27);
        questionList.add(model3);

        Message msg = handler.obtainMessage();
        msg.what = 0;
        msg.obj = "1";
        handler.sendMessage(msg);
    }

    // 处理子线程发过来的消息的Handler的对象
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0: {// 访问正在回复的信息列表成功
                    MyLog.e(tag, "访问正在回复的信息列表成功 handleMessage 0");
                    if (msg.obj != null) {
                        isPrepared = false;// 加载网络成功，不再网络加载

                        // testData 的样例已在列表里，只有网络返回的JSONObject需要解析
                        if (msg.obj instanceof JSONObject) {
                            JSONObject response = (JSONObject) msg.obj;
                            MyLog.e(tag, "response  " + response.toString());
                            getReplyQuestionData(response);
                        }
                        updateListAdapter();
                        setLoadEnable(currentPage, totalNumber, totalPage);
                    }
                    break;
                }
                case 1: {// 访问正在回复的信息列表失败
                    MyLog.e(tag, "访问正在回复的信息列表失败 handleMessage 1");
                    isPrepared = true;// 加载网络失败，需要下次到界面显示，再进行网络加载
                    updateListAdapter();
                    break;
                }
                default:
                    break;
            }
        }
    };
}

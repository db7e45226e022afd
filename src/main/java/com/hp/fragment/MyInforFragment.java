/*
 * Shows the signed-in doctor's profile page: an avatar, name, hospital, department, title, VIP
 * mark, fan/score/answer counts, a grid of badges, and rows that each open another screen. The
 * view tree is inflated once and kept in the view field. onCreateView fills it from values stored
 * in UserInfor and from badges in the database, then calls lazyLoad. lazyLoad requests member info
 * only when the fragment is both prepared and visible. The handler parses the reply into UserInfor
 * and the shared badge list, redraws the page and writes the list back to the database. onResume
 * reloads the avatar through updateUI, and onDestroyView detaches the cached tree so that it can
 * be attached again.
 */
package com.hp.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.hp.adapter.ClinicItemAdapter;
import com.hp.config.UrlConfig;
import com.hp.config.UserInfor;
import com.hp.database.DatabaseUtils;
import com.hp.http.ConnectNet;
import com.hp.http.VolleyTool;
import com.hp.log.MyLog;
import com.hp.model.ClinicItemModel;
import com.hp.sunshinedoctorapp.InviteFriendsActivity;
import com.hp.sunshinedoctorapp.MonthAnswerActivity;
import com.hp.sunshinedoctorapp.MonthScoreActivity;
import com.hp.sunshinedoctorapp.MyCardActivity;
import com.hp.sunshinedoctorapp.MyFansDetailActivity;
import com.hp.sunshinedoctorapp.MyIncomeActivity;
import com.hp.sunshinedoctorapp.R;
import com.hp.sunshinedoctorapp.SetActivity;
import com.hp.sunshinedoctorapp.UserInforActivity;
import com.hp.sunshinedoctorapp.WebViewActivity;
import com.hp.utils.ImageLoader;
import com.hp.widget.CircularImage;
import com.hp.widget.ScrollViewPager;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends LazyFragment, whose lazyLoad hook is overridden below and which supplies the isVisible
 * flag. The fragment is also the single click listener for every profile row, and onClick tells
 * the rows apart by view id.
 */
public class MyInforFragment extends LazyFragment implements View.OnClickListener
{
    /**
     * Set from getActivity() each time onCreateView runs. Methods that read UserInfor, open the
     * database or start activities therefore assume onCreateView has already run.
     */
    private Context context;
    private Intent intent;
    private DatabaseUtils dbUtil;
    private DisplayMetrics dm;
    private String tag = "MyInforFragment";
    /** 统计页面 */
    private String mainPage = "MyInforPage";
    private ConnectNet connectNet;
    /**
     * Receives the reply to getMemberInfor. The trailing 0 and 1 passed to accessNetwork match the
     * what codes handled here: 0 carries the JSON response and 1 signals failure.
     */
    private Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case 0:
                    MyLog.e(tag, "获取个人诊所信息 handleMessage 0");
                    // A success message with a null obj is ignored, so the cached counts and
                    // badges stay on screen.
                    if (msg.obj != null)
                    {
                        JSONObject response = (JSONObject) msg.obj;
                        MyLog.e(tag, "response  " + response.toString());
                        // The order matters. getJsonData refills clinicItemModels in place, so
                        // notifying the adapter redraws that same list. setViewValue then reads
                        // the counts just stored in UserInfor. Finally the list is saved, so the
                        // next onCreateView shows these badges before the network answers.
                        getJsonData(response);
                        clinicItemAdapter.notifyDataSetChanged();
                        setViewValue();
                        // 设置数据库
                        dbUtil.insertMyInforDB(clinicItemModels);
                    }

                    break;
                // Failure is only logged, so the page keeps the values loaded from UserInfor and
                // the database.
                case 1:
                    MyLog.e(tag, "获取个人诊所信息失败 handleMessage 1");

                    break;
                default:
                    break;
            }
        }
    };
    /**
     * fansCount, score and answer are copies of the UserInfor values shown in the three counter
     * views, and they are re-read in setViewValue.
     */
    private int fansCount;// 粉丝数
    private int score = 0;// 积分
    private int answer;// 问答数
    private RadioGroup radioGroup;
    private ScrollViewPager mViewPager;
    private ScrollView mainScrollView;
    /**
     * headPath holds whatever the avatar was last loaded from. That is a local file path, or the
     * head URL when the file is missing, and updateUI compares against it.
     */
    private String phoneStr, nameStr, hosStr, titleStr, deptStr, token, userId, headPath, headUrl;
    /**
     * Inflated only while null. Later onCreateView calls return the same tree with its listeners
     * and adapter already attached.
     */
    private View view;// 缓存页面
    /**
     * Set true only after every view and the adapter exist. lazyLoad checks it so that the
     * request, whose reply touches those views, cannot start earlier.
     */
    private boolean isPrepared;// 标志位，标志已经初始化完成
    private View inviteLayout;
    private View setLayout;
    private GridView gridView;
    private View myInforLayout;
    /**
     * The one list instance shared with ClinicItemAdapter. It is assigned only before the adapter
     * is built and is afterwards changed in place with clear, addAll and add, so the adapter
     * always sees the current contents.
     */
    private ArrayList<ClinicItemModel> clinicItemModels;
    private ClinicItemModel model;
    private View myCardLayout;
    private View fansLayout;
    private CircularImage headView;
    private TextView doctorNameView;
    private TextView fansCountView;
    private TextView monthCountView;
    private TextView monthAnswerView;
    private View monthLayout;
    private View answerLayout;
    private Bitmap headImg;
    private TextView doctorHosView;
    private TextView doctorDeptView;
    private TextView doctorTitleView;
    private View myIncomeLayout;
    private View serviceNumberLayout;
    private TextView serviceNumberView;
    private ClinicItemAdapter clinicItemAdapter;
    private ImageView vipImageView;
    private Button signButton;
    private ProgressBar signProgressBar;
    /**
     * Copied from UserInfor. Only the value 1 shows the VIP image; any other value hides it.
     */
    private int isVip = 0;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        MyLog.e("测试", "MyInforFragment onCreate  isVisible: " + isVisible);
    }

    /**
     * context, connectNet and dbUtil are rebuilt on every call, while views, listeners and the
     * adapter are built only on the first call, while view is null.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        MyLog.e(tag, "onCreateView  ");
        MyLog.e("测试", "MyInforFragment onCreateView  isVisible: " + isVisible);
        context = getActivity();
        connectNet = new ConnectNet(context);
        dbUtil = new DatabaseUtils(context);
        MyLog.e(tag, "view == null  " + (view == null));
        if (view == null)
        {
            MyLog.e(tag, "view == null");
            view = inflater.inflate(R.layout.my_information_fragment, container, false);
            headView = (CircularImage) view.findViewById(R.id.my_information_head);
            headPath = UserInfor.getHeadPath(context);
            MyLog.e(tag, "SharedPreferences  " + headPath);
            MyLog.e(tag, "new File(headPath).exists()  " + new File(headPath).exists());
            // A local avatar file wins if its stored path is non-empty and the file exists.
            // Otherwise the head URL is loaded through Volley's ImageLoader, which shows
            // add_picture while loading and ic_delete on error.
            if (!headPath.equals("") && new File(headPath).exists())
            {
                ImageLoader.getInstance().loadImage(headPath, headView);
            } else
            {
                // From here on headPath holds the URL, not a file path. Because of this, the first
                // updateUI call compares a file path against a URL.
                headPath = UserInfor.getHeadUrl(context);
                com.android.volley.toolbox.ImageLoader.ImageListener listener = com.android.volley.toolbox.ImageLoader.getImageListener(headView, R.drawable.add_picture, android.R.drawable.ic_delete);
                VolleyTool.getInstance(context).getmImageLoader().get(headPath, listener);
                MyLog.e(tag, "SharedPreferences  url  " + headPath);
            }
            doctorNameView = (TextView) view.findViewById(R.id.my_information_name);
            nameStr = UserInfor.getName(context);
            MyLog.e(tag, "nickName  " + nameStr);
            // An empty value leaves the text the layout already has.
            if (!TextUtils.isEmpty(nameStr))
            {
                doctorNameView.setText(nameStr);
            }
            vipImageView = (ImageView) view.findViewById(R.id.my_information_vip);
            // 是否是Vip 1：是
            isVip = UserInfor.getIsVipFlag(context);
            if (isVip == 1)
            {
                vipImageView.setVisibility(View.VISIBLE);
            } else
            {
                vipImageView.setVisibility(View.GONE);
            }

            doctorHosView = (TextView) view.findViewById(R.id.my_information_hos);
            hosStr = UserInfor.getHos(context);
            MyLog.e(tag, "hosStr  " + hosStr);
            if (!TextUtils.isEmpty(hosStr))
            {
                doctorHosView.setText(hosStr);
            }
            doctorDeptView = (TextView) view.findViewById(R.id.my_information_dept);
            deptStr = UserInfor.getDept(context);
            MyLog.e(tag, "deptStr  " + deptStr);
            if (!TextUtils.isEmpty(deptStr))
            {
                doctorDeptView.setText(deptStr);
            }
            doctorTitleView = (TextView) view.findViewById(R.id.my_information_title);
            titleStr = UserInfor.getTitle(context);
            MyLog.e(tag, "titleStr  " + titleStr);
            if (!TextUtils.isEmpty(titleStr))
            {
                doctorTitleView.setText(titleStr);
            }
            fansLayout = view.findViewById(R.id.my_information_fansLayout);
            fansLayout.setOnClickListener(this);
            fansCountView = (TextView) view.findViewById(R.id.my_information_fansCount);
            // The counters show the last stored values until the member-info reply arrives and
            // setViewValue refreshes them.
            fansCount = UserInfor.getFansCount(context);
            fansCountView.setText(fansCount + "");
            monthLayout = view.findViewById(R.id.my_information_monthLayout);
            monthLayout.setOnClickListener(this);
            monthCountView = (TextView) view.findViewById(R.id.my_information_monthCount);
            score = UserInfor.getScore(context);
            monthCountView.setText(score + "");
            answerLayout = view.findViewById(R.id.my_information_answerLayout);
            answerLayout.setOnClickListener(this);
            monthAnswerView = (TextView) view.findViewById(R.id.my_information_monthAnswer);
            answer = UserInfor.getAnswer(context);
            monthAnswerView.setText(answer + "");
            gridView = (GridView) view.findViewById(R.id.my_information_gridview);
            // position indexes clinicItemModels directly, which works because the adapter draws
            // that same list.
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                {
                    String url = clinicItemModels.get(position).getWebUrl();
                    String title = clinicItemModels.get(position).getClinicText();
                    // Badges with an empty URL, such as those added by testData, do nothing when
                    // tapped.
                    if (!TextUtils.isEmpty(url))
                    {
                        intent = new Intent(context, WebViewActivity.class);
                        intent.putExtra("title", title);
                        intent.putExtra("url", url);
                        startActivity(intent);
                    }
                }
            });
            myInforLayout = view.findViewById(R.id.my_information_myInforLayout);
            myInforLayout.setOnClickListener(this);
            myCardLayout = view.findViewById(R.id.my_information_myCardLayout);
            myCardLayout.setOnClickListener(this);
            myIncomeLayout = view.findViewById(R.id.my_information_myIncomeLayout);
            myIncomeLayout.setOnClickListener(this);
            setLayout = view.findViewById(R.id.my_information_setLayout);
            setLayout.setOnClickListener(this);
            inviteLayout = view.findViewById(R.id.my_information_inviteLayout);
            inviteLayout.setOnClickListener(this);
            serviceNumberLayout = view.findViewById(R.id.my_information_serviceNumberLayout);
            serviceNumberLayout.setOnClickListener(this);
            serviceNumberView = (TextView) view.findViewById(R.id.my_information_serviceNumber);
            // The list is filled from the database before the adapter is created, so the grid
            // shows stored badges at once without a notify call.
            clinicItemModels = new ArrayList<ClinicItemModel>();
            setDateBaseList();
            MyLog.e(tag, "clinicItemModels: " + clinicItemModels.toString());
            clinicItemAdapter = new ClinicItemAdapter(context, clinicItemModels);
            gridView.setAdapter(clinicItemAdapter);
            // Once isPrepared is true, lazyLoad requests data right away if isVisible is already
            // true. Otherwise this call returns without a request.
            isPrepared = true;
            lazyLoad();
            MyLog.e(tag, "lazyLoad 结束");
        }
        return view;
    }

    /**
     * Reads the counts and VIP flag back from UserInfor instead of from the response. If parsing
     * stopped partway, the page shows a mix of new and previously stored values.
     */
    public void setViewValue()
    {
        fansCount = UserInfor.getFansCount(context);
        fansCountView.setText(fansCount + "");
        score = UserInfor.getScore(context);
        monthCountView.setText(score + "");
        answer = UserInfor.getAnswer(context);
        monthAnswerView.setText(answer + "");
        isVip = UserInfor.getIsVipFlag(context);
        if (isVip == 1)
        {
            vipImageView.setVisibility(View.VISIBLE);
        } else
        {
            vipImageView.setVisibility(View.GONE);
        }
    }

    /**
     * Checks the radioGroup child at index position. The cast assumes that child is a RadioButton.
     */
    public void checkRadioGroup(int position)
    {
        RadioButton radioButton = (RadioButton) radioGroup.getChildAt(position);
        radioButton.setChecked(true);
    }

    /**
     * Moves mViewPager to page position.
     */
    public void showPageFragment(int position)
    {
        mViewPager.setCurrentItem(position);
    }

    private String btnText;

    //得到JSON数据
    public void getJsonData(JSONObject jsonObject)
    {
        // Replaces the badge list with "badge_list" from the response and stores fans, score,
        // answer and is_vip in UserInfor. On a JSONException the values stored before the failing
        // key stay as they are, and the list goes back to the badges kept in the database.
        MyLog.e(tag, "getJsonData  ");
        MyLog.e(tag, "clinicItemModels.isEmpty(): " + clinicItemModels.isEmpty());
        // Clearing first makes the response replace the badge list rather than add to it.
        if (!clinicItemModels.isEmpty())
        {
            clinicItemModels.clear();
        }
        MyLog.e(tag, "clinicItemModels.size(): " + clinicItemModels.size());
        try
        {
            // For example,
            // {"data":{"fans":3,"score":10,"answer":2,"is_vip":1,"badge_list":[{"badge_name":"A","badge_icon":"i","url":"u"}]}}
            // stores fans 3, score 10, answer 2 and VIP 1, and leaves one badge named A in the
            // list.
            JSONObject jsonObject1 = jsonObject.getJSONObject("data");
            UserInfor.setFansCount(context, jsonObject1.getInt("fans"));
            UserInfor.setScore(context, jsonObject1.getInt("score"));
            UserInfor.setAnswer(context, jsonObject1.getInt("answer"));
            UserInfor.setIsVipFlag(context, jsonObject1.getInt("is_vip"));
            JSONArray jsonArray = jsonObject1.getJSONArray("badge_list");
            // An empty badge_list leaves the list empty. The handler then shows an empty grid and
            // saves the empty list.
            for (int i = 0; i < jsonArray.length(); i++)
            {
                JSONObject jsonObject2 = (JSONObject) jsonArray.opt(i);
                MyLog.e(tag, "jsonObject2  " + jsonObject2.toString());

                model = new ClinicItemModel();
                model.setClinicText(jsonObject2.getString("badge_name"));
                model.setClinicImgUrl(jsonObject2.getString("badge_icon"));
                model.setWebUrl(jsonObject2.getString("url"));
                clinicItemModels.add(model);
            }

        } catch (JSONException e)
        {
            e.printStackTrace();
            // Restores the list from the database in place. The handler still notifies the adapter
            // and saves this restored list back.
            setDateBaseList();
        }
    }

    /**
     * 获取分辨率信息
     */
    private void getScreenDen()
    {
        // Fills dm with the default display's metrics. This needs the fragment to be attached to
        // an activity.
        dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
    }

    /**
     * 预加载
     */
    @Override
    protected void lazyLoad()
    {
        MyLog.e(tag, "lazyLoad 开始");
        MyLog.e(tag, "!isPrepared: " + !isPrepared);
        MyLog.e(tag, "!isVisible: " + !isVisible);
        // Both flags must be true. A call made before onCreateView finishes, or while the page is
        // hidden, sends no request.
        if (!isPrepared || !isVisible)
        {
            return;
        } else
        {
            MyLog.e(tag, "lazyLoad 获取医生信息 getDoctorInfor");
            getMemberInfor();
        }
    }

    public void getMemberInfor()
    {
        // Sends an empty parameter map. The reply comes back through the handler defined above.
        String url = UrlConfig.getMemberInfoUrl;
        Map<String, String> params = new HashMap<String, String>();
        connectNet.accessNetwork(1, url, params, handler, 0, 1);
    }

    public void setDateBaseList()
    {
        MyLog.e(tag, "重新获取数据库数据");
        // Changes the shared list in place instead of replacing it, so the adapter keeps seeing
        // it. Callers must still refresh the grid: onCreateView does so by building the adapter
        // afterwards, and the handler by calling notifyDataSetChanged.
        final ArrayList<ClinicItemModel> ItemModels = dbUtil.queryMyInfor();
        clinicItemModels.clear();
        clinicItemModels.addAll(ItemModels);
    }

    @Override
    public void onClick(View v)
    {
        // Each handled row id opens its screen with a fresh Intent. Ids that have no case fall to
        // default and do nothing.
        switch (v.getId())
        {
            // Only shows a toast. No other sign-in work happens here.
            case R.id.home_page_sign_btn: // 签到
                Toast.makeText(getActivity(), "点击签到", Toast.LENGTH_SHORT).show();
                break;
            case R.id.my_information_fansLayout: // 粉丝详情
                intent = new Intent(context, MyFansDetailActivity.class);
                startActivity(intent);
                break;
            case R.id.my_information_monthLayout: // 我的积分
                intent = new Intent(context, MonthScoreActivity.class);
                startActivity(intent);
                break;
            case R.id.my_information_answerLayout: // 本月问答
                intent = new Intent(context, MonthAnswerActivity.class);
                startActivity(intent);
                break;
            case R.id.my_information_myInforLayout:
                intent = new Intent(context, UserInforActivity.class);
                startActivity(intent);
                break;
            case R.id.my_information_myCardLayout:
                intent = new Intent(context, MyCardActivity.class);
                startActivity(intent);
                break;
            case R.id.my_information_myIncomeLayout:
                intent = new Intent(context, MyIncomeActivity.class);
                startActivity(intent);
                break;
            case R.id.my_information_setLayout:
                intent = new Intent(context, SetActivity.class);
                startActivity(intent);
                break;
            case R.id.my_information_inviteLayout:
                intent = new Intent(context, InviteFriendsActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    public void updateUI()
    {
        // Called from every onResume, so an avatar path stored while another screen was in front
        // is shown when this page returns.
        String newHeadPath = UserInfor.getHeadPath(context);
        MyLog.e(tag, "headPath  " + headPath);
        MyLog.e(tag, "newHeadPath  " + newHeadPath);
        MyLog.e(tag, "new File(headPath).exists()  " + new File(headPath).exists());
        MyLog.e(tag, "new File(tempHeadUrl).exists()  " + new File(newHeadPath).exists());
        // The local file is decoded directly only if its path differs from the one last shown, is
        // non-empty and exists. For example, headPath "/a.jpg" and newHeadPath "/b.jpg" (existing)
        // decodes b. If both are "/a.jpg" and the file exists, nothing reloads.
        if (headPath != null && !headPath.equals(newHeadPath) && !newHeadPath.equals("") && new File(newHeadPath).exists())
        { // 头像更换了
            headView.setImageBitmap(BitmapFactory.decodeFile(newHeadPath));
        } else if (!new File(newHeadPath).exists())
        {
            newHeadPath = UserInfor.getHeadUrl(context);
            MyLog.e(tag, "SharedPreferences  url  " + newHeadPath);
            com.android.volley.toolbox.ImageLoader.ImageListener listener = com.android.volley.toolbox.ImageLoader.getImageListener(headView, R.drawable.add_picture, android.R.drawable.ic_delete);
            VolleyTool.getInstance(context).getmImageLoader().get(newHeadPath, listener);
        }
        // Records the path or URL just used, so the next resume skips an unchanged existing file.
        headPath = newHeadPath;
    }

    /**
     * Appends four fixed badges without clearing the list. All four have empty web URLs, so
     * tapping them does nothing. It then refreshes the grid and saves the list.
     */
    public void testData()
    {
        model = new ClinicItemModel();
        model.setClinicImgUrl("http://b.hiphotos.baidu.com/image/pic/item/d01373f082025aaf95bdf7e4f8edab64034f1a15.jpg");
        model.setClinicText("阳光认证");
        model.setWebUrl("");
        clinicItemModels.add(model);

        model = new ClinicItemModel();
        model.setClinicImgUrl("http://g.hiphotos.baidu.com/image/pic/item/6159252dd42a2834da6660c459b5c9ea14cebf39.jpg");
        model.setClinicText("全勤奖");
        model.setWebUrl("");
        clinicItemModels.add(model);

        model = new ClinicItemModel();
        model.setClinicImgUrl("http://d.hiphotos.baidu.com/image/pic/item/adaf2edda3cc7cd976427f6c3901213fb80e911c.jpg");
        model.setClinicText("推荐达人");
        model.setWebUrl("");
        clinicItemModels.add(model);

        model = new ClinicItemModel();
        model.setClinicImgUrl("http://g.hiphotos.baidu.com/image/pic/item/b3119313b07eca80131de3e6932397dda1448393.jpg");
        model.setClinicText("阳光名医");
        model.setWebUrl("");
        clinicItemModels.add(model);

        clinicItemAdapter.notifyDataSetChanged();
        // With isPrepared false, later lazyLoad calls return early and no member info is
        // requested.
        isPrepared = false;
        dbUtil.insertMyInforDB(clinicItemModels);

    }

    @Override
    public void onDestroy()
    {
        // Only logs. The cached view field is not cleared here.
        super.onDestroy();
        MyLog.e(tag, "onDestroy");
        MyLog.e("测试", "MyInforFragment onDestroy  isVisible: " + isVisible);
    }

    //清除缓存
    //每次切换fragment的时候会调用fragment的onCreateView方法，所以需要在onCreateView时做些缓存操作
    //视图被缓存，这里将它从父容器中移除
    @Override
    public void onDestroyView()
    {
        // The same view object is returned again from the next onCreateView, and an Android View
        // can have only one parent. It must therefore be removed from its old container first.
        super.onDestroyView();
        if (view != null)
        {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        MyLog.e("测试", "MyInforFragment onDestroyView  isVisible: " + isVisible);
    }

    // Fragment所在的activity创建完成之后调用
    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        MyLog.i(tag, "onActivityCreated  ");
        MyLog.e("测试", "MyInforFragment onActivityCreated  isVisible: " + isVisible);
    }

    @Override
    public void onResume()
    {
        // The MobclickAgent page start here pairs with the page end in onPause under the same
        // mainPage name.
        super.onResume();
        MyLog.e("umeng", "统计onResume： " + mainPage);
        MobclickAgent.onPageStart(mainPage);
        MyLog.i(tag, "onResume  ");
        MyLog.e("测试", "MyInforFragment onResume  isVisible: " + isVisible);
        // The avatar is refreshed on every resume, and this runs after the view has been built.
        updateUI();
    }

    @Override
    public void onAttach(Activity activity)
    {
        // Only logs. The context field is set later, in onCreateView, not here.
        super.onAttach(activity);
        MyLog.e("测试", "MyInforFragment onAttach  isVisible: " + isVisible);
    }

    @Override
    public void onStart()
    {
        super.onStart();
        MyLog.e("测试", "MyInforFragment onStart  isVisible: " + isVisible);
    }

    @Override
    public void onPause()
    {
        super.onPause();
        MyLog.e("umeng", "统计onPause： " + mainPage);
        // Ends the page session opened in onResume.
        MobclickAgent.onPageEnd(mainPage);
        MyLog.e("测试", "MyInforFragment onPause  isVisible: " + isVisible);
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        MyLog.e("测试", "MyInforFragment onDetach  isVisible: " + isVisible);
    }

    @Override
    public void onStop()
    {
        // Only logs. Network replies can still reach the handler after the fragment stops.
        super.onStop();
        MyLog.e("测试", "MyInforFragment onStop  isVisible: " + isVisible);
    }
}

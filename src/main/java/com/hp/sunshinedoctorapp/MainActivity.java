/*
 * Main screen with four tab pages in a ViewPager, kept in step with a bottom RadioGroup and the
 * title, plus a message entry showing the unread count. On each resume it shows the locally stored
 * count, then asks the server; the reply arrives as handler what 0 and is saved and shown. The
 * replying-question list reports unread changes to toggle a marker on the Q&A tab. The nested
 * QuestionAnswerFragment passes its own visibility to whichever inner list is current.
 */
package com.hp.sunshinedoctorapp;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.hp.config.UrlConfig;
import com.hp.config.UserInfor;
import com.hp.fragment.EndQuestionListFragment;
import com.hp.fragment.HomePageFragment;
import com.hp.fragment.MyInforFragment;
import com.hp.fragment.NewQuestionListFragment;
import com.hp.fragment.PersonalClinicFragment;
import com.hp.fragment.ReplyQuestionListFragment;
import com.hp.http.ConnectNet;
import com.hp.log.MyLog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主界面：底部四个页签（首页、问答、个人诊所、我的），标题栏右侧为消息中心入口
 */
public class MainActivity extends FragmentActivity implements View.OnClickListener,
		ReplyQuestionListFragment.ReplyQuestionListFragmentListener {
	private String tag = "MainActivity";
	private Context context;
	private ConnectNet connectNet;

	private TextView titleView;
	private View messageLayout;
	private TextView messageCountView;// 未读消息数
	private ImageView answerUnreadView;// 问答页签上的未读标记

	private ViewPager mViewPager;
	private RadioGroup radioGroup;
	private FragmentPagerAdapter mAdapter;
	private List<Fragment> mFragments = new ArrayList<Fragment>();
	/**
	 * titles and tabIds are indexed by page position, so their order must match the order in which
	 * pages are added to mFragments.
	 */
	private String[] titles = { "首页", "问答", "个人诊所", "我的" };
	private int[] tabIds = { R.id.main_home_layout, R.id.main_anwser_layout,
			R.id.main_clinic_layout, R.id.main_my_layout };

	/**
	 * Created during construction on the main thread; ConnectNet sends what 0 with the reply JSON
	 * on success and 1 on failure.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:// 获取未读消息数成功
				MyLog.e(tag, "获取未读消息数成功 handleMessage 0");
				if (msg.obj != null) {
					JSONObject response = (JSONObject) msg.obj;
					MyLog.e(tag, "response  " + response.toString());
					try {
						// Expects data.count; a missing or non-integer field is only logged and
						// leaves both the stored and shown counts as they were.
						int count = response.getJSONObject("data").getInt("count");
						UserInfor.setMessageCount(context, count);
						setMessageCount(count);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;
			case 1:// 获取未读消息数失败
				MyLog.e(tag, "获取未读消息数失败 handleMessage 1");
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// Set before ConnectNet and initView, both of which read it.
		context = this;
		connectNet = new ConnectNet(context);
		initView();
	}

	public void initView() {
		titleView = (TextView) findViewById(R.id.main_title_text);
		messageLayout = findViewById(R.id.main_message_layout);
		messageLayout.setOnClickListener(this);
		messageCountView = (TextView) findViewById(R.id.main_message_count);
		answerUnreadView = (ImageView) findViewById(R.id.main_anwser_unread);
		// 上次记下的正在回复中的未读问题数，正在回复列表加载后由监听更新
		onReplyQuestionListFragmentChange(UserInfor.getUnreadQuestionCount(context) > 0);

		radioGroup = (RadioGroup) findViewById(R.id.bottom_tab_group);
		// Jumps without a smooth scroll; onPageSelected then checks the same button again, which
		// fires no new change because it is already checked.
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				for (int i = 0; i < tabIds.length; i++) {
					if (tabIds[i] == checkedId) {
						mViewPager.setCurrentItem(i, false);
						break;
					}
				}
			}
		});

		mFragments.add(new HomePageFragment());
		mFragments.add(new QuestionAnswerFragment());
		mFragments.add(new PersonalClinicFragment());
		mFragments.add(new MyInforFragment());

		mViewPager = (ViewPager) findViewById(R.id.id_viewpager);
		// 四个页面都保留，切换页签时不重建页面
		mViewPager.setOffscreenPageLimit(mFragments.size() - 1);
		// FragmentPagerAdapter只把当前页设为可见(setUserVisibleHint)，各页面的lazyLoad只在显示时加载数据
		mAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {

			@Override
			public int getCount() {
				return mFragments.size();
			}

			@Override
			public Fragment getItem(int position) {
				return mFragments.get(position);
			}
		};
		mViewPager.setAdapter(mAdapter);
		mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				MyLog.e(tag, "onPageSelected：  " + position);
				((RadioButton) findViewById(tabIds[position])).setChecked(true);
				titleView.setText(titles[position]);
			}
		});
		// Set by hand because onPageSelected is not called for the first page shown.
		titleView.setText(titles[mViewPager.getCurrentItem()]);
		((RadioButton) findViewById(tabIds[mViewPager.getCurrentItem()])).setChecked(true);
	}

	/**
	 * 正在回复的问题列表有变化：有未读问题时在问答页签上显示标记，没有时去掉
	 */
	@Override
	public void onReplyQuestionListFragmentChange(boolean isUnRead) {
		MyLog.e(tag, "正在回复的问题有未读：" + isUnRead);
		// Called from initView before the pager exists, so it must touch only answerUnreadView.
		answerUnreadView.setVisibility(isUnRead ? View.VISIBLE : View.GONE);
	}

	/**
	 * 获取未读消息数
	 */
	public void getUnreadMessageCount() {
		String url = UrlConfig.getUnreadMessagesCountUrl;
		Map<String, String> params = new HashMap<String, String>();
		// POST with empty params; ConnectNet adds the user id and token, and the answer returns as
		// what 0 or 1 on this activity's handler.
		connectNet.accessNetwork(1, url, params, handler, 0, 1);
	}

	public void setMessageCount(int count) {
		// Zero or a negative count hides the badge instead of showing 0.
		if (count > 0) {
			messageCountView.setText(String.valueOf(count));
			messageCountView.setVisibility(View.VISIBLE);
		} else {
			messageCountView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.main_message_layout:// 消息中心
			Intent intent = new Intent(MainActivity.this, MessageListActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	// 友盟
	@Override
	protected void onResume() {
		super.onResume();
		// Session tracking call, paired with the one in onPause.
		MobclickAgent.onResume(this);
		// 消息中心看过的消息已在本地减掉，先显示本地数，再向服务器取最新的
		setMessageCount(UserInfor.getMessageCount(context));
		getUnreadMessageCount();
	}

	// 友盟
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * 问答页签：新问题、正在回复、已结束三个问题列表
	 */
	public static class QuestionAnswerFragment extends Fragment {
		private String tag = "QuestionAnswerFragment";
		private View view;
		private ViewPager mViewPager;
		private RadioGroup radioGroup;
		private ImageView cursorView;
		/**
		 * Width of one tab in pixels, which is also the step for the underline's left margin.
		 */
		private int cursorWidth;
		private List<Fragment> mFragments = new ArrayList<Fragment>();
		private int[] tabIds = { R.id.question_answer_newQuestion, R.id.question_answer_reply,
				R.id.question_answer_end };
		/** 问答页签是否正在显示 */
		private boolean isShown;
		/** 内部当前显示的问题列表 */
		private Fragment currentFragment;

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// Built once in onCreate, so a recreated view hands these same instances to its new
			// adapter.
			mFragments.add(new NewQuestionListFragment());
			mFragments.add(new ReplyQuestionListFragment());
			mFragments.add(new EndQuestionListFragment());
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			view = inflater.inflate(R.layout.question_anwser_fragment, container, false);

			radioGroup = (RadioGroup) view.findViewById(R.id.question_answer_radioGroup);
			radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					for (int i = 0; i < tabIds.length; i++) {
						if (tabIds[i] == checkedId) {
							mViewPager.setCurrentItem(i);
							break;
						}
					}
				}
			});

			// 下划线宽度为屏幕宽度的三分之一
			DisplayMetrics dm = new DisplayMetrics();
			getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
			// e.g. a 1080-pixel-wide screen gives 1080 / 3 = 360 per tab.
			cursorWidth = dm.widthPixels / tabIds.length;
			cursorView = (ImageView) view.findViewById(R.id.question_answer_fragment_cursor);
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) cursorView.getLayoutParams();
			params.width = cursorWidth;
			cursorView.setLayoutParams(params);

			mViewPager = (ViewPager) view.findViewById(R.id.question_answer_viewpager);
			// A limit of 2 keeps all three lists alive while switching.
			mViewPager.setOffscreenPageLimit(mFragments.size() - 1);
			// The child fragment manager makes the lists belong to this fragment, so they follow
			// its lifecycle.
			mViewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {

				@Override
				public int getCount() {
					return mFragments.size();
				}

				@Override
				public Fragment getItem(int position) {
					return mFragments.get(position);
				}

				@Override
				public void setPrimaryItem(ViewGroup container, int position, Object object) {
					super.setPrimaryItem(container, position, object);
					// Remembered so that setUserVisibleHint can pass later visibility changes of
					// the Q&A tab down to the list shown inside.
					currentFragment = (Fragment) object;
					// 问答页签没有显示时，当前的问题列表也不算可见，不加载数据
					if (!isShown && currentFragment.getUserVisibleHint()) {
						currentFragment.setUserVisibleHint(false);
					}
				}
			});
			mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

				@Override
				public void onPageScrolled(int position, float positionOffset,
						int positionOffsetPixels) {
					LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) cursorView
							.getLayoutParams();
					// The margin follows the swipe: on page 0 with offset 0.5 and cursorWidth 360,
					// leftMargin = 0.5 * 360 = 180.
					params.leftMargin = (int) ((position + positionOffset) * cursorWidth);
					cursorView.setLayoutParams(params);
				}

				@Override
				public void onPageSelected(int position) {
					// The button is found by child index, so the radio buttons must be the group's
					// direct children in page order.
					MyLog.e(tag, "onPageSelected：  " + position);
					((RadioButton) radioGroup.getChildAt(position)).setChecked(true);
				}
			});
			return view;
		}

		@Override
		public void setUserVisibleHint(boolean isVisibleToUser) {
			super.setUserVisibleHint(isVisibleToUser);
			MyLog.e(tag, "setUserVisibleHint: " + isVisibleToUser);
			// Stored before forwarding so setPrimaryItem sees the current state on later page
			// changes.
			isShown = isVisibleToUser;
			// 问答页签显示或隐藏时，当前的问题列表随之可见或不可见
			if (currentFragment != null && currentFragment.isAdded()
					&& currentFragment.getUserVisibleHint() != isVisibleToUser) {
				currentFragment.setUserVisibleHint(isVisibleToUser);
			}
		}
	}
}

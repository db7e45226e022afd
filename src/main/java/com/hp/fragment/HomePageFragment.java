/*
 * Drives a doctor's home screen: it shows the profile photo and name, the sign-in progress stored
 * in UserInfor, a rolling notice bar, and a two-page pager with a sliding underline. onCreateView
 * builds the view once and caches it, then lazyLoad asks the server for sign-in data and notices,
 * but only once the views exist and the fragment is visible. ConnectNet posts each reply to the
 * shared handler under a code pair per request, and the handler updates the views and UserInfor. A
 * Timer posts code 6 every four seconds to roll the notices, and it is started on resume or after
 * notices arrive and cancelled on stop.
 */
package com.hp.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.hp.config.AppConstant;
import com.hp.config.UrlConfig;
import com.hp.config.UserInfor;
import com.hp.http.ConnectNet;
import com.hp.http.VolleyTool;
import com.hp.log.MyLog;
import com.hp.model.ClinicItemModel;
import com.hp.sunshinedoctorapp.R;
import com.hp.sunshinedoctorapp.WebViewActivity;
import com.hp.utils.ImageLoader;
import com.hp.widget.CircularImage;
import com.hp.widget.ScrollViewPager;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomePageFragment extends LazyFragment implements View.OnClickListener {

	private String tag = "HomePageFragment";
	private String mainPage = "HomePage";// 友盟统计

	private View view;
	private CircularImage headView;
	private String headPath;
	private ConnectNet connectNet;
	private Context context;
	private ImageView imageView;
	private Animation animation;
	/**
	 * Starting x shift of the cursor image, derived in initImageView from the screen width.
	 */
	private int offset = 0;// 动画图片偏移量
	/**
	 * Index of the page the underline last moved to; UnderlineMove uses it to work out the next
	 * slide distance.
	 */
	private int currIndex = 0;// 当前页卡编号
	/**
	 * Width in pixels of the underline cursor, set to half the screen width, so one page step
	 * moves it by exactly this much.
	 */
	private int bmpW;// 动画图片宽度

	private TextView userNameView;
	private TextView loginedDayNumView;// 签到过的天数
	private TextView needLoginDayNumView;// 需要签到的天数
	private ProgressBar signProgressBar;// 签到进度条
	private TextView loginDaysView;// 签到过的天数
	private TextView allDaysView;// 需要签到的天数
	private Button signButton;// 签到按钮
	private TextView signDayNumView;// 连续签到天数

	private int allDaysNumber;
	private int logedDaysNumber;
	private int needLoginDaysNumber;

	private ScrollView mainScrollView;

	private ScrollViewPager mViewPager;
	private List<Fragment> mFragments = new ArrayList<Fragment>();
	private QuestionListFragment questionListFragment;
	private MyAppointListFragment myAppointListFragment;
	private FragmentPagerAdapter mAdapter;
	private RadioGroup radioGroup;

	private Timer timer;
	private TimerTask timerTask;
	private ClinicItemModel model;
	private int toPosition;// 滚动到哪个公告栏位置
	private LinearLayout notice_ll;
	/**
	 * Notices that the flipper cycles through; it starts with one local placeholder, and a
	 * non-empty server list replaces it.
	 */
	private ArrayList<ClinicItemModel> titleList = new ArrayList<ClinicItemModel>();

	/**
	 * Set true once the notice reply is parsed, so later lazyLoad calls only restart the timer
	 * instead of fetching again.
	 */
	private boolean isGetNotice;

	private DisplayMetrics dm;
	private boolean isPrepared;// 控件是否准备完成
	private LinearLayout notice_parent_ll;
	private ViewFlipper notice_vf;
	/**
	 * Index in titleList of the notice that setView added last; the click listener reads it to
	 * choose the URL.
	 */
	private int mCurrPos;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		context = getActivity();
		connectNet = new ConnectNet(context);

		// dm must be filled here because initImageView reads the screen width from it when the
		// view is built.
		getScreenDen();

		MyLog.e("测试", "HomePageFragment onCreate  isVisible: " + isVisible);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		MyLog.e(tag, "onCreateView  ");
		MyLog.e("测试", "HomePageFragment onCreateView  isVisible: " + isVisible);
		MyLog.e(tag, "view == null  " + (view == null));
		
		// The inflated view is kept across view re-creation, so this setup and the first lazyLoad
		// run only once; onDestroyView detaches the cached view so it can be returned again.
		if (view == null) {
			MyLog.e(tag, "view == null");
			
		view = inflater.inflate(R.layout.home_page_fragment,
				container, false);

		headView = (CircularImage) view
				.findViewById(R.id.home_page_cover_user_photo);

		headPath = UserInfor.getHeadPath(context);
		File file = new File(headPath);
		// A local photo file wins; otherwise Volley loads the stored head URL, showing add_picture
		// while it loads and the system delete icon on error.
		if (file.exists()) {
			ImageLoader.getInstance().loadImage(headPath, headView);
		} else {
			headPath = UserInfor.getHeadUrl(context);
			com.android.volley.toolbox.ImageLoader.ImageListener listener = com.android.volley.toolbox.ImageLoader
					.getImageListener(headView, R.drawable.add_picture,
							android.R.drawable.ic_delete);
			MyLog.e(tag, "UserInfor.getHeadUrl(context): " + headPath);
			MyLog.e(tag, "listener: " + (listener == null));
			VolleyTool.getInstance(context).getmImageLoader()
					.get(headPath, listener);
		}

		userNameView = (TextView) view.findViewById(R.id.home_page_user_name);
		userNameView.setText(UserInfor.getName(context));

		allDaysNumber = UserInfor.getAllNeedLoginDaysNumber(context);
		logedDaysNumber = UserInfor.getLoginDaysNumber(context);
		needLoginDaysNumber = UserInfor.getNeedLoginDaysNumber(context);

		loginedDayNumView = (TextView) view
				.findViewById(R.id.home_page_login_day_number);
		loginedDayNumView.setText(logedDaysNumber + "");

		needLoginDayNumView = (TextView) view
				.findViewById(R.id.home_page_login_day_number_need);
		needLoginDayNumView.setText(needLoginDaysNumber + "");

		signProgressBar = (ProgressBar) view
				.findViewById(R.id.home_page_sign_progressbar);
		// These first values come from UserInfor until the server reply in saveSignLoginInfor
		// overwrites them.
		signProgressBar.setProgress(logedDaysNumber);
		signProgressBar.setMax(allDaysNumber);

		loginDaysView = (TextView) view.findViewById(R.id.home_page_login_days);
		loginDaysView.setText(logedDaysNumber + "");

		allDaysView = (TextView) view
				.findViewById(R.id.home_page_login_all_days);
		allDaysView.setText(allDaysNumber + "");

		signButton = (Button) view.findViewById(R.id.home_page_sign_btn);
		signButton.setOnClickListener(this);

		signDayNumView = (TextView) view
				.findViewById(R.id.home_page_sign_day_number);
		signDayNumView.setText(UserInfor.getSignDaysNumber(context) + "");

		initRollNotice();
		
		model = new ClinicItemModel();
		model.setClinicText("阳光好医生活动开始啦！");
		titleList.add(model);
		// With mCurrPos at 0, next is 1, which is past the last index of the one-item list, so
		// setView wraps it to 0 and shows the placeholder.
		setView(mCurrPos, mCurrPos + 1);

		radioGroup = (RadioGroup) view.findViewById(R.id.home_page_radioGroup);

		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Each radio button maps to a fixed pager index, so the order of the buttons must
				// match the order of fragments added to mFragments.
				switch (checkedId) {
				case R.id.home_page_reply_question_btn:
					showPageFragment(0);
					break;
				case R.id.home_page_appiont_btn:
					showPageFragment(1);
					break;
				default:
					break;
				}
			}
		});

		initImageView();

		mViewPager = (ScrollViewPager) view
				.findViewById(R.id.home_page_viewpager);

		questionListFragment = new QuestionListFragment();
		myAppointListFragment = new MyAppointListFragment();

		mFragments.add(questionListFragment);
		mFragments.add(myAppointListFragment);

		mAdapter = new FragmentPagerAdapter(getChildFragmentManager()) {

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

		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				MyLog.e("setOnPageChangeListener", "onPageSelected：  "
						+ position);
				checkRadioGroup(position);

				// The slide distance is the signed page difference times the cursor width; going
				// from page 0 to 1 on a 1080-pixel screen moves it 540 pixels right, and going
				// back moves it -540.
				UnderlineMove(position, 0f, bmpW * (position - currIndex));
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				MyLog.e("setOnPageChangeListener", "onPageScrolled：  " + arg0
						+ "  " + arg1 + "  " + arg2);
			}

			@Override
			public void onPageScrollStateChanged(int position) {
				MyLog.e("setOnPageChangeListener", "onPageScrollStateChanged：  "
						+ position);
			}
		});
		
		// isPrepared must be set before lazyLoad, which returns without loading while it is false.
		isPrepared = true;
		
		lazyLoad();
			MyLog.e(tag, "lazyLoad 结束");
		}
		return view;
	}

	/** 初始化公告栏信息 **/
	private void initRollNotice() {
		FrameLayout main_notice = (FrameLayout) view
				.findViewById(R.id.home_page_main_notice);
		// Both containers are emptied first so that calling this again leaves a single notice bar
		// with no stale items.
		main_notice.removeAllViews();
		notice_parent_ll = (LinearLayout) getActivity().getLayoutInflater()
				.inflate(R.layout.layout_notice, null);

		notice_ll = (LinearLayout) notice_parent_ll
				.findViewById(R.id.homepage_notice_ll);
		notice_vf = (ViewFlipper) notice_parent_ll
				.findViewById(R.id.home_page_notice_viewflipper);
		notice_vf.removeAllViews();

		main_notice.addView(notice_parent_ll);
	}

	/** 公告栏计时器设置 **/
	public void startTimer(ArrayList<ClinicItemModel> adviceList) {
		MyLog.e(tag, "startTimer之前取消定时cancelTimer");
		cancelTimer();
		// A single notice has nothing to roll, so no timer is created for it. The old timer is
		// always cancelled first so two timers never post code 6 at once.
		if (adviceList.size() > 1) {
			timerTask = new TimerTask() {

				@Override
				public void run() {
					Message message = handler.obtainMessage();
					message.what = 6;
					handler.sendMessage(message);
				}
			};

			timer = new Timer();
			// The first run fires at once and then every 4000 ms; run executes on the timer
			// thread, so it only posts message 6 and the handler changes the views on the main
			// thread.
			timer.schedule(timerTask, 0, 4000);
		}
	}

	/** 取消公告栏定时器 **/
	public void cancelTimer() {
		MyLog.e(tag, "取消定时cancelTimer");
		MyLog.e(tag, "timer != null: " + (timer != null));
		MyLog.e(tag, "timerTask != null: " + (timerTask != null));
		// Both references are cleared so that a later startTimer builds fresh objects; a cancelled
		// TimerTask or Timer cannot be scheduled again.
		if (timerTask != null) {
			timerTask.cancel();
			timerTask = null;
		}
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	/**
	 * 刷新viewFlow
	 * */
	public void refreshViewFlow() {
		if (notice_vf != null) {
			notice_vf.removeAllViews();
		}
	}

	// 向下
	private void moveNext() {
		// setView appends the next notice to the flipper before showNext, so the view that slides
		// in is the one just added.
		setView(mCurrPos, mCurrPos + 1);
		notice_vf.setInAnimation(context, R.anim.in_bottomtop);
		notice_vf.setOutAnimation(context, R.anim.out_bottomtop);
		notice_vf.showNext();
	}

	private void setView(int curr, int next) {
		// Nothing is done once the fragment is detached, since inflating needs the activity.
		if (getActivity() != null) {
			View noticeView = getActivity().getLayoutInflater().inflate(
					R.layout.notice_item, null);
			TextView notice_tv = (TextView) noticeView
					.findViewById(R.id.notice_tv);
			// Wraps the index at both ends: with three notices and curr 2, next 3 becomes 0;
			// moving backwards from 0, next -1 becomes 2.
			if (curr < next) {
				if (next > titleList.size() - 1) {
					next = 0;
				}
			} else if (curr > next) {
				if (next < 0) {
					next = titleList.size() - 1;
				}
			}
			notice_tv.setText(titleList.get(next).getClinicText());
			notice_tv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// mCurrPos is read at click time; by then it equals the index of the notice
					// that was added last, which the flipper is showing. Notices with no URL do
					// nothing.
					String url = titleList.get(mCurrPos).getWebUrl();
					if (!TextUtils.isEmpty(url)) {
						Intent intent = new Intent(context,
								WebViewActivity.class);
						intent.putExtra("url", url);
						startActivity(intent);
					}
				}
			});
			// The flipper holds at most two children, the one on screen and the incoming one, so
			// the oldest is dropped before each add.
			if (notice_vf.getChildCount() > 1) {
				notice_vf.removeViewAt(0);
			}
			notice_vf.addView(noticeView, notice_vf.getChildCount());
			mCurrPos = next;
		}
	}

	private void initImageView() {
		imageView = (ImageView) view.findViewById(R.id.home_page_cursor);

		int screenW = dm.widthPixels;
		// With a 1080-pixel-wide screen, bmpW is 540 and the cursor is 540 by 5 pixels.
		bmpW = (dm.widthPixels / 2);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(bmpW, 5);
		params.leftMargin = 0;

		imageView.setLayoutParams(params);

		// For the same 1080-pixel screen, offset is (360 - 540) / 2 = -90, which is then applied
		// as the image matrix shift.
		offset = (screenW / 3 - bmpW) / 2;

		Matrix matrix = new Matrix();
		matrix.postTranslate(offset, 0);

		imageView.setImageMatrix(matrix);
	}

	/**
	 * 下划线动画
	 * 
	 * @param position
	 *            切换到第position项
	 * @param fromXDelta
	 *            初始位置
	 * @param toXDelta
	 *            偏移量
	 */
	public void UnderlineMove(final int position, final float fromXDelta,
			final float toXDelta) {
		// Any running slide is stopped first so two animations never act on the cursor at once.
		if (animation != null) {
			animation.reset();
			animation.cancel();
			animation = null;
		}
		animation = new TranslateAnimation(fromXDelta, toXDelta, 0, 0);

		animation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation arg0) {

			}

			@Override
			public void onAnimationRepeat(Animation arg0) {

			}

			@Override
			public void onAnimationEnd(Animation arg0) {
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) imageView.getLayoutParams();
				MyLog.e(tag, "params.leftMargin: " + params.leftMargin);
				MyLog.e(tag, "params.width: " + params.width);
				MyLog.e(tag, "position: " + position);
				MyLog.e(tag, "imageView.getWidth(): " + imageView.getWidth());
				// A TranslateAnimation only moves the drawing, so the final spot is made lasting
				// through leftMargin: page 1 at width 540 gives a margin of 540.
				params.leftMargin = position * params.width;

				// The animation is cleared before the new margin is applied; otherwise the
				// finished translation would be added again on top of the new margin.
				imageView.clearAnimation();
				animation.reset();
				animation.cancel();
				imageView.setLayoutParams(params);
			}
		});
		// currIndex is updated at once rather than on animation end, so a quick second page change
		// measures from the new page.
		currIndex = position;
		animation.setDuration(300);
		imageView.startAnimation(animation);
	}

	/**
	 * 选中对应的RadioButton
	 * 
	 * @param position
	 */
	public void checkRadioGroup(int position) {
		((RadioButton) radioGroup.getChildAt(position)).setChecked(true);
	}

	/**
	 * 切换页卡界面
	 */

	public void showPageFragment(int position) {
		mViewPager.setCurrentItem(position);
	}

	public void getJsonData(JSONObject jsonObject) {
		MyLog.e(tag, "getJsonData  ");
		try {
			JSONArray jsonArray = jsonObject.getJSONArray("data");
			// Entries are only logged; nothing is stored.
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject2 = (JSONObject) jsonArray.opt(i);
				MyLog.e(tag, "jsonObject2  " + jsonObject2.toString());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void getDoctorInfor() {
		String url = UrlConfig.getSignLoginInforUrl;
		Map<String, String> params = new HashMap<String, String>();
		// The last two arguments are the handler codes for this request: the handler treats 0 as
		// success and 1 as failure.
		connectNet.accessNetwork(1, url, params, handler, 0, 1);
	}

	public void getNoticeInfor() {
		String url = UrlConfig.getUserNoticeUrl;
		Map<String, String> params = new HashMap<String, String>();
		// Replies arrive in the handler as codes 4 (success) and 5 (failure).
		connectNet.accessNetwork(1, url, params, handler, 4, 5);
	}

	public void sendSignInfor() {
		String url = UrlConfig.sendSignInforUrl;
		Map<String, String> params = new HashMap<String, String>();
		// Replies arrive in the handler as codes 2 (success) and 3 (failure).
		connectNet.accessNetwork(1, url, params, handler, 2, 3);
	}

	public void saveSignLoginInfor(JSONObject response) {
		try {
			// Reads days, login_days, unlogin_days, continuous_days and is_sign from data. A
			// missing key throws at that point, so views set before it keep their new values and
			// nothing is saved to UserInfor.
			JSONObject jsonObject = response.getJSONObject("data");
			allDaysNumber = jsonObject.getInt("days");// 签到天数
			logedDaysNumber = jsonObject.getInt("login_days");// 已登陆天数
			needLoginDaysNumber = jsonObject.getInt("unlogin_days");// 未签到天数
			loginedDayNumView.setText(logedDaysNumber + "");
			needLoginDayNumView.setText(needLoginDaysNumber + "");
			signProgressBar.setMax(allDaysNumber);
			signProgressBar.setProgress(logedDaysNumber);
			loginDaysView.setText(logedDaysNumber + "");
			allDaysView.setText(allDaysNumber + "");
			signDayNumView.setText(jsonObject.getInt("continuous_days") + "");// 连续签到天数
			setSignButton(jsonObject.getInt("is_sign"));
			// Saved values seed the views the next time onCreateView builds them.
			UserInfor.setAllNeedLoginDaysNumber(context, allDaysNumber);
			UserInfor.setLoginDaysNumber(context, logedDaysNumber);
			UserInfor.setNeedLoginDaysNumber(context, needLoginDaysNumber);
			UserInfor.setSignDaysNumber(context,
					jsonObject.getInt("continuous_days"));
			UserInfor.setIsSigned(context, jsonObject.getInt("is_sign"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void setSignButton(int isSign) {
		// Only the value 1 counts as signed; any other value shows the plain sign-in label.
		if (isSign == 1) {
			signButton.setText("已签到");
		} else {
			signButton.setText("签到");
		}
	}

	/**
	 * 获取屏幕尺寸密度
	 * */
	private void getScreenDen() {
		dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
	}

	@Override
	protected void lazyLoad() {
		MyLog.e(tag, "lazyLoad 开始");
		MyLog.e(tag, "!isPrepared: " + (!isPrepared));
		MyLog.e(tag, "!isVisible: " + (!isVisible));
		// 控件准备完成且可见时才加载数据
		if (isPrepared && isVisible) {
			MyLog.e(tag, "lazyLoad 获取医生信息 getDoctorInfor");
			getDoctorInfor();
			if (!isGetNotice) {
				MyLog.e(tag, "lazyLoad 获取公告栏信息 getDoctorInfor");
				getNoticeInfor();
			} else {
				MyLog.e(tag, "lazyLoad titleList.size(): " + titleList.size());
				MyLog.e(tag, "lazyLoad startTimer");
				startTimer(titleList);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.home_page_sign_btn:
			// The stored flag, set by the sign-in reply or by saveSignLoginInfor, stops a second
			// sign-in request on the same day.
			if (UserInfor.getIsSigned(context) == 1) {
				Toast.makeText(getActivity(), "您已签到", Toast.LENGTH_SHORT).show();
			} else {
				sendSignInfor();
			}
			break;

		default:
			break;
		}
	}

	public void updateUI() {
		String tempHeadUrl = UserInfor.getHeadPath(context);
		MyLog.e(tag, "headPath  " + headPath);
		MyLog.e(tag, "newHeadPath  " + tempHeadUrl);
		MyLog.e(tag, "new File(headPath).exists()  "
				+ new File(headPath).exists());
		MyLog.e(tag, "new File(tempHeadUrl).exists()  "
				+ new File(tempHeadUrl).exists());
		// A changed, non-empty local path that exists is decoded directly; if the local file is
		// missing the head URL is loaded through Volley instead, and an unchanged existing path
		// leaves the photo as it is.
		if (headPath != null && !headPath.equals(tempHeadUrl)
				&& !tempHeadUrl.equals("") && new File(tempHeadUrl).exists()) {
			headView.setImageBitmap(BitmapFactory.decodeFile(tempHeadUrl));
		} else if (!new File(tempHeadUrl).exists()) {
			tempHeadUrl = UserInfor.getHeadUrl(context);
			MyLog.e(tag, "SharedPreferences  url  " + tempHeadUrl);
			com.android.volley.toolbox.ImageLoader.ImageListener listener = com.android.volley.toolbox.ImageLoader
					.getImageListener(headView, R.drawable.add_picture,
							android.R.drawable.ic_delete);
			VolleyTool.getInstance(context).getmImageLoader()
					.get(tempHeadUrl, listener);
		}
		// Whichever source was chosen becomes the new baseline for the next comparison.
		headPath = tempHeadUrl;
	}

	@Override
	public void onStop() {
		super.onStop();
		MyLog.e("测试", "HomePageFragment onStop  isVisible: " + isVisible);
		// 取消定时
		MyLog.e(tag, "onStop cancelTimer");
		// The timer is stopped whenever the fragment is not shown; onResume starts it again.
		cancelTimer();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		MyLog.e("测试", "HomePageFragment onDestroy  isVisible: " + isVisible);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The cached view is detached from its old container because onCreateView may return this
		// same view for a new container, which needs a parentless view.
		if (view != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		MyLog.e("测试", "HomePageFragment onDestroyView  isVisible: "
				+ isVisible);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		MyLog.e("测试", "HomePageFragment onAttach  isVisible: " + isVisible);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		MyLog.e("测试", "HomePageFragment onActivityCreated  isVisible: "
				+ isVisible);
	}

	@Override
	public void onStart() {
		super.onStart();
		MyLog.e("测试", "HomePageFragment onStart  isVisible: " + isVisible);
	}

	@Override
	public void onResume() {
		super.onResume();
		MyLog.e("umeng", "统计onResume： " + mainPage);
		// Page start and end are paired across onResume and onPause for the analytics page count.
		MobclickAgent.onPageStart(mainPage);
		MyLog.e("测试", "HomePageFragment onResume  isVisible: " + isVisible);
		// 更新头像
		MyLog.e(tag, "更新头像");
		updateUI();
		MyLog.e(tag, "onResume startTimer");
		// Restarts notice rolling after onStop cancelled it; startTimer does nothing for lists
		// with fewer than two items.
		startTimer(titleList);
		
	}

	@Override
	public void onPause() {
		super.onPause();
		MyLog.e("umeng", "统计onPause： " + mainPage);
		MobclickAgent.onPageEnd(mainPage);
		MyLog.e("测试", "HomePageFragment onPause  isVisible: " + isVisible);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		MyLog.e("测试", "HomePageFragment onDetach  isVisible: " + isVisible);
	}

	/**
	 * Runs on the main thread, so every view update from the network replies and the timer ticks
	 * happens here.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:// 医生信息访问成功
				MyLog.e(tag, "医生登录、签到信息访问成功 handleMessage 0");
				if (msg.obj != null) {
					JSONObject response = (JSONObject) msg.obj;
					MyLog.e(tag, "response  " + response.toString());
					saveSignLoginInfor(response);
					// The flag is set only after a non-null reply, even if parsing failed inside
					// saveSignLoginInfor.
					AppConstant.APP_OPEN = true;
				}
				break;
			case 1:// 医生信息访问失败
				MyLog.e(tag, "医生信息访问失败 handleMessage 1");
				break;
			case 2:// 签到成功
				MyLog.e(tag, "签到成功 handleMessage 2");
				if (msg.obj != null) {
					Toast.makeText(getActivity(), "签到成功！", Toast.LENGTH_SHORT)
							.show();
					JSONObject response = (JSONObject) msg.obj;
					MyLog.e(tag, "response  " + response.toString());
					// The streak is raised locally by one rather than read from the reply, and the
					// signed flag stops further requests from onClick.
					int signDays = UserInfor.getSignDaysNumber(context) + 1;
					signDayNumView.setText(signDays + "");
					UserInfor.setSignDaysNumber(context, signDays);
					UserInfor.setIsSigned(context, 1);
					signButton.setText("已签到");
				}
				break;
			case 3:// 签到失败
				MyLog.e(tag, "签到失败 handleMessage 3");
				break;
			case 4:// 公告栏信息访问成功
				MyLog.e(tag, "公告栏信息访问成功 handleMessage 4");
				if (msg.obj != null) {
					JSONObject response = (JSONObject) msg.obj;
					MyLog.e(tag, "response  " + response.toString());
					// The notices are read into a list of their own first, so a reply that can't
					// be read keeps the current ones and counts as a failed request.
					ArrayList<ClinicItemModel> notices = new ArrayList<ClinicItemModel>();
					try {
						JSONArray object = response.getJSONArray("data");
						int count = object.length();
						for (int i = 0; i < count; i++) {
							JSONObject object2 = object.optJSONObject(i);
							MyLog.e(tag, "notice_id：" + object2.getInt("notice_id"));
							MyLog.e(tag, "title：" + object2.getString("title"));
							MyLog.e(tag, "add_time：" + object2.getString("add_time"));
							model = new ClinicItemModel();
							model.setClinicText(object2.getString("title"));
							model.setWebUrl(object2.getString("notice_url"));
							notices.add(model);
						}
						// An empty data array keeps the current notices, including the
						// placeholder.
						if (count != 0) {
							titleList.clear();
							titleList.addAll(notices);
						}
					} catch (JSONException e1) {
						e1.printStackTrace();
						isGetNotice = false;
						break;
					}
					isGetNotice = true;
					// The flipper is emptied so setView refills it from the new list; with two or
					// more notices the timer's first tick, which fires at once, adds the first
					// item.
					refreshViewFlow();
					if (titleList.size() > 1) {
						MyLog.e(tag, "公告栏信息访问成功 handleMessage 4  startTimer");
						startTimer(titleList);
					}else{
						// A single notice gets no timer, so it is added here directly; mCurrPos +
						// 1 wraps to 0 on a one-item list.
						setView(mCurrPos, mCurrPos + 1);
					}
				}
				break;
			case 5:// 公告栏信息访问失败
				MyLog.e(tag, "公告栏信息访问失败 handleMessage 5");
				// Cleared so the next lazyLoad tries the notice request again.
				isGetNotice = false;
				break;
			case 6:// 刷新公告栏界面
				MyLog.e(tag, "刷新公告栏界面");
				MyLog.d(tag, "下一个");
				moveNext();
				break;
			default:
				break;
			}
		};
	};
}

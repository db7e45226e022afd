/*
 * Runs the main screen and its home page end to end under Robolectric against StubServer. The
 * tests check that each tab loads its data only when first shown, that the answer tab is marked
 * while replies are unread, how signing in and the rolling notices behave, how the paged lists
 * refresh and load more, and how the web page screen handles links and its script interface. Most
 * checks read the requests StubServer.sent() recorded through count, or compare the screen with
 * StubServer's own answer to the same call, so the tests do not depend on fixed figures. find,
 * pullList, pullDown and pullUp locate a fragment's list and move it with StubServer.drag.
 */
package com.hp.sunshinedoctorapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.webkit.WebView;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.hp.StubServer;
import com.hp.config.UserInfor;
import com.hp.fragment.HomePageFragment;
import com.hp.fragment.MyAppointListFragment;
import com.hp.fragment.QuestionListFragment;
import com.hp.fragment.ReplyQuestionListFragment;
import com.hp.model.MyAppointRecordModel;
import com.hp.model.QuestionRecordModel;
import com.hp.myInterface.AndroidToastForJs;

import java.lang.reflect.Field;
import java.time.LocalDate;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The main screen and the home page, from the sign-in through the screens the app opens. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenJobsTest {
	/**
	 * JUnit runs every test method inside the rule that StubServer.fresh() returns.
	 */
	@Rule
	public final TestRule server = StubServer.fresh();

	/** How many requests to that API method (with that text in the form) were sent. */
	private static int count(String method, String form) {
		// A request counts when its entry starts with the method name followed by "?" and contains
		// the form text anywhere. An empty form therefore counts every call to that method.
		int n = 0;
		for (String s : StubServer.sent()) {
			if (s.startsWith(method + "?") && s.contains(form)) {
				n++;
			}
		}
		return n;
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** The fragment of that class anywhere under the fragment manager. */
	private static <T extends Fragment> T find(FragmentManager manager, Class<T> type) {
		// Guards against a manager that reports no fragment list at all, for example one that has
		// had no fragment added yet.
		if (manager.getFragments() == null) {
			return null;
		}
		// The search is depth first in list order: a fragment is tested before its children, and
		// the first match found is returned.
		for (Fragment f : manager.getFragments()) {
			if (type.isInstance(f)) {
				return type.cast(f);
			}
			// Entries in the list may be null, so only non-null fragments are searched for
			// children.
			T inner = f == null ? null : find(f.getChildFragmentManager(), type);
			if (inner != null) {
				return inner;
			}
		}
		return null;
	}

	private static PullToRefreshListView pullList(MainActivity main, Class<? extends Fragment> type) {
		// Throws NullPointerException if no fragment of that class is found or if it has no view
		// yet.
		return (PullToRefreshListView) find(main.getSupportFragmentManager(), type).getView()
				.findViewById(R.id.question_list_fragment_listView);
	}

	/** Scrolls the list to its start with one drag when it isn't there, then pulls down with another. */
	private static void pullDown(PullToRefreshListView view) throws Exception {
		// canScrollVertically(-1) is true while the list is scrolled away from its top. The long
		// downward drag brings it back first, so the shorter second drag acts as a pull-to-refresh
		// instead of a scroll.
		if (view.getRefreshableView().canScrollVertically(-1)) {
			StubServer.drag(view, 3000);
		}
		// settle() lets the refresh's reply land, so callers can count rows straight after.
		StubServer.drag(view, 400);
		StubServer.settle();
	}

	/** Scrolls the list to its end with one drag when it isn't there, then pulls up with another. */
	private static void pullUp(PullToRefreshListView view) throws Exception {
		// This mirrors pullDown: negative drags move toward the end, and the final drag asks for
		// the next page.
		if (view.getRefreshableView().canScrollVertically(1)) {
			StubServer.drag(view, -3000);
		}
		StubServer.drag(view, -400);
		StubServer.settle();
	}

	private static void tap(ListView list, int position) {
		// The row view comes from the adapter, so the click works whether or not that row is on
		// screen.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
	}

	@Test
	public void eachTabShowsItsPageLoadedOnlyOnceShownAndTheAnswerTabIsMarkedWhileRepliesAreUnread() throws Exception {
		MainActivity main = StubServer.signInTo(MainActivity.class);
		StubServer.settle();
		ViewPager pager = (ViewPager) main.findViewById(R.id.id_viewpager);
		View mark = main.findViewById(R.id.main_anwser_unread);
		assertEquals(0, pager.getCurrentItem());
		assertEquals("首页", text(main, R.id.main_title_text));
		// Signing in is the only figures request sent at start-up, and it is sent exactly once.
		assertEquals(1, count("getSignLoginInfo", ""));
		// None of the tab pages has loaded yet: each one waits until it is first shown.
		assertEquals(0, count("getAskList", "type=2") + count("getAskList", "type=3") + count("getClinicInfo", "")
				+ count("getMemberInfo", ""));
		// 消息中心: the server's unread count, opening the message list
		assertEquals(StubServer.post("userPersonalInfo/getUnreadSystemMessageCount", "").getJSONObject("data").getInt("count") + "",
				text(main, R.id.main_message_count));
		main.findViewById(R.id.main_message_layout).performClick();
		// getNextStartedActivity removes the Intent it returns, so later checks of started screens
		// are not affected by this one.
		assertEquals(MessageListActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		int[] tabs = { R.id.main_anwser_layout, R.id.main_clinic_layout, R.id.main_my_layout };
		String[] titles = { "问答", "个人诊所", "我的" };
		// Each pair is the API method and form text that the tab at the same index must send when
		// shown.
		String[][] loads = { { "getAskList", "type=2" }, { "getClinicInfo", "" }, { "getMemberInfo", "" } };
		for (int i = 0; i < tabs.length; i++) {
			main.findViewById(tabs[i]).performClick();
			StubServer.settle();
			// Pager item 0 is the home page, so the tab at index i shows as item i + 1.
			assertEquals(i + 1, pager.getCurrentItem());
			assertEquals(titles[i], text(main, R.id.main_title_text));
			// Exactly one request per tab means that a tab loads when it is first shown and not
			// before.
			assertEquals(1, count(loads[i][0], loads[i][1]));
		}
		// 问答 → 正在回复: its list loads now, and its unread questions mark the answer tab
		main.findViewById(R.id.main_anwser_layout).performClick();
		assertEquals(View.GONE, mark.getVisibility());
		// The one type=1 request so far came from the home page's replying list; the reply tab has
		// not loaded yet.
		assertEquals(1, count("getAskList", "type=1"));
		main.findViewById(R.id.question_answer_reply).performClick();
		StubServer.settle();
		// Opening 正在回复 sends a second type=1 request, and its unread rows make the mark visible.
		assertEquals(2, count("getAskList", "type=1"));
		assertEquals(View.VISIBLE, mark.getVisibility());
		// each unread question read in its detail screen: the mark goes with the last, and a pull down agrees
		PullToRefreshListView replies = pullList(main, ReplyQuestionListFragment.class);
		ListView list = replies.getRefreshableView();
		// Rows 1 to count − 2 skip the list's header and footer rows.
		for (int row = 1; row < list.getCount() - 1; row++) {
			if (((QuestionRecordModel) list.getItemAtPosition(row)).getReadState() == 0) {
				tap(list, row);
				Intent intent = shadowOf(main).getNextStartedActivity();
				// Building the detail screen from the real Intent is what marks the question read;
				// the screen's controller is not needed after that.
				Robolectric.buildActivity(QuestionDetailActivity.class, intent).setup();
				StubServer.settle();
			}
		}
		assertEquals(View.GONE, mark.getVisibility());
		// The unread count stored in UserInfor reaches 0 once every unread question has been read.
		assertEquals(0, UserInfor.getUnreadQuestionCount(main));
		pullDown(replies);
		// The pull down sends a third type=1 request, and the refreshed list keeps the mark
		// hidden.
		assertEquals(3, count("getAskList", "type=1"));
		assertEquals(View.GONE, mark.getVisibility());
	}

	@Test
	public void homePageShowsTheSignInFiguresSignsOnceAndRollsTheNotices() throws Exception {
		MainActivity main = StubServer.signInTo(MainActivity.class);
		StubServer.settle();
		// The sign-in figures are taken from StubServer's own answer, so the checks below hold
		// whatever the numbers are.
		JSONObject sign = StubServer.post("userPersonalInfo/getSignLoginInfo", "").getJSONObject("data");
		assertEquals("李明", text(main, R.id.home_page_user_name));
		ImageView head = (ImageView) main.findViewById(R.id.home_page_cover_user_photo);
		assertEquals(48, ((BitmapDrawable) head.getDrawable()).getBitmap().getWidth());
		assertEquals(sign.getInt("login_days") + "", text(main, R.id.home_page_login_day_number));
		assertEquals(sign.getInt("unlogin_days") + "", text(main, R.id.home_page_login_day_number_need));
		assertEquals(sign.getInt("login_days") + "", text(main, R.id.home_page_login_days));
		// The month total is the length of the current month, for example 30 in April.
		assertEquals(LocalDate.now().lengthOfMonth() + "", text(main, R.id.home_page_login_all_days));
		ProgressBar progress = (ProgressBar) main.findViewById(R.id.home_page_sign_progressbar);
		assertEquals(LocalDate.now().lengthOfMonth(), progress.getMax());
		assertEquals(sign.getInt("login_days"), progress.getProgress());
		int streak = sign.getInt("continuous_days");
		assertEquals(streak + "", text(main, R.id.home_page_sign_day_number));
		assertEquals("签到", text(main, R.id.home_page_sign_btn));

		main.findViewById(R.id.home_page_sign_btn).performClick();
		StubServer.settle();
		assertEquals("签到成功！", ShadowToast.getTextOfLatestToast());
		// A successful sign-in adds one to the streak on screen, for example 4 becomes 5.
		assertEquals(streak + 1 + "", text(main, R.id.home_page_sign_day_number));
		assertEquals("已签到", text(main, R.id.home_page_sign_btn));
		// The server records the sign-in, since a fresh call now reports is_sign as 1.
		assertEquals(1, StubServer.post("userPersonalInfo/getSignLoginInfo", "").getJSONObject("data").getInt("is_sign"));
		main.findViewById(R.id.home_page_sign_btn).performClick();
		StubServer.settle();
		assertEquals("您已签到", ShadowToast.getTextOfLatestToast());
		// The second tap only shows a toast; just one signLogin request was ever sent.
		assertEquals(1, count("signLogin", ""));

		// the notices roll: the bar shows one, then another; a tap opens the shown one's page
		JSONArray notices = StubServer.post("userPersonalInfo/getUserNotices", "").getJSONArray("data");
		ViewFlipper bar = (ViewFlipper) main.findViewById(R.id.home_page_notice_viewflipper);
		// The flipper starts with no current view, so the test waits until the first notice is
		// shown.
		StubServer.waitFor(() -> bar.getCurrentView() != null);
		String first = text(bar.getCurrentView(), R.id.notice_tv);
		// A change in the shown title proves the flipper has moved on to another notice.
		StubServer.waitFor(() -> !first.equals(text(bar.getCurrentView(), R.id.notice_tv)));
		String shown = text(bar.getCurrentView(), R.id.notice_tv);
		assertEquals(View.VISIBLE, bar.getCurrentView().getVisibility());
		String url = null;
		// The shown title is matched against the server's notices to find the link its tap must
		// open.
		for (int i = 0; i < notices.length(); i++) {
			if (notices.getJSONObject(i).getString("title").equals(shown)) {
				url = notices.getJSONObject(i).getString("notice_url");
			}
		}
		assertNotNull(url);
		bar.getCurrentView().findViewById(R.id.notice_tv).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(url, intent.getStringExtra("url"));

		// a reply with a notice that lacks its link: the bar keeps its notices, and the page asks
		// again the next time it shows
		Field handler = HomePageFragment.class.getDeclaredField("handler");
		handler.setAccessible(true);
		JSONObject notice = new JSONObject().put("notice_id", 9).put("title", "新公告").put("add_time", "2026-12-15 09:00");
		((Handler) handler.get(find(main.getSupportFragmentManager(), HomePageFragment.class)))
				.obtainMessage(4, new JSONObject().put("code", 0).put("data", new JSONArray().put(notice))).sendToTarget();
		// Idling the main looper runs the handler on the posted message before the check.
		shadowOf(Looper.getMainLooper()).idle();
		// The bar still shows a title from the server's earlier notices, so the reply whose notice
		// had no link did not replace them.
		assertTrue(notices.toString().contains("\"" + text(bar.getCurrentView(), R.id.notice_tv) + "\""));
		main.findViewById(R.id.main_anwser_layout).performClick();
		main.findViewById(R.id.main_home_layout).performClick();
		StubServer.settle();
		// Going to another tab and back shows the home page again, and that sends a second notice
		// request.
		assertEquals(2, count("getUserNotices", ""));
	}

	@Test
	public void homeReplyingListPagesReloadsAndOpensARowAsRead() throws Exception {
		MainActivity main = StubServer.signInTo(MainActivity.class);
		StubServer.settle();
		PullToRefreshListView view = pullList(main, QuestionListFragment.class);
		ListView list = view.getRefreshableView();
		// Five replying questions plus the list's header and footer rows.
		assertEquals(5 + 2, list.getCount());
		pullUp(view);
		// Five rows are less than one page, so pulling up sends no further request and the type=1
		// count stays at 1.
		assertEquals(1, count("getAskList", "type=1"));
		// six more taken: eleven replying, one more than a page
		for (int id = 1; id <= 6; id++) {
			// Each of these calls changes one question's status on the server, so six more join
			// the five replying, eleven in all.
			StubServer.post("userActive/checkQuestStatus", "ask_id=" + id);
		}
		pullDown(view);
		// A refresh asks again for the first page, with p=1 and lasted_id=0.
		assertEquals(2, count("getAskList", "p=1&lasted_id=0"));
		// One page holds ten rows, so only ten of the eleven appear, plus header and footer.
		assertEquals(10 + 2, list.getCount());
		// Position 10 is the tenth question, because position 0 is the header. Its id is the
		// cursor that the next page is asked for.
		int last = ((QuestionRecordModel) list.getItemAtPosition(10)).getQuestionId();
		pullUp(view);
		// The trailing "&" makes the match exact, so an id such as 12 cannot match a request for
		// lasted_id=123.
		assertEquals(1, count("getAskList", "lasted_id=" + last + "&"));
		assertEquals(11 + 2, list.getCount());
		int sent = StubServer.sent().size();
		// With all eleven loaded, the list asks for nothing more.
		pullUp(view); // the last page: no more to ask for
		assertEquals(sent, StubServer.sent().size());

		int row = 1;
		// Starts past the header and looks for the first unread row; it would run off the end if
		// every row were read.
		while (((QuestionRecordModel) list.getItemAtPosition(row)).getReadState() != 0) {
			row++;
		}
		QuestionRecordModel question = (QuestionRecordModel) list.getItemAtPosition(row);
		tap(list, row);
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(QuestionDetailActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(question.getQuestionId(), intent.getIntExtra("questionId", 0));
		assertEquals(1, intent.getIntExtra("questionType", 0));
		// The default here is 1, so reading 0 proves the screen really passed readState 0.
		assertEquals(0, intent.getIntExtra("readState", 1));
		// Opening a row marks its model read in place, and its unread image then hides.
		assertEquals(1, question.getReadState());
		assertEquals(View.GONE, list.getAdapter().getView(row, null, list)
				.findViewById(R.id.question_record_item_state_img).getVisibility());
	}

	@Test
	public void homeAppointmentsLoadWhenShownPageAndOpenTheDetail() throws Exception {
		MainActivity main = StubServer.signInTo(MainActivity.class);
		StubServer.settle();
		// The appointment list is not loaded until its button is clicked.
		assertEquals(0, count("getMyOrders", ""));
		main.findViewById(R.id.home_page_appiont_btn).performClick();
		StubServer.settle();
		assertEquals(1, count("getMyOrders", ""));
		PullToRefreshListView view = pullList(main, MyAppointListFragment.class);
		ListView list = view.getRefreshableView();
		// The first page holds ten appointments.
		assertEquals(10 + 2, list.getCount());
		pullUp(view);
		// The second page adds the remaining three, making thirteen.
		assertEquals(13 + 2, list.getCount());
		int sent = StubServer.sent().size();
		pullUp(view); // the last page: no more to ask for
		assertEquals(sent, StubServer.sent().size());
		pullDown(view);
		// The refresh asks for the first page again and drops the rows loaded after it, leaving
		// ten.
		assertEquals(2, count("getMyOrders", "p=1&lasted_id=0"));
		assertEquals(10 + 2, list.getCount());

		// Position 2 is the second appointment, because position 0 is the header.
		MyAppointRecordModel appoint = (MyAppointRecordModel) list.getItemAtPosition(2);
		tap(list, 2);
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(AppointRecordDetailActivity.class.getName(), intent.getComponent().getClassName());
		// The whole model travels as a Serializable extra under "appoint"; only its id is
		// compared.
		assertEquals(appoint.getAppointId(), ((MyAppointRecordModel) intent.getSerializableExtra("appoint")).getAppointId());
	}

	@Test
	public void webPageShowsItsTitleGoesBackInItsHistoryAndGivesTheScriptTheDoctor() throws Exception {
		MainActivity main = StubServer.signInTo(MainActivity.class);
		main.findViewById(R.id.main_clinic_layout).performClick();
		StubServer.settle();
		GridView grid = (GridView) main.findViewById(R.id.personal_clinic_gridview);
		// Tapping the clinic grid's first cell starts the web page screen with a "url" and a
		// "title" extra.
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		Intent intent = shadowOf(main).getNextStartedActivity();
		WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
		String url = intent.getStringExtra("url");
		assertEquals(intent.getStringExtra("title"), text(page, R.id.common_title_text));
		WebView web = (WebView) page.findViewById(R.id.activity_webView);
		assertEquals(url, shadowOf(web).getLastLoadedUrl());

		// The page's script reaches the app through the object registered under the name
		// "JavaScriptInterface".
		AndroidToastForJs js = (AndroidToastForJs) shadowOf(web).getJavascriptInterface("JavaScriptInterface");
		// jsontohtml returns the signed-in doctor as JSON, so its user_id and token must equal
		// those stored in UserInfor.
		JSONObject doctor = new JSONObject(js.jsontohtml());
		assertEquals(UserInfor.getUserId(page), doctor.getString("user_id"));
		assertEquals(UserInfor.getToken(page), doctor.getString("token"));
		js.showToast("来自网页");
		assertEquals("来自网页", ShadowToast.getTextOfLatestToast());

		// a link in the page opens in the view (the engine, absent here, records each page in the
		// history); the back image goes back to the first page, then closes the screen
		String link = StubServer.BASE + "/sunny_client/home/operation/bz";
		// The first page is pushed into the history by hand, so that going back has somewhere to
		// return to.
		shadowOf(web).pushEntryToHistory(url);
		// A link to the app's own site is loaded inside the same view.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link);
		assertEquals(link, shadowOf(web).getLastLoadedUrl());
		// a link to another site opens in the phone's browser, away from the page's script interface
		String outside = "https://example.org/news";
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, outside);
		// The last loaded URL does not change, so the outside link was not loaded in the view.
		assertEquals(link, shadowOf(web).getLastLoadedUrl());
		Intent browser = shadowOf(page).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(outside, browser.getDataString());
		shadowOf(web).pushEntryToHistory(link);
		// With two history entries, the back image goes back one page instead of closing the
		// screen.
		page.findViewById(R.id.common_left_img).performClick();
		assertFalse(page.isFinishing());
		assertEquals(url, web.getUrl());
		// With no earlier page left, a second tap closes the screen.
		page.findViewById(R.id.common_left_img).performClick();
		assertTrue(page.isFinishing());
	}
}

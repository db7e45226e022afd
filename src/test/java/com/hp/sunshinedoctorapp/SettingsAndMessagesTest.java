/*
 * Robolectric tests that drive the doctor app's settings screens and message list against
 * StubServer, each starting from the MainActivity that signIn opens. A screen is reached by
 * clicking its row and then building the activity from the Intent the previous screen started,
 * through next() or assertOpens(). Both take that Intent off the shadow's queue, so each start is
 * checked once and in order. Results that pass through the server are awaited with
 * StubServer.waitFor, not asserted at once.
 */
package com.hp.sunshinedoctorapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.hp.StubServer;
import com.hp.config.AppSavePath;
import com.hp.config.UrlConfig;
import com.hp.config.UserInfor;
import com.hp.model.MessageModel;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** Settings (SetActivity and the screens it opens) and the message centre, from the sign-in on. */
@RunWith(RobolectricTestRunner.class)
public class SettingsAndMessagesTest {
	@Rule
	public final TestRule server = StubServer.fresh();
	private MainActivity main;

	@Before
	public void signIn() throws Exception {
		main = StubServer.signInTo(MainActivity.class);
	}

	/** Builds the activity that the given screen started last. */
	private static <T extends Activity> T next(Activity from, Class<T> type) throws Exception {
		// getNextStartedActivity removes the Intent from the queue, so a second call sees the next
		// start. If nothing was started it returns null, and the next line fails with a
		// NullPointerException.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		// The activity is built from the very Intent that was sent, so its extras reach the new
		// screen.
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		StubServer.waitFor(() -> true);
		return activity;
	}

	/** The "my" tab's settings row, as a doctor reaches it. */
	private SetActivity openSettings() throws Exception {
		main.findViewById(R.id.main_my_layout).performClick();
		StubServer.waitFor(() -> true);
		main.findViewById(R.id.my_information_setLayout).performClick();
		return next(main, SetActivity.class);
	}

	@Test
	public void settingsShowTheVersionAndNoticeSwitchesKeepTheirState() throws Exception {
		SetActivity set = openSettings();
		assertEquals("1.0", ((TextView) set.findViewById(R.id.activity_set_version_code)).getText().toString());
		set.findViewById(R.id.activity_set_message_notification).performClick();
		// peek leaves the Intent queued for next() below, and it is kept so the same screen can be
		// opened a second time.
		Intent notices = shadowOf(set).peekNextStartedActivity();
		MessageNoticeSetActivity first = next(set, MessageNoticeSetActivity.class);
		int[] ids = { R.id.activity_message_notice_reply_remind, R.id.activity_message_notice_wage_remind,
				R.id.activity_message_notice_message_remind };
		boolean[] before = new boolean[3];
		for (int i = 0; i < 3; i++) {
			ToggleButton toggle = (ToggleButton) first.findViewById(ids[i]);
			before[i] = toggle.isChecked();
			// The reply and message reminders are flipped. The wage reminder (index 1) is left
			// alone, to show that untouched switches keep their value too.
			if (i != 1) {
				toggle.performClick();
			}
		}
		first.finish();
		// This is a new instance built after the first one finished, so its switches can only
		// match if the first screen's clicks were stored.
		MessageNoticeSetActivity again = Robolectric.buildActivity(MessageNoticeSetActivity.class, notices).setup().get();
		for (int i = 0; i < 3; i++) {
			assertEquals(i == 1 ? before[i] : !before[i], ((ToggleButton) again.findViewById(ids[i])).isChecked());
			if (i != 1) {
				((ToggleButton) again.findViewById(ids[i])).performClick();
			}
		}
	}

	@Test
	public void theVersionRowDownloadsAndInstallsTheNewerVersionOrSaysItIsTheLatest() throws Exception {
		// a phone whose storage is mounted: the app folder is on it
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		SetActivity set = openSettings();
		set.findViewById(R.id.activity_set_version_update).performClick();
		StubServer.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("1.1版本更新：\n1. 新增语音回复\n2. 优化消息中心\n3. 修复已知问题", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		StubServer.waitFor(() -> !dialog.isShowing());
		assertNull(shadowOf(set).getNextStartedActivity());

		// Clears the first dialog, so the wait below can only end on the dialog opened by the
		// second click.
		ShadowAlertDialog.reset();
		set.findViewById(R.id.activity_set_version_update).performClick();
		StubServer.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// A one-element array is used because the lambda may only capture effectively final
		// locals. The condition stores the Intent as it takes it off the queue.
		Intent[] install = new Intent[1];
		StubServer.waitFor(() -> (install[0] = shadowOf(set).getNextStartedActivity()) != null);
		assertEquals(Intent.ACTION_VIEW, install[0].getAction());
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		// The app save path is joined directly to the app name plus .apk, and the install Intent
		// must point at exactly that path.
		File apk = new File(AppSavePath.getAppSavePath(set) + set.getString(R.string.app_name) + ".apk");
		assertEquals(apk.getAbsolutePath(), install[0].getData().getPath());
		// The saved file must hold the same bytes as the stub server's sunshine-1.1.apk, so a
		// partial download fails here.
		assertTrue(Arrays.equals(Files.readAllBytes(Paths.get("stubs/files/sunshine-1.1.apk")), Files.readAllBytes(apk.toPath())));

		// once 1.1 is installed, the same row asks again and the server says it is the latest
		shadowOf(set.getPackageManager()).getInternalMutablePackageInfo(set.getPackageName()).versionName = "1.1";
		set.findViewById(R.id.activity_set_version_update).performClick();
		StubServer.waitFor(() -> "当前已为最新版本".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void helpAndAboutOpenTheServersPages() throws Exception {
		SetActivity set = openSettings();
		int[] rows = { R.id.activity_set_help, R.id.activity_set_contact_us };
		// pages[i] belongs to rows[i]: the title the web screen must show and the URL its WebView
		// must load last.
		String[][] pages = { { "帮助", UrlConfig.getHelpUrl }, { "关于我们", UrlConfig.getAboutUsUrl } };
		for (int i = 0; i < 2; i++) {
			set.findViewById(rows[i]).performClick();
			WebViewActivity web = next(set, WebViewActivity.class);
			assertTrue(StubServer.screenText(web).contains(pages[i][0]));
			ShadowWebView webView = shadowOf((android.webkit.WebView) web.findViewById(R.id.activity_webView));
			assertEquals(pages[i][1], webView.getLastLoadedUrl());
		}
	}

	@Test
	public void feedbackOfMoreThanTenCharactersReachesTheServer() throws Exception {
		SetActivity set = openSettings();
		set.findViewById(R.id.activity_set_feed_back).performClick();
		FeedBackActivity feedBack = next(set, FeedBackActivity.class);
		EditText advice = (EditText) feedBack.findViewById(R.id.activity_feed_back_advice);
		// Ten characters with two spaces on each side, 14 in all, are still refused.
		advice.setText("  一二三四五六七八九十  ");
		feedBack.findViewById(R.id.activity_feed_back_submit).performClick();
		assertEquals("意见内容小于10个字", ShadowToast.getTextOfLatestToast());
		advice.setText("消息中心希望可以按类型筛选");
		feedBack.findViewById(R.id.activity_feed_back_submit).performClick();
		StubServer.waitFor(() -> "您的建议已经提交".equals(ShadowToast.getTextOfLatestToast()));
		String log = StubServer.log();
		// The server log ties the text to the signed-in demo phone. Passing the log as the
		// assertion message shows it when the check fails.
		assertTrue(log, log.contains("(" + StubServer.DEMO_PHONE + "): 消息中心希望可以按类型筛选"));
	}

	@Test
	public void theMessageCentrePagesReloadsAndOpensWhatAMessageIsAbout() throws Exception {
		// The stored unread count may not be set yet when the test starts, so it is awaited; the
		// reads below bring it from 5 down to 3.
		StubServer.waitFor(() -> UserInfor.getMessageCount(main) == 5);
		main.findViewById(R.id.main_message_layout).performClick();
		MessageListActivity messages = next(main, MessageListActivity.class);
		PullToRefreshListView pullView = (PullToRefreshListView) messages.findViewById(R.id.activity_message_list_listView);
		ListView list = pullView.getRefreshableView();
		// ListView.getAdapter() includes the header and footer label rows, so 12 is ten messages
		// plus two. Position 0 is the header, which makes item 1 the newest message.
		StubServer.waitFor(() -> list.getAdapter().getCount() == 12);
		MessageModel newest = (MessageModel) list.getAdapter().getItem(1);
		assertEquals("患者赵刚回复了您", newest.getMessageContent());
		assertEquals(View.VISIBLE, unreadMark(list, 1));

		StubServer.drag(pullView, -1000);
		StubServer.drag(pullView, -300);
		// 15 is 13 messages plus the two label rows, so the pull up appended three messages, and
		// position 13 is the last of them.
		StubServer.waitFor(() -> list.getAdapter().getCount() == 15);
		assertEquals("患者郑伟的问题已结束", ((MessageModel) list.getAdapter().getItem(13)).getMessageContent());

		// the newest (unread) message: read on the server, in the list and in the stored count
		list.performItemClick(null, 1, 0);
		assertOpens(messages, QuestionDetailActivity.class, "questionId", 15, 1);
		// The count falling to 4 and newest's state turning 1 show that opening an unread message
		// marks it read, both in the stored count and in the object the list holds.
		StubServer.waitFor(() -> UserInfor.getMessageCount(messages) == 4);
		assertEquals(1, newest.getMessageState());
		list.performItemClick(null, 12, 0);
		assertOpens(messages, QuestionDetailActivity.class, "questionId", 18, 2);
		list.performItemClick(null, 2, 0);
		// An appointment message carries no questionType extra, so assertOpens expects the -1
		// default.
		assertOpens(messages, AppointRecordDetailActivity.class, "appointId", 1, -1);
		StubServer.waitFor(() -> UserInfor.getMessageCount(messages) == 3);

		StubServer.drag(pullView, 1000);
		StubServer.drag(pullView, 300);
		// A pull down brings the count back from 15 to 12, so the list is replaced by the first
		// page rather than appended to.
		StubServer.waitFor(() -> list.getAdapter().getCount() == 12);
		assertEquals(8, ((MessageModel) list.getAdapter().getItem(1)).getMessageId());
		assertEquals(1, ((MessageModel) list.getAdapter().getItem(1)).getMessageState());
		assertEquals(1, ((MessageModel) list.getAdapter().getItem(2)).getMessageState());
		assertEquals(View.INVISIBLE, unreadMark(list, 1));
	}

	private static int unreadMark(ListView list, int position) {
		// getChildAt counts only the rows on screen, so the adapter position is shifted by the
		// first visible one. A row scrolled out of sight gives null and a NullPointerException.
		return list.getChildAt(position - list.getFirstVisiblePosition()).findViewById(R.id.menu_right_item_msgState).getVisibility();
	}

	private static void assertOpens(Activity from, Class<?> type, String idName, int id, int questionType) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		// A missing extra reads as 0 for the id and -1 for questionType, so an expected -1 passes
		// when no question type was sent.
		assertEquals(id, intent.getIntExtra(idName, 0));
		assertEquals(questionType, intent.getIntExtra("questionType", -1));
	}
}

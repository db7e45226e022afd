/*
 * Drives the signed-in app through its answer tab with Robolectric. Each test opens one of the
 * three inner question lists, reads rows through the adapter, taps a row to get the intent for
 * QuestionDetailActivity, then builds that activity from the intent and checks its conversation
 * and bottom bar. The helpers row, conversation and hint turn views into plain strings, so each
 * assertion compares whole lines. The main looper is advanced by hand with idle, and asynchronous
 * loads are awaited by polling conditions through StubServer.waitFor. Every test relies on signIn
 * leaving main on the answer tab, and on settle running before the next test.
 */
package com.hp.sunshinedoctorapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.hp.StubServer;
import com.hp.common.MD5PasswordMgr;
import com.hp.config.AppSavePath;
import com.hp.config.UserInfor;
import com.hp.fragment.EndQuestionListFragment;
import com.hp.fragment.NewQuestionListFragment;
import com.hp.fragment.ReplyQuestionListFragment;
import com.hp.model.MedicalRecordModel;
import com.hp.utils.MyAudioManager;
import com.hp.utils.SpaceImageDetailActivity;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** The answer tab's three question lists and QuestionDetailActivity, from the sign-in on, against stubs/server.py. */
@RunWith(RobolectricTestRunner.class)
public class QuestionJobsTest {
	@Rule
	public final TestRule server = StubServer.fresh();
	/**
	 * Set once per test by signIn. list and tap both read it, and tap takes its started intents
	 * from main's shadow.
	 */
	private MainActivity main;

	@Before
	public void signIn() throws Exception {
		// Storage is reported as mounted for every test. One test switches it to unmounted
		// afterwards to see where a voice file goes then.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		main = StubServer.signInTo(MainActivity.class);
		// Every test starts on the answer tab, so list only has to pick one of the tab's three
		// inner tabs.
		main.findViewById(R.id.main_anwser_layout).performClick();
	}

	/** A test ends only when none of the app's requests is left in flight, so none is left to the next. */
	@After
	public void settle() throws Exception {
		StubServer.settle();
		// The 200 ms of looper time lets callbacks posted by the last responses run inside this
		// test rather than the next one.
		idle(200);
	}

	/**
	 * Runs Robolectric's paused main looper forward by the given time, executing every task and
	 * delayed message that comes due. It takes the place of real waiting for long-press timeouts,
	 * animation frames and similar UI timers.
	 */
	private static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** The answer tab's inner list (0 new, 1 replying, 2 ended), shown by tapping its tab, once loaded. */
	private PullToRefreshListView list(int tab) throws Exception {
		// The two arrays are parallel: tab picks both the tab view to click and the fragment class
		// to look for. Any tab other than 0, 1 or 2 throws ArrayIndexOutOfBoundsException.
		int[] tabs = { R.id.question_answer_newQuestion, R.id.question_answer_reply, R.id.question_answer_end };
		Class<?>[] types = { NewQuestionListFragment.class, ReplyQuestionListFragment.class, EndQuestionListFragment.class };
		main.findViewById(tabs[tab]).performClick();
		// The answer page is found among the activity's fragments, and the inner page among that
		// page's child fragments. The first child of the requested class is used.
		for (Fragment page : main.getSupportFragmentManager().getFragments()) {
			if (page instanceof MainActivity.QuestionAnswerFragment) {
				for (Fragment inner : page.getChildFragmentManager().getFragments()) {
					if (types[tab].isInstance(inner)) {
						PullToRefreshListView list = (PullToRefreshListView) inner.getView().findViewById(R.id.question_list_fragment_listView);
						// A count above 2 means at least one question row besides the header and
						// footer rows, so the first page has arrived before the list is returned.
						StubServer.waitFor(() -> list.getRefreshableView().getCount() > 2);
						return list;
					}
				}
			}
		}
		// Reached when no fragment of the requested class is attached under the answer page.
		throw new AssertionError("no list " + tab);
	}

	/** A list row: masked phone|content|sex and age|unread mark. */
	private static String row(ListView list, int position) {
		// Builds a fresh row view from the adapter instead of reading an on-screen child, so rows
		// outside the visible area can be read too. Position counts the header, so 1 is the first
		// question.
		View row = list.getAdapter().getView(position, null, list);
		String text = "";
		for (int id : new int[] { R.id.question_record_item_number, R.id.question_record_item_question, R.id.question_record_item_sex_and_age }) {
			text += ((TextView) row.findViewById(id)).getText() + "|";
		}
		// For example, a row whose mark is visible reads "137****0004|病历|男，56岁|未读". With the mark
		// hidden, the string ends at the last bar.
		return text + (row.findViewById(R.id.question_record_item_state_img).getVisibility() == View.VISIBLE ? "未读" : "");
	}

	private Intent tap(ListView list, int position) {
		// Position is passed both as the position and as the id. The list's item listener handles
		// the click and starts the activity recorded on main's shadow.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		// getNextStartedActivity consumes the recorded intent, so each tap yields it once. If the
		// tap started nothing, this is null and the next line throws NullPointerException.
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(QuestionDetailActivity.class.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** Opens row {@code row} of list {@code tab} as the app does, once its conversation is there. */
	private QuestionDetailActivity open(int tab, int row) throws Exception {
		// Building from the tapped intent gives the activity exactly the extras the list put in,
		// such as questionId and questionType.
		QuestionDetailActivity detail = Robolectric.buildActivity(QuestionDetailActivity.class, tap(list(tab).getRefreshableView(), row)).setup().get();
		StubServer.waitFor(() -> chat(detail).getCount() > 0);
		return detail;
	}

	private static ListView chat(Activity detail) {
		return (ListView) detail.findViewById(R.id.activity_question_detail_list);
	}

	/** What each conversation row shows, a line each: its texts, [图] for a picture, [语音] for a voice. */
	private static String conversation(Activity detail) {
		ListView list = chat(detail);
		StringBuilder text = new StringBuilder();
		// Each row's views are walked depth-first and each row ends with a newline. A row holding
		// only a picture therefore becomes "[图]\n".
		for (int i = 0; i < list.getCount(); i++) {
			collect(list.getAdapter().getView(i, null, list), text);
			text.append('\n');
		}
		return text.toString();
	}

	private static void collect(View view, StringBuilder text) {
		int id = view.getId();
		// A hidden view is skipped together with its whole subtree, and so is the time label, so
		// the output depends only on what was sent.
		if (view.getVisibility() != View.VISIBLE || id == R.id.list_say_item_time) {
			return;
		} else if (id == R.id.list_say_he_img_content || id == R.id.list_say_me_img_content) {
			text.append("[图]");
		} else if (id == R.id.list_say_he_voiceAnim || id == R.id.list_say_me_voiceAnim) {
			text.append("[语音]");
		} else if (view instanceof TextView) {
			// Every text gets a trailing space, which is why the expected lines end in " \n".
			text.append(((TextView) view).getText()).append(' ');
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			collect(((ViewGroup) view).getChildAt(i), text);
		}
	}

	/** The shown view {@code id} of conversation row {@code position}, scrolled into sight. */
	private static View shown(Activity detail, int position, int id) {
		ListView list = chat(detail);
		// setSelection only takes effect after layout, hence the idle. The child index is offset
		// by the first visible position because a ListView holds views only for rows on screen.
		// Unlike row, this returns the attached view, so clicks reach its listeners.
		list.setSelection(position);
		idle(100);
		return list.getChildAt(position - list.getFirstVisiblePosition()).findViewById(id);
	}

	private static boolean bottomShows(Activity detail, int id) {
		// Only the view's own visibility is checked, not its parents'.
		return detail.findViewById(id).getVisibility() == View.VISIBLE;
	}

	@Test
	public void theThreeListsPageReloadAndOpenTheirQuestions() throws Exception {
		// The first page shows 10 new questions. Paging below brings the count to 12.
		PullToRefreshListView pullNew = list(0);
		ListView news = pullNew.getRefreshableView();
		assertEquals(10 + 2, news.getCount()); // the list's header and footer rows, then 10 of 12
		assertEquals("137****0003|图片|女，28岁|", row(news, 1));
		assertEquals("137****0002|语音|男，42岁|", row(news, 2));
		assertEquals("137****0001|最近总是头痛，晚上睡不好，怎么办？|女，35岁|", row(news, 3));
		// The long drag scrolls to the bottom. The short pull past the end then asks for the next
		// page, which brings the count to 12 plus header and footer.
		StubServer.drag(pullNew, -3000);
		StubServer.drag(pullNew, -300); // pull up at the end
		StubServer.waitFor(() -> news.getCount() == 12 + 2);
		assertEquals("137****0003|图片|女，28岁|", row(news, 12));
		// Dragging back to the top and pulling down refreshes the list, which falls back to the
		// first page of 10.
		StubServer.drag(pullNew, 3000);
		StubServer.drag(pullNew, 300); // pull down at the top
		StubServer.waitFor(() -> news.getCount() == 10 + 2);
		// Question type 0 marks the new list. Types 1 and 2 follow for replying and ended
		// questions.
		Intent intent = tap(news, 2);
		assertEquals(2, intent.getIntExtra("questionId", -1));
		assertEquals(0, intent.getIntExtra("questionType", -1));

		ListView replying = list(1).getRefreshableView();
		assertEquals(5 + 2, replying.getCount());
		// Only this replying row carries the unread mark.
		assertEquals("137****0004|病历|男，56岁|未读", row(replying, 1));
		assertEquals("137****0003|吃了药以后胃舒服多了。|女，28岁|", row(replying, 4));
		intent = tap(replying, 1);
		assertEquals(15, intent.getIntExtra("questionId", -1));
		assertEquals(1, intent.getIntExtra("questionType", -1));
		assertEquals(0, intent.getIntExtra("readState", -1));
		// Read from the adapter again after the tap: the mark is gone, so the tap cleared the
		// row's unread flag in the adapter's data.
		assertEquals("137****0004|病历|男，56岁|", row(replying, 1));

		ListView ended = list(2).getRefreshableView();
		assertEquals(4 + 2, ended.getCount());
		assertEquals("137****0008|病历|男，47岁|", row(ended, 3));
		intent = tap(ended, 3);
		assertEquals(19, intent.getIntExtra("questionId", -1));
		assertEquals(2, intent.getIntExtra("questionType", -1));
	}

	/** Whether Volley has set the store's picture (it hands pictures on in batches, 100 ms apart). */
	private static boolean loaded(ImageView view) {
		// Each poll first runs 100 ms of looper time so that a pending batch can be delivered.
		idle(100);
		// A drawable set from a resource records its resource id. A bitmap built from downloaded
		// bytes reports -1, which tells the fetched picture apart from any default image.
		return view.getDrawable() instanceof BitmapDrawable && shadowOf(view.getDrawable()).getCreatedFromResId() == -1;
	}

	@Test
	public void theConversationShowsEachKindAndOpensWhatIsTapped() throws Exception {
		// 15: a medical record, texts both ways; the record row opens that case
		QuestionDetailActivity detail = open(1, 1);
		assertEquals("病历（点击查看） 赵刚 男，56 \n这是我上次的病历，麻烦看看。 \n病历看过了，建议复查血糖。 \n复查要空腹吗？ \n", conversation(detail));
		assertEquals("赵刚 （男，56）", ((TextView) detail.findViewById(R.id.common_title_text)).getText().toString());
		// Row 0 is the record card. shown scrolls to it and returns the attached view, so the
		// click reaches its listener.
		shown(detail, 0, R.id.list_say_he_medicalView).performClick();
		Intent intent = shadowOf(detail).getNextStartedActivity();
		assertEquals(ElectronicMedicalDetailActivity.class.getName(), intent.getComponent().getClassName());
		MedicalRecordModel record = (MedicalRecordModel) intent.getSerializableExtra("medical");
		assertEquals(3, record.getMedicalId());
		assertEquals("赵刚", record.getPatientName());
		ElectronicMedicalDetailActivity medical = Robolectric.buildActivity(ElectronicMedicalDetailActivity.class, intent).setup().get();
		assertEquals("赵刚的电子病历", ((TextView) medical.findViewById(R.id.common_title_text)).getText().toString());

		// 14: voices with their seconds; a tap downloads the patient's and plays it
		detail = open(1, 2);
		assertEquals("[语音]2\" \n听到了，咳嗽有痰的话先多喝水，注意休息。 \n2\" [语音]\n好的，还需要吃药吗？ \n", conversation(detail));
		String local = AppSavePath.getVoiceSavePath(detail) + "voice_1.amr";
		// The player is told the local file lasts 2000 ms with no preparation delay, so playback
		// can run to its end in looper time.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(local), new ShadowMediaPlayer.MediaInfo(2000, 0));
		View voice = shown(detail, 0, R.id.list_say_he_voiceAnim);
		voice.performClick();
		// Polls until the voice view's background is an AnimationDrawable that is running.
		StubServer.waitFor(() -> voice.getBackground() instanceof AnimationDrawable && ((AnimationDrawable) voice.getBackground()).isRunning());
		// Compares against the server's source bytes, so the whole file must have been written
		// into the voice folder.
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/files/voice_1.amr")), Files.readAllBytes(Paths.get(local)));
		idle(2500); // played to its end
		// 2500 ms outlasts the 2000 ms duration, and the background is back to its static
		// resource.
		assertEquals(R.drawable.chat_he_voice_background, shadowOf(voice.getBackground()).getCreatedFromResId());

		// 13: a picture, loaded from the store; a tap shows it big
		detail = open(1, 3);
		assertEquals("医生您好，我最近血压有点高。 \n您好，最近测的血压是多少？ \n早上量是150/95。 \n[图]\n", conversation(detail));
		// Row 3 is the picture. It has to be the attached view so the tap can start the big view.
		ImageView picture = (ImageView) shown(detail, 3, R.id.list_say_he_img_content);
		StubServer.waitFor(() -> loaded(picture));
		picture.performClick();
		intent = shadowOf(detail).getNextStartedActivity();
		assertEquals(SpaceImageDetailActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(StubServer.BASE + "/upyun/files/chat_2.png", intent.getStringExtra("url"));
		SpaceImageDetailActivity big = Robolectric.buildActivity(SpaceImageDetailActivity.class, intent).setup().get();
		ImageView bigView = (ImageView) big.findViewById(R.id.show_big_view);
		StubServer.waitFor(() -> loaded(bigView));
		// A tap on the big picture finishes its activity.
		bigView.performClick();
		assertTrue(big.isFinishing());
	}

	@Test
	public void aNewQuestionIsTakenOnceAndMovesToReplying() throws Exception {
		// Row 1 of the new list is question 3 here.
		QuestionDetailActivity detail = open(0, 1); // 3
		assertEquals("[图]\n饭后胃胀，偶尔反酸，吃什么药好？ \n", conversation(detail));
		assertTrue(bottomShows(detail, R.id.activity_question_detail_answer_layout));
		detail.findViewById(R.id.activity_question_detail_answer_sure).performClick();
		// Taking the question swaps the bottom bar from the take layout to the reply layout.
		StubServer.waitFor(() -> bottomShows(detail, R.id.activity_question_detail_reply_layout));
		assertFalse(bottomShows(detail, R.id.activity_question_detail_answer_layout));
		PullToRefreshListView news = list(0);
		StubServer.drag(news, 300);
		// After a refresh, question 2 has moved up to row 1 of the new list, so question 3 has
		// left it.
		StubServer.waitFor(() -> row(news.getRefreshableView(), 1).equals("137****0002|语音|男，42岁|"));
		PullToRefreshListView replying = list(1);
		StubServer.drag(replying, 300);
		// The replying list grows from 5 to 6 questions, with the taken one first.
		StubServer.waitFor(() -> replying.getRefreshableView().getCount() == 6 + 2);
		assertEquals("137****0003|图片|女，28岁|", row(replying.getRefreshableView(), 1));

		// 2, taken by 张华 while this doctor looks at it
		QuestionDetailActivity late = open(0, 1);
		// A second account signs in directly against the server and takes question 2, so this
		// doctor's take arrives second.
		JSONObject other = StubServer.post("userLoginReg/doctorLogin", "user_account=13900139000&password=" + MD5PasswordMgr.MD5("123456"))
				.getJSONObject("data");
		StubServer.post("userActive/checkQuestStatus", "ask_id=2&user_id=" + other.get("user_id") + "&token=" + other.get("token"));
		late.findViewById(R.id.activity_question_detail_answer_sure).performClick();
		StubServer.waitFor(() -> !bottomShows(late, R.id.activity_question_detail_answer_layout));
		// The refusal shows as a toast, and the advice text replaces both bottom layouts.
		assertEquals(UserInfor.getResult(UserInfor.QUESTION_ALREADY_ANSWER), ShadowToast.getTextOfLatestToast());
		assertFalse(bottomShows(late, R.id.activity_question_detail_reply_layout));
		assertEquals("该问题已被其他医生抢答", ((TextView) late.findViewById(R.id.activity_question_detail_adviceText)).getText().toString());
	}

	/** The finger on the record button: down, held (the long press starts the take), moved to y, lifted (or the gesture ends as {@code last}). */
	private static String record(View button, long holdMs, float y, List<String> takes, int last) throws Exception {
		Thread.sleep(200); // no sooner than a finger could: the last take's level thread has ended
		long t = SystemClock.uptimeMillis();
		float x = button.getWidth() / 2f;
		button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, button.getHeight() / 2f, 0));
		// Holding past the system long-press timeout lets the button's long press fire and start
		// the take. The extra 50 ms covers the boundary.
		idle(ViewConfiguration.getLongPressTimeout() + 50);
		takes.add(MyAudioManager.getInstance(null).getCurrentFilePath()); // what the microphone writes:
		// Copying a real voice file to the recorder's current path gives a kept take real bytes to
		// send.
		Files.copy(Paths.get("stubs/files/voice_1.amr"), Paths.get(takes.get(takes.size() - 1)));
		// holdMs passes in real time, not looper time, while the main looper is drained every 20
		// ms, so work posted from other threads is handled during the hold.
		for (long end = System.currentTimeMillis() + holdMs; System.currentTimeMillis() < end; Thread.sleep(20)) {
			shadowOf(Looper.getMainLooper()).idle();
		}
		// The move comes before the hint is read, so the first half shows the prompt for inside or
		// outside the button. A y of -300 lies above it.
		button.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x, y, 0));
		String shown = hint();
		// The second half is read after the release or cancel. It is a notice if the dialog still
		// shows, otherwise empty.
		button.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, last, x, y, 0));
		shown += "|" + hint();
		// 1100 ms lets the delayed work posted by the release run before the next gesture starts.
		idle(1100);
		return shown;
	}

	/** The recording hint dialog's words while it shows. */
	private static String hint() {
		Dialog hint = ShadowDialog.getLatestDialog(); // after a take it may be the upload's progress
		// A dialog that is not showing gives an empty string. So does a dialog without this view,
		// such as an upload progress dialog, because findViewById returns null there.
		TextView words = hint.isShowing() ? (TextView) hint.findViewById(R.id.voice_rcd_hint_cancel_text) : null;
		return words == null ? "" : words.getText().toString();
	}

	@Test
	public void aReplyingQuestionSendsTextVoiceAndPictures() throws Exception {
		QuestionDetailActivity detail = open(1, 3); // 13
		String before = conversation(detail);
		detail.findViewById(R.id.activity_question_detail_send).performClick();
		// Sending an empty box only shows a toast and sends nothing.
		assertEquals("回复内容不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) detail.findViewById(R.id.activity_question_detail_edit)).setText("请明天再量一次血压");
		detail.findViewById(R.id.activity_question_detail_send).performClick();
		// Polls until exactly the one new line has been appended to the conversation.
		StubServer.waitFor(() -> conversation(detail).equals(before + "请明天再量一次血压 \n"));

		// Switches the bottom bar to voice input, which shows btnRecord.
		detail.findViewById(R.id.activity_question_detail_voice_show_layout).performClick();
		View button = detail.findViewById(R.id.btnRecord);
		idle(100);
		List<String> takes = new ArrayList<String>();
		// With no hold the take is too short: the prompt shows first, then the notice.
		assertEquals("手指上滑，取消发送|录音时间太短", record(button, 0, button.getHeight() / 2f, takes, MotionEvent.ACTION_UP));
		assertEquals("松开手指，取消发送|", record(button, 1200, -300, takes, MotionEvent.ACTION_UP)); // slid out of the button
		// the system takes the gesture away: the take is dropped and the button is ready for a new one
		assertEquals("手指上滑，取消发送|", record(button, 1200, button.getHeight() / 2f, takes, MotionEvent.ACTION_CANCEL));
		assertEquals("按住 说话", ((TextView) button).getText().toString());
		long t = SystemClock.uptimeMillis(); // a tap, too short for a take, sends nothing
		button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		button.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, 1, 1, 0));
		idle(100);
		assertEquals("手指上滑，取消发送|", record(button, 1200, button.getHeight() / 2f, takes, MotionEvent.ACTION_UP));
		// The first three gestures kept nothing, so nothing is left at their paths.
		for (int i = 0; i < 3; i++) {
			assertFalse(new File(takes.get(i)).exists()); // not kept
		}
		// The kept take is renamed with its seconds after an underscore. For a path ending in
		// abc.amr, name is "abc_"; a kept file "abc_2.amr" gives 2 by cutting between the prefix
		// and the four characters of ".amr".
		String name = new File(takes.get(3)).getName().replace(".amr", "_"); // the kept take is named by its seconds
		String[] kept = new File(takes.get(3)).getParentFile().list((dir, file) -> file.startsWith(name));
		String voice = kept[0].substring(name.length(), kept[0].length() - 4) + "\" [语音]\n";
		StubServer.waitFor(() -> conversation(detail).endsWith("请明天再量一次血压 \n" + voice));

		// Registers StubServer.MediaStoreStandIn under the MediaStore authority, so the app's
		// media queries are answered by it.
		Robolectric.setupContentProvider(StubServer.MediaStoreStandIn.class, MediaStore.AUTHORITY);
		int[] choices = { R.id.handler_take_pic, R.id.handler_get_pic };
		// Pass 0 takes a picture: the app names the target in EXTRA_OUTPUT, and the result intent
		// is null. Pass 1 picks from the gallery: the result carries the picked file's URI as
		// data.
		for (int i = 0; i < choices.length; i++) {
			detail.findViewById(R.id.activity_question_detail_upload_pic_layout).performClick();
			shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(choices[i]).performClick();
			Intent system = shadowOf(detail).getNextStartedActivityForResult().intent;
			File picture = i == 0 ? new File(((Uri) system.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath())
					: new File(detail.getCacheDir(), "gallery.png");
			Files.copy(Paths.get("stubs/files/chat_1.png"), picture.toPath(), StandardCopyOption.REPLACE_EXISTING);
			shadowOf(detail).receiveResult(system, Activity.RESULT_OK, i == 0 ? null : new Intent().setData(Uri.fromFile(picture)));
			// After the first pass the conversation ends with one picture marker, and after the
			// second with two.
			String sent = voice + (i == 0 ? "[图]\n" : "[图]\n[图]\n");
			StubServer.waitFor(() -> conversation(detail).endsWith(sent));
			ImageView mine = (ImageView) shown(detail, chat(detail).getCount() - 1, R.id.list_say_me_img_content);
			StubServer.waitFor(() -> mine.getDrawable() instanceof BitmapDrawable); // from the file sent
		}

		// A fresh activity built from the same intent loads the conversation again, so every sent
		// item must come back from the server and not only from the local list.
		QuestionDetailActivity again = Robolectric.buildActivity(QuestionDetailActivity.class, detail.getIntent()).setup().get();
		StubServer.waitFor(() -> chat(again).getCount() > 0);
		assertEquals(before + "请明天再量一次血压 \n" + voice + "[图]\n[图]\n", conversation(again));
	}

	@Test
	public void withoutMountedStorageAVoiceIsKeptInTheAppsOwnFolder() throws Exception {
		// Overrides the mounted state set in signIn, before the download starts.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		QuestionDetailActivity detail = open(1, 2);
		File local = new File(AppSavePath.getVoiceSavePath(detail), "voice_1.amr");
		shown(detail, 0, R.id.list_say_he_voiceAnim).performClick();
		StubServer.waitFor(local::exists);
		// With storage unmounted, the downloaded voice lands under the app's own files folder.
		assertTrue(local.getPath().startsWith(detail.getFilesDir().getPath()));
	}

	@Test
	public void anEndedQuestionShowsItsConversationWithoutReply() throws Exception {
		QuestionDetailActivity detail = open(2, 1); // 21
		assertEquals("[图]\n是普通湿疹，涂药膏即可。 \n", conversation(detail));
		// An ended question shows the advice text and hides both bottom layouts, so nothing can be
		// taken or replied to.
		assertEquals("该问题已结束", ((TextView) detail.findViewById(R.id.activity_question_detail_adviceText)).getText().toString());
		assertFalse(bottomShows(detail, R.id.activity_question_detail_reply_layout));
		assertFalse(bottomShows(detail, R.id.activity_question_detail_answer_layout));
	}

	@Test
	public void withoutTheServersNothingIsSentAndTheScreenSaysSo() throws Exception {
		QuestionDetailActivity detail = open(1, 3);
		String before = conversation(detail);
		// Stops the server after the conversation has loaded, so only the actions after this point
		// fail.
		StubServer.stop();
		((EditText) detail.findViewById(R.id.activity_question_detail_edit)).setText("请明天再量一次血压");
		detail.findViewById(R.id.activity_question_detail_send).performClick();
		// A failed send shows a toast and leaves the typed text in the edit box, as the assertion
		// below confirms.
		StubServer.waitFor(() -> "发送失败，请检查网络".equals(ShadowToast.getTextOfLatestToast()));
		Robolectric.setupContentProvider(StubServer.MediaStoreStandIn.class, MediaStore.AUTHORITY);
		detail.findViewById(R.id.activity_question_detail_upload_pic_layout).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.handler_take_pic).performClick();
		Intent camera = shadowOf(detail).getNextStartedActivityForResult().intent;
		Files.copy(Paths.get("stubs/files/chat_1.png"), Paths.get(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()),
				StandardCopyOption.REPLACE_EXISTING);
		shadowOf(detail).receiveResult(camera, Activity.RESULT_OK, null);
		// The upload fails too, and its progress dialog is dismissed rather than left open.
		StubServer.waitFor(() -> "文件上传失败".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing()); // no progress left turning
		assertEquals(before, conversation(detail));
		assertEquals("请明天再量一次血压", ((EditText) detail.findViewById(R.id.activity_question_detail_edit)).getText().toString());
		QuestionDetailActivity again = Robolectric.buildActivity(QuestionDetailActivity.class, detail.getIntent()).setup().get();
		// Reopening without the server shows the load failure with an empty conversation and no
		// dialog still showing.
		StubServer.waitFor(() -> "加载失败，请检查网络".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(0, chat(again).getCount());
	}
}

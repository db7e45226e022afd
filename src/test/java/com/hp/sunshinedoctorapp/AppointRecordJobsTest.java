/*
 * Runs the appointment screens end to end under Robolectric against StubServer. Each test signs in
 * to MainActivity, opens the home page's appointment list and taps a row, then checks the detail
 * screen, its reminder alarm, its medical-record row, the case screen and a visit's picture grids.
 * The tap and follow helpers copy what a user does: tap builds a row view through the list's
 * adapter and clicks it, and follow takes the Intent the last screen really started and builds the
 * next screen from it. openAppointment and openCase chain these helpers, so every screen is
 * reached the way the app reaches it.
 */
package com.hp.sunshinedoctorapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.hp.StubServer;
import com.hp.adapter.AddNetWorkPictureAdapter;
import com.hp.fragment.HomePageFragment;
import com.hp.fragment.MyAppointListFragment;
import com.hp.model.MessageModel;
import com.hp.utils.SpaceImageDetailActivity;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

/** Appointments and medical records, from the sign-in through the screens the app opens. */
@RunWith(RobolectricTestRunner.class)
public class AppointRecordJobsTest {
	/**
	 * JUnit runs every test method inside the rule that StubServer.fresh() returns, so whatever it
	 * sets up and tears down brackets each test.
	 */
	@Rule
	public final TestRule server = StubServer.fresh();

	private static void tap(ListView list, int position) {
		// performItemClick needs a row view, and asking the adapter for one with no convertView
		// works even before the list has been laid out. Positions count the list's own header
		// rows, so callers add the offset themselves.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
	}

	private static <T extends Activity> T follow(Activity from, Class<T> type) throws Exception {
		// getNextStartedActivity removes the Intent it returns, so each call takes the next screen
		// started. Calling it again with no new start gives null, and getComponent then throws.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		// setup() takes the screen through create, start and resume, and settle() then lets the
		// replies to the requests sent during that startup land before anything is checked.
		T next = Robolectric.buildActivity(type, intent).setup().get();
		StubServer.settle();
		return next;
	}

	/** The 48 px picture from the stand-in's file host, not a placeholder or error image from resources. */
	private static void assertShowsTheStandInsPicture(ImageView view) {
		// Robolectric reports -1 when a drawable was not inflated from a resource id, so a
		// placeholder or error image from resources fails this check.
		assertEquals(-1, shadowOf(view.getDrawable()).getCreatedFromResId());
		assertEquals(48, ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth());
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** On MainActivity's home page opens 我的预约 and taps row {@code row} (newest first). */
	private static AppointRecordDetailActivity openAppointment(MainActivity main, int row) throws Exception {
		// The appointment list loads only after this button is clicked, so settle() must run
		// before its rows exist.
		main.findViewById(R.id.home_page_appiont_btn).performClick();
		StubServer.settle();
		ListView list = null;
		// The list sits two fragment levels down: MyAppointListFragment is a child of
		// HomePageFragment. If it is never found, list stays null and tap throws.
		for (Fragment page : main.getSupportFragmentManager().getFragments()) {
			if (page instanceof HomePageFragment) {
				for (Fragment tab : page.getChildFragmentManager().getFragments()) {
					if (tab instanceof MyAppointListFragment) {
						list = ((PullToRefreshListView) tab.getView().findViewById(R.id.question_list_fragment_listView))
								.getRefreshableView();
					}
				}
			}
		}
		// Row 0 of the pull-to-refresh list is its header, so the caller's row 0 (the newest
		// appointment) is at position 1.
		tap(list, row + 1);
		return follow(main, AppointRecordDetailActivity.class);
	}

	@Test
	public void detailFromTheHomeListAndFromAnAppointmentMessage() throws Exception {
		MainActivity main = StubServer.signInTo(MainActivity.class);
		AppointRecordDetailActivity detail = openAppointment(main, 0);
		assertEquals("王芳 （女，35）", text(detail, R.id.appoint_detail_name));
		// Only the clock part is fixed in this data; the date part is not pinned, so it is not
		// compared.
		assertTrue(text(detail, R.id.appoint_detail_time).endsWith(" 08:30"));
		assertEquals("复查血压", text(detail, R.id.appoint_detail_illness));
		assertEquals("王芳", text(detail, R.id.appoint_detail_record_item_name));
		assertEquals("女，35", text(detail, R.id.appoint_detail_record_item_sex_and_age));

		// 消息中心: the newest appointment message (type 2) is order 1's, and hands on its id only
		main.findViewById(R.id.main_message_layout).performClick();
		MessageListActivity messages = follow(main, MessageListActivity.class);
		ListView list = ((PullToRefreshListView) messages.findViewById(R.id.activity_message_list_listView)).getRefreshableView();
		// The search starts at 1 to skip the header row. It stops at the first message of type 2
		// and would run off the end of the list if there were none.
		int row = 1;
		while (((MessageModel) list.getItemAtPosition(row)).getMessageType() != 2) {
			row++;
		}
		tap(list, row);
		// peekNextStartedActivity leaves the Intent queued for follow. A null "appoint" extra
		// shows that this path passes no model, so the detail screen must load the appointment
		// from its id.
		assertNull(shadowOf(messages).peekNextStartedActivity().getSerializableExtra("appoint"));
		AppointRecordDetailActivity fromMessage = follow(messages, AppointRecordDetailActivity.class);
		// Opened from its id, the detail screen must show exactly the same text as when it was
		// opened with the full model from the list.
		assertEquals(StubServer.screenText(detail), StubServer.screenText(fromMessage));
	}

	@Test
	public void reminderIsKeptByTheServerAndSetsTheAlarmThatNotifies() throws Exception {
		MainActivity main = StubServer.signInTo(MainActivity.class);
		AppointRecordDetailActivity detail = openAppointment(main, 1); // 刘强, no reminder yet
		ToggleButton toggle = (ToggleButton) detail.findViewById(R.id.appoint_detail_remind);
		Spinner spinner = (Spinner) detail.findViewById(R.id.appoint_detail_remind_set);
		assertFalse(toggle.isChecked());
		assertEquals(View.GONE, spinner.getVisibility());
		// The shown time is parsed in the default time zone into epoch milliseconds, the same unit
		// that the alarm trigger times are compared in.
		long at = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(text(detail, R.id.appoint_detail_time)).getTime();

		toggle.performClick();
		StubServer.settle();
		assertEquals(View.VISIBLE, spinner.getVisibility());
		assertEquals("提前15分钟", spinner.getSelectedItem());
		ShadowAlarmManager alarms = shadowOf((AlarmManager) detail.getSystemService(Context.ALARM_SERVICE));
		// The default lead is 15 minutes, so the alarm must be due 15 × 60 × 1000 = 900000 ms
		// before the appointment.
		assertEquals(at - 15 * 60 * 1000L, alarms.peekNextScheduledAlarm().getTriggerAtMs());

		// Item 3 is the one-day lead that the reopened screen shows further down.
		spinner.setSelection(3);
		StubServer.settle();
		// There is still exactly one alarm, so changing the lead replaces the earlier alarm
		// instead of adding a second one.
		assertEquals(1, alarms.getScheduledAlarms().size());
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		// One day is 24 × 60 × 60 × 1000 = 86400000 ms before the parsed appointment time.
		assertEquals(at - 24 * 60 * 60 * 1000L, alarm.getTriggerAtMs());
		// Firing the alarm by hand must lead to a posted notification under id 2.
		alarms.fireAlarm(alarm);
		StubServer.settle();
		assertNotNull(shadowOf((NotificationManager) detail.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(2));

		// Reopening builds a new detail screen from the list, so a checked toggle here shows the
		// reminder and its lead were stored on the server, not just in the first screen.
		AppointRecordDetailActivity again = openAppointment(main, 1);
		toggle = (ToggleButton) again.findViewById(R.id.appoint_detail_remind);
		assertTrue(toggle.isChecked());
		assertEquals("提前1天", ((Spinner) again.findViewById(R.id.appoint_detail_remind_set)).getSelectedItem());
		toggle.performClick();
		StubServer.settle();
		// Switching the reminder off must also cancel the scheduled alarm.
		assertTrue(alarms.getScheduledAlarms().isEmpty());
		// A third opening checks that switching it off was stored on the server as well.
		again = openAppointment(main, 1);
		assertFalse(((ToggleButton) again.findViewById(R.id.appoint_detail_remind)).isChecked());
		assertEquals(View.GONE, again.findViewById(R.id.appoint_detail_remind_set).getVisibility());
	}

	@Test
	public void medicalRowSaysThereIsNoRecordOrOpensTheCase() throws Exception {
		MainActivity main = StubServer.signInTo(MainActivity.class);
		AppointRecordDetailActivity none = openAppointment(main, 2); // 陈静 added no record
		none.findViewById(R.id.appoint_detail_medicalView).performClick();
		assertEquals("该用户没有添加病历", ShadowToast.getTextOfLatestToast());
		// When there is no record, only the toast appears and no screen is started.
		assertNull(shadowOf(none).getNextStartedActivity());

		AppointRecordDetailActivity detail = openAppointment(main, 3); // 赵刚
		detail.findViewById(R.id.appoint_detail_medicalView).performClick();
		ElectronicMedicalDetailActivity medical = follow(detail, ElectronicMedicalDetailActivity.class);
		// screenText joins the screen's texts line by line. Only the beginning is compared, so
		// this checks the header, the patient fields and the first visit's hospital.
		assertTrue(StubServer.screenText(medical).startsWith("返回\n赵刚的电子病历\n姓名\n赵刚\n性别\n男\n年龄\n56\n就诊记录\n阳光人民医院\n"));
	}

	/** The case of 王芳's appointment (two visits), reached as the app joins it. */
	private static ElectronicMedicalDetailActivity openCase() throws Exception {
		// Every call signs in again, so each test calls this at most once.
		AppointRecordDetailActivity detail = openAppointment(StubServer.signInTo(MainActivity.class), 0);
		detail.findViewById(R.id.appoint_detail_medicalView).performClick();
		return follow(detail, ElectronicMedicalDetailActivity.class);
	}

	@Test
	public void caseListsItsVisitsAtFullHeightAndOpensOne() throws Exception {
		ElectronicMedicalDetailActivity medical = openCase();
		ListView visits = (ListView) medical.findViewById(R.id.activity_medical_record_detail_list);
		assertEquals(2, visits.getAdapter().getCount());
		View first = visits.getAdapter().getView(0, null, visits);
		assertEquals("阳光人民医院", ((TextView) first.findViewById(R.id.electronic_medical_detail_item_hos)).getText());
		assertEquals("内科", ((TextView) first.findViewById(R.id.electronic_medical_detail_item_dept)).getText());
		String time = ((TextView) first.findViewById(R.id.electronic_medical_detail_item_time)).getText().toString();
		assertTrue(time.endsWith(" 09:00"));
		// Measuring with (0, 0) passes UNSPECIFIED for both sides, which gives one row's natural
		// height.
		first.measure(0, 0);
		// The list's height is set so that every visit shows without scrolling: two rows plus the
		// one divider between them. For example, rows of 100 px and a 1 px divider give 201.
		assertEquals(2 * first.getMeasuredHeight() + visits.getDividerHeight(), visits.getLayoutParams().height);
		// With that height, both rows are laid out as children and neither is scrolled out of
		// view.
		assertEquals(2, visits.getChildCount());

		// This plain ListView has no header row, so position 1 is the second visit.
		tap(visits, 1);
		VisitRecordDetailActivity visit = follow(medical, VisitRecordDetailActivity.class);
		assertEquals("市第一医院", text(visit, R.id.activity_create_visit_record_hos));
	}

	@Test
	public void visitFillsItsFourPictureGridsAndShowsOneBig() throws Exception {
		ElectronicMedicalDetailActivity medical = openCase();
		tap((ListView) medical.findViewById(R.id.activity_medical_record_detail_list), 0);
		VisitRecordDetailActivity visit = follow(medical, VisitRecordDetailActivity.class);
		assertEquals("阳光人民医院", text(visit, R.id.activity_create_visit_record_hos));
		assertEquals("内科", text(visit, R.id.activity_create_visit_record_dept));
		assertTrue(text(visit, R.id.activity_create_visit_record_time).endsWith(" 09:00"));
		int[] grids = { R.id.activity_create_visit_record_diagnosisGridView, R.id.activity_create_visit_record_testGridView,
				R.id.activity_create_visit_record_ctGridView, R.id.activity_create_visit_record_otherGridView };
		// The expected picture counts follow the order of grids: diagnosis, test, CT and other.
		int[] counts = { 1, 2, 0, 0 };
		for (int i = 0; i < grids.length; i++) {
			assertEquals(counts[i], ((GridView) visit.findViewById(grids[i])).getAdapter().getCount());
		}
		GridView tests = (GridView) visit.findViewById(grids[1]);
		String url = StubServer.BASE + "/upyun/files/test_2.png";
		// The adapter's items are the picture URLs themselves, so item 1 is the second test
		// picture's full address.
		assertEquals(url, tests.getAdapter().getItem(1));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200)); // Volley hands pictures on in batches
		// getChildAt(1) only works because the grid has already been laid out with both cells.
		ImageView picture = (ImageView) tests.getChildAt(1).findViewById(R.id.imageView1);
		assertShowsTheStandInsPicture(picture);
		// a link without an extension, then an empty entry, in one reused row: it shows nothing,
		// and the first link's late answer doesn't land on it
		AddNetWorkPictureAdapter adapter = new AddNetWorkPictureAdapter(visit, Arrays.asList(StubServer.BASE + "/upyun/files/test_2", ""));
		// The row built for position 0 is passed back as convertView for position 1, the way a
		// scrolling grid reuses rows. The row then has to drop the first link's picture and show
		// nothing for the empty entry.
		View row = adapter.getView(1, adapter.getView(0, null, tests), tests);
		StubServer.settle();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertNull(((ImageView) row.findViewById(R.id.imageView1)).getDrawable());

		// Clicking the second cell must start the big-picture screen with that cell's URL as its
		// "url" extra.
		tests.performItemClick(tests.getChildAt(1), 1, 1);
		// peekNextStartedActivity leaves the Intent queued, so follow can still build the
		// big-picture screen from it.
		assertEquals(url, shadowOf(visit).peekNextStartedActivity().getStringExtra("url"));
		SpaceImageDetailActivity big = follow(visit, SpaceImageDetailActivity.class);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertShowsTheStandInsPicture((ImageView) big.findViewById(R.id.show_big_view));
	}
}

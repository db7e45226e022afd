/*
 * Drives MainActivity's clinic and "my" tabs under Robolectric against StubServer, which the rule
 * sets up for each test. Each test signs in, clicks a tab, waits until its grid has three cells
 * and its figures have arrived, and checks that tapping a cell starts WebViewActivity with that
 * item's title and URL. It then starts the app again after stopping the server, so whatever still
 * shows must come from what the first run stored. The clinic test also checks that a reused grid
 * row ends up with its current item's picture, and walks the introduction's edit and save cycle.
 * The "my" test checks that every row opens its own screen.
 */
package com.hp.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.hp.StubServer;
import com.hp.adapter.ClinicItemAdapter;
import com.hp.config.UserInfor;
import com.hp.model.ClinicItemModel;
import com.hp.sunshinedoctorapp.MainActivity;
import com.hp.sunshinedoctorapp.R;
import com.hp.sunshinedoctorapp.WebViewActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The clinic and "my" tabs of MainActivity, from the sign-in. */
@RunWith(RobolectricTestRunner.class)
public class ClinicAndMyTabsTest {
	/**
	 * Every request that requests() counts is read from StubServer.log(), so the counts depend on
	 * the server this rule provides for the test.
	 */
	@Rule
	public final TestRule server = StubServer.fresh();

	/** How often the stand-in was asked for a path (its request log). */
	public static int requests(String path) throws Exception {
		// Matching is by substring and counts lines, so a log line holding the path anywhere
		// counts once.
		return (int) StubServer.log().lines().filter(l -> l.contains(path)).count();
	}

	/** A tap on a grid cell, and the page it opens. */
	static Intent tapCell(MainActivity main, GridView grid, int position) {
		// The child view at the same index is passed in, which assumes the grid has laid out every
		// cell from position 0. getNextStartedActivity takes the next unread start off the
		// shadow's list, so a second tap sees only its own Intent, and it is null if nothing
		// started.
		grid.performItemClick(grid.getChildAt(position), position, position);
		return shadowOf(main).getNextStartedActivity();
	}

	private static String text(MainActivity main, int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	/** The next start of the app, signed in, with the stand-in gone: only what was stored shows. */
	private static MainActivity nextStartOffline() throws Exception {
		// Signing in stores the session first; stopping the server before the activity is built
		// means no load can reach it, so anything on screen afterwards was kept locally.
		Intent intent = StubServer.signIn(StubServer.DEMO_PHONE, StubServer.DEMO_PASSWORD);
		StubServer.stop();
		MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		// The condition is already true, so waitFor gives pending work its turn without waiting on
		// any particular state.
		StubServer.waitFor(() -> true);
		return main;
	}

	@Test
	public void clinicTabShowsItemsAndSavesTheIntroduction() throws Exception {
		MainActivity main = StubServer.signInTo(MainActivity.class);
		main.findViewById(R.id.main_clinic_layout).performClick();
		GridView grid = (GridView) main.findViewById(R.id.personal_clinic_gridview);
		// The grid fills only after its data arrives, so the test waits for all three cells before
		// reading any of them.
		StubServer.waitFor(() -> grid.getChildCount() == 3);
		assertEquals("我要义诊", ((TextView) grid.getChildAt(0).findViewById(R.id.personal_clinic_set_item_text)).getText().toString());
		Intent page = tapCell(main, grid, 1);
		assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("我要专访", page.getStringExtra("title"));
		// Position 1 opens the second item's page, whose URL ends in id=2.
		assertTrue(page.getStringExtra("url").endsWith("/page/clinic?id=2"));
		// a row reused before its picture comes shows the item it holds now, not the late picture
		StubServer.settle();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200)); // Volley hands pictures on in batches
		ImageView first = (ImageView) grid.getChildAt(0).findViewById(R.id.personal_clinic_set_item_image);
		// A drawable not built from a resource reports -1, so this shows the downloaded picture
		// has replaced any placeholder.
		assertEquals(-1, shadowOf(first.getDrawable()).getCreatedFromResId());
		ClinicItemModel late = new ClinicItemModel();
		late.setClinicImgUrl(StubServer.BASE + "/upyun/files/other_1.png");
		// A second adapter over [late, first grid item]: getView(0, null) makes a row whose
		// picture is still loading, then getView(1, thatRow) reuses it for the first grid item.
		ClinicItemAdapter adapter = new ClinicItemAdapter(main, new ArrayList<ClinicItemModel>(
				Arrays.asList(late, ((ClinicItemAdapter) grid.getAdapter()).getItem(0))));
		View row = adapter.getView(1, adapter.getView(0, null, grid), grid);
		StubServer.settle();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		// After both loads settle, the reused row must hold the very same Bitmap object as the
		// grid's first cell, not the late picture from other_1.png.
		assertSame(((BitmapDrawable) first.getDrawable()).getBitmap(),
				((BitmapDrawable) ((ImageView) row.findViewById(R.id.personal_clinic_set_item_image)).getDrawable()).getBitmap());

		EditText field = (EditText) main.findViewById(R.id.personal_clinic_field);
		EditText brief = (EditText) main.findViewById(R.id.personal_clinic_brief_introduction);
		TextView save = (TextView) main.findViewById(R.id.personal_clinic_save_button);
		// The field text comes from the server, so the test waits for it before checking that it
		// starts disabled.
		StubServer.waitFor(() -> field.getText().toString().equals("高血压、糖尿病、慢性胃炎"));
		assertFalse(field.isEnabled());
		save.performClick(); // 编辑
		assertTrue(field.isEnabled() && brief.isEnabled());
		assertEquals("保存", save.getText().toString());
		String oldBrief = brief.getText().toString();
		// A single space is refused as empty, so the check looks past blanks rather than only at
		// length 0.
		field.setText(" ");
		save.performClick();
		assertEquals("请输入个人擅长信息", ShadowToast.getTextOfLatestToast());
		field.setText("高血压、糖尿病、慢性胃炎");
		brief.setText("");
		save.performClick();
		assertEquals("请输入个人简介信息", ShadowToast.getTextOfLatestToast());
		brief.setText(oldBrief);
		// Restoring the old brief makes the content equal to what was loaded, so this click only
		// leaves edit mode.
		save.performClick(); // unchanged: leaves edit mode, nothing sent
		assertEquals("编辑", save.getText().toString());
		assertFalse(field.isEnabled());

		// Enter edit mode again, change the brief, and save; the label turns back to "编辑" only
		// once the server has answered.
		save.performClick();
		brief.setText("专注心血管疾病二十年。");
		save.performClick();
		StubServer.waitFor(() -> "编辑".equals(save.getText().toString()));
		assertEquals("信息保存成功！", ShadowToast.getTextOfLatestToast());
		// One editIntroduction request in the log, for the changed save, proves the unchanged save
		// at the earlier click sent nothing.
		assertEquals(1, requests("editIntroduction")); // the unchanged save sent nothing
		assertEquals("专注心血管疾病二十年。", UserInfor.getBriefIntroduction(main));

		MainActivity next = nextStartOffline();
		next.findViewById(R.id.main_clinic_layout).performClick();
		GridView cached = (GridView) next.findViewById(R.id.personal_clinic_gridview);
		StubServer.waitFor(() -> cached.getChildCount() == 3);
		// Position 2 of the offline grid still holds the third stored item, and its tap opens
		// id=3.
		assertEquals("我要上首页", ((TextView) cached.getChildAt(2).findViewById(R.id.personal_clinic_set_item_text)).getText().toString());
		assertTrue(tapCell(next, cached, 2).getStringExtra("url").endsWith("/page/clinic?id=3"));
		assertEquals("专注心血管疾病二十年。", text(next, R.id.personal_clinic_brief_introduction));
	}

	@Test
	public void myTabShowsFiguresBadgesAndOpensItsScreens() throws Exception {
		MainActivity main = StubServer.signInTo(MainActivity.class);
		main.findViewById(R.id.main_my_layout).performClick();
		GridView grid = (GridView) main.findViewById(R.id.my_information_gridview);
		StubServer.waitFor(() -> grid.getChildCount() == 3 && text(main, R.id.my_information_fansCount).equals("7"));
		assertEquals("85", text(main, R.id.my_information_monthCount));
		// The expected monthly count is fetched from the server directly, so the check follows
		// whatever figure the server returns.
		assertEquals(StubServer.post("userPersonalInfo/getAnsweredInfo", "").getJSONObject("data").getInt("m_answer") + "",
				text(main, R.id.my_information_monthAnswer)); // 本月问答
		assertEquals(View.VISIBLE, main.findViewById(R.id.my_information_vip).getVisibility());
		Intent badge = tapCell(main, grid, 1);
		assertEquals("答题能手", badge.getStringExtra("title"));
		assertTrue(badge.getStringExtra("url").endsWith("/page/badge?id=2"));

		// rows and screens are parallel arrays: index i of one must match index i of the other,
		// and both must keep the same length.
		int[] rows = { R.id.my_information_fansLayout, R.id.my_information_monthLayout, R.id.my_information_answerLayout,
				R.id.my_information_myInforLayout, R.id.my_information_myCardLayout, R.id.my_information_myIncomeLayout,
				R.id.my_information_setLayout, R.id.my_information_inviteLayout };
		String[] screens = { "MyFansDetailActivity", "MonthScoreActivity", "MonthAnswerActivity", "UserInforActivity",
				"MyCardActivity", "MyIncomeActivity", "SetActivity", "InviteFriendsActivity" };
		for (int i = 0; i < rows.length; i++) {
			// Each click starts one activity, and taking it off the list keeps the next round from
			// seeing it.
			main.findViewById(rows[i]).performClick();
			assertEquals("com.hp.sunshinedoctorapp." + screens[i], shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		}

		MainActivity next = nextStartOffline();
		next.findViewById(R.id.main_my_layout).performClick();
		GridView cached = (GridView) next.findViewById(R.id.my_information_gridview);
		StubServer.waitFor(() -> cached.getChildCount() == 3);
		// The "my" grid uses the clinic item layout, so the cell text is read through
		// personal_clinic_set_item_text.
		assertEquals("热心医生", ((TextView) cached.getChildAt(2).findViewById(R.id.personal_clinic_set_item_text)).getText().toString());
		assertTrue(tapCell(next, cached, 2).getStringExtra("url").endsWith("/page/badge?id=3"));
		assertEquals("7", text(next, R.id.my_information_fansCount));
		assertEquals(View.VISIBLE, next.findViewById(R.id.my_information_vip).getVisibility());
	}
}

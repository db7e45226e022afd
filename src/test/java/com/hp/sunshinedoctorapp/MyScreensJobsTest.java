/*
 * Runs the screens that the "my" tab's rows open, each reached from a real sign-in and a real tap,
 * under Robolectric against StubServer. myTab signs in, shows the tab and waits until its figures
 * appear. follow clicks a view and builds the screen from the Intent that click started. The
 * MainActivity controller is kept in a field, so a test can stop the main screen while a child
 * screen is open and then restart it to see that it refreshed. Figures are compared with
 * StubServer's own answers fetched through api, so most checks do not fix the numbers.
 */
package com.hp.sunshinedoctorapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.hp.StubServer;
import com.hp.config.UserInfor;
import com.hp.utils.DigitalProcessUtil;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The screens that the "my" tab's rows open, from the sign-in. */
@RunWith(RobolectricTestRunner.class)
public class MyScreensJobsTest {
	/**
	 * Kept so that tests can pause and stop the main screen while a child screen covers it, then
	 * restart it to check what it shows afterwards.
	 */
	private ActivityController<MainActivity> mainController;
	private MainActivity main;

	@Rule
	public final TestRule server = StubServer.fresh();

	/** Signs in, shows the "my" tab and waits for its figures. */
	private void myTab() throws Exception {
		// StubServer.signIn returns the Intent that the sign-in leads to, and MainActivity is
		// built from that Intent.
		mainController = Robolectric.buildActivity(MainActivity.class, StubServer.signIn(StubServer.DEMO_PHONE, StubServer.DEMO_PASSWORD)).setup();
		main = mainController.get();
		main.findViewById(R.id.main_my_layout).performClick();
		// The tab counts as loaded once the fans total shows 7.
		StubServer.waitFor(() -> text(main, R.id.my_information_fansCount).equals("7"));
	}

	/** The screen that a view's tap starts, built from the Intent it really started. */
	private static <T extends Activity> ActivityController<T> follow(Activity from, int id, Class<T> type) throws Exception {
		// The click comes first, so the Intent checked here is the one this very view started.
		from.findViewById(id).performClick();
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
		StubServer.waitFor(() -> true);
		return controller;
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static void waitText(Activity activity, int id, String expected) throws Exception {
		StubServer.waitFor(() -> text(activity, id).equals(expected));
	}

	/** The stand-in's own answer to a call of the signed-in doctor (this month's figures depend on the date). */
	private static JSONObject api(String method) throws Exception {
		// Posts to userPersonalInfo with an empty form and returns the "data" object of the reply.
		return StubServer.post("userPersonalInfo/" + method, "").getJSONObject("data");
	}

	/** The page a row opens: WebViewActivity loading the address the server named. */
	private static void opensPage(Activity from, int id, String title, String url) throws Exception {
		WebViewActivity page = follow(from, id, WebViewActivity.class).get();
		assertEquals(title, page.getIntent().getStringExtra("title"));
		// The web view must have loaded the address passed in, not just received it as an extra.
		assertEquals(url, shadowOf((android.webkit.WebView) page.findViewById(R.id.activity_webView)).getLastLoadedUrl());
	}

	@Test
	public void fansScoreAndAnswerScreensShowTotalsAndThisMonth() throws Exception {
		myTab();
		Activity fans = follow(main, R.id.my_information_fansLayout, MyFansDetailActivity.class).get();
		waitText(fans, R.id.activity_my_fans_countView, "7");
		// The month's increase must equal m_fans in the server's own answer, whatever its value.
		assertEquals(api("getFansInfo").getInt("m_fans") + "", text(fans, R.id.activity_my_fans_increaseView));

		Activity score = follow(main, R.id.my_information_monthLayout, MonthScoreActivity.class).get();
		waitText(score, R.id.activity_month_score_countView, "85");
		JSONObject scores = api("getScoreInfo");
		assertEquals(scores.getInt("m_score") + "", text(score, R.id.activity_month_score_increaseView));
		// The score detail row opens the server's score URL under the title 积分详情.
		opensPage(score, R.id.activity_month_score_detailLayout, "积分详情", scores.getString("url"));

		Activity answer = follow(main, R.id.my_information_answerLayout, MonthAnswerActivity.class).get();
		waitText(answer, R.id.activity_month_answer_countView, "9");
		assertEquals(api("getAnsweredInfo").getInt("m_answer") + "", text(answer, R.id.activity_month_answer_increaseView));
	}

	/** A picture picked in the head row's popup (相册 or 拍照), handed back to the screen as the picker would. */
	private static void newHead(UserInforActivity user, int item, boolean camera) throws Exception {
		user.findViewById(R.id.activity_user_infor_headLayout).performClick();
		// The head row opens a popup window; clicking its item starts the picker for a result.
		shadowOf(user.getApplication()).getLatestPopupWindow().getContentView().findViewById(item).performClick();
		Intent picker = shadowOf(user).getNextStartedActivityForResult().intent;
		// The camera writes to the file named by EXTRA_OUTPUT, so that file is used. The gallery
		// returns a URI, so a file in the app's files directory is used instead.
		File picture = camera ? new File(((Uri) picker.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath())
				: new File(user.getFilesDir(), "gallery.png");
		// A 64 × 40 PNG is written, and its width of 64 lets the screen's new picture be told
		// apart from the old one.
		ImageIO.write(new BufferedImage(64, 40, BufferedImage.TYPE_INT_RGB), "png", picture);
		// Resetting the toasts first means the wait below sees only the toast this change
		// produced.
		ShadowToast.reset();
		// The camera reply carries no data, since the picture is already in the agreed file; the
		// gallery reply carries the file's URI.
		shadowOf(user).receiveResult(picker, Activity.RESULT_OK, camera ? null : new Intent().setData(Uri.fromFile(picture)));
		StubServer.waitFor(() -> "头像修改成功".equals(ShadowToast.getTextOfLatestToast()));
	}

	/** The file whose picture a head view shows. */
	private static String shownFile(Activity activity, int id) {
		// Robolectric records the path a decoded bitmap came from; that path shows which file the
		// view displays.
		return shadowOf(((BitmapDrawable) ((ImageView) activity.findViewById(id)).getDrawable()).getBitmap()).getCreatedFromPath();
	}

	@Test
	public void profileShowsTheDoctorAndChangesTheHead() throws Exception {
		// External storage is reported as mounted so that the camera branch has somewhere to
		// write.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.setupContentProvider(StubServer.MediaStoreStandIn.class, MediaStore.AUTHORITY); // the camera's file Uri
		myTab();
		UserInforActivity user = follow(main, R.id.my_information_myInforLayout, UserInforActivity.class).get();
		// The main screen is stopped while the profile is open, as it would be if the profile
		// covered it.
		mainController.pause().stop();
		assertEquals("李明\n阳光人民医院\n内科\n主治医师\n13800138000", String.join("\n", text(user, R.id.activity_user_infor_name),
				text(user, R.id.activity_user_infor_hos), text(user, R.id.activity_user_infor_dept),
				text(user, R.id.activity_user_infor_title), text(user, R.id.activity_user_infor_number)));
		// Only the target of the password row is checked; the screen it opens is not used.
		follow(user, R.id.activity_user_infor_passwordLayout, UpdatePasswordActivity.class);

		// The gallery runs first, then the camera, and each must replace the head that the
		// previous pass set.
		for (boolean camera : new boolean[] { false, true }) {
			String before = UserInfor.getHeadPath(user);
			newHead(user, camera ? R.id.handler_take_pic : R.id.handler_get_pic, camera);
			String head = UserInfor.getHeadPath(user);
			assertFalse(head.equals(before));
			assertEquals(64, ((BitmapDrawable) ((ImageView) user.findViewById(R.id.activity_user_infor_head)).getDrawable()).getBitmap().getWidth());
			// The server's copy of the head must be byte for byte the file stored on the device.
			try (InputStream in = new URL(UserInfor.getHeadUrl(user)).openStream()) { // the store holds it
				assertArrayEquals(Files.readAllBytes(Paths.get(head)), in.readAllBytes());
			}
		}
		user.finish();
		// Restarting the main screen must show the new head on both the home page and the "my"
		// tab.
		mainController.restart().start().resume();
		assertEquals(UserInfor.getHeadPath(main), shownFile(main, R.id.home_page_cover_user_photo));
		assertEquals(UserInfor.getHeadPath(main), shownFile(main, R.id.my_information_head));
	}

	@Test
	public void cardShowsTheDoctor() throws Exception {
		myTab();
		Activity card = follow(main, R.id.my_information_myCardLayout, MyCardActivity.class).get();
		ImageView head = (ImageView) card.findViewById(R.id.activity_my_card_head);
		// The wait ends once the head shows a picture that was not inflated from a resource, that
		// is, the loaded one.
		StubServer.waitFor(() -> shadowOf(head.getDrawable()).getCreatedFromResId() == -1); // the loaded picture
		assertEquals("李明", text(card, R.id.activity_my_card_name));
		assertEquals(View.VISIBLE, card.findViewById(R.id.activity_my_card_vip).getVisibility());
		assertEquals("阳光人民医院", text(card, R.id.activity_my_card_hos));
		assertEquals("内科", text(card, R.id.activity_my_card_dept));
		assertEquals("主治医师", text(card, R.id.activity_my_card_title));
	}

	@Test
	public void incomeShowsRoundedAmountsAndTheBankCard() throws Exception {
		myTab();
		Activity income = follow(main, R.id.my_information_myIncomeLayout, MyIncomeActivity.class).get();
		JSONObject amounts = api("getAmountInfo");
		// The amounts are shown in Double's own string form; for example, 12.5 shows as "12.5".
		waitText(income, R.id.activity_my_income_money, "" + amounts.getDouble("amount"));
		assertEquals("" + amounts.getDouble("final_amount"), text(income, R.id.activity_my_income_real_income));
		// Rounding 2.675 to two places must give 2.68, the half-up result.
		assertEquals(2.68, DigitalProcessUtil.doubleTwoProcess(2.675, 2), 0); // 四舍五入
		opensPage(income, R.id.activity_my_income_detailLayout, "收入详情", amounts.getString("url"));
		waitText(income, R.id.activity_my_income_bank_card, "中国工商银行（尾号3445）"); // its row: bankCardChecksAndSavesTheFirstCardWithTheDoctorAsHolder
	}

	@Test
	public void bankCardChecksAndSavesTheFirstCardWithTheDoctorAsHolder() throws Exception {
		// A second account is used here, because this test saves a card.
		main = Robolectric.buildActivity(MainActivity.class, StubServer.signIn("13900139000", StubServer.DEMO_PASSWORD)).setup().get();
		main.findViewById(R.id.main_my_layout).performClick();
		ActivityController<MyIncomeActivity> income = follow(main, R.id.my_information_myIncomeLayout, MyIncomeActivity.class);
		MyBankCardActivity card = follow(income.get(), R.id.activity_my_income_bank_card_layout, MyBankCardActivity.class).get();
		// The income screen is stopped while the card screen covers it, and restarted at the end
		// to check it refreshed.
		income.pause().stop();
		EditText deposit = (EditText) card.findViewById(R.id.activity_my_back_card_deposit);
		EditText number = (EditText) card.findViewById(R.id.activity_my_back_card_number);
		Spinner bank = (Spinner) card.findViewById(R.id.activity_my_back_card_select);
		TextView save = (TextView) card.findViewById(R.id.activity_my_bank_card_save);
		StubServer.settle();
		// Before any card is saved, the holder field already shows the doctor's name.
		assertEquals("张华", text(card, R.id.activity_my_back_card_name)); // no card yet
		assertFalse(number.isEnabled());

		// The first click turns the save text into an edit switch and enables the fields.
		save.performClick(); // 编辑
		assertTrue(number.isEnabled() && deposit.isEnabled() && bank.isEnabled());
		// The checks run in order: bank first, then branch, then number. Each failure shows its
		// own toast and sends nothing.
		save.performClick();
		assertEquals("请选择银行", ShadowToast.getTextOfLatestToast());
		bank.setSelection(2);
		// A branch made only of a space is still rejected as empty.
		deposit.setText(" ");
		save.performClick();
		assertEquals("请填写开户行信息", ShadowToast.getTextOfLatestToast());
		deposit.setText("北京朝阳支行");
		// A nine-digit number is rejected, while the nineteen-digit number below is accepted.
		number.setText("622848001");
		save.performClick();
		assertEquals("请填写正确的银行卡号", ShadowToast.getTextOfLatestToast());
		number.setText("6228480010203040506");
		save.performClick();
		// The screen leaves edit mode once the save reply arrives.
		StubServer.waitFor(() -> "编辑".equals(save.getText().toString()));
		assertEquals("银行卡信息修改成功", ShadowToast.getTextOfLatestToast());
		// The server stores the doctor's name as the account holder.
		assertEquals("张华", api("getAccountInfo").getString("account_name")); // the holder is stored

		save.performClick();
		// Saving with nothing changed leaves edit mode without sending a request.
		save.performClick(); // unchanged: leaves edit mode, nothing sent
		assertEquals("编辑", save.getText().toString());
		assertFalse(number.isEnabled());
		// Across both saves, exactly one setAccountInfo request was sent.
		assertEquals(1, com.hp.fragment.ClinicAndMyTabsTest.requests("setAccountInfo"));
		card.finish();
		income.restart().start().resume();
		// After the restart, the income screen shows the chosen bank and the last four digits of
		// the saved number, 0506.
		assertEquals("中国农业银行（尾号0506）", text(income.get(), R.id.activity_my_income_bank_card));
	}

	@Test
	public void inviteShowsProgressAndSharesTheLink() throws Exception {
		myTab();
		Activity invite = follow(main, R.id.my_information_inviteLayout, InviteFriendsActivity.class).get();
		waitText(invite, R.id.activity_invite_friends_code, "SD100001");
		assertEquals("1", text(invite, R.id.activity_invite_friends_invitedCount));
		assertEquals("50.0", text(invite, R.id.activity_invite_friends_income));
		assertEquals("50", text(invite, R.id.activity_invite_friends_inviteReward));
		ProgressBar progress = (ProgressBar) invite.findViewById(R.id.activity_invite_friends_inviteProgressbar);
		// The goal is five invitations and one is done, so 5 − 1 = 4 are still needed.
		assertEquals(5, progress.getMax());
		assertEquals(1, progress.getProgress());
		assertEquals("4", text(invite, R.id.activity_invite_friends_invitePeople_need));
		ImageView light = (ImageView) invite.findViewById(R.id.activity_invite_friends_light_icon);
		// The light stays gray while the goal has not been reached.
		assertEquals(R.drawable.invite_friends_gray, shadowOf(light.getDrawable()).getCreatedFromResId());

		invite.findViewById(R.id.activity_invite_friends_inviteBtn).performClick();
		// The invite button opens a chooser that wraps an ACTION_SEND Intent whose text is the
		// server's invitation link.
		Intent chooser = shadowOf(invite).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(api("getInviteInfo").getString("invit_url"), send.getStringExtra(Intent.EXTRA_TEXT));
	}
}

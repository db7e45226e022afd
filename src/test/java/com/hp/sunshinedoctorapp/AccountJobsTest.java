/*
 * Runs the account flows by driving the real activities under Robolectric against StubServer:
 * refused sign-ins, registration with an SMS code, authentication data with a gallery or camera
 * picture, password reset, change and set, and sign-out. The helpers chain screens together. click
 * clears old toasts and waits for the one that answers, next waits for the started Intent and
 * hands it to open, which builds that activity. Most tests end with signsInToMain, which proves
 * the new credentials work and that the stored password is neither the plain text nor its
 * MD5PasswordMgr hash. call sends a request through ConnectNet directly, to prepare server state
 * or probe it.
 */
package com.hp.sunshinedoctorapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Base64;
import android.widget.EditText;
import android.widget.TextView;

import com.hp.StubServer;
import com.hp.common.MD5PasswordMgr;
import com.hp.config.UrlConfig;
import com.hp.config.UserInfor;
import com.hp.http.ConnectNet;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The account jobs, each from LoginActivity through the screens the app opens. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
	private static final String DEMO = StubServer.DEMO_PHONE;
	/**
	 * This account is sent to AuthenticateDataActivity after sign-in rather than to MainActivity,
	 * as the camera test opens it straight from signIn.
	 */
	private static final String NEW_DOCTOR = "13600136000";
	/** A real 1x1 PNG, the picture the gallery or the camera hands back. */
	private static final byte[] PNG = Base64.decode(
			"iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==", 0);

	@Rule
	public final TestRule server = StubServer.fresh();

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** Clicks a view and waits for the toast that answers it. */
	private static String click(Activity activity, int id) throws Exception {
		// Resetting first keeps a toast left from an earlier step from satisfying the wait at once
		// with stale text.
		ShadowToast.reset();
		activity.findViewById(id).performClick();
		StubServer.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	/** Waits for the screen to start the next one and builds it. */
	private static <T extends Activity> T next(Activity from, Class<T> type) throws Exception {
		// A one-element array lets the lambda hand the Intent out, because getNextStartedActivity
		// removes what it returns and the non-null result must be kept from that same call.
		Intent[] started = new Intent[1];
		StubServer.waitFor(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
		return open(started[0], type);
	}

	/** Builds the screen that an Intent names, as the system would. */
	private static <T extends Activity> T open(Intent intent, Class<T> type) throws Exception {
		// Checking the class name first makes a wrong screen fail here rather than later as a cast
		// error or a confusing assertion.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		// setup() runs the activity through create, start, resume and visible, as a launch would.
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		StubServer.waitFor(() -> true);
		return activity;
	}

	/** A sign-in that the app refuses: its message, and the login screen stays. */
	private static String refusedSignIn(String phone, String password) throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.activity_log_phoneNumber, phone);
		type(login, R.id.activity_log_password, password);
		String message = click(login, R.id.activity_log_btn);
		// No started screen and a login screen that is not finishing together show the refusal
		// kept the user where he was.
		assertNull(shadowOf(login).getNextStartedActivity());
		assertFalse(login.isFinishing());
		return message;
	}

	private static void signsInToMain(String phone, String password) throws Exception {
		assertEquals(MainActivity.class.getName(), StubServer.signIn(phone, password).getComponent().getClassName());
		// what the app keeps of the password can't be sent to sign in
		String kept = UserInfor.getPassword(RuntimeEnvironment.getApplication());
		// Fails if the kept value equals either the typed password or MD5PasswordMgr.MD5 of it.
		assertFalse(kept.equals(password) || kept.equals(MD5PasswordMgr.MD5(password)));
	}

	/** An API call through the app's ConnectNet: the code of the answer. */
	private static int call(Activity activity, String url, Map<String, String> params) throws Exception {
		Message[] reply = new Message[1];
		// The handler runs on the main looper, and the Message is copied with obtain because the
		// looper recycles the original after handleMessage returns.
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				reply[0] = Message.obtain(msg);
			}
		};
		new ConnectNet(activity).accessNetwork(1, url, params, handler, 0, 1);
		StubServer.waitFor(() -> reply[0] != null);
		// A reply with what 0 gives 0; any other reply gives arg1, the code callers compare with
		// UserInfor constants.
		return reply[0].what == 0 ? 0 : reply[0].arg1;
	}

	private static String smsCode(String phone, int type) throws Exception {
		// Reads the last code the server issued for the phone; its type must match the flow, 1
		// when registering and 2 when resetting, as the tests pass them.
		JSONObject data = new JSONObject(StubServer.get("/sms?user_account=" + phone)).getJSONObject("data");
		assertEquals(type, data.getInt("type"));
		return data.getString("sms_code");
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Picks 拍照 or 相册 in the work-card popup: the Intent the screen starts for its result. */
	private static Intent choosePicture(AuthenticateDataActivity auth, int item) throws Exception {
		auth.findViewById(R.id.activity_authenticate_data_workCardImg).performClick();
		shadowOf(auth.getApplication()).getLatestPopupWindow().getContentView().findViewById(item).performClick();
		// The plain started list also records this start; taking it off keeps a later next() from
		// mistaking the picker for the next screen.
		shadowOf(auth).getNextStartedActivity();
		return shadowOf(auth).getNextStartedActivityForResult().intent;
	}

	/** What the store's file host serves for a save-key. */
	private static byte[] stored(String key) throws Exception {
		// Keys start with "/", as in "/files/workcard_2.png", and are appended after "/upyun".
		try (InputStream in = new URL(StubServer.BASE + "/upyun" + key).openStream()) {
			return in.readAllBytes();
		}
	}

	private static void fillAuthentication(AuthenticateDataActivity auth) {
		// Fills all five text fields the form checks, leaving only the picture to supply.
		type(auth, R.id.activity_authenticate_data_name, "王芳");
		type(auth, R.id.activity_authenticate_data_hos, "阳光人民医院");
		type(auth, R.id.activity_authenticate_data_dept, "外科");
		type(auth, R.id.activity_authenticate_data_title, "住院医师");
		type(auth, R.id.activity_authenticate_data_number, "020-88889999");
	}

	@Test
	public void signInRefusesBadInputAndSendsAnUnapprovedDoctorToHisStoredData() throws Exception {
		// The phone has ten digits, one short of eleven, so the app refuses it before sending
		// anything; the 5-character password likewise fails the length check.
		assertEquals("联系电话输入有误，请重新输入！", refusedSignIn("1380013800", "123456"));
		assertEquals("密码不能少于6位", refusedSignIn(DEMO, "12345"));
		// These two are answered by the server, and the app shows the message getResult maps to
		// each code.
		assertEquals(UserInfor.getResult(10006), refusedSignIn(DEMO, "654321"));
		assertEquals(UserInfor.getResult(10014), refusedSignIn("13500135000", "123456"));

		// a submission that did not pass (no office phone) with a picture the store holds
		StubServer.signIn(NEW_DOCTOR, "123456");
		Map<String, String> earlier = new HashMap<String, String>();
		earlier.put("name", "王芳");
		earlier.put("hospital", "阳光人民医院");
		earlier.put("departm", "外科");
		earlier.put("job", "住院医师");
		// The picture path is a key already held on the server, and the office number is left out,
		// so this earlier submission did not pass.
		earlier.put("auth_pic", "/files/workcard_2.png");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals(0, call(login, UrlConfig.submitAuthDataUrl, earlier));

		type(login, R.id.activity_log_phoneNumber, NEW_DOCTOR);
		type(login, R.id.activity_log_password, "123456");
		login.findViewById(R.id.activity_log_btn).performClick();
		// Signing in now opens AuthenticateDataActivity, prefilled from the earlier submission.
		AuthenticateDataActivity auth = next(login, AuthenticateDataActivity.class);
		assertEquals("王芳", text(auth, R.id.activity_authenticate_data_name));
		assertEquals("阳光人民医院", text(auth, R.id.activity_authenticate_data_hos));
		assertEquals("外科", text(auth, R.id.activity_authenticate_data_dept));
		assertEquals("住院医师", text(auth, R.id.activity_authenticate_data_title));

		// resubmitted without a new picture: the stored path goes, and now he passes
		type(auth, R.id.activity_authenticate_data_number, "020-88889999");
		auth.findViewById(R.id.activity_authenticate_data_submitAuditBtn).performClick();
		next(auth, LoginActivity.class);
		signsInToMain(NEW_DOCTOR, "123456");
	}

	@Test
	public void registerAsksACodeChecksTheFormAndOpensTheAuthenticationWithAGalleryPicture() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.common_right_btn).performClick();
		RegisterActivity register = next(login, RegisterActivity.class);
		String phone = "13700137000";
		type(register, R.id.activity_retrieve_password_phoneNumber, phone);
		assertEquals("获取短信验证码", click(register, R.id.activity_retrieve_password_get_verification_code));
		String code = smsCode(phone, 1);
		assertTrue(text(register, R.id.activity_retrieve_password_get_verification_code).endsWith("秒"));
		// Idling the full 60 seconds runs the countdown out; with less time the label would still
		// end in "秒".
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		assertEquals("重新验证", text(register, R.id.activity_retrieve_password_get_verification_code));

		assertEquals("请输入验证码", click(register, R.id.activity_retrieve_password_logBtn));
		// Any code other than the real one: if the real one is 000000, 111111 is typed, otherwise
		// 000000.
		type(register, R.id.activity_retrieve_password_verification_code, code.equals("000000") ? "111111" : "000000");
		// The local checks run in this order: code, password, confirmation, then whether the two
		// match, each stopping at its own message.
		assertEquals("请输入密码", click(register, R.id.activity_retrieve_password_logBtn));
		type(register, R.id.activity_retrieve_password_setEdit, "abcdef");
		assertEquals("请再次确认密码", click(register, R.id.activity_retrieve_password_logBtn));
		type(register, R.id.activity_retrieve_password_confirmEdit, "abcdeg");
		assertEquals("两次密码输入不一致", click(register, R.id.activity_retrieve_password_logBtn));
		type(register, R.id.activity_retrieve_password_confirmEdit, "abcdef");
		// The wrong code reaches the server, which answers with 10004, and no screen starts.
		register.findViewById(R.id.activity_retrieve_password_logBtn).performClick();
		StubServer.waitFor(() -> UserInfor.getResult(10004).equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(register).getNextStartedActivity());

		type(register, R.id.activity_retrieve_password_verification_code, code);
		register.findViewById(R.id.activity_retrieve_password_logBtn).performClick();
		AuthenticateDataActivity auth = next(register, AuthenticateDataActivity.class);
		// A new account opens the form with nothing filled in.
		assertEquals("", text(auth, R.id.activity_authenticate_data_name));

		fillAuthentication(auth);
		Intent pick = choosePicture(auth, R.id.handler_get_pic);
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		File picture = new File(auth.getFilesDir(), "gallery.png");
		try (FileOutputStream out = new FileOutputStream(picture)) {
			out.write(PNG);
		}
		// The gallery result carries a file Uri in the app's files directory holding the PNG
		// bytes.
		shadowOf(auth).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		auth.findViewById(R.id.activity_authenticate_data_submitAuditBtn).performClick();
		next(auth, LoginActivity.class);
		// The server holds exactly the picked bytes under the key the app saved, so the upload
		// kept them unchanged.
		assertArrayEquals(PNG, stored(UserInfor.getWorkCardUrl(auth)));
		signsInToMain(phone, "abcdef");

		// an already registered phone: 10007's message, and the app sends him to sign in
		register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		type(register, R.id.activity_retrieve_password_phoneNumber, DEMO);
		// An already registered phone never gets a code; the app shows 10007's message and opens
		// LoginActivity.
		register.findViewById(R.id.activity_retrieve_password_get_verification_code).performClick();
		next(register, LoginActivity.class);
		assertEquals(UserInfor.getResult(10007), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void authenticationNamesEachMissingFieldThenUploadsACameraPicture() throws Exception {
		// Set before the screen is built, so the camera choice below finds mounted external
		// storage and a provider registered for MediaStore's authority.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.setupContentProvider(StubServer.MediaStoreStandIn.class, MediaStore.AUTHORITY);
		AuthenticateDataActivity auth = open(StubServer.signIn(NEW_DOCTOR, "123456"), AuthenticateDataActivity.class);
		int[] fields = { R.id.activity_authenticate_data_name, R.id.activity_authenticate_data_hos,
				R.id.activity_authenticate_data_dept, R.id.activity_authenticate_data_title,
				R.id.activity_authenticate_data_number };
		String[] messages = { "请填写真实姓名", "请填写所在医院", "请填写所在医院科室", "请填写现有职称", "请填写所在科室电话", "请提交工牌照片" };
		// Six messages but only five fields: each round clicks submit, expects message i, then
		// fills field i so the next check moves on; at i = 5 only the picture is missing, so
		// nothing is typed.
		for (int i = 0; i < messages.length; i++) {
			assertEquals(messages[i], click(auth, R.id.activity_authenticate_data_submitAuditBtn));
			if (i < fields.length) {
				type(auth, fields[i], "x");
			}
		}

		Intent camera = choosePicture(auth, R.id.handler_take_pic);
		// The camera Intent names its output Uri, and the test writes the PNG at that path as a
		// camera would.
		File photo = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		try (FileOutputStream out = new FileOutputStream(photo)) {
			out.write(PNG);
		}
		// A null result Intent: the app has to use the output Uri it chose, not data from the
		// result.
		shadowOf(auth).receiveResult(camera, Activity.RESULT_OK, null);
		auth.findViewById(R.id.activity_authenticate_data_submitAuditBtn).performClick();
		next(auth, LoginActivity.class);
		// The saved key ends with the photo's file name, so the upload was named after that file.
		assertTrue(UserInfor.getWorkCardUrl(auth).endsWith(photo.getName()));
		assertArrayEquals(PNG, stored(UserInfor.getWorkCardUrl(auth)));
		signsInToMain(NEW_DOCTOR, "123456");
	}

	@Test
	public void aForgottenPasswordIsResetByCodeAndSignsIn() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.activity_log_forget_password).performClick();
		RetrievePasswordActivity retrieve = next(login, RetrievePasswordActivity.class);
		type(retrieve, R.id.activity_retrieve_password_phoneNumber, DEMO);
		retrieve.findViewById(R.id.activity_retrieve_password_get_verification_code).performClick();
		StubServer.waitFor(() -> text(retrieve, R.id.activity_retrieve_password_get_verification_code).endsWith("秒"));
		// The code is read only after the countdown starts, which happens after the server has
		// issued it.
		type(retrieve, R.id.activity_retrieve_password_verification_code, smsCode(DEMO, 2));
		type(retrieve, R.id.activity_retrieve_password_setEdit, "654321");
		type(retrieve, R.id.activity_retrieve_password_confirmEdit, "654321");
		retrieve.findViewById(R.id.activity_retrieve_password_logBtn).performClick();
		// A successful reset goes straight to MainActivity, without passing through LoginActivity.
		next(retrieve, MainActivity.class);

		// After the reset the old password is refused with 10006's message.
		assertEquals(UserInfor.getResult(10006), refusedSignIn(DEMO, "123456"));
		signsInToMain(DEMO, "654321");
	}

	@Test
	public void theProfilesPasswordRowChecksTheOldPassword() throws Exception {
		MainActivity main = StubServer.signInTo(MainActivity.class);
		main.findViewById(R.id.main_my_layout).performClick();
		main.findViewById(R.id.my_information_myInforLayout).performClick();
		UserInforActivity infor = next(main, UserInforActivity.class);
		infor.findViewById(R.id.activity_user_infor_passwordLayout).performClick();
		UpdatePasswordActivity update = next(infor, UpdatePasswordActivity.class);
		type(update, R.id.activity_update_password_oldEdit, "111111");
		type(update, R.id.activity_update_password_newEdit, "654321");
		type(update, R.id.activity_update_password_confirmEdit, "654321");
		// A wrong old password gets 10009's message and the screen stays open; with the right one
		// the screen finishes.
		assertEquals(UserInfor.getResult(10009), click(update, R.id.activity_update_password_save));
		assertFalse(update.isFinishing());
		type(update, R.id.activity_update_password_oldEdit, "123456");
		assertEquals("新密码设置成功", click(update, R.id.activity_update_password_save));
		assertTrue(update.isFinishing());
		signsInToMain(DEMO, "654321");
	}

	@Test
	public void setNewPasswordSendsItHashed() throws Exception {
		StubServer.signIn(DEMO, "123456");
		// nothing in the app opens this screen: it is built for the signed-in doctor
		SetNewPasswordActivity set = Robolectric.buildActivity(SetNewPasswordActivity.class).setup().get();
		type(set, R.id.activity_new_password_newEdit, "654321");
		type(set, R.id.activity_new_password_confirmEdit, "654321");
		assertEquals("新密码设置成功", click(set, R.id.activity_new_password_save));
		signsInToMain(DEMO, "654321");
	}

	@Test
	public void signOutEndsTheTokenAndReturnsToLogin() throws Exception {
		MainActivity main = StubServer.signInTo(MainActivity.class);
		String userId = UserInfor.getUserId(main);
		String token = UserInfor.getToken(main);
		main.findViewById(R.id.main_my_layout).performClick();
		main.findViewById(R.id.my_information_setLayout).performClick();
		SetActivity set = next(main, SetActivity.class);
		set.findViewById(R.id.set_log_out).performClick();
		LoginActivity login = next(set, LoginActivity.class);
		// Sign-out clears the stored token and the signed-in flag before LoginActivity opens.
		assertEquals("", UserInfor.getToken(login));
		assertFalse(UserInfor.getIsLogined(login));

		Map<String, String> old = new HashMap<String, String>();
		old.put(UserInfor.USER_ID, userId);
		old.put(UserInfor.TOKEN, token);
		// The old user id and token are sent again; the server's ILLEGAL_USER_ID answer shows the
		// token was ended on the server, not only forgotten by the app.
		assertEquals(UserInfor.ILLEGAL_USER_ID, call(login, UrlConfig.getUnreadMessagesCountUrl, old));
	}
}

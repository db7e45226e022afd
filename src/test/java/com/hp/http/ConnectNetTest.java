package com.hp.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.hp.StubServer;
import com.hp.common.MD5PasswordMgr;
import com.hp.config.UrlConfig;
import com.hp.config.UserInfor;
import com.hp.sunshinedoctorapp.LoginActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ConnectNetTest {
	private final Message[] reply = new Message[1];
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			reply[0] = Message.obtain(msg);
		}
	};

	@Rule
	public final TestRule server = StubServer.fresh();

	private Message login(LoginActivity activity, String password) throws Exception {
		Map<String, String> params = new HashMap<String, String>();
		params.put("user_account", "13800138000");
		params.put("password", MD5PasswordMgr.MD5(password));
		params.put("channel_id", "");
		params.put("imei", "test");
		new ConnectNet(activity).accessNetwork(1, UrlConfig.userLoginUrl, params, handler, 0, 1);
		StubServer.waitFor(() -> reply[0] != null);
		return reply[0];
	}

	@Test
	public void signsInAndLoginActivityStoresTheDoctor() throws Exception {
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		Message msg = login(activity, "123456");
		assertEquals(0, msg.what);
		activity.getJsonData((JSONObject) msg.obj);
		assertEquals("李明", UserInfor.getName(activity));
		assertEquals(32, UserInfor.getToken(activity).length());
	}

	@Test
	public void aRefusedCallShowsItsMessageAndSendsTheCode() throws Exception {
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		Message msg = login(activity, "654321");
		assertEquals(1, msg.what);
		assertEquals(UserInfor.USER_PASSWORD_ERROR, msg.arg1);
		assertEquals(UserInfor.getResult(UserInfor.USER_PASSWORD_ERROR), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void noReplySendsTheFailureWithoutObject() throws Exception {
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		StubServer.stop();
		Message msg = login(activity, "123456");
		assertEquals(1, msg.what);
		assertNull(msg.obj);
	}
}

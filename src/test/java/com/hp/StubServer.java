package com.hp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.hp.config.UserInfor;
import com.hp.database.DatabaseHelper;
import com.hp.http.VolleyTool;
import com.hp.sunshinedoctorapp.LoginActivity;
import com.hp.sunshinedoctorapp.R;
import com.hp.utils.ImageLoader;
import com.hp.utils.MediaManager;
import com.hp.utils.MyAudioManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.Scanner;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.rules.TestRule;
import org.junit.runners.model.Statement;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * Starts stubs/server.py (the servers' stand-in) for the tests and the start command, and waits
 * for the app's network answers while the main looper runs.
 */
public final class StubServer {
	/** The stand-in's address: the one the build gives the app (UrlConfig.ip). */
	public static final String BASE = System.getProperty("sunshine.ip", "http://127.0.0.1:8180");
	private static final int PORT = Integer.parseInt(BASE.substring(BASE.lastIndexOf(':') + 1));
	private static final File LOG = new File(System.getProperty("java.io.tmpdir"), "stub-server-" + PORT + ".log");
	private static Process process;
	public static final String DEMO_PHONE = "13800138000";
	public static final String DEMO_PASSWORD = "123456";
	/** The app's Volley requests queued and not yet finished, and each one queued as "method?form". */
	private static final Set<Request<?>> pending = ConcurrentHashMap.newKeySet();
	private static final List<String> sent = new CopyOnWriteArrayList<>();

	private StubServer() {
	}

	/** In a test class, {@code @Rule public final TestRule server = StubServer.fresh();}: start() before each test, stop() after. */
	public static TestRule fresh() {
		return (test, description) -> new Statement() {
			@Override
			public void evaluate() throws Throwable {
				start();
				try {
					test.evaluate();
				} finally {
					stop();
				}
			}
		};
	}

	/** A fresh server: its state starts over from stubs/data.json; the app starts over too. */
	public static void start() throws Exception {
		stop();
		resetSingletons();
		pending.clear();
		sent.clear();
		VolleyTool.getInstance(RuntimeEnvironment.getApplication()).getmRequestQueue().addRequestEventListener((request, event) -> {
			if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) {
				pending.add(request);
				String url = request.getUrl();
				try {
					byte[] body = request.getBody();
					sent.add(url.substring(url.lastIndexOf('/') + 1) + "?" + (body == null ? "" : new String(body, "UTF-8")));
				} catch (Exception e) {
					throw new AssertionError(e);
				}
			} else if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) {
				pending.remove(request);
			}
		});
		process = new ProcessBuilder("python3", "stubs/server.py", "--port", String.valueOf(PORT))
				.redirectErrorStream(true).redirectOutput(LOG).start();
		for (int i = 0; i < 100; i++) {
			try (Socket socket = new Socket("127.0.0.1", PORT)) {
				return;
			} catch (IOException e) {
				Thread.sleep(100);
			}
		}
		throw new IllegalStateException("stubs/server.py did not start: see " + LOG);
	}

	/** As in a new app process, the app's singletons start over (no request is left in flight). */
	private static void resetSingletons() throws Exception {
		Field volley = VolleyTool.class.getDeclaredField("mInstance");
		volley.setAccessible(true);
		if (volley.get(null) != null) {
			((VolleyTool) volley.get(null)).getmRequestQueue().stop();
		}
		for (Class<?> type : new Class<?>[] {VolleyTool.class, ImageLoader.class, MyAudioManager.class, MediaManager.class, DatabaseHelper.class}) {
			Field field = type.getDeclaredField(type == MediaManager.class ? "mMediaPlayer" : type == DatabaseHelper.class ? "instance" : "mInstance");
			field.setAccessible(true);
			field.set(null, null);
		}
		// Pooled VelocityTrackers outlive a test, and Robolectric's clear() keeps their old samples (with
		// the earlier test's later times), which then spoil the next test's fling speeds: drop the pool.
		Field pool = VelocityTracker.class.getDeclaredField("sPool");
		pool.setAccessible(true);
		Method acquire = pool.get(null).getClass().getMethod("acquire");
		while (acquire.invoke(pool.get(null)) != null) {
		}
	}

	public static void stop() throws InterruptedException {
		if (process != null) {
			process.destroy();
			process.waitFor();
			process = null;
		}
	}

	/** What the stand-in printed since start(): a line each request, the SMS codes and the feedback. */
	public static String log() throws IOException {
		return new String(Files.readAllBytes(LOG.toPath()), "UTF-8");
	}

	/** The system's media store as far as the camera's file Uri needs it: a scanned file keeps its Uri. */
	public static class MediaStoreStandIn extends ContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		@Override public boolean onCreate() { return true; }
		@Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return null; }
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String s, String[] a) { return 0; }
		@Override public int update(Uri uri, ContentValues values, String s, String[] a) { return 0; }
	}

	/** A GET to the stand-in, e.g. /sms?user_account=... (the phone's inbox). */
	public static String get(String path) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(BASE + path).openConnection();
		try (InputStream in = connection.getInputStream(); Scanner scanner = new Scanner(in, "UTF-8")) {
			return scanner.useDelimiter("\\A").hasNext() ? scanner.next() : "";
		}
	}

	/** Runs the main looper until the condition holds (network replies come back on it). */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for the app");
			}
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until every request the app queued is answered and handled. */
	public static void settle() throws Exception {
		waitFor(pending::isEmpty);
	}

	/** Each API request the app queued since start(), as "method?form" (e.g. "getAskList?p=1&type=1..."). */
	public static List<String> sent() {
		return sent;
	}

	/** A POST to the stand-in as the signed-in doctor (or the one the form names): the answer, its code 0. */
	public static JSONObject post(String method, String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(BASE + "/sunny_client/home/" + method).openConnection();
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(("user_id=" + UserInfor.getUserId(RuntimeEnvironment.getApplication()) + "&token="
					+ UserInfor.getToken(RuntimeEnvironment.getApplication()) + "&" + form).getBytes("UTF-8"));
		}
		try (Scanner in = new Scanner(c.getInputStream(), "UTF-8")) {
			JSONObject reply = new JSONObject(in.useDelimiter("\\A").next());
			assertEquals(0, reply.getInt("code"));
			return reply;
		}
	}

	/** A finger drawn over the view by dy pixels (dy > 0 downwards), then the screen settles. */
	public static void drag(View view, int dy) {
		long t = SystemClock.uptimeMillis();
		float x = view.getWidth() / 2f, y = dy > 0 ? 10 : view.getHeight() - 10;
		int steps = Math.abs(dy) / 20;
		for (int i = 0; i <= steps + 2; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == steps + 2 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			MotionEvent event = MotionEvent.obtain(t, t + 50 * i, action, x, y + Math.signum(dy) * 20 * Math.min(i, steps), 0);
			view.dispatchTouchEvent(event);
			event.recycle();
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	/**
	 * Signs in through LoginActivity as a doctor would (phone, password, the login button) and
	 * answers the activity it starts next, as an Intent (MainActivity for an approved doctor).
	 */
	public static Intent signIn(String phone, String password) throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.activity_log_phoneNumber)).setText(phone);
		((EditText) login.findViewById(R.id.activity_log_password)).setText(password);
		login.findViewById(R.id.activity_log_btn).performClick();
		final ShadowActivity shadow = shadowOf(login);
		final Intent[] started = new Intent[1];
		waitFor(() -> (started[0] = shadow.getNextStartedActivity()) != null);
		return started[0];
	}

	/** Signs the demo doctor in and starts the activity LoginActivity hands on to. */
	public static <T extends Activity> T signInTo(Class<T> type) throws Exception {
		Intent intent = signIn(DEMO_PHONE, DEMO_PASSWORD);
		if (!intent.getComponent().getClassName().equals(type.getName())) {
			throw new AssertionError("LoginActivity started " + intent.getComponent());
		}
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		waitFor(() -> true);
		return activity;
	}

	/** The texts that a screen shows, one line each (a view laid out with no width shows nothing). */
	public static String screenText(Activity activity) {
		StringBuilder text = new StringBuilder();
		collect(activity.getWindow().getDecorView(), text);
		return text.toString();
	}

	private static void collect(View view, StringBuilder text) {
		if (view.getVisibility() != View.VISIBLE || view.getWidth() == 0) {
			return;
		}
		if (view instanceof TextView) {
			TextView textView = (TextView) view;
			CharSequence shown = textView.getText().length() > 0 ? textView.getText() : textView.getHint();
			if (shown != null && shown.length() > 0) {
				text.append(shown).append('\n');
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), text);
			}
		}
	}
}

package com.hp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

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
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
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

	private StubServer() {
	}

	/** A fresh server: its state starts over from stubs/data.json; the app starts over too. */
	public static void start() throws Exception {
		stop();
		resetSingletons();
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

	/** The texts that a screen shows, one line each. */
	public static String screenText(Activity activity) {
		StringBuilder text = new StringBuilder();
		collect(activity.getWindow().getDecorView(), text);
		return text.toString();
	}

	private static void collect(View view, StringBuilder text) {
		if (view.getVisibility() != View.VISIBLE) {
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

package com.hp;

import com.hp.sunshinedoctorapp.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (README): brings up the servers' stand-in, starts the manifest's launcher
 * activity, LoginActivity, under Robolectric and prints what its screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchLoginActivity {
	@Test
	public void start() throws Exception {
		StubServer.start();
		try {
			LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
			StubServer.waitFor(() -> true);
			System.out.println("=== " + activity.getClass().getSimpleName() + " ===");
			System.out.print(StubServer.screenText(activity));
			System.out.println("===");
		} finally {
			StubServer.stop();
		}
	}
}

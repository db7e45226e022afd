package com.hp.sunshinedoctorapp;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.hp.StubServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
	@Rule
	public final TestRule server = StubServer.fresh();

	@Test
	public void demoDoctorLandsOnTheHomeTabWithHisName() throws Exception {
		MainActivity main = StubServer.signInTo(MainActivity.class);
		assertEquals("李明", ((TextView) main.findViewById(R.id.home_page_user_name)).getText().toString());
	}
}

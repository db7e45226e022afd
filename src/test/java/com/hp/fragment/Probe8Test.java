package com.hp.fragment;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import com.hp.StubServer;
import com.hp.sunshinedoctorapp.MainActivity;
import com.hp.sunshinedoctorapp.R;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Probe8Test {
	@Before public void s() throws Exception { StubServer.start(); }
	@After public void e() throws Exception { StubServer.stop(); }
	@Test public void probe() throws Exception {
		org.robolectric.shadows.ShadowLog.stream = System.out; MainActivity main = StubServer.signInTo(MainActivity.class);
		main.findViewById(R.id.main_clinic_layout).performClick();
		StubServer.waitFor(() -> { Thread.sleep(1500); return true; });
		android.widget.GridView g=(android.widget.GridView)main.findViewById(R.id.personal_clinic_gridview); System.out.println("GRID h="+g.getHeight()+" n="+g.getChildCount()+" count="+g.getAdapter().getCount()+" shown="+g.isShown()+" w="+g.getWidth()); System.out.println("CLINIC>>>\n" + StubServer.screenText(main));
		main.findViewById(R.id.main_my_layout).performClick();
		StubServer.waitFor(() -> { Thread.sleep(1500); return true; });
		System.out.println("MY>>>\n" + StubServer.screenText(main));
		int[] rows = {R.id.my_information_fansLayout, R.id.my_information_monthLayout, R.id.my_information_answerLayout, R.id.my_information_myInforLayout, R.id.my_information_myCardLayout, R.id.my_information_myIncomeLayout, R.id.my_information_setLayout, R.id.my_information_inviteLayout};
		for (int id : rows) {
			main.findViewById(id).performClick();
			Intent i = shadowOf(main).getNextStartedActivity();
			System.out.println("ROW " + i);
			if (i == null) continue;
			try {
				android.app.Activity a = Robolectric.buildActivity((Class<android.app.Activity>) Class.forName(i.getComponent().getClassName()), i).setup().get();
				StubServer.waitFor(() -> { Thread.sleep(1500); return true; });
				System.out.println(StubServer.screenText(a));
			} catch (Throwable t) { t.printStackTrace(System.out); }
		}
	}
}

/*
 * Checks DatabaseUtils against Robolectric's SQLite, building a new DatabaseUtils for every write
 * and read so results must come back from storage and not from one object's memory. The first test
 * shows a second clinic insert replaces the earlier list. The second shows that writing
 * appointments twice leaves the "my" list alone and keeps one row per appointment.
 */
package com.hp.database;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;

import com.hp.model.ClinicItemModel;
import com.hp.model.MyAppointRecordModel;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatabaseUtilsTest {
	/**
	 * Both URLs are built from the name, so an item read back can be recognised by its name alone.
	 */
	private static ClinicItemModel item(String name) {
		ClinicItemModel model = new ClinicItemModel();
		model.setClinicText(name);
		model.setClinicImgUrl("http://127.0.0.1:8180/upyun/files/" + name + ".png");
		model.setWebUrl("http://127.0.0.1:8180/page/" + name);
		return model;
	}

	@Test
	public void clinicItemsAreReadBackByANewDatabaseUtils() {
		List<ClinicItemModel> items = new ArrayList<ClinicItemModel>();
		items.add(item("a"));
		items.add(item("b"));
		new DatabaseUtils(RuntimeEnvironment.getApplication()).insertClinicDB(items);
		// Dropping "b" and inserting again; reading back one item shows insertClinicDB replaces
		// the table, since appending would leave three rows (a, b, a).
		items.remove(1);
		new DatabaseUtils(RuntimeEnvironment.getApplication()).insertClinicDB(items);

		ArrayList<ClinicItemModel> read = new DatabaseUtils(RuntimeEnvironment.getApplication()).queryClinicInfo();
		assertEquals(1, read.size());
		assertEquals("a", read.get(0).getClinicText());
		assertEquals("http://127.0.0.1:8180/page/a", read.get(0).getWebUrl());
	}

	@Test
	public void appointmentsReplaceOnlyTheirOwnTable() {
		List<ClinicItemModel> badges = new ArrayList<ClinicItemModel>();
		badges.add(item("badge"));
		new DatabaseUtils(RuntimeEnvironment.getApplication()).insertMyInforDB(badges);
		List<MyAppointRecordModel> appoints = new ArrayList<MyAppointRecordModel>();
		for (int id = 1; id <= 2; id++) {
			MyAppointRecordModel appoint = new MyAppointRecordModel();
			appoint.setAppointId(id);
			appoints.add(appoint);
		}
		new DatabaseUtils(RuntimeEnvironment.getApplication()).insertMyAppointInfoDB(appoints);
		// The same two appointments go in twice; the count of 2 below rules out rows piling up to
		// 4.
		new DatabaseUtils(RuntimeEnvironment.getApplication()).insertMyAppointInfoDB(appoints);

		assertEquals(1, new DatabaseUtils(RuntimeEnvironment.getApplication()).queryMyInfor().size());
		// Reads the appointment table directly through DatabaseHelper's shared instance and counts
		// its rows; the cursor must be closed once counted.
		Cursor rows = DatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).getReadableDatabase()
				.query(DatabaseHelper.appointTableName, null, null, null, null, null, null);
		assertEquals(2, rows.getCount());
		rows.close();
	}
}

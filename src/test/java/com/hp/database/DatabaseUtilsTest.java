package com.hp.database;

import static org.junit.Assert.assertEquals;

import com.hp.model.ClinicItemModel;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatabaseUtilsTest {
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
		items.remove(1);
		new DatabaseUtils(RuntimeEnvironment.getApplication()).insertClinicDB(items);

		ArrayList<ClinicItemModel> read = new DatabaseUtils(RuntimeEnvironment.getApplication()).queryClinicInfo();
		assertEquals(1, read.size());
		assertEquals("a", read.get(0).getClinicText());
		assertEquals("http://127.0.0.1:8180/page/a", read.get(0).getWebUrl());
	}
}

/*
 * Replaces and reads back rows in the three tables through the shared helper. Each insert method
 * first empties its table and then writes the whole list in one transaction, so afterwards the
 * table holds exactly the last list passed in. The insert and query methods close the connection
 * when they finish. Every method begins by reopening it through getWritableDatabase if it is null
 * or closed, which lets calls follow each other in any order. The clinic and personal-center
 * tables are both mapped to and from ClinicItemModel, and the appointment table is only written
 * here.
 */
package com.hp.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.hp.log.MyLog;
import com.hp.model.ClinicItemModel;
import com.hp.model.MyAppointRecordModel;

import java.util.ArrayList;
import java.util.List;

public class DatabaseUtils {
	private DatabaseHelper databaseHelper;
	/**
	 * One connection reused across calls; it is closed after most operations and reopened on
	 * demand.
	 */
	private SQLiteDatabase database;
	private String tag = "DatabaseUtils";

	public DatabaseUtils(Context context) {
		databaseHelper = DatabaseHelper.getInstance(context);
		// Opening the database here can trigger the helper's onCreate or onUpgrade before any
		// method runs.
		database = databaseHelper.getWritableDatabase();
	}

	public synchronized void insertMyAppointInfoDB(List<MyAppointRecordModel> uidList) {
		MyLog.e(tag, "添加数据");
		if (database == null || !database.isOpen()) {
			database = databaseHelper.getWritableDatabase();
		}
		// The delete runs outside the transaction. If an insert later throws, the new rows roll
		// back but the table stays empty.
		database.delete(DatabaseHelper.appointTableName, null, null);
		database.beginTransaction();
		try {
			for (int i = 0; i < uidList.size(); i++) {
				ContentValues cv = new ContentValues();
				cv.put(DatabaseHelper.appoint_infor_id, uidList.get(i).getAppointId());
				// Date and time are joined with one space, so date "D" and time "T" are stored as
				// "D T".
				cv.put(DatabaseHelper.appoint_infor_time, uidList.get(i).getAppointDate()+" "+uidList.get(i).getAppointTime());
				cv.put(DatabaseHelper.appoint_infor_remind, uidList.get(i).getIsRemind());
				cv.put(DatabaseHelper.appoint_infor_remind_type, uidList.get(i).getIsRemind());
				database.insert(DatabaseHelper.appointTableName, null, cv);
			}
			database.setTransactionSuccessful(); // 设置事务处理成功，不设置会自动回滚不提交
		} finally {
			database.endTransaction(); // 处理完成
			// Closing here means the next call must reopen the connection through the isOpen
			// check.
			database.close();
		}

	}

	
	public synchronized void insertClinicDB(List<ClinicItemModel> uidList) {
		// Runs first and leaves the connection open, so the transaction below uses the same
		// connection.
		deleteClinicAllData();
		MyLog.e(tag, "添加数据");
		if (database == null || !database.isOpen()) {
			database = databaseHelper.getWritableDatabase();
		}
		database.beginTransaction();
		try {
			for (int i = 0; i < uidList.size(); i++) {
				ContentValues cv = new ContentValues();
				cv.put(DatabaseHelper.clinic_name, uidList.get(i).getClinicText());
				cv.put(DatabaseHelper.clinic_image_path, uidList.get(i).getClinicImgUrl());
				cv.put(DatabaseHelper.clinic_web_url, uidList.get(i).getWebUrl());
				database.insert(DatabaseHelper.clinicTableName, null, cv);
			}
			database.setTransactionSuccessful(); // 设置事务处理成功，不设置会自动回滚不提交
		} finally {
			database.endTransaction(); // 处理完成
			database.close();
		}

	}
	public synchronized void deleteClinicAllData() {
		MyLog.e(tag, "删除操作");
		if (database == null || !database.isOpen()) {
			database = databaseHelper.getWritableDatabase();
		}
		// A null where clause deletes every row; the returned count is only logged.
		int nums = database.delete(DatabaseHelper.clinicTableName, null, null);
		MyLog.e(tag, " 是否删除： " + nums);
	}
	public synchronized ArrayList<ClinicItemModel> queryClinicInfo() {
		MyLog.e(tag, "遍历搜索");
		if (database == null || !database.isOpen()) {
			database = databaseHelper.getWritableDatabase();
		}
		ArrayList<ClinicItemModel> clinicItemModels = new ArrayList<ClinicItemModel>();
		// All columns and rows, with no ORDER BY, so rows come back in whatever order SQLite
		// returns them.
		Cursor cursor = database.query(DatabaseHelper.clinicTableName, null, null, null, null, null, null);
		MyLog.i(tag, "总条数: " + cursor.getCount());
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			MyLog.i(tag, "cursor.moveToFirst(): " + cursor.moveToFirst());
			// Runs exactly getCount times and advances with moveToNext at the end of each pass, so
			// three rows give i = 0, 1, 2.
			for (int i = 0; i < cursor.getCount(); i++) {
				ClinicItemModel clinicItemModel = new ClinicItemModel();
				// Columns are looked up by name, so their position in the table does not matter.
				clinicItemModel.setClinicImgUrl(cursor.getString(cursor.getColumnIndex(DatabaseHelper.clinic_image_path)));
				clinicItemModel.setClinicText(cursor.getString(cursor.getColumnIndex(DatabaseHelper.clinic_name)));
				clinicItemModel.setWebUrl(cursor.getString(cursor.getColumnIndex(DatabaseHelper.clinic_web_url)));
				
				MyLog.i(tag, "row i : " + i);
				MyLog.i(tag, "row name : " + cursor.getString(cursor.getColumnIndex(DatabaseHelper.clinic_name)));
				MyLog.i(tag, "row image_path : "+ cursor.getString(cursor.getColumnIndex(DatabaseHelper.clinic_image_path)));
				MyLog.i(tag, "row web_url : "+ cursor.getString(cursor.getColumnIndex(DatabaseHelper.clinic_web_url)));
				clinicItemModels.add(clinicItemModel);
				cursor.moveToNext();
			}
			cursor.close();
			database.close();
			return clinicItemModels;
		} else {
			if (cursor != null) {
				cursor.close();
			}
			database.close();
			return clinicItemModels;
		}
	}
	
	
	/**
	 * Personal-center rows reuse ClinicItemModel: clinic text goes to name, image URL to imagePath
	 * and web URL to webUrl.
	 */
	public synchronized void insertMyInforDB(List<ClinicItemModel> uidList) {
		deleteMyInforAllData();
		MyLog.e(tag, "添加数据");
		if (database == null || !database.isOpen()) {
			database = databaseHelper.getWritableDatabase();
		}
		database.beginTransaction();
		try {
			for (int i = 0; i < uidList.size(); i++) {
				ContentValues cv = new ContentValues();
				cv.put(DatabaseHelper.my_infor_name, uidList.get(i).getClinicText());
				cv.put(DatabaseHelper.my_infor_image_path, uidList.get(i).getClinicImgUrl());
				cv.put(DatabaseHelper.my_infor_web_url, uidList.get(i).getWebUrl());
				database.insert(DatabaseHelper.myTableName, null, cv);
			}
			database.setTransactionSuccessful(); // 设置事务处理成功，不设置会自动回滚不提交
		} finally {
			database.endTransaction(); // 处理完成
			database.close();
		}

	}

	/**
	 * Leaves the connection open, which insertMyInforDB relies on when it calls this just before
	 * its transaction.
	 */
	public void deleteMyInforAllData() {
		MyLog.e(tag, "删除操作");
		if (database == null || !database.isOpen()) {
			database = databaseHelper.getWritableDatabase();
		}
		int nums = database.delete(DatabaseHelper.myTableName, null, null);
		MyLog.e(tag, " 是否删除： " + nums);
	}

	/**
	 * Same steps as queryClinicInfo, but reads the personal-center table and maps its columns back
	 * into ClinicItemModel.
	 */
	public ArrayList<ClinicItemModel> queryMyInfor() {
		MyLog.e(tag, "遍历搜索");
		if (database == null || !database.isOpen()) {
			database = databaseHelper.getWritableDatabase();
		}
		ArrayList<ClinicItemModel> clinicItemModels = new ArrayList<ClinicItemModel>();
		Cursor cursor = database.query(DatabaseHelper.myTableName, null, null, null, null, null, null);
		MyLog.i(tag, "总条数: " + cursor.getCount());
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			MyLog.i(tag, "cursor.moveToFirst(): " + cursor.moveToFirst());
			for (int i = 0; i < cursor.getCount(); i++) {
				ClinicItemModel clinicItemModel = new ClinicItemModel();
				clinicItemModel.setClinicImgUrl(cursor.getString(cursor.getColumnIndex(DatabaseHelper.my_infor_image_path)));
				clinicItemModel.setClinicText(cursor.getString(cursor.getColumnIndex(DatabaseHelper.my_infor_name)));
				clinicItemModel.setWebUrl(cursor.getString(cursor.getColumnIndex(DatabaseHelper.my_infor_web_url)));
				
				MyLog.i(tag, "row i : " + i);
				MyLog.i(tag, "row name : " + cursor.getString(cursor.getColumnIndex(DatabaseHelper.my_infor_name)));
				MyLog.i(tag, "row image_path : "+ cursor.getString(cursor.getColumnIndex(DatabaseHelper.my_infor_image_path)));
				MyLog.i(tag, "row web_url : "+ cursor.getString(cursor.getColumnIndex(DatabaseHelper.my_infor_web_url)));
				clinicItemModels.add(clinicItemModel);
				cursor.moveToNext();
			}
			cursor.close();
			// Closes the shared connection, so the next method call reopens it.
			database.close();
			return clinicItemModels;
		} else {
			if (cursor != null) {
				cursor.close();
			}
			database.close();
			return clinicItemModels;
		}
	}
}

/*
 * Defines the local SQLite database: three tables for appointment records, clinic entries and
 * personal-center entries, plus one shared helper kept in a static field. getInstance builds that
 * helper on first use with the fixed name and version. The framework calls onCreate on the first
 * open to run the three CREATE statements. When VERSION is raised, onUpgrade drops all three
 * tables and recreates them empty, so every stored row is lost on an upgrade.
 */
package com.hp.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.hp.log.MyLog;

public class DatabaseHelper extends SQLiteOpenHelper {
	private String TAG=" DatabaseHelper";
	public static String DBName = "SunShineDoctorApp.db";
	/**
	 * Raising this value makes the framework call onUpgrade the next time the database is opened.
	 */
	private static int VERSION = 1;
	/**
	 * Autoincrement primary-key column that all three tables share.
	 */
	public static String id = "_id";
	//我的预约数据
	public static String appointTableName="myAppointInfor";
	public static String appoint_infor_id="appoint_id";
	
	public static String appoint_infor_time="appoint_time";
	public static String appoint_infor_remind="appoint_isRemind";
	public static String appoint_infor_remind_type="appoint_remind_type";
	
	
	
	//诊所介绍
	public static String clinicTableName="clinic";
	/**
	 * The clinic and personal-center tables use the same three column names, and their CREATE
	 * strings differ only in table name.
	 */
	public static String clinic_name="name";
	public static String clinic_image_path="imagePath";
	public static String clinic_web_url="webUrl";
	
	
	//个人中心信息
	public static String myTableName="myInfor";
	public static String my_infor_name="name";
	public static String my_infor_image_path="imagePath";
	public static String my_infor_web_url="webUrl";
	
	//预约时间条目
	public static String sql_createMyAppointTable = "CREATE TABLE "
			+ appointTableName + " (" 
			+ id + " integer PRIMARY KEY AUTOINCREMENT , " 
			+ appoint_infor_id + " integer , " 
			+ appoint_infor_time + " TEXT, "
			+ appoint_infor_remind + " integer , " 
			+ appoint_infor_remind_type + " integer) ;";
	
	// 诊所介绍
	public static String sql_createClinicTable = "CREATE TABLE "
			+ clinicTableName + " (" 
			+ id + " integer PRIMARY KEY AUTOINCREMENT , " 
			+ clinic_name + " TEXT , " 
			+ clinic_image_path + " TEXT, " 
			+ clinic_web_url + " TEXT ) ;";
	
	//个人中心信息
	public static String sql_createMyInforTable = "CREATE TABLE "
			+ myTableName + " (" 
			+ id + " integer PRIMARY KEY AUTOINCREMENT , " 
			+ my_infor_name + " TEXT , " 
			+ my_infor_image_path + " TEXT, " 
			+ my_infor_web_url + " TEXT ) ;";
	
	
	/**
	 * Set once by getInstance and then kept for the life of the process.
	 */
	private static DatabaseHelper instance = null;

	private DatabaseHelper(Context context) {
		super(context, DBName, null, VERSION);
	}

	/**
	 * Lets a caller pick another file name, factory or version, and it does not go through the
	 * shared instance.
	 */
	public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
	}

	/* 单例模式 */
	public static DatabaseHelper getInstance(Context context) {
		// Only the first caller's Context builds the helper; Contexts passed on later calls are
		// ignored.
		if (instance == null) {
			instance = new DatabaseHelper(context);
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(sql_createMyAppointTable);
		db.execSQL(sql_createClinicTable);
		db.execSQL(sql_createMyInforTable);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		MyLog.d(TAG, ""+oldVersion);
		MyLog.d(TAG, ""+newVersion);
		if (db != null) {
			db.execSQL("drop table " + appointTableName);
			db.execSQL("drop table " + clinicTableName);
			db.execSQL("drop table " + myTableName);
		}
		// Runs after the drops so the new schema is in place, with all three tables empty.
		onCreate(db);
	}
}

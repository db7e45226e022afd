package com.hp.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.hp.model.MyAppointRecordModel;

public class MyAlarmManager {
	
	private Context context;

	public MyAlarmManager(Context context) {
		this.context = context;
	}
	
	/**
	 * 设置Alarm
	 * @param context
	 * @param startTime
	 * @param alarm_before_appoint
	 * @param appointRecordModel
	 */
	public static void setAlarm(Context context, long startTime,long alarm_before_appoint,
			 MyAppointRecordModel appointRecordModel) {
		Intent intent = new Intent(context, AlarmReceiver.class);
		//传值
		intent.putExtra("appointModel", appointRecordModel); 
		intent.setAction("short");
		// The appointment id is the request code, so each appointment gets its own PendingIntent.
		// FLAG_UPDATE_CURRENT gives a later call for the same id this call's model.
		PendingIntent sender = PendingIntent.getBroadcast(context, appointRecordModel.getAppointId(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager alarm = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		// RTC_WAKEUP takes wall-clock milliseconds, so both arguments must be in ms; 900000 before
		// the appointment fires 15 minutes early.
		alarm.set(AlarmManager.RTC_WAKEUP, startTime - alarm_before_appoint, sender);  
	}
	
	
	/**
	 * 取消Alarm
	 * @param mContext
	 * @param id
	 */
	 public static void cancelAlarm(Context mContext,int id) {  
	        Intent intent = new Intent(mContext, AlarmReceiver.class);  
	        // 与setAlarm中的Intent一致，才能匹配到已设置的PendingIntent
	        intent.setAction("short");
	        // Matches setAlarm by class, action and request code; extras are ignored when
	        // matching, so no model is needed.
	        PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, id, intent, 0);  
	        AlarmManager am = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);  
	        am.cancel(pendingIntent);  
	    }  

}

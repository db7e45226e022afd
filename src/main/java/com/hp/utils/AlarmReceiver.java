/*
 * Receives scheduled alarm broadcasts. For the "short" action it reads the serialized appointment
 * model from the intent, shows a toast, and posts a sound-and-vibrate notification whose id is the
 * appointment id. Any other action only shows a toast.
 */
package com.hp.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.hp.model.MyAppointRecordModel;
import com.hp.sunshinedoctorapp.R;

public class AlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// The "short" action and the "appointModel" extra are the ones MyAlarmManager.setAlarm
		// puts on its intent, so only alarms set there reach the notification path.
		if (intent.getAction().equals("short")) {
			// 读取model
	        MyAppointRecordModel appointRecordModel = (MyAppointRecordModel) intent.getSerializableExtra("appointModel");
			Toast.makeText(context, "short alarm",Toast.LENGTH_LONG).show();
			// The notification is posted with the appointment id, so a second alarm for the same
			// appointment replaces the earlier notification instead of adding a new one.
			createNotification(context, appointRecordModel);
		}else{
			Toast.makeText(context, "repeating alarm",Toast.LENGTH_LONG).show();
		}
	}


	/**
	 * 创建通知
	 * @param context
	 * @param appointRecordModel
	 */
	public void createNotification(Context context, MyAppointRecordModel appointRecordModel){
		//1.创建Notification
		Notification baseNF=new Notification();
		baseNF.icon=R.drawable.sunshine_doctor_icon;
		baseNF.tickerText="You clicked BaseNF!";
		baseNF.defaults=Notification.DEFAULT_SOUND;
		baseNF.defaults|=Notification.DEFAULT_VIBRATE;
		baseNF.defaults|=8;
		baseNF.flags|=Notification.FLAG_AUTO_CANCEL;
		baseNF.flags|=Notification.FLAG_NO_CLEAR;
		//2.取得NotificationManager系统服务
		NotificationManager nm=(NotificationManager)
		context.getSystemService(Context.NOTIFICATION_SERVICE);
		//3.发布通知
		nm.notify(
			appointRecordModel.getAppointId(),//给每次通知指定ID
			baseNF
		);
	}

}

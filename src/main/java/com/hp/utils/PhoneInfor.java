package com.hp.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.hp.log.MyLog;

/**
 * 手机信息
 */
public class PhoneInfor {

	private static String tag = "PhoneInfor";

	/** 取不到任何设备号时使用 */
	private static final String UNKNOWN_ID = "000000000000000";

	/**
	 * 获取设备号：有读取手机状态权限时取IMEI，否则取ANDROID_ID，都取不到时返回一串0
	 * @param context
	 * @return
	 */
	public static String getIMEI(Context context) {
		String id = null;
		if (context.checkCallingOrSelfPermission(android.Manifest.permission.READ_PHONE_STATE)
				== PackageManager.PERMISSION_GRANTED) {
			try {
				TelephonyManager tm = (TelephonyManager) context
						.getSystemService(Context.TELEPHONY_SERVICE);
				if (tm != null) {
					id = tm.getDeviceId();
				}
			} catch (Exception e) {
				// Newer systems refuse the IMEI to ordinary apps even with the permission.
				MyLog.e(tag, "getDeviceId: " + e.getMessage());
			}
		}
		if (TextUtils.isEmpty(id)) {
			id = Settings.Secure.getString(context.getContentResolver(),
					Settings.Secure.ANDROID_ID);
		}
		if (TextUtils.isEmpty(id)) {
			id = UNKNOWN_ID;
		}
		return id;
	}

	/**
	 * 是否魅族Flyme系统
	 * @return
	 */
	public static boolean isFlyme() {
		String display = Build.DISPLAY;
		String manufacturer = Build.MANUFACTURER;
		return (display != null && display.toLowerCase().contains("flyme"))
				|| (manufacturer != null && manufacturer.toLowerCase().contains("meizu"));
	}
}

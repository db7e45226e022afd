/*
 * Reads the app's own version name from the package manager; if the lookup fails it logs the stack
 * trace and returns an empty string.
 */
package com.hp.common;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 应用自身信息
 */
public class AppInfor {

	/**
	 * @return 清单文件中的versionName，读不到时为空串
	 */
	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return "";
		}
	}
}

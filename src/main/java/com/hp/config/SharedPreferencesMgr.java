/*
 * Typed read and write helpers over the app's default preferences file. A numeric type code picks
 * the getter or putter (1 String, 2 int, 3 boolean) and casts the Object value to match. Writes
 * commit synchronously.
 */
package com.hp.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * 应用的本地存储，全部保存在应用默认的SharedPreferences文件中
 * type：1 String，2 int，3 boolean
 */
public class SharedPreferencesMgr {

	/**
	 * The default must match the type code or the cast throws ClassCastException; a null default
	 * with code 2 or 3 throws on unboxing, and an unknown code returns the default without
	 * reading.
	 */
	public static Object getSharedPreferences(Context context, String key, int type, Object defaultValue) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		switch (type) {
		case 1:
			return sp.getString(key, (String) defaultValue);
		case 2:
			return sp.getInt(key, (Integer) defaultValue);
		case 3:
			return sp.getBoolean(key, (Boolean) defaultValue);
		default:
			return defaultValue;
		}
	}

	public static void setSharedPreferences(Context context, String key, int type, Object value) {
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		switch (type) {
		case 1:
			editor.putString(key, (String) value);
			break;
		case 2:
			editor.putInt(key, (Integer) value);
			break;
		case 3:
			editor.putBoolean(key, (Boolean) value);
			break;
		}
		// With an unknown type code nothing is put, so this commit writes no change.
		editor.commit();
	}

	/**
	 * 清空给定的SharedPreferences（退出登录时清除用户数据）
	 */
	public static void clearPreference(Context context, SharedPreferences sharedPreferences) {
		// Clears every key of the preferences object that is passed in, not only keys written
		// through this class.
		sharedPreferences.edit().clear().commit();
	}
}

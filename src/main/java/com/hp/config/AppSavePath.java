/*
 * Builds storage paths for the app. getFileSavePath picks external storage when it is mounted and
 * otherwise the app's internal files directory, and every local path helper appends a fixed folder
 * under that root. The server helpers instead return relative folder paths keyed by the user id
 * from UserInfor.
 */
package com.hp.config;

import android.content.Context;
import android.os.Environment;

import com.hp.log.MyLog;

import java.io.File;

/**
 * 获取应用文件保存路径，可以保存在内存和外存
 */
public class AppSavePath {
	private static String tag="SavePath";
	
	/**
	 * 获取文件存储路径：SD卡可用时为SD卡根目录，否则为应用的内部文件目录
	 * @param context
	 * @return
	 */
	public static String getFileSavePath(Context context) {
		String sd=Environment.getExternalStorageState();
		MyLog.e(tag, "sd卡："+sd);
		String path;
		// Only MEDIA_MOUNTED counts as usable. A card mounted read-only reports a different state,
		// so it falls back to internal storage.
		if(!sd.equals(Environment.MEDIA_MOUNTED)) {
			//SD卡不可用
			MyLog.e(tag, "sd卡不可用，保存内存路径："+context.getApplicationContext().getFilesDir());
			// The application context is used, so the result does not depend on which activity or
			// service passed its context.
			path=context.getApplicationContext().getFilesDir().getPath();
		}
		else {
			//SD卡可用
			MyLog.e(tag, "sd卡可用，保存sd卡路径："+Environment.getExternalStorageDirectory().toString());
			path=Environment.getExternalStorageDirectory().toString();
		}
		
		return path;
	}

	/**
	 * 语音保存路径
	 * @param context
	 * @return
	 */
	public static String getVoiceSavePath(Context context) {
		// The storage root is checked again on every call. If the card state changes, two calls
		// can give different roots, for example "<external root>/SunShineDoctorApp/chat/voice/"
		// and then "<files dir>/SunShineDoctorApp/chat/voice/".
		return getFileSavePath(context)+"/SunShineDoctorApp/chat/voice/";
	}
	
	/**
	 * 图片保存路径
	 * @param context
	 * @return
	 */
	public static String getImageSavePath(Context context) {
		// Like every local helper here, this ends with "/", so callers can append a file name
		// directly.
		return getFileSavePath(context)+"/SunShineDoctorApp/chat/image/";
	}
	
	/**
	 * 临时压缩图片保存路径
	 * @param context
	 * @return
	 */
	public static String getTempImageSavePath(Context context) {
		return getFileSavePath(context)+"/SunShineDoctorApp/tempImage/";
	}
	
	/**
	 * 病历保存路径
	 * @param context
	 * @return
	 */
	public static String getMedicalSavePath(Context context) {
		return getFileSavePath(context)+"/SunShineDoctorApp/medical/";
	}
	
	/**
	 * 应用根目录保存路径
	 * @param context
	 * @return
	 */
	public static String getAppSavePath(Context context) {
		return getFileSavePath(context)+"/SunShineDoctorApp/";
	}
	
	/**
	 * 服务器头像文件夹
	 * @return
	 */
	public static String getServerHeadFile(Context context) {
		// This path is relative to a server root, not to local storage. With "/" as the separator,
		// a user id of 42 gives "/42/head/".
		String serverFile=File.separator+UserInfor.getUserId(context)+File.separator+"head"+File.separator;
		return serverFile;
	}
	
	/**
	 * 服务器病历文件夹
	 * @return
	 */	
	public static String getServerMedicalFile(Context context) {
		String serverFile=File.separator+UserInfor.getUserId(context)+File.separator+"medical"+File.separator;
		return serverFile;
	}
	
	/**
	 * 服务器广告图片文件夹
	 * @return
	 */	
	public static String getServerBannerFile(Context context) {
		String serverFile=File.separator+UserInfor.getUserId(context)+File.separator+"banner"+File.separator;
		return serverFile;
	}
	
	/**
	 * 服务器聊天图片文件夹
	 * @return
	 */
	public static String getServerChatFile(Context context) {
		String serverFile=File.separator+UserInfor.getUserId(context)+File.separator+"chat"+File.separator;
		return serverFile;
	}
}

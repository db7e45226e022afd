package com.hp.utils;

import com.hp.log.MyLog;

/**
 * 文件处理类
 *
 */
public class FileUtils {
	
	private static String tag = "FileUtils";
	
	/**
	 * 获取文件名
	 * @param urlOrPath
	 * @return
	 */
	public static String getFileName(String urlOrPath){
		MyLog.e(tag, "urlOrPath: " + urlOrPath);
		// Keeps the text after the last "/", e.g. "a/b/img.jpeg" gives "img.jpeg". A path that
		// ends with "/" is returned unchanged.
		int fileLastName_start = urlOrPath.lastIndexOf("/") + 1;
		int fileLastName_end = urlOrPath.length();
		if (fileLastName_start < fileLastName_end) {
			try{
				String fileName = urlOrPath.substring(
						urlOrPath.lastIndexOf("/") + 1,
						fileLastName_end);
				MyLog.e(tag, "fileName: " + fileName);
				urlOrPath = fileName;
			}catch(Exception e){
				
			}
		}
	    return urlOrPath;
	}
	
	
}

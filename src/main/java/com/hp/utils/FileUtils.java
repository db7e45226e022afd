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
		// Keeps the text after the last "/" up to three characters past the last ".", e.g.
		// "a/b/img.jpeg" gives "img.jpe".
		int fileLastName_start = urlOrPath.lastIndexOf("/") + 1;
		int fileLastName_end = urlOrPath.lastIndexOf(".") + 4;
		if (fileLastName_start < fileLastName_end) {
			// If fewer than three characters follow the last ".", substring throws and the input
			// is returned unchanged.
			try{
				String fileName = urlOrPath.substring(
						urlOrPath.lastIndexOf("/") + 1,
						urlOrPath.lastIndexOf(".") + 4);
				MyLog.e(tag, "fileName: " + fileName);
				urlOrPath = fileName;
			}catch(Exception e){
				
			}
		}
	    return urlOrPath;
	}
	
	
}

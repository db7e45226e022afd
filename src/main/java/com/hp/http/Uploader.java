/*
 * Uploads a local file as a multipart form with policy and signature fields to a form-upload
 * address. The address is read from a system property and has a built-in fallback. myUploadFile
 * runs upload on a new thread and sends the parsed JSON reply to the handler as okWhat. Any
 * exception or empty error stream sends failWhat with a null obj instead. The handler receives
 * these messages on its own looper.
 */
package com.hp.http;

import android.content.Context;
import android.os.Handler;

import com.hp.log.MyLog;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import org.json.JSONObject;

/**
 * 向云存储表单上传文件（multipart/form-data：policy、signature、file）
 */
public class Uploader {
	private static String tag = "Uploader";

	/** 云存储表单上传地址 */
	public static String uploadUrl = System.getProperty("sunshine.upload", "http://v0.api.upyun.com/xh-01");

	/**
	 * 在子线程上传，云存储返回的JSONObject（code、url）以okWhat发给handler，没有返回时发送failWhat
	 *
	 * @param filePath 本地文件全路径
	 * @param picName 上传的文件名
	 */
	public static void myUploadFile(Context context, final String policy, final String signature,
			final String filePath, final String picName, final Handler handler,
			final int okWhat, final int failWhat) {
		new Thread() {
			public void run() {
				JSONObject response = null;
				try {
					response = upload(policy, signature, filePath, picName);
				} catch (Exception e) {
					MyLog.e(tag, "上传失败 " + e);
				}
				// Error-status bodies are parsed too, so okWhat can carry a reply that reports a
				// failure; callers must check its code.
				if (response != null) {
					handler.sendMessage(handler.obtainMessage(okWhat, response));
				} else {
					handler.sendMessage(handler.obtainMessage(failWhat, null));
				}
			}
		}.start();
	}

	private static JSONObject upload(String policy, String signature, String filePath, String picName)
			throws Exception {
		// The timestamp makes the boundary unlikely to occur in the file bytes; each part starts
		// with -- plus the boundary and CRLF, and the body ends with -- boundary --.
		String boundary = "----SunshineBoundary" + System.currentTimeMillis();
		String end = "\r\n";
		HttpURLConnection conn = (HttpURLConnection) new URL(uploadUrl).openConnection();
		conn.setDoOutput(true);
		conn.setUseCaches(false);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);

		DataOutputStream out = new DataOutputStream(conn.getOutputStream());
		out.write(("--" + boundary + end
				+ "Content-Disposition: form-data; name=\"policy\"" + end + end
				+ policy + end).getBytes("UTF-8"));
		out.write(("--" + boundary + end
				+ "Content-Disposition: form-data; name=\"signature\"" + end + end
				+ signature + end).getBytes("UTF-8"));
		// The type is guessed from the name's extension, e.g. a.png gives image/png; unknown
		// extensions fall back to octet-stream.
		String type = URLConnection.guessContentTypeFromName(picName);
		if (type == null) {
			type = "application/octet-stream";
		}
		out.write(("--" + boundary + end
				+ "Content-Disposition: form-data; name=\"file\"; filename=\"" + picName + "\"" + end
				+ "Content-Type: " + type + end + end).getBytes("UTF-8"));
		FileInputStream in = new FileInputStream(new File(filePath));
		byte[] buffer = new byte[8192];
		int len;
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
		in.close();
		// The leading CRLF belongs to the closing delimiter, not to the file, so the stored file
		// keeps its exact bytes.
		out.write((end + "--" + boundary + "--" + end).getBytes("UTF-8"));
		out.flush();
		out.close();

		int status = conn.getResponseCode();
		MyLog.e(tag, "上传返回状态 " + status);
		// 签名错误等情况云存储也会返回JSON说明
		InputStream is = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
		// getErrorStream can return null when an error reply has no body; that ends as failWhat.
		if (is == null) {
			return null;
		}
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		while ((len = is.read(buffer)) != -1) {
			bos.write(buffer, 0, len);
		}
		is.close();
		conn.disconnect();
		// A body that is not JSON throws JSONException, which myUploadFile also turns into
		// failWhat.
		return new JSONObject(bos.toString("UTF-8"));
	}
}

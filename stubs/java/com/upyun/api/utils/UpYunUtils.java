/*
 * Stand-in for the UpYun SDK's com.upyun.api.utils.UpYunUtils (cloud store form upload): makes
 * the upload policy (Base64 of a JSON naming bucket, save-key and expiry) and its signature (MD5
 * hex of the text given).
 */
package com.upyun.api.utils;

import android.util.Base64;

import java.security.MessageDigest;

import org.json.JSONException;
import org.json.JSONObject;

public class UpYunUtils {

	/** How long a policy stays valid, in seconds: one day. */
	public static final long EXPIRATION = 24 * 60 * 60;

	/**
	 * @param saveKey where the store saves the file
	 * @param expiration seconds from now until the policy expires
	 * @param bucket the store's bucket
	 */
	public static String makePolicy(String saveKey, long expiration, String bucket)
			throws UpYunException {
		try {
			JSONObject json = new JSONObject();
			json.put("bucket", bucket);
			json.put("save-key", saveKey);
			json.put("expiration", System.currentTimeMillis() / 1000 + expiration);
			return Base64.encodeToString(json.toString().getBytes("UTF-8"), Base64.NO_WRAP);
		} catch (JSONException e) {
			throw new UpYunException(e.getMessage());
		} catch (java.io.UnsupportedEncodingException e) {
			throw new UpYunException(e.getMessage());
		}
	}

	/** Lower-case hex MD5 of text. */
	public static String signature(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}

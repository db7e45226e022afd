/*
 * Hashes the UTF-8 bytes of text into a 32-character lowercase hex MD5 digest, and rethrows a
 * missing algorithm or charset as an unchecked exception.
 */
package com.hp.common;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 密码MD5加密，服务器保存和比对的都是加密后的值
 */
public class MD5PasswordMgr {

	/**
	 * @param text 明文
	 * @return 32位小写十六进制MD5值
	 */
	public static String MD5(String text) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] digest = md.digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff widens the byte to an int in 0..255, so -1 prints as ff and 10
				// as 0a.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		} catch (java.io.UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}
}

package com.hp.utils;

import java.util.regex.Pattern;

/**
 * 手机号码检查
 */
public class PhoneNumberUtils {

	/** 大陆手机号：1开头，第二位3-9，共11位 */
	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

	/**
	 * 是否为合法的手机号码
	 * @param number
	 * @return
	 */
	public static boolean checkMobileNumber(String number) {
		if (number == null) {
			return false;
		}
		return MOBILE.matcher(number).matches();
	}
}

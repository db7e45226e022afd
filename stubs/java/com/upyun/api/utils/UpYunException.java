/*
 * Stand-in for the UpYun SDK's com.upyun.api.utils.UpYunException (cloud store form upload):
 * a failure while preparing an upload.
 */
package com.upyun.api.utils;

public class UpYunException extends Exception {
	private static final long serialVersionUID = 1L;

	public UpYunException(String message) {
		super(message);
	}
}

/*
 * Stand-in for ShareSDK's cn.sharesdk.framework.Platform (social share and sign-in service).
 * There is no sign-in service here: a platform is never authorized, and asking for the user's
 * data reports an error to the listener.
 */
package cn.sharesdk.framework;

public class Platform {
	private PlatformActionListener listener;
	private Db db = new Db();

	/** Whether the platform is authorized: never, without a sign-in service. */
	public boolean isValid() {
		return false;
	}

	public Db getDb() {
		return db;
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	/** Single sign-on through the platform's app on or off: nothing to set here. */
	public void SSOSetting(boolean disabled) {
	}

	/** Asks for the user's data: reported to the listener as an error (action 1). */
	public void showUser(String account) {
		if (listener != null) {
			listener.onError(this, 1, new UnsupportedOperationException("没有第三方登录服务"));
		}
	}

	/** The platform's stored authorization: empty. */
	public static class Db {
		public String getUserId() {
			return null;
		}
	}
}

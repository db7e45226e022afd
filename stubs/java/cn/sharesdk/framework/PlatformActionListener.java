/*
 * Stand-in for ShareSDK's cn.sharesdk.framework.PlatformActionListener (social share and
 * sign-in service): the callback of a Platform action.
 */
package cn.sharesdk.framework;

import java.util.HashMap;

public interface PlatformActionListener {

	void onError(Platform platform, int action, Throwable throwable);

	void onComplete(Platform platform, int action, HashMap<String, Object> res);

	void onCancel(Platform platform, int action);
}

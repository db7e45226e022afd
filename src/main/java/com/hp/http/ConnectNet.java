/*
 * Sends form-encoded requests through the shared Volley queue and turns each JSON reply into a
 * Handler message. accessNetwork copies the caller's params, adds the user id and token when they
 * are absent, and tags the request with its url so cancelRequest can drop it. When a reply
 * arrives, the code field picks okWhat or failWhat. Volley calls both listeners on the main
 * thread, so the toast and the handler sends happen there.
 */
package com.hp.http;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.hp.config.UserInfor;
import com.hp.log.MyLog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 访问服务器接口：表单参数请求，返回 {"code":int,"msg":...,"data":...}
 * code为0时发送okWhat（obj为返回的JSONObject）；其他code提示原因并发送failWhat
 * （arg1为code，obj为返回的JSONObject）；没有返回时发送failWhat（obj为null）
 */
public class ConnectNet {
	private String tag = "ConnectNet";
	private Context context;

	public ConnectNet(Context context) {
		this.context = context;
	}

	/**
	 * @param method 请求方式，1为POST（Request.Method）
	 * @param url 接口地址，同时作为请求的标记
	 * @param params 参数，未设置user_id、token时自动加入当前用户的
	 */
	public void accessNetwork(int method, final String url, Map<String, String> params,
			final Handler handler, final int okWhat, final int failWhat) {
		// Copying keeps the caller's map unchanged by the added keys; a null params map throws
		// here.
		final Map<String, String> allParams = new HashMap<String, String>(params);
		// A user id or token the caller supplies wins over the stored one.
		if (!allParams.containsKey(UserInfor.USER_ID)) {
			allParams.put(UserInfor.USER_ID, UserInfor.getUserId(context));
		}
		if (!allParams.containsKey(UserInfor.TOKEN)) {
			allParams.put(UserInfor.TOKEN, UserInfor.getToken(context));
		}
		MyLog.e(tag, "url  " + url);

		StringRequest request = new StringRequest(method, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						JSONObject jsonObject;
						int code;
						try {
							jsonObject = new JSONObject(response);
							code = jsonObject.getInt("code");
							MyLog.e(tag, "code  " + code + "  " + url);
						} catch (JSONException e) {
							// An unparsable body or a missing integer code is treated like a
							// network error with a null obj, so handlers must null-check obj on
							// failWhat.
							e.printStackTrace();
							handler.sendMessage(handler.obtainMessage(failWhat, null));
							return;
						}
						if (code == UserInfor.RESULT_SUCESS) {
							handler.sendMessage(handler.obtainMessage(okWhat, jsonObject));
						} else {
							Toast.makeText(context, UserInfor.getResult(code), Toast.LENGTH_SHORT).show();
							Message msg = handler.obtainMessage(failWhat, jsonObject);
							// arg1 carries the server code, so a handler can tell a server
							// rejection from a network failure, whose arg1 stays 0.
							msg.arg1 = code;
							handler.sendMessage(msg);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						MyLog.e(tag, "onErrorResponse  " + url + "  " + error);
						handler.sendMessage(handler.obtainMessage(failWhat, null));
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				// Volley reads this map only when it builds a body, as for POST; for GET the
				// params are not sent.
				return allParams;
			}
		};
		// Because the tag is the url, cancelRequest cancels every pending request to that url,
		// including ones made by other callers.
		request.setTag(url);
		VolleyTool.getInstance(context).getmRequestQueue().add(request);
	}

	/**
	 * 取消标记为url的请求
	 */
	public void cancelRequest(final String url) {
		MyLog.e(tag, "cancelRequest  " + url);
		VolleyTool.getInstance(context).getmRequestQueue().cancelAll(new RequestQueue.RequestFilter() {
			@Override
			public boolean apply(Request<?> request) {
				// A null url matches nothing, so no request is cancelled.
				return url != null && url.equals(request.getTag());
			}
		});
	}
}

/*
 * Runs one prepared HTTP POST on a background thread and passes the result, through an Android
 * Handler, back to the thread that created this object. There the JSON body is checked and the
 * caller's onDataRequestCallBack reports success or failure. Cookies live in one static list
 * shared by every instance. They are copied into each new client before a request and replaced by
 * that client's cookies afterwards, so session cookies carry over from one request to the next.
 */
package com.data.service;

import android.os.Handler;
import android.os.Message;

import com.melvitix.data.CommonDataManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;
import org.json.JSONTokener;

public class DataRequest {

	private static final int MSG_CONNECT_FAILED = 1;
	private static final int MSG_HTTP_SUCCESS = 2;
	private static final int MSG_HTTP_FAILED = 3;
	
	
	private static List<Cookie> sharedCookie = new ArrayList<Cookie>();
	
	public static byte[] cookieLock = new byte[1];
	
	private onDataRequestCallBack callback;
	
	private boolean isRefresh;

	/**
	 * Sets the fields the handler reads later, then returns at once; isRefresh is passed back
	 * unchanged in every callback.
	 */
	public void startLoadRequest(onDataRequestCallBack callback , boolean isRefresh , final HttpPost post) {

		this.callback = callback;
		this.isRefresh = isRefresh;
		
		new Thread() {
			@Override
			public void run() {
				
				DefaultHttpClient client;
				try {
					client = new DefaultHttpClient();
					List<Cookie> cookies = DataRequest.getSharedCookie();
					if (cookies != null) {
						for (Cookie cookie : cookies) {
							client.getCookieStore().addCookie(cookie);
						}
					}
					
					HttpResponse response = client.execute(post);
					// Replaces the shared list with every cookie this client now holds, including
					// any set by this response, before the status code is checked.
					DataRequest.setSharedCookie(client.getCookieStore()
							.getCookies());
					if (response.getStatusLine().getStatusCode() == 200) {
						String result = EntityUtils.toString(response
								.getEntity());
						Message msg = new Message();
						msg.what = MSG_HTTP_SUCCESS;
						msg.obj = result;
						handler.sendMessage(msg);
					} else {
						Message msg = new Message();
						msg.what = MSG_HTTP_FAILED;
						msg.obj = response.getStatusLine().getStatusCode();
						handler.sendMessage(msg);
					}
				} catch (IOException e) {
					handler.sendEmptyMessage(MSG_CONNECT_FAILED);
					e.printStackTrace();
				}

			}
		}.start();
	}

	/**
	 * A Handler built with no Looper argument binds to the Looper of the thread that constructs
	 * this DataRequest, so that thread must have one, and every callback runs on it.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_CONNECT_FAILED:

				callback.onRequestFailed(isRefresh, 0 , 0, "无法连接服务器");
				break;
			case MSG_HTTP_SUCCESS:
				try {
					String json = (String) msg.obj;
					JSONTokener parser = new JSONTokener(json);
					JSONObject jobj = (JSONObject) parser.nextValue();
					int code = 0;
					String error = JSONUtil.getString(jobj, "error");
					if (error != null) {
						code = Integer.valueOf(error);
					}
					
					// A missing "error" field leaves code at 0, which counts as success; e.g.
					// {"error":"-100","msg":"m"} logs out and calls onRequestFailed(isRefresh,
					// 200, -100, "m").
					if (code == 0 || code == 100 || code == 1) {
						callback.onRequestSucceed(isRefresh, jobj);
					} else {

						if (code == -100) {
							CommonDataManager.getInstance().logout();
						}
						String message = JSONUtil.getString(jobj, "msg");
						callback.onRequestFailed(isRefresh, 200, code, message);
					}
				} catch (Exception ex) {
					ex.printStackTrace();
					callback.onRequestFailed(isRefresh, 200, 1, "服务器数据异常");
				}
				break;

			case MSG_HTTP_FAILED:
				callback.onRequestFailed(isRefresh, (Integer) msg.obj, 0, "无法连接服务器");
			default:
				break;
			}
		}
	};

	public static List<Cookie> getSharedCookie() {
		synchronized (cookieLock) {
			// Returns a copy taken under the lock, so the caller can iterate it while another
			// thread replaces the shared list.
			return new ArrayList<Cookie>(sharedCookie);
		}

	}


	
	public static void setSharedCookie(List<Cookie> sharedCookie) {
		synchronized (cookieLock) {
			DataRequest.sharedCookie.clear();
			DataRequest.sharedCookie.addAll(sharedCookie);
		}
	}
	
	public interface onDataRequestCallBack {

		void onRequestSucceed(boolean isRefresh, JSONObject jobj);

		void onRequestFailed(boolean isRefresh,int httpCode, int errorCode,
				String error_description);
	}
}

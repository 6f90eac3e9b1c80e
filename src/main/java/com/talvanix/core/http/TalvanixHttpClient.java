/*
 * Wraps one static AsyncHttpClient that every caller shares. Because of that, headers added here
 * and cancelAll apply to every request made through these methods.
 */
package com.talvanix.core.http;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

/**
 * 全局共享的一个 AsyncHttpClient，header 对之后所有请求生效
 */
public class TalvanixHttpClient {

	private static final AsyncHttpClient client = new AsyncHttpClient();

	private TalvanixHttpClient() {
	}

	/**
	 * 同名 header 以最后一次设置为准
	 */
	public static void addHeader(String header, String value) {
		client.addHeader(header, value);
	}

	/**
	 * url 已经带上了参数部分（见 BaseHttpProcessor.getRequestUrl），这里不再追加 params
	 */
	public static void get(Context context, String url, RequestParams params,
			AsyncHttpResponseHandler responseHandler) {
		client.get(context, url, null, responseHandler);
	}

	public static void post(Context context, String url, RequestParams params,
			AsyncHttpResponseHandler responseHandler) {
		client.post(context, url, params, responseHandler);
	}

	public static void cancelAll() {
		// Passing true asks the library to interrupt requests that are already running, not only
		// the ones still queued.
		client.cancelAllRequests(true);
	}
}

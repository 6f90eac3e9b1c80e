/*
 * Base for ERP HTTP requests. It sends the stored auth ticket and the app version as headers, and
 * when no ticket is stored it first obtains one through AuthorizeProcessor, then runs the request.
 * Replies are parsed as an envelope of errno, error and data. Only errno 0 passes the data string
 * to the subclass's dealResult, while the whole body stays available through getJsonString.
 * Subclasses supply method, host, path and dealResult.
 */
package com.lornedor.erp.http;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.lornedor.erp.config.ErpConfig;
import com.lornedor.erp.model.CommonResult;
import com.lornedor.erp.utils.SharePrefs;
import com.lornedor.erp.utils.VersionUtils;
import com.talvanix.core.app.BaseApplication;
import com.talvanix.core.http.AuthorizeProcessor;
import com.talvanix.core.http.BaseHttpProcessor;
import com.talvanix.core.http.JsonUtils;

import org.json.JSONObject;

public abstract class ErpProcessor<T> extends BaseHttpProcessor<T> {

	private final String TAG = "ErpProcessor";

	public static final String BASE_URL = BaseApplication.BASE_URL;
	public static final String API2_URL = BaseApplication.API2_URL;
	public static final String API3_URL = BaseApplication.API3_URL;

	private CommonResult result;
	private final Context context;
	private SharePrefs prefs;
	private String jsonString;

	public String getJsonString() {
		return jsonString;
	}

	public void setJsonString(String jsonString) {
		this.jsonString = jsonString;
	}

	public ErpProcessor(Context context) {
		super(context);
		this.context = context;
		this.prefs = new SharePrefs(context);
		// The ticket is read at construction and may be empty; in that case execute authorizes,
		// and the success callback adds the new ticket header.
		addHeader(ErpConfig.AUTHORIZE_WDCLI, prefs.getString(ErpConfig.AUTHORIZE_WDCLI, ""));
		addHeader("VERSION", VersionUtils.getCurrentVersion(context));
	}

	/**
	 * 获取上下文
	 * 
	 * @return
	 */
	public Context getContext() {
		return context;
	}

	/**
	 * 获取配置参数
	 * 
	 * @return
	 */
	public SharePrefs getPrefs() {
		return prefs;
	}

	@Override
	public void execute() {
		String wdcli = prefs.getString(ErpConfig.AUTHORIZE_WDCLI, "");
		// An empty stored ticket sends authorization first; otherwise the request runs at once.
		if (TextUtils.isEmpty(wdcli)) {
			authorize();
		} else {
			super.execute();
		}
	}

	@Override
	protected T createFrom(byte[] data) throws Exception {
		String jsonString = new String(data, "utf-8");
		// Stored before parsing, so subclasses can map the full body and not just data.
		setJsonString(jsonString);
		result = new CommonResult();
		JSONObject json = new JSONObject(jsonString);
		// getInt throws when errno is missing or not numeric, which fails the whole parse.
		result.errno = json.getInt("errno");
		result.error = JsonUtils.getSafeString(json, "error");
		// Example: a body with errno 3 returns null without calling dealResult; getErrno then
		// gives 3 and getError the server message.
		if (result.errno == 0) {
			result.data = JsonUtils.getSafeString(json, "data");
			return dealResult(result.data);
		} else {
			return null;
		}
	}

	/**
	 * Until a reply is parsed, or when a subclass overrides createFrom, these accessors return 0
	 * or an empty string.
	 */
	public int getErrno() {
		return result != null ? result.errno : 0;
	}

	public String getError() {
		return result != null ? result.error : "";
	}

	public String getData() {
		return result != null ? result.data : "";
	}

	public CommonResult getResult() {
		return result;
	}

	/**
	 * 授权码auth处理器
	 */
	private void authorize() {
		AuthorizeProcessor authProcessor = new AuthorizeProcessor(getContext());
		authProcessor.setOnResponseListener(new ResponseListener<AuthorizeProcessor.Authorize>() {

			@Override
			public void onResponseSuccess(AuthorizeProcessor.Authorize data) {
				// Only a non-empty ticket is saved and sent; otherwise the header from
				// construction stays.
				if (data != null && !TextUtils.isEmpty(data.ticket)) {
					getPrefs().setString(ErpConfig.AUTHORIZE_WDCLI, data.ticket);
					Log.i(TAG, "authorize success");
					addHeader(ErpConfig.AUTHORIZE_WDCLI, data.ticket);
				}
				// The original request is sent on both paths, after a successful or a failed
				// authorization.
				ErpProcessor.super.execute();
			}

			@Override
			public void onResponseError(int statusCode, Throwable error) {
				ErpProcessor.super.execute();
			}

		});
		authProcessor.execute();
	}

	/**
	 * 解析json数据
	 * 
	 * @param jsonString
	 * @return
	 * @throws Exception
	 */
	public abstract T dealResult(String jsonString) throws Exception;

}

/*
 * Queries the version endpoint on the API2 host for this app's package and turns the reply into a
 * VersionInfo. It overrides createFrom, so the reply is read as one flat JSON object without
 * ErpProcessor's errno/data envelope. The base result is never set, so getErrno reports 0 and
 * getError an empty string for this request.
 */
package com.lornedor.erp.http;

import android.content.Context;

import com.talvanix.core.http.JsonUtils;
import com.talvanix.core.http.Method;

import org.json.JSONObject;

public class CheckVersionProcessor extends ErpProcessor<CheckVersionProcessor.VersionInfo> {

	public CheckVersionProcessor(Context context) {
		super(context);
		addParam("app", "com.lornedor.erp");
	}

	@Override
	public int getMethod() {
		return Method.GET;
	}

	@Override
	public String getHost() {
		return API2_URL;
	}

	@Override
	public String getPath() {
		return "/app/version";
	}

	@Override
	protected VersionInfo createFrom(byte[] data) throws Exception {
		// The body is decoded as UTF-8; text that is not a JSON object makes the JSONObject
		// constructor throw out of this method.
		String json = new String(data, "utf-8");
		VersionInfo model = new VersionInfo();
		JSONObject jsonObject = new JSONObject(json);
		model.publish = JsonUtils.getSafeString(jsonObject, "publish");
		model.version = JsonUtils.getSafeString(jsonObject, "version");
		model.description = JsonUtils.getSafeString(jsonObject, "description");
		model.device = JsonUtils.getSafeString(jsonObject, "device");
		model.download = JsonUtils.getSafeString(jsonObject, "download");
		model.status = JsonUtils.getSafeString(jsonObject, "status");
		return model;
	}

	@Override
	public VersionInfo dealResult(String jsonString) throws Exception {
		// Not reached from this class's createFrom, which builds the VersionInfo itself.
		return null;
	}

	public static class VersionInfo {
		public String publish;// 更新日期
		public String version;// 版本号
		public String description;// 更新描述
		public String device;// 所需设备
		public String download;// 下载地址
		public String status;// 状态
	}

}

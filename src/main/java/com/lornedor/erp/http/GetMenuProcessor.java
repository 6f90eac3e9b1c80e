/*
 * Fetches the user's ERP menu and returns only its report_url value, ignoring every other key in
 * data. Empty data returns null, and malformed data throws from the JSONObject constructor.
 */
package com.lornedor.erp.http;

import android.content.Context;
import android.text.TextUtils;

import com.talvanix.core.http.JsonUtils;
import com.talvanix.core.http.Method;

import org.json.JSONObject;

/**
 * 查询ERP菜单
 */
public class GetMenuProcessor extends ErpProcessor<String> {

	public GetMenuProcessor(Context context) {
		super(context);
	}

	@Override
	public int getMethod() {
		return Method.GET;
	}

	@Override
	public String getHost() {
		return BASE_URL;
	}

	@Override
	public String getPath() {
		return "/menu/usermenu";
	}

	@Override
	public String dealResult(String jsonString) throws Exception {
		if (TextUtils.isEmpty(jsonString)) {
			return null;
		}
		JSONObject json = new JSONObject(jsonString);
		return JsonUtils.getSafeString(json, "report_url");
	}

}

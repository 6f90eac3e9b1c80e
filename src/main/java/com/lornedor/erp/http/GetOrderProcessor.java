/*
 * Requests report data of a given type, branch and year and maps the reply to a PieInfo.
 */
package com.lornedor.erp.http;

import android.content.Context;
import android.text.TextUtils;

import com.lornedor.erp.model.PieInfo;
import com.talvanix.core.http.Method;
import com.talvanix.core.utils.AppUtils;

public class GetOrderProcessor extends ErpProcessor<PieInfo> {

	public GetOrderProcessor(Context context, String type, String branch, String year) {
		super(context);
		addParam("type", type);
		addParam("branch", branch);
		addParam("year", year);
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
		return "/report/data";
	}

	@Override
	public PieInfo dealResult(String jsonString) throws Exception {
		// This parses the whole response body from getJsonString, not the data string passed in,
		// so PieInfo is mapped from the full envelope.
		String json = getJsonString();
		return TextUtils.isEmpty(json) ? null : AppUtils.toObject(json, PieInfo.class);
	}

}

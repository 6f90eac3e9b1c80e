/*
 * Requests report data of a caller-chosen type for one branch and year. AppUtils.toObject maps the
 * data string onto CustomConsultResult, which holds labels and one FormContent. Empty data gives
 * null.
 */
package com.lornedor.erp.http;

import android.content.Context;
import android.text.TextUtils;

import com.lornedor.erp.model.FormContent;
import com.talvanix.core.http.Method;
import com.talvanix.core.utils.AppUtils;

import java.util.List;

public class GetCustomConsultProcessor extends ErpProcessor<GetCustomConsultProcessor.CustomConsultResult> {

	public GetCustomConsultProcessor(Context context, String type, String branch, int year) {
		super(context);
		addParam("type", type);
		addParam("branch", branch);
		// The year is sent as an int, whereas GetOrderProcessor sends it as a string.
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
	public CustomConsultResult dealResult(String jsonString) throws Exception {
		return TextUtils.isEmpty(jsonString) ? null : AppUtils.toObject(jsonString, CustomConsultResult.class);
	}

	public static class CustomConsultResult {
		public List<String> label;
		public FormContent data;
	}

}

/*
 * Requests the organorder report for one branch and year from the shared report endpoint. The data
 * string is mapped to labels plus four FormContent sections: personal, card, classes and room.
 * Empty data gives null.
 */
package com.lornedor.erp.http;

import android.content.Context;
import android.text.TextUtils;

import com.lornedor.erp.model.FormContent;
import com.talvanix.core.http.Method;
import com.talvanix.core.utils.AppUtils;

import java.util.List;

public class GetCustomOrderProcessor extends ErpProcessor<GetCustomOrderProcessor.CustomOrderResult> {

	public GetCustomOrderProcessor(Context context, String branch, int year) {
		super(context);
		addParam("type", "organorder");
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
	public CustomOrderResult dealResult(String jsonString) throws Exception {
		return TextUtils.isEmpty(jsonString) ? null : AppUtils.toObject(jsonString, CustomOrderResult.class);
	}

	public static class CustomOrderResult {
		public List<String> label;
		public CustomOrderData data;

		/**
		 * Declared as an inner, non-static class, so each instance belongs to an enclosing
		 * CustomOrderResult.
		 */
		public class CustomOrderData {
			public FormContent personal;
			public FormContent card;
			public FormContent classes;
			public FormContent room;
		}

	}

}

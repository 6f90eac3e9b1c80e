/*
 * Requests the financialflow report with subtype organrunaccount for a branch and year. The data
 * is mapped to labels plus an in series and an out series, each with a title, an RGB colour and a
 * list of float values.
 */
package com.lornedor.erp.http;

import android.content.Context;
import android.text.TextUtils;

import com.lornedor.erp.model.FormContent;
import com.talvanix.core.http.Method;
import com.talvanix.core.utils.AppUtils;

import java.util.List;

public class GetOrganFlowProcessor extends ErpProcessor<GetOrganFlowProcessor.OrganFlowResult> {

	public GetOrganFlowProcessor(Context context, String branch, int year) {
		super(context);
		addParam("type", "financialflow");
		addParam("subtype", "organrunaccount");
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
	public OrganFlowResult dealResult(String jsonString) throws Exception {
		// Empty data returns null instead of an empty result.
		return TextUtils.isEmpty(jsonString) ? null : AppUtils.toObject(jsonString, OrganFlowResult.class);
	}

	public static class OrganFlowResult {
		public List<String> label;
		public OrganFlowData data;

		/**
		 * Both nested types are inner, non-static classes, so their instances belong to an
		 * enclosing OrganFlowResult.
		 */
		public class OrganFlowData {
			public FlowContent in;
			public FlowContent out;
		}

		public class FlowContent {
			public String title;
			public FormContent.RGB color;
			public List<Float> value;
		}

	}

}

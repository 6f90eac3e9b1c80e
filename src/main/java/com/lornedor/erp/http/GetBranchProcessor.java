/*
 * Fetches teaching sites and maps each array element to a BranchInfo with id, name, creation year
 * and current year. The report flag adds type=report, and a non-empty reportType is passed on;
 * both are omitted otherwise. Empty data gives an immutable empty list.
 */
package com.lornedor.erp.http;

import android.content.Context;
import android.text.TextUtils;

import com.lornedor.erp.model.BranchInfo;
import com.talvanix.core.http.JsonUtils;
import com.talvanix.core.http.Method;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 查询教学点
 */
public class GetBranchProcessor extends ErpProcessor<List<BranchInfo>> {

	public GetBranchProcessor(Context context, boolean report, String reportType) {
		super(context);
		if (report) {
			addParam("type", "report");
		}
		if (!TextUtils.isEmpty(reportType)) {
			addParam("reportType", reportType);
		}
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
		return "/appapi/branch";
	}

	@Override
	public List<BranchInfo> dealResult(String jsonString) throws Exception {
		if (TextUtils.isEmpty(jsonString)) {
			return Collections.emptyList();
		}
		// Data that is not an array throws here, and the error travels out through createFrom.
		JSONArray jsonArray = new JSONArray(jsonString);
		if (jsonArray != null) {
			List<BranchInfo> list = new ArrayList<BranchInfo>();
			for (int i = 0; i < jsonArray.length(); i++) {
				BranchInfo model = new BranchInfo();
				JSONObject jobj = jsonArray.getJSONObject(i);
				model.id = JsonUtils.getSafeString(jobj, "id");
				model.name = JsonUtils.getSafeString(jobj, "name");
				// Both years are read as ints, from the create_year and curr_year keys.
				model.createYear = JsonUtils.getSafeInt(jobj, "create_year");
				model.curYear = JsonUtils.getSafeInt(jobj, "curr_year");
				list.add(model);
			}
			return list;
		}
		return null;
	}

}

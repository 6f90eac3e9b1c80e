/*
 * Fetches region data, optionally narrowed by an area code, and maps the full reply to a
 * RegionResult.
 */
package com.lornedor.erp.http;

import android.content.Context;
import android.text.TextUtils;

import com.lornedor.erp.model.RegionInfo;
import com.talvanix.core.http.Method;
import com.talvanix.core.utils.AppUtils;

import java.util.List;

/**
 * 获取地区信息
 *
 */
public class GetRegionInfoListProcessor extends ErpProcessor<GetRegionInfoListProcessor.RegionResult> {

	public GetRegionInfoListProcessor(Context context, String areacode) {
		super(context);
		// An empty or null areacode sends no parameter at all.
		if (!TextUtils.isEmpty(areacode)) {
			addParam("areacode", areacode);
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
		return "/data/getregion";
	}

	@Override
	public RegionResult dealResult(String jsonString) throws Exception {
		// The whole body is mapped, so RegionResult's errno, error and data fields line up with
		// the envelope keys rather than with the data string alone.
		String json = getJsonString();
		RegionResult info = null;
		if (!TextUtils.isEmpty(json)) {
			info = AppUtils.toObject(json, RegionResult.class);
		}
		return info;
	}

	public static class RegionResult {
		public int errno;
		public String error;
		public List<RegionInfo> data;
	}
}

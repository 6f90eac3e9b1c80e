/*
 * Fetches one page of reserved lessons and maps the full reply body to a ReserveInfo.
 */
package com.lornedor.erp.http;

import android.content.Context;
import android.text.TextUtils;

import com.lornedor.erp.model.ReserveInfo;
import com.talvanix.core.http.Method;
import com.talvanix.core.utils.AppUtils;

public class GetReserveListProcessor extends ErpProcessor<ReserveInfo> {

	public GetReserveListProcessor(Context context, String page) {
		super(context);
		addParam("page", page);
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
		return "/trainattendance/reservationlesson";
	}

	@Override
	public ReserveInfo dealResult(String jsonString) throws Exception {
		// Reads the whole body from getJsonString rather than the data argument, and an empty body
		// yields null.
		String json = getJsonString();

		return TextUtils.isEmpty(json) ? null : AppUtils.toObject(json, ReserveInfo.class);
	}

}

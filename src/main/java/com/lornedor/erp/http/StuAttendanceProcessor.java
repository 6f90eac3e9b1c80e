/*
 * Marks attendance for one service id by POST to /trainattendance/studentDoAttendance. dealResult
 * builds a fresh CommonResult without reading the body, so its fields hold only what the
 * constructor sets.
 */
package com.lornedor.erp.http;

import android.content.Context;

import com.lornedor.erp.model.CommonResult;
import com.talvanix.core.http.Method;

public class StuAttendanceProcessor extends ErpProcessor<CommonResult>{

	public StuAttendanceProcessor(Context c, String service_id) {
		super(c);
		addParam("service_id", service_id);
	}

	@Override
	public int getMethod() {
		return Method.POST;
	}

	@Override
	public String getHost() {
		return BASE_URL;
	}

	@Override
	public String getPath() {
		return "/trainattendance/studentDoAttendance";
	}

	@Override
	public CommonResult dealResult(String result) throws Exception {
		return new CommonResult();
	}

}

/*
 * Posts a change to a teacher's attendance status for one service, sending the new status as
 * service_type; unlike the student variant, no item id is sent.
 */
package com.lornedor.erp.http;

import android.content.Context;

import com.lornedor.erp.model.CommonResult;
import com.talvanix.core.http.Method;

/**
 * 修改老师考勤状态
 */
public class ChangeTeaStatusProcessor extends ErpProcessor<CommonResult> {

	public ChangeTeaStatusProcessor(Context context, String serId, int type) {
		super(context);
		addParam("service_id", serId);
		addParam("service_type", type);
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
		return "/trainattendance/chgteacherstatus";
	}

	@Override
	public CommonResult dealResult(String jsonString) throws Exception {
		// Returns the envelope the base class filled before this call, so the caller reads errno
		// and error from it.
		return getResult();
	}

}

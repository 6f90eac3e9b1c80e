/*
 * Sends a POST to the train-attendance service that changes one student's attendance status. The
 * student is identified by service id and item id, and the new status goes as service_type.
 */
package com.lornedor.erp.http;

import android.content.Context;

import com.lornedor.erp.model.CommonResult;
import com.talvanix.core.http.Method;

/**
 * 修改学生考勤状态
 */
public class ChangeStuStatusProcessor extends ErpProcessor<CommonResult> {

	public ChangeStuStatusProcessor(Context context, String serId, String itemId, int type) {
		super(context);
		addParam("service_id", serId);
		addParam("service_item_id", itemId);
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
		return "/trainattendance/chgstustatus";
	}

	@Override
	public CommonResult dealResult(String jsonString) throws Exception {
		// Success carries nothing to parse, so this returns the envelope ErpProcessor.createFrom
		// stored just before calling it, which holds errno, error and data.
		return getResult();
	}

}

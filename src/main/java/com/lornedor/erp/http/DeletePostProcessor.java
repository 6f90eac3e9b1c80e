/*
 * Posts a delete request for one content job, identified by its datasId.
 */
package com.lornedor.erp.http;

import android.content.Context;

import com.lornedor.erp.model.CommonResult;
import com.talvanix.core.http.Method;

public class DeletePostProcessor extends ErpProcessor<CommonResult> {

	public DeletePostProcessor(Context context, String datasId) {
		super(context);
		addParam("datasId", datasId);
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
		return "/contentjob/deletejob";
	}

	@Override
	public CommonResult dealResult(String jsonString) throws Exception {
		// Success yields null, so the outcome is read through getErrno and getError, which the
		// base class fills before calling this.
		return null;
	}

}

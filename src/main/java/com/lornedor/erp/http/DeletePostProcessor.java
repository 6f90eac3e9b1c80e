package com.lornedor.erp.http;

import android.content.Context;

import com.lornedor.erp.model.CommonResult;

/**
 * Deletes a post by its datasId.
 */
public class DeletePostProcessor extends ErpProcessor<CommonResult> {

	public DeletePostProcessor(Context context, String datasId) {
		super(context);
		addParam("datasId", datasId);
	}

	@Override
	public int getMethod() {
		return 1;
	}

	@Override
	public String getHost() {
		return BASE_URL;
	}

	@Override
	public String getPath() {
		return "/contentjob/deletejob";
	}

	/**
	 * Always null, so errno and error carry the outcome.
	 */
	@Override
	public CommonResult dealResult(String jsonString) throws Exception {
		return null;
	}

}

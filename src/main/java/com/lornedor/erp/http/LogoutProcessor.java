/*
 * Ends the session by POST to /user/erplogout on API3_URL, the same host LoginProcessor uses, and
 * returns the base class's CommonResult without reading the body.
 */
package com.lornedor.erp.http;

import android.content.Context;

import com.lornedor.erp.model.CommonResult;
import com.talvanix.core.http.Method;

public class LogoutProcessor extends ErpProcessor<CommonResult> {

	public LogoutProcessor(Context c) {
		super(c);
	}

	@Override
	public int getMethod() {
		return Method.POST;
	}

	@Override
	public String getHost() {
		return API3_URL;
	}

	@Override
	public String getPath() {
		return "/user/erplogout";
	}

	@Override
	public CommonResult dealResult(String result) throws Exception {
		return getResult();
	}

}

/*
 * Asks the server by POST to /user/geterpcode to send a verification code to the given phone
 * number, passed as the username parameter, and returns the base class's CommonResult without
 * reading the body itself.
 */
package com.lornedor.erp.http;

import android.content.Context;

import com.lornedor.erp.model.CommonResult;
import com.talvanix.core.http.Method;

public class GetVerifyCodeProcessor extends ErpProcessor<CommonResult> {

	public GetVerifyCodeProcessor(Context context, String phone) {
		super(context);
		addParam("username", phone);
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
		return "/user/geterpcode";
	}

	@Override
	public CommonResult dealResult(String result) throws Exception {
		return getResult();
	}

}

/*
 * Posts the phone number as username, together with the entered code, to the check-code path, and
 * returns the base class's parsed common result.
 */
package com.lornedor.erp.http;

import android.content.Context;

import com.lornedor.erp.model.CommonResult;
import com.talvanix.core.http.Method;

/**
 * 校验找回密码的验证码
 */
public class CheckVerifyCodeProcessor extends ErpProcessor<CommonResult> {

	public CheckVerifyCodeProcessor(Context context, String phone, String code) {
		super(context);
		addParam("username", phone);
		addParam("code", code);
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
		return "/user/checkerpcode";
	}

	@Override
	public CommonResult dealResult(String result) throws Exception {
		// The raw response string is not read here; getResult supplies the value.
		return getResult();
	}

}

/*
 * Posts the phone number as username, the verification code and the new password to the reset
 * path, and returns the base class's common result. The username and code parameters are the same
 * ones that CheckVerifyCodeProcessor sends.
 */
package com.lornedor.erp.http;

import android.content.Context;

import com.lornedor.erp.model.CommonResult;
import com.talvanix.core.http.Method;

/**
 * 凭验证码重设密码
 */
public class ResetPwdProcessor extends ErpProcessor<CommonResult> {

	public ResetPwdProcessor(Context context, String phone, String code, String password) {
		super(context);
		addParam("username", phone);
		addParam("code", code);
		addParam("password", password);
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
		return "/user/reseterppwd";
	}

	@Override
	public CommonResult dealResult(String result) throws Exception {
		return getResult();
	}

}

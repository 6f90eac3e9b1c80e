/*
 * Logs in by POSTing username and password to /user/erplogin on API3_URL rather than BASE_URL, and
 * returns the reply's "id" field as the session token, or null for an empty body.
 */
package com.lornedor.erp.http;

import android.content.Context;
import android.text.TextUtils;

import com.talvanix.core.http.JsonUtils;
import com.talvanix.core.http.Method;

import org.json.JSONObject;

public class LoginProcessor extends ErpProcessor<String>{

	public LoginProcessor(Context c, String userName, String pwd) {
		super(c);
		addParam("username", userName);
		addParam("password", pwd);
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
		return "/user/erplogin";
	}

	@Override
	public String dealResult(String result) throws Exception {
		String token = null;
		if(!TextUtils.isEmpty(result)){
			// A non-empty body that is not a JSON object throws JSONException here rather than
			// returning null.
			JSONObject jsonObject = new JSONObject(result);
			if(jsonObject != null)
				token = JsonUtils.getSafeString(jsonObject, "id");
		}
		return token;
	}

}

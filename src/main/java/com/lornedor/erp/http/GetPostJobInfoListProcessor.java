/*
 * Requests the job options by POST to the joboption path and turns the response JSON into a single
 * PostJobInfo object.
 */
package com.lornedor.erp.http;

import android.content.Context;
import android.text.TextUtils;

import com.lornedor.erp.model.PostJobInfo;
import com.talvanix.core.http.Method;
import com.talvanix.core.utils.AppUtils;

/**
 * Sends no parameters and parses the whole body.
 */
public class GetPostJobInfoListProcessor extends ErpProcessor<PostJobInfo> {

	public GetPostJobInfoListProcessor(Context context) {
		super(context);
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
		return "/contentjob/joboption";
	}

	/**
	 * Maps the full envelope rather than data. It runs only when errno is 0.
	 */
	@Override
	public PostJobInfo dealResult(String jsonString) throws Exception {
		// Reads the body through getJsonString rather than the jsonString argument.
		String json = getJsonString();
		PostJobInfo info = null;
		// An empty body yields null rather than a parse attempt, so callers must handle a null
		// result.
		if (!TextUtils.isEmpty(json)) {
			info = AppUtils.toObject(json, PostJobInfo.class);
		}
		return info;
	}

}

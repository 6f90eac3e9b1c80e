/*
 * Fetches the "teacherattendance" report for a branch and period from /report/data and maps it
 * onto TeacherCheckingInInfo; only the type value differs from the service order request.
 */
package com.lornedor.erp.http;

import android.content.Context;
import android.text.TextUtils;

import com.lornedor.erp.model.TeacherCheckingInInfo;
import com.talvanix.core.http.Method;
import com.talvanix.core.utils.AppUtils;

public class GetTeacherCheckingInProcessor extends ErpProcessor<TeacherCheckingInInfo>{

	public GetTeacherCheckingInProcessor(Context c, String branch, String date) {
		super(c);
		addParam("type", "teacherattendance");
		addParam("branch", branch);
		addParam("year", date);
	}

	@Override
	public int getMethod() {
		return Method.GET;
	}

	@Override
	public String getHost() {
		return BASE_URL;
	}

	@Override
	public String getPath() {
		return "/report/data";
	}

	@Override
	public TeacherCheckingInInfo dealResult(String result) throws Exception {
		// The argument is replaced by getJsonString before the empty check, so emptiness is judged
		// on that text, and empty text gives null.
		result = getJsonString();
		if(!TextUtils.isEmpty(result))
			return AppUtils.toObject(result, TeacherCheckingInInfo.class);
		else
			return null;
	}

}

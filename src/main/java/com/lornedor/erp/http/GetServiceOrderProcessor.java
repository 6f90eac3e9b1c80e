/*
 * Requests the "customerorderdeal" report for one branch and period by GET to /report/data and
 * turns it into a ServiceOrderResult holding an error code, a message and one row per worker with
 * branch, name, count and sum. The type value is the same key that GetUserProcessor reads into the
 * user's report_detail permissions.
 */
package com.lornedor.erp.http;

import android.content.Context;
import android.text.TextUtils;

import com.talvanix.core.http.Method;
import com.talvanix.core.utils.AppUtils;

import java.util.List;

public class GetServiceOrderProcessor extends ErpProcessor<GetServiceOrderProcessor.ServiceOrderResult>{

	public GetServiceOrderProcessor(Context c, String branch, String date) {
		super(c);
		addParam("type", "customerorderdeal");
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
	public ServiceOrderResult dealResult(String result) throws Exception {
		ServiceOrderResult res = null;
		// The passed body only decides whether to parse at all. The text given to toObject comes
		// from getJsonString, and an empty body yields null.
		if(!TextUtils.isEmpty(result)){
			result = getJsonString();
			res = AppUtils.toObject(result, ServiceOrderResult.class);
		}
		return res;
	}
	
	public static class ServiceOrderResult{
		public int errno;
		public String error;
		public List<ServiceOrderData> data;
		
		public class ServiceOrderData{
			public String branchname;
			public String worker_id;
			public String worker_truename;
			public String COUNT;
			public String SUM;
		}
	}

}

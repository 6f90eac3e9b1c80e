/*
 * Posts to the content-job column endpoint with no parameters and maps the reply into an
 * OrganizationSelectionInfo.
 */
package com.lornedor.erp.http;

import android.content.Context;
import android.text.TextUtils;

import com.lornedor.erp.model.OrganizationSelectionInfo;
import com.talvanix.core.http.Method;
import com.talvanix.core.utils.AppUtils;

public class GetOrganizationInfoListProcessor  extends ErpProcessor<OrganizationSelectionInfo>{

	public GetOrganizationInfoListProcessor(Context context) {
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
		return "/contentjob/column";
	}

	@Override
	public OrganizationSelectionInfo dealResult(String jsonString) throws Exception {
		// Uses the full body from getJsonString rather than the data argument, so the model is
		// mapped from the whole envelope; it stays null when the body is empty.
		String json = getJsonString();
		OrganizationSelectionInfo info = null;
		if (!TextUtils.isEmpty(json)) {
			info = AppUtils.toObject(json, OrganizationSelectionInfo.class);
		}
		return info;
	}

}

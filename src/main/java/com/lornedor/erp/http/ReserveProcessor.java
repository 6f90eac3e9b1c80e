/*
 * Sends a student reservation by POST to /trainattendance/studentReserve with the customer, card,
 * item and service ids plus a type, and maps the reply onto ReserveResultInfo.
 */
package com.lornedor.erp.http;

import android.content.Context;
import android.text.TextUtils;

import com.lornedor.erp.model.ReserveResultInfo;
import com.talvanix.core.http.Method;
import com.talvanix.core.utils.AppUtils;

public class ReserveProcessor extends ErpProcessor<ReserveResultInfo>{

	public ReserveProcessor(Context c, String crm_id, String card_id, String item_id, String service_id, String type) {
		super(c);
		addParam("crm_id", crm_id);
		addParam("card_id", card_id);
		addParam("item_id", item_id);
		addParam("service_id", service_id);
		addParam("type", type);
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
		return "/trainattendance/studentReserve";
	}

	@Override
	public ReserveResultInfo dealResult(String result) throws Exception {
		// As in the teacher attendance processor, the argument is replaced by getJsonString before
		// the check, and empty text gives null.
		result = getJsonString();
		if(!TextUtils.isEmpty(result))
			return AppUtils.toObject(result, ReserveResultInfo.class);
		else
			return null;
	}

}

/*
 * Saves a job post by POST to /contentjob/savejob, sending each field of a JobPostSelectedInfo as
 * a form parameter, and reads back the job's page URL and data id as a PostResult. Unlike the
 * report processors, dealResult parses the passed body directly rather than calling getJsonString,
 * and returns null for an empty body.
 */
package com.lornedor.erp.http;

import android.content.Context;
import android.text.TextUtils;

import com.lornedor.erp.model.JobPostSelectedInfo;
import com.talvanix.core.http.Method;
import com.talvanix.core.utils.AppUtils;

public class PostJobProcessor extends ErpProcessor<PostJobProcessor.PostResult>{

	public PostJobProcessor(Context c, JobPostSelectedInfo info) {
		super(c);
		addParam("useto", info.usetoID);
		addParam("column", info.columnID);
		addParam("subject", info.subject);
		addParam("trade", info.tradeID);
		addParam("category", info.categoryID);
		addParam("positiontype", info.positiontypeID);
		addParam("jobnum", info.jobnum);
		addParam("region", info.regionID);
		addParam("positionnature", info.positionnatureID);
		addParam("workandrest", info.workandrestID);
		addParam("compensation", info.compensationID);
		addParam("insurance", info.insuranceID);
		addParam("validtime", info.validtimeID);
		addParam("genderjob", info.genderjobID);
		addParam("education", info.educationID);
		addParam("experiencejob", info.experiencejobID);
		addParam("content", info.content);
		addParam("publish_status", info.publishStatus);
		// The image, video and datasId parameters are sent only when non-empty, so a missing value
		// is left out of the request instead of sent blank; the fields above are added whatever
		// their value.
		if(!TextUtils.isEmpty(info.uploadimage))
			addParam("uploadimage", info.uploadimage);
		if(!TextUtils.isEmpty(info.uploadvideo))
			addParam("uploadvideo", info.uploadvideo);
		if(!TextUtils.isEmpty(info.datasId))
			addParam("datasId", info.datasId);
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
		return "/contentjob/savejob";
	}

	@Override
	public PostResult dealResult(String result) throws Exception {
		PostResult res = null;
		if(!TextUtils.isEmpty(result))
			res = AppUtils.toObject(result, PostResult.class);
		return res;
	}
	
	public static class PostResult{
		public String jobUrl;
		public String datasId;
	}

}

/*
 * Fetches the posted jobs by GET to /contentjob/listjob and maps each element of the top-level
 * JSON array to a JobInfo with id, title, branch name and page URL.
 */
package com.lornedor.erp.http;

import android.content.Context;
import android.text.TextUtils;

import com.lornedor.erp.model.JobInfo;
import com.talvanix.core.http.JsonUtils;
import com.talvanix.core.http.Method;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class JobListProcessor extends ErpProcessor<List<JobInfo>>{

	public JobListProcessor(Context c) {
		super(c);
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
		return "/contentjob/listjob";
	}

	@Override
	public List<JobInfo> dealResult(String result) throws Exception {
		List<JobInfo> list = null;
		// An empty body gives an immutable empty list, so callers must not add to it; a non-empty
		// body gets a new ArrayList.
		if(TextUtils.isEmpty(result)){
			list = Collections.emptyList();
		}else{
			JSONArray array = new JSONArray(result);
			if(array != null){
				list = new ArrayList<JobInfo>();
				for(int i = 0; i < array.length(); i++){
					// A body that is not a JSON array, or an element that is not an object, throws
					// JSONException out of dealResult.
					JSONObject object = array.getJSONObject(i);
					JobInfo info = new JobInfo();
					info.id = JsonUtils.getSafeString(object, "datas_id");
					info.jobName = JsonUtils.getSafeString(object, "subject");
					info.branch = JsonUtils.getSafeString(object, "branch_name");
					info.jobUrl = JsonUtils.getSafeString(object, "job_url");
					list.add(info);
				}
			}
		}
		return list;
	}

}

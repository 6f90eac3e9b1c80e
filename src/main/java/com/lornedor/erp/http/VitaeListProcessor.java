/*
 * Pages through the résumés submitted for one job by GET to /contentjob/jobuserlist, passing the
 * job's datas_id and a page number. dealResult maps each entry of the "list" array to a VitaeInfo
 * and, as a side effect, records the "pages" object in pageInfo, which getPageInfo exposes once
 * the call has run.
 */
package com.lornedor.erp.http;

import android.content.Context;
import android.text.TextUtils;

import com.lornedor.erp.model.VitaeInfo;
import com.talvanix.core.http.JsonUtils;
import com.talvanix.core.http.Method;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class VitaeListProcessor extends ErpProcessor<List<VitaeInfo>>{
	
	/**
	 * Null until a reply yields both a non-null "list" array and a non-null "pages" object; a
	 * reply lacking either keeps whatever an earlier call on this instance set.
	 */
	private PageInfo pageInfo;

	public VitaeListProcessor(Context c, String id, int page) {
		super(c);
		addParam("datas_id", id);
		addParam("page", page);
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
		return "/contentjob/jobuserlist";
	}

	@Override
	public List<VitaeInfo> dealResult(String result) throws Exception {
		List<VitaeInfo> list = null;
		// An empty body gives an immutable empty list, while a non-empty body for which
		// getSafeJsonArray yields null returns null instead.
		if(TextUtils.isEmpty(result)){
			list = Collections.emptyList();
		}else{
			JSONObject jsonObject = new JSONObject(result);
			JSONArray array = JsonUtils.getSafeJsonArray(jsonObject, "list");
			if(array != null){
				list = new ArrayList<VitaeInfo>();
				for(int i = 0; i < array.length(); i++){
					JSONObject object = array.getJSONObject(i);
					VitaeInfo info = new VitaeInfo();
					info.name = JsonUtils.getSafeString(object, "name");
					info.avatar = JsonUtils.getSafeString(object, "avatar");
					info.gender = JsonUtils.getSafeInt(object, "gender");
					info.danceTag = JsonUtils.getSafeString(object, "dance_tag");
					info.workYear = JsonUtils.getSafeString(object, "work_year");
					info.workArea = JsonUtils.getSafeString(object, "work_area");
					info.salary = JsonUtils.getSafeString(object, "expected_salary");
					info.deliveryType = JsonUtils.getSafeInt(object, "delivery_type");
					info.hasVideo = JsonUtils.getSafeInt(object, "video_flag");
					info.hasPic = JsonUtils.getSafeInt(object, "image_flag");
					info.hasInvite = JsonUtils.getSafeInt(object, "invite_flag");
					info.resumeUrl = JsonUtils.getSafeString(object, "resume_url");
					list.add(info);
				}
				// Paging is read only inside the array branch, so pageInfo always comes from the
				// same reply that produced a list.
				JSONObject obj = JsonUtils.getSafeObject(jsonObject, "pages");
				if(obj != null){
					pageInfo = new PageInfo();
					pageInfo.page = JsonUtils.getSafeInt(obj, "page");
					pageInfo.pages = JsonUtils.getSafeInt(obj, "pages");
					pageInfo.perpage = JsonUtils.getSafeInt(obj, "perpage");
				}
			}
		}
		return list;
	}

	public PageInfo getPageInfo(){
		return pageInfo;
	}
	
	/**
	 * A non-static inner class, so outside code cannot create one without a processor instance;
	 * dealResult fills it itself.
	 */
	public class PageInfo{
		public int page;
		public int pages;
		public int perpage;
	}
}

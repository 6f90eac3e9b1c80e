/*
 * Loads the students of one class item by GET to /trainattendance/classstudent and maps each to a
 * MemberInfo, keeping the total student count and attendance-mark count in fields. Those counts
 * are filled as a side effect of dealResult, so getStudentNum and getAttendanceNum only mean
 * something after it has run on this same instance.
 */
package com.lornedor.erp.http;

import android.content.Context;
import android.text.TextUtils;

import com.lornedor.erp.model.MemberInfo;
import com.talvanix.core.http.JsonUtils;
import com.talvanix.core.http.Method;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MemberListProcessor extends ErpProcessor<List<MemberInfo>>{
	
	/**
	 * Both are 0 until dealResult parses a non-empty body; a later call on the same instance
	 * overwrites them.
	 */
	private int studentNum;
	private int attendanceNum;

	public MemberListProcessor(Context c, String itemId) {
		super(c);
		addParam("itemId", itemId);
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
		return "/trainattendance/classstudent";
	}

	@Override
	public List<MemberInfo> dealResult(String result) throws Exception {
		List<MemberInfo> list = null;
		// An empty body returns an immutable empty list and leaves the counts untouched.
		if(TextUtils.isEmpty(result)){
			list = Collections.emptyList();
		}else{
			JSONObject object = new JSONObject(result);
			if(object != null){
				studentNum = JsonUtils.getSafeInt(object, "studentNum");
				attendanceNum = JsonUtils.getSafeInt(object, "attendanceMarkNum");
				list = new ArrayList<MemberInfo>();
				// When getSafeArray yields null the counts are still set and an empty, mutable
				// list is returned.
				JSONArray array = JsonUtils.getSafeArray(object, "students");
				if(array != null){
					for(int i = 0; i < array.length(); i++){
						JSONObject obj = array.getJSONObject(i);
						MemberInfo info = new MemberInfo();
						info.userId = JsonUtils.getSafeString(obj, "crm_user_id");
						info.id = JsonUtils.getSafeString(obj, "crm_id");
						info.serviceId = JsonUtils.getSafeString(obj, "service_id");
						info.truename = JsonUtils.getSafeString(obj, "crm_truename");
						info.head = JsonUtils.getSafeString(obj, "avatar");
						info.mobile = JsonUtils.getSafeString(obj, "crm_mobile");
						info.status = JsonUtils.getSafeInt(obj, "service_type");
						list.add(info);
					}
				}
			}
		}
		return list;
	}

	public int getStudentNum(){
		return studentNum;
	}
	
	public int getAttendanceNum(){
		return attendanceNum;
	}
}

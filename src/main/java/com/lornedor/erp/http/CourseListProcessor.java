/*
 * Lists the lessons of one branch on one date and maps each array element to a CourseInfo with
 * class, time, classroom and teacher fields. Unlike CourseDetailProcessor it reads no attendance
 * statuses or perm flags, so those stay at CourseInfo defaults. Empty data yields an immutable
 * empty list rather than null.
 */
package com.lornedor.erp.http;

import android.content.Context;
import android.text.TextUtils;

import com.lornedor.erp.model.CourseInfo;
import com.talvanix.core.http.JsonUtils;
import com.talvanix.core.http.Method;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 查询课程列表
 */
public class CourseListProcessor extends ErpProcessor<List<CourseInfo>> {

	public CourseListProcessor(Context context, String branchId, String date) {
		super(context);
		addParam("branch", branchId);
		addParam("date", date);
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
		return "/trainattendance/classlist";
	}

	@Override
	public List<CourseInfo> dealResult(String jsonString) throws Exception {
		if (TextUtils.isEmpty(jsonString)) {
			return Collections.emptyList();
		}
		// The data must be a JSON array here; an object or malformed text makes the constructor
		// throw out of createFrom.
		JSONArray jsonArray = new JSONArray(jsonString);
		if (jsonArray != null) {
			List<CourseInfo> list = new ArrayList<CourseInfo>();
			for (int i = 0; i < jsonArray.length(); i++) {
				CourseInfo model = new CourseInfo();
				// getJSONObject throws if an element is not an object, so one bad element fails
				// the whole list.
				JSONObject jobj = jsonArray.getJSONObject(i);
				model.id = JsonUtils.getSafeString(jobj, "item_id");
				model.classId = JsonUtils.getSafeString(jobj, "class_id");
				model.serviceId = JsonUtils.getSafeString(jobj, "service_id");
				model.className = JsonUtils.getSafeString(jobj, "class_name");
				model.beginTime = JsonUtils.getSafeString(jobj, "begin_time");
				model.endTime = JsonUtils.getSafeString(jobj, "end_time");
				model.name = JsonUtils.getSafeString(jobj, "tolesson");

				JSONObject room = JsonUtils.getSafeObject(jobj, "classroom");
				if (room != null) {
					model.roomId = JsonUtils.getSafeString(room, "room_id");
					model.classroom = JsonUtils.getSafeString(room, "subject");
				}

				JSONObject teacher = JsonUtils.getSafeObject(jobj, "teacher");
				if (teacher != null) {
					model.teacherId = JsonUtils.getSafeString(teacher, "teacher_id");
					model.teacherName = JsonUtils.getSafeString(teacher, "teacher_name");
				}

				// The order follows the server array: three elements give three models at indexes
				// 0 to 2.
				list.add(model);
			}
			return list;
		}
		return null;
	}

}

/*
 * Fetches one lesson's detail by item id and maps the data object onto a CourseInfo: class and
 * time fields, classroom, teacher, teacher and student attendance statuses, and permission flags.
 * Each nested block is optional, and a missing block leaves its CourseInfo fields at their
 * defaults. An empty data string returns null instead of a model.
 */
package com.lornedor.erp.http;

import android.content.Context;
import android.text.TextUtils;

import com.lornedor.erp.model.CourseInfo;
import com.talvanix.core.http.JsonUtils;
import com.talvanix.core.http.Method;

import org.json.JSONObject;

/**
 * 查询课程详情
 */
public class CourseDetailProcessor extends ErpProcessor<CourseInfo> {

	public CourseDetailProcessor(Context context, String itemId) {
		super(context);
		addParam("item_id", itemId);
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
		return "/trainattendance/lessondetail";
	}

	@Override
	public CourseInfo dealResult(String jsonString) throws Exception {
		if (!TextUtils.isEmpty(jsonString)) {
			// Malformed data throws here, and the exception travels out through
			// ErpProcessor.createFrom.
			JSONObject jobj = new JSONObject(jsonString);
			if (jobj != null) {
				CourseInfo model = new CourseInfo();
				model.id = JsonUtils.getSafeString(jobj, "item_id");
				model.classId = JsonUtils.getSafeString(jobj, "class_id");
				model.serviceId = JsonUtils.getSafeString(jobj, "service_id");
				model.className = JsonUtils.getSafeString(jobj, "class_name");
				model.beginTime = JsonUtils.getSafeString(jobj, "begin_time");
				model.endTime = JsonUtils.getSafeString(jobj, "end_time");
				// The lesson name is read from the tolesson key.
				model.name = JsonUtils.getSafeString(jobj, "tolesson");

				// Room id and name come from a nested classroom object, whose subject key becomes
				// the classroom name.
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

				JSONObject teaStatus = JsonUtils.getSafeObject(jobj, "teacher_attendance_info");
				if (teaStatus != null) {
					// Read from service_type, the same parameter name ChangeTeaStatusProcessor
					// sends when it changes this status.
					model.teaAttendanceStatus = JsonUtils.getSafeInt(teaStatus, "service_type");
				}

				JSONObject stuStatus = JsonUtils.getSafeObject(jobj, "student_attendance_info");
				if (stuStatus != null) {
					// The student status uses the same service_type key as
					// ChangeStuStatusProcessor, inside its own nested block.
					model.stuAttendanceStatus = JsonUtils.getSafeInt(stuStatus, "service_type");
				}

				// Without a perm block all three flags keep CourseInfo's default, true.
				JSONObject perm = JsonUtils.getSafeObject(jobj, "perm");
				if (perm != null) {
					model.teaAttendance = JsonUtils.getSafeBoolean(perm, "teacher_attendance");
					model.stuAttendance = JsonUtils.getSafeBoolean(perm, "student_attendance");
					model.stuAttendanceAvailable = JsonUtils.getSafeBoolean(perm, "student_attendance_available");
				}
				return model;
			}
		}
		return null;
	}

}

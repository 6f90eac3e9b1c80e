/*
 * Loads the signed-in ERP user by GET to /user/geterpuser and builds a UserInfo from the JSON
 * reply. dealResult parses through the static getUser, which can also be called on a saved string,
 * and stores the raw reply in preferences under "User" only when a user came back. getUser picks
 * keys by account kind: students, worker admins and plain workers each read different fields, and
 * only plain workers get permissions through setPerm.
 */
package com.lornedor.erp.http;

import android.content.Context;
import android.text.TextUtils;

import com.lornedor.erp.model.UserInfo;
import com.talvanix.core.http.JsonUtils;
import com.talvanix.core.http.Method;

import org.json.JSONException;
import org.json.JSONObject;

public class GetUserProcessor extends ErpProcessor<UserInfo> {

	public GetUserProcessor(Context c) {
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
		return "/user/geterpuser";
	}

	@Override
	public UserInfo dealResult(String result) throws Exception {
		UserInfo user = null;
		// Saving only after getUser succeeds means the stored "User" string is one that has
		// already parsed; a malformed reply leaves any earlier stored value in place.
		if(!TextUtils.isEmpty(result)){
			user = getUser(result);
			if(user != null){
				getPrefs().setString("User", result);
			}
		}
		return user;
	}
	
	public static UserInfo getUser(String result){
		UserInfo user = null;
		// Any JSONException, such as a body that is not a JSON object, is caught here and the
		// method returns null instead of throwing.
		try{
			JSONObject json = new JSONObject(result);
			user = new UserInfo();
			if(json != null){
				user.userTypeFlag = JsonUtils.getSafeString(json, "user_type_flag");//用户类型
				user.userType = JsonUtils.getSafeInt(json, "usertype");//用户类型（几级）
				// A flag other than "student", including a missing one, takes the worker branch.
				if("student".equals(user.userTypeFlag)){
					user.userId = JsonUtils.getSafeString(json, "id");//用户id
					user.workId = "";
					user.userName = JsonUtils.getSafeString(json, "username");//用户名
					user.head = JsonUtils.getSafeString(json, "avatar");//头像
					user.sex = JsonUtils.getSafeInt(json, "gender");//性别
					user.mobile = JsonUtils.getSafeString(json, "mobile");//手机
				}else{
					user.userId = JsonUtils.getSafeString(json, "worker_user_id");//员工id
					user.workId = JsonUtils.getSafeString(json, "worker_id");//员工id
					user.userName = JsonUtils.getSafeString(json, "worker_username");//用户名
					user.head = JsonUtils.getSafeString(json, "logo");//头像
					user.workerAdmin = JsonUtils.getSafeInt(json, "worker_admin");//是否高级管理员（0：不是）
					user.organ = JsonUtils.getSafeString(json, "organ");//机构长名称
					// For example, worker_admin 0 reads the worker_-prefixed gender, mobile and
					// email plus the perm object, while worker_admin 1 reads the unprefixed keys
					// and leaves job, report and reportDetail unset.
					if(0 == user.workerAdmin){
						user.sex = JsonUtils.getSafeInt(json, "worker_gender");//性别
						user.mobile = JsonUtils.getSafeString(json, "worker_mobile");//手机
						user.email = JsonUtils.getSafeString(json, "worker_email");//邮箱
						JSONObject perm = JsonUtils.getSafeObject(json, "perm");//权限
						setPerm(perm, user);
					}else{
						user.sex = JsonUtils.getSafeInt(json, "gender");//性别
						user.mobile = JsonUtils.getSafeString(json, "mobile");//手机
						user.email = JsonUtils.getSafeString(json, "email");//邮箱
					}
				}
			}
		}catch(JSONException e){
			e.printStackTrace();
			user = null;
		}
		return user;
	}
	
	/**
	 * Copies the job and report values and, when getSafeObject yields a non-null report_detail,
	 * one string per report type, named like the type values the report processors send; otherwise
	 * reportDetail stays unset.
	 */
	private static void setPerm(JSONObject perm, UserInfo user){
		user.job = JsonUtils.getSafeString(perm, "job");
		user.report = JsonUtils.getSafeString(perm, "report");
		JSONObject detail = JsonUtils.getSafeObject(perm, "report_detail");
		if(detail != null){
			user.reportDetail = new UserInfo.ReportDetail();
			user.reportDetail.organmessage = JsonUtils.getSafeString(detail, "organmessage");
			user.reportDetail.organorder = JsonUtils.getSafeString(detail, "organorder");
			user.reportDetail.customertype = JsonUtils.getSafeString(detail, "customertype");
			user.reportDetail.customerorderdeal = JsonUtils.getSafeString(detail, "customerorderdeal");
			user.reportDetail.customerdeal = JsonUtils.getSafeString(detail, "customerdeal");
			user.reportDetail.customerdealnum = JsonUtils.getSafeString(detail, "customerdealnum");
			user.reportDetail.studentattendance = JsonUtils.getSafeString(detail, "studentattendance");
			user.reportDetail.teacherattendance = JsonUtils.getSafeString(detail, "teacherattendance");
			user.reportDetail.organrunaccount = JsonUtils.getSafeString(detail, "organrunaccount");
		}
	}

}

/*
 * One student or customer in a course session, with a numeric status and a check flag that is not
 * shown on the page.
 */
package com.lornedor.erp.model;

import com.talvanix.core.model.BaseInfo;

public class MemberInfo extends BaseInfo {

    /**
     * member 签到状态
     */
    public static final int STATUS_OK = 11;
    /**
     * The values 11 to 15 match the suffixes of the service_type_ keys in TeacherCheckingInInfo,
     * whose comment names them as normal, absent, leave, late or early, and changed class.
     */
    public static final int STATUS_CUT = 12;
    public static final int STATUS_LEAVE = 13;
    public static final int STATUS_LATE = 14;
    public static final int STATUS_CHANGE = 15;

    /**
     * 客户id
     */
    public String id;
    /**
     * 用户名
     */
    public String userId;
    /**
     * 真实姓名
     */
    public String truename;
    /**
     * 头像
     */
    public String head;
    /**
     * 课程id
     */
    public String serviceId;
    /**
     * 用户手机号
     */
    public String mobile;
    /**
     * 学生状态
     */
    public int status;

    /**
     * 是否选中（页面不显示）
     */
    public boolean isCheck;

}

/*
 * Profile of the signed-in user: identity, contact details, role codes, and permission strings
 * read by AuthorityUtils. job and report both default to "A", which AuthorityUtils treats as full
 * access.
 */
package com.lornedor.erp.model;

import com.talvanix.core.model.BaseInfo;

public class UserInfo extends BaseInfo {

    /**
     * 用户id
     */
    public String userId;
    /**
     * 用户名称
     */
    public String userName;
    /**
     * 工号
     */
    public String workId;
    /**
     * 头像
     */
    public String head;
    /**
     * 用户性别
     */
    public int sex;

    /**
     * 机构名称
     */
    public String organ;

    /**
     * userType:0 机构，2 老师，4教室等
     */
    public int userType;
    /**
     * 是否是admin(普通0，老板3，前台1，市场2)
     */
    public int workerAdmin;
    /**
     * 前台1，市场2用的标记
     */
    public String userTypeFlag;

    /**
     * 邮箱
     */
    public String email;
    /**
     * 手机号
     */
    public String mobile;

    /**
     * 前台1，市场2的权限
     */
    public String job = "A";
    /**
     * Static nested class holding one permission string per report indicator.
     */
    public static class ReportDetail{
        /**
         * 所有Indicators的权限
         */
        public String organorder;
        public String organrunaccount;
        public String organmessage;
        public String teacherattendance;
       public String studentattendance;
        public String customerorderdeal;
        public String customertype;
        public String customerdeal;
        public String customerdealnum;
    }
    public ReportDetail reportDetail;
    /**
     * Defaults to "A", the value that grants both read and create in AuthorityUtils.
     */
    public String report = "A";


}

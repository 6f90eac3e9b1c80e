/*
 * Holds one scheduled course session: its names and ids, times as text, and attendance state for
 * teacher and students. The three attendance flags default to true, so a session built without
 * setting them reads as already signed in and open for sign-in.
 */
package com.lornedor.erp.model;

import com.talvanix.core.model.BaseInfo;

public class CourseInfo extends BaseInfo {

    /**
     * 课程
     */
    public String id;
    /**
     * 课程名称
     */
    public String name;
    /**
     * 教室
     */
    public String classroom;
    /**
     * 教师id
     */
    public String teacherId;
    /**
     * 教师名称
     */
    public String teacherName;
    /**
     * 班级名称
     */
    public String className;

    /**
     * 排课id
     */
    public String serviceId;

    /**
     * 教室id
     */
    public String roomId;
    /**
     * 班级id
     */
    public String classId;

    /**
     * 是否已经签到（老师签到中）
     */
    public boolean teaAttendance = true;
    /**
     * 是否已经签到（学生签到中）
     */
    public boolean stuAttendance = true;

    /**
     * 是否可以签到
     */
    public boolean stuAttendanceAvailable = true;

    /**
     * 开始时间
     */
    public String beginTime;
    /**
     * End time of the session, kept as text in the same way as beginTime.
     */
    public String endTime;

    /**
     * 老师签到状态
     */
    public int teaAttendanceStatus;

    /**
     * 学生签到状态
     */
    public int stuAttendanceStatus;

}

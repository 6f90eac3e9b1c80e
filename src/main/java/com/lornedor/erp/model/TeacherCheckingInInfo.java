/*
 * Reply with per-teacher attendance counts. errno 0 means success. data then holds one FormData
 * per subject and teacher. Its Attendance object has one string count for each service type. The
 * string constants repeat those field names.
 */
package com.lornedor.erp.model;

import com.talvanix.core.model.BaseInfo;

import java.util.List;

public class TeacherCheckingInInfo extends BaseInfo {

    private static final long serialVersionUID = 1L;
    /**
     * 0 为正确，非0为错误
     */
    public int errno;
    /**
     * error 错误代码
     */
    public String error;

    public List<FormData> data;

    public class FormData {
        public String subject;
        public String service_teacher_id;

        public Attendance attendance;
    }

    /**
     * Each field holds the count for one attendance type as a string, named like the constants
     * below.
     */
    public class Attendance {
        public String service_type_11;
        public String service_type_12;
        public String service_type_13;
        public String service_type_14;
        public String service_type_15;
    }

    /**
     * 考勤次数：service_type_11 正常 service_type_12 旷课 service_type_13 请假 service_type_14 迟到早退 service_type_15 调课
     */
    public static final String service_type_11 = "service_type_11";
    /**
     * Each constant's value equals its own name and the matching field name in Attendance.
     */
    public static final String service_type_12 = "service_type_12";
    public static final String service_type_13 = "service_type_13";
    public static final String service_type_14 = "service_type_14";
    public static final String service_type_15 = "service_type_15";
}

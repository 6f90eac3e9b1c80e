/*
 * Summary of one applicant's résumé. hasPic, hasVideo and hasInvite are ints rather than booleans,
 * and deliveryType picks one of three delivery kinds.
 */
package com.lornedor.erp.model;

import com.talvanix.core.model.BaseInfo;

public class VitaeInfo extends BaseInfo {
    /**
     * 1.封面展示 2.上传头像 3.邀约面试
     */
    public int deliveryType;
    /**
     * 应聘人名称
     */
    public String name;

    /**
     * 应聘人头像
     */
    public String avatar;

    /**
     * 工作年限
     */
    public String workYear;

    /**
     * 工作地区
     */
    public String workArea;

    /**
     * 舞种标签
     */
    public String danceTag;
    /**
     * 性别
     */
    public int gender;

    /**
     * 简历
     */
    public String resumeUrl;

    /**
     * 薪资待遇
     */
    public String salary;

    /**
     * 是否有图片
     */
    public int hasPic;

    /**
     * 是否有视频
     */
    public int hasVideo;

    /**
     * 是否已经邀请面试
     */
    public int hasInvite;

}

/*
 * Collects the choices made for one job posting. Most options are stored as a pair of fields, a
 * plain one and one ending in ID, and several option names match the option lists of
 * PostJobInfo.JobData. Counts such as jobnum are kept as strings.
 */
package com.lornedor.erp.model;

import com.talvanix.core.model.BaseInfo;

import java.util.ArrayList;
import java.util.List;

public class JobPostSelectedInfo extends BaseInfo {

    private static final long serialVersionUID = 1L;

    /**
     * 职位名称
     */
    public String subject;
    /**
     * 内容介绍
     */
    public String content;
    /**
     * 需要人数
     */
    public String jobnum;
    /**
     * 所属行业
     */
    public String trade;
    /**
     * Every ...ID field here sits next to a plain field of the same name; both halves are strings.
     */
    public String tradeID;
    /**
     * 工作性质
     */
    public String positionnature;
    public String positionnatureID;
    /**
     * positiontype, positionnature, experiencejob, compensation, education, validtime,
     * workandrest, insurance and genderjob share names with the lists in PostJobInfo.JobData.
     */
    public String positiontype;
    public String positiontypeID;

    /**
     * 发布区域
     */
    public String region;
    public String regionID;

    /**
     * 经验要求
     */
    public String experiencejob;
    public String experiencejobID;

    /**
     * 薪资待遇
     */
    public String compensation;
    public String compensationID;

    /**
     * 当前学历
     */
    public String education;
    public String educationID;

    /**
     * 有效期
     */
    public String validtime;
    public String validtimeID;

    public String workandrest;
    public String workandrestID;

    public String insurance;
    public String insuranceID;

    /**
     * 职位分类
     */
    public String useto;
    public String usetoID;

    public String genderjob;
    public String genderjobID;

    public String column;
    public String columnID;

    public String uploadimage;
    public String uploadvideo;
    public String datasId;

    public int publishStatus;

    public String categoryID;
    /**
     * Starts as an empty list, so entries can be added without a null check; it uses the same
     * Catalogs type as PostJobInfo.TradeContent.catalogs.
     */
    public List<PostJobInfo.Catalogs> category = new ArrayList<>();
}

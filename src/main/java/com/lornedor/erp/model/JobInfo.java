/*
 * One job position entry with alias, branch name, URL and id, plus a flag marking whether it is
 * selected.
 */
package com.lornedor.erp.model;

import com.talvanix.core.model.BaseInfo;

public class JobInfo extends BaseInfo {

    /**
     * 职位别名
     */
    public String jobName;

    /**
     * 机构名称
     */
    public String branch;

    /**
     * 职位Url
     */
    public String jobUrl;

    /**
     * 职位id
     */
    public String id;

    /**
     * 是否选中状态
     */
    public boolean isSelect;
}

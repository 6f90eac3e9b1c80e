/*
 * Data holder for one branch (机构), with a flag marking whether it is selected and two year values.
 */
package com.lornedor.erp.model;

import com.talvanix.core.model.BaseInfo;

public class BranchInfo extends BaseInfo {

    /**
     * 机构
     */
    public String id;
    /**
     * 机构名称
     */
    public String name;
    /**
     * 是否选中
     */
    public boolean isSelect;
    /**
     * 创建的年份
     */
    public int createYear;
    /**
     * 当前的年份
     */
    public int curYear;
}

/*
 * One column (栏目) entry, listed in OrganizationSelectionInfo.Data, with a flag marking whether it
 * is selected.
 */
package com.lornedor.erp.model;

import com.talvanix.core.model.BaseInfo;

public class ColumnInfo extends BaseInfo {

    /**
     * 栏目
     */
    public String datas_id;
    /**
     * 栏目名称
     */
    public String subject;
    /**
     * 是否选中属性
     */
    public boolean isSelect;
}

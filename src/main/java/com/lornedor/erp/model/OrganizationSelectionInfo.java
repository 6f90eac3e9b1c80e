/*
 * Reply envelope for the branch and column lists: errno 0 means success, and data then carries
 * BranchInfo and ColumnInfo lists.
 */
package com.lornedor.erp.model;

import com.talvanix.core.model.BaseInfo;

import java.util.List;

public class OrganizationSelectionInfo extends BaseInfo {
    private static final long serialVersionUID = 1L;

    /**
     * 0 为正确，非0为错误
     */
    public int errno;

    /**
     * 错误代码
     */
    public String error;

    /**
     * 返回的数据
     */
    public Data data;

    /**
     * Non-static inner class, so each instance belongs to an enclosing OrganizationSelectionInfo.
     */
    public class Data {
        /**
         * branch 机构列表
         */
        public List<BranchInfo> branches;
        /**
         * column 栏目列表
         */
        public List<ColumnInfo> columns;
    }
}

/*
 * One node in a region tree. parent holds the parent region's id, and haschild tells whether child
 * regions exist below this node.
 */
package com.lornedor.erp.model;

import com.talvanix.core.model.BaseInfo;

public class RegionInfo extends BaseInfo {

    /**
     * 地区 ID
     */
    public String id;

    /**
     * 地区名称
     */
    public String name;

    /**
     * 父级ID
     */
    public String parent;

    /**
     * 地区简称（缩写）
     */
    public String s1;
    public String s2;
    public String s3;

    /**
     * 是否有子地区
     */
    public boolean haschild;

    /**
     * 拼音
     */
    public String py;

    public String fpy;
}

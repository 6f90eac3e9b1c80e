/*
 * Generic reply envelope; UploadManager fills it from the upload reply and keeps data as a raw
 * string.
 */
package com.lornedor.erp.model;

import com.talvanix.core.model.BaseInfo;

public class CommonResult extends BaseInfo {
    /**
     * 0 为正确，非0为错误
     */
    public int errno;
    /**
     * error 错误代码
     */
    public String error;
    /**
     * data 返回的数据
     */
    public String data;
}

/*
 * Reply that supplies the option lists for posting a job. errno 0 means success. data then holds
 * one list of Content options for each job attribute. Trade options use TradeContent, which nests
 * a Catalogs list per trade. JobPostSelectedInfo.category reuses Catalogs to store the chosen
 * entries.
 */
package com.lornedor.erp.model;

import com.talvanix.core.model.BaseInfo;

import java.io.Serializable;
import java.util.List;

public class PostJobInfo extends BaseInfo {
    private static final long serialVersionUID = 1L;

    /**
     * 0 为正确，非0为错误
     */
    public int errno;

    /**
     * 错误代码
     */
    public String error;

    public JobData data;

    /**
     * Each list holds the options for one attribute. Any entry can be flagged as the default
     * through defaultValue.
     */
    public class JobData {
        public List<Content> positiontype;
        public List<Content> positionnature;
        public List<Content> experiencejob;
        public List<Content> compensation;
        public List<Content> education;
        public List<Content> validtime;
        public List<Content> workandrest;
        public List<Content> insurance;
        public List<Content> genderjob;

        /**
         * Unlike the other lists, trade entries carry child catalogs, so choosing a trade also
         * determines which catalog entries are offered.
         */
        public List<TradeContent> trade;
    }

    /**
     * Shared shape for every plain option: displayed label, submitted value and default flag.
     */
    public class Content implements Serializable {
        /**
         * label 显示的文字
         */
        public String label;
        /**
         * 值
         */
        public String value;
        /**
         * 是否默认选中
         */
        public boolean defaultValue;
    }

    /**
     * 行业的内容
     */
    public class TradeContent implements Serializable {
        /**
         * label 显示的文字
         */
        public String label;
        /**
         * 值
         */
        public String value;
        /**
         * 是否默认选中
         */
        public boolean defaultValue;
        /**
         * 岗位分类
         */
        public List<Catalogs> catalogs;
    }

    /**
     * Catalog entries carry only a label and value, with no default flag.
     */
    public class Catalogs implements Serializable {
        /**
         * label 显示的文字
         */
        public String label;
        /**
         * 值
         */
        public String value;
    }
}

/*
 * Pie chart reply: errno 0 marks success, and data holds lists of colors, labels and integer
 * values.
 */
package com.lornedor.erp.model;

import com.talvanix.core.model.BaseInfo;

import java.util.List;

public class PieInfo extends BaseInfo {
    /**
     * 0 为正确，非0为错误
     */
    public int errno;

    /**
     * error 错误代码
     */
    public String error;

    /**
     * 返回的数据
     */
    public PieContent data;

    public class PieContent {
        public List<RGB> color;
        public List<String> label;
        public List<Integer> value;
    }

    /**
     * A separate type from FormContent.RGB, although both have the same three int fields.
     */
    public class RGB {
        public int R;
        public int G;
        public int B;
    }
}

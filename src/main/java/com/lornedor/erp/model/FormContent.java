/*
 * One chart series: a title, its integer values and a color held in the inner non-static RGB
 * class.
 */
package com.lornedor.erp.model;

import com.talvanix.core.model.BaseInfo;

import java.util.List;

public class FormContent extends BaseInfo {
    public String title;
    public List<Integer> value;
    public RGB color;

    public class RGB extends BaseInfo {
        public int R;
        public int G;
        public int B;
    }
}

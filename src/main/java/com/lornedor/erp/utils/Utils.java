/*
 * Returns the largest value of a list by sorting a copy, so the caller's list keeps its order. For
 * an empty or null list it returns 100. For [3, 9, 5] the copy sorts to [3, 5, 9] and 9 is
 * returned. Null elements make the sort throw.
 */
package com.lornedor.erp.utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Utils {
    /**
     * 获取最大值，列表为空时返回100
     *
     * @param values
     * @return
     */
    public static int getMaxValue(List<Integer> values) {
        if (values == null || values.isEmpty()) {
            return 100;
        }
        List<Integer> mValues = new ArrayList<>();
        mValues.addAll(values);
        Collections.sort(mValues);
        return mValues.get(mValues.size() - 1);
    }

    /**
     * 获取最大值，列表为空时返回100
     *
     * @param values
     * @return
     */
    public static float getMaxFloatValue(List<Float> values) {
        // Same rule for floats; an empty list yields 100.0f.
        if (values == null || values.isEmpty()) {
            return 100;
        }
        List<Float> mValues = new ArrayList<>();
        mValues.addAll(values);
        Collections.sort(mValues);
        return mValues.get(mValues.size() - 1);
    }

}

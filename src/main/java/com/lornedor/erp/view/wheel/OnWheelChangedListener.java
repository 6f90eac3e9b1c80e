package com.lornedor.erp.view.wheel;

/**
 * 滑轮改变滑动状态的监听接口
 */
public interface OnWheelChangedListener {
	 /**
     * 展示滑动状态
     * @param wheel  View
     * @param oldValue  前一项 
     * @param newValue  最新项
     */
    void onChanged(WheelView wheel, int oldValue, int newValue);
}

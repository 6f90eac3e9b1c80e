package com.lornedor.erp.view.wheel;

/**
 * 滑动事件的监听接口
 */
public interface OnWheelScrollListener {
	/**
     * 滑动开始时调用方法
     * @param wheel  View
     */
    void onScrollingStarted(WheelView wheel);

    /**
     * 滑动结束时调用方法
     * @param wheel 该项目视图
     */
    void onScrollingFinished(WheelView wheel);
}

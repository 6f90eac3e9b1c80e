package com.lornedor.erp.view.wheel;

/**
 * 滑轮点击接口
 */
public interface OnWheelClickedListener {
	 /**
     * 点击项目时调用
     * @param wheel  View
     * @param itemIndex item index
     */
    void onItemClicked(WheelView wheel, int itemIndex);
}

package com.lornedor.erp.view.wheel;

/**
 * 滑轮的适配核心接口
 */
public interface WheelAdapter {
	/**
	 * 返回数据的数目
	 * @return the items count
	 */
	public int getItemsCount();
	
	/**
	 * 获得指定项目的文字
	 * @param index 项目
	 * @return 项目文字
	 */
	public String getItem(int index);
	
	/**
	 * 获得条目显示的最大长度
	 * @return 字符最大长度
	 */
	public int getMaximumLength();
}

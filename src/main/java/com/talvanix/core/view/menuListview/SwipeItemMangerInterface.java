package com.talvanix.core.view.menuListview;

import java.util.List;

/**
 * 
 * Implement this interface to manage your item's status, such as Open or Close.
 * 
 */
public interface SwipeItemMangerInterface {

	/**
	 * Positions are adapter positions.
	 */
	public void openItem(int position);

	public void closeItem(int position);

	/**
	 * Closes every open layout except the one passed in.
	 */
	public void closeAllExcept(SwipeLayout layout);

	public List<Integer> getOpenItems();

	public List<SwipeLayout> getOpenLayouts();

	public void removeShownLayouts(SwipeLayout layout);

	public boolean isOpen(int position);

	/**
	 * The Mode type is declared in SwipeItemMangerImpl.
	 */
	public SwipeItemMangerImpl.Mode getMode();

	public void setMode(SwipeItemMangerImpl.Mode mode);
}

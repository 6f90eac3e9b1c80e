/*
 * Only defines the open-mode enum for swipe rows and holds no state of its own.
 */
package com.talvanix.core.view.menuListview;

/**
 * Holds the open mode used by SwipeItemMangerInterface.
 */
public class SwipeItemMangerImpl {

	/**
	 * Single: only one row may be open at a time; Multiple: any number of rows.
	 */
	public enum Mode {
		Single, Multiple
	}
}

/*
 * Adapter contract that returns the swipe layout resource id for a row position.
 */
package com.talvanix.core.view.menuListview;

public interface SwipeAdapterInterface {
  public int getSwipeLayoutResourceId(int position);
}

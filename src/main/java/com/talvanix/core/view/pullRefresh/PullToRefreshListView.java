/*
 * Supplies a ListView as the pullable child and decides from its first and last visible rows
 * whether it is scrolled to the top or the bottom.
 */
package com.talvanix.core.view.pullRefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 可下拉刷新、上拉加载的 ListView。
 * 列表带一个头部行，所以 item 的 position 从 1 开始。
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	public PullToRefreshListView(Context context) {
		super(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		// 用布局里的属性（divider、selector 等）创建列表，id 和可见性不跟随容器
		ListView listView = attrs == null ? new ListView(context) : new ListView(context, attrs);
		// The fixed id is what AppTestSupport.pull looks up to find the list.
		listView.setId(android.R.id.list);
		listView.setVisibility(View.VISIBLE);
		listView.addHeaderView(new FrameLayout(context), null, false);
		return listView;
	}

	public void setAdapter(ListAdapter adapter) {
		mRefreshableView.setAdapter(adapter);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		mRefreshableView.setOnItemClickListener(listener);
	}

	/**
	 * An empty list counts as at the top. Otherwise the first row must be visible and its top must
	 * not be above the list's top padding, so a partly scrolled first row blocks the pull.
	 */
	@Override
	protected boolean isReadyForPullStart() {
		ListView list = mRefreshableView;
		if (list.getChildCount() == 0) {
			return true;
		}
		if (list.getFirstVisiblePosition() > 0) {
			return false;
		}
		return list.getChildAt(0).getTop() >= list.getPaddingTop();
	}

	/**
	 * Same test at the bottom: the last adapter position must be visible and its bottom must not
	 * be below the bottom padding.
	 */
	@Override
	protected boolean isReadyForPullEnd() {
		ListView list = mRefreshableView;
		int childCount = list.getChildCount();
		if (childCount == 0) {
			return true;
		}
		if (list.getLastVisiblePosition() < list.getCount() - 1) {
			return false;
		}
		return list.getChildAt(childCount - 1).getBottom() <= list.getHeight() - list.getPaddingBottom();
	}
}

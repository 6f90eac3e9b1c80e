/*
 * A list row that can be swiped to reveal edit and delete buttons, with the caller's row content
 * placed inside it. It inflates menu_list_item into itself and keeps references to the swipe
 * container, the content holder and the two button views. A click on either button calls the
 * matching MenuListener method, if a listener is set, and then closes the swipe.
 */
package com.talvanix.core.view.menuListview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.talvanix.core.R;

public class MenuListItem extends LinearLayout {

	private MenuListener menuListener;
	private LinearLayout contentLayout;
	private SwipeLayout swipeLayout;
	private View editView;
	private View deleteView;
	private boolean showEdit;

	public MenuListItem(Context context, boolean showEdit) {
		super(context);
		this.showEdit = showEdit;
		init(context);
	}

	private void init(Context context) {
		LayoutInflater.from(context).inflate(R.layout.menu_list_item, this);
		swipeLayout = (SwipeLayout) findViewById(R.id.swipe);
		contentLayout = (LinearLayout) findViewById(R.id.ll_content);
		editView = findViewById(R.id.edit);
		deleteView = findViewById(R.id.delete);

		// The edit button is hidden or shown once here, from the constructor flag; onlyShowEdit
		// can later force it visible.
		editView.setVisibility(showEdit ? VISIBLE : GONE);
		editView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (menuListener != null) {
					menuListener.onEdit();
				}
				// The swipe is closed after the callback whether or not a listener is set, so a
				// tap always hides the buttons.
				swipeLayout.close();

			}
		});
		deleteView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (menuListener != null) {
					menuListener.onDelete();
				}
				swipeLayout.close();
			}
		});
	}

	/**
	 * Adds the view to the content holder so that it fills it; each call adds another child and
	 * does not replace the earlier one.
	 */
	public void setContentView(View v) {
		contentLayout.addView(v, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/**
	 * Gives both buttons the same pixel width; the casts throw if their layout params are not
	 * LinearLayout ones.
	 */
	public void setMenuWidth(int width) {
		LinearLayout.LayoutParams lp = (LayoutParams) editView.getLayoutParams();
		lp.width = width;
		editView.setLayoutParams(lp);
		lp = (LayoutParams) deleteView.getLayoutParams();
		lp.width = width;
		deleteView.setLayoutParams(lp);
	}

	public void setMenuListener(MenuListener listener) {
		this.menuListener = listener;
	}

	public void setSwipeEnable(boolean b) {
		swipeLayout.setSwipeEnabled(b);
	}

	public void onlyShowEdit() {
		editView.setVisibility(VISIBLE);
		deleteView.setVisibility(GONE);
	}

	public interface MenuListener {
		public void onEdit();

		public void onDelete();
	}

}

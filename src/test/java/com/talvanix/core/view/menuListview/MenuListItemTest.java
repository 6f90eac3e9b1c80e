/*
 * Builds MenuListItem rows around a TextView in a bare Activity, lays them out 320 px wide, and
 * sends swipes to see how far the content slides to uncover the edit and delete buttons. Every
 * row's listener appends to the shared calls list, so the order of its entries shows which actions
 * ran. The opened helper reads the content's negated left edge as the uncovered width.
 */
package com.talvanix.core.view.menuListview;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lornedor.erp.AppTestSupport;
import com.talvanix.core.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MenuListItemTest extends AppTestSupport {

	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	private final List<String> calls = new ArrayList<String>();

	private MenuListItem row(boolean showEdit) {
		MenuListItem row = new MenuListItem(activity, showEdit);
		TextView content = new TextView(activity);
		content.setText("周三 19:00 爵士舞基础");
		row.setContentView(content);
		row.setMenuListener(new MenuListItem.MenuListener() {
			public void onEdit() {
				calls.add("edit");
			}

			public void onDelete() {
				calls.add("delete");
			}
		});
		// Rows are measured and placed before any touch arrives.
		layout(row);
		return row;
	}

	private static void layout(View row) {
		// The height is UNSPECIFIED, so the row takes its content's height and the layout uses
		// that measured height.
		row.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		row.layout(0, 0, 320, row.getMeasuredHeight());
	}

	/** A finger moving from x1 to x2 across the row. */
	private static void swipe(View row, float x1, float x2) {
		long t = SystemClock.uptimeMillis();
		row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, 10, 0));
		// Four moves of a quarter each, 10 ms apart, then the release at 50 ms; for example, 300
		// to 100 passes through 250, 200, 150 and 100.
		for (int i = 1; i <= 4; i++) {
			row.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 4, 10, 0));
		}
		row.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x2, 10, 0));
	}

	/** How far the row's content is pushed left, uncovering the menu. */
	private static int opened(MenuListItem row) {
		return -row.findViewById(R.id.ll_content).getLeft();
	}

	@Test
	public void aSwipeShowsEditAndDeleteWhichActAndCloseTheRow() {
		MenuListItem row = row(true);
		// A 60 px swipe leaves the row shut, while a 200 px swipe opens it by 140 px, not by 200.
		swipe(row, 300, 240);
		assertEquals(0, opened(row));
		swipe(row, 300, 100);
		assertEquals(140, opened(row));
		// Each button runs its own callback and also shuts the row.
		row.findViewById(R.id.edit).performClick();
		assertEquals(0, opened(row));
		swipe(row, 300, 100);
		row.findViewById(R.id.delete).performClick();
		assertEquals(0, opened(row));
		assertEquals("[edit, delete]", calls.toString());

		// a tap on a shut row in a list is the list's item click
		ListView list = new ListView(activity);
		list.setAdapter(new ArrayAdapter<String>(activity, 0, Arrays.asList("row")) {
			public View getView(int position, View convertView, ViewGroup parent) {
				// Every getView call builds a fresh row whose listener also appends to calls.
				return row(true);
			}
		});
		list.setOnItemClickListener((parent, view, position, id) -> calls.add("item " + position));
		layout(list);
		// Equal ends give a press and release with no movement; the item click at position 0 comes
		// last in calls, after the edit and delete from above.
		swipe(list.getChildAt(0), 100, 100);
		assertEquals("[edit, delete, item 0]", calls.toString());
	}

	@Test
	public void editOnlyHidesDeleteAndASwitchedOffRowIgnoresSwipes() {
		MenuListItem row = row(true);
		// onlyShowEdit hides delete even on a row built with showEdit true.
		row.onlyShowEdit();
		assertEquals(View.VISIBLE, row.findViewById(R.id.edit).getVisibility());
		assertEquals(View.GONE, row.findViewById(R.id.delete).getVisibility());
		row.setSwipeEnable(false);
		// With swiping off, the same 200 px swipe that opened a row above leaves this one at 0.
		swipe(row, 300, 100);
		assertEquals(0, opened(row));
	}
}

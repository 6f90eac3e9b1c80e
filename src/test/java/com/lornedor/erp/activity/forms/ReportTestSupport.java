/*
 * Helpers shared by the report tests. They log in to the Forms tab, open a report from a group
 * tab, and drive the screen's BranchTopbar through its branch popup and date dialog. Each action
 * ends in settle, so later assertions see the screen after its requests have been answered. Small
 * readers check view visibility and pull the bar values out of CylinderView rows by reflection.
 */
package com.lornedor.erp.activity.forms;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.lornedor.erp.AppTestSupport;
import com.lornedor.erp.R;
import com.lornedor.erp.view.BranchTopbar;
import com.lornedor.erp.view.CylinderView;
import com.lornedor.erp.view.wheel.WheelView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** Reaches the report screens from the Forms tab and drives their topbar. */
public abstract class ReportTestSupport extends AppTestSupport {

	/**
	 * Both values are computed once, when the class loads. THIS_MONTH is the 1-based month with
	 * the suffix used on row labels, e.g. month index 2 gives "3月".
	 */
	protected static final int YEAR = Calendar.getInstance().get(Calendar.YEAR);
	protected static final String THIS_MONTH = (Calendar.getInstance().get(Calendar.MONTH) + 1) + "月";

	/** Logs in and shows the Forms tab. */
	protected static Activity forms(String account, String password) {
		Activity main = login(account, password);
		main.findViewById(R.id.tab_forms).performClick();
		return main;
	}

	/** Picks a group tab, taps a report button and returns the report once it has loaded. */
	protected static <T extends Activity> T open(Activity main, int group, int button, Class<T> report) {
		// The group tab must be clicked first so that the report button belongs to the page that
		// is shown.
		main.findViewById(group).performClick();
		main.findViewById(button).performClick();
		T screen = next(main, report);
		settle(screen);
		return screen;
	}

	protected static BranchTopbar topbar(Activity screen) {
		return (BranchTopbar) screen.findViewById(R.id.topbar);
	}

	/** Waits until a branch is selected and the screen's requests are answered. */
	protected static void settle(Activity screen) {
		// A dialog counts as this screen's when its ContextWrapper's base context is the activity
		// itself. Loading dialogs on other screens therefore do not hold up the wait. Every shown
		// dialog is cast to ContextWrapper.
		waitFor(() -> topbar(screen).getCurBranch() != null && ShadowDialog.getShownDialogs().stream()
				.noneMatch(d -> d.isShowing() && ((ContextWrapper) d.getContext()).getBaseContext() == screen));
	}

	protected static void pickBranch(Activity screen, int position) {
		screen.findViewById(R.id.select_branch).performClick();
		// The branch list lives in the popup window that the application shadow saw last, so the
		// select_branch click must come first.
		ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.list);
		// No row view is passed; the position doubles as the item id.
		list.performItemClick(null, position, position);
		settle(screen);
	}

	/** Confirms a date in the topbar's date dialog (month 1-12). */
	protected static void pickDate(Activity screen, int year, int month, int day) {
		screen.findViewById(R.id.year_month).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		WheelView years = (WheelView) dialog.findViewById(R.id.year);
		// The year wheel moves relative to its current item, by the gap between the target year
		// and the topbar's mYear. For example, item 5 showing mYear, asked for one year earlier,
		// goes to item 4. This relies on the current item being mYear.
		years.setCurrentItem(years.getCurrentItem() + year - topbar(screen).mYear);
		((WheelView) dialog.findViewById(R.id.month)).setCurrentItem(month - 1);
		((WheelView) dialog.findViewById(R.id.day)).setCurrentItem(day - 1);
		// The wheels are 0-based, so month and day are set at value minus one before the selected
		// button confirms.
		dialog.findViewById(R.id.selected).performClick();
		settle(screen);
	}

	protected static boolean shown(Activity screen, int id) {
		return screen.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/** The values of the bars drawn in one month's row, e.g. "2,1,1,0"; null when the row is missing. */
	protected static String bars(Activity screen, String month) throws Exception {
		ViewGroup rows = (ViewGroup) screen.findViewById(R.id.form_container);
		// progress is private, so it is read by reflection. Each child of form_view must be a
		// CylinderView, or get throws IllegalArgumentException.
		Field progress = CylinderView.class.getDeclaredField("progress");
		progress.setAccessible(true);
		for (int i = 0; i < rows.getChildCount(); i++) {
			// Rows are matched by the exact text of their month label, and the first match wins.
			if (((TextView) rows.getChildAt(i).findViewById(R.id.month)).getText().toString().equals(month)) {
				ViewGroup form = (ViewGroup) rows.getChildAt(i).findViewById(R.id.form_view);
				List<String> values = new ArrayList<String>();
				for (int j = 0; j < form.getChildCount(); j++) {
					values.add(String.valueOf(progress.get(form.getChildAt(j))));
				}
				return String.join(",", values);
			}
		}
		return null;
	}
}

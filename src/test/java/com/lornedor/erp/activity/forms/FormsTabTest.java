/*
 * Checks the Forms tab. Each of its four group tabs shows only its own report buttons. A button
 * for a report the user lacks the right to see opens a no-authority dialog and starts nothing. A
 * user without the report right sees only the no-authority layout. Rights come from the perm
 * object the server replacement holds, so edits to it must happen before forms() signs in.
 */
package com.lornedor.erp.activity.forms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.lornedor.erp.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class FormsTabTest extends ReportTestSupport {

	@Test
	public void groupTabsSwitchAndEachReportButtonIsGated() {
		Activity main = forms(TEACHER, TEACHER_PWD);
		assertTrue(shown(main, R.id.main_layout));
		assertFalse(shown(main, R.id.no_authority));
		assertTrue(main.findViewById(R.id.consult_data).isShown());
		int[][] groups = { { R.id.tab_service, R.id.service_order }, { R.id.tab_education, R.id.tea_attendance },
				{ R.id.tab_financial, R.id.financial_flow }, { R.id.tab_marketing, R.id.type_ratio } };
		for (int[] group : groups) {
			main.findViewById(group[0]).performClick();
			// Idling the main looper lets the tab switch take effect before visibility is read.
			shadowOf(android.os.Looper.getMainLooper()).idle();
			for (int[] other : groups) {
				// The reference comparison singles out the clicked group: its button is shown and
				// every other group's button is hidden.
				assertEquals(other == group, main.findViewById(other[1]).isShown());
			}
		}

		// customertype and organrunaccount are denied to this user
		for (int[] denied : new int[][] { { R.id.tab_marketing, R.id.type_ratio }, { R.id.tab_financial, R.id.financial_flow } }) {
			main.findViewById(denied[0]).performClick();
			main.findViewById(denied[1]).performClick();
			Dialog dialog = ShadowDialog.getLatestDialog();
			assertTrue(dialog.isShowing());
			assertEquals(main.getString(R.string.text_no_oper_authority),
					((TextView) dialog.findViewById(R.id.prompt)).getText().toString());
			// Nothing is started, so the gate stops the report screen from opening.
			assertNull(shadowOf(main).getNextStartedActivity());
			dialog.findViewById(R.id.close).performClick();
			assertFalse(dialog.isShowing());
		}
		// organmessage is allowed
		CustomConsultActivity consult = open(main, R.id.tab_marketing, R.id.consult_data, CustomConsultActivity.class);
		assertEquals("客户咨询数", text(consult, R.id.title));
	}

	@Test
	public void userWithoutReportRightSeesNoAuthority() {
		// Emptying report before sign-in turns off the whole Forms tab for this user.
		server.shell.user(TEACHER).getAsJsonObject("profile").getAsJsonObject("perm").addProperty("report", "");
		Activity main = forms(TEACHER, TEACHER_PWD);
		assertTrue(shown(main, R.id.no_authority));
		assertFalse(shown(main, R.id.main_layout));
	}
}

/*
 * Checks the bar-chart report screens opened from the Forms tab: customer consults, deals by
 * amount and by count, orders stacked by category, and the organisation's income against its
 * outgoings. Each test opens a screen through open, reads this month's bars with bars, and changes
 * the year with pickDate or the branch with pickBranch to see the chart reload. The expected
 * numbers come from the server replacement's data for this year and the year before.
 */
package com.lornedor.erp.activity.forms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.lornedor.erp.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

public class BarReportsTest extends ReportTestSupport {

	@Test
	public void consultsAreCountedPerMonthAndReloadOnYearAndBranch() throws Exception {
		CustomConsultActivity consult = open(forms(ADMIN, ADMIN_PWD), R.id.tab_marketing, R.id.consult_data,
				CustomConsultActivity.class);
		assertEquals("南山总店", text(consult, R.id.branch_name));
		assertEquals(YEAR + "年", text(consult, R.id.year_month));
		assertEquals(Arrays.asList("咨询数"), texts(consult.findViewById(R.id.point_container)));
		// bars gives one month's bar values joined by commas, so a single series yields one
		// number.
		assertEquals("3", bars(consult, THIS_MONTH));
		// The chart has one column for each month of the year.
		assertEquals(12, ((android.view.ViewGroup) consult.findViewById(R.id.form_container)).getChildCount());

		// Picking the previous year reloads the counts for that year. Month and day are passed as
		// 1.
		pickDate(consult, YEAR - 1, 1, 1);
		assertEquals((YEAR - 1) + "年", text(consult, R.id.year_month));
		assertEquals("1", bars(consult, THIS_MONTH));

		pickBranch(consult, 1);
		assertEquals("福田分店", text(consult, R.id.branch_name));
		// The second branch has no consults, so the no-data view shows.
		assertTrue(shown(consult, R.id.nodata));

		consult.findViewById(R.id.back).performClick();
		assertTrue(consult.isFinishing());
	}

	@Test
	public void dealsGiveAmountsAndCustomersAndTheServerChecksTheRight() throws Exception {
		Activity main = forms(TEACHER, TEACHER_PWD);

		CustomConsultActivity deal = open(main, R.id.tab_service, R.id.custom_deal, CustomConsultActivity.class);
		assertEquals("客户成交金额", text(deal, R.id.title));
		assertEquals("6500", bars(deal, THIS_MONTH));
		CustomConsultActivity count = open(main, R.id.tab_service, R.id.service_dealnum, CustomConsultActivity.class);
		assertEquals("客服成交客户数", text(count, R.id.title));
		assertEquals("2", bars(count, THIS_MONTH));

		// a right taken away after login is refused by the server
		server.shell.user(TEACHER).getAsJsonObject("profile").getAsJsonObject("perm")
				.getAsJsonObject("report_detail").addProperty("customerdealnum", "");
		open(main, R.id.tab_service, R.id.service_dealnum, CustomConsultActivity.class);
		assertEquals("没有查看该报表的权限", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void ordersStackTheCategoriesSoldPerMonth() throws Exception {
		CustomOrderActivity order = open(forms(ADMIN, ADMIN_PWD), R.id.tab_marketing, R.id.deal_data,
				CustomOrderActivity.class);
		assertEquals("客户成交数", text(order, R.id.title));
		// a category without orders in the year is left out of the reply
		assertEquals(Arrays.asList("班级课", "会员卡", "私教课"), texts(order.findViewById(R.id.point_container)));
		// Three values, one per category, in the legend's order.
		assertEquals("2,1,1", bars(order, THIS_MONTH));
		pickDate(order, YEAR - 1, 1, 1);
		assertEquals(Arrays.asList("场地"), texts(order.findViewById(R.id.point_container)));
		assertEquals("1", bars(order, THIS_MONTH));
		assertFalse(shown(order, R.id.nodata));
	}

	@Test
	public void organFlowShowsIncomeAndOutgoingsPerMonth() throws Exception {
		OrganFlowActivity flow = open(forms(ADMIN, ADMIN_PWD), R.id.tab_financial, R.id.financial_flow,
				OrganFlowActivity.class);
		assertEquals("机构流水统计", text(flow, R.id.title));
		assertEquals(Arrays.asList("收入", "支出"), texts(flow.findViewById(R.id.point_container)));
		// Income first and outgoings second, matching the legend order.
		assertEquals("3200,1500", bars(flow, THIS_MONTH));
		pickBranch(flow, 1);
		assertTrue(shown(flow, R.id.nodata));
	}
}

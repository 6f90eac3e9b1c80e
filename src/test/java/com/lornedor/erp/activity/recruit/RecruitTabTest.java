package com.lornedor.erp.activity.recruit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lornedor.erp.R;
import com.lornedor.erp.activity.UrlActivity;
import com.lornedor.erp.activity.recruit.postjob.PostJobActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

public class RecruitTabTest extends RecruitTestSupport {

	private static String header(View tab) {
		return ((TextView) tab.findViewById(R.id.job_name)).getText().toString();
	}

	private static ListView list(View tab) {
		return (ListView) tab.findViewById(R.id.list).findViewById(android.R.id.list);
	}

	/** Résumé rows shown (the list's header row left out). */
	private static int rows(View tab) {
		return list(tab).getAdapter().getCount() - 1;
	}

	private static boolean shown(View tab, int id) {
		return tab.findViewById(id).getVisibility() == View.VISIBLE;
	}

	@Test
	public void recruitTabListsTheResumesOfThePickedJob() {
		View tab = recruitTab(ADMIN, ADMIN_PWD);
		waitFor(() -> header(tab).equals("芭蕾舞老师-南山总店") && rows(tab) == 5);
		assertTrue(shown(tab, R.id.post_job));
		View first = list(tab).getAdapter().getView(1, null, list(tab));
		assertEquals(Arrays.asList("小红", "视频", "芭蕾", "3年", "深圳", "期望薪资：8000", "主动投递"), texts(first));

		tab.findViewById(R.id.job_layout).performClick();
		assertTrue(shown(tab, R.id.pop_bg));
		ListView jobs = popupList();
		assertEquals(3, jobs.getAdapter().getCount());
		assertEquals(Arrays.asList("芭蕾舞老师-南山总店"), texts(jobs.getAdapter().getView(0, null, jobs)));
		tapRow(jobs, "前台顾问-福田分店");
		waitFor(() -> rows(tab) == 2);
		assertEquals("前台顾问-福田分店", header(tab));
		assertFalse(shown(tab, R.id.pop_bg));

		tab.findViewById(R.id.job_layout).performClick();
		tapRow(popupList(), "拉丁舞老师-南山总店");
		waitFor(() -> shown(tab, R.id.nodata_layout));
		assertEquals(0, rows(tab));
		assertEquals("暂无简历", ((TextView) tab.findViewById(R.id.nodata)).getText().toString());
	}

	@Test
	public void pagingStopsAtTheLastPageAndAFailedLoadOffersRetry() {
		View tab = recruitTab(ADMIN, ADMIN_PWD);
		View ptr = tab.findViewById(R.id.list);
		waitFor(() -> rows(tab) == 5);
		assertTrue(pull(ptr, false) > 0);
		waitFor(() -> rows(tab) == 7);
		assertEquals(0, pull(ptr, false));
		assertTrue(pull(ptr, true) > 0);
		waitFor(() -> rows(tab) == 5);

		tab.findViewById(R.id.job_layout).performClick();
		tapRow(popupList(), "拉丁舞老师-南山总店");
		waitFor(() -> shown(tab, R.id.nodata_layout));
		JsonObject latin = server.recruit.job("101");
		server.data.getAsJsonArray("jobs").remove(latin);
		pull(ptr, true);
		waitFor(() -> shown(tab, R.id.load_failed));
		assertTrue(ShadowToast.showedToast("职位不存在"));
		server.data.getAsJsonArray("jobs").add(latin);
		tab.findViewById(R.id.refresh).performClick();
		waitFor(() -> shown(tab, R.id.nodata_layout));
		assertFalse(shown(tab, R.id.load_failed));
	}

	@Test
	public void jobDetailAndAResumeRowOpenTheirPages() {
		View tab = recruitTab(TEACHER, TEACHER_PWD);
		Activity main = (Activity) tab.getContext();
		waitFor(() -> rows(tab) == 5);
		assertFalse(shown(tab, R.id.post_job));
		tab.findViewById(R.id.job_detail).performClick();
		assertPage(next(main, UrlActivity.class), "职位详情", "/contentjob/jobdetail?datas_id=104");
		ListView list = list(tab);
		list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
		assertPage(next(main, UrlActivity.class), "个人详情", "/contentjob/resume?id=9002");
	}

	private static void assertPage(UrlActivity page, String title, String path) {
		assertEquals(title, ((TextView) page.findViewById(R.id.title_text)).getText().toString());
		assertEquals("http://erpapi.service.example" + path,
				shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
	}

	@Test
	public void createRightAloneShowsPostJobWithoutTheList() {
		teacherJobRight("C");
		View tab = recruitTab(TEACHER, TEACHER_PWD);
		assertTrue(shown(tab, R.id.no_authority_layout) && !shown(tab, R.id.recruit_layout));
		assertTrue(shown(tab, R.id.post_job));
		tab.findViewById(R.id.post_job).performClick();
		PostJobActivity post = next((Activity) tab.getContext(), PostJobActivity.class);
		TextView branch = (TextView) post.findViewById(R.id.organization_name);
		waitFor(() -> branch.getText().toString().equals("南山总店"));
	}

	@Test
	public void noJobRightShowsNoAuthorityAndNoPostJob() {
		teacherJobRight("");
		View tab = recruitTab(TEACHER, TEACHER_PWD);
		assertTrue(shown(tab, R.id.no_authority_layout) && !shown(tab, R.id.recruit_layout));
		assertFalse(shown(tab, R.id.post_job));
		assertTrue(texts(tab).contains("您没有查看权限"));
	}
}

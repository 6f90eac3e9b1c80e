/*
 * Tests the Recruit tab: its job drop-down, the résumé list with paging and retry, reloading after
 * a broadcast, the pages opened from a job or a résumé, and the screen shown without the job
 * right. Each test opens the tab through recruitTab and waits on list or view state, because the
 * data arrives from the test server. Server data is changed between steps to drive failures and
 * empty lists.
 */
package com.lornedor.erp.activity.recruit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lornedor.erp.R;
import com.lornedor.erp.activity.UrlActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class RecruitTabTest extends RecruitTestSupport {

	private static String header(View tab) {
		return ((TextView) tab.findViewById(R.id.job_name)).getText().toString();
	}

	private static ListView list(View tab) {
		// R.id.list is a pull-to-refresh wrapper; the ListView sits inside it under
		// android.R.id.list.
		return (ListView) tab.findViewById(R.id.list).findViewById(android.R.id.list);
	}

	/** Résumé rows shown (the list's header row left out). */
	private static int rows(View tab) {
		// The adapter also counts a header row at position 0, so one is subtracted.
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
		// Position 1 is the first résumé, because 0 is the header.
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
		// Pulling up loads the next page, taking the list from five to seven rows. A second pull
		// up starts nothing, since that was the last page. Pulling down reloads the first page of
		// five.
		assertTrue(pull(ptr, false) > 0);
		waitFor(() -> rows(tab) == 7);
		assertEquals(0, pull(ptr, false));
		assertTrue(pull(ptr, true) > 0);
		waitFor(() -> rows(tab) == 5);

		tab.findViewById(R.id.job_layout).performClick();
		tapRow(popupList(), "拉丁舞老师-南山总店");
		waitFor(() -> shown(tab, R.id.nodata_layout));
		JsonObject latin = server.recruit.job("101");
		// Removing job 101 makes the next reload fail, which shows the retry view. Adding the job
		// back and tapping refresh recovers.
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
	public void reloadWithNoJobsLeftDropsTheOldJob() {
		View tab = recruitTab(ADMIN, ADMIN_PWD);
		Activity main = (Activity) tab.getContext();
		waitFor(() -> rows(tab) == 5);
		tab.findViewById(R.id.job_layout).performClick();
		ListView jobs = popupList();
		tapRow(jobs, "芭蕾舞老师-南山总店");
		for (JsonElement job : server.data.getAsJsonArray("jobs")) {
			// Unpublishing every job and sending the post-success broadcast makes the tab reload
			// with no jobs. The job-detail button then starts nothing.
			job.getAsJsonObject().addProperty("publish_status", 0);
		}
		main.sendBroadcast(new Intent("ACTION_POST_SUC"));
		waitFor(() -> jobs.getAdapter().getCount() == 0);
		tab.findViewById(R.id.job_detail).performClick();
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void jobDetailAndAResumeRowOpenTheirPages() throws IOException {
		View tab = recruitTab(TEACHER, TEACHER_PWD);
		Activity main = (Activity) tab.getContext();
		waitFor(() -> rows(tab) == 5);
		// This teacher has no post right, so the post button stays hidden.
		assertFalse(shown(tab, R.id.post_job));
		tab.findViewById(R.id.job_detail).performClick();
		assertPage(next(main, UrlActivity.class), "职位详情", "/contentjob/jobdetail?datas_id=104", "芭蕾舞老师");
		ListView list = list(tab);
		// Position 2 is the second résumé row, after the header.
		list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
		assertPage(next(main, UrlActivity.class), "个人详情", "/contentjob/resume?id=9002", "李娜");
	}

	/** The page shows its title and loads the path, which the server answers with the record's name. */
	private static void assertPage(UrlActivity page, String title, String path, String name) throws IOException {
		assertEquals(title, ((TextView) page.findViewById(R.id.title_text)).getText().toString());
		String url = shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl();
		assertEquals("http://erpapi.service.example" + path, url);
		// Fetches the loaded URL over real HTTP, so the check covers what the server actually
		// serves at that path.
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		assertEquals(200, connection.getResponseCode());
		assertTrue(new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains(name));
	}

	@Test
	public void noJobRightShowsNoAuthorityAndNoPostJob() {
		// An empty job right leaves the teacher with no access to the tab's content.
		teacherJobRight("");
		View tab = recruitTab(TEACHER, TEACHER_PWD);
		assertTrue(shown(tab, R.id.no_authority_layout) && !shown(tab, R.id.recruit_layout));
		assertFalse(shown(tab, R.id.post_job));
		assertTrue(texts(tab).contains("您没有查看权限"));
	}
}

/*
 * Tests the post-job form that opens from the Recruit tab: its pickers, file uploads, field
 * validation, preview drafts and publishing. Picker screens are built with forResult, and their
 * results are handed back with answer, doing by hand what Android does for activity results.
 * fillForm walks every field through its own picker or edit box and is reused by several tests.
 * openForm stores the tab page in a field so that tests can check the tab after the form closes.
 * Server-side effects are read from server.data and server.recruit.
 */
package com.lornedor.erp.activity.recruit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lornedor.erp.R;
import com.lornedor.erp.activity.UrlActivity;
import com.lornedor.erp.activity.ViewPicActivity;
import com.lornedor.erp.activity.recruit.postjob.CategoryListSelectionActivity;
import com.lornedor.erp.activity.recruit.postjob.EditTextActivity;
import com.lornedor.erp.activity.recruit.postjob.ListSelectionActivity;
import com.lornedor.erp.activity.recruit.postjob.PostJobActivity;
import com.lornedor.erp.activity.recruit.postjob.SelectRegionActivity;
import com.lornedor.erp.model.PostJobInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PostJobTest extends RecruitTestSupport {

	/**
	 * Set only by openForm; shown(int) and the publish test read it, so openForm must run first.
	 */
	private View tab;

	private PostJobActivity openForm(String account, String password) {
		tab = recruitTab(account, password);
		tab.findViewById(R.id.post_job).performClick();
		PostJobActivity post = next((Activity) tab.getContext(), PostJobActivity.class);
		// Waits for the default branch name and the three sex options to appear. These show that
		// the form's initial data has arrived.
		waitFor(() -> text(post, R.id.organization_name).equals("南山总店")
				&& ((ViewGroup) post.findViewById(R.id.job_sex_group)).getChildCount() == 3);
		return post;
	}

	/**
	 * Depth-first search that returns the first TextView whose whole text equals the given text,
	 * or null. Callers click the label's parent, which is the selectable option.
	 */
	private static View withText(View root, String text) {
		if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) {
			return root;
		}
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			View found = withText(((ViewGroup) root).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static ListView pickerList(Activity picker) {
		ListView list = (ListView) picker.findViewById(R.id.selection_listview);
		// The adapter is set once the picker's data arrives, so the list is not usable before
		// then.
		waitFor(() -> list.getAdapter() != null);
		return list;
	}

	/** Opens a list picker from its row and taps one entry. */
	private void pick(PostJobActivity post, int row, String label) {
		// The row starts a ListSelectionActivity. Tapping an entry finishes it, and answer
		// delivers its result to the form.
		post.findViewById(row).performClick();
		ListSelectionActivity picker = forResult(post, ListSelectionActivity.class);
		tapRow(pickerList(picker), label);
		answer(post, picker);
	}

	/** Drills down the work-area pickers to a leaf. */
	private void pickRegion(PostJobActivity post, String... names) {
		post.findViewById(R.id.job_work_area_layout).performClick();
		// Holds the form followed by each region level, in order. Each new level is started by the
		// one before it.
		List<Activity> levels = new ArrayList<Activity>();
		levels.add(post);
		for (String name : names) {
			SelectRegionActivity level = forResult(levels.get(levels.size() - 1), SelectRegionActivity.class);
			levels.add(level);
			tapRow(pickerList(level), name);
		}
		// Results go from the innermost level outwards. For three names the calls are
		// answer(level2, level3), answer(level1, level2), then answer(post, level1). This way each
		// parent has its child's choice before it passes its own up.
		for (int i = levels.size() - 1; i > 0; i--) {
			answer(levels.get(i - 1), levels.get(i));
		}
	}

	/** Fills every field through its own picker or edit box. */
	private void fillForm(PostJobActivity post) {
		// The column comes from a drop-down popup, not a picker activity.
		post.findViewById(R.id.column_view).performClick();
		tapRow(popupList(), "舞蹈教师");
		((EditText) post.findViewById(R.id.job_name_edit)).setText("少儿芭蕾老师");

		post.findViewById(R.id.job_industry_layout).performClick();
		ListSelectionActivity trades = forResult(post, ListSelectionActivity.class);
		tapRow(pickerList(trades), "舞蹈培训");
		// Choosing a trade opens the category picker from the trade picker, not from the form.
		// Results must therefore flow categories to trades, then trades to post.
		CategoryListSelectionActivity categories = forResult(trades, CategoryListSelectionActivity.class);
		View save = withText(categories.getWindow().getDecorView(), "保存");
		// Saving with no category shows a toast and leaves the screen open. That is why the same
		// save view can be clicked again after picking.
		save.performClick();
		assertTrue(ShadowToast.showedToast("请选择至少一个种类"));
		tapRow(pickerList(categories), "芭蕾");
		tapRow(pickerList(categories), "街舞");
		save.performClick();
		answer(trades, categories);
		answer(post, trades);

		pick(post, R.id.job_category_layout, "舞蹈老师");
		((EditText) post.findViewById(R.id.job_recruit_number_edit)).setText("3");
		pickRegion(post, "广东省", "深圳市", "南山区");
		pick(post, R.id.job_salar_layout, "8000-12000");
		pick(post, R.id.job_valid_time_layout, "一个月");
		pick(post, R.id.educational_layout, "本科");
		pick(post, R.id.experience_layout, "3-5年");
		((View) withText(post.findViewById(R.id.work_style_group), "兼职").getParent()).performClick();

		post.findViewById(R.id.description_layout).performClick();
		// The description is edited on its own screen, whose title names the field being edited.
		EditTextActivity edit = forResult(post, EditTextActivity.class);
		assertEquals("职位描述", text(edit, R.id.title_text));
		((EditText) edit.findViewById(R.id.text)).setText("负责少儿芭蕾教学");
		edit.findViewById(R.id.save).performClick();
		answer(post, edit);
	}

	@Test
	public void pickersFillEveryRowOfTheForm() {
		PostJobActivity post = openForm(ADMIN, ADMIN_PWD);
		assertEquals(Arrays.asList("全职", "兼职", "实习"), texts(post.findViewById(R.id.work_style_group)));
		// The insurance option starts out selected without any tap.
		assertTrue(((View) withText(post.findViewById(R.id.job_insurance_group), "五险一金").getParent()).isSelected());
		post.findViewById(R.id.organization_view).performClick();
		tapRow(popupList(), "福田分店");
		assertEquals("福田分店", text(post, R.id.organization_name));

		fillForm(post);
		assertEquals("舞蹈教师", text(post, R.id.column_name));
		// The trade and its picked categories are joined into one line in the order they were
		// tapped.
		assertEquals("舞蹈培训/芭蕾、街舞", text(post, R.id.job_industry_edit));
		assertEquals("舞蹈老师", text(post, R.id.job_category_edit));
		assertEquals("广东省深圳市南山区", text(post, R.id.job_work_area_edit));
		assertEquals("8000-12000", text(post, R.id.job_salar_text));
		assertEquals("一个月", text(post, R.id.job_valid_time_text));
		assertEquals("本科", text(post, R.id.educational_text));
		assertEquals("3-5年", text(post, R.id.experience_text));
		assertEquals("负责少儿芭蕾教学", text(post, R.id.description_text));
		assertTrue(((View) withText(post.findViewById(R.id.work_style_group), "兼职").getParent()).isSelected());
		assertFalse(((View) withText(post.findViewById(R.id.work_style_group), "全职").getParent()).isSelected());

		// another trade starts with none of the first trade's categories
		post.findViewById(R.id.job_industry_layout).performClick();
		ListSelectionActivity trades = forResult(post, ListSelectionActivity.class);
		tapRow(pickerList(trades), "艺术教育");
		CategoryListSelectionActivity categories = forResult(trades, CategoryListSelectionActivity.class);
		tapRow(pickerList(categories), "钢琴");
		withText(categories.getWindow().getDecorView(), "保存").performClick();
		answer(trades, categories);
		answer(post, trades);
		// Only the new category shows, so choosing a different trade drops the earlier trade's
		// categories.
		assertEquals("艺术教育/钢琴", text(post, R.id.job_industry_edit));
	}

	private static File file(String name, int size) throws IOException {
		// The file is size zero bytes in the app cache; the test only needs its name, type and
		// bytes to compare with what the server stored.
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		FileOutputStream out = new FileOutputStream(file);
		out.write(new byte[size]);
		out.close();
		return file;
	}

	/** The picked-file tiles of an upload view (the add tile left out). */
	private static List<View> tiles(View upload) {
		List<View> tiles = new ArrayList<View>();
		ViewGroup container = (ViewGroup) upload.findViewById(R.id.container);
		for (int i = 0; i < container.getChildCount(); i++) {
			ViewGroup row = (ViewGroup) container.getChildAt(i);
			for (int j = 0; j < row.getChildCount(); j++) {
				// Picked-file tiles show a remove button and the add tile does not, so the remove
				// button's visibility tells them apart.
				if (row.getChildAt(j).findViewById(R.id.remove).getVisibility() == View.VISIBLE) {
					tiles.add(row.getChildAt(j));
				}
			}
		}
		return tiles;
	}

	/** Taps the add tile and picks the file in the system picker. */
	private static void pickFile(PostJobActivity post, int uploadView, File file, String type) {
		ViewGroup container = (ViewGroup) post.findViewById(uploadView).findViewById(R.id.container);
		// The add tile is the last child of the last row.
		ViewGroup lastRow = (ViewGroup) container.getChildAt(container.getChildCount() - 1);
		lastRow.getChildAt(lastRow.getChildCount() - 1).performClick();
		// The shadow records a for-result start in two queues. Draining the plain queue too means
		// later getNextStartedActivity calls only see newer starts.
		ShadowActivity.IntentForResult picker = shadowOf(post).getNextStartedActivityForResult();
		shadowOf(post).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
		assertEquals(type, picker.intent.getType());
		// Delivers the file's Uri as if the system picker had returned it.
		shadowOf(post).internalCallDispatchActivityResult(null, picker.requestCode, Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(file)));
	}

	private static Dialog uploading() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("正在上传...", ((TextView) dialog.findViewById(R.id.loading_tv)).getText().toString());
		return dialog;
	}

	@Test
	public void categoryListReturnsThePickedCategory() {
		// Catalogs is an inner class, so it needs an outer PostJobInfo instance.
		PostJobInfo.Catalogs ballet = new PostJobInfo().new Catalogs();
		ballet.label = "芭蕾";
		ballet.value = "1";
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ListSelectionActivity.class)
				.putExtra("action", PostJobActivity.JobSelection.CATEGORY)
				.putExtra("list", new ArrayList<PostJobInfo.Catalogs>(Arrays.asList(ballet)));
		// The picker is started directly from a hand-built intent, without going through the form.
		ListSelectionActivity picker = Robolectric.buildActivity(ListSelectionActivity.class, intent).setup().get();
		tapRow(pickerList(picker), "芭蕾");
		assertTrue(picker.isFinishing());
		// The result code is the selection action itself, not RESULT_OK.
		assertEquals(PostJobActivity.JobSelection.CATEGORY, shadowOf(picker).getResultCode());
		assertEquals("1", shadowOf(picker).getResultIntent().getStringExtra("value"));
	}

	@Test
	public void uploadsAddTilesThatOpenThePreviewAndCanBeRemoved() throws IOException {
		PostJobActivity post = openForm(ADMIN, ADMIN_PWD);
		View images = post.findViewById(R.id.upload_img);
		File photo = file("photo.jpg", 2048);
		pickFile(post, R.id.upload_img, photo, "image/*");
		Dialog dialog = uploading();
		waitFor(() -> tiles(images).size() == 1);
		assertFalse(dialog.isShowing());
		JsonObject upload = server.data.getAsJsonArray("uploads").get(0).getAsJsonObject();
		assertEquals("image", upload.get("type").getAsString());
		assertEquals("photo.jpg", upload.get("name").getAsString());
		// The stored bytes under the first upload id must equal the local file.
		assertArrayEquals(Files.readAllBytes(photo.toPath()), server.recruit.files.get("u1"));

		tiles(images).get(0).findViewById(R.id.img).performClick();
		ViewPicActivity pic = next(post, ViewPicActivity.class);
		// One uploaded image gives a preview pager with a single page.
		assertEquals(1, ((android.support.v4.view.ViewPager) pic.findViewById(R.id.pager)).getAdapter().getCount());

		View videos = post.findViewById(R.id.upload_video);
		File clip = file("clip.mp4", 4096);
		pickFile(post, R.id.upload_video, clip, "video/*");
		uploading();
		waitFor(() -> tiles(videos).size() == 1);
		assertEquals(View.VISIBLE, tiles(videos).get(0).findViewById(R.id.video).getVisibility());
		tiles(videos).get(0).findViewById(R.id.img).performClick();
		// The started intent carries the play intent in EXTRA_INTENT, and that inner intent points
		// at the local clip.
		Intent play = shadowOf(post).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Uri.fromFile(clip), play.getData());
		assertEquals("video", server.data.getAsJsonArray("uploads").get(1).getAsJsonObject().get("type").getAsString());

		tiles(images).get(0).findViewById(R.id.remove).performClick();
		assertEquals(0, tiles(images).size());
	}

	@Test
	public void wrongImageTypeIsNotUploadedAndBackCancelsAnUpload() throws IOException {
		PostJobActivity post = openForm(ADMIN, ADMIN_PWD);
		View images = post.findViewById(R.id.upload_img);
		Dialog before = ShadowDialog.getLatestDialog();
		pickFile(post, R.id.upload_img, file("notes.gif", 100), "image/*");
		// A gif is refused before any upload dialog appears, so the latest dialog is still the one
		// from before.
		assertTrue(ShadowDialog.getLatestDialog() == before);
		waitFor(() -> true);
		assertEquals(0, tiles(images).size());
		assertEquals(0, server.data.getAsJsonArray("uploads").size());

		synchronized (server) {
			// the server holds its answer until the upload has been cancelled
			pickFile(post, R.id.upload_img, file("photo.png", 100), "image/*");
			Dialog dialog = uploading();
			// This waits until a thread is BLOCKED inside ErpServer.serve. That means the upload
			// request has reached the server and is stuck on the lock this test holds, so cancel
			// runs while the request is in flight.
			waitFor(() -> Thread.getAllStackTraces().entrySet().stream().anyMatch(e -> e.getKey().getState()
					== Thread.State.BLOCKED && Arrays.toString(e.getValue()).contains("ErpServer.serve")));
			// Cancelling the dialog abandons the upload, shows a toast and dismisses the dialog.
			dialog.cancel();
			waitFor(() -> true);
			assertTrue(ShadowToast.showedToast("已取消上传"));
			assertFalse(dialog.isShowing());
		}
		// the file had reached the server; wait for it to be stored before the next test resets the store
		waitFor(() -> server.data.getAsJsonArray("uploads").size() == 1);
	}

	@Test
	public void publishNamesTheFirstMissingField() {
		PostJobActivity post = openForm(ADMIN, ADMIN_PWD);
		// Validation stops at the first missing field and names it in a toast. It also reveals the
		// empty markers on the required fields.
		post.findViewById(R.id.postJobBtn).performClick();
		assertTrue(ShadowToast.showedToast("请选择所属子栏目"));
		assertEquals(View.VISIBLE, post.findViewById(R.id.empty_job_name_layout).getVisibility());
		assertEquals(View.VISIBLE, post.findViewById(R.id.empty_description_layout).getVisibility());
		post.findViewById(R.id.column_view).performClick();
		tapRow(popupList(), "舞蹈教师");
		post.findViewById(R.id.postJobBtn).performClick();
		assertTrue(ShadowToast.showedToast("请输入职位名称"));
		((EditText) post.findViewById(R.id.job_name_edit)).setText("少儿芭蕾老师");
		// Preview runs the same checks as publish. With the name now filled in, its empty marker
		// is hidden again.
		post.findViewById(R.id.previewJobBtn).performClick();
		assertTrue(ShadowToast.showedToast("请选择行业和种类"));
		assertEquals(View.GONE, post.findViewById(R.id.empty_job_name_layout).getVisibility());
		// Failed submissions leave the seeded job count at four.
		assertEquals(4, server.data.getAsJsonArray("jobs").size());
	}

	@Test
	public void previewSavesADraftAndLeavingDeletesIt() {
		PostJobActivity post = openForm(ADMIN, ADMIN_PWD);
		fillForm(post);
		post.findViewById(R.id.previewJobBtn).performClick();
		UrlActivity page = next(post, UrlActivity.class);
		assertEquals("http://erpapi.service.example/contentjob/jobdetail?datas_id=105",
				page.getIntent().getStringExtra("url"));
		JsonObject draft = server.recruit.job("105");
		// A preview stores the job as a draft with publish status 0, under a new id 105, with
		// category ids, region code and work-style value taken from the fillForm choices.
		assertEquals(0, draft.get("publish_status").getAsInt());
		assertEquals("少儿芭蕾老师", draft.get("subject").getAsString());
		assertEquals("[\"c11\",\"c13\"]", draft.get("category").toString());
		assertEquals("440305", draft.get("region").getAsString());
		assertEquals("2", draft.get("positionnature").getAsString());

		// Leaving before publishing asks for confirmation; confirming finishes the form, and the
		// draft is then deleted on the server.
		post.onBackPressed();
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals("亲，您还没有发布，确认要退出吗?", text(confirm, R.id.msg));
		confirm.findViewById(R.id.ok).performClick();
		assertTrue(post.isFinishing());
		waitFor(() -> server.recruit.job("105") == null);
	}

	private static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	@Test
	public void createRightAloneShowsPostJobWithoutTheListAndPublishes() {
		// Gives the teacher only the "C" job right, which hides the résumé list but keeps the post
		// button.
		teacherJobRight("C");
		PostJobActivity post = openForm(TEACHER, TEACHER_PWD);
		assertTrue(shown(R.id.no_authority_layout) && !shown(R.id.recruit_layout));
		fillForm(post);
		post.findViewById(R.id.postJobBtn).performClick();
		waitFor(post::isFinishing);
		assertTrue(ShadowToast.showedToast("发布成功"));
		assertEquals(1, server.recruit.job("105").get("publish_status").getAsInt());
		assertTrue(shown(R.id.no_authority_layout) && shown(R.id.post_job));
	}

	/**
	 * Reads the tab page stored by openForm.
	 */
	private boolean shown(int id) {
		return tab.findViewById(id).getVisibility() == View.VISIBLE;
	}

	@Test
	public void publishKeepsThePreviewedJobWithItsUploadAndTheTabReloads() throws IOException {
		PostJobActivity post = openForm(ADMIN, ADMIN_PWD);
		fillForm(post);
		pickFile(post, R.id.upload_img, file("photo.jpg", 1024), "image/*");
		waitFor(() -> tiles(post.findViewById(R.id.upload_img)).size() == 1);
		post.findViewById(R.id.previewJobBtn).performClick();
		next(post, UrlActivity.class);
		// Publishing after a preview reuses draft 105 instead of adding a second record. That
		// gives five jobs: four seeded plus this one.
		post.findViewById(R.id.postJobBtn).performClick();
		waitFor(post::isFinishing);
		assertTrue(ShadowToast.showedToast("发布成功"));
		assertEquals(5, server.data.getAsJsonArray("jobs").size());
		JsonObject job = server.recruit.job("105");
		assertEquals(1, job.get("publish_status").getAsInt());
		// The published job keeps the earlier upload, referenced by its id.
		assertEquals("u1", job.getAsJsonArray("uploadimage").get(0).getAsJsonObject().get("id").getAsString());
		TextView header = (TextView) tab.findViewById(R.id.job_name);
		// After publishing, the tab reloads and selects the new job, which has no résumés yet, so
		// the no-data layout shows.
		waitFor(() -> header.getText().toString().equals("少儿芭蕾老师-南山总店"));
		waitFor(() -> tab.findViewById(R.id.nodata_layout).getVisibility() == View.VISIBLE);
	}
}

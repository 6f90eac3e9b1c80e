/*
 * Drives a job-posting form. On start, two requests fill the organization and column pop-up
 * pickers and the option lists. Each field is then set by typing, a pop-up, or a child screen
 * whose result arrives in onActivityResult, and every choice lands in the shared selectedInfo
 * record that post() sends. Each required field has a warning layout whose tag is a Boolean
 * "touched" flag: checkToSelectedViewWarn warns only for touched empty fields, while
 * checkToViewWarn, run on preview or post, warns for every empty one. Preview and publish share
 * validation and request, differing only in publishStatus, and a preview's returned datasId lets
 * the exit dialog send a delete.
 */
package com.lornedor.erp.activity.recruit.postjob;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ab.view.ioc.AbIocView;
import com.lornedor.erp.R;
import com.lornedor.erp.activity.UrlActivity;
import com.lornedor.erp.http.DeletePostProcessor;
import com.lornedor.erp.http.GetOrganizationInfoListProcessor;
import com.lornedor.erp.http.GetPostJobInfoListProcessor;
import com.lornedor.erp.http.PostJobProcessor;
import com.lornedor.erp.model.BranchInfo;
import com.lornedor.erp.model.ColumnInfo;
import com.lornedor.erp.model.JobPostSelectedInfo;
import com.lornedor.erp.model.OrganizationSelectionInfo;
import com.lornedor.erp.model.PostJobInfo;
import com.lornedor.erp.view.LoadingDialog;
import com.talvanix.core.activity.BaseActivity;
import com.talvanix.core.http.BaseHttpProcessor;
import com.talvanix.core.utils.AppUtils;
import com.talvanix.core.utils.DeviceUtils;
import com.talvanix.core.utils.SysPhotoUtils;
import com.talvanix.core.view.dialog.ConfirmDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Any new form field has to be written into selectedInfo by a listener or the result handler,
 * given a warning layout with a tag, and checked in checkToPost, or it will be sent empty without
 * notice.
 */
public class PostJobActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Intent action passed to sendBroadcast after a successful publish, just before finish(); a
	 * preview does not send it.
	 */
	public static final String ACTION_POST_SUC = "ACTION_POST_SUC";

	@AbIocView(id = R.id.organization_name)
	private TextView organText;
	@AbIocView(id = R.id.column_name)
	private TextView columnText;

	/**
	 * The click attribute names the public method taking a View that handles taps on this view;
	 * selectOrganization and selectColumn below match these names.
	 */
	@AbIocView(id = R.id.organization_view, click = "selectOrganization")
	private View organizationView;
	@AbIocView(id = R.id.column_view, click = "selectColumn")
	private View columnView;

	@AbIocView(id = R.id.job_name_edit)// 职位名称
	private EditText editJobName;
	@AbIocView(id = R.id.job_industry_edit)// 行业种类
	private TextView jobIndustry;
	@AbIocView(id = R.id.job_category_edit)// 职位类别
	private TextView jobCategory;
	@AbIocView(id = R.id.job_recruit_number_edit)// 招聘人数
	private EditText editJobNumber;
	@AbIocView(id = R.id.job_work_area_edit)// 工作地区
	private TextView jobRegion;

	/**
	 * Each radio group gets its choices in fillJobView from the server lists, and its getCheck()
	 * value is copied into selectedInfo only when checkToPost passes.
	 */
	@AbIocView(id = R.id.job_sex_group)// 性别
	private RadioGroupView sexGroup;

	@AbIocView(id = R.id.job_work_rest_group)// 休假
	private RadioGroupView restGroup;
	@AbIocView(id = R.id.job_insurance_group)// 保险
	private RadioGroupView insuranceGroup;
	@AbIocView(id = R.id.job_salar_text)// 薪资范围
	private TextView jobSalar;

	@AbIocView(id = R.id.job_valid_time_text)// 有效时间
	private TextView jobValidTime;
	@AbIocView(id = R.id.educational_text)// 学历要求
	private TextView jobEducational;
	@AbIocView(id = R.id.experience_text)// 经验要求
	private TextView jobExperience;

	@AbIocView(id = R.id.work_style_group)// 工作性质
	private RadioGroupView workStyleGroup;

	@AbIocView(id = R.id.description_text)// 职位描述
	private TextView jobDescription;

	/**
	 * The upload type is set in initView, picked paths are added in onActivityResult, and
	 * getUploadResult() is read only once validation passes.
	 */
	@AbIocView(id = R.id.upload_img)
	private UploadView uploadImgView;
	@AbIocView(id = R.id.upload_video)
	private UploadView uploadVideoView;

	@AbIocView(id = R.id.previewJobBtn, click = "doPreviewJob")
	private Button previewJobBtn;

	@AbIocView(id = R.id.postJobBtn, click = "doPostJob")
	private Button postJobBtn;

	/**
	 * Warning layouts for required fields. Each tag holds a Boolean flag that initView sets false
	 * and that becomes true once the user edits or opens the matching input. Organization and
	 * column are required by checkToPost but have no layout here.
	 */
	@AbIocView(id = R.id.empty_job_name_layout)
	private View warnSubject;
	@AbIocView(id = R.id.empty_job_industry_layout)
	private View warnTradeAndCategory;
	@AbIocView(id = R.id.empty_job_category_layout)
	private View warnPositiontype;
	@AbIocView(id = R.id.empty_job_recruit_number_layout)
	private View warnJobnum;
	@AbIocView(id = R.id.empty_work_area_layout)
	private View warnRegion;
	@AbIocView(id = R.id.empty_job_salar_layout)
	private View warnCompensation;
	@AbIocView(id = R.id.empty_job_valid_time_layout)
	private View warnValidtime;
	@AbIocView(id = R.id.empty_educational_layout)
	private View warnEducation;
	@AbIocView(id = R.id.empty_experience_layout)
	private View warnExperiencejob;
	@AbIocView(id = R.id.empty_description_layout)
	private View warnContent;

	/**
	 * The single mutable record of the form. The pop-up listeners, text watchers and
	 * onActivityResult write to it, checkToPost validates and completes it, and PostJobProcessor
	 * receives it whole; the check methods re-create it if it is null.
	 */
	public JobPostSelectedInfo selectedInfo = new JobPostSelectedInfo();

	/**
	 * Dimming layer made visible while either pop-up is open; both dismiss listeners hide it
	 * again.
	 */
	@AbIocView(id = R.id.pop_bg)
	private View popBgView;
	private SelectOrganWindow organWindow;
	private SelectColumnWindow columnWindow;

	private LoadingDialog loadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Order matters here: loadingDialog must exist before initData, because both requests call
		// showLoading at once. initView must run before initData, because the organization
		// response writes into organWindow and columnWindow, which initView creates.
		super.onCreate(savedInstanceState);
		setStatPageName("发布职位");
		setContentView(R.layout.page_post_job);
		loadingDialog = new LoadingDialog(this);

		setTitleName("发布职位");

		initView();
		initData();
	}

	/**
	 * Creates the two pop-ups, sets the upload types, seeds every warning tag and attaches the
	 * text watchers; it only wires views and sends no requests.
	 */
	private void initView() {
		organWindow = new SelectOrganWindow(PostJobActivity.this,
				new SelectOrganWindow.BranchSelectListener() {
					@Override
					public void onSelect(BranchInfo info) {
						// The chosen branch's name is shown and saved as useto, and its id as
						// usetoID; checkToPost tests only useto.
						organText.setText("" + info.name);
						selectedInfo.useto = info.name;
						selectedInfo.usetoID = info.id;
					}
				});
		organWindow
				.setDismissListener(new PopupWindow.OnDismissListener() {
					@Override
					public void onDismiss() {
						popBgView.setVisibility(View.GONE);
						organizationView.setSelected(false);
					}
				});
		columnWindow = new SelectColumnWindow(PostJobActivity.this,
				new SelectColumnWindow.ColumnSelectListener() {
					@Override
					public void onSelect(ColumnInfo info) {
						// The column's subject becomes the displayed text and selectedInfo.column,
						// and its datas_id becomes columnID.
						columnText.setText("" + info.subject);
						selectedInfo.column = info.subject;
						selectedInfo.columnID = info.datas_id;
					}
				});
		columnWindow.setDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				popBgView.setVisibility(View.GONE);
				columnView.setSelected(false);

			}
		});
		uploadImgView.setUploadType(UploadView.TYPE_IMG);// 图片
		uploadVideoView.setUploadType(UploadView.TYPE_VIDEO);// 视频

		// Every warning tag must hold a Boolean before any warning pass runs, since those passes
		// cast the tag to Boolean and unbox it; a null tag would throw there.
		warnSubject.setTag(false);
		warnTradeAndCategory.setTag(false);
		warnPositiontype.setTag(false);
		warnJobnum.setTag(false);
		warnRegion.setTag(false);
		warnCompensation.setTag(false);
		warnValidtime.setTag(false);
		warnEducation.setTag(false);
		warnExperiencejob.setTag(false);
		warnContent.setTag(false);

		editJobName.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The tag is still false during the first change, so the first keystroke never
				// runs the pass. Later, clearing the field runs the pass, and each change then
				// stores the text and marks the field touched.
				if ((Boolean) warnSubject.getTag()) {
					if (isNull(s.toString())) {
						checkToSelectedViewWarn();
					}
				}
				selectedInfo.subject = s.toString();
				warnSubject.setTag(true);
			}
		});
		editJobNumber.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if ((Boolean) warnJobnum.getTag()) {
					if (isNull(s.toString())) {
						checkToSelectedViewWarn();
					}
				}
				// The head count is stored as the raw typed text; nothing here parses it as a
				// number.
				selectedInfo.jobnum = s.toString();
				warnJobnum.setTag(true);
			}
		});

		// The back arrow exists only in some layouts, hence the null check. When present, it leads
		// to the same confirm dialog as the system back key.
		ImageView backView = (ImageView) findViewById(R.id.back_iv);
		if (backView != null) {
			backView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					goBackDialog();
				}
			});
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reapplies the touched-only warnings whenever the screen comes back, including after a
		// child screen was cancelled, which onActivityResult skips. For example, opening the
		// region picker marks warnRegion touched, and returning with no region makes this pass
		// show it.
		checkToSelectedViewWarn();
	}

	/**
	 * Both requests start together and share the one loading dialog, so whichever answers first
	 * hides it.
	 */
	private void initData() {
		netGetOrganizationInfoList();
		netGetPostJobInfoList();
	}

	/**
	 * Option lists from the server. It stays null until netGetPostJobInfoList succeeds, and until
	 * then the list-based select methods return at once, so their taps do nothing.
	 */
	private PostJobInfo.JobData jobData;

	public void selectOrganization(View v) {
		// The pop-up opens only when isCanShow() allows it. The dim layer and the row's selected
		// state set here are undone only by the dismiss listener.
		if (organWindow.isCanShow()) {
			organWindow.show(organizationView);
			popBgView.setVisibility(View.VISIBLE);
			organizationView.setSelected(true);
		}
	}

	public void selectColumn(View v) {
		if (columnWindow.isCanShow()) {
			columnWindow.show(columnView);
			popBgView.setVisibility(View.VISIBLE);
			columnView.setSelected(true);
		}
	}

	/**
	 * With errno 0 and non-null data, passes the branch list to organWindow and the column list to
	 * columnWindow, then calls setSelection(0). A non-zero errno shows the server's error text
	 * instead.
	 */
	private void netGetOrganizationInfoList() {
		showLoading();
		GetOrganizationInfoListProcessor processor = new GetOrganizationInfoListProcessor(
				PostJobActivity.this);
		processor
				.setOnResponseListener(new BaseHttpProcessor.ResponseListener<OrganizationSelectionInfo>() {
					@Override
					public void onResponseSuccess(OrganizationSelectionInfo model) {
						// Callbacks that arrive after the screen started finishing are dropped, so
						// no dialog or toast is touched on a closing activity.
						if (!isFinishing()) {
							hideLoading();
							if (model != null) {
								if (model.errno != 0) {
									showToast(model.error);
								} else {
									if (model.data != null) {
										organWindow
												.setBranchList(model.data.branches);
										columnWindow
												.setColumnList(model.data.columns);
										organWindow.setSelection(0);
									}
								}
							} else {
								showToast("机构信息不存在，请稍后重试");
							}
						}
					}

					@Override
					public void onResponseError(int statusCode,
							Throwable error) {
						if (!isFinishing()) {
							hideLoading();
							showToast("获取机构信息失败，请稍后重试");
						}
					}
				});
		processor.execute();
	}

	/**
	 * On success, keeps model.data as jobData for the pickers and fills the radio groups. A
	 * response that is null, has a non-zero errno or has no data only produces a toast.
	 */
	private void netGetPostJobInfoList() {
		showLoading();
		GetPostJobInfoListProcessor processor = new GetPostJobInfoListProcessor(
				PostJobActivity.this);
		processor
				.setOnResponseListener(new BaseHttpProcessor.ResponseListener<PostJobInfo>() {
					@Override
					public void onResponseSuccess(PostJobInfo model) {
						if (!isFinishing()) {
							hideLoading();
							if (model != null) {
								if (model.errno != 0) {
									showToast(model.error);
								} else {
									if (model.data != null) {
										jobData = model.data;
										fillJobView();
									} else {
										showToast("获取基本信息时没有找到数据，请稍后重试");
									}
								}
							} else {
								showToast("获取基本信息失败，请稍后重试");
							}
						}
					}

					@Override
					public void onResponseError(int statusCode,
							Throwable error) {
						if (!isFinishing()) {
							hideLoading();
							showToast("获取基本信息失败，请稍后重试");
						}
					}
				});
		processor.execute();
	}

	/**
	 * Each radio group is filled only when its server list is non-null; any group whose list is
	 * missing is left as it was.
	 */
	private void fillJobView() {
		if (jobData != null) {
			if (jobData.positionnature != null) {
				workStyleGroup.setContent(jobData.positionnature);
			}
			if (jobData.workandrest != null) {
				restGroup.setContent(jobData.workandrest);
			}
			if (jobData.insurance != null) {
				insuranceGroup.setContent(jobData.insurance);
			}
			if (jobData.genderjob != null) {
				sexGroup.setContent(jobData.genderjob);
			}
		}
	}

	/**
	 * Required by View.OnClickListener but empty; taps here are handled by the named click methods
	 * and the anonymous listeners.
	 */
	@Override
	public void onClick(View v) {
	}

	/**
	 * Ignores the touched flags, so every empty required field shows its warning. It runs right
	 * before validation, so a failed post or preview marks all gaps at once, not only the field
	 * named in the toast.
	 */
	private void checkToViewWarn() {
		if (selectedInfo == null) {
			selectedInfo = new JobPostSelectedInfo();
		}
		warnSubject.setVisibility(isNull(selectedInfo.subject) ? View.VISIBLE
				: View.GONE);
		warnTradeAndCategory.setVisibility(isNull(selectedInfo.trade)
				|| selectedInfo.category.size() == 0 ? View.VISIBLE
				: View.GONE);
		warnPositiontype
				.setVisibility(isNull(selectedInfo.positiontype) ? View.VISIBLE
						: View.GONE);
		warnJobnum.setVisibility(isNull(selectedInfo.jobnum) ? View.VISIBLE
				: View.GONE);
		warnRegion.setVisibility(isNull(selectedInfo.region) ? View.VISIBLE
				: View.GONE);
		warnCompensation
				.setVisibility(isNull(selectedInfo.compensation) ? View.VISIBLE
						: View.GONE);
		warnValidtime
				.setVisibility(isNull(selectedInfo.validtime) ? View.VISIBLE
						: View.GONE);
		warnEducation.setVisibility(isNull(selectedInfo.education) ? View.VISIBLE
				: View.GONE);
		warnExperiencejob
				.setVisibility(isNull(selectedInfo.experiencejob) ? View.VISIBLE
						: View.GONE);
		warnContent.setVisibility(isNull(selectedInfo.content) ? View.VISIBLE
				: View.GONE);
	}

	/**
	 * Shows a warning only when its tag is true and the field is still empty. For trade, empty
	 * means the trade text is empty or the category list has no entries.
	 */
	private void checkToSelectedViewWarn() {
		if (selectedInfo == null) {
			selectedInfo = new JobPostSelectedInfo();
		}
		warnSubject.setVisibility((Boolean) warnSubject.getTag()
				&& isNull(selectedInfo.subject) ? View.VISIBLE : View.GONE);
		warnTradeAndCategory
				.setVisibility((Boolean) warnTradeAndCategory.getTag()
						&& (isNull(selectedInfo.trade) || selectedInfo.category
								.size() == 0) ? View.VISIBLE : View.GONE);
		warnPositiontype.setVisibility((Boolean) warnPositiontype.getTag()
				&& isNull(selectedInfo.positiontype) ? View.VISIBLE
				: View.GONE);
		warnJobnum.setVisibility((Boolean) warnJobnum.getTag()
				&& isNull(selectedInfo.jobnum) ? View.VISIBLE : View.GONE);
		warnRegion.setVisibility((Boolean) warnRegion.getTag()
				&& isNull(selectedInfo.region) ? View.VISIBLE : View.GONE);
		warnCompensation
				.setVisibility((Boolean) warnCompensation.getTag()
						&& isNull(selectedInfo.compensation) ? View.VISIBLE
						: View.GONE);
		warnValidtime.setVisibility((Boolean) warnValidtime.getTag()
				&& isNull(selectedInfo.validtime) ? View.VISIBLE : View.GONE);
		warnEducation.setVisibility((Boolean) warnEducation.getTag()
				&& isNull(selectedInfo.education) ? View.VISIBLE : View.GONE);
		warnExperiencejob
				.setVisibility((Boolean) warnExperiencejob.getTag()
						&& isNull(selectedInfo.experiencejob) ? View.VISIBLE
						: View.GONE);
		warnContent
				.setVisibility((Boolean) warnContent.getTag()
						&& isNull(selectedInfo.content) ? View.VISIBLE
						: View.GONE);
	}

	/**
	 * Checks the fields in a fixed order, and the first empty one produces its toast and returns
	 * false, so each attempt names one field. Only when everything passes does it copy the
	 * radio-group choices and upload results into selectedInfo.
	 */
	private boolean checkToPost() {
		if (selectedInfo == null) {
			selectedInfo = new JobPostSelectedInfo();
		}
		boolean can = false;
		if (isNull(selectedInfo.useto)) {
			showToast("请选择机构");
		} else if (isNull(selectedInfo.column)) {
			showToast("请选择所属子栏目");
		} else if (isNull(selectedInfo.subject)) {
			showToast("请输入职位名称");
		} else if (isNull(selectedInfo.trade) || selectedInfo.category.size() == 0) {
			showToast("请选择行业和种类");
		} else if (isNull(selectedInfo.positiontype)) {
			showToast("请选择职位类别");
		} else if (isNull(selectedInfo.jobnum)) {
			showToast("请输入招聘人数");
		} else if (isNull(selectedInfo.region)) {
			showToast("请选择工作地区");
		} else if (isNull(selectedInfo.compensation)) {
			showToast("请选择薪资范围");
		} else if (isNull(selectedInfo.validtime)) {
			showToast("请选择有效时间");
		} else if (isNull(selectedInfo.compensation)) {
			showToast("请选择薪资范围");
		} else if (isNull(selectedInfo.education)) {
			showToast("请选择学历要求");
		} else if (isNull(selectedInfo.experiencejob)) {
			showToast("请选择经验要求");
		} else if (isNull(selectedInfo.compensation)) {
			showToast("请选择薪资范围");
		} else if (isNull(selectedInfo.content)) {
			showToast("请输入职位描述");
		} else {
			can = true;
			// These values are read only at submit time, so they reflect the groups and uploads as
			// they are when the button is pressed.
			selectedInfo.positionnatureID = workStyleGroup.getCheck();
			selectedInfo.workandrestID = restGroup.getCheck();
			selectedInfo.insuranceID = insuranceGroup.getCheck();
			selectedInfo.genderjobID = sexGroup.getCheck();

			selectedInfo.uploadimage = uploadImgView.getUploadResult();
			selectedInfo.uploadvideo = uploadVideoView.getUploadResult();
		}
		return can;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled result skips everything, including the super call; the onResume pass still
		// updates the warnings afterwards.
		if (resultCode != RESULT_CANCELED) {
			if (requestCode == UploadView.RESULT_UPLOAD_IMG) {// 选择图片
				if (data == null) {
					return;
				}
				// The image and video results both use SysPhotoUtils.getPhotoPath, and an empty
				// path adds nothing.
				String path = SysPhotoUtils.getPhotoPath(this, data);
				if (!TextUtils.isEmpty(path)) {
					uploadImgView.addPath(path);
				}
			} else if (requestCode == UploadView.RESULT_UPLOAD_VIDEO) {// 选择视频
				if (data == null) {
					return;
				}
				String path = SysPhotoUtils.getPhotoPath(this, data);
				if (!TextUtils.isEmpty(path)) {
					uploadVideoView.addPath(path);
				}
			} else {
				switch (requestCode) {
				// The trade screen returns a label, an id and a Serializable category list, which
				// are stored even when empty.
				case JobSelection.TRADE:// 行业选择
					if (data == null) {
						return;
					}
					String trade = data.getStringExtra("trade");
					String tradeID = data.getStringExtra("tradeID");
					@SuppressWarnings("unchecked")
					List<PostJobInfo.Catalogs> category = (List<PostJobInfo.Catalogs>) data
							.getSerializableExtra("category");
					selectedInfo.trade = trade;
					selectedInfo.tradeID = tradeID;
					selectedInfo.category = category;
					// When trade or category is empty, the label and categoryID keep their earlier
					// values, while trade and category were already overwritten above.
					if (isNull(selectedInfo.trade)
							|| selectedInfo.category.isEmpty()) {
					} else {
						// Builds "trade/label1、label2", adding the separator after every category
						// except the last. For example, trade "IT" with categories A and B gives
						// "IT/" then "IT/A、" then "IT/A、B".
						String industry = new StringBuilder(selectedInfo.trade)
								.append("/").toString();
						String line;
						for (int i = 0; i < category.size(); i++) {
							line = i == category.size() - 1 ? "" : "、";
							industry = new StringBuilder(industry).append(
									category.get(i).label).append(line)
									.toString();
						}
						jobIndustry.setText(industry);

						// 重新填充ID
						List<String> c = new ArrayList<String>();
						for (PostJobInfo.Catalogs cc : selectedInfo.category) {
							c.add(cc.value);
						}
						selectedInfo.categoryID = AppUtils.toJsonString(c);

					}
					break;
				case JobSelection.POSITIONTYPE:// 职位类别
					// Each single-choice picker returns "label" for display and validation, and
					// "value" as the id sent with the post.
					selectedInfo.positiontype = data
							.getStringExtra("label");
					selectedInfo.positiontypeID = data
							.getStringExtra("value");
					jobCategory.setText(selectedInfo.positiontype);
					break;
				case JobSelection.REGION:// 工作地区
					selectedInfo.region = data
							.getStringExtra("label");
					selectedInfo.regionID = data
							.getStringExtra("value");
					jobRegion.setText(selectedInfo.region);
					break;
				case JobSelection.COMPENSATION:// 薪资范围
					selectedInfo.compensation = data
							.getStringExtra("label");
					selectedInfo.compensationID = data
							.getStringExtra("value");
					jobSalar.setText(selectedInfo.compensation);
					break;
				case JobSelection.VALIDTIME:// 有效时间
					selectedInfo.validtime = data
							.getStringExtra("label");
					selectedInfo.validtimeID = data
							.getStringExtra("value");
					jobValidTime.setText(selectedInfo.validtime);
					break;
				case JobSelection.EDUCATION:// 学历要求
					selectedInfo.education = data
							.getStringExtra("label");
					selectedInfo.educationID = data
							.getStringExtra("value");
					jobEducational.setText(selectedInfo.education);
					break;
				case JobSelection.EXPERIENCEJOB:// 经验要求
					selectedInfo.experiencejob = data
							.getStringExtra("label");
					selectedInfo.experiencejobID = data
							.getStringExtra("value");
					jobExperience.setText(selectedInfo.experiencejob);
					break;
				case JobSelection.CONTENT:// 职位描述
					// The description screen returns only "label"; there is no id for content.
					selectedInfo.content = data.getStringExtra("label");
					jobDescription.setText(selectedInfo.content);
					break;
				default:
					break;
				}
				// Runs after any handled result, so a field that was just filled loses its warning
				// at once.
				checkToSelectedViewWarn();

			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Shows warnings for every empty field, validates, and only then marks the record as a publish
	 * (1) and sends it.
	 */
	public void doPostJob(View v) {
		checkToViewWarn();
		if (checkToPost()) {
			selectedInfo.publishStatus = 1;// 1是发布
			post();
		}
	}

	/**
	 * Same path as doPostJob, but with publishStatus 0, so post() opens the returned page instead
	 * of finishing.
	 */
	public void doPreviewJob(View v) {
		checkToViewWarn();
		if (checkToPost()) {
			selectedInfo.publishStatus = 0;// 0是预览
			post();
		}
	}

	/**
	 * The trade picker passes the current trade text, trade id and category list along with the
	 * full option list under fixed keys; the result comes back under request code TRADE.
	 */
	public void selectTrade(View v) {
		if (jobData == null || jobData.trade == null || jobData.trade.isEmpty()) {
			return;
		}
		// The pass runs before this field's tag is set, so opening the picker never warns about
		// this field itself; only a later pass can.
		checkToSelectedViewWarn();
		warnTradeAndCategory.setTag(true);
		Bundle bundle = new Bundle();
		bundle.putInt("action", JobSelection.TRADE);
		bundle.putString("titleName", "行业/种类");
		bundle.putString("selectedValueId",
				selectedInfo.tradeID);
		bundle.putString("selectedValue",
				selectedInfo.trade);
		bundle.putSerializable("list", (Serializable) jobData.trade);
		bundle.putSerializable("selectedCategory", (Serializable) selectedInfo.category);
		baseStartActivityForResult(ListSelectionActivity.class, bundle,
				JobSelection.TRADE);
	}

	public void selectPositionType(View v) {
		if (jobData == null || jobData.positiontype == null
				|| jobData.positiontype.isEmpty()) {
			return;
		}
		checkToSelectedViewWarn();
		warnPositiontype.setTag(true);
		Bundle bundle = new Bundle();
		bundle.putInt("action", JobSelection.POSITIONTYPE);
		bundle.putString("titleName", "职位类别");
		bundle.putString("selectedValueId",
				selectedInfo.positiontypeID);
		bundle.putString("selectedValue",
				selectedInfo.positiontype);
		bundle.putSerializable("list",
				(Serializable) jobData.positiontype);
		baseStartActivityForResult(ListSelectionActivity.class, bundle,
				JobSelection.POSITIONTYPE);
	}

	/**
	 * Unlike the list pickers, this needs no jobData: it passes the displayed region text under
	 * "select", and the result comes back as label and value under REGION.
	 */
	public void selectWorkArea(View v) {
		checkToSelectedViewWarn();
		warnRegion.setTag(true);
		Intent intent = new Intent(PostJobActivity.this,
				SelectRegionActivity.class);
		intent.putExtra("select", jobRegion.getText()
				.toString());
		startActivityForResult(intent, JobSelection.REGION);
	}

	public void selectCompensation(View v) {
		if (jobData == null || jobData.compensation == null
				|| jobData.compensation.isEmpty()) {
			return;
		}
		checkToSelectedViewWarn();
		warnCompensation.setTag(true);
		Bundle bundle = new Bundle();
		bundle.putInt("action", JobSelection.COMPENSATION);
		bundle.putString("titleName", "月薪范围");
		bundle.putString("selectedValueId",
				selectedInfo.compensationID);
		bundle.putString("selectedValue",
				selectedInfo.compensation);
		bundle.putSerializable("list",
				(Serializable) jobData.compensation);
		baseStartActivityForResult(ListSelectionActivity.class, bundle,
				JobSelection.COMPENSATION);
	}

	public void selectValidtime(View v) {
		if (jobData == null || jobData.validtime == null
				|| jobData.validtime.isEmpty()) {
			return;
		}
		checkToSelectedViewWarn();
		warnValidtime.setTag(true);
		Bundle bundle = new Bundle();
		bundle.putInt("action", JobSelection.VALIDTIME);
		bundle.putString("titleName", "有效时间");
		bundle.putString("selectedValueId",
				selectedInfo.validtimeID);
		bundle.putString("selectedValue",
				selectedInfo.validtime);
		bundle.putSerializable("list",
				(Serializable) jobData.validtime);
		baseStartActivityForResult(ListSelectionActivity.class, bundle,
				JobSelection.VALIDTIME);
	}

	public void selectEducation(View v) {
		if (jobData == null || jobData.education == null
				|| jobData.education.isEmpty()) {
			return;
		}
		checkToSelectedViewWarn();
		warnEducation.setTag(true);
		Bundle bundle = new Bundle();
		bundle.putInt("action", JobSelection.EDUCATION);
		bundle.putString("titleName", "学历要求");
		bundle.putString("selectedValueId",
				selectedInfo.educationID);
		bundle.putString("selectedValue",
				selectedInfo.education);
		bundle.putSerializable("list",
				(Serializable) jobData.education);
		baseStartActivityForResult(ListSelectionActivity.class, bundle,
				JobSelection.EDUCATION);
	}

	public void selectExerience(View v) {
		if (jobData == null || jobData.experiencejob == null
				|| jobData.experiencejob.isEmpty()) {
			return;
		}
		checkToSelectedViewWarn();
		warnExperiencejob.setTag(true);
		Bundle bundle = new Bundle();
		bundle.putInt("action", JobSelection.EXPERIENCEJOB);
		bundle.putString("titleName", "经验要求");
		bundle.putString("selectedValueId",
				selectedInfo.experiencejobID);
		bundle.putString("selectedValue",
				selectedInfo.experiencejob);
		bundle.putSerializable("list",
				(Serializable) jobData.experiencejob);
		baseStartActivityForResult(ListSelectionActivity.class, bundle,
				JobSelection.EXPERIENCEJOB);
	}

	/**
	 * Opens the free-text editor with the current description under "value"; the edited text
	 * returns as "label" under CONTENT.
	 */
	public void selectContent(View v) {
		checkToSelectedViewWarn();
		warnContent.setTag(true);
		Bundle bundle = new Bundle();
		bundle.putInt("action", JobSelection.CONTENT);
		bundle.putString("titleName", "职位描述");
		bundle.putString("value",
				selectedInfo.content);
		baseStartActivityForResult(EditTextActivity.class, bundle,
				JobSelection.CONTENT);
	}

	/**
	 * Sends selectedInfo. The success handler first checks processor.getResult() for null or a
	 * non-zero errno, then checks the typed data. A preview (0) keeps datasId and opens
	 * data.jobUrl in UrlActivity while the form stays open for more edits. A publish (1) shows a
	 * toast, broadcasts ACTION_POST_SUC and finishes.
	 */
	private void post() {
		showLoading();
		final PostJobProcessor processor = new PostJobProcessor(PostJobActivity.this,
				selectedInfo);
		processor
				.setOnResponseListener(new BaseHttpProcessor.ResponseListener<PostJobProcessor.PostResult>() {
					@Override
					public void onResponseSuccess(PostJobProcessor.PostResult data) {
						if (!isFinishing()) {
							hideLoading();
							if (processor.getResult() == null) {
								showToast(R.string.text_request_error);
								return;
							}
							if (processor.getResult().errno != 0) {
								showToast(processor.getResult().error);
								return;
							}
							if (data == null) {
								showToast(R.string.text_request_error);
								return;
							}
							if (selectedInfo.publishStatus == 0) {
								// Keeping datasId gives deletePost an id to send if the user later
								// leaves through the confirm dialog.
								selectedInfo.datasId = data.datasId;
								Intent intent = new Intent(PostJobActivity.this, UrlActivity.class);
								intent.putExtra("url", data.jobUrl);
								intent.putExtra("title", "简历");
								startActivity(intent);
							} else {
								showToast("发布成功");
								sendBroadcast(new Intent(
										ACTION_POST_SUC));
								finish();
							}
						}
					}

					@Override
					public void onResponseError(int statusCode,
							Throwable error) {
						if (!isFinishing()) {
							hideLoading();
							showToast(R.string.app_server_error);
						}
					}
				});
		processor.execute();
	}

	/**
	 * Shared by the back key and the back arrow. Confirming calls deletePost, which acts only
	 * after a preview, and then finishes; cancelling only closes the dialog.
	 */
	private void goBackDialog() {
		final ConfirmDialog dialog = new ConfirmDialog(PostJobActivity.this);
		dialog.setMessage("亲，您还没有发布，确认要退出吗?");
		dialog.setOkListener(getString(R.string.text_ok),
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						deletePost();
						finish();
						dialog.dismiss();
					}
				});
		dialog.setCancelListener(getString(R.string.text_cancel),
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
		dialog.show();
	}

	/**
	 * The guard keeps overlapping requests from calling show() on a dialog that is already
	 * showing; hideLoading has the matching guard.
	 */
	@Override
	public void showLoading() {
		if (!loadingDialog.isShowing()) {
			loadingDialog.show();
		}
	}

	@Override
	public void hideLoading() {
		if (loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}

	/**
	 * On every touch, calls DeviceUtils.hideSoftInput with columnText and then dispatches
	 * normally, so the touch still reaches its target.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		DeviceUtils.hideSoftInput(columnText);
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Does not call super, so the screen closes only through the dialog's finish().
	 */
	@Override
	public void onBackPressed() {
		goBackDialog();
	}

	/**
	 * Fire-and-forget request with no response listener. It is skipped when datasId is empty,
	 * which holds until a preview succeeds.
	 */
	private void deletePost() {
		if (!TextUtils.isEmpty(selectedInfo.datasId)) {
			DeletePostProcessor deleteProcessor = new DeletePostProcessor(this, selectedInfo.datasId);
			deleteProcessor.execute();
		}
	}

	/**
	 * Request codes passed to startActivityForResult and matched in the onActivityResult switch.
	 * They must differ from UploadView.RESULT_UPLOAD_IMG and RESULT_UPLOAD_VIDEO, which are
	 * checked first.
	 */
	public class JobSelection {
		public static final int TRADE = 10;
		public static final int POSITIONTYPE = 11;
		public static final int REGION = 12;
		public static final int COMPENSATION = 13;
		public static final int VALIDTIME = 14;
		public static final int EDUCATION = 15;
		public static final int EXPERIENCEJOB = 16;
		public static final int CATEGORY = 18;
		public static final int CONTENT = 17;
	}

}

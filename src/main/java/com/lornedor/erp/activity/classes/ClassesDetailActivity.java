/*
 * Shows one class session's details and attendance controls, starting from a CourseInfo passed in
 * the intent under INTENT_DATA. Each onResume refetches the course detail and the member list. The
 * course reply replaces the course object and redraws the text and buttons, and the member reply
 * stores the counts and the list and redraws up to six member heads. Students see a one-tap
 * check-in button; other users see a teacher button that opens AttendanceDialog, whose listener
 * restyles that button. All three requests share one loading dialog and drop their replies once
 * the activity is finishing.
 */
package com.lornedor.erp.activity.classes;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lornedor.erp.ErpApplication;
import com.lornedor.erp.R;
import com.lornedor.erp.http.CourseDetailProcessor;
import com.lornedor.erp.http.MemberListProcessor;
import com.lornedor.erp.http.StuAttendanceProcessor;
import com.lornedor.erp.model.CommonResult;
import com.lornedor.erp.model.CourseInfo;
import com.lornedor.erp.model.MemberInfo;
import com.lornedor.erp.view.LoadingDialog;
import com.lornedor.erp.view.NoAuthorityDialog;
import com.talvanix.core.activity.BaseActivity;
import com.talvanix.core.http.BaseHttpProcessor;
import com.talvanix.core.image.TalvanixImageLoader;
import com.talvanix.core.view.CircularImage;

import java.util.List;

public class ClassesDetailActivity extends BaseActivity implements View.OnClickListener {
	public static final String INTENT_DATA = "data";
	private TextView classesView;
	private TextView courseView;
	private TextView timeView;
	private TextView classroomView;
	private TextView teacherView;
	private Button attendanceButton;
	private TextView memberDescView;
	private LinearLayout memberContainer;

	private ErpApplication app;
	private LoadingDialog loadingDialog;
	private CourseInfo course;
	/**
	 * This is set only from a successful member-list reply and stays null until then, which both
	 * fillMemberView and the member-container click check.
	 */
	private List<MemberInfo> memberList;
	/**
	 * totalNum and attendanceNum come from the member-list processor, not from counting
	 * memberList.
	 */
	private int totalNum;
	private int attendanceNum;
	private View teaAttendanceLayout;
	private View stuAttendanceLayout;
	private Button stuAttendanceButton;
	/**
	 * The dialog is built on the first teacher-button click and reused, so it keeps the serviceId
	 * and id the course had at that moment, even after getCourseDetail replaces course.
	 */
	private AttendanceDialog attendanceDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStatPageName("班级详情");
		setContentView(R.layout.page_classes_detail);
		app = (ErpApplication) getApplication();
		loadingDialog = new LoadingDialog(this);
		initView();
		initData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		getCourseDetail();
		getMemberList();
	}

	private void initView() {
		classesView = (TextView) findViewById(R.id.classes_name);
		courseView = (TextView) findViewById(R.id.course_name);
		timeView = (TextView) findViewById(R.id.time);
		classroomView = (TextView) findViewById(R.id.classroom);
		teacherView = (TextView) findViewById(R.id.teacher);
		attendanceButton = (Button) findViewById(R.id.attendance_tea);
		memberDescView = (TextView) findViewById(R.id.member_desc);
		memberContainer = (LinearLayout) findViewById(R.id.member_container);
		teaAttendanceLayout = findViewById(R.id.teacher_layout);
		stuAttendanceLayout = findViewById(R.id.student_layout);
		stuAttendanceButton = (Button) findViewById(R.id.attendance_stu);

		findViewById(R.id.back).setOnClickListener(this);
		attendanceButton.setOnClickListener(this);
		memberContainer.setOnClickListener(this);
		stuAttendanceButton.setOnClickListener(this);
	}

	private void initData() {
		// Without a course in the intent, the activity finishes here and fillView is skipped.
		course = (CourseInfo) getIntent().getSerializableExtra(INTENT_DATA);
		if (course == null) {
			finish();
			return;
		}
		fillView();
	}

	private void fillView() {
		classesView.setText(course.className);
		courseView.setText(course.name);
		timeView.setText(course.beginTime + " - " + course.endTime);
		classroomView.setText(course.classroom);
		teacherView.setText(course.teacherName);

		// The user's role decides which row shows: students get the check-in row styled from
		// stuAttendanceStatus, others get the teacher row styled from teaAttendanceStatus, and the
		// other row is set to GONE.
		if (app.isStudent()) {
			stuAttendanceLayout.setVisibility(View.VISIBLE);
			teaAttendanceLayout.setVisibility(View.GONE);
			setStuButtonView(course.stuAttendanceStatus);
		} else {
			stuAttendanceLayout.setVisibility(View.GONE);
			teaAttendanceLayout.setVisibility(View.VISIBLE);
			setTeaButtonView(course.teaAttendanceStatus);
		}
	}

	private void fillMemberView() {
		// Students see only the total; other users also see the attended count, and both are
		// passed as format arguments to the string resources.
		if (app.isStudent()) {
			memberDescView.setText(getString(R.string.txt_member_stu_desc, totalNum));
		} else {
			memberDescView.setText(getString(R.string.txt_member_desc, totalNum, attendanceNum));
		}
		// A null or empty list leaves the container as it was, so heads added by an earlier reply
		// stay on screen.
		if (memberList != null && !memberList.isEmpty()) {
			memberContainer.removeAllViews();
			// Each head is a square one eighth of the screen wide; for example, 135 px on a 1080
			// px screen.
			int width = getResources().getDisplayMetrics().widthPixels / 8;
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, width);
			// At most six heads are drawn, so a list of 20 shows only its first 6.
			int size = memberList.size() > 6 ? 6 : memberList.size();
			for (int i = 0; i < size; ++i) {
				CircularImage headImage = new CircularImage(this);
				headImage.setImageResource(R.drawable.head_default);
				// Each head gets its own copy of lp, so setting leftMargin afterward affects only
				// later heads: the first head has no left margin and every later one has 10 px.
				memberContainer.addView(headImage, new LinearLayout.LayoutParams(lp));
				lp.leftMargin = 10;
				MemberInfo info = memberList.get(i);
				// The default drawable stays in place until the loader replaces it with the image
				// from info.head.
				TalvanixImageLoader.getInstance().displayImage(info.head, headImage);
			}
		}

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.attendance_tea:
			// When teaAttendance is false, a NoAuthorityDialog is shown and no attendance dialog
			// opens.
			if (!course.teaAttendance) {
				new NoAuthorityDialog(this).show();
				break;
			}
			if (attendanceDialog == null) {
				attendanceDialog = new AttendanceDialog(this, course.serviceId, course.id, 0);
				attendanceDialog.setChangeListener(changeListener);
			}
			attendanceDialog.show();
			break;
		case R.id.attendance_stu:
			// The check-in is sent only while the status equals 21; any other value ignores the
			// click, including the STATUS_OK set after a successful check-in.
			if (course.stuAttendanceStatus == 21) {
				studentAttendance();
			}
			break;
		case R.id.member_container:
			// The member screen opens only after a non-empty list has loaded.
			if (memberList != null && !memberList.isEmpty()) {
				Intent intent = new Intent(this, AttendanceActivity.class);
				intent.putExtra(INTENT_DATA, course);
				startActivity(intent);
			}
			break;

		default:
			break;
		}
	}

	// status codes: 11 normal, 12 cut, 13 leave, 14 late, 15 change
	private void setTeaButtonView(int status) {
		// Each known status code gets its own background and label with white text; any other
		// value, such as an unset status, falls back to the btn_attendance background with pink
		// text and the attendance prompt.
		if (status == MemberInfo.STATUS_OK) {
			attendanceButton.setBackgroundResource(R.drawable.pink_rect_bg);
			attendanceButton.setTextColor(getResources().getColor(R.color.white));
			attendanceButton.setText(R.string.attendance_normal);
		} else if (status == MemberInfo.STATUS_CUT) {
			attendanceButton.setBackgroundResource(R.drawable.btn_gray);
			attendanceButton.setTextColor(getResources().getColor(R.color.white));
			attendanceButton.setText(R.string.attendance_cut);
		} else if (status == MemberInfo.STATUS_LEAVE) {
			attendanceButton.setBackgroundResource(R.drawable.btn_red);
			attendanceButton.setTextColor(getResources().getColor(R.color.white));
			attendanceButton.setText(R.string.attendance_leave);
		} else if (status == MemberInfo.STATUS_LATE) {
			attendanceButton.setBackgroundResource(R.drawable.btn_purple);
			attendanceButton.setTextColor(getResources().getColor(R.color.white));
			attendanceButton.setText(R.string.attendance_late);
		} else if (status == MemberInfo.STATUS_CHANGE) {
			attendanceButton.setBackgroundResource(R.drawable.btn_yellow);
			attendanceButton.setTextColor(getResources().getColor(R.color.white));
			attendanceButton.setText(R.string.attendance_change);
		} else {
			attendanceButton.setBackgroundResource(R.drawable.btn_attendance);
			attendanceButton.setTextColor(getResources().getColor(R.color.pink_bg));
			attendanceButton.setText(R.string.txt_attendance);
		}
	}

	private void setStuButtonView(int status) {
		// Unlike the teacher button, every recorded status uses the same light gray background and
		// only the label differs; an unrecorded status shows the pink-line prompt.
		if (status == MemberInfo.STATUS_OK) {
			stuAttendanceButton.setBackgroundResource(R.drawable.btn_light_gray_bg);
			stuAttendanceButton.setTextColor(getResources().getColor(R.color.white));
			stuAttendanceButton.setText(R.string.txt_has_attendance);
		} else if (status == MemberInfo.STATUS_CUT) {
			stuAttendanceButton.setBackgroundResource(R.drawable.btn_light_gray_bg);
			stuAttendanceButton.setTextColor(getResources().getColor(R.color.white));
			stuAttendanceButton.setText(R.string.attendance_cut);
		} else if (status == MemberInfo.STATUS_LEAVE) {
			stuAttendanceButton.setBackgroundResource(R.drawable.btn_light_gray_bg);
			stuAttendanceButton.setTextColor(getResources().getColor(R.color.white));
			stuAttendanceButton.setText(R.string.attendance_leave);
		} else if (status == MemberInfo.STATUS_LATE) {
			stuAttendanceButton.setBackgroundResource(R.drawable.btn_light_gray_bg);
			stuAttendanceButton.setTextColor(getResources().getColor(R.color.white));
			stuAttendanceButton.setText(R.string.attendance_late);
		} else if (status == MemberInfo.STATUS_CHANGE) {
			stuAttendanceButton.setBackgroundResource(R.drawable.btn_light_gray_bg);
			stuAttendanceButton.setTextColor(getResources().getColor(R.color.white));
			stuAttendanceButton.setText(R.string.attendance_change);
		} else {
			stuAttendanceButton.setBackgroundResource(R.drawable.btn_pink_line);
			stuAttendanceButton.setTextColor(getResources().getColor(R.color.pink_bg));
			stuAttendanceButton.setText(R.string.txt_attendance);
		}
	}

	/**
	 * This only restyles the teacher button, so course.teaAttendanceStatus keeps its old value
	 * until the next getCourseDetail reply replaces course.
	 */
	private AttendanceDialog.ChangeListener changeListener = new AttendanceDialog.ChangeListener() {

		@Override
		public void onChanged(int status) {
			setTeaButtonView(status);
		}
	};

	/**
	 * On errno 0 with non-null data, the server copy replaces course wholesale and fillView
	 * redraws everything; any error leaves the current course on screen.
	 */
	private void getCourseDetail() {
		showLoading();
		final CourseDetailProcessor processor = new CourseDetailProcessor(this, course.id);
		processor.setOnResponseListener(new BaseHttpProcessor.ResponseListener<CourseInfo>() {

			@Override
			public void onResponseSuccess(CourseInfo data) {
				if (!isFinishing()) {
					hideLoading();
					// An error reported in the reply shows the processor's message, while a null
					// body with errno 0 shows a generic failure toast.
					if (processor.getErrno() != 0) {
						showToast(processor.getError());
					} else {
						if (data == null) {
							showToast("获取课程详情失败");
							return;
						}
						ClassesDetailActivity.this.course = data;
						fillView();
					}

				}
			}

			@Override
			public void onResponseError(int statusCode, Throwable error) {
				if (!isFinishing()) {
					hideLoading();
					showToast("获取课程详情失败");
				}
			}
		});
		processor.execute();
	}

	private void getMemberList() {
		// This request and getCourseDetail both run from onResume, so the shared loading dialog is
		// hidden by whichever reply arrives first.
		showLoading();
		final MemberListProcessor processor = new MemberListProcessor(this, course.id);
		processor.setOnResponseListener(new BaseHttpProcessor.ResponseListener<List<MemberInfo>>() {

			@Override
			public void onResponseSuccess(List<MemberInfo> data) {
				if (!isFinishing()) {
					hideLoading();
					if (processor.getErrno() != 0) {
						showToast(processor.getError());
					} else {
						if (data == null) {
							showToast("获取成员列表失败");
							return;
						}
						// The counts are stored before fillMemberView runs, because it formats
						// them into the description text.
						totalNum = processor.getStudentNum();
						attendanceNum = processor.getAttendanceNum();
						memberList = data;
						fillMemberView();
					}

				}
			}

			@Override
			public void onResponseError(int statusCode, Throwable error) {
				if (!isFinishing()) {
					hideLoading();
					showToast("获取成员列表失败");
				}
			}
		});
		processor.execute();

	}

	private void studentAttendance() {
		showLoading();
		// The check-in is posted for serviceId only; no member id is sent.
		final StuAttendanceProcessor processor = new StuAttendanceProcessor(this, course.serviceId);
		processor.setOnResponseListener(new BaseHttpProcessor.ResponseListener<CommonResult>() {

			@Override
			public void onResponseSuccess(CommonResult data) {
				if (!isFinishing()) {
					hideLoading();
					if (processor.getErrno() != 0) {
						showToast(processor.getError());
					} else {
						if (data == null) {
							showToast("考勤失败,请重试");
							return;
						}
						// Updating the local status as well as the button makes later clicks fail
						// the 21 check in onClick, so the check-in is not sent again.
						course.stuAttendanceStatus = MemberInfo.STATUS_OK;
						setStuButtonView(MemberInfo.STATUS_OK);
						showToast("考勤成功");
						return;
					}

				}
			}

			@Override
			public void onResponseError(int statusCode, Throwable error) {
				if (!isFinishing()) {
					hideLoading();
					showToast("考勤失败,请重试");
				}
			}
		});
		processor.execute();
	}

	@Override
	public void showLoading() {
		// The isShowing guards keep overlapping requests from showing or dismissing the shared
		// dialog twice.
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

}

/*
 * Offers two entries, student attendance and teacher attendance, and each opens its own
 * checking-in activity after a per-report read check. onCreateView inflates the layout, caches the
 * application object and wires both click listeners. Each listener reads the current user from
 * that application when it is tapped, so a login change made after the view was built is seen on
 * the next tap.
 */
package com.lornedor.erp.activity.forms;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lornedor.erp.ErpApplication;
import com.lornedor.erp.R;
import com.lornedor.erp.utils.AuthorityUtils;
import com.talvanix.core.activity.BaseFragment;

/**
 * Entry page to the student and teacher attendance screens. Each entry is gated by the user's read
 * permission for that report.
 */
public class EducationFragment extends BaseFragment {
	
	/**
	 * Set in onCreateView before initView wires the listeners, so every click handler can
	 * dereference it.
	 */
	private ErpApplication app;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.page_education, container, false);
		app = (ErpApplication)getActivity().getApplication();
		initView(v);
		return v;
	}
	
	private void initView(View parent){
		parent.findViewById(R.id.stu_attendance).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// With no user the tap does nothing. Admins (workerAdmin == 1) and users without
				// reportDetail pass; all others need read access to studentattendance.
				if(app.getCurrentUser() != null){
					// 除了管理员 还判断用户是否有权限
					if(app.getCurrentUser().workerAdmin != 1
							&& app.getCurrentUser().reportDetail != null
							&&!AuthorityUtils.isAllowRead(app.getCurrentUser().reportDetail.studentattendance)){
						// A denied tap shows the prompt and stays on this page; no activity is
						// started.
						AuthorityUtils.promptNoAuth(getActivity());
						return;
					}
					Intent intent = new Intent(getActivity(),StudentCheckingInActivity.class);
					// The action string is the only thing set on the intent besides the target
					// activity.
					intent.setAction("student");
					startActivity(intent);
				}
			}
		});
		parent.findViewById(R.id.tea_attendance).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Same rule as the student entry, checked against teacherattendance.
				if(app.getCurrentUser() != null){
					//除了管理员 还判断用户是否有权限
					if(app.getCurrentUser().workerAdmin != 1
							&& app.getCurrentUser().reportDetail != null
							&&!AuthorityUtils.isAllowRead(app.getCurrentUser().reportDetail.teacherattendance)){
						AuthorityUtils.promptNoAuth(getActivity());
						return;
					}
					Intent intent = new Intent(getActivity(),TeacherCheckingInActivity.class);
					// The teacher screen gets the action "teacher", which pairs with the "student"
					// action on the other entry.
					intent.setAction("teacher");
					startActivity(intent);
				}
			}
		});
	}

}

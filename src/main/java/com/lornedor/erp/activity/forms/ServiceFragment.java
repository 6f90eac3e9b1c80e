/*
 * Offers three service reports, each behind a per-report read check. Order handling opens
 * ServiceOrderActivity. Customer deals and deal counts both open CustomConsultActivity and differ
 * only in the "type" extra. onCreateView caches the application and wires the three click
 * listeners, and each listener reads the current user again when it is tapped.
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
 * Entry screen for service reports, gated the same way as the marketing screen.
 */
public class ServiceFragment extends BaseFragment {

	/**
	 * Assigned in onCreateView before initView runs, so every listener can read it.
	 */
	private ErpApplication app;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.page_service, container, false);
		app = (ErpApplication) getActivity().getApplication();
		initView(v);
		return v;
	}

	private void initView(View v) {
		v.findViewById(R.id.service_order).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						// While no user is loaded, the click does nothing. workerAdmin 1 or a null
						// reportDetail skips the check. Otherwise customerorderdeal must be
						// readable, or a no-permission prompt is shown.
						if (app.getCurrentUser() != null) {
							if (app.getCurrentUser().workerAdmin != 1
									&& app.getCurrentUser().reportDetail != null
									&& !AuthorityUtils.isAllowRead(app
											.getCurrentUser().reportDetail.customerorderdeal)) {
								AuthorityUtils
										.promptNoAuth(getActivity());
								// Returning here keeps the user on this page once the prompt has
								// been shown.
								return;
							}
							// Order handling passes no extras, unlike the two consult entries
							// below.
							baseStartActivity(ServiceOrderActivity.class);
						}
					}
				});

		v.findViewById(R.id.custom_deal).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						if (app.getCurrentUser() != null) {
							// Same three-way rule as above, applied here to the customerdeal
							// field.
							if (app.getCurrentUser().workerAdmin != 1
									&& app.getCurrentUser().reportDetail != null
									&& !AuthorityUtils.isAllowRead(app
											.getCurrentUser().reportDetail.customerdeal)) {
								AuthorityUtils
										.promptNoAuth(getActivity());
								return;
							}
							Intent intent = new Intent(getActivity(),
									CustomConsultActivity.class);
							// Same activity as the consult report. "deal" selects this report,
							// which is checked against customerdeal.
							intent.putExtra("type", "deal");
							startActivity(intent);
						}
					}
				});

		// The permission field and the "type" extra must stay paired. If one is changed without
		// the other, a report opens under another report's permission.
		v.findViewById(R.id.service_dealnum).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						if (app.getCurrentUser() != null) {
							if (app.getCurrentUser().workerAdmin != 1
									&& app.getCurrentUser().reportDetail != null
									&& !AuthorityUtils.isAllowRead(app
											.getCurrentUser().reportDetail.customerdealnum)) {
								AuthorityUtils
										.promptNoAuth(getActivity());
								return;
							}
							Intent intent = new Intent(getActivity(),
									CustomConsultActivity.class);
							// "service_deal" selects the deal-count report, which is checked
							// against customerdealnum.
							intent.putExtra("type", "service_deal");
							startActivity(intent);
						}
					}
				});
	}
}

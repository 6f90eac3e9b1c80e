/*
 * Builds the marketing reports page with three entries: consult data, deal data and customer type
 * ratio, each opening its own screen. Every entry uses the same permission gate, checked against a
 * different reportDetail field: organmessage, organorder and customertype respectively.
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

public class MarketingFragment extends BaseFragment {

	private ErpApplication app;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.page_marketing, container, false);
		app = (ErpApplication) getActivity().getApplication();
		initView(v);
		return v;
	}

	private void initView(View v) {
		v.findViewById(R.id.consult_data).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						// With no current user the tap does nothing. A user is let through when
						// workerAdmin is 1, when reportDetail is null, or when isAllowRead accepts
						// the field; otherwise the prompt is shown and the return skips the
						// launch.
						if (app.getCurrentUser() != null) {
							if (app.getCurrentUser().workerAdmin != 1
									&& app.getCurrentUser().reportDetail != null && !AuthorityUtils
											.isAllowRead(app.getCurrentUser().reportDetail.organmessage)) {
								AuthorityUtils
										.promptNoAuth(getActivity());
								return;
							}
							Intent intent = new Intent(getActivity(),
									CustomConsultActivity.class);
							// An explicit Intent is built here so the type extra, set to consult,
							// reaches CustomConsultActivity; the other two entries pass no extras.
							intent.putExtra("type", "consult");
							startActivity(intent);
						}
					}
				});
		v.findViewById(R.id.deal_data).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						if (app.getCurrentUser() != null) {
							if (app.getCurrentUser().workerAdmin != 1
									&& app.getCurrentUser().reportDetail != null
									&& !AuthorityUtils.isAllowRead(app
											.getCurrentUser().reportDetail.organorder)) {
								AuthorityUtils
										.promptNoAuth(getActivity());
								return;
							}
							baseStartActivity(CustomOrderActivity.class);
						}
					}
				});
		v.findViewById(R.id.type_ratio).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						if (app.getCurrentUser() != null) {
							if (app.getCurrentUser().workerAdmin != 1
									&& app.getCurrentUser().reportDetail != null
									&& !AuthorityUtils.isAllowRead(app
											.getCurrentUser().reportDetail.customertype)) {
								AuthorityUtils
										.promptNoAuth(getActivity());
								return;
							}
							baseStartActivity(RatioTypeActivity.class);
						}
					}
				});
	}
}

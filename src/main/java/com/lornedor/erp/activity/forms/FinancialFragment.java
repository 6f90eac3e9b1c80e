/*
 * Builds the financial reports page, whose one entry opens OrganFlowActivity on tap. The tap is
 * ignored when there is no current user. Otherwise, a user whose workerAdmin is not 1 and whose
 * reportDetail exists gets the no-permission prompt, unless read access to organrunaccount is
 * allowed.
 */
package com.lornedor.erp.activity.forms;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lornedor.erp.ErpApplication;
import com.lornedor.erp.R;
import com.lornedor.erp.utils.AuthorityUtils;
import com.talvanix.core.activity.BaseFragment;

public class FinancialFragment extends BaseFragment {

	private ErpApplication app;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.page_financial, container, false);
		// Kept in a field so the listener reads the current user at tap time.
		app = (ErpApplication) getActivity().getApplication();
		initView(v);
		return v;
	}

	private void initView(View v) {
		v.findViewById(R.id.financial_flow).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						if (app.getCurrentUser() != null) {
							if (app.getCurrentUser().workerAdmin != 1
									&& app.getCurrentUser().reportDetail != null && !AuthorityUtils
											.isAllowRead(app.getCurrentUser().reportDetail.organrunaccount)) {
								AuthorityUtils
										.promptNoAuth(getActivity());
								return;
							}
							baseStartActivity(OrganFlowActivity.class);
						}
					}
				});
	}
}

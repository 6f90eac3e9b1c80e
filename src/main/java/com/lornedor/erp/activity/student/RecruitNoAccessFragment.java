/*
 * Inflates the shared no-access layout and fills its title and icon with the recruit text and the
 * no-authority image. It has no listeners, no state and no data calls.
 */
package com.lornedor.erp.activity.student;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lornedor.erp.R;
import com.talvanix.core.activity.BaseFragment;

/**
 * Fixed page for the recruit tab: title and icon only, and no data is loaded.
 */
public class RecruitNoAccessFragment extends BaseFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager attaches the returned view itself.
		View view = inflater.inflate(R.layout.page_no_access, container,false);
		TextView titleView = (TextView) view.findViewById(R.id.title);
		ImageView iconView = (ImageView) view.findViewById(R.id.icon);
		titleView.setText(R.string.title_recruit);
		iconView.setImageResource(R.drawable.ico_noauthority);
		return view;
	}
}

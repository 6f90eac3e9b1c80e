/*
 * Shows a dropdown list of BranchInfo entries and tracks which branch is chosen. A row tap goes
 * through setSelection: the previous branch loses its isSelect flag, the new one gains it, the
 * adapter is refreshed, and the listener is told before the popup dismisses. setBranchList
 * provides the data, isCanShow reports a non-empty list, and show limits the visible height to six
 * rows.
 */
package com.lornedor.erp.activity.recruit.postjob;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lornedor.erp.R;
import com.lornedor.erp.model.BranchInfo;
import com.talvanix.core.utils.DensityUtil;
import com.talvanix.core.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class SelectOrganWindow {
	
	private Context context;
	private View v;
	private ListView listView;
	private OrganAdapter adapter;
	private PopupWindow window;
	private BranchInfo selectBranch;
	private List<BranchInfo> branchList = new ArrayList<BranchInfo>();
	private BranchSelectListener selectListener;
	
	public SelectOrganWindow(Context context,BranchSelectListener l) {
		this.context = context;
		selectListener = l;
		v = LayoutInflater.from(context).inflate(R.layout.pop_select_job, null);
		window = new PopupWindow(v,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		window.setFocusable(true);
		// Setting a background lets the focusable window be dismissed by an outside touch or the
		// back key.
		window.setBackgroundDrawable(new BitmapDrawable());
		ViewUtils.measureView(v);
		listView = (ListView) v.findViewById(R.id.list);
		adapter = new OrganAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				setSelection(position);
				dismiss();
			}
		});
	}
	
	public void show(View view) {
		// Row height is taken as 45 dp. With 3 branches the window is 3 × 45 = 135 dp tall, and
		// with 8 it stops at 6 × 45 = 270 dp.
		int h = DensityUtil.dip2px(context, 45);
		int count = Math.min(6, branchList.size());
		window.setHeight(count * h);
		window.showAsDropDown(view, 0, 1);
	}
	
	public boolean isShowing(){
		return window.isShowing();
	}
	
	public void dismiss(){
		window.dismiss();
	}
	
	public void setSelection(int pos){
		// An out-of-range position at or beyond the size changes nothing and notifies no one.
		if (pos < branchList.size()) {
			// Unflagging the old branch before flagging the new one keeps a single branch marked
			// by this window.
			if (selectBranch != null) {
				selectBranch.isSelect = false;
			}
			selectBranch = branchList.get(pos);
			selectBranch.isSelect = true;
			adapter.notifyDataSetChanged();
			if (selectListener != null) {
				selectListener.onSelect(selectBranch);
			}
		}
	}
	
	public BranchInfo getSelectBranch() {
		return selectBranch;
	}
	
	public interface BranchSelectListener{
		void onSelect(BranchInfo branch);
	}
	
	private class OrganAdapter extends BaseAdapter{
		
		@Override
		public int getCount() {
			// The count is guarded because setBranchList may hand in null.
			return branchList == null ? 0 : branchList.size();
		}

		@Override
		public Object getItem(int position) {
			return branchList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.item_organization_column_listview, null);
			}
			TextView nameTv = (TextView) convertView.findViewById(R.id.name);
			View selectedView = convertView.findViewById(R.id.selected);
			BranchInfo branch = branchList.get(position);
			nameTv.setText("" + branch.name);
			// The row state is rebuilt from isSelect on each bind, so reused convertViews do not
			// carry a stale check.
			if (branch.isSelect) {
				nameTv.setSelected(true);
				selectedView.setVisibility(View.VISIBLE);
			}else {
				nameTv.setSelected(false);
				selectedView.setVisibility(View.GONE);
			}
			return convertView;
		}
		
	}

	/**
	 * Keeps the given list itself rather than a copy. selectBranch survives the swap and may still
	 * refer to an entry from the old list.
	 */
	public void setBranchList(List<BranchInfo> list) {
		branchList = list;
		adapter.notifyDataSetChanged();
	}

	/**
	 * Lets callers skip show when there is nothing to list, since an empty list yields a
	 * zero-height popup.
	 */
	public boolean isCanShow() {
		return branchList != null && !branchList.isEmpty();
	}
	
	public void setDismissListener(PopupWindow.OnDismissListener l) {
		window.setOnDismissListener(l);
	}
}

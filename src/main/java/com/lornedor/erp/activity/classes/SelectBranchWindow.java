/*
 * Wraps a popup list of branches fetched from the server and reports the chosen branch through
 * SelectListener. getBranchList loads the branches and then selects the first one. setSelection
 * keeps a single branch flagged as selected and notifies the listener. The popup opens either
 * centered under an anchor at two thirds of screen width via show, or at full width with room for
 * up to six rows via reserveShow.
 */
package com.lornedor.erp.activity.classes;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lornedor.erp.R;
import com.lornedor.erp.http.GetBranchProcessor;
import com.lornedor.erp.model.BranchInfo;
import com.lornedor.erp.view.LoadingDialog;
import com.talvanix.core.http.BaseHttpProcessor.ResponseListener;
import com.talvanix.core.utils.DensityUtil;
import com.talvanix.core.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class SelectBranchWindow {
	private Context context;
	private View v;
	private PopupWindow window;
	private List<BranchInfo> mList = new ArrayList<BranchInfo>();
	private ListView listView;
	private int mWidth;
	private BranchAdapter adapter;
	private BranchInfo selectBranch;
	private SelectListener selectListener;
	private LoadingDialog loadingDialog;
	private boolean isLoading;
	private boolean report;
	private String reportType;
	
	public SelectBranchWindow(Context context,boolean report){
		this.context = context;
		this.report = report;
		v = LayoutInflater.from(context).inflate(R.layout.pop_select_branch, null);
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// The popup width is two thirds of the screen, for example 720 pixels on a 1080-pixel-wide
		// display.
		mWidth = dm.widthPixels *2/3;
		window = new PopupWindow(v, mWidth, RelativeLayout.LayoutParams.WRAP_CONTENT);
		window.setFocusable(true);
		window.setBackgroundDrawable(new BitmapDrawable());
		ViewUtils.measureView(v);
		listView = (ListView) v.findViewById(R.id.list);
		adapter = new BranchAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,long id) {
				// The selection is applied, which also notifies the listener, before the popup
				// closes.
				setSelection(pos);
				dismiss();
			}
		});
		
		loadingDialog = new LoadingDialog(context);
	}
	
	public void show(View view){
		int[] location = new int[2];  
		view.getLocationOnScreen(location);
		// Shifting left by half the width difference centers the popup under the anchor: with
		// mWidth 720 and a 200-pixel anchor, x is 260.
		int x = (mWidth-view.getWidth())/2;
		window.showAsDropDown(view, -x,2);
	}
	
	public void reserveShow(View view){
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// Each row is taken as 45dp and at most six rows are shown. At density 3, a list of ten
		// branches gives 6*135 = 810 pixels, and an empty list gives height 0.
		int h = DensityUtil.dip2px(context, 45);
		int count = Math.min(6, mList.size());
		window.setHeight(count*h);
		window.setWidth(dm.widthPixels);
		window.showAsDropDown(view);
	}
	
	public boolean isShowing(){
		return window.isShowing();
	}
	
	public void dismiss(){
		window.dismiss();
	}
	
	public void setSelectListener(SelectListener listener) {
		this.selectListener = listener;
	}
	
	public void setSelection(int pos){
		// Positions past the end are ignored. The previous branch's flag is cleared first so only
		// one row shows the check mark, and the listener fires even when the same branch is chosen
		// again.
		if(pos<mList.size()){
			if(selectBranch!=null){
				selectBranch.isSelect = false;
			}
			selectBranch = mList.get(pos);
			selectBranch.isSelect = true;
			adapter.notifyDataSetChanged();
			if(selectListener!=null){
				selectListener.onSelect(selectBranch);
			}
		}
	}
	
	public BranchInfo getSelectBranch(){
		return selectBranch;
	}
	
	public List<BranchInfo> getList(){
		return mList;
	}
	
	public void setReportType(String type){
		reportType = type;
	}
	
	public void getBranchList(){
		// isLoading blocks a second request while one is running; both callbacks reset it, but
		// only while the activity is not finishing.
		if(!isLoading){
			showLoading();
			isLoading = true;
			final GetBranchProcessor processor = new GetBranchProcessor(context,report,reportType);
			processor.setOnResponseListener(new ResponseListener<List<BranchInfo>>() {

				@Override
				public void onResponseSuccess(List<BranchInfo> data) {
					// The context passed to the constructor must be an Activity for this cast to
					// succeed.
					if(!((Activity)context).isFinishing()){
						isLoading = false;
						hideLoading();
						if(processor.getErrno() != 0){
							showToast(processor.getError());
						}else if(data==null){
							showToast("获取分店失败");
						}else{
							// The list reference is replaced and the first branch is then
							// selected; with an empty list, setSelection(0) does nothing.
							mList = data;
							adapter.notifyDataSetChanged();
							setSelection(0);
						}
					}
				}
				
				@Override
				public void onResponseError(int statusCode, Throwable e) {
					if(!((Activity)context).isFinishing()){
						isLoading = false;
						hideLoading();
						showToast("获取分店失败");
					}
				}
			});
			processor.execute();
		}
	}
	
	private void showToast(String msg){
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}
	
	private void showLoading() {
		if (!loadingDialog.isShowing()) loadingDialog.show();
	}

	private void hideLoading() {
		if (loadingDialog.isShowing()) loadingDialog.dismiss();
	}

	private class BranchAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int pos, View view, ViewGroup parent) {
			// Recycled views are reused without a holder; the check mark's visibility is set on
			// every call so reused rows show the right state.
			if(view==null){
				view = LayoutInflater.from(context).inflate(R.layout.list_branch_item, null);
			}
			TextView nameView = (TextView) view.findViewById(R.id.name);
			ImageView selected = (ImageView) view.findViewById(R.id.selected);
			BranchInfo info = mList.get(pos);
			nameView.setText(""+info.name);
			selected.setVisibility(info.isSelect ? View.VISIBLE : View.GONE);
			return view;
		}
		
	}
	
	public interface SelectListener{
		void onSelect(BranchInfo branch);
	}
}

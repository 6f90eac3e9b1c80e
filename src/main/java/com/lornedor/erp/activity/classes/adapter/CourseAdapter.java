/*
 * Supplies list rows for CourseInfo items, each showing the class name, time range and course
 * name. setData swaps in the caller's list and notifies the view, and getView reuses recycled rows
 * through a ViewHolder kept in the view's tag.
 */
package com.lornedor.erp.activity.classes.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lornedor.erp.R;
import com.lornedor.erp.model.CourseInfo;

import java.util.ArrayList;
import java.util.List;

public class CourseAdapter extends BaseAdapter {
	
	private Context context;
	
	private List<CourseInfo> mList = new ArrayList<CourseInfo>();
	
	public CourseAdapter(Context context){
		this.context = context;
	}
	
	public void setData(List<CourseInfo> list){
		// The caller's list object is kept as is; passing null makes getCount throw a
		// NullPointerException.
		this.mList = list;
		this.notifyDataSetChanged();
	}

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
	public View getView(int pos, View v, ViewGroup parent) {
		ViewHolder holder = null;
		// A null convertView means there is no recycled row, so one is inflated and its text views
		// are cached in a tag; otherwise the tagged holder is reused.
		if(v == null){
			v = LayoutInflater.from(context).inflate(R.layout.list_classes_item, null);
			holder = new ViewHolder();
			holder.nameView = (TextView)v.findViewById(R.id.name);
			holder.timeView = (TextView)v.findViewById(R.id.time);
			holder.courseView = (TextView)v.findViewById(R.id.course);
			v.setTag(holder);
		}else{
			holder = (ViewHolder)v.getTag();
		}
		final CourseInfo info = mList.get(pos);
		holder.nameView.setText(""+info.className);
		holder.timeView.setText("时间："+info.beginTime + " - " + info.endTime);
		holder.courseView.setText("课程："+info.name);
		return v;
	}
	
	private class ViewHolder{
		
		TextView nameView;
		
		TextView timeView;
		
		TextView courseView;
		
	}

}

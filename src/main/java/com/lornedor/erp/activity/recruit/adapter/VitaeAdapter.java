/*
 * Binds résumé entries to list rows that show an avatar, name, tag, work years, area, expected
 * pay, a gender icon and four on/off badges. setData replaces the backing list and refreshes the
 * view. Rows are recycled through a ViewHolder kept as the row's tag, so the child views of a row
 * are looked up only when that row is first inflated.
 */
package com.lornedor.erp.activity.recruit.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lornedor.erp.R;
import com.lornedor.erp.model.VitaeInfo;
import com.talvanix.core.image.TalvanixImageLoader;
import com.talvanix.core.view.CircularImage;

import java.util.ArrayList;
import java.util.List;

public class VitaeAdapter extends BaseAdapter {

    /**
     * Starts empty so getCount works before setData is called. setData expects a non-null list.
     */
    private List<VitaeInfo> mList = new ArrayList<VitaeInfo>();
    private Context context;

    public VitaeAdapter(Context context) {
        this.context = context;
    }

    /**
     * Keeps the caller's list itself, so later changes to that list appear on the next refresh.
     */
    public void setData(List<VitaeInfo> list){
        mList = list;
        notifyDataSetChanged();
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
    public View getView(int pos, View contentView, ViewGroup arg2) {
        ViewHolder holder;
        // Inflates a row and caches its children only when there is no recycled row to reuse.
        if (contentView == null) {
            contentView = LayoutInflater.from(context).inflate(
                    R.layout.list_worker_item, null);
            holder = new ViewHolder();
            holder.headView = (CircularImage) contentView
                    .findViewById(R.id.head);
            holder.nameView = (TextView) contentView
                    .findViewById(R.id.name);
            holder.danceTypeView = (TextView) contentView
                    .findViewById(R.id.dancetype);
            holder.workTimeView = (TextView) contentView
                    .findViewById(R.id.work_time);
            holder.workAddrView = (TextView) contentView
                    .findViewById(R.id.work_address);
            holder.workPayView = (TextView) contentView
                    .findViewById(R.id.work_pay);
            holder.sexView = (ImageView) contentView
                    .findViewById(R.id.sex);
            holder.hasVideoView = contentView
                    .findViewById(R.id.has_video);
            holder.hasPicView = contentView.findViewById(R.id.has_pic);
            holder.hasDeliverView = contentView
                    .findViewById(R.id.has_deliver);
            holder.inviteView = contentView.findViewById(R.id.invite);

            contentView.setTag(holder);
        } else {
            holder = (ViewHolder) contentView.getTag();
        }

        VitaeInfo info = mList.get(pos);
        // Appending "" turns each value into a String, so a numeric field is shown as text and a
        // null field is shown as "null".
        holder.nameView.setText(info.name + "");
        holder.danceTypeView.setText(info.danceTag + "");
        holder.workTimeView.setText(info.workYear + "");
        holder.workAddrView.setText(info.workArea + "");
        holder.workPayView.setText("期望薪资：" + info.salary);

        // A gender of 0 hides the icon. A gender of 2 shows the female icon, and any other value
        // shows the man icon.
        if (info.gender == 0) {
            holder.sexView.setVisibility(View.GONE);
        } else {
            holder.sexView.setVisibility(View.VISIBLE);
            holder.sexView.setImageResource(
                    info.gender == 2 ? R.drawable.ico_female
                            : R.drawable.ico_man);
        }

        // 显示图片
        holder.headView.setImageResource(R.drawable.head_default);
        // The default head set just above replaces the previous entry's picture on a recycled row
        // while the loader fetches the avatar.
        TalvanixImageLoader.getInstance().displayImage(info.avatar,
                holder.headView);

        // Each badge is visible only when its flag equals 1; any other value hides it. Visibility
        // is set both ways because rows are reused.
        holder.hasVideoView
                .setVisibility(info.hasVideo == 1 ? View.VISIBLE : View.GONE);
        holder.hasPicView
                .setVisibility(info.hasPic == 1 ? View.VISIBLE : View.GONE);
        holder.hasDeliverView
                .setVisibility(info.deliveryType == 1 ? View.VISIBLE
                        : View.GONE);
        holder.inviteView.setVisibility(info.hasInvite == 1 ? View.VISIBLE
                : View.GONE);

        return contentView;
    }

    /**
     * Holds a row's child views between binds; getView stores it as the row's tag.
     */
    class ViewHolder {
        CircularImage headView;
        TextView nameView;
        ImageView sexView;
        TextView danceTypeView;
        TextView workTimeView;
        TextView workAddrView;
        TextView workPayView;
        View hasVideoView;
        View hasPicView;
        View hasDeliverView;
        View inviteView;
    }

}

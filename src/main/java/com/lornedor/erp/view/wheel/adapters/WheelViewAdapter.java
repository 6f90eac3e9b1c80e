/*
 * Contract for a source of wheel item views: an item count, a view for each index, a view for
 * empty slots, and registration of DataSetObserver callbacks for data changes.
 */
package com.lornedor.erp.view.wheel.adapters;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

public interface WheelViewAdapter {
    public View getEmptyItem(View convertView, ViewGroup parent);
    
    public View getItem(int index, View convertView, ViewGroup parent);

    public int getItemsCount();

    public void registerDataSetObserver(DataSetObserver observer);

    public void unregisterDataSetObserver(DataSetObserver observer);

}

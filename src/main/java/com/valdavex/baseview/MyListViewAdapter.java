/*
 * Backs a list of InetStat rows, each showing its mobile and Wi-Fi byte counts and its date.
 * Positions are mirrored: position 0 is the last element of the array, in both getItem and
 * getView. format turns raw byte counts into Kb, Mb or Gb text with at most one fraction digit.
 */
package com.valdavex.baseview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valdavex.trafficdatamanager.InetStat;

import java.text.NumberFormat;

public class MyListViewAdapter extends BaseAdapter 
{
	private InetStat[] objects;
	private Context context;
	public MyListViewAdapter(Context context, InetStat objects[]) {
        super();
        this.context = context;
        this.objects = objects;
    }
    @Override
    public int getCount() {
        return objects.length;
    }
    @Override
    public Object getItem(int position) {
        // Mirrors the index: with 5 items, position 0 returns objects[4] and position 4 returns
        // objects[0].
        return objects[objects.length-position-1];
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        InetStat item = objects[objects.length-position-1];
 
        View v = convertView;
 
        // Recycled rows are reused, so a layout is inflated only when the list has no view to give
        // back.
        if (v == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            v = inflater.inflate(R.layout.row_layout, null);
        }
 
        TextView mobileView = (TextView) v.findViewById(R.id.mobile);
        mobileView.setText(format(item.getMobile()));
 
        TextView wifiView = (TextView) v.findViewById(R.id.wifi);
        wifiView.setText(format(item.getWifi()));
        
        TextView dateView = (TextView) v.findViewById(R.id.date);
        dateView.setText(item.getDate());

        return v;

    }
	/**
	 * Uses 1024-based units, picked with integer division. 1572864 fails the Gb check because
	 * 1572864/1073741824 is 0, passes the Mb check and gives "1.5 Mb". Anything under 1048576
	 * bytes is shown in Kb, so 512 gives "0.5 Kb".
	 */
	public String format(long l)
	{
		String result;
        NumberFormat format = NumberFormat.getNumberInstance();
		if(l/1073741824>=1)
		{
			double GB = (double)l/1073741824;
			format.setMinimumFractionDigits(0);
            format.setMaximumFractionDigits(1);
            result = format.format(GB)+" Gb";
			return result;
		}
		else
			if(l/1048576>=1)
			{
				double MB = (double)l/1048576;
				format.setMinimumFractionDigits(0);
	            format.setMaximumFractionDigits(1);
	            result = format.format(MB)+" Mb";
				return result;
			}
			else
			{
				double KB = (double)l/1024;
				format.setMinimumFractionDigits(0);
	            format.setMaximumFractionDigits(1);
	            result = format.format(KB)+" Kb";
				return result;
			}
	}
}

/*
 * Shows the recent-time entries given to the constructor, one text cell each, in list order;
 * positions serve as item ids, and the list is read on each call, so changes appear once the grid
 * is notified.
 */
package com.sysalix.shengshi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sysalix.shengshi.R;
import com.sysalix.shengshi.bean.RecentTime;

import java.util.ArrayList;

/**
 * Grid of the recent-time choices, one time per cell.
 */
public class RecentAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<RecentTime> recentTimes;

	public RecentAdapter(Context context, ArrayList<RecentTime> recentTimes) {
		this.context = context;
		this.recentTimes = recentTimes;
	}

	@Override
	public int getCount() {
		return recentTimes.size();
	}

	@Override
	public Object getItem(int position) {
		return recentTimes.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated with no parent, so the layout_ attributes on the item's root are dropped
			// and the grid applies its own defaults.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_recenttime, null);
		}
		TextView time = (TextView) convertView.findViewById(R.id.recentitem_time);
		time.setText(recentTimes.get(position).getTime());
		return convertView;
	}
}

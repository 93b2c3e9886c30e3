package com.sysalix.shengshi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sysalix.shengshi.R;

import java.util.ArrayList;

/**
 * Grid of the top-up amounts; the amount picked with setSeclection is highlighted.
 */
public class RechageAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<String> amounts;
	/**
	 * -1 leaves every cell unhighlighted until setSeclection is called.
	 */
	private int clickTemp = -1;

	public RechageAdapter(Context context, ArrayList<String> amounts) {
		this.context = context;
		this.amounts = amounts;
	}

	/**
	 * Stores the index only; notifyDataSetChanged must follow for the cells to repaint.
	 */
	public void setSeclection(int position) {
		clickTemp = position;
	}

	@Override
	public int getCount() {
		return amounts.size();
	}

	@Override
	public Object getItem(int position) {
		return amounts.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_recenttime, null);
			viewHolder.amount = (TextView) convertView.findViewById(R.id.recentitem_time);
			viewHolder.isitem = (RelativeLayout) convertView.findViewById(R.id.isitem);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.amount.setText(amounts.get(position) + "元");
		// Both colours are set so recycled cells lose a stale highlight.
		if (clickTemp == position) {
			viewHolder.isitem.setBackgroundColor(context.getResources().getColor(R.color.main_color));
		} else {
			viewHolder.isitem.setBackgroundColor(context.getResources().getColor(R.color.item_line));
		}
		return convertView;
	}

	private class ViewHolder {
		private TextView amount;
		private RelativeLayout isitem;
	}
}

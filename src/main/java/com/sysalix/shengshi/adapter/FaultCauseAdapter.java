/*
 * Backs a grid of fault causes from the list given to the constructor, which it keeps rather than
 * copies, so the screen can tick a cause with setChecked and call notifyDataSetChanged to repaint
 * it. getView draws each cause's name and picks its colours from that flag; positions double as
 * item ids.
 */
package com.sysalix.shengshi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sysalix.shengshi.R;
import com.sysalix.shengshi.bean.FaultCause;

import java.util.List;

/**
 * Grid of fault causes; a cause the user ticked (isChecked) is drawn highlighted.
 */
public class FaultCauseAdapter extends BaseAdapter {
	private Context context;
	private List<FaultCause.DataBean> dataBeans;

	public FaultCauseAdapter(Context context, List<FaultCause.DataBean> dataBeans) {
		this.context = context;
		this.dataBeans = dataBeans;
	}

	@Override
	public int getCount() {
		return dataBeans.size();
	}

	@Override
	public Object getItem(int position) {
		return dataBeans.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView name;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_faultcause, parent, false);
		}
		// Looked up on every call, recycled or new, since no holder caches it.
		name = (TextView) convertView.findViewById(R.id.faultcause_name);
		name.setText(dataBeans.get(position).getName());
		// Both states are set so a recycled cell loses a stale highlight.
		if (dataBeans.get(position).isChecked()) {
			// Colours are written as opaque ARGB ints rather than resources.
			name.setBackgroundColor(0xFFE6704B);
			name.setTextColor(0xFFFFFFFF);
		} else {
			name.setBackgroundColor(0xFFEEEEEE);
			name.setTextColor(0xFF595757);
		}
		return convertView;
	}
}

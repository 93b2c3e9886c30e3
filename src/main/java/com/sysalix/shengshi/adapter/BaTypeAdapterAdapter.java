/*
 * Shows a list of BaType entries as single-line rows, each labelled with the entry's type name,
 * and highlights one chosen row. The hosting activity passes the list in and calls setSeclection
 * with the tapped index. getView then colours that row with main_color and every other row with
 * item_line. The list is held by reference, so changes to it appear once the list redraws.
 */
package com.sysalix.shengshi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sysalix.shengshi.R;
import com.sysalix.shengshi.activity.DepositechargeActivty;
import com.sysalix.shengshi.bean.BaType;

import java.util.List;

public class BaTypeAdapterAdapter extends BaseAdapter {
	private Context context;
	private List<BaType> baTypes;
	/**
	 * Index of the highlighted row; -1 matches no position, so nothing is highlighted until
	 * setSeclection is called.
	 */
	private int  clickTemp=-1;
	public BaTypeAdapterAdapter(DepositechargeActivty depositechargeActivty, List<BaType> baTypes) {
		this.context=depositechargeActivty;
		this.baTypes=baTypes;
	}
	public void setSeclection(int position) {
		// Only stores the index; rows change colour the next time getView runs, for example after
		// notifyDataSetChanged.
		clickTemp = position;
	}
	@Override
	public int getCount() {
		return baTypes.size();
	}
	@Override
	public Object getItem(int position) {
		return baTypes.get(position);
	}
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// Views are inflated and looked up only for a new row; a recycled row carries its
		// ViewHolder in its tag.
		if(convertView==null){
			viewHolder=new ViewHolder();
			convertView=LayoutInflater.from(context).inflate(R.layout.item_recenttime, null);
			viewHolder.time=(TextView) convertView.findViewById(R.id.recentitem_time);
			viewHolder.isitem=(RelativeLayout) convertView.findViewById(R.id.isitem);
			convertView.setTag(viewHolder);
		} else {
			viewHolder=(ViewHolder) convertView.getTag();
		}
		viewHolder.time.setText(baTypes.get(position).getType_name());
		// Both branches set a colour, so a recycled row that was highlighted before is reset when
		// it shows another item.
		if (clickTemp==position) {
			viewHolder.isitem.setBackgroundColor(context.getResources().getColor(R.color.main_color));
		} else {
			viewHolder.isitem.setBackgroundColor(context.getResources().getColor(R.color.item_line));
		}
		return convertView;
	}
	private class ViewHolder {
		private TextView time;
		private RelativeLayout isitem;
	}
}

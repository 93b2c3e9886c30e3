/*
 * Lists PriceDetail.PriceBean options as single-line rows reading "name(price)" and highlights the
 * row whose index was last passed to setSeclection. Row views come from the item_recenttime layout
 * and are cached in a ViewHolder kept in each row's tag. The selection starts at 0, so the first
 * price is highlighted before the user picks one.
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
import com.sysalix.shengshi.activity.PricechargeNewActivty;
import com.sysalix.shengshi.bean.PriceDetail;

import java.util.List;

public class PriceNewAdapter extends BaseAdapter {
	private Context context;
	private List<PriceDetail.PriceBean> priceBeans;
	/**
	 * Starts at 0, so the first row is highlighted before any selection; with an empty list no row
	 * matches.
	 */
	private int  clickTemp=0;
	public PriceNewAdapter(PricechargeNewActivty depositechargeActivty, List<PriceDetail.PriceBean> baTypes) {
		this.context=depositechargeActivty;
		this.priceBeans=baTypes;
	}
	public void setSeclection(int position) {
		// Only stores the index; rows recolour the next time getView runs.
		clickTemp = position;
	}
	@Override
	public int getCount() {
		return priceBeans.size();
	}
	@Override
	public Object getItem(int position) {
		return priceBeans.get(position);
	}
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if(convertView==null){
			viewHolder=new ViewHolder();
			convertView=LayoutInflater.from(context).inflate(R.layout.item_recenttime, null);
			viewHolder.time=(TextView) convertView.findViewById(R.id.recentitem_time);
			viewHolder.isitem=(RelativeLayout) convertView.findViewById(R.id.isitem);
			convertView.setTag(viewHolder);
		} else {
			viewHolder=(ViewHolder) convertView.getTag();
		}
		// For example, attr_name "Month" and attr_price "30" give "Month(30)".
		viewHolder.time.setText(priceBeans.get(position).getAttr_name()+"("+priceBeans.get(position).getAttr_price()+")");
		// Both branches set a colour, so a recycled row that was highlighted is reset when it
		// shows another price.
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

/*
 * Lists PriceBean options as single-line rows reading "name(price)" and highlights the one whose
 * index was passed to setSeclection. It reuses the item_recenttime layout and the same main_color
 * and item_line colouring as the BaType list. Nothing is highlighted at first because clickTemp
 * starts at -1.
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
import com.sysalix.shengshi.activity.PricechargeActivty;
import com.sysalix.shengshi.bean.PriceBean;

import java.util.List;

public class PriceAdapter extends BaseAdapter {
	private Context context;
	private List<PriceBean> priceBeans;
	/**
	 * -1 matches no position, so no row is highlighted until a selection is stored.
	 */
	private int  clickTemp=-1;
	public PriceAdapter(PricechargeActivty depositechargeActivty, List<PriceBean> baTypes) {
		this.context=depositechargeActivty;
		this.priceBeans=baTypes;
	}
	public void setSeclection(int position) {
		// Only stores the index; rows recolour the next time getView runs, for example after
		// notifyDataSetChanged.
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
		// For example, attr_name "Day" and attr_price "5" give "Day(5)".
		viewHolder.time.setText(priceBeans.get(position).getAttr_name()+"("+priceBeans.get(position).getAttr_price()+")");
		// Both branches set a colour, so a recycled row that was highlighted is reset.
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

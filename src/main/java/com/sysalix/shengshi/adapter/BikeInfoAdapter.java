/*
 * Renders each Bike as a row with an image, a plate or name label and a charge figure. The row's
 * look depends on the bike's biz_type. A value of "1" shows the bike_info image with the device
 * id, and any other value shows the ele_info image with the type name. A ViewHolder kept in each
 * row's tag lets recycled rows skip the view lookups.
 */
package com.sysalix.shengshi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sysalix.shengshi.R;
import com.sysalix.shengshi.activity.BikeInfoActivity;
import com.sysalix.shengshi.bean.Bike;

import java.util.ArrayList;

public class BikeInfoAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<Bike> bikes;
	public BikeInfoAdapter(BikeInfoActivity bikeInfoActivity, ArrayList<Bike> bikes) {
		this.context=bikeInfoActivity;
		this.bikes=bikes;
	}

	@Override
	public int getCount() {
		return bikes.size();
	}

	@Override
	public Object getItem(int position) {
		return bikes.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// Lookups run once per inflated row; later calls reuse the holder stored in the tag.
		if(convertView==null){
			viewHolder=new ViewHolder();
			convertView=LayoutInflater.from(context).inflate(R.layout.item_bikeinfo, null);

			viewHolder.bike_batter=(TextView)convertView.findViewById(R.id.bike_batter);
			viewHolder.yuyue=(TextView)convertView.findViewById(R.id.yuyue);
			viewHolder.bike_palte=(TextView)convertView.findViewById(R.id.bike_plate);
			viewHolder.bikepic=(ImageView)convertView.findViewById(R.id.bike_pic);

			convertView.setTag(viewHolder);
		} else {
			viewHolder=(ViewHolder) convertView.getTag();
		}
		// The comparison is on the string "1"; for example, biz_type "2" takes the else branch and
		// shows the type name instead of the device id.
		if (bikes.get(position).getBiz_type().equals("1")) {
			viewHolder.bikepic.setImageResource(R.mipmap.bike_info);
			viewHolder.bike_palte.setText(bikes.get(position).getDeviceid());
		} else {
			viewHolder.bikepic.setImageResource(R.mipmap.ele_info);
			viewHolder.bike_palte.setText(bikes.get(position).getType_name());
		}
		// Builds the label from a fixed prefix, the electricity value and a percent sign; for
		// example, 80 gives the prefix followed by "80%".
		viewHolder.bike_batter.setText("电量："+bikes.get(position).getElectricity()+"%");

		return convertView;
	}
	private class ViewHolder {
		private TextView bike_palte,bike_batter,yuyue;
		private ImageView bikepic;
	}

}

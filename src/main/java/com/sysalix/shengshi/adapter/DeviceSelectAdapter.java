/*
 * Shows the user's devices for selection. Each row displays the device id under a label prefix
 * chosen by biz_type. A check image is shown only on the row matching the index set through
 * setSeclection. The selection starts at 0, so the first device shows as selected before any call.
 * The static date helper formats seconds-since-epoch strings as yyyy.MM.dd.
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
import com.sysalix.shengshi.bean.BikeOrEle;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 设备选择界面
 */
public class DeviceSelectAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Defaults to 0, not -1, so the first row is marked until setSeclection changes it.
	 */
	private int  clickTemp;
	private List<BikeOrEle.UserDeviceBean> userDeviceBeans;
	private String start,end;

	public void setSeclection(int position) {
		// Only stores the index; the check images move the next time getView runs.
		clickTemp = position;
	}
	public DeviceSelectAdapter(Context context,List<BikeOrEle.UserDeviceBean> userDeviceBeans) {

		this.context=context;
		this.userDeviceBeans=userDeviceBeans;

	}

	@Override
	public int getCount() {
		return userDeviceBeans.size();
	}

	@Override
	public Object getItem(int position) {
		return userDeviceBeans.get(position);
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
			convertView=LayoutInflater.from(context).inflate(R.layout.item_selectdevice, null);
			viewHolder.deviceid_name=(TextView) convertView.findViewById(R.id.selectdevice_name);
			viewHolder.isselect=(ImageView)convertView.findViewById(R.id.isselectdevice_img);
			convertView.setTag(viewHolder);
		} else {
			viewHolder=(ViewHolder) convertView.getTag();
		}
		// Unselected rows hide the image with GONE rather than INVISIBLE, so they do not reserve
		// its space.
		if (clickTemp==position) {
			viewHolder.isselect.setVisibility(View.VISIBLE);
		} else {
			viewHolder.isselect.setVisibility(View.GONE);
		}

		// biz_type "2" gets one label prefix; any other value, including "1", gets the other. Both
		// show the same deviceid field.
		if (userDeviceBeans.get(position).getBiz_type().equals("2")) {
			viewHolder.deviceid_name.setText("电池id："+userDeviceBeans.get(position).getDeviceid());
		} else {
			viewHolder.deviceid_name.setText("车牌号："+userDeviceBeans.get(position).getDeviceid());
		}
		return convertView;
	}
	/**
	 * Appends "000" to the seconds string before formatting, so "1500000000" becomes 1500000000000
	 * milliseconds; null, empty or "null" give "".
	 */
	public static String stampToDate(String s){
		String res;
		String format = "yyyy.MM.dd";
		if (s!=null&&!s.isEmpty()&&!s.equals("null")) {
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);

			long lt = new Long(s+"000");
			Date date = new Date(lt);
			res = simpleDateFormat.format(date);
		} else {
			res="";
		}

		return res;
	}

	private class ViewHolder {
		private TextView  deviceid_name;
		private ImageView isselect;
	}

}

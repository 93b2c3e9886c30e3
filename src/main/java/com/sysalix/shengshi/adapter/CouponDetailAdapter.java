/*
 * Lists a user's coupons with name, status, threshold-and-discount text, expiry date and amount.
 * getView maps the status string to a label, a text colour and a background for the amount. It
 * strips the decimals from the condition and money values to build the threshold text. The end
 * time is formatted through stampToDate, which expects seconds since the epoch.
 */
package com.sysalix.shengshi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sysalix.shengshi.R;
import com.sysalix.shengshi.activity.MyCouponActivity;
import com.sysalix.shengshi.bean.CouponDetail;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class CouponDetailAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<CouponDetail> couponDetails;
	public CouponDetailAdapter(MyCouponActivity myCouponActivity, ArrayList<CouponDetail> couponDetails) {
		this.context=myCouponActivity;
		this.couponDetails=couponDetails;
	}

	@Override
	public int getCount() {
		return couponDetails.size();
	}

	@Override
	public Object getItem(int position) {
		return couponDetails.get(position);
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
			convertView=LayoutInflater.from(context).inflate(R.layout.item_coupondetail, null);

			viewHolder.time=(TextView)convertView.findViewById(R.id.coupon_time);
			viewHolder.type=(TextView)convertView.findViewById(R.id.coupon_type);
			viewHolder.iscanuse=(TextView)convertView.findViewById(R.id.coupon_iscanuse);
			viewHolder.howmuch=(TextView)convertView.findViewById(R.id.coupon_money);
			viewHolder.manjian=(TextView)convertView.findViewById(R.id.manjian);
					convertView.setTag(viewHolder);
		} else {
			viewHolder=(ViewHolder) convertView.getTag();
		}
		viewHolder.type.setText(couponDetails.get(position).getCoupon_name());
		// Takes the first ten digits of the millisecond clock; for the current thirteen-digit
		// value that is whole seconds since the epoch, small enough for an int.
		String time=String.valueOf(System.currentTimeMillis()).substring(0, 10);
		int nowtime=Integer.valueOf(time).intValue();
		
		// A switch on a String compares with equals. A status other than "0", "1" or "2" leaves
		// the label, colour and background as the layout defines them for a new row, or as the
		// previous item set them in a recycled row.
		switch (couponDetails.get(position).getStatus()) {
		case "0"://可用
			viewHolder.iscanuse.setText("立即使用");
			viewHolder.iscanuse.setTextColor(context.getResources().getColor(R.color.color_E6704B));
			viewHolder.howmuch.setBackgroundResource(R.mipmap.yhjkybj);
			break;
		case "1"://不可用
			viewHolder.iscanuse.setText("已使用");
			viewHolder.iscanuse.setTextColor(context.getResources().getColor(R.color.item_line));
			viewHolder.howmuch.setBackgroundResource(R.mipmap.yhjbkybj);
			break;
		case "2"://已过期
			viewHolder.iscanuse.setText("已过期");
			viewHolder.iscanuse.setTextColor(context.getResources().getColor(R.color.item_line));
			viewHolder.howmuch.setBackgroundResource(R.mipmap.yhjbkybj);
			break;
		

		}
		// Keeps the part before the first dot; for example, condition "100.00" and money "10.50"
		// give 100 and 10. The amount shown below still uses the full money string.
		String man=couponDetails.get(position).getCondition().split("\\.")[0];
		String jian=couponDetails.get(position).getMoney().split("\\.")[0];
		viewHolder.manjian.setText("满"+man+"减"+jian);
		viewHolder.time.setText("有效期至"+stampToDate(couponDetails.get(position).getUse_end_time()));
		viewHolder.howmuch.setText("¥"+couponDetails.get(position).getMoney());
		return convertView;
	}

	/**
	 * Turns a seconds timestamp string into a yyyy-MM-dd date in the device's default time zone;
	 * null, empty or the literal "null" give "". Appending "000" multiplies by 1000, so
	 * "1500000000" becomes 1500000000000 milliseconds. A string that is not a number makes new
	 * Long throw NumberFormatException.
	 */
	public static String stampToDate(String s){
		String res;
		String format = "yyyy-MM-dd";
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
		private TextView type,time,iscanuse,howmuch,manjian;
	}

}

/*
 * Builds the coupon picker: one row per coupon with its validity range and value, plus one extra
 * final row for choosing no coupon. The caller records the chosen index with setSeclection, and
 * each row draws the selected or unselected marker against it. Dates go through stampToDate, which
 * reads seconds since the epoch and formats them as yyyy.MM.dd.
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
import com.sysalix.shengshi.bean.PriceDetail;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * 优惠券选择界面
 */
public class CouponUseAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<PriceDetail.CouponBean> couponDetails;
	/**
	 * -1 puts the selected marker on no row; the index couponDetails.size() selects the no-coupon
	 * row.
	 */
	private int  clickTemp=-1;
    private String start,end;
	public void setSeclection(int position) {
		// Only stores the index; markers update the next time getView runs.
		clickTemp = position;
	}
	public CouponUseAdapter(Context context,ArrayList<PriceDetail.CouponBean> couponDetails) {
		this.context=context;
		this.couponDetails=couponDetails;
	}

	@Override
	public int getCount() {
		// One more than the number of coupons, for the trailing no-coupon row; an empty list still
		// shows that row.
		return couponDetails.size()+1;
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
			convertView=LayoutInflater.from(context).inflate(R.layout.item_couponusedetail, null);
			viewHolder.time=(TextView)convertView.findViewById(R.id.coupondetail_tiem);
			viewHolder.isselect=(ImageView) convertView.findViewById(R.id.seleted_image);
			viewHolder.isnotuse=(TextView) convertView.findViewById(R.id.isnotusecoupon);
			viewHolder.howmuch=(TextView)convertView.findViewById(R.id.coupondetail_value);
			convertView.setTag(viewHolder);
		} else {
			viewHolder=(ViewHolder) convertView.getTag();
		}
		// The marker is set on every call, so a recycled row does not keep an earlier one.
		if (clickTemp==position) {
			viewHolder.isselect.setImageResource(R.mipmap.pay_select);
		} else {
			viewHolder.isselect.setImageResource(R.mipmap.select_no);
		}
		// the extra last row is the "don't use a coupon" option
		if (position==couponDetails.size()) {
				viewHolder.time.setVisibility(View.GONE);
				viewHolder.howmuch.setVisibility(View.GONE);
				viewHolder.isselect.setVisibility(View.VISIBLE);
				viewHolder.isnotuse.setVisibility(View.VISIBLE);
		}
		// This branch and the one above each set all four visibilities, so a row recycled from the
		// no-coupon position gets its time and value views back.
		if (position<couponDetails.size()) {
			viewHolder.time.setVisibility(View.VISIBLE);
			viewHolder.howmuch.setVisibility(View.VISIBLE);
			viewHolder.isselect.setVisibility(View.VISIBLE);
			viewHolder.isnotuse.setVisibility(View.GONE);
			// If the getter gives null, the concatenation yields "null", which stampToDate turns
			// into an empty string.
			String start=stampToDate(couponDetails.get(position).getUse_start_time()+"");
			String end=stampToDate(couponDetails.get(position).getUse_end_time()+"");
			viewHolder.time.setText("有效期"+start+"-"+end);
			viewHolder.howmuch.setText(couponDetails.get(position).getMoney()+"元");
		}
		
		return convertView;
	}
	/**
	 * Appends "000" to the seconds string before formatting, so "1500000000" becomes 1500000000000
	 * milliseconds; null, empty or "null" give an empty string.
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
		private TextView time,howmuch,isnotuse;
		private ImageView isselect;
	}

}

/*
 * Shows the wallet transaction history. Each row has a result label chosen by type, a date and
 * time, the memo text, and the money with a currency suffix. Timestamps are seconds-since-epoch
 * strings, formatted by stampToDate as yyyy-MM-dd HH:mm:ss in the device's default time zone. Row
 * views are cached in a ViewHolder stored in each row's tag.
 */
package com.sysalix.shengshi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sysalix.shengshi.R;
import com.sysalix.shengshi.bean.RechargeDetail;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class WalletDetailAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<RechargeDetail> rechargedetail;
	public WalletDetailAdapter(Context context, ArrayList<RechargeDetail> rechargedetail) {
		this.context=context;
		this.rechargedetail=rechargedetail;
	}

	@Override
	public int getCount() {
		return rechargedetail.size();
	}

	@Override
	public Object getItem(int position) {
		return rechargedetail.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// Views are looked up only for a newly inflated row; recycled rows reuse the holder from
		// their tag.
		if(convertView==null){
			viewHolder=new ViewHolder();
			convertView=LayoutInflater.from(context).inflate(R.layout.item_rechargedetail, null);
			viewHolder.time=(TextView)convertView.findViewById(R.id.time);
			viewHolder.result=(TextView)convertView.findViewById(R.id.result);
			viewHolder.way=(TextView)convertView.findViewById(R.id.way);
			viewHolder.howmuch=(TextView)convertView.findViewById(R.id.howmuch);
			convertView.setTag(viewHolder);
		} else {
			viewHolder=(ViewHolder) convertView.getTag();
		}
		// Types other than "0" or "1" show no result text, also in a recycled row.
		if (rechargedetail.get(position).getType().equals("0")) {
			viewHolder.result.setText("充值成功");
		} else if (rechargedetail.get(position).getType().equals("1")){
			viewHolder.result.setText("支付成功");
		} else {
			viewHolder.result.setText("");
		}

		// A createtime that is null, empty or "null" leaves the time text empty.
		viewHolder.time.setText(stampToDate(rechargedetail.get(position).getCreatetime()));
		viewHolder.way.setText(rechargedetail.get(position).getMemo());
		// The money string is shown as given, without rounding; for example, "12.5" appears as
		// 12.5 followed by the suffix.
		viewHolder.howmuch.setText(rechargedetail.get(position).getMoney()+"元");
		return convertView;
	}
	/**
	 * Appends "000" to turn seconds into milliseconds, so "1500000000" becomes 1500000000000, then
	 * formats date and time to the second. Null, empty or "null" give "", and non-numeric text
	 * makes new Long throw NumberFormatException.
	 */
	public static String stampToDate(String s){
		String res;
		String format = "yyyy-MM-dd HH:mm:ss";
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
		private TextView time,result,way,howmuch;
	}


}

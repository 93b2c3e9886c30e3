/*
 * Shows the photo URLs given to the constructor as image cells, handing each URL to Glide to fetch
 * and display; positions serve as item ids.
 */
package com.sysalix.shengshi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.sysalix.shengshi.R;

import java.util.ArrayList;

/**
 * Grid of the uploaded photos, loaded from their URLs.
 */
public class SimppicAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<String> imageUrls;

	public SimppicAdapter(Context context, ArrayList<String> imageUrls) {
		this.context = context;
		this.imageUrls = imageUrls;
	}

	@Override
	public int getCount() {
		return imageUrls.size();
	}

	@Override
	public Object getItem(int position) {
		return imageUrls.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_simppic, parent, false);
		}
		ImageView image = (ImageView) convertView.findViewById(R.id.simppic_image);
		// Glide loads in the background and, on a recycled cell, first cancels the load it had
		// started for the earlier position, so an old photo does not land on the new one.
		Glide.with(context).load(imageUrls.get(position)).into(image);
		return convertView;
	}
}

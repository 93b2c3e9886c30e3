/*
 * Feeds an expandable list of trips grouped by date. Each Itinerary is a group headed by its date,
 * and each entry of its detail list is a child row with duration, time and money. Group and child
 * views share one ViewHolder type, and each fills only the fields its own layout has. Every lookup
 * reads groupArray at call time, so the list passed to the constructor is the only data source.
 */
package com.sysalix.shengshi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.sysalix.shengshi.R;
import com.sysalix.shengshi.activity.MyItineraryActivity;
import com.sysalix.shengshi.bean.Itinerary;

import java.util.ArrayList;

public class DetailAdapter extends BaseExpandableListAdapter {
	private Context context;
	private ArrayList<Itinerary> groupArray;
	private ArrayList<Itinerary.DetailBean> childArray;
	private Itinerary.DetailBean detailBean;


	public DetailAdapter(MyItineraryActivity myItinerary, ArrayList<Itinerary> itineraries) {
		context = myItinerary;

		groupArray=itineraries;
	}


	@Override
	public int getGroupCount() {
		return groupArray.size();
	}

	@Override
	public int getChildrenCount(int i) {
		// The count comes from each group's own detail list, so groups can have different numbers
		// of children.
		return groupArray.get(i).getDetail().size();
	}

	@Override
	public Object getGroup(int i) {
		// Returns the date string, not the Itinerary object, so callers of getGroup get only the
		// header text.
		return groupArray.get(i).getDate();
	}

	@Override
	public Object getChild(int i, int i1) {

		return groupArray.get(i).getDetail().get(i1);

	}

	@Override
	public long getGroupId(int i) {
		return i;
	}

	@Override
	public long getChildId(int i, int i1) {
		// Child ids restart at 0 in every group, so they are unique only together with the group
		// index. Because hasStableIds returns false, the list does not rely on them across data
		// changes.
		return i1;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int i, boolean b, View view, ViewGroup viewGroup) {
		ViewHolder viewHolder;
		if (view == null) {
			viewHolder = new ViewHolder();
			// Passing the parent with attachToRoot false applies the parent's layout parameters
			// without adding the view; the list attaches it itself.
			view = LayoutInflater.from(context).inflate(R.layout.groupview, viewGroup, false);
			viewHolder.date = (TextView) view.findViewById(R.id.parent_text);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		viewHolder.date.setText(groupArray.get(i).getDate());

		return view;
	}

	@Override
	public View getChildView(int i, int i1, boolean b, View view, ViewGroup viewGroup) {
		ViewHolder viewHolder;
		if (view == null) {
			viewHolder = new ViewHolder();
			view = LayoutInflater.from(context).inflate(R.layout.childview, viewGroup, false);
			viewHolder.howlong = (TextView) view.findViewById(R.id.history_howlong);
			viewHolder.time = (TextView) view.findViewById(R.id.history_time);
			viewHolder.howmuch = (TextView) view.findViewById(R.id.howmush_history);

			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		// Appends unit suffixes to the duration and money; for example, values 15 and 2 show as
		// "15" and "2", each followed by its unit.
		viewHolder.howlong.setText(groupArray.get(i).getDetail().get(i1).getHowlong() + "分钟");

		viewHolder.time.setText(groupArray.get(i).getDetail().get(i1).getTime());
		viewHolder.howmuch.setText(groupArray.get(i).getDetail().get(i1).getMoney() + "元");
		return view;


	}


	@Override
	public boolean isChildSelectable(int i, int i1) {
		return true;
	}


	private class ViewHolder {
		private TextView date, howlong, time, howmuch;
	}

}

/*
 * Stand-in for WheelView's ArrayWheelAdapter (com.wx.wheelview.adapter): one text row per item of its
 * WheelView, the selected row in the style's selected colour and size.
 */
package com.wx.wheelview.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.wx.wheelview.widget.WheelView;

import java.util.ArrayList;
import java.util.List;

public class ArrayWheelAdapter extends BaseAdapter {
    private final Context context;
    private List<?> data = new ArrayList<>();
    private int selection;
    private WheelView.WheelViewStyle style = new WheelView.WheelViewStyle();

    public ArrayWheelAdapter(Context context) {
        this.context = context;
    }

    /** Called by the WheelView whenever its items, selection or style change. */
    public void update(List<?> data, int selection, WheelView.WheelViewStyle style) {
        this.data = data;
        this.selection = selection;
        this.style = style;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView text = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        int padding = (int) (10 * context.getResources().getDisplayMetrics().density);
        text.setPadding(padding, padding, padding, padding);
        text.setGravity(Gravity.CENTER);
        boolean selected = position == selection;
        text.setTextColor(selected ? style.selectedTextColor : style.textColor);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, selected ? style.selectedTextSize : style.textSize);
        text.setText(String.valueOf(data.get(position)));
        return text;
    }
}

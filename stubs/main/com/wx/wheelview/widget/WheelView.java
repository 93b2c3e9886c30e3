/*
 * Stand-in for WheelView (com.wx.wheelview.widget): a list picker over the given items instead of a
 * spinning wheel. Tapping a row (or setSelection) selects it: the row is shown in the selected style, the
 * listener is told, and a joined wheel shows joinDatas' list for the selected item. New data selects the
 * first item. Loop and skin are kept but not drawn.
 */
package com.wx.wheelview.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.wx.wheelview.adapter.ArrayWheelAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Scrolling this list never changes the selection, whereas the library's wheel selects whichever
 * item scrolls to its centre.
 */
public class WheelView extends ListView {
    public enum Skin {
        Common, Holo, None
    }

    public static class WheelViewStyle {
        public int textColor = Color.GRAY;
        public int selectedTextColor = Color.BLACK;
        public int textSize = 16;
        public int selectedTextSize = 18;
    }

    public interface OnWheelItemSelectedListener {
        void onItemSelected(int position, Object item);
    }

    private ArrayWheelAdapter adapter;
    private List<?> data = new ArrayList<>();
    private int selection;
    private WheelViewStyle style = new WheelViewStyle();
    private OnWheelItemSelectedListener listener;
    private WheelView joined;
    private HashMap<String, List<String>> joinDatas;
    private boolean loop;
    private Skin skin;

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                setSelection(position);
            }
        });
    }

    public void setWheelAdapter(ArrayWheelAdapter adapter) {
        this.adapter = adapter;
        setAdapter(adapter);
        refresh();
    }

    public void setWheelData(List<?> data) {
        this.data = data == null ? new ArrayList<>() : data;
        selection = 0;
        refresh();
    }

    public void setStyle(WheelViewStyle style) {
        this.style = style;
        refresh();
    }

    public void setLoop(boolean loop) {
        this.loop = loop;
    }

    public void setSkin(Skin skin) {
        this.skin = skin;
    }

    public void setOnWheelItemSelectedListener(OnWheelItemSelectedListener listener) {
        this.listener = listener;
    }

    public void join(WheelView wheelView) {
        this.joined = wheelView;
    }

    public void joinDatas(HashMap<String, List<String>> joinDatas) {
        this.joinDatas = joinDatas;
    }

    @Override
    public void setSelection(int position) {
        if (position < 0 || position >= data.size()) {
            return;
        }
        selection = position;
        refresh();
        super.setSelection(position);
        if (joined != null && joinDatas != null) {
            joined.setWheelData(joinDatas.get(String.valueOf(data.get(position))));
        }
        if (listener != null) {
            listener.onItemSelected(position, data.get(position));
        }
    }

    public int getSelection() {
        return selection;
    }

    public int getCurrentPosition() {
        return selection;
    }

    public Object getSelectionItem() {
        return selection < data.size() ? data.get(selection) : null;
    }

    private void refresh() {
        if (adapter != null) {
            adapter.update(data, selection, style);
        }
    }
}

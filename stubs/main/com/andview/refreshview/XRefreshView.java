/*
 * Stand-in for XRefreshView (com.andview.refreshview): wraps its child list. Pulling down while the list is
 * at its top calls onRefresh(true); pulling up while it is at its end calls onLoadMore(false) when pull-load
 * is enabled. Neither starts again until stopRefresh or stopLoadMore ends it. No header or footer is drawn,
 * and auto load-more (which the app turns off) is not done.
 */
package com.andview.refreshview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class XRefreshView extends FrameLayout {
    public interface XRefreshViewListener {
        void onRefresh();

        void onRefresh(boolean isPullDown);

        void onLoadMore(boolean isSilence);

        void onRelease(float direction);

        void onHeaderMove(double headerMovePercent, int offsetY);
    }

    private XRefreshViewListener listener;
    private boolean pullLoadEnable;
    private boolean autoLoadMore;
    private boolean pinnedContent;
    private boolean refreshing;
    private boolean loadingMore;
    private boolean dragging;
    private float downY;
    private final float threshold;

    public XRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        threshold = 60 * context.getResources().getDisplayMetrics().density;
    }

    public void setXRefreshViewListener(XRefreshViewListener listener) {
        this.listener = listener;
    }

    public void setPullLoadEnable(boolean enable) {
        this.pullLoadEnable = enable;
    }

    public void setAutoLoadMore(boolean autoLoadMore) {
        this.autoLoadMore = autoLoadMore;
    }

    /**
     * The flag is stored but nothing reads it, because this stub never moves its content. In
     * XRefreshView, it keeps the content still while the header is pulled.
     */
    public void setPinnedContent(boolean pinnedContent) {
        this.pinnedContent = pinnedContent;
    }

    /**
     * The success flag is ignored. XRefreshView uses it to show a success or failure state in its
     * header, but this stub draws no header.
     */
    public void stopRefresh(boolean success) {
        refreshing = false;
    }

    public void stopLoadMore(boolean success) {
        loadingMore = false;
    }

    private boolean canScroll(int direction) {
        View child = getChildCount() > 0 ? getChildAt(0) : null;
        return child != null && child.canScrollVertically(direction);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
            dragging = false;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && !dragging) {
            float dy = ev.getY() - downY;
            dragging = Math.abs(dy) > threshold / 4 && !canScroll(dy > 0 ? -1 : 1);
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        float dy = ev.getY() - downY;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dy > 0 && listener != null) {
                    listener.onHeaderMove(Math.min(1.0, dy / threshold), (int) dy);
                }
                return true;
            case MotionEvent.ACTION_UP:
                dragging = false;
                finishPull(dy);
                return true;
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                return true;
            default:
                return true;
        }
    }

    private void finishPull(float dy) {
        if (listener == null || refreshing || loadingMore) {
            return;
        }
        if (dy > threshold && !canScroll(-1)) {
            refreshing = true;
            listener.onRelease(dy);
            listener.onRefresh(true);
        } else if (dy < -threshold && pullLoadEnable && !canScroll(1)) {
            loadingMore = true;
            listener.onRelease(dy);
            listener.onLoadMore(false);
        }
    }
}

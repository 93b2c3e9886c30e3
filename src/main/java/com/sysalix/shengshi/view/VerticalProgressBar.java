/*
 * Paints a grey background over the full height, then a green rectangle from the bottom whose
 * height is progress percent of the view's height.
 */
package com.sysalix.shengshi.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A bar filled from the bottom up to progress percent (0 to 100).
 */
public class VerticalProgressBar extends View {
    private int progress;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public VerticalProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setProgress(int progress) {
        // Out-of-range values are clamped, so 150 becomes 100 and -5 becomes 0.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        paint.setColor(0xFFE0E0E0);
        canvas.drawRect(0, 0, width, height, paint);
        paint.setColor(0xFF4CAF50);
        // The float division keeps fractions: a height of 200 at progress 30 gives a top of 140,
        // which fills the lowest 60 px.
        canvas.drawRect(0, height - height * progress / 100f, width, height, paint);
    }
}

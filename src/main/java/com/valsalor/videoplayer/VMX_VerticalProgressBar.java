/*
 * Shows and drives a ProgressBar standing upright. Measuring and sizing swap width and height, and
 * drawing rotates the canvas before the stock drawing runs. A drag sets progress from the finger's
 * height, and each setProgress replays onSizeChanged with the last stored sizes so the superclass
 * lays itself out again.
 */
package com.valsalor.videoplayer;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ProgressBar;

// Vertical seekbar.
public class VMX_VerticalProgressBar extends ProgressBar {
    private int height;
    private int oldHeight;
    private int oldWidth;
    private int width;

    public VMX_VerticalProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
    }

    @Override
    protected void onDraw(Canvas c) {
        // Turns the horizontally drawn bar so it fills from the bottom upward, which matches the
        // touch mapping below.
        c.rotate(-90.0f);
        c.translate((-getHeight()), 0.0f);
        super.onDraw(c);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measures with the specs swapped and then swaps the result, so the superclass sizes an
        // ordinary horizontal bar.
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(h, w, oldh, oldw);
        width = w;
        height = h;
        oldWidth = oldw;
        oldHeight = oldh;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if(!isEnabled()) {
             return false;
         }
         
        int progress = 0;
        
        switch (ev.getAction()) {
             case MotionEvent.ACTION_DOWN:
                setSelected(true);
                setPressed(true);
                break;
             case MotionEvent.ACTION_UP:
                setSelected(false);
                setPressed(false);
                break;
             case MotionEvent.ACTION_MOVE:
                // The top of the view maps to max and the bottom to 0; with max 100 and height
                // 200, y 50 gives 100 - 25 = 75.
                progress = getMax()-((int) (getMax() * ev.getY() / getHeight()));
                setProgress(progress);
                onSizeChanged(getWidth(), getHeight(), 0, 0);
                break;
             default:
             }
         return true;
    }

    @Override
    public synchronized void setProgress(int n) {
        // Drags below the view give negative values, which are clamped to 0 here.
        super.setProgress(Math.max(n, 0));
        onSizeChanged(width, height, oldWidth, oldHeight);
    }
}

/*
 * Swaps width and height when measuring and sizing, so the base SeekBar works in its horizontal
 * frame, then rotates the canvas to draw it upright. Touches skip the base handling and set
 * progress from the y coordinate, telling the stored listener when tracking starts and stops.
 */
package com.lorrono.operator.client.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * A SeekBar drawn and dragged bottom to top: the bottom is 0 and the top is the maximum.
 */
public class VerticalSeekBar extends SeekBar {
    /**
     * Kept here because touches do not reach the base class, so this view must call the tracking
     * callbacks itself.
     */
    private OnSeekBarChangeListener listener;

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
        this.listener = listener;
        super.setOnSeekBarChangeListener(listener);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(h, w, oldh, oldw);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.rotate(-90);
        // Rotating by −90° moves the drawing up out of view; shifting by −height along the rotated
        // x axis brings it back, with the start at the bottom.
        canvas.translate(-getHeight(), 0);
        super.onDraw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Stops parents such as a scroll view from taking over the drag once it starts.
                getParent().requestDisallowInterceptTouchEvent(true);
                if (listener != null) {
                    listener.onStartTrackingTouch(this);
                }
                setProgressFromTouch(event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                setProgressFromTouch(event.getY());
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                setProgressFromTouch(event.getY());
                if (listener != null) {
                    listener.onStopTrackingTouch(this);
                }
                break;
        }
        return true;
    }

    private void setProgressFromTouch(float y) {
        int range = getHeight() - getPaddingLeft() - getPaddingRight();
        // Left and right padding act as bottom and top in the rotated frame; with height 220,
        // paddings of 10 and a touch at y 60, fraction is (220 − 10 − 60) / 200 = 0.75.
        float fraction = range <= 0 ? 0 : (getHeight() - getPaddingLeft() - y) / range;
        setProgress(Math.round(Math.max(0, Math.min(1, fraction)) * getMax()));
        // Passes the current size through onSizeChanged again, which hands it to the base class
        // swapped.
        onSizeChanged(getWidth(), getHeight(), 0, 0);
    }
}

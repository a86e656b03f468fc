/*
 * Tracks a horizontal offset, from 0 up to the menu's width, by which the surface is shifted left.
 * Intercept and touch handling turn a mostly horizontal move past the touch slop into a drag. On
 * release, settle animates to open or closed depending on which side of half the menu width the
 * offset lies, while open and close jump there without animation. onLayout reapplies the offset
 * after each layout, since the base layout puts the surface back at rest.
 */
package com.lorrono.operator.client.widget.swipe;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * A row whose surface (the last child) slides left to uncover the menu (the first child), which
 * is laid out against the right edge. A tap reaches this layout's own click listener, or closes
 * the row when it is open.
 */
public class SwipeLayout extends FrameLayout {
    private final int touchSlop;
    private int offset;
    /**
     * The target state of the last settle; onLayout rebuilds offset from it when no drag or
     * animation is running.
     */
    private boolean opened;
    private boolean dragging;
    private float downX;
    private float downY;
    /**
     * The offset at ACTION_DOWN, so a drag adds the finger's travel to where the row started
     * rather than to zero.
     */
    private int downOffset;
    private ValueAnimator animator;

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void open() {
        settle(true, false);
    }

    public void close() {
        settle(false, false);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (getChildCount() < 2) {
            return;
        }
        View menu = getChildAt(0);
        int menuRight = getWidth() - getPaddingRight();
        // Moves the menu to the right edge at its measured width, keeping the vertical bounds
        // FrameLayout gave it.
        menu.layout(menuRight - menu.getMeasuredWidth(), menu.getTop(), menuRight, menu.getBottom());
        if (!dragging && (animator == null || !animator.isRunning())) {
            offset = opened ? menu.getWidth() : 0;
        }
        // The base layout placed the surface at rest, so the offset is applied again here.
        getChildAt(getChildCount() - 1).offsetLeftAndRight(-offset);
        menu.setVisibility(offset == 0 ? INVISIBLE : VISIBLE);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (getChildCount() < 2) {
            return false;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
            downOffset = offset;
            dragging = false;
        }
        return updateDrag(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getChildCount() < 2) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (updateDrag(event)) {
                    cancelPress(event);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    // Example: with a 180 px menu, a release at offset 100 opens the row and one
                    // at 90 closes it, since 90 > 90 is false.
                    settle(offset > getChildAt(0).getWidth() / 2, true);
                    return true;
                }
                // The cancel sent to the base stops the pending press first, so the tap that
                // closes the row fires no click.
                if (opened) {
                    cancelPress(event);
                    close();
                    return true;
                }
                break;
        }
        // Returns true even when the base does not, so this layout keeps receiving the later
        // events of the gesture.
        super.onTouchEvent(event);
        return true;
    }

    private boolean updateDrag(MotionEvent event) {
        if (event.getActionMasked() != MotionEvent.ACTION_MOVE) {
            return dragging;
        }
        float dx = event.getX() - downX;
        if (!dragging && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(event.getY() - downY)) {
            dragging = true;
            if (animator != null) {
                animator.cancel();
            }
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        if (dragging) {
            // Moving left makes dx negative and the offset grow; the result is clamped between 0
            // and the menu width.
            setOffset(Math.max(0, Math.min(getChildAt(0).getWidth(), downOffset - (int) dx)));
        }
        return dragging;
    }

    private void cancelPress(MotionEvent event) {
        MotionEvent cancel = MotionEvent.obtain(event);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        super.onTouchEvent(cancel);
        cancel.recycle();
    }

    private void settle(boolean open, boolean animate) {
        opened = open;
        if (animator != null) {
            animator.cancel();
        }
        if (getChildCount() < 2) {
            return;
        }
        int target = open ? getChildAt(0).getWidth() : 0;
        if (!animate) {
            setOffset(target);
            return;
        }
        // Starts from the current offset, so a settle after a partial drag animates only the
        // remaining distance.
        animator = ValueAnimator.ofInt(offset, target);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setOffset((Integer) animation.getAnimatedValue());
            }
        });
        animator.start();
    }

    private void setOffset(int value) {
        // offsetLeftAndRight is relative, so the surface is shifted by the difference from the old
        // offset.
        getChildAt(getChildCount() - 1).offsetLeftAndRight(offset - value);
        offset = value;
        getChildAt(0).setVisibility(offset == 0 ? INVISIBLE : VISIBLE);
        invalidate();
    }
}

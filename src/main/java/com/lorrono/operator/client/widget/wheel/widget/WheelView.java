/*
 * Draws the adapter's texts in rows around a centre slot and tracks position as currentItem plus a
 * pixel offset smaller than one row. onTouchEvent feeds finger movement into scrollBy, which turns
 * whole rows into shiftItems calls; on release settle animates the remaining distance through that
 * same scrollBy path, so drags and flings share one set of wrapping and edge rules. The scrolling
 * flag joins the two phases: the first move past the touch slop sets it, the end of the settle
 * animation clears it, and each change tells the scrolling listeners.
 */
package com.lorrono.operator.client.widget.wheel.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;

import com.lorrono.operator.client.widget.wheel.adapter.NumericWheelAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel of the adapter's items. Dragging scrolls it, and on release it flings and
 * settles on the item nearest the centre; the scrolling listeners hear the start and the end.
 */
public class WheelView extends View {
    private static final float FLING_SECONDS = 0.25f;
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint();
    private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<>();
    /**
     * One row is twice the text size; every position, measurement and scroll step is a multiple of
     * it.
     */
    private final int itemHeight;
    private final int touchSlop;
    private NumericWheelAdapter adapter;
    private boolean cyclic;
    private int visibleItems = 5;
    private int currentItem;
    /**
     * Pixels the rows are pushed down from their centred place; scrollBy keeps it under one
     * itemHeight either way, and setCurrentItem and a finished settle reset it to zero.
     */
    private float offset;
    /**
     * Y of the last event that moved the wheel; it stays at the down point until the slop is
     * passed, so the first real move applies the whole distance.
     */
    private float lastY;
    private boolean scrolling;
    private VelocityTracker velocityTracker;
    private ValueAnimator animator;

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18,
                getResources().getDisplayMetrics()));
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(Color.BLACK);
        linePaint.setColor(Color.LTGRAY);
        itemHeight = (int) (textPaint.getTextSize() * 2);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setViewAdapter(NumericWheelAdapter adapter) {
        this.adapter = adapter;
        currentItem = 0;
        offset = 0;
        requestLayout();
        invalidate();
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        invalidate();
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
        requestLayout();
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        if (adapter == null || adapter.getItemsCount() == 0) {
            return;
        }
        int count = adapter.getItemsCount();
        // Cyclic wraps both ways, e.g. index -1 of 12 items gives 11; otherwise it clamps, so 15
        // gives 11.
        currentItem = cyclic ? (index % count + count) % count : Math.max(0, Math.min(count - 1, index));
        offset = 0;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width is the last item's text plus one itemHeight of margin, height is visibleItems
        // rows; resolveSize lets the parent's spec override both.
        int textWidth = adapter == null || adapter.getItemsCount() == 0 ? 0
                : (int) textPaint.measureText(adapter.getItemText(adapter.getItemsCount() - 1));
        setMeasuredDimension(resolveSize(textWidth + itemHeight, widthMeasureSpec),
                resolveSize(itemHeight * visibleItems, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerY = getHeight() / 2f;
        canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, linePaint);
        canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, linePaint);
        if (adapter == null || adapter.getItemsCount() == 0) {
            return;
        }
        int count = adapter.getItemsCount();
        // One extra row on each side is drawn so rows sliding in are already painted: 5 visible
        // gives half 3, drawing rows -3 to 3.
        int half = visibleItems / 2 + 1;
        float textCenter = (textPaint.descent() + textPaint.ascent()) / 2;
        for (int i = -half; i <= half; i++) {
            int index = currentItem + i;
            if (cyclic) {
                index = (index % count + count) % count;
            } else if (index < 0 || index >= count) {
                continue;
            }
            float y = centerY + i * itemHeight + offset;
            // Full opacity at the centre, fading to 255 * 0.2 = 51 at half rows away or beyond.
            float distance = Math.min(1, Math.abs(y - centerY) / (half * itemHeight));
            textPaint.setAlpha((int) (255 * (1 - 0.8f * distance)));
            canvas.drawText(adapter.getItemText(index), getWidth() / 2f, y - textCenter, textPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || adapter == null || adapter.getItemsCount() == 0) {
            // Not consuming the down event means this view receives no further events of that
            // gesture.
            return false;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                if (animator != null) {
                    // Listeners go before cancel so the end handler does not run: the settle stops
                    // where it is, scrolling stays true, and the next move scrolls at once with no
                    // new start notification.
                    animator.removeAllListeners();
                    animator.cancel();
                }
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getY() - lastY;
                if (!scrolling && Math.abs(dy) < touchSlop) {
                    break;
                }
                lastY = event.getY();
                if (!scrolling) {
                    scrolling = true;
                    for (OnWheelScrollListener listener : scrollingListeners) {
                        listener.onScrollingStarted(this);
                    }
                }
                scrollBy(dy);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                velocityTracker.computeCurrentVelocity(1000);
                float velocity = velocityTracker.getYVelocity();
                velocityTracker.recycle();
                velocityTracker = null;
                // Without scrolling, as after a tap, nothing settles and no finish is reported.
                if (scrolling) {
                    settle(velocity);
                }
                break;
        }
        return true;
    }

    /**
     * Moves the items down by dy pixels, turning whole item heights into a change of the current
     * item. A wheel that is not cyclic stops at its first and last item.
     */
    private void scrollBy(float dy) {
        offset += dy;
        // The cast truncates toward zero, so the remainder keeps offset's sign: with itemHeight
        // 100, offset 30 plus dy 150 gives 180, one item back and offset 80; 30 minus 150 gives
        // -120, one item forward and offset -20.
        int items = (int) (offset / itemHeight);
        offset -= items * itemHeight;
        shiftItems(items);
    }

    private void shiftItems(int items) {
        int count = adapter.getItemsCount();
        int target = currentItem - items;
        if (cyclic) {
            target = (target % count + count) % count;
        } else if (target <= 0 && (target < 0 || offset > 0)) {
            target = 0;
            offset = 0;
        } else if (target >= count - 1 && (target > count - 1 || offset < 0)) {
            target = count - 1;
            offset = 0;
        }
        currentItem = target;
        invalidate();
    }

    private void settle(float velocity) {
        // Rounds the flung position to whole rows and keeps what is left to travel: itemHeight
        // 100, offset 30 and 400 px/s give 130, rounded to 100, so distance 70 over 270 ms.
        final float distance = Math.round((offset + velocity * FLING_SECONDS) / itemHeight) * itemHeight - offset;
        animator = ValueAnimator.ofFloat(0, distance);
        animator.setDuration(Math.min(800, 200 + (long) Math.abs(distance)));
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            private float done;

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (Float) animation.getAnimatedValue();
                // Feeding deltas into scrollBy gives the animation the same row shifting and edge
                // clamping as a drag.
                scrollBy(value - done);
                done = value;
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Float steps can leave offset just short of a row, e.g. 99.9 of 100; rounding
                // makes that one item so the wheel rests centred.
                int items = Math.round(offset / itemHeight);
                offset = 0;
                shiftItems(items);
                scrolling = false;
                invalidate();
                for (OnWheelScrollListener listener : scrollingListeners) {
                    listener.onScrollingFinished(WheelView.this);
                }
            }
        });
        animator.start();
    }
}

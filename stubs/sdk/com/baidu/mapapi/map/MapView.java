// Stand-in for the Baidu map SDK: the map view; pins MapViewLayoutParams children to their map positions, pans on drag, taps markers, draws overlays as plain shapes.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

public class MapView extends ViewGroup {
    private final BaiduMap map = new BaiduMap(this);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int touchSlop;
    private float downX, downY, lastX, lastY;
    private boolean dragging;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // Own controls: logo, zoom controls, scale.
        for (int i = 0; i < 3; i++) {
            addView(new View(context), 0, 0);
        }
    }

    public BaiduMap getMap() {
        return map;
    }

    public void showZoomControls(boolean show) {
        getChildAt(1).setVisibility(show ? VISIBLE : GONE);
    }

    /**
     * These three lifecycle methods are empty in this stub; the real MapView uses them to resume,
     * pause and release its map rendering.
     */
    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
        measureChildren(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.AT_MOST));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        map.onLayout();
        layoutMapChildren();
    }

    void layoutMapChildren() {
        Projection projection = map.getProjection();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int width = child.getMeasuredWidth(), height = child.getMeasuredHeight();
            if (projection != null && child.getLayoutParams() instanceof MapViewLayoutParams) {
                Point point = projection.toScreenLocation(((MapViewLayoutParams) child.getLayoutParams()).position);
                child.layout(point.x - width / 2, point.y - height, point.x - width / 2 + width, point.y);
            } else {
                child.layout(0, 0, width, height);
            }
        }
    }

    /**
     * Only a one-finger drag, which pans, and a tap are handled here; unlike the real view, a
     * pinch never zooms the map.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = x;
                downY = lastY = y;
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.hypot(x - downX, y - downY) > touchSlop) {
                    dragging = true;
                    map.panStart();
                }
                if (dragging) {
                    map.panBy(lastX - x, lastY - y);
                    lastX = x;
                    lastY = y;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    map.panFinish();
                } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    map.tap(Math.round(x), Math.round(y));
                }
                break;
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A flat colour, changed only by the satellite type, takes the place of the map tiles the
        // real view draws.
        canvas.drawColor(map.mapType == BaiduMap.MAP_TYPE_SATELLITE ? 0xff33402f : 0xfff2efe9);
        Projection projection = map.getProjection();
        if (projection == null) {
            return;
        }
        for (Overlay overlay : map.getOverlays()) {
            if (overlay.isVisible()) {
                overlay.draw(canvas, projection, paint, getContext());
            }
        }
    }
}

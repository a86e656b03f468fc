/*
 * Scroll and layout events both call configureHeaderView with the first visible flat position. It
 * asks the adapter for a state, then positions and configures the header, and dispatchDraw paints
 * it over the rows. The header view is never added as a child: it is measured, laid out and drawn
 * by hand, so it receives no touch events.
 */
package com.lorrono.operator.client.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

/**
 * An ExpandableListView that pins the header of the group on top, as the adapter's
 * getHeaderState asks: 0 hidden, 1 shown at the top, 2 pushed up by the next group.
 */
public class CustomExpandListview extends ExpandableListView implements AbsListView.OnScrollListener {
    private View headerView;
    /**
     * Null unless the adapter given to setAdapter implements HeaderAdapter, and null turns the
     * pinned header off.
     */
    private HeaderAdapter headerAdapter;
    private boolean headerVisible;

    public CustomExpandListview(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The list listens to itself, so a later setOnScrollListener call would replace this
        // listener and stop the header following scrolls.
        setOnScrollListener(this);
    }

    public void setHeaderView(View header) {
        headerView = header;
        if (header.getLayoutParams() == null) {
            header.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        requestLayout();
    }

    @Override
    public void setAdapter(ExpandableListAdapter adapter) {
        super.setAdapter(adapter);
        headerAdapter = adapter instanceof HeaderAdapter ? (HeaderAdapter) adapter : null;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        configureHeaderView(getFirstVisiblePosition());
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (headerVisible) {
            canvas.save();
            // Translating by the header's top draws it at the offset chosen in
            // configureHeaderView, which is zero or negative.
            canvas.translate(0, headerView.getTop());
            headerView.draw(canvas);
            canvas.restore();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        configureHeaderView(firstVisibleItem);
    }

    private void configureHeaderView(int flatPosition) {
        // Width 0 means the list has not been laid out yet, so there is no width to measure the
        // header against.
        if (headerView == null || headerAdapter == null || getWidth() == 0) {
            return;
        }
        long packedPosition = getExpandableListPosition(flatPosition);
        int groupPosition = getPackedPositionGroup(packedPosition);
        int childPosition = getPackedPositionChild(packedPosition);
        // A negative group means the flat position maps to no group, as when the list is empty, so
        // the header is hidden.
        int state = groupPosition < 0 ? 0 : headerAdapter.getHeaderState(groupPosition, childPosition);
        boolean wasVisible = headerVisible;
        headerVisible = state != 0;
        if (headerVisible) {
            measureHeaderView();
            int headerHeight = headerView.getMeasuredHeight();
            int y = 0;
            View first = getChildAt(0);
            // When pushed, the header rides up with the first row's bottom: a 60 px header with
            // the first row's bottom at 40 gives y = −20.
            if (state == 2 && first != null && first.getBottom() < headerHeight) {
                y = first.getBottom() - headerHeight;
            }
            // Alpha fades with the push: y = −20 on a 60 px header gives 255 × 40 / 60 = 170.
            int alpha = headerHeight == 0 ? 255 : 255 * (headerHeight + y) / headerHeight;
            headerAdapter.configureHeader(headerView, groupPosition, childPosition, alpha);
            // Measured again because configureHeader may change the header's content and so its
            // height.
            measureHeaderView();
            headerView.layout(0, y, getWidth(), y + headerView.getMeasuredHeight());
        }
        if (headerVisible || wasVisible) {
            invalidate();
        }
    }

    private void measureHeaderView() {
        headerView.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
    }

    public interface HeaderAdapter {

        int getHeaderState(int groupPosition, int childPosition);

        void configureHeader(View header, int groupPosition, int childPosition, int alpha);
    }
}

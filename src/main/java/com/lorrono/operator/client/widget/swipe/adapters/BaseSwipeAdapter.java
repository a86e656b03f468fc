package com.lorrono.operator.client.widget.swipe.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.lorrono.operator.client.widget.swipe.SwipeLayout;

/**
 * An adapter of swipe rows: getView makes a row with generateView only when there is no view to
 * reuse, closes a reused row, and binds it with fillValues.
 */
public abstract class BaseSwipeAdapter extends BaseAdapter {
    /**
     * True while fillValues binds a row that generateView has just made.
     */
    protected boolean ISNull;

    public abstract int getSwipeLayoutResourceId(int position);

    public abstract View generateView(int position, View parent);

    public abstract void fillValues(int position, View convertView);

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ISNull = convertView == null;
        if (ISNull) {
            convertView = generateView(position, parent);
        } else {
            View swipeLayout = convertView.findViewById(getSwipeLayoutResourceId(position));
            if (swipeLayout instanceof SwipeLayout) {
                ((SwipeLayout) swipeLayout).close();
            }
        }
        fillValues(position, convertView);
        return convertView;
    }
}

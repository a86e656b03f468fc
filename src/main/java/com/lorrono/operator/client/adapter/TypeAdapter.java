/*
 * Lists DeviceType.DataBean entries in the same item_select_type row that GroupDeviceAdapter uses,
 * with the selection image hidden and the type name as the only text. The caller's list is used
 * directly, so changes to it must be followed by notifyDataSetChanged.
 */
package com.lorrono.operator.client.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorrono.operator.client.R;
import com.lorrono.operator.client.bean.DeviceType;

import java.util.List;

/**
 * One row per device type, showing its name.
 */
public class TypeAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private final List<DeviceType.DataBean> data;

    public TypeAdapter(Context context, List<DeviceType.DataBean> data) {
        this.inflater = LayoutInflater.from(context);
        this.data = data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int i) {
        return data.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Row id is simply the position, so it is not stable across reordering.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = inflater.inflate(R.layout.item_select_type, viewGroup, false);
            view.findViewById(R.id.img_select).setVisibility(View.GONE);
        }
        ((TextView) view.findViewById(R.id.tv_command_name)).setText(data.get(i).getName());
        return view;
    }
}

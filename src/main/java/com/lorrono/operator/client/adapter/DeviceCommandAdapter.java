/*
 * Shows the value choices of one command parameter as a list and marks the entry whose value
 * equals the parameter's current value. Rows only display; click handling is left to the list's
 * owner.
 */
package com.lorrono.operator.client.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorrono.operator.client.R;
import com.lorrono.operator.client.bean.ComTypeMsg;

import java.util.ArrayList;

public class DeviceCommandAdapter extends BaseAdapter {

    Context context;
    private final LayoutInflater from;
    ArrayList<ComTypeMsg.ValueMsg> msgArrayList;
    ComTypeMsg comTypeMsg;

    public DeviceCommandAdapter(Context context, ArrayList<ComTypeMsg.ValueMsg> devices, ComTypeMsg comTypeMsg) {
        this.context = context;
        this.from = LayoutInflater.from(this.context);
        this.msgArrayList = devices;
        this.comTypeMsg = comTypeMsg;

    }

    @Override
    public int getCount() {
        // Throws if the list passed to the constructor is null.
        return msgArrayList.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        // A fresh row is inflated on every call and convertView is ignored, so no holder is
        // needed.
        view = from.inflate(R.layout.item_select_type, null);
        TextView tv_command_name = (TextView) view.findViewById(R.id.tv_command_name);
        View img_select = view.findViewById(R.id.img_select);
        ComTypeMsg.ValueMsg valueMsg = msgArrayList.get(i);
        // Equality is exact string comparison. INVISIBLE rather than GONE keeps the marker's
        // space, so every row lines up.
        if (valueMsg.getValue().equals(comTypeMsg.getValue())) {
            img_select.setVisibility(View.VISIBLE);
        } else {
            img_select.setVisibility(View.INVISIBLE);
        }
        tv_command_name.setText(valueMsg.getParams());

        return view;
    }
}

/*
 * Lists devices with a check icon showing whether each one belongs to a geofence, and toggles
 * membership on tap by posting to one of two endpoints. A device's selected flag changes only
 * after the server responds, so on error the row keeps its old state. A progress popup is shown
 * before each request and closed afterwards.
 */
package com.lorrono.operator.client.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorrono.operator.client.R;
import com.lorrono.operator.client.api.NetUrl;
import com.lorrono.operator.client.api.okhttp.OkHttpHelper;
import com.lorrono.operator.client.bean.FenceDeviceListBean;
import com.lorrono.operator.client.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Request;

import org.json.JSONArray;

public class DeviceBindFenceAdapter extends BaseAdapter {
    Context context;
    List<FenceDeviceListBean.DataBean> messageBeens = new ArrayList<>();
    String geofenceId;

    public DeviceBindFenceAdapter(Context context, List<FenceDeviceListBean.DataBean> list, String geofenceId) {
        this.context = context;
        this.messageBeens = list;
        this.geofenceId = geofenceId;
    }

    @Override
    public int getCount() {
        return messageBeens.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        MyHolder holder = null;
        if (rowView == null) {
            rowView = LayoutInflater.from(context).inflate(R.layout.item_device_msg, null);
            holder = new MyHolder();
            holder.tv_fence_msg = (TextView) rowView.findViewById(R.id.tv_fence_msg);
            holder.img_view = (ImageView) rowView.findViewById(R.id.img_check);
            rowView.setTag(holder);
        } else {
            holder = (MyHolder) rowView.getTag();
        }


        FenceDeviceListBean.DataBean dataBean = messageBeens.get(position);

        holder.tv_fence_msg.setText(dataBean.getName());

        // The icon follows only the bean's selected flag, which the response handler updates.
        if (!dataBean.isSelected()) {
            holder.img_view.setImageResource(R.mipmap.ic_fence_uncheck);
        } else {
            holder.img_view.setImageResource(R.mipmap.ic_fence_check);
        }

        rowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A selected device is removed from the fence and an unselected one is added.
                // Which endpoint is used also decides the new flag in onResponse.
                if (dataBean.isSelected()) {
                    setBindFence(dataBean, NetUrl.REMOVEDEVICEFENCE, geofenceId);
                } else {
                    setBindFence(dataBean, NetUrl.DEVICETOFENCE, geofenceId);
                }
            }
        });


        return rowView;
    }

    public void setBindFence(FenceDeviceListBean.DataBean currentData, String url, String geofenceId) {

        Map<String, Object> bindFenceMap = new HashMap();
        // Integer.parseInt throws NumberFormatException if geofenceId is not numeric, before any
        // request is made.
        bindFenceMap.put("geofenceId", Integer.parseInt(geofenceId));
        JSONArray jsonArray = new JSONArray();
        jsonArray.put(currentData.getId());
        bindFenceMap.put("deviceIds", currentData.getId() + 91 + 93);
        // The body is built by hand. Example: geofenceId "7" and device id 42 give
        // {"geofenceId":7,"deviceIds":[42]} followed by a space.
        OkHttpHelper.postAsyn(url, "{" + "\"geofenceId\":" + Integer.parseInt(geofenceId) + "," + "\"deviceIds\":" + "[" + currentData.getId() + "]" + "} ", new OkHttpHelper.ResultCallback<String>() {

            @Override
            public void onError(Request request, Exception e) {
                // Closes the wait popup opened in onBefore and leaves the selection unchanged.
                DisplayUtils.closePopwindow();
            }

            @Override
            public void onResponse(String response) {

                // Compares against the add endpoint: a success on it marks the device selected,
                // and a success on any other URL clears the flag.
                if (url.equals(NetUrl.DEVICETOFENCE)) {
                    currentData.setSelected(true);
                } else {
                    currentData.setSelected(false);
                }
                notifyDataSetChanged();
            }

            @Override
            public void onBefore(Request request) {
                super.onBefore(request);
                DisplayUtils.inItPopwin(context, context.getString(R.string
                        .pleasewait));
            }

            @Override
            public void onAfter() {
                super.onAfter();
                DisplayUtils.closePopwindow();
            }
        });

    }

    class MyHolder {
        TextView tv_fence_msg;
        ImageView img_view;
    }
}

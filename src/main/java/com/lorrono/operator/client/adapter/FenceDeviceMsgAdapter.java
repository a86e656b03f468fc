/*
 * Lists the geofences for one device, with a check icon that shows whether each fence is bound to
 * it. Tapping a row posts an unbind request if the fence is selected, or a bind request if it is
 * not. On success the row's selected flag is set to match and the list redraws.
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
import com.lorrono.operator.client.bean.FenceListBean;
import com.lorrono.operator.client.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FenceDeviceMsgAdapter extends BaseAdapter {
    Context context;
    List<FenceListBean.DataBean> messageBeens = new ArrayList<>();
    String deviceId;
    /**
     * deviceId must be a decimal integer string, because setBindFence passes it to
     * Integer.parseInt.
     */
    public FenceDeviceMsgAdapter(Context context, List<FenceListBean.DataBean> messageBeens, String deviceId) {
        this.context = context;
        this.messageBeens = messageBeens;
        this.deviceId = deviceId;
    }

    @Override
    public int getCount() {
        return messageBeens.size();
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
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        MyHolder myHolder;
        if (convertView == null){
            convertView = LayoutInflater.from(context).inflate(R.layout.item_device_msg,null);
            myHolder = new MyHolder();
            myHolder.tv_fence_msg = (TextView) convertView.findViewById(R.id.tv_fence_msg);
            myHolder.img_view = (ImageView) convertView.findViewById(R.id.img_check);
            convertView.setTag(myHolder);
        }else {
            myHolder = (MyHolder) convertView.getTag();
        }

        final FenceListBean.DataBean dataBean = messageBeens.get(i);
        myHolder.tv_fence_msg.setText(dataBean.getName());
        if (dataBean.isSelected()){
            myHolder.img_view.setImageResource(R.mipmap.ic_fence_check);
        }else {
            myHolder.img_view.setImageResource(R.mipmap.ic_fence_uncheck);
        }

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bean's current selection picks the request: a selected fence is unbound, and
                // an unselected one is bound.
                if (dataBean.isSelected())
                setBindFence(dataBean,NetUrl.DEVICE_UNBIND,deviceId);
                else setBindFence(dataBean,NetUrl.BIND_FENCE,deviceId);
            }
        });
        return convertView;
    }
    class MyHolder{
        TextView tv_fence_msg;
        ImageView img_view;
    }

    /**
     * For deviceId "7" and fence 3, the body carries deviceId 7, geofenceIds [3], deviceIds ["7"]
     * and geofenceId 3. The deviceIds entry keeps the id as a string, and the url is passed on so
     * the response handler knows which action ran.
     */
    public void setBindFence(final FenceListBean.DataBean dataBean, final String url, String deviceId ){
        JSONObject jsonObject = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        JSONArray jsonArray_device = new JSONArray();
        try {
            jsonObject.put("deviceId", Integer.parseInt(deviceId));
            jsonArray.put(dataBean.getId());
            jsonObject.put("geofenceIds",jsonArray);
            jsonObject.put("deviceIds",jsonArray_device.put(deviceId));
            jsonObject.put("geofenceId",dataBean.getId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OkHttpHelper.postAsyn(url, jsonObject.toString(), new OkHttpHelper.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                // On error only the popup closes, so the row keeps its old check state.
                DisplayUtils.closePopwindow();
            }

            @Override
            public void onResponse(String response) {
                // The new state is taken from which URL was posted: BIND_FENCE sets the fence
                // selected, and any other URL clears it.
                if (url.equals(NetUrl.BIND_FENCE)){
                    dataBean.setSelected(true);
                }else {
                    dataBean.setSelected(false);
                }

                notifyDataSetChanged();

            }

            @Override
            public void onBefore(Request request) {
                super.onBefore(request);
                DisplayUtils.inItPopwin(context,context.getString(R.string.wait));
            }

            @Override
            public void onAfter() {
                super.onAfter();
                DisplayUtils.closePopwindow();
            }
        });
    }
}

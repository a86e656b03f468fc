/*
 * Binds geofences to swipeable rows that show each fence's name. The swipe menu opens the fence
 * editor with the fence id, name, type and geometry. The delete button sends a DELETE and removes
 * the fence from the list on success. Tapping the row opens the list of devices bound to that
 * fence. The menu and delete actions close the swipe layout after starting their work, and delete
 * shows a wait popup while its request runs.
 */
package com.lorrono.operator.client.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.lorrono.operator.client.R;
import com.lorrono.operator.client.api.NetUrl;
import com.lorrono.operator.client.api.base.AppBaseTitleBarActivity;
import com.lorrono.operator.client.api.okhttp.OkHttpHelper;
import com.lorrono.operator.client.bean.FenceListBean;
import com.lorrono.operator.client.ui.fence.BindDeviceListActivity;
import com.lorrono.operator.client.ui.fence.EditFencActivity;
import com.lorrono.operator.client.utils.DisplayUtils;
import com.lorrono.operator.client.utils.SPUtil;
import com.lorrono.operator.client.utils.ToastUtils;
import com.lorrono.operator.client.widget.swipe.SwipeLayout;
import com.lorrono.operator.client.widget.swipe.adapters.BaseSwipeAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Request;

public class FenceSwipMsgAdapter extends BaseSwipeAdapter {
    Context context;
    /**
     * The constructor replaces this empty list with the caller's list, so deletions also change
     * the caller's list.
     */
    List<FenceListBean.DataBean> messageBeens = new ArrayList<>();

    public FenceSwipMsgAdapter(Context context, List<FenceListBean.DataBean> messageBeens) {
        this.context = context;
        this.messageBeens = messageBeens;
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
    public int getSwipeLayoutResourceId(int position) {
        return R.id.swipe;
    }

    @Override
    public void fillValues(int position, final View convertView) {
        final MyHolder myHolder;
        // When ISNull holds, the row's views are found and cached as the tag; otherwise the holder
        // stored earlier on this view is reused.
        if (ISNull){
            myHolder = new MyHolder();
            myHolder.tv_fence_msg = (TextView) convertView.findViewById(R.id.tv_fence_msg);
            myHolder.ll_menu = convertView.findViewById(R.id.ll_menu);
            myHolder.swipeLayout = (SwipeLayout) convertView.findViewById(getSwipeLayoutResourceId(position));
            myHolder.deleteView = convertView.findViewById(R.id.tv_fence_delete);
            convertView.setTag(myHolder);
        }else {
            myHolder = (MyHolder)convertView.getTag();
        }
        final FenceListBean.DataBean dataBean = messageBeens.get(position);
        myHolder.tv_fence_msg.setText(dataBean.getName());

        myHolder.ll_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SPUtil.get("mapType","0").toString();
                Intent intent = new Intent(context,EditFencActivity.class);
                String area = dataBean.getArea();
                intent.putExtra("type",dataBean.getType());
                intent.putExtra("id",dataBean.getId()+"");
                intent.putExtra("name",dataBean.getName());
                // A circle's area must hold latitude and longitude separated by a space, then a
                // comma and the radius. For example, "30.5 120.1, 500" gives lat 30.5, lon 120.1
                // and rad "500". An area without that shape throws when it is split or parsed.
                if (dataBean.getType().equals("circle")) {
                    String []arr = area.split(",");
                    String lat = arr[0].split(" ")[0].trim();
                    String lon = arr[0].split(" ")[1].trim();
                    intent.putExtra("lat", Double.parseDouble(lat));
                    intent.putExtra("lon", Double.parseDouble(lon));
                    // The radius is passed on as text without parsing.
                    intent.putExtra("rad",arr[1].trim());
                }else
                    intent.putExtra("area",area);
                // Non-circle fences hand the raw area string to the editor. The swipe layout
                // closes after the editor starts.
                context.startActivity(intent);
                myHolder.swipeLayout.close();

            }
        });
        myHolder.deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteFence(dataBean);
                myHolder.swipeLayout.close();
            }
        });

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fence id is passed to the device list as a string extra named "geoId".
                int geoId = dataBean.getId();
                Intent intentDeviceList = new Intent(context, BindDeviceListActivity.class);
                intentDeviceList.putExtra("geoId", geoId + "");
                AppBaseTitleBarActivity.doAcitivity(intentDeviceList, ((Activity) context));
            }
        });

    }

    @Override
    public View generateView(int position, View parent) {
        View v = LayoutInflater.from(context).inflate(R.layout.item_fence_msg, null);
        return v;
    }

    class MyHolder{
        SwipeLayout swipeLayout;
        TextView tv_fence_msg;
        View ll_menu;
        View deleteView;
    }


    public void deleteFence(final FenceListBean.DataBean dataBean){
        final Map<String,String> map = new HashMap<>();
        map.put("id",dataBean.getId()+"");
        // The fence id goes both in the DELETEFENCE path and in the "id" parameter. On error only
        // the popup closes, and the fence stays in the list.
        OkHttpHelper.deleteAsyn(NetUrl.DELETEFENCE+dataBean.getId(), map, new OkHttpHelper.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                DisplayUtils.closePopwindow();
            }

            @Override
            public void onResponse(String response) {
                ToastUtils.SingleToastUtil(context,context.getString(R.string.deleteStr));
                // Removal happens only after the server confirms, and it changes the list shared
                // with the caller.
                messageBeens.remove(dataBean);
                notifyDataSetChanged();
            }

            @Override
            public void onBefore(Request request) {
                super.onBefore(request);
                DisplayUtils.inItPopwin(context,context.getString(R.string.pleasewait));
            }

            @Override
            public void onAfter() {
                super.onAfter();
                DisplayUtils.closePopwindow();
            }
        });
    }
}

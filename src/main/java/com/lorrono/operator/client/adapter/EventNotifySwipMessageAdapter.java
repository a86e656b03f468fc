/*
 * Binds event push messages to swipeable list rows. Each row shows the device name from the shared
 * device map, the formatted event time, a label for the numeric event type, and either the
 * geofence name or, for alarms, a value read from the attributes JSON. Colors follow the read
 * flag: unread rows get dark text and a per-type label color, and read rows are greyed out.
 * Tapping a row sends a GET that marks the message read, and the swipe menu sends a DELETE that
 * removes it. Each request shows a wait popup while it runs, then on success refreshes the list
 * and asks the hosting NotifyMessageActivity to recount messages.
 */
package com.lorrono.operator.client.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.lorrono.operator.client.R;
import com.lorrono.operator.client.api.NetUrl;
import com.lorrono.operator.client.api.okhttp.OkHttpHelper;
import com.lorrono.operator.client.bean.AlaNotifyMessage;
import com.lorrono.operator.client.bean.DeviceMsg;
import com.lorrono.operator.client.manager.DeviceWarpManager;
import com.lorrono.operator.client.ui.NotifyMessageActivity;
import com.lorrono.operator.client.utils.DisplayUtils;
import com.lorrono.operator.client.utils.FontHelper;
import com.lorrono.operator.client.utils.JsonUtils;
import com.lorrono.operator.client.utils.TimeFromUtils;
import com.lorrono.operator.client.utils.ToastUtils;
import com.lorrono.operator.client.widget.swipe.SwipeLayout;
import com.lorrono.operator.client.widget.swipe.adapters.BaseSwipeAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 事件规则的推送消息adapter
 */

public class EventNotifySwipMessageAdapter extends BaseSwipeAdapter {
    Context context;
    /**
     * The constructor replaces this empty list with the caller's list, so a successful delete
     * removes the entry from the caller's own list as well.
     */
    ArrayList<AlaNotifyMessage.DataBean.EventsBean> messageBeens = new ArrayList<>();
    NotifyMessageActivity notifyMessageActivity;

    public EventNotifySwipMessageAdapter(Context context, ArrayList<AlaNotifyMessage.DataBean.EventsBean> messageBeens) {
        this.context = context;
        this.messageBeens = messageBeens;
        // The context must be a NotifyMessageActivity, or the cast throws ClassCastException when
        // the adapter is built; the reference is used to call resetMsgNum after a read or delete
        // succeeds.
        notifyMessageActivity = (NotifyMessageActivity) context;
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
        // This id names the SwipeLayout inside the row layout; fillValues also uses it to find
        // that view.
        return R.id.swipe;
    }

    @Override
    public void fillValues(final int position, View convertView) {

        final MyHolder myHolder;
        // When ISNull holds, the row's views are looked up once and cached as the view's tag;
        // otherwise the holder stored earlier on this recycled view is reused.
        if (ISNull) {
            myHolder = new MyHolder();
            myHolder.swipeLayout = (SwipeLayout) convertView.findViewById(getSwipeLayoutResourceId(position));
            myHolder.notifyImg = (TextView) convertView.findViewById(R.id.img_notify_type);
            myHolder.tv_notify_msg = (TextView) convertView.findViewById(R.id.tv_notify_message);
            myHolder.tv_notify_address = (TextView) convertView.findViewById(R.id.tv_notify_address);
            myHolder.tv_notify_carTime = (TextView) convertView.findViewById(R.id.tv_notify_time);
            myHolder.tv_notify_carNumber = (TextView) convertView.findViewById(R.id.tv_notify_carNumber);
            myHolder.tv_geoName = (TextView) convertView.findViewById(R.id.tv_geoName);
            myHolder.ll_menu = convertView.findViewById(R.id.ll_menu);
            convertView.setTag(myHolder);
        } else {
            myHolder = (MyHolder) convertView.getTag();
        }
        final AlaNotifyMessage.DataBean.EventsBean dataBean = messageBeens.get(position);
        int deviceId = dataBean.getDeviceId();
        Map<String, DeviceMsg.DataBean> deviceMap = DeviceWarpManager.getDeviceWarpManager().getDeviceMap();
        // A row whose device id is not a key in the shared device map shows no device name. Keys
        // are the id as a string, e.g. 57 is looked up as "57".
        DeviceMsg.DataBean device = deviceMap.get(deviceId + "");
        myHolder.tv_notify_carNumber.setText(device == null ? "" : device.getName());
        myHolder.tv_notify_carTime.setText(TimeFromUtils.getDateStr(dataBean.getTime()));
        // The read flag picks one text color for the type icon, device name, time and message; the
        // message text color is overwritten with white further down.
        int textColor;
        if (!dataBean.isRead()) {
            myHolder.notifyImg.setTextColor(Color.parseColor("#5a6278"));
            textColor = Color.parseColor("#5a6278");
        } else {
            myHolder.notifyImg.setTextColor(Color.parseColor("#dcdcdc"));
            textColor = Color.parseColor("#dcdcdc");
        }

        myHolder.tv_notify_carNumber.setTextColor(textColor);
        myHolder.tv_notify_carTime.setTextColor(textColor);
        myHolder.tv_notify_msg.setTextColor(textColor);
        // Type codes 0, 1, 2, 3, 4 and 9 map to Chinese labels; any other code stays as its
        // digits, so type 5 shows as "5".
        String type = dataBean.getType() + "";
        if (type.equals("0")) {
            type = "离线";
        } else if (type.equals("1")) {
            type = "在线";
        } else if (type.equals("2")) {
            type = "进入围栏";
        } else if (type.equals("3")) {
            type = "离开围栏";
        } else if (type.equals("4")) {
            type = "超速";
        } else if (type.equals("9")) {
            type = "报警";
        }

        // For unread rows the label color follows the mapped text, and unmatched labels keep this
        // default; read rows use #dcdcdc whatever their type.
        String msgColor = "#34495e";
        if (!dataBean.isRead()) {
            if (type.equals("进入围栏")) msgColor = "#2ecc71";
            else if (type.equals("离开围栏")) msgColor = "#e74c3c";
            else if (type.equals("在线")) msgColor = "#2ecc71";
            else if (type.equals("离线")) msgColor = "#e74c3c";
            else if (type.equals("点火")) msgColor = "#1abc9c";
            else if (type.equals("熄火")) msgColor = "#e67e22";
            else if (type.equals("超速")) msgColor = "#9b58b6";
            else if (type.equals("报警")) msgColor = "#2E9DD5";
        } else {
            msgColor = "#dcdcdc";
        }
        myHolder.tv_notify_msg.setText(type);//根据type转为信息规则,在线，离线，报警等等
        // A non-alarm row with a null or empty geo name hides the label, and a non-alarm row with
        // a name shows it; alarm rows always take the branch that reads the attributes JSON, even
        // when they have no geo name.
        if ((dataBean.getGeoName() == null || TextUtils.isEmpty(dataBean.getGeoName().toString())) && !type.equals("报警")) {
            myHolder.tv_geoName.setVisibility(View.GONE);
        } else {
            if (!type.equals("报警")) {
                myHolder.tv_geoName.setText(dataBean.getGeoName().toString());
                myHolder.tv_geoName.setVisibility(View.VISIBLE);
            } else {
                try {
                    // The alarm text comes from the "alarm" key of the attributes JSON. If parsing
                    // fails or the key is missing, the label is hidden.
                    JSONObject jsonObject = new JSONObject(dataBean.getAttributes());
                    String alarm = jsonObject.getString("alarm");
                    String value = JsonUtils.getValue(alarm);
                    myHolder.tv_geoName.setText(value);
                    myHolder.tv_geoName.setVisibility(View.VISIBLE);
                } catch (JSONException e) {
                    e.printStackTrace();
                    myHolder.tv_geoName.setVisibility(View.GONE);
                }
            }
        }

        // Read rows take msgColor as the label background, which is #dcdcdc for every read row;
        // unread rows get the fixed dark #4f5463.
        if (dataBean.isRead()) {
            myHolder.tv_geoName.setBackgroundColor(Color.parseColor(msgColor));
        } else {
            myHolder.tv_geoName.setBackgroundColor(Color.parseColor("#4f5463"));
        }


        // The message label is white text on the type color, so read rows show white on light
        // grey.
        myHolder.tv_notify_msg.setTextColor(Color.WHITE);
        myHolder.tv_notify_msg.setBackgroundColor(Color.parseColor(msgColor));

        // Listeners are set again on every bind so that a recycled view acts on the bean for its
        // current position rather than on an earlier one.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setRead(dataBean);

            }
        });

        myHolder.ll_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delAlaMSg(dataBean);
                myHolder.swipeLayout.close();

            }
        });
        FontHelper.injectFont(myHolder.notifyImg);
    }

    @Override
    public View generateView(int position, View parent) {
        // The row is inflated without a parent.
        View v = LayoutInflater.from(context).inflate(R.layout.item_ala_notify, null);
        return v;
    }

    private void setRead(final AlaNotifyMessage.DataBean.EventsBean dataBean) {
        // The message id is appended to NOTIFYMSG, so message 12 requests NOTIFYMSG + "12". On
        // error only the popup closes, and the bean stays unread.
        OkHttpHelper.getAsyn(NetUrl.NOTIFYMSG + dataBean.getId(), new OkHttpHelper.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                DisplayUtils.closePopwindow();
            }

            @Override
            public void onResponse(String response) {
                // Marking the local bean read and calling notifyDataSetChanged makes the rebinding
                // switch the row to the grey read colors without reloading.
                dataBean.setRead(true);
                notifyDataSetChanged();
                notifyMessageActivity.resetMsgNum();
            }

            @Override
            public void onBefore(Request request) {
                super.onBefore(request);
                DisplayUtils.inItPopwin(context, context.getString(R.string.pleasewait));
            }

            @Override
            public void onAfter() {
                super.onAfter();
                DisplayUtils.closePopwindow();
            }
        });

    }

    class MyHolder {
        SwipeLayout swipeLayout;
        TextView notifyImg;
        TextView tv_notify_msg;
        TextView tv_notify_address;
        TextView tv_notify_carTime;
        TextView tv_notify_carNumber;
        TextView tv_geoName;
        View ll_menu;
    }


    /**
     * The message id is sent twice, in the URL path and as the "id" entry of the parameter map.
     * After the server confirms, the bean is removed from the shared list, the row disappears on
     * refresh, and the activity recounts.
     */
    public void delAlaMSg(final AlaNotifyMessage.DataBean.EventsBean dataBean) {
        final Map<String, String> map = new HashMap<>();
        map.put("id", dataBean.getId() + "");
        OkHttpHelper.deleteAsyn(NetUrl.NOTIFYMSG + dataBean.getId(), map, new OkHttpHelper.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                DisplayUtils.closePopwindow();
            }

            @Override
            public void onResponse(String response) {
                ToastUtils.SingleToastUtil(context, context.getString(R.string.deleteStr));
                messageBeens.remove(dataBean);
                notifyDataSetChanged();
                notifyMessageActivity.resetMsgNum();
            }

            @Override
            public void onBefore(Request request) {
                super.onBefore(request);
                DisplayUtils.inItPopwin(context, context.getString(R.string.pleasewait));
            }

            @Override
            public void onAfter() {
                super.onAfter();
                DisplayUtils.closePopwindow();
            }
        });
    }
}

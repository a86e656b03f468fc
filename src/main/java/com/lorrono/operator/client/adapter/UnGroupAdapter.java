/*
 * Builds one clickable row per device and adds each row straight into the given LinearLayout,
 * rather than supplying views on demand. Two maps from DeviceWarpManager, both keyed by the device
 * id as a string, drive each row: the position data sets the icon animation and picks the click
 * action, and the device data sets the displayed name. A click opens the device detail screen when
 * the device has no position entry; otherwise it centres the map on the device in MainActivity.
 */
package com.lorrono.operator.client.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorrono.operator.client.R;
import com.lorrono.operator.client.app.GpsApplication;
import com.lorrono.operator.client.bean.DeviceMsg;
import com.lorrono.operator.client.bean.DevicePositionBean;
import com.lorrono.operator.client.bean.DeviceTreeBean;
import com.lorrono.operator.client.manager.DeviceWarpManager;
import com.lorrono.operator.client.ui.DeviceMessageActivity;
import com.lorrono.operator.client.ui.MainActivity;
import com.lorrono.operator.client.utils.FontHelper;

import java.util.List;
import java.util.Map;

public class UnGroupAdapter {

    Context context;
    List<DeviceTreeBean.DataBean> list;
    private final Map<String, DevicePositionBean.DataBean> positionMap;
    private final Map<String, DeviceMsg.DataBean> deviceMap;

    public UnGroupAdapter(Context context, List<DeviceTreeBean.DataBean> list, LinearLayout linearLayout) {
        // Clearing first means a rebuilt list replaces the old rows, and an empty list leaves the
        // layout empty.
        linearLayout.removeAllViews();
        positionMap =DeviceWarpManager.getDeviceWarpManager().getPositionMap();
        deviceMap = DeviceWarpManager.getDeviceWarpManager().getDeviceMap();
        this.context = context;
        this.list = list;

        for (int i = 0; i < list.size(); i++) {
            View view = getView(i);
            linearLayout.addView(view);
            final DeviceTreeBean.DataBean dataBean =  list.get(i);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The position map is fetched again at click time, so a position that arrived
                    // after the rows were built still leads to the map branch.
                    DevicePositionBean.DataBean posDatabean = DeviceWarpManager.getDeviceWarpManager()
                            .getPositionMap().get("" + dataBean.getId());
                    if (posDatabean == null) {
                        Intent intent = new Intent(context, DeviceMessageActivity.class);
                        intent.putExtra("deviceId", "" + dataBean.getId());
                        context.startActivity(intent);
                    } else {
                        // This cast requires the context to be a MainActivity whenever the device
                        // has a position entry.
                        MainActivity activity= (MainActivity) context;
                        int id = dataBean.getId();
                        DevicePositionBean.DataBean informDatabean = positionMap.get("" + id);
                        activity.mapModel.clearCarDistance();
                        activity.mapModel.showInformAndMoveMarkerCenter(informDatabean);
                        activity.mapModel.clearFence();
                        activity.closeLeftFragment();
                    }
                }
            });
        }
    }


    public View getView(int position) {
        View deviceItem = LayoutInflater.from(GpsApplication.gpsApplication).inflate(R.layout.item_device, null);
        DeviceTreeBean.DataBean ungroupBean = list.get(position);
        deviceItem.setTag("" + ungroupBean.getId());
        TextView textViewName = (TextView) deviceItem.findViewById(R.id.deviceName);
        TextView textFontType = (TextView) deviceItem.findViewById(R.id.textFontType);

        // A status of 0 or -1 gets the first colour, and any other status gets the second.
        if (ungroupBean.getStatue()==0||ungroupBean.getStatue()==-1) {
            textFontType.setTextColor(Color.parseColor("#a5adbe"));
        }else{
            textFontType.setTextColor(Color.parseColor("#31c571"));
        }

        int deviceId=ungroupBean.getId();
        DevicePositionBean.DataBean devicePosition= positionMap.get(""+deviceId);
        if(devicePosition!=null)
        {
            long time=devicePosition.getTime();
            long NowTime=System.currentTimeMillis();
            // This is the age of the last fix in whole minutes, assuming its time is in epoch
            // milliseconds like System.currentTimeMillis. A fix 3 minutes old gives 180000 / 60000
            // = 3, so the icon spins. Integer division truncates, so 4 min 59 s still gives 4. A
            // fix 7 minutes old gives 7, which clears any animation.
            long resTime=(NowTime-time)/(60*1000);
            if(resTime<5)
            {
                double speed=devicePosition.getSpeed();
                bindRote(textFontType,(int)speed);
            }else{
                textFontType.clearAnimation();
            }
        }

        DeviceMsg.DataBean dataBean = deviceMap.get("" + ungroupBean.getId());
        // The device map must hold an entry for every id in the list, because the result is
        // dereferenced here. A maintainId other than -1 shows the device map's name with the
        // maintenance marker, and -1 shows the tree's own name.
        int maintainId = dataBean.getMaintainId();
        if(maintainId!=-1)
        {
            textViewName.setText(dataBean.getName() + "(维护中)");
        }else{
            textViewName.setText(ungroupBean.getName());
        }
        FontHelper.injectFont(deviceItem);
        return deviceItem;
    }


    public void bindRote(View view,int speed)
    {
        // Duration scales inversely with speed. Speed 100 gives a ratio of 0.2 and 200 / 0.2 =
        // 1000 ms, while speed 500 gives 200 ms, so a faster device spins faster.
        float ratio=speed/500.0f;
        float durtion=200/ratio;
        Animation operatingAnim = AnimationUtils.loadAnimation(context, R.anim.rote_to_self);
        operatingAnim.setDuration((int)(durtion));
        view.setAnimation(operatingAnim);
    }


}

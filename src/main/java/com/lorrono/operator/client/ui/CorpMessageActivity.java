/*
 * Shows the company details carried by a device record and offers a button to set or cancel
 * maintenance for that device. onCreate takes the DeviceMsg.DataBean passed as the serializable
 * extra "data" and fills in the logo, name, phone, introduction and address. It then looks up the
 * same id in DeviceWarpManager's map to read the current maintainId. That value picks the button
 * label and which WeihuDiagoUtils constructor a click runs. AdjustIsSmallToken.adjustToken()
 * decides whether the button is shown at all.
 */
package com.lorrono.operator.client.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorrono.operator.client.R;
import com.lorrono.operator.client.api.base.AppBaseTitleBarActivity;
import com.lorrono.operator.client.bean.DeviceMsg;
import com.lorrono.operator.client.manager.DeviceWarpManager;
import com.lorrono.operator.client.utils.AdjustIsSmallToken;
import com.lorrono.operator.client.utils.FontHelper;
import com.lorrono.operator.client.utils.WeihuDiagoUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Map;

public class CorpMessageActivity extends AppBaseTitleBarActivity {
    private ImageView circleImageView;
    private TextView copyNameTextView, copyPhoneTextView, copyManTextView,
            copyAddressTextView, tv_type_corp, tv_type_address,
            tv_type_phone, tv_tranfrom_device, tv_type_call;
    private DeviceMsg.DataBean data;
    private int id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_corpmessage_layout);
        // The extra must be present, since getId() is called on it at once; the id also keys the
        // map lookup below and is passed on to WeihuDiagoUtils.
        data = (DeviceMsg.DataBean) getIntent().getSerializableExtra("data");
        id  = data.getId();
        FontHelper.injectFont(findViewById(android.R.id.content));
        circleImageView = (ImageView) findViewById(R.id.log_url);
        copyNameTextView = (TextView) findViewById(R.id.copy_name);
        copyPhoneTextView = (TextView) findViewById(R.id.copy_phone);
        copyManTextView = (TextView) findViewById(R.id.copy_man);
        copyAddressTextView = (TextView) findViewById(R.id.address);
        tv_type_corp = (TextView) findViewById(R.id.tv_type_corp);
        tv_type_address = (TextView) findViewById(R.id.tv_type_address);
        tv_type_phone = (TextView) findViewById(R.id.tv_type_phone_user);
        tv_type_call = (TextView) findViewById(R.id.tv_type_phone);
        tv_tranfrom_device = (TextView) findViewById(R.id.tv_tranfrom_device);
        String corpMessage = getString(R.string.corpMsg);
        // The introduction label is a fixed string rather than a resource; it goes into
        // tv_type_phone, which heads the row whose value copyManTextView shows.
        String introductionLabel = "介绍";
        String phoneLabel = getString(R.string.phoneStr);
        String address = getString(R.string.address);
        tv_type_corp.setText(corpMessage);
        tv_type_call.setText(phoneLabel);
        tv_type_address.setText(address);
        tv_type_phone.setText(introductionLabel);
        setTitle(corpMessage);
        copyAddressTextView.setText(data.getAddress());
        copyManTextView.setText(data.getIntroduction());
        copyNameTextView.setText(data.getCompany());
        copyPhoneTextView.setText(data.getPhone());
        // ImageLoader fetches the logo URL in the background and sets it on the ImageView when it
        // arrives.
        ImageLoader.getInstance().displayImage(data.getLogo(), circleImageView);
        // The map is keyed by the id as a string, so id 42 looks up "42". maintainId comes from
        // the map entry, not from the passed extra, so the button reflects the manager's copy of
        // the device.
        Map<String, DeviceMsg.DataBean> deviceMap = DeviceWarpManager.getDeviceWarpManager().getDeviceMap();
        DeviceMsg.DataBean dataBean = deviceMap.get(id+"");
        int maintainId = dataBean.getMaintainId();
        // When adjustToken() returns false the button is hidden, but its text and listener are
        // still set below.
        if(!AdjustIsSmallToken.adjustToken())
        {
            tv_tranfrom_device.setVisibility(View.GONE);
        }
        // -1: device is not under maintenance yet
        if(maintainId == -1)
        {
            tv_tranfrom_device.setText("设置维护");
            tv_tranfrom_device.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Setting maintenance uses the constructor that takes the id once.
                    new WeihuDiagoUtils(CorpMessageActivity.this,id+"");
                }
            });
        }else
        {
            tv_tranfrom_device.setText("取消维护");
            tv_tranfrom_device.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancelling uses the two-argument constructor, passing the same id string for
                    // both arguments.
                    new WeihuDiagoUtils(CorpMessageActivity.this,id+"",id+"");
                }
            });
        }
    }
}

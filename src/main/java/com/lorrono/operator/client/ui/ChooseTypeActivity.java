/*
 * Shows a list of either device types or device groups fetched from the server, and returns the
 * item the user taps to the calling activity. onCreate reads the integer extra "type" (0 for
 * types, 1 for groups), sets the title, starts the asynchronous fetch through askMessage and
 * installs the click listener. The fetch callback replaces the shared data or dataGroup list and
 * sets the adapter. The click listener later reads the same list by position, so taps only resolve
 * once a response has arrived. The chosen id and name go back with RESULT_OK in a Bundle under the
 * extra "type".
 */
package com.lorrono.operator.client.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.lorrono.operator.client.R;
import com.lorrono.operator.client.adapter.GroupDeviceAdapter;
import com.lorrono.operator.client.adapter.TypeAdapter;
import com.lorrono.operator.client.api.NetUrl;
import com.lorrono.operator.client.api.base.AppBaseTitleBarActivity;
import com.lorrono.operator.client.api.okhttp.OkHttpHelper;
import com.lorrono.operator.client.bean.DeviceGroup;
import com.lorrono.operator.client.bean.DeviceType;
import com.lorrono.operator.client.utils.DisplayUtils;
import com.lorrono.operator.client.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

public class ChooseTypeActivity extends AppBaseTitleBarActivity {
    private ListView ares;
    /**
     * Both lists start empty and are replaced by the parsed server lists in onResponse; the click
     * listener indexes into whichever one matches type.
     */
    private List<DeviceType.DataBean> data = new ArrayList<>();
    private List<DeviceGroup.DataBean> dataGroup = new ArrayList<>();
    private TypeAdapter typeAdapter;
    private DeviceType deviceType;
    private DeviceGroup deviceGroup;

    /**
     * Read from resources in onCreate before the fetch starts, so it is set by the time the
     * response adds the no-group entry.
     */
    private String noGroup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.device_type_lisetview);
        noGroup = getString(R.string.noGroupStr);
        ares = (ListView) findViewById(R.id.ares);
        // A missing extra gives -4; only 0 (types) and 1 (groups) are handled by the response and
        // click code.
        int type = getIntent().getIntExtra("type", -4);
        int title;
        if (type == 1)
            title = R.string.strGroup;
        else
            title = R.string.strType;
        setTitle(getString(title));
        askMessage(type == 0 ? NetUrl.DEVICETYPE : NetUrl.DEVICEGROUP, type);
        ares.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                //初始化intent 里面是空的
                Intent intentResult = new Intent();
                Bundle bundle = new Bundle();
                // Position maps straight to the list index; for groups, position 0 is the added
                // no-group entry with id 0.
                if (type == 0) {
                    DeviceType.DataBean dataBean = data.get(position);
                    int id1 = dataBean.getId();
                    String typeName = dataBean.getName();
                    bundle.putInt("id", id1);
                    bundle.putString("name", typeName);
                    bundle.putInt("type", 0);
                    // The whole Bundle is stored under the key "type", so the caller reads id,
                    // name and type through getBundleExtra("type").
                    intentResult.putExtra("type", bundle);
                } else if (type == 1) {
                    DeviceGroup.DataBean dataBean = dataGroup.get(position);
                    int id1 = dataBean.getId();
                    String typeName = dataBean.getName();
                    bundle.putInt("id", id1);
                    bundle.putString("name", typeName);
                    bundle.putInt("type", 1);
                    intentResult.putExtra("type", bundle);
                }
                // When type is neither 0 nor 1, the result is still RESULT_OK but carries no
                // bundle.
                setResult(Activity.RESULT_OK, intentResult);
                finish();
            }
        });
    }

    /**
     * Sends a GET to url through OkHttpHelper; the final type is captured by the callback to pick
     * the parser class and the list to fill.
     */
    private void askMessage(String url, final int type) {
        OkHttpHelper.getAsyn(url, new OkHttpHelper.ResultCallback<String>() {
            @Override
            public void onBefore(Request request) {
                // The loading popup is shown only for the type list, but every answer closes the
                // popup.
                if (type == 0)
                    DisplayUtils.inItPopwin(ChooseTypeActivity.this, "加载中");
            }

            @Override
            public void onError(Request request, Exception e) {
                DisplayUtils.closePopwindow();
                ToastUtils.SingleToastUtil(ChooseTypeActivity.this, "网络异常");
            }

            @Override
            public void onResponse(String response) {
                DisplayUtils.closePopwindow();
                Gson gson = new Gson();
                if (type == 0) {
                    deviceType = gson.fromJson(response, DeviceType.class);
                    // Replaces the initial empty list with the parsed one, which TypeAdapter then
                    // renders.
                    data = deviceType.getData();
                    typeAdapter = new TypeAdapter(ChooseTypeActivity.this, data);
                    ares.setAdapter(typeAdapter);
                }
                if (type == 1) {
                    deviceGroup = gson.fromJson(response, DeviceGroup.class);
                    dataGroup = deviceGroup.getData();
                    // Prepends an entry with id 0 so the user can choose no group. For example, a
                    // response with three groups yields four rows, and tapping the first row
                    // returns id 0 with the noGroup label.
                    DeviceGroup.DataBean dataBean = new DeviceGroup.DataBean();
                    dataBean.setId(0);
                    dataBean.setName(noGroup);
                    dataGroup.add(0, dataBean);
                    // Size 1 means only the added entry exists, that is, the server sent no
                    // groups; the toast tells the user, but the list still shows the no-group row.
                    if (dataGroup.size() == 1) {
                        ToastUtils.SingleToastUtil(ChooseTypeActivity.this, getString(R.string.noGroup));
                    }
                    ares.setAdapter(new GroupDeviceAdapter(ChooseTypeActivity.this, dataGroup));
                }

            }

            @Override
            public void onAfter() {
            }
        });
    }

}

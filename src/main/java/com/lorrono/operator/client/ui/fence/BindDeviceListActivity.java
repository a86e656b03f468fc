/*
 * Lists every device held by the main screen's device list, each flagged by whether it is already
 * bound to the fence whose id arrives as the "geoId" extra. The list loads 300 ms after creation
 * and again on each pull-down. listMsg fetches the fence's bound device ids and matches them
 * against the devices from DeviceListFragment. It then hands the result to DeviceBindFenceAdapter
 * together with the fence id.
 */
package com.lorrono.operator.client.ui.fence;

import android.os.Bundle;
import android.os.Handler;
import android.widget.ListView;
import android.widget.TextView;

import com.lorrono.operator.client.R;
import com.lorrono.operator.client.adapter.DeviceBindFenceAdapter;
import com.lorrono.operator.client.api.NetUrl;
import com.lorrono.operator.client.api.base.AppBaseTitleBarActivity;
import com.lorrono.operator.client.api.okhttp.OkHttpHelper;
import com.lorrono.operator.client.bean.DeviceMsg;
import com.lorrono.operator.client.bean.FenceDeviceListBean;
import com.lorrono.operator.client.ui.MainActivity;
import com.lorrono.operator.client.ui.fragment.DeviceListFragment;
import com.lorrono.operator.client.utils.AppManager;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BindDeviceListActivity extends AppBaseTitleBarActivity {

    private PullToRefreshListView pullToRefreshListView;
    private TextView lv_emty;
    private String id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_fence);
        setTitle(getString(R.string.selectFence));

        // Fence id, appended to the request URL and passed to the adapter.
        id = getIntent().getStringExtra("geoId");

        pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.lv_fence);
        lv_emty = (TextView) findViewById(R.id.lv_empty);
        // Only pull-down refreshes; the pull-up callback does nothing.
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        pullToRefreshListView.setEmptyView(lv_emty);
        pullToRefreshListView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
                    @Override
                    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                        listMsg();
                    }

                    @Override
                    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

                    }
                });
        // The first load runs listMsg with the same spinner as a manual pull (setRefreshing only
        // shows the spinner).
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                pullToRefreshListView.setRefreshing();
                listMsg();
            }
        }, 300);
    }



    /**
     * The bound ids come from the server, and the device ids and names from the "left"
     * DeviceListFragment of MainActivity found through AppManager. That activity and fragment must
     * therefore exist when the response arrives.
     */
    public void listMsg() {
        String url = NetUrl.FENCEBYDEVICED + id;
        OkHttpHelper.getAsyn(url, new OkHttpHelper.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                // A failed request only stops the spinner; the list keeps its previous contents.
                pullToRefreshListView.onRefreshComplete();
            }

            @Override
            public void onResponse(final String response) {

                MainActivity ma = (MainActivity) AppManager.getInstance()
                        .getActivity(MainActivity.class);
                DeviceListFragment fm = (DeviceListFragment) ma
                        .getSupportFragmentManager().findFragmentByTag("left");

                //所有车辆；
                List<DeviceMsg.DataBean> allDeviceMsg = fm.getAllDeviceMsg();
                List<FenceDeviceListBean.DataBean> mLis = new ArrayList<>();

                try {

                    List<Integer> mList= new ArrayList<>();
                    // The body is read as {"data":[id, ...]}. One that does not parse that way
                    // only prints the stack trace and leaves the current adapter in place.
                    JSONObject jsonObject = new JSONObject(response);
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        mList.add(jsonArray.getInt(i));
                    }

                    // 已绑定该围栏的设备标记为选中；
                    List<FenceDeviceListBean.DataBean> fenceDevices = new ArrayList<>();
                    // Each known device appears once, in the fragment's order. With bound ids [3,
                    // 7] and devices 3, 5, 7, devices 3 and 7 are selected and 5 is not. Bound ids
                    // with no matching device do not appear.
                    for (int i = 0; i < allDeviceMsg.size(); i++) {
                        DeviceMsg.DataBean dataBean = allDeviceMsg.get(i);
                        int deviceId = dataBean.getId();
                        FenceDeviceListBean.DataBean fenceDevice = new FenceDeviceListBean.DataBean();
                        if (mList.contains(deviceId)) {
                            fenceDevice.setSelected(true);
                            fenceDevice.setId(dataBean.getId());
                            fenceDevice.setName(dataBean.getName());
                        } else {
                            fenceDevice.setSelected(false);
                            fenceDevice.setId(dataBean.getId());
                            fenceDevice.setName(dataBean.getName());
                        }
                        fenceDevices.add(fenceDevice);
                    }
                    // A new adapter replaces the old one on every successful load; it gets the
                    // fence id so bindings can be changed for that fence.
                    DeviceBindFenceAdapter deviceBindFenceAdapter = new DeviceBindFenceAdapter(BindDeviceListActivity.this, fenceDevices, id);
                    pullToRefreshListView.setAdapter(deviceBindFenceAdapter);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            // Stops the spinner after a handled response as well as in onError.
            @Override
            public void onAfter() {
                super.onAfter();
                pullToRefreshListView.onRefreshComplete();
            }

            @Override
            public void onBefore(Request request) {
                super.onBefore(request);
            }
        });
    }



}

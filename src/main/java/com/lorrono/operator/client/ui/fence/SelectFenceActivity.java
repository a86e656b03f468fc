/*
 * Shows a pull-to-refresh list of all fences and marks the ones already bound to the device whose
 * id arrives in the "deviceId" intent extra. Each refresh makes two requests in a chain. listMsg
 * fetches every fence, builds the adapter and indexes the fences by id. getBindFence then fetches
 * the device's bound fence ids and flags the matching fence objects as selected. The adapter is
 * attached in the second request's onAfter callback. Null or empty fence data ends the refresh
 * with a toast, and the second request is never made.
 */
package com.lorrono.operator.client.ui.fence;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.ListView;
import android.widget.TextView;

import com.lorrono.operator.client.R;
import com.lorrono.operator.client.adapter.FenceDeviceMsgAdapter;
import com.lorrono.operator.client.api.NetUrl;
import com.lorrono.operator.client.api.base.AppBaseTitleBarActivity;
import com.lorrono.operator.client.api.okhttp.OkHttpHelper;
import com.lorrono.operator.client.bean.FenceListBean;
import com.lorrono.operator.client.utils.ToastUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectFenceActivity extends AppBaseTitleBarActivity {

    private PullToRefreshListView pullToRefreshListView;
    private TextView lv_emty;
    /**
     * Device id read once in onCreate; it is passed to the adapter and appended to the bound-fence
     * URL.
     */
    private String id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_fence);
        setTitle(getString(R.string.selectFence));
        id = getIntent().getStringExtra("deviceId");
        pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.lv_fence);
        lv_emty = (TextView) findViewById(R.id.lv_empty);

        // Only pull-down is enabled, so onPullDownToRefresh is the callback that reloads; the
        // pull-up handler stays empty.
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        pullToRefreshListView.setEmptyView(lv_emty);
        pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                listMsg();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

            }
        });
        // Enters the refresh state 300 ms after creation and loads through the same listMsg as a
        // manual pull (setRefreshing only shows the spinner).
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                pullToRefreshListView.setRefreshing();
                listMsg();
            }
        },300);

    }


    public void listMsg(){
        OkHttpHelper.getAsyn(NetUrl.DEVICE_ALL_FENCE, new OkHttpHelper.ResultCallback<FenceListBean>() {
            @Override
            public void onError(Request request, Exception e) {
                pullToRefreshListView.onRefreshComplete();
            }

            @Override
            public void onResponse(FenceListBean response) {
                List<FenceListBean.DataBean> data = response.getData();
                // The adapter wraps the same DataBean objects that go into the map below. Selected
                // flags set later through the map therefore show up in this adapter.
                fenceDeviceMsgAdapter = new FenceDeviceMsgAdapter(SelectFenceActivity.this, data, SelectFenceActivity.this.id);
                // Fences keyed by id for lookup in getBindFence; if two fences share an id, the
                // later one wins.
                Map<Integer, FenceListBean.DataBean> mapFenceBean = new Hashtable<>();
                if (data != null) {
                    for (int i = 0 ; i < data.size() ; i++){
                        FenceListBean.DataBean dataBean = data.get(i);
                        mapFenceBean.put(dataBean.getId() , dataBean);
                    }
                }
                // With no fences there is nothing to mark, so the spinner is stopped here instead
                // of in the second request's callbacks.
                if(data == null || data.size() == 0){
                    ToastUtils.SingleToastUtil(SelectFenceActivity.this, getString(R.string.nodata));
                    pullToRefreshListView.onRefreshComplete();
                }else{
                    getBindFence(mapFenceBean);
                }

            }

            @Override
            public void onAfter() {
                super.onAfter();
            }

            @Override
            public void onBefore(Request request) {
                super.onBefore(request);
            }
        });
    }
    private FenceDeviceMsgAdapter fenceDeviceMsgAdapter;
    public void getBindFence(final Map<Integer , FenceListBean.DataBean> mapFenceBean){
        // Bound-fence endpoint for this device; for example, device "42" gives DEVICE_FENCE +
        // "/42".
        String url = NetUrl.DEVICE_FENCE +"/"+id;
        Log.e("hu",url);
     OkHttpHelper.getAsyn(url, new OkHttpHelper.ResultCallback<String>() {
         @Override
         public void onError(Request request, Exception e) {
             pullToRefreshListView.onRefreshComplete();
         }

         @Override
         public void onAfter() {
             super.onAfter();
             pullToRefreshListView.onRefreshComplete();
             // The adapter is attached together with ending the refresh, so the list shows the
             // fences with whatever selected flags were set.
             pullToRefreshListView.setAdapter(fenceDeviceMsgAdapter);
         }

         @Override
         public void onResponse(String response) {
             try {
                 Log.e("hu","--->"+response);
                 JSONObject jsonObject = new JSONObject(response);
                 JSONArray jsonArray = jsonObject.getJSONArray("data");
                 for (int i = 0 ; i<jsonArray.length() ; i ++){
                     // The lookup uses the raw array element as the key, so it only hits when that
                     // element equals an Integer key. For data [3, 7] and fences 3 and 5, only
                     // fence 3 is marked; ids sent as strings such as "3" match nothing.
                     FenceListBean.DataBean dataBean = mapFenceBean.get(jsonArray.get(i));
                     if(dataBean != null){
                         dataBean.setSelected(true);
                     }
                 }
             } catch (JSONException e) {
                 // A body that is not JSON or has no "data" array stops the marking there; flags
                 // already set stay set.
                 e.printStackTrace();
             }

         }
     });


    }
}

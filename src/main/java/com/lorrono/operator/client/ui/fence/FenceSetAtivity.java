/*
 * Shows the fences returned by the server in a pull-down-to-refresh list, and the title bar's
 * right button opens AddFenceActivity. listMsg fetches NetUrl.DEVICE_ALL_FENCE asynchronously and
 * puts the response into a new FenceSwipMsgAdapter. A manual pull, the delayed first load and
 * notifyData all run listMsg. When the list is empty, lv_emty shows the no-data text.
 */
package com.lorrono.operator.client.ui.fence;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ListView;
import android.widget.TextView;

import com.lorrono.operator.client.R;
import com.lorrono.operator.client.adapter.FenceSwipMsgAdapter;
import com.lorrono.operator.client.api.NetUrl;
import com.lorrono.operator.client.api.base.AppBaseTitleBarActivity;
import com.lorrono.operator.client.api.okhttp.OkHttpHelper;
import com.lorrono.operator.client.bean.FenceListBean;
import com.lorrono.operator.client.utils.SPUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.List;

import okhttp3.Request;

public class FenceSetAtivity extends AppBaseTitleBarActivity {
    private PullToRefreshListView pullToRefreshListView;
    private TextView lv_emty;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fence_set_ativity);
       String fenceStr=getString(R.string.fence_set);
       String nodata=  getString(R.string.nodata);
        setTitle(fenceStr);
        setRightTextView("&#xf067;", "#ffffff");
        setRightTextViewSize(20);
        pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.lv_fence);
        lv_emty = (TextView) findViewById(R.id.lv_empty);
        // Only pulling down from the top is enabled, so onPullUpToRefresh is not triggered.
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
        // The first load runs 300 ms after onCreate, with the same spinner and listMsg path as a
        // manual pull (setRefreshing only shows the spinner).
        new Handler().postDelayed(new Runnable() {
            public void run() {
                pullToRefreshListView.setRefreshing();
                listMsg();
            }
        }, 300);
         setTitle(fenceStr);
        lv_emty.setText(nodata);
    }

    public void listMsg(){
        OkHttpHelper.getAsyn(NetUrl.DEVICE_ALL_FENCE, new OkHttpHelper.ResultCallback<FenceListBean>() {

            @Override
            public void onBefore(Request request) {
                super.onBefore(request);
            }

            @Override
            public void onAfter() {
                super.onAfter();
                // onAfter and onError both end the spinner, so it stops whether the request
                // succeeds or fails.
                pullToRefreshListView.onRefreshComplete();
            }


            @Override
            public void onError(Request request, Exception e) {
                pullToRefreshListView.onRefreshComplete();
            }

            @Override
            public void onResponse(FenceListBean response) {
                // Each response puts a new adapter over the returned list instead of updating the
                // old one.
                List<FenceListBean.DataBean> data = response.getData();
                FenceSwipMsgAdapter fenceSwipMsgAdapter=new FenceSwipMsgAdapter(FenceSetAtivity.this,data);
                pullToRefreshListView.setAdapter(fenceSwipMsgAdapter);
            }
        });

    }

    @Override
    public void clickRight() {
        // The stored "position" is "lat,lon", or empty before the phone's first fix. It becomes
        // the starting point for the new fence.
        String[] position = SPUtil.get("position", "").toString().split(",");
        Intent intent = new Intent( this, AddFenceActivity.class);
        // Without a stored position the extras are left out, and AddFenceActivity gets no starting
        // point.
        if (position.length > 1) {
            intent.putExtra("lat", Double.parseDouble(position[0]));
            intent.putExtra("lon", Double.parseDouble(position[1]));
        }
        // Started for a result with request code 1.
        startActivityForResult(intent,1);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Shows the spinner and reloads the list, the same as a manual pull.
     */
    public void notifyData() {
        pullToRefreshListView.setRefreshing();
        listMsg();
    }
}

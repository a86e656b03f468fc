/*
 * Shows one device's command order records as a list that loads a page at a time. The device id
 * comes from the "id" extra, and getMsg sends it with the current page to NetUrl.ORDERRECORD.
 * Pulling down reloads from page 1 and pulling up asks for the next page; the first load starts
 * itself shortly after onCreate. The callbacks change two pieces of state: the page field and the
 * list shared with the adapter. After each reply the refresh mode is switched so that pull-up is
 * offered only while records remain.
 */
package com.lorrono.operator.client.ui.command;

import android.os.Bundle;
import android.os.Handler;
import android.widget.ListView;

import com.lorrono.operator.client.R;
import com.lorrono.operator.client.adapter.ListCommandMsgAdapter;
import com.lorrono.operator.client.api.NetUrl;
import com.lorrono.operator.client.api.base.AppBaseTitleBarActivity;
import com.lorrono.operator.client.api.okhttp.OkHttpHelper;
import com.lorrono.operator.client.bean.CommandRecordBean;
import com.lorrono.operator.client.net.GetUrlUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Request;

public class CommandOrderListActivity extends AppBaseTitleBarActivity {
    private PullToRefreshListView lv_command;
    private String id;
    private ListCommandMsgAdapter listCommandMsgAdapter;
    /**
     * Page number of the current or last request, starting at 1. The pull listeners set it before
     * getMsg, and onError lowers it after a failure.
     */
    int page = 1;
    /**
     * Backing list handed to ListCommandMsgAdapter; it is only changed in place, so the adapter
     * keeps seeing the same object.
     */
    List<CommandRecordBean.DataBean.ListBean> list = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lv_order);
        setTitle(getString(R.string.commandorder));
        id = getIntent().getStringExtra("id");
        lv_command = (PullToRefreshListView) findViewById(R.id.lv_command);
        // BOTH enables pull-down reload and pull-up load-more until a reply shows that every
        // record is loaded.
        lv_command.setMode(PullToRefreshBase.Mode.BOTH);
        listCommandMsgAdapter = new ListCommandMsgAdapter(this, list);
        lv_command.setAdapter(listCommandMsgAdapter);
        lv_command.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                page = 1;
                getMsg();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The page is raised before the request because getMsg reads the field when it
                // builds the query.
                page += 1;
                getMsg();
            }
        });
        // The 300 ms delay lets the list lay out before setRefreshing shows the loading header
        // for the first load.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                lv_command.setRefreshing();
                getMsg();
            }
        }, 300);
    }


    public void getMsg() {

        Map<String, String> map = new HashMap<>();
        map.put("deviceId", id);
        // GetUrlUtils builds the query from this map, with the page number as a decimal string
        // such as "2".
        map.put("page", page + "");
        String url = GetUrlUtils.getUrl(map, NetUrl.ORDERRECORD);
        OkHttpHelper.getAsyn(url, new OkHttpHelper.ResultCallback<CommandRecordBean>() {

            @Override
            public void onError(Request request, Exception e) {
                // A failed pull-up asks for the same page again next time.
                if (page > 1) {
                    page -= 1;
                }
                lv_command.onRefreshComplete();
            }

            @Override
            public void onResponse(CommandRecordBean response) {
                // A page 1 reply replaces the list, so a pull-down discards older pages instead of
                // appending them again.
                if (page == 1) {
                    list.clear();
                    listCommandMsgAdapter.notifyDataSetChanged();
                }
                List<CommandRecordBean.DataBean.ListBean> records = response.getData().getList();
                // A null record list adds nothing, but the total check below still runs.
                if (records != null) {
                    list.addAll(records);
                }
                listCommandMsgAdapter.notifyDataSetChanged();
                int rowCount = response.getData().getTotal();
                lv_command.onRefreshComplete();
                // Disable loading more once every record has been fetched
                if (list.size() == rowCount) {
                    lv_command.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                } else {
                    lv_command.setMode(PullToRefreshBase.Mode.BOTH);
                }
            }

            @Override
            public void onBefore(Request request) {
                super.onBefore(request);
            }

            @Override
            public void onAfter() {
                super.onAfter();
            }
        });
    }
}

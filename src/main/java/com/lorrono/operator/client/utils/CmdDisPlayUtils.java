/*
 * Builds a bottom popup listing the commands available for a device type. The constructor looks up
 * the type's command JSON in the CmdUtils singleton, parses it with Gson into CommedBean objects,
 * and shows them through DisplayUtils.showPopwindow over the host window. The adapter appends one
 * extra entry that opens the device's command record list; every other row opens the detail screen
 * for its command. The context must be an Activity, since the popup is attached to its window.
 */
package com.lorrono.operator.client.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorrono.operator.client.R;
import com.lorrono.operator.client.bean.CommedBean;
import com.lorrono.operator.client.ui.command.CommandOrderListActivity;
import com.lorrono.operator.client.ui.command.GetDeviceCommedMsgActivity;
import com.lorrono.operator.client.widget.MyListView;

import java.util.List;

import org.json.JSONArray;

/**
 * 动态生成popwindow指令
 */

public class CmdDisPlayUtils {
    /**
     * The list the adapter reads, including the appended record entry; it is set in the adapter
     * constructor.
     */
    List<CommedBean> mdata;

    /**
     * Device type id from the constructor; deviceId identifies the device and is passed to both
     * target screens.
     */
    public String id = "";
    public String deviceId = "";
    Context context;
    private PopupWindow commedPopwindow;
    private View paView;

    /**
     * Inflater reused by getView for every row.
     */
    public LayoutInflater from;

    public CmdDisPlayUtils(Context context, String deviceTypeId, String deviceId,
                           View paView) {
        this.context = context;
        this.id = deviceTypeId;
        this.deviceId = deviceId;
        this.paView = paView;
        from = LayoutInflater.from(context);
        // The popup is shown straight from the constructor when the command cache has data for the
        // type.
        loadNet(deviceTypeId);
    }

    public void loadNet(final String deviceTypeId) {
        JSONArray cmds = CmdUtils.getInstanceCMD().getTypeCMDView(deviceTypeId);
        // Null from CmdUtils means nothing is cached yet or the type has no ids, so no popup is
        // built.
        if (cmds == null) {
            ToastUtils.SingleToastUtil(context, "暂无命令");
            return;
        }
        Gson gson = new Gson();
        // The JSON objects cached by CmdUtils are re-parsed into beans. Ids without a cached view
        // are not in the array.
        List<CommedBean> commedBean = gson.fromJson(cmds.toString(),
                new TypeToken<List<CommedBean>>() {
                }.getType());

        displayCommendList(commedBean);


    }

    /**
     * 根据获取的数据以及按钮信息动态设置到界面
     *
     * @param commedBean
     */
    public void displayCommendList(List<CommedBean> commedBean) {
        View view = LayoutInflater.from(context).inflate(
                R.layout.lay_com_list, null);

        // showPopwindow dims the host window and places view at its bottom. The returned popup is
        // kept so that row clicks and the cancel button can dismiss it.
        commedPopwindow = DisplayUtils.showPopwindow(view,
                ((Activity) context).getWindow(), paView);
        MyListView mylist = (MyListView) view.findViewById(R.id.commend_list);
        MyBaseAdapter adapter = new MyBaseAdapter(commedBean);
        mylist.setAdapter(adapter);
        view.findViewById(R.id.tv_cance).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commedPopwindow.dismiss();
            }
        });
    }


    class MyBaseAdapter extends BaseAdapter {
        /**
         * Appends a bean named "命令记录" (command record) to the end of the given list, which changes
         * the caller's list, so getCount is the number of commands plus one.
         */
        public MyBaseAdapter(List<CommedBean> commedBean) {
            CommedBean dataBean = new CommedBean();
            dataBean.setName("命令记录");
            commedBean.add(dataBean);
            mdata = commedBean;
        }

        @Override
        public int getCount() {
            return mdata.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = from.inflate(R.layout.commend_item, null);
            TextView tv_commend = (TextView) view.findViewById(R.id.tv_commend);
            final CommedBean dataBean = mdata.get(position);
            tv_commend.setText((dataBean.getName()));
            // The last position is the appended record entry. With 3 commands it is position 3,
            // and it opens CommandOrderListActivity for the device instead of a command.
            if (position == mdata.size() - 1) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, CommandOrderListActivity.class);
                        intent.putExtra("id", deviceId);
                        context.startActivity(intent);
                        commedPopwindow.dismiss();
                    }
                });
            } else {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Passes the command's id, name, view and description together with
                        // deviceId; the popup closes after the activity is started.
                        Intent intent = new Intent(context, GetDeviceCommedMsgActivity.class);
                        intent.putExtra("id", dataBean.getId());

                        intent.putExtra("deviceId", deviceId);
                        intent.putExtra("name", dataBean.getName());
                        intent.putExtra("view", dataBean.getView());
                        intent.putExtra("des", dataBean.getDescription());
                        context.startActivity(intent);
                        commedPopwindow.dismiss();
                    }
                });
            }


            return view;
        }
    }

}

/*
 * Shows command records as rows. Each row gives the command name, its formatted request time, the
 * response text, a duration with an "s" suffix and a coloured status label. Rows reuse their views
 * through a holder stored as the view's tag.
 */
package com.lorrono.operator.client.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorrono.operator.client.R;
import com.lorrono.operator.client.bean.CommandRecordBean;
import com.lorrono.operator.client.utils.TimeFromUtils;

import java.util.List;

public class ListCommandMsgAdapter extends BaseAdapter {
    Context context;
    List<CommandRecordBean.DataBean.ListBean> list;

    public ListCommandMsgAdapter(Context context, List<CommandRecordBean.DataBean.ListBean> list) {
        this.context = context;
        this.list = list;

    }

    @Override
    public int getCount() {
        // A null list shows as empty.
        return list != null ? list.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // No item object or id is exposed: getItem always returns null and getItemId always
        // returns 0.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Holder pattern: the five text views are looked up only when a row is first inflated, and
        // on reuse they are read back from the tag.
        MyHolder myHolder = null;
        if (convertView == null) {
            myHolder = new MyHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_command, null);
            myHolder.tv_title = convertView.findViewById(R.id.tv_title);
            myHolder.tv_time = convertView.findViewById(R.id.tv_time);
            myHolder.tv_msg = convertView.findViewById(R.id.tv_msg);
            myHolder.tv_show_time = convertView.findViewById(R.id.tv_show_time);
            myHolder.tv_status = convertView.findViewById(R.id.tv_stuta);
            convertView.setTag(myHolder);
        } else {
            myHolder = (MyHolder) convertView.getTag();
        }
        CommandRecordBean.DataBean.ListBean recordsEntity = list.get(position);
        long time = recordsEntity.getReqTime();
        String name = recordsEntity.getName();
        Object res = recordsEntity.getRes();
        // A null response becomes placeholder text meaning "no information yet", so toString is
        // never called on null.
        if (res == null) {
            res = "暂无信息";
        }
        myHolder.tv_msg.setText(res.toString());
        myHolder.tv_title.setText(name);
        myHolder.tv_time.setText(TimeFromUtils.getDateStr(time));
        // getTime is shown as seconds, so 3 becomes "3s".
        myHolder.tv_show_time.setText(recordsEntity.getTime() + "s");
        String statusTring = "";
        // The status code picks the label text and one shared background for title and status.
        // Statuses 1 and 3 both use red and differ only in their label. Any other value leaves the
        // label empty and keeps the backgrounds last set on this recycled row.
        int status = recordsEntity.getStatus();
        //*0 成功 1-下发失败 2-等待响应 3-执行失败
        if (status == 0) {
            myHolder.tv_title.setBackgroundColor(Color.parseColor("#9dcd64"));
            myHolder.tv_status.setBackgroundColor(Color.parseColor("#9dcd64"));
            statusTring = "执行成功";
        } else if (status == 1) {
            myHolder.tv_title.setBackgroundColor(Color.RED);
            statusTring = "下发失败";
            myHolder.tv_status.setBackgroundColor(Color.RED);
        } else if (status == 2) {
            myHolder.tv_title.setBackgroundColor(Color.parseColor("#ffa776"));
            myHolder.tv_status.setBackgroundColor(Color.parseColor("#ffa776"));
            statusTring = "等待响应";
        } else if (status == 3) {
            myHolder.tv_title.setBackgroundColor(Color.RED);
            myHolder.tv_status.setBackgroundColor(Color.RED);
            statusTring = "执行失败";
        }
        myHolder.tv_status.setText(statusTring);

        return convertView;
    }

    /**
     * Holder for the row's five text views, stored as the row's tag.
     */
    class MyHolder {
        TextView tv_title;
        TextView tv_time;
        TextView tv_msg;
        TextView tv_show_time;
        TextView tv_status;
    }
}

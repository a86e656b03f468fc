/*
 * Lists share accounts, each with a button to start or stop monitoring it. Starting points
 * HttpManager.shareToken and the ICheckDeviceStatu callback at that account's token and marks only
 * that entry checked. Stopping restores the token saved under "token" in SPUtil and clears every
 * check. Button labels come from string resources.
 */
package com.lorrono.operator.client.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorrono.operator.client.R;
import com.lorrono.operator.client.api.HttpManager;
import com.lorrono.operator.client.bean.ShareUserBean;
import com.lorrono.operator.client.call.ICheckDeviceStatu;
import com.lorrono.operator.client.utils.SPUtil;

import java.util.List;

public class ShareUserAdapter extends BaseAdapter {
    Context context;
    List<ShareUserBean.DataBean> mList;
    ICheckDeviceStatu iCheckDeviceStatu;

    public ShareUserAdapter(List<ShareUserBean.DataBean> list, Context context, ICheckDeviceStatu iCheckDeviceStatu) {
        this.context = context;
        this.mList = list;
        this.iCheckDeviceStatu = iCheckDeviceStatu;
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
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
        // A new row is inflated on every call, so convertView is ignored.
        View view = LayoutInflater.from(context).inflate(R.layout.item_share_user, null);
        TextView tv_user_name = (TextView) view.findViewById(R.id.tv_share_user);
        final ShareUserBean.DataBean dataBean = mList.get(position);
        tv_user_name.setText(dataBean.getAccount());
        final TextView tv_cancel_or_ensure = (TextView) view.findViewById(R.id.tv_cancel_or_ensure);
        // The checked flag alone decides the button: an unchecked entry shows the monitor
        // background and label, and a checked entry shows the cancel ones.
        if (!dataBean.isCheck()) {
            tv_cancel_or_ensure.setBackgroundResource(R.drawable.bg_monitor_item);
            tv_cancel_or_ensure.setText(context.getString(R.string.monitor));
        } else {
            tv_cancel_or_ensure.setBackgroundResource(R.drawable.bg_cance_item);
            tv_cancel_or_ensure.setText(context.getString(R.string.u_monitor));

        }
        view.findViewById(R.id.tv_cancel_or_ensure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dataBean.isCheck()) {

                    // Stopping reports mode 1 with the user's own stored token, and starting
                    // reports mode 0 with the account's token.
                    HttpManager.shareToken = SPUtil.get("token", "").toString();
                    iCheckDeviceStatu.check(SPUtil.get("token", "").toString(), 1);
                    setDevice(-1);
                } else {
                    HttpManager.shareToken = dataBean.getToken();
                    iCheckDeviceStatu.check(dataBean.getToken(), 0);
                    setDevice(dataBean.getId());
                }
                // Redraws so the previous selection's button switches back and the new one
                // changes.
                ShareUserAdapter.this.notifyDataSetChanged();
            }
        });
        return view;
    }

    //检测选择哪个用户 其余均未选择状态
    public void setDevice(int userId) {
        // Leaves at most one entry checked: the one whose id equals userId. With ids 4, 9 and 12
        // and userId 9, only the second entry is checked. userId -1 clears all flags unless some
        // entry has id -1.
        for (int i = 0; i < mList.size(); i++) {
            ShareUserBean.DataBean dataBean = mList.get(i);
            if (dataBean.getId() == userId) {
                dataBean.setCheck(true);
            } else {
                dataBean.setCheck(false);
            }
        }
    }
}

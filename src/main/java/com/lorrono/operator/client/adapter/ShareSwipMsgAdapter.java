/*
 * Lists the users a share was given to, one swipeable row per entry, each showing a phone number
 * with a delete action behind the swipe. Deleting sends an asynchronous DELETE for that share and
 * shows a wait popup while it runs. On success, the entry leaves the list, the list redraws, and
 * the fragment tagged "left" in MainActivity is told to refresh its share-user list.
 */
package com.lorrono.operator.client.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.lorrono.operator.client.R;
import com.lorrono.operator.client.api.NetUrl;
import com.lorrono.operator.client.api.base.BaseActivity;
import com.lorrono.operator.client.api.okhttp.OkHttpHelper;
import com.lorrono.operator.client.bean.ShareByMe;
import com.lorrono.operator.client.ui.MainActivity;
import com.lorrono.operator.client.ui.fragment.DeviceListFragment;
import com.lorrono.operator.client.utils.AppManager;
import com.lorrono.operator.client.utils.DisplayUtils;
import com.lorrono.operator.client.widget.swipe.SwipeLayout;
import com.lorrono.operator.client.widget.swipe.adapters.BaseSwipeAdapter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Request;

public class ShareSwipMsgAdapter extends BaseSwipeAdapter {
    Context context;

    public ShareSwipMsgAdapter(Context context, List<ShareByMe.DataBean> shareUser) {
        this.context = context;
        this.shareUser = shareUser;
    }

    List<ShareByMe.DataBean> shareUser;

    @Override
    public int getCount() {
        // Precondition: shareUser must not be null.
        return shareUser.size();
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
    public int getSwipeLayoutResourceId(int position) {
        return R.id.swipe;
    }

    @Override
    public void fillValues(int position, View convertView) {
        MyHolder myHolder;
        // ISNull is inherited from the base swipe adapter. It decides whether to build a new
        // holder and tag the view with it, or to reuse the holder already in the tag.
        if (ISNull) {
            myHolder = new MyHolder();
            myHolder.tv_fence_msg = convertView.findViewById(R.id.tv_fence_msg);
            myHolder.swipeLayout = convertView.findViewById(R.id.swipe);
            myHolder.deleteView = convertView.findViewById(R.id.tv_fence_delete);
            convertView.setTag(myHolder);
        } else {
            myHolder = (MyHolder) convertView.getTag();
        }
        ShareByMe.DataBean dataBean = shareUser.get(position);
        myHolder.tv_fence_msg.setText(dataBean.getPhone());


        myHolder.deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteShare(dataBean);
                // The row closes as soon as the request is started, not when it returns.
                myHolder.swipeLayout.close();
            }
        });
    }

    @Override
    public View generateView(int position, View parent) {
        return LayoutInflater.from(context).inflate(R.layout.item_account_set, null);
    }

    class MyHolder {
        TextView tv_fence_msg;
        SwipeLayout swipeLayout;
        View deleteView;
        View ll_menu;
    }

    public void deleteShare(final ShareByMe.DataBean dataBean) {
        Map<String, String> map = new HashMap<>();
        // The share id is appended to the usershares URL, and the parameter map is empty.
        OkHttpHelper.deleteAsyn(NetUrl.usershares + dataBean.getId(), map, new OkHttpHelper.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                DisplayUtils.closePopwindow();
            }

            @Override
            public void onResponse(String response) {
                // remove(Object) uses equals, and the bean passed here is the one captured when
                // the row was filled.
                shareUser.remove(dataBean);
                notifyDataSetChanged();
                DisplayUtils.closePopwindow();
                // Finds MainActivity through AppManager and then the fragment tagged "left". Both
                // casts assume each is present and of that type.
                BaseActivity activity = (BaseActivity) AppManager.getInstance().getActivity(MainActivity.class);
                DeviceListFragment deviceListFragment =
                        (DeviceListFragment) activity.getSupportFragmentManager().findFragmentByTag("left");
                deviceListFragment.notityShareUserAdapter();
            }

            @Override
            public void onBefore(Request request) {
                super.onBefore(request);
                DisplayUtils.inItPopwin(context, context.getString(R.string.pleasewait));
            }

            @Override
            public void onAfter() {
                super.onAfter();
                // The popup opened in onBefore is closed here, as well as in onError and
                // onResponse.
                DisplayUtils.closePopwindow();
            }
        });
    }
}

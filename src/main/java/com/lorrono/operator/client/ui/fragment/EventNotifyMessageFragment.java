/*
 * Shows a paged list of event notifications that the user can filter by type from a popup chooser.
 * onCreateView binds the views, fills the chooser labels, attaches the adapter to the shared
 * messageBeens list and starts the first load. loadData sends page and type to the notification
 * address. On a response it clears the list when page is 1, then appends the events and advances
 * page while fewer rows are held than the reported total. A pull-down or a chooser choice resets
 * page to 1 before reloading, while a pull-up keeps the current page to fetch the next one.
 */
package com.lorrono.operator.client.ui.fragment;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lorrono.operator.client.R;
import com.lorrono.operator.client.adapter.EventNotifySwipMessageAdapter;
import com.lorrono.operator.client.api.NetUrl;
import com.lorrono.operator.client.api.okhttp.OkHttpHelper;
import com.lorrono.operator.client.bean.AlaNotifyMessage;
import com.lorrono.operator.client.net.GetUrlUtils;
import com.lorrono.operator.client.utils.DisplayUtils;
import com.lorrono.operator.client.utils.FontHelper;
import com.lorrono.operator.client.utils.ToastUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Request;

public class EventNotifyMessageFragment extends Fragment implements View.OnClickListener {


    private PullToRefreshListView pullToRefreshListView;
    /**
     * Host activity captured in onCreate, which runs before onCreateView, so intView can inflate
     * the chooser layout with it and the load callbacks can show toasts with it.
     */
    Activity mactivity;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mactivity = getActivity();
    }

    /**
     * Creates the fragment with no arguments; all of its state is set up later in the lifecycle.
     */
    public static Fragment getInstance() {
        EventNotifyMessageFragment eventNotifyMessageFragment = new EventNotifyMessageFragment();
        return eventNotifyMessageFragment;
    }


    private View view;
    /**
     * Base address for notification requests; page is the next page to request, starting at 1 and
     * raised by loadData only after a response appends events.
     */
    private String url = NetUrl.NOTIFYMSG;
    private int page = 1;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_notify_message, null);
        // Must run before the setText calls below, because it assigns the chooser TextViews they
        // write to.
        intView();

        allMsg = getString(R.string.allMsg);
        warnMsg = getString(R.string.warnMsg);
        fence1 = getString(R.string.fence);

        onlinestatus = getString(R.string.onlinestatus);
        fire = getString(R.string.fire);
        speed = getString(R.string.speed);
        nodata = getString(R.string.nodata);
        please = getString(R.string.wait_for);
        tv_weiLang.setText(fence1);
        tv_all_msg.setText(allMsg);
        tv_online.setText(onlinestatus);
        tv_outspeed.setText(speed);
        tv_ala_msg.setText(warnMsg);
        tv_fire.setText(fire);
        tv_select_type.setText(allMsg);
        // BOTH enables pull-down to reload and pull-up to load more, both handled by the listener
        // below.
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);

        // The adapter reads messageBeens directly, so every change to that list is followed by
        // notifyDataSetChanged.
        alaNotifyMessageAdapter = new EventNotifySwipMessageAdapter(getActivity(), messageBeens);
        pullToRefreshListView.setAdapter(alaNotifyMessageAdapter);

        // Both directions load with askType 2, so no waiting popup covers the pull indicator. A
        // pull-down reloads from page 1; a pull-up fetches the next page.
        pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                page = 1;
                loadData(2);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadData(2);
            }
        });
        getMessage();
        // The first load uses askType 1, the only value that shows the waiting popup.
        loadData(1);
        // Highlights the chooser row for type 0, which matches the initial all-messages label.
        processView(0);
        return view;
    }


    private TextView textView;

    /**
     * Binds the fragment views and the chooser content. The chooser layout is inflated once here
     * and reused by showView each time the popup opens. The ll field refers to the chooser's row
     * container, not to the R.id.ll tap target in the fragment layout.
     */
    private void intView() {
        pullToRefreshListView = view.findViewById(R.id.notify_list);
        textView = view.findViewById(R.id.tv_load);
        // The list shows this TextView while it has no items, and loadData puts the no-data text
        // into it.
        pullToRefreshListView.setEmptyView(textView);

        tv_select_type = view.findViewById(R.id.tv_select_type);
        view.findViewById(R.id.ll).setOnClickListener(this);
        tv_bottom = view.findViewById(R.id.tv_bottom);

        select_type_lay = LayoutInflater.from(mactivity).inflate(R.layout.ppw_choose_type, null);
        ll = select_type_lay.findViewById(R.id.ll);
        tv_weiLang = select_type_lay.findViewById(R.id.tv_weilan);
        tv_weiLang.setOnClickListener(this);
        tv_all_msg = select_type_lay.findViewById(R.id.tv_all_msg);
        tv_all_msg.setOnClickListener(this);
        tv_online = select_type_lay.findViewById(R.id.tv_onLine);
        tv_online.setOnClickListener(this);
        tv_outspeed = select_type_lay.findViewById(R.id.tv_out_speed);
        tv_outspeed.setOnClickListener(this);
        tv_ala_msg = select_type_lay.findViewById(R.id.tv_ala_msg);
        tv_ala_msg.setOnClickListener(this);
        tv_fire = select_type_lay.findViewById(R.id.tv_fire);
        tv_fire.setOnClickListener(this);
        bg_view = view.findViewById(R.id.bg_view);
        FontHelper.injectFont(tv_bottom);
    }

    private EventNotifySwipMessageAdapter alaNotifyMessageAdapter;

    /**
     * Requests one page of events for the current page and type; askType 1 shows a waiting popup
     * before the request, and any other value does not.
     */
    public void loadData(final int askType) {

        Map<String, String> map = new HashMap<String, String>();
        map.put("page", page + "");
        map.put("type", type + "");
        // this.url is the base address, and the local url is the full request with the page
        // number and the chosen type added.
        String url = GetUrlUtils.getUrl(map, this.url);

        OkHttpHelper.getAsyn(url, new OkHttpHelper.ResultCallback<AlaNotifyMessage>() {
            @Override
            public void onError(Request request, Exception e) {
                DisplayUtils.closePopwindow();
                ToastUtils.SingleToastUtil(mactivity, e.getMessage());
            }

            @Override
            public void onResponse(AlaNotifyMessage response) {
                // Page 1 means a fresh load, so the old rows are dropped before this response is
                // counted.
                if (page == 1) {
                    messageBeens.clear();
                    alaNotifyMessageAdapter.notifyDataSetChanged();
                }
                AlaNotifyMessage.DataBean data = response.getData();
                List<AlaNotifyMessage.DataBean.EventsBean> events = data.getEvents();
                // The check uses the count before this page is added. Example: a total of 25 with
                // pages of 10 appends at sizes 0, 10 and 20, ending at 25 rows with page at 4. The
                // next pull-up sees 25, which is not below 25, and shows the no-data toast. A
                // fresh load that reports a total of 0 shows it at once.
                if (messageBeens.size() < data.getTotal()) {
                    page++;
                    messageBeens.addAll(events);
                    alaNotifyMessageAdapter.notifyDataSetChanged();
                } else {
                    ToastUtils.SingleToastUtil(getActivity(), nodata);
                    textView.setText(nodata);
                }
            }

            @Override
            public void onBefore(Request request) {
                super.onBefore(request);
                if (askType == 1) {
                    DisplayUtils.inItPopwin(getActivity(), please);
                }
            }

            @Override
            public void onAfter() {
                // Closes any waiting popup and ends the pull indicator so that another pull can
                // start.
                DisplayUtils.closePopwindow();
                pullToRefreshListView.onRefreshComplete();
            }
        });
    }

    private TextView tv_select_type;
    private PopupWindow popupWindow;
    private TextView tv_bottom;//展示下拉还是上拉
    private TextView tv_weiLang;
    private TextView tv_all_msg;//全部报警
    private TextView tv_ala_msg;
    private TextView tv_outspeed;
    private TextView tv_online;
    private LinearLayout ll;
    private TextView tv_fire;
    private View select_type_lay;
    private int state;
    private View bg_view;

    /**
     * Rows shown by the adapter, which holds this same list; loadData fills it, and the public
     * methods below clear it or mark it read.
     */
    ArrayList<AlaNotifyMessage.DataBean.EventsBean> messageBeens = new ArrayList<>();
    HashMap<Integer, String> map = new HashMap<>();

    public void getMessage() {
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Every click, including opening the chooser, resets paging, so the reload after a choice
        // starts from page 1 and clears the list (setRefreshing only shows the indicator).
        page = 1;
        if (id == R.id.ll) {
            showView();
            // A tap that closed the chooser leaves the background as its close callback set it.
            if (popupWindow.isShowing()) bg_view.setVisibility(View.VISIBLE);
        } else if (id == R.id.tv_all_msg) {
            type = 0;
            pullToRefreshListView.setRefreshing();
            popupWindow.dismiss();
            tv_select_type.setText(allMsg);
        } else if (id == R.id.tv_ala_msg) {
            type = 1;
            pullToRefreshListView.setRefreshing();
            popupWindow.dismiss();
            tv_select_type.setText(warnMsg);
        } else if (id == R.id.tv_out_speed) {
            type = 5;
            pullToRefreshListView.setRefreshing();
            popupWindow.dismiss();
            tv_select_type.setText(speed);
        } else if (id == R.id.tv_onLine) {
            type = 3;
            pullToRefreshListView.setRefreshing();
            tv_select_type.setText(onlinestatus);
            popupWindow.dismiss();
        } else if (id == R.id.tv_weilan) {
            type = 2;
            pullToRefreshListView.setRefreshing();
            popupWindow.dismiss();
            tv_select_type.setText(fence1);
        } else if (id == R.id.tv_fire) {
            type = 4;
            pullToRefreshListView.setRefreshing();
            popupWindow.dismiss();
            tv_select_type.setText(fire);
        }
        // Highlights the chooser row whose index equals type, so the rows' order must follow the
        // type codes: choosing the speed entry (type 5) highlights the sixth row. On a chooser
        // toggle this repeats the current type.
        processView(type);
        // Toggling the chooser does not reload; any other click reloads with the new type from
        // page 1, without the waiting popup.
        if (id != R.id.ll) loadData(2);

    }

    /**
     * Opens the type chooser, or closes it if it is already showing. The glyph set in tv_bottom on
     * opening is swapped back by the close callback, and both glyphs are drawn with the font
     * FontHelper injects.
     */
    private void showView() {
        tv_bottom.setText(Html.fromHtml("&#xf107;"));
        FontHelper.injectFont(tv_bottom);
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            return;
        } else {
            // The popup is anchored to tv_select_type over the activity window; its close callback
            // hides the background view and restores the glyph.
            popupWindow = DisplayUtils.showTopPopwindow(select_type_lay, mactivity.getWindow(), tv_select_type, new DisplayUtils.IclosePopwindow() {
                @Override
                public void close() {
                    bg_view.setVisibility(View.GONE);
                    tv_bottom.setText(Html.fromHtml("&#xf106;"));
                    FontHelper.injectFont(tv_bottom);
                }
            });
        }
    }

    private String allMsg;
    private String warnMsg;
    private String fence;
    private String fence1;

    private String nodata;
    private String please;
    private String fire;
    private String onlinestatus;
    private String speed;
    /**
     * Selected filter, sent as the type request parameter; onClick sets it to a value from 0 to 5,
     * and processView uses it as a row index.
     */
    int type = 0;

    /**
     * Recolors the chooser rows. In each row, the first child, when it is a LinearLayout, holds a
     * label TextView and a marker TextView. The row at index type gets a green label and a visible
     * marker; every other row gets a grey label and a hidden marker. Rows without that inner
     * layout are skipped but still count in the index.
     */
    public void processView(int type) {
        for (int i = 0; i < ll.getChildCount(); i++) {
            LinearLayout childAt = (LinearLayout) ll.getChildAt(i);
            View second = childAt.getChildAt(0);
            if (second instanceof LinearLayout) {
                LinearLayout secondLL = (LinearLayout) second;
                TextView tv_state = (TextView) secondLL.getChildAt(0);
                TextView v_state = (TextView) secondLL.getChildAt(1);
                if (type == i) {
                    tv_state.setTextColor(Color.parseColor("#04ce3e"));
                    v_state.setTextColor(Color.parseColor("#04ce3e"));
                    v_state.setVisibility(View.VISIBLE);
                } else {
                    tv_state.setTextColor(Color.parseColor("#666666"));
                    v_state.setTextColor(Color.parseColor("#04ce3e"));
                    v_state.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Clears the shown events and resets paging. The list is touched only once onCreateView has
     * built the adapter, while page is reset in every case.
     */
    public void deleteAllMsg() {
        page = 1;
        if (alaNotifyMessageAdapter != null) {
            messageBeens.clear();
            alaNotifyMessageAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Marks every loaded event as read and redraws the list, and does nothing before the adapter
     * exists.
     */
    public void setALLMSG() {
        if (alaNotifyMessageAdapter != null) {
            for (int i = 0; i < messageBeens.size(); i++) {
                messageBeens.get(i).setRead(true);
            }
            alaNotifyMessageAdapter.notifyDataSetChanged();
        }
    }

}

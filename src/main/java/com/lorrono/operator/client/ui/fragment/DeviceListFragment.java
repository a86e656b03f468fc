/*
 * Left-side panel that lists the user's devices as an expandable group tree, with header rows for
 * shared users and "all devices" and footers for ungrouped devices and an add-device button. It
 * also has a name search that swaps the tree for a flat result list. setUpView builds the views
 * and asks DeviceListModel to check the token; only when it is valid does the model load share
 * users and device data and MainActivity start its network work. The model answers through the
 * IDeviceGroupMsg callbacks, which refill the parent and datas collections that GroupAdapter
 * reads. Device taps centre the MainActivity map when the device has an entry in positionMap and
 * otherwise open DeviceMessageActivity.
 */
package com.lorrono.operator.client.ui.fragment;

import android.Manifest;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;

import com.lorrono.operator.client.R;
import com.lorrono.operator.client.adapter.GroupAdapter;
import com.lorrono.operator.client.adapter.SeacheCarAdapter;
import com.lorrono.operator.client.adapter.ShareUserAdapter;
import com.lorrono.operator.client.adapter.UnGroupAdapter;
import com.lorrono.operator.client.api.base.AppBaseTitleBarActivity;
import com.lorrono.operator.client.api.base.BaseFragment;
import com.lorrono.operator.client.bean.CurrentPositionBean;
import com.lorrono.operator.client.bean.DeviceMsg;
import com.lorrono.operator.client.bean.DevicePositionBean;
import com.lorrono.operator.client.bean.DeviceStatusBean;
import com.lorrono.operator.client.bean.DeviceTreeBean;
import com.lorrono.operator.client.bean.ShareUserBean;
import com.lorrono.operator.client.bean.WarpListBean;
import com.lorrono.operator.client.call.ICheckDeviceStatu;
import com.lorrono.operator.client.call.ICheckVaild;
import com.lorrono.operator.client.call.IDeviceGroupMsg;
import com.lorrono.operator.client.manager.DeviceWarpManager;
import com.lorrono.operator.client.manager.PermissionManager;
import com.lorrono.operator.client.model.DeviceListModel;
import com.lorrono.operator.client.ui.AccountMsgActivity;
import com.lorrono.operator.client.ui.DeviceMessageActivity;
import com.lorrono.operator.client.ui.MainActivity;
import com.lorrono.operator.client.ui.SetActivety;
import com.lorrono.operator.client.utils.AdjustIsSmallToken;
import com.lorrono.operator.client.utils.FontHelper;
import com.lorrono.operator.client.utils.SPUtil;
import com.lorrono.operator.client.websocket1.WSManager;
import com.lorrono.operator.client.widget.CircleImageView;
import com.lorrono.operator.client.widget.CustomExpandListview;
import com.lorrono.operator.client.widget.MyListView;
import com.zbar.lib.CaptureActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DeviceListFragment extends BaseFragment implements
        IDeviceGroupMsg, View.OnClickListener,ICheckDeviceStatu {


    @BindView(R.id.ex_listView)
    CustomExpandListview customExpandListview;
    @BindView(R.id.user_name)
    TextView user_name;
    @BindView(R.id.ed_search_car)
    EditText ed_search_car;
    @BindView(R.id.user_image)
    CircleImageView user_img;
    @BindView(R.id.lv_search_car)
    ListView lv_search_car;
    private ShareUserAdapter shareUserAdapter;
    public DeviceListModel deviceListModel;
    private View fragment_addHeadView;
    private View groupHeaderView;
    private View shareHeaderView;
    private View addviceView;
    private View ungroup_view;
    private GroupAdapter groupAdapter;
    /**
     * Device positions keyed by the device id as a string ("" + id). It is taken from
     * DeviceWarpManager once, in setUpView.
     */
    private Map<String, DevicePositionBean.DataBean> positionMap;
    private LinearLayout ungroup_ll;
    private MyListView myListView;
    private SeacheCarAdapter seacheCarAdapter;
    private View check_all_device;
    LinearLayout all_share;
    LinearLayout ll_device;
    TextView tv_fonteType;
    TextView tv_deviceName;
    private TextView tv_font;
    /**
     * Child device lists keyed by group id as a string, for example group 12 under "12".
     * GroupAdapter holds this same map, so it is cleared and refilled in place, never replaced.
     */
    private Map<String, List<DeviceTreeBean.DataBean>> datas = new HashMap<>();
    /**
     * Group rows in display order; an ExpandableListView groupPosition is an index into this list.
     */
    private List<DeviceTreeBean.DataBean> parent = new ArrayList<>();
    public List<ShareUserBean.DataBean> data ;
    /**
     * Search results; SeacheCarAdapter holds this same list, so lookForCar clears and refills it
     * rather than creating a new one.
     */
    private List<DeviceMsg.DataBean> checkCar = new ArrayList<>();
    @Override
    protected int setLayoutResourceID() {
        return R.layout.fragment_device_list;
    }

    @Override
    protected void setUpView() {
        super.setUpView();
        user_name.setText(SPUtil.get("account","").toString());
        positionMap = DeviceWarpManager.getDeviceWarpManager().getPositionMap();
        ungroup_view = LayoutInflater.from(getActivity()).inflate(R.layout.lv_ungroup, null);
        mContentView.findViewById(R.id.left_set).setOnClickListener(this);
        ungroup_ll = (LinearLayout) ungroup_view.findViewById(R.id.ungroup_listview);
        customExpandListview.setGroupIndicator(null);
        customExpandListview.setDivider(null);
        customExpandListview.setSelector(new ColorDrawable());

        shareHeaderView = LayoutInflater.from(getContext()).inflate(R.layout.lv_share_device, null);
        // This view is added as the last footer, and only its add-device button (addviceView) gets
        // a click handler.
        fragment_addHeadView = inflater.inflate(R.layout.fragment_addevice_layout, null);
        FontHelper.injectFont(shareHeaderView);
        tv_font = (TextView) shareHeaderView.findViewById(R.id.textFont_style1);
        all_share = (LinearLayout) shareHeaderView.findViewById(R.id.all_share);
        myListView = (MyListView)shareHeaderView.findViewById(R.id.lv_share_user);
        // Headers go in before setAdapter below: share users first, then the "all devices" row.
        customExpandListview.addHeaderView(shareHeaderView);
        check_all_device = LayoutInflater.from(getContext()).inflate(R.layout.item_check_all_device, null);
        ll_device = (LinearLayout)check_all_device.findViewById(R.id.all_device);
        tv_fonteType = (TextView)check_all_device.findViewById(R.id.textFontType);
        tv_deviceName = (TextView)check_all_device.findViewById(R.id.deviceName);
        tv_deviceName.setText(getString(R.string.allDevice));
        // Html.fromHtml turns the numeric entity into one character, which the font injected by
        // FontHelper draws as an icon.
        tv_fonteType.setText(Html.fromHtml("&#xf1b9;"));
        FontHelper.injectFont(ll_device);
        customExpandListview.addHeaderView(check_all_device);
        deviceListModel = new DeviceListModel(this);
        deviceListModel.checkIsVaildToken(new ICheckVaild() {
            @Override
            public void isVaild(boolean vaild) {
                // With an invalid token nothing is loaded here and MainActivity.initNetAsk is not
                // called.
                if(vaild){
                    deviceListModel.getUserShare();
                    deviceListModel.getCurrentDeviceMsg();
                    MainActivity mainActivity = (MainActivity) getActivity();
                    mainActivity.initNetAsk();
                }
            }
        });
        // Gives the model the tree and the ungrouped-device container so it can update their rows
        // when device data or status changes.
        deviceListModel.setCustomExpandListview( customExpandListview , ungroup_ll);
        groupHeaderView = LayoutInflater.from(getActivity()).inflate(R.layout.item_group_dev_check, null);
        FontHelper.injectFont(groupHeaderView);
        customExpandListview.setHeaderView(groupHeaderView);
        addviceView = fragment_addHeadView.findViewById(R.id.fragment_addvice);
        // The adapter reads parent and datas by reference, so callbacks only have to mutate them
        // and call notifyDataSetChanged.
        groupAdapter = new GroupAdapter(getContext(), parent, datas, customExpandListview);
        customExpandListview.setAdapter(groupAdapter);
        customExpandListview.addFooterView(ungroup_view);
        customExpandListview.addFooterView(fragment_addHeadView);
        //点击这个设备查看设备详细
        customExpandListview.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView expandableListView, View view, int groupPosition, int childPosition, long id) {
                // The child is resolved in two steps: the group from parent by groupPosition, then
                // its child list from datas by the group id string, indexed by childPosition.
                DeviceTreeBean.DataBean dataBean = parent.get(groupPosition);
                List<DeviceTreeBean.DataBean> dataBeans = datas.get("" + dataBean.getId());
                DeviceTreeBean.DataBean dataBean1 = dataBeans.get(childPosition);
                DevicePositionBean.DataBean positionBean = positionMap.get("" + dataBean1.getId());
                // A known position focuses the map on the device and closes the panel. Without
                // one, the device detail screen opens with the id as a string extra.
                if(positionBean != null){
                    MainActivity activity = (MainActivity) getActivity();
                    activity.mapModel.clearCarDistance();
                    activity.mapModel.showInformAndMoveMarkerCenter(positionBean);
                    activity.mapModel.clearFence();
                    activity.closeLeftFragment();
                }else{
                    Intent intent =  new Intent(getContext(),DeviceMessageActivity.class);
                    intent.putExtra("deviceId",""+dataBean1.getId());
                    getActivity().startActivity(intent);
                }
                // Returning false leaves the click unconsumed, so the list's default child-click
                // handling still runs.
                return false;
            }
        });
        //点击全部车辆
        ll_device.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainActivity activity = (MainActivity) getActivity();
                activity.mapModel.updateDevice();
                activity.mapModel.clearFence();
                activity.closeLeftFragment();
            }
        });
        //点击我的分享
        tv_font.setText(Html.fromHtml("&#xf07b;"));
        FontHelper.injectFont(tv_font);
        all_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles the share-user list and swaps the folder icon; the icon font is applied
                // again after each setText.
                if(myListView.getVisibility() == View.GONE){
                    myListView.setVisibility(View.VISIBLE);
                    tv_font.setText(Html.fromHtml("&#xf07c;"));
                    FontHelper.injectFont(tv_font);
                }else{
                    tv_font.setText(Html.fromHtml("&#xf07b;"));
                    FontHelper.injectFont(tv_font);
                    myListView.setVisibility(View.GONE);
                }
            }
        });
        //添加车量的按钮
        addviceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Camera permission is requested on every tap. Once it is granted, the scanner is
                // started from the host activity with request code 201, so that activity's
                // onActivityResult receives the result.
                PermissionManager permissionManager = new PermissionManager(getActivity(), new PermissionManager.IPermission() {
                    @Override
                    public void OnGranted() {
                        activity.startActivityForResult(new Intent(getContext(), CaptureActivity.class), 201);

                    }

                    @Override
                    public void onDenied() {

                    }
                });
                permissionManager.rquestPermission(Manifest.permission.CAMERA);
            }
        });
        //搜寻车所有的操作操作
        seacheCarAdapter = new SeacheCarAdapter(getActivity(), checkCar);
        lv_search_car.setAdapter(seacheCarAdapter);
        ed_search_car.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Empty text brings the tree back. Any other text hides the tree, refills checkCar
                // through lookForCar, then refreshes the result list.
                if (TextUtils.isEmpty(charSequence)) {
                    customExpandListview.setVisibility(View.VISIBLE);
                    lv_search_car.setVisibility(View.GONE);
                } else {
                    customExpandListview.setVisibility(View.GONE);
                    lookForCar(charSequence.toString());
                    lv_search_car.setVisibility(View.VISIBLE);
                    seacheCarAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        //单选一辆车他的内容
        lv_search_car.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                DeviceMsg.DataBean dataBean = checkCar.get(i);
                // A status of -1 opens the detail screen with the device id and operator id. Any
                // other status centres the map on the stored position and closes the panel.
                if(dataBean.getStatus() == -1){
                    Intent intent =  new Intent(getActivity(),DeviceMessageActivity.class);
                    intent.putExtra("deviceId",""+dataBean.getId());
                    intent.putExtra("id",dataBean.getOperatorId());
                    startActivity(intent);
                }else{
                    DevicePositionBean.DataBean positionBean = positionMap.get("" + dataBean.getId());
                    MainActivity activity = (MainActivity) getActivity();
                    activity.mapModel.clearCarDistance();
                    activity.mapModel.showInformAndMoveMarkerCenter(positionBean);
                    activity.mapModel.clearFence();
                    activity.closeLeftFragment();
                }
            }
        });

        user_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainActivity activity = (MainActivity) getActivity();
                AppBaseTitleBarActivity.doAcitivity(new Intent(getActivity(), AccountMsgActivity.class),getActivity());
                activity.closeLeftFragment();
            }
        });

        // The add-device footer is shown only when AdjustIsSmallToken.adjustToken() is true;
        // onResultDeviceMsg repeats this check after each reload.
        if (AdjustIsSmallToken.adjustToken()) {
            addviceView.setVisibility(View.VISIBLE);
        }else {
            addviceView.setVisibility(View.GONE);
        }
    }

    /**
     * 车辆数据回调
     *
     * @param warpListBean
     */

    @Override
    public void onResultDeviceMsg(WarpListBean warpListBean) {
        progressDiglogUtils.closeLoadDialog();
        // Both collections are emptied before refilling, so groups or devices missing from the new
        // result disappear instead of lingering.
        parent.clear();
        datas.clear();
        parent.addAll(warpListBean.getParent());
        Map<String, List<DeviceTreeBean.DataBean>> data1 = warpListBean.getDatas();
        Iterator<String> iterator = data1.keySet().iterator();
        while (iterator.hasNext()) {
            String next = iterator.next();
            List<DeviceTreeBean.DataBean> dataBeans = data1.get(next);
            datas.put(next, dataBeans);
        }
        groupAdapter.notifyDataSetChanged();
        List<DeviceTreeBean.DataBean> unGroup = warpListBean.getUnGroup();
        // The ungrouped devices are handed to UnGroupAdapter together with the ungroup_ll
        // container.
        UnGroupAdapter unGroupAdapter = new UnGroupAdapter(getActivity(), unGroup, ungroup_ll);
        // Status updates start only after the tree data is in place.
        deviceListModel.startNotifyDevice();
        // Every group is collapsed, so each reload starts with all groups folded.
        for (int i = 0; i < groupAdapter.getGroupCount(); i++) {
            customExpandListview.collapseGroup(i);
        }

        if (AdjustIsSmallToken.adjustToken()) {
            addviceView.setVisibility(View.VISIBLE);
        }else {
            addviceView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResultPosition(DevicePositionBean positionBean) {
        MainActivity mainActivity = (MainActivity) getActivity();
        // Positions are forwarded as they are to MainActivity, which owns the map.
        mainActivity.notifyData(positionBean);
    }


    @Override
    public void onStartload() {
        progressDiglogUtils.showLoadDialog(getString(R.string.loading), true);
    }

    @Override
    public void onFail() {
        progressDiglogUtils.closeLoadDialog();
    }

    /**
     * 分享用户数据回调
     * @param shareUserBean
     */
    @Override
    public void onShareUser(ShareUserBean shareUserBean) {
        data = shareUserBean.getData();
        // A new adapter is built for each result, replacing the previous list on myListView.
        shareUserAdapter = new ShareUserAdapter(data,getActivity(),this);
        myListView.setAdapter(shareUserAdapter);
    }

    public List<ShareUserBean.DataBean> getCurrentShareUserBean(){
        return data;
    }

    /**
     * 移动速度信息回调
     *
     * @param mList
     */
    public void notifyDeviceStatusSpeed(final List<CurrentPositionBean.PositionsBean> mList) {
        // Speed and status updates are posted to the main thread before the model touches the
        // views, so these methods can be called from other threads.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                deviceListModel.notifyDeviceData(mList);
            }
        });
    }

    public void notifyDeviceStatus(final List<DeviceStatusBean.DevicesBean> mList) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                deviceListModel.notifyDeviceDataStatue(mList);
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the model's subscriptions once the views they update are gone.
        deviceListModel.unsubscribe();
    }

    /**
     * 打开设置界面
     *
     * @param view
     */
    @Override
    public void onClick(View view) {
        // Opens settings whatever view triggered it.
        AppBaseTitleBarActivity.doAcitivity(new Intent(getActivity(), SetActivety.class), getActivity());
    }

    @Override
    public void check(String token,int mode) {
        // Closes the websocket for the given token, then resets the map's device, marker and fence
        // state and reloads device data.
        WSManager.getInstanceWSManager().disconnect(token);
        MainActivity activity = (MainActivity) getActivity();
        activity.mapModel.updateDevice();
        activity.mapModel.clearMarkView();
        activity.mapModel.clearFence();
        deviceListModel.getCurrentDeviceMsg();
    }

    /**
     * 断开webSocket，清理地图并重新请求设备数据
     */

    public void notifyData() {
        // Same sequence as check, but with the token stored under "token" in SPUtil.
        WSManager.getInstanceWSManager().disconnect(SPUtil.get("token","").toString());
        MainActivity activity = (MainActivity) getActivity();
        activity.mapModel.updateDevice();
        activity.mapModel.clearMarkView();
        activity.mapModel.clearFence();
        deviceListModel.getCurrentDeviceMsg();
    }

    public void notityShareUserAdapter() {
        if(shareUserAdapter != null){
            // Redraws the share-user rows after their data changes; nothing happens before the
            // first onShareUser.
            shareUserAdapter.notifyDataSetChanged();
        }
    }
    /**
     * 按名称筛选车辆
     *
     * @param Name
     * @return
     */
    public List<DeviceMsg.DataBean> lookForCar(String Name) {
        // Match is a case-sensitive substring test on the name: "Van" matches "Van 2" but not "van
        // 2". The results go into checkCar, which is also returned.
        checkCar.clear();
        List<DeviceMsg.DataBean> mList = deviceListModel.mList;
        for (int i = 0; i < mList.size(); i++) {
            DeviceMsg.DataBean dataBean = mList.get(i);
            if (dataBean.getName().contains(Name)) {
                checkCar.add(dataBean);
            }
        }
        return checkCar;
    }

    public List<DeviceMsg.DataBean> getAllDeviceMsg(){
        // Returns the model's own list, not a copy.
        return deviceListModel.mList;
    }
}

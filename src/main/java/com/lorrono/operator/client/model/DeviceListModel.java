/*
 * Loads a user's device tree, positions and device details, builds the grouped list the screen
 * shows, and keeps each row's status, name and speed animation up to date. getCurrentDeviceMsg
 * fetches the three responses concurrently and fills lookup maps obtained from DeviceWarpManager
 * as each one arrives. On completion it calls transformWarpBean and reports to IDeviceGroupMsg.
 * Later pushes go through notifyDeviceData or notifyDeviceDataStatue, which edit the tree beans in
 * place and then redraw rows. setCustomExpandListview must run before any redraw, and
 * startNotifyDevice repeats the redraw every minute until unsubscribe is called.
 */
package com.lorrono.operator.client.model;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.lorrono.operator.client.R;
import com.lorrono.operator.client.api.HttpManager;
import com.lorrono.operator.client.api.subscriber.ApiSubscriber;
import com.lorrono.operator.client.app.GpsApplication;
import com.lorrono.operator.client.bean.CurrentPositionBean;
import com.lorrono.operator.client.bean.DeviceMsg;
import com.lorrono.operator.client.bean.DevicePositionBean;
import com.lorrono.operator.client.bean.DeviceStatusBean;
import com.lorrono.operator.client.bean.DeviceTreeBean;
import com.lorrono.operator.client.bean.ShareUserBean;
import com.lorrono.operator.client.bean.WarpListBean;
import com.lorrono.operator.client.call.ICheckVaild;
import com.lorrono.operator.client.call.IDeviceGroupMsg;
import com.lorrono.operator.client.manager.DeviceWarpManager;
import com.lorrono.operator.client.utils.AnimationDeviceSpeedUtils;
import com.lorrono.operator.client.widget.CustomExpandListview;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class DeviceListModel {
    /**
     * Latest response of each request; onCompleted reads deviceTreeBean and devicePositionBean, so
     * both must have arrived by then.
     */
    DeviceTreeBean deviceTreeBean = null;
    DevicePositionBean devicePositionBean = null;
    DeviceMsg deviceMsg = null;
    /**
     * Device details from the most recent DeviceMsg response, emptied and refilled each time one
     * arrives.
     */
    public List<DeviceMsg.DataBean> mList = new ArrayList<>();
    IDeviceGroupMsg iDeviceGroupMsg;
    /**
     * Lookup maps below come from DeviceWarpManager in the constructor and are keyed by device or
     * node id written as a decimal string.
     */
    Map<String, DevicePositionBean.DataBean> positionMap;
    /**
     * Set only by transformWarpBean; the notify methods treat a non-null value as proof that the
     * first full load has finished.
     */
    private WarpListBean warpListBean;
    /**
     * Handle of the one-minute refresh timer started by startNotifyDevice.
     */
    private Subscription subscribe;
    /**
     * Device details by id; notifyDeviceStatu reassigns this from the manager before each lookup.
     */
    Map<String, DeviceMsg.DataBean> deviceMap;
    /**
     * Direct children of each top-level group, keyed by the group id; transformWarpBean appends to
     * it.
     */
    Map<String, List<DeviceTreeBean.DataBean>> patent_device;
    /**
     * Every tree node by id, filled from the tree response; the notify methods change status and
     * speed on these beans in place.
     */
    Map<String, DeviceTreeBean.DataBean> mapDeviceTreeBean;
    private final Map<String, DeviceMsg.DataBean> currentDeviceMap;
    CustomExpandListview customExpandListview;
    LinearLayout linearLayout;

    /**
     * Keeps the callback and takes the lookup maps from DeviceWarpManager; nothing is loaded until
     * getCurrentDeviceMsg is called.
     */
    public DeviceListModel(IDeviceGroupMsg iDeviceGroupMsg) {
        this.iDeviceGroupMsg = iDeviceGroupMsg;
        DeviceWarpManager deviceWarpManager = DeviceWarpManager.getDeviceWarpManager();
        positionMap = deviceWarpManager.getPositionMap();
        deviceMap = deviceWarpManager.getDeviceMap();
        patent_device = deviceWarpManager.getPatent_device();
        mapDeviceTreeBean = deviceWarpManager.getMapDeviceTreeBean();
        currentDeviceMap = deviceWarpManager.getCurrentDeviceMap();
    }

    /**
     * Splits the flat tree into top-level groups, top-level non-group entries and the direct
     * children of each top-level group, copying status from deviceMap onto device nodes. Example:
     * [group 5 parent 0, device 9 parent 5, device 7 parent 0] gives parent [5], unGroup [7] and
     * datas {"5": [9]}. Nodes whose parent is not a top-level group appear in none of the three
     * lists. Every device id must already be in deviceMap, so the DeviceMsg response has to be
     * handled first.
     */
    public WarpListBean transformWarpBean(List<DeviceTreeBean.DataBean> mList) {
        List<DeviceTreeBean.DataBean> mGroupTreeBean = new ArrayList<>();
        List<DeviceTreeBean.DataBean> unGroupTreeBean = new ArrayList<>();
        //封装分组bean集合,和分组下设备bean集合
        for (int i = 0; i < mList.size(); i++) {
            DeviceTreeBean.DataBean dataBean = mList.get(i);
            String type = dataBean.getType();
            // Only parentId 0 marks a top-level entry; deeper nodes are reached in the second
            // pass.
            if (dataBean.getParentId() == 0) {
                if (type.equals("group")) {//分组父亲集合
                    mGroupTreeBean.add(dataBean);
                } else {//未分组集合
                    // Top-level entries of any type other than group or device are still listed as
                    // ungrouped, just without a status.
                    if (type.equals("device")) {
                        DeviceMsg.DataBean deviceInfo = deviceMap.get(dataBean.getId() + "");
                        dataBean.setStatue(deviceInfo.getStatus());
                    }
                    unGroupTreeBean.add(dataBean);
                }
            }
        }

        //封装父亲设备集合
        for (int i = 0; i < mGroupTreeBean.size(); i++) {
            DeviceTreeBean.DataBean dataBean = mGroupTreeBean.get(i);
            int id = dataBean.getId();
            // Each group rescans the whole list, and device status is copied on every scan, not
            // only for that group's own children.
            for (int j = 0; j < mList.size(); j++) {
                DeviceTreeBean.DataBean member = mList.get(j);
                int parentId = member.getParentId();
                boolean isDevice = member.getType().equals("device");
                if (isDevice) {
                    DeviceMsg.DataBean deviceInfo = deviceMap.get(member.getId() + "");
                    member.setStatue(deviceInfo.getStatus());
                }
                if (id == parentId) {//分组父亲下的所有设备
                    // Appends to any list already stored for this group id, creating one on first
                    // use.
                    List<DeviceTreeBean.DataBean> dataBeans = patent_device.get(String.valueOf(parentId));
                    if (dataBeans == null) {
                        dataBeans = new ArrayList<>();
                        dataBeans.add(member);
                        patent_device.put(String.valueOf(parentId), dataBeans);
                    } else {
                        dataBeans.add(member);
                    }
                }
            }
        }
        // Kept in the field so the notify methods know a load has finished.
        warpListBean = new WarpListBean();
        warpListBean.setDatas(patent_device);
        warpListBean.setParent(mGroupTreeBean);
        warpListBean.setUnGroup(unGroupTreeBean);
        return warpListBean;
    }

    /**
     * 获取当前设备信息
     */
    public void getCurrentDeviceMsg() {
        //清空设备信息
        DeviceWarpManager.getDeviceWarpManager().clearAllDevice();
        // Each request subscribes on the IO scheduler, so all three run concurrently.
        Observable<DeviceTreeBean> deviceTreeBeanObservable = HttpManager.getInstance().deviceTreeBean().subscribeOn(Schedulers.io());
        Observable<DevicePositionBean> devicePositionBeanObservable = HttpManager.getInstance().devicePositionBean().subscribeOn(Schedulers.io());
        Observable<DeviceMsg> deviceMsgObservable = HttpManager.getInstance().deviceMsgBean().subscribeOn(Schedulers.io());
        //合并请求
        Observable.mergeDelayError(devicePositionBeanObservable, deviceTreeBeanObservable, deviceMsgObservable)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Object>() {
                    // mergeDelayError holds back any failure until all three streams end, so
                    // onCompleted runs only when every request succeeded, and results may arrive
                    // in any order.
                    @Override
                    public void onCompleted() {
                        // Tree and positions are read here rather than in onNext because arrival
                        // order is not fixed; by now deviceMap from the DeviceMsg response is
                        // filled too, which transformWarpBean needs.
                        WarpListBean warpListBean = transformWarpBean(deviceTreeBean.getData());
                        iDeviceGroupMsg.onResultDeviceMsg(warpListBean);
                        //赋值
                        List<DevicePositionBean.DataBean> data = devicePositionBean.getData();
                        // Copies each device's status onto its position bean; every positioned
                        // device must have an entry in deviceMap.
                        for (int i = 0; i < data.size(); i++) {
                            DevicePositionBean.DataBean dataBean = data.get(i);
                            DeviceMsg.DataBean deviceMsgBean = deviceMap.get(dataBean.getDeviceId() + "");
                            dataBean.setStatus(deviceMsgBean.getStatus());
                        }
                        iDeviceGroupMsg.onResultPosition(devicePositionBean);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Any failed request ends here even if the others succeeded, and the
                        // callback then gets neither the list nor the positions.
                        iDeviceGroupMsg.onFail();
                    }

                    @Override
                    public void onNext(Object object) {
                        // Each response type fills its own map as it arrives.
                        if (object instanceof DeviceTreeBean) {
                            deviceTreeBean = (DeviceTreeBean) object;
                            List<DeviceTreeBean.DataBean> data = deviceTreeBean.getData();
                            for (int i = 0; i < data.size(); i++) {
                                DeviceTreeBean.DataBean dataBean = data.get(i);
                                mapDeviceTreeBean.put(String.valueOf(dataBean.getId()), dataBean);
                            }
                        } else if (object instanceof DevicePositionBean) {
                            devicePositionBean = (DevicePositionBean) object;
                            List<DevicePositionBean.DataBean> data = devicePositionBean.getData();
                            for (int i = 0; i < data.size(); i++) {
                                DevicePositionBean.DataBean dataBean = data.get(i);
                                double latitude = dataBean.getLatitude();
                                double longitude = dataBean.getLongitude();
                                // The raw GPS point is kept as the source, and the bean's own
                                // latitude and longitude are overwritten with the converted point,
                                // so later readers of positionMap get map coordinates.
                                LatLng latLng = new LatLng(latitude, longitude);
                                dataBean.setSoureLatlng(latLng);
                                LatLng latlng = getLatlng(latitude, longitude);
                                double latitude_sph = latlng.latitude;
                                double longitude_sph = latlng.longitude;
                                dataBean.setLatitude(latitude_sph);
                                dataBean.setLongitude(longitude_sph);
                                positionMap.put(dataBean.getDeviceId() + "", dataBean);
                            }
                        } else if (object instanceof DeviceMsg) {
                            // Emptied first so mList holds only this response's devices.
                            mList.clear();
                            deviceMsg = (DeviceMsg) object;
                            List<DeviceMsg.DataBean> data = deviceMsg.getData();
                            mList.addAll(data);
                            for (int i = 0; i < data.size(); i++) {
                                DeviceMsg.DataBean dataBean = data.get(i);
                                deviceMap.put(dataBean.getId() + "", dataBean);
                                // With a share token set, devices go into deviceMap only and
                                // currentDeviceMap is left untouched.
                                if (TextUtils.isEmpty(HttpManager.shareToken)) {
                                    currentDeviceMap.put(dataBean.getId() + "", dataBean);
                                }
                            }

                        }
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        // Fires when the merged request is subscribed, before any result arrives.
                        iDeviceGroupMsg.onStartload();
                    }
                });
    }

    /**
     * Must be called before any notify method or timer tick, since the redraws read both views
     * without a null check.
     */
    public void setCustomExpandListview(CustomExpandListview customExpandListview, LinearLayout linearLayout) {
        this.customExpandListview = customExpandListview;
        this.linearLayout = linearLayout;
    }

    /**
     * Applies live position pushes: a fix less than five minutes old marks the device online
     * (statue 1), an older one leaves its status alone, and speed is always copied. Example: a fix
     * 4 minutes old sets statue 1, one 6 minutes old only updates speed. Ids not in the tree are
     * skipped, and the grouped list is redrawn even before the first load.
     */
    public void notifyDeviceData(List<CurrentPositionBean.PositionsBean> positions) {
        if (warpListBean != null) {
            for (int i = 0; i < positions.size(); i++) {
                CurrentPositionBean.PositionsBean positionsBean = positions.get(i);
                DeviceTreeBean.DataBean dataBean = mapDeviceTreeBean.get(String.valueOf(positionsBean.getDeviceId()));
                if (dataBean != null) {
                    long time = positionsBean.getTime();
                    if (System.currentTimeMillis() - time < 5 * 60 * 1000) {
                        dataBean.setStatue(1);

                    }
                    dataBean.setSpeed(positionsBean.getSpeed());

                }
            }
        }
        notifyDeviceStatu();
    }

    /**
     * Copies pushed statuses onto matching tree beans, then redraws both the grouped list and the
     * ungrouped rows; unknown ids are skipped, and so is the whole loop before the first load.
     */
    public void notifyDeviceDataStatue(List<DeviceStatusBean.DevicesBean> mList) {
        if (warpListBean != null) {
            for (int i = 0; i < mList.size(); i++) {
                DeviceStatusBean.DevicesBean devicesBean = mList.get(i);
                DeviceTreeBean.DataBean dataBean = mapDeviceTreeBean.get(String.valueOf(devicesBean.getDeviceId()));
                if (dataBean != null) {

                    dataBean.setStatue(devicesBean.getStatus());

                }
            }
        }
        notifyDeviceMsg();
    }

    /**
     * Redraws the visible grouped rows and then every ungrouped row from the current beans.
     */
    public void notifyDeviceMsg() {
        notifyDeviceStatu();
        updataListView();
    }

    /**
     * Fetches share-user data and hands it to the callback on the main thread; on failure the
     * callback is not called.
     */
    public void getUserShare() {
        HttpManager.getInstance().getShareUserBean()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiSubscriber<ShareUserBean>() {
                    @Override
                    public void onSuccess(ShareUserBean shareUserBean) {
                        iDeviceGroupMsg.onShareUser(shareUserBean);
                    }

                    @Override
                    public void onFail(Throwable e) {

                    }

                    @Override
                    public void onCompletedLoad() {

                    }

                    @Override
                    public void onStartload() {

                    }
                });
    }

    /**
     * Uses the same share-user request as a token check: any ApiSubscriber success reports true,
     * any failure false, delivered on the main thread.
     */
    public void checkIsVaildToken(ICheckVaild iCheckVaild) {
        HttpManager.getInstance().getShareUserBean()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiSubscriber<ShareUserBean>() {
                    @Override
                    public void onSuccess(ShareUserBean shareUserBean) {

                        iCheckVaild.isVaild(true);
                    }

                    @Override
                    public void onFail(Throwable e) {
                        iCheckVaild.isVaild(false);
                    }

                    @Override
                    public void onCompletedLoad() {

                    }

                    @Override
                    public void onStartload() {

                    }
                });

    }

    /**
     * First tick comes one minute after the call and then every minute, each one redrawing rows on
     * the main thread.
     */
    public void startNotifyDevice() {
        subscribe = Observable.interval(1, 1, TimeUnit.MINUTES)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Long>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(Long aLong) {
                        notifyDeviceMsg();
                    }
                });
    }

    /**
     * Does nothing if startNotifyDevice was never called.
     */
    public void unsubscribe() {
        if (subscribe != null) {
            subscribe.unsubscribe();
        }
    }


    /**
     * Redraws only the visible grouped rows: the name, with a suffix while maintainId is not -1;
     * one status color for -1 or 0 and another otherwise; and, for online devices, a speed-based
     * rotation when the last fix is under five minutes old. Each tagged row needs entries in both
     * mapDeviceTreeBean and deviceMap.
     */
    public void notifyDeviceStatu() {
        // Rows are found through the deviceName TextView, whose tag holds the device id. Child
        // views are indexed from the first visible position, through lastVisiblePosition.
        int firstVisiblePosition = customExpandListview.getFirstVisiblePosition();
        int lastVisiblePosition = customExpandListview.getLastVisiblePosition();
        for (int i = firstVisiblePosition; i <= lastVisiblePosition; i++) {
            View currentView = customExpandListview.getChildAt(i - firstVisiblePosition);
            if (currentView != null) {
                TextView view = (TextView) currentView.findViewById(R.id.deviceName);
                if (view != null && view.getTag() != null) {
                    String deviceId = view.getTag().toString();
                    DeviceTreeBean.DataBean dataBean = mapDeviceTreeBean.get(deviceId);
                    // Reloads deviceMap from the manager so lookups use its current map.
                    deviceMap = DeviceWarpManager.getDeviceWarpManager().getDeviceMap();
                    DeviceMsg.DataBean deviceInfo = deviceMap.get(deviceId);
                    int maintainId = deviceInfo.getMaintainId();
                    // The plain name is set first, then replaced with the suffixed one when
                    // maintainId is not -1.
                    view.setText(deviceInfo.getName());
                    if (maintainId != -1) {
                        view.setText(deviceInfo.getName() + "(维护中)");
                    }
                    TextView tv_state_anm = currentView.findViewById(R.id.textFontType);
                    if (dataBean.getStatue() == -1 || dataBean.getStatue() == 0) {
                        tv_state_anm.setTextColor(Color.parseColor("#a5adbe"));
                    } else {
                        tv_state_anm.setTextColor(Color.parseColor("#31c571"));
                        DevicePositionBean.DataBean dataBeanPosition = positionMap.get(dataBean.getId() + "");
                        if (dataBeanPosition == null) {
                            // An online device with no known position keeps whatever animation its
                            // row already had, and the loop moves to the next row.
                            continue;
                        }
                        // Same five-minute window (300000 ms) as notifyDeviceData; older fixes
                        // stop the animation.
                        if (System.currentTimeMillis() - dataBeanPosition.getTime() < 5 * 60 * 1000) {
                            AnimationDeviceSpeedUtils.bindRote(tv_state_anm, (int) dataBeanPosition.getSpeed(), GpsApplication.gpsApplication.getApplicationContext());
                        } else {
                            tv_state_anm.clearAnimation();
                        }
                    }
                }
            }
        }
    }

    /**
     * Redraws every ungrouped row in linearLayout, each tagged with its device id, not only the
     * visible ones; each tag must have a tree bean and a deviceMap entry, and the animation comes
     * from this class's own bindRote.
     */
    private void updataListView() {
        for (int i = 0; i < linearLayout.getChildCount(); i++) {
            View view = linearLayout.getChildAt(i);
            String id = view.getTag().toString();
            TextView tv_statu = view.findViewById(R.id.textFontType);
            TextView tv_deviceName = view.findViewById(R.id.deviceName);
            DeviceTreeBean.DataBean ungroupBean = mapDeviceTreeBean.get(id);
            if (ungroupBean.getStatue() == 0 || ungroupBean.getStatue() == -1) {
                tv_statu.setTextColor(Color.parseColor("#a5adbe"));
            } else {
                tv_statu.setTextColor(Color.parseColor("#31c571"));
            }

            DevicePositionBean.DataBean dataBean = positionMap.get(id);
            DeviceMsg.DataBean deviceInfo = deviceMap.get(ungroupBean.getId() + "");
            int maintainId = deviceInfo.getMaintainId();
            if (maintainId != -1) {
                tv_deviceName.setText(deviceInfo.getName() + "(维护中)");
            } else {
                tv_deviceName.setText(deviceInfo.getName());

            }
            // Rows with no position keep their current animation.
            if (dataBean != null) {
                long time = dataBean.getTime();
                // Integer division truncates before the float conversion: 299999 ms gives 4
                // minutes and animates, 300000 ms gives 5 and clears, matching the 5*60*1000 check
                // used elsewhere.
                float minutes = (System.currentTimeMillis() - time) / 60000;
                if (minutes < 5) {
                    double speed = dataBean.getSpeed();
                    bindRote(tv_statu, (int) speed);
                } else {
                    tv_statu.clearAnimation();
                }
            }

        }
    }

    /**
     * Converts a GPS coordinate into the Baidu map SDK's coordinate system and returns it as a new
     * point.
     */
    public LatLng getLatlng(double lat, double lon) {
        LatLng sourceLatLng = new LatLng(lat, lon);
        CoordinateConverter converter = new CoordinateConverter();
        converter.from(CoordinateConverter.CoordType.GPS);
        converter.coord(sourceLatLng);
        LatLng desLatLng = converter.convert();

        return desLatLng;
    }

    /**
     * Loads the rotate animation and scales its duration inversely with speed: 200 / (speed / 500)
     * = 100000 / speed ms, so speed 50 gives 2000 ms and speed 200 gives 500 ms. Speed 0 yields
     * infinity, which the int cast turns into Integer.MAX_VALUE.
     */
    public void bindRote(View view, int speed) {
        float fSpeed = speed / 500.0f;
        float durationMillis = 200 / fSpeed;
        Animation operatingAnim = AnimationUtils.loadAnimation(GpsApplication.gpsApplication, R.anim.rote_to_self);
        operatingAnim.setDuration((int) durationMillis);
        view.setAnimation(operatingAnim);

    }

}

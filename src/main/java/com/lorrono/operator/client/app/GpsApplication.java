/*
 * Sets up the app's shared services at process start and keeps the device's latest location.
 * onCreate publishes the instance in a static field and initialises SPUtil, ShareSDK, the crash
 * manager, the Baidu map SDK and BMapManager. It then starts periodic location and configures the
 * global ImageLoader. Fixes arrive on MyLocationListener, which updates nowLating and radius and
 * persists the position through SPUtil, so readers see the last fix. A history play list is also
 * held here, so screens can hand it over through the setter and getter.
 */
package com.lorrono.operator.client.app;

import android.app.Application;

import cn.sharesdk.framework.ShareSDK;

import com.baidu.lbsapi.BMapManager;
import com.baidu.lbsapi.MKGeneralListener;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.model.LatLng;
import com.lorrono.operator.client.bean.HistoryPlayData;
import com.lorrono.operator.client.utils.SPUtil;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.pgyersdk.crash.PgyCrashManager;

import java.util.ArrayList;

public class GpsApplication extends Application {
    /**
     * Set in onCreate; it is null until the application object is created.
     */
    public static GpsApplication gpsApplication;
    public static boolean isHisrotyTrace = false;

    public int radius;
    /**
     * The setter stores the caller's list reference itself, so the caller's later changes show
     * through the getter.
     */
    ArrayList<HistoryPlayData.DataBean> mList;
    private LatLng nowLating;
    private LocationClient mLocationClient;

    @Override
    public void onCreate() {
        super.onCreate();
        gpsApplication = this;
        // SPUtil.initApp runs before startLocation, whose listener calls SPUtil.put.
        SPUtil.initApp(getApplicationContext());
        ShareSDK.initSDK(this);
        PgyCrashManager.register();
        SDKInitializer.initialize(getApplicationContext());
        //定位
        startLocation();
        //百度地图
        BMapManager bMapManager = new BMapManager(this);
        // The permission callback is left empty, so the result code is ignored.
        bMapManager.init(new MKGeneralListener() {
            @Override
            public void onGetPermissionState(int i) {

            }
        });
        // Create global configuration and initialize ImageLoader with this configuration
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true) //设置下载的图片是否缓存在内存中
                .imageScaleType(ImageScaleType.EXACTLY) //设置图片以如何的编码方式显示
                .cacheOnDisk(true) //设置下载的图片是否缓存在SD卡中
                .build();
        // Uses three loader threads at priority NORM_PRIORITY-2 (5-2=3). LIFO order serves the
        // newest request first. The disk cache is capped at 50*1024*1024 = 52,428,800 bytes or 100
        // files.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
                .threadPoolSize(3).threadPriority(Thread.NORM_PRIORITY-2)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .denyCacheImageMultipleSizesInMemory()
                .memoryCache(new WeakMemoryCache()) //弱引用缓存
                .memoryCacheSize(2*1024*1024)
                .memoryCacheSizePercentage(13)
                .diskCacheSize(50*1024*1024) //50Mb 缓存空间
                .diskCacheFileCount(100) //缓存的文件数量
                .diskCacheFileNameGenerator(new HashCodeFileNameGenerator()) //缓存文件名使用URI的hashCode
                .defaultDisplayImageOptions(defaultOptions)
                .writeDebugLogs()
                .build();//开始构建
        ImageLoader.getInstance().init(config);

    }


    public void setGpsLocationList(ArrayList<HistoryPlayData.DataBean> gpsLocationList) {

        this.mList = gpsLocationList;
    }

    public ArrayList<HistoryPlayData.DataBean> getHistoryPlayDataList() {

        return mList;
    }


    /**
     * Each call creates a new LocationClient and replaces mLocationClient. onCreate calls it once,
     * and stopLocation stops only the client currently held.
     */
    public void startLocation() {
        mLocationClient = new LocationClient(getApplicationContext()); // 声明LocationClient类
        MyLocationListener mMyLocationListener = new MyLocationListener();
        mLocationClient.registerLocationListener(mMyLocationListener); // 注册监听函数
        LocationClientOption option = new LocationClientOption();
        option.setCoorType("bd09ll"); // 设置坐标类型
        option.setScanSpan(2000); // 设置定位模式，小于1秒则一次定位;大于等于1秒则定时定位
        option.setOpenGps(true); // 设置是否使用gps
        option.setAddrType("all");// 返回的定位结果包含地址信息
        option.setProdName("通过GPS定位我当前的位置");// 设置产品线名称
        option.disableCache(true);// 禁止启用缓存定位
        option.setPriority(1); // 设置定位优先级
        mLocationClient.setLocOption(option);
        // From here, fixes arrive asynchronously on MyLocationListener, about every 2000 ms
        // because of the scan span.
        mLocationClient.start();

    }

    /*
     * 实现BDLocationListener接口,BDLocationListener为结果监听接口，异步获取定位结果
     */
    public class MyLocationListener implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // A fix with no city is ignored entirely, so nowLating, radius and the stored position
            // keep their previous values.
            String city = location.getCity();
            if (city != null) {
                double lat = location.getLatitude();
                double lon = location.getLongitude();
                LatLng latLng = new LatLng(lat, lon);
                setNowLating(latLng);
                // The accuracy radius is truncated to an int; for example, 35.8 becomes 35.
                setRadius((int) location.getRadius());
                // Stored as latitude and longitude joined by a comma; for example, 39.9 and 116.4
                // give "39.9,116.4".
                SPUtil.put("position", lat+","+lon);
            }

        }
    }

    /**
     * Null until the first fix with a city arrives.
     */
    public LatLng getNowLating() {
        return nowLating;
    }

    public int getRadius() {
        return radius;
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    public void setNowLating(LatLng nowLating) {
        this.nowLating = nowLating;
    }

    /*
     * 停止定位 */
    public void stopLocation() {
        // Does nothing if no client has been created.
        if (mLocationClient != null) {
            mLocationClient.stop();
        }
    }

}

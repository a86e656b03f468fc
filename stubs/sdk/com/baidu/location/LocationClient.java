// Stand-in for the Baidu location SDK: while started, delivers the fix set in the system property location.fix ("lat,lon,radius", bd09ll; absent = no fix) on the main looper, then every scanSpan ms (a span under 1000 ms means once).
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocationClient {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new CopyOnWriteArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;
    private final Runnable deliver = new Runnable() {
        @Override
        public void run() {
            String setting = System.getProperty("location.fix");
            if (setting != null) {
                String[] parts = setting.split(",");
                BDLocation location = new BDLocation(Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim()),
                        parts.length > 2 ? Float.parseFloat(parts[2].trim()) : 0);
                for (BDLocationListener listener : listeners) {
                    listener.onReceiveLocation(location);
                }
            }
            if (started && option.scanSpan >= 1000) {
                handler.postDelayed(this, option.scanSpan);
            }
        }
    };

    public LocationClient(Context context) {
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void start() {
        if (!started) {
            started = true;
            handler.post(deliver);
        }
    }

    public void stop() {
        started = false;
        handler.removeCallbacks(deliver);
    }
}

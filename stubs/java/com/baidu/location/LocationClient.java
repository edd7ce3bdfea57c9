// Stand-in for the Baidu location SDK: the positioning device. Each start() reports one fix (the
// static field fix, which a run may replace) to the registered listeners on the main thread;
// stop() drops a report not yet delivered.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

    /** The fix the device reports: a GPS fix in Beijing unless a run sets another. */
    public static BDLocation fix = new BDLocation(BDLocation.TypeGpsLocation, 39.915119, 116.403963, 30f,
            "北京市东城区东长安街");

    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private LocationClientOption option;

    private final Runnable report = new Runnable() {
        @Override
        public void run() {
            BDLocation location = fix;
            for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
                listener.onReceiveLocation(location);
            }
        }
    };

    public LocationClient(Context context) {
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public void start() {
        handler.removeCallbacks(report);
        handler.post(report);
    }

    public void stop() {
        handler.removeCallbacks(report);
    }
}

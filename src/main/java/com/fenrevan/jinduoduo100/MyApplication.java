/*
 * Starts the app's shared services when the process launches and keeps the results in static
 * fields that other code reads. onCreate stores this instance and then runs init, which sets up
 * file paths, crash handling and the routing configuration. It then creates the HTTP helper,
 * records the screen size, configures the image loader and prepares the Baidu location client. The
 * image loader is built on the HTTP helper's client, so the helper has to exist first. Each
 * location fix is sent as a local broadcast, and the client is stopped after every fix.
 */
package com.fenrevan.jinduoduo100;

import android.content.Intent;
import android.support.multidex.MultiDexApplication;
import android.support.v4.content.LocalBroadcastManager;
import android.util.DisplayMetrics;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.fenrevan.finaassistant.common.net.OkHttpHelp;
import com.fenrevan.finaassistant.common.net.OkhttpImageDownloader;
import com.fenrevan.finaassistant.entity.ERR;
import com.fenrevan.finaassistant.utils.Configuration;
import com.fenrevan.finaassistant.utils.CrashHandler;
import com.fenrevan.finaassistant.utils.FileUtils;
import com.fenrevan.finaassistant.utils.Preferences;

/**
 * @ClassName MyApplication
 *
 */
public class MyApplication extends MultiDexApplication {

    /**
     * Assigned in onCreate, so getInstance returns null for anything that runs before the
     * Application is created.
     */
    private static MyApplication mInstance;
    public MyLocationListener mMyLocationListener;//百度定位Listener
    public static LocationClient mLocationClient;//百度定位
    private OkHttpHelp okHttp;//okHTTP
    public static boolean isOffLine;
    public static int sWidthPix;//应用实时屏幕宽度值
    public static int sHeightPix;//应用实时屏幕高度值
    CrashHandler crashHandler;//系统异常获取

    /**
     * 获取当前Application
     *
     * @return
     */
    public static MyApplication getInstance() {
        return mInstance;
    }
    /**
     * 获取OKhttp实例
     */
    public OkHttpHelp getOkHttpHelp() {
        // Builds and stores a new helper on every call, replacing the one made in init. The image
        // loader stays configured with the client of the helper made in init.
        okHttp = new OkHttpHelp(getInstance());
        return okHttp;
    }

    /**
     * 销毁okhttp实例
     */
    public void clearOkhttp() {
        // Clears only the stored field; a later getOkHttpHelp call still works because it builds a
        // fresh helper.
        okHttp=null;
    }
    @Override
    public void onCreate() {
        super.onCreate();
        // Stored before init so that getInstance returns this object from this point on.
        mInstance = this;
        init();
    }

    /**
     * 初始化文件路径、请求配置、图片加载及百度定位
     */
    private void init() {

        FileUtils.init(this);
        initConfiguration();
        // Must be created before initImageLoader, which passes this helper's client to the image
        // downloader.
        okHttp = new OkHttpHelp(this);
        // Read once at startup; these static values are not updated anywhere in this class after
        // that.
        DisplayMetrics dm = getResources().getDisplayMetrics();//获取屏幕实时分辨率
        sWidthPix = dm.widthPixels;
        sHeightPix = dm.heightPixels;
        initImageLoader();
        initBaiduLocal();
        ERR.instance();
    }

    private void initConfiguration() {
        crashHandler = CrashHandler.getInstance();
        crashHandler.init(getApplicationContext());

        // Stage 3 and stages 1 and 2 set fixed routing types; only stage 0 reads the saved routing
        // preferences.
        if (Configuration.currentStage == 3) {
            Configuration.setTye(1, 1, 1);
        } else {
            int ConnectType = Preferences.getInt(this, "routing", "ConnectType", 0);
            int MessageType = Preferences.getInt(this, "routing", "MessageType", 0);
            int UploadType = Preferences.getInt(this, "routing", "UploadType", 0);
            if (Configuration.currentStage == 0) {
                // 未保存完整的路由配置时使用默认值
                if (ConnectType == 0 || MessageType == 0 || UploadType == 0) {
                    Configuration.setTye(4, 3, 3);
                } else {
                    Configuration.setTye(ConnectType, MessageType, UploadType);
                }
            } else if (Configuration.currentStage == 1) {
                Configuration.setTye(3, 2, 2);
            } else if (Configuration.currentStage == 2) {
                Configuration.setTye(2, 2, 2);
            }
        }
    }

    /**
     * 初始化百度定位
     */
    private void initBaiduLocal() {
        mLocationClient = new LocationClient(getApplicationContext());
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//设置定位模式为高精度
        option.setCoorType("bd09ll");//设置返回的定位结果坐标系
        // The interval is 1200 ms, but the listener stops the client after its first result, so
        // each start of the client delivers one fix.
        option.setScanSpan(1200);//设置发起定位请求的间隔
        option.setIsNeedAddress(true);//设置需要地址信息
        option.setNeedDeviceDirect(true);//设置需要设备方向结果
        option.setOpenGps(true);//设置使用gps
        mLocationClient.setLocOption(option);
        mMyLocationListener = new MyLocationListener();
        mLocationClient.registerLocationListener(mMyLocationListener);
    }

    /**
     * 图片缓存
     */
    public void initImageLoader() {
        // 创建配置ImageLoader
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this).threadPriority(Thread.NORM_PRIORITY - 2).denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator()).diskCacheSize(50 * 1024 * 1024).diskCacheFileCount(100)
                .tasksProcessingOrder(QueueProcessingType.LIFO).imageDownloader(new OkhttpImageDownloader(this, okHttp.getOkHttp().getOkHttpClient()))
                .build();
        // 完成配置
        ImageLoader.getInstance().init(config);
    }


    public class MyLocationListener implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            // Stopped before the broadcast, so every start of the client sends exactly one
            // location intent.
            mLocationClient.stop();
            int LocType = location.getLocType();
            double Latitude = location.getLatitude();
            double Longitude = location.getLongitude();
            float Radius = location.getRadius();
            String AddrStr = location.getAddrStr();
            // Receivers registered for this action through LocalBroadcastManager read the extras
            // by these key names.
            Intent intent = new Intent("com.fenrevan.finaassistant.action.location");
            intent.putExtra("LocType", LocType);
            intent.putExtra("Latitude", Latitude);
            intent.putExtra("Longitude", Longitude);
            intent.putExtra("Radius", Radius);
            intent.putExtra("AddrStr", AddrStr);
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
        }
    }

}

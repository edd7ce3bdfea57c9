/*
 * Signs the user in automatically in the background and schedules the next run. Each start reads
 * the sign time and weekdays from the intent and starts the shared location client. The first fix
 * after a start sends a reverse-geocode request, whose county code fills the region fields before
 * the sign-in is posted. A successful post uses the server's Date header to set an alarm for the
 * next listed weekday and time; that alarm reaches AlarmReceiver, which starts this service again.
 * Failures one to three set a 30-minute retry alarm, and the fourth posts the sign-in with
 * SignStatus false.
 */
package com.fenrevan.finaassistant.ui.sign.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.IBinder;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.fenrevan.finaassistant.ConstantValues;
import com.fenrevan.finaassistant.common.net.OkHttpHelp;
import com.fenrevan.finaassistant.common.net.body.IFormbody;
import com.fenrevan.finaassistant.common.net.callback.OkStringCallBack;
import com.fenrevan.finaassistant.ui.sign.bean.SignInData;
import com.fenrevan.finaassistant.utils.Preferences;
import com.fenrevan.finaassistant.utils.StringUtil;
import com.fenrevan.jinduoduo100.MyApplication;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *      自动签到服务类
 */
public class AutoSignInService extends Service {
    /**
     * Built once per service instance in onCreate; coordinates and region fields are overwritten
     * before each post.
     */
    private SignInData signInData;
    /**
     * Set on each start and cleared after the first location callback, so only one fix per start
     * leads to a sign-in.
     */
    private boolean isServiceClient;
    /**
     * Milliseconds from server time to the next sign-in; inside calculateSignInSurplusTime, 0 also
     * means no later weekday was found.
     */
    private long countDown;
    /**
     * Time such as 08:30 and comma-separated weekday numbers with 0 for Sunday. They come from the
     * start intent and are put back on every alarm, so each new start gets them again.
     */
    private String autoSignInTime;
    private String autoSignInDay;
    /**
     * Request tags that let okCallback tell the reverse-geocode reply from the sign-in reply.
     */
    private static final String GET_POSITION="AutoSignInService.GET_POSITION";
    private static final String SAVE="AutoSignInService.SAVE";
    private MyLocationListener mMyLocationListener;
    /**
     * Counts failed attempts and is reset to 0 only after a sign-in post succeeds.
     */
    private int failureCount=0;
    public static boolean isSuccess=false;


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The listener is registered on the shared client here and removed in onDestroy, so fixes
        // requested in onStartCommand reach this instance.
        mMyLocationListener = new MyLocationListener();
        MyApplication.mLocationClient.registerLocationListener(mMyLocationListener);
        signInData = new SignInData();
        initSignInData();
    }



    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        isServiceClient = true;
        // With a null intent or no SignTime extra, the time and weekdays from an earlier start are
        // kept.
        if (intent != null && intent.hasExtra("SignTime")) {
            autoSignInTime = intent.getStringExtra("SignTime");
            autoSignInDay = intent.getStringExtra("SignWeekDays");
        }
        MyApplication.mLocationClient.start();
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        MyApplication.mLocationClient.unRegisterLocationListener(mMyLocationListener);
        super.onDestroy();
    }

    public class MyLocationListener implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // The client is stopped at the first result so it sends no further fixes for this
            // start.
            MyApplication.mLocationClient.stop();
            if (isServiceClient) {
                int locType = location.getLocType();
                // 61: GPS, 161: network, 68: offline lookup after network failure
                if(locType==BDLocation.TypeGpsLocation||locType==BDLocation.TypeNetWorkLocation||locType==68){
                    signInData.Longitude = location.getLongitude();
                    signInData.Latitude = location.getLatitude();
                    new OkHttpHelp(AutoSignInService.this).get(ConstantValues.uri.QQ_API(signInData.Latitude + "", signInData.Longitude + ""), GET_POSITION, okCallback);
                }else {
                    // Same counting as onFailure: counts 1 to 3 retry after 30*60*1000 = 1,800,000
                    // ms, count 4 posts a failed sign-in, and higher counts schedule nothing.
                    failureCount++;
                    if (failureCount==4){
                        signInData.SignStatus=false;
                        signIn();
                    }else if (failureCount<4){
                        isSuccess=true;
                        setAlarmTime(getApplicationContext(), 30*60*1000);
                    }else {
                        isSuccess=true;
                    }
                }
                // Cleared on failure too, so later callbacks for this start are ignored.
                isServiceClient = false;
            }
        }
    }
    private OkStringCallBack okCallback=new OkStringCallBack(null){
        @Override
        public void onResponse(Object tag, Response response, String body) {
            if(GET_POSITION.equals(tag)){
                try {
                    JSONObject obj=new JSONObject(body);
                    int statu=obj.getInt("status");
                    // Only status 1 proceeds; any other status or a JSON error counts as a failed attempt.
                    if(statu==1){
                        JSONObject regeocode=obj.getJSONObject("regeocode");
                        JSONObject addressComponent=regeocode.getJSONObject("addressComponent");
                        String adcode=addressComponent.getString("adcode");
                        // The six-digit adcode gives the region ids, for example 110105 gives
                        // province 110000, city 110100 and county 110105.
                        signInData.ProvinceId=adcode.substring(0,2)+"0000";
                        signInData.CityId=adcode.substring(0,4)+"00";
                        signInData.CountyId=adcode;
                        // The address comes from the stored preference Location/Addr, with an
                        // empty string as default, not from the geocode reply.
                        signInData.Address= Preferences.getString(getBaseContext(),"Location","Addr","");
                        signIn();
                    }else {
                        onFailure(tag, null);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    onFailure(tag, null);
                }
            }else if(SAVE.equals(tag)){
                // The server's Date header, not the device clock, is the base for the next
                // schedule.
                String date=response.headers().get("Date");
                calculateSignInSurplusTime(date,autoSignInTime,autoSignInDay);
                isSuccess=true;
                failureCount=0;
                // SignStatus goes back to true, so later posts report success unless four failures
                // happen again.
                signInData.SignStatus=true;
            }
        }

        @Override
        public void onFailure(Object tag, IOException e) {
            // Counts one failed attempt per call, whether it comes from a bad geocode status, a
            // JSON error or the request itself.
            failureCount++;
            if (failureCount==4){
                signInData.SignStatus=false;
                isSuccess=true;
                signIn();
            }else if (failureCount<4){
                isSuccess=true;
                setAlarmTime(getApplicationContext(), 30*60*1000);
            }else {
                isSuccess=true;
            }
        }
    };


    protected void calculateSignInSurplusTime(String nowDate, String autoSignInTime, String autoSignInDay) {
        isServiceClient = false;
        countDown = 0;
        SimpleDateFormat nowDateFormat = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        // The weekday name is formatted with Locale.CHINA and matched below to 0 (周日) up to 6
        // (周六); a name that matches nothing leaves -1.
        SimpleDateFormat dayDateFormat = new SimpleDateFormat("EEE", Locale.CHINA);
        try {
            // The format parses in GMT, giving the true current instant.
            nowDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
            Date nowCalDate = nowDateFormat.parse(nowDate);
            long nowTimer = nowCalDate.getTime();
            // Today's local date followed by e.g. "08:30", parsed in the device default zone,
            // gives today's sign time in local time.
            SimpleDateFormat signDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
            Date nowCaleDate=signDateFormat.parse(signDateFormat.format(nowCalDate).substring(0,11)+autoSignInTime);
            long signTimer=nowCaleDate.getTime();
            String day = dayDateFormat.format(nowCalDate);
            int nowWeekDay = -1;
            if ("周日".equals(day)) {
                nowWeekDay = 0;
            } else if ("周一".equals(day)) {
                nowWeekDay = 1;
            } else if ("周二".equals(day)) {
                nowWeekDay = 2;
            } else if ("周三".equals(day)) {
                nowWeekDay = 3;
            } else if ("周四".equals(day)) {
                nowWeekDay = 4;
            } else if ("周五".equals(day)) {
                nowWeekDay = 5;
            } else if ("周六".equals(day)) {
                nowWeekDay = 6;
            }
            // An empty weekday list sets no alarm, so auto sign-in stops until the service is
            // started again with a schedule.
            if (!StringUtil.isEmpty(autoSignInDay)) {
                String[] signInWeekDays = autoSignInDay.split(",");
                // Example for 08:30 on days 1,3,5: on a Wednesday (3) at 07:00 the wait is 90
                // minutes; at 09:00 the loop picks 5 and waits 2 days minus 30 minutes. The int
                // day product stays within range for up to 7 days (604,800,000 ms).
                if (autoSignInDay.contains("" + nowWeekDay) && nowTimer <= signTimer) {
                    countDown = signTimer - nowTimer;
                } else {
                    // The first listed day greater than today wins, so the list must be in
                    // ascending order for this to be the nearest day.
                    for (String signInWeekDay : signInWeekDays) {
                        if (Integer.parseInt(signInWeekDay) > nowWeekDay) {
                            countDown = (Integer.parseInt(signInWeekDay) - nowWeekDay) * 24 * 60 * 60 * 1000 + signTimer - nowTimer;
                            break;
                        }
                    }
                    // No listed day is later this week, so the first listed day of next week is
                    // used: on Friday (5) at 09:00 with days 1,3 the wait is (1+7-5) = 3 days
                    // minus 30 minutes.
                    if (countDown == 0) {
                        countDown = (Integer.parseInt(signInWeekDays[0]) + 7 - nowWeekDay) * 24 * 60 * 60 * 1000 + signTimer - nowTimer;
                    }
                }
                setAlarmTime(getApplicationContext(), countDown);
            }
        } catch (ParseException e) {
            // A date that cannot be parsed also leaves no alarm set.
            e.printStackTrace();
        }
    }

    /**
     * 初始化签到请求的字段
     */
    private void initSignInData() {
        // Fills the device and app fields once per service instance; getDeviceId requires the
        // phone-state permission.
        TelephonyManager mTm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        signInData.IMEIorUUID = mTm.getDeviceId();
        signInData.AppName = "financeAssistant";
        signInData.PhoneOS = "Android";
        signInData.OSVersion = Build.VERSION.RELEASE;
        signInData.DeviceType = Build.MODEL;
        signInData.BeVisitorName = null;
        signInData.UserType = 4;
        signInData.SignType = 1;
        signInData.IsAutoSign = true;
        signInData.SignStatus=true;
        try {
            // If the package is not found, AppVersion stays null.
            signInData.AppVersion = getPackageManager().getPackageInfo("com.fenrevan.finaassistant", 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * 签到
     */
    private void signIn() {
        // Sends every request field as form data; the reply arrives in okCallback under SAVE,
        // where the next alarm is computed.
        IFormbody.Builder build = new IFormbody.Builder();
        build.add("UserType", signInData.UserType);
        build.add("SignType", signInData.SignType);
        build.add("IsAutoSign", signInData.IsAutoSign);
        build.add("Longitude", signInData.Longitude);
        build.add("Latitude", signInData.Latitude);
        build.add("ProvinceId", signInData.ProvinceId);
        build.add("CityId", signInData.CityId);
        build.add("CountyId", signInData.CountyId);
        build.add("Address", signInData.Address);
        build.add("AppName", signInData.AppName);
        build.add("AppVersion", signInData.AppVersion);
        build.add("IMEIorUUID", signInData.IMEIorUUID);
        build.add("DeviceType", signInData.DeviceType);
        build.add("PhoneOS", signInData.PhoneOS);
        build.add("OSVersion", signInData.OSVersion);
        build.add("BeVisitorName", signInData.BeVisitorName);
        build.add("SignStatus",signInData.SignStatus);
        new OkHttpHelp(this).post(ConstantValues.uri.SignIn, build.build(), SAVE, okCallback);
    }

    /**
     * 获取系统当前时间
     * @return
     */
    private String getTime() {
        // Formats the device clock in its default zone as yyyy-MM-dd HH:mm:ss.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date curDate = new Date(System.currentTimeMillis());
        String str = formatter.format(curDate);
        return str;
    }

    /**
     * 时间转化为 时分秒
     * @param countDown
     * @return
     */
    private String analysisTime(long countDown) {
        // 3,725,000 ms gives h = 1, m = 62 - 60 = 2 and s = 3725 - 3600 - 120 = 5, which prints as
        // 01:02:05; hours of 10 or more are not padded.
        long h = countDown / 60 / 60 / 1000;
        long m = countDown / 60 / 1000 - 60 * h;
        long s = (countDown / 1000) - 60 * 60 * h - 60 * m;
        if (h <= 9) {
            return "0" + h + ":" + (m <= 9 ? "0" + m : m) + ":" + (s <= 9 ? "0" + s : s);
        }
        return h + ":" + (m <= 9 ? "0" + m : m) + ":" + (s <= 9 ? "0" + s : s);
    }



    /**
     * 设置闹钟
     *
     * @param context
     */
    private void setAlarmTime(Context context, long timeInMillis) {
        Log.i("111","闹钟启动了");
        AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
        Intent intent = new Intent(context, AlarmReceiver.class);
        // The action must match the one AlarmReceiver checks, or the broadcast is ignored.
        intent.setAction("a.b.c");
        intent.putExtra("SignTime", autoSignInTime).putExtra("SignWeekDays", autoSignInDay);
        // Request code 0 with FLAG_CANCEL_CURRENT cancels the earlier pending intent, so only the
        // latest retry or schedule stays armed.
        PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // RTC_WAKEUP wakes the device at a wall-clock time, which is the device time plus the
        // offset, even when the offset was computed from server time.
        am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + timeInMillis, sender);
    }
}

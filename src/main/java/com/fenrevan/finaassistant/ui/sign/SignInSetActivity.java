/*
 * Loads the user's auto sign-in settings from the server, shows the time and weekdays, and lets
 * the user turn auto sign-in on or off; the switch image's selected state is the on/off flag. Time
 * and days are picked in CirculationPeriodActivity, and the result comes back through
 * onActivityResult. Each toggle POSTs the settings. On success, the server's Date header feeds
 * calculateSignInSurplusTime, which computes the delay to the next sign-in and sets a one-shot
 * wake-up alarm to AlarmReceiver. signInSetResult carries the settings across all these callbacks.
 * am and sender are cached so the alarm can be cancelled later.
 */
package com.fenrevan.finaassistant.ui.sign;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenrevan.finaassistant.ConstantValues;
import com.fenrevan.finaassistant.base.BaseActivity;
import com.fenrevan.finaassistant.common.net.body.IFormbody;
import com.fenrevan.finaassistant.common.net.callback.OkStringCallBack;
import com.fenrevan.finaassistant.ui.contact.CirculationPeriodActivity;
import com.fenrevan.finaassistant.ui.sign.bean.SignInSetInfo;
import com.fenrevan.finaassistant.ui.sign.bean.SignInSetResult;
import com.fenrevan.finaassistant.ui.sign.service.AlarmReceiver;
import com.fenrevan.finaassistant.ui.sign.service.AutoSignInService;
import com.fenrevan.finaassistant.utils.DensityUtil;
import com.fenrevan.finaassistant.utils.GsonUtils;
import com.fenrevan.finaassistant.utils.PromptManager;
import com.fenrevan.finaassistant.utils.StringUtil;
import com.fenrevan.jinduoduo100.R;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import okhttp3.Response;

public class SignInSetActivity extends BaseActivity implements View.OnClickListener {

    private ImageView mTopBack;
    private TextView mTopTitle;
    private ImageView mIvSwitch;
    private View mRlSignInHistory;
    private View mLoading;
    private View mEmpty;
    private View mRefresh;
    private TextView mTvSignInTime;
    private TextView mTvSignInDay;
    private View mIvSignInIcon;
    private RelativeLayout mTop;
    /**
     * Stays true until the server returns saved settings or the picker first returns OK; while
     * true, turning the switch on opens the picker instead of saving.
     */
    private boolean isFirstSignInSet = true;
    private static final int CIRCULATION_PERIOD = 11;
    /**
     * Null until the GET response reaches setData, which assigns it in both branches; the click
     * handlers dereference it.
     */
    private SignInSetResult signInSetResult;
    /**
     * Request tags, used by onDestroy to cancel outstanding calls.
     */
    private static final String GET = "SignInSetActivity.GET";
    private static final String ZERO = "SignInSetActivity.ZERO";
    private Intent service;
    /**
     * Cached so the alarm set in setAlarmTime can be cancelled when the user turns the switch off
     * or a save fails.
     */
    private AlarmManager am;
    private PendingIntent sender;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView must run before initData and initListener, because both write to the views it
        // looks up.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_sign_in_set);
        initView();
        initData();
        initListener();
    }

    private void initView() {
        mTopBack = (ImageView) findViewById(R.id.top_back);
        mTopTitle = (TextView) findViewById(R.id.top_title);
        mIvSwitch = (ImageView) findViewById(R.id.iv_switch);
        mLoading = findViewById(R.id.view_loading);
        mEmpty = findViewById(R.id.layout_prompt_empty2);
        mRefresh = findViewById(R.id.tv_prompt_empty_refresh);
        mRlSignInHistory = findViewById(R.id.rl_sign_in_history);
        mTvSignInTime = (TextView) findViewById(R.id.tv_sign_in_time);
        mTvSignInDay = (TextView) findViewById(R.id.tv_sign_in_day);
        mIvSignInIcon = findViewById(R.id.iv_sign_in_icon);
        mTop = (RelativeLayout) findViewById(R.id.top_bar);
    }

    private void initData() {
        mTopTitle.setText("签到设置");
        mTopBack.setImageResource(R.drawable.icon_bg_back_blue);
        mTopBack.setPadding(DensityUtil.dip2px(this, 10), DensityUtil.dip2px(this, 9),
                DensityUtil.dip2px(this, 10), DensityUtil.dip2px(this, 11));
        // The screen's content is filled only when this request answers through okCallback.
        getSignInSet();
    }

    private void getSignInSet() {
        okHttp.get(ConstantValues.uri.SignInSet, GET, okCallback);
    }

    /**
     * Shared GET callback; a failure shows the empty prompt, whose refresh view calls getSignInSet
     * again.
     */
    private OkStringCallBack okCallback = new OkStringCallBack(this) {
        @Override
        public void onResponse(Object tag, Response response, String result) {
            mLoading.setVisibility(View.GONE);
            mEmpty.setVisibility(View.GONE);
            SignInSetInfo info = GsonUtils.jsonToBean(result, SignInSetInfo.class);
            setData(info);
        }

        @Override
        public void onFailure(Object tag, IOException e) {
            mLoading.setVisibility(View.GONE);
            mEmpty.setVisibility(View.VISIBLE);
        }
    };

    private void setData(SignInSetInfo info) {
        // A null Result means nothing is saved yet: the history row is hidden and a blank settings
        // object is created for later clicks to fill.
        if (info.Result != null) {
            isFirstSignInSet = false;
            signInSetResult = info.Result;
            mTvSignInTime.setText(signInSetResult.SignTime);
            // SignWeekDays is a comma list of day indices, where 0 is Sunday and 6 is Saturday,
            // matching the weeks array in convertSignInDay.
            if (StringUtil.isNotEmpty(signInSetResult.SignWeekDays)) {
                convertSignInDay(signInSetResult.SignWeekDays.split(","));
            }
            if (!signInSetResult.IsAutoSign) {
                closeSignIn();
            } else {
                mIvSwitch.setSelected(true);
            }
        } else {
            mRlSignInHistory.setVisibility(View.GONE);
            signInSetResult = new SignInSetResult();
        }
    }

    private void initListener() {
        mTopBack.setOnClickListener(this);
        mIvSwitch.setOnClickListener(this);
        mRlSignInHistory.setOnClickListener(this);
        mRefresh.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_back:
                finish();
                break;
            case R.id.iv_switch:
                // Blocks repeated taps while a save is in flight; both save callbacks, and a
                // cancelled first-time picker, re-enable it.
                mIvSwitch.setEnabled(false);
                if (mIvSwitch.isSelected()) {
                    if (am == null)
                        am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                    // FLAG_NO_CREATE only looks up the PendingIntent that setAlarmTime made (same
                    // receiver, action and request code 0; extras do not affect matching). It
                    // yields null when no alarm was set, so nothing is cancelled then.
                    if (sender == null)
                        sender = PendingIntent.getBroadcast(this, 0, new Intent(this, AlarmReceiver.class).setAction("a.b.c"), PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
                    if (am != null && sender != null)
                        am.cancel(sender);

                    // The state is turned off before the POST; onFailure turns it back on if the
                    // save fails.
                    signInSetResult.IsAutoSign = false;
                    closeSignIn();
                    saveSignInSet();
                } else {
                    startSignIn();
                }
                break;
            case R.id.rl_sign_in_history:
                Intent intent = new Intent(this, CirculationPeriodActivity.class);
                intent.putExtra("isFirstSignInSet", isFirstSignInSet);
                // Hands the current settings to the picker so it can preset them.
                intent.putExtra("SignTime", signInSetResult.SignTime);
                intent.putExtra("SignWeekDays", signInSetResult.SignWeekDays);
                startActivityForResult(intent, CIRCULATION_PERIOD);
                overridePendingTransition(R.anim.enter_bottom, R.anim.empty);
                break;
            case R.id.tv_prompt_empty_refresh:
                getSignInSet();
                break;
        }
    }

    private void startSignIn() {
        // First time: the switch is shown selected before the picker opens. onActivityResult
        // clears it on cancel. On OK it clears isFirstSignInSet and calls this method again, which
        // then takes the saving branch below.
        if (isFirstSignInSet) {
            mIvSwitch.setSelected(true);
            Intent intent = new Intent(this, CirculationPeriodActivity.class);
            intent.putExtra("isFirstSignInSet", isFirstSignInSet);
            startActivityForResult(intent, CIRCULATION_PERIOD);
            overridePendingTransition(R.anim.enter_bottom, R.anim.empty);
        } else {
            signInSetResult.IsAutoSign = true;
            mIvSwitch.setSelected(true);
            mRlSignInHistory.setEnabled(true);
            // Dark text marks the enabled state; closeSignIn greys the same views with #dbdbdb.
            mTvSignInTime.setTextColor(Color.parseColor("#222222"));
            mTvSignInDay.setTextColor(Color.parseColor("#959595"));
            mIvSignInIcon.setVisibility(View.VISIBLE);
            saveSignInSet();
        }
    }

    private void closeSignIn() {
        mIvSwitch.setSelected(false);
        mRlSignInHistory.setEnabled(false);
        mTvSignInTime.setTextColor(Color.parseColor("#dbdbdb"));
        mTvSignInDay.setTextColor(Color.parseColor("#dbdbdb"));
        mIvSignInIcon.setVisibility(View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancel undoes the selection startSignIn made before opening the picker for the first
        // time.
        if (resultCode == RESULT_CANCELED && isFirstSignInSet) {
            mIvSwitch.setSelected(false);
            mIvSwitch.setEnabled(true);
        }
        // data is read unguarded, and SignWeekDays must be non-null for the split below.
        if (requestCode == CIRCULATION_PERIOD && resultCode == RESULT_OK) {
            // The picker returns SignTime, SignWeekDays and NowDate, which is the current time as
            // an HTTP date string.
            signInSetResult.SignTime = data.getStringExtra("SignTime");
            signInSetResult.SignWeekDays = data.getStringExtra("SignWeekDays");
            final String NowDate = data.getStringExtra("NowDate");
            // Runs on the main thread 200 ms later and reads the settings fields at that moment.
            // On the first-time path, the save below also schedules an alarm. Because setAlarmTime
            // uses FLAG_CANCEL_CURRENT, the later call replaces the earlier one.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    calculateSignInSurplusTime(NowDate, signInSetResult.SignTime, signInSetResult.SignWeekDays);
                }
            }, 200);
            mTvSignInTime.setText(signInSetResult.SignTime);
            convertSignInDay(signInSetResult.SignWeekDays.split(","));
            if (isFirstSignInSet) {
                mRlSignInHistory.setVisibility(View.VISIBLE);
                signInSetResult.IsAutoSign = true;
                signInSetResult.UserType = 4;
                isFirstSignInSet = false;
                startSignIn();
            }
        }
    }

    /**
     * Each entry is parsed as an index into weeks, so a non-numeric or out-of-range entry throws.
     * For example, "1,2,3,4,5" joins to the five weekday names separated by two spaces; with the
     * spaces removed it equals the first literal, so "工作日" is shown. All seven days in order 0..6
     * give "每天". Any other list, such as "0,6", is shown with every "每" removed, e.g. "周日  周六".
     * The literals match only in ascending order, so "5,1,2,3,4" falls to the last branch.
     */
    private void convertSignInDay(String[] days) {
        String[] weeks = new String[]{"每周日", "每周一", "每周二", "每周三", "每周四", "每周五", "每周六"};
        String dayText = "";
        for (int i = 0; i < days.length; i++) {
            if (i != 0)
                dayText += "  ";
            dayText += weeks[Integer.parseInt(days[i])];
        }
        if ("每周一每周二每周三每周四每周五".equals(dayText.replaceAll("  ", ""))) {
            mTvSignInDay.setText("工作日");
        } else if ("每周日每周一每周二每周三每周四每周五每周六".equals(dayText.replaceAll("  ", "")))
            mTvSignInDay.setText("每天");
        else {
            mTvSignInDay.setText(dayText.replaceAll("每", ""));
        }
    }

    /**
     * Sends all four settings fields under tag ZERO, with a fresh callback for each call.
     */
    private void saveSignInSet() {
        IFormbody.Builder builder = new IFormbody.Builder();
        builder.add("UserType", signInSetResult.UserType);
        builder.add("IsAutoSign", signInSetResult.IsAutoSign);
        builder.add("SignTime", signInSetResult.SignTime);
        builder.add("SignWeekDays", signInSetResult.SignWeekDays);

        okHttp.post(ConstantValues.uri.SignInSet, builder.build(), ZERO, new OkStringCallBack(this) {
            @Override
            public void onResponse(Object tag, Response response, String result) {
                // The server's Date header is used as "now", so the schedule does not depend on
                // the device clock.
                String nowdate = response.headers().get("Date");
                // Selected means this save turned auto sign-in on; otherwise the save turned it
                // off and AutoSignInService is stopped.
                if (mIvSwitch.isSelected()) {
                    calculateSignInSurplusTime(nowdate, signInSetResult.SignTime, signInSetResult.SignWeekDays);
                } else {
                    stopService(new Intent(SignInSetActivity.this, AutoSignInService.class));
                }
                mIvSwitch.setEnabled(true);
            }

            @Override
            public void onFailure(Object tag, IOException e) {
                // Reverts the attempted change. If the save tried to turn it on, any alarm is
                // cancelled and the off look is restored. If it tried to turn it off (onClick
                // already cancelled the alarm), the on state is restored and the alarm is
                // rescheduled from the device clock, formatted as an HTTP date.
                if (mIvSwitch.isSelected()) {
                    if (am != null && sender != null)
                        am.cancel(sender);
                    signInSetResult.IsAutoSign = false;
                    closeSignIn();
                } else {
                    signInSetResult.IsAutoSign = true;
                    mIvSwitch.setSelected(true);
                    mRlSignInHistory.setEnabled(true);
                    mTvSignInTime.setTextColor(Color.parseColor("#222222"));
                    mTvSignInDay.setTextColor(Color.parseColor("#959595"));
                    mIvSignInIcon.setVisibility(View.VISIBLE);
                    calculateSignInSurplusTime(gmtDateFormat().format(new Date()), signInSetResult.SignTime, signInSetResult.SignWeekDays);
                }
                PromptManager.showToast(SignInSetActivity.this, "设置自动签到失败，请检查您的网络");
                mIvSwitch.setEnabled(true);
            }
        });
    }

    /**
     * Scans at most 100 running services and reports whether any component name contains
     * "AutoSignInService".
     */
    public boolean getServiceProcess(Context context) {
        boolean flag = false;
        ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> mServiceList = mActivityManager.getRunningServices(100);

        ActivityManager.RunningServiceInfo info1 = mServiceList.isEmpty() ? null : mServiceList.get(0);

        for (ActivityManager.RunningServiceInfo info : mServiceList) {
            String serviceName = info.service.toString();
            if (serviceName.contains("AutoSignInService")) {
                flag = true;
                break;
            }
        }
        return flag;
    }

    /**
     * Builds the HTTP Date header format (US locale, GMT). A new instance is made per call because
     * SimpleDateFormat holds mutable state.
     */
    private static SimpleDateFormat gmtDateFormat() {
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format;
    }

    private void setAlarmTime(Context context, long countdown) {
        Log.i("111", "闹钟启动了");
        am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.setAction("a.b.c");
        intent.putExtra("SignTime", signInSetResult.SignTime).putExtra("SignWeekDays", signInSetResult.SignWeekDays);
        // FLAG_CANCEL_CURRENT cancels the previous matching PendingIntent, so only the newest
        // alarm stays scheduled; the extras pass the settings to AlarmReceiver.
        sender = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + countdown, sender);
    }

    /***
     * 计算自动签到剩余时间
     *
     * @param nowDate        当前时间
     * @param autoSignInTime 自动签到的时间点
     * @param autoSignInDay  自动签到的时间段
     */
    protected void calculateSignInSurplusTime(String nowDate, String autoSignInTime, String autoSignInDay) {
        // Delay in milliseconds until the next sign-in; 0 also serves as the "not found yet"
        // marker below.
        long countDown = 0;
        SimpleDateFormat dateFormat = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        SimpleDateFormat dateFormat2 = new SimpleDateFormat("EEE", Locale.CHINA);
        try {
            // nowDate is an HTTP Date header such as "Tue, 15 Nov 1994 08:12:31 GMT". It is first
            // rendered in the device time zone, then cutting two characters before the first colon
            // keeps the local date, such as "Tue, 15 Nov 1994 ", and appending SignTime "09:30"
            // gives "Tue, 15 Nov 1994 09:30:00 GMT".
            String localDate = dateFormat.format(gmtDateFormat().parse(nowDate));
            // dateFormat still uses the default time zone here, and 'GMT' is only a quoted
            // literal. So signTimer is the sign time on today's local date, as an instant.
            Date signTime = dateFormat.parse(localDate.substring(0, localDate.indexOf(":") - 2) + autoSignInTime + ":00 GMT");
            long signTimer = signTime.getTime();
            // Only now is the format switched to GMT, so that nowDate parses to the true current
            // instant.
            dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
            Date now = dateFormat.parse(nowDate);
            long nowTimer = now.getTime();
            int nowWeekDay = -1;
            // The weekday is formatted in Chinese (as the names below) and the default time zone.
            String weekName = dateFormat2.format(dateFormat.parse(nowDate));
            if (weekName.equals("周日")) {
                nowWeekDay = 0;
            } else if (weekName.equals("周一")) {
                nowWeekDay = 1;
            } else if (weekName.equals("周二")) {
                nowWeekDay = 2;
            } else if (weekName.equals("周三")) {
                nowWeekDay = 3;
            } else if (weekName.equals("周四")) {
                nowWeekDay = 4;
            } else if (weekName.equals("周五")) {
                nowWeekDay = 5;
            } else if (weekName.equals("周六")) {
                nowWeekDay = 6;
            }

            // An empty day list schedules no alarm at all.
            if (!StringUtil.isEmpty(autoSignInDay)) {
                String[] signInWeekDays = autoSignInDay.split(",");

                // A plain substring test on the raw list. Example: Tuesday (2) at 08:00, time
                // 09:30, days "1,2" gives 1.5 h, i.e. 5,400,000 ms.
                if (autoSignInDay.contains(nowWeekDay + "") && nowTimer <= signTimer) {
                    countDown = signTimer - nowTimer;
                } else {
                    // Takes the first listed day after today, assuming the list is ascending.
                    // Example: Tuesday 10:00, days "1,3,5", time 09:30 picks day 3: signTimer + 1
                    // day − now = 23.5 h.
                    for (String day : signInWeekDays) {
                        if (Integer.parseInt(day) > nowWeekDay) {
                            countDown = signTimer + ((Integer.parseInt(day) - nowWeekDay) * 24 * 3600 * 1000) - nowTimer;
                            break;
                        }
                    }
                    // No later day this week, so it wraps to the first listed day next week.
                    // Example: Saturday (6) 10:00, days "1,3" gives signTimer + (1 + 7 − 6) days −
                    // now = 47.5 h. The largest factor, 13 days in ms, is 1,123,200,000, which
                    // still fits in an int.
                    if (countDown == 0) {
                        countDown = signTimer + ((Integer.parseInt(signInWeekDays[0]) + 7 - nowWeekDay) * 24 * 3600 * 1000) - nowTimer;
                    }
                }
                setAlarmTime(this, countDown);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // Cancels any outstanding GET and save requests by tag before the activity goes away.
        okHttp.cancelTag(GET);
        okHttp.cancelTag(ZERO);
        super.onDestroy();
    }
}

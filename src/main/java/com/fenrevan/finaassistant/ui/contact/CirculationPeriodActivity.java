/*
 * Lets the user pick a time of day and weekdays for automatic sign-in, posts them, and returns
 * them to the caller as the activity result. The picker starts at the current clock time on a
 * first setup, or at the "SignTime" extra otherwise. The day rows come from a
 * CirculationPeriodAdapter built from the "SignWeekDays" extra. Saving reads each adapter row's
 * selection state, joins the selected indices into a list such as "1,3,5", and posts it with a
 * zero-padded time. On success, the time, the days and the response's Date header are put into the
 * result intent. Cancel returns RESULT_CANCELED with a slide-down exit animation.
 */
package com.fenrevan.finaassistant.ui.contact;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.fenrevan.finaassistant.ConstantValues;
import com.fenrevan.finaassistant.base.BaseActivity;
import com.fenrevan.finaassistant.common.net.body.IFormbody;
import com.fenrevan.finaassistant.common.net.callback.OkStringCallBack;
import com.fenrevan.finaassistant.utils.PromptManager;
import com.fenrevan.finaassistant.utils.StringUtil;
import com.fenrevan.jinduoduo100.R;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import okhttp3.Response;

/**
 * 签到设置--循环周期
 */
public class CirculationPeriodActivity extends BaseActivity implements View.OnClickListener {

    private static final String GET = "CirculationPeriodActivity.Get";
    private TextView mTopCancel;
    private TextView mTopTitle;
    private ImageView mTopBack;
    private TextView  mSave;

    private TimePicker mTpTime;
    private ListView mLvWeek;
    private String[] weeks ={"每周日","每周一","每周二","每周三","每周四","每周五","每周六",};
    /**
     * Kept as fields because saveSet fills hour and minute, and save fills week, before the
     * asynchronous response callback reads them back.
     */
    private String hour;
    private String minute;
    private String week;
    private CirculationPeriodAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_circulation_period);
        initView();
        initData();
        initListener();
    }

    private void initView() {
        mTopCancel = findViewById(R.id.tv_toolbar_left);
        mTopTitle = findViewById(R.id.top_title);
        mTopBack = findViewById(R.id.top_back);
        mSave = findViewById(R.id.tv_top_right);
        mTpTime = findViewById(R.id.tp_time);
        mLvWeek = findViewById(R.id.lv_week);
    }

    private void initData() {
        Intent intent = getIntent();
        // The default is true, so without this extra the picker starts at the current time and
        // "SignTime" is not read.
        boolean isFirstSignInSet = intent.getBooleanExtra("isFirstSignInSet", true);
        String signWeekDays = intent.getStringExtra("SignWeekDays");

        mTopTitle.setText("循环周期");
        mTopCancel.setText("取消");
        mSave.setText("保存");
        mSave.setVisibility(View.VISIBLE);
        mTopCancel.setVisibility(View.VISIBLE);
        mTopBack.setVisibility(View.GONE);
        mTpTime.setIs24HourView(true);

        String[] split;
        if (isFirstSignInSet) {
            // Formatting 08:05 gives "08-05", which splits into "08" and "05" and parses to 8 and
            // 5. The other branch expects "SignTime" in a form like "07:30".
            SimpleDateFormat sdr=new SimpleDateFormat("HH-mm");
            String times=sdr.format(new Date(System.currentTimeMillis()));
            split = times.split("-");
        } else {
            split = intent.getStringExtra("SignTime").split(":");
        }
        mTpTime.setCurrentHour(Integer.parseInt(split[0]));
        mTpTime.setCurrentMinute(Integer.parseInt(split[1]));
        adapter = new CirculationPeriodAdapter(this, signWeekDays);
        mLvWeek.setAdapter(adapter);
    }

    private void initListener() {
        mSave.setOnClickListener(this);
        mTopCancel.setOnClickListener(this);
        mLvWeek.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row view passed here is the instance the adapter keeps for that position.
                // Toggling it is the state that save reads back later.
                ImageView week = view.findViewById(R.id.iv_week);
                if (week.isSelected()) {
                    week.setSelected(false);
                } else {
                    week.setSelected(true);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.tv_toolbar_left:
                // Cancel returns the intent this activity was started with, unchanged.
                Intent intent2 = getIntent();
                setResult(RESULT_CANCELED,intent2);
                finish();
                overridePendingTransition(R.anim.empty, R.anim.exit_bottom);
                break;
            case R.id.tv_top_right:
                save();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent intent = getIntent();
        setResult(RESULT_CANCELED, intent);
        overridePendingTransition(R.anim.empty, R.anim.exit_bottom);
    }

    private void save() {
        // Reset so that a second save after a failure does not append to the days joined the first
        // time.
        week = "";
        // The row index i is the day number; the adapter keeps all seven rows, laid out or not.
        for (int i = 0; i < adapter.getCount(); i++) {
            // The adapter returns its stored row for each index, so this reads the toggled state
            // even for rows scrolled off screen.
            View itemView = adapter.getView(i, null, mLvWeek);
            ImageView selImg =itemView.findViewById(R.id.iv_week);
            if (selImg.isSelected()) {
                // With the Monday and Wednesday rows selected, this builds "1,3,".
                week += ""+i+",";
            }
        }
        if (StringUtil.isNotEmpty(week)) {
            // Drops the trailing comma, so "1,3," becomes "1,3".
            week = week.subSequence(0, week.length() - 1) + "";
            saveSet();
        } else {
            // With no day selected, a toast is shown and nothing is sent.
            PromptManager.showToast(this,"未选择日期，不能保存");
        }
    }

    private void saveSet() {

        IFormbody.Builder build = new IFormbody.Builder();
        build.add("UserType", 4);
        build.add("IsAutoSign", true);
        // Pads single digits to two places: hour 7 gives "07", while 9 gives "09" and 12 gives
        // "12". The minute follows the same rule.
        hour = mTpTime.getCurrentHour() > 9 ? mTpTime.getCurrentHour()+"" : "0"+mTpTime.getCurrentHour();
        minute = mTpTime.getCurrentMinute() > 9 ? mTpTime.getCurrentMinute()+"" : "0"+mTpTime.getCurrentMinute();
        build.add("SignTime",hour+":"+minute);
        build.add("SignWeekDays",week);
        okHttp.post(ConstantValues.uri.SignInSet, build.build(), GET, new OkStringCallBack(this) {
            @Override
            public void onResponse(Object tag, Response response, String t) {
                Intent intent = getIntent();
                // Passes the server's Date response header back to the caller as "NowDate",
                // together with the values that were just saved.
                intent.putExtra("NowDate",response.headers().get("Date"));
                intent.putExtra("SignTime", hour + ":" + minute);
                intent.putExtra("SignWeekDays" , week);
                setResult(RESULT_OK, intent);


                finish();
            }

            @Override
            public void onFailure(Object tag, IOException e) {
                // On failure the screen stays open with its selections, so the user can save
                // again.
                PromptManager.showToast(CirculationPeriodActivity.this,R.string.fail_message);
            }
        });
    }


    /**
     * 取消网络请求
     */
    @Override
    protected void onDestroy() {
        okHttp.cancelTag(GET);
        super.onDestroy();
    }



}

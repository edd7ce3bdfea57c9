/*
 * Welcome screen shown in one of three layouts chosen by the SHOW_TYPE extra, with TAG_BAI as the
 * default. The look button routes by that tag to the novice reading, login or QR-code share
 * registration screen. The close icon and the back key just finish, with no animation. Each exit
 * path calls changeBai, which writes the first_in flag keyed by the current version name, but only
 * for TAG_BAI.
 */
package com.ui.visual.home.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrevan.finaassistant.activity.LoginActivity;
import com.fenrevan.finaassistant.activity.RegisterNewActivity;
import com.fenrevan.finaassistant.base.BaseActivity;
import com.fenrevan.finaassistant.utils.Preferences;
import com.fenrevan.jinduoduo100.R;

/**
 * 项目简介:  欢迎来到去可分享界面
 */

public class IamXiaoBaiActivity extends BaseActivity{

    public static final int TAG_BAI = 1;
    public static final int TAG_COME = 2;
    public static final int TAG_INVITE = 3;
    private TextView mLook;
    private ImageView mCancle;
    /**
     * Set once in onCreate from the intent and read by every later branch.
     */
    private int currentTag = TAG_BAI;
    private TextView mRegister;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        currentTag = getIntent().getIntExtra("ActivityTransmitKey.SHOW_TYPE", TAG_BAI);
        if(currentTag ==TAG_COME){
            //你来啦
            setContentView(R.layout.ac_you_come);
            }else if( currentTag==TAG_BAI){ //我是小白
            setContentView(R.layout.ac_iam_xiaobai);
            }else if(currentTag ==TAG_INVITE){
            //邀请
            setContentView(R.layout.ac_iam_invite);
        }
        initView();
        initData();
        initListener();
    }

    private void initView() {
        mLook = (TextView)findViewById(R.id.look_tv);
        mCancle = (ImageView)findViewById(R.id.cancle);
        // The register view is looked up only for TAG_COME, and only then given a listener.
        if(currentTag ==TAG_COME)
        mRegister =(TextView)findViewById(R.id.xiaobai_tv_register);
    }

    private void initData() {

    }

    private void initListener() {
        mLook.setOnClickListener(this);
        mCancle.setOnClickListener(this);
        if(currentTag ==TAG_COME)
        mRegister.setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        // The flag is saved before finishing, and overridePendingTransition(0,0) after finish
        // turns off the close animation.
        changeBai();
        finish();
        overridePendingTransition(0,0);
    }

    private void changeBai(){
        // Only the TAG_BAI screen writes the flag, stored as true under "first_in" together with
        // the installed versionName.
        if(currentTag ==TAG_BAI){
            PackageManager manager= getPackageManager();
            try {
                PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
                String version = info.versionName;
                Preferences.putBoolean(this, "first_in", version,true);
            } catch (PackageManager.NameNotFoundException e) {
                // A NameNotFoundException is only logged, and no flag is written.
                e.printStackTrace();
            }
        }
    }
    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.look_tv:
                changeBai();
                // The target class depends on the tag, and this screen finishes afterwards, so
                // going back does not return here.
                Intent intent = new Intent();
                //先进入新手教程,然后进入分享码的注册页,无分享码的情况下  进入登录
                if(currentTag ==TAG_BAI){
                    intent.setClass(this,NoviceReadingActivity.class);
                }else if(currentTag ==TAG_COME){
                    intent.setClass(this, LoginActivity.class);
                }else if(currentTag ==TAG_INVITE){
                    intent.setClass(this, CloudShareRegisterByQrcodeActivity.class);
                }
                startActivity(intent);
                finish();
                break;
            case R.id.cancle:
                changeBai();
                finish();
                overridePendingTransition(0,0);
                break;
            case R.id.xiaobai_tv_register:
                changeBai();
                // Reachable only in the TAG_COME layout; it opens registration and closes this
                // screen.
                Intent intent2 = new Intent(this, RegisterNewActivity.class);
                startActivity(intent2);
                finish();
                break;
        }
    }
}

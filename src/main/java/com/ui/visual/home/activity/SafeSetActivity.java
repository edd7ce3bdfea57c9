/*
 * Shows the security settings list and turns the gesture lock on or off only after an account
 * password check. checkPsd sends the password to the verification address. On success it either
 * clears the have_Gesture flag and refreshes the list, or, when no gesture is set, opens
 * ResetGesturePasswordActivity in set mode with IsUpdate false. onResume refreshes the adapter so
 * the list shows a flag changed by that screen.
 */
package com.ui.visual.home.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.fenrevan.finaassistant.ConstantValues;
import com.fenrevan.finaassistant.activity.LoginActivity;
import com.fenrevan.finaassistant.base.BaseActivity;
import com.fenrevan.finaassistant.common.net.callback.OkCallBack;
import com.fenrevan.finaassistant.entity.ResultInfo;
import com.fenrevan.finaassistant.utils.Preferences;
import com.fenrevan.finaassistant.utils.PromptManager;
import com.fenrevan.finaassistant.utils.StringUtil;
import com.fenrevan.finaassistant.utils.ToolBarUtil;
import com.fenrevan.jinduoduo100.R;
import com.ui.visual.home.adapter.SafeSetAdapter;

import java.io.IOException;

import okhttp3.Response;

/**
 * 为手势密码控制器
 */
public class SafeSetActivity extends BaseActivity {
    private SafeSetAdapter adapter;
    private ListView lv_save_set;
    /**
     * Tag passed to okHttp.post with the verification request.
     */
    private static final String CHECKPSD = "SafeSetActivity.CheckPsd";

    /**
     * @param psd 检查密码
     */
    public void checkPsd(String psd) {
        // isCheck stays true until one of the two callbacks clears it.
        isCheck = true;
        PromptManager.showProgressDialog(this, null, "验证中...");
        okHttp.post(ConstantValues.uri.VERIFYPASSWORD + Uri.encode(psd),null, CHECKPSD, new OkCallBack<ResultInfo>(this, ResultInfo.class) {

            @Override
            public void onResponse(Object tag, Response response, ResultInfo t) {
                PromptManager.closeProgressDialog();
                isCheck = false;
                if (t != null) {
                    if (t.Status) {
                        // 关闭或开启手势密码
                        if (Preferences.getBoolean(SafeSetActivity.this, "have_Gesture", "have_Gesture", false)) {
                            Preferences.putBoolean(SafeSetActivity.this, "have_Gesture", "have_Gesture", false);
                            adapter.notifyDataSetChanged();
                        } else {
                            Intent intent = new Intent(SafeSetActivity.this, ResetGesturePasswordActivity.class);
                            intent.putExtra("IsUpdate", false);
                            startActivity(intent);
                        }

                    } else {
                        PromptManager.showToast(SafeSetActivity.this, t.Message);
                        // When the failure message is non-empty and contains the character "5",
                        // the gesture flag is cleared and LoginActivity is opened with isForget
                        // set to false.
                        if (StringUtil.isNotEmpty(t.Message) && t.Message.contains("5")) {
                            Preferences.putBoolean(SafeSetActivity.this, "have_Gesture", "have_Gesture", false);
                            Intent intent = new Intent(SafeSetActivity.this, LoginActivity.class);
                            intent.putExtra("isForget", false);
                            startActivity(intent);
                        }
                    }
                } else {
                    PromptManager.showToast(SafeSetActivity.this, "验证密码出现错误，请重新尝试");
                }
            }

            @Override
            public void onFailure(Object tag, IOException e) {
                PromptManager.closeProgressDialog();
                isCheck = false;
                PromptManager.showToast(SafeSetActivity.this, R.string.fail_message);
            }
        });
    }

    /**
     * Set by checkPsd and cleared by both of its callbacks; it is public, so it can be read from
     * outside this class.
     */
    public boolean isCheck;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_savfe_set);
        initListView();
    }


    private void initListView() {
        new ToolBarUtil(this).setToolBar("安全设置", this);
        lv_save_set = (ListView) findViewById(R.id.lv_save_set);
        adapter = new SafeSetAdapter(this);
        lv_save_set.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.toolbar_iv_back:
                finish();
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshing on every resume picks up a have_Gesture change made while
        // ResetGesturePasswordActivity was in front.
        adapter.notifyDataSetChanged();
    }
}

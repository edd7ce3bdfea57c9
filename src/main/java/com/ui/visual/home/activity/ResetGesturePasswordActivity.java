/*
 * Runs a gesture-pattern flow in two phases. The first phase checks the current pattern, or the
 * account password through a server call. The second records a new pattern twice and saves it when
 * both drawings match. Each finished drawing reaches the LockPatternView listener, which routes it
 * by patternStatus (first drawing or confirmation drawing) and by isRawPswOk (whether the old
 * credential has been accepted). errorCount caps wrong attempts at the old pattern; when it
 * reaches zero the password dialog opens, and a successful checkPsd resets the count and sets
 * isRawPswOk. The preview grid mirrors the recorded pattern, and a delayed runnable wipes a
 * rejected drawing after 1.5 seconds.
 */
package com.ui.visual.home.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.fenrevan.finaassistant.ConstantValues;
import com.fenrevan.finaassistant.activity.LoginActivity;
import com.fenrevan.finaassistant.base.BaseActivity;
import com.fenrevan.finaassistant.common.net.callback.OkCallBack;
import com.fenrevan.finaassistant.entity.ResultInfo;
import com.fenrevan.finaassistant.utils.AppManager;
import com.fenrevan.finaassistant.utils.LockPatternUtils;
import com.fenrevan.finaassistant.utils.Preferences;
import com.fenrevan.finaassistant.utils.PromptManager;
import com.fenrevan.finaassistant.utils.StringUtil;
import com.fenrevan.finaassistant.utils.ToolBarUtil;
import com.fenrevan.finaassistant.widget.FinaManagerDialog;
import com.fenrevan.finaassistant.widget.LockPatternView;
import com.fenrevan.finaassistant.widget.LockPatternView.Cell;
import com.fenrevan.finaassistant.widget.LockPatternView.DisplayMode;
import com.fenrevan.finaassistant.widget.LockPatternView.OnPatternListener;
import com.fenrevan.jinduoduo100.R;
import com.ui.visual.main.activity.MainPageActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

/**
 * 修改<设置>手势密码
 */
public class ResetGesturePasswordActivity extends BaseActivity {
    /**
     * Tag passed to okHttp.post with the password verification request.
     */
    private static final String CHECKPSD = "ResetGesturePasswordActivity.CheckPsd";
    /**
     * In STATUS_START the next drawing is either the old pattern being checked or the first entry
     * of the new pattern; in STATUS_REPAT it is the confirmation of mChosenPattern.
     */
    private static final int STATUS_START = 0;
    private static final int STATUS_REPAT = 1;
    private Animation mShakeAnim; // 提示错误动画
    Button resetGesture; // 重置
    Button forgetGesture; // 忘记手势密码
    private ToolBarUtil toolbar;
    LockPatternView patternView; // 手势矩阵
    private LockPatternUtils patternUtils; // 加锁屏工具
    /**
     * Small 3x3 grid indexed [row][column], the same order as Cell.getRow() and Cell.getColumn();
     * initPreviewViews replaces it with the bound views.
     */
    private View[][] mPreviewViews = new View[3][3];
    TextView patternPrompty;// 手势提示状态


    private int patternStatus = STATUS_START; // 当前状体
    /**
     * Holds the first drawing of the new pattern, which the confirmation drawing is compared
     * against; resetGesture sets it to null and a successful checkPsd sets it to an empty list.
     */
    protected List<Cell> mChosenPattern = null; // 当前输入的记录

    /**
     * Once true, STATUS_START drawings are recorded as the new pattern instead of being checked
     * against the saved one; it starts true in set mode (IsUpdate false).
     */
    private boolean isRawPswOk;
    /**
     * Attempts left at the old pattern, starting at 5; each wrong drawing lowers it, and at 0
     * every STATUS_START drawing opens the password dialog until a successful checkPsd restores 5.
     */
    private int errorCount = 5;
    /**
     * Read from the "isForget" extra; when true, a successful save also starts MainPageActivity.
     */
    private boolean isFroget = false; // 忘记手势密码

    private FinaManagerDialog dialog;

    /**
     * True while a verification request is pending, so the dialog does not start a second one.
     */
    private boolean isCheck;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_reset_gesture);
        // A missing "IsUpdate" extra defaults to true, which means changing an existing pattern
        // rather than setting a first one.
        IsUpdate = getIntent().getBooleanExtra("IsUpdate",true);
        isFroget = getIntent().getBooleanExtra("isForget", false);
        init();
    }

    private boolean IsUpdate;

    protected void init() {
        patternView = (LockPatternView) findViewById(R.id.lpv_lock);
        patternPrompty = (TextView) findViewById(R.id.tv_pattern_prompt);
        forgetGesture = (Button) findViewById(R.id.forget_gesture);
        resetGesture= (Button) findViewById(R.id.reset_gesture);
        forgetGesture.setOnClickListener(this);
        resetGesture.setOnClickListener(this);
        toolbar = new ToolBarUtil(this);
        toolbar.setToolBar("修改手势密码", this);

        // In set mode there is no old pattern to check, so verification is skipped, the title and
        // prompt change, and the forget button is hidden.
        if (!IsUpdate){
            isRawPswOk = true;
            toolbar.getTitle().setText("设置手势密码");
            patternPrompty.setText("请输入手势密码");
            forgetGesture.setVisibility(View.GONE);
        }

        // The preview views must be bound before the listener is attached, because
        // updatePreviewViews indexes mPreviewViews directly.
        initPreviewViews();
        mShakeAnim = AnimationUtils.loadAnimation(this, R.anim.shake_x);
        patternUtils = new LockPatternUtils(this);
        patternView.setOnPatternListener(patternListener);

    }

    /**
     * 手势渲染清理
     *
     * @param chosenPattern 非wull即为画上
     */
    private void updatePreviewViews(List<Cell> chosenPattern) {
        // A null argument resets all nine cells, but a list only paints its own cells green
        // without clearing the others, so a caller wanting an exact preview passes null first.
        if (chosenPattern == null) {
            for (int i = 0; i < 3; i++) {
                for (int j = 0; j < 3; j++) {
                    mPreviewViews[i][j]
                            .setBackgroundResource(R.drawable.indicator_code_lock_point_area_default_holo);
                }
            }
        } else {
            for (Cell cell : chosenPattern) {
                mPreviewViews[cell.getRow()][cell.getColumn()]
                        .setBackgroundResource(R.drawable.indicator_code_lock_point_area_green_holo);
            }
        }
    }

    /**
     * 更改手势显示状态 红色
     */
    private void showError() {
        patternView.setDisplayMode(DisplayMode.Wrong);
        patternPrompty.setTextColor(Color.RED);
        postClearPatternRunnable();
        patternPrompty.startAnimation(mShakeAnim);
    }

    private void postClearPatternRunnable() {
        // The 1500 ms delayed clear is removed again by onPatternStart and onPatternCleared, so it
        // cannot wipe a drawing that the user has already started over.
        patternView.postDelayed(mClearPatternRunnable, 1500);
    }

    @Override
    protected void onDestroy() {
        // Removing the pending clear keeps it from running on the view after the activity is
        // destroyed.
        patternView.removeCallbacks(mClearPatternRunnable);
        super.onDestroy();
    }

    // Clean cached pattern view when preview completely.
    private Runnable mClearPatternRunnable = new Runnable() {
        public void run() {
            patternView.clearPattern();
        }
    };

    private void initPreviewViews() {

        // Preview ids run row by row: preview_n lands at [n / 3][n % 3], so preview_5 goes to
        // [1][2].
        mPreviewViews = new View[3][3];
        mPreviewViews[0][0] = findViewById(R.id.gesturepwd_setting_preview_0);
        mPreviewViews[0][1] = findViewById(R.id.gesturepwd_setting_preview_1);
        mPreviewViews[0][2] = findViewById(R.id.gesturepwd_setting_preview_2);
        mPreviewViews[1][0] = findViewById(R.id.gesturepwd_setting_preview_3);
        mPreviewViews[1][1] = findViewById(R.id.gesturepwd_setting_preview_4);
        mPreviewViews[1][2] = findViewById(R.id.gesturepwd_setting_preview_5);
        mPreviewViews[2][0] = findViewById(R.id.gesturepwd_setting_preview_6);
        mPreviewViews[2][1] = findViewById(R.id.gesturepwd_setting_preview_7);
        mPreviewViews[2][2] = findViewById(R.id.gesturepwd_setting_preview_8);
    }

    //手势改变状态
    private OnPatternListener patternListener = new OnPatternListener() {
        @Override
        public void onPatternStart() {
            patternView.removeCallbacks(mClearPatternRunnable);
            patternInProgress();
        }

        @Override
        public void onPatternCleared() {
            patternView.removeCallbacks(mClearPatternRunnable);
        }

        @Override
        public void onPatternCellAdded(List<Cell> pattern) {

        }

        @Override
        public void onPatternDetected(List<Cell> pattern) {
            if (pattern == null) {
                return;
            }
            patternView.setDisplayMode(DisplayMode.Correct);
            switch (patternStatus) {
                case STATUS_START:
                    // This check comes first so that, once attempts are used up, only the password
                    // dialog can move the flow forward.
                    if (errorCount == 0) {
                        showChkPwdDialog();
                        return;
                    }
                    if (isRawPswOk) {
                        // Five cells is the minimum, so a 4-cell drawing is rejected with the
                        // too-short prompt and the state stays STATUS_START.
                        if (pattern.size() < 5) {
                            patternPrompty.setText(R.string.lockpattern_recording_incorrect_too_short);
                            showError();
                        } else {
                            // Keeps a separate copy of the drawing to compare against the
                            // confirmation, then clears and repaints the preview with it.
                            mChosenPattern = new ArrayList<Cell>(pattern);
                            updatePreviewViews(null);
                            updatePreviewViews(mChosenPattern);
                            patternPrompty.setText("请再次输入手势密码");
                            patternView.clearPattern();
                            patternStatus = STATUS_REPAT;
                        }
                        return;
                    }

                    // On a match, patternStatus stays STATUS_START while isRawPswOk becomes true,
                    // so the next drawing is taken as the first entry of the new pattern.
                    if (patternUtils.checkPattern(pattern)) {
                        forgetGesture.setVisibility(View.GONE);
                        mChosenPattern = new ArrayList<Cell>(pattern);
                        updatePreviewViews(pattern);
                        patternPrompty.setTextColor(Color.parseColor("#637283"));
                        patternPrompty.setText("请输入新的手势密码");
                        isRawPswOk = true;
                        patternView.clearPattern();
                    } else {
                        // With the starting value 5, the first wrong drawing shows 4 remaining
                        // attempts, and the fifth brings the count to 0 and opens the dialog
                        // instead of the prompt.
                        errorCount--;
                        if (errorCount == 0) {
                            showChkPwdDialog();
                        } else {
                            patternPrompty.setText("手势密码输入错误,您还可以输入" + errorCount + "次");
                            showError();
                            patternStatus = STATUS_START;
                        }
                    }
                    break;
                case STATUS_REPAT:
                    // List.equals compares cell by cell in order, so the same cells drawn in a
                    // different order count as a mismatch.
                    if (mChosenPattern.equals(pattern)) {
                        PromptManager.showToast(ResetGesturePasswordActivity.this, "设置成功");
                        // Saves the pattern and sets the have_Gesture flag that SafeSetActivity
                        // reads. It then closes LoginActivity, opens the main page only when
                        // reached through the forget flow, clears the stored lock state and closes
                        // this screen.
                        patternUtils.saveLockPattern(pattern);
                        Preferences.putBoolean(ResetGesturePasswordActivity.this, "have_Gesture", "have_Gesture", true);
                        AppManager.getAppManager().finishActivity(LoginActivity.class);
                        if (isFroget) {
                            Intent intent = new Intent(ResetGesturePasswordActivity.this, MainPageActivity.class);
                            startActivity(intent);
                        }
                        Preferences.clearLockState(ResetGesturePasswordActivity.this);
                        finish();
                    } else {
                        // After a mismatch the state stays STATUS_REPAT; the now-visible reset
                        // button lets the user go back to STATUS_START through resetGesture.
                        resetGesture.setVisibility(View.VISIBLE);
                        patternPrompty.setText("两次手势密码输入不一致，请重新输入");
                        showError();
                    }
                    break;
            }
        }

        private void patternInProgress() {
            patternPrompty.setTextColor(Color.parseColor("#637283"));
            patternPrompty.setText(R.string.lockpattern_recording_inprogress);
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.forget_gesture://点完忘记手势密码
                showChkPwdDialog();
                break;
            // The reset button clears the recorded new pattern and restarts at the first drawing.
            case R.id.reset_gesture://点完重置
                resetGesture();
                break;
            case R.id.toolbar_iv_back://返回
                finish();
                break;
        }
    }

    /**
     * 重置手势
     */
    private void resetGesture() {
        // isRawPswOk is left unchanged, so once the old credential is accepted, the next drawing
        // is recorded as a new pattern rather than checked again.
        patternPrompty.setTextColor(Color.parseColor("#637283"));
        patternPrompty.setText("请输入新的手势密码");
        patternView.clearPattern();
        updatePreviewViews(null);
        mChosenPattern = null;
        patternStatus = STATUS_START;
    }

    /**
     * 检查密码 1.yes 2.forget
     */
    private void showChkPwdDialog() {
        // A new dialog is built on each call and replaces the one in the dialog field.
        dialog = new FinaManagerDialog(this, R.style.Dialog);
        View checkpwdDialog = LayoutInflater.from(this).inflate(
                R.layout.mydialog_write_pass, null);
        EditText et_chkpwd = (EditText) checkpwdDialog
                .findViewById(R.id.message);
        Button positive = (Button) checkpwdDialog
                .findViewById(R.id.positiveButton);
        Button negative = (Button) checkpwdDialog
                .findViewById(R.id.negativeButton);
        setDialogClickListener(dialog, et_chkpwd, positive, negative);
        dialog.setContentView(checkpwdDialog);
        dialog.show();
    }

    /**
     * 设置对话框点击事件
     */
    private void setDialogClickListener(final Dialog dialog,
                                        final EditText et_chkpwd, final Button btn_ok, Button btn_cancel) {
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String chkpwd_str = et_chkpwd.getText().toString();
                // Empty input keeps the dialog open with a toast; non-empty input closes it, and
                // if a check is still pending, the new one is dropped with a toast.
                if (StringUtil.isNotEmpty(chkpwd_str)) {
                    dialog.cancel();
                    //检查密码 调接口
                    if (isCheck) {
                        PromptManager.showToast(ResetGesturePasswordActivity.this, "正在验证密码，请稍后操作...");
                        return;
                    }
                    checkPsd(chkpwd_str);
                } else {
                    PromptManager.showToast(ResetGesturePasswordActivity.this, "请输入密码");
                }
            }
        });
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
    }

    public void checkPsd(String psd) {
        isCheck = true;
        PromptManager.showProgressDialog(this, null, "验证中...");
        // The password is URL-encoded and appended to the VERIFYPASSWORD address, and the post
        // body is null.
        okHttp.post(ConstantValues.uri.VERIFYPASSWORD + Uri.encode(psd), null, CHECKPSD, new OkCallBack<ResultInfo>(this, ResultInfo.class) {

            @Override
            public void onResponse(Object tag, Response response, ResultInfo t) {
                // Both callbacks close the progress dialog and clear isCheck first, so a later
                // check can start whatever the outcome.
                PromptManager.closeProgressDialog();
                isCheck = false;
                if (t != null) {
                    // A successful check puts the screen in the same state as an accepted old
                    // pattern, and also restores errorCount to 5 and empties the preview.
                    if (t.Status) {
                        errorCount = 5;
                        forgetGesture.setVisibility(View.GONE);
                        mChosenPattern = new ArrayList<Cell>();
                        updatePreviewViews(null);
                        patternPrompty.setTextColor(Color.parseColor("#637283"));
                        patternPrompty.setText("请输入新的手势密码");
                        isRawPswOk = true;
                        patternView.clearPattern();
                    } else {
                        PromptManager.showToast(ResetGesturePasswordActivity.this, t.Message);
                    }
                } else {
                    PromptManager.showToast(ResetGesturePasswordActivity.this, "验证密码出现错误，请重新尝试");
                }
            }

            @Override
            public void onFailure(Object tag, IOException e) {
                // A network failure leaves every pattern state as it was, so the user can retry
                // from the dialog.
                PromptManager.closeProgressDialog();
                isCheck = false;
                PromptManager.showToast(ResetGesturePasswordActivity.this, R.string.fail_message);
            }
        });
    }
}

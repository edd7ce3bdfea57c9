/*
 * Lets the user set a gesture lock by drawing a pattern twice on a LockPatternView. The pattern
 * listener drives a small stage machine. A first drawing of at least five cells is copied and
 * shown green in a 3x3 preview grid. The next drawing must equal it, and then it is saved through
 * LockPatternUtils, flagged in preferences and the screen closes. A mismatch shakes the prompt and
 * shows a reset link that returns to the first stage. mUiStage is the shared state: updateStage
 * reacts to a stage and then overwrites it with the stage to wait in next.
 */
package com.fenrevan.finaassistant.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrevan.finaassistant.base.BaseActivity;
import com.fenrevan.finaassistant.utils.DensityUtil;
import com.fenrevan.finaassistant.utils.LockPatternUtils;
import com.fenrevan.finaassistant.utils.Preferences;
import com.fenrevan.finaassistant.widget.LockPatternView;
import com.fenrevan.jinduoduo100.R;
import com.ui.visual.main.activity.MainPageActivity;

import java.util.ArrayList;
import java.util.List;

public class BuildLockActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Tag under which okHttp requests are cancelled when the screen is destroyed.
	 */
	private static final String GET_NAME = "BuildLockActivity.Get_NAME";
	private static final int ID_EMPTY_MESSAGE = -1;
	private ImageView top_back;
	private TextView top_name;
	private Animation mShakeAnim;
	private TextView tv_prompt, tv_reset;
    private LockPatternUtils patternUtils;
	// UI management
	private Stage mUiStage = Stage.FirstChoiceValid;
	private LockPatternView lock;

	// previews of the Lock pattern.
	private View mPreviewViews[][] = new View[3][3];
	/**
	 * Copy of the first accepted drawing; null until a drawing of five or more cells arrives.
	 */
	protected List<LockPatternView.Cell> mChosenPattern = null;
	/**
	 * Set by the first back press and cleared by handler two seconds later; a second press inside
	 * that window exits the process.
	 */
	private boolean isExit = false;
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			isExit = false;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_build_lock);
		initTitlebar();
		initView();
		initPreviewViews();
	}

	private void initTitlebar() {
		findViewById(R.id.titlebar_lock).setVisibility(View.VISIBLE);
		top_back = (ImageView) findViewById(R.id.top_back);
		top_back.setImageResource(R.drawable.generic_icon_back_click);
		top_back.setPadding(DensityUtil.dip2px(this, 10),
				DensityUtil.dip2px(this, 9), DensityUtil.dip2px(this, 10),
				DensityUtil.dip2px(this, 11));
		top_back.setOnClickListener(this);

		top_name = (TextView) findViewById(R.id.top_title);
		top_name.setText("设置手势密码");

	}

	private void initView() {
		mShakeAnim = AnimationUtils.loadAnimation(this, R.anim.shake_x);
        patternUtils = new LockPatternUtils(this);
		lock = (LockPatternView) findViewById(R.id.lp_lock);
		tv_prompt = (TextView) findViewById(R.id.tv_lock_prompt);
		tv_reset = (TextView) findViewById(R.id.tv_lock_reset);
		lock.setOnPatternListener(patternListener);
		tv_reset.setOnClickListener(this);
	}

	private void initPreviewViews() {
		// Replaces the array built at the field declaration; ids map row by row, preview_0 to 2
		// into row 0, 3 to 5 into row 1, 6 to 8 into row 2.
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

	@Override
	protected void onDestroy() {
		// Cancels pending requests under this screen's tag before the base class tears down.
		okHttp.cancelTag(GET_NAME);
		super.onDestroy();
	}

    private void updateStage(Stage stage) {
        mUiStage = stage;

        // Reset to Correct first so a Wrong display from an earlier drawing does not carry over;
        // ChoiceTooShort sets Wrong again just below.
        lock.setDisplayMode(LockPatternView.DisplayMode.Correct);

        // the rest of the stuff varies enough that it is easier just to handle
        // on a case by case basis.
        switch (mUiStage) {
            case Introduction:
                lock.clearPattern();
                break;
            case HelpScreen:
                break;
            case ChoiceTooShort:
                tv_prompt.setText(R.string.lockpattern_recording_incorrect_too_short);
                lock.setDisplayMode(LockPatternView.DisplayMode.Wrong);
                postClearPatternRunnable();
                // Stays in the first stage, so the next drawing is taken as a fresh first choice.
                mUiStage = Stage.FirstChoiceValid;
                break;
            case FirstChoiceValid:
                tv_prompt.setText(R.string.lockpattern_need_to_confirm);
                lock.clearPattern();
                mUiStage = Stage.NeedToConfirm;//这句写上的目的是， 再次更新当前阶段为NeedToConfirm
                // Paints the stored cells green in the preview grid.
                updatePreviewViews();
                break;
            case NeedToConfirm:
                // Reached only when the confirming drawing equals mChosenPattern, so the saved
                // list is the confirmed pattern.
                patternUtils.saveLockPattern(mChosenPattern);
                Preferences.putBoolean(this, "have_Gesture", "have_Gesture", true);
                // A "reset" extra of exactly 0 only closes the screen; any other value, or no
                // extra (read as -1), also opens MainPageActivity first.
                if(getIntent().getIntExtra("reset",-1)!=0){
                    Intent intent = new Intent(BuildLockActivity.this,MainPageActivity.class);
                    startActivity(intent);
                }
               finish();
                break;
            case ConfirmWrong:
                // The reset link fades in only on the first mismatch; later mismatches just shake
                // the prompt and clear the drawing after one second.
                if (tv_reset.getVisibility() == View.INVISIBLE) {
                    tv_reset.setVisibility(View.VISIBLE);
                    tv_reset.startAnimation(AnimationUtils.loadAnimation(this,
                            R.anim.alpha));
                }
                tv_prompt.startAnimation(mShakeAnim);
                tv_prompt.setText("两次绘制不一致,请重新绘制");
                postClearPatternRunnable();
                mUiStage = Stage.NeedToConfirm;//这句写上的目的是， 再次更新当前阶段为NeedToConfirm
                break;
        }
    }

	private void updatePreviewViews() {
		if (mChosenPattern != null) {
			for (LockPatternView.Cell cell : mChosenPattern) {
				mPreviewViews[cell.getRow()][cell.getColumn()]
						.setBackgroundResource(R.drawable.indicator_code_lock_point_area_green_holo);
			}
		}
	}

	private LockPatternView.OnPatternListener patternListener = new LockPatternView.OnPatternListener() {

		public void onPatternStart() {
			// Cancels a pending delayed clear so it cannot wipe the drawing now in progress.
			lock.removeCallbacks(mClearPatternRunnable);
			tv_prompt.setText(R.string.lockpattern_recording_inprogress);
		}

		public void onPatternCleared() {
			lock.removeCallbacks(mClearPatternRunnable);
		}

		public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {

		}

		public void onPatternDetected(List<LockPatternView.Cell> pattern) {
			if (pattern != null) {
				if (mUiStage == Stage.FirstChoiceValid) {
					// Example: a 4-cell drawing goes to ChoiceTooShort and the stage stays
					// FirstChoiceValid; a 5-cell drawing is copied and moves on to confirmation.
					if (pattern.size() >= 5) {
						// A separate ArrayList, so the saved choice does not share the list object
						// passed in by the view.
						mChosenPattern = new ArrayList<LockPatternView.Cell>(pattern);
						updateStage(Stage.FirstChoiceValid);
					} else {
						updateStage(Stage.ChoiceTooShort);
					}
				} else if (mUiStage == Stage.NeedToConfirm) {
					// List.equals compares cell by cell in order, so the same cells drawn in a
					// different order count as a mismatch.
					if (mChosenPattern.equals(pattern)) {
						updateStage(Stage.NeedToConfirm);
					} else {
						updateStage(Stage.ConfirmWrong);
					}
				}

			}

		}

	};


	/**
	 * Posted with a one-second delay after a too-short or mismatched drawing, so the wrong pattern
	 * stays visible briefly before clearing.
	 */
	private Runnable mClearPatternRunnable = new Runnable() {
		public void run() {
			lock.clearPattern();
		}
	};

	private void postClearPatternRunnable() {
		lock.postDelayed(mClearPatternRunnable, 1000);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.tv_lock_reset) {
			tv_reset.setVisibility(View.INVISIBLE);
			// Reverts the stored choice's preview dots to the default look; this relies on
			// mChosenPattern having been set by an accepted first drawing.
			for (LockPatternView.Cell cell : mChosenPattern) {
				mPreviewViews[cell.getRow()][cell.getColumn()]
						.setBackgroundResource(R.drawable.indicator_code_lock_point_area_default_holo);
			}
			tv_prompt.setText("请绘制手势锁");
			lock.clearPattern();
			// Back to the first stage; mChosenPattern is replaced when the next drawing of five or
			// more cells is accepted.
			mUiStage = Stage.FirstChoiceValid;
		} else {// 标题栏的 back
			finish();
		}
	}

	@Override
	public void onBackPressed() {
        // With "reset" equal to 0 one press closes the screen; otherwise two presses within two
        // seconds are needed, and the second ends the process with System.exit.
        if(getIntent().getIntExtra("reset",-1)==0){
            finish();
        }else if (isExit) {
			super.onBackPressed();
			System.exit(0);

		} else {
			isExit = true;
			Toast.makeText(BuildLockActivity.this, "再按一次退出金融助手",
					Toast.LENGTH_SHORT).show();
			// The message's what value is ignored; any delivery clears isExit.
			handler.sendEmptyMessageDelayed(100, 2000);
		}

	}

	/**
	 * The different stages we can be in.
	 */
    protected enum Stage {

        Introduction(R.string.lockpattern_recording_intro_header,
                -1, true),
        HelpScreen(R.string.lockpattern_settings_help_how_to_record, -1, false),
        ChoiceTooShort(R.string.lockpattern_recording_incorrect_too_short,
                -1, true),
        FirstChoiceValid(R.string.lockpattern_pattern_entered_header,
                -1, false),
        NeedToConfirm(R.string.lockpattern_need_to_confirm, -1, true),
        ConfirmWrong(R.string.lockpattern_need_to_unlock_wrong, -1, true),
        ChoiceConfirmed(R.string.lockpattern_pattern_confirmed_header,
                -1, false);

        /**
         * @param headerMessage  The message displayed at the top.
         * @param footerMessage  The footer message.
         * @param patternEnabled Whether the pattern widget is enabled.
         */
        Stage(int headerMessage, int footerMessage, boolean patternEnabled) {
            this.headerMessage = headerMessage;
            this.footerMessage = footerMessage;
            this.patternEnabled = patternEnabled;
        }

        final int headerMessage;
        final int footerMessage;

        final boolean patternEnabled;
    }

}

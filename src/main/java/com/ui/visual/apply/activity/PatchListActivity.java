/*
 * Shows the reattachment list as two tabs, waiting and done, each a fragment swapped inside
 * fl_container, plus a toolbar button that opens the upload list. onCreate reads the application
 * extras and clears restored fragments. initView then wires the tabs and calls buttonIsShow(true),
 * which checks the local material table and selects tab 0, so the later change(0) in onCreate
 * finds curIndex already 0 and does nothing. When the upload list returns RESULT_OK, the button
 * state is checked again and the result is passed to every fragment created so far.
 */
package com.ui.visual.apply.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.fenrevan.finaassistant.base.BaseActivity;
import com.fenrevan.finaassistant.common.db.CreditDao;
import com.fenrevan.finaassistant.entity.UploadPhoto;
import com.fenrevan.finaassistant.utils.Preferences;
import com.fenrevan.finaassistant.utils.StringUtil;
import com.fenrevan.finaassistant.utils.ToolBarUtil;
import com.fenrevan.jinduoduo100.R;
import com.ui.visual.apply.fragment.PactchAlreadyFragment;
import com.ui.visual.apply.fragment.PactchWaitFragment;
import com.ui.visual.photooptimize.activity.MaterialPhotographUploadListActivity;

import java.util.List;

/**
 * 补件列表
 */
public class PatchListActivity extends BaseActivity {
    private TextView wait;
    private TextView succsess;
    private ToolBarUtil barUtil;
    private TextView[] tvs = new TextView[2];
    /**
     * Index of the tab on screen; it stays -1 until the first change() call, which tells change()
     * there is no fragment to hide yet.
     */
    private int curIndex = -1;
    /**
     * One fragment per tab, created on first visit by change(); onActivityResult forwards results
     * only to the entries that are not null.
     */
    private Fragment[] fragment = new Fragment[3];
    public TextView right;
    /**
     * Recomputed by each buttonIsShow() call; it is true when at least one local material group
     * carries a reattach notice id.
     */
    public boolean isHaveNoUpload = false;
    public String FundProductId, CreditApplicationId, ApplyProductName;
    public int approveStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_patch_list);
        FundProductId = getIntent().getStringExtra("FundProductId");
        CreditApplicationId = getIntent().getStringExtra("CreditApplicationId");
        ApplyProductName = getIntent().getStringExtra("ApplyProductName");
        // Falls back to -100 when the caller sends no ApproveStatus extra.
        approveStatus = getIntent().getIntExtra("ApproveStatus", -100);
        // Fragments restored with the screen are removed, so change() adds its own instead of
        // stacking them over the old ones.
        if (savedInstanceState != null) {
            for (int i = 0; i < 2; i++) {
                // The tags are the tab index as a string, the same tags change() gives when it
                // adds a fragment.
                Fragment restored = getSupportFragmentManager().findFragmentByTag("" + i);
                if (restored != null) {
                    getSupportFragmentManager().beginTransaction().remove(restored).commitAllowingStateLoss();
                }
            }
        }
        initView();
        change(0);
    }

    private void initView() {
        barUtil = new ToolBarUtil(this);
        barUtil.setToolBar("补件", R.drawable.generic_icon_back_click, this, "上传列表", this);
        right = barUtil.getRight();
        wait = (TextView) findViewById(R.id.patch_list_tv_wait);
        succsess = (TextView) findViewById(R.id.patch_list_tv_succsess);
        tvs[0] = wait;
        tvs[1] = succsess;
        wait.setOnClickListener(this);
        succsess.setOnClickListener(this);
        // This must run after tvs and right are set, because it styles the toolbar button and,
        // with true, calls change(0).
        buttonIsShow(true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.toolbar_iv_back:
                finish();
                break;
            case R.id.patch_list_tv_wait:
                change(0);
                break;
            case R.id.patch_list_tv_succsess:
                change(1);
                break;
            case R.id.toolbar_tv_right:
                Intent intent = new Intent(this, MaterialPhotographUploadListActivity.class);
                intent.putExtra("uploadType", MaterialPhotographUploadListActivity.patch_UPLOAD);
                intent.putExtra("CreditApplicationId", CreditApplicationId);
                // Request code 100 is not checked on return; onActivityResult reacts to any
                // RESULT_OK.
                startActivityForResult(intent, 100);
                break;
        }
    }

    private void change(int index) {
        // Tapping the tab already shown does nothing, so the same transaction is not committed
        // twice.
        if (curIndex != index) {
            for (int i = 0; i < tvs.length; i++) {
                if (index == i) {
                    tvs[i].setBackgroundResource(R.drawable.msg_list_tab_bg);
                    tvs[i].setTextColor(Color.parseColor("#53B5FF"));
                } else {
                    tvs[i].setTextColor(Color.parseColor("#808080"));
                    tvs[i].setBackgroundColor(Color.parseColor("#ffffff"));
                }
            }
            // A fragment is built on its first visit and kept, so switching back reuses the same
            // instance and its state.
            if (fragment[index] == null) {
                switch (index) {
                    case 0:
                        fragment[index] = new PactchWaitFragment();
                        break;
                    case 1:
                        fragment[index] = new PactchAlreadyFragment();
                }
            }
            // A fragment that is already added is only shown again; the current one is hidden
            // rather than removed, so both stay in the manager.
            if (fragment[index].isAdded()) {
                getSupportFragmentManager().beginTransaction().hide(fragment[curIndex]).show(fragment[index])
                        .commitAllowingStateLoss();
            } else {
                // On first display nothing is shown yet, so there is nothing to hide; the tag lets
                // onCreate find this fragment after the screen is recreated.
                if (curIndex == -1) {
                    getSupportFragmentManager().beginTransaction().add(R.id.fl_container, fragment[index], "" + index)
                            .commitAllowingStateLoss();
                } else {
                    getSupportFragmentManager().beginTransaction().hide(fragment[curIndex])
                            .add(R.id.fl_container, fragment[index], "" + index).commitAllowingStateLoss();
                }
            }
            curIndex = index;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful return refreshes anything; a cancel leaves the button and the
        // fragments as they were.
        if (resultCode == RESULT_OK) {
            // Passing false rechecks the button without switching tabs, so the user stays on the
            // current tab.
            buttonIsShow(false);
            for (int i = 0; i < fragment.length; i++) {
                if (fragment[i] != null) {
                    // Calls each fragment's handler directly with the same codes, so it can
                    // refresh after uploads.
                    fragment[i].onActivityResult(requestCode, resultCode, data);
                }
            }
        }
    }

    /**
     * 是否有待上传的补件材料，有就启用“上传列表”，没有就置灰禁用“上传列表”
     */
    private void buttonIsShow(boolean isInit) {
        // Reset first so that, if no group carries a notice id any more, the flag turns back off.
        isHaveNoUpload = false;
        CreditDao creditDao = new CreditDao(this);
        // Falls back to an empty user id when none is stored.
        String userId = Preferences.getString(PatchListActivity.this, "UserInfo", "USERID", "");
        List<UploadPhoto> uploadPhotoGroups = creditDao.queryMaterial(
                getIntent().getExtras().getString("CreditApplicationId"), userId);
        // One group with a non-empty ReattachNoticeId is enough: with three groups of which one
        // has an id, the button is enabled with dark text.
        for (int i = 0; i < uploadPhotoGroups.size(); i++) {
            UploadPhoto uploadPhotoGroup = uploadPhotoGroups.get(i);
            if (StringUtil.isNotEmpty(uploadPhotoGroup.ReattachNoticeId)) {
                isHaveNoUpload = true;
            }
        }
        if (isHaveNoUpload) {
            right.setEnabled(true);
            right.setTextColor(Color.parseColor("#1a1a1a"));
        } else {
            right.setEnabled(false);
            right.setTextColor(Color.parseColor("#cccccc"));
        }

        // Only the call from initView selects tab 0; calls made after a result keep the current
        // tab.
        if (isInit) {
            change(0);
        }
    }
}

package com.fenrevan.finaassistant.ui.archives;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.fenrevan.finaassistant.base.BaseActivity;
import com.fenrevan.finaassistant.utils.ToolBarUtil;
import com.fenrevan.jinduoduo100.R;

/**
 * 个人资产信息: the three parts of CreditAssetsInfo (base, house, car), each edited in
 * ArchivesInfoActivity with flags 15, 16 and 17. A saved part is passed back as RESULT_OK, so
 * PersonalInfoActivity reloads its completion.
 */
public class ArchivesPersonalAssetsActivity extends BaseActivity implements View.OnClickListener {

    private static final int REQUESTCODE = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_archives_personal_assets);
        new ToolBarUtil(this).setToolBar("个人资产信息", this);
        findViewById(R.id.tv_personal_assets_base).setOnClickListener(this);
        findViewById(R.id.tv_personal_assets_house).setOnClickListener(this);
        findViewById(R.id.tv_personal_assets_car).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.toolbar_iv_back:
                finish();
                break;
            case R.id.tv_personal_assets_base:
                openArchives(15);
                break;
            case R.id.tv_personal_assets_house:
                openArchives(16);
                break;
            case R.id.tv_personal_assets_car:
                openArchives(17);
                break;
        }
    }

    private void openArchives(int flag) {
        Intent intent = new Intent(this, ArchivesInfoActivity.class);
        intent.putExtra(PersonalInfoActivity.KEY_CUSTOMERPERSONID,
                getIntent().getStringExtra(PersonalInfoActivity.KEY_CUSTOMERPERSONID));
        intent.putExtra(PersonalInfoActivity.KEY_APPLICATIONID,
                getIntent().getStringExtra(PersonalInfoActivity.KEY_APPLICATIONID));
        intent.putExtra("ArchivesFlag", flag);
        startActivityForResult(intent, REQUESTCODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUESTCODE && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
        }
    }
}

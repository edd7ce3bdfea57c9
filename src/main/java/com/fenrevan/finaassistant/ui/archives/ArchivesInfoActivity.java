/*
 * Hosts one archive-editing form, chosen by the integer ArchivesFlag extra, in a single fragment
 * container under a toolbar with a back icon and a Save button. onCreate must build the toolbar
 * before initData, because buildData writes the page title into it. buildData copies the person,
 * company and application ids into an argument Bundle, adds per-form extras and swaps the fragment
 * in. Save is delegated to that fragment. Both back paths first ask it whether anything changed
 * and, if so, let it show a quit dialog instead of closing.
 */
package com.fenrevan.finaassistant.ui.archives;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenrevan.finaassistant.base.BaseActivity;
import com.fenrevan.finaassistant.ui.archives.fragment.ArchievsApplicationGeneralFragment;
import com.fenrevan.finaassistant.ui.archives.fragment.ArchievsCompanyBasicFragment;
import com.fenrevan.finaassistant.ui.archives.fragment.ArchievsCompanyCTEditFragment;
import com.fenrevan.finaassistant.ui.archives.fragment.ArchievsCompanyCorporationFragment;
import com.fenrevan.finaassistant.ui.archives.fragment.ArchievsCompanyCustomerFragment;
import com.fenrevan.finaassistant.ui.archives.fragment.ArchievsCompanyOfficeFragment;
import com.fenrevan.finaassistant.ui.archives.fragment.ArchievsCompanyQualificationFragment;
import com.fenrevan.finaassistant.ui.archives.fragment.ArchievsCompanySigningFragment;
import com.fenrevan.finaassistant.ui.archives.fragment.ArchivesCompanyAssertsFragment;
import com.fenrevan.finaassistant.ui.archives.fragment.ArchivesCompanyMemberFeeFragment;
import com.fenrevan.finaassistant.ui.archives.fragment.ArchivesPersonalAssetsAddOwerFragment;
import com.fenrevan.finaassistant.ui.archives.fragment.ArchivesPersonalAssetsBaseFragment;
import com.fenrevan.finaassistant.ui.archives.fragment.ArchivesPersonalAssetsCarFragment;
import com.fenrevan.finaassistant.ui.archives.fragment.ArchivesPersonalAssetsFragment;
import com.fenrevan.finaassistant.ui.archives.fragment.ArchivesPersonalAssetsHouseFragment;
import com.fenrevan.finaassistant.ui.archives.fragment.ArchivesPersonalBasicFragment;
import com.fenrevan.finaassistant.ui.archives.fragment.ArchivesPersonalBorrowtManFragment;
import com.fenrevan.finaassistant.ui.archives.fragment.ArchivesPersonalContactFragment;
import com.fenrevan.finaassistant.ui.archives.fragment.ArchivesPersonalFamilyFragment;
import com.fenrevan.finaassistant.ui.archives.fragment.ArchivesPersonalLiveFragment;
import com.fenrevan.finaassistant.ui.archives.fragment.BaseArchivesFragment;
import com.fenrevan.finaassistant.utils.DensityUtil;
import com.fenrevan.jinduoduo100.R;

public class ArchivesInfoActivity extends BaseActivity implements
		View.OnClickListener {

	private static final Class TAG = ArchivesInfoActivity.class;
	private ImageView back;
	public TextView save;
	private TextView title;
	/**
	 * The single form on screen; set once by buildData and used by every click and back-press
	 * handler.
	 */
	private BaseArchivesFragment fragment;
	private String customerPersonInfoId;
	private String customerCompanyInfoId;
	private String creditApplicationId;
	/**
	 * Read from the ApproveStatus extra, 100 when the caller omits it; public so code outside this
	 * class can read it.
	 */
	public int approveStatus;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_archivesinfo);
        initToolBar();
		initData();
        initListener();
	}

	private void initToolBar() {
		back = (ImageView) findViewById(R.id.top_back);

		back.setImageResource(R.drawable.generic_icon_back_click);
		back.setPadding(DensityUtil.dip2px(this, 10),
				DensityUtil.dip2px(this, 9), DensityUtil.dip2px(this, 10),
				DensityUtil.dip2px(this, 11));


		save = (TextView) findViewById(R.id.tv_top_right);
		// The right-hand toolbar text is given a fixed 68dp width and the full toolbar height;
		// setLayoutParams is called again so the edited params take effect.
		RelativeLayout.LayoutParams layoutparams = (RelativeLayout.LayoutParams) save
				.getLayoutParams();
		layoutparams.width = DensityUtil.dip2px(this, 68);
		layoutparams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
		save.setLayoutParams(layoutparams);
		save.setVisibility(View.VISIBLE);
		save.setText("保存");
		title = (TextView) findViewById(R.id.top_title);
	}

	private void initData() {
		approveStatus = getIntent().getIntExtra("ApproveStatus", 100);
		// A missing ArchivesFlag defaults to 0, which opens the personal basic information form.
		int type = getIntent().getIntExtra("ArchivesFlag", 0);
		customerPersonInfoId = getIntent().getStringExtra(
				"CustomerPersonInfoId");
		customerCompanyInfoId = getIntent().getStringExtra(
				"CustomerCompanyInfoId");
		creditApplicationId = getIntent().getStringExtra("CreditApplicationId");
		buildData(type);
	}

    private void initListener() {
        back.setOnClickListener(this);
        save.setOnClickListener(this);
    }

	private void buildData(int type) {
        // Every form receives these three ids; any id missing from the Intent is stored as null.
        Bundle bundle = new Bundle();
        bundle.putString("CustomerPersonInfoId", customerPersonInfoId);
        bundle.putString("CustomerCompanyInfoId", customerCompanyInfoId);
        bundle.putString("CreditApplicationId", creditApplicationId);

		switch (type) {
		case 0:
			title.setText("个人基本信息");
			fragment = new ArchivesPersonalBasicFragment();
			break;
		case 1:
			title.setText("居住信息");
			fragment = new ArchivesPersonalLiveFragment();
			break;
		case 2:
			title.setText("家庭信息");
			fragment = new ArchivesPersonalFamilyFragment();
			break;
		case 3:
			title.setText("个人资产信息");
			fragment = new ArchivesPersonalAssetsFragment();
			break;
		case 4:
			title.setText("联系人信息");
			fragment = new ArchivesPersonalContactFragment();
			break;
		case 5:
			title.setText("企业基本信息");
			fragment = new ArchievsCompanyBasicFragment();
			break;
		case 6:
			title.setText("办公场所信息");
			fragment = new ArchievsCompanyOfficeFragment();
			break;
		case 7:
			title.setText("企业资产信息");
			fragment = new ArchivesCompanyAssertsFragment();
			break;
		case 8:
			title.setText("法人及申请人信息");
			fragment = new ArchievsCompanyCorporationFragment();
			break;
		case 9:
			title.setText("荣誉资质");
			// The qualification form here and the member-fee form in case 12 receive the caller's
			// key_object extra unchanged under the same key.
			bundle.putSerializable("key_object", getIntent()
					.getSerializableExtra("key_object"));
			fragment = new ArchievsCompanyQualificationFragment();
			break;
		case 10:
			title.setText("客户及供应商信息");
			fragment = new ArchievsCompanyCustomerFragment();
			break;
		case 11:
			title.setText("网络会员信息");
			fragment = new ArchievsCompanySigningFragment();
			break;
        case 12:
            title.setText("网络会员付费信息");
            bundle.putSerializable("key_object", getIntent()
                    .getSerializableExtra("key_object"));
            fragment = new ArchivesCompanyMemberFeeFragment();
            break;
		case 13:
			title.setText("申请信息");
			fragment = new ArchievsApplicationGeneralFragment();
			// The application form also gets FundProductId passed through from the Intent.
			bundle.putString("FundProductId", getIntent().getStringExtra("FundProductId"));
			break;
		case 14:
			title.setText("共借人或担保人信息");
			fragment = new ArchivesPersonalBorrowtManFragment();
			break;
		case 15:
			title.setText("资产基本信息");
			fragment = new ArchivesPersonalAssetsBaseFragment();
			break;
		case 16:
			title.setText("房产信息");
			fragment = new ArchivesPersonalAssetsHouseFragment();
			break;
		case 17:
			title.setText("车产信息");
			fragment = new ArchivesPersonalAssetsCarFragment();
			break;
		case 18:
			// The only form whose title comes from the caller, via the title extra; it also
			// forwards data and an isCustomer flag that defaults to false.
			title.setText(getIntent().getStringExtra("title"));
			fragment = new ArchivesPersonalAssetsAddOwerFragment();
			bundle.putSerializable("data", getIntent().getSerializableExtra("data"));
			bundle.putBoolean("isCustomer", getIntent().getBooleanExtra("isCustomer", false));
			break;
        case 19:
            title.setText("企业缴税信息");
            fragment = new ArchievsCompanyCTEditFragment();
            // The corporate tax form takes its record from the CorporateTax extra.
            bundle.putSerializable("CorporateTax", getIntent()
                    .getSerializableExtra("CorporateTax"));
            break;
		default:
			break;
		}
        // Arguments are attached before the transaction is committed, so they are already in place
        // when the fragment reads them.
        fragment.setArguments(bundle);
		changeFragment(fragment);
	}

	private void changeFragment(Fragment fragment) {
		FragmentManager manager = getSupportFragmentManager();
		// replace removes whatever fragment already sits in the content container; commit
		// schedules the transaction rather than running it immediately.
		manager.beginTransaction()
				.replace(R.id.fl_archivesinfo_content, fragment).commit();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_back:
			// Unsaved edits send the exit to the fragment's dialog, whose prompt is the page title
			// followed by a fixed save question; with no changes the activity finishes directly.
			if (fragment.isItemChange()) {
				fragment.showQuitDialog(this, title.getText()
						+ "已修改，退出前要保存吗？");
			} else {
				finish();
			}
			break;
		case R.id.tv_top_right:
			// Saving is the fragment's job; the activity only forwards the tap.
			fragment.onSavaClick();
			break;

		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// The system back button follows the same rule as the toolbar back icon, so both exits
		// check for unsaved changes.
		if (fragment.isItemChange()) {
			fragment.showQuitDialog(this, title.getText()+"已修改，退出前要保存吗？");
		} else {
			super.onBackPressed();
		}
	}

}

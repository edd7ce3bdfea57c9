/*
 * Shows a two-tab product list, "all" and "hot", where each tab has its own
 * ProductListChildFragment in one shared container, and switches between them by hiding one and
 * showing the other. onCreate reads the product type and title from the Intent, binds the tab
 * views and their click listeners, then calls changeTab. changeTab recolours the tabs, creates the
 * fragment for a tab the first time it is needed, and adds or shows it while hiding the one in
 * curIndex. The toolbar search icon opens ProductQueryActivity with the hot flag and the product
 * type.
 */
package com.ui.visual.apply;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.fenrevan.finaassistant.base.BaseActivity;
import com.fenrevan.finaassistant.utils.ToolBarUtil;
import com.fenrevan.jinduoduo100.R;
import com.ui.visual.apply.fragment.ProductListChildFragment;

/**
 * 产品列表页面
 */
public class ProductListActivity extends BaseActivity {

    private TextView tv_all;
    private TextView tv_hot;
    /**
     * Both arrays are indexed by tab position, 0 for "all" and 1 for "hot", and the same index is
     * used as the fragment tag.
     */
    private TextView tabText[] = new TextView[2];
    private Fragment fragment[] = new Fragment[2];
    /**
     * Index of the tab now shown; changeTab reads it to know which fragment to hide before
     * overwriting it.
     */
    private int curIndex = 0;
    private ToolBarUtil barUtil;
    /**
     * -1 when the Intent has no "productType" extra; fragments receive it as a string.
     */
    private int productType;
    private String title;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ac_product_list);
        initData();
        initView();
        initListener();
        // After recreation the fragment manager has already re-added the fragments, so they are
        // found again by their "0"/"1" tags to keep changeTab from adding duplicates, and all are
        // hidden so only the tab chosen next is visible.
        if (savedInstanceState != null) {
            for (int i = 0; i < 2; i++) {
                fragment[i] = getSupportFragmentManager().findFragmentByTag("" + i);
                if (fragment[i] != null) {
                    getSupportFragmentManager().beginTransaction().hide(fragment[i]).commitAllowingStateLoss();
                }
            }
        }
        // curIndex starts at 0, so the first call shows the "all" tab and, unless it was restored,
        // takes the first-add branch in changeTab.
        changeTab(curIndex);
    }

    private void initData() {
        productType = getIntent().getIntExtra("productType", -1);
        title = getIntent().getStringExtra("title");
    }

    private void initListener() {
        tv_all.setOnClickListener(this);
        tv_hot.setOnClickListener(this);
    }

    private void initView() {
        barUtil = new ToolBarUtil(this);
        barUtil.setToolBar(title, R.drawable.generic_icon_back_click, this, R.drawable.ic_search, this);

        tv_all = (TextView) findViewById(R.id.product_list_tv_all);
        tv_hot = (TextView) findViewById(R.id.product_list_tv_hot);
        tabText[0] = tv_all;
        tabText[1] = tv_hot;
    }

    /**
     * 改变界面
     */
    public void changeTab(int index) {
        // index must be 0 or 1; every tab is reset to grey text on white before the chosen one
        // gets white text on blue.
        for (int i = 0; i < 2; i++) {
            tabText[i].setTextColor(Color.parseColor("#9A9A9A"));
            tabText[i].setBackgroundColor(Color.parseColor("#FFFFFF"));
        }
        tabText[index].setTextColor(Color.parseColor("#FFFFFF"));
        tabText[index].setBackgroundColor(Color.parseColor("#2196F3"));

        // A fragment is built once per tab; its arguments carry the product type, the load flag
        // and the hot flag.
        if (fragment[index] == null) {
            Bundle bundle = new Bundle();
            bundle.putString("ProductListChildFragment.PRODUCTTYPE", "" + productType);
            switch (index) {
                case 0:
                    bundle.putString("ProductListChildFragment.FLAG", "ProductListChildFragment.GET_ALL");
                    bundle.putBoolean("ProductListChildFragment.ISHOT", false);
                    fragment[index] = new ProductListChildFragment();
                    break;
                case 1:
                    bundle.putString("ProductListChildFragment.FLAG", "ProductListChildFragment.GET_HOT");
                    bundle.putBoolean("ProductListChildFragment.ISHOT", true);
                    fragment[index] = new ProductListChildFragment();
                    break;
                default:
                    break;
            }
            fragment[index].setArguments(bundle);
        }
        // Already added: hide the previous fragment and show this one; when index equals curIndex
        // the same fragment is hidden and then shown, so it stays visible.
        if (fragment[index].isAdded()) {
            getSupportFragmentManager().beginTransaction().hide(fragment[curIndex]).show(fragment[index])
                    .commitAllowingStateLoss();
        } else {
            // Only the very first call (curIndex and index both 0) has no previous fragment to
            // hide; e.g. the first tap on "hot" has curIndex 0 and index 1, so fragment[0] is
            // hidden and fragment[1] is added with tag "1".
            if (curIndex == index && curIndex == 0) {
                getSupportFragmentManager().beginTransaction().add(R.id.product_list_fl_container, fragment[index], "" + index)
                        .commitAllowingStateLoss();
            } else {
                getSupportFragmentManager().beginTransaction().hide(fragment[curIndex])
                        .add(R.id.product_list_fl_container, fragment[index], "" + index).commitAllowingStateLoss();
            }
        }
        // Updated only after the transaction, because the code above needs the old index.
        curIndex = index;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.toolbar_iv_back:
                finish();
                break;
            case R.id.toolbar_iv_right1:
                Intent intent = new Intent(ProductListActivity.this, ProductQueryActivity.class);
                // An "isHot" extra from the caller wins; otherwise it is true only when the "hot"
                // tab is shown.
                intent.putExtra("isHot", getIntent().getBooleanExtra("isHot", curIndex != 0 ? true : false));
                // Sent as a string because ProductQueryActivity reads it with getStringExtra.
                intent.putExtra("productType", "" + productType);
                startActivity(intent);
                break;
            case R.id.product_list_tv_all:
                changeTab(0);
                break;
            case R.id.product_list_tv_hot:
                changeTab(1);
                break;
            default:
                break;
        }
    }
}

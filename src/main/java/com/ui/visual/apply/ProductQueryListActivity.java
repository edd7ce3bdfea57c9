/*
 * Shows search results by hosting one ProductListChildFragment with the GET_SEARCH flag. The
 * keyword, product type, hot flag and exceptIds from the Intent are copied straight into the
 * fragment's arguments, and the back icon finishes the activity.
 */
package com.ui.visual.apply;

import android.os.Bundle;
import android.view.View;

import com.fenrevan.finaassistant.base.BaseActivity;
import com.fenrevan.finaassistant.utils.ToolBarUtil;
import com.fenrevan.jinduoduo100.R;
import com.ui.visual.apply.fragment.ProductListChildFragment;

/**
 * 查询
 */
public class ProductQueryListActivity extends BaseActivity {

    private ToolBarUtil barUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_product_query_list);
        initView();
    }

    private void initView() {
        barUtil = new ToolBarUtil(this);
        barUtil.setToolBar("查询结果", R.drawable.generic_icon_back_click, this);

        String productType = getIntent().getStringExtra("productType");
        // Only isHot has a default (false); missing string extras arrive as null and are passed on
        // unchanged.
        boolean isHot = getIntent().getBooleanExtra("isHot", false);
        String keyWord = getIntent().getStringExtra("keyWord");
        String exceptIds = getIntent().getStringExtra("exceptIds");

        Bundle bundle = new Bundle();
        bundle.putString("ProductListChildFragment.FLAG", "ProductListChildFragment.GET_SEARCH");
        bundle.putString("ProductListChildFragment.KEYWORD", keyWord);
        bundle.putString("ProductListChildFragment.PRODUCTTYPE", productType);
        bundle.putBoolean("ProductListChildFragment.ISHOT", isHot);
        bundle.putString("ProductListChildFragment.exceptIds", exceptIds);
        ProductListChildFragment fragment = new ProductListChildFragment();
        fragment.setArguments(bundle);
        // Added with an empty tag into the results container; the fragment runs the search from
        // its arguments.
        getSupportFragmentManager().beginTransaction().add(R.id.product_query_list_fl_container, fragment, "")
                .commitAllowingStateLoss();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.toolbar_iv_back:
                finish();
                break;
            default:
                break;
        }
    }
}

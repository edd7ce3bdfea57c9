/*
 * Hosts one ProductListNewFragment configured from Intent extras and adds an edit mode for
 * deleting selected items or clearing all of them. The right toolbar button enters edit mode and
 * then toggles select-all, the left button (取消) leaves edit mode, and a bottom bar holds the
 * delete and clear buttons. mEditState and mAllSelected are shared between onClick and the public
 * methods updateDeleteState, updateClearState and showOrHideEditState, which keep the toolbar
 * labels and button colours in line with the selection. The edit button starts hidden and appears
 * only after showOrHideEditState(true).
 */
package com.ui.visual.apply;

import android.os.Bundle;
import android.view.View;

import com.fenrevan.finaassistant.base.BaseActivity;
import com.fenrevan.finaassistant.utils.ToolBarUtil;
import com.fenrevan.finaassistant.widget.TextBorderView;
import com.fenrevan.jinduoduo100.R;
import com.ui.visual.apply.fragment.ProductListNewFragment;

/**
 * 产品列表页面
 */
public class ProductListNewActivity extends BaseActivity {

    /**
     * Delete-selected and clear-all buttons in the bottom bar, shown only in edit mode.
     */
    private TextBorderView tb_delete;
    private TextBorderView tb_clear;
	private ProductListNewFragment fragment;
	private String title;
    private ToolBarUtil barUtil;
    private String flag;
    private View product_list_ll_bootom;
    /**
     * True while selection controls are shown; the right toolbar button's meaning depends on it.
     */
    private boolean mEditState = false;
    /**
     * Whether everything is selected, so the next right-button tap deselects all; onClick toggles
     * it and updateDeleteState resets it from the selection count.
     */
    private boolean mAllSelected = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_product_list_new);
        // initData must run first because initView uses title and flag, and initListener must come
        // after initView, which finds the buttons.
        initData();
        initView();
        initListener();

    }

    private void initData() {
        title = getIntent().getStringExtra("title");
        flag = getIntent().getStringExtra("ProductListNewFragment.FLAG");
    }

    private void initListener() {
        tb_delete.setOnClickListener(this);
        tb_clear.setOnClickListener(this);
    }

    private void initView() {
        barUtil = new ToolBarUtil(this);
        barUtil.setToolBar(title, R.drawable.generic_icon_back_click, this, "编辑", this);
        // The left view is set up as the cancel action but stays invisible until edit mode starts.
        barUtil.getLeft().setText("取消");
        barUtil.getRight().setVisibility(View.GONE);
        barUtil.getLeft().setOnClickListener(this);
        
        product_list_ll_bootom = findViewById(R.id.product_list_ll_bootom);
        tb_delete = (TextBorderView) findViewById(R.id.product_list_tv_delete_selected);
        tb_clear = (TextBorderView) findViewById(R.id.product_list_tv_clear);
        if(flag != null && !(flag.equals("ProductListNewFragment.FLAG_FAVARITE") || flag.equals("ProductListNewFragment.FLAG_FOOTPRINT"))){
        	barUtil.getRight().setVisibility(View.GONE);
        }
        
        Bundle bundle = new Bundle();
        bundle.putString("ProductListNewFragment.exceptIds", getIntent().getStringExtra("ProductListNewFragment.exceptIds"));
        bundle.putString("ProductListNewFragment.KEYWORD", getIntent().getStringExtra("ProductListNewFragment.KEYWORD"));
        // Product type defaults to 6 when the caller gives none.
        bundle.putInt("ProductListNewFragment.productType", getIntent().getIntExtra("ProductListNewFragment.productType", 6));
        bundle.putString("ProductListNewFragment.title", getIntent().getStringExtra("title"));
        bundle.putString("ProductListNewFragment.CityId", getIntent().getStringExtra("ProductListNewFragment.CityId"));
        bundle.putString("ProductListNewFragment.FLAG", flag);
        fragment = new ProductListNewFragment();
        fragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction().add(R.id.product_list_fl_container, fragment, "").commitAllowingStateLoss();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.toolbar_iv_back:
                finish();
                break;
            case R.id.product_list_tv_delete_selected:
            	fragment.deleteSelected(null);
                break;
            case R.id.product_list_tv_clear:
            	fragment.clearAll();
                break;
            // Cancel: leave edit mode, tell the fragment, and put the toolbar back to back-arrow
            // plus "编辑" with the bottom bar hidden.
            case R.id.toolbar_tv_left:
            	// 取消
            	mEditState = false;
            	fragment.setEditState(mEditState);
            	barUtil.getRight().setText("编辑");
            	barUtil.getBack().setVisibility(View.VISIBLE);
            	barUtil.getLeft().setVisibility(View.GONE);
            	product_list_ll_bootom.setVisibility(View.GONE);
            	break;
            case R.id.toolbar_tv_right:
            	if(fragment != null){
            		// The first tap enters edit mode and clears mAllSelected, so the next tap
            		// selects everything.
            		if(!mEditState){
            			//编辑状态
            			mEditState = true;
            			barUtil.getRight().setText("全选");
            			barUtil.getBack().setVisibility(View.GONE);
            			barUtil.getLeft().setVisibility(View.VISIBLE);
            			product_list_ll_bootom.setVisibility(View.VISIBLE);
            			mAllSelected = false;
                    	fragment.setEditState(mEditState);
            		}else{
            			// In edit mode each tap flips between select-all and select-none.
            			mAllSelected = !mAllSelected;
            			fragment.allSelected(mAllSelected);
            		}
            	}
            	break;
            default:
                break;
        }
    }

	/**
	 * 修改删除按钮状态
	 * @param count 选中个数 等于-1表示全选状态
	 */
	public void updateDeleteState(int count) {
		// Ignored outside edit mode. count 0 greys out and disables delete; -1 means all selected,
		// so the label becomes "全不选" and the next tap deselects; any other count, e.g. 3, leaves
		// "全选" with delete enabled in the normal colour.
		if(mEditState){
			if(count == 0){
				barUtil.getRight().setText("全选");
				mAllSelected = false;
				tb_delete.setEnabled(false);
				tb_delete.setBackground_Color(getResources().getColor(R.color.main_btn_gray));
			}else{
				if(count == -1){
					barUtil.getRight().setText("全不选");
					mAllSelected = true;
				}else{
					barUtil.getRight().setText("全选");
					mAllSelected = false;
				}
				tb_delete.setEnabled(true);
				tb_delete.setBackground_Color(getResources().getColor(R.color.main_btn_bg_normal));
			}
		}
	}

	/**
	 * 修改清除按钮状态
	 */
	public void updateClearState(boolean b) {
		// true enables clear in red; false disables it in grey.
		if(b){
			tb_clear.setEnabled(true);
			tb_clear.setBackground_Color(getResources().getColor(R.color.main_btn_red));
		}else{
			tb_clear.setEnabled(false);
			tb_clear.setBackground_Color(getResources().getColor(R.color.main_btn_gray));
		}
	}

	/**
	 * 显示或隐藏编辑按钮
	 */
	public void showOrHideEditState(boolean b) {
		if(b){
			barUtil.getRight().setVisibility(View.VISIBLE);
		}else{
			barUtil.getRight().setVisibility(View.GONE);
			// Hiding the edit button also leaves edit mode, with the same steps as cancel, so the
			// user is never stuck in edit mode without the toggle.
			if(mEditState){
				//编辑状态隐藏
				mEditState = false;
            	fragment.setEditState(mEditState);
            	barUtil.getRight().setText("编辑");
            	barUtil.getBack().setVisibility(View.VISIBLE);
            	barUtil.getLeft().setVisibility(View.GONE);
            	product_list_ll_bootom.setVisibility(View.GONE);
			}
		}
	}
}

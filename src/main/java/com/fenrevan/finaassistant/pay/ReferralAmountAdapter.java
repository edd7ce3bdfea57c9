/*
 * Adds nothing to ShufflingAdapter; it only passes it the pages, one view per year option.
 */
package com.fenrevan.finaassistant.pay;

import android.view.View;

import com.ui.visual.main.adapter.ShufflingAdapter;

import java.util.List;

/**
 * 开通年限的翻页选择：每页一个年限 View（与首页轮播图同样按页显示传入的 View）
 */
public class ReferralAmountAdapter extends ShufflingAdapter {

    public ReferralAmountAdapter(List<View> views) {
        super(views);
    }
}

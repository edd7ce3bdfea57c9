/*
 * Shows the product FAQ from the "FAQ" argument in a single TextView built in code, rendering its
 * HTML markup, or a placeholder message when StringUtil.isEmpty reports it empty.
 */
package com.fenrevan.finaassistant.ui.product.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenrevan.finaassistant.base.BaseFragment;
import com.fenrevan.finaassistant.utils.DensityUtil;
import com.fenrevan.finaassistant.utils.StringUtil;

/**
 * 常用问题fragment
 *
 */
public class QuestionFragment extends BaseFragment {

    public QuestionFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView tv = new TextView(getActivity());
        String faq = getArguments().getString("FAQ");
        tv.setBackgroundColor(Color.WHITE);
        // Ten dp of padding on each side, converted to pixels for the screen through
        // DensityUtil.dip2px.
        tv.setPadding(DensityUtil.dip2px(getActivity(), 10f), DensityUtil.dip2px(getActivity(), 10f), DensityUtil.dip2px(getActivity(), 10f), DensityUtil.dip2px(getActivity(), 10f));
        if (StringUtil.isEmpty(faq)) {
            tv.setText("暂无问题");
        } else {
            tv.setText(Html.fromHtml(faq));
        }
        return tv;
    }
}

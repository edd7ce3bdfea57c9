/*
 * Lists the strings passed under the "Data" argument, one per row, each shown in the
 * tv_product_params TextView of the row layout.
 */
package com.fenrevan.finaassistant.ui.product.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.fenrevan.finaassistant.base.BaseFragment;
import com.fenrevan.jinduoduo100.R;

/**
 * 产品参数fragment
 *
 */
public class ParamsFragment extends BaseFragment {

    private ListView lv;

    public ParamsFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        lv = (ListView) inflater.inflate(R.layout.fg_product_params, null);
        lv.setFocusable(false);
        // The rows follow the array's order; an empty array gives an empty list.
        String datas[] = getArguments().getStringArray("Data");
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.item_lv_product_params, R.id.tv_product_params, datas);
        lv.setAdapter(adapter);

        return lv;
    }
}

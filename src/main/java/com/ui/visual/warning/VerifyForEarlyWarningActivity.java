/*
 * Lets the user choose which verification items to run from a price list passed as the "cost"
 * extra, with a running discounted total shown in a list footer. initData turns each price entry
 * into a bean, all selected at first, and statistics recomputes the total, the count and the
 * button state after every toggle. Confirming sends the selected ValidationToolTypeId values,
 * their SecondType values and the total to VerifyForEarlyWarningItemAcitivity with request code
 * 101; an OK result from it is passed on and this screen closes.
 */
package com.ui.visual.warning;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrevan.finaassistant.base.BaseActivity;
import com.fenrevan.finaassistant.utils.ToolBarUtil;
import com.fenrevan.jinduoduo100.R;
import com.ui.visual.warning.adapter.SelectSearchItemAdapter;
import com.ui.visual.warning.bean.SelectSearchItemActivityBean;
import com.ui.visual.warning.bean.VerifyPriceBean;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * 选择查询的数据
 */
public class VerifyForEarlyWarningActivity extends BaseActivity {
    //控件集
    private ListView mList;
    private TextView mSelectTvSelect;
    private TextView mSelectTvMoney;
    private TextView mBtn;
    //其他
    private ArrayList<SelectSearchItemActivityBean> datas = new ArrayList<>();
    /**
     * Price entries from the extra; datas holds one bean per entry in the same order, so list
     * positions match indexes in both.
     */
    private ArrayList<VerifyPriceBean.VerifyPriceInfo> infos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_verify_for_early_warning);
        initView();
        initData();
        initListener();
    }

    private void initView() {
        ToolBarUtil toolBarUtil = new ToolBarUtil(this);
        toolBarUtil.setToolBar("选择查询项目", R.drawable.generic_icon_go_back_click, this, "历史记录", this);
        View footView = View.inflate(this, R.layout.item_select_search_item_foot, null);
        mSelectTvMoney = (TextView) footView.findViewById(R.id.select_tv_money);
        mSelectTvSelect = (TextView) footView.findViewById(R.id.select_tv_is_select);
        mList = (ListView) findViewById(R.id.select_lv_list);
        mBtn = (TextView) findViewById(R.id.tv_btn);

        footView.setEnabled(false);
        // The footer sits after the last item, at position infos.size(), which the item click
        // handler skips.
        mList.addFooterView(footView);
    }

    private void initData() {
        // getExtras() and the "cost" list must be non-null; each entry starts selected.
        infos = (ArrayList<VerifyPriceBean.VerifyPriceInfo>) getIntent().getExtras().getSerializable("cost");
        for (int i = 0; i < infos.size(); i++) {
            VerifyPriceBean.VerifyPriceInfo data = infos.get(i);
            SelectSearchItemActivityBean bean = new SelectSearchItemActivityBean();
            bean.name = data.ItemName;
            bean.money = data.Price;
            bean.DiscountRate = data.DiscountRate;
            bean.secondType = data.SecondType;
            bean.isSelect = true;
            bean.ValidationToolTypeId = data.ValidationToolTypeId;
            datas.add(bean);
        }
        // Fills the footer total and count for the all-selected starting state.
        statistics();

        mBtn.setText("确定");
        // With every bean selected this matches what statistics set: the button is enabled only
        // when there is at least one item.
        mBtn.setEnabled(!datas.isEmpty());

        SelectSearchItemAdapter selectSearchItemAdapter = new SelectSearchItemAdapter(this, datas);
        mList.setAdapter(selectSearchItemAdapter);
    }

    private void initListener() {
        mBtn.setOnClickListener(this);
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // Positions past the items belong to the footer and are ignored; a toggle updates
                // both the bean and the row's icon directly.
                if (position < infos.size()) {
                    ImageView select = (ImageView) view.findViewById(R.id.select_iv_is_select);
                    SelectSearchItemActivityBean bean = datas.get(position);
                    if (bean.isSelect) {
                        bean.isSelect = false;
                        select.setBackgroundResource(R.drawable.apply_icon_circle_normal);

                    } else {
                        bean.isSelect = true;
                        select.setBackgroundResource(R.drawable.apply_icon_circle_press);

                    }

                    statistics();
                }
            }

        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.toolbar_iv_back:
                finish();
                break;
            case R.id.toolbar_tv_right:
                Intent intent = new Intent(this, HistoryForVerifyActivity.class);
                intent.putExtra("type", HistoryForVerifyActivity.early_warning_for_history);
                startActivity(intent);
                break;
            case R.id.tv_btn:
                // The price is read back from the footer text, which statistics sets to the total
                // followed by 元. That text contains no 价, so indexOf returns -1 and the start
                // becomes 0; "20.0元" parses as 20.0.
                String money = "" + mSelectTvMoney.getText();
                Intent intent1 = new Intent(this, VerifyForEarlyWarningItemAcitivity.class);
                // "types" and "isMust" come from two loops over datas in the same order, so index
                // k in each refers to the same selected item.
                intent1.putExtra("types", getTypes());
                intent1.putIntegerArrayListExtra("isMust", getTypes2());
                intent1.putExtra("price",Double.parseDouble(money.substring(money.indexOf("价") + 1, money.indexOf("元"))));
                startActivityForResult(intent1, 101);

                break;
            default:
                break;
        }
    }

    /**
     * 必传字段isMust
     */
    private ArrayList<Integer> getTypes2() {
        // SecondType of each selected bean, in list order.
        ArrayList<Integer> types = new ArrayList<Integer>();
        for (int i = 0; i < datas.size(); i++) {
            SelectSearchItemActivityBean bean = datas.get(i);
            if (bean.isSelect) {
                types.add(bean.secondType);
            }
        }
        return types;
    }


    /**
     * Sums price times DiscountRate over the selected beans and counts them. The button is
     * disabled first and enabled by any selected bean, so with nothing selected it stays off.
     * Items of 20 at rate 0.5 and 10 at rate 1.0 show "20.0元" and "(2项)".
     */
    private void statistics() {
        double moneys = 0;
        int total = 0;
        mBtn.setEnabled(false);
        for (int i = 0; i < datas.size(); i++) {
            SelectSearchItemActivityBean bean = datas.get(i);
            if (bean.isSelect) {
                mBtn.setEnabled(true);
                moneys += bean.money * bean.DiscountRate;
                total++;
            }
        }

        mSelectTvMoney.setText(Html.fromHtml("<font color=\"#e11d1d\">"
                + moneys + "元</font>"));
        mSelectTvSelect.setText("(" + total + "项)");
    }

    private String getTypes() {

        // JSON array text of the selected ValidationToolTypeId values in list order; with none
        // selected it is "[]".
        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < datas.size(); i++) {
            SelectSearchItemActivityBean bean = datas.get(i);
            if (bean.isSelect) {
                jsonArray.put(bean.ValidationToolTypeId);
            }
        }

        return jsonArray.toString();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 101 comes from the confirm button; an OK result is passed on to this screen's
        // caller and this screen closes, while any other result leaves it open.
        if (requestCode == 101 && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK);
            this.finish();
        }
    }
}

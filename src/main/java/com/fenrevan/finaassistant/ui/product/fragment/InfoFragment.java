/*
 * Shows a product's descriptive fields as a list of titled rows. init reads thirteen string
 * arguments from the fragment's Bundle, wraps each in an Info with a fixed title and a color, puts
 * a placeholder in place of empty values, and hands the list to InfoAdapter on the ListView built
 * in onCreateView. Several fields are parsed as HTML into styled text, so an Info's content is
 * either a String or the Spanned from Html.fromHtml.
 */
package com.fenrevan.finaassistant.ui.product.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.fenrevan.finaassistant.base.BaseFragment;
import com.fenrevan.finaassistant.ui.product.adapter.InfoAdapter;
import com.fenrevan.finaassistant.ui.product.bean.Info;
import com.fenrevan.finaassistant.utils.StringUtil;
import com.fenrevan.jinduoduo100.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 参数数据fragment
 */

public class InfoFragment extends BaseFragment {

    /**
     * Kept across view creations; init clears it first so rows are not added a second time.
     */
    private List<Info> datas = new ArrayList<Info>();
    private ListView lv;

    public InfoFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The inflated layout is itself the ListView, inflated without a parent and returned as
        // the fragment's view.
        lv = (ListView) inflater.inflate(R.layout.fg_product_params, null);
        lv.setFocusable(false);

        // Must run after lv is assigned, because init ends by setting the adapter on it.
        init();

        return lv;
    }

    private void init() {
        // The fragment must be created with arguments; every key below is read from this Bundle,
        // and a missing key gives null.
        Bundle bundle = getArguments();
        String ProductPurpose = bundle.getString("ProductPurpose");
        String ProductValue = bundle.getString("ProductValue");
        String TrialDesc = bundle.getString("TrialDesc");
        String ApplicationCondition = bundle.getString("ApplicationCondition");
        String MaterialsNeeded = bundle.getString("MaterialsNeeded");
        String RepaymentDesc = bundle.getString("RepaymentDesc");
        String AnnualInterestRateRange = bundle.getString("AnnualInterestRateRange");
        String LoanLimitRange = bundle.getString("LoanLimitRange");
        String LoanWay = bundle.getString("LoanWay");
        String TrialVocations = bundle.getString("TrialVocations");
        String ForbidVocations = bundle.getString("ForbidVocations");
        String ExamplesForCalculation = bundle.getString("ExamplesForCalculation");
        String RelUrl = bundle.getString("RelUrl");

        // Colors rotate through three values in row order, and any value StringUtil.isEmpty
        // reports empty becomes the placeholder text. ProductPurpose, TrialDesc, LoanLimitRange,
        // LoanWay and RelUrl are shown as plain text; the other eight go through Html.fromHtml so
        // their markup is rendered.
        Info productPurpose = new Info(Color.parseColor("#ffcf8a"), "产品目的", StringUtil.isEmpty(ProductPurpose) ? "暂无说明" : ProductPurpose);
        Info productValue = new Info(Color.parseColor("#fbae41"), "产品价值", StringUtil.isEmpty(ProductValue) ? "暂无说明" : Html.fromHtml(ProductValue));
        Info trialDesc = new Info(Color.parseColor("#ef7530"), "产品对象", StringUtil.isEmpty(TrialDesc) ? "暂无说明" : TrialDesc);
        Info applicationCondition = new Info(Color.parseColor("#ffcf8a"), "申请条件", StringUtil.isEmpty(ApplicationCondition) ? "暂无说明" : Html.fromHtml(ApplicationCondition));
        Info materialsNeeded = new Info(Color.parseColor("#fbae41"), "所需材料", StringUtil.isEmpty(MaterialsNeeded) ? "暂无说明" : Html.fromHtml(MaterialsNeeded));
        Info repaymentDesc = new Info(Color.parseColor("#ef7530"), "还款说明", StringUtil.isEmpty(RepaymentDesc) ? "暂无说明" : Html.fromHtml(RepaymentDesc));
        Info annualInterestRateRange = new Info(Color.parseColor("#ffcf8a"), "年化利率范围", StringUtil.isEmpty(AnnualInterestRateRange) ? "暂无说明" : Html.fromHtml(AnnualInterestRateRange));
        Info loanLimitRange = new Info(Color.parseColor("#fbae41"), "贷款额度范围", StringUtil.isEmpty(LoanLimitRange) ? "暂无说明" : LoanLimitRange);
        Info loanWay = new Info(Color.parseColor("#ef7530"), "贷款实现形式", StringUtil.isEmpty(LoanWay) ? "暂无说明" : LoanWay);
        Info trialVocations = new Info(Color.parseColor("#ffcf8a"), "适用行业", StringUtil.isEmpty(TrialVocations) ? "暂无说明" : Html.fromHtml(TrialVocations));
        Info forbidVocations = new Info(Color.parseColor("#fbae41"), "禁用行业", StringUtil.isEmpty(ForbidVocations) ? "暂无说明" : Html.fromHtml(ForbidVocations));
        Info examplesForCalculation = new Info(Color.parseColor("#ef7530"), "计算示例", StringUtil.isEmpty(ExamplesForCalculation) ? "暂无说明" : Html.fromHtml(ExamplesForCalculation));
        Info relUrl = new Info(Color.parseColor("#ffcf8a"), "相关URL", StringUtil.isEmpty(RelUrl) ? "暂无说明" : RelUrl);

        // The order of these adds is the order in which the rows appear.
        datas.clear();
        datas.add(productPurpose);
        datas.add(productValue);
        datas.add(trialDesc);
        datas.add(applicationCondition);
        datas.add(materialsNeeded);
        datas.add(repaymentDesc);
        datas.add(annualInterestRateRange);
        datas.add(loanLimitRange);
        datas.add(loanWay);
        datas.add(trialVocations);
        datas.add(forbidVocations);
        datas.add(examplesForCalculation);
        datas.add(relUrl);

        lv.setAdapter(new InfoAdapter(getActivity(), datas));
    }
}

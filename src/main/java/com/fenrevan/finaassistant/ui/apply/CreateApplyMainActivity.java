/*
 * Shows the entry screen for starting a loan application, offering a robot recommendation (for
 * some product types), hot products, all products and a help page. On creation it fires two GET
 * requests, one for hot products and one for all products, both handled by the shared okCallback.
 * That callback fills hotProduct or allProduct and records each outcome in isHotOK or isAllOK.
 * setHot waits until both flags have left -1, then either shows a retry prompt or marks hot
 * products, and their matches in the full list, with IsHotSupport. Tapping the retry prompt calls
 * refresh, which resets only the failed flags so getValue re-requests just those lists.
 */
package com.fenrevan.finaassistant.ui.apply;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrevan.finaassistant.ConstantValues;
import com.fenrevan.finaassistant.base.BaseActivity;
import com.fenrevan.finaassistant.common.CommonActivity;
import com.fenrevan.finaassistant.common.net.callback.OkStringCallBack;
import com.fenrevan.finaassistant.ui.product.ProductActivity;
import com.fenrevan.finaassistant.ui.product.bean.ProductItem;
import com.fenrevan.finaassistant.ui.product.bean.ProductList;
import com.fenrevan.finaassistant.utils.DensityUtil;
import com.fenrevan.finaassistant.utils.GsonUtils;
import com.fenrevan.finaassistant.utils.Preferences;
import com.fenrevan.jinduoduo100.R;

import java.io.IOException;

import okhttp3.Response;

/**
 * 创建申请，选择借款产品
 */
public class CreateApplyMainActivity extends BaseActivity implements View.OnClickListener {

    /*
     *产品类型
     */
    private int productType = -1;
    private ImageView back;
    private TextView title;
    private View robot;
    private View hot;
    private View all;
    private View help;
    private TextView tipText;
    private View loading;
    private View empty;
    private TextView emptyText;
    /**
     * 热推产品列表
     */
    private ProductList hotProduct;
    /**
     * 所有产品列表
     */
    private ProductList allProduct;
    /**
     * 获取热推产品的请求标记
     */
    private static final String GET_HOT = "CreateApplyMainActivity.GET_HOT";
    /**
     * 获取所有产品的请求标记
     */
    private static final String GET_ALL = "CreateApplyMainActivity.GET_ALL";
    /**
     * 请求状态：-1 未完成，0 失败，1 成功
     */
    private int isHotOK = -1;
    /**
     * Uses the same three states as isHotOK, but for the GET_ALL request; setHot needs both flags
     * out of -1 before it does anything.
     */
    private int isAllOK = -1;
    /**
     * Read from preferences in onCreate and appended to both request URLs as customerPersonInfoId.
     */
    private String userId;
    /**
     * One callback serves both requests; the tag passed to okHttp.get tells which list a response
     * or failure belongs to.
     */
    private OkStringCallBack okCallback = new OkStringCallBack(CreateApplyMainActivity.this) {
        @Override
        public void onResponse(Object tag, Response response, String body) {
            // A hot-list response marks the request done and builds a fresh ProductList from the
            // JSON array. It hides the hot entry when the array is empty, then lets setHot check
            // whether the all-products request has also finished.
            if (tag.equals(GET_HOT)) {
                isHotOK = 1;
                hotProduct = new ProductList();
                ProductItem[] info = GsonUtils.jsonToBean(body, ProductItem[].class);
                if (info.length > 0) {
                    for (int i = 0; i < info.length; i++) {
                        hotProduct.product.add(info[i]);
                    }
                    hot.setVisibility(View.VISIBLE);
                } else {
                    hot.setVisibility(View.GONE);
                }
                setHot();
            } else if (tag.equals(GET_ALL)) {
                // Handled the same way as the hot branch, but for the full list and the all entry.
                isAllOK = 1;
                allProduct = new ProductList();
                ProductItem[] info = GsonUtils.jsonToBean(body, ProductItem[].class);
                if (info.length > 0) {
                    for (int i = 0; i < info.length; i++) {
                        allProduct.product.add(info[i]);
                    }
                    all.setVisibility(View.VISIBLE);
                } else {
                    all.setVisibility(View.GONE);
                }
                setHot();
            }
        }

        @Override
        public void onFailure(Object tag, IOException e) {
            // A failure only sets the flag to 0 and leaves the previous list as it was; setHot
            // shows the retry prompt once the other request has also settled.
            if (tag.equals(GET_HOT)) {
                isHotOK = 0;
                setHot();
            } else if (tag.equals(GET_ALL)) {
                isAllOK = 0;
                setHot();
            }
        }
    };

    /**
     * 将所有获取到的热推数据，与所有产品进行对比，相同的标注为热推
     */
    private void setHot() {
        // Runs only after both requests have settled. For example, if the hot list arrives first,
        // isHotOK is 1 but isAllOK is still -1, so this returns and the later all-list response
        // triggers the real work.
        if (isHotOK == -1 || isAllOK == -1) {
            return;
        }
        // Proceeds only when neither flag is 0. If either request failed, the else branch shows
        // the retry prompt even when the other list loaded.
        if (isHotOK != 0 && isAllOK != 0) {
            // When both lists are empty the prompt is shown but disabled, so tapping it does not
            // trigger refresh, unlike in the failure case below.
            if ((hotProduct.product == null || hotProduct.product.size() == 0)&&(allProduct.product == null || allProduct.product.size() == 0)){
                empty.setVisibility(View.VISIBLE);
                emptyText.setText("抱歉，当前没有找到合适您的产品");
                emptyText.setEnabled(false);
            }
            if (hotProduct.product != null && hotProduct.product.size() != 0) {
                for (int i = 0; i < hotProduct.product.size(); i++) {
                    hotProduct.product.get(i).IsHotSupport = true;
                }
            }
            // For each hot item, the first product in the full list with the same FundProductId is
            // marked hot; the break leaves any later duplicate id in the full list unmarked. For
            // example, hot ids [A] and full ids [B, A, A] mark only the entry at index 1.
            if (allProduct.product != null && allProduct.product.size() != 0 && hotProduct.product != null
                    && hotProduct.product.size() != 0) {
                for (int i = 0; i < hotProduct.product.size(); i++) {
                    hotProduct.product.get(i).IsHotSupport = true;
                    for (int j = 0; j < allProduct.product.size(); j++) {
                        if (allProduct.product.get(j).FundProductId.equals(hotProduct.product.get(i).FundProductId)) {
                            allProduct.product.get(j).IsHotSupport = true;
                            break;
                        }
                    }
                }
            }
        } else {
            empty.setVisibility(View.VISIBLE);
            emptyText.setText("获取数据失败，点我重新获取");
            emptyText.setEnabled(true);
        }
        // The loading view is hidden in both branches, and only once both requests have settled.
        loading.setVisibility(View.GONE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.apply_create_main);
        userId = Preferences.getString(CreateApplyMainActivity.this, "UserInfo", "USERID", "");
        // If the extra is missing, productType stays -1; that value is then sent in both URLs and
        // hides the robot entry in initView.
        productType = getIntent().getIntExtra("productType", -1);
        initView();
        // initView has to run before getValue, because the callbacks that getValue starts use the
        // hot, all, empty and loading views that initView looks up.
        getValue();
    }

    private void getValue() {
        // Each list is requested only while its flag is -1, so a list that already loaded is not
        // fetched again on refresh. productType is appended right after the constant, followed by
        // the user id as customerPersonInfoId.
        if (isHotOK == -1) {
            okHttp.get(ConstantValues.uri.PRODUCT_HOT + productType + "&customerPersonInfoId="
                    + userId, GET_HOT, okCallback);
        }
        if (isAllOK == -1) {
            okHttp.get(ConstantValues.uri.PRODUCT_ALL + productType + "&customerPersonInfoId=" + userId, GET_ALL, okCallback);
        }
    }

    @Override
    protected void onDestroy() {
        // Pending requests are cancelled using the same tags that getValue attached to them.
        okHttp.cancelTag(GET_HOT);
        okHttp.cancelTag(GET_ALL);
        super.onDestroy();
    }

    private void initView() {
        back = (ImageView) findViewById(R.id.top_back);
        title = (TextView) findViewById(R.id.top_title);
        back.setImageResource(R.drawable.generic_icon_back_click);
        back.setPadding(DensityUtil.dip2px(this, 10), DensityUtil.dip2px(this, 9),
                DensityUtil.dip2px(this, 10), DensityUtil.dip2px(this, 11));
        robot = findViewById(R.id.rl_create_robot);
        hot = findViewById(R.id.rl_create_hot);
        all = findViewById(R.id.rl_create_all);
        help = findViewById(R.id.rl_create_help);
        tipText = (TextView) findViewById(R.id.tv_remian_text);
        // The robot entry and the highlighted tip appear only for productType 0 or 1. Any other
        // value, including the -1 default, hides the robot entry and shows the plain tip.
        if (productType == 0 || productType == 1) {
            robot.setVisibility(View.VISIBLE);
            tipText.setText(Html.fromHtml("您可以选择<font color=\"#FF5001\">信贷机器人</font>智能推荐适合该客户的金融产品，或自主选择金融产品"));
        } else {
            robot.setVisibility(View.GONE);
            tipText.setText("您可以从下列方式中自主选择适合您的金融产品");
        }
        String titleStr = getIntent().getStringExtra("title");
        title.setText(titleStr);
        loading=findViewById(R.id.rl_apply_loading);
        empty=findViewById(R.id.layout_prompt_empty);
        emptyText=(TextView) findViewById(R.id.tv_prompt_empty_text);
        back.setOnClickListener(this);
        robot.setOnClickListener(this);
        hot.setOnClickListener(this);
        all.setOnClickListener(this);
        help.setOnClickListener(this);
        emptyText.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_back:
                finish();
                break;
            case R.id.rl_create_robot:
                Intent robotItent = new Intent(CreateApplyMainActivity.this, ChoiceCompanyMainActivity.class);
                robotItent.putExtra("isRobot", true);
                robotItent.putExtra("productType", productType);
                // Each entry sends its own CreateChannel: "1" for robot, 2 for hot, 3 for all
                // products (an int, as ProductActivity reads it).
                robotItent.putExtra("CreateChannel", "1");// 信贷机器人
                startActivity(robotItent);
                break;
            case R.id.rl_create_hot:
                Intent hotIntent = new Intent(CreateApplyMainActivity.this, ProductActivity.class);
                hotIntent.putExtra("type", 0);// 推荐
                // Passes the list built by the last successful GET_HOT response; the field stays
                // null until such a response arrives.
                hotIntent.putExtra("productList", hotProduct);
                hotIntent.putExtra("CreateChannel", 2);// 热推
                startActivity(hotIntent);// 热点产品
                break;
            case R.id.rl_create_all:
                Intent allProIntent = new Intent(CreateApplyMainActivity.this, ProductActivity.class);
                allProIntent.putExtra("type", 1);// 所有的
                // Passes the list built by the last successful GET_ALL response; the field stays
                // null until such a response arrives.
                allProIntent.putExtra("productList", allProduct);
                allProIntent.putExtra("CreateChannel", 3);// 所有产品
                startActivity(allProIntent);
                break;
            case R.id.rl_create_help:
                Intent commonIntent = new Intent(CreateApplyMainActivity.this, CommonActivity.class);
                commonIntent.putExtra("fg_key", CommonActivity.FG_EASY_STEP);// 如何轻松三四步，快速借到钱
                commonIntent.putExtra("title", "如何轻松三四步，快速借到钱");
                startActivity(commonIntent);
                break;
            case R.id.tv_prompt_empty_text:
                refresh();
                break;
            default:
                break;
        }
    }
    /**
     * Reachable only through the prompt while it is enabled, which setHot does only in the failure
     * case. It shows loading again and calls getValue, which skips any list whose flag is still 1;
     * setHot runs again when the retried request answers.
     */
    private void refresh() {
        loading.setVisibility(View.VISIBLE);
        empty.setVisibility(View.GONE);
        // 失败的请求重新置为未完成，以便重新获取
        if (isHotOK == 0) {
            isHotOK = -1;
        }
        if (isAllOK == 0) {
            isAllOK = -1;
        }
        getValue();
    }
}

/*
 * Robolectric tests for the organisation search, organisation detail, product detail with its
 * materials and examples, organisation declarations and candidate product search, all against a
 * seeded backend. setUp seeds the app data config and clears GetTypeUtil's static cache by
 * reflection, so every test reloads the type lists from its own backend. Helpers launch the
 * organisation list as the search screen does, wait for text, fill declaration rows and click list
 * rows with a freshly built row view.
 */
package com.fenrevan.finaassistant.ui.product;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrevan.finaassistant.ui.product.bean.ProductList;
import com.fenrevan.finaassistant.ui.search.activity.SearchActivity;
import com.fenrevan.finaassistant.utils.GetTypeUtil;
import com.fenrevan.jinduoduo100.AppRun;
import com.fenrevan.jinduoduo100.R;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ui.visual.apply.ProductDetailActivity;
import com.ui.visual.apply.bean.AppDataConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;
import java.nio.file.Paths;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Organisations and their products, a product's materials and examples, declarations. */
@RunWith(RobolectricTestRunner.class)
public class ProductOrganizationTest {

    /**
     * A single organisation type, value 2, already selected; it is used both inside CONFIG and as
     * the screen bean extra, so the search sends CompanyTypes 2.
     */
    static final String COMPANY_TYPES = "{\"ParamName\":\"CompanyTypes\",\"Items\":[{\"Value\":2,\"Name\":\"银行\",\"isSelect\":true}]}";
    /**
     * Closes a JSON object that a "Data" array opens, and reports one page of one, so the lists do
     * not ask for more pages.
     */
    static final String PAGE = ",\"Paging\":{\"CurrentPage\":1,\"PageCount\":1}}";
    /**
     * Two named configs, the product query params and the company query params, both read through
     * GetTypeUtil.
     */
    static final String CONFIG = "[{\"Name\":\"AppFundProductQueryParamsConfig\",\"Content\":[{\"ParamName\":\"ProductTypes\",\"Items\":[{\"Value\":1,\"Name\":\"抵押贷\"}]}]},"
            + "{\"Name\":\"AppFundCompanyQueryParamsConfig\",\"Content\":[" + COMPANY_TYPES + "]}]";

    static Backend b;

    @Before
    public void setUp() throws Exception {
        b = AppRun.backend();
        AppRun.loggedIn("P1", "13800000000", "张三");
        b.seed("Content2/json/AppDataConfig.json", CONFIG);
        // Sets the static configs field to null; without this, a config cached by an earlier test
        // would hide this test's seeded config and its failures.
        java.lang.reflect.Field f = GetTypeUtil.class.getDeclaredField("configs");
        f.setAccessible(true);
        f.set(null, null);
    }

    /** ProductListMainActivity as SearchActivity starts it for an organisation search. */
    static Activity organisations(String keyword) {
        // The extras use the same string keys that SearchActivity passes, so the list opens in
        // organisation mode with keyword, address type 3 and the type filter.
        Intent i = new Intent().putExtra("ActivityTransmitKey.SEARCH_TYPE", ProductListMainActivity.TAG_FINANCIAL_ORGANIZATION)
                .putExtra("ActivityTransmitKey.SEARCH_CONTENT", keyword).putExtra("ActivityTransmitKey.ADRESS_TYPE", 3)
                .putExtra("ActivityTransmitKey.SCREEN_BEAN", new Gson().fromJson(COMPANY_TYPES, AppDataConfig.ContentBean.class));
        return AppRun.launch(ProductListMainActivity.class, i);
    }

    static void shows(Activity a, String text) {
        // The asserted text doubles as the failure message, and the screen is polled for up to
        // 3000 ms.
        assertTrue(text, AppRun.waitUntil(() -> AppRun.screen(a).contains(text), 3000));
    }

    /** Taps row i of a declaration form and types the text. */
    static void fill(Activity form, int i, String text) {
        // Finds the value view inside row i of the form's list container.
        TextView value = ((ViewGroup) AppRun.view(form, "early_ll_list")).getChildAt(i).findViewById(R.id.tv_item_base_archives_value);
        value.performClick();
        // With null, the tap alone opens a chooser dialog and nothing is typed.
        if (text != null) value.setText(text);
    }

    static void clickRow(AdapterView<?> list, int position) {
        // A fresh row view is built from the adapter, and the position is also passed as the id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    @Test
    public void organisationShowsItsProductsAndAProductsMaterialExamples() throws Exception {
        b.seed("api_v2/app/FundCompany", "{\"Data\":[{\"FundCompanyId\":\"C1\",\"CompanyName\":\"甲银行\",\"CompanyType\":\"2\"}]" + PAGE);
        b.seed("api_v2/app/FundCompany/C1", "{\"Status\":true,\"Result\":{\"FundCompanyId\":\"C1\",\"CompanyName\":\"甲银行\",\"CompanyType\":\"2\",\"ProductCount\":1}}");
        b.seed("api_v2/app/FundProduct/New", "{\"Data\":[{\"FundProductId\":\"FP1\",\"ProductName\":\"房抵贷\"}]" + PAGE);
        b.seed("api_v2/FundProduct/Public/FP1", "{\"Result\":{\"FundProductId\":\"FP1\",\"ProductName\":\"房抵贷\"}}");
        b.seed("api_v2/FundProduct/AttachmentClass", "{\"Result\":{\"Must\":[{\"DisplayName\":\"身份证\",\"ExampleUrl\":\"img/a.png\",\"AttachTemplate\":[]}],\"NotRequired\":[],\"MustChooseOne\":[]}}");
        // The example image bytes are read from a file relative to the working directory, so the
        // test must run from the project root.
        b.seed("img/a.png", 200, Files.readAllBytes(Paths.get("stubs/server/data/ad/home.png")));

        Activity list = organisations("银行");
        // Positions given to clickRow on this inner list include the list's header, so the single
        // organisation sits at position 1.
        ListView rows = ((PullToRefreshListView) AppRun.view(list, "product_lv_list")).getRefreshableView();
        shows(list, "甲银行");
        Backend.Request sent = b.requests("api_v2/app/FundCompany").get(0);
        // Keyword comes from the search extra, and CompanyTypes from the selected item of the
        // screen bean.
        assertEquals("银行 2", sent.param("Keyword") + " " + sent.param("CompanyTypes"));
        clickRow(rows, 1);
        Activity detail = AppRun.follow(2000);
        shows(detail, "金融机构所属产品(1个)");
        AppRun.view(detail, "financial_organization_rl_count").performClick();
        Activity products = AppRun.follow(2000);
        shows(products, "房抵贷");
        assertEquals("C1", b.requests("api_v2/app/FundProduct/New").get(0).param("FundCompanyId"));
        // In this list the single product is reached at position 2.
        clickRow(((PullToRefreshListView) AppRun.view(products, "product_lv_list")).getRefreshableView(), 2);
        Activity product = AppRun.follow(2000);
        assertTrue(product instanceof ProductDetailActivity);
        ViewGroup material = AppRun.view(product, "product_detail_fl_material");
        // Waits for the material view and for the attachment request together, because either
        // alone does not mean the material list is ready.
        assertTrue(AppRun.waitUntil(() -> material.getChildCount() > 0 && b.requests("AttachmentClass").size() > 0, 3000));
        AppRun.idle(300);
        // The material frame's first child is a list, and its row 0 is the group holding the one
        // required item.
        clickRow((AdapterView<?>) material.getChildAt(0), 0);
        Activity materials = AppRun.follow(2000);
        shows(materials, "身份证");
        ((ListView) AppRun.view(materials, "lv_product_material")).getChildAt(0).findViewById(R.id.rl_product_bodybg).performClick();
        assertTrue(AppRun.follow(2000) instanceof ExampleActivity);
        // Opening the example loads the ExampleUrl image from the backend exactly once.
        assertTrue(AppRun.waitUntil(() -> b.requests("img/a.png").size() == 1, 3000));
    }

    @Test
    public void organisationSearchSentBeforeTheTypesArrivedStillListsTheOrganisations() {
        // A 500 with an empty body makes the first config load fail, so the types are unknown when
        // the search screen opens.
        b.seed("Content2/json/AppDataConfig.json", 500, new byte[0]);
        b.seed("api_v2/app/FundCompany", "{\"Data\":[{\"FundCompanyId\":\"C1\",\"CompanyName\":\"甲银行\",\"CompanyType\":\"2\"}]" + PAGE);
        Activity search = AppRun.launch(SearchActivity.class, new Intent()
                .putExtra("ActivityTransmitKey.SEARCH_TYPE", ProductListMainActivity.TAG_FINANCIAL_ORGANIZATION).putExtra("ActivityTransmitKey.ADRESS_TYPE", 3));
        // Waits for the failed config fetch before seeding a good one, so the first fetch cannot
        // get the good response.
        assertTrue(AppRun.waitUntil(() -> b.requests("AppDataConfig.json").size() > 0, 3000));
        AppRun.idle(300);
        // From here a config request succeeds, and the test asserts that the search still lists
        // the organisations and sends the typed keyword.
        b.seed("Content2/json/AppDataConfig.json", CONFIG);
        ((TextView) AppRun.view(search, "search_et_text")).setText("甲");
        AppRun.view(search, "search_tv_search").performClick();
        Activity list = AppRun.follow(2000);
        shows(list, "甲银行");
        assertEquals("甲", b.requests("api_v2/app/FundCompany").get(0).param("Keyword"));
    }

    @Test
    public void declareAnOrganisationAndFollowItsDeclarationResult() {
        // No organisations, so the empty-result message and its declare button appear.
        b.seed("api_v2/app/FundCompany", "{\"Data\":[]" + PAGE);
        b.seed("api_v2/FundCompany/Declare", "{\"Status\":true}");
        b.seed("api_v2/FundCompany/Declare/My", "{\"Data\":[{\"DeclareCompanyName\":\"乙银行\",\"DeclareCompanyTypeName\":\"银行\",\"FundCompanyId\":\"C2\",\"ExaminerNote\":\"已收录\"}]" + PAGE);
        Backend.Request sent;
        Activity list = organisations("");
        shows(list, "抱歉，根据您的条件没有找到相应的");
        AppRun.view(list, "tv_btn").performClick();
        Activity form = AppRun.follow(2000);
        AppRun.idle(300);
        fill(form, 0, "乙银行");
        fill(form, 1, "李四");
        // Row 3 opens a single-choice dialog; picking its first item gives type 2, which the
        // declaration sends.
        fill(form, 3, null);
        clickRow(ShadowDialog.getLatestDialog().findViewById(R.id.lv_single_dialog_body), 0);
        assertTrue(AppRun.view(form, "tv_btn").isEnabled());
        AppRun.view(form, "toolbar_tv_right").performClick();
        Activity history = AppRun.follow(2000);
        shows(history, "乙银行");
        clickRow(((PullToRefreshListView) AppRun.view(history, "listview")).getRefreshableView(), 1);
        Activity result = AppRun.follow(2000);
        shows(result, "已收录");
        AppRun.view(result, "tv_btn").performClick();
        // The result's button opens the declared organisation, passing its id in the "id" extra.
        assertEquals("C2", AppRun.follow(2000).getIntent().getStringExtra("id"));

        AppRun.view(form, "tv_btn").performClick();
        assertTrue(AppRun.waitUntil(form::isFinishing, 3000));
        sent = b.requests("api_v2/FundCompany/Declare").get(0);
        assertEquals("乙银行|李四|13800000000|2", sent.param("DeclareCompanyName") + "|" + sent.param("DeclarePersonName") + "|"
                + sent.param("DeclarePersonPhone") + "|" + sent.param("DeclareCompanyType"));
    }

    @Test
    public void candidateProductSearchKeepsTheChannelTheListWasOpenedWith() {
        // Two products, and only the first allows applying.
        ProductList hot = new Gson().fromJson("{\"product\":[{\"FundProductId\":\"FP1\",\"ProductName\":\"房抵贷\",\"AllowApply\":true},"
                + "{\"FundProductId\":\"FP2\",\"ProductName\":\"车贷\"}]}", ProductList.class);
        // Channel 2 is given here; the search and its results must carry it through to the apply
        // intent.
        Activity list = AppRun.launch(ProductActivity.class, new Intent().putExtra("type", 0).putExtra("productList", hot).putExtra("CreateChannel", 2));
        AppRun.view(list, "iv_help").performClick();
        Activity search = AppRun.follow(2000);
        ((TextView) AppRun.view(search, "financia_search_et_condition")).setText("房");
        AppRun.view(search, "financia_search_bt_search").performClick();
        Activity found = AppRun.follow(2000);
        ListView rows = AppRun.view(found, "product_lv_list");
        // The keyword leaves one of the two products.
        assertEquals(1, rows.getAdapter().getCount());
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.ib_product_apply).performClick();
        Intent apply = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The apply intent keeps the product id and the channel the list was opened with.
        assertEquals("FP1 2", apply.getStringExtra("FundProductId") + " " + apply.getIntExtra("CreateChannel", -1));
    }
}

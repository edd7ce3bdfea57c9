package com.ui.visual.apply;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import com.fenrevan.jinduoduo100.AppRun;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.fenrevan.finaassistant.ui.apply.ChoiceCompanyMainActivity;
import com.fenrevan.finaassistant.utils.Preferences;
import com.fenrevan.jinduoduo100.R;
import com.ui.visual.apply.activity.ApplyDetailActivity;
import com.ui.visual.main.activity.MainPageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import org.robolectric.shadows.ShadowDialog;

import backend.Backend;

import static com.ui.visual.apply.ApplyUi.clickInDialog;
import static com.ui.visual.apply.ApplyUi.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 4: loan products and applications. */
@RunWith(RobolectricTestRunner.class)
public class ProductsApplyTest {

    /** J1: a product opened from the home list shows its detail; favourite and praise it. */
    @Test
    public void productDetailShowsRateRowsAndCanBeFavouritedAndPraised() {
        Backend backend = ApplyUi.backend();
        backend.seed("api_v2/FundProduct/Public/P1", "{\"Status\":true,\"Result\":{\"FundProductId\":\"P1\",\"ProductName\":\"房抵贷\","
                + "\"MonthMinRate\":\"1.2\",\"MonthMaxRate\":\"1.5\",\"PraiseCount\":\"3\",\"IsFavorite\":false,\"ProductNo\":\"N9\","
                + "\"FAQ\":\"怎么还\",\"Scopes\":[{\"CName\":\"浙江\",\"Cities\":[{\"CName\":\"杭州\"},{\"CName\":\"宁波\"}]}]}}");
        backend.seed("api_v2/app/FundProduct/Favarite", "{\"Status\":true}");
        backend.seed("API/FundProduct2/AddPraise/P1", "{\"Status\":true,\"Result\":\"4\"}");
        Intent it = new Intent().putExtra("FundProductId", "P1").putExtra("FundProductName", "房抵贷")
                .putExtra("AllowApply", true).putExtra("CreateChannel", "");
        Activity a = AppRun.launch(ProductDetailActivity.class, it);
        AppRun.waitUntil(() -> text(a, "toolbar_tv_title").equals("房抵贷"), 5000);
        assertEquals("1.2%~1.5%", text(a, "product_detail_tv_interest"));
        assertEquals("收藏", text(a, "product_detail_tv_favarite"));
        AppRun.view(a, "product_detail_tv_favarite").performClick();
        AppRun.waitUntil(() -> text(a, "product_detail_tv_favarite").equals("已收藏"), 5000);
        assertEquals("已收藏", text(a, "product_detail_tv_favarite"));
        assertEquals("true", backend.requests("api_v2/app/FundProduct/Favarite").get(0).param("isFavarite"));
        AppRun.view(a, "product_detail_tv_prise").performClick();
        AppRun.waitUntil(() -> text(a, "product_detail_tv_prise").equals("4"), 5000);
        assertEquals("4", text(a, "product_detail_tv_prise"));
    }

    /** J1 check: with the product type configuration not yet loaded, it is loaded first and the product asked for once. */
    @Test
    public void detailWithoutTypeConfigAsksForTheProductOnce() throws Exception {
        Backend backend = ApplyUi.backend();
        java.lang.reflect.Field configs = com.fenrevan.finaassistant.utils.GetTypeUtil.class.getDeclaredField("configs");
        configs.setAccessible(true);
        configs.set(null, null);
        backend.seed(DETAIL, "{\"Status\":true,\"Result\":{\"FundProductId\":\"P1\",\"ProductName\":\"房抵贷\",\"RepaymentType\":\"1\"}}");
        Activity a = AppRun.launch(ProductDetailActivity.class, new Intent().putExtra("FundProductId", "P1"));
        AppRun.waitUntil(() -> text(a, "toolbar_tv_title").equals("房抵贷"), 5000);
        AppRun.idle(500);
        assertEquals(1, backend.requests(DETAIL).size());
        assertEquals(1, ((ListView) AppRun.view(a, "product_detail_lv_city")).getAdapter().getCount());
        assertEquals(1, ((ViewGroup) AppRun.view(a, "product_detail_fl_material")).getChildCount());
        ListView rows = AppRun.view(a, "product_detail_lv_detail");
        assertEquals("等额本息", ((com.fenrevan.finaassistant.ui.product.bean.Info) rows.getAdapter().getItem(3)).content.toString());
    }

    /** J1: the online assessment hands the questionnaire the place found from the device's fix. */
    @Test
    public void assessmentGetsThePlaceOfTheFix() throws Exception {
        Backend backend = ApplyUi.backend();
        backend.seed(DETAIL, "{\"Status\":true,\"Result\":{\"FundProductId\":\"P1\",\"ProductName\":\"房抵贷\",\"QuestionaireUrl\":\"http://x/Questionnaire/Q1\"}}");
        backend.seed("api_v2/Location/GEO", "{\"status\":1,\"regeocode\":{\"addressComponent\":{\"adcode\":\"330106\"}}}");
        Activity a = AppRun.launch(ProductDetailActivity.class, new Intent().putExtra("FundProductId", "P1"));
        AppRun.waitUntil(() -> text(a, "toolbar_tv_title").equals("房抵贷"), 5000);
        AppRun.view(a, "product_detail_rl_assessment").performClick();
        AppRun.waitUntil(() -> shadowOf(a).peekNextStartedActivity() != null, 5000);
        org.json.JSONObject json = new org.json.JSONObject(com.fenrevan.finaassistant.utils.H5Utils.getQusetionareJson());
        assertEquals("Q1", json.getString("QuestionaireUrl"));
        assertEquals("330100", json.getString("CityId"));
        assertEquals(String.valueOf(com.baidu.location.LocationClient.fix.getLatitude()), json.getString("Latitude"));
        assertEquals("116.403963", backend.requests("Location/GEO").get(0).param("lng"));
    }

    private static final String DETAIL = "api_v2/FundProduct/Public/P1";

    /** The answers of each step of CreateApplyCoreLogic that let an application be created. */
    private static void seedApplySteps(Backend backend) {
        backend.seed(DETAIL, "{\"Status\":true,\"Result\":{\"FundProductId\":\"P1\",\"ProductName\":\"房抵贷\"}}");
        backend.seed("api_v2/FundProduct/Get3RdUrl/P1", "{\"Result\":\"\"}");
        backend.seed("api_v2/app/Customer/WorkAndLivingCity", "{\"Status\":true,\"Result\":{\"LivingCity\":\"330100\"}}");
        backend.seed("api_v2/CreditApplicationExt/U1/CreditPersonInfo", "{\"IDCard\":\"330106199001011234\"}");
        backend.seed("api_v2/CreditApplication/CheckCanCreate", "{\"Status\":true,\"Message\":\"\",\"StatusCode\":\"\"}");
        backend.seed("api_v2/FundProduct/GetFundProductConfigForCreateCreditApplication", "{\"Result\":{}}");
        backend.seed("api_v2/CreditApplication/CreateForCustomer", "{\"Status\":true,\"Result\":{\"CreditApplicationId\":\"A1\",\"CreditElectronicFileVersionId\":\"V1\"}}");
    }

    private static Activity openDetailAndApply() {
        Activity a = AppRun.launch(ProductDetailActivity.class, new Intent().putExtra("FundProductId", "P1").putExtra("CreateChannel", ""));
        AppRun.waitUntil(() -> text(a, "toolbar_tv_title").equals("房抵贷"), 5000);
        AppRun.view(a, "product_detail_tv_apply").performClick();
        return a;
    }

    /** J2: applying from the product detail runs the checks and creates the application, then opens it. */
    @Test
    public void applyFromDetailCreatesTheApplicationAndOpensIt() {
        Backend backend = ApplyUi.backend();
        seedApplySteps(backend);
        Activity a = openDetailAndApply();
        AppRun.waitUntil(() -> !backend.requests("CreateForCustomer").isEmpty(), 5000);
        AppRun.idle(200);
        Backend.Request create = backend.requests("CreateForCustomer").get(0);
        assertEquals("P1", create.param("FundProductId"));
        assertEquals("U1", create.param("CustomerPersonInfoId"));
        assertEquals("false", create.param("ConfirmWithoutValidation"));
        Intent detail = shadowOf(a).getNextStartedActivity();
        assertEquals(ApplyDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("A1", detail.getStringExtra("CreditApplicationId"));
        assertEquals(MainPageActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertEquals("恭喜您，借款申请创建成功", AppRun.latestToast());
        assertEquals("", Preferences.getString(a, "Apply", "FundProductId", ""));
    }

    /** J2 checks: no work/living place, no ID card (invalid input refused), the server refuses, the product needs a company. */
    @Test
    public void applyStopsAtEachFailedCheck() {
        Backend backend = ApplyUi.backend();
        seedApplySteps(backend);
        backend.seed("api_v2/app/Customer/WorkAndLivingCity", "{\"Status\":false}");
        Activity a = openDetailAndApply();
        AppRun.waitUntil(() -> AppRun.latestDialogText() != null && AppRun.latestDialogText().contains("完善个人工作地"), 5000);
        assertTrue(AppRun.latestDialogText().contains("去完善"));

        seedApplySteps(backend);
        backend.seed("api_v2/CreditApplicationExt/U1/CreditPersonInfo", "{\"IDCard\":\"\"}");
        ShadowDialog.reset();
        AppRun.view(a, "product_detail_tv_apply").performClick();
        AppRun.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.message) instanceof EditText, 5000);
        android.app.Dialog idDialog = ShadowDialog.getLatestDialog();
        ((EditText) idDialog.findViewById(R.id.message)).setText("12345");
        idDialog.findViewById(R.id.positiveButton).performClick();
        AppRun.idle(200);
        assertTrue(AppRun.latestDialogText().contains("身份证仅支持二代身份证"));
        assertTrue(backend.requests("UpdateCustomerIdCard").isEmpty());

        backend.seed("api_v2/CreditApplicationExt/U1/CreditPersonInfo", "{\"IDCard\":\"330106199001011234\"}");
        backend.seed("api_v2/CreditApplication/CheckCanCreate", "{\"Status\":false,\"Message\":\"该产品已申请\",\"StatusCode\":\"X\"}");
        ShadowDialog.reset();
        AppRun.view(a, "product_detail_tv_apply").performClick();
        AppRun.waitUntil(() -> AppRun.latestDialogText() != null && AppRun.latestDialogText().contains("该产品已申请"), 5000);

        backend.seed("api_v2/CreditApplication/CheckCanCreate", "{\"Status\":true,\"Message\":\"\",\"StatusCode\":\"\"}");
        backend.seed("api_v2/FundProduct/GetFundProductConfigForCreateCreditApplication", "{\"Result\":{\"createNeedCompany\":true}}");
        AppRun.view(a, "product_detail_tv_apply").performClick();
        AppRun.waitUntil(() -> backend.requests("GetFundProductConfigForCreateCreditApplication").size() > 0, 5000);
        AppRun.idle(300);
        assertEquals(ChoiceCompanyMainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(backend.requests("CreateForCustomer").isEmpty());
    }

    private static final String LIST = "{\"Data\":[{\"FundProductId\":\"P1\",\"ProductName\":\"车贷A\"},{\"FundProductId\":\"P2\",\"ProductName\":\"车贷B\"}],"
            + "\"Paging\":{\"CurrentPage\":1,\"PageCount\":1,\"TotalCount\":2}}";

    private static ListView list(Activity a) {
        return ((PullToRefreshListView) AppRun.view(a, "plv_product_list")).getRefreshableView();
    }

    /** The number of products listed (without the list's header and footer rows). */
    private static int rows(Activity a) {
        return ((android.widget.HeaderViewListAdapter) list(a).getAdapter()).getWrappedAdapter().getCount();
    }

    /** Taps the list row of the given data index (the list holds two header rows). */
    private static void tapRow(Activity a, int index) {
        ListView lv = list(a);
        lv.performItemClick(null, index + 2, 0);
    }

    /** J3: the home tab's quick-loan and credit-card list (ad type 5) lists products and opens one. */
    @Test
    public void quickLoanListShowsProductsAndOpensOne() {
        Backend backend = ApplyUi.backend();
        backend.seed("api_v2/app/FundProduct/New", LIST);
        Activity a = AppRun.launch(ProductListNewActivity.class, new Intent().putExtra("title", "快贷及信用卡")
                .putExtra("ProductListNewFragment.FLAG", "ProductListNewFragment.GET_CARD"));
        AppRun.waitUntil(() -> rows(a) == 2, 5000);
        assertEquals("快贷及信用卡", text(a, "toolbar_tv_title"));
        assertEquals("6", backend.requests("api_v2/app/FundProduct/New").get(0).param("ProductType"));
        tapRow(a, 1);
        Intent detail = shadowOf(a).getNextStartedActivity();
        assertEquals(ProductDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("P2", detail.getStringExtra("FundProductId"));
    }

    /** J3: "more" products leave out the given ids; their search box finds products by keyword among them. */
    @Test
    public void moreProductsExcludeIdsAndSearchByKeyword() {
        Backend backend = ApplyUi.backend();
        backend.seed("api_v2/app/FundProduct/New", LIST);
        Activity more = AppRun.launch(ProductMoreActivity.class, new Intent().putExtra("exceptIds", "5,8"));
        AppRun.waitUntil(() -> rows(more) == 2, 5000);
        assertEquals("5,8", backend.requests("api_v2/app/FundProduct/New").get(0).param("ExceptIds"));
        list(more).getChildAt(1).findViewById(R.id.product_rl_search).performClick();
        Activity search = AppRun.follow(2000);
        ((EditText) AppRun.view(search, "search_et_text")).setText("车");
        AppRun.view(search, "search_tv_search").performClick();
        Activity found = AppRun.follow(2000);
        AppRun.waitUntil(() -> rows(found) == 2, 5000);
        Backend.Request r = backend.requests("api_v2/app/FundProduct/New").get(1);
        assertEquals("车", r.param("Keyword"));
        assertEquals("5,8", r.param("ExceptIds"));
        assertEquals("查询结果", text(found, "toolbar_tv_title"));
        TextView header = (TextView) ((android.view.ViewGroup) list(found).getChildAt(1)).getChildAt(0);
        assertEquals("根据车，为您找到了2个金融产品", header.getText().toString());
    }

    /** J3: the product search reached from "我要借款" hands the keyword and the place to the search results. */
    @Test
    public void productSearchOpensTheResultsWithKeywordAndPlace() {
        ApplyUi.backend();
        com.ui.visual.main.bean.IsHaveAdressBean bean = com.fenrevan.finaassistant.utils.GsonUtils.jsonToBean(
                "{\"Status\":true,\"Result\":{\"LivingProvince\":\"330000\",\"LivingCity\":\"330100\"}}", com.ui.visual.main.bean.IsHaveAdressBean.class);
        Activity a = AppRun.launch(com.fenrevan.finaassistant.ui.search.activity.SearchActivity.class, new Intent()
                .putExtra("ActivityTransmitKey.BEAN", bean).putExtra("ActivityTransmitKey.IS_OFFLINE_AGENT", false));
        ((EditText) AppRun.view(a, "search_et_text")).setText("银行");
        AppRun.view(a, "search_tv_search").performClick();
        Intent results = shadowOf(a).getNextStartedActivity();
        assertEquals(com.fenrevan.finaassistant.ui.product.ProductListMainActivity.class.getName(), results.getComponent().getClassName());
        assertEquals("银行", results.getStringExtra("ActivityTransmitKey.SEARCH_CONTENT"));
        assertEquals("330100", results.getStringExtra("ActivityTransmitKey.CITY_ID"));
        assertTrue(a.isFinishing());
    }

    private static Activity myList(String title, String flag) {
        return AppRun.launch(ProductListNewActivity.class, new Intent().putExtra("title", title).putExtra("ProductListNewFragment.FLAG", flag));
    }

    /** J4: favourites: edit, select all, delete the selection after confirming; the empty list reloads. */
    @Test
    public void favouritesSelectAllAndDelete() {
        Backend backend = ApplyUi.backend();
        backend.seed("api_v2/app/FundProduct/New", LIST);
        backend.seed("api_v2/app/FundProduct/Favarite/Delete", "{\"Status\":true}");
        Activity a = myList("我的收藏", "ProductListNewFragment.FLAG_FAVARITE");
        AppRun.waitUntil(() -> rows(a) == 2, 5000);
        assertEquals("true", backend.requests("api_v2/app/FundProduct/New").get(0).param("IsFavorite"));
        AppRun.view(a, "toolbar_tv_right").performClick();
        assertEquals("全选", text(a, "toolbar_tv_right"));
        AppRun.view(a, "toolbar_tv_right").performClick();
        assertEquals("全不选", text(a, "toolbar_tv_right"));
        backend.seed("api_v2/app/FundProduct/New", "{\"Data\":[],\"Paging\":{\"CurrentPage\":1,\"PageCount\":0,\"TotalCount\":0}}");
        AppRun.view(a, "product_list_tv_delete_selected").performClick();
        assertTrue(AppRun.latestDialogText().contains("是否删除当前2条收藏的金融产品？"));
        clickInDialog("删除");
        AppRun.waitUntil(() -> backend.requests("api_v2/app/FundProduct/New").size() == 2, 5000);
        AppRun.idle(200);
        assertEquals("P1,P2", backend.requests("Favarite/Delete").get(0).param("fundProductIds"));
        assertEquals(0, rows(a));
        assertEquals("您还没有收藏过金融产品哦", text(a, "tv_empty_text"));
    }

    /** J4: browsing history: clear all after confirming; a refused delete of one row keeps it and shows the reason. */
    @Test
    public void historyClearAndRefusedDelete() {
        Backend backend = ApplyUi.backend();
        backend.seed("api_v2/app/FundProduct/FootPrint", LIST);
        backend.seed("api_v2/app/FundProduct/FootPrint/Delete", "{\"Status\":false,\"Message\":\"删除失败\"}");
        backend.seed("api_v2/app/FundProduct/FootPrint/Clear", "{\"Status\":true}");
        Activity a = myList("我的足迹", "ProductListNewFragment.FLAG_FOOTPRINT");
        AppRun.waitUntil(() -> rows(a) == 2, 5000);
        list(a).getChildAt(2).findViewById(R.id.iv_product_delete).performClick();
        assertTrue(AppRun.latestDialogText().contains("是否删除该条浏览记录？"));
        clickInDialog("删除");
        AppRun.waitUntil(() -> "删除失败".equals(AppRun.latestToast()), 5000);
        assertEquals("P1", backend.requests("FootPrint/Delete").get(0).param("fundProductIds"));
        assertEquals(2, rows(a));

        AppRun.view(a, "toolbar_tv_right").performClick();
        AppRun.view(a, "product_list_tv_clear").performClick();
        assertTrue(AppRun.latestDialogText().contains("是否清空所有浏览记录？"));
        clickInDialog("删除");
        AppRun.waitUntil(() -> rows(a) == 0, 5000);
        assertEquals(1, backend.requests("FootPrint/Clear").size());
        assertEquals("您还没有浏览过金融产品哦", text(a, "tv_empty_text"));
        assertEquals(View.GONE, AppRun.view(a, "toolbar_tv_right").getVisibility());
    }
}

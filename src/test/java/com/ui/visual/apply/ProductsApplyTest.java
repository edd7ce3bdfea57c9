/*
 * Robolectric tests that drive the product screens against a seeded Backend. Each test calls
 * backend() before seeding anything, then seeds JSON answers for the API paths a screen asks for
 * and launches the screen with the extras its callers pass. It then clicks views found by id name
 * and checks the texts shown, the parameters of recorded requests and the intents started.
 * Launching, seeding, clicking and lookups come from the statically imported ApplyUi helpers.
 * detail() and productList() wrap the shared launch-and-wait steps, so most tests start from a
 * screen that has already drawn its data.
 */
package com.ui.visual.apply;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrevan.finaassistant.ui.apply.ChoiceCompanyMainActivity;
import com.fenrevan.finaassistant.ui.product.ProductListMainActivity;
import com.fenrevan.finaassistant.ui.product.bean.Info;
import com.fenrevan.finaassistant.ui.search.activity.SearchActivity;
import com.fenrevan.finaassistant.utils.GetTypeUtil;
import com.fenrevan.finaassistant.utils.GsonUtils;
import com.fenrevan.finaassistant.utils.H5Utils;
import com.fenrevan.finaassistant.utils.Preferences;
import com.fenrevan.jinduoduo100.AppRun;
import com.fenrevan.jinduoduo100.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ui.visual.apply.activity.ApplyDetailActivity;
import com.ui.visual.apply.fragment.ProductListNewFragment;
import com.ui.visual.main.activity.MainPageActivity;
import com.ui.visual.main.bean.IsHaveAdressBean;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import backend.Backend;

import static com.ui.visual.apply.ApplyUi.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Product detail, applying, product lists and search, favourites and history. */
@RunWith(RobolectricTestRunner.class)
public class ProductsApplyTest {

    /**
     * DETAIL is the path that product P1's detail answers are seeded and counted under. NEW is the
     * product-list path that the list tests here seed and read request parameters from.
     */
    private static final String DETAIL = "api_v2/FundProduct/Public/P1", NEW = "api_v2/app/FundProduct/New";
    /**
     * LIST is one page (page 1 of 1) holding exactly two products, P1 and P2. productList() waits
     * for exactly two rows, so changing the number of products here breaks that wait.
     */
    private static final String LIST = "{'Data':[{'FundProductId':'P1','ProductName':'车贷A'},{'FundProductId':'P2','ProductName':'车贷B'}],"
            + "'Paging':{'CurrentPage':1,'PageCount':1,'TotalCount':2}}";

    /**
     * Launches the detail screen for P1 with applying allowed and an empty CreateChannel. It then
     * waits until the toolbar shows the same name the seeded answers carry, so callers get a
     * screen that has handled its first answer.
     */
    private static Activity detail() {
        Activity a = launch(ProductDetailActivity.class, "FundProductId", "P1", "FundProductName", "房抵贷", "AllowApply", true, "CreateChannel", "");
        waitText(a, "toolbar_tv_title", "房抵贷");
        return a;
    }

    /** J1: a product opened from the home list shows its detail; favourite and praise it. */
    @Test
    public void productDetailShowsItAndCanBeFavouritedAndPraised() {
        backend();
        // The rates 1.2 and 1.5 are expected to show as "1.2%~1.5%". The single scope becomes one
        // city row: the province, then each city, joined by three spaces. IsFavorite false makes
        // the first favourite tap a request to favourite.
        seed(DETAIL, "{'Status':true,'Result':{'FundProductId':'P1','ProductName':'房抵贷','MonthMinRate':'1.2','MonthMaxRate':'1.5',"
                + "'PraiseCount':'3','IsFavorite':false,'ProductNo':'N9','Scopes':[{'CName':'浙江','Cities':[{'CName':'杭州'},{'CName':'宁波'}]}]}}");
        seed("api_v2/app/FundProduct/Favarite", "{'Status':true}");
        // The praise answer carries the new count, 4. The praise view must show it in place of the
        // seeded 3.
        seed("API/FundProduct2/AddPraise/P1", "{'Status':true,'Result':'4'}");
        Activity a = detail();
        assertEquals("1.2%~1.5%", text(a, "product_detail_tv_interest"));
        ListView cities = AppRun.view(a, "product_detail_lv_city");
        assertEquals("浙江   杭州   宁波", cities.getAdapter().getItem(0));
        click(a, "product_detail_tv_favarite");
        assertTrue(waitText(a, "product_detail_tv_favarite", "已收藏"));
        // The favourite request sends isFavarite=true, because the product started out not
        // favourited.
        assertEquals("true", request("FundProduct/Favarite").param("isFavarite"));
        click(a, "product_detail_tv_prise");
        assertTrue(waitText(a, "product_detail_tv_prise", "4"));
    }

    /** J1 check: without the type configuration it is loaded first, and the product asked for once. */
    @Test
    public void detailWithoutTypeConfigAsksForTheProductOnce() throws Exception {
        Backend backend = backend();
        // Reflection nulls the static configs field of GetTypeUtil, so the screen finds no type
        // configuration cached and has to load it first. set(null, ...) works only because the
        // field is static.
        java.lang.reflect.Field configs = GetTypeUtil.class.getDeclaredField("configs");
        configs.setAccessible(true);
        configs.set(null, null);
        seed(DETAIL, "{'Status':true,'Result':{'FundProductId':'P1','ProductName':'房抵贷','RepaymentType':'1'}}");
        Activity a = detail();
        // Waiting 500 ms gives a second product request, if one were made after the configuration
        // loads, time to be recorded before counting.
        AppRun.idle(500);
        assertEquals(1, backend.requests(DETAIL).size());
        // With no Scopes or materials in the answer, the city list still holds one row and the
        // material container still holds one child.
        assertEquals(1, ((ListView) AppRun.view(a, "product_detail_lv_city")).getAdapter().getCount());
        assertEquals(1, ((ViewGroup) AppRun.view(a, "product_detail_fl_material")).getChildCount());
        ListView rows = AppRun.view(a, "product_detail_lv_detail");
        // Row 3 of the detail list is the repayment row. With the configuration loaded,
        // RepaymentType '1' is expected to read 等额本息.
        assertEquals("等额本息", ((Info) rows.getAdapter().getItem(3)).content.toString());
    }

    /** J1: the online assessment hands the questionnaire the place found from the device's fix. */
    @Test
    public void assessmentGetsThePlaceOfTheFix() throws Exception {
        backend();
        seed(DETAIL, "{'Status':true,'Result':{'FundProductId':'P1','ProductName':'房抵贷','QuestionaireUrl':'http://x/Questionnaire/Q1'}}");
        // The location lookup answers adcode 330106, and the questionnaire must receive CityId
        // 330100. The district code has its last two digits set to 00, giving the city code.
        seed("api_v2/Location/GEO", "{'status':1,'regeocode':{'addressComponent':{'adcode':'330106'}}}");
        Activity a = detail();
        click(a, "product_detail_rl_assessment");
        started(a, null);
        JSONObject json = new JSONObject(H5Utils.getQusetionareJson());
        // Only the last path segment of QuestionaireUrl, Q1, is expected in the stored
        // questionnaire JSON.
        assertEquals("Q1", json.getString("QuestionaireUrl"));
        assertEquals("330100", json.getString("CityId"));
        // The latitude must equal the location client's static test position, written as a string.
        assertEquals(String.valueOf(com.baidu.location.LocationClient.fix.getLatitude()), json.getString("Latitude"));
    }

    /** J2: applying from the product detail runs the checks, creates the application and opens it. */
    @Test
    public void applyFromDetailCreatesTheApplicationAndOpensIt() {
        backend();
        // Seeds an answer for every apply check so that all of them pass. The failure test below
        // re-seeds these and then overrides one answer at a time.
        seedApplySteps();
        Activity a = detail();
        click(a, "product_detail_tv_apply");
        assertTrue(requested("CreateForCustomer"));
        // The short idle lets the create answer be handled and the next screens be started before
        // they are checked.
        AppRun.idle(200);
        assertEquals("P1", request("CreateForCustomer").param("FundProductId"));
        // A successful create opens the new application A1, and the main page is started as well.
        assertEquals("A1", started(a, ApplyDetailActivity.class).getStringExtra("CreditApplicationId"));
        started(a, MainPageActivity.class);
        assertEquals("恭喜您，借款申请创建成功", AppRun.latestToast());
        // After success the FundProductId kept in the "Apply" preferences is empty.
        assertEquals("", Preferences.getString(a, "Apply", "FundProductId", ""));
    }

    /** J2 checks: no place, no ID card (bad input refused), the server refuses, a company is needed. */
    @Test
    public void applyStopsAtEachFailedCheck() {
        Backend backend = backend();
        seedApplySteps();
        // A refused work-and-living-city check stops the flow with a dialog asking to complete
        // those places.
        seed("api_v2/app/Customer/WorkAndLivingCity", "{'Status':false}");
        Activity a = detail();
        click(a, "product_detail_tv_apply");
        assertTrue(dialogHas("您需要完善个人工作地或居住地方可申请借款"));

        // Every scenario re-seeds all steps first, so only its one overridden answer fails. The
        // same detail screen is reused throughout.
        seedApplySteps();
        seed("api_v2/CreditApplicationExt/U1/CreditPersonInfo", "{'IDCard':''}");
        // Clearing the shadow dialogs makes the wait below match only the new ID-card dialog, not
        // the earlier location dialog.
        ShadowDialog.reset();
        click(a, "product_detail_tv_apply");
        AppRun.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.message) instanceof EditText, 5000);
        android.app.Dialog idCard = ShadowDialog.getLatestDialog();
        ((EditText) idCard.findViewById(R.id.message)).setText("12345");
        // "12345" is refused by the ID-card dialog itself, so no UpdateCustomerIdCard request is
        // ever sent.
        idCard.findViewById(R.id.positiveButton).performClick();
        assertTrue(dialogHas("身份证仅支持二代身份证"));
        assertTrue(backend.requests("UpdateCustomerIdCard").isEmpty());

        seedApplySteps();
        // When CheckCanCreate refuses, the server's Message is what the dialog shows.
        seed("api_v2/CreditApplication/CheckCanCreate", "{'Status':false,'Message':'该产品已申请','StatusCode':'X'}");
        click(a, "product_detail_tv_apply");
        assertTrue(dialogHas("该产品已申请"));

        seedApplySteps();
        // createNeedCompany true sends the user to company choice instead of creating the
        // application, so CreateForCustomer is never requested.
        seed("api_v2/FundProduct/GetFundProductConfigForCreateCreditApplication", "{'Result':{'createNeedCompany':true}}");
        click(a, "product_detail_tv_apply");
        assertTrue(requested("GetFundProductConfigForCreateCreditApplication"));
        started(a, ChoiceCompanyMainActivity.class);
        assertTrue(backend.requests("CreateForCustomer").isEmpty());
    }

    private static ListView list(Activity a) {
        // The pull-to-refresh wrapper holds the real ListView, which is the one with the adapter
        // and the rows.
        return ((PullToRefreshListView) AppRun.view(a, "plv_product_list")).getRefreshableView();
    }

    /** The number of products listed (without the list's header and footer rows). */
    private static int rows(Activity a) {
        // The list has header or footer views, so its adapter is a HeaderViewListAdapter. Counting
        // the wrapped adapter gives only the products; the cast fails if the list has neither
        // headers nor footers.
        return ((HeaderViewListAdapter) list(a).getAdapter()).getWrappedAdapter().getCount();
    }

    private static Activity productList(String title, String flag) {
        // The fragment flag is passed as the text "ProductListNewFragment." plus the flag name.
        // The wait expects the two products of LIST within 5 seconds.
        Activity a = launch(ProductListNewActivity.class, "title", title, "ProductListNewFragment.FLAG", "ProductListNewFragment." + flag);
        AppRun.waitUntil(() -> rows(a) == 2, 5000);
        return a;
    }

    /** J3: the home tab's quick-loan and credit-card list (ad type 5) lists products and opens one. */
    @Test
    public void quickLoanListShowsProductsAndOpensOne() {
        backend();
        seed(NEW, LIST);
        Activity a = productList("快贷及信用卡", "GET_CARD");
        // The GET_CARD list asks with ProductType 6 and an empty CityId.
        assertEquals("6", request(NEW).param("ProductType"));
        assertEquals("", request(NEW).param("CityId"));
        // Item positions count the list's header rows. The test expects position 3 to open the
        // second product, P2.
        list(a).performItemClick(null, 3, 0);
        assertEquals("P2", started(a, ProductDetailActivity.class).getStringExtra("FundProductId"));
    }

    /** J3: "more" products leave out the given ids; their search box finds products by keyword among them. */
    @Test
    public void moreProductsExcludeIdsAndSearchByKeyword() {
        Backend backend = backend();
        seed(NEW, LIST);
        // The exceptIds extra "5,8" is expected to reach the request unchanged as ExceptIds.
        Activity more = launch(ProductMoreActivity.class, "exceptIds", "5,8");
        AppRun.waitUntil(() -> rows(more) == 2, 5000);
        assertEquals("5,8", request(NEW).param("ExceptIds"));
        // getChildAt counts the views currently laid out, not adapter positions. Child 1 holds the
        // search box.
        list(more).getChildAt(1).findViewById(R.id.product_rl_search).performClick();
        Activity search = AppRun.follow(2000);
        ((EditText) AppRun.view(search, "search_et_text")).setText("车");
        click(search, "search_tv_search");
        Activity found = AppRun.follow(2000);
        AppRun.waitUntil(() -> rows(found) == 2, 5000);
        // Request 0 of NEW was the "more" list, so request 1 is the keyword search.
        Backend.Request r = backend.requests(NEW).get(1);
        assertEquals("车", r.param("Keyword"));
        // The results header combines the keyword with TotalCount, which is 2 here.
        TextView header = (TextView) ((ViewGroup) list(found).getChildAt(1)).getChildAt(0);
        assertEquals("根据车，为您找到了2个金融产品", header.getText().toString());
    }

    /** J3: the product search from "我要借款" hands keyword and place to the results. */
    @Test
    public void productSearchOpensTheResultsWithKeywordAndPlace() {
        backend();
        // The place bean's LivingCity 330100 is expected to be handed on as the results screen's
        // CITY_ID extra.
        IsHaveAdressBean place = GsonUtils.jsonToBean("{\"Status\":true,\"Result\":{\"LivingCity\":\"330100\"}}", IsHaveAdressBean.class);
        Activity a = launch(SearchActivity.class, "ActivityTransmitKey.BEAN", place, "ActivityTransmitKey.IS_OFFLINE_AGENT", false);
        ((EditText) AppRun.view(a, "search_et_text")).setText("银行");
        click(a, "search_tv_search");
        Intent results = started(a, ProductListMainActivity.class);
        assertEquals("银行", results.getStringExtra("ActivityTransmitKey.SEARCH_CONTENT"));
        assertEquals("330100", results.getStringExtra("ActivityTransmitKey.CITY_ID"));
    }

    /** J4: favourites: a refused delete keeps the row; edit, select all, delete after confirming; clear all. */
    @Test
    public void favouritesDeleteSelectAllAndClear() {
        Backend backend = backend();
        seed(NEW, LIST);
        // The first delete is refused, and clearing succeeds; both seeds are replaced later in
        // this test.
        seed("api_v2/app/FundProduct/Favarite/Delete", "{'Status':false,'Message':'删除失败'}");
        seed("api_v2/app/FundProduct/Favarite/Clear", "{'Status':true}");
        Activity a = productList("我的收藏", "FLAG_FAVARITE");
        // The favourites list asks with IsFavorite=true.
        assertEquals("true", request(NEW).param("IsFavorite"));
        list(a).getChildAt(2).findViewById(R.id.iv_product_delete).performClick();
        assertTrue(dialogHas("是否删除已收藏的金融产品？"));
        clickInDialog("删除");
        AppRun.waitUntil(() -> "删除失败".equals(AppRun.latestToast()), 5000);
        // A refused delete removes nothing, so both rows stay.
        assertEquals(2, rows(a));

        seed("api_v2/app/FundProduct/Favarite/Delete", "{'Status':true}");
        // The first tap enters edit mode and the second selects every row, so the button then
        // offers 全不选.
        click(a, "toolbar_tv_right");
        click(a, "toolbar_tv_right");
        assertEquals("全不选", text(a, "toolbar_tv_right"));
        click(a, "product_list_tv_delete_selected");
        assertTrue(dialogHas("是否删除当前2条收藏的金融产品？"));
        clickInDialog("删除");
        // A successful delete fetches the list again; LIST is still seeded, so two rows come back.
        AppRun.waitUntil(() -> backend.requests(NEW).size() == 2, 5000);
        // Delete request 0 was the refused single delete. Request 1 carries the selected ids
        // joined by commas in list order.
        assertEquals("P1,P2", backend.requests("Favarite/Delete").get(1).param("fundProductIds"));
        AppRun.waitUntil(() -> rows(a) == 2, 5000);

        // a refused clear closes its progress dialog
        seed("api_v2/app/FundProduct/Favarite/Clear", "{'Status':false,'Message':'清空失败'}");
        // Tapping the toolbar button again leaves the selection state and brings back the clear
        // action.
        click(a, "toolbar_tv_right");
        click(a, "product_list_tv_clear");
        clickInDialog("删除");
        AppRun.waitUntil(() -> "清空失败".equals(AppRun.latestToast()), 5000);
        // After a refused clear, any progress dialog that was shown must be closed.
        for (Dialog d : ShadowDialog.getShownDialogs()) assertTrue(!(d instanceof ProgressDialog) || !d.isShowing());
        // a pull-down answered with no products empties the list
        ProductListNewFragment favourites = (ProductListNewFragment) ((FragmentActivity) a).getSupportFragmentManager().getFragments().get(0);
        seed(NEW, "{'Data':[],'Paging':{'CurrentPage':1,'PageCount':1,'TotalCount':0}}");
        // The fragment's refresh is called directly with a null view, so the empty answer replaces
        // the list without any gesture.
        favourites.onPullDownToRefresh(null);
        assertTrue(AppRun.waitUntil(() -> rows(a) == 0, 5000));
        seed(NEW, LIST);
        favourites.onPullDownToRefresh(null);
        AppRun.waitUntil(() -> rows(a) == 2, 5000);

        seed("api_v2/app/FundProduct/Favarite/Clear", "{'Status':true}");
        click(a, "toolbar_tv_right");
        click(a, "product_list_tv_clear");
        assertTrue(dialogHas("是否清空所有收藏的金融产品？"));
        clickInDialog("删除");
        // After a successful clear the list is empty, the empty text shows, and the toolbar button
        // is hidden.
        AppRun.waitUntil(() -> rows(a) == 0, 5000);
        assertEquals("您还没有收藏过金融产品哦", text(a, "tv_empty_text"));
        assertEquals(View.GONE, AppRun.view(a, "toolbar_tv_right").getVisibility());
    }
}

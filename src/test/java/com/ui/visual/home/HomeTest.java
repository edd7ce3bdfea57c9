/*
 * Robolectric tests for the home-area screens. Each test seeds JSON answers into the Backend from
 * AppRun.backend() and, where the screen needs one, signs a user in. It launches the screen with
 * the extras its caller would pass, follows the activities it starts, clicks views found by id
 * name, and checks texts, backgrounds, recorded requests and started intents. The private helpers
 * at the end resolve id names to views, count data rows past headers and footers, compare
 * backgrounds by drawable constant state, and find dialog buttons by their label. Seeds for a path
 * are replaced mid-test to change what the next request receives.
 */
package com.ui.visual.home;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrevan.jinduoduo100.AppRun;
import com.google.gson.Gson;
import com.ui.visual.home.activity.ApplyScheduleActivity;
import com.ui.visual.home.activity.ClientTransferApplyActivity;
import com.ui.visual.main.bean.IsHaveClentTransferBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Home screens: each job from the way the app starts its screen, then faults on those paths. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * Every screen path below except the PDF download and the config file is built on this prefix.
     */
    private static final String API = "api_v2/";

    // ---- approval progress and a message on it (ApplyAdapter "进度" → ApplySchedule → 留言)
    @Test
    public void followsApprovalProgressAndLeavesAMessage() {
        Backend b = AppRun.backend();
        AppRun.loggedIn("U1", "13800000000", "张三");
        // A single approve record is seeded, and the list is expected to hold two rows. Row 1 is
        // that record's row.
        b.seed(API + "CreditApplication/A1/ApproveRecord",
                "[{\"PersonName\":\"李四\",\"ApproveTime\":\"2015-06-16T15:09:11.697\",\"Note\":\"ok\",\"ApproveRecordType\":3}]");
        // ApproveStatus 7 is expected to colour all five progress pieces blue.
        Activity s = AppRun.launch(ApplyScheduleActivity.class, new Intent().putExtra("ApproveStatus", 7).putExtra("CreditApplicationId", "A1"));
        ListView lv = AppRun.view(s, "schedule_lv_detail");
        waitFor(() -> lv.getAdapter().getCount() == 2);
        View row = row(lv, 1);
        // "2015-06-16T15:09:11.697" is shown as "2015-06-16 15:09": the T becomes a space, and the
        // seconds and fraction are dropped.
        assertEquals("2015-06-16 15:09", text(row, "schedule_tv_date"));
        assertEquals(Color.parseColor("#ff9101"), ((TextView) find(row, "schedule_tv_title")).getCurrentTextColor());
        for (int i = 1; i <= 5; i++) assertTrue("step " + i, background(s, "schedule_tv_piece" + i, "shape_bg_blue_corner"));

        // The toolbar's right view opens the leave-a-message screen, which follow() picks up.
        AppRun.view(s, "toolbar_tv_right").performClick();
        Activity m = AppRun.follow(3000);
        b.seed(API + "CreditApplication/A1/do/CreateComment", "{\"Status\":true,\"Message\":\"\"}");
        TextView ok = AppRun.view(m, "tv_btn");
        // The send button stays disabled until some text has been typed.
        assertFalse(ok.isEnabled());
        ((EditText) AppRun.view(m, "add_content")).setText("请尽快");
        assertTrue(ok.isEnabled());
        ok.performClick();
        // A successful send shows a toast and finishes the message screen.
        waitFor(m::isFinishing);
        assertEquals("保存成功", AppRun.latestToast());
        Backend.Request sent = b.requests("A1/do/CreateComment").get(0);
        assertEquals("POST", sent.method);
        assertEquals("请尽快", sent.param("Note"));
        assertEquals("A1", sent.param("CreditApplicationId"));
        AppRun.follow(300); // hands RESULT_OK back: the progress is fetched again
        // The progress screen requests ApproveRecord a second time once it gets the result back.
        waitFor(() -> b.requests("A1/ApproveRecord").size() == 2);
    }

    /**
     * Negative statuses mark the step where the application ended in red, and no network answer is
     * needed for it. -6 marks piece 4 while piece 3 stays blue. -1 marks piece 1, and piece 2 is
     * then not blue.
     */
    @Test
    public void progressBarMarksRejectionAndVoidInRed() {
        AppRun.backend();
        Activity refused = AppRun.launch(ApplyScheduleActivity.class, new Intent().putExtra("ApproveStatus", -6).putExtra("CreditApplicationId", "A1"));
        assertEquals("金融机构拒贷", text(refused, "schedule_tv_piece4"));
        assertTrue(background(refused, "schedule_tv_piece4", "shape_bg_red_corner"));
        assertTrue(background(refused, "schedule_tv_piece3", "shape_bg_blue_corner"));
        Activity voided = AppRun.launch(ApplyScheduleActivity.class, new Intent().putExtra("ApproveStatus", -1).putExtra("CreditApplicationId", "A1"));
        assertEquals("借款申请作废", text(voided, "schedule_tv_piece1"));
        assertTrue(background(voided, "schedule_tv_piece1", "shape_bg_red_corner"));
        assertFalse(background(voided, "schedule_tv_piece2", "shape_bg_blue_corner"));
    }

    @Test
    public void refusedMessageKeepsTheScreenAndShowsTheReason() {
        Backend b = AppRun.backend();
        // The refused answer's Message must surface in a dialog, and the screen must stay open.
        b.seed(API + "CreditApplication/A1/do/CreateComment", "{\"Status\":false,\"Message\":\"申请已关闭\"}");
        Activity m = AppRun.launch(com.ui.visual.home.activity.LeaveAMessageActivity.class, new Intent().putExtra("creditapplicationid", "A1"));
        ((EditText) AppRun.view(m, "add_content")).setText("请尽快");
        AppRun.view(m, "tv_btn").performClick();
        waitFor(() -> dialogText().contains("申请已关闭"));
        assertFalse(m.isFinishing());
    }

    // ---- an adviser's client-transfer request (started with the pending list, as the main page holds it)
    private static IsHaveClentTransferBean.IsHaveClentTransferInfo transfer(int creditCount, String apps) {
        // Builds the pending-transfer bean through Gson from CreditCount and the apps text. The
        // caller writes apps as comma-separated JSON objects, and the function returns only
        // Result.
        return new Gson().fromJson("{\"Result\":{\"CreditCount\":" + creditCount + ",\"Applications\":[" + apps + "]}}",
                IsHaveClentTransferBean.class).Result;
    }

    @Test
    public void acceptsAnAdvisersClientTransfer() {
        Backend b = AppRun.backend();
        b.seed(API + "app/Customer/TransferApplication/Agree", "{\"Status\":true}");
        Activity a = AppRun.launch(ClientTransferApplyActivity.class, new Intent().putExtra("ActivityTransmitKey.BEAN",
                transfer(2, "{\"ApplicationId\":\"T1\",\"AgentCompanyName\":\"A\",\"AgentPersonName\":\"B\"}")));
        View row = row(AppRun.view(a, "list"), 0);
        // The message is built from the company name, then 公司的, then the person name.
        assertEquals("A公司的B申请成为您的融资顾问，您是否同意？", text(row, "client_tv_msg"));
        find(row, "client_tv_agree").performClick();
        // CreditCount 2 is quoted in the confirm dialog as the number of applications that will be
        // voided.
        assertTrue(dialogText().contains("您现在有2个借款申请将自动作废是否继续?"));
        clickInDialog("确定");
        waitFor(a::isFinishing);
        // The body is a JSON array with one object per answered application, and IsAgree is sent
        // as the string "true".
        assertEquals("[{\"ApplicationId\":\"T1\",\"IsAgree\":\"true\"}]", b.requests("TransferApplication/Agree").get(0).body);
    }

    @Test
    public void refusingOneRefetchesTheRestAndBackIsIgnored() {
        Backend b = AppRun.backend();
        b.seed(API + "app/Customer/TransferApplication/Agree", "{\"Status\":true}");
        b.seed(API + "app/Customer/TransferApplication/My", "{\"Status\":true,\"Result\":{\"CreditCount\":0,\"Applications\":[]}}");
        Activity a = AppRun.launch(ClientTransferApplyActivity.class, new Intent().putExtra("ActivityTransmitKey.BEAN",
                transfer(0, "{\"ApplicationId\":\"T1\"},{\"ApplicationId\":\"T2\"}")));
        // Back is ignored while transfers are still pending, so the screen does not finish.
        a.onBackPressed();
        assertFalse(a.isFinishing());
        find(row(AppRun.view(a, "list"), 1), "client_tv_refuse").performClick();
        waitFor(a::isFinishing); // nothing left to decide
        // Refusing row 1 sends only T2, with IsAgree "false". The remaining list is then fetched
        // once; it comes back empty, so the screen finishes.
        assertEquals("[{\"ApplicationId\":\"T2\",\"IsAgree\":\"false\"}]", b.requests("TransferApplication/Agree").get(0).body);
        assertEquals(1, b.requests("TransferApplication/My").size());
    }

    // ---- invite QR code and the friends I invited (MyFriendInvited is joined by its manifest entry)
    private static final String FRIENDS = API + "app/Customer/MyRecommendation";

    /**
     * Builds one friends page with one record per id, each with the same name, amount and phone. A
     * comma is added only once the builder holds a record. For example, friends(1, 2, "F1") gives
     * one record on page 1 of 2.
     */
    private static String friends(int page, int pages, String... people) {
        StringBuilder data = new StringBuilder();
        for (String p : people)
            data.append(data.length() == 0 ? "" : ",").append("{\"CustomerPersonInfoId\":\"").append(p)
                    .append("\",\"PersonName\":\"王五\",\"RecommondedAmount\":3,\"PhoneNumber\":\"13812345678\"}");
        return "{\"Paging\":{\"CurrentPage\":" + page + ",\"PageCount\":" + pages + "},\"Data\":[" + data + "]}";
    }

    @Test
    public void sharesTheInviteCodeAndCallsAnInvitedFriend() {
        Backend b = AppRun.backend();
        AppRun.loggedIn("U1", "13800000000", "张三");
        // A dialer must resolve tel: intents for the call dialog to start a call.
        installDialer();
        // The summary total "1234567.8" is expected as "1,234,568": it is rounded to a whole
        // number with thousands separators.
        b.seed(FRIENDS + "/U1", "{\"TotalRecommondedAmount\":\"1234567.8\",\"TotalReward\":\"12.5\"}");
        b.seed(FRIENDS, friends(1, 1, "F1"));
        b.seed(FRIENDS + "/F1", "{\"TotalReward\":\"100\",\"Sub1Reward\":\"60\",\"Sub2Reward\":\"40\",\"Sub1RecommondedAmount\":\"1234567\"}");
        b.seed(API + "User/Register/Recommend/31", "{\"Status\":true,\"Result\":\"https://x/r\"}");
        Activity list = AppRun.launch(com.ui.visual.home.activity.MyFriendInvitedActivity.class, new Intent());

        // On the first visit the intro overlay is started before anything else.
        Activity intro = AppRun.follow(3000); // first visit: the invite intro overlay
        assertTrue(intro instanceof com.ui.visual.home.activity.IamXiaoBaiActivity);
        AppRun.view(intro, "look_tv").performClick();
        Activity qr = AppRun.follow(3000);
        waitFor(() -> ((android.widget.ImageView) AppRun.view(qr, "two_dimension_image")).getDrawable() != null);
        // The QR image is also written to qrcode.jpg under FileUtils.QRCODE, and that file must
        // not be empty.
        assertTrue(new java.io.File(com.fenrevan.finaassistant.utils.FileUtils.QRCODE, "qrcode.jpg").length() > 0);
        AppRun.view(qr, "tv_btn").performClick();
        // The started intent is a chooser whose EXTRA_INTENT carries the actual share intent.
        Intent share = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("注册邀请", share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("张三正在邀请您成为示例金融的借款人!"));

        ListView lv = ((com.handmark.pulltorefresh.library.PullToRefreshListView) AppRun.view(list, "my_friend_invited_lv")).getRefreshableView();
        waitFor(() -> rows(lv) == 1);
        assertEquals("1,234,568", text(list, "my_friend_invited_tv_people"));
        // The phone is masked: the first three and last three digits stay, with five asterisks
        // between them.
        assertEquals("手        机：138*****678", text(dataRow(lv, 0), "my_friend_invited_tv_phone"));
        dataRow(lv, 0).performClick();
        Activity friend = AppRun.follow(3000);
        // The friend's Sub1RecommondedAmount "1234567" is shown with thousands separators.
        waitFor(() -> text(friend, "myfriend_tv_recommend").equals("1,234,567"));
        AppRun.view(friend, "tv_btn").performClick();
        assertTrue(dialogText().contains("王五:13812345678"));
        clickInDialog("现在拨打");
        // Confirming the dialog starts ACTION_CALL with a tel: URI of the unmasked number.
        Intent call = nextStarted();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13812345678", call.getDataString());

        AppRun.view(list, "rl_search").performClick();
        Activity search = AppRun.follow(3000);
        ((EditText) AppRun.view(search, "search_et_text")).setText("a b");
        AppRun.view(search, "search_tv_search").performClick();
        AppRun.follow(3000);
        waitFor(() -> b.requests(FRIENDS).size() == 2);
        // The search text "a b" reaches the second friends request form-encoded, as text=a+b at
        // the end of the query.
        assertTrue(b.requests(FRIENDS).get(1).query.endsWith("&text=a+b"));
    }

    @Test
    public void pullingUpTheFriendListAddsTheNextPage() {
        Backend b = AppRun.backend();
        AppRun.loggedIn("U1", "13800000000", "张三");
        b.seed(FRIENDS + "/U1", "{\"TotalRecommondedAmount\":\"2\",\"TotalReward\":\"0\"}");
        // Page 1 of 2 with one friend leaves a next page to load.
        b.seed(FRIENDS, friends(1, 2, "F1"));
        com.ui.visual.home.activity.MyFriendInvitedActivity a = AppRun.launch(com.ui.visual.home.activity.MyFriendInvitedActivity.class, new Intent());
        com.handmark.pulltorefresh.library.PullToRefreshListView ptr = AppRun.view(a, "my_friend_invited_lv");
        waitFor(() -> rows(ptr.getRefreshableView()) == 1);
        b.seed(FRIENDS, friends(2, 2, "F2"));
        a.onPullUpToRefresh(ptr);
        waitFor(() -> rows(ptr.getRefreshableView()) == 2);
        // Pulling up asks for page 2 and adds its rows to the page already shown.
        assertEquals("2", b.requests(FRIENDS).get(1).param("Paging.CurrentPage"));
        // Pulling up does not fetch the U1 summary again.
        assertEquals(1, b.requests(FRIENDS + "/U1").size());
    }

    // ---- credit-archive hub (home "信用记录", MinePage minepage_ll_record)
    @Test
    public void creditArchiveHubExplainsItselfOnceAndOpensEachEntry() {
        AppRun.backend();
        AppRun.loggedIn("U1", "13800000000", "张三");
        Activity r = AppRun.launch(com.ui.visual.home.activity.CreditRecordActivity.class, new Intent());
        View explain = AppRun.view(r, "record_ll_explain");
        // On the first visit the explanation panel is shown in place (translation 0), and
        // First/USERID is stored as false.
        assertTrue(explain.isShown());
        assertEquals(0f, explain.getTranslationY(), 0f);
        assertFalse(r.getSharedPreferences("First", 0).getBoolean("USERID", true));
        AppRun.view(r, "record_tv_can_mortgage_car").performClick();
        Intent car = nextStarted();
        assertEquals("com.fenrevan.finaassistant.ui.archives.mortgage.CanMortgageActivity", car.getComponent().getClassName());
        // The car entry opens CanMortgageActivity with FundProductType 5 and the signed-in user's
        // name. The house entry below uses 4.
        assertEquals(5, car.getIntExtra("FundProductType", 0));
        assertEquals("张三", car.getStringExtra("PersonName"));
        AppRun.view(r, "record_tv_can_mortgage_house").performClick();
        assertEquals(4, nextStarted().getIntExtra("FundProductType", 0));
        AppRun.view(r, "record_tv_material_online_get").performClick();
        Intent online = nextStarted();
        assertEquals("com.fenrevan.finaassistant.ui.contact.OnlineMaterialsActivity", online.getComponent().getClassName());
        assertEquals("U1", online.getStringExtra("CustomerPersonInfoId"));
        AppRun.view(r, "record_tv_z_core_message").performClick();
        assertTrue(nextStarted().getStringExtra("uri").endsWith("/CustomerApp/H5Page/RongCat/CustomerCreditCoreData.html"));
        // Tapping the follow icon on the first visit slides the open panel up; 800 ms covers the
        // animation.
        AppRun.view(r, "toolbar_iv_follow").performClick(); // the first visit's open explanation closes
        AppRun.idle(800);
        assertTrue(explain.getTranslationY() < 0);

        // With USERID now false, a second launch slides the panel away by itself, and tapping the
        // icon brings it back to 0.
        Activity again = AppRun.launch(com.ui.visual.home.activity.CreditRecordActivity.class, new Intent());
        View panel = AppRun.view(again, "record_ll_explain");
        AppRun.idle(300);
        assertTrue(panel.getTranslationY() < 0); // later visits slide the explanation away
        AppRun.view(again, "toolbar_iv_follow").performClick();
        AppRun.idle(800);
        assertEquals(0f, panel.getTranslationY(), 0f);
    }

    // ---- recommendation reports → products → apply (home "融资推荐报告"); the apply check can end on the warning list
    private static final String REPORTS = API + "CustomerFundProductRecommendReport/GetReports";

    /**
     * Builds a report page with count records numbered from 'from'. Each record gets ReportId
     * R<i>, the same time, and remark 说明<i>. For example, reports(1, 2, 1, 20) gives R1 to R20 on
     * page 1 of 2, and a count of 0 gives an empty Data.
     */
    private static String reports(int page, int pages, int from, int count) {
        StringBuilder data = new StringBuilder();
        for (int i = from; i < from + count; i++)
            data.append(i == from ? "" : ",").append("{\"ReportId\":\"R").append(i).append("\",\"CreatTime\":\"2015-06-16T15:09:11\",\"ReportRemark\":\"说明").append(i).append("\"}");
        return "{\"Paging\":{\"CurrentPage\":" + page + ",\"PageCount\":" + pages + "},\"Data\":[" + data + "]}";
    }

    private static Activity reportDetail(Backend b) {
        // The app data config is answered with an empty array before the screens load.
        b.seed("Content2/json/AppDataConfig.json", "[]");
        b.seed(API + "CustomerFundProductRecommendReport/R1/Detail", "{\"Status\":true,\"Result\":{\"ConsultantMobile\":\"13812345678\",\"FundProduct\":[{\"FundProductId\":\"P1\","
                + "\"ProductName\":\"快贷\",\"MonthMinRate\":\"0.5\",\"MonthMaxRate\":\"1.2\",\"MinCreditAmount\":\"10\",\"MaxCreditAmount\":\"50\",\"RecommendedLevel\":2}]}}");
        b.seed(REPORTS, reports(1, 1, 1, 1));
        Activity list = AppRun.launch(com.ui.visual.home.activity.FinancingreCommendReportActivity.class, new Intent());
        ListView lv = AppRun.view(list, "report_lv_list");
        waitFor(() -> rows(lv) == 1);
        // The creation time is shown as a date only, in year-month-day form.
        assertEquals("2015年06月16日", text(dataRow(lv, 0), "report_tv_date"));
        dataRow(lv, 0).performClick();
        Activity detail = AppRun.follow(3000);
        // The detail screen loads the report's products by itself, so the helper waits for its one
        // product row.
        waitFor(() -> rows(AppRun.view(detail, "report_detail_lv_list")) == 1);
        return detail;
    }

    @Test
    public void recommendedProductsOfAReportAndApply() {
        Backend b = AppRun.backend();
        AppRun.loggedIn("U1", "13800000000", "张三");
        Activity detail = reportDetail(b);
        // The explanation shown is the remark from the list row, 说明1.
        assertEquals("说明1", text(detail, "report_detail_tv_explain"));
        // The consultant number is shown grouped 3-4-4 with hyphens.
        assertEquals("专家热线 : 138-1234-5678", text(detail, "tv_btn"));
        View product = dataRow(AppRun.view(detail, "report_detail_lv_list"), 0);
        assertEquals("0.5%~1.2%", text(product, "tv_product_month_rate"));
        // MinCreditAmount 10 and MaxCreditAmount 50 are joined with a hyphen and the 万 unit.
        assertEquals("10-50万", text(product, "tv_product_money"));
        // With RecommendedLevel 2 the hot icon is expected to be visible.
        assertEquals(View.VISIBLE, find(product, "iv_product_hot").getVisibility());
        product.performClick();
        Intent open = nextStarted();
        assertEquals("P1", open.getStringExtra("FundProductId"));
        // Products opened from a report carry CreateChannel "1".
        assertEquals("1", open.getStringExtra("CreateChannel"));
        assertTrue(find(product, "tv_product_apply").getVisibility() == View.VISIBLE);
        find(product, "tv_product_apply").performClick();
        waitFor(() -> b.requests(API + "FundProduct/Get3RdUrl/P1").size() == 1);
        // Applying from a report stores CreateChannel "1" in the "Apply" preferences and asks for
        // the third-party URL first.
        assertEquals("1", detail.getSharedPreferences("Apply", 0).getString("CreateChannel", ""));
    }

    @Test
    public void aRefreshAfterNoReportsAndAnEmptyNextPageKeepTheReportsShown() {
        Backend b = AppRun.backend();
        // A first answer with no reports leaves the empty text showing.
        b.seed(REPORTS, reports(1, 1, 1, 0));
        com.ui.visual.home.activity.FinancingreCommendReportActivity a = AppRun.launch(com.ui.visual.home.activity.FinancingreCommendReportActivity.class, new Intent());
        waitFor(() -> text(a, "tv_empty_text").equals("暂无融资推荐报告"));
        b.seed(REPORTS, reports(1, 2, 1, 20));
        // The refresh is called directly, and 20 reports on page 1 of 2 replace the empty view.
        a.onRefresh(); // pulled down
        ListView lv = AppRun.view(a, "report_lv_list");
        waitFor(() -> rows(lv) == 20);
        assertEquals(View.GONE, AppRun.view(a, "report_tl_loading").getVisibility());
        b.seed(REPORTS, reports(2, 2, 21, 0));
        // Selecting row 19, the last one, counts as scrolling to the bottom. It makes request 3:
        // the first load, the refresh, then page 2.
        lv.setSelection(19); // scrolled to the bottom: the next page is asked for
        waitFor(() -> b.requests(REPORTS).size() == 3);
        assertEquals("2", b.requests(REPORTS).get(2).param("Paging.CurrentPage"));
        AppRun.idle(200);
        assertEquals(View.GONE, AppRun.view(a, "report_tl_loading").getVisibility());
        // An empty page 2 keeps the 20 rows already shown and hides the loading footer.
        assertEquals(20, rows(lv));
    }

    private static Activity applyUntilWarning(Backend b, String message) {
        Activity detail = reportDetail(b);
        // The stored ID card lets the apply flow pass its ID-card step without asking.
        detail.getSharedPreferences("UserInfo", 0).edit().putString("IDCARD", "110101199001011234").apply();
        // An empty third-party URL keeps the apply on the app's own checks.
        b.seed(API + "FundProduct/Get3RdUrl/P1", "{\"Result\":\"\"}");
        b.seed(API + "app/Customer/WorkAndLivingCity", "{\"Status\":true}");
        // StatusCode Customer_In_WarningList makes the refusal dialog offer 查看详情 along with the
        // message.
        b.seed(API + "CreditApplication/CheckCanCreate", "{\"Status\":false,\"Message\":\"" + message + "\",\"StatusCode\":\"Customer_In_WarningList\"}");
        find(dataRow(AppRun.view(detail, "report_detail_lv_list"), 0), "tv_product_apply").performClick();
        waitFor(() -> dialogText().contains("查看详情"));
        return detail;
    }

    @Test
    public void applyingWhileOnTheWarningListShowsWhy() {
        Backend b = AppRun.backend();
        AppRun.loggedIn("U1", "13800000000", "张三");
        b.seed(API + "BlacksDetails", "[{\"HitResult\":1,\"HitTargetName\":\"张三\",\"HitResultItem\":\"逾期\",\"BlacksCode\":\"B9\",\"LastUpdateTime\":\"2015-06-16T15:09:11\"}]");
        applyUntilWarning(b, "您在预警名单中，请致电4000-000-000");
        assertTrue(dialogText().contains("您在预警名单中，请致电4000-000-000"));
        clickInDialog("查看详情");
        Activity list = AppRun.follow(3000);
        ListView lv = AppRun.view(list, "list");
        waitFor(() -> rows(lv) == 1);
        // The warning details are requested with the signed-in user's id as userId.
        assertEquals("U1", b.requests(API + "BlacksDetails").get(0).param("userId"));
        View row = dataRow(lv, 0);
        assertEquals("预警对象：张三", text(row, "name_or_company"));
        // Each row field carries a label prefix, and the date is shown in year-month-day form.
        assertEquals("预警编号：B9", text(row, "early_warning_id"));
        assertEquals("2015年06月16日", text(row, "early_warning_date"));
    }

    @Test
    public void warningWithoutAPhoneNumberStillShowsItsMessageAndAnEmptyListSaysSo() {
        Backend b = AppRun.backend();
        AppRun.loggedIn("U1", "13800000000", "张三");
        b.seed(API + "BlacksDetails", "[]");
        applyUntilWarning(b, "您在预警名单中");
        assertTrue(dialogText().contains("您在预警名单中"));
        clickInDialog("查看详情");
        Activity list = AppRun.follow(3000);
        // An empty BlacksDetails answer shows the loading-and-empty view with 暂无数据.
        waitFor(() -> AppRun.view(list, "loading_and_empty_rl").isShown() && text(list, "tv_empty_text").equals("暂无数据"));
    }

    // ---- expert letters and assessment reports (MinePage letter entry, SpecialistRecommended "融资评估报告")
    private static final String ASSESS = API + "app/Customer/AssessReport";

    @Test
    public void lettersAndAssessmentReportOpenShareAndScan() {
        Backend b = AppRun.backend();
        AppRun.loggedIn("U1", "13800000000", "张三");
        b.seed(ASSESS, "{\"data\":[{\"PDFName\":\"a.pdf\",\"PDFSize\":\"1.2\",\"PDFUrl\":\"http://x/a.pdf\",\"CreateTime\":\"2016-01-02T00:00:00\"}]}");
        Activity letters = AppRun.launch(com.ui.visual.home.activity.ExpertRecommendLetterActivity.class, new Intent());
        ListView lv = AppRun.view(letters, "report_lv_list");
        waitFor(() -> rows(lv) == 1);
        // CreateTime is shown as year.month.day after the 开通日期 label, and PDFSize gets an MB
        // suffix.
        assertEquals("开通日期 : 2016.01.02", text(dataRow(lv, 0), "letter_tv_date"));
        assertEquals("1.2MB", text(dataRow(lv, 0), "letter_tv_size"));
        lv.performItemClick(dataRow(lv, 0), 0, 0);
        Intent letter = nextStarted();
        // The letter opens with fg_key 13 and the PDF's URL.
        assertEquals(13, letter.getIntExtra("fg_key", 0));
        assertEquals("http://x/a.pdf", letter.getStringExtra("ActivityTransmitKey.URL"));

        // The same ASSESS path is re-seeded in the report-list shape before the report screen is
        // launched.
        b.seed(ASSESS, "{\"AssessReports\":[{\"CustomerAssessReportId\":\"R1\",\"CustomerPersonInfoId\":\"C1\",\"SuccessSummary\":\"成功\","
                + "\"PublishTime\":\"2016-01-02T00:00:00\"}],\"CustomerName\":\"张三\",\"PersonalRMScore\":\"85.7\",\"OwnerPersonName\":\"\"}");
        Activity reports = AppRun.launch(com.ui.visual.home.activity.FinancingreRecommendReportActivity.class, new Intent());
        ListView rl = AppRun.view(reports, "report_lv_list");
        waitFor(() -> rows(rl) == 1);
        assertEquals("成功", text(dataRow(rl, 0), "report_tv_explain"));
        rl.performItemClick(dataRow(rl, 0), 0, 0);
        Activity d = AppRun.follow(3000);
        // PersonalRMScore "85.7" is shown as 85: the fraction is cut off, not rounded.
        assertEquals("个人融猫分 : 85分", text(d, "report_tv_rongcat_score"));
        // An empty OwnerPersonName is shown as 暂无.
        assertEquals("融 资 顾 问 : 暂无", text(d, "report_tv_counselor"));
        AppRun.view(d, "tv_report_qq").performClick();
        // Tapping tv_report_qq in this environment gives a dialog with this text.
        assertTrue(dialogText().contains("手机未安装QQ"));
        AppRun.view(d, "tv_report_email").performClick();
        String pdfUrl = nextStarted().getStringExtra("content");
        // The email share's content extra is the PDF address with both ids in its query.
        assertTrue(pdfUrl.endsWith("CustomerAssessReport/Pdf?customerPersonInfoId=C1&reportId=R1"));

        b.seed("CustomerAssessReport/Pdf", "%PDF-1.4 1 0 obj << /Type /Page >> endobj");
        AppRun.view(d, "ll_report_pdfn").performClick();
        Activity pdf = AppRun.follow(3000);
        waitFor(() -> AppRun.view(pdf, "loading_and_empty").getVisibility() == View.GONE);
        // The viewer downloads the PDF with the same two-id query, and the wait ends when its
        // loading view is hidden.
        assertEquals("customerPersonInfoId=C1&reportId=R1", b.requests("CustomerAssessReport/Pdf").get(0).query);

        AppRun.view(d, "tv_report_scan").performClick();
        Activity scan = AppRun.follow(3000);
        b.seed(API + "CustomerAssessReport/PDF/PC9", "{\"StatusCode\":\"OK\",\"Data\":true}");
        // The picture handed to the scanner is a QR code generated for PC9.
        takePicture(scan, com.fenrevan.finaassistant.qrcode.utils.QRCodeUtil.createQrcode("PC9", 240, 240));
        // the device's media player knows the scan sound
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(100, 0));
        Activity confirm = AppRun.follow(3000);
        AppRun.view(confirm, "btn_qrcode_reuslt_login").performClick();
        // Confirming on the result screen posts to PDF/PC9 with the report's ids and finishes the
        // scanner.
        waitFor(scan::isFinishing);
        Backend.Request sent = b.requests(API + "CustomerAssessReport/PDF/PC9").get(0);
        assertEquals("POST", sent.method);
        assertEquals("customerPersonInfoId=C1&reportId=R1", sent.query);
    }

    /** The camera hands the scanner a picture, as ACTION_IMAGE_CAPTURE does without an output file. */
    private static void takePicture(Activity scan, android.graphics.Bitmap picture) {
        // Tapping the capture button must start ACTION_IMAGE_CAPTURE. Its result is then delivered
        // directly, with the bitmap in the "data" extra.
        AppRun.view(scan, "btn_capture_camera").performClick();
        Intent camera = nextStarted();
        assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        shadowOf(scan).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", picture));
    }

    /**
     * A white bitmap holds no code, so the scanner only shows a toast. nextStarted() returning
     * null proves nothing was started.
     */
    @Test
    public void aPictureWithoutACodeAsksToScanAgain() {
        AppRun.backend();
        Activity scan = AppRun.launch(com.fenrevan.finaassistant.qrcode.activity.CaptureActivity.class, new Intent()
                .putExtra("ActivityTransmitKey.CustomerPersonInfoId", "C1").putExtra("ActivityTransmitKey.ReportId", "R1").putExtra("ActivityTransmitKey.SHOW_TYPE", 2));
        android.graphics.Bitmap blank = android.graphics.Bitmap.createBitmap(240, 240, android.graphics.Bitmap.Config.ARGB_8888);
        blank.eraseColor(Color.WHITE);
        takePicture(scan, blank);
        assertEquals("未识别到二维码，请重新扫描", AppRun.latestToast());
        assertEquals(null, nextStarted());
    }

    // ---- first-login guide (home tab), novice guide (新手必读) — the invite intro overlay is with the invite code
    @Test
    public void firstLoginGuideAndNoviceGuide() {
        Backend b = AppRun.backend();
        // The backend serves files from the stubs data directory for any path not seeded here.
        b.serveData(new java.io.File("stubs/server/data"));
        AppRun.loggedIn("U1", "13800000000", "张三");
        // LOGINSTATUS true in the "First" preferences is expected to make the main page start the
        // guide.
        RuntimeEnvironment.getApplication().getSharedPreferences("First", 0).edit().putBoolean("LOGINSTATUS", true).apply();
        AppRun.launch(com.ui.visual.main.activity.MainPageActivity.class, new Intent());
        Activity guide = AppRun.follow(3000);
        assertTrue(guide instanceof com.ui.visual.home.activity.GuidancesActivity);
        // Each tap shows the next image: pages 2 to 4 are reached through guidance_tv_i_know and
        // pages 5 and 6 through guidance_tv_i_know2. One more tap on page 6 finishes the guide.
        for (int page = 2; page <= 6; page++) {
            View next = AppRun.view(guide, page <= 4 ? "guidance_tv_i_know" : "guidance_tv_i_know2");
            assertTrue(next.isShown());
            next.performClick();
            assertTrue("page " + page, background(guide, "homepage_rl_guidance", "icon_homepage_guidance" + page));
        }
        assertFalse(guide.isFinishing());
        AppRun.view(guide, "guidance_tv_i_know2").performClick();
        assertTrue(guide.isFinishing());

        Activity consult = AppRun.launch(com.ui.visual.home.activity.IWantConsultActivity.class, new Intent());
        AppRun.view(consult, "consult_new_tv_reading").performClick();
        Activity novice = AppRun.follow(3000);
        ViewGroup tabs = AppRun.view(novice, "novice_reading_ll_contain");
        tabs.getChildAt(2).performClick();
        // Tapping tab 2 moves the pager to item 2. The selected tab turns #53B5FF and the others
        // #999999.
        assertEquals(2, ((android.support.v4.view.ViewPager) AppRun.view(novice, "novice_reading_vp_fragment")).getCurrentItem());
        assertEquals(Color.parseColor("#53B5FF"), ((TextView) tabs.getChildAt(2)).getCurrentTextColor());
        assertEquals(Color.parseColor("#999999"), ((TextView) tabs.getChildAt(0)).getCurrentTextColor());
    }

    // ---- my consultant or the hotline (MinePage/home "我要咨询"; CreditApply → IWantConsultNew)
    private static final String CONSULT = API + "app/My/Consultant";

    @Test
    public void callsMyConsultantOrTheHotline() {
        Backend b = AppRun.backend();
        installDialer();
        b.seed(CONSULT, "{\"Status\":true,\"Result\":[{\"IsOnline\":false,\"Title\":\"融资顾问\",\"Instructions\":\"工作日在线\",\"PhoneNo\":\"13812345678\",\"PersonName\":\"赵六\"}]}");
        Activity a = AppRun.launch(com.ui.visual.home.activity.IWantConsultActivity.class, new Intent());
        ListView lv = AppRun.view(a, "consult_lv_list");
        waitFor(() -> rows(lv) == 1);
        View row = dataRow(lv, 0);
        assertEquals("融资顾问", text(row, "consult_tv_title"));
        find(row, "consult_tv_call").performClick();
        // The call dialog shows the consultant's name and phone joined by a colon.
        assertTrue(dialogText().contains("赵六:13812345678"));
        clickInDialog("现在拨打");
        assertEquals("tel:13812345678", nextStarted().getDataString());

        Activity hotline = AppRun.launch(com.ui.visual.home.activity.IWantConsultNewActivity.class, new Intent());
        AppRun.view(hotline, "consult_new_tv_phone").performClick();
        assertTrue(dialogText().contains("操作咨询") && dialogText().contains("4000-123-456"));
        clickInDialog("现在拨打");
        Intent call = nextStarted();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The hotline is dialled with its hyphens removed from the shown number.
        assertEquals("tel:4000123456", call.getDataString());
    }

    @Test
    public void consultantListReportsServerRefusalAndEmptiness() {
        Backend b = AppRun.backend();
        // A refused answer shows its Message as a toast.
        b.seed(CONSULT, "{\"Status\":false,\"Message\":\"请先登录\"}");
        AppRun.launch(com.ui.visual.home.activity.IWantConsultActivity.class, new Intent());
        waitFor(() -> "请先登录".equals(AppRun.latestToast()));
        b.seed(CONSULT, "{\"Status\":true,\"Result\":[]}");
        Activity empty = AppRun.launch(com.ui.visual.home.activity.IWantConsultActivity.class, new Intent());
        // An empty Result shows the loading view with 暂无数据.
        waitFor(() -> AppRun.view(empty, "consult_tl_loading").isShown() && text(empty, "tv_empty_text").equals("暂无数据"));
    }

    // ---- success cases by product type (SuccessfulCase is joined by its manifest entry)
    @Test
    public void successCasesByProductType() {
        Backend b = AppRun.backend();
        String cases = API + "CreditApplication/SuccessCase";
        b.seed(cases, "{\"Paging\":{\"CurrentPage\":1,\"PageCount\":1},\"Data\":[{\"CustomerName\":\"张三\",\"FundProductName\":\"快贷\","
                + "\"LineOfCredit\":\"12.50\",\"ProvinceName\":\"浙江\",\"CityName\":\"杭州\"}]}");
        Activity a = AppRun.launch(com.ui.visual.home.activity.SuccessfulCaseActivity.class, new Intent());
        ListView lv = ((com.handmark.pulltorefresh.library.PullToRefreshListView) AppRun.view(a, "success_case_list_view")).getRefreshableView();
        waitFor(() -> rows(lv) == 1);
        // The first load asks with ProductType 6.
        assertEquals("6", b.requests(cases).get(0).param("ProductType"));
        View row = dataRow(lv, 0);
        // The customer name is masked as its first character followed by 某某.
        assertEquals("张某某", text(row, "name"));
        // "12.50" loses its trailing zero and gains the 万 unit; the province and city are joined
        // by two spaces.
        assertEquals("12.5万", text(row, "apply_money"));
        assertEquals("浙江  杭州", text(row, "person_city"));
        b.seed(cases, "{\"Paging\":{\"CurrentPage\":1,\"PageCount\":0},\"Data\":[]}");
        AppRun.view(a, "loan_credit").performClick();
        waitFor(() -> b.requests(cases).size() == 2 && rows(lv) == 0);
        // The loan_credit tab asks again with ProductType "0,1", and an empty page shows the
        // no-cases text.
        assertEquals("0,1", b.requests(cases).get(1).param("ProductType"));
        assertEquals("抱歉！暂无成功案例", text(a, "tv_empty_text"));
    }

    // ---- helpers
    private static void waitFor(BooleanSupplier condition) {
        // Fails right here if the condition is not met within 5 seconds, rather than at a later,
        // less clear assertion.
        assertTrue(AppRun.waitUntil(condition, 5000));
    }

    private static View find(View root, String idName) {
        // Resolves the id name through the app package's resources. A missing view fails with the
        // id name as the message.
        View v = root.findViewById(root.getResources().getIdentifier(idName, "id", RuntimeEnvironment.getApplication().getPackageName()));
        assertNotNull(idName, v);
        return v;
    }

    private static String text(View root, String idName) {
        return ((TextView) find(root, idName)).getText().toString();
    }

    private static String text(Activity a, String idName) {
        // Searches the whole window, so views outside the content layout, such as the toolbar, are
        // found too.
        return text(a.getWindow().getDecorView(), idName);
    }

    /** Row at the given position (headers included), as the list's adapter draws it. */
    private static View row(ListView lv, int position) {
        // Asks the adapter for a new view with no recycled view, so the position counts header
        // rows and the view returned is not the one on screen.
        return lv.getAdapter().getView(position, null, lv);
    }

    /** Rows of data, headers and footers left out. */
    private static int rows(ListView lv) {
        // A list with no adapter counts as empty. For example, an adapter count of 3 with one
        // header and one footer gives 1 data row.
        return lv.getAdapter() == null ? 0 : lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
    }

    private static View dataRow(ListView lv, int i) {
        // Skips the header rows, so i = 0 is the first data row.
        return row(lv, lv.getHeaderViewsCount() + i);
    }

    private static boolean background(Activity a, String idName, String drawable) {
        View v = find(a.getWindow().getDecorView(), idName);
        int res = a.getResources().getIdentifier(drawable, "drawable", a.getPackageName());
        // Backgrounds match when they share the constant state of the named drawable, and a view
        // without a background never matches. An unknown drawable name resolves to id 0, and
        // getDrawable then throws.
        return v.getBackground() != null && v.getBackground().getConstantState() == a.getDrawable(res).getConstantState();
    }

    private static String dialogText() {
        String t = AppRun.latestDialogText();
        // A null text becomes "", so contains() checks fail inside waitFor instead of throwing.
        return t == null ? "" : t;
    }

    private static void clickInDialog(String label) {
        // Searches only the most recent dialog and then idles 100 ms so the click's effects run.
        Dialog d = ShadowDialog.getLatestDialog();
        View v = withText(d.getWindow().getDecorView(), label);
        assertNotNull(label, v);
        v.performClick();
        AppRun.idle(100);
    }

    private static View withText(View v, String label) {
        // A depth-first search in child order that returns the first shown TextView whose text
        // equals the label exactly.
        if (v instanceof TextView && label.contentEquals(((TextView) v).getText()) && v.isShown()) return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = withText(((ViewGroup) v).getChildAt(i), label);
                if (found != null) return found;
            }
        return null;
    }

    /** A dialer the package manager can resolve tel: intents to. */
    private static void installDialer() {
        // Registers an activity with a DEFAULT-category filter for ACTION_CALL and ACTION_DIAL on
        // the tel scheme, so those intents resolve.
        android.content.ComponentName dialer = new android.content.ComponentName("com.android.dialer", "com.android.dialer.Dial");
        org.robolectric.shadows.ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.addActivityIfNotPresent(dialer);
        android.content.IntentFilter filter = new android.content.IntentFilter(Intent.ACTION_CALL);
        filter.addAction(Intent.ACTION_DIAL);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("tel");
        pm.addIntentFilterForActivity(dialer, filter);
    }

    private static Intent nextStarted() {
        // Takes the next started intent off the application's queue, so each call moves past one
        // intent. It returns null when none is left.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}

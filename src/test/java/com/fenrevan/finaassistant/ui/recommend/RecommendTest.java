/*
 * Robolectric tests that drive the recommend screens against a fake backend and check which screen
 * each backend answer leads to, the parameters sent and the texts shown. Before each test, setUp
 * creates a backend and logs in user P1. service() clears the static click flags, opens the main
 * page, switches tabs, taps one of two images and returns the activity that tap started. Each test
 * seeds an answer per request path before the tap that reads it. Seeding the same path again
 * replaces the answer, so one test can walk through several routing cases in a row.
 */
package com.fenrevan.finaassistant.ui.recommend;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.TextView;

import com.fenrevan.finaassistant.ui.recommend.activity.AccompanyHistoryActivity;
import com.fenrevan.finaassistant.ui.recommend.activity.AccompanyServiceActivity;
import com.fenrevan.finaassistant.ui.recommend.activity.ApplyAccompanyServiceActivity;
import com.fenrevan.finaassistant.ui.recommend.activity.FinancialCatIntelligentRecommendedActivity;
import com.fenrevan.finaassistant.ui.recommend.activity.RegisterHistoryActivity;
import com.fenrevan.finaassistant.ui.recommend.activity.SpecialistRecommendedActivity;
import com.fenrevan.jinduoduo100.AppRun;
import com.ui.visual.apply.ReferralTransitionActivity;
import com.ui.visual.main.activity.MainPageActivity;
import com.ui.visual.warning.VerifyNeedCostAndIsEnough;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** RongCat and expert services from the mine tab, registration history, accompany service. */
@RunWith(RobolectricTestRunner.class)
public class RecommendTest {

    /**
     * Path of the service check that decides the route. The first test seeds it again before each
     * service() call, and each call reads whatever was seeded last.
     */
    static final String SERVICE = "api_v2/CustomerFeeCollection/CanGetService";
    /**
     * Static, but setUp assigns a fresh backend before every test.
     */
    static Backend b;

    @Before
    public void setUp() {
        b = AppRun.backend();
        // Gives every test a logged-in customer, because the service check belongs to the mine
        // tab's logged-in view.
        AppRun.loggedIn("P1", "13800000000", "张三");
    }

    /** The click gates are process-wide statics that a timer reopens. */
    static void openGates() throws Exception {
        // Writes false to isRealing and true to isCanClick by reflection. Without this, a flag
        // left closed by an earlier tap would make the next tap do nothing.
        java.lang.reflect.Field f = com.fenrevan.finaassistant.ui.recommend.util.RecommendUtils.class.getDeclaredField("isRealing");
        f.setAccessible(true);
        f.set(null, false);
        f = VerifyNeedCostAndIsEnough.class.getDeclaredField("isCanClick");
        f.setAccessible(true);
        f.set(null, true);
    }

    /**
     * Polls the screen text for up to 3000 ms. The assertion message is the expected text, so a
     * failure names what was missing.
     */
    static void shows(Activity a, String text) {
        assertTrue(text, AppRun.waitUntil(() -> AppRun.screen(a).contains(text), 3000));
    }

    /** The mine tab's RongCat (1) or expert (2) image, as the user taps it. */
    static Activity service(int type) throws Exception {
        openGates();
        Activity main = AppRun.launch(MainPageActivity.class, null);
        AppRun.view(main, "rl_tab_2").performClick();
        // Waits 300 ms so the tab switch settles before its image is looked up and tapped.
        AppRun.idle(300);
        // Type 1 taps the RongCat image, and any other value taps the expert image.
        AppRun.view(main, type == 1 ? "rongacat_iv_recommend" : "specialist_iv_recommend").performClick();
        // Returns the activity started by the tap, waiting up to 3000 ms for it.
        return AppRun.follow(3000);
    }

    @Test
    public void mineTabChecksTheServiceAndRoutesToItOrToBuyingIt() throws Exception {
        // Status true with IsInRongCatService true routes to the RongCat screen. The expiry
        // 2018-01-02T00:00:00 must show as 2018年01月02日.
        b.seed(SERVICE, "{\"Status\":true,\"Result\":{\"IsInRongCatService\":true,\"RongCatExpiredTime\":\"2018-01-02T00:00:00\"}}");
        // A single history record with Period 1, which the history screen must show as 1年.
        b.seed("api_v2/CustomerFeeCollection", "{\"Data\":[{\"ServiceType\":1,\"Period\":1,\"CreateTime\":\"2017-01-02T00:00:00\"}],\"Paging\":{\"CurrentPage\":1,\"PageCount\":1}}");
        Activity cat = service(1);
        assertTrue(cat instanceof FinancialCatIntelligentRecommendedActivity);
        // The RongCat image sends serviceType "1" with the check.
        assertEquals("1", b.requests(SERVICE).get(0).param("serviceType"));
        shows(cat, "您正在享受融猫智能推荐服务，有效期截止至2018年01月02日");
        AppRun.view(cat, "financial_rl_date").performClick();
        Activity history = AppRun.follow(2000);
        assertTrue(history instanceof RegisterHistoryActivity);
        shows(history, "购买时长 : 1年");
        assertEquals("1", b.requests("api_v2/CustomerFeeCollection").get(0).param("ServiceType"));
        // a payment result meant for another screen pays nothing here
        LocalBroadcastManager.getInstance(history).sendBroadcast(new Intent("com.fenrevan.finaassistant.action.referral").putExtra("status", true));
        AppRun.idle(200);
        // An empty Pay request list proves the stray payment broadcast triggered no payment.
        assertTrue(b.requests("PostPaidApplication/Pay").isEmpty());

        b.seed(SERVICE, "{\"Status\":true,\"Result\":{\"IsInExpertService\":true,\"ExpertExpiredTime\":\"2018-03-04T00:00:00\",\"ExpertMobile\":\"13900000000\"}}");
        Activity expert = service(2);
        assertTrue(expert instanceof SpecialistRecommendedActivity);
        shows(expert, "专家热线 : 13900000000");
        shows(expert, "有效期截止至2018年03月04日");

        // Status false with an empty Result sends the user to the purchase screen with
        // TransitionType 1.
        b.seed(SERVICE, "{\"Status\":false,\"Result\":{}}");
        Activity buy = service(1);
        assertTrue(buy instanceof ReferralTransitionActivity);
        assertEquals(1, buy.getIntent().getIntExtra("TransitionType", 0));
        // a RongCat customer without the expert service is offered the upgrade
        b.seed(SERVICE, "{\"Status\":false,\"Result\":{\"IsInRongCatService\":true}}");
        // The expert image with Status false, but IsInRongCatService true, selects TransitionType
        // 3 instead of a plain purchase.
        assertEquals(3, service(2).getIntent().getIntExtra("TransitionType", 0));
    }

    @Test
    public void accompanyServiceNeedsTheAgreementAndBuysTheChosenVisits() throws Exception {
        b.seed("api_v2/CustomerAccompanyService/GetPrice", "{\"IsQiYiBusinessBorrower\":false}");
        b.seed("api_v2/CustomerAccompanyService/IsCanCreate", "{\"Status\":true,\"Message\":\"\",\"StatusCode\":\"\"}");
        // Wallet balance 5000, more than the 2000 charged below.
        b.seed("api_v2/Wallet", "{\"Status\":true,\"Result\":{\"TotalWalletAmount\":5000}}");
        b.seed("api_v2/CustomerAccompanyService/CreateForApp", "{\"Status\":true}");
        b.seed("api_v2/CustomerAccompanyService/SelectByCustomerIdForApp", "{\"Data\":[],\"Paging\":{\"CurrentPage\":1,\"PageCount\":1}}");
        openGates();
        Activity accompany = AppRun.launch(AccompanyServiceActivity.class, new Intent()
                .putExtra("ActivityTransmitKey.CreditApplicationId", "A1").putExtra("ActivityTransmitKey.PHONE", "13900000000"));
        AppRun.view(accompany, "accompany_tv_apply").performClick();
        // The first tap comes before the agreement box is ticked, so it must only bring up the
        // agreement prompt.
        assertTrue(AppRun.latestDialogText().contains("请同意《用户服务协议》"));
        ((android.widget.CheckBox) AppRun.view(accompany, "accompany_tv_is_agree")).setChecked(true);
        AppRun.view(accompany, "accompany_tv_apply").performClick();
        Activity apply = AppRun.follow(3000);
        assertTrue(apply instanceof ApplyAccompanyServiceActivity);
        assertEquals("A1", apply.getIntent().getStringExtra("ActivityTransmitKey.CreditApplicationId"));
        // button4 selects four visits. The amount field then reads 2000, and the create request
        // later carries Times 4.
        AppRun.view(apply, "button4").performClick();
        assertEquals("2000", ((TextView) AppRun.view(apply, "accompany_tv_money")).getText().toString());
        AppRun.view(apply, "accompany_tv_apply").performClick();
        // The confirmation dialog shows the amount as a decimal, 2000.0.
        assertTrue(AppRun.waitUntil(() -> AppRun.latestDialogText() != null && AppRun.latestDialogText().contains("2000.0"), 3000));
        // In this dialog, the button with the negative id is the one that goes ahead with the
        // purchase.
        ShadowDialog.getLatestDialog().findViewById(com.fenrevan.jinduoduo100.R.id.dialog_fina_btn_negative).performClick();
        Activity result = AppRun.follow(3000);
        assertTrue(result.getIntent().getBooleanExtra("Status", false));
        JSONObject sent = new JSONObject(b.requests("api_v2/CustomerAccompanyService/CreateForApp").get(0).body);
        // Reads the JSON body sent to CreateForApp. It must carry the application id passed in the
        // launch intent and the chosen count of 4.
        assertEquals("A1 4", sent.getString("CreditApplicationId") + " " + sent.getInt("Times"));

        // Returns to the accompany screen. An empty Data list must make the history screen show
        // its no-history text.
        AppRun.view(accompany, "accompany_tv_history").performClick();
        Activity history = AppRun.follow(2000);
        assertTrue(history instanceof AccompanyHistoryActivity);
        shows(history, "暂无开通历史");
    }
}

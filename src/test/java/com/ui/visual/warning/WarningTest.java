/*
 * Drives the verification centre and its check screens end to end under Robolectric, against an
 * in-process backend that each test seeds with JSON replies keyed by endpoint path and later reads
 * back for the requests the screens sent. setUp logs a user in, resets process-wide statics, and
 * seeds the replies most screens load: the price list, the last-check time, the free-quota flag
 * and the upload reply. Each test then opens the centre or a check screen and fills it through the
 * helpers at the bottom: photo capture, voice recording, fee-dialog confirmation and typing one
 * key at a time. It follows the activity the app starts next and asserts on screen text and on
 * recorded request parameters or bodies. The fees the dialogs show follow from PRICES as price
 * times discount rate.
 */
package com.ui.visual.warning;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrevan.finaassistant.pay.RechargeAmountActivity;
import com.fenrevan.finaassistant.ui.contact.SimpleCentralBankCreditInvestigationReportActivity;
import com.fenrevan.jinduoduo100.AppRun;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.image.ChoiceImageMainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.suanhua.grpc.SHGRPCActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Verification centre: reached from CreateApplyCoreLogic and the referral screens with a plain intent. */
@RunWith(RobolectricTestRunner.class)
public class WarningTest {

    /**
     * Path prefix shared by every verification endpoint. Seeds and request lookups concatenate it
     * with the endpoint name, e.g. V + "IDCard".
     */
    private static final String V = "api_v2/ValidationTool/";
    private static final String ID_NO = "11010519491231002X";
    /**
     * Price list for all tools. ValidateType picks the check, 1 to 5 for the grid's single checks
     * and 4 for the warning-list items, which carry SecondType and ItemName. Fees traced in the
     * tests: T1 gives 10 × 0.8 = 8.0, T2 gives 5.0, T3 gives 20.0, T5 gives 3.0, and W1 plus W2
     * give 10 × 0.5 + 2 × 1 = 7.0.
     */
    private static final String PRICES = "{\"Data\":["
            + "{\"ValidationToolTypeId\":\"T1\",\"ValidateType\":1,\"Price\":10,\"DiscountRate\":0.8,\"OrderIndex\":1},"
            + "{\"ValidationToolTypeId\":\"T2\",\"ValidateType\":2,\"Price\":5,\"DiscountRate\":1,\"OrderIndex\":1},"
            + "{\"ValidationToolTypeId\":\"T2b\",\"ValidateType\":2,\"Price\":6,\"DiscountRate\":1,\"OrderIndex\":2},"
            + "{\"ValidationToolTypeId\":\"T3\",\"ValidateType\":3,\"Price\":20,\"DiscountRate\":1,\"OrderIndex\":1},"
            + "{\"ValidationToolTypeId\":\"W1\",\"ValidateType\":4,\"SecondType\":4,\"ItemName\":\"法院失信\",\"Price\":10,\"DiscountRate\":0.5},"
            + "{\"ValidationToolTypeId\":\"W2\",\"ValidateType\":4,\"SecondType\":1,\"ItemName\":\"工商异常\",\"Price\":2,\"DiscountRate\":1},"
            + "{\"ValidationToolTypeId\":\"T5\",\"ValidateType\":5,\"Price\":3,\"DiscountRate\":1,\"OrderIndex\":1}]}";

    /**
     * Fresh handle per test, taken from AppRun in setUp; all seeds and request assertions go
     * through it.
     */
    private Backend backend;

    /**
     * Runs before each test, so every test starts logged in as U1 with the same default replies
     * and can override any of them by reseeding.
     */
    @Before
    public void setUp() throws Exception {
        // Seeds placed here stay in force until a test reseeds the same path or calls reset.
        backend = AppRun.backend();
        // The id U1 is what later assertions expect as customerPersonInfoId and as the credit
        // SDK's userid.
        AppRun.loggedIn("U1", "13800000000", "张三");
        // With verify_tariff false the centre does not open the tariff page by itself. Only
        // centreShowsPricesTimesAndTheTariffPage flips it to true.
        RuntimeEnvironment.getApplication().getSharedPreferences("first_in", 0).edit().putBoolean("verify_tariff", false).apply();
        // process-wide statics outlive a test: the fee check's one-second click gate (reopened by a timer the
        // finished test's looper drops) and the local broadcasts still reaching the earlier tests' screens
        setStatic(VerifyNeedCostAndIsEnough.class, "isCanClick", true);
        // Nulling the singleton makes the next getInstance build a new manager with no receivers
        // registered.
        setStatic(LocalBroadcastManager.class, "mInstance", null);
        // Clears the latest-dialog record so dialogHas and confirm cannot match a dialog left by
        // an earlier test.
        ShadowDialog.reset();
        // Every screen that shows a fee or a tariff reads this list.
        backend.seed(V + "Price", PRICES);
        // The centre waits for this reply before its header text appears; centre() blocks on that
        // text.
        backend.seed(V + "LastTime", "{\"LastValIDCardTime\":\"2016-05-04T10:00:00\"}");
        // Status false means no free quota, so fees are charged at the listed price.
        backend.seed(V + "IsInFreeLimited", "{\"Status\":false}");
        // Every photo or voice upload gets "up.jpg" back, which is why request bodies are checked
        // for that value.
        backend.seed("api_v2/CreditApplicationAttachment/UploadFile", "{\"Status\":true,\"Result\":\"up.jpg\"}");
    }

    /**
     * Covers the centre's header texts, its free-quota request and the first-visit tariff page
     * that closes and clears its flag.
     */
    @Test
    public void centreShowsPricesTimesAndTheTariffPage() {
        // Overrides setUp so the centre launches the tariff page on its own, which follow picks up
        // below.
        RuntimeEnvironment.getApplication().getSharedPreferences("first_in", 0).edit().putBoolean("verify_tariff", true).apply();
        Activity centre = centre();
        String shown = AppRun.screen(centre);
        assertTrue(shown, shown.contains("上次验证时间 : 2016.05.04") && shown.contains("限时免费") && shown.contains("暂无验证"));
        // The free-quota notice stays hidden because setUp seeded Status false.
        assertEquals(View.GONE, AppRun.view(centre, "is_free_check").getVisibility());
        // The free-quota query is made for the logged-in customer id.
        assertEquals("U1", backend.requests(V + "IsInFreeLimited").get(0).param("customerPersonInfoId"));

        // No click is needed; the centre starts the tariff page itself when verify_tariff is true.
        Activity tariff = AppRun.follow(3000);
        assertTrue(tariff instanceof VerifyForTariffActivity);
        AppRun.idle(200);
        String rows = AppRun.screen(tariff);
        // The rows must include a price of 10.0, while 6.0, which only T2b carries as the second
        // entry of type 2, must not appear.
        assertTrue(rows, rows.contains("身份证验证") && rows.contains("10.0元")
                && rows.contains("央行简版征信报告") && rows.contains("法院失信") && !rows.contains("6.0元"));
        // The right toolbar action both finishes the page and writes verify_tariff back to false,
        // as the next two asserts check.
        AppRun.view(tariff, "toolbar_tv_right").performClick();
        assertTrue(tariff.isFinishing());
        assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("first_in", 0).getBoolean("verify_tariff", true));
    }

    /**
     * Grid position 0 opens the ID check. The submit button enables only after both photos, and
     * the fee is 8.0 (T1: 10 × 0.8).
     */
    @Test
    public void idCardCheckFromPhotosChargesAndShowsTheResult() {
        Activity id = item(centre(), 0);
        assertTrue(id instanceof IDVerificationActivity);
        shoot(id, "iv_just_pic", "front.jpg");
        // One photo is not enough; the button stays disabled until the back photo arrives.
        assertFalse(AppRun.view(id, "id_verification_tb_bottom").isEnabled());
        shoot(id, "iv_back_pic", "back.jpg");
        assertTrue(AppRun.view(id, "id_verification_tb_bottom").isEnabled());
        wallet(20);
        // Seeded just before the submit, because the reply is only read when the check is posted.
        backend.seed(V + "IDCard", "{\"Status\":true,\"Result\":{\"ValidateResult\":1,\"OCRPersonName\":\"李四\",\"OCRIDCardNo\":\"" + ID_NO + "\"}}");
        AppRun.view(id, "id_verification_tb_bottom").performClick();
        confirm("本次验证需要收取8.0元", "验证");
        Activity result = AppRun.follow(5000);
        assertTrue(result instanceof IDVerificationResultActivity);
        assertEquals("身份证验证一致", text(result, "verification_result_tv_result"));
        assertEquals("李四", text(result, "verification_result_tv_name"));
        // Two uploads, front then back, happen before the check post, whose photo URL parameters
        // carry the upload reply.
        assertEquals(2, backend.requests("UploadFile").size());
        Backend.Request post = backend.requests(V + "IDCard").get(0);
        assertEquals("up.jpg", post.param("IDCardFrontsidePhotoUrl"));
        // Closing the result screen also finishes the ID screen, as the assert after follow shows.
        AppRun.view(result, "toolbar_tv_right").performClick();
        AppRun.follow(300);
        assertTrue(id.isFinishing());
    }

    @Test
    public void verifyMyIdentityPostsToTheCustomerEndpoint() {
        // SHOW_TYPE true switches the screen to the own-identity variant, with its own title and
        // the IDCard/Customer endpoint.
        Activity id = AppRun.launch(IDVerificationActivity.class,
                new Intent().putExtra("ActivityTransmitKey.SHOW_TYPE", true).putExtra("cost", 8.0));
        assertEquals("验证我的身份", text(id, "toolbar_tv_title"));
        shoot(id, "iv_just_pic", "front.jpg");
        shoot(id, "iv_back_pic", "back.jpg");
        // A wallet of exactly 8 covers an 8.0 fee, so the dialog offers to verify rather than to
        // recharge.
        wallet(8);
        AppRun.view(id, "id_verification_tb_bottom").performClick();
        confirm("8.0", "验证");
        // No reply is seeded for this endpoint, so the test only waits for the request and checks
        // its customer id.
        AppRun.waitUntil(() -> !backend.requests(V + "IDCard/Customer").isEmpty(), 5000);
        assertEquals("U1", backend.requests(V + "IDCard/Customer").get(0).param("customerPersonInfoId"));
    }

    @Test
    public void feeCheckSendsAShortBalanceToRechargeAndUploadsNothing() {
        Activity id = item(centre(), 0);
        shoot(id, "iv_just_pic", "front.jpg");
        shoot(id, "iv_back_pic", "back.jpg");
        // A wallet of 5 is below the 8.0 fee, so the dialog offers a recharge instead of the
        // check.
        wallet(5);
        AppRun.view(id, "id_verification_tb_bottom").performClick();
        confirm("余额不足", "立即充值");
        Intent recharge = nextIntent();
        assertEquals(RechargeAmountActivity.class.getName(), recharge.getComponent().getClassName());
        // The recharge screen receives the full fee of 8.0, not the shortfall of 3.0.
        assertEquals(8.0, recharge.getDoubleExtra("amount", 0), 0.001);
        // The balance check runs before any photo upload, so a short balance sends nothing.
        assertTrue(backend.requests("UploadFile").isEmpty());
    }

    @Test
    public void freeQuotaShowsTheNoticeAndZeroesThePrice() {
        // Reseeded before the centre launches so its free-quota query sees Status true.
        backend.seed(V + "IsInFreeLimited", "{\"Status\":true}");
        Activity centre = centre();
        AppRun.waitUntil(() -> AppRun.view(centre, "is_free_check").getVisibility() == View.VISIBLE, 3000);
        Activity id = item(centre, 0);
        // In free-quota mode the centre hands the check screen a cost of 0.0 instead of 8.0.
        assertEquals(0.0, id.getIntent().getDoubleExtra("cost", -1), 0.001);
    }

    @Test
    public void failedPriceLoadOffersReloadThatAsksOnlyForTheFailedList() {
        // reset drops every seed, so the Price request gets no usable reply. LastTime is reseeded
        // alone, with an empty object, so only the price list fails.
        backend.reset();
        backend.seed(V + "LastTime", "{}");
        Activity centre = AppRun.launch(EarlyWarningMainActiviy.class, new Intent());
        // Both lists are requested once on launch; waiting on both counts keeps the later counts
        // meaningful.
        AppRun.waitUntil(() -> backend.requests(V + "Price").size() == 1 && backend.requests(V + "LastTime").size() == 1, 3000);
        AppRun.idle(300);
        assertTrue(AppRun.screen(centre).contains("数据请求失败"));
        backend.seed(V + "Price", PRICES);
        // The reload action on the error view is tapped only after a good price list has been
        // seeded.
        AppRun.view(centre, "tv_empty_refresh").performClick();
        AppRun.waitUntil(() -> AppRun.view(centre, "early_rl_loading").getVisibility() == View.GONE, 3000);
        // Price is asked for a second time while LastTime stays at one request, so reload repeats
        // only the failed list.
        assertEquals(2, backend.requests(V + "Price").size());
        assertEquals(1, backend.requests(V + "LastTime").size());
    }

    @Test
    public void bankCardCheckWithVoiceConsent() {
        // Grid position 1 opens the bank-card form; its two rows are the name and the card number.
        Activity item = item(centre(), 1);
        assertTrue(item instanceof VerifyForBankCardItemActivity);
        EditText name = row(item, "rootView", 0), card = row(item, "rootView", 1);
        name.performClick();
        type(name, "张三");
        card.performClick();
        type(card, "6222020200112233");
        // The field regroups the digits into fours as each character arrives; type() appends one
        // at a time so that formatting runs per key.
        assertEquals("6222 0202 0011 2233", card.getText().toString());
        AppRun.view(item, "tv_btn").performClick();
        confirm("语音授权", "去授权");
        Activity voice = AppRun.follow(3000);
        assertTrue(voice instanceof AuthorizationVoiceActivity);
        // The request body checked later holds the card number without spaces, so the grouping is
        // for display only.
        backend.seed(V + "BankCard", "{\"Status\":true,\"Result\":{\"ValidateType\":1,\"ValidateResult\":1,\"PersonName\":\"张三\",\"BankCardNo\":\"6222020200112233\"}}");
        wallet(5);
        // Fee 5.0 comes from T2 at 5 × 1. The voice recording is uploaded before the check and its
        // URL goes into the body.
        recordAndSubmit(voice, "5.0", "验证");
        Activity result = AppRun.follow(5000);
        assertTrue(result instanceof VerifyForBankCardResultActivity);
        assertEquals("银行卡信息一致", text(result, "bank_tv_verify_result"));
        assertTrue(AppRun.screen(result).contains("6222 0202 0011 2233"));
        String body = backend.requests(V + "BankCard").get(0).body;
        assertTrue(body, body.contains("\"PersonName\":\"张三\"") && body.contains("\"BankCardNo\":\"6222020200112233\"")
                && body.contains("\"VoiceAuthUrl\":\"up.jpg\""));
    }

    @Test
    public void inputRulesRefuseBadCardsAndPhoneNumbers() {
        // Launched directly with type 2 and cost 6.0, skipping the centre.
        Activity item = AppRun.launch(VerifyForBankCardItemActivity.class, new Intent().putExtra("type", 2).putExtra("cost", 6.0));
        type(row(item, "rootView", 0), "13912345678");
        // A 15-digit card number is refused with a dialog before any fee check.
        type(row(item, "rootView", 1), "622202020011223");
        AppRun.view(item, "tv_btn").performClick();
        assertTrue(AppRun.latestDialogText().contains("银行卡号输入错误"));

        Activity phone = AppRun.launch(PhoneVerificationActivity.class, new Intent().putExtra("cost", 3.0));
        ((EditText) AppRun.view(phone, "phone_verification_et_phoneno")).setText("17012345678");
        // Switches the phone screen to the typed name and ID-number input instead of ID photos.
        AppRun.view(phone, "phone_verification_idcard_info_iv_select").performClick();
        ((EditText) AppRun.view(phone, "phone_verification_et_name")).setText("张三");
        ((EditText) AppRun.view(phone, "phone_verification_et_idcard")).setText(ID_NO);
        // The 1701 prefix typed above is refused by its own dialog.
        AppRun.view(phone, "phone_verification_tb_bottom").performClick();
        assertTrue(AppRun.latestDialogText().contains("手机号码不支持1701-1709号段"));
        ((EditText) AppRun.view(phone, "phone_verification_et_phoneno")).setText("13912345678");
        ((EditText) AppRun.view(phone, "phone_verification_et_idcard")).setText("110105194912310021");
        AppRun.view(phone, "phone_verification_tb_bottom").performClick();
        assertTrue(AppRun.latestDialogText().contains("身份证为18位"));
    }

    @Test
    public void faceAgainstIdCardCheck() {
        // Grid position 2 opens the face check, which needs two ID photos and three face photos.
        Activity face = item(centre(), 2);
        assertTrue(face instanceof FaceRecognitionActivity);
        for (String slot : new String[]{"id_iv_just_pic", "id_iv_back_pic", "face_iv_just_pic", "face_iv_left_pic", "face_iv_right_pic"}) {
            // Checked before each capture, so the button stays disabled until the fifth photo
            // arrives.
            assertFalse(AppRun.view(face, "face_recognition_tb_bottom").isEnabled());
            shoot(face, slot, slot + ".jpg");
        }
        assertTrue(AppRun.view(face, "face_recognition_tb_bottom").isEnabled());
        wallet(50);
        // ValidateResult 4 is the value the test expects to produce the pass text on the result
        // screen.
        backend.seed(V + "Face", "{\"Status\":true,\"Result\":{\"ValidateResult\":4,\"OCRPersonName\":\"李四\",\"OCRIDCardNo\":\"" + ID_NO + "\"}}");
        AppRun.view(face, "face_recognition_tb_bottom").performClick();
        // Fee 20.0 comes from T3 at 20 × 1.
        confirm("20.0", "验证");
        Activity result = AppRun.follow(8000);
        assertTrue(result instanceof FaceRecognitionResultActivity);
        assertEquals("人脸比对通过", text(result, "recognition_result_tv_result"));
        assertEquals(ID_NO, text(result, "recognition_result_tv_idcard"));
        // One upload per photo slot, five in all. The right-side face photo's URL goes in
        // FaceRightsidePhotoUrl.
        assertEquals(5, backend.requests("UploadFile").size());
        assertEquals("up.jpg", backend.requests(V + "Face").get(0).param("FaceRightsidePhotoUrl"));
    }

    @Test
    public void rechargeDoneOnTheFaceScreenRunsTheFeeCheckAgain() {
        Activity face = AppRun.launch(FaceRecognitionActivity.class, new Intent().putExtra("cost", 20.0));
        wallet(50);
        // A recharge broadcast with status true is enough to run the fee check again, with no
        // button tap.
        LocalBroadcastManager.getInstance(face).sendBroadcast(new Intent("com.fenrevan.finaassistant.action.recharge").putExtra("status", true));
        AppRun.waitUntil(() -> dialogHas("20.0"), 3000);
        // Exactly one wallet request shows the fee check ran once in response to the broadcast.
        assertEquals(1, backend.requests("api_v2/Wallet").size());
    }

    @Test
    public void earlyWarningListQueryWithVoiceConsent() {
        // Grid position 3 opens the warning-item list, built from the ValidateType 4 entries in
        // PRICES.
        Activity select = item(centre(), 3);
        assertTrue(select instanceof VerifyForEarlyWarningActivity);
        AppRun.idle(200);
        String rows = AppRun.screen(select);
        // Two items (W1, W2) at 10 × 0.5 + 2 × 1 = 7.0 in total.
        assertTrue(rows, rows.contains("法院失信") && rows.contains("7.0元") && rows.contains("(2项)"));
        AppRun.view(select, "tv_btn").performClick();
        Activity form = AppRun.follow(3000);
        assertTrue(form instanceof VerifyForEarlyWarningItemAcitivity);
        String[] values = {"张三", "13912345678", ID_NO};
        for (int i = 0; i < values.length; i++) {
            // Checked before each entry; the button enables only once the name, phone and ID
            // number are all filled.
            assertFalse(AppRun.view(form, "tv_btn").isEnabled());
            EditText field = row(form, "early_ll_list", i);
            field.performClick();
            field.setText(values[i]);
        }
        assertTrue(AppRun.view(form, "tv_btn").isEnabled());
        AppRun.view(form, "tv_btn").performClick();
        confirm("语音授权", "去授权");
        Activity voice = AppRun.follow(3000);
        backend.seed(V + "WarningList", "{\"Status\":true,\"Result\":[{\"ItemName\":\"法院失信\",\"ValidateResult\":2,"
                + "\"ValidateMemo\":\"失信被执行人\",\"IsCompany\":false},{\"ItemName\":\"工商异常\",\"ValidateResult\":1}]}");
        wallet(7);
        recordAndSubmit(voice, "本次查询需要收取7.0元", "查询");
        Activity result = AppRun.follow(5000);
        assertTrue(result instanceof VerifyForEarlyWarningResultActivity);
        // The result rows render after the screen opens, so the test waits for them before reading
        // the whole screen.
        AppRun.waitUntil(() -> AppRun.screen(result).contains("禁止"), 3000);
        String shown = AppRun.screen(result);
        assertTrue(shown, shown.contains("姓名/公司 : 张三") && shown.contains("预警原因 : 失信被执行人") && shown.contains("通过"));
        String body = backend.requests(V + "WarningList").get(0).body;
        // The body lists both warning item ids in PRICES order, along with the phone number and
        // the voice upload URL.
        assertTrue(body, body.contains("\"ValidationToolTypeIds\":[\"W1\",\"W2\"]") && body.contains("\"MobileNo\":\"13912345678\"")
                && body.contains("\"VoiceAuthUrl\":\"up.jpg\""));
    }

    @Test
    public void voiceConsentNeedsFifteenSecondsAndTheClause() {
        // Opened directly with a minimal JSON payload, check type 1 and price 5.0.
        Activity voice = AppRun.launch(AuthorizationVoiceActivity.class,
                new Intent().putExtra("json", "{\"PersonName\":\"张三\"}").putExtra("type", 1).putExtra("price", 5.0));
        View mike = AppRun.view(voice, "authorization_voice_iv_voice_mike");
        mike.performClick();
        // Ten seconds of virtual main-looper time is below the 15-second minimum, so stopping here
        // only raises the duration toast.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        mike.performClick();
        assertEquals("录音时间不得小于15秒大于100秒", AppRun.latestToast());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // A third tap after another 10 seconds of looper time.
        mike.performClick();
        // The test expects this tap to leave the clause unticked, so commit stops at the clause
        // dialog.
        AppRun.view(voice, "authorization_voice_iv_agree").performClick();
        AppRun.view(voice, "authorization_voice_tb_commit").performClick();
        assertTrue(AppRun.latestDialogText().contains("授权条款没有勾选"));
        AppRun.idle(300);
        // No request of any kind reached the backend, so neither the recording nor a check was
        // sent.
        assertTrue(backend.requests().isEmpty());
    }

    @Test
    public void phoneRealNameCheckByIdInfoAndVoice() {
        // Grid position 5 opens the phone real-name check.
        Activity phone = item(centre(), 5);
        assertTrue(phone instanceof PhoneVerificationActivity);
        ((EditText) AppRun.view(phone, "phone_verification_et_phoneno")).setText("13912345678");
        AppRun.view(phone, "phone_verification_idcard_info_iv_select").performClick();
        ((EditText) AppRun.view(phone, "phone_verification_et_name")).setText("张三");
        // The submit stays disabled with name and phone alone; the ID number enables it.
        assertFalse(AppRun.view(phone, "phone_verification_tb_bottom").isEnabled());
        ((EditText) AppRun.view(phone, "phone_verification_et_idcard")).setText(ID_NO);
        AppRun.view(phone, "phone_verification_tb_bottom").performClick();
        confirm("语音授权", "去授权");
        Activity voice = AppRun.follow(3000);
        backend.seed(V + "MobileRealName", "{\"Status\":true,\"Result\":{\"ValidateResult\":1,\"PersonName\":\"张三\",\"IDCardNo\":\""
                + ID_NO + "\",\"MobileNo\":\"13912345678\"}}");
        wallet(3);
        // Fee 3.0 comes from T5 at 3 × 1.
        recordAndSubmit(voice, "3.0", "验证");
        Activity result = AppRun.follow(5000);
        assertTrue(result instanceof PhoneVerificationResultActivity);
        assertEquals("手机号实名信息一致", text(result, "verification_result_tv_result"));
        assertEquals("13912345678", text(result, "verification_result_tv_phone"));
        String body = backend.requests(V + "MobileRealName").get(0).body;
        assertTrue(body, body.contains("\"IDCardNo\":\"" + ID_NO + "\"") && body.contains("\"VoiceAuthUrl\":\"up.jpg\""));
    }

    @Test
    public void phoneRealNameCheckByIdCardPhotos() {
        // Photo variant: the phone number plus both ID photos enable the submit, with no voice
        // step.
        Activity phone = AppRun.launch(PhoneVerificationActivity.class, new Intent().putExtra("cost", 3.0));
        ((EditText) AppRun.view(phone, "phone_verification_et_phoneno")).setText("13912345678");
        shoot(phone, "id_iv_just_pic", "front.jpg");
        assertFalse(AppRun.view(phone, "phone_verification_tb_bottom").isEnabled());
        shoot(phone, "id_iv_back_pic", "back.jpg");
        assertTrue(AppRun.view(phone, "phone_verification_tb_bottom").isEnabled());
        wallet(3);
        // ValidateResult 3 is the value the test expects to produce the not-registered text.
        backend.seed(V + "MobileRealName", "{\"Status\":true,\"Result\":{\"ValidateResult\":3,\"MobileNo\":\"13912345678\"}}");
        AppRun.view(phone, "phone_verification_tb_bottom").performClick();
        confirm("3.0", "验证");
        Activity result = AppRun.follow(5000);
        assertEquals("手机号未实名认证", text(result, "verification_result_tv_result"));
        Backend.Request post = backend.requests(V + "MobileRealName").get(0);
        assertEquals("13912345678", post.param("MobileNo"));
        // The post carries the phone number and the upload URL of the back photo.
        assertEquals("up.jpg", post.param("IDCardBacksidePhotoUrl"));
    }

    @Test
    public void historySearchAndReopenAResult() {
        // One IDCard seed answers both the history list and the search request, since both hit the
        // same path.
        backend.seed(V + "IDCard", "{\"Paging\":{\"CurrentPage\":1,\"PageCount\":1,\"TotalCount\":1},\"Data\":[{\"OCRPersonName\":\"李四\","
                + "\"OCRIDCardNo\":\"" + ID_NO + "\",\"ValidateResult\":2,\"CreateTime\":\"2016-05-04T10:00:00\",\"CreatePersonName\":\"王五\"}]}");
        Activity id = AppRun.launch(IDVerificationActivity.class, new Intent().putExtra("cost", 8.0));
        AppRun.view(id, "toolbar_tv_right").performClick();
        Activity history = AppRun.follow(3000);
        assertTrue(history instanceof HistoryForVerifyActivity);
        AppRun.waitUntil(() -> AppRun.screen(history).contains("李四"), 3000);
        // ValidateResult 2 shows the mismatch text in the list and, below, the failure title on
        // the reopened result.
        assertTrue(AppRun.screen(history).contains("身份证信息不一致"));
        AppRun.view(history, "toolbar_tv_right").performClick();
        Activity search = AppRun.follow(3000);
        ((EditText) AppRun.view(search, "tv_value")).setText("李四");
        AppRun.view(search, "tv_btn").performClick();
        Activity found = AppRun.follow(3000);
        AppRun.waitUntil(() -> AppRun.screen(found).contains("李四"), 3000);
        // Request 0 was the history list; request 1 is the search, carrying the typed name as
        // NameOrIDCard.
        assertEquals("李四", backend.requests(V + "IDCard").get(1).param("NameOrIDCard"));
        AppRun.view(found, "verify_ll_detail").performClick();
        Activity result = AppRun.follow(3000);
        assertTrue(result instanceof IDVerificationResultActivity);
        assertEquals("验证失败", text(result, "verification_result_tv_result"));
    }

    @Test
    public void historyKeepsRowsOnAnEmptyLaterPageAndSaysWhenThereAreNone() {
        // PageCount 2 leaves a second page to fetch, so a pull-up asks for it.
        backend.seed(V + "MobileRealName", "{\"Paging\":{\"CurrentPage\":1,\"PageCount\":2},\"Data\":[{\"PersonName\":\"李四\",\"ValidateResult\":1}]}");
        HistoryForVerifyActivity history = AppRun.launch(HistoryForVerifyActivity.class, new Intent().putExtra("type", 9));
        AppRun.waitUntil(() -> AppRun.screen(history).contains("李四"), 3000);
        backend.seed(V + "MobileRealName", "{\"Paging\":{\"CurrentPage\":2,\"PageCount\":2},\"Data\":[]}");
        // Calls the pull-up handler directly instead of simulating the gesture.
        history.onPullUpToRefresh(AppRun.view(history, "listview"));
        AppRun.waitUntil(() -> backend.requests(V + "MobileRealName").size() == 2, 3000);
        AppRun.idle(300);
        // The second request asks for page 2 through the Paging.CurrentPage parameter.
        assertEquals("2", backend.requests(V + "MobileRealName").get(1).param("Paging.CurrentPage"));
        assertEquals(View.GONE, AppRun.view(history, "consult_tl_loading").getVisibility());
        // An empty second page leaves the first page's row on screen and hides the loading view.
        assertTrue(AppRun.screen(history).contains("李四"));

        // PageCount 0 with no data gives the empty view and its message instead of a list.
        backend.seed(V + "MobileRealName", "{\"Paging\":{\"CurrentPage\":1,\"PageCount\":0},\"Data\":[]}");
        Activity empty = AppRun.launch(HistoryForVerifyActivity.class, new Intent().putExtra("type", 9));
        AppRun.waitUntil(() -> AppRun.view(empty, "rl_empty").getVisibility() == View.VISIBLE, 3000);
        assertEquals("抱歉 ! 无历史记录", text(empty, "tv_empty_text"));
    }

    @Test
    public void creditReportOpensTheSdkOrTheStoredReport() {
        Activity centre = centre();
        // A null Result means no stored report, so the item opens the credit SDK screen.
        backend.seed("api_v2/CustomerCreditReport/GetCreditReportInfo", "{\"Status\":true,\"Result\":null}");
        clickItem(centre, 4);
        Activity sdk = AppRun.follow(3000);
        assertTrue(sdk instanceof SHGRPCActivity);
        assertEquals("U1", sdk.getIntent().getStringExtra("userid"));
        // The SDK screen receives the customer id as userid and service 2.
        assertEquals(2, sdk.getIntent().getIntExtra("service", 0));
        assertEquals("U1", backend.requests("GetCreditReportInfo").get(0).param("CustomerPersonInfoId"));

        // With a stored report id, the same item starts the report screen in RECORD_IN mode with a
        // nowDate extra.
        backend.seed("api_v2/CustomerCreditReport/GetCreditReportInfo", "{\"Status\":true,\"Result\":{\"ReportId\":\"R1\"}}");
        clickItem(centre, 4);
        Intent report = nextIntent();
        assertEquals(SimpleCentralBankCreditInvestigationReportActivity.class.getName(), report.getComponent().getClassName());
        assertEquals("RECORD_IN", report.getStringExtra("InState"));
        assertNotNull(report.getStringExtra("nowDate"));
    }

    @Test
    public void previewAndRetakeAPhoto() {
        Activity id = AppRun.launch(IDVerificationActivity.class, new Intent().putExtra("cost", 8.0));
        // Once a slot holds a photo, tapping it opens the preview instead of the camera.
        shoot(id, "iv_just_pic", "first.jpg");
        AppRun.view(id, "iv_just_pic").performClick();
        Activity preview = AppRun.follow(3000);
        assertTrue(preview instanceof PreviewPhotoActivity);
        assertTrue(preview.getIntent().getStringExtra("FilePath").endsWith("first.jpg"));
        // Retaking from the preview's toolbar action goes through the same camera result path as
        // shoot.
        shoot(preview, "toolbar_tv_right", "second.jpg");
        AppRun.idle(200);
        AppRun.view(id, "iv_just_pic").performClick();
        // Tapping the slot again previews the retaken file, so the new path replaced the first.
        assertTrue(nextIntent().getStringExtra("FilePath").endsWith("second.jpg"));
    }

    @Test
    public void rejectedUploadStopsAndAFailedCheckShowsTheRequestFailed() {
        Activity id = AppRun.launch(IDVerificationActivity.class, new Intent().putExtra("cost", 8.0));
        shoot(id, "iv_just_pic", "front.jpg");
        shoot(id, "iv_back_pic", "back.jpg");
        wallet(20);
        // A rejected upload shows the server message as a toast and stops the flow.
        backend.seed("api_v2/CreditApplicationAttachment/UploadFile", "{\"Status\":false,\"Message\":\"文件格式错误\"}");
        AppRun.view(id, "id_verification_tb_bottom").performClick();
        confirm("8.0", "验证");
        AppRun.waitUntil(() -> "文件格式错误".equals(AppRun.latestToast()), 3000);
        // The flow stops after the first upload, so the back photo is never sent and no check is
        // posted.
        assertEquals(1, backend.requests("UploadFile").size());
        assertTrue(backend.requests(V + "IDCard").isEmpty());

        backend.seed("api_v2/CreditApplicationAttachment/UploadFile", "{\"Status\":true,\"Result\":\"up.jpg\"}");
        // The check now returns HTTP 500 with an empty body.
        backend.seed(V + "IDCard", 500, new byte[0]);
        // 1100 ms passes the one-second click gate that closed on the first submit.
        AppRun.idle(1100);
        AppRun.view(id, "id_verification_tb_bottom").performClick();
        confirm("8.0", "验证");
        Activity result = AppRun.follow(5000);
        assertTrue(result instanceof IDVerificationResultActivity);
        // The failed check still opens the result screen, in its error state with the system-error
        // view shown.
        assertEquals("请求失败", text(result, "toolbar_tv_title"));
        assertEquals(View.VISIBLE, AppRun.view(result, "verification_system_error").getVisibility());
    }

    // --- helpers ---

    private static void setStatic(Class<?> cls, String name, Object value) throws ReflectiveOperationException {
        // getDeclaredField finds only fields declared on cls itself, not inherited ones; field.set
        // with a null target works only for static fields.
        java.lang.reflect.Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** The centre as CreateApplyCoreLogic and the referral screens start it, loaded. */
    private static Activity centre() {
        // Launched with an empty intent, the same way the callers named in the class comment start
        // it.
        Activity centre = AppRun.launch(EarlyWarningMainActiviy.class, new Intent());
        // Waits for both the loading view to hide and the header text to appear, up to 3000 ms.
        AppRun.waitUntil(() -> AppRun.view(centre, "early_rl_loading").getVisibility() == View.GONE
                && AppRun.screen(centre).contains("上次验证时间"), 3000);
        return centre;
    }

    private static void clickItem(Activity centre, int position) {
        GridView grid = AppRun.view(centre, "early_gv_list");
        // Uses the grid's child at that index, so the position must be among the laid-out
        // children. The position also serves as the item id.
        grid.performItemClick(grid.getChildAt(position), position, position);
    }

    private static Activity item(Activity centre, int position) {
        clickItem(centre, position);
        // Returns whichever activity the click started, waiting up to 3000 ms.
        return AppRun.follow(3000);
    }

    private void wallet(double amount) {
        // The fee check reads TotalWalletAmount from this reply; a double such as 20 is written as
        // 20.0.
        backend.seed("api_v2/Wallet", "{\"Status\":true,\"Result\":{\"TotalWalletAmount\":" + amount + "}}");
    }

    /** Taps a photo slot; the camera (ChoiceImageMainActivity, a device) hands back a new picture. */
    private static void shoot(Activity screen, String viewId, String fileName) {
        // The tap must start ChoiceImageMainActivity for a result, as checked below.
        AppRun.view(screen, viewId).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(screen).getNextStartedActivityForResult();
        // Takes the same start off the application-wide queue so a later nextIntent or follow does
        // not return the camera request.
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ChoiceImageMainActivity.class.getName(), asked.intent.getComponent().getClassName());
        File picture = new File(screen.getCacheDir(), fileName);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // Writes a four-byte file into the cache dir so the screen gets a real path to show
            // and upload.
            out.write(new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        ArrayList<String> paths = new ArrayList<>();
        paths.add(picture.getAbsolutePath());
        // Delivers RESULT_OK with a one-path list under the extra key the screen reads, as if the
        // camera had returned.
        shadowOf(screen).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().putExtra("ChoiceImageMainActivity.ResultData", paths));
    }

    /** Records more than 15 s, stops, submits, and accepts the fee dialog. */
    private static void recordAndSubmit(Activity voice, String feeText, String button) {
        // 17 seconds of main-looper time sits between the 15-second minimum and the 100-second
        // maximum, so the recording is accepted.
        View mike = AppRun.view(voice, "authorization_voice_iv_voice_mike");
        mike.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(17));
        mike.performClick();
        AppRun.view(voice, "authorization_voice_tb_commit").performClick();
        confirm(feeText, button);
    }

    private static void confirm(String expected, String button) {
        // Waits up to 3000 ms, then asserts again so a failure message shows the dialog's actual
        // text.
        AppRun.waitUntil(() -> dialogHas(expected), 3000);
        assertTrue(AppRun.latestDialogText(), dialogHas(expected));
        // Searches the latest dialog's decor view for a text view whose text equals the button
        // label exactly.
        View found = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), button);
        assertNotNull(button, found);
        found.performClick();
    }

    private static boolean dialogHas(String text) {
        // Null while no dialog has been shown since setUp's reset, which counts as no match.
        String shown = AppRun.latestDialogText();
        return shown != null && shown.contains(text);
    }

    private static View find(View v, String text) {
        // Depth-first walk in child order. The first exact text match wins, and null comes back
        // when nothing matches.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static Intent nextIntent() {
        // Waits up to 3000 ms for any started activity, then takes it off the queue.
        AppRun.waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 3000);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static EditText row(Activity screen, String listId, int index) {
        ViewGroup list = AppRun.view(screen, listId);
        // Each list row holds its value field under one shared resource id, looked up by name at
        // run time.
        return (EditText) list.getChildAt(index).findViewById(screen.getResources()
                .getIdentifier("tv_item_base_archives_value", "id", screen.getPackageName()));
    }

    /** Types one character at a time, as the keyboard does. */
    private static void type(EditText field, String s) {
        // Appends per character so text watchers see each keystroke, as the bank-card grouping
        // needs.
        for (char c : s.toCharArray()) field.getText().append(c);
    }

    private static String text(Activity screen, String id) {
        // The view must be a TextView (EditText included); the cast fails otherwise.
        return ((TextView) AppRun.view(screen, id)).getText().toString();
    }
}

/*
 * Robolectric tests that drive several app screens against a seeded fake backend through the
 * AppRun helpers. Each test seeds responses with b.seed, launches an activity, clicks views found
 * by id name and follows the next started activity. It then checks screen text, started intents
 * and the requests the backend recorded. setUp takes a fresh backend and a logged-in user, then
 * clears the H5 statics, and closePages clears them again after every test.
 */
package com.fenrevan.finaassistant.common;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrevan.finaassistant.GlobleParams;
import com.fenrevan.finaassistant.activity.ApplyDetailTipActivity;
import com.fenrevan.finaassistant.activity.WhatIsCloudActivity;
import com.fenrevan.finaassistant.common.net.OkHttpHelp;
import com.fenrevan.finaassistant.fragment.AboutActivity;
import com.fenrevan.finaassistant.qrcode.activity.CaptureActivity;
import com.fenrevan.finaassistant.qrcode.activity.ResultActivity;
import com.fenrevan.finaassistant.qrcode.activity.ResultTextActivity;
import com.fenrevan.finaassistant.qrcode.utils.QRCodeUtil;
import com.fenrevan.finaassistant.ui.archives.bean.RYProvince;
import com.fenrevan.finaassistant.ui.h5.activity.H5JIMUActivity;
import com.fenrevan.finaassistant.ui.h5.activity.H5RongCatActivity;
import com.fenrevan.finaassistant.ui.questionnaire.entity.FirstVacation;
import com.fenrevan.finaassistant.utils.H5Utils;
import com.fenrevan.jinduoduo100.AppRun;
import com.fenrevan.jinduoduo100.R;
import com.google.gson.Gson;
import com.ui.visual.home.activity.CreditRecordActivity;
import com.ui.visual.main.activity.MainPageActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.Collections;

import backend.Backend;
import okhttp3.Cookie;
import okhttp3.HttpUrl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** CommonActivity pages and the place editor, H5 pages, QR login and scanned text, tip screens. */
@RunWith(RobolectricTestRunner.class)
public class PagesTest {

    /**
     * Static so that the helpers and lambdas below can reach it; setUp replaces it before every
     * test, so no test sees another's seeded responses or recorded requests.
     */
    static Backend b;

    @Before
    public void setUp() {
        // The backend is obtained before login so that whatever login needs already points at this
        // test's backend.
        b = AppRun.backend();
        AppRun.loggedIn("P1", "13800000000", "张三");
        closePages();
    }

    /** The H5 pages' double-tap gate and current page are statics that only onDestroy resets. */
    @After
    public void closePages() {
        // Reopens the double-tap gate so that a page left open by an earlier test cannot swallow
        // this test's first bridge call or click.
        H5Utils.isCanClick = true;
        DCloudWebActivity.myActivity = null;
    }

    static String text(Activity a, String id) {
        // Looks up the view by its id name and casts it, so an id that names a non-TextView fails
        // with ClassCastException rather than returning text.
        return ((TextView) AppRun.view(a, id)).getText().toString();
    }

    static Intent started() {
        // Pops the next intent started from the application context, or null if none was started;
        // each call consumes one intent, so the order of calls must match the order of starts.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void aboutPagesAppVersionAndSendingByEmail() {
        // Min and max versions are equal, so the update check later in this test ends with the
        // already-latest toast rather than an update offer.
        b.seed("api_v2/AppVersion/AndroidJinDuoDuo", "{\"MinVersion\":\"0.1\",\"MaxVersion\":\"0.1\",\"Url\":\"\"}");
        Activity about = AppRun.launch(AboutActivity.class, null);
        AppRun.view(about, "about_tv_fa100").performClick();
        // follow waits up to the given milliseconds for the next started activity and returns it.
        Activity page = AppRun.follow(2000);
        assertEquals("关于贷多多100", text(page, "top_title"));
        // The web view is nested two levels down: it is the first child of the first child of the
        // fragment container.
        WebView web = (WebView) ((ViewGroup) ((ViewGroup) AppRun.view(page, "fl_common_container")).getChildAt(0)).getChildAt(0);
        // The page is loaded from the backend's base URL plus the internal page path, so it
        // changes with the seeded server address.
        assertEquals(b.url() + "AppInternalPage/aboutrongyu-zs.html", shadowOf(web).getLastLoadedUrl());

        AppRun.view(about, "about_tv_app").performClick();
        Activity version = AppRun.follow(2000);
        assertEquals("关于App", text(version, "top_title"));
        AppRun.view(version, "tv_app_version_update").performClick();
        // waitUntil polls until the lambda holds or 3000 ms pass, because the version check
        // answers asynchronously.
        assertTrue(AppRun.waitUntil(() -> "当前已是最新版本".equals(AppRun.latestToast()), 3000));

        // a report's link sent by e-mail (fg_key 8)
        Activity email = AppRun.launch(CommonActivity.class, new Intent().putExtra("fg_key", 8).putExtra("content", "http://h/report.pdf"));
        ((TextView) AppRun.view(email, "et_email")).setText("someone@");
        AppRun.view(email, "tv_btn").performClick();
        // An address with nothing after the @ is rejected with a dialog, and no mail intent is
        // started until the address is valid.
        assertTrue(AppRun.latestDialogText().contains("邮箱地址格式不正确"));
        ((TextView) AppRun.view(email, "et_email")).setText("someone@example.com");
        AppRun.view(email, "tv_btn").performClick();
        Intent mail = started();
        // Data and extra are joined so that one assertion checks both the mailto recipient and the
        // body, which carries the content extra.
        assertEquals("mailto:someone@example.com http://h/report.pdf", mail.getDataString() + " " + mail.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void placesAreEditedOnceThenTheMineTabOffersTheHotline() throws Exception {
        // Registers a dialer activity that answers ACTION_DIAL with a tel: scheme, so that
        // resolving the hotline's dial intent finds an activity under Robolectric.
        android.content.ComponentName dialer = new android.content.ComponentName("com.example.dialer", "Dial");
        android.content.IntentFilter filter = new android.content.IntentFilter(Intent.ACTION_DIAL);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("tel");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(dialer);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(dialer, filter);
        // One province with one city and one county, so that the picker's first row at each level
        // is also its only row.
        GlobleParams.ryProvice = new Gson().fromJson("[{\"provinceName\":\"浙江\",\"provinceId\":\"33\",\"cities\":[{\"cityName\":\"杭州\",\"cityId\":\"3301\","
                + "\"counties\":[{\"countyCName\":\"西湖\",\"countyId\":\"330106\"}]}]}]", RYProvince[].class);
        // An empty Result means no places are saved yet, so the mine tab's place row opens the
        // editor.
        b.seed("api_v2/app/Customer/WorkAndLivingCity", "{\"Result\":{}}");
        Activity main = AppRun.launch(MainPageActivity.class, null);
        // rl_tab_2 is the mine tab; the idle lets the tab's views lay out before the place row is
        // clicked.
        AppRun.view(main, "rl_tab_2").performClick();
        AppRun.idle(300);
        AppRun.view(main, "minepage_rl_place_perfect").performClick();
        Activity edit = AppRun.follow(2000);
        AppRun.view(edit, "edit_place_perfect_tv_work").performClick();
        Activity picker = AppRun.follow(2000);
        // The three taps walk province, then city, then county; assertNull below shows that
        // picking the county closes the picker without starting another screen.
        for (int i = 0; i < 3; i++) ((ListView) AppRun.view(picker, "lv_pcc")).performItemClick(null, 0, 0);
        assertNull(AppRun.follow(500));
        assertEquals("浙江杭州西湖", text(edit, "edit_place_perfect_tv_living"));
        // Reseeded before saving, so the load got the empty Result and the save gets Status true;
        // request index 1 is therefore the save and index 0 the load.
        b.seed("api_v2/app/Customer/WorkAndLivingCity", "{\"Status\":true}");
        AppRun.view(edit, "tv_btn").performClick();
        assertTrue(AppRun.waitUntil(edit::isFinishing, 3000));
        Backend.Request saved = b.requests("api_v2/app/Customer/WorkAndLivingCity").get(1);
        assertEquals("330106 330106", saved.param("WorkCounty") + " " + saved.param("LivingCounty"));

        // The same row now opens the hotline page instead of the editor, which makes the place
        // editing a one-time step.
        AppRun.view(main, "minepage_rl_place_perfect").performClick();
        Activity hotline = AppRun.follow(2000);
        assertEquals("修改工作地和居住地信息", text(hotline, "top_title"));
        AppRun.view(hotline, "tv_btn").performClick();
        assertEquals("tel:4000000000", started().getDataString());
    }

    @Test
    public void h5PagesGetTheCookiesAndThePageBridgeStartsTheApplicationAndTheForms() {
        Cookie token = new Cookie.Builder().name("Token").value("abc").domain("127.0.0.1").path("/").build();
        new OkHttpHelp(RuntimeEnvironment.getApplication()).getOkHttp().getOkHttpClient().cookieJar()
                .saveFromResponse(HttpUrl.parse(b.url()), Collections.singletonList(token));
        Activity third = AppRun.launch(DCloudWebActivity.class, new Intent().putExtra("title", "合作方页面")
                .putExtra("isVisiableTitle", true).putExtra("uri", "file:///android_asset/page.html"));
        assertEquals("合作方页面", text(third, "top_title"));
        WebView web = (WebView) ((ViewGroup) AppRun.view(third, "webcontent")).getChildAt(0);
        assertEquals("file:///android_asset/page.html", shadowOf(web).getLastLoadedUrl());
        assertTrue(CookieManager.getInstance().getCookie("http://127.0.0.1/").contains("Token=abc"));
        // The shadow WebView loads nothing, so onPageFinished is called by hand; only after it
        // does the web view become visible.
        shadowOf(web).getWebViewClient().onPageFinished(web, "file:///android_asset/page.html");
        assertEquals(View.VISIBLE, web.getVisibility());

        // the questionnaire page (H5JIMUActivity) calls back into the app
        Activity page = AppRun.launch(H5JIMUActivity.class, new Intent().putExtra("uri", "file:///q/Questionnaire/Abc.html"));
        // The static bridge stores channel "5" in the Apply preferences and asks the backend for
        // product FP2's third-party URL.
        H5JIMUActivity.WebCreateApply("P1", "FP2");
        assertEquals("5", RuntimeEnvironment.getApplication().getSharedPreferences("Apply", 0).getString("CreateChannel", ""));
        assertTrue(AppRun.waitUntil(() -> b.requests("api_v2/FundProduct/Get3RdUrl/FP2").size() == 1, 3000));
        AppRun.idle(1100);
        // The tax flag is "true" for record R1, so the base form opened next shows the zero-tax
        // question.
        b.seed("api_v2/FundProJiMuQuestionnaireV3/FundProJiMuQuestionnaireBase/R1", "{\"IsTaxIncomeZeroTwoMonths\":\"true\"}");
        GlobleParams.firstVacation = new FirstVacation[0];
        H5JIMUActivity.webStartDSR(1, "R1", "");
        Activity base = AppRun.follow(2000);
        assertTrue(AppRun.waitUntil(() -> AppRun.screen(base).contains("企业近半年是否有连续两个月报税收入为0"), 3000));
        assertEquals(View.GONE, AppRun.view(base, "tv_btn_bottom").getVisibility());
        // Closing from the bridge finishes the questionnaire page with RESULT_OK.
        H5JIMUActivity.closeWebDSR();
        assertTrue(page.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());

        // the RongCat core-data page, as the credit record screen opens it
        Activity record = AppRun.launch(CreditRecordActivity.class, null);
        AppRun.view(record, "record_tv_z_core_message").performClick();
        Activity rongCat = AppRun.follow(2000);
        assertTrue(rongCat.getIntent().getStringExtra("uri").endsWith("H5Page/RongCat/CustomerCreditCoreData.html"));
        // Both values are static getters that are set when the credit record screen opens the
        // page: the person id P1 and type 3.
        assertEquals("P1 3", H5RongCatActivity.getCustomerPersonInfoId() + " " + H5RongCatActivity.getRongCatType());
    }

    @Test
    public void scannedLoginCodeIsConfirmedAndOtherTextShown() {
        // The scanned code is a backend URL whose id query names the login to confirm.
        String login = b.url() + "api_v2/User/SetQrCodeScanned?id=PC1";
        // A successful response, so the confirmation below finishes both the scanner and the
        // confirm screen.
        b.seed("api_v2/User/SetQrCodeScanned", "{\"StatusCode\":\"OK\",\"Data\":true}");
        // Gives any data source a 100 ms media info entry, so the shadow MediaPlayer can prepare
        // whatever sound the scanner plays.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        Activity scan = AppRun.launch(CaptureActivity.class, null);
        takePicture(scan, QRCodeUtil.createQrcode(login, 300, 300));
        Activity confirm = AppRun.follow(3000);
        // The failure message prints the activity actually reached, which helps when the scan
        // routes elsewhere.
        assertTrue(String.valueOf(confirm), confirm instanceof ResultActivity);
        AppRun.view(confirm, "btn_qrcode_reuslt_login").performClick();
        assertTrue(AppRun.waitUntil(scan::isFinishing, 3000));
        assertTrue(confirm.isFinishing());
        Backend.Request sent = b.requests("api_v2/User/SetQrCodeScanned").get(0);
        // The confirmation is sent as a POST that keeps the scanned id in its query string.
        assertEquals("POST id=PC1", sent.method + " " + sent.query);

        scan = AppRun.launch(CaptureActivity.class, null);
        // Text that is not a login URL is routed to the plain text result screen.
        takePicture(scan, QRCodeUtil.createQrcode("你好", 300, 300));
        Activity shown = AppRun.follow(3000);
        assertTrue(shown instanceof ResultTextActivity);
        assertEquals("你好", text(shown, "tv_qrcode_resulttext_content"));
    }

    /** The camera hands the scanner a picture (ACTION_IMAGE_CAPTURE without an output file). */
    static void takePicture(Activity scan, Bitmap picture) {
        AppRun.view(scan, "btn_capture_camera").performClick();
        // Takes the camera intent that the capture button started for a result.
        Intent camera = shadowOf(scan).getNextStartedActivityForResult().intent;
        // Returns the bitmap in the "data" extra, the form a camera result takes when no output
        // file was given.
        shadowOf(scan).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", picture));
    }

    @Test
    public void tipScreensShowTheirPicturesAndCall() {
        Activity tip = AppRun.launch(ApplyDetailTipActivity.class, null);
        // Opening the tip screen writes false under USERNAME; the default of true makes the
        // assertion fail if nothing was written.
        assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("First", 0).getBoolean("USERNAME", true));
        ImageView picture = AppRun.view(tip, "apply_detail_iv_tip");
        // Drawables are compared by identity, so each tap must install a new drawable for the wait
        // to pass.
        android.graphics.drawable.Drawable step1 = picture.getDrawable();
        AppRun.view(tip, "apply_detail_tv_kown").performClick();
        assertTrue("the second tip picture is packaged", AppRun.waitUntil(() -> picture.getDrawable() != step1, 3000));
        android.graphics.drawable.Drawable step2 = picture.getDrawable();
        AppRun.view(tip, "apply_detail_tv_kown").performClick();
        assertTrue(AppRun.waitUntil(() -> picture.getDrawable() != step2, 3000));
        // After the two steps the second button is shown, and tapping it finishes the screen.
        assertEquals(View.VISIBLE, AppRun.view(tip, "apply_detail_tv_kown2").getVisibility());
        AppRun.view(tip, "apply_detail_tv_kown2").performClick();
        assertTrue(tip.isFinishing());

        Activity cloud = AppRun.launch(WhatIsCloudActivity.class, null);
        assertEquals("什么是借贷云顾问", text(cloud, "top_title"));
        AppRun.view(cloud, "what_cloud_tv_phone").performClick();
        // The dialog's negative button is the one that starts the call here.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_fina_btn_negative).performClick();
        Intent call = started();
        // The screen places the call directly with ACTION_CALL rather than opening the dialer.
        assertEquals(Intent.ACTION_CALL + " tel:4000-000-000", call.getAction() + " " + call.getDataString());
    }
}

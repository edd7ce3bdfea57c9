package com.fenrevan.jinduoduo100;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrevan.finaassistant.activity.LoginActivity;
import com.fenrevan.finaassistant.activity.RegisterNewActivity;
import com.fenrevan.finaassistant.ui.usersafe.SetNewPswActivity;
import com.fenrevan.finaassistant.utils.Configuration;
import com.netease.nis.captcha.Captcha;
import com.ui.visual.main.activity.MainPageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Issue 3: log in, register, passwords, gesture lock, personal info. */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {

    private static final String LOGIN = "api_v2/Customer/Login", ACCOUNT = "api_v2/Customer/Self/CustomerPersonInfo",
            OK = "{\"Status\":true}", USER = "{\"Status\":true,\"Result\":{\"CustomerPersonInfoId\":\"P1\",\"UserName\":\"13800000000\"}}";

    private static SharedPreferences prefs(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    private static void type(Activity a, String id, String text) {
        ((EditText) AppRun.view(a, id)).setText(text);
    }

    private static String text(Activity a, String id) {
        return ((TextView) AppRun.view(a, id)).getText().toString();
    }

    private static void click(Activity a, String id) {
        AppRun.view(a, id).performClick();
    }

    /** Waits for a dialog whose text holds the given words and returns its text. */
    private static String dialog(String words) {
        AppRun.waitUntil(() -> AppRun.latestDialogText() != null && AppRun.latestDialogText().contains(words), 5000);
        return AppRun.latestDialogText();
    }

    /** Clicks the view showing the given text in the latest dialog. */
    private static void clickInDialog(String label) {
        View found = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), label);
        assertNotNull(label, found);
        found.performClick();
    }

    private static View find(View v, String label) {
        if (v instanceof TextView && label.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ListView) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), label);
            if (f != null) return f;
        }
        return null;
    }

    /** Picks an item of the latest list dialog (SingleChoiceDialog). */
    private static void choose(int position) {
        ListView list = (ListView) find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "\u0000");
        list.performItemClick(null, position, position);
    }

    private static Activity login(String name, String password) {
        Activity login = AppRun.launch(LoginActivity.class, null);
        type(login, "edit_login_username", name);
        type(login, "edit_login_password", password);
        click(login, "btn_login");
        return login;
    }

    @Test
    public void passwordLoginFromTheApplyTabOpensTheMainPage() {
        Backend backend = AppRun.backend();
        backend.seed(LOGIN, "{\"Status\":true,\"Result\":{\"CustomerPersonInfoId\":\"P1\",\"UserName\":\"13800000000\",\"PersonName\":\"张三\"}}");
        backend.seed(ACCOUNT, "{\"PersonName\":\"张三\",\"Gender\":\"1\",\"IsInExpertService\":true}");
        Activity main = AppRun.launch(MainPageActivity.class, null);
        click(main, "rl_tab_1");
        Activity login = AppRun.follow(3000);
        assertTrue(login instanceof LoginActivity);
        type(login, "edit_login_username", "13800000000");
        type(login, "edit_login_password", "abc123");
        click(login, "btn_login");
        assertTrue(AppRun.follow(5000) instanceof MainPageActivity);
        Backend.Request sent = backend.requests(LOGIN).get(0);
        assertEquals("13800000000|abc123", sent.param("Username") + "|" + sent.param("Password"));
        assertEquals(1, backend.requests(ACCOUNT).size());
        SharedPreferences user = prefs("UserInfo");
        assertTrue(user.getBoolean("LOGINSTATUS", false) && user.getBoolean("IsInExpertService", false));
        assertEquals("P1|abc123", user.getString("USERID", "") + "|" + user.getString("PASS", ""));
    }

    @Test
    public void loginShowsTheServersRefusalAndUnlocksWhenAGestureIsOn() {
        Backend backend = AppRun.backend();
        backend.seed(LOGIN, "{\"Status\":false,\"Message\":\"密码错误\"}");
        login("13800000000", "bad1");
        assertTrue(dialog("密码错误").contains("知道了"));
        assertTrue(backend.requests(ACCOUNT).isEmpty());

        backend.seed(LOGIN, USER);
        backend.seed(ACCOUNT, "{}");
        prefs("have_Gesture").edit().putBoolean("have_Gesture", true).apply();
        login("13800000000", "abc123");
        assertTrue(AppRun.follow(5000) instanceof com.fenrevan.finaassistant.activity.UnlockActivity);
    }

    @Test
    public void loginThatNeedsANewPasswordSetsItFirst() {
        Backend backend = AppRun.backend();
        backend.seed(LOGIN, "{\"Status\":true,\"Result\":{\"CustomerPersonInfoId\":\"P1\",\"NeedChangePassword\":true}}");
        backend.seed(ACCOUNT, "{}");
        login("13800000000", "old123");
        Activity set = AppRun.follow(5000);
        assertTrue(set instanceof SetNewPswActivity);
        type(set, "et_new_psw", "abc123");
        type(set, "et_again_psw", "abc124");
        click(set, "bt_confirm");
        assertTrue(dialog("两次密码输入不一致") != null);
        backend.seed("api_v2/Customer/Self/do/ChangePassword", OK);
        type(set, "et_again_psw", "abc123");
        click(set, "bt_confirm");
        assertTrue(AppRun.waitUntil(set::isFinishing, 5000));
        Backend.Request sent = backend.requests("do/ChangePassword").get(0);
        assertEquals("old123|abc123", sent.param("Oldpassword") + "|" + sent.param("password"));
    }

    @Test
    public void smsLoginAsksForACodeAfterTheCaptcha() {
        Backend backend = AppRun.backend();
        backend.seed("api_v2/Customer/SmsVerification", OK);
        backend.seed("api_v2/Customer/AppLogin", USER);
        backend.seed(ACCOUNT, "{}");
        Activity login = AppRun.launch(LoginActivity.class, null);
        click(login, "login_select_code");
        type(login, "edit_login_username", "13800000000");
        click(login, "ib_getcode");
        AppRun.waitUntil(() -> !backend.requests("SmsVerification").isEmpty(), 5000);
        assertEquals("13800000000|" + Captcha.validate, backend.requests("SmsVerification").get(0).param("phoneNo")
                + "|" + backend.requests("SmsVerification").get(0).param("validate"));
        assertTrue(text(login, "ib_getcode").endsWith("秒后重新获取"));
        type(login, "edit_login_code_input", "123456");
        click(login, "btn_login");
        assertTrue(AppRun.follow(5000) instanceof MainPageActivity);
        Backend.Request sent = backend.requests("AppLogin").get(0);
        assertEquals("123456|13800000000", sent.param("verifyCode") + "|" + sent.param("Username"));
    }

    @Test
    public void smsCodeRefusedOrCaptchaFailedLeavesTheButtonReady() {
        Backend backend = AppRun.backend();
        backend.seed("api_v2/Customer/SmsVerification", "{\"Status\":false,\"Message\":\"发送过于频繁\"}");
        Activity login = AppRun.launch(LoginActivity.class, null);
        click(login, "login_select_code");
        type(login, "edit_login_username", "13800000000");
        click(login, "ib_getcode");
        dialog("发送过于频繁");
        assertEquals("获取验证码", text(login, "ib_getcode"));
        String token = Captcha.validate;
        try {
            Captcha.validate = "";
            click(login, "ib_getcode");
            AppRun.idle(200);
            assertEquals("验证失败", AppRun.latestToast());
            assertEquals(1, backend.requests("SmsVerification").size());
        } finally {
            Captcha.validate = token;
        }
    }

    @Test
    public void developStageOffersTheRoutingAndCacheSwitches() {
        AppRun.backend();
        assertEquals(View.GONE, AppRun.view(AppRun.launch(LoginActivity.class, null), "tv_login_routing").getVisibility());
        Configuration.currentStage = Configuration.DEVELOP;
        try {
            prefs("Setting").edit().putString("ModifiedTime", "1").apply();
            Activity login = AppRun.launch(LoginActivity.class, null);
            click(login, "tv_login_clean");
            assertFalse(prefs("Setting").contains("ModifiedTime"));
            click(login, "tv_login_routing");
            choose(2);
            choose(1);
            SharedPreferences routing = prefs("routing");
            assertEquals("5 3 3", routing.getInt("ConnectType", 0) + " " + routing.getInt("MessageType", 0) + " " + routing.getInt("UploadType", 0));
            assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
        } finally {
            Configuration.currentStage = Configuration.RELEASE;
        }
    }

    @Test
    public void registerSendsTheFormAfterTheCode() {
        Backend backend = AppRun.backend();
        backend.seed("api_v2/User/Register/GetVerifyCode2", OK);
        backend.seed("api_v2/User/Register/RegisterCustomerBySelf", OK);
        click(AppRun.launch(LoginActivity.class, null), "tv_login_regist");
        Activity reg = AppRun.follow(3000);
        assertTrue(reg instanceof RegisterNewActivity);
        type(reg, "register_et_name", "张三");
        type(reg, "register_et_phone", "13800000000");
        click(reg, "register_tv_verification_code");
        AppRun.waitUntil(() -> !backend.requests("GetVerifyCode2").isEmpty(), 5000);
        assertEquals("13800000000", backend.requests("GetVerifyCode2").get(0).param("mobile"));
        type(reg, "register_et_verification_code", "123456");
        type(reg, "register_et_login_password", "123456");
        type(reg, "register_et_login_password_again", "123456");
        click(reg, "tv_btn");
        dialog("密码为6到18位的字母与数字组合");
        type(reg, "register_et_login_password", "abc123");
        type(reg, "register_et_login_password_again", "abc123");
        click(reg, "tv_btn");
        dialog("恭喜您！注册成功！");
        clickInDialog("我知道了");
        assertTrue(reg.isFinishing());
        assertEquals(Activity.RESULT_OK, org.robolectric.Shadows.shadowOf(reg).getResultCode());
        Backend.Request sent = backend.requests("RegisterCustomerBySelf").get(0);
        assertEquals("张三 13800000000 123456 abc123", sent.param("PersonName") + " " + sent.param("MobilePhone") + " "
                + sent.param("VerifyCode") + " " + sent.param("Password"));
    }
}

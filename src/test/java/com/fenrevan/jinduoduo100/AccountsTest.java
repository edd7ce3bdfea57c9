/*
 * Robolectric tests of the account flows: password and SMS login, registration, password reset and
 * change, phone change, gesture lock, session expiry, personal info and avatar upload. Each test
 * takes a fresh backend from AppRun.backend(), seeds an answer per request path, and then drives
 * the real activities through views looked up by id name. After driving the screens, a test
 * follows the activity each action started and checks the requests sent, the dialogs and toasts
 * shown, and the SharedPreferences written. The helpers type, click, dialog, clickInDialog, choose
 * and find wrap the view and dialog lookups. cells and draw turn grid numbers 0..8 into stored
 * pattern cells or into touch gestures. Tests that change a static value (Captcha.validate,
 * Configuration.currentStage) restore it in a finally block so later tests see the default.
 */
package com.fenrevan.jinduoduo100;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrevan.finaassistant.activity.BuildLockActivity;
import com.fenrevan.finaassistant.activity.LoginActivity;
import com.fenrevan.finaassistant.activity.RegisterNewActivity;
import com.fenrevan.finaassistant.activity.UnlockActivity;
import com.fenrevan.finaassistant.common.servers.GestureService;
import com.fenrevan.finaassistant.fragment.ChangePwdFragment;
import com.fenrevan.finaassistant.ui.userimage.PersonalInfoActivity;
import com.fenrevan.finaassistant.ui.usersafe.SetNewPswActivity;
import com.fenrevan.finaassistant.utils.Configuration;
import com.fenrevan.finaassistant.utils.LockPatternUtils;
import com.fenrevan.finaassistant.widget.LockPatternView;
import com.netease.nis.captcha.Captcha;
import com.ui.visual.home.activity.ResetGesturePasswordActivity;
import com.ui.visual.home.activity.SafeSetActivity;
import com.ui.visual.main.activity.MainPageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Predicate;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Accounts and security: log in (password, SMS code), register, passwords and phone, gesture lock, session end, personal info. */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {

    /**
     * Login path, account-info path, and a bare success answer. USER is a minimal login answer
     * naming customer P1.
     */
    private static final String LOGIN = "api_v2/Customer/Login", ACCOUNT = "api_v2/Customer/Self/CustomerPersonInfo",
            OK = "{\"Status\":true}", USER = "{\"Status\":true,\"Result\":{\"CustomerPersonInfoId\":\"P1\",\"UserName\":\"13800000000\"}}";

    /**
     * Private SharedPreferences of the test application, looked up by file name.
     */
    private static SharedPreferences prefs(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * Sets the text of the EditText found under the id name. A ClassCastException here means the
     * id names a different view type.
     */
    private static void type(Activity a, String id, String text) {
        ((EditText) AppRun.view(a, id)).setText(text);
    }

    /**
     * Current text of the TextView under the id name, as a String.
     */
    private static String text(Activity a, String id) {
        return ((TextView) AppRun.view(a, id)).getText().toString();
    }

    /**
     * Performs a click on the view under the id name.
     */
    private static void click(Activity a, String id) {
        AppRun.view(a, id).performClick();
    }

    /** Waits for a dialog whose text holds the given words and returns its text. */
    private static String dialog(String words) {
        // Polls the latest dialog for up to 5000 ms. It fails with the awaited words if they never
        // appear, and otherwise returns the whole text for further checks.
        assertTrue(words, AppRun.waitUntil(() -> AppRun.latestDialogText() != null && AppRun.latestDialogText().contains(words), 5000));
        return AppRun.latestDialogText();
    }

    /** Clicks the view showing the given text in the latest dialog. */
    private static void clickInDialog(String label) {
        // Walks the latest dialog's view tree for the first TextView whose whole text equals the
        // label. A button containing the label as only part of its text does not match.
        View found = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                v -> v instanceof TextView && label.contentEquals(((TextView) v).getText()));
        assertNotNull(label, found);
        found.performClick();
    }

    /** Picks an item of the latest list dialog (SingleChoiceDialog). */
    private static void choose(int position) {
        ((ListView) find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), v -> v instanceof ListView))
                .performItemClick(null, position, position);
    }

    /**
     * Depth-first, parent before children. Returns the first view the predicate accepts, or null
     * when the subtree holds none.
     */
    private static View find(View v, Predicate<View> wanted) {
        if (wanted.test(v)) return v;
        // Only a ViewGroup has children to descend into, so a leaf ends the loop at once.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), wanted);
            if (f != null) return f;
        }
        return null;
    }

    /**
     * Opens a new login screen, fills both fields and taps login. It returns the login screen
     * itself, not whatever that tap starts.
     */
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
        // Nobody is logged in, so tapping the apply tab must lead to the login screen.
        Activity main = AppRun.launch(MainPageActivity.class, null);
        click(main, "rl_tab_1");
        Activity login = AppRun.follow(3000);
        assertTrue(login instanceof LoginActivity);
        type(login, "edit_login_username", "13800000000");
        type(login, "edit_login_password", "abc123");
        click(login, "btn_login");
        assertTrue(AppRun.follow(5000) instanceof MainPageActivity);
        Backend.Request sent = backend.requests(LOGIN).get(0);
        // The typed name and password are sent unchanged as the Username and Password parameters.
        assertEquals("13800000000|abc123", sent.param("Username") + "|" + sent.param("Password"));
        // A successful login fetches the account info exactly once.
        assertEquals(1, backend.requests(ACCOUNT).size());
        SharedPreferences user = prefs("UserInfo");
        // Both the login flag and IsInExpertService, taken from the seeded account answer, are
        // stored.
        assertTrue(user.getBoolean("LOGINSTATUS", false) && user.getBoolean("IsInExpertService", false));
        // Stores the customer id from the login answer and the password as typed.
        assertEquals("P1|abc123", user.getString("USERID", "") + "|" + user.getString("PASS", ""));
    }

    @Test
    public void loginShowsTheServersRefusalAndUnlocksWhenAGestureIsOn() {
        Backend backend = AppRun.backend();
        // A refusal carries a Message. The message must appear in a dialog with its dismiss
        // button, and the account info must not be fetched.
        backend.seed(LOGIN, "{\"Status\":false,\"Message\":\"密码错误\"}");
        login("13800000000", "bad1");
        assertTrue(dialog("密码错误").contains("知道了"));
        assertTrue(backend.requests(ACCOUNT).isEmpty());

        backend.seed(LOGIN, USER);
        backend.seed(ACCOUNT, "{}");
        // With have_Gesture on, the same successful login goes to the unlock screen instead of the
        // main page.
        prefs("have_Gesture").edit().putBoolean("have_Gesture", true).apply();
        login("13800000000", "abc123");
        assertTrue(AppRun.follow(5000) instanceof com.fenrevan.finaassistant.activity.UnlockActivity);
    }

    @Test
    public void loginThatNeedsANewPasswordSetsItFirst() {
        Backend backend = AppRun.backend();
        // NeedChangePassword in the login answer must open the set-new-password screen before
        // anything else.
        backend.seed(LOGIN, "{\"Status\":true,\"Result\":{\"CustomerPersonInfoId\":\"P1\",\"NeedChangePassword\":true}}");
        backend.seed(ACCOUNT, "{}");
        login("13800000000", "old123");
        Activity set = AppRun.follow(5000);
        assertTrue(set instanceof SetNewPswActivity);
        type(set, "et_new_psw", "abc123");
        // The second entry differs by one character, so the screen must refuse before any request
        // is sent.
        type(set, "et_again_psw", "abc124");
        click(set, "bt_confirm");
        dialog("两次密码输入不一致");
        // Seeded only after the mismatch, because the mismatch sends no request and so needs no
        // answer.
        backend.seed("api_v2/Customer/Self/do/ChangePassword", OK);
        type(set, "et_again_psw", "abc123");
        click(set, "bt_confirm");
        assertTrue(AppRun.waitUntil(set::isFinishing, 5000));
        Backend.Request sent = backend.requests("do/ChangePassword").get(0);
        // Oldpassword is the password typed at login (old123), carried over to this screen.
        assertEquals("old123|abc123", sent.param("Oldpassword") + "|" + sent.param("password"));
    }

    @Test
    public void smsLoginAsksForACodeAfterTheCaptcha() {
        Backend backend = AppRun.backend();
        backend.seed("api_v2/Customer/SmsVerification", OK);
        backend.seed("api_v2/Customer/AppLogin", USER);
        backend.seed(ACCOUNT, "{}");
        Activity login = AppRun.launch(LoginActivity.class, null);
        // Switches the login screen to SMS-code mode before the code button is used.
        click(login, "login_select_code");
        type(login, "edit_login_username", "13800000000");
        click(login, "ib_getcode");
        // The SMS request is sent asynchronously, so the test waits for it before reading its
        // parameters.
        AppRun.waitUntil(() -> !backend.requests("SmsVerification").isEmpty(), 5000);
        // The request must carry the phone number and the current Captcha.validate value as the
        // validate parameter.
        assertEquals("13800000000|" + Captcha.validate, backend.requests("SmsVerification").get(0).param("phoneNo")
                + "|" + backend.requests("SmsVerification").get(0).param("validate"));
        // A successful send turns the button into a countdown.
        assertTrue(text(login, "ib_getcode").endsWith("秒后重新获取"));
        type(login, "edit_login_code_input", "123456");
        click(login, "btn_login");
        assertTrue(AppRun.follow(5000) instanceof MainPageActivity);
        Backend.Request sent = backend.requests("AppLogin").get(0);
        // The SMS login goes to AppLogin and sends the typed code as verifyCode.
        assertEquals("123456|13800000000", sent.param("verifyCode") + "|" + sent.param("Username"));
    }

    @Test
    public void smsCodeRefusedOrCaptchaFailedLeavesTheButtonReady() {
        Backend backend = AppRun.backend();
        // A refused SMS send must show the server's message and put the button text back, with no
        // countdown.
        backend.seed("api_v2/Customer/SmsVerification", "{\"Status\":false,\"Message\":\"发送过于频繁\"}");
        Activity login = AppRun.launch(LoginActivity.class, null);
        click(login, "login_select_code");
        type(login, "edit_login_username", "13800000000");
        click(login, "ib_getcode");
        dialog("发送过于频繁");
        assertEquals("获取验证码", text(login, "ib_getcode"));
        // Keeps the captcha value so the finally block can restore it for later tests.
        String token = Captcha.validate;
        try {
            // An empty captcha result must stop the flow with a toast, before any request.
            Captcha.validate = "";
            click(login, "ib_getcode");
            AppRun.idle(200);
            assertEquals("验证失败", AppRun.latestToast());
            // Still one request: the second tap never reached the backend.
            assertEquals(1, backend.requests("SmsVerification").size());
        } finally {
            Captcha.validate = token;
        }
    }

    @Test
    public void developStageOffersTheRoutingAndCacheSwitches() {
        AppRun.backend();
        // In the default RELEASE stage, the routing switch is hidden.
        assertEquals(View.GONE, AppRun.view(AppRun.launch(LoginActivity.class, null), "tv_login_routing").getVisibility());
        Configuration.currentStage = Configuration.DEVELOP;
        try {
            // Seeds a ModifiedTime entry so the clean button's removal of it can be observed.
            prefs("Setting").edit().putString("ModifiedTime", "1").apply();
            Activity login = AppRun.launch(LoginActivity.class, null);
            click(login, "tv_login_clean");
            assertFalse(prefs("Setting").contains("ModifiedTime"));
            click(login, "tv_login_routing");
            dialog("正式环境|复测环境|测试环境");
            // Position 2 is the third environment in the first list, which opens a second list of
            // two entries.
            choose(2);
            dialog("测试环境452|测试环境453");
            choose(1);
            SharedPreferences routing = prefs("routing");
            // After picking the second sub-entry, ConnectType is 5 and MessageType and UploadType
            // are 3. The process is then killed, as asserted next.
            assertEquals("5 3 3", routing.getInt("ConnectType", 0) + " " + routing.getInt("MessageType", 0) + " " + routing.getInt("UploadType", 0));
            assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
        } finally {
            // Puts the stage back so later tests run as RELEASE again.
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
        // Waits for the asynchronous code request before checking that it carries the typed mobile
        // number.
        AppRun.waitUntil(() -> !backend.requests("GetVerifyCode2").isEmpty(), 5000);
        assertEquals("13800000000", backend.requests("GetVerifyCode2").get(0).param("mobile"));
        type(reg, "register_et_verification_code", "123456");
        // 123456 is digits only, so it fails the letters-and-digits rule shown in the dialog.
        // abc123 below passes it.
        type(reg, "register_et_login_password", "123456");
        type(reg, "register_et_login_password_again", "123456");
        click(reg, "tv_btn");
        dialog("密码为6到18位的字母与数字组合");
        type(reg, "register_et_login_password", "abc123");
        type(reg, "register_et_login_password_again", "abc123");
        click(reg, "tv_btn");
        dialog("恭喜您！注册成功！");
        clickInDialog("我知道了");
        // Dismissing the success dialog finishes the register screen with RESULT_OK for its
        // caller.
        assertTrue(reg.isFinishing());
        assertEquals(Activity.RESULT_OK, org.robolectric.Shadows.shadowOf(reg).getResultCode());
        // The register request carries the name, phone, code and the accepted password, each as
        // typed.
        Backend.Request sent = backend.requests("RegisterCustomerBySelf").get(0);
        assertEquals("张三 13800000000 123456 abc123", sent.param("PersonName") + " " + sent.param("MobilePhone") + " "
                + sent.param("VerifyCode") + " " + sent.param("Password"));
    }

    @Test
    public void registerCodeAnswerThatCannotBeReadFreesTheCodeButton() {
        Backend backend = AppRun.backend();
        // An empty body that cannot be read as an answer.
        backend.seed("api_v2/User/Register/GetVerifyCode2", "");
        click(AppRun.launch(LoginActivity.class, null), "tv_login_regist");
        Activity reg = AppRun.follow(3000);
        type(reg, "register_et_name", "张三");
        type(reg, "register_et_phone", "13800000000");
        click(reg, "register_tv_verification_code");
        // The unreadable answer must re-enable the code button and restore its label, not leave it
        // in a countdown.
        assertTrue(AppRun.waitUntil(() -> AppRun.view(reg, "register_tv_verification_code").isEnabled(), 5000));
        assertEquals("获取动态密码", text(reg, "register_tv_verification_code"));
        assertEquals("网络请求失败，请稍后重试", AppRun.latestToast());
    }

    @Test
    public void oldRegisterFormChecksTheAgreementAndTheFields() {
        AppRun.backend();
        Activity reg = AppRun.launch(com.fenrevan.finaassistant.activity.UserRegistActivity.class, null);
        // With the agreement unticked, the agreement check comes first, before the field check.
        click(reg, "user_regist_bt_regist");
        dialog("请先确认《用户使用协议》");
        click(reg, "user_regist_cb_sure");
        click(reg, "user_regist_bt_regist");
        dialog("请填写完整注册信息");
        click(reg, "user_regist_bt_code");
        // The code button starts its countdown at 60 seconds and stays disabled, even with the
        // fields empty.
        assertEquals("60秒后重新获取", text(reg, "user_regist_bt_code"));
        assertFalse(AppRun.view(reg, "user_regist_bt_code").isEnabled());
    }

    @Test
    public void forgottenPasswordIsResetWithAnSmsCode() {
        Backend backend = AppRun.backend();
        backend.seed("api_v2/User/GetVerifyCode", OK);
        backend.seed("api_v2/User/ResetPassword", OK);
        click(AppRun.launch(LoginActivity.class, null), "tv_login_regetpwd");
        Activity forget = AppRun.follow(3000);
        // A five-digit number is refused before the next screen opens.
        type(forget, "tv_phonenumber", "12345");
        click(forget, "ib_next");
        dialog("手机号码输入错误");
        type(forget, "tv_phonenumber", "13800000000");
        click(forget, "ib_next");
        Activity reset = AppRun.follow(3000);
        assertEquals("13800000000", text(reset, "tv_getphonenumber"));
        click(reset, "ib_getcode");
        AppRun.waitUntil(() -> !backend.requests("User/GetVerifyCode").isEmpty(), 5000);
        assertEquals("13800000000", backend.requests("User/GetVerifyCode").get(0).param("phoneNo"));
        type(reset, "et_getcode", "123456");
        // abcdef is letters only, so it fails the same letters-and-digits rule as a digits-only
        // password.
        type(reset, "et_password", "abcdef");
        type(reset, "et_repassword", "abcdef");
        click(reset, "ib_sure");
        dialog("密码为6到18位的字母与数字组合");
        type(reset, "et_password", "abc123");
        type(reset, "et_repassword", "abc123");
        click(reset, "ib_sure");
        // A successful reset returns to the login screen.
        assertTrue(AppRun.follow(5000) instanceof LoginActivity);
        Backend.Request sent = backend.requests("ResetPassword").get(0);
        assertEquals("13800000000 123456 abc123", sent.param("phoneNo") + " " + sent.param("verifyCode") + " " + sent.param("newPassword"));
    }

    @Test
    public void changePasswordSendsTheChangeAndLogsInAgainWithANewGesture() {
        Backend backend = AppRun.backend();
        AppRun.loggedIn("P1", "13800000000", "张三");
        backend.seed("api_v2/Customer/Self/do/ChangePassword", "{\"Status\":false,\"Message\":\"原密码错误\"}");
        FragmentActivity host = Robolectric.setupActivity(FragmentActivity.class);
        // Hosts the fragment in a bare FragmentActivity. commitNow attaches it at once, so its
        // fields exist before typing.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new ChangePwdFragment()).commitNow();
        type(host, "et_old_password", "old123");
        type(host, "et_newPassword", "abc123");
        type(host, "et_new_re_edit_pwd", "abc123");
        click(host, "btn_save");
        dialog("原密码错误");
        // After the refusal, no progress dialog may still be showing.
        for (android.app.Dialog d : ShadowDialog.getShownDialogs()) assertFalse(d instanceof ProgressDialog && d.isShowing());
        Backend.Request sent = backend.requests("do/ChangePassword").get(0);
        // This fragment sends its keys as oldpassword and password.
        assertEquals("old123|abc123", sent.param("oldpassword") + "|" + sent.param("password"));

        backend.seed("api_v2/Customer/Self/do/ChangePassword", OK);
        click(host, "btn_save");
        Activity login = AppRun.follow(5000);
        // After a successful change, the login screen opens with ISFORGET set and the stored
        // USERID removed.
        assertTrue(login.getIntent().getBooleanExtra(LoginActivity.ISFORGET, false));
        assertFalse(prefs("UserInfo").contains("USERID"));
        prefs("have_Gesture").edit().putBoolean("have_Gesture", true).apply();
        backend.seed(LOGIN, USER);
        backend.seed(ACCOUNT, "{}");
        type(login, "edit_login_username", "13800000000");
        type(login, "edit_login_password", "abc123");
        click(login, "btn_login");
        Activity gesture = AppRun.follow(5000);
        // With a gesture set earlier, logging in again goes first to the gesture screen and then
        // on to the main page.
        assertTrue(gesture instanceof ResetGesturePasswordActivity);
        assertTrue(AppRun.follow(3000) instanceof MainPageActivity);
        // The gesture screen is opened with IsUpdate false, and have_Gesture is switched off.
        assertFalse(gesture.getIntent().getBooleanExtra("IsUpdate", true));
        assertFalse(prefs("have_Gesture").getBoolean("have_Gesture", true));
    }

    @Test
    public void phoneNumberIsChangedAfterThePasswordAndAnSmsCode() {
        Backend backend = AppRun.backend();
        AppRun.loggedIn("P1", "13800000000", "张三");
        backend.seed("api_v2/User/VerifyPassword", OK);
        backend.seed("api_v2/User/GetResetPhoneNoVerifyCode", OK);
        backend.seed("api_v2/User/ResetPhoneNo", OK);
        Activity safe = AppRun.launch(SafeSetActivity.class, null);
        // Row 1 of the safety list starts the phone-number change.
        row(safe, 1).findViewById(R.id.rl_item).performClick();
        Activity check = AppRun.follow(3000);
        type(check, "et_checkpassword", "abc123");
        click(check, "check_ib_next");
        Activity phone = AppRun.follow(5000);
        // The password check must succeed before the new-number screen opens.
        assertEquals("abc123", backend.requests("VerifyPassword").get(0).param("password"));
        type(phone, "et_newphone", "13900000000");
        click(phone, "new_ib_next");
        Activity code = AppRun.follow(3000);
        // The code screen shows the new number the code will be sent to.
        assertEquals("13900000000", text(code, "tv_sendcodetophone"));
        click(code, "check_ib_getcode");
        AppRun.waitUntil(() -> !backend.requests("GetResetPhoneNoVerifyCode").isEmpty(), 5000);
        type(code, "et_fillgetcode", "654321");
        click(code, "check_ib_sure_final");
        assertTrue(AppRun.follow(5000) instanceof LoginActivity);
        Backend.Request sent = backend.requests("ResetPhoneNo").get(0);
        // The final request carries the new number and the typed code. Success ends at the login
        // screen.
        assertEquals("13900000000 654321", sent.param("newPhoneNo") + " " + sent.param("verifyCode"));
    }

    private static View row(Activity safe, int position) {
        // getChildAt counts visible children, so the position matches the adapter position only
        // while the list is scrolled to the top.
        return ((ListView) AppRun.view(safe, "lv_save_set")).getChildAt(position);
    }

    private static List<LockPatternView.Cell> cells(int... ids) {
        List<LockPatternView.Cell> list = new ArrayList<>();
        // Uses the same row-by-row numbering as draw: row id / 3, column id % 3. For example, 7
        // gives (2, 1).
        for (int id : ids) list.add(LockPatternView.Cell.of(id / 3, id % 3));
        return list;
    }

    /** Draws a pattern through the given cells (0..8, row by row) with the finger. */
    private static void draw(Activity a, String id, int... ids) {
        // The view is treated as a 3-by-3 grid. Each touch lands at the center of its cell.
        View lock = AppRun.view(a, id);
        float w = lock.getWidth() / 3f, h = lock.getHeight() / 3f;
        // Loops ids.length + 1 times: DOWN on the first cell, MOVE on each following cell, then UP
        // repeated on the last cell. For L that is DOWN 0, MOVE 3, 6, 7, 8, UP 8. ids must hold at
        // least one cell.
        for (int i = 0; i <= ids.length; i++) {
            int c = ids[Math.min(i, ids.length - 1)];
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == ids.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // Cell c sits at column c % 3 and row c / 3. Cell 7, for example, is touched at x =
            // 1.5w, y = 2.5h.
            lock.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, (c % 3 + 0.5f) * w, (c / 3 + 0.5f) * h, 0));
        }
    }

    /**
     * Five cells down the left column and along the bottom row. The tests' four-cell patterns are
     * refused as too short.
     */
    private static final int[] L = {0, 3, 6, 7, 8};

    @Test
    public void safetySettingsTurnTheGestureOnAndOff() {
        Backend backend = AppRun.backend();
        AppRun.loggedIn("P1", "13800000000", "张三");
        backend.seed("api_v2/User/VerifyPassword", OK);
        Activity safe = AppRun.launch(SafeSetActivity.class, null);
        // Row 2's switch asks for the account password in a dialog, whose input has the id
        // message.
        row(safe, 2).findViewById(R.id.iv_open).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.message)).setText("abc123");
        clickInDialog("确定");
        Activity set = AppRun.follow(5000);
        assertTrue(set instanceof ResetGesturePasswordActivity);
        // Four cells, so the too-short prompt must show and nothing is recorded.
        draw(set, "lpv_lock", 0, 1, 2, 5);
        assertEquals(set.getString(R.string.lockpattern_recording_incorrect_too_short), text(set, "tv_pattern_prompt"));
        draw(set, "lpv_lock", L);
        // The same pattern drawn twice is saved. The screen then finishes and have_Gesture is set.
        draw(set, "lpv_lock", L);
        assertEquals("设置成功", AppRun.latestToast());
        assertTrue(set.isFinishing() && prefs("have_Gesture").getBoolean("have_Gesture", false));
        assertTrue(new LockPatternUtils(set).checkPattern(cells(L)));

        // Tapping the switch again, after the password check, turns the gesture off.
        row(safe, 2).findViewById(R.id.iv_open).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.message)).setText("abc123");
        clickInDialog("确定");
        // Waits for the second password check. The 100 ms idle then lets the preference write land
        // before it is read.
        AppRun.waitUntil(() -> backend.requests("VerifyPassword").size() == 2, 5000);
        AppRun.idle(100);
        assertFalse(prefs("have_Gesture").getBoolean("have_Gesture", true));
    }

    @Test
    public void changingTheGestureNeedsTheOldPattern() {
        AppRun.backend();
        AppRun.loggedIn("P1", "13800000000", "张三");
        new LockPatternUtils(RuntimeEnvironment.getApplication()).saveLockPattern(cells(L));
        prefs("have_Gesture").edit().putBoolean("have_Gesture", true).apply();
        row(AppRun.launch(SafeSetActivity.class, null), 2).findViewById(R.id.rl_item).performClick();
        Activity set = AppRun.follow(3000);
        // Four wrong drawings leave one try, as the prompt says, so five tries are allowed in all.
        for (int i = 0; i < 4; i++) draw(set, "lpv_lock", 2, 5, 8, 7, 6);
        assertEquals("手势密码输入错误,您还可以输入1次", text(set, "tv_pattern_prompt"));
        // The stored old pattern must be drawn before a new one is asked for.
        draw(set, "lpv_lock", L);
        assertEquals("请输入新的手势密码", text(set, "tv_pattern_prompt"));
        draw(set, "lpv_lock", 2, 5, 8, 7, 6);
        draw(set, "lpv_lock", 2, 5, 8, 7, 6);
        // The new pattern, drawn twice, replaces the old one.
        assertTrue(set.isFinishing() && new LockPatternUtils(set).checkPattern(cells(2, 5, 8, 7, 6)));
    }

    @Test
    public void fifthWrongPasswordInTheSafetySettingsLogsOut() {
        Backend backend = AppRun.backend();
        AppRun.loggedIn("P1", "13800000000", "张三");
        prefs("have_Gesture").edit().putBoolean("have_Gesture", true).apply();
        // The server's refusal after five wrong passwords logs the user out instead of just
        // showing the message.
        backend.seed("api_v2/User/VerifyPassword", "{\"Status\":false,\"Message\":\"密码已输错5次\"}");
        row(AppRun.launch(SafeSetActivity.class, null), 2).findViewById(R.id.iv_open).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.message)).setText("bad");
        clickInDialog("确定");
        assertTrue(AppRun.follow(5000) instanceof LoginActivity);
        assertEquals("密码已输错5次", AppRun.latestToast());
        // Being logged out this way also switches the gesture lock off.
        assertFalse(prefs("have_Gesture").getBoolean("have_Gesture", true));
    }

    @Test
    public void unlockCountsWrongPatternsThenOpensTheMainPage() {
        AppRun.backend();
        AppRun.loggedIn("P1", "13800000000", "张三");
        new LockPatternUtils(RuntimeEnvironment.getApplication()).saveLockPattern(cells(L));
        Activity unlock = AppRun.launch(UnlockActivity.class, null);
        assertEquals("您好，张三", text(unlock, "tv_unlock_name"));
        // Three wrong drawings leave two of the five tries.
        for (int i = 0; i < 3; i++) draw(unlock, "lp_unlock_lock", 0, 1, 2, 5, 8);
        assertEquals("密码错误，还可以再输入2次", text(unlock, "tv_unlock_prompt"));
        draw(unlock, "lp_unlock_lock", L);
        assertTrue(AppRun.follow(3000) instanceof MainPageActivity);
        // A correct pattern opens the main page and resets the failure count stored under state to
        // 0.
        assertEquals(0, prefs("state").getInt("state", 0));
    }

    @Test
    public void fiveWrongPatternsLockOutToPasswordLogin() {
        AppRun.backend();
        new LockPatternUtils(RuntimeEnvironment.getApplication()).saveLockPattern(cells(L));
        // Starts with four failures already counted, so one more wrong drawing reaches the
        // lock-out.
        prefs("state").edit().putInt("state", 4).apply();
        Activity unlock = AppRun.launch(UnlockActivity.class, null);
        draw(unlock, "lp_unlock_lock", 0, 1, 2);
        assertEquals("账户锁定,请通过密码解锁", text(unlock, "tv_unlock_prompt"));
        // Once locked, even the correct pattern goes to password login with ISFORGET set.
        draw(unlock, "lp_unlock_lock", L);
        Activity login = AppRun.follow(3000);
        assertTrue(login instanceof LoginActivity && login.getIntent().getBooleanExtra(LoginActivity.ISFORGET, false));
    }

    @Test
    public void buildLockNeedsFiveCellsDrawnTwiceAndTurnsTheGestureOn() {
        AppRun.backend();
        Activity build = AppRun.launch(BuildLockActivity.class, null);
        draw(build, "lp_lock", 0, 1, 2, 5);
        assertEquals(build.getString(R.string.lockpattern_recording_incorrect_too_short), text(build, "tv_lock_prompt"));
        draw(build, "lp_lock", L);
        // A second drawing that differs from the first must be refused with the mismatch prompt.
        draw(build, "lp_lock", 2, 5, 8, 7, 6);
        assertEquals("两次绘制不一致,请重新绘制", text(build, "tv_lock_prompt"));
        // The earlier mismatch did not discard the first L, so one more L completes the pair and
        // opens the main page.
        draw(build, "lp_lock", L);
        assertTrue(AppRun.follow(3000) instanceof MainPageActivity);
        assertTrue(new LockPatternUtils(build).checkPattern(cells(L)) && prefs("have_Gesture").getBoolean("have_Gesture", false));
    }

    @Test
    public void gestureServiceShowsTheLockWhenTheScreenComesOn() {
        AppRun.backend();
        AppRun.loggedIn("P1", "13800000000", "张三");
        new LockPatternUtils(RuntimeEnvironment.getApplication()).saveLockPattern(cells(L));
        prefs("have_Gesture").edit().putBoolean("have_Gesture", true).apply();
        Activity main = AppRun.launch(MainPageActivity.class, null);
        boolean started = false;
        // Drains the queue of started services and records whether GestureService was among them.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; )
            started |= GestureService.class.getName().equals(i.getComponent().getClassName());
        assertTrue(started);
        Robolectric.setupService(GestureService.class);
        ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
        top.topActivity = main.getComponentName();
        // Fakes the running-task list with the app's main page on top. The service needs this
        // before it shows the lock.
        shadowOf((ActivityManager) main.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(top));
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        Activity lock = AppRun.follow(3000);
        // The screen-on broadcast must start the unlock screen, marked with the extra service set
        // to true.
        assertTrue(lock instanceof UnlockActivity && lock.getIntent().getBooleanExtra("service", false));
        draw(lock, "lp_unlock_lock", L);
        assertTrue(lock.isFinishing());
        // Unlocking from the service only finishes the lock screen and starts no other activity.
        assertNull(AppRun.follow(300));
    }

    @Test
    public void screenOnWithNoTaskOfTheAppShowsNoLock() {
        AppRun.backend();
        AppRun.loggedIn("P1", "13800000000", "张三");
        new LockPatternUtils(RuntimeEnvironment.getApplication()).saveLockPattern(cells(L));
        prefs("have_Gesture").edit().putBoolean("have_Gesture", true).apply();
        Robolectric.setupService(GestureService.class);
        // No running task is faked here, so screen-on must start nothing.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        assertNull(AppRun.follow(300));
    }

    /**
     * Session-expired answer with Result left open. Each test appends its own Result and the
     * closing brace.
     */
    private static final String NO_LOGIN = "{\"Status\":false,\"StatusCode\":\"NoLogin\",\"Message\":\"未登录或登录超时\",\"Result\":";

    @Test
    public void expiredSessionSendsTheUserBackToLogin() {
        Backend backend = AppRun.backend();
        AppRun.loggedIn("P1", "13800000000", "张三");
        backend.seed(ACCOUNT, NO_LOGIN + "null}");
        AppRun.launch(PersonalInfoActivity.class, null);
        assertTrue(AppRun.follow(5000) instanceof LoginActivity);
        // Besides returning to login, the expired session sets the static isOffLine flag.
        assertTrue(MyApplication.isOffLine);
    }

    @Test
    public void kickedOutDialogClearsTheAccountBeforeLogin() {
        Backend backend = AppRun.backend();
        AppRun.loggedIn("P1", "13800000000", "张三");
        // IsKicked with a Time turns the expiry into a notice dialog instead of a silent return to
        // login.
        backend.seed(ACCOUNT, NO_LOGIN + "{\"IsKicked\":true,\"Reason\":\"LogonOtherClient\",\"Time\":\"2020-01-02T10:30:00.123\"}}");
        AppRun.launch(PersonalInfoActivity.class, null);
        // The notice shows only the hour and minute of Time, as 10:30.
        assertTrue(dialog("下线通知").contains("当前账号于10:30在其他设备上登录"));
        // The login screen must not open until the dialog is dismissed.
        assertNull(AppRun.follow(200));
        clickInDialog("知道了");
        assertTrue(AppRun.follow(3000) instanceof LoginActivity);
        // Dismissing the notice clears the stored USERID before login opens.
        assertFalse(prefs("UserInfo").contains("USERID"));
    }

    @Test
    public void personalInfoShowsTheAccountAndLogsOut() {
        Backend backend = AppRun.backend();
        AppRun.loggedIn("P1", "13800000000", "张三");
        backend.seed(ACCOUNT, "{\"PersonName\":\"张三\",\"Gender\":\"1\",\"PhoneNumber\":\"13800000000\",\"IDCard\":\"110101199003071233\"}");
        backend.seed("api_v2/ValidationTool/LastTime", "{\"LastValIDCardTime\":\"2020-01-01\"}");
        backend.seed("User/OnLogout", OK);
        Activity info = AppRun.launch(PersonalInfoActivity.class, null);
        AppRun.waitUntil(() -> text(info, "personal_info_tv_name").equals("张三"), 5000);
        // Gender "1" shows as 男. Phone and ID card are shown as sent.
        assertEquals("男 13800000000 110101199003071233", text(info, "personal_info_tv_sex") + " "
                + text(info, "personal_info_tv_phone") + " " + text(info, "personal_info_tv_idcard"));
        assertTrue(AppRun.waitUntil(() -> !backend.requests("LastTime").isEmpty(), 5000));
        // The last-validation lookup is keyed by the logged-in customer id.
        assertEquals("P1", backend.requests("LastTime").get(0).param("verifierUserId"));
        click(info, "personal_info_tv_exit");
        assertTrue(AppRun.follow(5000) instanceof LoginActivity);
        // Logging out calls OnLogout once and clears LOGINSTATUS.
        assertEquals(1, backend.requests("User/OnLogout").size());
        assertFalse(prefs("UserInfo").getBoolean("LOGINSTATUS", false));
    }

    @Test
    public void personalInfoShowsAnEmptyGenderAsNotFilledIn() {
        Backend backend = AppRun.backend();
        AppRun.loggedIn("P1", "13800000000", "张三");
        backend.seed(ACCOUNT, "{\"PersonName\":\"张三\",\"Gender\":\"\",\"PhoneNumber\":\"13800000000\"}");
        Activity info = AppRun.launch(PersonalInfoActivity.class, null);
        assertTrue(AppRun.waitUntil(() -> text(info, "personal_info_tv_name").equals("张三"), 5000));
        // An empty Gender shows as 未填写, not as a blank field.
        assertEquals("未填写 13800000000", text(info, "personal_info_tv_sex") + " " + text(info, "personal_info_tv_phone"));
    }

    @Test
    public void idCardIsCheckedBeforeItIsSaved() {
        Backend backend = AppRun.backend();
        AppRun.loggedIn("P1", "13800000000", "张三");
        backend.seed(ACCOUNT, "{\"PersonName\":\"张三\",\"IDCard\":\"\"}");
        // The save path carries the customer id and the card number itself.
        backend.seed("api_v2/Customer/UpdateCustomerIdCard/P1/110101199003071233", OK);
        Activity info = AppRun.launch(PersonalInfoActivity.class, null);
        AppRun.waitUntil(() -> text(info, "personal_info_tv_name").equals("张三"), 5000);
        click(info, "personal_info_tv_idcard");
        Activity write = AppRun.follow(3000);
        // This number differs from the accepted one only in its last character and must be refused
        // before any request.
        type(write, "write_et_idcard", "110101199003071234");
        click(write, "toolbar_tv_right");
        dialog("身份证号码填写错误");
        type(write, "write_et_idcard", "110101199003071233");
        click(write, "toolbar_tv_right");
        assertTrue(AppRun.waitUntil(write::isFinishing, 5000));
        assertEquals("保存成功", AppRun.latestToast());
        // Exactly one save request, so the refused number sent nothing.
        assertEquals(1, backend.requests("UpdateCustomerIdCard/P1/110101199003071233").size());
    }

    @Test
    public void avatarFromThePhonesPhotosIsCroppedAndUploaded() throws Exception {
        Backend backend = AppRun.backend();
        AppRun.loggedIn("P1", "13800000000", "张三");
        backend.seed(ACCOUNT, "{\"PersonName\":\"张三\"}");
        backend.seed("api_v2/Location/GEO", "{\"status\":0,\"result\":{\"address\":\"北京市东城区\"}}");
        backend.seed("api_v2/CreditApplicationAttachment/UploadFile", "{\"Status\":true,\"Result\":\"a.jpg\"}");
        backend.seed("api_v2/UserAvatar/AddUserAvatar", "{\"Status\":true,\"Result\":{\"AvatarUrl\":\"head/a.jpg\"}}");
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A real 400 x 300 PNG file, so the photo screens have an image to load.
            Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // the phone's gallery (MediaStore) holding that photo
        ShadowContentResolver.registerProviderInternal("media", new ContentProvider() {
            public boolean onCreate() { return true; }
            public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
                MatrixCursor rows = new MatrixCursor(columns);
                rows.addRow(new Object[]{1, "photo.png", photo.getPath(), photo.length()});
                return rows;
            }
            public String getType(Uri uri) { return null; }
            public Uri insert(Uri uri, ContentValues values) { return null; }
            public int delete(Uri uri, String selection, String[] args) { return 0; }
            public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
        });
        Activity info = AppRun.launch(PersonalInfoActivity.class, null);
        click(info, "personal_info_rl_head");
        // Position 1 picks the second entry of the photo-source dialog, which opens the photo
        // grid.
        choose(1);
        Activity select = AppRun.follow(3000);
        AbsListView grid = AppRun.view(select, "select_photo_gv");
        // The grid loads the provider's rows asynchronously. The test waits until its single photo
        // is listed.
        AppRun.waitUntil(() -> grid.getCount() == 1, 3000);
        grid.performItemClick(null, 0, 0);
        AppRun.follow(3000);
        // Two screens start in turn after the pick. The second has the confirm button.
        Activity preview = AppRun.follow(3000);
        click(preview, "tv_top_right");
        assertTrue(AppRun.waitUntil(preview::isFinishing, 5000));
        Backend.Request sent = backend.requests("AddUserAvatar").get(0);
        // AvatarUrl comes from the upload answer's Result and Address from the location lookup.
        assertEquals("a.jpg 北京市东城区", sent.param("AvatarUrl") + " " + sent.param("Address"));
        // The URL returned by AddUserAvatar is stored as the user's picture.
        assertEquals("head/a.jpg", prefs("UserInfo").getString("USERPICTURE", ""));
    }
}


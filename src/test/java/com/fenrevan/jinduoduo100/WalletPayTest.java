/*
 * Robolectric tests of the wallet, red-envelope, recharge, paid-service, customer-fee and
 * promotion screens. start logs in and seeds the wallet balance. seed and bean turn single-quoted
 * JSON into real JSON for the Backend or for GsonUtils, and page wraps rows in the paged list
 * shape. Each test seeds the paths a flow reads, opens a screen from the wallet or with the extras
 * its caller passes, and drives it by resource names and visible labels through find. It then
 * checks the shown text and the requests fetched with sent. Dialogs are reached through
 * ShadowDialog's latest dialog, and shake feeds the sensor listeners.
 */
package com.fenrevan.jinduoduo100;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrevan.finaassistant.ui.burse.BurseActivity;
import com.fenrevan.finaassistant.ui.burse.bean.Received;
import com.fenrevan.finaassistant.ui.burse.bean.Sent;
import com.fenrevan.finaassistant.utils.GsonUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Wallet, red envelopes, recharge, paid services, customer fees and the shake promotion. */
@RunWith(RobolectricTestRunner.class)
public class WalletPayTest {

    private static final String WALLET = "api_v2/Wallet";
    /**
     * A received-envelope template: %s is the envelope id, the first %d is ReceiverAmount and the
     * second is TotalCount. The "已抢x/y" titles use that total as y.
     */
    private static final String ENVELOPE = "{'ViewLuckyMoney':{'PersonLuckyMoneyId':'%s','CreatePersonName':'李四','ReceiverAmount':%d,"
            + "'TotalCount':%d,'Status':2,'IsExpire':0,'SponsorType':2}}";
    private Backend backend;

    /** Logged in as U1 with the given wallet balance. */
    private void start(double balance) {
        // Must run before seed, which writes through this field. The double is appended as Java
        // prints it, so 1234.5 goes in as 1234.5 and an int 0 as 0.0.
        backend = AppRun.backend();
        AppRun.loggedIn("U1", "13800000000", "张三");
        seed(WALLET, "{'Status':true,'Result':{'PersonWalletId':'W1','TotalWalletAmount':" + balance + "}}");
    }

    /** Seeds JSON written with single quotes. */
    private void seed(String path, String json) {
        // Every single quote becomes a double quote, so a seeded value must not itself contain an
        // apostrophe.
        backend.seed(path, json.replace('\'', '"'));
    }

    private static String page(String rows, int total) {
        // TotalCount is set apart from the rows, so a page can report a server total larger than
        // the rows it holds.
        return "{'Data':[" + rows + "],'Paging':{'CurrentPage':1,'PageCount':1,'TotalCount':" + total + "}}";
    }

    private static <T> T bean(String json, Class<T> cls) {
        // Applies the same quote swap as seed, then parses the JSON with the app's Gson helper
        // into the bean type a screen expects as an extra.
        return GsonUtils.jsonToBean(json.replace('\'', '"'), cls);
    }

    /** The first request to the path, once it arrived. */
    private Backend.Request sent(String path) {
        // Waits up to 3 s for the first request, then idles 200 ms so the app can handle the
        // answer. If no request came, get(0) throws IndexOutOfBoundsException.
        AppRun.waitUntil(() -> !backend.requests(path).isEmpty(), 3000);
        AppRun.idle(200);
        return backend.requests(path).get(0);
    }

    private static String params(Backend.Request r, String... names) {
        StringBuilder out = new StringBuilder();
        // Joins the values with '|' and no leading separator; for example, values 1.50 and 3 give
        // "1.50|3". A null value is printed as null by StringBuilder.
        for (String n : names) out.append(out.length() == 0 ? "" : "|").append(r.param(n));
        return out.toString();
    }

    private static String text(Activity a, String id) {
        return ((TextView) AppRun.view(a, id)).getText().toString();
    }

    private static View child(Activity a, View parent, String id) {
        // Turns an id name into its id at run time; an unknown name gives 0.
        return parent.findViewById(a.getResources().getIdentifier(id, "id", a.getPackageName()));
    }

    private static boolean shows(Activity a, String label) {
        // Searches the whole window for a TextView whose text equals the label exactly.
        return find(a.getWindow().getDecorView(), label) != null;
    }

    /** Types like a user: one character at a time with the cursor at the end. */
    private static void type(Activity a, String id, String s) {
        EditText e = AppRun.view(a, id);
        // Appending one character at a time fires the text watchers per keystroke, so live
        // formatting such as the card number's grouping runs as it would while typing.
        for (char c : s.toCharArray()) e.append(String.valueOf(c));
    }

    /** Taps the view showing the given text in the latest dialog. */
    private static void tapInDialog(String label) {
        View v = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), label);
        // Fails with the dialog's full text, so a missing label shows what the dialog offered
        // instead.
        if (v == null) throw new AssertionError(label + " not in " + AppRun.latestDialogText());
        v.performClick();
        // Lets the click handler and whatever it posts run before the test continues.
        AppRun.idle(100);
    }

    /** Picks a row of the latest list dialog. */
    private static void pickInDialog(int row) {
        // A null label makes find return the dialog's first ListView.
        tapRow(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), null), row);
    }

    private static void tapRow(ListView list, int row) {
        // getChildAt needs the row laid out. The row index is passed as both position and id.
        list.performItemClick(list.getChildAt(row), row, row);
        AppRun.idle(100);
    }

    /** The TextView showing the label, or with a null label the first ListView. */
    @SuppressWarnings("unchecked")
    private static <V extends View> V find(View v, String label) {
        // A depth-first, pre-order search in child order, so the first match wins. A null label
        // matches the first ListView; any other label matches a TextView, buttons included as its
        // subclass, whose text is exactly equal.
        if (label == null ? v instanceof ListView : v instanceof TextView && label.equals(((TextView) v).getText().toString())) return (V) v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            V found = find(((ViewGroup) v).getChildAt(i), label);
            if (found != null) return found;
        }
        return null;
    }

    private static void shake(Activity a) {
        android.hardware.SensorManager sensors = (android.hardware.SensorManager) a.getSystemService(Activity.SENSOR_SERVICE);
        // A single accelerometer event of 30 on each axis, sent straight to the registered
        // listeners, which the screens here take as a shake.
        shadowOf(sensors).sendSensorEventToListeners(org.robolectric.shadows.SensorEventBuilder.newBuilder()
                .setSensor(org.robolectric.shadows.ShadowSensor.newInstance(android.hardware.Sensor.TYPE_ACCELEROMETER))
                .setValues(new float[]{30f, 30f, 30f}).build());
    }

    // ---- balance, transactions, one transaction, refund and waiting trade pages

    @Test
    public void walletShowsBalanceTransactionsAndOneTransaction() {
        start(1234.5);
        seed("api_v2/Wallet/Details", page("{'PersonWalletDetailId':'D1','Title':'充值','ChangeType':5,'ChangeAmount':100,"
                + "'CreateTime':'2017-01-02T03:04:05'}", 1));
        seed("api_v2/Wallet/Detail/D1", "{'Status':true,'Result':{'DepositType':1,'DepositNote':'年费'}}");
        Activity wallet = AppRun.launch(BurseActivity.class, null);
        // The 1234.5 balance is shown with a thousands separator and two decimals.
        assertEquals("1,234.50", text(wallet, "burse_tv_amount"));
        AppRun.view(wallet, "toolbar_tv_right").performClick();
        Activity history = AppRun.follow(3000);
        // The history query is compared exactly: the wallet id from the wallet answer, 20 rows per
        // page, page 1.
        assertEquals("PersonWalletId=W1&Paging.PageSize=20&Paging.CurrentPage=1", sent("api_v2/Wallet/Details").query);
        assertEquals("+100.00元", text(history, "tv_burse_history_money"));
        AppRun.view(history, "rl_all_views").performClick();
        Activity detail = AppRun.follow(3000);
        sent("api_v2/Wallet/Detail/D1");
        assertEquals("+100.00", text(detail, "drawal_detail_tv_amount"));
        // DepositNote from the transaction detail is shown on the detail screen.
        assertTrue(shows(detail, "年费"));
    }

    @Test
    public void refundAndWaitingTradePagesOpenTheirEnvelope() {
        start(0);
        // The result splits the amount from the bonus: 1.5 and 0.2 are shown as separate lines
        // below.
        seed("api_v2/LuckyMoney/Result/L1", "{'Data':[{'LuckyMoneyAmount':1.5,'BonusAmount':0.2}]}");
        seed("api_v2/LuckyMoney/Result/S1", page("{'PersonName':'李四','LuckyMoneyAmount':4}", 1));
        // the extras RedHistoryAdapter.toWaitingDrawActivity sends for an opened envelope (tag 2)
        Activity page = AppRun.launch(com.fenrevan.finaassistant.ui.burse.WaitingDrawActivity.class, new Intent().putExtra("tag", 2)
                .putExtra("price", "+1.50").putExtra("name", "李四发送的红包").putExtra("data", bean("{'Result':{'LuckyMoneyAmount':1.5},"
                        + "'ViewLuckyMoney':{'PersonLuckyMoneyId':'L1','ReceiverAmount':1,'Status':3}}", Received.Data.class)));
        assertEquals("+1.50", text(page, "money_numble"));
        AppRun.view(page, "rl_enter_again").performClick();
        Activity open = AppRun.follow(3000);
        assertEquals("UserId=U1", sent("api_v2/LuckyMoney/Result/L1").query);
        assertEquals("1.50元", text(open, "tv_rod_money"));
        assertEquals("金额为：0.20元！", text(open, "tv_rod_exr_money"));

        // a refunded share: what was sent, what came back, and the envelope behind it
        page = AppRun.launch(com.fenrevan.finaassistant.ui.burse.DrawBackActivity.class, new Intent().putExtra("price", "-10.00")
                .putExtra("turn_back_money", "+4.00").putExtra("data", bean("{'PersonLuckyMoneyId':'S1','ReceiverAmount':3,"
                        + "'TotalCount':3,'TotalAmount':10,'ReceivedAmount':6,'Status':2,'IsExpire':1}", Sent.Data.class)));
        // The +4.00 refund extra is shown without its sign and with 元.
        assertEquals("4.00元", text(page, "back_money"));
        AppRun.view(page, "rl_enter_in").performClick();
        Activity mine = AppRun.follow(3000);
        sent("api_v2/LuckyMoney/Result/S1");
        assertEquals("4.00元", text(mine, "tv_burse_grab_detail_money"));
        // The title combines TotalCount 3 from the extra with the Result page's TotalCount 1 as
        // the grabbed count. The 4.00元 is that row's LuckyMoneyAmount.
        assertEquals("3个红包，已抢1/3个", text(mine, "tv_sentdetails_title"));
    }

    // ---- withdraw (rules page), withdrawal records, one record with its remarks

    private Activity withdraw(int way) {
        // Opens the wallet and taps withdraw; the way dialog's row picks the screen's mode.
        AppRun.view(AppRun.launch(BurseActivity.class, null), "burse_tb_take").performClick();
        pickInDialog(way); // 0 支付宝, 1 银行卡
        return AppRun.follow(3000);
    }

    @Test
    public void withdrawToBankCardAfterTheRulesAndTheWalletRefreshes() {
        start(100);
        seed("api_v2/Wallet/DrawCashApplication", "{'Status':true}");
        Activity cash = withdraw(1);
        assertEquals("银行卡", text(cash, "cash_drawal_tv_way_name"));
        AppRun.view(cash, "toolbar_ll_title").performClick();
        // Tapping the title opens the rules panel, and the idle lets it show before its visibility
        // is checked.
        AppRun.idle(600);
        assertEquals(View.VISIBLE, AppRun.view(cash, "cash_drawal_ll_help").getVisibility());
        AppRun.view(cash, "cash_drawal_iv_pack").performClick();
        type(cash, "cash_drawal_et_bc_user_name", "张三");
        type(cash, "cash_drawal_et_bc_bank_number", "6222020200112233");
        type(cash, "cash_drawal_et_bc_bank_name", "工商银行");
        // The card number is grouped by fours as it is typed, while the request below sends it
        // without spaces.
        assertEquals("6222 0202 0011 2233", text(cash, "cash_drawal_et_bc_bank_number"));
        type(cash, "cash_drawal_et_drawal_amount", "60");
        AppRun.view(cash, "cash_drawal_ib_drawal_cash").performClick();
        // 60 is not a multiple of the 50.00 step, so it is refused. 50 passes on the next try.
        assertTrue(AppRun.latestDialogText().contains("50.00元的倍数"));
        tapInDialog("我知道了");
        ((EditText) AppRun.view(cash, "cash_drawal_et_drawal_amount")).setText("50");
        AppRun.view(cash, "cash_drawal_ib_drawal_cash").performClick();
        tapInDialog("确定");
        Backend.Request post = sent("api_v2/Wallet/DrawCashApplication");
        // DrawCashWay 1 matches bank card, which is row 1 of the way dialog.
        assertEquals("6222020200112233|1|50", params(post, "AccountNo", "DrawCashWay", "DrawCashAmount"));
        assertEquals("提现申请已提交，请耐心等待结果", AppRun.latestToast());
        // the wallet below reloads its balance on the withdrawal's broadcast
        assertTrue(backend.requests(WALLET).size() >= 2);
    }

    @Test
    public void withdrawalRecordsOpenOneRecordWithItsRemark() {
        start(100);
        seed("api_v2/Wallet/MyWalletDrawCashApplication", page("{'DrawCashAmount':50,'ApplicationStatus':1,'DrawCashWay':1,"
                + "'AccountName':'张三','AccountNo':'6222020200112233','ApplierComments':[{'Comment':'尽快到账'}]}", 1));
        Activity cash = withdraw(0);
        assertEquals("支付宝", text(cash, "cash_drawal_tv_way_name"));
        AppRun.view(cash, "toolbar_tv_right").performClick();
        Activity records = AppRun.follow(3000);
        sent("api_v2/Wallet/MyWalletDrawCashApplication");
        // ApplicationStatus 1 is shown as 等待提现 in the record list.
        assertEquals("等待提现", text(records, "draw_record_tv_result"));
        AppRun.view(records, "draw_record_rl").performClick();
        Activity detail = AppRun.follow(3000);
        assertTrue(shows(detail, "6222020200112233") && shows(detail, "等待提现") && shows(detail, "尽快到账"));
    }

    @Test
    public void oneWithdrawalShowsItsRemarksAndTakesAnother() {
        start(0);
        seed("api_v2/Wallet/DrawCashApplication", "{'Data':[{'Application':{'AccountName':'张三','AccountNo':'6222','ApplicationStatus':1,"
                + "'CreateUserId':'U1','BankName':'工商银行'},'Comments':[{'UserId':'S9','Comment':'已受理'}]}]}");
        seed("api_v2/Wallet/DrawCashComment", "{'Status':true}");
        // TakeCashActivity is joined by its manifest entry; these are the extras it reads
        Activity cash = AppRun.launch(com.fenrevan.finaassistant.ui.burse.TakeCashActivity.class, new Intent()
                .putExtra("PersonDrawCashApplicationId", "A1").putExtra("price", "-50.00"));
        // The same ApplicationStatus 1 is shown as 处理中 on this single-application screen.
        AppRun.waitUntil(() -> "处理中".equals(text(cash, "statues_words")), 3000);
        // The seeded comment's UserId differs from the applicant's CreateUserId, and its sender
        // label is checked here.
        assertEquals("示例客服", text(cash, "tv_whom"));
        AppRun.view(cash, "add_remark").performClick();
        type(cash, "input_remark", "请尽快");
        AppRun.view(cash, "send_info").performClick();
        assertEquals("A1|请尽快|U1", params(sent("api_v2/Wallet/DrawCashComment"), "PersonDrawCashApplicationId", "Comment", "CreateUserId"));
    }

    // ---- red envelopes

    private Activity myLuckyMoney() {
        AppRun.view(AppRun.launch(BurseActivity.class, null), "burse_ll_envelope").performClick();
        Activity lm = AppRun.follow(3000);
        // Waiting for the sum request means the received tab has finished loading before the test
        // uses it.
        sent("api_v2/LuckyMoney/MyGotSum");
        return lm;
    }

    private void myGot(String rows, int total) {
        seed("api_v2/LuckyMoney/MyGot", page(rows, total));
        seed("api_v2/LuckyMoney/MyGotSum", "{'Status':true,'Result':'12.5'}");
    }

    private static void choose(Activity a, String name) {
        // Taps the choice icon in the same row as the label, reached through the label's parent.
        child(a, (View) find(a.getWindow().getDecorView(), name).getParent(), "choice_user_item_iv_choice").performClick();
    }

    @Test
    public void prepareAnEnvelopeAndSendItToChosenUsers() {
        start(100);
        myGot("", 0);
        seed("api_v2/LuckyMoney/Pack", "{'Status':true,'Result':{'TotalWalletAmount':98.5,'PersonLuckyMoneyId':'P1'}}");
        seed("api_v2/Person/MyFriends", page("{'UserId':'u1','PersonName':'王五'}", 1));
        seed("api_v2/Person/SearchFriend", "{'Status':true,'Result':{'UserId':'u2','PersonName':'赵六'}}");
        seed("api_v2/LuckyMoney/ChooseReceivers/P1/true", "{'Status':true}");
        Activity lm = myLuckyMoney();
        AppRun.view(lm, "toolbar_tv_right").performClick();
        Activity send = AppRun.follow(3000);
        AppRun.view(send, "toolbar_iv_right1").performClick(); // 发红包规则
        assertTrue(shadowOf(send).getNextStartedActivity().getComponent().getClassName().endsWith("SendLuckMoneyExplainActivity"));
        AppRun.view(send, "rl_red_choiceway").performClick();
        // Row 1 of the mode dialog picks fixed amount, so the total is 0.5 × 3 = 1.50.
        pickInDialog(1); // 固定金额
        type(send, "et_red_envelope_single_amount", "0.5");
        type(send, "et_red_envelope_number", "3");
        assertEquals("1.50", text(send, "tv_red_envelope_total_amount"));
        AppRun.view(send, "ib_send_red_envelope").performClick();
        Backend.Request pack = sent("api_v2/LuckyMoney/Pack");
        // AmountType 1 is the fixed mode. With no message typed, Comment carries the screen's
        // default blessing.
        assertEquals("1.50|1|3|恭喜发财，万事如意！", params(pack, "TotalAmount", "AmountType", "TotalCount", "Comment"));
        // The balance after packing comes from Pack's answer, 98.5, not from the starting 100.
        assertEquals("98.5", text(send, "total_wallet_amount"));
        // Sends the packed envelope through the dialog's button, which opens the recipient
        // chooser.
        child(send, ShadowDialog.getLatestDialog().getWindow().getDecorView(), "dialog_send_red_envelope").performClick();

        Activity choose = AppRun.follow(3000);
        AppRun.waitUntil(() -> shows(choose, "王五"), 3000);
        type(choose, "choice_user_mobile_number", "13900000000");
        AppRun.view(choose, "ib_choice_send_user").performClick();
        assertEquals("phone=13900000000", sent("api_v2/Person/SearchFriend").query);
        choose(choose, "王五");
        AppRun.view(choose, "toolbar_tv_right").performClick();
        // Three envelopes need three recipients, so after one pick the screen asks for at least
        // two more. After the second pick it shows 1位.
        assertTrue(AppRun.latestDialogText().contains("您至少还需要添加2位用户"));
        tapInDialog("我知道了");
        choose(choose, "赵六");
        assertEquals("1位", text(choose, "tv_choice_need_user"));
        choose(choose, "全体用户");
        AppRun.view(choose, "toolbar_tv_right").performClick();
        assertTrue(AppRun.latestDialogText().contains("全体用户吗？"));
        tapInDialog("确定");
        Activity sentTab = AppRun.follow(3000);
        // Choosing all users sends an empty JSON list to the path ending in /true.
        assertEquals("[]", backend.requests("api_v2/LuckyMoney/ChooseReceivers/P1/true").get(0).body);
        assertTrue(sentTab.getIntent().getBooleanExtra("goSent", false));
    }

    @Test
    public void receivedEnvelopesWithTotalsAndShakingOneOpen() {
        start(100);
        // One envelope row, while the page's TotalCount 3 drives the "一共收到3个" summary.
        myGot(String.format(ENVELOPE, "L1", 1, 1), 3);
        seed("api_v2/LuckyMoney/Snatch/L1", "{'StatusCode':'OK','Data':{'SnatchedMoney':3.3,'Bonus':0.4}}");
        Activity lm = myLuckyMoney();
        assertEquals("一共收到3个红包，累计金额为", text(lm, "tv_burse_received_text"));
        // MyGotSum's 12.5 is shown with two decimals as 12.50元.
        assertEquals("12.50元", text(lm, "tv_burse_balance"));
        assertEquals("李四发送的红包", text(lm, "tv_burse_reveived_name"));
        tapRow(AppRun.view(lm, "lv_burse_received_lists"), 0);
        Activity open = AppRun.follow(3000);
        shake(open);
        assertEquals("POST", sent("api_v2/LuckyMoney/Snatch/L1").method);
        // The dialog adds SnatchedMoney and Bonus (3.3 + 0.4 = 3.70), while the opened screen
        // below shows them apart.
        assertTrue(AppRun.latestDialogText().contains("恭喜，成功摇到3.70元！"));
        // the received list and the wallet below reload after the envelope was opened
        assertTrue(AppRun.waitUntil(() -> backend.requests("api_v2/LuckyMoney/MyGot").size() >= 2 && backend.requests(WALLET).size() >= 2, 3000));
        tapInDialog("确定");
        Activity opened = AppRun.follow(3000);
        assertEquals("3.30元", text(opened, "tv_rod_money"));
        assertEquals("金额为：0.40元！", text(opened, "tv_rod_exr_money"));
    }

    @Test
    public void grabASharedEnvelopeAndSeeWhoGrabbed() {
        start(100);
        myGot(String.format(ENVELOPE, "L2", 3, 3), 1);
        seed("api_v2/LuckyMoney/Snatch/L2", "{'StatusCode':'OK','Data':{'SnatchedMoney':8.8,'Bonus':1.2}}");
        seed("api_v2/LuckyMoney/Result/L2", page("{'PersonName':'张三','LuckyMoneyAmount':8.8,'BonusAmount':1.2,'IsLuckest':true},"
                + "{'PersonName':'王五','LuckyMoneyAmount':1}", 2));
        tapRow(AppRun.view(myLuckyMoney(), "lv_burse_received_lists"), 0);
        Activity grab = AppRun.follow(3000);
        assertEquals("李四分享的红包", text(grab, "tv_burse_grab_detail_tip1"));
        AppRun.view(grab, "btn_burse_grab_detail_known").performClick();
        AppRun.waitUntil(() -> "确定".equals(text(grab, "btn_burse_grab_detail_known")), 3000);
        // The grabbed share plus its bonus, 8.8 + 1.2 = 10.00.
        assertEquals("10.00", text(grab, "tv_burse_grab_money"));
        AppRun.view(grab, "btn_burse_grab_detail_known").performClick();
        Activity who = AppRun.follow(3000);
        AppRun.waitUntil(() -> shows(who, "王五"), 3000);
        // Two grabbed out of three: the y comes from the envelope's TotalCount and the x from the
        // Result page's TotalCount 2.
        assertEquals("3个红包，已抢2/3个", text(who, "tv_burse_grab_detail_title"));
        assertEquals("10.00元", text(who, "tv_burse_grab_detail_money"));
        // IsLuckest on the user's row shows the 手气最佳 label.
        assertEquals(View.VISIBLE, find(who.getWindow().getDecorView(), "手气最佳").getVisibility());
    }

    @Test
    public void sentEnvelopesWithTotalsAndOneSentEnvelopeToContinue() {
        start(100);
        myGot("", 0);
        seed("api_v2/LuckyMoney/MySent", page("{'PersonLuckyMoneyId':'S1','ReceiverAmount':3,'AmountType':1,'TotalCount':3,"
                + "'TotalAmount':25,'Status':1,'IsExpire':0}", 2));
        seed("api_v2/LuckyMoney/MySentSum", "{'Status':true,'Result':'25'}");
        seed("api_v2/LuckyMoney/Result/S1", page("", 0));
        Activity lm = myLuckyMoney();
        AppRun.view(lm, "tv_lm_tab_right").performClick();
        sent("api_v2/LuckyMoney/MySentSum");
        // The sent tab is the container's second child, and its list is found without a label.
        View sentTab = ((ViewGroup) AppRun.view(lm, "fl_lm_container")).getChildAt(1);
        // The page's TotalCount 2 and MySentSum's 25 feed the summary line.
        assertTrue(find(sentTab, "一共发出2个红包，累计金额为") != null && find(sentTab, "25.00元") != null);
        tapRow(find(sentTab, null), 0);
        Activity mine = AppRun.follow(3000);
        sent("api_v2/LuckyMoney/Result/S1");
        // An empty Result page gives 0 grabbed, and this not-expired envelope offers to continue
        // sharing.
        assertEquals("3个红包，已抢0/3个", text(mine, "tv_sentdetails_title"));
        assertEquals("继续分享红包", text(mine, "btn_sent_bottom"));
        AppRun.view(mine, "btn_sent_bottom").performClick();
        Intent next = shadowOf(mine).getNextStartedActivity();
        // The continue button passes on the envelope id, AmountType and share count from the sent
        // row.
        assertEquals("S1|1|3", next.getStringExtra("PersonLuckyMoneyId") + "|" + next.getIntExtra("AmountType", 0) + "|" + next.getIntExtra("number", 0));
    }

    @Test
    public void leaderboardsListLatestWinnersAndTheRanking() {
        start(100);
        seed("api_v2/LuckyMoney/Wining", page("{'PersonName':'张三','Gender':'男','Province':'广东','City':'深圳','LuckyMoneyAmount':6.6}", 1));
        seed("api_v2/LuckyMoney/Ranking", page("{'PersonName':'李四','Gender':'女','Province':'北京','LuckyMoneyAmount':88}", 1));
        AppRun.view(AppRun.launch(BurseActivity.class, null), "burse_tv_money_top").performClick();
        Activity top = AppRun.follow(3000);
        // Names are shown as the first character plus 先生 or 女士 by Gender, the province and city
        // are joined, and amounts get two decimals.
        AppRun.waitUntil(() -> shows(top, "张先生"), 3000);
        assertTrue(shows(top, "广东深圳") && shows(top, "6.60元"));
        AppRun.view(top, "tv_lm_tab_right").performClick();
        assertTrue(AppRun.waitUntil(() -> shows(top, "李女士") && shows(top, "88.00元"), 3000));
    }

    // ---- recharge

    /** A Wi-Fi connection with an address, which the order request sends as Ip. */
    private static void wifi() throws Exception {
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        // A connected Wi-Fi network with the address set below, which the order request reads and
        // sends as Ip.
        shadowOf((android.net.ConnectivityManager) app.getSystemService(Activity.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                org.robolectric.shadows.ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.CONNECTED,
                        android.net.ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED));
        android.net.wifi.WifiInfo info = org.robolectric.shadows.ShadowWifiInfo.newInstance();
        shadowOf(info).setInetAddress(java.net.InetAddress.getByName("192.168.1.5"));
        shadowOf((android.net.wifi.WifiManager) app.getSystemService(Activity.WIFI_SERVICE)).setConnectionInfo(info);
    }

    private void rechargeTo(String preset) throws Exception {
        wifi();
        seed("api_v2/app/DepositOrder/Create", "{'Result':{'DepositOrder':{'DepositOrderId':'D1'},'Pay':'alipay-order'}}");
        AppRun.view(AppRun.launch(BurseActivity.class, null), "burse_tb_recharge").performClick();
        Activity amount = AppRun.follow(3000);
        ((EditText) AppRun.view(amount, "recharge_amount_et_amount")).setText("0");
        AppRun.view(amount, "recharge_amount_tb_sure").performClick();
        assertTrue(AppRun.latestDialogText().contains("请填写正确充值金额"));
        tapInDialog("我知道了");
        AppRun.view(amount, "recharge_amount_tb_" + preset).performClick();
        type(amount, "recharge_amount_et_remark", "年费");
        AppRun.view(amount, "recharge_amount_tb_sure").performClick();
        Activity type = AppRun.follow(3000);
        assertEquals(preset + "元", text(type, "recharge_type_tv_amount"));
        AppRun.view(type, "recharge_type_tb_sure").performClick();
        Backend.Request order = sent("api_v2/app/DepositOrder/Create");
        // The preset amount is sent as a double string, for example 100 as 100.0, with DepositType
        // 1 and the typed remark as Note.
        assertEquals(preset + ".0|1|年费|192.168.1.5", params(order, "DepositAmount", "DepositType", "Note", "Ip"));
    }

    @Test
    public void rechargeRefusesZeroAndAnUnpaidAlipayOrderOpensNoResult() throws Exception {
        start(0);
        rechargeTo("100");
        // PayTask.resultStatus is a static stub; left at the value the paid test's finally block
        // sets, no result screen opens and no status query is made.
        assertNull(AppRun.follow(1500));
        assertTrue(backend.requests("QueryOrderStatus/D1").isEmpty());
    }

    @Test
    public void rechargeRefusesALoneDecimalPoint() {
        start(0);
        AppRun.view(AppRun.launch(BurseActivity.class, null), "burse_tb_recharge").performClick();
        Activity amount = AppRun.follow(3000);
        ((EditText) AppRun.view(amount, "recharge_amount_et_amount")).setText(".");
        AppRun.view(amount, "recharge_amount_tb_sure").performClick();
        assertTrue(AppRun.latestDialogText().contains("请填写正确充值金额"));
        assertNull(AppRun.follow(1000));
    }

    @Test
    public void paidAlipayOrderIsConfirmedByTheStatusQueryAndWeChatUnpaidSaysSo() throws Exception {
        start(0);
        seed("api_v2/app/DepositOrder/QueryOrderStatus/D1", "{'Result':{'DepositStatus':1}}");
        // Because the stub is static, it is restored in finally so a failed assertion cannot carry
        // the paid status into other tests.
        com.alipay.sdk.app.PayTask.resultStatus = "9000";
        try {
            rechargeTo("30");
            Activity result = AppRun.follow(3000);
            AppRun.waitUntil(() -> "充值成功".equals(text(result, "recharge_result_tv_result")), 3000);
            assertEquals("支付宝|年费", text(result, "recharge_result_tv_type") + "|" + text(result, "recharge_result_tv_remark"));
        } finally {
            com.alipay.sdk.app.PayTask.resultStatus = "6001";
        }
        // WeChat hands its (unpaid) answer to the app's WXPayEntryActivity
        AppRun.launch(com.fenrevan.finaassistant.wxapi.WXPayEntryActivity.class, new Intent());
        Activity result = AppRun.follow(3000);
        assertEquals("充值失败|微信", text(result, "recharge_result_tv_result") + "|" + text(result, "recharge_result_tv_type"));
        // Only the paid order caused a status query; the WeChat result screen made none.
        assertEquals(1, backend.requests("QueryOrderStatus/D1").size());
    }

    // ---- open or upgrade the paid services, their result, the post-paid application

    private Activity referralAmount(int type) throws Exception {
        // the cost check's one-second click gate is process-wide; a screen closed within that second leaves it shut
        java.lang.reflect.Field gate = com.ui.visual.warning.VerifyNeedCostAndIsEnough.class.getDeclaredField("isCanClick");
        gate.setAccessible(true);
        gate.set(null, true);
        // Price rows per service type; the amount screen shows MarketPrice for each year picked.
        seed("api_v2/CustomerFeeCollection/Price", "[{'FeeServiceType':1,'MarketPrice':1000,'DiscountPrice':800},"
                + "{'FeeServiceType':2,'MarketPrice':3000,'DiscountPrice':2500}]");
        seed("api_v2/CustomerFeeCollection/CanStartService", "{'Status':true,'Message':'','StatusCode':''}");
        seed("api_v2/CustomerFeeCollection/Pay", "{'Status':true}");
        // TransitionType picks the service whose amount screen the open button leads to.
        Activity transition = AppRun.launch(com.ui.visual.apply.ReferralTransitionActivity.class, new Intent().putExtra("TransitionType", type));
        sent("api_v2/CustomerFeeCollection/Price");
        AppRun.view(transition, "referral_transition_tb_open").performClick();
        return AppRun.follow(3000);
    }

    private Backend.Request confirmCost(String cost) {
        // String.valueOf turns a missing dialog text into "null", so the wait can poll before any
        // dialog exists.
        AppRun.waitUntil(() -> String.valueOf(AppRun.latestDialogText()).contains(cost), 3000);
        tapInDialog("确认");
        return sent("api_v2/CustomerFeeCollection/Pay");
    }

    @Test
    public void openRongCatForThreeYearsPaidFromTheWallet() throws Exception {
        start(5000);
        Activity amount = referralAmount(1);
        // The first page shows one year at 1000. Page 2 shows three years, 3 × 1000 = 3000, sent
        // as Cost 3000.0 with Period 3.
        assertEquals("1000", text(amount, "referral_amount_tb_result"));
        ((android.support.v4.view.ViewPager) AppRun.view(amount, "verticalViewPager")).setCurrentItem(2);
        assertEquals("3000", text(amount, "referral_amount_tb_result"));
        AppRun.view(amount, "referral_amount_tb_sure").performClick();
        Backend.Request pay = confirmCost("本次开通需要收取3000.0元的费用");
        assertEquals("U1|3000.0|3|1", params(pay, "CustomerPersonInfoId", "Cost", "Period", "ServiceType"));
        assertEquals("开通成功", text(AppRun.follow(3000), "referral_result_tv_result"));
    }

    @Test
    public void upgradeTheExpertServiceFromTheYearsTheBalanceAlreadyCovers() throws Exception {
        start(5000);
        seed("api_v2/CustomerFeeCollection/RongCatRemainDays", "{'Status':true,'Result':{'RemainAllDays':400,'EqualsExpertYears':1,"
                + "'EqualsExpertAddDays':35,'Prices':[{'Key':2,'Value':4000},{'Key':3,'Value':7000}]}}");
        Activity amount = referralAmount(3);
        assertEquals("customerPersonInfoId=U1", sent("RongCatRemainDays").query);
        // The first price entry, key 2 at 4000, is shown by default, and the year label reads 升级年限
        // in upgrade mode.
        assertEquals("4000|升级年限", text(amount, "referral_amount_tb_result") + "|" + text(amount, "recharge_amount_tv_year"));
        AppRun.view(amount, "referral_amount_tb_sure").performClick();
        // Confirming sends that entry's key 2 as Period, and the request's ServiceType is 2.
        assertEquals("4000.0|2|2", params(confirmCost("本次升级需要收取4000.0元的费用"), "Cost", "Period", "ServiceType"));
        assertEquals("升级成功", text(AppRun.follow(3000), "referral_result_tv_result"));
    }

    @Test
    public void applyForThePostPaidExpertService() throws Exception {
        start(0);
        seed("api_v2/PostPaidApplication/Can", "{'Status':true}");
        seed("api_v2/CustomerFeeCollection/IsInService", "{'Status':false}");
        seed("api_v2/PostPaidApplication/HasApplication", "{'Status':false}");
        seed("api_v2/PostPaidApplication", "{'Status':true}");
        Activity amount = referralAmount(2);
        sent("api_v2/PostPaidApplication/Can");
        assertEquals(View.GONE, AppRun.view(amount, "transitionLayout").getVisibility());
        AppRun.view(amount, "referral_amount_tb_sure_tip").performClick();
        Activity apply = AppRun.follow(3000);
        // The service check asks about serviceType 2 for the logged-in user.
        assertEquals("customerPersonInfoId=U1&serviceType=2", backend.requests("IsInService").get(0).query);
        // 3000.0元 is type 2's MarketPrice from the seeded price list.
        assertEquals("3000.0元", text(apply, "after_pay_price"));
        AppRun.view(apply, "apply_pay_amount_ll_tab_promotion").performClick();
        type(apply, "apply_pay_amount_et_promotion", "示例推广");
        AppRun.view(apply, "apply_pay_amount_tb_bottom").performClick();
        tapInDialog("我知道了"); // 请同意《专家融资服务后付费协议》
        // Submitting is refused until the agreement is ticked; the second press then posts.
        AppRun.view(apply, "apply_pay_amount_iv_agree").performClick();
        AppRun.view(apply, "apply_pay_amount_tb_bottom").performClick();
        Backend.Request post = sent("api_v2/PostPaidApplication");
        assertEquals("示例推广|U1|1|1", params(post, "PromotionName", "CustomerPersonInfoId", "Period", "ApplicationType"));
        assertTrue(AppRun.latestDialogText().contains("您已成功提交申请"));
    }

    // ---- customer fees

    private Activity feeHub() {
        // One pay type, two protocol types and a single 280 price row for protocol 1, item 1.
        seed("api_v2/CustomerFeeConfig/Select", "{'EnumCustomerFeePayType':[{'Key':1,'Value':'专家挂号费'}],'EnumCustomerFeeProtocolType':"
                + "[{'Key':1,'Value':'A版0服务费'},{'Key':2,'Value':'B版低服务费'}],'Price':[{'CustomerFeeConfigId':1,'PayType':1,"
                + "'ProtocolType':1,'PayItem':1,'PayItemName':'期望借款额度小于10万','Price':280}]}");
        Activity hub = AppRun.launch(com.fenrevan.finaassistant.ui.customPay.CustomPayActivity.class, null);
        sent("api_v2/CustomerFeeConfig/Select");
        return hub;
    }

    @Test
    public void payTheExpertRegistrationFeeFromTheWallet() {
        start(1000);
        seed("api_v2/CustomerFeeRecord/Create", "{'Status':true}");
        AppRun.view(feeHub(), "custom_verif_pay_imgbtn").performClick();
        Activity fee = AppRun.follow(3000);
        assertTrue(!AppRun.view(fee, "customer_pay_verification_submit").isEnabled());
        ((View) find(fee.getWindow().getDecorView(), "选择挂号费").getParent().getParent()).performClick();
        pickInDialog(0); // A版0服务费
        // The first dialog picks the protocol and the second picks the price item, giving 280.0元.
        pickInDialog(0); // 期望借款额度小于10万 / 专家挂号费280.0元
        assertEquals("280.0元", text(fee, "cell_select_text"));
        AppRun.view(fee, "customer_pay_verification_submit").performClick();
        Activity pay = AppRun.follow(3000);
        sent(WALLET);
        assertEquals("280.0元", text(pay, "recharge_type_tv_amount"));
        AppRun.view(pay, "recharge_type_tb_sure").performClick();
        Backend.Request post = sent("api_v2/CustomerFeeRecord/Create");
        // The wallet payment posts the price as Payment together with the chosen pay type,
        // protocol and item ids.
        assertEquals("U1|280.0|1|1|1|1", params(post, "CustomerPersonInfoId", "Payment", "PayWay", "PayType", "ProtocolType", "PayItem"));
        assertEquals("支付成功", text(pay, "pay_result_msg"));
        AppRun.view(pay, "toolbar_tv_right").performClick();
        AppRun.idle(200);
        // The result screen's right action closes both the pay screen and the fee screen behind
        // it.
        assertTrue(pay.isFinishing() && fee.isFinishing());
    }

    @Test
    public void paymentRecordsAndTheirSearch() {
        start(0);
        seed("api_v2/CustomerFeeRecord/Select", "{'Data':[{'CustomerName':'张三','Payment':280,'PayWay':1,'PayType':1,'ProtocolType':1,"
                + "'PayItem':1,'PayUserId':'U1','PayTime':'2017-08-11T14:14:10'}]}");
        AppRun.view(feeHub(), "toolbar_tv_right").performClick();
        Activity records = AppRun.follow(3000);
        // PayTime is shown as year.month.day-hour:minute.
        AppRun.waitUntil(() -> shows(records, "2017.08.11-14:14"), 3000);
        assertEquals("Paging.PageSize=10&Paging.CurrentPage=1", backend.requests("api_v2/CustomerFeeRecord/Select").get(0).query);
        // PayWay 1 is shown as 钱包余额, and the item name comes from the fee config's PayItemName.
        assertTrue(shows(records, "期望借款额度小于10万") && shows(records, "钱包余额"));
        assertEquals("搜索", text(records, "toolbar_tv_right"));
        AppRun.view(records, "toolbar_tv_right").performClick();
        Activity search = AppRun.follow(3000);
        type(search, "search_et_text", "张三");
        AppRun.view(search, "search_tv_search").performClick();
        AppRun.follow(300);
        AppRun.waitUntil(() -> backend.requests("api_v2/CustomerFeeRecord/Select").size() == 2, 3000);
        // The search sends the typed text as Keyword in a second Select request.
        assertEquals("张三", backend.requests("api_v2/CustomerFeeRecord/Select").get(1).param("Keyword"));
    }

    // ---- shake for the interest-subsidy promotion

    private Activity promotion(String draw) {
        // A null PromotionResult leaves the draw open, so the screen shows the shake prompt.
        seed("api_v2/SalesPromotion/Result/Mine", "{'Status':true,'Result':{'SalesPromotionId':'SP1','PromotionResult':null}}");
        seed("api_v2/SalesPromotion/JoinIn/PingAn/SP1", draw);
        Activity promo = AppRun.launch(com.fenrevan.finaassistant.activity.promotion.PromotionActivity.class, null);
        // Polls until the shake hand view exists, which tells that the screen has loaded before
        // the shake is sent.
        AppRun.waitUntil(() -> AppRun.view(promo, "iv_promotion_shake_hand") != null, 3000);
        shake(promo);
        assertEquals("POST", sent("JoinIn/PingAn/SP1").method);
        // Lets the draw's answer be handled and shown before the caller checks the result.
        AppRun.idle(600);
        return promo;
    }

    @Test
    public void shakeForTheSubsidyMonthAndSeeTheResult() {
        start(0);
        Activity promo = promotion("{'Status':true,'Result':{'PromotionResult':'3'}}");
        assertEquals("3", text(promo, "tv_promotionResult"));
        // The PromotionResult value is inserted as the period number in the prompt.
        assertEquals("恭喜您!\n您在本次活动中获得第3期的贴息", text(promo, "tv_promotionResult_prompt"));
    }

    @Test
    public void aRefusedDrawExplainsAndLeavesTheScreen() {
        start(0);
        Activity promo = promotion("{'Status':false,'Message':'您尚未申请平安借款'}");
        assertTrue(AppRun.latestDialogText().contains("您尚未申请平安借款"));
        tapInDialog("知道了");
        assertTrue(promo.isFinishing());
    }

    // ---- faults on these paths

    @Test
    public void addingOneselfAsRecipientIsRefused() {
        start(0);
        seed("api_v2/Person/MyFriends", page("", 0));
        // as SendRedEnvelopeActivity starts it for a lucky-draw envelope
        Activity choose = AppRun.launch(com.fenrevan.finaassistant.ui.burse.ChoiceSendUserActivity.class,
                new Intent().putExtra("AmountType", 2).putExtra("PersonLuckyMoneyId", "P1"));
        // The same phone number as the logged-in user, which is refused locally before any search
        // request.
        type(choose, "choice_user_mobile_number", "13800000000");
        AppRun.view(choose, "ib_choice_send_user").performClick();
        assertTrue(AppRun.latestDialogText().contains("不能添加自己"));
        assertTrue(backend.requests("api_v2/Person/SearchFriend").isEmpty());
    }

    @Test
    public void grabbedCountIsTheServerTotalNotThePageSize() {
        start(0);
        // One row on the page, but a TotalCount of 25 across pages.
        seed("api_v2/LuckyMoney/Result/L3", "{'Data':[{'PersonName':'王五','LuckyMoneyAmount':1}],'Paging':{'CurrentPage':1,'PageCount':2,'TotalCount':25}}");
        // as LMReceivedFragment.toGrabDetails opens an envelope already grabbed
        Activity who = AppRun.launch(com.fenrevan.finaassistant.ui.burse.SingleBurseActivity.class, new Intent().putExtra("index", 3)
                .putExtra("receiverData", bean(String.format(ENVELOPE, "L3", 30, 30), Received.Data.class)));
        AppRun.waitUntil(() -> shows(who, "王五"), 3000);
        // The grabbed count is 25 from the server total, not the one row loaded, out of the 30 in
        // the extra.
        assertEquals("30个红包，已抢25/30个", text(who, "tv_burse_grab_detail_title"));
    }

    @Test
    public void transactionDetailReloadsAfterAFailure() {
        start(0);
        // as RedHistoryAdapter opens a row; the first request fails (nothing seeded)
        Activity detail = AppRun.launch(com.fenrevan.finaassistant.ui.burse.DrawalDetailActivity.class, new Intent()
                .putExtra("PersonWalletDetailId", "D2").putExtra("ChangeType", 4).putExtra("ChangeAmount", 8.0).putExtra("Title", "推荐奖励"));
        // Waits for the first request, which fails because nothing is seeded yet; the answer is
        // seeded only after that.
        sent("api_v2/Wallet/Detail/D2");
        seed("api_v2/Wallet/Detail/D2", "{'Status':true,'Result':{}}");
        AppRun.view(detail, "tv_empty_refresh").performClick();
        // The amount comes from the ChangeAmount extra, 8.0, shown as +8.00, and the reload counts
        // as a second request.
        AppRun.waitUntil(() -> "+8.00".equals(text(detail, "drawal_detail_tv_amount")), 3000);
        assertEquals(2, backend.requests("api_v2/Wallet/Detail/D2").size());
        assertEquals("推荐奖励", text(detail, "drawal_detail_tv_type"));
    }
}

package com.fenrevan.jinduoduo100;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrevan.finaassistant.ui.burse.BurseActivity;
import com.fenrevan.finaassistant.ui.burse.CashWithDrawalActivity;
import com.fenrevan.finaassistant.ui.burse.DrawalDetailActivity;
import com.fenrevan.finaassistant.ui.burse.SingleBurseActivity;
import com.fenrevan.finaassistant.ui.burse.WaitingDrawActivity;
import com.fenrevan.finaassistant.ui.burse.WithdrawalRecordActivity;
import com.fenrevan.finaassistant.ui.burse.bean.Received;
import com.fenrevan.finaassistant.utils.GsonUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Issue 10: wallet, red envelopes, recharge, paid services, customer fees and the shake promotion. */
@RunWith(RobolectricTestRunner.class)
public class WalletPayTest {

    private static final String WALLET = "api_v2/Wallet";

    private static Backend start(double balance) {
        Backend backend = AppRun.backend();
        AppRun.loggedIn("U1", "13800000000", "张三");
        backend.seed(WALLET, "{\"Status\":true,\"Result\":{\"PersonWalletId\":\"W1\",\"TotalWalletAmount\":" + balance + "}}");
        return backend;
    }

    private static String text(Activity a, String id) {
        return ((TextView) AppRun.view(a, id)).getText().toString();
    }

    /** Types like a user: one character at a time with the cursor at the end. */
    private static void type(Activity a, String id, String s) {
        EditText e = AppRun.view(a, id);
        for (char c : s.toCharArray()) e.append(String.valueOf(c));
    }

    /** Taps the view showing the given text in the latest dialog. */
    private static void tapInDialog(String label) {
        Dialog d = ShadowDialog.getLatestDialog();
        View v = find(d.getWindow().getDecorView(), label);
        if (v == null) throw new AssertionError(label + " not in " + AppRun.latestDialogText());
        v.performClick();
        AppRun.idle(100);
    }

    /** Picks a row of the latest list dialog. */
    private static void pickInDialog(int row) {
        ListView list = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), null);
        list.performItemClick(list.getChildAt(row), row, row);
        AppRun.idle(100);
    }

    @SuppressWarnings("unchecked")
    private static <V extends View> V find(View v, String label) {
        if (label == null ? v instanceof ListView : v instanceof TextView && label.equals(((TextView) v).getText().toString())) return (V) v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            V found = find(((ViewGroup) v).getChildAt(i), label);
            if (found != null) return found;
        }
        return null;
    }

    private static void tapRow(Activity a, String listId, int row) {
        View list = AppRun.view(a, listId);
        ListView lv = list instanceof ListView ? (ListView) list : ((com.handmark.pulltorefresh.library.PullToRefreshListView) list).getRefreshableView();
        lv.performItemClick(lv.getChildAt(row + lv.getHeaderViewsCount()), row + lv.getHeaderViewsCount(), 0);
    }

    // ---- job 1: balance, transactions, one transaction, refund and waiting trade pages

    @Test
    public void walletShowsBalanceTransactionsAndOneTransaction() {
        Backend backend = start(1234.5);
        backend.seed("api_v2/Wallet/Details", "{\"Data\":[{\"PersonWalletDetailId\":\"D1\",\"Title\":\"充值\",\"ChangeType\":5,"
                + "\"ChangeAmount\":100,\"CreateTime\":\"2017-01-02T03:04:05\"}],\"Paging\":{\"CurrentPage\":1,\"PageCount\":1,\"TotalCount\":1}}");
        backend.seed("api_v2/Wallet/Detail/D1", "{\"Status\":true,\"Result\":{\"DepositType\":1,\"DepositNote\":\"年费\"}}");
        Activity wallet = AppRun.launch(BurseActivity.class, null);
        assertEquals("1,234.50", text(wallet, "burse_tv_amount"));

        AppRun.view(wallet, "toolbar_tv_right").performClick();
        Activity history = AppRun.follow(3000);
        AppRun.waitUntil(() -> !backend.requests("api_v2/Wallet/Details").isEmpty(), 3000);
        AppRun.idle(200);
        assertEquals("PersonWalletId=W1&Paging.PageSize=20&Paging.CurrentPage=1", backend.requests("api_v2/Wallet/Details").get(0).query);
        assertEquals("+100.00元", text(history, "tv_burse_history_money"));

        AppRun.view(history, "rl_all_views").performClick();
        Activity detail = AppRun.follow(3000);
        AppRun.idle(300);
        assertEquals("+100.00", text(detail, "drawal_detail_tv_amount"));
        assertTrue(AppRun.screen(detail).contains("\"年费\""));
    }

    @Test
    public void refundAndWaitingTradePagesOpenTheirEnvelope() {
        Backend backend = start(0);
        backend.seed("api_v2/LuckyMoney/Result/L1", "{\"Data\":[{\"LuckyMoneyAmount\":1.5,\"BonusAmount\":0.2}]}");
        backend.seed("api_v2/LuckyMoney/Result/S1", "{\"Data\":[{\"PersonName\":\"李四\",\"LuckyMoneyAmount\":4}],"
                + "\"Paging\":{\"CurrentPage\":1,\"PageCount\":1,\"TotalCount\":1}}");
        // the extras RedHistoryAdapter.toWaitingDrawActivity sends for an opened envelope (tag 2)
        Intent waiting = new Intent().putExtra("tag", 2).putExtra("price", "+1.50").putExtra("name", "李四发送的红包")
                .putExtra("statues_words", "已拆开").putExtra("time", "2017-01-02 03:04:05")
                .putExtra("data", GsonUtils.jsonToBean("{\"Result\":{\"LuckyMoneyAmount\":1.5},\"ViewLuckyMoney\":"
                        + "{\"PersonLuckyMoneyId\":\"L1\",\"ReceiverAmount\":1,\"Status\":3}}", Received.Data.class));
        Activity page = AppRun.launch(WaitingDrawActivity.class, waiting);
        assertEquals("+1.50", text(page, "money_numble"));
        AppRun.view(page, "rl_enter_again").performClick();
        Activity open = AppRun.follow(3000);
        AppRun.waitUntil(() -> !backend.requests("api_v2/LuckyMoney/Result/L1").isEmpty(), 3000);
        AppRun.idle(200);
        assertEquals("UserId=U1", backend.requests("api_v2/LuckyMoney/Result/L1").get(0).query);
        assertEquals("1.50元", text(open, "tv_rod_money"));
        assertEquals("金额为：0.20元！", text(open, "tv_rod_exr_money"));

        // a refunded share: what was sent, what came back, and the envelope behind it
        Intent refund = new Intent().putExtra("price", "-10.00").putExtra("turn_back_money", "+4.00").putExtra("name", "我分享的红包")
                .putExtra("data", GsonUtils.jsonToBean("{\"PersonLuckyMoneyId\":\"S1\",\"ReceiverAmount\":3,\"TotalCount\":3,"
                        + "\"TotalAmount\":10,\"ReceivedAmount\":6,\"Status\":2,\"IsExpire\":1}", com.fenrevan.finaassistant.ui.burse.bean.Sent.Data.class));
        page = AppRun.launch(com.fenrevan.finaassistant.ui.burse.DrawBackActivity.class, refund);
        assertEquals("4.00元", text(page, "back_money"));
        AppRun.view(page, "rl_enter_in").performClick();
        Activity sent = AppRun.follow(3000);
        AppRun.idle(300);
        assertEquals("4.00元", text(sent, "tv_burse_grab_detail_money"));
        assertEquals("3个红包，已抢1/3个", text(sent, "tv_sentdetails_title"));
    }

    // ---- job 2: withdraw (rules page), withdrawal records, one record with its remark

    @Test
    public void withdrawToBankCardAfterTheRulesAndTheWalletRefreshes() {
        Backend backend = start(100);
        backend.seed("api_v2/Wallet/DrawCashApplication", "{\"Status\":true}");
        Activity wallet = AppRun.launch(BurseActivity.class, null);
        AppRun.view(wallet, "burse_tb_take").performClick();
        pickInDialog(1); // 银行卡
        Activity cash = AppRun.follow(3000);
        assertEquals("银行卡", text(cash, "cash_drawal_tv_way_name"));
        AppRun.view(cash, "toolbar_ll_title").performClick();
        AppRun.idle(600);
        assertEquals(View.VISIBLE, AppRun.view(cash, "cash_drawal_ll_help").getVisibility());
        AppRun.view(cash, "cash_drawal_iv_pack").performClick();

        type(cash, "cash_drawal_et_bc_user_name", "张三");
        type(cash, "cash_drawal_et_bc_bank_number", "6222020200112233");
        type(cash, "cash_drawal_et_bc_bank_name", "工商银行");
        assertEquals("6222 0202 0011 2233", text(cash, "cash_drawal_et_bc_bank_number"));
        type(cash, "cash_drawal_et_drawal_amount", "60");
        AppRun.view(cash, "cash_drawal_ib_drawal_cash").performClick();
        assertTrue(AppRun.latestDialogText().contains("50.00元的倍数"));
        tapInDialog("我知道了");
        ((EditText) AppRun.view(cash, "cash_drawal_et_drawal_amount")).setText("50");
        AppRun.view(cash, "cash_drawal_ib_drawal_cash").performClick();
        tapInDialog("确定");
        AppRun.waitUntil(() -> !backend.requests("api_v2/Wallet/DrawCashApplication").isEmpty(), 3000);
        AppRun.idle(200);
        Backend.Request post = backend.requests("api_v2/Wallet/DrawCashApplication").get(0);
        assertEquals("6222020200112233", post.param("AccountNo"));
        assertEquals("1", post.param("DrawCashWay"));
        assertEquals("50", post.param("DrawCashAmount"));
        assertEquals("提现申请已提交，请耐心等待结果", AppRun.latestToast());
        // the wallet below reloads its balance on the withdrawal's broadcast
        assertEquals(2, backend.requests(WALLET).size());
    }

    @Test
    public void withdrawalRecordsOpenOneRecordWithItsRemark() {
        Backend backend = start(100);
        backend.seed("api_v2/Wallet/MyWalletDrawCashApplication", "{\"Data\":[{\"DrawCashAmount\":50,\"ApplicationStatus\":1,"
                + "\"DrawCashWay\":1,\"AccountName\":\"张三\",\"AccountNo\":\"6222020200112233\",\"BankName\":\"工商银行\","
                + "\"CreateTime\":\"2017-01-02T03:04:05\",\"ApplierComments\":[{\"Comment\":\"尽快到账\"}]}],"
                + "\"Paging\":{\"CurrentPage\":1,\"PageCount\":1,\"TotalCount\":1}}");
        AppRun.view(AppRun.launch(BurseActivity.class, null), "burse_tb_take").performClick();
        pickInDialog(0); // 支付宝
        Activity cash = AppRun.follow(3000);
        assertEquals("支付宝", text(cash, "cash_drawal_tv_way_name"));
        AppRun.view(cash, "toolbar_tv_right").performClick();
        Activity records = AppRun.follow(3000);
        AppRun.waitUntil(() -> !backend.requests("api_v2/Wallet/MyWalletDrawCashApplication").isEmpty(), 3000);
        AppRun.idle(200);
        assertEquals("等待提现", text(records, "draw_record_tv_result"));
        AppRun.view(records, "draw_record_rl").performClick();
        Activity detail = AppRun.follow(3000);
        String screen = AppRun.screen(detail);
        assertTrue(screen, screen.contains("\"6222020200112233\"") && screen.contains("\"等待提现\"") && screen.contains("\"尽快到账\""));
    }

    // ---- job 3: red envelopes

    /** The row (parent of the label) showing the given text in the activity's window. */
    private static View row(Activity a, String label) {
        return (View) find(a.getWindow().getDecorView(), label).getParent();
    }

    private static void shake(Activity a) {
        android.hardware.SensorManager sensors = (android.hardware.SensorManager) a.getSystemService(Activity.SENSOR_SERVICE);
        org.robolectric.Shadows.shadowOf(sensors).sendSensorEventToListeners(org.robolectric.shadows.SensorEventBuilder.newBuilder()
                .setSensor(org.robolectric.shadows.ShadowSensor.newInstance(android.hardware.Sensor.TYPE_ACCELEROMETER))
                .setValues(new float[]{30f, 30f, 30f}).build());
    }

    private static Activity myLuckyMoney(Backend backend) {
        Activity wallet = AppRun.launch(BurseActivity.class, null);
        AppRun.view(wallet, "burse_ll_envelope").performClick();
        Activity lm = AppRun.follow(3000);
        AppRun.waitUntil(() -> !backend.requests("api_v2/LuckyMoney/MyGotSum").isEmpty(), 3000);
        AppRun.idle(200);
        return lm;
    }

    private static final String ENVELOPE = "{\"ViewLuckyMoney\":{\"PersonLuckyMoneyId\":\"%s\",\"CreatePersonName\":\"李四\",\"ReceiverAmount\":%d,"
            + "\"TotalCount\":%d,\"Status\":2,\"IsExpire\":0,\"SponsorType\":2,\"StartTime\":\"2017-01-02T03:04:05\"}}";

    @Test
    public void prepareAnEnvelopeAndSendItToChosenUsers() {
        Backend backend = start(100);
        backend.seed("api_v2/LuckyMoney/Pack", "{\"Status\":true,\"Result\":{\"TotalWalletAmount\":98.5,\"PersonLuckyMoneyId\":\"P1\"}}");
        backend.seed("api_v2/Person/MyFriends", "{\"Data\":[{\"UserId\":\"u1\",\"PersonName\":\"王五\"}],\"Paging\":{\"CurrentPage\":1,\"PageCount\":1,\"TotalCount\":1}}");
        backend.seed("api_v2/Person/SearchFriend", "{\"Status\":true,\"Result\":{\"UserId\":\"u2\",\"PersonName\":\"赵六\"}}");
        backend.seed("api_v2/LuckyMoney/ChooseReceivers/P1/true", "{\"Status\":true}");
        Activity lm = myLuckyMoney(backend);
        AppRun.view(lm, "toolbar_tv_right").performClick();
        Activity send = AppRun.follow(3000);
        AppRun.waitUntil(() -> backend.requests(WALLET).size() == 2, 3000);
        AppRun.view(send, "rl_red_choiceway").performClick();
        pickInDialog(1); // 固定金额
        type(send, "et_red_envelope_single_amount", "0.5");
        type(send, "et_red_envelope_number", "3");
        assertEquals("1.50", text(send, "tv_red_envelope_total_amount"));
        AppRun.view(send, "ib_send_red_envelope").performClick();
        AppRun.waitUntil(() -> !backend.requests("api_v2/LuckyMoney/Pack").isEmpty(), 3000);
        AppRun.idle(200);
        Backend.Request pack = backend.requests("api_v2/LuckyMoney/Pack").get(0);
        assertEquals("1.50|1|3|恭喜发财，万事如意！", pack.param("TotalAmount") + "|" + pack.param("AmountType") + "|"
                + pack.param("TotalCount") + "|" + pack.param("Comment"));
        assertEquals("98.5", text(send, "total_wallet_amount"));
        ShadowDialog.getLatestDialog().findViewById(send.getResources().getIdentifier("dialog_send_red_envelope", "id", send.getPackageName())).performClick();

        Activity choose = AppRun.follow(3000);
        AppRun.waitUntil(() -> find(choose.getWindow().getDecorView(), "王五") != null, 3000);
        type(choose, "choice_user_mobile_number", "13900000000");
        AppRun.view(choose, "ib_choice_send_user").performClick();
        AppRun.waitUntil(() -> find(choose.getWindow().getDecorView(), "赵六") != null, 3000);
        assertEquals("phone=13900000000", backend.requests("api_v2/Person/SearchFriend").get(0).query);
        AppRun.idle(200);
        row(choose, "王五").findViewById(choose.getResources().getIdentifier("choice_user_item_iv_choice", "id", choose.getPackageName())).performClick();
        AppRun.view(choose, "toolbar_tv_right").performClick();
        assertTrue(AppRun.latestDialogText().contains("您至少还需要添加2位用户"));
        tapInDialog("我知道了");
        AppRun.idle(200);
        row(choose, "赵六").findViewById(choose.getResources().getIdentifier("choice_user_item_iv_choice", "id", choose.getPackageName())).performClick();
        assertEquals("1位", text(choose, "tv_choice_need_user"));
        row(choose, "全体用户").findViewById(choose.getResources().getIdentifier("choice_user_item_iv_choice", "id", choose.getPackageName())).performClick();
        AppRun.view(choose, "toolbar_tv_right").performClick();
        assertTrue(AppRun.latestDialogText().contains("全体用户吗？"));
        tapInDialog("确定");
        Activity sentTab = AppRun.follow(3000);
        assertEquals("[]", backend.requests("api_v2/LuckyMoney/ChooseReceivers/P1/true").get(0).body);
        assertTrue(sentTab.getIntent().getBooleanExtra("goSent", false));
    }

    static void dumpAll(View v, String ind) {
        System.out.println(ind + v.getClass().getSimpleName() + " vis=" + v.getVisibility() + " h=" + v.getHeight() + (v instanceof TextView ? " '" + ((TextView) v).getText() + "'" : ""));
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dumpAll(((ViewGroup) v).getChildAt(i), ind + "  ");
    }

    private static void tapReceivedRow(Activity lm, int row) {
        ListView list = AppRun.view(lm, "lv_burse_received_lists");
        list.performItemClick(list.getChildAt(row), row, row);
    }

    @Test
    public void receivedEnvelopesWithTotalsAndShakingOneOpen() {
        Backend backend = start(100);
        backend.seed("api_v2/LuckyMoney/MyGot", "{\"Data\":[" + String.format(ENVELOPE, "L1", 1, 1)
                + "],\"Paging\":{\"CurrentPage\":1,\"PageCount\":1,\"TotalCount\":3}}");
        backend.seed("api_v2/LuckyMoney/MyGotSum", "{\"Status\":true,\"Result\":\"12.5\"}");
        backend.seed("api_v2/LuckyMoney/Snatch/L1", "{\"StatusCode\":\"OK\",\"Data\":{\"SnatchedMoney\":1.5,\"Bonus\":0.2}}");
        Activity lm = myLuckyMoney(backend);
        assertEquals("一共收到3个红包，累计金额为", text(lm, "tv_burse_received_text"));
        assertEquals("12.50元", text(lm, "tv_burse_balance"));
        assertEquals("李四发送的红包", text(lm, "tv_burse_reveived_name"));

        tapReceivedRow(lm, 0);
        Activity open = AppRun.follow(3000);
        shake(open);
        AppRun.waitUntil(() -> AppRun.latestDialogText() != null, 3000);
        assertEquals("POST", backend.requests("api_v2/LuckyMoney/Snatch/L1").get(0).method);
        assertTrue(AppRun.latestDialogText().contains("恭喜，成功摇到1.70元！"));
        // the received list and the wallet below reload after the envelope was opened
        AppRun.waitUntil(() -> backend.requests("api_v2/LuckyMoney/MyGot").size() == 2 && backend.requests(WALLET).size() == 2, 3000);
        tapInDialog("确定");
        Activity opened = AppRun.follow(3000);
        assertEquals("1.50元", text(opened, "tv_rod_money"));
        assertEquals("金额为：0.20元！", text(opened, "tv_rod_exr_money"));
    }

    @Test
    public void grabASharedEnvelopeAndSeeWhoGrabbed() {
        Backend backend = start(100);
        backend.seed("api_v2/LuckyMoney/MyGot", "{\"Data\":[" + String.format(ENVELOPE, "L2", 3, 3)
                + "],\"Paging\":{\"CurrentPage\":1,\"PageCount\":1,\"TotalCount\":1}}");
        backend.seed("api_v2/LuckyMoney/MyGotSum", "{\"Status\":true,\"Result\":\"0\"}");
        backend.seed("api_v2/LuckyMoney/Snatch/L2", "{\"StatusCode\":\"OK\",\"Data\":{\"SnatchedMoney\":8.8,\"Bonus\":1.2}}");
        backend.seed("api_v2/LuckyMoney/Result/L2", "{\"Data\":[{\"PersonName\":\"张三\",\"LuckyMoneyAmount\":8.8,\"BonusAmount\":1.2,"
                + "\"IsLuckest\":true},{\"PersonName\":\"王五\",\"LuckyMoneyAmount\":1}],\"Paging\":{\"CurrentPage\":1,\"PageCount\":1,\"TotalCount\":2}}");
        Activity lm = myLuckyMoney(backend);
        tapReceivedRow(lm, 0);
        Activity grab = AppRun.follow(3000);
        assertEquals("李四分享的红包", text(grab, "tv_burse_grab_detail_tip1"));
        AppRun.view(grab, "btn_burse_grab_detail_known").performClick();
        AppRun.waitUntil(() -> "确定".equals(text(grab, "btn_burse_grab_detail_known")), 3000);
        assertEquals("10.00", text(grab, "tv_burse_grab_money"));
        AppRun.view(grab, "btn_burse_grab_detail_known").performClick();
        Activity who = AppRun.follow(3000);
        AppRun.waitUntil(() -> find(who.getWindow().getDecorView(), "王五") != null, 3000);
        assertEquals("3个红包，已抢2/3个", text(who, "tv_burse_grab_detail_title"));
        assertEquals("10.00元", text(who, "tv_burse_grab_detail_money"));
        assertEquals(View.VISIBLE, find(who.getWindow().getDecorView(), "手气最佳").getVisibility());
    }

    @Test
    public void sentEnvelopesWithTotalsAndOneSentEnvelopeToContinue() {
        Backend backend = start(100);
        backend.seed("api_v2/LuckyMoney/MyGot", "{\"Data\":[],\"Paging\":{\"CurrentPage\":1,\"PageCount\":1,\"TotalCount\":0}}");
        backend.seed("api_v2/LuckyMoney/MyGotSum", "{\"Status\":true,\"Result\":\"0\"}");
        backend.seed("api_v2/LuckyMoney/MySent", "{\"Data\":[{\"PersonLuckyMoneyId\":\"S1\",\"ReceiverAmount\":3,\"AmountType\":1,"
                + "\"TotalCount\":3,\"TotalAmount\":25,\"Status\":1,\"IsExpire\":0}],\"Paging\":{\"CurrentPage\":1,\"PageCount\":1,\"TotalCount\":2}}");
        backend.seed("api_v2/LuckyMoney/MySentSum", "{\"Status\":true,\"Result\":\"25\"}");
        backend.seed("api_v2/LuckyMoney/Result/S1", "{\"Data\":[],\"Paging\":{\"CurrentPage\":1,\"PageCount\":0,\"TotalCount\":0}}");
        Activity lm = myLuckyMoney(backend);
        AppRun.view(lm, "tv_lm_tab_right").performClick();
        AppRun.waitUntil(() -> !backend.requests("api_v2/LuckyMoney/MySentSum").isEmpty(), 3000);
        AppRun.idle(200);
        View sentTab = ((ViewGroup) AppRun.view(lm, "fl_lm_container")).getChildAt(1);
        assertEquals("一共发出2个红包，累计金额为", ((TextView) find(sentTab, "一共发出2个红包，累计金额为")).getText().toString());
        assertTrue(find(sentTab, "25.00元") != null);
        ListView list = (ListView) find(sentTab, null);
        list.performItemClick(list.getChildAt(0), 0, 0);
        Activity mine = AppRun.follow(3000);
        AppRun.idle(300);
        assertEquals("3个红包，已抢0/3个", text(mine, "tv_sentdetails_title"));
        assertEquals("继续分享红包", text(mine, "btn_sent_bottom"));
        AppRun.view(mine, "btn_sent_bottom").performClick();
        Intent next = org.robolectric.Shadows.shadowOf(mine).getNextStartedActivity();
        assertEquals("S1|1|3", next.getStringExtra("PersonLuckyMoneyId") + "|" + next.getIntExtra("AmountType", 0) + "|" + next.getIntExtra("number", 0));
    }

    @Test
    public void leaderboardsListLatestWinnersAndTheRanking() {
        Backend backend = start(100);
        backend.seed("api_v2/LuckyMoney/Wining", "{\"Data\":[{\"PersonName\":\"张三\",\"Gender\":\"男\",\"Province\":\"广东\",\"City\":\"深圳\","
                + "\"LuckyMoneyAmount\":6.6}],\"Paging\":{\"CurrentPage\":1,\"PageCount\":1,\"TotalCount\":1}}");
        backend.seed("api_v2/LuckyMoney/Ranking", "{\"Data\":[{\"PersonName\":\"李四\",\"Gender\":\"女\",\"Province\":\"北京\","
                + "\"LuckyMoneyAmount\":88}],\"Paging\":{\"CurrentPage\":1,\"PageCount\":1,\"TotalCount\":1}}");
        Activity wallet = AppRun.launch(BurseActivity.class, null);
        AppRun.view(wallet, "burse_tv_money_top").performClick();
        Activity top = AppRun.follow(3000);
        AppRun.waitUntil(() -> find(top.getWindow().getDecorView(), "张先生") != null, 3000);
        assertTrue(find(top.getWindow().getDecorView(), "广东深圳") != null && find(top.getWindow().getDecorView(), "6.60元") != null);
        AppRun.view(top, "tv_lm_tab_right").performClick();
        AppRun.waitUntil(() -> find(top.getWindow().getDecorView(), "李女士") != null, 3000);
        assertTrue(find(top.getWindow().getDecorView(), "88.00元") != null);
    }

    // ---- job 4: recharge

    /** A Wi-Fi connection with an address, which the order request sends as Ip. */
    private static void wifi() throws Exception {
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        org.robolectric.Shadows.shadowOf((android.net.ConnectivityManager) app.getSystemService(Activity.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.CONNECTED,
                        android.net.ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED));
        android.net.wifi.WifiInfo info = org.robolectric.shadows.ShadowWifiInfo.newInstance();
        org.robolectric.Shadows.shadowOf(info).setInetAddress(java.net.InetAddress.getByName("192.168.1.5"));
        org.robolectric.Shadows.shadowOf((android.net.wifi.WifiManager) app.getSystemService(Activity.WIFI_SERVICE)).setConnectionInfo(info);
    }

    private static Activity rechargeTo(Backend backend, String preset) throws Exception {
        wifi();
        backend.seed("api_v2/app/DepositOrder/Create", "{\"Result\":{\"DepositOrder\":{\"DepositOrderId\":\"D1\"},\"Pay\":\"alipay-order\"}}");
        Activity wallet = AppRun.launch(BurseActivity.class, null);
        AppRun.view(wallet, "burse_tb_recharge").performClick();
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
        AppRun.waitUntil(() -> !backend.requests("api_v2/app/DepositOrder/Create").isEmpty(), 3000);
        Backend.Request order = backend.requests("api_v2/app/DepositOrder/Create").get(0);
        assertEquals(preset + ".0|1|年费|192.168.1.5", order.param("DepositAmount") + "|" + order.param("DepositType") + "|"
                + order.param("Note") + "|" + order.param("Ip"));
        return type;
    }

    @Test
    public void rechargeRefusesZeroAndAnUnpaidAlipayOrderOpensNoResult() throws Exception {
        Backend backend = start(0);
        rechargeTo(backend, "100");
        assertEquals(null, AppRun.follow(1500));
        assertTrue(backend.requests("QueryOrderStatus/D1").isEmpty());
    }

    @Test
    public void paidAlipayOrderIsConfirmedByTheStatusQueryAndWeChatUnpaidSaysSo() throws Exception {
        Backend backend = start(0);
        backend.seed("api_v2/app/DepositOrder/QueryOrderStatus/D1", "{\"Result\":{\"DepositStatus\":1}}");
        com.alipay.sdk.app.PayTask.resultStatus = "9000";
        try {
            rechargeTo(backend, "30");
            Activity result = AppRun.follow(3000);
            AppRun.waitUntil(() -> "充值成功".equals(text(result, "recharge_result_tv_result")), 3000);
            assertEquals("支付宝", text(result, "recharge_result_tv_type"));
            assertEquals("年费", text(result, "recharge_result_tv_remark"));
        } finally {
            com.alipay.sdk.app.PayTask.resultStatus = "6001";
        }
        // WeChat hands its (unpaid) answer to the app's WXPayEntryActivity
        AppRun.launch(com.fenrevan.finaassistant.wxapi.WXPayEntryActivity.class, new Intent());
        Activity result = AppRun.follow(3000);
        assertEquals("充值失败", text(result, "recharge_result_tv_result"));
        assertEquals("微信", text(result, "recharge_result_tv_type"));
        assertEquals(1, backend.requests("QueryOrderStatus/D1").size());
    }
}

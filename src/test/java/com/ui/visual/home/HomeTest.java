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

/** Home screens (issue 8): each job from the way the app starts its screen, then faults on those paths. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    private static final String API = "api_v2/";

    // ---- job 1: approval progress and a message on it (ApplyAdapter "进度" → ApplySchedule → 留言)
    @Test
    public void job1_followsApprovalProgressAndLeavesAMessage() {
        Backend b = AppRun.backend();
        AppRun.loggedIn("U1", "13800000000", "张三");
        b.seed(API + "CreditApplication/A1/ApproveRecord",
                "[{\"PersonName\":\"李四\",\"ApproveTime\":\"2015-06-16T15:09:11.697\",\"Note\":\"ok\",\"ApproveRecordType\":3}]");
        Activity s = AppRun.launch(ApplyScheduleActivity.class, new Intent().putExtra("ApproveStatus", 7).putExtra("CreditApplicationId", "A1"));
        ListView lv = AppRun.view(s, "schedule_lv_detail");
        waitFor(() -> lv.getAdapter().getCount() == 2);
        View row = row(lv, 1);
        assertEquals("2015-06-16 15:09", text(row, "schedule_tv_date"));
        assertEquals(Color.parseColor("#ff9101"), ((TextView) find(row, "schedule_tv_title")).getCurrentTextColor());
        for (int i = 1; i <= 5; i++) assertTrue("step " + i, background(s, "schedule_tv_piece" + i, "shape_bg_blue_corner"));

        AppRun.view(s, "toolbar_tv_right").performClick();
        Activity m = AppRun.follow(3000);
        b.seed(API + "CreditApplication/A1/do/CreateComment", "{\"Status\":true,\"Message\":\"\"}");
        TextView ok = AppRun.view(m, "tv_btn");
        assertFalse(ok.isEnabled());
        ((EditText) AppRun.view(m, "add_content")).setText("请尽快");
        assertTrue(ok.isEnabled());
        ok.performClick();
        waitFor(m::isFinishing);
        assertEquals("保存成功", AppRun.latestToast());
        Backend.Request sent = b.requests("A1/do/CreateComment").get(0);
        assertEquals("POST", sent.method);
        assertEquals("请尽快", sent.param("Note"));
        assertEquals("A1", sent.param("CreditApplicationId"));
        AppRun.follow(300); // hands RESULT_OK back: the progress is fetched again
        waitFor(() -> b.requests("A1/ApproveRecord").size() == 2);
    }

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
        b.seed(API + "CreditApplication/A1/do/CreateComment", "{\"Status\":false,\"Message\":\"申请已关闭\"}");
        Activity m = AppRun.launch(com.ui.visual.home.activity.LeaveAMessageActivity.class, new Intent().putExtra("creditapplicationid", "A1"));
        ((EditText) AppRun.view(m, "add_content")).setText("请尽快");
        AppRun.view(m, "tv_btn").performClick();
        waitFor(() -> dialogText().contains("申请已关闭"));
        assertFalse(m.isFinishing());
    }

    // ---- job 2: an adviser's client-transfer request (started with the pending list, as the main page holds it)
    private static IsHaveClentTransferBean.IsHaveClentTransferInfo transfer(int creditCount, String apps) {
        return new Gson().fromJson("{\"Result\":{\"CreditCount\":" + creditCount + ",\"Applications\":[" + apps + "]}}",
                IsHaveClentTransferBean.class).Result;
    }

    @Test
    public void job2_acceptsAnAdvisersClientTransfer() {
        Backend b = AppRun.backend();
        b.seed(API + "app/Customer/TransferApplication/Agree", "{\"Status\":true}");
        Activity a = AppRun.launch(ClientTransferApplyActivity.class, new Intent().putExtra("ActivityTransmitKey.BEAN",
                transfer(2, "{\"ApplicationId\":\"T1\",\"AgentCompanyName\":\"A\",\"AgentPersonName\":\"B\"}")));
        View row = row(AppRun.view(a, "list"), 0);
        assertEquals("A公司的B申请成为您的融资顾问，您是否同意？", text(row, "client_tv_msg"));
        find(row, "client_tv_agree").performClick();
        assertTrue(dialogText().contains("您现在有2个借款申请将自动作废是否继续?"));
        clickInDialog("确定");
        waitFor(a::isFinishing);
        assertEquals("[{\"ApplicationId\":\"T1\",\"IsAgree\":\"true\"}]", b.requests("TransferApplication/Agree").get(0).body);
    }

    @Test
    public void refusingOneRefetchesTheRestAndBackIsIgnored() {
        Backend b = AppRun.backend();
        b.seed(API + "app/Customer/TransferApplication/Agree", "{\"Status\":true}");
        b.seed(API + "app/Customer/TransferApplication/My", "{\"Status\":true,\"Result\":{\"CreditCount\":0,\"Applications\":[]}}");
        Activity a = AppRun.launch(ClientTransferApplyActivity.class, new Intent().putExtra("ActivityTransmitKey.BEAN",
                transfer(0, "{\"ApplicationId\":\"T1\"},{\"ApplicationId\":\"T2\"}")));
        a.onBackPressed();
        assertFalse(a.isFinishing());
        find(row(AppRun.view(a, "list"), 1), "client_tv_refuse").performClick();
        waitFor(a::isFinishing); // nothing left to decide
        assertEquals("[{\"ApplicationId\":\"T2\",\"IsAgree\":\"false\"}]", b.requests("TransferApplication/Agree").get(0).body);
        assertEquals(1, b.requests("TransferApplication/My").size());
    }

    // ---- helpers
    private static void waitFor(BooleanSupplier condition) {
        assertTrue(AppRun.waitUntil(condition, 5000));
    }

    private static View find(View root, String idName) {
        View v = root.findViewById(root.getResources().getIdentifier(idName, "id", RuntimeEnvironment.getApplication().getPackageName()));
        assertNotNull(idName, v);
        return v;
    }

    private static String text(View root, String idName) {
        return ((TextView) find(root, idName)).getText().toString();
    }

    private static String text(Activity a, String idName) {
        return text(a.getWindow().getDecorView(), idName);
    }

    /** Row at the given position (headers included), as the list's adapter draws it. */
    private static View row(ListView lv, int position) {
        return lv.getAdapter().getView(position, null, lv);
    }

    private static boolean background(Activity a, String idName, String drawable) {
        View v = find(a.getWindow().getDecorView(), idName);
        int res = a.getResources().getIdentifier(drawable, "drawable", a.getPackageName());
        return v.getBackground() != null && v.getBackground().getConstantState() == a.getDrawable(res).getConstantState();
    }

    private static String dialogText() {
        String t = AppRun.latestDialogText();
        return t == null ? "" : t;
    }

    private static void clickInDialog(String label) {
        Dialog d = ShadowDialog.getLatestDialog();
        View v = withText(d.getWindow().getDecorView(), label);
        assertNotNull(label, v);
        v.performClick();
        AppRun.idle(100);
    }

    private static View withText(View v, String label) {
        if (v instanceof TextView && label.contentEquals(((TextView) v).getText()) && v.isShown()) return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = withText(((ViewGroup) v).getChildAt(i), label);
                if (found != null) return found;
            }
        return null;
    }

    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}

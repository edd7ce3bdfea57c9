/*
 * Drives the messaging screens end to end under Robolectric. Each test seeds canned replies into a
 * shared ChatServer and the HTTP Backend. It then starts TaskService by hand and hands its binder
 * to the shadow application, so MsgCentreActivity and the chat screens bind to it. Finally it acts
 * on views and polls with AppRun.waitUntil until the asynchronous chat traffic shows on screen.
 * setUp resets the server, points the app's gate host and port at it and clears the
 * LocalBroadcastManager singleton. tearDown destroys the service, and openCentre must run first
 * because it creates the service controller.
 */
package com.fenrevan.jinduoduo100;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrevan.finaassistant.ConstantValues;
import com.fenrevan.finaassistant.common.servers.TaskService;
import com.fenrevan.finaassistant.ui.message.GroupDetailActivity;
import com.fenrevan.finaassistant.ui.message.MsgCentreActivity;
import com.fenrevan.finaassistant.ui.message.UserInfoActivity;
import com.fenrevan.finaassistant.utils.Preferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import backend.Backend;
import backend.ChatServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Message centre, group chat, group details and member info over TaskService and the chat server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

    /**
     * Static so a single ChatServer outlives the per-test instances JUnit creates; it is built
     * lazily once and reset before every test rather than rebuilt.
     */
    private static ChatServer chat;
    private Backend backend;
    private ServiceController<TaskService> task;

    @Before
    public void setUp() throws Exception {
        backend = AppRun.backend();
        // Only the first test finds chat null and builds it. reset runs every time so that request
        // lists read later, such as the two gate requests in the reconnect test, are counted from
        // this test.
        if (chat == null) chat = new ChatServer();
        chat.reset();
        // These static fields hold the address TaskService connects to, so they must be set before
        // openCentre creates the service.
        ConstantValues.CHAT_GATE_HOST = chat.host();
        ConstantValues.CHAT_GATE_PORT = chat.port();
        // LocalBroadcastManager keeps a process-wide instance in mInstance. Nulling it through
        // reflection drops receivers registered by earlier tests' activities and service, so this
        // test's broadcasts reach only its own screens.
        java.lang.reflect.Field lbm = LocalBroadcastManager.class.getDeclaredField("mInstance");
        lbm.setAccessible(true);
        lbm.set(null, null);
        AppRun.loggedIn("U1", "13800000000", "张三");
        // init replies with session S1, which the first test later finds saved in preferences.
        // getGroups returns two groups, and only g1 carries an unread count (2) and a last
        // message. getMsg defaults to an empty history that single tests override.
        chat.seed("connector.entryHandler.init", "{\"code\":200,\"sessionId\":\"S1\",\"clientCacheExprired\":0,\"userInfo\":{\"userId\":\"U1\",\"personName\":\"张三\"}}");
        chat.seed("chat.chatHandler.getGroups", "{\"code\":200,\"groups\":[{\"groupId\":\"g1\",\"groupName\":\"房抵贷申请\",\"groupType\":1,"
                + "\"companyName\":\"甲银行\",\"approveStatus\":1,\"createTime\":\"2017-08-01T08:00:00\",\"unReadMsgCount\":\"2\","
                + "\"lastedMsg\":{\"msgId\":\"m1\",\"time\":\"2017-08-02T08:00:00\",\"content\":\"请补充材料\"}},{\"groupId\":\"g2\","
                + "\"groupName\":\"信用贷申请\",\"groupType\":1,\"companyName\":\"乙银行\",\"approveStatus\":2,\"createTime\":\"2017-08-01T07:00:00\"}]}");
        chat.seed("chat.chatHandler.getMsg", "{\"code\":200,\"msgs\":[]}");
    }

    @After
    public void tearDown() {
        // task stays null until openCentre runs, so a test that fails before that skips the
        // destroy.
        if (task != null) task.destroy();
    }

    /** The centre over a connected TaskService: the system's side of MainPageActivity's startService and of the screens' bindService. */
    private Activity openCentre() {
        Application app = RuntimeEnvironment.getApplication();
        // startCommand(0, 1) delivers the start intent as the system would after startService,
        // with start id 1; the reconnect test later sends ids 2 and 3 through the same controller.
        task = Robolectric.buildService(TaskService.class, new Intent(app, TaskService.class)).create().startCommand(0, 1);
        // Robolectric does not bind services itself; registering the service's own binder for the
        // TaskService component makes every bindService from the screens receive it.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, TaskService.class), task.get().onBind(null));
        // Waits for the service's isConntection flag so the centre opens against a live connection
        // and its group request is answered.
        assertTrue(AppRun.waitUntil(() -> task.get().isConntection, 5000));
        Activity centre = AppRun.launch(MsgCentreActivity.class, null);
        ListView list = AppRun.view(centre, "lv_msg_lists");
        // The centre shows three rows for the two seeded groups; the tests rely only on rows 0 and
        // 1 being g1 and g2 in the order the server sent them.
        assertTrue(AppRun.waitUntil(() -> list.getAdapter().getCount() == 3, 5000));
        return centre;
    }

    private Activity openChat(int group) {
        // Clicking row n opens that group's chat; follow(3000) returns the activity the click
        // started.
        row(AppRun.view(openCentre(), "lv_msg_lists"), group).performClick();
        return AppRun.follow(3000);
    }

    /** A row as the list's adapter binds it (rows below the screen included). */
    private static View row(AbsListView list, int row) {
        // A null convertView makes the adapter inflate and bind a fresh row, so rows outside the
        // visible area can be read and clicked without scrolling.
        return list.getAdapter().getView(row, null, list);
    }

    private static View cell(AbsListView list, int row, String id) {
        // Looks the id up by name in the app's resources at run time; the row is re-bound on each
        // call, so polling sees current data.
        return row(list, row).findViewById(list.getResources().getIdentifier(id, "id", list.getContext().getPackageName()));
    }

    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    /**
     * Sending is asynchronous, so callers poll the list afterwards instead of asserting right
     * after the click.
     */
    private void send(Activity room, String text) {
        ((EditText) AppRun.view(room, "et_chat_content")).setText(text);
        AppRun.view(room, "btn_send").performClick();
    }

    @Test
    public void centreConnectsListsGroupsWithUnreadAndPinsOne() {
        Activity centre = openCentre();
        // The first gate request carries the user id logged in by setUp.
        assertEquals("U1", chat.requests(ChatServer.GATE).get(0).body.optString("uid"));
        assertEquals("S1", Preferences.getString(centre, "MsgCentre", "sessionId", ""));
        ListView list = AppRun.view(centre, "lv_msg_lists");
        assertEquals("房抵贷申请", text(cell(list, 0, "tv_msg_title")));
        assertEquals("请补充材料", text(cell(list, 0, "tv_msg_content")));
        // Only g1 has unread messages, so only its row shows the dot and the centre-wide
        // new-message marker is on.
        assertEquals(View.VISIBLE, cell(list, 0, "view_have_new_msg").getVisibility());
        assertEquals(View.GONE, cell(list, 1, "view_have_new_msg").getVisibility());
        assertEquals(View.VISIBLE, AppRun.view(centre, "view_new_message").getVisibility());
        assertEquals(View.GONE, AppRun.view(centre, "tv_msg_connect_fail").getVisibility());

        // long-press the second group, pick 置顶: the server confirms with an onTop push
        chat.seed("chat.chatHandler.top", "{\"code\":200}");
        // The long press opens a single-choice dialog; item 0 is 置顶, which sends
        // chat.chatHandler.top for g2.
        row(list, 1).performLongClick();
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_single_dialog_body)).performItemClick(null, 0, 0);
        assertTrue(AppRun.waitUntil(() -> chat.requests("chat.chatHandler.top").size() == 1, 3000));
        assertEquals("g2", chat.requests("chat.chatHandler.top").get(0).body.optString("groupId"));
        // The list is reordered on the server's onTop push, so the test pushes it and waits for g2
        // to move to row 0 with its pinned label visible.
        chat.push("onTop", "{\"groupId\":\"g2\"}");
        assertTrue(AppRun.waitUntil(() -> "信用贷申请".equals(text(cell(list, 0, "tv_msg_title"))), 3000));
        assertEquals(View.VISIBLE, cell(list, 0, "tv_msg_top").getVisibility());
    }

    @Test
    public void chatShowsHistorySendsAndReceivesPushedMessages() {
        // One history message from E1; the sender's display name comes from the backend's
        // getViewUserPersons, so the poll waits for both the row and the name.
        chat.seed("chat.chatHandler.getMsg", "{\"code\":200,\"msgs\":[{\"type\":1,\"_id\":\"m1\",\"from\":\"E1\",\"clientMsgId\":\"c1\","
                + "\"content\":\"请补充材料\",\"time\":\"2017-08-02T08:00:00\",\"toGroupId\":\"g1\"}]}");
        chat.seed("chat.chatHandler.send", "{\"code\":200,\"msgId\":\"m9\"}");
        backend.seed("api_v2/User/getViewUserPersons", "[{\"UserId\":\"E1\",\"MsgGroupMemberName\":\"李经理\",\"EmployeeRole\":1}]");
        Activity room = openChat(0);
        assertEquals("甲银行", text(AppRun.view(room, "tv_chat_company")));
        ListView list = AppRun.view(room, "lv_chat_list");
        assertTrue(AppRun.waitUntil(() -> list.getAdapter().getCount() == 1 && "李经理".equals(text(cell(list, 0, "tv_come_name"))), 5000));
        assertEquals("请补充材料", text(cell(list, 0, "tv_come_comtent")));
        // Opening g1, which had two unread, reports the last history id m1 as read.
        assertEquals("the unread group is reported read", "m1", chat.requests("chat.chatHandler.read").get(0).body.optString("lastedReadMsgId"));

        send(room, "收到，马上补");
        // The sent message is appended as row 1 with a spinner that hides once the send reply
        // (msgId m9) arrives.
        assertTrue(AppRun.waitUntil(() -> list.getAdapter().getCount() == 2 && cell(list, 1, "pb_send_load").getVisibility() == View.GONE, 5000));
        assertEquals("收到，马上补", text(cell(list, 1, "tv_send_comtent")));
        assertEquals("g1", chat.requests("chat.chatHandler.send").get(0).body.optString("toGroupId"));
        assertEquals("收到，马上补", chat.requests("chat.chatHandler.send").get(0).body.optString("content"));

        // An onChat push for the open group is appended as row 2 and causes a second read report
        // naming m10.
        chat.push("onChat", "{\"type\":1,\"_id\":\"m10\",\"from\":\"E1\",\"clientMsgId\":\"c10\",\"content\":\"好的\",\"time\":\"2017-08-02T09:00:00\",\"toGroupId\":\"g1\"}");
        assertTrue(AppRun.waitUntil(() -> list.getAdapter().getCount() == 3 && chat.requests("chat.chatHandler.read").size() == 2, 5000));
        assertEquals("好的", text(cell(list, 2, "tv_come_comtent")));
        assertEquals("m10", chat.requests("chat.chatHandler.read").get(1).body.optString("lastedReadMsgId"));
    }

    @Test
    public void groupDetailsHideStaffRolesMuteAndOpenAMember() {
        // Two members with roles 101 and 103; the grid ends with one entry, the role-101 member,
        // so the role-103 member is filtered out.
        backend.seed("api_v2/MsgGroupMemberInfo/g1/getMembers", "[{\"UserId\":\"E1\",\"MsgGroupMemberName\":\"李经理\",\"MsgGroupId\":\"g1\",\"UserRole\":101},"
                + "{\"UserId\":\"A1\",\"MsgGroupMemberName\":\"后台\",\"MsgGroupId\":\"g1\",\"UserRole\":103}]");
        backend.seed("api_v2/User/getViewUserPersons", "[{\"UserId\":\"E1\",\"MsgGroupMemberName\":\"李经理\",\"PhoneNo\":\"13900000000\"}]");
        chat.seed("chat.chatHandler.Disturbed", "{\"code\":200}");
        // The header icon of the g1 chat opens its group detail screen.
        AppRun.view(openChat(0), "iv_chat_header").performClick();
        Activity detail = AppRun.follow(3000);
        assertTrue(detail instanceof GroupDetailActivity);
        assertEquals("房抵贷申请", text(AppRun.view(detail, "group_chat_tv_name")));
        android.widget.GridView members = AppRun.view(detail, "group_chat_gv_members");
        assertTrue(AppRun.waitUntil(() -> members.getAdapter().getCount() == 1, 3000));
        assertEquals("李经理", text(cell(members, 0, "group_members_iv_name")));

        ImageView mute = AppRun.view(detail, "group_chat_iv_disturb");
        // Toggling do-not-disturb sends Disturbed with isDisturbed true, stores the flag in the
        // MsgCentre preferences and switches the icon to ic_psw_open.
        mute.performClick();
        assertTrue(AppRun.waitUntil(() -> Preferences.getBoolean(detail, "MsgCentre", "isDisturbed", false), 3000));
        assertTrue(chat.requests("chat.chatHandler.Disturbed").get(0).body.optBoolean("isDisturbed"));
        assertEquals(R.drawable.ic_psw_open, shadowOf(mute.getDrawable()).getCreatedFromResId());

        // Tapping a member opens UserInfoActivity, which fills the phone from the
        // getViewUserPersons reply.
        row(members, 0).performClick();
        Activity member = AppRun.follow(3000);
        assertTrue(member instanceof UserInfoActivity);
        assertTrue(AppRun.waitUntil(() -> "13900000000".equals(text(AppRun.view(member, "tv_userphone"))), 3000));
        assertEquals("李经理", text(AppRun.view(member, "tv_username")));
        assertEquals(View.VISIBLE, AppRun.view(member, "tv_bottom").getVisibility());
    }

    @Test
    public void aDroppedConnectionShowsTheErrorAndReconnectsThroughTheGate() {
        Activity centre = openCentre();
        View error = AppRun.view(centre, "tv_msg_connect_fail");
        // dropAll closes the server side of the connection. The error banner shows, then the
        // service reconnects by itself through the gate and init, making two of each request.
        chat.dropAll();
        assertTrue(AppRun.waitUntil(() -> error.getVisibility() == View.VISIBLE, 3000));
        assertTrue(AppRun.waitUntil(() -> error.getVisibility() == View.GONE, 5000));
        assertEquals(2, chat.requests(ChatServer.GATE).size());
        assertEquals(2, chat.requests("connector.entryHandler.init").size());

        // the centre's disconnect and connect buttons start the service with their actions
        Application app = RuntimeEnvironment.getApplication();
        // Clears the recorded startService intents so getNextStartedService returns the one the
        // button issued.
        shadowOf(app).clearStartedServices();
        AppRun.view(centre, "disConnServer").performClick();
        // The button only calls startService; the test forwards that intent to the running service
        // as command 2, which disconnects and brings the banner back.
        task.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);
        assertTrue(AppRun.waitUntil(() -> error.getVisibility() == View.VISIBLE, 3000));
        AppRun.view(centre, "connServer").performClick();
        // Command 3 reconnects, adding a third gate request.
        task.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 3);
        assertTrue(AppRun.waitUntil(() -> error.getVisibility() == View.GONE, 5000));
        assertEquals(3, chat.requests(ChatServer.GATE).size());
    }

    @Test
    public void aRefusedSendOffersTheResendIcon() {
        // A code 500 reply to send makes the message fail.
        chat.seed("chat.chatHandler.send", "{\"code\":500}");
        Activity room = openChat(1);
        send(room, "在吗");
        ListView list = AppRun.view(room, "lv_chat_list");
        // g2 has an empty history, so the sent message is row 0; it must end with the spinner
        // hidden and the resend icon shown.
        assertTrue(AppRun.waitUntil(() -> list.getAdapter().getCount() == 1 && cell(list, 0, "iv_chat_fail").getVisibility() == View.VISIBLE, 5000));
        assertEquals(View.GONE, cell(list, 0, "pb_send_load").getVisibility());
    }
}

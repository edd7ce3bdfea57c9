/*
 * Exercises the online materials hub and its three sources under Robolectric: the device address
 * book, the call records and the credit report. Device data comes from in-memory content providers
 * registered for the contacts and call-log authorities. Server replies are seeded per path in the
 * Backend, whose recorded requests are then checked for method, query and body. Each test launches
 * OnlineMaterialsActivity or a list screen directly, taps through with AppRun.follow and polls
 * with waitUntil where a screen loads asynchronously. setUp logs a user in and grants the
 * permissions the screens need before they query the providers.
 */
package com.fenrevan.jinduoduo100;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrevan.finaassistant.ui.contact.ContactDetailActivity;
import com.fenrevan.finaassistant.ui.contact.OnlineMaterialListActivity;
import com.fenrevan.finaassistant.ui.contact.OnlineMaterialsActivity;
import com.fenrevan.finaassistant.ui.contact.OperatorLoginActivity;
import com.fenrevan.finaassistant.ui.contact.SimpleCentralBankCreditInvestigationReportActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 材料在线获取: the address book, the operator call records and the central-bank credit report. */
@RunWith(RobolectricTestRunner.class)
public class OnlineMaterialsTest {

    private Backend backend;

    @Before
    public void setUp() {
        backend = AppRun.backend();
        AppRun.loggedIn("U1", "13800000000", "张三");
        // Granted up front so the screens find both permissions held and query the providers
        // without a prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.READ_CALL_LOG);
    }

    /** The device's contacts or call log: a provider answering each query with the rows. */
    private static void device(String authority, final MatrixCursor rows) {
        // Binds the provider to the authority in Robolectric's content resolver. query ignores the
        // URI, projection, selection and sort order and returns the same cursor, so every query
        // under that authority sees the same rows. The write operations do nothing.
        ShadowContentResolver.registerProviderInternal(authority, new ContentProvider() {
            public boolean onCreate() { return true; }
            public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return rows; }
            public String getType(Uri uri) { return null; }
            public Uri insert(Uri uri, ContentValues v) { return null; }
            public int delete(Uri uri, String s, String[] a) { return 0; }
            public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
        });
    }

    /** Started the way CreditRecordActivity starts it (no credit application). */
    private static Activity materials() {
        // An empty CreditApplicationId with customer id U1 opens the hub for a customer; the
        // tests' backend paths such as CreditApplicationExt/U1 are keyed on that id.
        return AppRun.launch(OnlineMaterialsActivity.class, new Intent().putExtra("CreditApplicationId", "").putExtra("CustomerPersonInfoId", "U1"));
    }

    private static String text(Activity a, String id) {
        return ((TextView) AppRun.view(a, id)).getText().toString();
    }

    private static View row(ListView list, int row) {
        // A null convertView makes the adapter inflate and bind a fresh row, so rows can be read
        // and clicked without being on screen.
        return list.getAdapter().getView(row, null, list);
    }

    private static String rowText(ListView list, int row, int id) {
        return ((TextView) row(list, row).findViewById(id)).getText().toString();
    }

    /**
     * Clicks the view and returns the activity it started, waiting up to three seconds.
     */
    private static Activity tap(Activity a, String id) {
        AppRun.view(a, id).performClick();
        return AppRun.follow(3000);
    }

    @Test
    public void addressBookIsUploadedAndSeenAgainInTheFetchRecords() {
        // Two data rows share contact_id 1, one phone and one organization, and merge into one
        // contact; the list shows one row and the upload carries both the name and the company.
        MatrixCursor contacts = new MatrixCursor(new String[]{"contact_id", "display_name", "mimetype", "data1"});
        contacts.addRow(new Object[]{1L, "王五", ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE, "13700000000"});
        contacts.addRow(new Object[]{1L, "王五", ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE, "丙公司"});
        device(ContactsContract.AUTHORITY, contacts);
        // CreditPhoneBookInfo accepts the upload; LastCreditPhoneBookSyncLog gives the time shown
        // afterwards; the Customer sync log and GetCreditPhoneBookInfoes back the records screen.
        backend.seed("api_v2/CreditApplicationExt/U1/CreditPhoneBookInfo", "{\"Status\":true,\"Result\":\"成功\"}");
        backend.seed("api_v2/CreditApplicationExt/U1/LastCreditPhoneBookSyncLog", "{\"Status\":true,\"Result\":{\"PhoneBookSyncLogId\":\"L1\",\"CreateTime\":\"2017-08-11T14:14:10\"}}");
        backend.seed("api_v2/CreditPhoneBookSyncLog/Customer", "{\"Paging\":{\"CurrentPage\":1,\"PageCount\":1,\"TotalCount\":1},"
                + "\"Data\":[{\"PhoneBookSyncLogId\":\"L1\",\"CreateTime\":\"2017-08-11T14:14:10\"}]}");
        backend.seed("api_v2/CreditPhoneBookInfo/GetCreditPhoneBookInfoes", "{\"Data\":[{\"UserName\":\"王五\",\"PhoneNum1\":\"13700000000\"}]}");

        Activity hub = materials();
        assertEquals(View.GONE, AppRun.view(hub, "online_materials_iv_point1").getVisibility());
        Activity book = tap(hub, "online_material_rl_local_contact");
        assertEquals("本机通讯录", text(book, "top_title"));
        ListView list = AppRun.view(book, "address_book_lv");
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("王五", rowText(list, 0, android.R.id.text1));

        AppRun.view(book, "address_book_btn_upload").performClick();
        // The outcome is reported by toast, so the test polls the latest toast text.
        assertTrue(AppRun.waitUntil(() -> "上传成功".equals(AppRun.latestToast()), 3000));
        Backend.Request upload = backend.requests("api_v2/CreditApplicationExt/U1/CreditPhoneBookInfo").get(0);
        // Method and query are joined into one string so a single assertion checks both the POST
        // and isCustomer=true.
        assertEquals("POST isCustomer=true", upload.method + " " + upload.query);
        assertTrue(upload.body, upload.body.contains("\"UserName\":\"王五\"") && upload.body.contains("\"CompanyName\":\"丙公司\""));
        // After the upload the screen reloads the last sync log and shows its CreateTime cut to
        // the date.
        assertTrue(AppRun.waitUntil(() -> "获取时间：2017-08-11".equals(text(book, "address_book_tv_time")), 3000));

        // Clicking a row opens ContactDetailActivity for that contact.
        list.performItemClick(row(list, 0), 0, 0);
        Activity detail = AppRun.follow(3000);
        assertTrue(detail instanceof ContactDetailActivity);
        assertEquals("王五", text(detail, "contact_detail_tv_name"));

        // 获取记录: the uploaded book is read back from the server
        Activity records = tap(book, "tv_top_right");
        ListView recordList = AppRun.view(records, "contact_record_lv");
        // The adapter is set only once the sync-log reply arrives, so the null check keeps the
        // poll from failing early.
        assertTrue(AppRun.waitUntil(() -> recordList.getAdapter() != null && recordList.getAdapter().getCount() >= 1, 3000));
        View record = row(recordList, 0);
        assertEquals("通讯录1", ((TextView) record.findViewById(R.id.contact_record_tv_name)).getText().toString());
        record.findViewById(R.id.contact_record_rl_item).performClick();
        Activity uploaded = AppRun.follow(3000);
        assertEquals("通讯录1", text(uploaded, "top_title"));
        ListView uploadedList = AppRun.view(uploaded, "address_book_lv");
        assertTrue(AppRun.waitUntil(() -> uploadedList.getAdapter().getCount() == 1, 3000));
        assertEquals("SynLogId=L1", backend.requests("api_v2/CreditPhoneBookInfo/GetCreditPhoneBookInfoes").get(0).query);
    }

    @Test
    public void operatorCallRecordsLogInAndListTheCalls() {
        Activity hub = materials();
        Activity login = tap(hub, "online_material_rl_server_contact");
        assertTrue(login instanceof OperatorLoginActivity);
        // The login button stays disabled until both the SMS code and the image code are filled
        // in.
        assertFalse(AppRun.view(login, "operator_login_tv_login").isEnabled());
        ((EditText) AppRun.view(login, "operator_login_tv_input_code")).setText("123456");
        ((EditText) AppRun.view(login, "operator_login_tv_image_code")).setText("ab12");
        assertTrue(AppRun.view(login, "operator_login_tv_login").isEnabled());

        // One outgoing 30-second call. The list screen is then launched directly with type 2,
        // without completing the operator login.
        MatrixCursor calls = new MatrixCursor(new String[]{CallLog.Calls.CACHED_NAME, CallLog.Calls.NUMBER, CallLog.Calls.TYPE,
                CallLog.Calls.DATE, CallLog.Calls.DURATION, CallLog.Calls.GEOCODED_LOCATION});
        calls.addRow(new Object[]{"李四", "13600000000", CallLog.Calls.OUTGOING_TYPE, 1502432050000L, 30L, "杭州"});
        device(CallLog.AUTHORITY, calls);
        Activity list = AppRun.launch(OnlineMaterialListActivity.class, new Intent().putExtra("type", 2).putExtra("CustomerPersonInfoId", "U1"));
        assertEquals("从运营商获取通话记录", text(list, "top_title"));
        // The call list is found as the first child of material_list_fl, by position rather than
        // by id.
        ListView calllog = (ListView) ((android.view.ViewGroup) AppRun.view(list, "material_list_fl")).getChildAt(0);
        assertEquals("李四", rowText(calllog, 0, android.R.id.text1));
        calllog.performItemClick(row(calllog, 0), 0, 0);
        Activity detail = AppRun.follow(3000);
        assertEquals("李四", text(detail, "top_title"));
        ListView rows = AppRun.view(detail, "contact_detail_lv");
        // In the call detail, row 0 holds the direction and row 2 the duration in seconds.
        assertEquals("呼出", rowText(rows, 0, R.id.material_detail_tv_content));
        assertEquals("30秒", rowText(rows, 2, R.id.material_detail_tv_content));
    }

    @Test
    public void creditReportShowsThePdfAndItsExpiry() {
        // CreateTime is 60 hours before now (60L*60*60*1000 ms) in local time, so the hint the
        // screen computes ends with seven days to expiry on any day the test runs.
        SimpleDateFormat created = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
        String createTime = created.format(new Date(new Date().getTime() - 60L * 60 * 60 * 1000));
        backend.seed("api_v2/CustomerCreditReport/GetCreditReportInfo", "{\"Result\":{\"IsVaild\":true,\"PdfUrl\":\"report/r1.pdf\",\"CreateTime\":\"" + createTime + "\"}}");
        // The PDF path is served as raw bytes with status 200; the test then waits for the loading
        // view to hide.
        backend.seed("report/r1.pdf", 200, "%PDF-1.4 1 0 obj << /Type /Page >> endobj".getBytes(StandardCharsets.ISO_8859_1));
        Activity hub = materials();
        Activity report = tap(hub, "online_material_rl_credit_report");
        assertTrue(report instanceof SimpleCentralBankCreditInvestigationReportActivity);
        // Opened for a customer, the report is looked up by CustomerPersonInfoId.
        assertEquals("CustomerPersonInfoId=U1", backend.requests("api_v2/CustomerCreditReport/GetCreditReportInfo").get(0).query);
        assertTrue(AppRun.waitUntil(() -> AppRun.view(report, "loading").getVisibility() == View.GONE, 3000));
        assertTrue(text(report, "tv_hint"), text(report, "tv_hint").endsWith(",7天后过期"));
        assertEquals(View.VISIBLE, AppRun.view(report, "tv_top_right").getVisibility());
        // 获取记录: the first page's last row on screen asks for the second page
        backend.seed("api_v2/CustomerCreditReport/Records", "{\"Data\":[{}],\"Paging\":{\"CurrentPage\":1,\"PageCount\":2,\"TotalCount\":2}}");
        tap(report, "tv_top_right");
        assertTrue(AppRun.waitUntil(() -> backend.requests("CustomerCreditReport/Records").size() > 1, 3000));
        // The second records request asks for page 2 in Paging.CurrentPage.
        assertEquals("2", backend.requests("CustomerCreditReport/Records").get(1).param("Paging.CurrentPage"));
    }

    @Test
    public void aValidReportWithoutItsCreationTimeStillShowsThePdf() {
        // An empty CreateTime must not stop the report from loading; only the loading view hiding
        // is checked.
        backend.seed("api_v2/CustomerCreditReport/GetCreditReportInfo", "{\"Result\":{\"IsVaild\":true,\"PdfUrl\":\"report/r1.pdf\",\"CreateTime\":\"\"}}");
        backend.seed("report/r1.pdf", 200, "%PDF-1.4 1 0 obj << /Type /Page >> endobj".getBytes(StandardCharsets.ISO_8859_1));
        Activity report = tap(materials(), "online_material_rl_credit_report");
        assertTrue(report instanceof SimpleCentralBankCreditInvestigationReportActivity);
        assertTrue(AppRun.waitUntil(() -> AppRun.view(report, "loading").getVisibility() == View.GONE, 3000));
    }

    @Test
    public void anApplicationsMaterialListDecidesTheRowsAndNoReportStartsTheCreditSdk() {
        // The application's attachment types list only the credit report, so the hub hides the
        // address book entry and shows the report entry. With IsMust false, its point3 marker
        // stays hidden.
        backend.seed("api_v2/CreditApplicationAttachment/A1/Types", "[{\"DisplayName\":\"App获取简版央行征信报告\",\"IsMust\":false}]");
        // A null Result means no report exists, so tapping the entry starts the credit SDK
        // activity with service 2 instead of the report screen.
        backend.seed("api_v2/CustomerCreditReport/GetCreditReportInfo", "{\"Result\":null}");
        // Opened for application A1 rather than a customer, so the report lookup is keyed by
        // CreditApplicationId.
        Activity hub = AppRun.launch(OnlineMaterialsActivity.class, new Intent().putExtra("CreditApplicationId", "A1").putExtra("ApproveStatus", 1));
        assertTrue(AppRun.waitUntil(() -> AppRun.view(hub, "online_material_rl_local_contact").getVisibility() == View.GONE, 3000));
        assertEquals(View.VISIBLE, AppRun.view(hub, "online_material_rl_credit_report").getVisibility());
        assertEquals(View.GONE, AppRun.view(hub, "online_materials_iv_point3").getVisibility());

        Intent sdk = tap(hub, "online_material_rl_credit_report").getIntent();
        assertEquals("org.suanhua.grpc.SHGRPCActivity", sdk.getComponent().getClassName());
        assertEquals(2, sdk.getIntExtra("service", 0));
        assertEquals("CreditApplicationId=A1", backend.requests("api_v2/CustomerCreditReport/GetCreditReportInfo").get(0).query);
    }
}

package com.ui.visual.apply;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrevan.finaassistant.activity.CreditApplyProgressActivity;
import com.fenrevan.finaassistant.activity.CreditResultActivity;
import com.fenrevan.jinduoduo100.AppRun;
import com.fenrevan.jinduoduo100.R;
import com.ui.visual.apply.activity.ApplyDetailActivity;
import com.ui.visual.apply.activity.ApplyTemplateDownloadActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.Backend;

import static com.ui.visual.apply.ApplyUi.clickInDialog;
import static com.ui.visual.apply.ApplyUi.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 4: one application (detail, submit, void, consultant, progress, result, templates) and the local provider. */
@RunWith(RobolectricTestRunner.class)
public class ProductsApplyApplicationTest {

    private static final String DETAIL = "api_v2/app/CreditApplication/A1";
    private static final String A1 = "{\"Status\":true,\"Result\":{\"CreditApplicationId\":\"A1\",\"FundProductId\":\"P1\",\"FundProductName\":\"房抵贷\","
            + "\"ApproveStatus\":0,\"ApplicationQuota\":\"10\",\"IsNeedElectronicAuthorization\":true,\"CreditElectronicFileVersionId\":\"V1\","
            + "\"AuthorizeContent\":\"旧条款\",\"IsHaveCreditResult\":true,\"LineOfCredit\":\"20\",\"CreditPeriod\":\"12\",\"IsNeedCreditGeneral\":true,"
            + "\"IsHaveAttachmentTemplateUrl\":true,\"AttachmentTemplates\":[{\"FileName\":\"a.doc\",\"FileUrl\":\"http://t/a.doc\"},"
            + "{\"FileName\":\"b.pdf\",\"FileUrl\":\"http://t/b.pdf\"}],\"Consultant\":{\"IsOnline\":false,\"PersonName\":\"李四\",\"PhoneNo\":\"13900000000\"}}}";

    private static Activity detail(Backend backend) {
        backend.seed(DETAIL, A1);
        RuntimeEnvironment.getApplication().getSharedPreferences("First", 0).edit().putBoolean("USERNAME", false).apply();
        Activity a = AppRun.launch(ApplyDetailActivity.class, new Intent().putExtra("CreditApplicationId", "A1"));
        AppRun.waitUntil(() -> "房抵贷".equals(text(a, "apply_detail_tv_product_name")), 5000);
        return a;
    }

    /** The tile of a section row with the given label. */
    private static View tile(Activity a, String container, String label) {
        ViewGroup group = AppRun.view(a, container);
        for (int i = 0; i < group.getChildCount(); i++) if (label.equals(group.getChildAt(i).getTag())) return group.getChildAt(i);
        throw new AssertionError(label);
    }

    /** J8: an application shows its sections; submitting needs the e-authorisation ticked, then sends it with the file version. */
    @Test
    public void applicationShowsSectionsAndSubmitsWithAuthorisation() {
        Backend backend = ApplyUi.backend();
        backend.seed("api_v2/CreditApplication/A1/do/Submit", "{\"Status\":true,\"Result\":1}");
        Activity a = detail(backend);
        assertEquals("申请金额 ：10万", text(a, "apply_detail_tv_amount"));
        assertTrue(((TextView) tile(a, "ll_contain1", "授信结果").findViewById(R.id.apply_detail_tv_contain1_result)).getText().toString().startsWith("20"));
        assertEquals(View.GONE, tile(a, "ll_contain1", "续贷清单").getVisibility());
        assertEquals(View.VISIBLE, tile(a, "ll_contain3", "申请信息").findViewById(R.id.apply_detail_tv_contain3_flag).getVisibility());
        assertEquals(View.VISIBLE, AppRun.view(a, "apply_detail_rl_bottom").getVisibility());

        AppRun.view(a, "apply_detail_iv_auth_select").performClick();
        AppRun.view(a, "apply_detail_tv_commit").performClick();
        assertTrue(AppRun.latestDialogText().contains("您尚未同意最新版本的信用资料使用授权条款"));
        AppRun.idle(200);
        assertTrue(backend.requests("do/Submit").isEmpty());

        AppRun.view(a, "apply_detail_iv_auth_select").performClick();
        AppRun.view(a, "apply_detail_tv_commit").performClick();
        AppRun.waitUntil(() -> "恭喜,提交成功!".equals(AppRun.latestToast()), 5000);
        Backend.Request submit = backend.requests("do/Submit").get(0);
        assertEquals("V1", submit.param("versionFileId"));
        assertEquals("A1", submit.param("creditApplicationId"));
        assertEquals(View.GONE, AppRun.view(a, "apply_detail_rl_bottom").getVisibility());
        assertEquals(View.GONE, AppRun.view(a, "apply_detail_tv_download").getVisibility());
    }

    /** J8 check: an outdated authorisation refuses the submit, fetches the latest terms and unticks the authorisation. */
    @Test
    public void outdatedAuthorisationFetchesTheLatestTerms() {
        Backend backend = ApplyUi.backend();
        backend.seed("api_v2/CreditApplication/A1/do/Submit", "{\"Status\":false,\"StatusCode\":\"CreditApplicationMain_NotLatestElectronicAuthorization\",\"Message\":\"授权条款已更新\"}");
        backend.seed("api_v2/CreditElectronicFileVersion/latested", "{\"Content\":\"新条款\"}");
        Activity a = detail(backend);
        AppRun.view(a, "apply_detail_tv_commit").performClick();
        AppRun.waitUntil(() -> AppRun.latestDialogText() != null && AppRun.latestDialogText().contains("授权条款已更新"), 5000);
        org.robolectric.shadows.ShadowDialog.getLatestDialog().cancel();
        AppRun.waitUntil(() -> "授权条款获取成功".equals(AppRun.latestToast()), 5000);
        AppRun.view(a, "apply_detail_tv_commit").performClick();
        assertTrue(AppRun.latestDialogText().contains("您尚未同意最新版本的信用资料使用授权条款"));
        assertEquals(1, backend.requests("do/Submit").size());
        AppRun.view(a, "apply_detail_tv_auth_content").performClick();
        assertTrue(AppRun.latestDialogText().contains("新条款"));
    }

    /** J8: void the application after confirming; call the offline consultant. */
    @Test
    public void voidTheApplicationAndCallTheConsultant() {
        Backend backend = ApplyUi.backend();
        backend.seed("api_v2/CreditApplication/A1/do/Cancel", "{\"Status\":true,\"Result\":{\"ApproveStatus\":-1}}");
        Activity a = detail(backend);
        View consult = tile(a, "ll_contain4", "我要咨询");
        assertEquals("商务顾问", ((TextView) consult.findViewById(R.id.apply_detail_tv_contain4_name)).getText().toString());
        consult.performClick();
        assertTrue(AppRun.latestDialogText().contains("李四"));
        clickInDialog("立即拨打");
        Intent call = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13900000000", call.getDataString());

        AppRun.view(a, "apply_detail_tv_invalid").performClick();
        assertTrue(AppRun.latestDialogText().contains("借款申请作废后将无法编辑"));
        clickInDialog("确定");
        AppRun.waitUntil(() -> "作废成功".equals(AppRun.latestToast()), 5000);
        assertEquals("POST", backend.requests("do/Cancel").get(0).method);
        assertEquals(View.GONE, AppRun.view(a, "apply_detail_rl_bottom").getVisibility());
    }

    /** J8: the credit result (CreditResultActivity) opened from the application, and the progress (CreditApplyProgressActivity) from a chat. */
    @Test
    public void creditResultAndProgress() {
        Backend backend = ApplyUi.backend();
        backend.seed("api_v2/CreditApplicationExt/A1/CreditApplicationGeneral", "{\"LineOfCredit\":\"20\",\"CreditPeriod\":\"12\",\"CreditDate\":\"2018-01-02T00:00:00\"}");
        backend.seed("api_v2/CreditApplication/self/do/ApproveRecord", "[{\"ApproveStatus\":\"1\",\"ApproveTime\":\"2018-01-02T03:04:05\"}]");
        Activity a = detail(backend);
        tile(a, "ll_contain1", "授信结果").performClick();
        Activity result = AppRun.follow(2000);
        assertTrue(result instanceof CreditResultActivity);
        AppRun.waitUntil(() -> "20".equals(text(result, "credit_result_tv_line")), 5000);
        assertEquals("2018-01-02", text(result, "credit_result_tv_date"));

        Activity progress = AppRun.launch(CreditApplyProgressActivity.class, new Intent().putExtra("isMsgCentre", true).putExtra("ApproveStatus", "1"));
        assertEquals("【网络公司】 审核中", text(progress, "credit_progress_tv_status"));
        ListView records = AppRun.view(progress, "credit_progress_lv_list");
        AppRun.waitUntil(() -> records.getAdapter().getCount() == 1, 5000);
    }

    /** J8: the template download links: nothing chosen is refused; the chosen links are shared. */
    @Test
    public void templateLinksAreShared() {
        Backend backend = ApplyUi.backend();
        Activity a = detail(backend);
        AppRun.view(a, "apply_detail_tv_download").performClick();
        Activity templates = AppRun.follow(2000);
        assertTrue(templates instanceof ApplyTemplateDownloadActivity);
        AppRun.view(templates, "apply_template_tv_get").performClick();
        assertTrue(AppRun.latestDialogText().contains("请选择需要获取的借款申请表模板"));
        ListView list = AppRun.view(templates, "apply_template_lv");
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        list.getChildAt(0).findViewById(R.id.iv_product_example_state).performClick();
        list.getChildAt(1).findViewById(R.id.iv_product_example_state).performClick();
        AppRun.idle(1100);
        AppRun.view(templates, "apply_template_tv_get").performClick();
        Intent chooser = shadowOf(templates).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("http://t/a.doc\nhttp://t/b.pdf\n"));
    }

    /** J9: the local service provider reached from "我要借款": its hotline is dialled. */
    @Test
    public void localProviderHotlineIsDialled() {
        ApplyUi.backend();
        Activity apply = AppRun.launch(CreditApplyActivity.class, new Intent());
        AppRun.view(apply, "apply_create_rl_server").performClick();
        Activity provider = AppRun.follow(2000);
        assertTrue(provider instanceof LocalProviderServiceActivity);
        assertEquals("400-1234-567", text(provider, "provide_tv_phone"));
        Intent dial = new Intent(Intent.ACTION_DIAL, android.net.Uri.parse("tel:4001234567"));
        android.content.pm.ResolveInfo dialer = new android.content.pm.ResolveInfo();
        dialer.activityInfo = new android.content.pm.ActivityInfo();
        dialer.activityInfo.packageName = "com.android.dialer";
        dialer.activityInfo.name = "Dialer";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(dial, dialer);
        AppRun.view(provider, "tv_btn").performClick();
        Intent started = shadowOf(provider).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, started.getAction());
        assertEquals("tel:4001234567", started.getDataString());
    }
}

/*
 * Drives the application detail screen, and the screens it opens, against responses seeded for
 * application A1. Each test calls backend() first, because detail() and the ApplyUi helpers write
 * to and read from the Backend that call stores. detail() then seeds the application record,
 * launches the detail screen and waits for its product name. Assertions check both what the
 * screens show and which requests reached the backend, reading parameters from the recorded
 * requests. The last test starts from the new-application screen instead, and needs the dialer
 * registered in the package manager.
 */
package com.ui.visual.apply;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrevan.finaassistant.activity.CreditApplyProgressActivity;
import com.fenrevan.jinduoduo100.AppRun;
import com.fenrevan.jinduoduo100.R;
import com.ui.visual.apply.activity.ApplyDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import backend.Backend;

import static com.ui.visual.apply.ApplyUi.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** One application (sections, submit, void, consultant, result, progress, templates) and the local provider. */
@RunWith(RobolectricTestRunner.class)
public class ProductsApplyApplicationTest {

    /**
     * The seeded record needs the e-authorisation with file version V1, has a credit result of 20
     * over 12 periods, two attachment templates and an offline consultant, which the tests below
     * rely on.
     */
    private static Activity detail() {
        seed("api_v2/app/CreditApplication/A1", "{'Status':true,'Result':{'CreditApplicationId':'A1','FundProductName':'房抵贷','ApproveStatus':0,"
                + "'ApplicationQuota':'10','IsNeedElectronicAuthorization':true,'CreditElectronicFileVersionId':'V1','IsHaveCreditResult':true,"
                + "'LineOfCredit':'20','CreditPeriod':'12','IsNeedCreditGeneral':true,'IsHaveAttachmentTemplateUrl':true,'AttachmentTemplates':"
                + "[{'FileUrl':'http://t/a.doc'},{'FileUrl':'http://t/b.pdf'}],'Consultant':{'IsOnline':false,'PersonName':'李四','PhoneNo':'139'}}}");
        // Stores false under USERNAME in the First preferences before the launch, so the screen
        // finds that value when it starts.
        RuntimeEnvironment.getApplication().getSharedPreferences("First", 0).edit().putBoolean("USERNAME", false).apply();
        Activity a = launch(ApplyDetailActivity.class, "CreditApplicationId", "A1");
        // The result is not asserted; the product name showing is the sign that the record has
        // loaded.
        waitText(a, "apply_detail_tv_product_name", "房抵贷");
        return a;
    }

    /** The tile with the given label in a section. */
    private static View tile(Activity a, String section, String label) {
        ViewGroup group = AppRun.view(a, section);
        // Tiles are matched by their view tag, not their text, and the AssertionError carries the
        // missing label.
        for (int i = 0; i < group.getChildCount(); i++) if (label.equals(group.getChildAt(i).getTag())) return group.getChildAt(i);
        throw new AssertionError(label);
    }

    /** J8: an application's sections; submitting needs the e-authorisation ticked and sends the file version. */
    @Test
    public void applicationShowsSectionsAndSubmitsWithAuthorisation() {
        Backend backend = backend();
        seed("api_v2/CreditApplication/A1/do/Submit", "{'Status':true,'Result':1}");
        Activity a = detail();
        // ApplicationQuota 10 is shown with the 万 unit, and the result tile joins LineOfCredit and
        // CreditPeriod as 20万元/12期.
        assertEquals("申请金额 ：10万", text(a, "apply_detail_tv_amount"));
        assertEquals("20万元/12期", ((TextView) tile(a, "ll_contain1", "授信结果").findViewById(R.id.apply_detail_tv_contain1_result)).getText().toString());
        assertEquals(View.VISIBLE, tile(a, "ll_contain3", "申请信息").findViewById(R.id.apply_detail_tv_contain3_flag).getVisibility());
        // The first tap leaves the authorisation unticked, which is why the following commit is
        // refused with the not-agreed message.
        click(a, "apply_detail_iv_auth_select");
        click(a, "apply_detail_tv_commit");
        assertTrue(dialogHas("您尚未同意最新版本的信用资料使用授权条款"));
        // Gives a submit time to go out, if one were made, before checking that none was recorded.
        AppRun.idle(200);
        assertTrue(backend.requests("do/Submit").isEmpty());
        // Ticking the box again lets the commit through. The request carries
        // CreditElectronicFileVersionId V1 as versionFileId, and the bottom bar is hidden
        // afterwards.
        click(a, "apply_detail_iv_auth_select");
        click(a, "apply_detail_tv_commit");
        AppRun.waitUntil(() -> "恭喜,提交成功!".equals(AppRun.latestToast()), 5000);
        assertEquals("V1", request("do/Submit").param("versionFileId"));
        assertEquals(View.GONE, AppRun.view(a, "apply_detail_rl_bottom").getVisibility());
    }

    /** J8 check: an outdated authorisation refuses the submit, fetches the latest terms, unticks it. */
    @Test
    public void outdatedAuthorisationFetchesTheLatestTerms() {
        Backend backend = backend();
        // The submit fails with the not-latest-authorisation status code, and the dialog shows
        // that reply's Message.
        seed("api_v2/CreditApplication/A1/do/Submit", "{'Status':false,'StatusCode':'CreditApplicationMain_NotLatestElectronicAuthorization','Message':'条款已更新'}");
        seed("api_v2/CreditElectronicFileVersion/latested", "{'Content':'新条款'}");
        Activity a = detail();
        click(a, "apply_detail_tv_commit");
        assertTrue(dialogHas("条款已更新"));
        // Cancelling the dialog leads to the latest terms being fetched, which the success toast
        // reports.
        ShadowDialog.getLatestDialog().cancel();
        AppRun.waitUntil(() -> "授权条款获取成功".equals(AppRun.latestToast()), 5000);
        // With no tap on the tick box, the next commit is refused on the screen itself, which
        // shows the tick was cleared; no second submit is sent.
        click(a, "apply_detail_tv_commit");
        assertTrue(dialogHas("您尚未同意最新版本的信用资料使用授权条款"));
        assertEquals(1, backend.requests("do/Submit").size());
        // The terms dialog now shows the Content of the latest version.
        click(a, "apply_detail_tv_auth_content");
        assertTrue(dialogHas("新条款"));
    }

    /** J8: call the offline consultant; void the application after confirming. */
    @Test
    public void callTheConsultantAndVoidTheApplication() {
        backend();
        seed("api_v2/CreditApplication/A1/do/Cancel", "{'Status':true,'Result':{'ApproveStatus':-1}}");
        Activity a = detail();
        // With IsOnline false, the consult tile is labelled 商务顾问 and its dialog shows the
        // consultant's name.
        View consult = tile(a, "ll_contain4", "我要咨询");
        assertEquals("商务顾问", ((TextView) consult.findViewById(R.id.apply_detail_tv_contain4_name)).getText().toString());
        consult.performClick();
        assertTrue(dialogHas("李四"));
        // The call button starts ACTION_CALL with a tel: URI of the consultant's PhoneNo.
        clickInDialog("立即拨打");
        Intent call = started(a, null);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:139", call.getDataString());
        // Voiding needs the confirmation. After the Cancel reply with ApproveStatus -1, a toast
        // appears and the bottom bar is hidden.
        click(a, "apply_detail_tv_invalid");
        assertTrue(dialogHas("借款申请作废后将无法编辑"));
        clickInDialog("确定");
        AppRun.waitUntil(() -> "作废成功".equals(AppRun.latestToast()), 5000);
        assertEquals(View.GONE, AppRun.view(a, "apply_detail_rl_bottom").getVisibility());
    }

    /** J8: the credit result (CreditResultActivity); the progress (CreditApplyProgressActivity) as a chat opens it. */
    @Test
    public void creditResultAndProgress() {
        backend();
        // The result screen shows LineOfCredit as it is, and only the date part of CreditDate
        // without the time.
        seed("api_v2/CreditApplicationExt/A1/CreditApplicationGeneral", "{'LineOfCredit':'20','CreditDate':'2018-01-02T00:00:00'}");
        seed("api_v2/CreditApplication/self/do/ApproveRecord", "[{'ApproveStatus':'1','ApproveTime':'2018-01-02T03:04:05'}]");
        tile(detail(), "ll_contain1", "授信结果").performClick();
        Activity result = AppRun.follow(2000);
        assertTrue(waitText(result, "credit_result_tv_line", "20"));
        assertEquals("2018-01-02", text(result, "credit_result_tv_date"));
        // Opened with isMsgCentre true and ApproveStatus 1, the progress screen shows the
        // in-review status and one row for each record of the ApproveRecord reply.
        Activity progress = launch(CreditApplyProgressActivity.class, "isMsgCentre", true, "ApproveStatus", "1");
        assertEquals("【网络公司】 审核中", text(progress, "credit_progress_tv_status"));
        ListView records = AppRun.view(progress, "credit_progress_lv_list");
        assertTrue(AppRun.waitUntil(() -> records.getAdapter().getCount() == 1, 5000));
    }

    /** J8: the template download links: nothing chosen is refused; the chosen links are shared. */
    @Test
    public void templateLinksAreShared() {
        backend();
        click(detail(), "apply_detail_tv_download");
        Activity templates = AppRun.follow(2000);
        // Tapping get with no template ticked is refused with a dialog.
        click(templates, "apply_template_tv_get");
        assertTrue(dialogHas("请选择需要获取的借款申请表模板"));
        // The list must be laid out before its rows can be reached with getChildAt.
        ListView list = laidOut(AppRun.view(templates, "apply_template_lv"));
        list.getChildAt(0).findViewById(R.id.iv_product_example_state).performClick();
        list.getChildAt(1).findViewById(R.id.iv_product_example_state).performClick();
        AppRun.idle(1100);
        click(templates, "apply_template_tv_get");
        // The started intent is a chooser. The intent being shared sits in its EXTRA_INTENT, and
        // its text lists each ticked FileUrl in list order, each followed by a newline.
        Intent send = started(templates, null).getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("http://t/a.doc\nhttp://t/b.pdf\n"));
    }

    /** J9: the local service provider reached from "我要借款": its hotline is dialled. */
    @Test
    public void localProviderHotlineIsDialled() {
        backend();
        // The new-application screen is started without extras, and its service row opens the
        // local provider screen.
        Activity apply = AppRun.launch(CreditApplyActivity.class, null);
        click(apply, "apply_create_rl_server");
        Activity provider = AppRun.follow(2000);
        assertEquals("400-1234-567", text(provider, "provide_tv_phone"));
        // Registers an activity for the dial intent in the shadow package manager, so that intent
        // resolves to an activity.
        ResolveInfo dialer = new ResolveInfo();
        dialer.activityInfo = new ActivityInfo();
        dialer.activityInfo.packageName = "dialer";
        dialer.activityInfo.name = "Dialer";
        Intent dial = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:4001234567"));
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(dial, dialer);
        click(provider, "tv_btn");
        // The number shown with dashes is dialled as the digits alone; the two are compared by
        // their data strings.
        assertEquals(dial.getDataString(), started(provider, null).getDataString());
    }
}

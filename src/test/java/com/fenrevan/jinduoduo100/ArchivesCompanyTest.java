package com.fenrevan.jinduoduo100;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrevan.finaassistant.GlobleParams;
import com.fenrevan.finaassistant.ui.archives.ArchivesInfoActivity;
import com.fenrevan.finaassistant.ui.archives.RelateCompanyInfoActivity;
import com.fenrevan.finaassistant.ui.archives.bean.SearchBack;
import com.fenrevan.finaassistant.utils.AppManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Company archive: completion, switching company, the section forms and their lists (issue 7, jobs 1-4). */
@RunWith(RobolectricTestRunner.class)
public class ArchivesCompanyTest {

    private static final String EXT = "api_v2/CreditApplicationExt/A1/";
    private static final String TPL = "api_v2/CreditApplicationTemplate/GetConfigForEdit";
    private Backend backend;

    @Before
    public void setUp() {
        backend = AppRun.backend();
        AppRun.loggedIn("P1", "13800000000", "张三");
        GlobleParams.ryRegular = null;
        backend.seed("Content2/scripts/CommonRegExpForMobile.js", "{}");
    }

    /** The intent ApplyDetailActivity sends for "关联企业信息". */
    private static Intent fromApplication() {
        return new Intent().putExtra("CreditApplicationId", "A1").putExtra("ApproveStatus", 0)
                .putExtra("CustomerCompanyInfoId", "C1");
    }

    private static void clickItem(Activity a, String idName, int position) {
        AdapterView<?> list = AppRun.view(a, idName);
        AppRun.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > position, 3000);
        list.performItemClick(null, position, position);
    }

    @Test
    public void completionOpensSectionsOnlyAfterTheBasicInfo() {
        backend.seed(EXT + "InputIntegrity", "[{\"TableName\":\"CreditCompanyOfficeInfo\",\"CompleteRate\":0.5},"
                + "{\"TableName\":\"CreditCompanyInfo\",\"CompleteRate\":0}]");
        Activity relate = AppRun.launch(RelateCompanyInfoActivity.class, fromApplication());
        clickItem(relate, "gv_info", 1);
        assertEquals("请先完善企业基本信息,完善后请刷新", AppRun.latestToast());
        clickItem(relate, "gv_info", 0);
        Activity form = AppRun.follow(3000);
        assertTrue(form instanceof ArchivesInfoActivity);
        assertEquals("企业基本信息", ((TextView) AppRun.view(form, "top_title")).getText().toString());
    }

    @Test
    public void customerSwitchesCompanyAndAddsANewOne() {
        backend.seed("api_v2/Customer/P1/CustomerCompanyInfo/NameIds", "[{\"Id\":\"C1\",\"Name\":\"甲公司\"},{\"Id\":\"C2\",\"Name\":\"乙公司\"}]");
        backend.seed("api_v2/CreditApplicationExt/P1/InputIntegrity", "[{\"TableName\":\"CreditCompanyInfo\",\"CompleteRate\":1}]");
        // the intent of ArchivesManagerFragment's "企业档案"
        Activity relate = AppRun.launch(RelateCompanyInfoActivity.class, new Intent().putExtra("CustomerPersonInfoId", "P1"));
        TextView name = AppRun.view(relate, "btn_companyName");
        AppRun.waitUntil(() -> "甲公司".equals(name.getText().toString()), 3000);
        assertEquals("C1", backend.requests("P1/InputIntegrity").get(0).param("CustomerCompanyInfoId"));

        AppRun.view(relate, "tv_top_right").performClick();
        ListView companies = (ListView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(3, companies.getAdapter().getCount());
        companies.performItemClick(null, 2, 2);
        AppRun.waitUntil(() -> backend.requests("P1/InputIntegrity").size() == 2, 3000);
        assertEquals("乙公司", name.getText().toString());
        assertEquals("C2", backend.requests("P1/InputIntegrity").get(1).param("CustomerCompanyInfoId"));

        // "添加新的企业": the basic info form of a company without an id, named and saved
        AppRun.view(relate, "tv_top_right").performClick();
        ((ListView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0)).performItemClick(null, 0, 0);
        backend.seed("api_v2/CreditApplicationExt/P1/CreditCompanyInfo", "{}");
        backend.seed("CommonData/SelectBank", "[]");
        Activity form = AppRun.follow(3000);
        type(form, "企业名称", "丙公司");
        backend.seed("api_v2/CreditApplicationExt/P1/CreditCompanyInfo", "{\"Status\":true,\"Result\":{\"CustomerCompanyInfoId\":\"C3\",\"CompanyName\":\"丙公司\"}}");
        save(form);
        AppRun.waitUntil(form::isFinishing, 3000);
        Backend.Request post = backend.requests("P1/CreditCompanyInfo").get(1);
        assertEquals("POST", post.method);
        assertEquals("丙公司", post.param("CompanyName"));
        AppRun.waitUntil(() -> "丙公司".equals(name.getText().toString()), 3000);
        assertEquals("C3", backend.requests("P1/InputIntegrity").get(2).param("CustomerCompanyInfoId"));
    }

    @Test
    public void basicInfoShowsTheBankByNameAndSavesTheChosenBankAndIndustry() {
        backend.seed(EXT + "CreditCompanyInfo", "{\"CompanyName\":\"甲公司\",\"EnterpriseBank\":\"B2\"}");
        backend.seed(TPL, template("CompanyName", "MainIndustryOrService", "EnterpriseBank"));
        backend.seed("CommonData/SelectBank", "[{\"BankId\":\"B1\",\"BankName\":\"工商银行\"},{\"BankId\":\"B2\",\"BankName\":\"招商银行\"}]");
        Activity form = AppRun.launch(ArchivesInfoActivity.class, section(5));
        assertEquals("甲公司", value(form, "企业名称").getText().toString());
        assertEquals("招商银行", value(form, "企业开户行").getText().toString());
        assertEquals(3, ((ViewGroup) AppRun.view(form, "ll_base_archives_container")).getChildCount());

        value(form, "企业开户行").performClick();
        Activity banks = AppRun.follow(3000);
        ListView list = AppRun.view(banks, "listview");
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if ("工商银行".equals(((SearchBack) list.getAdapter().getItem(i)).BankName)) list.performItemClick(null, i, i);
        closed(banks);
        assertEquals("工商银行", value(form, "企业开户行").getText().toString());
        value(form, "主营行业或服务").performClick();
        answer(form, new Intent().putExtra("PCC", new String[]{"制造业", "V9"}));
        assertEquals("制造业", value(form, "主营行业或服务").getText().toString());

        backend.seed(EXT + "CreditCompanyInfo", "{\"Status\":true,\"Result\":{}}");
        save(form);
        Backend.Request post = backend.requests(EXT + "CreditCompanyInfo").get(1);
        assertEquals("B1", post.param("EnterpriseBank"));
        assertEquals("V9", post.param("MainIndustryOrService"));
        assertEquals("甲公司", post.param("CompanyName"));
        assertTrue(post.body.endsWith("CreditApplicationId=A1&CustomerCompanyInfoId=C1"));
        assertEquals("保存成功", AppRun.latestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
    }

    @Test
    public void eachSectionShowsItsRecordAndSavesTheEdit() {
        String[][] sections = {{"6", "CreditCompanyOfficeInfo", "OfficeAddress", "办公详细地址"},
                {"7", "CreditCompanyAssetsInfo", "Trademark", "商标"},
                {"8", "CreditCompanyCorporationInfo", "LegalPersonName", "法人姓名"},
                {"10", "CreditCompanyCustomerInfo", "Customer1", "客户1"},
                {"11", "CreditCompanySigningInfo", "MemberNumber", "会员编号"}};
        for (String[] s : sections) {
            backend.seed(EXT + s[1], "{\"" + s[2] + "\":\"旧值\"}");
            backend.seed(TPL, template(s[2]));
            Activity form = AppRun.launch(ArchivesInfoActivity.class, section(Integer.parseInt(s[0])));
            assertEquals(s[1], "旧值", value(form, s[3]).getText().toString());
            type(form, s[3], "新值");
            backend.seed(EXT + s[1], "{\"Status\":true,\"Result\":{}}");
            save(form);
            Backend.Request post = backend.requests(EXT + s[1]).get(1);
            assertEquals(s[1], "新值", post.param(s[2]));
            assertTrue(s[1], form.isFinishing());
            assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        }
    }

    @Test
    public void basicInfoIsNotSavedWithoutItsRequiredFieldsOrAName() {
        backend.seed(EXT + "CreditCompanyInfo", "{\"CompanyName\":\"甲公司\"}");
        backend.seed(TPL, template("CompanyName", "*Phone", "CompanyEnglishName"));
        backend.seed("CommonData/SelectBank", "[]");
        Activity form = AppRun.launch(ArchivesInfoActivity.class, section(5));
        type(form, "英文名称", "JIA");
        save(form);
        assertTrue(AppRun.latestDialogText().contains("必填信息未填写，暂不能保存"));
        // a customer's new company (RelateCompanyInfoActivity.switchCompany(0))
        backend.seed("api_v2/CreditApplicationExt/P1/CreditCompanyInfo", "{}");
        Activity added = AppRun.launch(ArchivesInfoActivity.class, new Intent().putExtra("ArchivesFlag", 5)
                .putExtra("CustomerPersonInfoId", "P1").putExtra("CustomerCompanyInfoId", ""));
        type(added, "英文名称", "JIA");
        save(added);
        assertEquals("企业名称不能为空", AppRun.latestToast());
        assertEquals(1, backend.requests(EXT + "CreditCompanyInfo").size());
        assertEquals(1, backend.requests("P1/CreditCompanyInfo").size());
    }

    @Test
    public void sectionRulesAddressesDuplicatesAndThePlatform() {
        // the office address row sends the picked province, city and county ids
        backend.seed(EXT + "CreditCompanyOfficeInfo", "{}");
        backend.seed(TPL, template("OfficeProvince"));
        Activity office = AppRun.launch(ArchivesInfoActivity.class, section(6));
        value(office, "办公地址").performClick();
        answer(office, new Intent().putExtra("PCC", new String[]{"北京", "110000", "北京市", "110100", "东城区", "110101"}));
        assertEquals("北京北京市东城区", value(office, "办公地址").getText().toString());
        backend.seed(EXT + "CreditCompanyOfficeInfo", "{\"Status\":true}");
        save(office);
        Backend.Request post = backend.requests(EXT + "CreditCompanyOfficeInfo").get(1);
        assertEquals("110000", post.param("OfficeProvince"));
        assertEquals("110100", post.param("OfficeCity"));
        assertEquals("110101", post.param("OfficeDistrictCounty"));

        // the same customer twice is refused
        backend.seed(EXT + "CreditCompanyCustomerInfo", "{\"Customer1\":\"甲\"}");
        backend.seed(TPL, template("Customer1", "Customer2"));
        Activity customers = AppRun.launch(ArchivesInfoActivity.class, section(10));
        type(customers, "客户2", "甲");
        save(customers);
        assertEquals("客户2不能和客户1已相同", AppRun.latestToast());
        assertEquals(1, backend.requests(EXT + "CreditCompanyCustomerInfo").size());

        // 企翼网 members keep only the platform and member number
        backend.seed(EXT + "CreditCompanySigningInfo", "{\"NetworkPlatformName\":\"淘宝\",\"MemberNumber\":\"M1\",\"ShopName\":\"小店\"}");
        backend.seed(TPL, template("NetworkPlatformName", "MemberNumber", "ShopName"));
        Activity signing = AppRun.launch(ArchivesInfoActivity.class, section(11));
        value(signing, "网络平台名称").performClick();
        choose("企翼网");
        assertEquals(View.GONE, row(signing, "店铺名称").getVisibility());
        assertEquals(View.VISIBLE, row(signing, "会员编号").getVisibility());
        backend.seed(EXT + "CreditCompanySigningInfo", "{\"Status\":true,\"Result\":{\"NetworkPlatformName\":\"企翼网\",\"MemberNumber\":\"M1\"}}");
        save(signing);
        post = backend.requests(EXT + "CreditCompanySigningInfo").get(1);
        assertEquals("企翼网", post.param("NetworkPlatformName"));
        assertEquals("小店", post.param("ShopName"));
    }

    /** Picks an item of the open SingleChoiceDialog. */
    private static void choose(String item) {
        ListView items = ShadowDialog.getLatestDialog().findViewById(R.id.lv_single_dialog_body);
        for (int i = 0; i < items.getAdapter().getCount(); i++)
            if (item.equals(items.getAdapter().getItem(i))) {
                items.performItemClick(null, i, i);
                return;
            }
        throw new AssertionError("no item " + item);
    }

    /** The intent RelateCompanyInfoActivity sends for a section of the application's company. */
    private static Intent section(int flag) {
        return new Intent().putExtra("ArchivesFlag", flag).putExtra("CreditApplicationId", "A1")
                .putExtra("CustomerPersonInfoId", "P1").putExtra("CustomerCompanyInfoId", "C1").putExtra("ApproveStatus", 0);
    }

    /** A configuration template with the given fields; a leading "*" marks a required one. */
    private static String template(String... fields) {
        StringBuilder s = new StringBuilder("{\"Fields\":[");
        for (String f : fields) {
            boolean required = f.startsWith("*");
            s.append(s.charAt(s.length() - 1) == '[' ? "" : ",").append("{\"FieldName\":\"").append(required ? f.substring(1) : f)
                    .append("\",\"FlagRequired\":").append(required).append('}');
        }
        return s.append("]}").toString();
    }

    /** Hands a finished picker's result back and lets it go, as the system does when it destroys it. */
    private static void closed(Activity picker) {
        AppRun.follow(300);
        AppManager.getAppManager().removeActivity(picker);
    }

    /** Hands the screen's pending picker (PCC, industry) the result it would return. */
    private static void answer(Activity a, Intent data) {
        AppRun.idle(100);
        org.robolectric.shadows.ShadowActivity.IntentForResult asked = shadowOf(a).getNextStartedActivityForResult();
        assertNotNull(asked);
        shadowOf(a).receiveResult(asked.intent, Activity.RESULT_OK, data);
        AppRun.idle(100);
    }

    /** The row of a form (ArchivesInfoActivity) whose label is the given text. */
    private static View row(Activity form, String label) {
        ViewGroup rows = AppRun.view(form, "ll_base_archives_container");
        AppRun.waitUntil(() -> rows.getChildCount() > 0, 3000);
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView key = rows.getChildAt(i).findViewById(R.id.tv_item_base_archives_key);
            if (label.equals(key.getText().toString())) return rows.getChildAt(i);
        }
        throw new AssertionError("no row " + label);
    }

    private static EditText value(Activity form, String label) {
        return editText(row(form, label));
    }

    private static EditText editText(View v) {
        if (v instanceof EditText) return (EditText) v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            EditText e = editText(((ViewGroup) v).getChildAt(i));
            if (e != null) return e;
        }
        return null;
    }

    private static void type(Activity form, String label, String text) {
        EditText e = value(form, label);
        assertTrue(label + " can't be edited", e.isEnabled());
        e.performClick();
        e.setText(text);
    }

    /** Taps 保存 and waits for what the save shows: a toast, a dialog or the end of the screen. */
    private static void save(Activity form) {
        ShadowToast.reset();
        ShadowDialog.reset();
        AppRun.view(form, "tv_top_right").performClick();
        AppRun.waitUntil(() -> {
            android.app.Dialog d = ShadowDialog.getLatestDialog();
            return AppRun.latestToast() != null || form.isFinishing() || d != null && d.isShowing() && !(d instanceof android.app.ProgressDialog);
        }, 3000);
    }
}

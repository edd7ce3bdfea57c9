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
import com.fenrevan.finaassistant.ui.archives.ArchivesCompanyQualificationListActivity;
import com.fenrevan.finaassistant.ui.archives.ArchivesInfoActivity;
import com.fenrevan.finaassistant.ui.archives.ArchivesMemberfeeListsActivity;
import com.fenrevan.finaassistant.ui.archives.CorporateTaxActivity;
import com.fenrevan.finaassistant.ui.archives.RelateCompanyInfoActivity;
import com.fenrevan.finaassistant.ui.archives.bean.SearchBack;
import com.fenrevan.finaassistant.utils.AppManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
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
        AppRun.waitUntil(() -> backend.requests("P1/InputIntegrity").size() == 1, 3000);
        assertEquals("甲公司", name.getText().toString());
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
        AppRun.waitUntil(() -> backend.requests("P1/InputIntegrity").size() == 3, 3000);
        assertEquals("丙公司", name.getText().toString());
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

    private static final String BUSINESS = "api_v2/CreditApplication/GetCompanyBusinessInfo";

    /** A ResultInfo whose Result is the given JSON, sent as a string. */
    private static String result(String json) {
        return "{\"Status\":true,\"Result\":\"" + json.replace("\"", "\\\"") + "\"}";
    }

    @Test
    public void businessRegistrationDataIsImportedForTheCompanyName() {
        backend.seed(EXT + "CreditCompanyInfo", "{\"CompanyName\":\"甲公司\"}");
        backend.seed(TPL, template("CompanyName"));
        backend.seed("CommonData/SelectBank", "[]");
        Activity form = AppRun.launch(ArchivesInfoActivity.class, section(5));
        ((TextView) row(form, "企业名称").findViewById(R.id.tv_houseinfo)).performClick();
        Activity lookup = AppRun.follow(3000);
        assertEquals("甲公司", ((TextView) AppRun.view(lookup, "getmore_company_tv_company")).getText().toString());
        View obtain = AppRun.view(lookup, "getmore_company_tv_obtain");
        assertTrue(!obtain.isEnabled());
        AppRun.view(lookup, "getmore_company_tv_province").performClick();
        answer(lookup, new Intent().putExtra("PCC", new String[]{"广东省", "440000"}));
        backend.seed(BUSINESS, result("{\"NeedCaptcha\":false,\"baseinfoList\":[{\"id\":\"T1\",\"name\":\"甲公司\"},{\"id\":\"T2\",\"name\":\"甲公司分公司\"}]}"));
        obtain.performClick();
        Activity matches = AppRun.follow(3000);
        assertEquals("广东省", backend.requests(BUSINESS).get(0).param("Location"));
        assertEquals("甲公司", backend.requests(BUSINESS).get(0).param("Keyword"));
        View next = AppRun.view(matches, "getmore_company_tv_next");
        assertTrue(!next.isEnabled());
        clickItem(matches, "getmore_company_lv", 1);
        assertTrue(next.isEnabled());
        backend.seed(BUSINESS, result("{\"name\":\"甲公司分公司\",\"regNumber\":\"R1\",\"estiblishTime\":\"2010-01-02T00:00:00\"}"));
        next.performClick();
        Activity details = AppRun.follow(3000);
        assertEquals("T2", backend.requests(BUSINESS).get(1).param("Keyword"));
        ViewGroup rows = AppRun.view(details, "getmore_company_ll_contain");
        assertEquals("甲公司分公司", editText(rows.getChildAt(0)).getText().toString());
        assertEquals("2010-01-02", editText(rows.getChildAt(5)).getText().toString());
        EditText number = editText(rows.getChildAt(1));
        number.performClick();
        number.setText("R2");

        backend.seed("api_v2/CreditApplication/SaveCompanyBusinessInfo", "{\"Status\":true}");
        AppRun.view(details, "getmore_company_tv_save").performClick();
        // each screen of the lookup hands RESULT_OK down and closes; the form reloads
        for (int i = 0; i < 10 && backend.requests(EXT + "CreditCompanyInfo").size() < 2; i++) AppRun.follow(300);
        Backend.Request post = backend.requests("SaveCompanyBusinessInfo").get(0);
        assertEquals("R2", post.param("regNumber"));
        assertEquals("甲公司分公司", post.param("name"));
        assertEquals("false", post.param("IsCustomer"));
        assertEquals("C1", post.param("CustomerCompanyInfoId"));
        assertTrue(lookup.isFinishing() && matches.isFinishing() && details.isFinishing());
        assertEquals(2, backend.requests(EXT + "CreditCompanyInfo").size());
    }

    @Test
    public void aCaptchaIsAskedForWhenTheRegistryWantsOne() {
        Intent ask = new Intent().putExtra("CompanyName", "甲公司").putExtra("CustomerCompanyInfoId", "C1")
                .putExtra("CreditApplicationId", "A1").putExtra("CustomerPersonInfoId", "P1");
        Activity lookup = AppRun.launch(com.fenrevan.finaassistant.ui.archives.GetMoreCompanyInfoActivity.class, ask);
        AppRun.view(lookup, "getmore_company_tv_province").performClick();
        answer(lookup, new Intent().putExtra("PCC", new String[]{"广东省", "440000"}));
        backend.seed(BUSINESS, "{\"Status\":false,\"Message\":\"查询过于频繁\"}");
        AppRun.view(lookup, "getmore_company_tv_obtain").performClick();
        AppRun.waitUntil(() -> "查询过于频繁".equals(AppRun.latestToast()), 3000);

        backend.seed(BUSINESS, result("{\"NeedCaptcha\":true,\"Image\":\"iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAAAAAA6fptVAAAACklEQVR4nGNgAAAAAgABSK+kcQAAAABJRU5ErkJggg==\",\"TaskId\":\"K7\"}"));
        AppRun.view(lookup, "getmore_company_tv_obtain").performClick();
        Activity captcha = AppRun.follow(3000);

        View sure = AppRun.view(captcha, "getmore_company_tv_sure");
        assertTrue(!sure.isEnabled());
        ((EditText) AppRun.view(captcha, "getmore_company_tv_code")).setText("x7q");
        assertTrue(sure.isEnabled());
        backend.seed(BUSINESS, result("{\"NeedCaptcha\":false,\"baseinfoList\":[{\"id\":\"T1\",\"name\":\"甲公司\"}]}"));
        sure.performClick();
        Activity matches = AppRun.follow(3000);
        Backend.Request again = backend.requests(BUSINESS).get(2);
        assertEquals("K7", again.param("TaskId"));
        assertEquals("x7q", again.param("Captcha"));
        assertEquals(1, ((ListView) AppRun.view(matches, "getmore_company_lv")).getAdapter().getCount());
    }

    /** The intent RelateCompanyInfoActivity sends for its list sections. */
    private static Intent list() {
        return new Intent().putExtra("CustomerPersonInfoId", "P1").putExtra("CreditApplicationId", "A1").putExtra("CustomerCompanyInfoId", "C1");
    }

    @Test
    public void qualificationsAreListedAddedEditedAndDeleted() {
        String path = EXT + "CreditCompanyQualificationsInfo";
        backend.seed(path, "[{\"CustomerCompanyQualificationsInfoId\":\"Q1\",\"CertificateName\":\"ISO9001\",\"IssueDate\":\"2015-03-01T00:00:00\"}]");
        backend.seed(TPL, template("CertificateName", "CertificateCode", "Authority", "IssueDate", "ExpirationDate", "Remark"));
        Activity qualifications = AppRun.launch(ArchivesCompanyQualificationListActivity.class, list());
        ListView rows = AppRun.view(qualifications, "lv_memberlist");
        AppRun.waitUntil(() -> rows.getAdapter().getCount() == 2, 3000);
        assertEquals("ISO9001", text(listRow(rows, 0), "tv_CertificateName"));
        assertEquals("2015-03-01", text(listRow(rows, 0), "tv_IssueDate"));

        AppRun.view(qualifications, "btn_addmember").performClick();
        Activity add = AppRun.follow(3000);
        type(add, "证书名称", "AAA信用");
        backend.seed(path, "{\"Status\":true,\"Result\":{\"CustomerCompanyQualificationsInfoId\":\"Q2\"}}");
        save(add);
        assertEquals("AAA信用", backend.requests(path).get(1).param("CertificateName"));
        closed(add);
        assertEquals("AAA信用", text(listRow(rows, 0), "tv_CertificateName"));

        listRow(rows, 1).findViewById(R.id.lv_edit).performClick();
        Activity edit = AppRun.follow(3000);
        assertEquals("ISO9001", value(edit, "证书名称").getText().toString());
        type(edit, "证书编号", "N-7");
        backend.seed(path, "{\"Status\":true,\"Result\":{}}");
        save(edit);
        assertEquals("Q1", backend.requests(path).get(2).param("CustomerCompanyQualificationsInfoId"));
        closed(edit);
        assertEquals("N-7", text(listRow(rows, 1), "tv_CertificateCode"));

        // the edited certificate keeps its id: deleting it names Q1
        listRow(rows, 1).findViewById(R.id.lv_delete).performClick();
        backend.seed(EXT + "CreditCompanyQualificationsInfo/Delete", "{\"Status\":true}");
        tap("确定");
        AppRun.waitUntil(() -> rows.getAdapter().getCount() == 2, 3000);
        assertEquals("Q1", backend.requests("CreditCompanyQualificationsInfo/Delete").get(0).param("CustomerCompanyQualificationsInfoId"));
        assertEquals("AAA信用", text(listRow(rows, 0), "tv_CertificateName"));
    }

    @Test
    public void memberFeesAndTaxRecordsAreListedAddedEditedAndDeleted() {
        String fees = EXT + "CreditCompanyMemberFee";
        backend.seed(fees, "[{\"CustomerCompanyMemberFeeId\":\"F1\",\"NetworkPlatformName\":\"企翼网\",\"PaymentYear\":\"2017\",\"MembershipFeeAmount\":\"1200\"}]");
        backend.seed(TPL, template("NetworkPlatformName", "PaymentYear", "MembershipFeeAmount"));
        Activity feeList = AppRun.launch(ArchivesMemberfeeListsActivity.class, list());
        ListView feeRows = AppRun.view(feeList, "lv_memberlist");
        AppRun.waitUntil(() -> feeRows.getAdapter().getCount() == 2, 3000);
        assertEquals("2017年", text(listRow(feeRows, 0), "PaymentYear_value"));
        AppRun.view(feeList, "btn_addmember").performClick();
        Activity add = AppRun.follow(3000);
        type(add, "网络平台名称", "阿里巴巴");
        type(add, "网络平台缴费金额", "800");
        backend.seed(fees, "{\"Status\":true,\"Result\":{\"CustomerCompanyMemberFeeId\":\"F2\"}}");
        save(add);
        closed(add);
        assertEquals(3, feeRows.getAdapter().getCount());
        assertEquals("阿里巴巴", text(listRow(feeRows, 0), "NetworkPlatformName_value"));
        listRow(feeRows, 1).findViewById(R.id.lv_delete).performClick();
        backend.seed(fees + "/Delete", "{\"Status\":true}");
        tap("确定");
        AppRun.waitUntil(() -> feeRows.getAdapter().getCount() == 2, 3000);
        assertEquals("F1", backend.requests(fees + "/Delete").get(0).param("CustomerCompanyMemberFeeId"));

        String taxes = "api_v2/CreditApplicationExt/A1/CreditCompanyTaxInfo";
        backend.seed(taxes, "[{\"CreditCompanyTaxInfoId\":\"X1\",\"TaxDate\":\"2017-06-30T00:00:00\",\"TaxType\":\"增值税\",\"OutPutTax\":\"1.5\"}]");
        Activity taxList = AppRun.launch(CorporateTaxActivity.class, list());
        ListView taxRows = AppRun.view(taxList, "lv_corporate_tax");
        AppRun.waitUntil(() -> taxRows.getAdapter().getCount() == 1, 3000);
        assertEquals("2017-06-30", text(listRow(taxRows, 0), "tv_TaxDate"));
        assertEquals("1.5万元", text(listRow(taxRows, 0), "tv_OutPutTax"));
        listRow(taxRows, 0).findViewById(R.id.lv_edit).performClick();
        backend.seed(TPL, template("TaxDate", "TaxType", "OutPutTax"));
        Activity edit = AppRun.follow(3000);
        type(edit, "销项税额", "2");
        backend.seed(taxes, "{\"Status\":true,\"Result\":{\"CreditCompanyTaxInfoId\":\"X1\",\"TaxDate\":\"2017-06-30T00:00:00\",\"TaxType\":\"增值税\",\"OutPutTax\":\"2\"}}");
        save(edit);
        assertEquals("X1", backend.requests(taxes).get(1).param("CreditCompanyTaxInfoId"));
        closed(edit);
        assertEquals("2万元", text(listRow(taxRows, 0), "tv_OutPutTax"));
        listRow(taxRows, 0).findViewById(R.id.lv_delete).performClick();
        backend.seed(taxes + "/Delete", "{\"Status\":true}");
        tap("确定");
        AppRun.waitUntil(() -> taxRows.getAdapter().getCount() == 0, 3000);
        assertEquals("暂无企业缴税信息", ((TextView) AppRun.view(taxList, "tv_prompt_empty_text")).getText().toString());
    }

    /** Row view of a list at the given data position (header rows skipped). */
    private static View listRow(ListView list, int position) {
        return list.getAdapter().getView(position + list.getHeaderViewsCount(), null, list);
    }

    private static String text(View row, String idName) {
        int id = row.getResources().getIdentifier(idName, "id", row.getContext().getPackageName());
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Taps the button with the given text in the latest dialog. */
    private static void tap(String button) {
        View b = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), button);
        assertNotNull(button, b);
        b.performClick();
        AppRun.idle(100);
    }

    private static View find(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), text);
            if (f != null) return f;
        }
        return null;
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
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(); // answered here, not followed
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

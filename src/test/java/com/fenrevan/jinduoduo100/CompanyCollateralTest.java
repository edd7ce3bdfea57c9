/*
 * Robolectric tests drive the company-archive, collateral, loan-renewal and product-type screens
 * against a Backend that answers seeded JSON. Each test seeds answers by API path, launches a
 * screen with the intent its caller would send, and acts on views found by id name or row label.
 * It then checks the requests the screens posted, by path and arrival index, and what they show.
 * Every helper shares the static backend set in setUp. A path is often reseeded between a screen's
 * load and its save, so a seed has to land before the action whose request it answers.
 */
package com.fenrevan.jinduoduo100;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.app.ProgressDialog;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.fenrevan.finaassistant.GlobleParams;
import com.fenrevan.finaassistant.entity.PreviewInfo;
import com.fenrevan.finaassistant.ui.apply.CreateApplyMainActivity;
import com.fenrevan.finaassistant.ui.apply.SelectProductTypeActivity;
import com.fenrevan.finaassistant.ui.archives.ArchivesCompanyQualificationListActivity;
import com.fenrevan.finaassistant.ui.archives.ArchivesInfoActivity;
import com.fenrevan.finaassistant.ui.archives.ArchivesMemberfeeListsActivity;
import com.fenrevan.finaassistant.ui.archives.CorporateTaxActivity;
import com.fenrevan.finaassistant.ui.archives.RelateCompanyInfoActivity;
import com.fenrevan.finaassistant.ui.archives.bean.SearchBack;
import com.fenrevan.finaassistant.ui.archives.mortgage.CanMortgageActivity;
import com.fenrevan.finaassistant.ui.archives.mortgage.CanMortgageHouseActivity;
import com.fenrevan.finaassistant.ui.archives.mortgage.CanMortgageSelectedActivity;
import com.fenrevan.finaassistant.ui.archives.mortgage.RenewLoansListActivity;
import com.fenrevan.finaassistant.ui.archives.mortgage.bean.MortgageHousing;
import com.fenrevan.finaassistant.ui.product.ProductActivity;
import com.fenrevan.finaassistant.ui.product.bean.ProductList;
import com.fenrevan.finaassistant.utils.AppManager;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowViewGroup;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Company archive, collateral, loan renewals, product types. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {CompanyCollateralTest.FrameworkTabHost.class, CompanyCollateralTest.FrameworkTabSpec.class})
public class CompanyCollateralTest {

    /** Let the framework's own TabHost and TabSpec run (Robolectric's stock shadow keeps tabs out of the TabWidget). */
    @Implements(TabHost.class)
    public static class FrameworkTabHost extends ShadowViewGroup {
    }

    // Listed in @Config next to FrameworkTabHost. It declares no @Implementation methods, so calls
    // on TabSpec reach the framework's own code rather than a stock shadow.
    @Implements(TabHost.TabSpec.class)
    public static class FrameworkTabSpec {
    }

    // EXT is the record prefix for application A1, which is the CreditApplicationId that section()
    // and list() send. TPL is the form-configuration path; template() builds its answer, and that
    // answer decides which rows a form builds.
    private static final String EXT = "api_v2/CreditApplicationExt/A1/", TPL = "api_v2/CreditApplicationTemplate/GetConfigForEdit";
    // Every step of the business-registry lookup posts to this one path: the first query, the
    // captcha answer and the detail fetch. The test tells them apart by request index 0, 1 and 2.
    private static final String BUSINESS = "api_v2/CreditApplication/GetCompanyBusinessInfo";
    // Static so that the static helpers seed and req can reach it; setUp assigns it again before
    // each test.
    private static Backend backend;

    @Before
    public void setUp() {
        // The requests checked later by path and index are read back from this backend.
        backend = AppRun.backend();
        // Customer P1 is the id found in paths such as api_v2/Customer/P1 and in the
        // customerPersonInfoId that the product-type screen posts.
        AppRun.loggedIn("P1", "13800000000", "张三");
        // These GlobleParams fields are static, so they would carry over from an earlier test in
        // the same JVM; nulling them gives each test the same start.
        GlobleParams.ryRegular = null;
        GlobleParams.ryProvice = null;
        // The two script resources get a parseable but empty answer ({} and []), so screens that
        // fetch them can go on.
        seed("Content2/scripts/CommonRegExpForMobile.js", "{}");
        seed("Content2/scripts/ProvinceCityCounty.js", "[]");
    }

    @Test
    public void completionSectionsAndSwitchingCompany() {
        // Two companies. The screen starts on the first one, C1, and the switch dialog lists them
        // after an add entry at position 0.
        seed("api_v2/Customer/P1/CustomerCompanyInfo/NameIds", "[{'Id':'C1','Name':'甲公司'},{'Id':'C2','Name':'乙公司'}]");
        // The CreditCompanyInfo entry has no CompleteRate, so basic info counts as unfinished; the
        // office entry is complete.
        seed("api_v2/CreditApplicationExt/P1/InputIntegrity", "[{'TableName':'CreditCompanyOfficeInfo','CompleteRate':1},{'TableName':'CreditCompanyInfo'}]");
        // the intent of ArchivesManagerFragment's 企业档案
        Activity relate = AppRun.launch(RelateCompanyInfoActivity.class, new Intent().putExtra("CustomerPersonInfoId", "P1"));
        // Index 0 is the integrity request made at launch, and it names the first company.
        assertEquals("C1", req("P1/InputIntegrity", 0).param("CustomerCompanyInfoId"));
        assertEquals("甲公司", str(AppRun.view(relate, "btn_companyName")));
        // Tapping a section other than basic info while basic info is incomplete gives the toast
        // that follows, not a new screen.
        clickItem(relate, "gv_info", 1);
        assertEquals("请先完善企业基本信息,完善后请刷新", AppRun.latestToast());
        clickItem(relate, "gv_info", 0);
        // follow gives back the screen that position 0 opened; its title shows it is the
        // basic-info form.
        Activity basic = AppRun.follow(3000);
        assertEquals("企业基本信息", str(AppRun.view(basic, "top_title")));
        // closed delivers the result and removes the form from AppManager, so the later steps run
        // with only the relate screen alive.
        closed(basic);
        AppRun.view(relate, "tv_top_right").performClick();
        // Position 2 is 乙公司: position 0 is the add entry and position 1 is C1.
        companies().performItemClick(null, 2, 2);
        // Switching reloads the sections. The second integrity request (index 1) names C2.
        assertEquals("C2", req("P1/InputIntegrity", 1).param("CustomerCompanyInfoId"));
        assertEquals("乙公司", str(AppRun.view(relate, "btn_companyName")));

        // 添加新的企业: the basic info of a company without an id, named and saved
        AppRun.view(relate, "tv_top_right").performClick();
        // Position 0 opens an empty basic-info form for a company that has no id yet.
        companies().performItemClick(null, 0, 0);
        // The load of the new company uses the customer path under P1, because no application id
        // exists on this route.
        seed("api_v2/CreditApplicationExt/P1/CreditCompanyInfo", "{}");
        seed("CommonData/SelectBank", "[]");
        Activity form = AppRun.follow(3000);
        type(form, "企业名称", "丙公司");
        // Reseeded after the form has loaded, so only the save gets the answer that carries the
        // new id C3.
        seed("api_v2/CreditApplicationExt/P1/CreditCompanyInfo", "{'Status':true,'Result':{'CustomerCompanyInfoId':'C3','CompanyName':'丙公司'}}");
        save(form);
        assertEquals("丙公司", req("P1/CreditCompanyInfo", 2).param("CompanyName")); // after the two loads
        // The third integrity request names C3: the id the save returned becomes the current
        // company.
        assertEquals("C3", req("P1/InputIntegrity", 2).param("CustomerCompanyInfoId"));
        assertEquals("丙公司", str(AppRun.view(relate, "btn_companyName")));
    }

    @Test
    public void memberFeeFollowsTheSigningOfTheCompanyNowChosen() {
        seed("api_v2/Customer/P1/CustomerCompanyInfo/NameIds", "[{'Id':'C1','Name':'甲公司'},{'Id':'C2','Name':'乙公司'}]");
        // C1 has three sections: basic info, network-member signing and member fee. The next line
        // waits for all three cells.
        seed("api_v2/CreditApplicationExt/P1/InputIntegrity", "[{'TableName':'CreditCompanyInfo','CompleteRate':1},"
                + "{'TableName':'CreditCompanySigningInfo','CompleteRate':1},{'TableName':'CreditCompanyMemberFee'}]");
        Activity relate = AppRun.launch(RelateCompanyInfoActivity.class, new Intent().putExtra("CustomerPersonInfoId", "P1"));
        AdapterView<?> sections = AppRun.view(relate, "gv_info");
        assertTrue(AppRun.waitUntil(() -> sections.getCount() == 3, 3000));
        // 乙公司 has no signing section yet
        seed("api_v2/CreditApplicationExt/P1/InputIntegrity", "[{'TableName':'CreditCompanyInfo','CompleteRate':1},{'TableName':'CreditCompanyMemberFee'}]");
        AppRun.view(relate, "tv_top_right").performClick();
        companies().performItemClick(null, 2, 2);
        assertTrue(AppRun.waitUntil(() -> sections.getCount() == 2, 3000));
        // Position 1 is now the member-fee cell. It is refused with the signing prompt even though
        // 乙公司's list holds no signing entry.
        clickItem(relate, "gv_info", 1);
        assertEquals("请先完善网络会员签约", AppRun.latestToast());
    }

    /** The list of the company switch dialog. */
    private static ListView companies() {
        // Takes the first child of the latest dialog's content view as the list. The cast fails if
        // that dialog's layout puts anything else first.
        return (ListView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void basicInfoShowsTheBankByNameAndSavesTheChosenBankAndIndustry() {
        // The record stores the bank as id B2, and the form shows B2's name from the SelectBank
        // list seeded below.
        seed(EXT + "CreditCompanyInfo", "{'CompanyName':'甲公司','EnterpriseBank':'B2'}");
        // Three template fields give exactly three rows in the container, as checked two lines
        // down.
        seed(TPL, template("CompanyName", "MainIndustryOrService", "EnterpriseBank"));
        seed("CommonData/SelectBank", "[{'BankId':'B1','BankName':'工商银行'},{'BankId':'B2','BankName':'招商银行'}]");
        // Flag 5 opens the basic-info form for application A1 and company C1.
        Activity form = AppRun.launch(ArchivesInfoActivity.class, section(5));
        assertEquals("甲公司", str(value(form, "企业名称")));
        assertEquals("招商银行", str(value(form, "企业开户行")));
        assertEquals(3, ((ViewGroup) AppRun.view(form, "ll_base_archives_container")).getChildCount());

        value(form, "企业开户行").performClick();
        Activity banks = AppRun.follow(3000);
        ListView list = AppRun.view(banks, "listview");
        // The bank is found by name, not by position; each item of the list is a SearchBack.
        for (int i = 0; i < list.getCount(); i++)
            if ("工商银行".equals(((SearchBack) list.getItemAtPosition(i)).BankName)) list.performItemClick(null, i, i);
        closed(banks);
        assertEquals("工商银行", str(value(form, "企业开户行")));
        value(form, "主营行业或服务").performClick();
        // The picker answers with a [name, id] pair. The row shows 制造业 and the save posts V9.
        answer(form, new Intent().putExtra("PCC", new String[]{"制造业", "V9"}));
        assertEquals("制造业", str(value(form, "主营行业或服务")));

        // Reseeded so that the save, not the load, gets a success with an empty Result.
        seed(EXT + "CreditCompanyInfo", "{'Status':true,'Result':{}}");
        save(form);
        // Index 0 is the load and index 1 the save.
        Backend.Request post = req(EXT + "CreditCompanyInfo", 1);
        assertEquals("B1", post.param("EnterpriseBank"));
        assertEquals("V9", post.param("MainIndustryOrService"));
        assertEquals("甲公司", post.param("CompanyName"));
        // This checks the ids at the end of the form body, in this order: application first, then
        // company.
        assertTrue(post.body.endsWith("CreditApplicationId=A1&CustomerCompanyInfoId=C1"));
        assertEquals("保存成功", AppRun.latestToast());
        // The form reports RESULT_OK to whatever started it.
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
    }

    @Test
    public void eachSectionShowsItsRecordAndSavesTheEdit() {
        // Each entry holds the ArchivesFlag, the record path under EXT, the field name, and the
        // row label the form shows for it.
        String[][] sections = {{"6", "CreditCompanyOfficeInfo", "OfficeAddress", "办公详细地址"}, {"7", "CreditCompanyAssetsInfo", "Trademark", "商标"},
                {"8", "CreditCompanyCorporationInfo", "LegalPersonName", "法人姓名"}, {"10", "CreditCompanyCustomerInfo", "Customer1", "客户1"},
                {"11", "CreditCompanySigningInfo", "MemberNumber", "会员编号"}};
        for (String[] s : sections) {
            // Each pass seeds its own path and overwrites TPL, so every form builds just the one
            // row for its field.
            seed(EXT + s[1], "{'" + s[2] + "':'旧值'}");
            seed(TPL, template(s[2]));
            Activity form = AppRun.launch(ArchivesInfoActivity.class, section(Integer.parseInt(s[0])));
            // The section path is the assertion message, so a failure names the section.
            assertEquals(s[1], "旧值", str(value(form, s[3])));
            type(form, s[3], "新值");
            seed(EXT + s[1], "{'Status':true,'Result':{}}");
            save(form);
            // The paths differ from pass to pass, so on each one index 0 is that pass's load and
            // index 1 its save.
            assertEquals(s[1], "新值", req(EXT + s[1], 1).param(s[2]));
            assertEquals(s[1], Activity.RESULT_OK, shadowOf(form).getResultCode());
        }
    }

    @Test
    public void formRulesRequiredFieldsNameDuplicatesAndPlatform() {
        seed(EXT + "CreditCompanyInfo", "{'CompanyName':'甲公司'}");
        // "*Phone" makes Phone a required field; template strips the star from the name.
        seed(TPL, template("CompanyName", "*Phone", "CompanyEnglishName"));
        seed("CommonData/SelectBank", "[]");
        Activity form = AppRun.launch(ArchivesInfoActivity.class, section(5));
        type(form, "英文名称", "JIA");
        // Phone is left empty, so saving shows the required-fields dialog instead of posting.
        save(form);
        assertTrue(AppRun.latestDialogText().contains("必填信息未填写，暂不能保存"));
        // a customer's new company (RelateCompanyInfoActivity.switchCompany(0))
        seed("api_v2/CreditApplicationExt/P1/CreditCompanyInfo", "{}");
        // This mimics the add-new route: an empty company id and no CreditApplicationId, so the
        // form loads from the customer path under P1.
        Activity added = AppRun.launch(ArchivesInfoActivity.class, new Intent().putExtra("ArchivesFlag", 5)
                .putExtra("CustomerPersonInfoId", "P1").putExtra("CustomerCompanyInfoId", ""));
        type(added, "英文名称", "JIA");
        save(added);
        // Without a company name, the form refuses with a toast before sending anything.
        assertEquals("企业名称不能为空", AppRun.latestToast());
        assertEquals(2, backend.requests("CreditCompanyInfo").size()); // the two loads, no save

        // the same customer twice is refused
        seed(EXT + "CreditCompanyCustomerInfo", "{'Customer1':'甲'}");
        seed(TPL, template("Customer1", "Customer2"));
        Activity customers = AppRun.launch(ArchivesInfoActivity.class, section(10));
        type(customers, "客户2", "甲");
        save(customers);
        assertEquals("客户2不能和客户1已相同", AppRun.latestToast());
        // Only the load reached this path; the refused save sent nothing.
        assertEquals(1, backend.requests(EXT + "CreditCompanyCustomerInfo").size());

        // 企翼网 members keep only the platform and the member number
        seed(EXT + "CreditCompanySigningInfo", "{'NetworkPlatformName':'淘宝','MemberNumber':'M1','ShopName':'小店'}");
        seed(TPL, template("NetworkPlatformName", "MemberNumber", "ShopName"));
        Activity signing = AppRun.launch(ArchivesInfoActivity.class, section(11));
        value(signing, "网络平台名称").performClick();
        // Choosing 企翼网 hides the shop-name row and keeps the member-number row.
        choose("企翼网");
        assertEquals(View.GONE, row(signing, "店铺名称").getVisibility());
        assertEquals(View.VISIBLE, row(signing, "会员编号").getVisibility());
        seed(EXT + "CreditCompanySigningInfo", "{'Status':true,'Result':{'NetworkPlatformName':'企翼网'}}");
        save(signing);
        assertEquals("企翼网", req(EXT + "CreditCompanySigningInfo", 1).param("NetworkPlatformName"));
        // The hidden shop-name row still posts its loaded value 小店.
        assertEquals("小店", req(EXT + "CreditCompanySigningInfo", 1).param("ShopName"));
    }

    @Test
    public void businessRegistrationDataIsImportedForTheCompanyName() {
        seed(EXT + "CreditCompanyInfo", "{'CompanyName':'甲公司'}");
        seed(TPL, template("CompanyName"));
        seed("CommonData/SelectBank", "[]");
        Activity form = AppRun.launch(ArchivesInfoActivity.class, section(5));
        // The tv_houseinfo view inside the name row opens the registry lookup.
        row(form, "企业名称").findViewById(R.id.tv_houseinfo).performClick();
        Activity lookup = AppRun.follow(3000);
        // The obtain button stays disabled until a province has been picked.
        assertFalse(AppRun.view(lookup, "getmore_company_tv_obtain").isEnabled());
        AppRun.view(lookup, "getmore_company_tv_province").performClick();
        // The picker answers with [name, code]. The query posts the name 广东省 as Location.
        answer(lookup, new Intent().putExtra("PCC", new String[]{"广东省", "440000"}));
        // the registry first asks for a captcha: the code screen re-queries with the task and the code
        seed(BUSINESS, result("{'NeedCaptcha':true,'Image':'iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAAAAAA6fptVAAAACklEQVR4nGNgAAAAAgABSK+kcQAAAABJRU5ErkJggg==','TaskId':'K7'}"));
        AppRun.view(lookup, "getmore_company_tv_obtain").performClick();
        Activity captcha = AppRun.follow(3000);
        assertEquals("广东省", req(BUSINESS, 0).param("Location"));
        assertEquals("甲公司", req(BUSINESS, 0).param("Keyword"));
        // The confirm button stays disabled until a code has been typed.
        assertFalse(AppRun.view(captcha, "getmore_company_tv_sure").isEnabled());
        ((EditText) AppRun.view(captcha, "getmore_company_tv_code")).setText("x7q");
        seed(BUSINESS, result("{'NeedCaptcha':false,'baseinfoList':[{'id':'T1','name':'甲公司'},{'id':'T2','name':'甲公司分公司'}]}"));
        AppRun.view(captcha, "getmore_company_tv_sure").performClick();
        Activity matches = AppRun.follow(3000);
        // The second request carries the task id from the first answer together with the typed
        // code.
        assertEquals("K7", req(BUSINESS, 1).param("TaskId"));
        assertEquals("x7q", req(BUSINESS, 1).param("Captcha"));
        View next = AppRun.view(matches, "getmore_company_tv_next");
        // Next stays disabled until a match has been picked.
        assertFalse(next.isEnabled());
        // Position 1 is the match T2, the branch office.
        clickItem(matches, "getmore_company_lv", 1);
        seed(BUSINESS, result("{'name':'甲公司分公司','regNumber':'R1','estiblishTime':'2010-01-02T00:00:00'}"));
        next.performClick();
        Activity details = AppRun.follow(3000);
        // The detail fetch posts the chosen match's id T2 as its Keyword.
        assertEquals("T2", req(BUSINESS, 2).param("Keyword"));
        ViewGroup rows = AppRun.view(details, "getmore_company_ll_contain");
        // Row 5 shows the establishment date with the time part cut off.
        assertEquals("2010-01-02", str(editText(rows.getChildAt(5))));
        editText(rows.getChildAt(1)).performClick();
        editText(rows.getChildAt(1)).setText("R2");

        seed("api_v2/CreditApplication/SaveCompanyBusinessInfo", "{'Status':true}");
        AppRun.view(details, "getmore_company_tv_save").performClick();
        // each screen of the lookup hands RESULT_OK down and closes; the form reloads
        for (int i = 0; i < 15 && backend.requests(EXT + "CreditCompanyInfo").size() < 2; i++) AppRun.follow(300);
        Backend.Request post = req("SaveCompanyBusinessInfo", 0);
        // The save posts the edited registration number, not the fetched R1.
        assertEquals("R2", post.param("regNumber"));
        // IsCustomer is false on this route, because the company belongs to application A1.
        assertEquals("false", post.param("IsCustomer"));
        assertEquals("C1", post.param("CustomerCompanyInfoId"));
        assertEquals(2, backend.requests(EXT + "CreditCompanyInfo").size());
    }

    @Test
    public void qualificationsAreListedAddedEditedAndDeleted() {
        String path = EXT + "CreditCompanyQualificationsInfo";
        // One stored certificate. Its IssueDate carries a time part, and the list shows only the
        // date.
        seed(path, "[{'CustomerCompanyQualificationsInfoId':'Q1','CertificateName':'ISO9001','IssueDate':'2015-03-01T00:00:00'}]");
        seed(TPL, template("CertificateName", "CertificateCode", "Authority", "IssueDate", "ExpirationDate", "Remark"));
        Activity qualifications = AppRun.launch(ArchivesCompanyQualificationListActivity.class, list());
        ListView rows = AppRun.view(qualifications, "lv_memberlist");
        AppRun.waitUntil(() -> rows.getCount() == 2, 3000);
        assertEquals("2015-03-01", text(listRow(rows, 0), "tv_IssueDate"));

        AppRun.view(qualifications, "btn_addmember").performClick();
        Activity add = AppRun.follow(3000);
        type(add, "证书名称", "AAA信用");
        // Seeded after the list has loaded, so only the add's save gets the answer naming Q2.
        seed(path, "{'Status':true,'Result':{'CustomerCompanyQualificationsInfoId':'Q2'}}");
        save(add);
        closed(add);
        // The new certificate shows at position 0, above the stored one.
        assertEquals("AAA信用", text(listRow(rows, 0), "tv_CertificateName"));

        listRow(rows, 1).findViewById(R.id.lv_edit).performClick();
        Activity edit = AppRun.follow(3000);
        assertEquals("ISO9001", str(value(edit, "证书名称")));
        type(edit, "证书编号", "N-7");
        seed(path, "{'Status':true,'Result':{}}");
        save(edit);
        // Index 2 follows the list load (0) and the add (1). The edit posts the stored id Q1.
        assertEquals("Q1", req(path, 2).param("CustomerCompanyQualificationsInfoId"));
        closed(edit);
        // The list shows the edited code in the edited row.
        assertEquals("N-7", text(listRow(rows, 1), "tv_CertificateCode"));

        // the edited certificate keeps its id: deleting it names Q1
        listRow(rows, 1).findViewById(R.id.lv_delete).performClick();
        seed(path + "/Delete", "{'Status':true}");
        // Confirms the delete dialog, which sends the delete request.
        tap("确定");
        assertEquals("Q1", req(path + "/Delete", 0).param("CustomerCompanyQualificationsInfoId"));
        assertTrue(AppRun.waitUntil(() -> rows.getCount() == 2, 3000));
    }

    @Test
    public void memberFeesAndTaxRecordsAreListedEditedAndDeleted() {
        String fees = EXT + "CreditCompanyMemberFee", taxes = EXT + "CreditCompanyTaxInfo";
        seed(fees, "[{'CustomerCompanyMemberFeeId':'F1','NetworkPlatformName':'企翼网','PaymentYear':'2017','MembershipFeeAmount':'1200'}]");
        seed(TPL, template("NetworkPlatformName", "PaymentYear", "MembershipFeeAmount"));
        Activity feeList = AppRun.launch(ArchivesMemberfeeListsActivity.class, list());
        ListView feeRows = AppRun.view(feeList, "lv_memberlist");
        AppRun.waitUntil(() -> feeRows.getCount() == 1, 3000);
        // The payment year shows with a 年 suffix.
        assertEquals("2017年", text(listRow(feeRows, 0), "PaymentYear_value"));
        listRow(feeRows, 0).findViewById(R.id.lv_delete).performClick();
        seed(fees + "/Delete", "{'Status':true}");
        tap("确定");
        assertEquals("F1", req(fees + "/Delete", 0).param("CustomerCompanyMemberFeeId"));

        seed(taxes, "[{'CreditCompanyTaxInfoId':'X1','TaxDate':'2017-06-30T00:00:00','TaxType':'增值税','OutPutTax':'1.5'}]");
        Activity taxList = AppRun.launch(CorporateTaxActivity.class, list());
        ListView taxRows = AppRun.view(taxList, "lv_corporate_tax");
        AppRun.waitUntil(() -> taxRows.getCount() == 1, 3000);
        // The output tax shows with a 万元 suffix.
        assertEquals("1.5万元", text(listRow(taxRows, 0), "tv_OutPutTax"));
        listRow(taxRows, 0).findViewById(R.id.lv_edit).performClick();
        // Seeded before follow, so the edit form finds its three-field template when it loads.
        seed(TPL, template("TaxDate", "TaxType", "OutPutTax"));
        Activity edit = AppRun.follow(3000);
        type(edit, "销项税额", "2");
        seed(taxes, "{'Status':true,'Result':{'CreditCompanyTaxInfoId':'X1','TaxDate':'2017-06-30T00:00:00','OutPutTax':'2'}}");
        save(edit);
        // Index 0 is the list load; the save at index 1 keeps the record id X1.
        assertEquals("X1", req(taxes, 1).param("CreditCompanyTaxInfoId"));
        closed(edit);
        assertEquals("2万元", text(listRow(taxRows, 0), "tv_OutPutTax"));
        listRow(taxRows, 0).findViewById(R.id.lv_delete).performClick();
        seed(taxes + "/Delete", "{'Status':true}");
        tap("确定");
        AppRun.waitUntil(() -> taxRows.getCount() == 0, 3000);
        // With no records left, the list screen shows its empty prompt.
        assertEquals("暂无企业缴税信息", str(AppRun.view(taxList, "tv_prompt_empty_text")));
    }

    /** Seeds an answer written with ' for ". */
    private static void seed(String path, String json) {
        // Tests write JSON with ' and this turns each one into ". A seeded value therefore cannot
        // hold a literal apostrophe.
        backend.seed(path, json.replace('\'', '"'));
    }

    /** The i-th request to a path, once it has come. */
    private static Backend.Request req(String path, int i) {
        // Waits up to 3 s for the request. If it never comes, get throws IndexOutOfBoundsException
        // and the test fails there.
        AppRun.waitUntil(() -> backend.requests(path).size() > i, 3000);
        return backend.requests(path).get(i);
    }

    /** A ResultInfo whose Result is the given JSON, sent as a string. */
    private static String result(String json) {
        // Inner quotes become \' and seed then turns them into \". For example, result("{'a':1}")
        // becomes {"Status":true,"Result":"{\"a\":1}"}, a JSON string that holds the object.
        return "{'Status':true,'Result':'" + json.replace("'", "\\'") + "'}";
    }

    /** What RelateCompanyInfoActivity sends for a section of the application's company (its lists get the same ids). */
    private static Intent section(int flag) {
        // Adds the section flag and ApproveStatus 0 to the three ids from list().
        return list().putExtra("ArchivesFlag", flag).putExtra("ApproveStatus", 0);
    }

    private static Intent list() {
        // Ids P1, A1 and C1, which the EXT paths and the posted bodies are checked against.
        return new Intent().putExtra("CustomerPersonInfoId", "P1").putExtra("CreditApplicationId", "A1").putExtra("CustomerCompanyInfoId", "C1");
    }

    /** A configuration template with the given fields; a leading "*" marks a required one. */
    private static String template(String... fields) {
        StringBuilder s = new StringBuilder();
        // For example, template("CompanyName", "*Phone") gives
        // {'Fields':[{'FieldName':'CompanyName','FlagRequired':false},{'FieldName':'Phone','FlagRequired':true}]}.
        // replace removes every star, not only the leading one.
        for (String f : fields) s.append(s.length() == 0 ? "" : ",").append("{'FieldName':'").append(f.replace("*", ""))
                .append("','FlagRequired':").append(f.startsWith("*")).append('}');
        return "{'Fields':[" + s + "]}";
    }

    private static void clickItem(Activity a, String idName, int position) {
        AdapterView<?> list = AppRun.view(a, idName);
        // Waits until the adapter holds the position, so a click does not land on a list that is
        // still loading.
        AppRun.waitUntil(() -> list.getCount() > position, 3000);
        list.performItemClick(null, position, position);
    }

    private static View listRow(android.widget.AbsListView list, int position) {
        // A ListView counts its headers as positions, so they are skipped. A GridView has none, so
        // its offset stays 0.
        int headers = list instanceof ListView ? ((ListView) list).getHeaderViewsCount() : 0;
        // Builds a new row view from the adapter, with no view to reuse. Clicks on it run the
        // listeners the adapter gives it.
        return list.getAdapter().getView(position + headers, null, list);
    }

    private static String str(View v) {
        return ((TextView) v).getText().toString();
    }

    private static String text(View row, String idName) {
        // The id is looked up by name at run time in the row's package.
        return str(row.findViewById(row.getResources().getIdentifier(idName, "id", row.getContext().getPackageName())));
    }

    /** Taps the button with the given text in the latest dialog. */
    private static void tap(String button) {
        // Takes the first TextView in the dialog whose text matches. If none matches, find returns
        // null and the click throws NullPointerException.
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), v -> v instanceof TextView && button.equals(str(v))).performClick();
        // The short idle lets the tapped button's work run before the test goes on.
        AppRun.idle(100);
    }

    // Searches depth-first, parent before children, and returns the first view that passes the
    // test, or null.
    private static View find(View v, java.util.function.Predicate<View> test) {
        if (test.test(v)) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), test);
            if (f != null) return f;
        }
        return null;
    }

    /** Picks an item of the open SingleChoiceDialog. */
    private static void choose(String item) {
        ListView items = ShadowDialog.getLatestDialog().findViewById(R.id.lv_single_dialog_body);
        // Items are compared to the text with equals, so only string items can match. With no
        // match, nothing is clicked.
        for (int i = 0; i < items.getCount(); i++) if (item.equals(items.getItemAtPosition(i))) items.performItemClick(null, i, i);
    }

    /** Hands a finished screen's result back and lets it go, as the system does when it destroys it. */
    private static void closed(Activity screen) {
        // follow lets the result reach the opener, and removing the screen from AppManager drops
        // the app's own record of it.
        AppRun.follow(300);
        AppManager.getAppManager().removeActivity(screen);
    }

    /** Hands the screen's pending picker (PCC, industry) the result it would return. */
    private static void answer(Activity a, Intent data) {
        // The idle lets the click that opened the picker run, so its request for a result is
        // pending.
        AppRun.idle(100);
        ShadowActivity.IntentForResult asked = shadowOf(a).getNextStartedActivityForResult();
        // The same start also sits in the application's queue. Taking it off here keeps a later
        // follow or getNextStartedActivity from picking up the picker.
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(); // answered here, not followed
        // Delivers the answer with the request's own intent, which is what lets the screen match
        // the result to its request.
        shadowOf(a).receiveResult(asked.intent, Activity.RESULT_OK, data);
        AppRun.idle(100);
    }

    /** The row of a form whose label is the given text. */
    private static View row(Activity form, String label) {
        ViewGroup rows = AppRun.view(form, "ll_base_archives_container");
        // Rows are built after the template loads, so the search waits for the first one.
        AppRun.waitUntil(() -> rows.getChildCount() > 0, 3000);
        return row(rows, label);
    }

    private static View row(ViewGroup rows, String label) {
        for (int i = 0; i < rows.getChildCount(); i++) {
            // A row matches when its key label equals the text. Rows without that key view are
            // skipped.
            View key = rows.getChildAt(i).findViewById(R.id.tv_item_base_archives_key);
            if (key != null && label.equals(str(key))) return rows.getChildAt(i);
        }
        // Fails and names the missing label, instead of returning null.
        throw new AssertionError("no row " + label);
    }

    private static EditText value(Activity form, String label) {
        return editText(row(form, label));
    }

    private static EditText editText(View v) {
        // The first EditText in the row, depth-first. It is null if the row has none.
        return (EditText) find(v, e -> e instanceof EditText);
    }

    private static void type(Activity form, String label, String text) {
        EditText e = value(form, label);
        // A read-only field fails here, with the label in the message, instead of being typed into
        // silently.
        assertTrue(label + " can't be edited", e.isEnabled());
        e.performClick();
        e.setText(text);
    }

    /** Taps 保存 and waits for what the save shows: a toast, a dialog or the end of the screen. */
    private static void save(Activity form) {
        // Resetting both means an earlier toast or dialog cannot satisfy the wait below.
        ShadowToast.reset();
        ShadowDialog.reset();
        AppRun.view(form, "tv_top_right").performClick();
        AppRun.waitUntil(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            // A ProgressDialog is left out because it shows while the save is still in flight. The
            // waitUntil result is ignored, so after 3 s the test goes on and the assertions
            // decide.
            return AppRun.latestToast() != null || form.isFinishing() || d != null && d.isShowing() && !(d instanceof ProgressDialog);
        }, 3000);
    }

    // collateral and loan renewals

    private static final String CUSTOMER = "api_v2/CreditApplicationExt/P1/", OWNERS = "api_v2/CreditApplicationExt/CreditMortgageHousingGuarantManInfo";

    /** The intent CreditRecordActivity sends for its 可抵押房产 (4) / 可抵押车辆 (5) entries. */
    private static Intent fromCreditRecord(int type) {
        // CreditApplicationId is empty because records opened from here belong to the customer,
        // not to an application.
        return new Intent().putExtra("FundProductType", type).putExtra("CreditApplicationId", "")
                .putExtra("PersonName", "张三").putExtra("CustomerPersonInfoId", "P1");
    }

    @Test
    public void aHouseIsAddedInThreeStepsAndDeleted() {
        // The customer has no houses yet, so the list starts empty.
        seed(CUSTOMER + "CreditMortgageHousingInfoes", "[]");
        seed("api_v2/ConfigFundProductApplicationAttachment/Select", "{'Data':[]}");
        Activity houses = AppRun.launch(CanMortgageActivity.class, fromCreditRecord(4));
        AppRun.view(houses, "can_mortgage_bt_add").performClick();
        Activity house = AppRun.follow(3000);
        ViewGroup rows = AppRun.view(house, "ll_contain");
        AppRun.waitUntil(() -> rows.getChildCount() > 0, 3000);
        // step 1: the house itself
        editText(row(rows, "房产证号")).performClick();
        editText(row(rows, "房产证号")).setText("京房002");
        editText(row(rows, "房产所在地")).performClick();
        // Name and code pairs for province, city and county. The step-1 save stores the three
        // codes.
        answer(house, new Intent().putExtra("PCC", new String[]{"北京", "110000", "北京市", "110100", "东城区", "110101"}));
        // Seeded before Next, so the step-1 save returns H2. The co-owner step then loads with
        // that id.
        seed(CUSTOMER + "CreditMortgageHousingInfo", "{'Status':true,'Message':'','Result':{'CreditMortgageHousingInfoId':'H2','HouseNo':'京房002',"
                + "'HouseProvince':'110000','HouseCity':'110100','HouseCounty':'110101'}}");
        seed(OWNERS + "es", "[]");
        AppRun.view(house, "mortgage_house_bt_next").performClick();
        assertEquals("京房002", req(CUSTOMER + "CreditMortgageHousingInfo", 0).param("HouseNo"));
        assertEquals("H2", req(OWNERS + "es", 0).param("creditMortgageHousingInfoId"));

        // step 2: a co-owner, whose share may not take the total past 100%
        AppRun.waitUntil(() -> AppRun.view(house, "housing_owner_tv_add").getVisibility() == View.VISIBLE, 3000);
        AppRun.view(house, "housing_owner_tv_add").performClick();
        Activity owner = AppRun.follow(3000);
        ((EditText) AppRun.view(owner, "housing_add_et_name")).setText("李四");
        ((EditText) AppRun.view(owner, "housing_add_et_percent")).setText("101");
        AppRun.view(owner, "house_add_bt_save").performClick();
        assertEquals("共有人产权占比之和不能大于100", ShadowToast.getTextOfLatestToast());
        ((EditText) AppRun.view(owner, "housing_add_et_percent")).setText("30");
        // The save's answer and the reloaded owner list are both seeded before the tap, so the
        // owner step shows one row after the screen closes.
        seed(OWNERS + "/Save", "{'Status':true,'Message':'','Result':{'GuarantManPersonName':'李四','ProportionGuarantManOwned':'30'}}");
        seed(OWNERS + "es", "[{'GuarantManPersonName':'李四','ProportionGuarantManOwned':'30','CreditMortgageHousingGuarantManInfoId':'G1'}]");
        AppRun.view(owner, "house_add_bt_save").performClick();
        assertEquals("H2", req(OWNERS + "/Save", 0).param("CreditMortgageHousingInfoId"));
        // The owner screen finishes after a successful save; closed then hands its result back.
        AppRun.waitUntil(owner::isFinishing, 3000);
        closed(owner);
        assertTrue(AppRun.waitUntil(() -> ((ListView) AppRun.view(house, "housing_owner_lv_owner")).getCount() == 1, 3000));
        // an edited share is still there when the app is left and opened again
        listRow(AppRun.view(house, "housing_owner_lv_owner"), 0).performClick();
        Activity edit = AppRun.follow(3000);
        ((EditText) AppRun.view(edit, "housing_add_et_percent")).setText("40");
        Instrumentation system = InstrumentationRegistry.getInstrumentation();
        // Stopping, restarting and starting the edit screen stands for leaving the app and coming
        // back. The typed 40 has to survive.
        system.callActivityOnStop(edit);
        system.callActivityOnRestart(edit);
        system.callActivityOnStart(edit);
        assertEquals("40", ((EditText) AppRun.view(edit, "housing_add_et_percent")).getText().toString());
        // The edit screen is dropped without saving, so the list keeps the stored share.
        edit.finish();

        // step 3: the photo types, then back to the list with the new house, which is deleted there
        seed("api_v2/CreditApplicationAttachment/P1/Types/Mortgage", "[{'DisplayName':'抵押房屋房产证','FileCount':1}]");
        AppRun.view(house, "mortgage_house_bt_next").performClick();
        // The photo-type request for step 3 carries the house id as extObjectId.
        assertEquals("H2", req("P1/Types/Mortgage", 0).param("extObjectId"));
        // From the last step, Next returns to the list with the new house.
        AppRun.view(house, "mortgage_house_bt_next").performClick();
        closed(house);
        ListView list = AppRun.view(houses, "can_mortgage_lv");
        View row = listRow(list, 0);
        assertEquals("京房002", text(row, "can_mortgage_tv_number"));
        row.findViewById(R.id.can_mortgage_tv_delete).performClick();
        seed("api_v2/CreditApplicationExt/CreditMortgageHousingInfo/H2/delete", "{'Status':true}");
        tap("删除");
        assertEquals("P1", req("H2/delete", 0).param("CreditApplicationId"));
        AppRun.waitUntil(() -> list.getCount() == 0, 3000);
        // With the only house deleted, the empty prompt shows.
        assertEquals("暂无可抵押房产信息", str(AppRun.view(houses, "tv_empty_text")));
    }

    @Test
    public void aCarIsAddedWithBasicInfoInsuranceAndPhotos() {
        seed(CUSTOMER + "CreditMortgageCar", "[]");
        Activity cars = AppRun.launch(CanMortgageActivity.class, fromCreditRecord(5));
        // Waits for the list load, so it is index 0 and the step-1 save is index 1.
        req(CUSTOMER + "CreditMortgageCar", 0);
        AppRun.view(cars, "can_mortgage_bt_add").performClick();
        Activity car = AppRun.follow(3000);
        ViewGroup basic = AppRun.view(car, "basicinfo_layout");
        AppRun.waitUntil(() -> basic.getChildCount() > 0, 3000);
        // The first row of the basic block is the plate number.
        editText(basic.getChildAt(0)).setText("京A12345");
        seed(CUSTOMER + "CreditMortgageCar", "{'Status':true,'Result':{'CreditMortgageCarId':'V1','LicesencePlateNo':'京A12345'}}");
        seed(CUSTOMER + "CreditMortgageCar/V1/Insurance", "[]");
        // Next saves step 1. The answer's id V1 then sets the insurance path.
        AppRun.view(car, "mortgage_car_bt_next").performClick();
        assertEquals("京A12345", req(CUSTOMER + "CreditMortgageCar", 1).param("LicesencePlateNo"));
        AppRun.waitUntil(() -> AppRun.view(car, "vehicle_insurance_tv_add") != null
                && AppRun.view(car, "vehicle_insurance_tv_add").getVisibility() == View.VISIBLE, 3000);

        AppRun.view(car, "vehicle_insurance_tv_add").performClick();
        Activity insurance = AppRun.follow(3000);
        // type 0 marks a new insurance record.
        assertEquals(0, insurance.getIntent().getIntExtra("type", -1));
        ViewGroup fields = AppRun.view(insurance, "vehicle_insurance_root");
        // The select view opens a single-choice dialog, and choose picks 交强险 from it.
        fields.getChildAt(0).findViewById(R.id.tv_vehicle_select).performClick();
        choose("交强险");
        editText(fields.getChildAt(1)).setText("1200");
        seed(CUSTOMER + "CreditMortgageCar/V1/Insurance", "{'Status':true,'Result':{'CreditMortgageCarInsuranceId':'I1','InsuranceType':'交强险'}}");
        AppRun.view(insurance, "vehicle_insurance_add_activity_bt_save").performClick();
        assertEquals("交强险", req(CUSTOMER + "CreditMortgageCar/V1/Insurance", 1).param("InsuranceType"));
        // The save names the car V1, whose id came from the step-1 answer.
        assertEquals("V1", req(CUSTOMER + "CreditMortgageCar/V1/Insurance", 1).param("CreditMortgageCarId"));
        AppRun.waitUntil(insurance::isFinishing, 3000);
        closed(insurance);
        // After the add, the insurance list holds the one record.
        assertEquals(1, ((ListView) AppRun.view(car, "vehicle_insurance_lv")).getCount());

        seed("api_v2/CreditApplicationAttachment/P1/Types/Mortgage", "[{'DisplayName':'抵押车辆行驶证','FileCount':0}]");
        AppRun.view(car, "mortgage_car_bt_next").performClick();
        assertEquals("V1", req("Types/Mortgage", 0).param("extObjectId"));
        AppRun.view(car, "mortgage_car_bt_next").performClick();
        closed(car);
        assertEquals("京A12345", text(listRow(AppRun.view(cars, "can_mortgage_lv"), 0), "can_mortgage_tv_number"));
    }

    @Test
    public void theHouseAndCarToPledgeAreChosenForANewApplication() {
        // The create step reads FundProductId F1 from the "Apply" preferences, as the posted
        // FundProductId shows.
        RuntimeEnvironment.getApplication().getSharedPreferences("Apply", 0).edit().putString("FundProductId", "F1").apply();
        seed(CUSTOMER + "CreditMortgageHousingInfoes", "[{'CreditMortgageHousingInfoId':'H1','HouseNo':'京房001'}]");
        seed(CUSTOMER + "CreditMortgageCar", "[{'CreditMortgageCarId':'V1','LicesencePlateNo':'京A12345'}]");
        // what CreateApplyCoreLogic sends when the product needs a house and a car
        Activity houses = AppRun.launch(CanMortgageSelectedActivity.class, new Intent().putExtra("type", 1)
                .putExtra("isNeedCar", true).putExtra("isNeedHouse", true).putExtra("isNeedCompany", false));
        ListView houseRows = AppRun.view(houses, "can_mortgage_lv");
        AppRun.waitUntil(() -> houseRows.getCount() == 1, 3000);
        // Picking the only house and confirming leads to the car screen with type 2.
        houseRows.performItemClick(null, 0, 0);
        AppRun.view(houses, "can_mortgage_bt_sure").performClick();
        Activity cars = AppRun.follow(3000);
        assertEquals(2, cars.getIntent().getIntExtra("type", 0));
        ListView carRows = AppRun.view(cars, "can_mortgage_lv");
        AppRun.waitUntil(() -> carRows.getCount() == 1, 3000);
        carRows.performItemClick(null, 0, 0);
        // All three answers are seeded before the final confirm, which starts the creation chain.
        seed("api_v2/FundProduct/Get3RdUrl/F1", "{'Result':''}");
        seed("api_v2/FundProduct/GetFundProductConfigForCreateCreditApplication", "{'Result':{'createNeedMortgageHouse':true,'createNeedMortgageCar':true}}");
        seed("api_v2/CreditApplication/CreateForCustomer", "{'Status':true,'Result':{'CreditApplicationId':'A9'}}");
        AppRun.view(cars, "can_mortgage_bt_sure").performClick();
        Backend.Request create = req("CreateForCustomer", 0);
        assertEquals("H1", create.param("CreditMortgageHousingInfoId"));
        assertEquals("V1", create.param("CreditMortgageCarId"));
        // The chosen house and car are posted together with the product from preferences.
        assertEquals("F1", create.param("FundProductId"));
        AppRun.idle(300);
        // The screen started after creation carries the new application id A9.
        assertEquals("A9", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getStringExtra("CreditApplicationId"));
    }

    @Test
    public void housePhotosNameTheProductAndReloadAfterADelete() {
        // A MortgageHousing carrying only its id stands for the application's stored house.
        MortgageHousing h = new MortgageHousing();
        h.CreditMortgageHousingInfoId = "H1";
        seed(TPL, "{'Fields':[{'FieldName':'HouseNo','FlagRequired':false}]}");
        seed("api_v2/CreditApplicationAttachment/A1/Types", "[{'DisplayName':'抵押房屋房产证','CanAdd':true}]");
        seed(OWNERS + "es", "[]");
        seed("api_v2/CreditApplicationAttachment/A1/Types/Mortgage", "[{'DisplayName':'抵押房屋房产证','FileCount':1}]");
        // the intent ApplyDetailActivity sends for the application's house
        Activity house = AppRun.launch(CanMortgageHouseActivity.class, new Intent().putExtra("mortgageInfo", h).putExtra("CreditApplicationId", "A1")
                .putExtra("CustomerPersonInfoId", "P1").putExtra("ApproveStatus", 0).putExtra("ProductName", "房易贷").putExtra("FundProductType", 4));
        AppRun.waitUntil(() -> AppRun.view(house, "ll_contain") != null, 3000);
        // Opening step 3 directly makes the screen load the photo types for A1.
        AppRun.view(house, "mortgage_house_tv_step_3").performClick();
        req("A1/Types/Mortgage", 0);
        AppRun.waitUntil(() -> ((GridView) AppRun.view(house, "my_grid_view")).getCount() == 1, 3000);
        listRow(AppRun.view(house, "my_grid_view"), 0).performClick();
        Intent upload = shadowOf(house).getNextStartedActivityForResult().intent;
        // The upload intent carries the product name from the launch intent.
        assertEquals("房易贷", ((PreviewInfo) upload.getSerializableExtra("data")).getApplyProductName());

        // a photo deleted on the upload screens (PreviewPhotoActivity, UploadActivity) reloads the types
        LocalBroadcastManager.getInstance(house).sendBroadcast(new Intent("com.fenrevan.finaassistant.action.upload.delete"));
        req("A1/Types/Mortgage", 1);
    }

    @Test
    public void renewalsAreListedAndOneIsShownWithItsOwnInterestType() {
        // One renewal, with a date that carries a time part.
        seed("api_v2/CreditApplicationRenewLoan", "{'Data':[{'CreditApplicationRenewLoanId':'R1','RenewLoanDate':'2018-03-01T00:00:00',"
                + "'RealLoanAmount':'50000.00','CreditInterestCalculateType':'2'}]}");
        // the intent ApplyDetailActivity sends for 续贷清单
        Activity renewals = AppRun.launch(RenewLoansListActivity.class, new Intent().putExtra("CreditApplicationId", "A1"));
        ListView rows = AppRun.view(renewals, "renew_loans_listview");
        AppRun.waitUntil(() -> rows.getCount() == 1, 3000);
        assertEquals("A1", req("CreditApplicationRenewLoan", 0).param("CreditApplicationId"));
        // The date is shown after a fixed label and two spaces.
        assertEquals("续贷日期  2018-03-01", text(listRow(rows, 0), "tv_renew_loans_date"));
        // The detail answer is seeded before the tap, so the detail screen loads R1 with its own
        // interest-type name.
        seed("api_v2/CreditApplicationRenewLoan/R1", "{'RenewLoanDate':'2018-03-01T00:00:00','RealLoanAmount':'50000.00','RealLoanPeriods':'90',"
                + "'CreditInterestCalculateTypeName':'日息'}");
        rows.performItemClick(null, 0, 0);
        ViewGroup lines = AppRun.view(AppRun.follow(3000), "renew_loans_detail_ll_container");
        AppRun.waitUntil(() -> lines.getChildCount() > 0, 3000);
        assertEquals("2018-03-01", text(lines.getChildAt(0), "renew_loans_detail_tv_value"));
        // The period gets a 日 suffix, and the interest type shows its name with an explanation in
        // brackets.
        assertEquals("90日", text(lines.getChildAt(2), "renew_loans_detail_tv_value"));
        assertEquals("日息（按日计息）", text(lines.getChildAt(3), "renew_loans_detail_tv_value"));
    }


    // HOT and ALL are the two product lists that CreateApplyMainActivity loads for a type.
    private static final String HOT = "api_v2/FundProduct/Customer/HotProducts";
    private static final String ALL = "api_v2/FundProduct/Customer/AllProducts";

    @Test
    public void aProductTypeLeadsToItsHotAndAllProducts() {
        // The customer may use types 0 and 5 only.
        seed("api_v2/FundProduct/GetAllCandidateProductTypesForAppUser", "{'Result':[0,5]}");
        // nothing in the app starts this screen: its manifest entry lets the system start it
        Activity types = AppRun.launch(SelectProductTypeActivity.class, new Intent());
        ViewGroup rows = AppRun.view(types, "ll_container");
        // Row 1 being hidden shows that the answer has been applied.
        AppRun.waitUntil(() -> rows.getChildAt(1).getVisibility() == View.GONE, 3000);
        assertEquals("P1", req("GetAllCandidateProductTypesForAppUser", 0).param("customerPersonInfoId"));
        assertEquals(View.VISIBLE, rows.getChildAt(0).getVisibility());
        assertEquals(View.VISIBLE, rows.getChildAt(2).getVisibility());
        // Only rows 0 and 2 stay visible, matching the two allowed types.
        for (int i : new int[]{1, 3, 4, 5}) assertEquals(View.GONE, rows.getChildAt(i).getVisibility());

        seed(HOT, "[{'FundProductId':'p1'}]");
        seed(ALL, "[{'FundProductId':'p1'},{'FundProductId':'p2'}]");
        // Row 2 stands for type 5 and opens the product screen titled 车贷.
        rows.getChildAt(2).performClick();
        Activity products = AppRun.follow(3000);
        assertTrue(products instanceof CreateApplyMainActivity);
        assertEquals("车贷", ((TextView) AppRun.view(products, "top_title")).getText().toString());
        AppRun.waitUntil(() -> AppRun.view(products, "rl_apply_loading").getVisibility() == View.GONE, 3000);
        // The hot list is asked for by the type number 5.
        assertEquals("5", req(HOT, 0).param("productType"));
        // The robot entry stays hidden when products are found.
        assertEquals(View.GONE, AppRun.view(products, "rl_create_robot").getVisibility());
        AppRun.view(products, "rl_create_all").performClick();
        Intent all = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ProductActivity.class.getName(), all.getComponent().getClassName());
        assertEquals(3, all.getIntExtra("CreateChannel", -1)); // as ProductActivity reads it
        // The full list holds both products. Only p1 is also in the hot list, so it alone is
        // marked hot.
        ProductList list = (ProductList) all.getSerializableExtra("productList");
        assertEquals(2, list.product.size());
        assertTrue(list.product.get(0).IsHotSupport);
        assertTrue(!list.product.get(1).IsHotSupport);
    }

    @Test
    public void noProductsAreSaid() {
        seed(HOT, "[]");
        seed(ALL, "[]");
        // Type 0 with its title, as the type screen would send it.
        Intent car = new Intent().putExtra("productType", 0).putExtra("title", "企业周转贷");
        Activity products = AppRun.launch(CreateApplyMainActivity.class, car);
        TextView prompt = AppRun.view(products, "tv_prompt_empty_text");
        AppRun.waitUntil(() -> prompt.getText().length() > 0, 3000);
        // With both lists empty, the empty prompt shows and the robot entry becomes visible.
        assertEquals("抱歉，当前没有找到合适您的产品", prompt.getText().toString());
        assertEquals(View.VISIBLE, AppRun.view(products, "rl_create_robot").getVisibility());
    }
}

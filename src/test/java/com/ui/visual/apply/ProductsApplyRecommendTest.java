/*
 * Exercises the recommendation flow against responses seeded in ApplyUi's shared backend: the
 * three-step condition form, choosing and creating companies, the robot result screens, the credit
 * robot and the paid service entry. The form helpers find the visible step's fragment, pick a row
 * by its title, and reach inputs and yes/no answers by child position. step() waits until the
 * toolbar title and the row count show that a step has loaded. Company pickers are answered
 * through Robolectric's record of for-result starts, with picked() delivering the result a picker
 * would send. The two empty shadows in @Config put the real tab widget code in place.
 */
package com.ui.visual.apply;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.fenrevan.finaassistant.GlobleParams;
import com.fenrevan.finaassistant.activity.CreditRobotActivity;
import com.fenrevan.finaassistant.common.CommonActivity;
import com.fenrevan.finaassistant.ui.apply.ChoiceCompanyMainActivity;
import com.fenrevan.finaassistant.utils.Preferences;
import com.fenrevan.jinduoduo100.AppRun;
import com.fenrevan.jinduoduo100.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;

import backend.Backend;

import static com.ui.visual.apply.ApplyUi.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Recommendation form and companies, robot recommendations, paid service entry. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ProductsApplyRecommendTest.RealTabHost.class, ProductsApplyRecommendTest.RealTabSpec.class})
public class ProductsApplyRecommendTest {

    /** Robolectric's TabHost shadow keeps tabs outside the TabWidget; these empty shadows let the real TabHost run. */
    @Implements(TabHost.class)
    public static class RealTabHost extends ShadowViewGroup {
    }

    // Registered with RealTabHost in @Config; since it declares no methods, TabSpec's own code
    // runs.
    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }

    // Each is used both to seed the reply and to look up the requests recorded for that endpoint.
    private static final String ROBOT = "api_v2/FundProduct/RobotRecommendFundProducts", CAN_START = "api_v2/CustomerFeeCollection/CanStartService";

    // Seeds what the three steps load and save: an empty requirement, one occupation, the person's
    // stored data, a passing credit core save and the employment part of the enterprise core.
    private static Backend seedForm() {
        Backend backend = backend();
        seed("api_v2/app/Customer/CreditRequirementData", "{'Status':true,'Result':{}}");
        seed("api_v2/CommonOccupation", "[{'OccupationId':'O1','OccupationName':'私营业主'}]");
        seed("api_v2/Customer/GetCreditRongCatForCustomerPeron/U1", "{'OccupationId':'O1','OfficeProvince':'330000','OfficeCity':'330100',"
                + "'OfficeDistrictCounty':'330106','LivingProvince':'330000','LivingCity':'330100','LivingDistrictCounty':'330106',"
                + "'IsSameRegistryAndApplyPlace':'1','MarriageStatus':'2','ChildrenEducation':'小学','Education':'3','PhoneUseBeginDate':'2010',"
                + "'HaveCarType':'1','DoHaveHouse':'true','HaveHouseInWorkPlace':'1','MostOverdueDaysBtwTwoYears':'1','MaxQuataCreditCard':'50000',"
                + "'IdCard':'11010519491231002X','DoHaveLifeInsurance':'false'}");
        seed("api_v2/app/Customer/CreditCoreData", "{'Status':true,'Message':''}");
        seed("api_v2/app/Customer/PersonInfoOfCompanyCoreData", "{'Status':true,'Result':{'CompanyType':'1','WorkCompany':'丙厂','HireDate':'2015-03-01',"
                + "'Position':'5','ApplyPersonJobStartDate':'2016-01-01','AveragePersonalMonthlyIncome':'8000','DoPayPersonalSocialInsurance':'true',"
                + "'DoPayPersonalHousingFund':'false'}}");
        return backend;
    }

    /** The form rows of the shown tab. */
    private static LinearLayout rows(Activity a) {
        LinearLayout found = null;
        // Of all the fragments, the last visible one gives the rows. The result is null while none
        // is visible, which step() checks.
        for (Fragment f : ((FragmentActivity) a).getSupportFragmentManager().getFragments()) {
            if (f.isVisible()) found = (LinearLayout) f.getView().findViewById(R.id.loan_needs_ll_info);
        }
        return found;
    }

    private static ViewGroup row(Activity a, String title) {
        // Returns the first row, counting from the top, whose tv_title text equals the title.
        for (int i = 0; ; i++) {
            View row = rows(a).getChildAt(i);
            if (title.equals(((TextView) row.findViewById(R.id.tv_title)).getText().toString())) return (ViewGroup) row;
        }
    }

    /** Ticks "yes" (child 4) or "no" (child 2) of a yes/no row. */
    private static void answer(Activity a, String title, boolean yes) {
        row(a, title).getChildAt(yes ? 4 : 2).performClick();
    }

    private static EditText input(Activity a, String title) {
        // The EditText is the fifth child of the row's first child.
        return (EditText) ((ViewGroup) row(a, title).getChildAt(0)).getChildAt(4);
    }

    private static boolean step(Activity a, String title, int rowCount) {
        // Both checks are needed: the title changes with the tab, and the row count shows that the
        // fragment has built its rows (3 on the first step, 15 on the next two).
        return AppRun.waitUntil(() -> title.equals(text(a, "toolbar_tv_title")) && rows(a) != null && rows(a).getChildCount() == rowCount, 5000);
    }

    private static void next(Activity a) {
        // tv_btn is looked up from the root view of the rows, so it is found anywhere in the
        // window.
        rows(a).getRootView().findViewById(R.id.tv_btn).performClick();
        AppRun.idle(100);
    }

    /** Taps the step tab at this index. */
    private static void tab(Activity a, int index) {
        ((TabHost) AppRun.view(a, "robot_referral_condition_tabHost")).getTabWidget().getChildAt(index).performClick();
        AppRun.idle(100);
    }

    // Launches the form and answers the first step with house yes, car no and the given owner
    // answer, then returns once the credit core step has 15 rows.
    private static Activity form(boolean owner) {
        Activity a = AppRun.launch(RobotReferralConditionActivity.class, null);
        step(a, "借款需求信息", 3);
        answer(a, "是否为企业主", owner);
        answer(a, "有无可抵押房", true);
        answer(a, "有无可抵押车", false);
        next(a);
        step(a, "资信核心信息", 15);
        return a;
    }

    /** J5: the three steps as an employee (credit core saved, person part of the enterprise core saved), then the robot. */
    @Test
    public void threeStepFormSavesEachStepAndOpensTheRobot() {
        Backend backend = seedForm();
        Activity a = form(false);
        // The card limit is typed in units of ten thousand, so 1.5 is sent as MaxQuataCreditCard
        // 15000.0. The seeded PhoneUseBeginDate, a year alone, is sent with month and day 1.
        input(a, "单张信用卡最大额度").setText("1.5");
        next(a);
        assertTrue(step(a, "企业核心信息", 15));
        Backend.Request core = request("CreditCoreData");
        assertEquals("15000.0", core.param("MaxQuataCreditCard"));
        assertEquals("2010-1-1", core.param("PhoneUseBeginDate"));
        // For an employee, the enterprise name row is hidden.
        assertEquals(View.GONE, row(a, "企业名称").getVisibility());
        input(a, "工作单位名称").setText("丁厂");
        next(a);
        Intent robot = started(a, RobotReferralActivity.class);
        // The second request under this path is the one checked, and it carries the typed work
        // company.
        assertEquals("丁厂", backend.requests("PersonInfoOfCompanyCoreData").get(1).param("WorkCompany"));
        // An employee saves no enterprise part, and the robot is given an empty company id.
        assertTrue(backend.requests("SaveCustomerCoreCompanyDatas").isEmpty());
        assertEquals("", robot.getStringExtra("CustomerCompanyInfoId"));
    }

    /** J5 checks: an unanswered question, a card limit out of range: the step stops with a message, nothing sent. */
    @Test
    public void formRefusesMissingAndWrongValues() {
        Backend backend = seedForm();
        Activity a = AppRun.launch(RobotReferralConditionActivity.class, null);
        step(a, "借款需求信息", 3);
        answer(a, "是否为企业主", false);
        next(a);
        // The toast names the first unanswered question, and the step stays where it is.
        assertEquals("有无可抵押房信息项未填写", AppRun.latestToast());
        answer(a, "有无可抵押房", false);
        answer(a, "有无可抵押车", false);
        next(a);
        step(a, "资信核心信息", 15);
        // 150 is refused, while 1.5 passes in the previous test. The idle leaves time for a save
        // that must not come.
        input(a, "单张信用卡最大额度").setText("150");
        next(a);
        assertEquals("单张信用卡最大额度信息项填写错误", AppRun.latestToast());
        AppRun.idle(300);
        assertTrue(backend.requests("CreditCoreData").isEmpty());
    }

    /** J5, J9: an owner reads the income help, picks a company whose core data fills the step; both parts are saved. */
    @Test
    public void ownerPicksCompanyAndSavesEnterpriseCore() {
        Backend backend = seedForm();
        seed("api_v2/Customer/U1/CustomerCompanyInfo/NameIds", "[{'Id':'C1','Name':'甲公司'},{'Id':'C2','Name':'乙公司'}]");
        seed("api_v2/CreditApplicationExt/GetCustomerCoreCompanyDatas", "{'Status':true,'Result':{'CustomerCompanyName':'乙公司','CompanyType':'2',"
                + "'EstablishDate':'2012-05-06','ShareholdingRatio':'30%','EmployeesNumber':'20','NetIncomeAverageMonthHalfYear':'10',"
                + "'DoPaySocialInsurance':'true','DoPayCompanyHousingFund':'false'}}");
        seed("api_v2/CreditApplicationExt/SaveCustomerCoreCompanyDatas", "{'Status':true,'Message':''}");
        Activity a = form(true);
        // The seeded credit core values pass as they are, so this tap moves on to the enterprise
        // step.
        next(a);
        step(a, "企业核心信息", 15);
        // The income row's help icon opens its explanation screen. Finishing it and removing it
        // from the app's stack makes the form the top screen again.
        row(a, "企业近半年月均净收入").findViewById(R.id.iv_help).performClick();
        Activity help = AppRun.follow(2000);
        assertEquals("近半年月均净收入说明", text(help, "toolbar_tv_title"));
        help.finish();
        destroyed(help);
        row(a, "企业名称").findViewById(R.id.tv_select).performClick();
        Activity choice = AppRun.follow(2000);
        ListView list = AppRun.view(choice, "lv_companylists");
        AppRun.waitUntil(() -> list.getCount() == 2, 5000);
        // Picks the second company, C2, whose data from GetCustomerCoreCompanyDatas then fills the
        // step.
        list.performItemClick(null, 1, 0);
        click(choice, "tv_btn");
        // The choice screen must finish and leave the stack before the form's name row is read.
        AppRun.waitUntil(choice::isFinishing, 5000);
        AppRun.follow(200);
        destroyed(choice);
        assertEquals("乙公司", ((TextView) row(a, "企业名称").findViewById(R.id.tv_select)).getText().toString());
        input(a, "员工人数").setText("25");
        next(a);
        Intent robot = started(a, RobotReferralActivity.class);
        // The save sends the picked company id, the loaded DoPaySocialInsurance and the typed
        // EmployeesNumber, and the robot gets the same id.
        Backend.Request company = request("SaveCustomerCoreCompanyDatas");
        assertEquals("C2", company.param("CustomerCompanyInfoId"));
        assertEquals("true", company.param("DoPaySocialInsurance"));
        assertEquals("25", company.param("EmployeesNumber"));
        assertEquals("C2", robot.getStringExtra("CustomerCompanyInfoId"));
    }

    /** J5: back on the first step with the second reached, the third step's tab opens nothing. */
    @Test
    public void firstStepOpensOnlyAStepAlreadyReached() {
        seedForm();
        Activity a = form(false);
        // Back on step one with step two reached, tapping the tab of step three changes nothing,
        // and the title stays on the first step.
        tab(a, 0);
        assertTrue(step(a, "借款需求信息", 3));
        tab(a, 2);
        AppRun.idle(300);
        assertEquals("借款需求信息", text(a, "toolbar_tv_title"));
    }

    /** J5: an owner's enterprise value typed in is still there when the app is left and opened again. */
    @Test
    public void enterpriseValueStaysWhenTheScreenStopsAndStartsAgain() {
        seedForm();
        Activity a = form(true);
        next(a);
        step(a, "企业核心信息", 15);
        input(a, "员工人数").setText("25");
        // The same instance is stopped, restarted and started without being rebuilt, and the typed
        // number must still be there.
        Instrumentation system = InstrumentationRegistry.getInstrumentation();
        system.callActivityOnStop(a);
        system.callActivityOnRestart(a);
        system.callActivityOnStart(a);
        assertEquals("25", input(a, "员工人数").getText().toString());
    }

    /** Fills a create-company screen; the pickers (CommonActivity) answer as they would. */
    private static void fillCompany(Activity create) {
        ((EditText) create.findViewById(0)).setText("丙公司");
        // Views 0 and 2 take the name and street. Tapping 1 and 3 starts the address and industry
        // pickers, and picked() answers each at once.
        create.findViewById(1).performClick();
        picked(create, "浙江省", "330000", "杭州市", "330100", "西湖区", "330106");
        ((EditText) create.findViewById(2)).setText("文三路1号");
        create.findViewById(3).performClick();
        picked(create, "制造业", "V1");
    }

    private static void picked(Activity a, String... pcc) {
        // startActivityForResult is recorded both as a plain start and as a for-result start.
        // Taking the plain one first keeps a later started() from returning the picker.
        shadowOf(a).getNextStartedActivity();
        ShadowActivity.IntentForResult asked = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(CommonActivity.class.getName(), asked.intent.getComponent().getClassName());
        // The picker's answer is the PCC string array, where shown text and sent value alternate:
        // the industry shows 制造业 and sends V1 as MainIndustry.
        shadowOf(a).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().putExtra("PCC", pcc));
    }

    /** J5: adding a company from the choice: a refusal shows its reason; the created one goes back. */
    @Test
    public void addCompanyFromTheChoiceReturnsIt() {
        backend();
        seed("api_v2/Customer/U1/CustomerCompanyInfo/NameIds", "[]");
        seed("api_v2/CreditApplicationExt/app/CreditCompanyInfo", "{'StatusCode':'ERR','Message':'企业名称重复'}");
        Activity choice = AppRun.launch(ChioceCompamyActivity.class, null);
        // With an empty company list, the choice screen shows its empty text, and the right
        // toolbar button opens the create screen.
        waitText(choice, "tv_empty_text", "暂无企业");
        click(choice, "toolbar_tv_right");
        Activity create = AppRun.follow(2000);
        fillCompany(create);
        click(create, "tv_btn");
        // The ERR reply's Message is shown, and the refused post still carries the picked city and
        // industry values.
        assertTrue(dialogHas("企业名称重复"));
        Backend.Request post = request("CreditCompanyInfo");
        assertEquals("330100", post.param("OfficeCity"));
        assertEquals("V1", post.param("MainIndustry"));

        // After the reply is reseeded as OK, the create screen finishes and so does the choice
        // screen. The choice screen returns the new id as CompanyId and the company data as JSON
        // in EnterpriseCoreData.
        seed("api_v2/CreditApplicationExt/app/CreditCompanyInfo", "{'StatusCode':'OK','Data':{'CustomerCompanyInfoId':'C9','CompanyName':'丙公司'}}");
        click(create, "tv_btn");
        AppRun.waitUntil(create::isFinishing, 5000);
        AppRun.follow(200);
        assertTrue(choice.isFinishing());
        Intent back = shadowOf(choice).getResultIntent();
        assertEquals("C9", back.getStringExtra("CompanyId"));
        assertTrue(back.getStringExtra("EnterpriseCoreData").contains("\"CustomerCompanyName\":\"丙公司\""));
    }

    /** J5: the industry picked while the create-company screen was rebuilt is shown, and the address picked before is sent. */
    @Test
    public void pickingWhileTheCreateScreenIsRebuiltKeepsTheCompany() {
        backend();
        seed("api_v2/CreditApplicationExt/app/CreditCompanyInfo", "{'StatusCode':'ERR','Message':'企业名称重复'}");
        // Built directly with a controller, so that recreate() can rebuild it between the industry
        // request and its answer.
        ActivityController<CreateCompanyActivity> screen = Robolectric.buildActivity(CreateCompanyActivity.class).setup();
        Activity create = screen.get();
        ((EditText) create.findViewById(0)).setText("丙公司");
        create.findViewById(1).performClick();
        picked(create, "浙江省", "330000", "杭州市", "330100", "西湖区", "330106");
        ((EditText) create.findViewById(2)).setText("文三路1号");
        create.findViewById(3).performClick();
        // The industry picker's request code is kept, so its answer can be delivered to the
        // rebuilt instance.
        int asked = shadowOf(create).getNextStartedActivityForResult().requestCode;
        create = screen.recreate().get();
        // The answer goes to the new instance. Its industry field shows the text, and the post
        // still carries the city picked before the rebuild.
        shadowOf(create).callOnActivityResult(asked, Activity.RESULT_OK, new Intent().putExtra("PCC", new String[]{"制造业", "V1"}));
        assertEquals("制造业", ((EditText) create.findViewById(3)).getText().toString());
        click(create, "tv_btn");
        assertTrue(dialogHas("企业名称重复"));
        assertEquals("330100", request("CreditCompanyInfo").param("OfficeCity"));
    }

    /** J5 (ui.apply copies): a product needing a company: a new one, then an existing one, goes with the application. */
    @Test
    public void applicationNeedingACompanyCarriesTheNewOrPickedOne() {
        Backend backend = backend();
        seedApplySteps();
        // The product config asks for a company, so the application is created only after one is
        // created or chosen.
        seed("api_v2/FundProduct/GetFundProductConfigForCreateCreditApplication", "{'Result':{'createNeedCompany':true}}");
        seed("api_v2/Customer/Self/CustomerCompanyInfo/NameIds", "[{'Id':'C1','Name':'甲公司'}]");
        seed("api_v2/CreditApplicationExt/app/CreditCompanyInfo", "{'StatusCode':'OK','Data':{'CustomerCompanyInfoId':'C9','CompanyName':'丙公司'}}");
        // FundProductId P1 is put in the Apply preferences before each of the two attempts.
        Preferences.putString(org.robolectric.RuntimeEnvironment.getApplication(), "Apply", "FundProductId", "P1");
        Activity main = AppRun.launch(ChoiceCompanyMainActivity.class, null);
        // The company list must have been requested before the create row is tapped.
        assertTrue(requested("Self/CustomerCompanyInfo/NameIds"));
        AppRun.idle(200);
        click(main, "rl_create_new_company");
        Activity create = AppRun.follow(2000);
        fillCompany(create);
        click(create, "tv_btn");
        // Creating C9 runs the apply steps seeded by seedApplySteps and sends C9 with the
        // application.
        AppRun.waitUntil(() -> backend.requests("CreateForCustomer").size() == 1, 5000);
        assertEquals("C9", request("CreateForCustomer").param("CustomerCompanyInfoId"));

        Preferences.putString(main, "Apply", "FundProductId", "P1");
        click(main, "rl_select_company");
        Activity choice = AppRun.follow(2000);
        // Confirming without tapping an item sends the first listed company, C1, with the second
        // application.
        click(choice, "tv_btn");
        AppRun.waitUntil(() -> backend.requests("CreateForCustomer").size() == 2, 5000);
        assertEquals("C1", backend.requests("CreateForCustomer").get(1).param("CustomerCompanyInfoId"));
    }

    private static Activity robot() {
        // The robot's inputs are an empty company id, a house that can be mortgaged and no car.
        return launch(RobotReferralActivity.class, "CustomerCompanyInfoId", "", "CustomerPersonInfoId", "U1", "DoHaveMortgageHouse", "true",
                "DoHaveMortgageCar", "false", "DoRecommendManage", "false");
    }

    /** J6: the robot's recommendations after its animation: open one, see more, apply for one. */
    @Test
    public void robotRecommendsProductsToOpenAndApply() {
        backend();
        // ResultStatus 0 returns two products, which are shown once the title changes to 推荐结果.
        seed(ROBOT, "{'StatusCode':'OK','Data':{'ResultStatus':0,'Product':[{'FundProductId':'P1'},{'FundProductId':'P2'}]}}");
        seed("api_v2/FundProduct/Get3RdUrl/P1", "{'Result':''}");
        Activity a = robot();
        assertTrue(waitText(a, "toolbar_tv_title", "推荐结果"));
        ListView list = laidOut(AppRun.view(a, "apply_robot_result_lv_content"));
        assertEquals(2, list.getCount());
        // Tapping the second item opens its detail with FundProductId P2. The more button passes
        // the shown ids, joined by a comma, as exceptIds.
        list.performItemClick(null, 1, 0);
        Intent detail = started(a, ProductDetailActivity.class);
        assertEquals("P2", detail.getStringExtra("FundProductId"));
        click(a, "apply_referral_result_tv_more");
        assertEquals("P1,P2", started(a, ProductMoreActivity.class).getStringExtra("exceptIds"));
        // Applying from the first row requests P1's third-party URL and stores CreateChannel 1 in
        // the Apply preferences.
        list.getChildAt(0).findViewById(R.id.tv_product_apply).performClick();
        assertTrue(requested("Get3RdUrl/P1"));
        assertEquals("1", Preferences.getString(a, "Apply", "CreateChannel", ""));
    }

    /** J6: missing info is completed in RobotFormActivity, the robot recommends again; a failure offers a retry. */
    @Test
    public void robotAsksForMissingInfoThenRecommendsAgain() {
        Backend backend = backend();
        // ResultStatus 2 asks for missing info. InputIds lists two ids, and the form shows one row
        // for each.
        seed(ROBOT, "{'StatusCode':'OK','Data':{'ResultStatus':2,'InputIds':'2,8','Datas':{'CreditPersonInfo':{},'CreditAssetsInfo':{}}}}");
        seed("api_v2/CreditApplicationExt/U1/AllCreditApplicationInfo", "{'Status':true}");
        seed("Content2/scripts/CommonRegExpForMobile.js", "{'CreditAssetsInfo':[]}");
        // Clearing the rules makes the save fetch them, which the later non-null check relies on.
        GlobleParams.ryRegular = null;
        Activity a = robot();
        assertTrue(waitText(a, "btn_apply_robot_result", "完善基础信息"));
        click(a, "btn_apply_robot_result");
        Activity form = AppRun.follow(2000);
        LinearLayout rows = AppRun.view(form, "ll_container");
        assertEquals(2, rows.getChildCount());
        ((ViewGroup) rows.getChildAt(0)).getChildAt(4).performClick();
        chooseInDialog(0);
        ((EditText) ((ViewGroup) rows.getChildAt(1)).getChildAt(4)).setText("8000");
        click(form, "tv_btn");
        AppRun.waitUntil(form::isFinishing, 5000);
        String json = request("AllCreditApplicationInfo").body;
        assertTrue(json, json.contains("\"AveragePersonalMonthlyIncome\":\"8000\"") && json.contains("\"IsLegalPerson\":\"true\""));
        assertTrue("the rules fetched for the save are kept", GlobleParams.ryRegular != null);

        // A 500 status with an empty body makes the next recommendation fail. Coming back to the
        // robot screen makes that second request, and the network error prompt appears.
        backend.seed(ROBOT, 500, new byte[0]);
        AppRun.follow(200);
        assertTrue(waitText(a, "tv_apply_robot_result_prompt", "网络连接失败，请稍后重试"));
        assertEquals(2, backend.requests(ROBOT).size());
        // With ResultStatus 1, the retry button asks again and reports that no product fits,
        // showing the card button.
        seed(ROBOT, "{'StatusCode':'OK','Data':{'ResultStatus':1}}");
        click(a, "btn_apply_robot_result");
        assertTrue(waitText(a, "tv_apply_robot_result_prompt", "抱歉，暂时没有找到适合您的金融产品"));
        assertEquals(View.VISIBLE, AppRun.view(a, "btn_apply_robot_card").getVisibility());
    }

    /** J6: CreditRobotActivity shows its pick in a dialog; applying creates the application. */
    @Test
    public void creditRobotPickCanBeAppliedFor() {
        backend();
        seedApplySteps();
        // The credit robot takes its pick from CanAppalyBusiness2 and shows it in a dialog, and
        // the apply button there runs the seeded apply steps.
        seed("api_v2/FundProduct/CanAppalyBusiness2", "{'StatusCode':'OK','Data':{'ResultStatus':0,'Product':[{'FundProductId':'P1'}]}}");
        Activity a = launch(CreditRobotActivity.class, "CustomerCompanyInfoId", "C1", "CustomerPersonInfoId", "U1", "productType", 0);
        assertTrue(waitText(a, "top_title", "推荐结果"));
        clickInDialog("立即申请");
        assertTrue(requested("CreateForCustomer"));
        assertEquals("P1", request("CreateForCustomer").param("FundProductId"));
        // The product id comes from the pick and the company id from the CustomerCompanyInfoId
        // extra.
        assertEquals("C1", request("CreateForCustomer").param("CustomerCompanyInfoId"));
    }

    /** J7: the expert service upgrade: terms with the current price; not agreeing asks nothing; the check, on to payment. */
    @Test
    public void serviceEntryNeedsAgreementThenGoesToPayment() {
        Backend backend = backend();
        // Only an entry with FeeServiceType 2 is seeded. The terms quote its MarketPrice 3600 as
        // 3600.0, not the DiscountPrice.
        seed("api_v2/CustomerFeeCollection/Price", "[{'FeeServiceType':2,'MarketPrice':3600,'DiscountPrice':3000}]");
        seed(CAN_START, "{'Status':true,'Message':'','StatusCode':''}");
        Activity a = launch(ReferralTransitionActivity.class, "TransitionType", 3);
        requested("CustomerFeeCollection/Price");
        AppRun.idle(200);
        // TransitionType 3 labels the open button 立即升级.
        assertEquals("立即升级", text(a, "referral_transition_tb_open"));
        click(a, "referral_transition_tv_agreement");
        assertTrue(dialogHas("服务费3600.0元/年"));
        // The first tap on the agree box leaves it unticked, so opening is refused with the
        // agreement dialog and CanStartService is not asked.
        click(a, "referral_transition_iv_agree");
        click(a, "referral_transition_tb_open");
        assertTrue(dialogHas("请同意《用户服务协议》"));
        AppRun.idle(1200);
        assertTrue(backend.requests(CAN_START).isEmpty());
        // Once ticked again, opening checks CanStartService with serviceType 2 and starts the
        // payment screen with the same TransitionType.
        click(a, "referral_transition_iv_agree");
        click(a, "referral_transition_tb_open");
        assertEquals(3, started(a, com.fenrevan.finaassistant.pay.ReferralAmountActivity.class).getIntExtra("TransitionType", 0));
        assertEquals("2", request(CAN_START).param("serviceType"));
    }
}

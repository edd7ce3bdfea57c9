package com.ui.visual.apply;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.fenrevan.jinduoduo100.AppRun;
import com.fenrevan.jinduoduo100.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

import backend.Backend;

import static com.ui.visual.apply.ApplyUi.chooseInDialog;
import static com.ui.visual.apply.ApplyUi.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 4: recommendation form, companies, robot recommendations, paid services. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ProductsApplyRecommendTest.RealTabHost.class, ProductsApplyRecommendTest.RealTabSpec.class})
public class ProductsApplyRecommendTest {

    /** Robolectric's own TabHost shadow keeps tabs in a list outside the TabWidget; these empty shadows let the real TabHost run. */
    @Implements(TabHost.class)
    public static class RealTabHost extends ShadowViewGroup {
    }

    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }

    private static final String CREDIT_CORE = "{\"OccupationId\":\"O1\",\"OfficeProvince\":\"330000\",\"OfficeCity\":\"330100\","
            + "\"OfficeDistrictCounty\":\"330106\",\"LivingProvince\":\"330000\",\"LivingCity\":\"330100\",\"LivingDistrictCounty\":\"330106\","
            + "\"IsSameRegistryAndApplyPlace\":\"1\",\"MarriageStatus\":\"2\",\"ChildrenEducation\":\"小学\",\"Education\":\"3\","
            + "\"PhoneUseBeginDate\":\"2010-01-01T00:00:00\",\"HaveCarType\":\"1\",\"DoHaveHouse\":\"true\",\"HaveHouseInWorkPlace\":\"1\","
            + "\"MostOverdueDaysBtwTwoYears\":\"1\",\"MaxQuataCreditCard\":\"50000\",\"IdCard\":\"11010519491231002X\",\"DoHaveLifeInsurance\":\"false\"}";
    private static final String PERSON_CORE = "{\"Status\":true,\"Result\":{\"CompanyType\":\"1\",\"WorkCompany\":\"丙厂\",\"HireDate\":\"2015-03-01T00:00:00\","
            + "\"Position\":\"5\",\"ApplyPersonJobStartDate\":\"2016-01-01T00:00:00\",\"AveragePersonalMonthlyIncome\":\"8000\","
            + "\"DoPayPersonalSocialInsurance\":\"true\",\"DoPayPersonalHousingFund\":\"false\"}}";

    private static Backend seedForm() {
        Backend backend = ApplyUi.backend();
        backend.seed("api_v2/app/Customer/CreditRequirementData", "{\"Status\":true,\"Result\":{}}");
        backend.seed("api_v2/CommonOccupation", "[{\"OccupationId\":\"O1\",\"OccupationName\":\"私营业主\"}]");
        backend.seed("api_v2/Customer/GetCreditRongCatForCustomerPeron/U1", CREDIT_CORE);
        backend.seed("api_v2/app/Customer/CreditCoreData", "{\"Status\":true,\"Message\":\"\"}");
        backend.seed("api_v2/app/Customer/PersonInfoOfCompanyCoreData", PERSON_CORE);
        return backend;
    }

    /** The form rows of the current tab. */
    private static LinearLayout rows(Activity a) {
        LinearLayout found = null;
        for (android.support.v4.app.Fragment f : ((android.support.v4.app.FragmentActivity) a).getSupportFragmentManager().getFragments()) {
            if (f.isVisible()) found = (LinearLayout) f.getView().findViewById(R.id.loan_needs_ll_info);
        }
        return found;
    }

    private static View row(Activity a, String title) {
        LinearLayout rows = rows(a);
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (title.equals(((TextView) rows.getChildAt(i).findViewById(R.id.tv_title)).getText().toString())) return rows.getChildAt(i);
        }
        throw new AssertionError("no row " + title);
    }

    /** Ticks "yes" (child 4) or "no" (child 2) of a yes/no row. */
    private static void answer(Activity a, String title, boolean yes) {
        ((ViewGroup) row(a, title)).getChildAt(yes ? 4 : 2).performClick();
    }

    private static EditText input(Activity a, String title) {
        return (EditText) ((ViewGroup) ((ViewGroup) row(a, title)).getChildAt(0)).getChildAt(4);
    }

    private static void next(Activity a) {
        rows(a).getRootView().findViewById(R.id.tv_btn).performClick();
        AppRun.idle(100);
    }

    private static String title(Activity a) {
        return text(a, "toolbar_tv_title");
    }

    private static Activity openForm(boolean owner) {
        Activity a = AppRun.launch(RobotReferralConditionActivity.class, new Intent());
        AppRun.waitUntil(() -> rows(a) != null && rows(a).getChildCount() == 3, 5000);
        answer(a, "是否为企业主", owner);
        answer(a, "有无可抵押房", true);
        answer(a, "有无可抵押车", false);
        next(a);
        AppRun.waitUntil(() -> "资信核心信息".equals(title(a)) && rows(a) != null && rows(a).getChildCount() == 15, 5000);
        return a;
    }

    /** J5: the three steps as an employee: loan needs, credit core (saved), enterprise core (person part saved), then the robot. */
    @Test
    public void threeStepFormSavesEachStepAndOpensTheRobot() {
        Backend backend = seedForm();
        Activity a = openForm(false);
        assertTrue(backend.requests("CreditCoreData").isEmpty());
        input(a, "单张信用卡最大额度").setText("1.5");
        next(a);
        AppRun.waitUntil(() -> "企业核心信息".equals(title(a)) && rows(a) != null && rows(a).getChildCount() == 15, 5000);
        Backend.Request core = backend.requests("CreditCoreData").get(0);
        assertEquals("15000.0", core.param("MaxQuataCreditCard"));
        assertEquals("2010-1-1", core.param("PhoneUseBeginDate"));
        assertEquals("330100", core.param("OfficeCity"));
        assertEquals("2", core.param("MarriageStatus"));
        assertEquals(View.GONE, row(a, "企业名称").getVisibility());
        input(a, "工作单位名称").setText("丁厂");
        next(a);
        AppRun.waitUntil(() -> shadowOf(a).peekNextStartedActivity() != null, 5000);
        Backend.Request person = backend.requests("PersonInfoOfCompanyCoreData").get(1);
        assertEquals("POST", person.method);
        assertEquals("丁厂", person.param("WorkCompany"));
        assertTrue(backend.requests("SaveCustomerCoreCompanyDatas").isEmpty());
        Intent robot = shadowOf(a).getNextStartedActivity();
        assertEquals(RobotReferralActivity.class.getName(), robot.getComponent().getClassName());
        assertEquals("", robot.getStringExtra("CustomerCompanyInfoId"));
        assertEquals("true", robot.getStringExtra("DoHaveMortgageHouse"));
        assertEquals("false", robot.getStringExtra("DoRecommendManage"));
    }

    /** J5 checks: an unanswered question and a card limit out of range stop the step with a message and nothing is sent. */
    @Test
    public void formRefusesMissingAndWrongValues() {
        Backend backend = seedForm();
        Activity a = AppRun.launch(RobotReferralConditionActivity.class, new Intent());
        AppRun.waitUntil(() -> rows(a) != null && rows(a).getChildCount() == 3, 5000);
        answer(a, "是否为企业主", false);
        next(a);
        assertEquals("有无可抵押房信息项未填写", AppRun.latestToast());
        assertEquals("借款需求信息", title(a));
        answer(a, "有无可抵押房", false);
        answer(a, "有无可抵押车", false);
        next(a);
        AppRun.waitUntil(() -> "资信核心信息".equals(title(a)) && rows(a) != null && rows(a).getChildCount() == 15, 5000);
        input(a, "单张信用卡最大额度").setText("150");
        next(a);
        assertEquals("单张信用卡最大额度信息项填写错误", AppRun.latestToast());
        AppRun.idle(300);
        assertTrue(backend.requests("CreditCoreData").isEmpty());
        assertEquals("资信核心信息", title(a));
    }

    /** J5: a company owner picks an existing company; its core data fills the enterprise step and both parts are saved. */
    @Test
    public void ownerPicksCompanyAndSavesEnterpriseCore() {
        Backend backend = seedForm();
        backend.seed("api_v2/Customer/U1/CustomerCompanyInfo/NameIds", "[{\"Id\":\"C1\",\"Name\":\"甲公司\"},{\"Id\":\"C2\",\"Name\":\"乙公司\"}]");
        backend.seed("api_v2/CreditApplicationExt/GetCustomerCoreCompanyDatas", "{\"Status\":true,\"Result\":{\"CustomerCompanyName\":\"乙公司\",\"CompanyType\":\"2\","
                + "\"EstablishDate\":\"2012-05-06T00:00:00\",\"ShareholdingRatio\":\"30%\",\"EmployeesNumber\":\"20\",\"NetIncomeAverageMonthHalfYear\":\"10\","
                + "\"DoPaySocialInsurance\":\"true\",\"DoPayCompanyHousingFund\":\"false\"}}");
        backend.seed("api_v2/CreditApplicationExt/SaveCustomerCoreCompanyDatas", "{\"Status\":true,\"Message\":\"\"}");
        Activity a = openForm(true);
        next(a);
        AppRun.waitUntil(() -> "企业核心信息".equals(title(a)) && rows(a) != null && rows(a).getChildCount() == 15, 5000);
        assertEquals(View.GONE, row(a, "工作单位名称").getVisibility());
        row(a, "企业近半年月均净收入").findViewById(R.id.iv_help).performClick();
        Activity help = AppRun.follow(2000);
        assertEquals("近半年月均净收入说明", title(help));
        help.finish();
        ApplyUi.destroyed(help);
        row(a, "企业名称").findViewById(R.id.tv_select).performClick();
        Activity choice = AppRun.follow(2000);
        ListView list = AppRun.view(choice, "lv_companylists");
        AppRun.waitUntil(() -> list.getCount() == 2, 5000);
        list.performItemClick(null, 1, 0);
        AppRun.view(choice, "tv_btn").performClick();
        AppRun.waitUntil(() -> choice.isFinishing(), 5000);
        assertEquals("C2", backend.requests("GetCustomerCoreCompanyDatas").get(0).param("customerCompanyInfoId"));
        AppRun.follow(200);
        ApplyUi.destroyed(choice);
        assertEquals("乙公司", ((TextView) row(a, "企业名称").findViewById(R.id.tv_select)).getText().toString());
        assertEquals("20", input(a, "员工人数").getText().toString());
        input(a, "员工人数").setText("25");
        next(a);
        AppRun.waitUntil(() -> shadowOf(a).peekNextStartedActivity() != null, 5000);
        Backend.Request company = backend.requests("SaveCustomerCoreCompanyDatas").get(0);
        assertEquals("C2", company.param("CustomerCompanyInfoId"));
        assertEquals("true", company.param("DoPaySocialInsurance"));
        assertEquals("乙公司", company.param("CustomerCompanyName"));
        assertEquals("25", company.param("EmployeesNumber"));
        assertEquals("POST", backend.requests("PersonInfoOfCompanyCoreData").get(1).method);
        assertEquals("C2", shadowOf(a).getNextStartedActivity().getStringExtra("CustomerCompanyInfoId"));
    }

    /** Fills the four rows of a create-company screen; the pickers (CommonActivity) answer as they would. */
    private static void fillCompany(Activity create, String name) {
        ((EditText) create.findViewById(0)).setText(name);
        create.findViewById(1).performClick();
        pickerAnswers(create, new String[]{"浙江省", "330000", "杭州市", "330100", "西湖区", "330106"});
        ((EditText) create.findViewById(2)).setText("文三路1号");
        create.findViewById(3).performClick();
        pickerAnswers(create, new String[]{"制造业", "V1"});
    }

    private static void pickerAnswers(Activity a, String[] pcc) {
        shadowOf(a).getNextStartedActivity();
        org.robolectric.shadows.ShadowActivity.IntentForResult asked = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(com.fenrevan.finaassistant.common.CommonActivity.class.getName(), asked.intent.getComponent().getClassName());
        shadowOf(a).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().putExtra("PCC", pcc));
    }

    /** J5: adding a company from the company choice: a refused name shows the reason; a created one goes back to the form. */
    @Test
    public void addCompanyFromTheChoiceReturnsItToTheForm() {
        Backend backend = ApplyUi.backend();
        backend.seed("api_v2/Customer/U1/CustomerCompanyInfo/NameIds", "[]");
        backend.seed("api_v2/CreditApplicationExt/app/CreditCompanyInfo", "{\"StatusCode\":\"ERR\",\"Message\":\"企业名称重复\"}");
        Activity choice = AppRun.launch(ChioceCompamyActivity.class, new Intent());
        AppRun.waitUntil(() -> "暂无企业".equals(text(choice, "tv_empty_text")), 5000);
        AppRun.view(choice, "toolbar_tv_right").performClick();
        Activity create = AppRun.follow(2000);
        assertTrue(create instanceof CreateCompanyActivity);
        assertTrue(!AppRun.view(create, "tv_btn").isEnabled());
        fillCompany(create, "丙公司");
        assertTrue(AppRun.view(create, "tv_btn").isEnabled());
        AppRun.view(create, "tv_btn").performClick();
        AppRun.waitUntil(() -> AppRun.latestDialogText() != null && AppRun.latestDialogText().contains("企业名称重复"), 5000);
        Backend.Request post = backend.requests("CreditCompanyInfo").get(0);
        assertEquals("330100", post.param("OfficeCity"));
        assertEquals("V1", post.param("MainIndustry"));
        assertEquals("文三路1号", post.param("OfficeAddress"));
        assertEquals("U1", post.param("CustomerPersonId"));

        backend.seed("api_v2/CreditApplicationExt/app/CreditCompanyInfo", "{\"StatusCode\":\"OK\",\"Data\":{\"CustomerCompanyInfoId\":\"C9\",\"CompanyName\":\"丙公司\"}}");
        AppRun.view(create, "tv_btn").performClick();
        AppRun.waitUntil(create::isFinishing, 5000);
        assertEquals("企业添加成功", AppRun.latestToast());
        AppRun.follow(200);
        assertTrue(choice.isFinishing());
        Intent back = shadowOf(choice).getResultIntent();
        assertEquals("C9", back.getStringExtra("CompanyId"));
        assertTrue(back.getStringExtra("EnterpriseCoreData").contains("\"CustomerCompanyName\":\"丙公司\""));
    }

    /** J5 (application side): a product needing a company: pick an existing one and the application is created with it. */
    @Test
    public void applicationNeedingACompanyUsesThePickedOne() {
        Backend backend = ApplyUi.backend();
        backend.seed("api_v2/Customer/Self/CustomerCompanyInfo/NameIds", "[{\"Id\":\"C1\",\"Name\":\"甲公司\"}]");
        backend.seed("api_v2/FundProduct/Get3RdUrl/P1", "{\"Result\":\"\"}");
        backend.seed("api_v2/FundProduct/GetFundProductConfigForCreateCreditApplication", "{\"Result\":{\"createNeedCompany\":true}}");
        backend.seed("api_v2/CreditApplication/CreateForCustomer", "{\"Status\":true,\"Result\":{\"CreditApplicationId\":\"A1\"}}");
        com.fenrevan.finaassistant.utils.Preferences.putString(org.robolectric.RuntimeEnvironment.getApplication(), "Apply", "FundProductId", "P1");
        Activity main = AppRun.launch(com.fenrevan.finaassistant.ui.apply.ChoiceCompanyMainActivity.class, new Intent());
        AppRun.waitUntil(() -> !backend.requests("Self/CustomerCompanyInfo/NameIds").isEmpty(), 5000);
        AppRun.idle(200);
        AppRun.view(main, "rl_select_company").performClick();
        Activity choice = AppRun.follow(2000);
        AppRun.view(choice, "tv_btn").performClick();
        AppRun.waitUntil(() -> !backend.requests("CreateForCustomer").isEmpty(), 5000);
        assertEquals("C1", backend.requests("CreateForCustomer").get(0).param("CustomerCompanyInfoId"));
        assertEquals("P1", backend.requests("CreateForCustomer").get(0).param("FundProductId"));
    }

    /** J5 (application side): create a new company for the application; the application is created with the new company. */
    @Test
    public void applicationWithANewCompany() {
        Backend backend = ApplyUi.backend();
        backend.seed("api_v2/Customer/Self/CustomerCompanyInfo/NameIds", "[]");
        backend.seed("api_v2/CreditApplicationExt/app/CreditCompanyInfo", "{\"StatusCode\":\"OK\",\"Data\":{\"CustomerCompanyInfoId\":\"C9\",\"CompanyName\":\"丙公司\"}}");
        backend.seed("api_v2/FundProduct/Get3RdUrl/P1", "{\"Result\":\"\"}");
        backend.seed("api_v2/FundProduct/GetFundProductConfigForCreateCreditApplication", "{\"Result\":{\"createNeedCompany\":true}}");
        backend.seed("api_v2/CreditApplication/CreateForCustomer", "{\"Status\":true,\"Result\":{\"CreditApplicationId\":\"A1\"}}");
        com.fenrevan.finaassistant.utils.Preferences.putString(org.robolectric.RuntimeEnvironment.getApplication(), "Apply", "FundProductId", "P1");
        Activity main = AppRun.launch(com.fenrevan.finaassistant.ui.apply.ChoiceCompanyMainActivity.class, new Intent());
        AppRun.waitUntil(() -> !backend.requests("Self/CustomerCompanyInfo/NameIds").isEmpty(), 5000);
        AppRun.idle(200);
        assertEquals(View.GONE, AppRun.view(main, "rl_select_company").getVisibility());
        AppRun.view(main, "rl_create_new_company").performClick();
        Activity create = AppRun.follow(2000);
        fillCompany(create, "丙公司");
        AppRun.view(create, "tv_btn").performClick();
        AppRun.waitUntil(() -> !backend.requests("CreateForCustomer").isEmpty(), 5000);
        assertEquals("C9", backend.requests("CreateForCustomer").get(0).param("CustomerCompanyInfoId"));
    }

    private static final String ROBOT = "api_v2/FundProduct/RobotRecommendFundProducts";

    private static Activity robot() {
        return AppRun.launch(RobotReferralActivity.class, new Intent().putExtra("CustomerCompanyInfoId", "").putExtra("CustomerPersonInfoId", "U1")
                .putExtra("DoHaveMortgageHouse", "true").putExtra("DoHaveMortgageCar", "false").putExtra("DoRecommendManage", "false"));
    }

    /** J6: the robot's recommendations after its animation: open one, see more, apply for one. */
    @Test
    public void robotRecommendsProductsToOpenAndApply() {
        Backend backend = ApplyUi.backend();
        backend.seed(ROBOT, "{\"StatusCode\":\"OK\",\"Data\":{\"ResultStatus\":0,\"Product\":[{\"FundProductId\":\"P1\",\"ProductName\":\"甲贷\"},"
                + "{\"FundProductId\":\"P2\",\"ProductName\":\"乙贷\"}]}}");
        backend.seed("api_v2/FundProduct/Get3RdUrl/P1", "{\"Result\":\"\"}");
        Activity a = robot();
        AppRun.waitUntil(() -> "推荐结果".equals(title(a)), 15000);
        ListView list = AppRun.view(a, "apply_robot_result_lv_content");
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("true", backend.requests(ROBOT).get(0).param("DoHaveMortgageHouse"));
        list.performItemClick(null, 1, 0);
        Intent detail = shadowOf(a).getNextStartedActivity();
        assertEquals("P2", detail.getStringExtra("FundProductId"));
        assertEquals("1", detail.getStringExtra("CreateChannel"));
        AppRun.view(a, "apply_referral_result_tv_more").performClick();
        assertEquals("P1,P2", shadowOf(a).getNextStartedActivity().getStringExtra("exceptIds"));
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        list.getChildAt(0).findViewById(R.id.tv_product_apply).performClick();
        AppRun.waitUntil(() -> !backend.requests("Get3RdUrl/P1").isEmpty(), 5000);
        assertEquals("1", com.fenrevan.finaassistant.utils.Preferences.getString(a, "Apply", "CreateChannel", ""));
    }

    /** J6: missing basic info: the form (RobotFormActivity) saves it and the robot recommends again; a failed request offers a retry. */
    @Test
    public void robotAsksForMissingInfoThenRecommendsAgain() {
        Backend backend = ApplyUi.backend();
        backend.seed(ROBOT, "{\"StatusCode\":\"OK\",\"Data\":{\"ResultStatus\":2,\"InputIds\":\"2,8\",\"Datas\":{\"CreditPersonInfo\":{},\"CreditAssetsInfo\":{}}}}");
        backend.seed("api_v2/CreditApplicationExt/U1/AllCreditApplicationInfo", "{\"Status\":true}");
        backend.seed("Content2/scripts/CommonRegExpForMobile.js", "{\"CreditAssetsInfo\":[]}");
        Activity a = robot();
        AppRun.waitUntil(() -> "推荐结果".equals(title(a)), 15000);
        assertEquals("完善基础信息", text(a, "btn_apply_robot_result"));
        AppRun.view(a, "btn_apply_robot_result").performClick();
        Activity form = AppRun.follow(2000);
        LinearLayout rows = AppRun.view(form, "ll_container");
        assertEquals(2, rows.getChildCount());
        ((ViewGroup) rows.getChildAt(0)).getChildAt(4).performClick();
        chooseInDialog(0);
        ((EditText) ((ViewGroup) rows.getChildAt(1)).getChildAt(4)).setText("8000");
        assertTrue(AppRun.view(form, "tv_btn").isEnabled());
        AppRun.view(form, "tv_btn").performClick();
        AppRun.waitUntil(form::isFinishing, 5000);
        String json = backend.requests("AllCreditApplicationInfo").get(0).body;
        assertTrue(json, json.contains("\"AveragePersonalMonthlyIncome\":\"8000\"") && json.contains("\"IsLegalPerson\":\"true\""));

        backend.seed(ROBOT, 500, new byte[0]);
        AppRun.follow(200);
        AppRun.waitUntil(() -> "网络连接失败，请稍后重试".equals(text(a, "tv_apply_robot_result_prompt")), 5000);
        assertEquals(2, backend.requests(ROBOT).size());
        assertEquals("重新推荐", text(a, "btn_apply_robot_result"));
        backend.seed(ROBOT, "{\"StatusCode\":\"OK\",\"Data\":{\"ResultStatus\":1}}");
        AppRun.view(a, "btn_apply_robot_result").performClick();
        AppRun.waitUntil(() -> "抱歉，暂时没有找到适合您的金融产品".equals(text(a, "tv_apply_robot_result_prompt")), 15000);
        assertEquals(View.VISIBLE, AppRun.view(a, "btn_apply_robot_card").getVisibility());
    }

    /** J6: the credit robot (CreditRobotActivity) shows its pick in a dialog; applying runs the checks and creates the application. */
    @Test
    public void creditRobotPickCanBeAppliedFor() {
        Backend backend = ApplyUi.backend();
        backend.seed("api_v2/FundProduct/CanAppalyBusiness2", "{\"StatusCode\":\"OK\",\"Data\":{\"ResultStatus\":0,\"Product\":[{\"FundProductId\":\"P1\"}]}}");
        backend.seed("api_v2/FundProduct/Get3RdUrl/P1", "{\"Result\":\"\"}");
        backend.seed("api_v2/app/Customer/WorkAndLivingCity", "{\"Status\":true}");
        backend.seed("api_v2/app/My/Agent", "{\"Status\":true,\"Result\":{\"IsOnline\":false,\"Agent\":{\"Province\":\"330000\",\"City\":\"330100\"}}}");
        backend.seed("api_v2/CreditApplicationExt/U1/CreditPersonInfo", "{\"IDCard\":\"11010519491231002X\"}");
        backend.seed("api_v2/CreditApplication/CheckCanCreate", "{\"Status\":true,\"Message\":\"\",\"StatusCode\":\"\"}");
        backend.seed("api_v2/FundProduct/GetFundProductConfigForCreateCreditApplication", "{\"Result\":{}}");
        backend.seed("api_v2/CreditApplication/CreateForCustomer", "{\"Status\":true,\"Result\":{\"CreditApplicationId\":\"A1\"}}");
        Activity a = AppRun.launch(com.fenrevan.finaassistant.activity.CreditRobotActivity.class, new Intent()
                .putExtra("CustomerCompanyInfoId", "C1").putExtra("CustomerPersonInfoId", "U1").putExtra("productType", 0));
        AppRun.waitUntil(() -> "推荐结果".equals(text(a, "top_title")), 15000);
        assertEquals("0", backend.requests("CanAppalyBusiness2").get(0).param("ProductType"));
        ApplyUi.clickInDialog("立即申请");
        AppRun.waitUntil(() -> !backend.requests("CreateForCustomer").isEmpty(), 5000);
        Backend.Request create = backend.requests("CreateForCustomer").get(0);
        assertEquals("P1", create.param("FundProductId"));
        assertEquals("C1", create.param("CustomerCompanyInfoId"));
        assertEquals("1", create.param("CreateChannel"));
    }

    private static final String CAN_START = "api_v2/CustomerFeeCollection/CanStartService";

    private static Activity transition(Backend backend, int type) {
        backend.seed("api_v2/CustomerFeeCollection/Price", "[{\"FeeServiceType\":1,\"MarketPrice\":1280,\"DiscountPrice\":980},"
                + "{\"FeeServiceType\":2,\"MarketPrice\":3600,\"DiscountPrice\":3000}]");
        Activity a = AppRun.launch(ReferralTransitionActivity.class, new Intent().putExtra("TransitionType", type));
        AppRun.waitUntil(() -> !backend.requests("CustomerFeeCollection/Price").isEmpty(), 5000);
        AppRun.idle(200);
        return a;
    }

    /** J7: the RongCat service entry: read the terms with the current price, pass the check, go on to payment. */
    @Test
    public void serviceEntryShowsTermsAndGoesToPayment() {
        Backend backend = ApplyUi.backend();
        backend.seed(CAN_START, "{\"Status\":true,\"Message\":\"\",\"StatusCode\":\"\"}");
        Activity a = transition(backend, 1);
        assertEquals("融猫智能推荐", title(a));
        AppRun.view(a, "referral_transition_tv_agreement").performClick();
        assertTrue(AppRun.latestDialogText(), AppRun.latestDialogText().contains("服务费1280.0元/年"));
        AppRun.view(a, "referral_transition_tb_open").performClick();
        AppRun.waitUntil(() -> shadowOf(a).peekNextStartedActivity() != null, 5000);
        assertEquals("1", backend.requests(CAN_START).get(0).param("serviceType"));
        Intent pay = shadowOf(a).getNextStartedActivity();
        assertEquals(com.fenrevan.finaassistant.pay.ReferralAmountActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals(1, pay.getIntExtra("TransitionType", 0));
        assertEquals("U1", pay.getStringExtra("CustomerPersonInfoId"));
    }

    /** J7 checks: without agreeing nothing is asked; a refusal shows its reason; the 90-day warning still lets the user go on. */
    @Test
    public void serviceEntryNeedsAgreementAndHandlesRefusals() {
        Backend backend = ApplyUi.backend();
        Activity a = transition(backend, 3);
        assertEquals("立即升级", text(a, "referral_transition_tb_open"));
        AppRun.view(a, "referral_transition_iv_agree").performClick();
        AppRun.view(a, "referral_transition_tb_open").performClick();
        assertTrue(AppRun.latestDialogText().contains("请同意《用户服务协议》"));
        AppRun.idle(1200);
        assertTrue(backend.requests(CAN_START).isEmpty());

        AppRun.view(a, "referral_transition_iv_agree").performClick();
        backend.seed(CAN_START, "{\"Status\":false,\"Message\":\"您已开通该服务\",\"StatusCode\":\"X\"}");
        AppRun.view(a, "referral_transition_tb_open").performClick();
        AppRun.waitUntil(() -> AppRun.latestDialogText().contains("您已开通该服务"), 5000);
        assertEquals("2", backend.requests(CAN_START).get(0).param("serviceType"));

        AppRun.idle(1200);
        backend.seed(CAN_START, "{\"Status\":false,\"Message\":\"预警验证已超过90天\",\"StatusCode\":\"NoValIn90DaysWarning\"}");
        AppRun.view(a, "referral_transition_tb_open").performClick();
        AppRun.waitUntil(() -> AppRun.latestDialogText().contains("预警验证已超过90天"), 5000);
        chooseInDialog(0);
        assertEquals(3, shadowOf(a).getNextStartedActivity().getIntExtra("TransitionType", 0));
    }
}

/*
 * Robolectric tests for the pre-assessment flow: the questionnaire product list, the questionnaire
 * in the H5 page, the DSR base, tax, credit card and loan forms, their saves and submits, and the
 * assessment record. Each test seeds endpoints under the Q prefix for record R1 and usually
 * launches a form with the shared EDIT intent. It fills rows through row and field, then checks
 * the JSON body sent to Save or Submit. setUp also clears GlobleParams.firstVacation, because
 * another test leaves it set.
 */
package com.fenrevan.finaassistant.ui.questionnaire;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.fenrevan.finaassistant.GlobleParams;
import com.fenrevan.finaassistant.common.DCloudWebActivity;
import com.fenrevan.finaassistant.ui.h5.activity.H5JIMUActivity;
import com.fenrevan.finaassistant.utils.H5Utils;
import com.fenrevan.jinduoduo100.AppRun;
import com.fenrevan.jinduoduo100.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.time.Period;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Pre-assessment from the mine tab: product questionnaires, the DSR forms and the assessment record. */
@RunWith(RobolectricTestRunner.class)
public class PreAssessmentTest {

    /**
     * Q is the endpoint prefix shared by the form endpoints; PAGE closes a "Data" page object with
     * one page.
     */
    static final String Q = "api_v2/FundProJiMuQuestionnaireV3/FundProJiMuQuestionnaire", PAGE = ",\"Paging\":{\"CurrentPage\":1,\"PageCount\":1}}";
    static Backend b;

    @Before
    public void setUp() {
        b = AppRun.backend();
        AppRun.loggedIn("P1", "13800000000", "张三");
        closePages();
        // Another test sets this static to an empty array, so it is cleared to keep the forms from
        // seeing that value.
        GlobleParams.firstVacation = null;
    }

    /** The H5 pages' double-tap gate and current page are statics that only onDestroy resets. */
    @After
    public void closePages() {
        H5Utils.isCanClick = true;
        DCloudWebActivity.myActivity = null;
    }

    /**
     * Shared by several tests and never changed: record R1, opened for editing rather than
     * browsing.
     */
    static final Intent EDIT = new Intent().putExtra("FundProductQuestUserRecordId", "R1").putExtra("IsBrowse", false);

    static void shows(Activity a, String text) {
        assertTrue(text, AppRun.waitUntil(() -> AppRun.screen(a).contains(text), 3000));
    }

    static void clickRow(AdapterView<?> list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /** Row i of a form (rows in ll_container, or in ll_rootview of the add forms, which renumber their value views). */
    static View row(Activity form, int i) {
        ViewGroup rows = AppRun.view(form, "ll_container");
        // Forms without ll_container fall back to ll_rootview; a form that has neither gives a
        // NullPointerException.
        return (rows != null ? rows : (ViewGroup) AppRun.view(form, "ll_rootview")).getChildAt(i);
    }

    static TextView field(Activity form, int i) {
        // The value view is taken as the row's third child, so a row laid out differently breaks
        // this helper.
        return (TextView) ((ViewGroup) row(form, i)).getChildAt(2);
    }

    @Test
    public void questionnaireOpensInTheH5PageAndItsDsrFormsAreSavedAndSubmitted() throws Exception {
        b.seed("api_v2/FundProJiMuQuestionnaire/GetQuestionnaireProductList", "{\"Data\":[{\"ProductName\":\"税贷\",\"FundProductId\":\"FP2\",\"QuestionaireUrl\":\"http://h/Questionnaire/Abc\"}]" + PAGE);
        b.seed("api_v2/CreditApplicationExt/P1/CreditPersonInfo", "{\"IDCard\":\"110101199001011234\"}");
        // A fresh, successful location with city 110100, which becomes the CityId in the
        // questionnaire JSON.
        RuntimeEnvironment.getApplication().getSharedPreferences("location", 0).edit().putBoolean("isLocOk", true)
                .putLong("locTime", System.currentTimeMillis()).putString("CityId", "110100").apply();
        Activity survey = AppRun.launch(BorrowerSurveyActivity.class, new Intent().putExtra("CustomerPersonInfoId", "P1")
                .putExtra("idCard", "").putExtra("userName", "张三").putExtra("PhoneNumber", "13800000000"));
        shows(survey, "税贷");
        // Waits for the person info request so that the ID card, and with it the age, is known
        // before the row is tapped.
        AppRun.waitUntil(() -> b.requests("CreditPersonInfo").size() > 0, 2000);
        AppRun.idle(200);
        clickRow(AppRun.view(survey, "listview"), 0);
        // The questionnaire URL's path is rewritten into the app's H5 page path with .html
        // appended.
        assertTrue(AppRun.follow(2000).getIntent().getStringExtra("uri").endsWith("/CustomerApp/H5Page/Questionnaire/Abc.html"));
        JSONObject json = new JSONObject(H5Utils.getQusetionareJson());
        // Age is the whole years since the birth date in the seeded ID card, 1990-01-01, counted
        // to today.
        assertEquals("FP2|110100|" + Period.between(LocalDate.of(1990, 1, 1), LocalDate.now()).getYears(),
                json.getString("FundProductId") + "|" + json.getString("CityId") + "|" + json.getString("Age"));

        // the page starts the DSR forms through its bridge
        H5JIMUActivity.webStartDSR(5, "R1", "税贷问卷");
        Activity dsr = AppRun.follow(2000);
        b.seed("content2/scripts/AverageIndustryProfit.js", "var d = [{\"AverageIndustryProfitId\":\"I1\",\"FirstIndustry\":\"制造业\","
                + "\"SecondIndustries\":[{\"AverageIndustryProfitId\":\"I11\",\"SecondIndustry\":\"机械\"}]}]");
        b.seed(Q + "Base/R1", "{\"ApplyAmount\":\"100000.00\",\"ApplyDeadline\":\"6\",\"FirstIndustryId\":\"I1\","
                + "\"SecondIndustryId\":\"I11\",\"IsTaxIncomeZeroTwoMonths\":\"false\",\"HasUnclosedLawsuit\":\"false\"}");
        b.seed(Q + "Base/Save", "{\"Status\":true}");
        // Grid row 0 opens the base form.
        clickRow(AppRun.view(dsr, "dsr_main_gv_list"), 0);
        Activity base = AppRun.follow(2000);
        // The industry name is resolved from SecondIndustryId I11 through the seeded script.
        shows(base, "机械");
        row(base, 1).findViewById(R.id.tv_select).performClick();
        // Picking item 2 in the deadline dialog changes the deadline from the seeded 6 to the 12
        // that is saved.
        clickRow(ShadowDialog.getLatestDialog().findViewById(R.id.lv_single_dialog_body), 2);
        AppRun.view(base, "tv_btn").performClick();
        assertTrue(AppRun.waitUntil(base::isFinishing, 3000));
        JSONObject saved = new JSONObject(b.requests(Q + "Base/Save").get(0).body);
        // The amount "100000.00" is sent as 100000, and the changed deadline is listed in the
        // column input records.
        assertEquals("12|100000|I11|ApplyDeadline", saved.getString("ApplyDeadline") + "|" + saved.getString("ApplyAmount") + "|"
                + saved.getString("SecondIndustryId") + "|" + saved.getJSONArray("FundProQuestColumnInputRecords").getJSONObject(0).getString("FundProdQuestColumnName"));

        // The submit result names the product, and the result page then shows the suitable message
        // with the commit button visible.
        b.seed("api_v2/FundProJiMuQuestionnaireV3/R1/Submit", "{\"Status\":true,\"Result\":{\"Record\":{\"FundProductId\":\"FP2\"}}}");
        AppRun.view(dsr, "tv_btn").performClick();
        Activity result = AppRun.follow(3000);
        shows(result, "您适合申请该产品");
        assertEquals(View.VISIBLE, AppRun.view(result, "commit").getVisibility());
    }

    @Test
    public void baseFormShowsAWholeApplyAmount() {
        b.seed("content2/scripts/AverageIndustryProfit.js", "var d = []");
        // A whole amount with no decimals is shown as it is.
        b.seed(Q + "Base/R1", "{\"ApplyAmount\":\"100000\",\"ApplyDeadline\":\"6\"}");
        Activity base = AppRun.launch(QuestionnaireBaseActivity.class, EDIT);
        shows(base, "申请金额");
        assertEquals("100000", ((TextView) row(base, 0).findViewById(R.id.et_text)).getText().toString());
    }

    @Test
    public void taxFormRefusesAmountsOverOneHundredMillionAndSavesEachMonth() throws Exception {
        b.seed(Q + "Tax/R1", "[{\"FundProJiMuQuestionnaireTaxId\":\"T1\",\"TaxMonth\":\"2017-08-01T00:00:00\"},"
                + "{\"FundProJiMuQuestionnaireTaxId\":\"T2\",\"TaxMonth\":\"2017-09-01T00:00:00\"}]");
        b.seed(Q + "Tax/Save", "{\"Status\":true}");
        Activity tax = AppRun.launch(QuestionnaireTaxActivity.class, EDIT);
        // The second seeded month is labelled from its TaxMonth date.
        shows(tax, "2017年09月");
        ((TextView) row(tax, 4).findViewById(R.id.et_text)).setText("200000000");
        AppRun.view(tax, "tv_btn").performClick();
        // 200000000 is over one hundred million, so a toast is shown and no save request is sent.
        assertEquals("金额不能超过一亿", AppRun.latestToast());
        assertEquals(0, b.requests(Q + "Tax/Save").size());
        ((TextView) row(tax, 4).findViewById(R.id.et_text)).setText("50000");
        AppRun.view(tax, "tv_btn").performClick();
        assertTrue(AppRun.waitUntil(tax::isFinishing, 3000));
        org.json.JSONArray saved = new org.json.JSONArray(b.requests(Q + "Tax/Save").get(0).body);
        // The saved array holds one entry, T1, with 50000 as TaxSales.
        assertEquals("1 T1 50000", saved.length() + " " + saved.getJSONObject(0).getString("FundProJiMuQuestionnaireTaxId") + " " + saved.getJSONObject(0).getString("TaxSales"));
    }

    @Test
    public void creditCardAndUnsettledLoanFormsAddRecords() throws Exception {
        b.seed(Q + "Credit/R1/GetList", "[{\"CardHolderType\":1,\"UseAmount\":\"3000\"}]");
        b.seed(Q + "Credit/Save", "{\"Status\":true,\"Message\":\"\"}");
        Activity cards = AppRun.launch(CreditCardUseActiviy.class, EDIT);
        // The seeded amount is shown with its unit.
        shows(cards, "3000元");
        AppRun.view(cards, "tv_btn").performClick();
        Activity card = AppRun.follow(2000);
        TextView amount = field(card, 1);
        // A new record starts blank.
        assertEquals("", amount.getText().toString());
        amount.performClick();
        amount.setText("2000");
        AppRun.view(card, "tv_btn").performClick();
        AppRun.follow(3000);
        JSONObject saved = new JSONObject(b.requests(Q + "Credit/Save").get(0).body);
        // Holder type 2 is sent although none was picked, together with the record id from EDIT.
        assertEquals("2 2000 R1", saved.getString("CardHolderType") + " " + saved.getString("UseAmount") + " " + saved.getString("FundProductQuestUserRecordId"));
        // After the save, the card list is fetched a second time.
        assertTrue(AppRun.waitUntil(() -> b.requests(Q + "Credit/R1/GetList").size() == 2, 3000));

        b.seed(Q + "CreditLoan/R1", "[]");
        b.seed(Q + "CreditLoan/Save", "{\"Status\":true,\"Message\":\"\"}");
        Activity loans = AppRun.launch(HaveCreditAndGuaranteeActivity.class, EDIT);
        shows(loans, "暂无未结清贷款及担保情况");
        AppRun.view(loans, "tv_btn").performClick();
        Activity loan = AppRun.follow(2000);
        // Null entries are chooser rows, where dialog row 1 is picked; the others are typed.
        String[] typed = {null, null, "50000", "12", null, null};
        for (int i = 0; i < 6; i++) {
            TextView v = field(loan, i);
            assertEquals("", v.getText().toString());
            v.performClick();
            if (typed[i] != null) v.setText(typed[i]);
            else clickRow(ShadowDialog.getLatestDialog().findViewById(R.id.lv_single_dialog_body), 1);
        }
        AppRun.view(loan, "tv_btn").performClick();
        assertTrue(AppRun.waitUntil(loan::isFinishing, 3000));
        saved = new JSONObject(b.requests(Q + "CreditLoan/Save").get(0).body);
        // Picking row 1 in each dialog gives value 2 for both holder type and payback way.
        assertEquals("2 50000 2", saved.getString("CreditLoanHolderType") + " " + saved.getString("LoadAmount") + " " + saved.getString("PaybackWay"));
    }

    @Test
    public void investigationRecordReopensAFinishedAssessmentAsItsResultPage() throws Exception {
        b.seed("api_v2/FundProJiMuQuestionnaireV3/FundProductQuestUserRecord", "{\"Data\":[{\"ProductName\":\"税贷\",\"Result\":1,\"QuestionaireUrl\":\"http://h/Questionnaire/Abc\","
                + "\"FundProductQuestUserRecordId\":\"R1\"}]" + PAGE);
        Activity survey = AppRun.launch(BorrowerSurveyActivity.class, new Intent().putExtra("CustomerPersonInfoId", "P1"));
        // The top-right button opens the assessment record.
        AppRun.view(survey, "tv_top_right").performClick();
        Activity records = AppRun.follow(2000);
        shows(records, "税贷");
        assertEquals("P1", b.requests("FundProductQuestUserRecord").get(0).param("CustomerPersonInfoId"));
        clickRow(AppRun.view(records, "listview"), 0);
        Activity page = AppRun.follow(2000);
        // Result 1 marks a finished record, so it opens the questionnaire's Result page instead of
        // the questionnaire.
        assertTrue(page.getIntent().getStringExtra("uri").endsWith("Questionnaire/AbcResult.html"));
        assertEquals("R1", new JSONObject(H5Utils.getQusetionareJson()).getString("FundProductQuestUserRecordId"));
        H5JIMUActivity.closeWebDSR();
        AppRun.follow(500);
        // Closing the page makes the record list fetch again, giving a second request.
        assertTrue(AppRun.waitUntil(() -> b.requests("FundProductQuestUserRecord").size() == 2, 3000));
    }
}

package com.fenrevan.jinduoduo100;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.TabHost;
import android.widget.TextView;

import com.fenrevan.finaassistant.GlobleParams;
import com.fenrevan.finaassistant.ui.archives.mortgage.CanMortgageActivity;
import com.fenrevan.finaassistant.ui.archives.mortgage.CanMortgageHouseActivity;
import com.fenrevan.finaassistant.ui.archives.mortgage.CanMortgageSelectedActivity;
import com.fenrevan.finaassistant.ui.archives.mortgage.HousingOwnerAddActivity;
import com.fenrevan.finaassistant.ui.archives.mortgage.RenewLoansListActivity;
import com.fenrevan.finaassistant.ui.archives.mortgage.bean.MortgageHousing;
import com.fenrevan.finaassistant.entity.PreviewInfo;
import com.fenrevan.finaassistant.utils.AppManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Collateral (houses and cars) and loan renewals (issue 7, jobs 6 and 7). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ArchivesMortgageTest.FrameworkTabHost.class, ArchivesMortgageTest.FrameworkTabSpec.class})
public class ArchivesMortgageTest {

    /** Let the framework's own TabHost and TabSpec run (Robolectric's stock shadow keeps tabs out of the TabWidget). */
    @Implements(TabHost.class)
    public static class FrameworkTabHost extends org.robolectric.shadows.ShadowViewGroup {
    }

    @Implements(TabHost.TabSpec.class)
    public static class FrameworkTabSpec {
    }

    private static final String CUSTOMER = "api_v2/CreditApplicationExt/P1/";
    private Backend backend;

    @Before
    public void setUp() {
        backend = AppRun.backend();
        AppRun.loggedIn("P1", "13800000000", "张三");
        GlobleParams.ryRegular = null;
        GlobleParams.ryProvice = null;
        backend.seed("Content2/scripts/CommonRegExpForMobile.js", "{}");
        backend.seed("Content2/scripts/ProvinceCityCounty.js", "[{\"provinceName\":\"北京\",\"provinceId\":\"110000\",\"cities\":[{\"cityName\":\"北京市\",\"cityId\":\"110100\",\"counties\":[{\"countyCName\":\"东城区\",\"countyId\":\"110101\"}]}]}]");
    }

    /** The intent CreditRecordActivity sends for its 可抵押房产 (4) / 可抵押车辆 (5) entries. */
    private static Intent fromCreditRecord(int type) {
        return new Intent().putExtra("FundProductType", type).putExtra("CreditApplicationId", "")
                .putExtra("PersonName", "张三").putExtra("CustomerPersonInfoId", "P1");
    }

    @Test
    public void housesAreListedAndDeleted() {
        backend.seed(CUSTOMER + "CreditMortgageHousingInfoes", "[{\"CreditMortgageHousingInfoId\":\"H1\",\"HouseNo\":\"京房001\","
                + "\"HouseProvince\":\"110000\",\"HouseCity\":\"110100\",\"HouseCounty\":\"110101\"}]");
        Activity houses = AppRun.launch(CanMortgageActivity.class, fromCreditRecord(4));
        ListView rows = AppRun.view(houses, "can_mortgage_lv");
        AppRun.waitUntil(() -> rows.getAdapter().getCount() == 1, 3000);
        View row = rows.getAdapter().getView(0, null, rows);
        assertEquals("京房001", text(row, "can_mortgage_tv_number"));
        row.findViewById(R.id.can_mortgage_tv_delete).performClick();
        backend.seed("api_v2/CreditApplicationExt/CreditMortgageHousingInfo/H1/delete", "{\"Status\":true}");
        tap("删除");
        AppRun.waitUntil(() -> rows.getAdapter().getCount() == 0, 3000);
        assertEquals("P1", backend.requests("H1/delete").get(0).param("CreditApplicationId"));
        assertEquals("暂无可抵押房产信息", ((TextView) AppRun.view(houses, "tv_empty_text")).getText().toString());
    }

    @Test
    public void aHouseIsAddedInThreeSteps() {
        backend.seed(CUSTOMER + "CreditMortgageHousingInfoes", "[]");
        backend.seed("api_v2/ConfigFundProductApplicationAttachment/Select", "{\"Data\":[]}");
        Activity houses = AppRun.launch(CanMortgageActivity.class, fromCreditRecord(4));
        AppRun.view(houses, "can_mortgage_bt_add").performClick();
        Activity house = AppRun.follow(3000);
        assertTrue(house instanceof CanMortgageHouseActivity);
        ViewGroup rows = AppRun.view(house, "ll_contain");
        AppRun.waitUntil(() -> rows.getChildCount() > 0, 3000);
        // step 1: the house itself
        EditText number = editText(row(rows, "房产证号"));
        number.performClick();
        number.setText("京房002");
        editText(row(rows, "房产所在地")).performClick();
        answer(house, new Intent().putExtra("PCC", new String[]{"北京", "110000", "北京市", "110100", "东城区", "110101"}));
        backend.seed(CUSTOMER + "CreditMortgageHousingInfo", "{\"Status\":true,\"Message\":\"\",\"Result\":{\"CreditMortgageHousingInfoId\":\"H2\","
                + "\"HouseNo\":\"京房002\",\"HouseProvince\":\"110000\",\"HouseCity\":\"110100\",\"HouseCounty\":\"110101\"}}");
        backend.seed("api_v2/CreditApplicationExt/CreditMortgageHousingGuarantManInfoes", "[]");
        AppRun.view(house, "mortgage_house_bt_next").performClick();
        AppRun.waitUntil(() -> backend.requests("CreditMortgageHousingGuarantManInfoes").size() == 1, 3000);
        Backend.Request saved = backend.requests(CUSTOMER + "CreditMortgageHousingInfo").get(0);
        assertEquals("京房002", saved.param("HouseNo"));
        assertEquals("110100", saved.param("HouseCity"));
        assertEquals("H2", backend.requests("CreditMortgageHousingGuarantManInfoes").get(0).param("creditMortgageHousingInfoId"));

        // step 2: a co-owner, whose share may not take the total past 100%
        TextView add = AppRun.view(house, "housing_owner_tv_add");
        AppRun.waitUntil(() -> add.getVisibility() == View.VISIBLE, 3000);
        add.performClick();
        Activity owner = AppRun.follow(3000);
        assertTrue(owner instanceof HousingOwnerAddActivity);
        ((EditText) AppRun.view(owner, "housing_add_et_name")).setText("李四");
        ((EditText) AppRun.view(owner, "housing_add_et_percent")).setText("101");
        AppRun.view(owner, "house_add_bt_save").performClick();
        assertEquals("共有人产权占比之和不能大于100", ShadowToast.getTextOfLatestToast());
        ((EditText) AppRun.view(owner, "housing_add_et_percent")).setText("30");
        backend.seed("api_v2/CreditApplicationExt/CreditMortgageHousingGuarantManInfo/Save", "{\"Status\":true,\"Message\":\"\","
                + "\"Result\":{\"GuarantManPersonName\":\"李四\",\"ProportionGuarantManOwned\":\"30\"}}");
        backend.seed("api_v2/CreditApplicationExt/CreditMortgageHousingGuarantManInfoes", "[{\"GuarantManPersonName\":\"李四\",\"ProportionGuarantManOwned\":\"30\","
                + "\"CreditMortgageHousingGuarantManInfoId\":\"G1\"}]");
        AppRun.view(owner, "house_add_bt_save").performClick();
        AppRun.waitUntil(owner::isFinishing, 3000);
        assertEquals("H2", backend.requests("GuarantManInfo/Save").get(0).param("CreditMortgageHousingInfoId"));
        closed(owner);
        ListView owners = AppRun.view(house, "housing_owner_lv_owner");
        AppRun.waitUntil(() -> owners.getAdapter().getCount() == 1, 3000);

        // step 3: the photo types, then back to the list with the new house
        backend.seed("api_v2/CreditApplicationAttachment/P1/Types/Mortgage", "[{\"DisplayName\":\"抵押房屋房产证\",\"FileCount\":1}]");
        AppRun.view(house, "mortgage_house_bt_next").performClick();
        AppRun.waitUntil(() -> backend.requests("Types/Mortgage").size() == 1, 3000);
        assertEquals("H2", backend.requests("Types/Mortgage").get(0).param("extObjectId"));
        AppRun.view(house, "mortgage_house_bt_next").performClick();
        closed(house);
        ListView list = AppRun.view(houses, "can_mortgage_lv");
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("京房002", text(list.getAdapter().getView(0, null, list), "can_mortgage_tv_number"));
    }

    @Test
    public void aCarIsAddedWithBasicInfoInsuranceAndPhotos() {
        backend.seed(CUSTOMER + "CreditMortgageCar", "[]");
        Activity cars = AppRun.launch(CanMortgageActivity.class, fromCreditRecord(5));
        AppRun.waitUntil(() -> backend.requests(CUSTOMER + "CreditMortgageCar").size() == 1, 3000);
        AppRun.view(cars, "can_mortgage_bt_add").performClick();
        Activity car = AppRun.follow(3000);
        ViewGroup basic = AppRun.view(car, "basicinfo_layout");
        AppRun.waitUntil(() -> basic.getChildCount() > 0, 3000);
        editText(basic.getChildAt(0)).setText("京A12345");
        editText(basic.getChildAt(1)).setText("大众朗逸");
        backend.seed(CUSTOMER + "CreditMortgageCar", "{\"Status\":true,\"Result\":{\"CreditMortgageCarId\":\"V1\",\"LicesencePlateNo\":\"京A12345\",\"Brand\":\"大众朗逸\"}}");
        backend.seed(CUSTOMER + "CreditMortgageCar/V1/Insurance", "[]");
        AppRun.view(car, "mortgage_car_bt_next").performClick();
        AppRun.waitUntil(() -> AppRun.view(car, "vehicle_insurance_tv_add") != null
                && AppRun.view(car, "vehicle_insurance_tv_add").getVisibility() == View.VISIBLE, 3000);
        View addInsurance = AppRun.view(car, "vehicle_insurance_tv_add");
        Backend.Request saved = backend.requests(CUSTOMER + "CreditMortgageCar").get(1);
        assertEquals("京A12345", saved.param("LicesencePlateNo"));
        assertEquals("P1", saved.param("CustomerPersonInfoId"));

        addInsurance.performClick();
        Activity insurance = AppRun.follow(3000);
        assertEquals(0, insurance.getIntent().getIntExtra("type", -1));
        ViewGroup fields = AppRun.view(insurance, "vehicle_insurance_root");
        fields.getChildAt(0).findViewById(R.id.tv_vehicle_select).performClick();
        choose("交强险");
        editText(fields.getChildAt(1)).setText("1200");
        backend.seed(CUSTOMER + "CreditMortgageCar/V1/Insurance", "{\"Status\":true,\"Result\":{\"CreditMortgageCarInsuranceId\":\"I1\","
                + "\"InsuranceType\":\"交强险\",\"InsuranceMoney\":\"1200\"}}");
        AppRun.view(insurance, "vehicle_insurance_add_activity_bt_save").performClick();
        AppRun.waitUntil(insurance::isFinishing, 3000);
        Backend.Request policy = backend.requests(CUSTOMER + "CreditMortgageCar/V1/Insurance").get(1);
        assertEquals("交强险", policy.param("InsuranceType"));
        assertEquals("V1", policy.param("CreditMortgageCarId"));
        closed(insurance);
        ListView policies = AppRun.view(car, "vehicle_insurance_lv");
        assertEquals(1, policies.getAdapter().getCount());

        backend.seed("api_v2/CreditApplicationAttachment/P1/Types/Mortgage", "[{\"DisplayName\":\"抵押车辆行驶证\",\"FileCount\":0}]");
        AppRun.view(car, "mortgage_car_bt_next").performClick();
        AppRun.waitUntil(() -> backend.requests("Types/Mortgage").size() == 1, 3000);
        assertEquals("V1", backend.requests("Types/Mortgage").get(0).param("extObjectId"));
        AppRun.view(car, "mortgage_car_bt_next").performClick();
        closed(car);
        ListView list = AppRun.view(cars, "can_mortgage_lv");
        assertEquals("京A12345", text(list.getAdapter().getView(0, null, list), "can_mortgage_tv_number"));
    }

    @Test
    public void theHouseAndCarToPledgeAreChosenForANewApplication() {
        RuntimeEnvironment.getApplication().getSharedPreferences("Apply", 0).edit().putString("FundProductId", "F1").apply();
        backend.seed(CUSTOMER + "CreditMortgageHousingInfoes", "[{\"CreditMortgageHousingInfoId\":\"H1\",\"HouseNo\":\"京房001\"}]");
        backend.seed(CUSTOMER + "CreditMortgageCar", "[{\"CreditMortgageCarId\":\"V1\",\"LicesencePlateNo\":\"京A12345\"}]");
        // what CreateApplyCoreLogic sends when the product needs a house and a car
        Activity houses = AppRun.launch(CanMortgageSelectedActivity.class, new Intent().putExtra("type", 1)
                .putExtra("isNeedCar", true).putExtra("isNeedHouse", true).putExtra("isNeedCompany", false));
        ListView houseRows = AppRun.view(houses, "can_mortgage_lv");
        AppRun.waitUntil(() -> houseRows.getAdapter().getCount() == 1, 3000);
        View sure = AppRun.view(houses, "can_mortgage_bt_sure");
        assertTrue(!sure.isEnabled());
        houseRows.performItemClick(null, 0, 0);
        sure.performClick();
        assertEquals("H1", RuntimeEnvironment.getApplication().getSharedPreferences("Apply", 0).getString("CreditMortgageHousingInfoId", ""));
        Activity cars = AppRun.follow(3000);
        assertEquals(2, cars.getIntent().getIntExtra("type", 0));
        ListView carRows = AppRun.view(cars, "can_mortgage_lv");
        AppRun.waitUntil(() -> carRows.getAdapter().getCount() == 1, 3000);
        carRows.performItemClick(null, 0, 0);
        backend.seed("api_v2/FundProduct/Get3RdUrl/F1", "{\"Result\":\"\"}");
        backend.seed("api_v2/FundProduct/GetFundProductConfigForCreateCreditApplication", "{\"Result\":{\"createNeedMortgageHouse\":true,\"createNeedMortgageCar\":true}}");
        backend.seed("api_v2/CreditApplication/CreateForCustomer", "{\"Status\":true,\"Result\":{\"CreditApplicationId\":\"A9\"}}");
        AppRun.view(cars, "can_mortgage_bt_sure").performClick();
        AppRun.waitUntil(() -> backend.requests("CreateForCustomer").size() == 1, 5000);
        AppRun.idle(300);
        Backend.Request create = backend.requests("CreateForCustomer").get(0);
        assertEquals("H1", create.param("CreditMortgageHousingInfoId"));
        assertEquals("V1", create.param("CreditMortgageCarId"));
        assertEquals("F1", create.param("FundProductId"));
        Intent detail = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("A9", detail.getStringExtra("CreditApplicationId"));
    }

    /** The intent ApplyDetailActivity sends for the application's house. */
    private static Intent applicationHouse() {
        MortgageHousing house = new MortgageHousing();
        house.CreditMortgageHousingInfoId = "H1";
        house.HouseNo = "京房001";
        return new Intent().putExtra("mortgageInfo", house).putExtra("CreditApplicationId", "A1").putExtra("CustomerPersonInfoId", "P1")
                .putExtra("ApproveStatus", 0).putExtra("ProductName", "房易贷").putExtra("FundProductType", 4);
    }

    @Test
    public void housePhotosNameTheProductAndReloadAfterADelete() {
        backend.seed("api_v2/CreditApplicationTemplate/GetConfigForEdit", "{\"Fields\":[{\"FieldName\":\"HouseNo\",\"FlagRequired\":false}]}");
        backend.seed("api_v2/CreditApplicationAttachment/A1/Types", "[{\"DisplayName\":\"抵押房屋房产证\",\"DisplayDescription\":\"清晰\",\"CanAdd\":true}]");
        backend.seed("api_v2/CreditApplicationExt/CreditMortgageHousingGuarantManInfoes", "[]");
        backend.seed("api_v2/CreditApplicationAttachment/A1/Types/Mortgage", "[{\"DisplayName\":\"抵押房屋房产证\",\"FileCount\":1}]");
        Activity house = AppRun.launch(CanMortgageHouseActivity.class, applicationHouse());
        AppRun.waitUntil(() -> AppRun.view(house, "ll_contain") != null, 3000);
        AppRun.view(house, "mortgage_house_tv_step_3").performClick();
        AppRun.waitUntil(() -> backend.requests("A1/Types/Mortgage").size() == 1, 3000);
        ListAdapter photos = ((android.widget.GridView) AppRun.view(house, "my_grid_view")).getAdapter();
        AppRun.waitUntil(() -> photos.getCount() == 1, 3000);
        photos.getView(0, null, null).performClick();
        Intent upload = org.robolectric.Shadows.shadowOf(house).getNextStartedActivityForResult().intent;
        assertEquals("房易贷", ((PreviewInfo) upload.getSerializableExtra("data")).getApplyProductName());

        // a photo deleted on the upload screens (PreviewPhotoActivity, UploadActivity) reloads the types
        LocalBroadcastManager.getInstance(house).sendBroadcast(new Intent("com.fenrevan.finaassistant.action.upload.delete"));
        assertTrue(AppRun.waitUntil(() -> backend.requests("A1/Types/Mortgage").size() == 2, 3000));
    }

    @Test
    public void renewalsAreListedAndOneIsShownWithItsOwnInterestType() {
        backend.seed("api_v2/CreditApplicationRenewLoan", "{\"Data\":[{\"CreditApplicationRenewLoanId\":\"R1\",\"RenewLoanDate\":\"2018-03-01T00:00:00\","
                + "\"RealLoanAmount\":\"50000.00\",\"CreditInterestCalculateType\":\"2\"}]}");
        // the intent ApplyDetailActivity sends for 续贷清单
        Activity renewals = AppRun.launch(RenewLoansListActivity.class, new Intent().putExtra("CreditApplicationId", "A1"));
        ListView rows = AppRun.view(renewals, "renew_loans_listview");
        AppRun.waitUntil(() -> rows.getAdapter().getCount() == 1, 3000);
        assertEquals("A1", backend.requests("CreditApplicationRenewLoan").get(0).param("CreditApplicationId"));
        assertEquals("续贷日期  2018-03-01", text(rows.getAdapter().getView(0, null, rows), "tv_renew_loans_date"));
        backend.seed("api_v2/CreditApplicationRenewLoan/R1", "{\"RenewLoanDate\":\"2018-03-01T00:00:00\",\"RealLoanAmount\":\"50000.00\","
                + "\"RealLoanPeriods\":\"90\",\"CreditInterestCalculateTypeName\":\"日息\"}");
        rows.performItemClick(null, 0, 0);
        Activity detail = AppRun.follow(3000);
        ViewGroup lines = AppRun.view(detail, "renew_loans_detail_ll_container");
        AppRun.waitUntil(() -> lines.getChildCount() > 0, 3000);
        assertEquals("2018-03-01", text(lines.getChildAt(0), "renew_loans_detail_tv_value"));
        assertEquals("50000元", text(lines.getChildAt(1), "renew_loans_detail_tv_value"));
        assertEquals("90日", text(lines.getChildAt(2), "renew_loans_detail_tv_value"));
        assertEquals("日息（按日计息）", text(lines.getChildAt(3), "renew_loans_detail_tv_value"));
    }

    /** Picks an item of the open SingleChoiceDialog. */
    static void choose(String item) {
        ListView items = ShadowDialog.getLatestDialog().findViewById(R.id.lv_single_dialog_body);
        for (int i = 0; i < items.getAdapter().getCount(); i++)
            if (item.equals(items.getAdapter().getItem(i))) {
                items.performItemClick(null, i, i);
                return;
            }
        throw new AssertionError("no item " + item);
    }

    /** The row of a form container whose label is the given text. */
    static View row(ViewGroup rows, String label) {
        for (int i = 0; i < rows.getChildCount(); i++) {
            View key = rows.getChildAt(i).findViewById(R.id.tv_item_base_archives_key);
            if (key != null && label.equals(((TextView) key).getText().toString())) return rows.getChildAt(i);
        }
        throw new AssertionError("no row " + label);
    }

    static EditText editText(View v) {
        if (v instanceof EditText) return (EditText) v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            EditText e = editText(((ViewGroup) v).getChildAt(i));
            if (e != null) return e;
        }
        return null;
    }

    /** Hands the screen's pending picker the result it would return. */
    static void answer(Activity a, Intent data) {
        AppRun.idle(100);
        org.robolectric.shadows.ShadowActivity.IntentForResult asked = org.robolectric.Shadows.shadowOf(a).getNextStartedActivityForResult();
        assertNotNull(asked);
        org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
        org.robolectric.Shadows.shadowOf(a).receiveResult(asked.intent, Activity.RESULT_OK, data);
        AppRun.idle(100);
    }

    /** Hands a finished screen's result back and lets it go, as the system does when it destroys it. */
    static void closed(Activity screen) {
        AppRun.follow(300);
        AppManager.getAppManager().removeActivity(screen);
    }

    static String text(View v, String idName) {
        int id = v.getResources().getIdentifier(idName, "id", v.getContext().getPackageName());
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** Taps the button with the given text in the latest dialog. */
    static void tap(String button) {
        View b = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), button);
        assertNotNull(button, b);
        b.performClick();
        AppRun.idle(100);
    }

    static View find(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), text);
            if (f != null) return f;
        }
        return null;
    }
}

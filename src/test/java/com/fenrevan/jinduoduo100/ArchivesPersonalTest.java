/*
 * Drives the customer-archive screens under Robolectric against the seeded backend. Each test
 * seeds JSON bodies for the paths a screen fetches or posts to, launches the screen through
 * AppRun, reads or edits form rows located by their label text, and then checks the requests the
 * backend recorded. The helpers below find a row's EditText next to its label, choose items in
 * single-choice dialogs, walk the province/city/county picker, and wait for POSTs. start() must
 * open every test, because it resets AppRun's backend and clears the static fields that later
 * screens would otherwise reuse. A result from a picker or sub-form reaches the screen that asked
 * for it only when AppRun.follow runs, since follow hands finished activities' results back down
 * the stack.
 */
package com.fenrevan.jinduoduo100;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrevan.finaassistant.GlobleParams;
import com.fenrevan.finaassistant.common.CommonActivity;
import com.fenrevan.finaassistant.ui.archives.ArchivesAssetsHouseSociusActivity;
import com.fenrevan.finaassistant.ui.archives.ArchivesGalleryActivity;
import com.fenrevan.finaassistant.ui.archives.ArchivesInfoActivity;
import com.fenrevan.finaassistant.ui.archives.ArchivesPersonalAssetsActivity;
import com.fenrevan.finaassistant.ui.archives.ArchivesSelectBorrowManActivity;
import com.fenrevan.finaassistant.ui.archives.PersonalInfoActivity;
import com.fenrevan.finaassistant.ui.archives.SearchBankActivity;
import com.fenrevan.finaassistant.ui.archives.bean.SearchBack;
import com.fenrevan.finaassistant.ui.archives.bean.Vocation;
import com.fenrevan.finaassistant.utils.Preferences;
import com.ui.visual.apply.activity.MaterialPhotoActivityNew;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Customer archives, part 1: the personal sections, the shared form mechanics, the pickers and the gallery. */
@RunWith(RobolectricTestRunner.class)
public class ArchivesPersonalTest {

    /**
     * Prefix of the per-application endpoints for application A1. Tests append a table name, so
     * EXT + "CreditPersonInfo" is both the path the form loads from and the path it saves to.
     */
    private static final String EXT = "api_v2/CreditApplicationExt/A1/";
    /**
     * Path of the field template. Its FlagRequired entries decide which empty rows block a save;
     * template() builds the usual body.
     */
    private static final String TPL = "api_v2/CreditApplicationTemplate/GetConfigForEdit";
    /**
     * One province, one city and one county, served as a script that assigns a variable. Because
     * pickPlace picks index 0 at each of the three levels, a pick always yields the ids 44, 4403
     * and 440305 and the text 广东深圳南山 that the tests assert.
     */
    private static final String PCC = "var pcc = [{\"provinceName\":\"广东\",\"provinceId\":\"44\",\"cities\":[{\"cityName\":\"深圳\","
            + "\"cityId\":\"4403\",\"counties\":[{\"countyCName\":\"南山\",\"countyId\":\"440305\"}]}]}]";
    /**
     * Two banks for CommonData/SelectBank. The assets test expects b2 to be shown as 工商银行, and the
     * bank search groups the two under G and Z.
     */
    private static final String BANKS = "[{\"BankId\":\"b1\",\"BankName\":\"招商银行\"},{\"BankId\":\"b2\",\"BankName\":\"工商银行\"}]";

    /** The backend with the rules script, the logged-in user, and the process-wide caches emptied. */
    private static Backend start() {
        // AppRun.backend() empties the seeds and recorded requests and drops the app's singletons,
        // so it has to run before any seed or launch.
        Backend backend = AppRun.backend();
        // The user id P1 matches the CustomerPersonInfoId that section() passes, and the rename
        // test later reads PERSONNAME back from these preferences.
        AppRun.loggedIn("P1", "13800000000", "张三");
        // Nulling these fields makes each screen fetch its rules, places and occupation data again
        // from this test's seeds rather than use what an earlier test loaded.
        GlobleParams.ryRegular = null;
        GlobleParams.ryProvice = null;
        Vocation.vocationInfo = null;
        GlobleParams.firstVacation = null;
        // An empty object means no field-format rules apply. The basic-info save test reseeds this
        // path with a real rule.
        backend.seed("Content2/scripts/CommonRegExpForMobile.js", "{}");
        backend.seed("Content2/scripts/ProvinceCityCounty.js", PCC);
        return backend;
    }

    /**
     * Builds a template in which every named field is required. For example, template("A", "B")
     * gives
     * {"Fields":[{"FieldName":"A","FlagRequired":true},{"FieldName":"B","FlagRequired":true}]},
     * and no names give {"Fields":[]}.
     */
    private static String template(String... required) {
        StringBuilder s = new StringBuilder("{\"Fields\":[");
        // The opening {"Fields":[ is 11 characters, so a longer builder means an entry is already
        // present and needs a comma in front of the next one.
        for (String f : required) s.append(s.length() > 11 ? "," : "").append("{\"FieldName\":\"").append(f).append("\",\"FlagRequired\":true}");
        return s.append("]}").toString();
    }

    /** Opens a section of ArchivesInfoActivity the way PersonalInfoActivity does, and waits for its rows. */
    private static Activity section(int flag, String appId, String firstLabel) {
        // flag picks the section. These tests pass 0 for basic info, 1 for living address, 2 for
        // family, 4 for contacts, 13 for the application, 14 for co-borrowers and 16 for the
        // house.
        Intent intent = new Intent().putExtra("CustomerPersonInfoId", "P1").putExtra("ArchivesFlag", flag);
        // Without an application id the form opens as the customer's own archive. That is why the
        // rename test seeds paths under P1 instead of EXT.
        if (appId != null) intent.putExtra("CreditApplicationId", appId).putExtra("FundProductId", "F1");
        Activity a = AppRun.launch(ArchivesInfoActivity.class, intent);
        // The screen dump is the assertion message, so if the first label never appears within 5 s
        // of real time, the failure shows what was on screen.
        assertTrue(AppRun.screen(a), AppRun.waitUntil(() -> row(a, firstLabel) != null, 5000));
        return a;
    }

    /** The value field of the form row with the given label. */
    private static EditText row(Activity a, String label) {
        // Returns null until the form has built its rows, so callers use a non-null result inside
        // waitUntil as the sign that the form is ready.
        return find(a.getWindow().getDecorView(), label);
    }

    /**
     * Depth-first search in tree order. When a child of a ViewGroup is a plain TextView (not an
     * EditText) whose text equals the label, the first EditText among that same parent's children
     * is the answer. If the parent has no EditText, the search goes on into the child. With two
     * rows sharing a label, the earlier row in the tree wins.
     */
    private static EditText find(View v, String label) {
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View c = g.getChildAt(i);
                if (c instanceof TextView && !(c instanceof EditText) && label.equals(((TextView) c).getText().toString())) {
                    for (int j = 0; j < g.getChildCount(); j++) if (g.getChildAt(j) instanceof EditText) return (EditText) g.getChildAt(j);
                }
                // This recursion also runs after a label matched without an EditText, so a nested
                // row can still be found.
                EditText e = find(c, label);
                if (e != null) return e;
            }
        }
        return null;
    }

    /**
     * Clicks before setting the text, as a user would. If the label is not on screen, row()
     * returns null and the click throws a NullPointerException.
     */
    private static void type(Activity a, String label, String text) {
        EditText e = row(a, label);
        e.performClick();
        e.setText(text);
    }

    /** Taps a picker row and chooses an item of the single-choice dialog it opens. */
    private static void choose(Activity a, String label, int item) {
        // Assumes the click shows its dialog at once, because the latest dialog is read straight
        // after it. The item is clicked with a null view and with both position and id equal to
        // item.
        row(a, label).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ListView list = (ListView) d.findViewById(a.getResources().getIdentifier("lv_single_dialog_body", "id", a.getPackageName()));
        list.performItemClick(null, item, item);
    }

    /** Clicks the view showing this text in the latest dialog. */
    private static void tapInDialog(String text) {
        // Searches the whole window of the latest dialog for a TextView with exactly this text. If
        // none is found, the assertion fails and names the text.
        View v = withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
        assertNotNull(text, v);
        v.performClick();
    }

    /**
     * Returns the first exact match in tree order. Unlike AppRun.collectText, it does not skip
     * hidden views.
     */
    private static View withText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            View f = withText(((ViewGroup) v).getChildAt(i), text);
            if (f != null) return f;
        }
        return null;
    }

    /**
     * The save action is the right-hand text of the top bar on these forms. The co-borrower form
     * is the exception and saves through btn_bottom.
     */
    private static void save(Activity a) {
        AppRun.view(a, "tv_top_right").performClick();
    }

    /**
     * Waits up to 5 s for a POST and returns the latest one, so a test that saves more than once
     * checks only its last save. If none arrives, the message lists every request made.
     */
    private static Backend.Request posted(Backend backend, String path) {
        AppRun.waitUntil(() -> !posts(backend, path).isEmpty(), 5000);
        List<Backend.Request> found = posts(backend, path);
        assertFalse("no POST to " + path + " in " + backend.requests(), found.isEmpty());
        return found.get(found.size() - 1);
    }

    /**
     * The same path both serves the form's data and takes its save, so only POSTs are kept.
     * removeIf changes the list that requests(path) returned.
     */
    private static List<Backend.Request> posts(Backend backend, String path) {
        List<Backend.Request> found = backend.requests(path);
        found.removeIf(r -> !"POST".equals(r.method));
        return found;
    }

    /**
     * Becomes true as soon as the newest dialog contains the text, and false after 5 s of real
     * time. Older dialogs are never looked at.
     */
    private static boolean dialogSays(String text) {
        return AppRun.waitUntil(() -> AppRun.latestDialogText() != null && AppRun.latestDialogText().contains(text), 5000);
    }

    /** Walks the province/city/county picker that the form opened and hands its choice back. */
    private static void pickPlace() {
        // The form has only queued the picker, so follow launches it. Each of the three clicks at
        // index 0 moves one level down, province, then city, then county. Each level's list fills
        // after the click before it, hence the wait on each level.
        Activity picker = AppRun.follow(5000);
        assertTrue(picker instanceof CommonActivity);
        ListView list = AppRun.view(picker, "lv_pcc");
        for (int level = 0; level < 3; level++) {
            AppRun.waitUntil(() -> list.getAdapter().getCount() > 0, 5000);
            list.performItemClick(null, 0, 0);
        }
        // Picking the county ends the picker. Then follow(300) hands its result to the form; with
        // no further activity queued, follow returns null after about 300 ms.
        assertTrue(picker.isFinishing());
        AppRun.follow(300);
    }

    /**
     * Takes the next started intent off the application's queue without launching it. A later
     * follow therefore no longer sees that intent.
     */
    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * With an application id the screen shows three tiles; without one, only two.
     */
    @Test
    public void personalSectionsShowTheirCompletionAndOpenTheirForms() {
        Backend backend = start();
        // CountRequiredTotal 3 minus CountRequiredCompleted 1 gives the 2 in 还剩余2项必填 that the
        // screen check below expects for the contacts tile.
        String forms = "[{\"TableName\":\"CreditLinkman\",\"CompleteRate\":0.5,\"CountRequiredTotal\":3,\"CountRequiredCompleted\":1},"
                + "{\"TableName\":\"CreditApplicationGeneral\",\"CompleteRate\":1},{\"TableName\":\"CreditBorrowGuarantMan\",\"CompleteRate\":0},"
                + "{\"TableName\":\"CreditPersonInfo\",\"CompleteRate\":1,\"CountRequiredTotal\":2,\"CountRequiredCompleted\":2}]";
        backend.seed(EXT + "InputIntegrity", forms);
        // from ApplyDetailActivity's 个人信息 tile
        Activity a = AppRun.launch(PersonalInfoActivity.class, new Intent().putExtra("CreditApplicationId", "A1").putExtra("ApproveStatus", 0));
        AdapterView<?> grid = AppRun.view(a, "gv_info");
        AppRun.waitUntil(() -> grid.getAdapter().getCount() == 3, 5000);
        String screen = AppRun.screen(a);
        assertTrue(screen, screen.matches("(?s).*个人信息.*个人基本信息.*已完成.*联系人信息.*还剩余2项必填.*共借人或担保人信息.*"));
        // Tile 0 is the basic-info tile. Its intent is read off the queue and never launched.
        grid.performItemClick(null, 0, 0);
        Intent basic = nextStarted();
        assertEquals(ArchivesInfoActivity.class.getName(), basic.getComponent().getClassName());
        assertEquals(0, basic.getIntExtra("ArchivesFlag", -1));
        assertEquals("A1", basic.getStringExtra("CreditApplicationId"));
        assertEquals("P1", basic.getStringExtra("CustomerPersonInfoId"));

        // the customer's own archive, as the archive hub opens it: no co-borrower section
        backend.seed("api_v2/CreditApplicationExt/P1/InputIntegrity", forms);
        // Without CreditApplicationId the screen loads P1/InputIntegrity, shows the title 个人档案 and
        // leaves out the co-borrower tile.
        Activity own = AppRun.launch(PersonalInfoActivity.class, new Intent().putExtra("CustomerPersonInfoId", "P1"));
        AdapterView<?> ownGrid = AppRun.view(own, "gv_info");
        AppRun.waitUntil(() -> ownGrid.getAdapter().getCount() == 2, 5000);
        assertEquals("个人档案", ((TextView) AppRun.view(own, "top_title")).getText().toString());
        // get(0) is the first request to that path, and its query marks the request as coming from
        // the customer's own archive.
        assertEquals("isCustomer=true&CustomerCompanyInfoId=", backend.requests("P1/InputIntegrity").get(0).query);
    }

    @Test
    public void basicInfoIsFilledSavedAndTheSectionsReload() {
        Backend backend = start();
        backend.seed(EXT + "InputIntegrity", "[{\"TableName\":\"CreditPersonInfo\",\"CompleteRate\":0.5}]");
        backend.seed(EXT + "CreditPersonInfo", "{\"PersonName\":\"张三\",\"Gender\":\"1\",\"Birthday\":\"1990-01-02T00:00:00\"}");
        // Six required fields, so the save is blocked until the occupation, hire date and work
        // place are filled.
        backend.seed(TPL, template("PersonName", "Gender", "Birthday", "OccupationId", "WorkProvince", "HireDate"));
        backend.seed("api_v2/CommonOccupation", "[{\"OccupationId\":\"o1\",\"OccupationName\":\"职员\"},{\"OccupationId\":\"o2\",\"OccupationName\":\"工程师\"}]");
        Activity list = AppRun.launch(PersonalInfoActivity.class, new Intent().putExtra("CreditApplicationId", "A1"));
        AdapterView<?> grid = AppRun.view(list, "gv_info");
        AppRun.waitUntil(() -> grid.getAdapter().getCount() == 1, 5000);
        grid.performItemClick(null, 0, 0);
        Activity form = AppRun.follow(5000);
        AppRun.waitUntil(() -> row(form, "职业身份") != null, 5000);
        // The stored Gender "1" is shown as 男, and the stored date-time is cut to its date part.
        assertEquals("男", row(form, "性别").getText().toString());
        assertEquals("1990-01-02", row(form, "出生日期").getText().toString());

        // Item 1 of the two occupations is 工程师, and it is posted as its id o2.
        choose(form, "职业身份", 1);
        row(form, "工作开始日期").performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months start at zero, so updateDate(2015, 2, 5) is 5 March and shows as
        // 2015-03-05.
        date.updateDate(2015, 2, 5);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the main looper run before the next row is tapped.
        AppRun.idle(100);
        row(form, "办公地").performClick();
        pickPlace();
        assertEquals("工程师", row(form, "职业身份").getText().toString());
        assertEquals("2015-03-05", row(form, "工作开始日期").getText().toString());
        assertEquals("广东深圳南山", row(form, "办公地").getText().toString());

        // The path is reseeded with a success body before saving, so the POST gets {"Status":true}
        // while the earlier body served the load.
        backend.seed(EXT + "CreditPersonInfo", "{\"Status\":true}");
        save(form);
        Backend.Request post = posted(backend, EXT + "CreditPersonInfo");
        assertEquals("o2", post.param("OccupationId"));
        assertEquals("2015-03-05", post.param("HireDate"));
        assertEquals("44", post.param("WorkProvince"));
        assertEquals("4403", post.param("WorkCity"));
        // WorkCourty is spelled as the form posts it.
        assertEquals("440305", post.param("WorkCourty"));
        // Unchanged loaded values such as PersonName are posted as well, not just the edited ones.
        assertEquals("张三", post.param("PersonName"));
        assertEquals("A1", post.param("CreditApplicationId"));
        AppRun.waitUntil(form::isFinishing, 5000);
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        // Handing RESULT_OK back to PersonalInfoActivity makes it fetch InputIntegrity again,
        // which is the second request counted below.
        AppRun.follow(300);
        AppRun.waitUntil(() -> backend.requests(EXT + "InputIntegrity").size() == 2, 5000);
        assertEquals(2, backend.requests(EXT + "InputIntegrity").size());
    }

    @Test
    public void basicInfoSaveChecksChangesDuplicatePhoneRequiredFieldsAndRules() {
        Backend backend = start();
        // The rule is ^1\d{10}$ once Java and JSON escaping are removed. It applies only to
        // SecondPhoneNumber in the CreditPersonInfo table.
        backend.seed("Content2/scripts/CommonRegExpForMobile.js", "{\"CreditPersonInfo\":[{\"name\":\"SecondPhoneNumber\",\"rule\":\"^1\\\\d{10}$\"}]}");
        backend.seed(EXT + "CreditPersonInfo", "{\"PersonName\":\"张三\",\"PhoneNumber\":\"13800000000\"}");
        backend.seed(TPL, "{\"Fields\":[{\"FieldName\":\"PhoneNumber\"},{\"FieldName\":\"SecondPhoneNumber\"},{\"FieldName\":\"Email\",\"FlagRequired\":true}]}");
        backend.seed("api_v2/CommonOccupation", "[]");
        Activity form = section(0, "A1", "手机号码2");
        save(form);
        // Saving before any edit produces only a toast and no request.
        AppRun.waitUntil(() -> "当前信息项未修改".equals(AppRun.latestToast()), 5000);
        assertEquals("当前信息项未修改", AppRun.latestToast());

        type(form, "手机号码2", "13800000000");
        save(form);
        // Email is still empty at this point, yet the duplicate-phone dialog shows, so the
        // duplicate check comes before the required-field check.
        assertTrue(dialogSays("手机号码2不能和手机号码1相同"));
        type(form, "手机号码2", "123");
        save(form);
        // The value 123 also breaks the phone rule, but the required-field message wins, so the
        // required check comes before the rules.
        assertTrue(dialogSays("必填信息未填写，暂不能保存"));
        type(form, "电子邮箱", "a@b.cn");
        save(form);
        assertTrue(dialogSays("信息填写有误，请修改"));
        // None of the three blocked saves reached the backend.
        assertTrue(posts(backend, EXT + "CreditPersonInfo").isEmpty());
        form.onBackPressed();
        // Because of the edits, pressing back asks whether to save and keeps the form open until
        // an answer is tapped.
        assertTrue(dialogSays("个人基本信息已修改，退出前要保存吗？"));
        assertFalse(form.isFinishing());
        tapInDialog("不保存");
        assertTrue(form.isFinishing());
    }

    @Test
    public void customerRenamesThemselvesFromTheBasicInfo() {
        // No application id here, so the data comes from the P1 path.
        Backend backend = start();
        backend.seed("api_v2/CreditApplicationExt/P1/CreditPersonInfo", "{\"PersonName\":\"张三\"}");
        backend.seed("api_v2/CommonOccupation", "[]");
        Activity form = section(0, null, "姓名");
        row(form, "姓名").performClick();
        // Tapping the name row opens a rename screen instead of editing the row in place.
        Activity rename = AppRun.follow(5000);
        EditText name = AppRun.view(rename, "et_modify_name");
        assertEquals("张三", name.getText().toString());
        name.setText("Li Si");
        AppRun.view(rename, "tv_top_right").performClick();
        // Latin letters are rejected by the rename screen before any request is made.
        assertTrue(dialogSays("姓名不符合规则，请重新输入"));

        backend.seed("api_v2/Customer/ChangeCustomerName/P1", "{\"Status\":true}");
        name.setText("李四");
        AppRun.view(rename, "tv_top_right").performClick();
        // The new name travels URL-encoded in the query string, so it is decoded before it is
        // compared.
        assertEquals("newName=李四", java.net.URLDecoder.decode(posted(backend, "ChangeCustomerName/P1").query));
        AppRun.waitUntil(rename::isFinishing, 5000);
        AppRun.follow(300);
        // Once follow hands back the rename result, both the form row and the stored PERSONNAME
        // show the new name.
        assertEquals("李四", row(form, "姓名").getText().toString());
        assertEquals("李四", Preferences.getString(form, "UserInfo", "PERSONNAME", ""));
    }

    @Test
    public void livingAddressIsPickedAndPostedAsItsThreeIds() {
        Backend backend = start();
        backend.seed(EXT + "CreditLivingInfo", "{\"AccountType\":\"1\",\"HomeAddress\":\"科技路1号\"}");
        backend.seed(TPL, template("AccountAddressProvince", "AccountType", "HomeAddress"));
        Activity form = section(1, "A1", "户口地址");
        // The stored AccountType "1" is shown as 城镇户口.
        assertEquals("城镇户口", row(form, "户口类型").getText().toString());
        row(form, "户口地址").performClick();
        pickPlace();
        assertEquals("广东深圳南山", row(form, "户口地址").getText().toString());
        backend.seed(EXT + "CreditLivingInfo", "{\"Status\":true}");
        save(form);
        Backend.Request post = posted(backend, EXT + "CreditLivingInfo");
        assertEquals("44", post.param("AccountAddressProvince"));
        assertEquals("4403", post.param("AccountAddressCity"));
        // The single address pick is posted as three separate fields, province, city and county
        // ids.
        assertEquals("440305", post.param("AccountAddressDistrictCounty"));
        assertEquals("科技路1号", post.param("HomeAddress"));
    }

    @Test
    public void familyMarriageIsShownAndSavedAsItsNumber() {
        Backend backend = start();
        backend.seed(EXT + "CreditFamilyInfo", "{\"MarriageStatus\":\"2\"}");
        backend.seed(TPL, template("MarriageStatus", "ChildrenNumber"));
        Activity form = section(2, "A1", "婚姻状况");
        // The stored MarriageStatus "2" is shown as 已婚.
        assertEquals("已婚", row(form, "婚姻状况").getText().toString());
        choose(form, "婚姻状况", 0);
        choose(form, "子女人数", 2);
        backend.seed(EXT + "CreditFamilyInfo", "{\"Status\":true}");
        save(form);
        Backend.Request post = posted(backend, EXT + "CreditFamilyInfo");
        assertEquals("1", post.param("MarriageStatus"));
        // Item 0 of the marriage list is posted as 1 and item 2 of the children list as 2, so the
        // posted code is not always the list position.
        assertEquals("2", post.param("ChildrenNumber"));
    }

    @Test
    public void emergencyContactsAreDeletedAddedAndTheIdNumberFillsTheGender() {
        Backend backend = start();
        backend.seed(EXT + "CreditLinkman", "[{\"CustomerLinkmanId\":\"L1\",\"PersonName\":\"赵六\",\"Gender\":\"2\"}]");
        backend.seed(TPL, "{\"Fields\":[{\"FieldName\":\"PersonName\"},{\"FieldName\":\"IDCard\"},{\"FieldName\":\"Gender\"},{\"FieldName\":\"Phone\"}]}");
        Activity form = section(4, "A1", "姓名");
        assertEquals("赵六", row(form, "姓名").getText().toString());
        assertEquals("女", row(form, "性别").getText().toString());

        backend.seed(EXT + "CreditLinkman/Delete", "{\"Status\":true}");
        AppRun.view(form, "iv_contactDelete").performClick();
        // The delete needs the confirm dialog's positive button. Its query names the contact and
        // marks the request as not from the customer's own archive.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("isCustomer=false&CustomerLinkmanId=L1", posted(backend, "CreditLinkman/Delete").query);
        AppRun.waitUntil(() -> "删除成功".equals(AppRun.latestToast()), 5000);

        // Adds an empty contact. Saving it unedited gives the same no-change toast as the other
        // forms.
        AppRun.view(form, "tv_addcontact").performClick();
        save(form);
        AppRun.waitUntil(() -> "当前信息项未修改".equals(AppRun.latestToast()), 5000);
        type(form, "身份证号", "110101199003071233");
        // Typing the 18-digit id number fills the gender row by itself.
        assertEquals("男", row(form, "性别").getText().toString());
        save(form);
        // The id number and gender alone are not enough, because the save also needs the contact's
        // name.
        assertTrue(dialogSays("联系人姓名未填写,不能保存"));
        type(form, "姓名", "王二");
        type(form, "联系电话", "13900000000");
        backend.seed(EXT + "CreditLinkman", "{\"Status\":true,\"Result\":{\"CustomerLinkmanId\":\"L2\"}}");
        save(form);
        Backend.Request post = posted(backend, EXT + "CreditLinkman");
        assertEquals("王二", post.param("PersonName"));
        assertEquals("110101199003071233", post.param("IDCard"));
        assertEquals("1", post.param("Gender"));
        // A newly added contact is posted with an empty CustomerLinkmanId. The L2 in the seeded
        // reply is what the server would return.
        assertEquals("", post.param("CustomerLinkmanId"));
        AppRun.waitUntil(form::isFinishing, 5000);
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
    }

    @Test
    public void assetsBaseCreditCardLimitIsEditedInTenThousands() {
        Backend backend = start();
        backend.seed(EXT + "InputIntegrity", "[{\"TableName\":\"CreditAssetsInfo\",\"CompleteRate\":0}]");
        // The limit is stored in units and shown in ten-thousands, so 125000 is shown as 12.5.
        backend.seed(EXT + "CreditAssetsInfo", "{\"MaxQuataCreditCard\":\"125000\",\"BankId\":\"b2\"}");
        backend.seed(TPL, template("MaxQuataCreditCard", "BankId"));
        backend.seed("CommonData/SelectBank", BANKS);
        Activity list = AppRun.launch(PersonalInfoActivity.class, new Intent().putExtra("CreditApplicationId", "A1"));
        AdapterView<?> grid = AppRun.view(list, "gv_info");
        AppRun.waitUntil(() -> grid.getAdapter().getCount() == 1, 5000);
        grid.performItemClick(null, 0, 0);
        Activity assets = AppRun.follow(5000);
        assertTrue(assets instanceof ArchivesPersonalAssetsActivity);
        AppRun.view(assets, "tv_personal_assets_car").performClick();
        Intent car = nextStarted();
        // The car entry's intent is only read off the queue, to check that it asks for section 17
        // of the same application.
        assertEquals(17, car.getIntExtra("ArchivesFlag", -1));
        assertEquals("A1", car.getStringExtra("CreditApplicationId"));

        AppRun.view(assets, "tv_personal_assets_base").performClick();
        Activity form = AppRun.follow(5000);
        AppRun.waitUntil(() -> row(form, "信用卡最高额度") != null, 5000);
        assertEquals("12.5", row(form, "信用卡最高额度").getText().toString());
        assertEquals("工商银行", row(form, "工资卡开户行").getText().toString());
        type(form, "信用卡最高额度", "1.5");
        backend.seed(EXT + "CreditAssetsInfo", "{\"Status\":true}");
        save(form);
        Backend.Request post = posted(backend, EXT + "CreditAssetsInfo");
        // Typing 1.5 in ten-thousands is posted as 15000, and the bank id b2 is posted even though
        // it was not changed.
        assertEquals("15000", post.param("MaxQuataCreditCard"));
        assertEquals("b2", post.param("BankId"));
        AppRun.waitUntil(form::isFinishing, 5000);
        AppRun.follow(300);
        // Once the base form's result is handed back, the assets screen has set RESULT_OK as its
        // own result.
        assertEquals(Activity.RESULT_OK, shadowOf(assets).getResultCode());
    }

    @Test
    public void houseCoOwnersAreListedAddedAndDeleted() {
        Backend backend = start();
        backend.seed(EXT + "CreditAssetsInfo", "{\"HousingIsAnyOtherOwner\":\"true\",\"HousingType\":\"1\"}");
        backend.seed(TPL, template("HousingType", "HousingIsAnyOtherOwner", "OwerName", "HoldPercent"));
        backend.seed(EXT + "CreditHousingOwerInfo", "{\"Result\":[{\"CreditHousingOwerInfoId\":\"o1\",\"OwerName\":\"甲\",\"HoldPercent\":\"0.3\"}]}");
        Activity form = section(16, "A1", "是否有共有人");
        // The stored HousingType "1" is shown as 住宅.
        assertEquals("住宅", row(form, "房产类型").getText().toString());
        AppRun.view(form, "tv_houseinfo").performClick();
        Activity owners = AppRun.follow(5000);
        assertTrue(owners instanceof ArchivesAssetsHouseSociusActivity);
        ListView rows = AppRun.view(owners, "listview");
        AppRun.waitUntil(() -> rows.getAdapter().getCount() == 1, 5000);
        // The stored share 0.3 is listed as 30 %.
        assertTrue(AppRun.screen(owners).contains("\"30 %\""));

        AppRun.view(owners, "tv_top_right").performClick();
        Activity add = AppRun.follow(5000);
        AppRun.waitUntil(() -> row(add, "持有比例") != null, 5000);
        type(add, "共有人姓名", "乙");
        type(add, "持有比例", "50");
        backend.seed(EXT + "CreditHousingOwerInfo", "[{\"Status\":true,\"Result\":{\"CreditHousingOwerInfoId\":\"o2\",\"OwerName\":\"乙\",\"HoldPercent\":\"0.5\"}}]");
        save(add);
        String body = posted(backend, EXT + "CreditHousingOwerInfo").body;
        // The co-owner is saved as a JSON body rather than as form parameters, and the typed 50
        // percent is sent as 0.5. The seeded save reply is an array, unlike the other sections.
        assertTrue(body, body.contains("\"OwerName\":\"乙\"") && body.contains("\"HoldPercent\":0.5"));
        AppRun.waitUntil(add::isFinishing, 5000);
        AppRun.follow(300);
        // After follow delivers the add screen's result, the list holds both the old co-owner and
        // the new one.
        assertEquals(2, rows.getAdapter().getCount());

        backend.seed(EXT + "RemoveCreditHousingOwerInfo/o1", "{\"Status\":true}");
        // getView builds a fresh view for row 0 (甲, o1), and its delete button starts the confirm
        // dialog.
        View first = rows.getAdapter().getView(0, null, rows);
        first.findViewById(owners.getResources().getIdentifier("rl_delete", "id", owners.getPackageName())).performClick();
        tapInDialog("确定");
        posted(backend, "RemoveCreditHousingOwerInfo/o1");
        AppRun.waitUntil(() -> rows.getAdapter().getCount() == 1, 5000);
        // After the delete, only the added co-owner 乙 is left.
        assertTrue(AppRun.screen(owners).contains("\"乙\""));
    }

    @Test
    public void coBorrowerIsImportedFromHistorySavedAndAnotherDeleted() {
        Backend backend = start();
        // The existing co-borrower has Type 1; the one in history has Type 2.
        backend.seed("api_v2/CreditApplicationExt/CreditBorrowGuarantMen/A1", "[{\"CreditBorrowGuarantManId\":\"m1\",\"UserName\":\"李四\",\"Type\":\"1\"}]");
        backend.seed("api_v2/CreditApplicationExt/CreditBorrowGuarantMen/history/A1",
                "[{\"CreditBorrowGuarantManId\":\"h1\",\"UserName\":\"王五\",\"Type\":\"2\",\"IDCard\":\"110101199003071233\"}]");
        backend.seed(TPL, template("Type", "UserName", "IDCard"));
        backend.seed("api_v2/CommonOccupation", "[]");
        Activity form = section(14, "A1", "姓名");
        assertEquals("李四", row(form, "姓名").getText().toString());

        AppRun.view(form, "tv_add").performClick();
        // The add dialog's 选择 choice opens the history list rather than an empty entry.
        tapInDialog("选择");
        Activity history = AppRun.follow(5000);
        assertTrue(history instanceof ArchivesSelectBorrowManActivity);
        assertEquals("A1", history.getIntent().getStringExtra("applicationId"));
        ListView people = AppRun.view(history, "lv_companylists");
        AppRun.waitUntil(() -> people.getAdapter().getCount() == 1, 5000);
        // The confirm button stays disabled until a person is chosen.
        assertFalse(AppRun.view(history, "btn_bottom").isEnabled());
        people.performItemClick(null, 0, 0);
        AppRun.view(history, "btn_bottom").performClick();
        AppRun.follow(300);
        assertEquals("王五", row(form, "姓名").getText().toString());
        // The imported 王五 now leads the header and is labelled 担保人, while the existing 李四 is
        // labelled 共借人.
        assertTrue(AppRun.screen(form).matches("(?s).*王五.*担保人.*李四.*共借人.*"));

        backend.seed("api_v2/CreditApplicationExt/CreditBorrowGuarantMan/save",
                "{\"Status\":true,\"Result\":{\"CreditBorrowGuarantManId\":\"m2\",\"UserName\":\"王五\",\"Type\":\"2\"}}");
        AppRun.view(form, "btn_bottom").performClick();
        Backend.Request post = posted(backend, "CreditBorrowGuarantMan/save");
        assertEquals("王五", post.param("UserName"));
        assertEquals("2", post.param("Type"));
        // The imported person is posted as a new co-borrower with an empty id, not as the history
        // id h1.
        assertEquals("", post.param("CreditBorrowGuarantManId"));
        AppRun.waitUntil(() -> "共借人或担保人信息保存成功".equals(AppRun.latestToast()), 5000);

        backend.seed("api_v2/CreditApplicationExt/CreditBorrowGuarantMan/A1/delete", "{\"Status\":true}");
        ((ViewGroup) AppRun.view(form, "ll_borrow_header")).getChildAt(1)
                .findViewById(form.getResources().getIdentifier("iv_borrow_Delete", "id", form.getPackageName())).performClick();
        // Child 1, the second entry in the header, is 李四's, as the m1 in the delete query
        // confirms.
        tapInDialog("删除");
        Backend.Request delete = posted(backend, "/delete");
        assertTrue(delete.toString(), delete.query.contains("m1"));
        // After the delete only one entry is left in the header.
        AppRun.waitUntil(() -> ((ViewGroup) AppRun.view(form, "ll_borrow_header")).getChildCount() == 1, 5000);
    }

    @Test
    public void applicationGeneralOffersTheProductsQuotaAndPicksABank() {
        Backend backend = start();
        backend.seed(EXT + "CreditApplicationGeneral", "{\"FundProductName\":\"经营贷\",\"ProductType\":\"0\"}");
        backend.seed(TPL, template("ApplicationAmount", "ApplicationUse", "BankId"));
        backend.seed("CommonData/SelectBank", BANKS);
        // The product's CreditSteps result supplies the amounts offered by the 申请额度 picker, so
        // item 1 is 2.5.
        backend.seed("api_v2/FundProduct/F1/CreditSteps", "{\"Status\":true,\"Result\":[1,2.5]}");
        Activity form = section(13, "A1", "申请额度");
        assertEquals("经营贷", row(form, "金融产品").getText().toString());
        choose(form, "申请额度", 1);
        assertEquals("2.5", row(form, "申请额度").getText().toString());
        choose(form, "申请用途", 0);
        assertEquals("经营周转", row(form, "申请用途").getText().toString());

        row(form, "接受借款的银行卡开户行").performClick();
        Activity banks = AppRun.follow(5000);
        assertTrue(banks instanceof SearchBankActivity);
        // Banks are grouped under the initial letters of their names, so 工商银行 comes under G before
        // 招商银行 under Z.
        assertTrue(AppRun.screen(banks).matches("(?s).*\"G\".*工商银行.*\"Z\".*招商银行.*"));
        AppRun.view(banks, "iv_query").performClick();
        EditText search = AppRun.view(banks, "et_search");
        search.setText("农业");
        // A search with no match shows the empty prompt.
        assertEquals(View.VISIBLE, AppRun.view(banks, "layout_prompt_empty2").getVisibility());
        search.setText("招商");
        ListView list = AppRun.view(banks, "listview");
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(null, 0, 0);
        // Choosing a bank sets the picker's result to a SearchBack carrying BankId b1, and follow
        // then hands it to the form.
        assertEquals("b1", ((SearchBack) shadowOf(banks).getResultIntent().getSerializableExtra("data")).BankId);
        AppRun.follow(300);
        assertEquals("招商银行", row(form, "接受借款的银行卡开户行").getText().toString());

        backend.seed(EXT + "CreditApplicationGeneral", "{\"Status\":true}");
        save(form);
        Backend.Request post = posted(backend, EXT + "CreditApplicationGeneral");
        assertEquals("2.5", post.param("ApplicationAmount"));
        assertEquals("经营周转", post.param("ApplicationUse"));
        assertEquals("b1", post.param("BankId"));
    }

    @Test
    public void galleryListsTheCustomersMaterialTemplatesAndOpensOne() {
        Backend backend = start();
        backend.seed("api_v2/ConfigFundProductApplicationAttachment/Select", "{\"Data\":["
                + "{\"ApplicationAttachmentId\":\"t1\",\"AttachmentName\":\"身份证\",\"Description\":\"正反面\",\"ExampleUrl\":\"x.png\"},"
                + "{\"ApplicationAttachmentId\":\"t2\",\"AttachmentName\":\"抵押房屋房产证\"}]}");
        // the archive hub starts it with a plain intent
        Activity gallery = AppRun.launch(ArchivesGalleryActivity.class, new Intent());
        ListView list = AppRun.view(gallery, "lv_material_list");
        AppRun.waitUntil(() -> list.getVisibility() == View.VISIBLE, 5000);
        // Of the two templates served, only one becomes a row. Footer rows are left out of the
        // count.
        assertEquals(1, list.getAdapter().getCount() - list.getFooterViewsCount());
        assertEquals(View.VISIBLE, AppRun.view(gallery, "layout_material_item").getVisibility());
        assertTrue(AppRun.screen(gallery).contains("正反面"));
        list.performItemClick(null, 0, 0);
        Intent open = nextStarted();
        assertEquals(MaterialPhotoActivityNew.class.getName(), open.getComponent().getClassName());
        // Opening a template passes its details as the PreviewInfo extra.
        assertNotNull(open.getSerializableExtra("PreviewInfo"));
    }

    @Test
    public void tappingTheGalleryFooterOpensNothing() {
        Backend backend = start();
        backend.seed("api_v2/ConfigFundProductApplicationAttachment/Select", "{\"Data\":["
                + "{\"ApplicationAttachmentId\":\"t1\",\"AttachmentName\":\"身份证\"}]}");
        Activity gallery = AppRun.launch(ArchivesGalleryActivity.class, new Intent());
        ListView list = AppRun.view(gallery, "lv_material_list");
        AppRun.waitUntil(() -> list.getVisibility() == View.VISIBLE, 5000);
        // the footer row below the one template
        list.performItemClick(null, list.getAdapter().getCount() - 1, 0);
        assertNull(nextStarted());
    }

    @Test
    public void industryAndPlacePickersReturnTheirChoices() {
        Backend backend = start();
        backend.seed("CommonData/SelectVocationData", "[{\"VocationId\":\"v1\",\"VocationName\":\"制造\",\"VocationPathName\":\"工业/制造\"}]");
        Activity vocation = AppRun.launch(CommonActivity.class, new Intent().putExtra("fg_key", 1));
        ListView list = AppRun.view(vocation, "lv_pcc");
        AppRun.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1, 5000);
        list.performItemClick(null, 0, 0);
        assertTrue(vocation.isFinishing());
        // A single click on the only vocation ends the picker. Its result is the path name
        // followed by the id.
        String[] choice = shadowOf(vocation).getResultIntent().getStringArrayExtra("PCC");
        assertEquals("工业/制造", choice[0]);
        assertEquals("v1", choice[1]);

        // the questionnaire's first-level industry list
        backend.seed("content2/scripts/AverageIndustryProfit.js", "[{\"FirstIndustry\":\"制造业\",\"AverageIndustryProfitId\":\"f1\","
                + "\"SecondIndustries\":[{\"SecondIndustry\":\"汽车\",\"AverageIndustryProfitId\":\"s1\"}]}]");
        Activity first = AppRun.launch(CommonActivity.class, new Intent().putExtra("fg_key", 11));
        ListView industries = AppRun.view(first, "lv_pcc");
        AppRun.waitUntil(() -> industries.getAdapter().getCount() == 1, 5000);
        industries.performItemClick(null, 0, 0);
        // One click on the first-level industry returns that industry together with its first
        // second-level industry, as four strings.
        assertEquals("[制造业, f1, 汽车, s1]", java.util.Arrays.toString(shadowOf(first).getResultIntent().getStringArrayExtra("Vacation")));

        // a province-only pick stops at the first level
        Activity province = AppRun.launch(CommonActivity.class, new Intent().putExtra("fg_key", 0).putExtra("CHOICE_TYPE", 110000));
        ListView places = AppRun.view(province, "lv_pcc");
        AppRun.waitUntil(() -> places.getAdapter().getCount() == 1, 5000);
        places.performItemClick(null, 0, 0);
        assertEquals("44", shadowOf(province).getResultIntent().getStringArrayExtra("PCC")[1]);
        assertEquals("", shadowOf(province).getResultIntent().getStringArrayExtra("PCC")[3]);

        // a failed load offers a retry
        GlobleParams.ryProvice = null;
        // ryProvice is cleared just before this so that the picker has to fetch again and meets
        // the 500 reply with an empty body.
        backend.seed("Content2/scripts/ProvinceCityCounty.js", 500, new byte[0]);
        Activity failed = AppRun.launch(CommonActivity.class, new Intent().putExtra("fg_key", 0));
        TextView empty = AppRun.view(failed, "tv_prompt_empty_text");
        assertTrue(AppRun.waitUntil(() -> "数据获取失败，点击重新加载...".equals(empty.getText().toString()), 5000));
        backend.seed("Content2/scripts/ProvinceCityCounty.js", PCC);
        // After the good list is reseeded, tapping the empty prompt loads again and fills the
        // list.
        AppRun.view(failed, "layout_prompt_empty").performClick();
        ListView retried = AppRun.view(failed, "lv_pcc");
        assertTrue(AppRun.waitUntil(() -> retried.getAdapter().getCount() == 1, 5000));
    }

    @Test
    public void placePickerOffersARetryWhenTheListIsNoArray() {
        Backend backend = start();
        // A body that is not a JSON array gives the same retry prompt as a failed request.
        backend.seed("Content2/scripts/ProvinceCityCounty.js", "服务器错误");
        Activity picker = AppRun.launch(CommonActivity.class, new Intent().putExtra("fg_key", 0));
        TextView empty = AppRun.view(picker, "tv_prompt_empty_text");
        assertTrue(AppRun.waitUntil(() -> "数据获取失败，点击重新加载...".equals(empty.getText().toString()), 5000));
    }
}

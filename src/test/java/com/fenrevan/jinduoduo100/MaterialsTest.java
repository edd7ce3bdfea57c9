/*
 * Robolectric tests, run in native graphics mode so bitmaps are really encoded and decoded, that
 * drive the material, picker, patch and upload screens against a seeded Backend and the local
 * credit table. Before each test, start() resets static upload and broadcast state, logs a user
 * in, gives the device a camera app and sets the shared backend field. seed and uploadsAccepted
 * write through that field, so they only work after it. Photos enter through CreditDao
 * (storePhoto) or through takePhotos, which answers a screen's ChoiceImageMainActivity request and
 * hands the result back. Assertions read visible texts, recorded requests and the credit table.
 */
package com.fenrevan.jinduoduo100;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.fenrevan.finaassistant.common.db.CreditDao;
import com.fenrevan.finaassistant.common.db.MyDB;
import com.fenrevan.finaassistant.entity.AttachmentSampleImage;
import com.fenrevan.finaassistant.entity.Credit;
import com.fenrevan.finaassistant.entity.PreviewInfo;
import com.image.ChoiceImageMainActivity;
import com.ui.visual.apply.activity.ApplyMaterialNewActivity;
import com.ui.visual.apply.activity.AttachmentHelpActivity;
import com.ui.visual.apply.activity.MaterialPhotoActivityNew;
import com.ui.visual.apply.activity.PatchListActivity;
import com.ui.visual.photooptimize.activity.HomeUploadDetailActivity;
import com.ui.visual.photooptimize.activity.MaterialPhotographUploadDetailActivity;
import com.ui.visual.photooptimize.activity.PhotoUtils;
import com.ui.visual.upload.UploadService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Materials by category, one material's photos, taking or picking photos, the upload queue, patches (in the start's graphics mode). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MaterialsTest {

    /**
     * Base path of the attachment endpoints; most seeded answers and request lookups here are
     * built on it.
     */
    static final String ATT = "api_v2/CreditApplicationAttachment";
    /**
     * Attachment types of application A1, the id openMaterials passes; the pause test expects this
     * path to be requested again after uploads.
     */
    private static final String TYPES = ATT + "/A1/Types2";
    /**
     * Sample images of fund product P1, the FundProductId openMaterials passes.
     */
    private static final String SAMPLES = "api_v2/FundProduct/GetFundProductAttachmentSampleImageForApp/P1";
    /**
     * Set by start() before every test; seed and uploadsAccepted write through it.
     */
    private static Backend backend;

    @Before
    public void setUp() {
        // Runs before each test, so every test begins with fresh static state and its own backend.
        start();
    }

    /** The backend, a logged-in user, an idle upload queue, and the device: location allowed, a camera and its app. */
    static Backend start() {
        backend = AppRun.backend();
        // receivers of the previous test's screens and service stay in the process-wide LocalBroadcastManager
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        // UploadService keeps its queue and state in static fields, which outlive a test in the
        // same process, so each test starts from a stopped service with an empty list.
        UploadService.isUploading = false;
        UploadService.uploadState = UploadService.STATE_COMMON_STOP;
        UploadService.uploadList = new ArrayList<>();
        // Restored to true so a value left by an earlier test does not carry over.
        PhotoUtils.isCanButton = true;
        AppRun.loggedIn("U1", "13800000000", "张三");
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions("android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION");
        // The camera feature flag and an activity registered for ACTION_IMAGE_CAPTURE make a
        // camera intent resolve through this package manager.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.android.camera";
        camera.activityInfo.name = "Camera";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        return backend;
    }

    /** Seeds a JSON answer written with ' for ". */
    static void seed(String path, String json) {
        // Every apostrophe becomes a double quote, so seeded JSON cannot hold a literal apostrophe
        // inside a value; {'Status':true} is seeded as {"Status":true}.
        backend.seed(path, json.replace('\'', '"'));
    }

    /** The server accepts uploads (file, then its parameters), and the upload service runs as MainPageActivity starts it. */
    static void uploadsAccepted(String paramsPath) {
        // UploadFile answers with Result f.jpg, and the later parameter requests are expected to
        // carry that name as fileName.
        seed(ATT + "/UploadFile", "{'Status':true,'Result':'f.jpg'}");
        // The parameter endpoint differs per flow: attachments use ATT/Create, while patches use
        // the reattach endpoint.
        seed(paramsPath, "{'Status':true}");
        // create() only runs the service's onCreate; the service is neither bound nor started with
        // an intent here.
        Robolectric.buildService(UploadService.class).create();
    }

    static void waitFor(BooleanSupplier condition) {
        // Six seconds is the cap, so a condition that never holds fails the test instead of
        // hanging it.
        assertTrue(AppRun.waitUntil(condition, 6000));
    }

    /** Waits, handing finished screens' results back, until the condition holds. */
    static void backUntil(BooleanSupplier condition) {
        // && short-circuits, so the condition is checked only on polls where AppRun.follow(50)
        // returns null, and the wait ends on a poll that finds both.
        waitFor(() -> AppRun.follow(50) == null && condition.getAsBoolean());
    }

    /** Opens the materials screen with the intent the application list's "上传材料" button sends. */
    private static Activity openMaterials() {
        // FundProductId P1 and CreditApplicationId A1 are why SAMPLES and TYPES use those ids.
        return AppRun.launch(ApplyMaterialNewActivity.class, new Intent().putExtra("CreditApplicationId", "A1").putExtra("ApplyProductName", "车贷")
                .putExtra("FundProductId", "P1").putExtra("ApproveStatus", 0).putExtra("CanAddAttach", true));
    }

    @Test
    public void photographMaterialsByCategoryAndSeeTheSample() {
        // The sample file URL points at the test backend's own address, so the help screen's image
        // is fetched from it.
        seed(SAMPLES, "[{'AttachmentClass':'身份证','NoteOrDescription':'正反面各一张','FileUrls':['" + backend.url() + "s.png']}]");
        // One required type expecting two files, one optional type, and one choose-one group whose
        // chosen paper is C2.
        seed(TYPES, "{'Status':true,'Result':{'Must':[{'ConfigId':'C1','AttachmentType':'1','DisplayName':'身份证','FileCount':2}],"
                + "'NotRequired':[{'ConfigId':'C4','AttachmentType':'3','DisplayName':'流水','FileCount':1}],'MustChooseOne':[{'GroupName':'婚姻证明',"
                + "'ChosenConfigId':'C2','ClassType':[{'ConfigId':'C2','AttachmentType':'1','DisplayName':'结婚证'},{'ConfigId':'C3','AttachmentType':'1','DisplayName':'离婚证'}]}]}}");
        Activity screen = openMaterials();
        // Adjacent texts are joined by |, so this looks for the name followed directly by its
        // count.
        waitFor(() -> text(screen).contains("身份证|(2/2)"));

        AppRun.view(screen, "iv_take_photo").performClick();
        clickDialog("查看样例");
        Activity help = AppRun.follow(2000);
        assertTrue(help instanceof AttachmentHelpActivity && text(help).contains("正反面各一张"));
        help.finish();

        AppRun.view(screen, "iv_take_photo").performClick();
        clickDialog("拍照");
        takePhotos(screen, 1);
        // One new local photo raises the count's second number from 2 to 3.
        waitFor(() -> text(screen).contains("身份证|(2/3)"));
        // || is SQLite's string concatenation, so one query returns the application id and the
        // class together; isupload '0' picks the photo still waiting to upload.
        assertEquals("A1|身份证", dbValue("select creditapplicationid || '|' || attachmentclass from credit where isupload='0'"));

        // choose the other paper of the choose-one group
        AppRun.view(screen, "apply_material_ll_tab_xuan").performClick();
        waitFor(() -> text(screen).contains("婚姻证明|2选1|选择|") && text(screen).contains("结婚证|(0/0)"));
        chooseSecondPaper(screen, "离婚证|(0/0)");
        // The ConfigType request is expected to name C3, the group's second paper.
        assertEquals("C3", backend.requests("ConfigType").get(0).param("ConfigId"));

        AppRun.view(screen, "apply_material_ll_tab_bu").performClick();
        // The optional tab shows the one-file type from NotRequired.
        waitFor(() -> text(screen).contains("流水|(1/1)"));
    }

    @Test
    public void choosingAnotherPaperKeepsThePhotosOfTheOtherGroups() {
        // A local photo of the second group's first paper, stored before the screen opens.
        long kept = storePhoto("A1", "户口本");
        seed(SAMPLES, "[]");
        seed(TYPES, "{'Status':true,'Result':{'Must':[],'NotRequired':[],'MustChooseOne':[{'GroupName':'婚姻证明','ChosenConfigId':'C2','ClassType':["
                + "{'ConfigId':'C2','AttachmentType':'1','DisplayName':'结婚证'},{'ConfigId':'C3','AttachmentType':'1','DisplayName':'离婚证'}]},"
                + "{'GroupName':'户籍证明','ChosenConfigId':'C5','ClassType':[{'ConfigId':'C5','AttachmentType':'1','DisplayName':'户口本'},"
                + "{'ConfigId':'C6','AttachmentType':'1','DisplayName':'居住证'}]}]}}");
        Activity screen = openMaterials();
        AppRun.view(screen, "apply_material_ll_tab_xuan").performClick();
        // (0/1) shows that stored photo counted in its group before anything changes.
        waitFor(() -> text(screen).contains("户口本|(0/1)"));
        chooseSecondPaper(screen, "离婚证|(0/0)");
        // The single remaining row must still be the stored one; switching the marriage group may
        // not drop it.
        assertEquals("" + kept, dbValue("select id from credit"));
    }

    @Test
    public void manageOneMaterialsPhotos() {
        seed(SAMPLES, "[]");
        seed(TYPES, "{'Status':true,'Result':{'Must':[{'ConfigId':'C1','AttachmentType':'1','DisplayName':'身份证','FileCount':1}],'NotRequired':[],'MustChooseOne':[]}}");
        // One server photo S1 uploaded by U1, the logged-in user.
        seed(ATT, "{'Data':[{'CreditApplicationAttachmentId':'S1','RawFileName':'server.jpg','UploadPerson':'U1','PhotoBytes':'2048','FileUrl':'s1.jpg'}]}");
        Activity screen = openMaterials();
        AdapterView<?> grid = AppRun.view(screen, "apply_aterial_required_gv_list");
        waitFor(() -> grid.getChildCount() == 1);
        // Clicking the only cell opens the detail screen for that material.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Activity detail = AppRun.follow(2000);
        waitFor(() -> text(detail).contains("server.jpg|"));
        // The first attachment list request is expected to carry the application id as a
        // parameter.
        assertEquals("A1", backend.requests(ATT).get(0).param("CreditApplicationId"));

        AppRun.view(detail, "photo_tv_photograph").performClick();
        // Two photos in one series; together with the server photo the list shows three rows.
        takePhotos(detail, 2);
        AdapterView<?> list = AppRun.view(detail, "photo_lv_list");
        waitFor(() -> list.getCount() == 3);
        // min(id) picks the older of the two new rows, the first photo taken.
        String first = dbValue("select min(id) from credit");
        // The product name from openMaterials's intent is expected to be stored with the photo.
        assertEquals("车贷", dbValue("select ApplyProductName from credit where id=" + first));

        // preview the first local photo: rotate it a quarter turn and save, then delete it
        list.performItemClick(list.getChildAt(1), 1, 0);
        Activity preview = AppRun.follow(2000);
        AppRun.view(preview, "top_right_2").performClick();
        AppRun.view(preview, "iv_image_rotate_right").performClick();
        AppRun.view(preview, "tv_top_right").performClick();
        waitFor(() -> "保存成功".equals(AppRun.latestToast()));
        BitmapFactory.Options size = new BitmapFactory.Options();
        BitmapFactory.decodeFile(dbValue("select filepath from credit where id=" + first), size);
        // The stored file was 40x30, and a quarter turn swaps the sides, so the saved file must
        // decode as 30x40.
        assertEquals("30x40", size.outWidth + "x" + size.outHeight);
        AppRun.view(preview, "iv_help").performClick();
        clickDialog("确定");
        // Deleting from the preview must remove the row, so the query finds nothing and dbValue
        // returns null.
        assertEquals(null, dbValue("select id from credit where id=" + first));
        AppRun.view(preview, "tv_toolbar_left").performClick();
        // Back on the detail list, the deleted photo leaves two rows.
        backUntil(() -> list.getCount() == 2);

        // upload the other local photo on its own
        uploadsAccepted(ATT + "/Create");
        // The upload icon is looked up inside that row by R.id rather than across the whole
        // screen.
        list.getChildAt(1).findViewById(R.id.photo_iv_upload).performClick();
        // A successful upload removes the last local row and its list entry, leaving only the
        // server photo.
        waitFor(() -> dbValue("select id from credit") == null && list.getCount() == 1);
        Backend.Request create = backend.requests(ATT + "/Create").get(0);
        // fileName is the name UploadFile returned, while the class and application id come from
        // the stored row.
        assertEquals("f.jpg|身份证|A1", create.param("fileName") + "|" + create.param("AttachmentClass") + "|" + create.param("CreditApplicationId"));

        // delete the server photo
        seed(ATT + "/DeleteMulti", "[{'Status':true,'Result':'S1'}]");
        // The list is reseeded empty so the reload after deleting shows nothing.
        seed(ATT, "{'Data':[]}");
        AppRun.view(detail, "toolbar_tv_right").performClick();
        list.performItemClick(list.getChildAt(0), 0, 0);
        AppRun.view(detail, "photo_tv_delete").performClick();
        clickDialog("确定");
        waitFor(() -> list.getCount() == 0);
        // The selected server photo's id travels as creditApplicationAttachmentIds.
        assertEquals("S1", backend.requests("DeleteMulti").get(0).param("creditApplicationAttachmentIds"));
    }

    @Test
    public void aMortgagePhotoIsDeletedThroughTheMortgageEndpoint() {
        seed(ATT + "/A1/Mortgage/H1", "[{'CreditApplicationAttachmentId':'S1','RawFileName':'house.jpg','UploadPerson':'U1','PhotoBytes':'2048','FileUrl':'h.jpg'}]");
        seed(ATT + "/Mortgage/Delete", "[{'Status':true,'Result':'S1'}]");
        // Built for application A1 and user U1; the mortgage id H1 set next forms the list path
        // ATT/A1/Mortgage/H1 seeded above.
        PreviewInfo house = new PreviewInfo("A1", null, "U1", "房产证", "", "7", "车贷", null, "false", null);
        house.CreditMortgageId = "H1";
        // as HousingPhotosfragment opens the photos of a mortgaged house
        Activity detail = AppRun.launch(MaterialPhotographUploadDetailActivity.class, new Intent().putExtra("title", "房产证")
                .putExtra("AttachmentSampleImage", new AttachmentSampleImage()).putExtra("CanAdd", true).putExtra("data", house).putExtra("type", 1));
        AdapterView<?> list = AppRun.view(detail, "photo_lv_list");
        // The list shows the one seeded mortgage photo.
        waitFor(() -> list.getChildCount() == 1);
        list.performItemClick(list.getChildAt(0), 0, 0);
        Activity preview = AppRun.follow(2000);
        AppRun.view(preview, "iv_help").performClick();
        clickDialog("确定");
        waitFor(() -> backend.requests("Mortgage/Delete").size() == 1);
        // The body is a JSON array of ids, here only S1, and the general delete endpoint must see
        // no request.
        assertEquals("[\"S1\"]", backend.requests("Mortgage/Delete").get(0).body);
        assertTrue(backend.requests(ATT + "/Delete").isEmpty());
    }

    @Test
    public void pickAPhotoFromTheGallery() {
        // Two JPEGs of different sizes in one DCIM folder under the app's files directory, hence
        // one folder row with a count of two.
        File dcim = new File(RuntimeEnvironment.getApplication().getFilesDir(), "DCIM");
        writeJpeg(new File(dcim, "a.jpg"), 40, 30);
        writeJpeg(new File(dcim, "b.jpg"), 20, 20);
        // The Gallery provider answers this test's MediaStore queries with these two paths.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new Gallery(new File(dcim, "a.jpg").getPath(), new File(dcim, "b.jpg").getPath()));
        // as TakePohoto.choicePhoto sends it
        Activity picker = AppRun.launch(ChoiceImageMainActivity.class, new Intent().putExtra("ChoiceImageMainActivity.ChoiceType", 1));
        // The folder screen is expected to follow the picker's start.
        Activity folders = AppRun.follow(3000);
        AdapterView<?> folderList = AppRun.view(folders, "preview_folder_lv");
        waitFor(() -> folderList.getChildCount() == 1 && text(folders).contains("2张"));
        folderList.performItemClick(folderList.getChildAt(0), 0, 0);
        Activity images = AppRun.follow(3000);
        AdapterView<?> grid = AppRun.view(images, "preview_image_gv");
        waitFor(() -> grid.getChildCount() == 2);
        // The second cell is picked.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        backUntil(picker::isFinishing);
        // The picker's result carries the chosen paths under RESULT_DATA; exactly one is expected,
        // and it must point to an existing file.
        List<String> picked = shadowOf(picker).getResultIntent().getStringArrayListExtra(ChoiceImageMainActivity.RESULT_DATA);
        assertTrue(picked.size() == 1 && new File(picked.get(0)).isFile());
        assertTrue("the gallery's own file stays", new File(dcim, "b.jpg").isFile());
    }

    @Test
    public void takeACroppedPhoto() {
        // as PersonalInfoActivity asks for a new head picture
        Activity caller = AppRun.launch(Activity.class, null);
        // A plain Activity starts the picker for a result with IsCrop set, using request code 7.
        caller.startActivityForResult(new Intent(caller, ChoiceImageMainActivity.class).putExtra("ChoiceImageMainActivity.IsCrop", true), 7);
        // Empties the application's record of started activities; the picker is then launched by
        // hand from the caller's recorded intent.
        drainStarted();
        Activity picker = AppRun.launch(ChoiceImageMainActivity.class, shadowOf(caller).getNextStartedActivityForResult().intent);
        answerCamera(picker);
        // After the camera answer, the crop screen must be the next activity.
        assertTrue(AppRun.follow(3000) instanceof com.crop.CropActivity);
        backUntil(picker::isFinishing);
        BitmapFactory.Options size = new BitmapFactory.Options();
        BitmapFactory.decodeFile(shadowOf(picker).getResultIntent().getStringArrayListExtra(ChoiceImageMainActivity.RESULT_DATA).get(0), size);
        // The camera wrote 40x30, and the cropped result is expected to be 30x30, a square on the
        // shorter side.
        assertEquals("30x30", size.outWidth + "x" + size.outHeight);
    }

    @Test
    public void uploadQueueFromTheHomeNotUploadedList() {
        storePhoto("A1", "流水");
        storePhoto("A1", "流水");
        // The A2 photo is stored so the test can check its file is purged once the server reports
        // A2 can no longer take attachments.
        long closed = storePhoto("A2", "流水");
        // The path is read before the purge removes the row.
        String closedFile = dbValue("select filepath from credit where id=" + closed);
        seed("api_v2/app/CreditApplication/ApproveStatus", "[{'CreditApplicationId':'A1','CanAddAttach':true},{'CreditApplicationId':'A2','CanAddAttach':false}]");
        uploadsAccepted(ATT + "/Create");
        wifi();
        // MainPageActivity's "未上传的资料" bar opens this list
        Activity home = AppRun.launch(HomeUploadDetailActivity.class, null);
        // Only the two A1 photos stay listed.
        waitFor(() -> AppRun.<AdapterView<?>>view(home, "photo_lv_list").getCount() == 2);
        // One ids parameter per stored photo, duplicates kept, in the order stored.
        assertEquals("ids=A1&ids=A1&ids=A2", backend.requests("ApproveStatus").get(0).query);
        assertTrue("photos of a closed application are purged", !new File(closedFile).exists());

        AppRun.view(home, "photo_tv_upload").performClick();
        Activity queue = AppRun.follow(2000);
        waitFor(() -> AppRun.<AdapterView<?>>view(queue, "photo_lv_list").getChildCount() == 2);
        // Starting sends each queued photo; afterwards the empty-queue text shows and start is
        // enabled again.
        AppRun.view(queue, "photo_tv_all_start").performClick();
        waitFor(() -> text(queue).contains("暂无上传的材料") && AppRun.view(queue, "photo_tv_all_start").isEnabled());
        // Two Create requests, one per A1 photo, and no local rows left.
        assertEquals(2, backend.requests(ATT + "/Create").size());
        assertEquals(null, dbValue("select id from credit"));
        queue.finish();
        // Back on the home list, its empty text must show once the queue screen has finished.
        backUntil(() -> text(home).contains("暂无上传材料"));
    }

    @Test
    public void pauseHoldsTheQueueAndAFailedUploadEndsIt() {
        storePhoto("A1", "身份证");
        storePhoto("A1", "身份证");
        seed(SAMPLES, "[]");
        // The two stored photos are expected to show for this type as (0/2).
        seed(TYPES, "{'Status':true,'Result':{'Must':[{'AttachmentType':'1','DisplayName':'身份证'}],'NotRequired':[],'MustChooseOne':[]}}");
        // Only the service is created here; the upload answers are seeded later, step by step.
        Robolectric.buildService(UploadService.class).create();
        Activity screen = openMaterials();
        waitFor(() -> text(screen).contains("身份证|(0/2)"));
        // The bottom bar opens the upload queue for the stored photos.
        AppRun.view(screen, "apply_aterial_new_tb_bottom").performClick();
        Activity queue = AppRun.follow(2000);
        AdapterView<?> queued = AppRun.view(queue, "photo_lv_list");
        waitFor(() -> queued.getChildCount() == 2);

        // paused before the service takes the queue: nothing is sent
        AppRun.view(queue, "photo_tv_all_start").performClick();
        AppRun.view(queue, "photo_tv_all_pause").performClick();
        // Half a second of idle time lets any upload that would have started send its request
        // before the check.
        AppRun.idle(500);
        assertTrue(text(queue).contains("上传暂停...") && backend.requests("UploadFile").isEmpty());

        // the server refuses the file: the queue ends, the photos stay and a new start is possible
        seed(ATT + "/UploadFile", "{'Status':false}");
        // Starts again with the refusal seeded.
        AppRun.view(queue, "photo_tv_all_start").performClick();
        waitFor(() -> AppRun.view(queue, "photo_tv_all_start").isEnabled());
        // Exactly one file request: the refusal ends the queue instead of moving on to the second
        // photo.
        assertEquals(1, backend.requests("UploadFile").size());
        // Both photos remain queued.
        assertEquals(2, queued.getCount());

        // Now the server accepts, and uploadsAccepted also builds another service instance.
        uploadsAccepted(ATT + "/Create");
        AppRun.view(queue, "photo_tv_all_start").performClick();
        waitFor(() -> queued.getCount() == 0);
        // the materials screen below reloads its counts after each finished upload of its application
        waitFor(() -> backend.requests(TYPES).size() >= 2 && text(screen).contains("身份证|(0/0)"));
    }

    @Test
    public void patchRequestsPendingAndDoneAndUploadAll() {
        // %s is the attachment class and %d the reattach state, filled by String.format for each
        // seeding.
        String notice = "[{'CreditApplicationAttachmentReattachNoticeId':'N1','AttachmentClass':'%s','ReattachType':1,'ReattachState':%d,"
                + "'Comment':'请补最近半年','CreateDateTime':'2018-01-02T03:04:05'}]";
        // State 1 with a single page for the first load.
        seed("api_v2/CreditApplicationAttachmentReattach/Notice", "{'Data':" + String.format(notice, "流水", 1) + ",'Paging':{'CurrentPage':1,'PageCount':1}}");
        seed("api_v2/CreditApplicationAttachmentReattach", "[]");
        // as the application list's "补件" button sends it
        Activity patches = AppRun.launch(PatchListActivity.class, new Intent().putExtra("CreditApplicationId", "A1")
                .putExtra("ApplyProductName", "车贷").putExtra("FundProductId", "P1").putExtra("ApproveStatus", 0));
        // The shown creation time drops the T separator and the seconds.
        waitFor(() -> text(patches).contains("流水|补件方式：覆盖|创建时间：2018-01-02 03:04|补件说明：请补最近半年|"));
        // The first notice request asks for state 1.
        assertEquals("1", backend.requests("Notice").get(0).param("ReattachState"));
        // The upload-all button stays disabled while no patch photo exists.
        assertTrue(!AppRun.view(patches, "tv_btn").isEnabled());

        AppRun.<AdapterView<?>>view(patches, "patch_all_list").getChildAt(0).performClick();
        Activity detail = AppRun.follow(2000);
        waitFor(() -> text(detail).contains("补件-流水"));
        AppRun.view(detail, "patch_photo").performClick();
        takePhotos(detail, 1);
        // The stored photo carries notice id N1.
        assertEquals("N1", dbValue("select ReattachNoticeId from credit"));
        detail.finish();
        // Returning to the list must enable the button now that a photo is waiting.
        backUntil(() -> AppRun.view(patches, "tv_btn").isEnabled());

        // Patch uploads post their parameters to the reattach endpoint itself, the same path
        // seeded for the list.
        uploadsAccepted("api_v2/CreditApplicationAttachmentReattach");
        AppRun.view(patches, "tv_btn").performClick();
        Activity queue = AppRun.follow(2000);
        AdapterView<?> queued = AppRun.view(queue, "photo_lv_list");
        waitFor(() -> queued.getChildCount() == 1);
        AppRun.view(queue, "photo_tv_all_start").performClick();
        waitFor(() -> queued.getCount() == 0);
        // That path also answered the list's GET, so only the POST is taken.
        Backend.Request sent = backend.requests("api_v2/CreditApplicationAttachmentReattach").stream().filter(r -> r.method.equals("POST")).findFirst().get();
        assertEquals("f.jpg|N1", sent.param("fileName") + "|" + sent.param("CreditApplicationAttachmentReattachNoticeId"));

        // The done list: state 2, a different class and an empty Paging object.
        seed("api_v2/CreditApplicationAttachmentReattach/Notice", "{'Data':" + String.format(notice, "银行流水", 2) + ",'Paging':{}}");
        AppRun.view(patches, "patch_list_tv_succsess").performClick();
        waitFor(() -> text(patches).contains("银行流水|补件方式：覆盖"));
        // The latest notice request belongs to the done tab and must ask for state 2.
        assertEquals("2", backend.requests("Notice").get(backend.requests("Notice").size() - 1).param("ReattachState"));
    }

    @Test
    public void archiveMaterialPhotosThroughTheUploadList() {
        // An empty attachment list for the archive material.
        seed(ATT, "{'Data':[]}");
        uploadsAccepted(ATT + "/Create");
        wifi();
        // as ArchivesGalleryActivity opens one archive material
        Activity material = AppRun.launch(MaterialPhotoActivityNew.class, new Intent().putExtra("AttachmentSampleImage", new AttachmentSampleImage())
                .putExtra("PreviewInfo", new PreviewInfo(null, "T1", "U1", "房产证", "", "5", "档案材料", "张三", "true", null)));
        // The right toolbar icon starts taking photos for the material.
        AppRun.view(material, "toolbar_iv_right1").performClick();
        takePhotos(material, 2);
        AdapterView<?> photos = AppRun.view(material, "material_photo_lv");
        // Both new photos show as waiting to upload.
        waitFor(() -> photos.getCount() == 2 && text(material).contains("等待上传..."));

        AppRun.view(material, "material_photo_tv_upload").performClick();
        Activity queue = AppRun.follow(2000);
        AdapterView<?> queued = AppRun.view(queue, "upload_lv");
        waitFor(() -> queued.getCount() == 2);
        // started and paused at once: the photo already on its way finishes, then a new start sends the other
        AppRun.view(queue, "upload_tv_start").performClick();
        AppRun.view(queue, "upload_tv_stop").performClick();
        // Only one photo leaves the queue after the pause.
        waitFor(() -> queued.getCount() == 1);
        AppRun.view(queue, "upload_tv_start").performClick();
        waitFor(() -> queued.getCount() == 0 && text(queue).contains("暂无上传的材料"));
        // The second Create request, for the photo sent after the restart, carries the user id U1
        // as CustomerPersonInfoId.
        assertEquals("U1", backend.requests(ATT + "/Create").get(1).param("CustomerPersonInfoId"));
        assertEquals("uploaded photos leave the pending list", null, dbValue("select id from credit where isupload='0'"));
        // The material screen below the queue also ends with an empty list.
        waitFor(() -> photos.getCount() == 0);
    }

    @Test
    public void photosAreStoredAfterAnUpdateFromAnOlderDatabase() {
        // the photo table as version 3 of the app left it
        SQLiteDatabase old = RuntimeEnvironment.getApplication().openOrCreateDatabase("rongyu", 0, null);
        // This table has no ReattachNoticeId column, which the patch test reads.
        old.execSQL("CREATE TABLE credit(id integer primary key autoincrement,creditapplicationid TEXT,attachmenttype TEXT,attachmentclass TEXT,"
                + "filepath TEXT,Photosize TEXT,isupload TEXT,PhotoLongitude TEXT,PhotoLatitude TEXT,PhotoRadius TEXT,PhotoAddress TEXT,PhotoTime TEXT,"
                + "PhotoMd5Hash TEXT,CurrentuserId TEXT,PhotoName TEXT,ApplyProductName TEXT,isArchives TEXT,message TEXT,ContractConfigId TEXT)");
        old.setVersion(3);
        old.close();
        // Storing must succeed with a positive row id, and the row must count as waiting to
        // upload.
        assertTrue(storePhoto("A1", "身份证") > 0);
        assertEquals("1", dbValue("select count(*) from credit where isupload='0'"));
    }

    // ---- helpers ----

    /** Stores a photo taken for an application, as the materials screen does. */
    static long storePhoto(String applicationId, String attachmentClass) {
        // System.nanoTime in the name keeps each call's file distinct, so photos stored one after
        // another never overwrite each other.
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "p" + System.nanoTime() + ".jpg");
        // 40x30, the same size the camera answer writes.
        writeJpeg(file, 40, 30);
        Credit photo = new Credit();
        photo.attachmentclass = attachmentClass;
        photo.attachmenttype = "1";
        photo.filePath = file.getAbsolutePath();
        photo.Photosize = "" + file.length();
        photo.CurrentuserId = "U1";
        // isuploaded "0" is what the tests later query as isupload='0'.
        photo.isuploaded = "0";
        photo.isArchives = "false";
        photo.creditapplicationid = applicationId;
        // Returns the row id from CreditDao.add; tests compare it with later queries.
        return new CreditDao(RuntimeEnvironment.getApplication()).add(photo);
    }

    private static void wifi() {
        // Marks the active network as connected Wi-Fi; the upload tests call this before
        // uploading.
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** The device's MediaStore images table: the given files. */
    public static class Gallery extends ContentProvider {
        /**
         * Served as the _data column, with each path's index as its _id.
         */
        private final String[] paths;

        Gallery(String... paths) {
            this.paths = paths;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Columns are the row index, the file name and the full path.
            MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "_display_name", "_data"});
            for (int i = 0; i < paths.length; i++) {
                // A null args array returns every file; otherwise args[0] has its % signs removed
                // and is matched as a substring, so %DCIM% keeps both paths here.
                if (args == null || paths[i].contains(args[0].replace("%", ""))) cursor.addRow(new Object[]{i, new File(paths[i]).getName(), paths[i]});
            }
            return cursor;
        }

        /**
         * Only query answers; insert, delete and update change nothing and return null or 0.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /**
     * Answers the caller's request to ChoiceImageMainActivity the way the device would: starts the picker, lets it
     * get a location fix, answers each camera request, ends a series, and hands the picker's result back.
     */
    static void takePhotos(Activity caller, int count) {
        // The caller's pending request for a result; its intent also starts the picker below.
        ShadowActivity.IntentForResult pick = shadowOf(caller).getNextStartedActivityForResult();
        // Clears the application's started list so the picker start recorded there is not followed
        // later.
        drainStarted();
        // setup() takes the picker through create, start, postCreate, resume and visible.
        ActivityController<ChoiceImageMainActivity> controller = Robolectric.buildActivity(ChoiceImageMainActivity.class, pick.intent).setup();
        ChoiceImageMainActivity picker = controller.get();
        // Only a TAKETYPE_MORE request makes the loop wait for the continue prompt after each
        // photo and end the series at the close.
        boolean series = pick.intent.getIntExtra(ChoiceImageMainActivity.TAKETYPE, 0) == ChoiceImageMainActivity.TAKETYPE_MORE;
        for (int i = 0; i < count; i++) {
            // From the second photo on, the series is continued before the next camera answer.
            if (i > 0) clickDialog("继续拍摄");
            answerCamera(picker);
            if (series) waitFor(() -> String.valueOf(AppRun.latestDialogText()).contains("是否继续拍摄下一张照片"));
        }
        // Ends the series so the picker finishes.
        if (series) clickDialog("结束");
        waitFor(picker::isFinishing);
        // Tears the picker down before its result reaches the caller.
        controller.pause().stop().destroy();
        // Passes the picker's result code and intent to the caller as the answer to its original
        // request.
        shadowOf(caller).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // Lets the caller handle the result before the test goes on.
        AppRun.idle(400);
    }

    /** The camera app: writes a 40x30 JPEG to the EXTRA_OUTPUT the picker asked for and answers RESULT_OK. */
    private static void answerCamera(Activity picker) {
        // A one-element array, because the lambda cannot assign a local; it holds the camera
        // request once found.
        ShadowActivity.IntentForResult[] cam = new ShadowActivity.IntentForResult[1];
        // Polls until the picker has started a request for a result.
        waitFor(() -> (cam[0] = shadowOf(picker).getNextStartedActivityForResult()) != null);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, cam[0].intent.getAction());
        // The photo goes to the path of the EXTRA_OUTPUT URI, so that URI must carry a file path.
        writeJpeg(new File(((Uri) cam[0].intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), 40, 30);
        // Clears started activities so the camera request is not followed as a screen.
        drainStarted();
        // A null result intent: the photo exists only in the output file.
        shadowOf(picker).receiveResult(cam[0].intent, Activity.RESULT_OK, null);
    }

    private static void drainStarted() {
        // The loop body is empty because each getNextStartedActivity call removes one recorded
        // activity, until none remain.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
        }
    }

    static String dbValue(String sql) {
        try (Cursor c = MyDB.getInstance(RuntimeEnvironment.getApplication()).getDB().rawQuery(sql, null)) {
            // Returns the first column of the first row, or null when there are no rows; count(*)
            // always yields a row, and min(id) on an empty table yields a NULL.
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    static void writeJpeg(File file, int w, int h) {
        // Creates missing parent folders such as DCIM before writing.
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        // One solid opaque colour fills the image.
        bitmap.eraseColor(0xFF336699);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // JPEG at quality 90; the tests only look at the decoded size.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            // Rethrown unchecked so callers, including lambdas, need no throws clause.
            throw new IllegalStateException(e);
        }
    }

    /** The first shown view with this id (hidden tabs hold views with the same ids). */
    /** Picks the second paper of the first choose-one group shown, then waits until the screen shows the given text. */
    private static void chooseSecondPaper(Activity screen, String shownAfter) {
        // Searches from the decor view for the first visible tb_select.
        shown(screen.getWindow().getDecorView(), R.id.tb_select).performClick();
        Activity choose = AppRun.follow(2000);
        AdapterView<?> options = AppRun.view(choose, "apply_material_selected_lv");
        // Index 1 is the group's second paper.
        options.performItemClick(options.getChildAt(1), 1, 1);
        // Seeded before confirming, so the ConfigType request already finds its answer.
        seed(ATT + "/MustChoiceGroup/ConfigType", "{'Status':true}");
        AppRun.view(choose, "apply_material_selected_bt_sure").performClick();
        // Waits until the chooser has gone and the screen shows the given text.
        backUntil(() -> text(screen).contains(shownAfter));
    }

    private static View shown(View v, int id) {
        // Depth-first in child order; isShown also requires every ancestor to be visible, so
        // copies inside hidden tabs are skipped. Returns null when nothing matches.
        if (v.getId() == id && v.isShown()) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = shown(((ViewGroup) v).getChildAt(i), id);
            if (found != null) return found;
        }
        return null;
    }

    /** Clicks the button with this text in the latest dialog. */
    static void clickDialog(String label) {
        // The latest dialog may not exist yet or may not yet show the button, so the lookup
        // repeats until both hold.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), label) != null);
        // Looked up again because the wait's lambda cannot hand its result out.
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), label).performClick();
        // Lets the click's work run before the caller goes on.
        AppRun.idle(200);
    }

    private static View find(View v, String label) {
        // Needs an exact text match on a shown TextView; buttons qualify because Button extends
        // TextView.
        if (v instanceof TextView && label.equals(((TextView) v).getText().toString()) && v.isShown()) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), label);
            if (found != null) return found;
        }
        return null;
    }

    /** The shown texts of the screen, joined by "|". */
    static String text(Activity activity) {
        StringBuilder out = new StringBuilder();
        // Collects visible texts in depth-first order, each followed by |; a name view followed by
        // its count view gives 身份证|(2/2)|.
        collect(activity.getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void collect(View v, StringBuilder out) {
        // An invisible or gone view skips its whole subtree.
        if (v.getVisibility() != View.VISIBLE) return;
        // Empty texts are left out, so they add no extra |.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.append(((TextView) v).getText()).append('|');
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
    }
}

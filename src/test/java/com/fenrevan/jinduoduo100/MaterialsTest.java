package com.fenrevan.jinduoduo100;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.fenrevan.finaassistant.common.db.CreditDao;
import com.fenrevan.finaassistant.common.db.MyDB;
import com.fenrevan.finaassistant.entity.UploadPhoto;
import com.image.ChoiceImageMainActivity;
import com.ui.visual.apply.activity.ApplyMaterialNewActivity;
import com.ui.visual.apply.activity.AttachmentHelpActivity;
import com.ui.visual.apply.activity.PatchListActivity;
import com.ui.visual.upload.UploadService;
import com.ui.visual.photooptimize.activity.HomeUploadDetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 5: materials by category, one material's photos, taking or picking photos, the upload queue, patches. */
@RunWith(RobolectricTestRunner.class)
public class MaterialsTest {

    private static final String TYPES = "api_v2/CreditApplicationAttachment/A1/Types2";
    private static final String SAMPLES = "api_v2/FundProduct/GetFundProductAttachmentSampleImageForApp/P1";
    private Backend backend;

    @Before
    public void setUp() {
        backend = start();
    }

    /** The backend, a logged-in user, an idle upload queue, and the device: location allowed, a camera and its app. */
    static Backend start() {
        Backend backend = AppRun.backend();
        // receivers of the previous test's screens and service stay in the process-wide LocalBroadcastManager
        org.robolectric.util.ReflectionHelpers.setStaticField(android.support.v4.content.LocalBroadcastManager.class, "mInstance", null);
        UploadService.isUploading = false;
        UploadService.uploadState = UploadService.STATE_COMMON_STOP;
        UploadService.uploadList = new java.util.ArrayList<>();
        AppRun.loggedIn("U1", "13800000000", "张三");
        Application app = RuntimeEnvironment.getApplication();
        // the device: location allowed, a camera and the system camera app that answers ACTION_IMAGE_CAPTURE
        shadowOf(app).grantPermissions("android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION");
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.android.camera";
        camera.activityInfo.name = "Camera";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        return backend;
    }

    /** Opens the materials screen with the intent the application list's "上传材料" button sends. */
    private Activity openMaterials(boolean canAdd) {
        Intent intent = new Intent().putExtra("CreditApplicationId", "A1").putExtra("ApplyProductName", "车贷")
                .putExtra("FundProductId", "P1").putExtra("ApproveStatus", 0).putExtra("CanAddAttach", canAdd);
        return AppRun.launch(ApplyMaterialNewActivity.class, intent);
    }

    @Test
    public void photographMaterialsByCategoryAndSeeTheSample() {
        backend.seed(SAMPLES, "[{\"AttachmentClass\":\"身份证\",\"NoteOrDescription\":\"正反面各一张\",\"FileUrls\":[\"" + backend.url() + "s.png\"]}]");
        backend.seed(TYPES, "{\"Status\":true,\"Result\":{\"Must\":[{\"ConfigId\":\"C1\",\"AttachmentType\":\"1\",\"DisplayName\":\"身份证\",\"FileCount\":2}],"
                + "\"NotRequired\":[{\"ConfigId\":\"C4\",\"AttachmentType\":\"3\",\"DisplayName\":\"流水\",\"FileCount\":1}],"
                + "\"MustChooseOne\":[{\"GroupName\":\"婚姻证明\",\"ChosenConfigId\":\"C2\",\"ClassType\":[{\"ConfigId\":\"C2\",\"AttachmentType\":\"1\",\"DisplayName\":\"结婚证\"},"
                + "{\"ConfigId\":\"C3\",\"AttachmentType\":\"1\",\"DisplayName\":\"离婚证\"}]}]}}");
        Activity screen = openMaterials(true);
        assertTrue(AppRun.waitUntil(() -> text(screen).contains("身份证|(2/2)"), 5000));

        AppRun.view(screen, "iv_take_photo").performClick();
        clickDialog("查看样例");
        Activity help = AppRun.follow(2000);
        assertTrue(help instanceof AttachmentHelpActivity);
        assertTrue(text(help).contains("正反面各一张"));
        help.finish();

        AppRun.view(screen, "iv_take_photo").performClick();
        clickDialog("拍照");
        takePhotos(screen, 1);
        assertTrue(AppRun.waitUntil(() -> text(screen).contains("身份证|(2/3)"), 5000));
        List<UploadPhoto> stored = new CreditDao(screen).queryUploadPhoto("U1", "0");
        assertEquals(1, stored.size());
        assertEquals("身份证", stored.get(0).attachmentclass);
        assertEquals("A1", stored.get(0).getCreditapplicationid());

        AppRun.view(screen, "apply_material_ll_tab_xuan").performClick();
        assertTrue(AppRun.waitUntil(() -> text(screen).contains("婚姻证明|2选1|选择|") && text(screen).contains("结婚证|(0/0)"), 3000));
        AppRun.view(screen, "apply_material_ll_tab_bu").performClick();
        assertTrue(AppRun.waitUntil(() -> text(screen).contains("流水|(1/1)"), 3000));
    }

    @Test
    public void manageOneMaterialsPhotos() {
        backend.seed(SAMPLES, "[]");
        backend.seed(TYPES, "{\"Status\":true,\"Result\":{\"Must\":[{\"ConfigId\":\"C1\",\"AttachmentType\":\"1\",\"DisplayName\":\"身份证\",\"FileCount\":1}],"
                + "\"NotRequired\":[],\"MustChooseOne\":[]}}");
        backend.seed("api_v2/CreditApplicationAttachment", "{\"Data\":[{\"CreditApplicationAttachmentId\":\"S1\",\"RawFileName\":\"server.jpg\","
                + "\"UploadPerson\":\"U1\",\"PhotoBytes\":\"2048\",\"PhotoTime\":\"2020-01-02T03:04:05\",\"FileUrl\":\"s1.jpg\"}]}");
        Activity screen = openMaterials(true);
        AdapterView<?> grid = AppRun.view(screen, "apply_aterial_required_gv_list");
        assertTrue(AppRun.waitUntil(() -> grid.getChildCount() == 1, 5000));
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Activity detail = AppRun.follow(2000);
        assertTrue(AppRun.waitUntil(() -> text(detail).contains("server.jpg|"), 5000));
        assertEquals("A1", backend.requests("api_v2/CreditApplicationAttachment").get(0).param("CreditApplicationId"));

        AppRun.view(detail, "photo_tv_photograph").performClick();
        takePhotos(detail, 2);
        AdapterView<?> list = AppRun.view(detail, "photo_lv_list");
        assertTrue(AppRun.waitUntil(() -> list.getCount() == 3, 3000));
        CreditDao dao = new CreditDao(detail);
        List<UploadPhoto> local = dao.queryUploadPhoto("U1", "0");
        assertEquals(2, local.size());
        assertEquals("车贷", dbValue("select ApplyProductName from credit where id=" + local.get(0).id));

        // preview the first local photo: rotate it a quarter turn and save, then delete it
        list.performItemClick(list.getChildAt(1), 1, 0);
        Activity preview = AppRun.follow(2000);
        AppRun.view(preview, "top_right_2").performClick();
        AppRun.view(preview, "iv_image_rotate_right").performClick();
        AppRun.view(preview, "tv_top_right").performClick();
        assertTrue(AppRun.waitUntil(() -> "保存成功".equals(AppRun.latestToast()), 5000));
        String rotated = dao.queryPhotoById((int) local.get(0).id, "U1").getFilePath();
        android.graphics.BitmapFactory.Options size = new android.graphics.BitmapFactory.Options();
        android.graphics.BitmapFactory.decodeFile(rotated, size);
        assertEquals(30, size.outWidth);
        assertEquals(40, size.outHeight);
        AppRun.view(preview, "iv_help").performClick();
        clickDialog("确定");
        assertEquals(1, dao.queryUploadPhoto("U1", "0").size());
        AppRun.view(preview, "tv_toolbar_left").performClick();
        assertTrue(AppRun.waitUntil(() -> {
            AppRun.follow(50);
            return list.getCount() == 2;
        }, 5000));

        // upload the other local photo on its own
        backend.seed("api_v2/CreditApplicationAttachment/UploadFile", "{\"Status\":true,\"Result\":\"f.jpg\"}");
        backend.seed("api_v2/CreditApplicationAttachment/Create", "{\"Status\":true}");
        list.getChildAt(1).findViewById(R.id.photo_iv_upload).performClick();
        assertTrue(AppRun.waitUntil(() -> dao.queryUploadPhoto("U1", "0").isEmpty() && list.getCount() == 1, 5000));
        Backend.Request create = backend.requests("api_v2/CreditApplicationAttachment/Create").get(0);
        assertEquals("f.jpg", create.param("fileName"));
        assertEquals("身份证", create.param("AttachmentClass"));
        assertEquals("A1", create.param("CreditApplicationId"));

        // delete the server photo
        backend.seed("api_v2/CreditApplicationAttachment/DeleteMulti", "[{\"Status\":true,\"Result\":\"S1\"}]");
        backend.seed("api_v2/CreditApplicationAttachment", "{\"Data\":[]}");
        AppRun.view(detail, "toolbar_tv_right").performClick();
        list.performItemClick(list.getChildAt(0), 0, 0);
        AppRun.view(detail, "photo_tv_delete").performClick();
        clickDialog("确定");
        assertTrue(AppRun.waitUntil(() -> list.getCount() == 0, 5000));
        assertEquals("S1", backend.requests("DeleteMulti").get(0).param("creditApplicationAttachmentIds"));
    }

    @Test
    public void aMortgagePhotoIsDeletedThroughTheMortgageEndpoint() {
        backend.seed("api_v2/CreditApplicationAttachment/A1/Mortgage/H1", "[{\"CreditApplicationAttachmentId\":\"S1\",\"RawFileName\":\"house.jpg\","
                + "\"UploadPerson\":\"U1\",\"PhotoBytes\":\"2048\",\"FileUrl\":\"h.jpg\"}]");
        backend.seed("api_v2/CreditApplicationAttachment/Mortgage/Delete", "[{\"Status\":true,\"Result\":\"S1\"}]");
        com.fenrevan.finaassistant.entity.PreviewInfo house = new com.fenrevan.finaassistant.entity.PreviewInfo("A1", null, "U1", "房产证", "", "7", "车贷", null, "false", null);
        house.CreditMortgageId = "H1";
        // as HousingPhotosfragment opens the photos of a mortgaged house
        Activity detail = AppRun.launch(com.ui.visual.photooptimize.activity.MaterialPhotographUploadDetailActivity.class, new Intent().putExtra("title", "房产证")
                .putExtra("AttachmentSampleImage", new com.fenrevan.finaassistant.entity.AttachmentSampleImage()).putExtra("CanAdd", true).putExtra("data", house).putExtra("type", 1));
        AdapterView<?> list = AppRun.view(detail, "photo_lv_list");
        assertTrue(AppRun.waitUntil(() -> list.getChildCount() == 1, 5000));
        list.performItemClick(list.getChildAt(0), 0, 0);
        Activity preview = AppRun.follow(2000);
        AppRun.view(preview, "iv_help").performClick();
        clickDialog("确定");
        assertTrue(AppRun.waitUntil(() -> backend.requests("Mortgage/Delete").size() == 1, 5000));
        assertEquals("[\"S1\"]", backend.requests("Mortgage/Delete").get(0).body);
        assertTrue(backend.requests("CreditApplicationAttachment/Delete").isEmpty());
    }

    @Test
    public void pickAPhotoFromTheGallery() {
        File dcim = new File(RuntimeEnvironment.getApplication().getFilesDir(), "DCIM");
        writeJpeg(new File(dcim, "a.jpg"), 40, 30);
        writeJpeg(new File(dcim, "b.jpg"), 20, 20);
        GalleryProvider.paths = new String[]{new File(dcim, "a.jpg").getPath(), new File(dcim, "b.jpg").getPath()};
        org.robolectric.shadows.ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new GalleryProvider());
        // as TakePohoto.choicePhoto sends it
        Activity picker = AppRun.launch(ChoiceImageMainActivity.class, new Intent().putExtra("ChoiceImageMainActivity.ChoiceType", 1));
        Activity folders = AppRun.follow(3000);
        AdapterView<?> folderList = AppRun.view(folders, "preview_folder_lv");
        assertTrue(AppRun.waitUntil(() -> folderList.getChildCount() == 1, 3000));
        assertTrue(text(folders).contains("2张"));
        folderList.performItemClick(folderList.getChildAt(0), 0, 0);
        Activity images = AppRun.follow(3000);
        AdapterView<?> grid = AppRun.view(images, "preview_image_gv");
        assertTrue(AppRun.waitUntil(() -> grid.getChildCount() == 2, 3000));
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        assertTrue(AppRun.waitUntil(() -> {
            AppRun.follow(50);
            return picker.isFinishing();
        }, 5000));
        List<String> picked = shadowOf(picker).getResultIntent().getStringArrayListExtra(ChoiceImageMainActivity.RESULT_DATA);
        assertEquals(1, picked.size());
        assertTrue(new File(picked.get(0)).isFile());
        assertTrue("the gallery's own file stays", new File(dcim, "b.jpg").isFile());
    }

    @Test
    public void takeACroppedPhoto() {
        // as PersonalInfoActivity sends it for a new head picture
        Activity caller = AppRun.launch(Activity.class, null);
        caller.startActivityForResult(new Intent(caller, ChoiceImageMainActivity.class).putExtra("ChoiceImageMainActivity.IsCrop", true), 7);
        ShadowActivity.IntentForResult pick = shadowOf(caller).getNextStartedActivityForResult();
        drainStarted();
        Activity picker = AppRun.launch(ChoiceImageMainActivity.class, pick.intent);
        answerCamera(picker);
        Activity crop = AppRun.follow(3000);
        assertTrue(AppRun.waitUntil(() -> {
            AppRun.follow(50);
            return picker.isFinishing();
        }, 5000));
        List<String> taken = shadowOf(picker).getResultIntent().getStringArrayListExtra(ChoiceImageMainActivity.RESULT_DATA);
        android.graphics.BitmapFactory.Options size = new android.graphics.BitmapFactory.Options();
        android.graphics.BitmapFactory.decodeFile(taken.get(0), size);
        assertEquals(30, size.outWidth);
        assertEquals(30, size.outHeight);
    }

    @Test
    public void uploadQueueFromTheHomeNotUploadedList() {
        long a = storePhoto("A1", null);
        storePhoto("A1", null);
        long closed = storePhoto("A2", null);
        String closedFile = new CreditDao(RuntimeEnvironment.getApplication()).queryPhotoById((int) closed, "U1").getFilePath();
        backend.seed("api_v2/app/CreditApplication/ApproveStatus",
                "[{\"CreditApplicationId\":\"A1\",\"CanAddAttach\":true},{\"CreditApplicationId\":\"A2\",\"CanAddAttach\":false}]");
        backend.seed("api_v2/CreditApplicationAttachment/UploadFile", "{\"Status\":true,\"Result\":\"f.jpg\"}");
        backend.seed("api_v2/CreditApplicationAttachment/Create", "{\"Status\":true}");
        org.robolectric.Robolectric.buildService(UploadService.class).create(); // MainPageActivity starts it for a logged-in user
        wifi();

        // MainPageActivity's "未上传的资料" bar opens this list
        Activity home = AppRun.launch(HomeUploadDetailActivity.class, null);
        AdapterView<?> rows = AppRun.view(home, "photo_lv_list");
        assertTrue(AppRun.waitUntil(() -> rows.getCount() == 2, 5000));
        assertEquals("ids=A1&ids=A1&ids=A2", backend.requests("ApproveStatus").get(0).query);
        assertTrue("photos of a closed application are purged", !new File(closedFile).exists());

        AppRun.view(home, "photo_tv_upload").performClick();
        Activity queue = AppRun.follow(2000);
        AdapterView<?> queued = AppRun.view(queue, "photo_lv_list");
        assertTrue(AppRun.waitUntil(() -> queued.getChildCount() == 2, 3000));
        AppRun.view(queue, "photo_tv_all_start").performClick();
        assertTrue(AppRun.waitUntil(() -> text(queue).contains("暂无上传的材料"), 8000));
        assertEquals(2, backend.requests("api_v2/CreditApplicationAttachment/Create").size());
        assertTrue(AppRun.waitUntil(() -> AppRun.view(queue, "photo_tv_all_start").isEnabled(), 3000));
        assertTrue(new CreditDao(queue).queryUploadPhoto("U1", "0").isEmpty());
        assertEquals(null, dbValue("select id from credit where id=" + a));

        queue.finish();
        assertTrue(AppRun.waitUntil(() -> {
            AppRun.follow(50);
            return text(home).contains("暂无上传材料");
        }, 5000));
    }

    @Test
    public void pauseHoldsTheQueueAndAFailedUploadEndsIt() {
        storePhoto("A1", "身份证");
        storePhoto("A1", "身份证");
        backend.seed(SAMPLES, "[]");
        backend.seed(TYPES, "{\"Status\":true,\"Result\":{\"Must\":[{\"AttachmentType\":\"1\",\"DisplayName\":\"身份证\"}],\"NotRequired\":[],\"MustChooseOne\":[]}}");
        org.robolectric.Robolectric.buildService(UploadService.class).create();
        Activity screen = openMaterials(true);
        assertTrue(AppRun.waitUntil(() -> text(screen).contains("身份证|(0/2)"), 5000));
        AppRun.view(screen, "apply_aterial_new_tb_bottom").performClick();
        Activity queue = AppRun.follow(2000);
        AdapterView<?> queued = AppRun.view(queue, "photo_lv_list");
        assertTrue(AppRun.waitUntil(() -> queued.getChildCount() == 2, 3000));

        // paused before the service takes the queue: nothing is sent
        AppRun.view(queue, "photo_tv_all_start").performClick();
        AppRun.view(queue, "photo_tv_all_pause").performClick();
        AppRun.idle(500);
        assertTrue(text(queue).contains("上传暂停..."));
        assertTrue(backend.requests("UploadFile").isEmpty());

        // the server refuses the file: the queue ends, the photos stay and a new start is possible
        backend.seed("api_v2/CreditApplicationAttachment/UploadFile", "{\"Status\":false}");
        AppRun.view(queue, "photo_tv_all_start").performClick();
        assertTrue(AppRun.waitUntil(() -> AppRun.view(queue, "photo_tv_all_start").isEnabled(), 5000));
        assertEquals(1, backend.requests("UploadFile").size());
        assertEquals(2, queued.getCount());

        backend.seed("api_v2/CreditApplicationAttachment/UploadFile", "{\"Status\":true,\"Result\":\"f.jpg\"}");
        backend.seed("api_v2/CreditApplicationAttachment/Create", "{\"Status\":true}");
        AppRun.view(queue, "photo_tv_all_start").performClick();
        assertTrue(AppRun.waitUntil(() -> queued.getCount() == 0, 8000));
        // the materials screen below reloads its counts after each finished upload of its application
        assertTrue(AppRun.waitUntil(() -> backend.requests(TYPES).size() >= 2 && text(screen).contains("身份证|(0/0)"), 5000));
    }

    @Test
    public void patchRequestsPendingAndDoneAndUploadAll() {
        String notice = "\"CreditApplicationAttachmentReattachNoticeId\":\"N1\",\"AttachmentClass\":\"流水\",\"ReattachType\":1,"
                + "\"Comment\":\"请补最近半年\",\"CreateDateTime\":\"2018-01-02T03:04:05\"";
        backend.seed("api_v2/CreditApplicationAttachmentReattach/Notice", "{\"Data\":[{" + notice + ",\"ReattachState\":1}],\"Paging\":{\"CurrentPage\":1,\"PageCount\":1}}");
        backend.seed("api_v2/CreditApplicationAttachmentReattach", "[]");
        org.robolectric.Robolectric.buildService(UploadService.class).create();
        // as the application list's "补件" button sends it
        Activity patches = AppRun.launch(PatchListActivity.class, new Intent().putExtra("CreditApplicationId", "A1")
                .putExtra("ApplyProductName", "车贷").putExtra("FundProductId", "P1").putExtra("ApproveStatus", 0));
        assertTrue(AppRun.waitUntil(() -> text(patches).contains("流水|补件方式：覆盖|创建时间：2018-01-02 03:04|补件说明：请补最近半年|"), 5000));
        assertEquals("1", backend.requests("Notice").get(0).param("ReattachState"));
        assertTrue(!AppRun.view(patches, "tv_btn").isEnabled());

        AdapterView<?> list = AppRun.view(patches, "patch_all_list");
        list.getChildAt(0).performClick();
        Activity detail = AppRun.follow(2000);
        assertTrue(AppRun.waitUntil(() -> text(detail).contains("补件-流水"), 3000));
        AppRun.view(detail, "patch_photo").performClick();
        takePhotos(detail, 1);
        assertEquals("N1", dbValue("select ReattachNoticeId from credit"));
        detail.finish();
        assertTrue(AppRun.waitUntil(() -> {
            AppRun.follow(50);
            return AppRun.view(patches, "tv_btn").isEnabled();
        }, 5000));

        backend.seed("api_v2/CreditApplicationAttachment/UploadFile", "{\"Status\":true,\"Result\":\"f.jpg\"}");
        backend.seed("api_v2/CreditApplicationAttachmentReattach", "{\"Status\":true}");
        AppRun.view(patches, "tv_btn").performClick();
        Activity queue = AppRun.follow(2000);
        AdapterView<?> queued = AppRun.view(queue, "photo_lv_list");
        assertTrue(AppRun.waitUntil(() -> queued.getChildCount() == 1, 3000));
        AppRun.view(queue, "photo_tv_all_start").performClick();
        assertTrue(AppRun.waitUntil(() -> queued.getCount() == 0, 8000));
        Backend.Request sent = backend.requests("api_v2/CreditApplicationAttachmentReattach").stream()
                .filter(r -> r.method.equals("POST")).findFirst().get();
        assertEquals("f.jpg", sent.param("fileName"));
        assertEquals("N1", sent.param("CreditApplicationAttachmentReattachNoticeId"));

        backend.seed("api_v2/CreditApplicationAttachmentReattach/Notice", "{\"Data\":[{" + notice.replace("流水", "银行流水") + ",\"ReattachState\":2}],\"Paging\":{}}");
        AppRun.view(patches, "patch_list_tv_succsess").performClick();
        assertTrue(AppRun.waitUntil(() -> text(patches).contains("银行流水|补件方式：覆盖"), 5000));
        assertEquals("2", backend.requests("Notice").get(backend.requests("Notice").size() - 1).param("ReattachState"));
    }

    @Test
    public void archiveMaterialPhotosThroughTheUploadList() {
        backend.seed("api_v2/CreditApplicationAttachment", "{\"Data\":[]}");
        backend.seed("api_v2/CreditApplicationAttachment/UploadFile", "{\"Status\":true,\"Result\":\"f.jpg\"}");
        backend.seed("api_v2/CreditApplicationAttachment/Create", "{\"Status\":true}");
        org.robolectric.Robolectric.buildService(UploadService.class).create();
        wifi();
        // as ArchivesGalleryActivity opens one archive material
        com.fenrevan.finaassistant.entity.AttachmentSampleImage sample = new com.fenrevan.finaassistant.entity.AttachmentSampleImage();
        sample.AttachmentClass = "房产证";
        Activity material = AppRun.launch(com.ui.visual.apply.activity.MaterialPhotoActivityNew.class, new Intent().putExtra("AttachmentSampleImage", sample)
                .putExtra("PreviewInfo", new com.fenrevan.finaassistant.entity.PreviewInfo(null, "T1", "U1", "房产证", "", "5", "档案材料", "张三", "true", null)));
        AppRun.view(material, "toolbar_iv_right1").performClick();
        takePhotos(material, 2);
        AdapterView<?> photos = AppRun.view(material, "material_photo_lv");
        assertTrue(AppRun.waitUntil(() -> photos.getCount() == 2 && text(material).contains("等待上传..."), 3000));

        AppRun.view(material, "material_photo_tv_upload").performClick();
        Activity queue = AppRun.follow(2000);
        AdapterView<?> queued = AppRun.view(queue, "upload_lv");
        assertTrue(AppRun.waitUntil(() -> queued.getCount() == 2, 3000));
        // started and paused at once: the photo already on its way finishes, then a new start sends the other
        AppRun.view(queue, "upload_tv_start").performClick();
        AppRun.view(queue, "upload_tv_stop").performClick();
        assertTrue(AppRun.waitUntil(() -> queued.getCount() == 1, 5000));
        AppRun.view(queue, "upload_tv_start").performClick();
        assertTrue(AppRun.waitUntil(() -> queued.getCount() == 0 && text(queue).contains("暂无上传的材料"), 5000));
        List<Backend.Request> created = backend.requests("api_v2/CreditApplicationAttachment/Create");
        assertEquals(2, created.size());
        assertEquals("U1", created.get(1).param("CustomerPersonInfoId"));
        assertTrue("uploaded photos leave the pending list", new CreditDao(queue).queryUploadPhoto("U1", "0").isEmpty());
        assertTrue(AppRun.waitUntil(() -> photos.getCount() == 0, 3000));
    }

    /** Stores a photo taken for an application, as the materials screen does. */
    static long storePhoto(String applicationId, String attachmentClass) {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "p" + System.nanoTime() + ".jpg");
        writeJpeg(file, 40, 30);
        com.fenrevan.finaassistant.entity.Credit photo = new com.fenrevan.finaassistant.entity.Credit();
        photo.attachmentclass = attachmentClass == null ? "流水" : attachmentClass;
        photo.attachmenttype = "1";
        photo.filePath = file.getAbsolutePath();
        photo.PhotoName = file.getName();
        photo.Photosize = "" + file.length();
        photo.PhotoTime = "2020-01-02 03:04:05";
        photo.CurrentuserId = "U1";
        photo.isuploaded = "0";
        photo.isArchives = "false";
        photo.creditapplicationid = applicationId;
        return new CreditDao(RuntimeEnvironment.getApplication()).add(photo);
    }

    private static void wifi() {
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.CONNECTED,
                android.net.ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED));
    }

    /** The device's MediaStore images table: the given files. */
    public static class GalleryProvider extends android.content.ContentProvider {
        static String[] paths = new String[0];

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            android.database.MatrixCursor cursor = new android.database.MatrixCursor(new String[]{"_id", "_display_name", "_data"});
            for (int i = 0; i < paths.length; i++) {
                if (args == null || paths[i].contains(args[0].replace("%", ""))) cursor.addRow(new Object[]{i, new File(paths[i]).getName(), paths[i]});
            }
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    // ---- helpers ----

    /**
     * Answers the caller's request to ChoiceImageMainActivity the way the device would: starts the picker, lets it
     * get a location fix, answers each camera request with a JPEG written to EXTRA_OUTPUT, ends the series and hands
     * the picker's result back to the caller.
     */
    static void takePhotos(Activity caller, int count) {
        ShadowActivity.IntentForResult pick = shadowOf(caller).getNextStartedActivityForResult();
        drainStarted();
        org.robolectric.android.controller.ActivityController<ChoiceImageMainActivity> controller =
                org.robolectric.Robolectric.buildActivity(ChoiceImageMainActivity.class, pick.intent).setup();
        ChoiceImageMainActivity picker = controller.get();
        boolean series = pick.intent.getIntExtra(ChoiceImageMainActivity.TAKETYPE, 0) == ChoiceImageMainActivity.TAKETYPE_MORE;
        for (int i = 0; i < count; i++) {
            if (i > 0) clickDialog("继续拍摄");
            answerCamera(picker);
            if (series) assertTrue(AppRun.waitUntil(() -> String.valueOf(AppRun.latestDialogText()).contains("是否继续拍摄下一张照片"), 3000));
        }
        if (series) clickDialog("结束");
        assertTrue(AppRun.waitUntil(picker::isFinishing, 3000));
        controller.pause().stop().destroy();
        shadowOf(caller).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        AppRun.idle(400);
    }

    /** The camera app: writes a 40x30 JPEG to the EXTRA_OUTPUT the picker asked for and answers RESULT_OK. */
    private static void answerCamera(Activity picker) {
        final ShadowActivity.IntentForResult[] cam = new ShadowActivity.IntentForResult[1];
        assertTrue(AppRun.waitUntil(() -> (cam[0] = shadowOf(picker).getNextStartedActivityForResult()) != null, 3000));
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, cam[0].intent.getAction());
        Uri out = cam[0].intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        writeJpeg(new File(out.getPath()), 40, 30);
        drainStarted();
        shadowOf(picker).receiveResult(cam[0].intent, Activity.RESULT_OK, null);
    }

    private static void drainStarted() {
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
        }
    }

    static String dbValue(String sql) {
        try (Cursor c = MyDB.getInstance(RuntimeEnvironment.getApplication()).getDB().rawQuery(sql, null)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    static void writeJpeg(File file, int w, int h) {
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF336699);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Clicks the button with this text in the latest dialog. */
    static void clickDialog(String label) {
        assertTrue(label, AppRun.waitUntil(() -> ShadowDialog.getLatestDialog() != null
                && find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), label) != null, 3000));
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), label).performClick();
        AppRun.idle(200);
    }

    private static View find(View v, String label) {
        if (v instanceof TextView && label.equals(((TextView) v).getText().toString()) && v.isShown()) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), label);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The shown texts of the screen, joined by "|". */
    static String text(Activity activity) {
        StringBuilder out = new StringBuilder();
        collect(activity.getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void collect(View v, StringBuilder out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.append(((TextView) v).getText()).append('|');
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
    }
}

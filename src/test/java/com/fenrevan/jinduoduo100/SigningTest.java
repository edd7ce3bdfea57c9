/*
 * Robolectric tests of the loan-signing screens for application A1 and of the commitment-letter
 * list. They reuse MaterialsTest's helpers: start sets up the backend, seed takes single-quoted
 * JSON, and text reads a screen's texts joined with '|', which is the form the assertions match
 * against. Each test seeds the paths a screen reads, launches it with the extras its caller would
 * pass, and follows into child screens. It checks both the shown text and the parameters of the
 * requests sent.
 */
package com.fenrevan.jinduoduo100;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.AdapterView;

import com.fenrevan.finaassistant.activity.SignContractActivity;
import com.fenrevan.finaassistant.activity.SignInfoActivity;
import com.fenrevan.finaassistant.activity.VideoShowActivity;
import com.fenrevan.finaassistant.fragment.CommitmentLetterActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import backend.Backend;

import static com.fenrevan.jinduoduo100.MaterialsTest.ATT;
import static com.fenrevan.jinduoduo100.MaterialsTest.backUntil;
import static com.fenrevan.jinduoduo100.MaterialsTest.clickDialog;
import static com.fenrevan.jinduoduo100.MaterialsTest.dbValue;
import static com.fenrevan.jinduoduo100.MaterialsTest.seed;
import static com.fenrevan.jinduoduo100.MaterialsTest.takePhotos;
import static com.fenrevan.jinduoduo100.MaterialsTest.text;
import static com.fenrevan.jinduoduo100.MaterialsTest.uploadsAccepted;
import static com.fenrevan.jinduoduo100.MaterialsTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The signing hub (basic info, signatories, contracts and their photos, signing photos, the video) and commitment letters. */
@RunWith(RobolectricTestRunner.class)
public class SigningTest {

    /**
     * The per-application path prefix, to which endpoint names such as SignInfoBasic are appended.
     */
    private static final String EXT = "api_v2/CreditApplicationExt/A1/";
    /**
     * The %s slot is the borrower's single-signed photo list, so "[]" means no photos and "[{}]"
     * means one. The double-signed group always stays empty, and the type 7 group has no class
     * name and holds one attachment.
     */
    private static final String CONTRACTS = "{'Status':true,'Result':[{'ContractName':'借款合同','FundProductContractNameConfigId':'CC1','ContractAttachments':["
            + "{'AttachmentType':2,'AttachmentClass':'借款人单签的合同照片','Attachments':%s},"
            + "{'AttachmentType':3,'AttachmentClass':'借款双方终签的合同照片','Attachments':[]},{'AttachmentType':7,'Attachments':[{}]}]}]}";
    private Backend backend;

    @Before
    public void setUp() {
        backend = MaterialsTest.start();
    }

    private static void openRow(Activity hub, int row) {
        // getChildAt counts only laid-out rows, so the row must already be on screen, and the
        // click is sent to its rl_content view.
        AppRun.<AdapterView<?>>view(hub, "lv_list").getChildAt(row).findViewById(R.id.rl_content).performClick();
    }

    @Test
    public void signingHubBasicInfoSignatoriesPhotosAndVideo() {
        String video = backend.url() + "v.mp4";
        seed(EXT + "SignInfoBasic", "{'Status':true,'Result':{'SignTime':'2020-01-02T10:00:00','SignAddress':'文三路1号','VideoPlayUrl':'" + video + "'}}");
        seed(EXT + "SignInfoPhotos", "{'Status':true,'Result':[{'AttachmentType':4,'AttachmentClass':'签约照片','Attachments':[{},{}]},"
                + "{'AttachmentType':6,'AttachmentClass':'快递单号照片','Attachments':[]}]}");
        // as ApplyDetailActivity opens the hub of an application being signed
        Activity hub = AppRun.launch(SignInfoActivity.class, new Intent().putExtra("CreditApplicationId", "A1")
                .putExtra("FundProductName", "车贷").putExtra("ApproveStatus", 6));
        // The counts come from SignInfoPhotos: two attachments in type 4, and none in type 6,
        // which is shown as 暂无材料.
        waitFor(() -> text(hub).contains("借款签约照片|2|借款签约快递单照片|暂无材料|借款签约视频|1|"));

        // Seeded only now because it is the basic-info screen, not the hub, that requests these
        // paths when it opens.
        seed(EXT + "CreditPersonInfo", "{'PersonName':'张三','IDCard':'330106199001010011','PhoneNumber':'13800000000'}");
        seed(EXT + "SignInfoSignatories", "{'Status':true,'Result':[{'UserName':'李四','Type':2,'IDCard':'330106199001010022','PhoneNum':'13900000000'}]}");
        openRow(hub, 0);
        Activity base = AppRun.follow(2000);
        // The applicant from CreditPersonInfo is listed as 借款人, and the signatory with Type 2
        // appears as 担保人.
        waitFor(() -> text(base).contains("张三|借款人|330106199001010011|13800000000|"));
        assertTrue(text(base).contains("李四|担保人|330106199001010022|"));
        assertTrue(text(base).contains("签约日期|2020-01-02|") && text(base).contains("文三路1号"));
        base.finish();

        // signing photos wait for the borrower's single-signed contract
        seed(EXT + "SignInfoContractPhotos", String.format(CONTRACTS, "[]"));
        // An empty attachment list, so the photo screen starts with no signing photos.
        seed(ATT, "{'Data':[]}");
        openRow(hub, 2);
        Activity photos = AppRun.follow(3000);
        waitFor(() -> text(photos).contains("借款签约照片"));
        AppRun.view(photos, "photo_tv_photograph").performClick();
        // With the single-signed group given as "[]", taking signing photos is refused with a
        // dialog instead of opening the camera.
        assertTrue(AppRun.latestDialogText().contains("上传借款签约合同单签版照片后，方可上传借款签约照片"));
        photos.finish();

        // the video (the device's media player knows its length), played after the mobile-data warning
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(video)), new ShadowMediaPlayer.MediaInfo(65000, 0));
        openRow(hub, 4);
        Activity sample = AppRun.follow(2000);
        waitFor(() -> text(sample).contains("01:05"));
        AppRun.view(sample, "video_iv").performClick();
        clickDialog("确定");
        Activity player = AppRun.follow(2000);
        assertTrue(player instanceof VideoShowActivity);
        assertEquals(video, player.getIntent().getStringExtra("VideoPlayUrl"));
    }

    @Test
    public void photographAndUploadTheSingleSignedContract() {
        // One existing single-signed photo, so that group starts at (1/1).
        seed(EXT + "SignInfoContractPhotos", String.format(CONTRACTS, "[{}]"));
        uploadsAccepted(ATT + "/CreateSignInfoAttachment");
        // as the hub's "借款签约合同" row opens it
        Activity contracts = AppRun.launch(SignContractActivity.class, new Intent().putExtra("CreditApplicationId", "A1")
                .putExtra("FundProductName", "车贷").putExtra("ApproveStatus", 6));
        AdapterView<?> list = AppRun.view(contracts, "lv_list");
        waitFor(() -> list.getChildCount() == 1 && text(contracts).contains("借款合同"));
        list.performItemClick(list.getChildAt(0), 0, 0);
        Activity detail = AppRun.follow(2000);
        waitFor(() -> text(detail).contains("借款人单签版|(1/1)|") && text(detail).contains("双方终签版|(0/0)|"));

        AppRun.<AdapterView<?>>view(detail, "sign_contract_gv_list").getChildAt(0).findViewById(R.id.iv_take_photo).performClick();
        // Taking one photo stores it locally in the credit table with the contract's config id
        // before any upload, as the database check below confirms.
        takePhotos(detail, 1);
        waitFor(() -> text(detail).contains("借款人单签版|(1/2)|"));
        assertEquals("CC1", dbValue("select ContractConfigId from credit where isArchives='0'"));

        AppRun.view(detail, "tv_btn").performClick();
        Activity queue = AppRun.follow(2000);
        AdapterView<?> queued = AppRun.view(queue, "photo_lv_list");
        waitFor(() -> queued.getChildCount() == 1);
        // Starting all uploads sends the queued photo and empties the queue. The request carries
        // the file name, the contract config id and the group's class name.
        AppRun.view(queue, "photo_tv_all_start").performClick();
        waitFor(() -> queued.getCount() == 0);
        Backend.Request sent = backend.requests("CreateSignInfoAttachment").get(0);
        assertEquals("f.jpg|CC1|借款人单签的合同照片", sent.param("fileName") + "|" + sent.param("fundProductContractNameConfigId") + "|" + sent.param("AttachmentClass"));
    }

    @Test
    public void commitmentLettersListPhotographAndSubmit() {
        // A one-row letter list template whose slots are the image URL, CheckState and CreateTime.
        String list = "{'Paging':{'CurrentPage':1,'PageCount':1},'Data':[{'Url':'%s','CheckState':%d,'CreateTime':'%s'}]}";
        seed("api_v2/Customer/FinaServiceCommitment/My", String.format(list, backend.url() + "l1.jpg", 2, "2020-01-02T03:04:05"));
        // MinePageFragment's "承诺函" entry opens the list
        Activity letters = AppRun.launch(CommitmentLetterActivity.class, null);
        // CreateTime is shown as year.month.day with dots.
        waitFor(() -> text(letters).contains("2020.01.02"));
        assertEquals("1", backend.requests("FinaServiceCommitment/My").get(0).param("Paging.CurrentPage"));

        AppRun.view(letters, "tb_bottom").performClick();
        Activity add = AppRun.follow(2000);
        // Submit stays disabled until a photo has been taken.
        assertTrue(!AppRun.view(add, "tb_bottom").isEnabled());
        AppRun.view(add, "iv_pic").performClick();
        takePhotos(add, 1);
        waitFor(() -> AppRun.view(add, "tb_bottom").isEnabled());

        // UploadFile's Result becomes the filename that the save request sends. The list is
        // reseeded with a CheckState 1 letter, which the screen shows on return.
        seed(ATT + "/UploadFile", "{'Status':true,'Result':'c.jpg'}");
        seed("api_v2/Customer/FinaServiceCommitment", "{'Status':true}");
        seed("api_v2/Customer/FinaServiceCommitment/My", String.format(list, backend.url() + "l2.jpg", 1, "2020-02-03T04:05:06"));
        AppRun.view(add, "tb_bottom").performClick();
        waitFor(add::isFinishing);
        assertEquals("提交审核成功", AppRun.latestToast());
        Backend.Request saved = backend.requests("api_v2/Customer/FinaServiceCommitment").get(0);
        assertEquals("c.jpg|U1", saved.param("filename") + "|" + saved.param("CustomerPersonInfoId"));
        // back on the list: the new letter is under review, so no other can be added
        backUntil(() -> text(letters).contains("2020.02.03"));
        assertTrue(!AppRun.view(letters, "tb_bottom").isEnabled());
    }
}

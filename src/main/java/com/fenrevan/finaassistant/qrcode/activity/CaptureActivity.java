/*
 * Gets a picture and reads a QR code from it in three steps. A button starts the camera or gallery
 * for a result. onActivityResult turns the returned intent into a Bitmap through getPicture, and
 * decode runs ZXing over its pixels. showResult then picks the next screen from the text and from
 * showType, customerPersonInfoId and reportId, which initData reads from the launching intent.
 */
package com.fenrevan.finaassistant.qrcode.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;

import com.fenrevan.finaassistant.ConstantValues;
import com.fenrevan.finaassistant.base.BaseActivity;
import com.fenrevan.finaassistant.utils.PromptManager;
import com.fenrevan.finaassistant.utils.StringUtil;
import com.fenrevan.finaassistant.utils.ToolBarUtil;
import com.fenrevan.jinduoduo100.R;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * 扫一扫. The picture comes from the system camera or gallery and is decoded here. A login code
 * (one starting with QRCODELOGIN) opens ResultActivity, which posts to it. Opened from a report
 * (SHOW_TYPE 2), the code is the id of the PC page and ResultActivity posts scanDownload for
 * that report. Any other text is shown by ResultTextActivity. This screen stays open under both
 * result screens; ResultActivity closes it after a successful post.
 */
public class CaptureActivity extends BaseActivity {

    /**
     * Request codes that let onActivityResult pick out its own results.
     */
    private static final int TAKE_PHOTO = 1;
    private static final int CHOICE_PHOTO = 2;

    private int showType;
    private String customerPersonInfoId;
    private String reportId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_qrcode_capture);
        initView();
        initData();
    }

    private void initView() {
        new ToolBarUtil(this).setToolBar("扫一扫", this);
        findViewById(R.id.btn_capture_camera).setOnClickListener(this);
        findViewById(R.id.btn_capture_album).setOnClickListener(this);
    }

    private void initData() {
        // Defaults to 0, so only an explicit 2 selects the report path.
        showType = getIntent().getIntExtra("ActivityTransmitKey.SHOW_TYPE", 0);
        customerPersonInfoId = getIntent().getStringExtra("ActivityTransmitKey.CustomerPersonInfoId");
        reportId = getIntent().getStringExtra("ActivityTransmitKey.ReportId");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.toolbar_iv_back:
                finish();
                break;
            case R.id.btn_capture_camera:
                startForPicture(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), TAKE_PHOTO);
                break;
            case R.id.btn_capture_album:
                startForPicture(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), CHOICE_PHOTO);
                break;
        }
    }

    private void startForPicture(Intent intent, int requestCode) {
        try {
            startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            // The request code tells which kind of app was missing.
            PromptManager.ToastMessage(this, requestCode == TAKE_PHOTO ? "没有找到相机" : "没有找到相册");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled pickers, foreign request codes and results without an intent end here without
        // any message.
        if ((requestCode != TAKE_PHOTO && requestCode != CHOICE_PHOTO) || resultCode != RESULT_OK || data == null) {
            return;
        }
        Bitmap bitmap = getPicture(data);
        // A picture that cannot be read gets the same message as one without a code.
        String text = bitmap == null ? null : decode(bitmap);
        if (StringUtil.isEmpty(text)) {
            PromptManager.ToastMessage(this, "未识别到二维码，请重新扫描");
        } else {
            showResult(text);
        }
    }

    private void showResult(String text) {
        Intent intent;
        // showType 2 is checked first, so in report mode even a login code is posted as a page id.
        if (showType == 2) {
            intent = new Intent(this, ResultActivity.class);
            // The text is percent-encoded before it goes into the path, e.g. a space becomes %20,
            // so characters such as / or ? cannot change the address.
            intent.putExtra("uri", ConstantValues.uri.scanDownload(Uri.encode(text))
                    + "?customerPersonInfoId=" + customerPersonInfoId + "&reportId=" + reportId);
        } else if (text.startsWith(ConstantValues.uri.QRCODELOGIN)) {
            intent = new Intent(this, ResultActivity.class);
            intent.putExtra("uri", text);
        } else {
            intent = new Intent(this, ResultTextActivity.class);
            intent.putExtra("text", text);
        }
        startActivity(intent);
    }

    /**
     * The camera, given no output file, returns a small picture in "data"; the gallery returns a
     * content uri, read sampled down to about 1024 pixels a side.
     */
    private Bitmap getPicture(Intent data) {
        Uri uri = data.getData();
        if (uri == null) {
            // Null when the camera returned no thumbnail; the caller then reports that no code was
            // found.
            return data.getParcelableExtra("data");
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        try {
            // First pass: reads only the picture's size, no pixels.
            options.inJustDecodeBounds = true;
            try (InputStream in = getContentResolver().openInputStream(uri)) {
                BitmapFactory.decodeStream(in, null, options);
            }
            // Integer division: 4000 × 3000 gives 3, which the decoder rounds down to 2, giving
            // 2000 × 1500. Longer sides under 2048 give 0 or 1 and decode at full size.
            options.inSampleSize = Math.max(1, Math.max(options.outWidth, options.outHeight) / 1024);
            options.inJustDecodeBounds = false;
            // The stream is opened again because the first pass consumed it.
            try (InputStream in = getContentResolver().openInputStream(uri)) {
                return BitmapFactory.decodeStream(in, null, options);
            }
        } catch (Exception e) {
            // Any failure while opening or decoding returns null.
            e.printStackTrace();
            return null;
        }
    }

    private String decode(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // One ARGB int per pixel, row by row, which RGBLuminanceSource turns into grey levels.
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        Map<DecodeHintType, Object> hints = new HashMap<DecodeHintType, Object>();
        hints.put(DecodeHintType.CHARACTER_SET, "utf-8");
        // TRY_HARDER trades speed for a better chance of finding a code in a small or skewed
        // photo.
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        try {
            return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(width, height, pixels))), hints).getText();
        } catch (NotFoundException e) {
            // No code found becomes null, which the caller treats like an empty result.
            return null;
        }
    }
}

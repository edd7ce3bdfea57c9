// Stand-in for the com.crop image crop library's crop screen: without asking the user it cuts the
// centred square (when asked for a square) out of the source image, scales it down to the maximum
// size if one is set, writes it as JPEG to the output Uri (file Uris straight to the file) and finishes.
package com.crop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CropActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Uri output = intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try {
            Bitmap bitmap;
            InputStream in = "file".equals(intent.getData().getScheme())
                    ? new FileInputStream(intent.getData().getPath()) : getContentResolver().openInputStream(intent.getData());
            try {
                bitmap = BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
            if (bitmap == null) {
                throw new IOException("无法读取图片");
            }
            if (intent.getBooleanExtra(Crop.EXTRA_ASPECT_SQUARE, false)) {
                int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
                bitmap = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2,
                        (bitmap.getHeight() - side) / 2, side, side);
            }
            int maxX = intent.getIntExtra(Crop.EXTRA_MAX_X, 0);
            int maxY = intent.getIntExtra(Crop.EXTRA_MAX_Y, 0);
            if (maxX > 0 && maxY > 0 && (bitmap.getWidth() > maxX || bitmap.getHeight() > maxY)) {
                float scale = Math.min((float) maxX / bitmap.getWidth(), (float) maxY / bitmap.getHeight());
                bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                        Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
            }
            OutputStream out = "file".equals(output.getScheme())
                    ? new FileOutputStream(output.getPath()) : getContentResolver().openOutputStream(output);
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            } finally {
                out.close();
            }
            setResult(RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, output));
        } catch (IOException e) {
            setResult(Crop.RESULT_ERROR, new Intent().putExtra(Crop.EXTRA_ERROR, e));
        }
        finish();
    }
}

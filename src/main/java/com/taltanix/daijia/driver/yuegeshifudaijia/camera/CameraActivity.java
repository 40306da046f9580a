/*
 * Runs a simple capture screen for document pictures. onCreate reads the intent extras into file,
 * shape and maxPicturePixels and wires the take and cancel buttons to onClick. onClick calls
 * takePicture, which draws a centred card of the wanted shape on a plain background, writes it as
 * a JPEG to file and reports whether that worked. The caller gets RESULT_OK with the path only
 * when the write succeeds.
 */
package com.taltanix.daijia.driver.yuegeshifudaijia.camera;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.taltanix.daijia.driver.yuegeshifudaijia.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The document camera. The camera is a device, so this is a plain stand-in screen: it shows the
 * hint and the frame of the wanted shape, and "拍照" writes a landscape JPEG picture (a
 * document card of that shape on the table, within maxPicturePixels) to the extra "file" and
 * returns RESULT_OK with "file". Cancel returns RESULT_CANCELED.
 * In: "file" (output path), "hint", "hideBounds", "maxPicturePixels", "shape" ("4:3" or "2:1").
 */
public class CameraActivity extends Activity implements View.OnClickListener {

    private String file;
    private String shape;
    private int maxPicturePixels;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);
        setTitle(R.string.camera_title);
        Intent intent = getIntent();
        file = intent.getStringExtra("file");
        shape = intent.getStringExtra("shape") == null ? "4:3" : intent.getStringExtra("shape");
        // The default cap of 1920*1080 = 2073600 pixels already admits the 1600x1200 picture, so
        // no halving happens unless a smaller cap is passed.
        maxPicturePixels = intent.getIntExtra("maxPicturePixels", 1920 * 1080);
        ((TextView) findViewById(R.id.camera_hint)).setText(intent.getStringExtra("hint"));
        findViewById(R.id.camera_frame).setVisibility(intent.getBooleanExtra("hideBounds", false) ? View.INVISIBLE : View.VISIBLE);
        findViewById(R.id.camera_take).setOnClickListener(this);
        findViewById(R.id.camera_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Any failure, such as a missing file extra or a failed write, ends as RESULT_CANCELED,
        // the same as the cancel button; finish() always runs.
        if (v.getId() == R.id.camera_take && file != null && takePicture()) {
            Intent data = new Intent();
            data.putExtra("file", file);
            setResult(RESULT_OK, data);
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    private boolean takePicture() {
        int width = 1600;
        int height = 1200;
        // Halving both sides keeps the 4:3 ratio, e.g. a cap of 1000000 turns 1600x1200 (1920000
        // pixels) into 800x600 (480000).
        while (width * height > maxPicturePixels) {
            width /= 2;
            height /= 2;
        }
        Bitmap picture = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(picture);
        canvas.drawColor(Color.rgb(0x79, 0x55, 0x48));
        int cardWidth = width * 3 / 4;
        // At 1600x1200 the card is 1200 wide and 600 high for 2:1, or 900 high otherwise, placed
        // at left 200 and top 300 or 150.
        int cardHeight = "2:1".equals(shape) ? cardWidth / 2 : cardWidth * 3 / 4;
        int left = (width - cardWidth) / 2;
        int top = (height - cardHeight) / 2;
        Paint paint = new Paint();
        paint.setColor(Color.rgb(0xE3, 0xF2, 0xFD));
        canvas.drawRect(left, top, left + cardWidth, top + cardHeight, paint);
        File out = new File(file);
        // Creates missing parent folders so the stream can open; a bare file name has no parent.
        if (out.getParentFile() != null) {
            out.getParentFile().mkdirs();
        }
        try (FileOutputStream stream = new FileOutputStream(out)) {
            return picture.compress(Bitmap.CompressFormat.JPEG, 90, stream);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            // Runs after compress has produced the return value, so the bitmap is freed on success
            // and on failure alike.
            picture.recycle();
        }
    }
}

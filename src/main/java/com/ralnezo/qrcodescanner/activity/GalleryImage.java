/*
 * Lets the user pick an image from the device, decodes a QR code from it, and opens ScanResult
 * with the decoded text and format. onCreate starts the image picker at once; onActivityResult
 * loads the chosen image, shows it and stores the result in scanResult and scanFormat, which the
 * scan button's click sends on. The other button restarts the picker. findCachedView memoizes view
 * lookups by id in viewCache.
 */
package com.ralnezo.qrcodescanner.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.Result;
import com.google.zxing.RGBLuminanceSource;

import com.google.zxing.common.HybridBinarizer;

import kotlin.jvm.internal.Intrinsics;

import com.ralnezo.qrcodescanner.R;

import androidx.appcompat.app.AppCompatActivity;

import com.google.zxing.BinaryBitmap;

import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedHashMap;

import common.ImageSaver;

public final class GalleryImage extends AppCompatActivity implements View.OnClickListener {

    /**
     * Set only by a successful decode; read when the scan button is clicked.
     */
    public String scanResult;

    public BarcodeFormat scanFormat;

    public final LinkedHashMap viewCache = new LinkedHashMap();

    @Override
    public void onClick(View view) {
        // Two buttons share this listener; a null view or any other id does nothing.
        Integer clickedId = view != null ? Integer.valueOf(view.getId()) : null;
        if (clickedId == null || clickedId.intValue() != R.id.btn_scan_image) {
            if (clickedId == null || clickedId.intValue() != R.id.switch_scan_another_image) {
                return;
            }
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            startActivityForResult(intent, 400);
            ((ImageButton) findCachedView(R.id.btn_scan_image)).setVisibility(View.VISIBLE);
            return;
        }
        // The extras carry whatever scanResult and scanFormat hold, which are null if no decode
        // has succeeded yet.
        Intent resultIntent = new Intent(getApplicationContext(), ScanResult.class);
        resultIntent.putExtra("scan_result_gallery_image", this.scanResult);
        resultIntent.putExtra("scan_result_gallery_image_format", this.scanFormat);
        startActivity(resultIntent);
    }

    @Override
    public final void onCreate(Bundle bundle) {
        ImageSaver.setupActionBar(this, true);
        super.onCreate(bundle);
        setContentView(R.layout.activity_gallery_image);
        ((ImageButton) findCachedView(R.id.btn_scan_image)).setOnClickListener(this);
        ((ImageButton) findCachedView(R.id.switch_scan_another_image)).setOnClickListener(this);
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        // Request code 400 marks image picks; onActivityResult handles only that code.
        startActivityForResult(intent, 400);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Cancelling any pick closes the activity, including a pick for
        // another image.
        if (resultCode == RESULT_CANCELED) {
            finish();
        } else if (requestCode == 400) {
            // A successful pick must return an intent; a missing one throws here, while an intent
            // without data is ignored.
            Intrinsics.checkNotNull(intent);
            if (intent.getData() != null) {
                Uri imageUri = intent.getData();
                Intrinsics.checkNotNull(imageUri);
                Bitmap bitmap;
                // The stream is closed by try-with-resources; an IOException is rethrown unchecked
                // through sneakyThrow.
                try (InputStream stream = getContentResolver().openInputStream(imageUri)) {
                    bitmap = BitmapFactory.decodeStream(stream);
                } catch (IOException e) {
                    throw sneakyThrow(e);
                }
                // A file that is no picture the decoder knows is answered like a picture without a code.
                if (bitmap == null) {
                    Toast.makeText(this, "Not A Valid QR Code!", Toast.LENGTH_SHORT).show();
                    ((ImageButton) findCachedView(R.id.btn_scan_image)).setVisibility(View.INVISIBLE);
                    return;
                }
                // Pixels are copied row by row as packed ARGB ints, width times height entries,
                // e.g. 921600 for a 1280 by 720 image.
                int[] pixels = new int[bitmap.getHeight() * bitmap.getWidth()];
                bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
                Result qrCodeResult = null;
                try {
                    // RGBLuminanceSource converts the colours to luminance, HybridBinarizer
                    // thresholds it to black and white, and QRCodeReader throws if no QR code is
                    // found.
                    qrCodeResult = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels))));
                } catch (Exception unused) {
                    Toast.makeText(this, "Not A Valid QR Code!", Toast.LENGTH_SHORT).show();
                    ((ImageButton) findCachedView(R.id.btn_scan_image)).setVisibility(View.INVISIBLE);
                }
                // The picked image is shown whether or not a code was decoded.
                ImageView imageView = (ImageView) findCachedView(R.id.img_gallery);
                Intrinsics.checkNotNull(imageView);
                imageView.setImageBitmap(bitmap);
                if (qrCodeResult != null) {
                    this.scanResult = qrCodeResult.getText();
                    this.scanFormat = qrCodeResult.getBarcodeFormat();
                }
            }
        }
    }

    public final View findCachedView(int id) {
        // Found views are cached; a missing id returns null and is looked up again next time.
        View view = (View) this.viewCache.get(Integer.valueOf(id));
        if (view == null) {
            View found = findViewById(id);
            if (found == null) {
                return null;
            }
            this.viewCache.put(Integer.valueOf(id), found);
            return found;
        }
        return view;
    }

    // Rethrows a checked exception unchanged, without declaring or wrapping it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        throw (T) throwable;
    }
}

/*
 * Exercises the GalleryImage activity from end to end: it starts an image picker as soon as it
 * opens, decodes the picked file, shows it, and either passes the decoded text and format on to
 * ScanResult or reports that no code was found. pick(byte[]) answers the picker with a content URI
 * whose stream is the given bytes; pick(Bitmap) first turns a bitmap into PNG bytes and also
 * checks that the image view received a drawable.
 */
package com.ralnezo.qrcodescanner.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.*;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import com.google.zxing.BarcodeFormat;
import com.journeyapps.barcodescanner.BarcodeEncoder;
import com.ralnezo.qrcodescanner.R;
import java.io.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class GalleryScanTest {

    // Opens the screen, checks the picker it starts at once, and answers it with the file.
    private GalleryImage pick(byte[] file) {
        GalleryImage gallery = Robolectric.buildActivity(GalleryImage.class).setup().get();
        // Taking the picker request off the queue here means a later request, such as the one
        // after "scan another", is the next one read.
        ShadowActivity.IntentForResult picker = shadowOf(gallery).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        assertEquals("image/*", picker.intent.getType());
        Uri uri = Uri.parse("content://media/external/images/1");
        // The shadow content resolver serves these bytes when the activity opens the URI.
        shadowOf(gallery.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(file));
        shadowOf(gallery).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(uri));
        return gallery;
    }

    private GalleryImage pick(Bitmap bitmap) {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        GalleryImage gallery = pick(png.toByteArray());
        assertNotNull(((ImageView) gallery.findViewById(R.id.img_gallery)).getDrawable());
        return gallery;
    }

    @Test
    public void pickedQrCodeGoesToResultScreen() throws Exception {
        // A generated 300 by 300 QR picture decodes, so the scan button stays visible and its
        // click forwards the result.
        GalleryImage gallery = pick(new BarcodeEncoder().encodeBitmap("https://example.com", BarcodeFormat.QR_CODE, 300, 300));
        gallery.findViewById(R.id.btn_scan_image).performClick();
        Intent result = shadowOf(gallery).getNextStartedActivity();
        assertEquals(ScanResult.class.getName(), result.getComponent().getClassName());
        assertEquals("https://example.com", result.getStringExtra("scan_result_gallery_image"));
        // The format travels as a serializable extra beside the text, under the gallery keys that
        // ScanResult reads.
        assertEquals(BarcodeFormat.QR_CODE, result.getSerializableExtra("scan_result_gallery_image_format"));
    }

    @Test
    public void pictureWithoutCodeToastsHidesScanButtonAndCancelCloses() {
        // An all-white picture decodes as an image but holds no code.
        Bitmap blank = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        blank.eraseColor(Color.WHITE);
        GalleryImage gallery = pick(blank);
        assertEquals("Not A Valid QR Code!", ShadowToast.getTextOfLatestToast());
        assertEquals(View.INVISIBLE, gallery.findViewById(R.id.btn_scan_image).getVisibility());

        // The scan-another switch shows the scan button again and reopens the picker; cancelling
        // that picker closes the screen.
        gallery.findViewById(R.id.switch_scan_another_image).performClick();
        assertEquals(View.VISIBLE, gallery.findViewById(R.id.btn_scan_image).getVisibility());
        ShadowActivity.IntentForResult again = shadowOf(gallery).getNextStartedActivityForResult();
        shadowOf(gallery).receiveResult(again.intent, Activity.RESULT_CANCELED, null);
        assertTrue(gallery.isFinishing());
    }

    @Test
    public void fileThatIsNoPictureToastsAndHidesScanButton() {
        // Robolectric's BitmapFactory accepts arbitrary bytes by default; turning that off makes
        // these bytes fail to decode.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        GalleryImage gallery = pick("not a picture".getBytes());
        assertEquals("Not A Valid QR Code!", ShadowToast.getTextOfLatestToast());
        assertEquals(View.INVISIBLE, gallery.findViewById(R.id.btn_scan_image).getVisibility());
        // A file that is not a picture leaves the screen open, unlike a cancelled picker.
        assertFalse(gallery.isFinishing());
    }
}

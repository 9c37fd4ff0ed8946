/*
 * Drives the Scanner launcher activity, and the classes it hands its callbacks to, under
 * Robolectric. start() declares a camera flash, grants the camera permission if asked, builds and
 * resumes the activity and drains the main looper, keeping the controller so tests can pause and
 * resume that same activity. Results are fed straight into barcodeResult or into the barcode
 * view's decode callback instead of coming from a camera; the other tests cover the permission
 * flow, the torch listener, the viewfinder drawing, and the insets and keyboard-content callbacks.
 */
package com.ralnezo.qrcodescanner.activity;

import static android.view.View.VISIBLE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.*;
import android.content.*;
import android.content.pm.PackageManager;
import android.graphics.*;
import android.net.Uri;
import android.os.*;
import android.provider.Settings;
import android.view.*;
import android.widget.ImageButton;
import androidx.appcompat.app.AlertDialog;
import androidx.core.graphics.Insets;
import androidx.core.view.*;
import androidx.core.view.inputmethod.InputContentInfoCompat;
import app.input.ScannerCallbacks;
import app.scan.task.ActionClickListener;
import com.google.zxing.*;
import com.journeyapps.barcodescanner.*;
import com.journeyapps.barcodescanner.Size;
import com.ralnezo.qrcodescanner.R;
import java.util.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ScannerScreenTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by start() and used to pause and resume the activity it built.
     */
    private ActivityController<Scanner> controller;

    private Scanner start(boolean camera) {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        if (camera) shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        controller = Robolectric.buildActivity(Scanner.class).setup();
        // Runs work posted during creation before the tests inspect the screen.
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    private String next(Activity activity) {
        // Takes the next started intent off the queue and returns its target class; throws
        // NullPointerException if nothing was started.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void launcherShowsMenuAndCameraButtons() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(Scanner.class.getName(), launch.getComponent().getClassName());
        Scanner scanner = start(true);
        Menu menu = ((androidx.appcompat.widget.Toolbar) scanner.findViewById(R.id.home_toolbar)).getMenu();
        // The titles of the first three toolbar menu items, joined with spaces.
        assertEquals("Settings Create History", menu.getItem(0).getTitle() + " " + menu.getItem(1).getTitle() + " " + menu.getItem(2).getTitle());
        assertEquals(VISIBLE, scanner.findViewById(R.id.switch_flashlight).getVisibility());
        // With the permission granted the enable-camera panel is not shown; assertNotEquals
        // accepts either INVISIBLE or GONE.
        assertNotEquals(VISIBLE, scanner.findViewById(R.id.ll_enable_camera).getVisibility());
        scanner.findViewById(R.id.switch_scan_from_gallery).performClick();
        assertEquals(GalleryImage.class.getName(), next(scanner));
    }

    @Test
    public void decodedCodeOpensResultThenBeepsAndVibratesAsSet() {
        List<Object> beeps = new ArrayList<>();
        // Each media source a MediaPlayer prepares is counted as one beep.
        ShadowMediaPlayer.setMediaInfoProvider(source -> { beeps.add(source); return new ShadowMediaPlayer.MediaInfo(); });
        Scanner scanner = start(true);
        // With no stored settings a result opens ScanResult with no sound and no vibration.
        scanner.barcodeResult(new BarcodeResult(new Result("x", null, null, BarcodeFormat.EAN_13), null));
        assertEquals(ScanResult.class.getName(), next(scanner));
        assertEquals(0, beeps.size());
        assertFalse(shadowOf(app.getSystemService(Vibrator.class)).isVibrating());

        // commit() writes at once, so the next result reads these values; with them stored the
        // result beeps once and vibrates for the stored 300 ms.
        app.getSharedPreferences("APP_SETTINGS", Context.MODE_PRIVATE).edit().putBoolean("is_flash_on", true)
                .putBoolean("is_auto_on", true).putInt("vibration_strength", 300).commit();
        scanner.barcodeResult(new BarcodeResult(new Result("hello", null, null, BarcodeFormat.QR_CODE), null));
        Intent result = shadowOf(scanner).getNextStartedActivity();
        assertEquals("hello", result.getStringExtra("scan_result"));
        assertEquals(BarcodeFormat.QR_CODE, result.getSerializableExtra("scan_result_format"));
        assertEquals(1, beeps.size());
        assertEquals(300, shadowOf(app.getSystemService(Vibrator.class)).getMilliseconds());
    }

    @Test
    public void codeKeptInViewOpensOneResultUntilTheScreenComesBack() {
        Scanner scanner = start(true);
        BarcodeView view = ((DecoratedBarcodeView) scanner.findViewById(R.id.zxing_barcode_scanner)).getBarcodeView();
        // The barcode view's own handler callback for decode messages, read by reflection, so
        // decoded frames can be posted without a camera.
        Handler.Callback decoder = ReflectionHelpers.getField(view, "resultCallback");
        BarcodeResult code = new BarcodeResult(new Result("x", null, null, BarcodeFormat.QR_CODE), null);
        // Three frames with the same code in a row still start ScanResult only once.
        for (int frame = 0; frame < 3; frame++) {
            decoder.handleMessage(Message.obtain(null, com.google.zxing.client.android.R.id.zxing_decode_succeeded, code));
        }
        assertEquals(ScanResult.class.getName(), next(scanner));
        assertNull(shadowOf(scanner).getNextStartedActivity());
        // Pausing and resuming releases that hold, so the next decoded frame opens a new result.
        controller.pause().resume();
        decoder.handleMessage(Message.obtain(null, com.google.zxing.client.android.R.id.zxing_decode_succeeded, code));
        assertEquals(ScanResult.class.getName(), next(scanner));
    }

    @Test
    public void enableCameraAsksSystemThenDialogAndGrantSwapsPanel() {
        // Without the permission the enable-camera panel shows in place of the preview.
        Scanner scanner = start(false);
        assertEquals(VISIBLE, scanner.findViewById(R.id.ll_enable_camera).getVisibility());
        View enable = scanner.findViewById(R.id.btn_enable_camera);
        enable.performClick();
        ShadowActivity.PermissionsRequest first = shadowOf(scanner).getLastRequestedPermission();
        // The first click asks the system with request code 100.
        assertEquals(100, first.requestCode);
        assertEquals(Manifest.permission.CAMERA, first.requestedPermissions[0]);
        // Drops the system's permission request intent, so the next for-result intent read is the
        // settings screen.
        shadowOf(scanner).getNextStartedActivityForResult();

        enable.performClick();
        // When the system would show no rationale, the second click doesn't ask it again: the last
        // request is still the first one, and a dialog appears instead.
        assertSame(first, shadowOf(scanner).getLastRequestedPermission());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult settings = shadowOf(scanner).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
        // Coming back from settings still without the permission shows a toast.
        shadowOf(scanner).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        assertEquals("Permission denied", ShadowToast.getTextOfLatestToast());

        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        enable.performClick();
        // Once the system would show a rationale, a click asks it again, giving a new request.
        assertNotSame(first, shadowOf(scanner).getLastRequestedPermission());

        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // Grant result 0 is PERMISSION_GRANTED; with it the activity opens a camera on the barcode
        // view.
        scanner.onRequestPermissionsResult(100, new String[] {Manifest.permission.CAMERA}, new int[] {0});
        DecoratedBarcodeView barcode = scanner.findViewById(R.id.zxing_barcode_scanner);
        assertNotNull(barcode.getBarcodeView().getCameraInstance());
        // The panels are swapped on resume: flashlight visible, enable panel hidden.
        controller.pause().resume();
        assertEquals(VISIBLE, scanner.findViewById(R.id.switch_flashlight).getVisibility());
        assertNotEquals(VISIBLE, scanner.findViewById(R.id.ll_enable_camera).getVisibility());
    }

    @Test
    public void torchListenerSwitchesTorchFlagAndIcon() {
        Scanner scanner = start(true);
        ImageButton flash = scanner.findViewById(R.id.switch_flashlight);
        // Action 0 is the one that toggles the torch on the given Scanner.
        ActionClickListener listener = new ActionClickListener(0, scanner);
        // Each click flips torchOn and sets the icon to match the new state.
        listener.onClick(flash);
        assertTrue(scanner.torchOn);
        assertEquals(R.drawable.ic_flash_on, shadowOf(flash.getDrawable()).getCreatedFromResId());
        listener.onClick(flash);
        assertFalse(scanner.torchOn);
        assertEquals(R.drawable.ic_flash_off, shadowOf(flash.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void viewfinderDrawsOnceThePreviewHasItsFrame() {
        DecoratedBarcodeView barcode = start(true).findViewById(R.id.zxing_barcode_scanner);
        CustomViewfinderView finder = (CustomViewfinderView) barcode.getViewFinder();
        Canvas canvas = new Canvas(Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888));
        ShadowLegacyCanvas drawn = Shadow.extract(canvas);
        finder.onDraw(canvas);
        // Before the barcode view has a framing rect the viewfinder draws no rectangles.
        assertEquals(0, drawn.getRectPaintHistoryCount());

        // A 600 px square frame at 100,200, as a running preview would set.
        ReflectionHelpers.setField(barcode.getBarcodeView(), "framingRect", new Rect(100, 200, 700, 800));
        ReflectionHelpers.setField(barcode.getBarcodeView(), "previewFramingRect", new Rect(50, 100, 350, 400));
        ReflectionHelpers.setField(barcode.getBarcodeView(), "previewSize", new Size(540, 960));
        finder.layout(0, 0, 1080, 1920);
        // Points are scaled by view width over preview width, 1080 / 540 = 2, so x 27 is drawn at
        // 54.
        finder.addPossibleResultPoint(new ResultPoint(27, 48));
        finder.onDraw(canvas);
        // 8 corner bars (the first 60 px long), 4 mask bands (the top one 200 px tall), the centre line
        assertEquals(13, drawn.getRectPaintHistoryCount());
        // The first corner bar starts at the frame's left, 100, and runs 60 px to 160.
        assertEquals(160f, drawn.getDrawnRect(0).right, 0f);
        // Index 8 is the first mask band after the eight corner bars; it reaches down to the frame
        // top, 200.
        assertEquals(200f, drawn.getDrawnRect(8).bottom, 0f);
        // The frame's middle is 600 / 2 + 200 = 500, and the centre line starts one pixel above
        // it.
        assertEquals(499f, drawn.getDrawnRect(12).top, 0f);
        assertEquals(54f, drawn.getDrawnCircle(0).centerX, 0f);
        assertEquals(6f, drawn.getDrawnCircle(0).radius, 0f);
        finder.onDraw(canvas);
        // last frame's point once more, smaller
        assertEquals(3f, drawn.getDrawnCircle(1).radius, 0f);
    }

    @Test
    public void scannerCallbacksApplyInsetsAndPassCommittedContent() {
        Scanner scanner = start(true);
        // System bars of 63 px at the top and 48 px at the bottom.
        WindowInsetsCompat insets = new WindowInsetsCompat.Builder()
                .setInsets(WindowInsetsCompat.Type.systemBars(), Insets.of(0, 63, 0, 48)).build();
        View root = scanner.findViewById(R.id.rlScanner);
        // The callback returns the insets it received, after giving the toolbar a top margin for
        // the top bar and padding the root for the bottom bar.
        assertSame(insets, new ScannerCallbacks(scanner).onApplyWindowInsets(root, insets));
        View toolbar = scanner.findViewById(R.id.home_toolbar);
        assertEquals(63, ((ViewGroup.MarginLayoutParams) toolbar.getLayoutParams()).topMargin);
        assertEquals(48, root.getPaddingBottom());

        View target = new View(scanner);
        List<ContentInfoCompat> received = new ArrayList<>();
        ViewCompat.setOnReceiveContentListener(target, new String[] {"image/*"}, (v, payload) -> { received.add(payload); return null; });
        Uri uri = Uri.parse("content://keyboard/sticker.png");
        InputContentInfoCompat content = new InputContentInfoCompat(uri, new ClipDescription("sticker", new String[] {"image/png"}), null);
        // onCommitContent wraps the keyboard's content URI in a clip and hands it to the view's
        // receive-content listener, returning true; the listener returning null means it consumed
        // the whole payload.
        assertTrue(new ScannerCallbacks(0, target).onCommitContent(content, 0, null));
        assertEquals(uri, received.get(0).getClip().getItemAt(0).getUri());
    }
}

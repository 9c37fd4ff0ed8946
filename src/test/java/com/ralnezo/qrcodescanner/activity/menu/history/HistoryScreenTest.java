/*
 * Tests for the history screen. Scanner tab rows are created by running ScanResult with a scan
 * intent, and Creator tab rows by running SaveScanResultTask inline. The list helper measures and
 * lays out the current tab's RecyclerView so that its rows exist as child views. rows reads them
 * in display order, and clickRow opens the dialog for one row. Tests then check ordering,
 * reloading on return, and what each dialog does.
 */
package com.ralnezo.qrcodescanner.activity.menu.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.ralnezo.qrcodescanner.R;
import com.ralnezo.qrcodescanner.activity.ScanResult;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import adapter.ResultFragment;
import app.history.HistoryFragment;
import app.prefs.ImageStorage;
import app.prefs.PermissionHelper;
import app.scan.SaveScanResultTask;

/** The history screen: its two tabs, their rows and the dialogs the rows open. */
@RunWith(RobolectricTestRunner.class)
public class HistoryScreenTest {
    private Application app;
    private ActivityController<HistoryActivity> controller;

    @Before
    public void runTasksInline() {
        app = RuntimeEnvironment.getApplication();
        // AsyncTasks run inside execute(), so saved rows are in the database before the screen
        // loads them.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** A scan saved the way the result screen saves it (Scanner tab). */
    private void scan(String text) {
        // "action_scan" with the text and QR_CODE format is what makes ScanResult store the text
        // as a scan.
        Intent intent = new Intent(app, ScanResult.class).setAction("action_scan")
                .putExtra("scan_result", text).putExtra("scan_result_format", BarcodeFormat.QR_CODE);
        Robolectric.buildActivity(ScanResult.class, intent).setup();
    }

    private HistoryActivity open() {
        // The controller is kept so tests can cycle the activity's lifecycle and reach it later.
        // The idle lets queued loading finish.
        controller = Robolectric.buildActivity(HistoryActivity.class).setup();
        idle();
        return controller.get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Selecting a tab changes the ViewPager page; the idle lets that page show before list() reads
     * the current item.
     */
    private void showTab(int index) {
        ((TabLayout) controller.get().findViewById(R.id.tab_layout)).getTabAt(index).select();
        idle();
    }

    private RecyclerView list() {
        // Page 0 is the Scanner tab's list, and any other page is the Creator tab's list.
        int id = controller.get().viewPager.getCurrentItem() == 0
                ? R.id.recycler_view_scan_history : R.id.recycler_view_create_history;
        RecyclerView list = controller.get().findViewById(id);
        // The list is measured and laid out by hand so that its rows become child views. The 480
        // by 1600 area is large enough for the few rows these tests add.
        list.measure(0, 0);
        list.layout(0, 0, 480, 1600);
        return list;
    }

    private List<String> rows() {
        List<String> rows = new ArrayList<>();
        RecyclerView list = list();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Each row view must be a TextView, or the cast throws.
            rows.add(((TextView) list.getChildAt(i)).getText().toString());
        }
        return rows;
    }

    private AlertDialog clickRow(int position) {
        // Nothing scrolls, so the child index matches the row's position in the list.
        list().getChildAt(position).performClick();
        idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void press(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void tabsListSavedRowsNewestFirstAndShowNewRowsWhenShownAgain() {
        scan("one");
        scan("two");
        new SaveScanResultTask(app, "alpha").execute();
        new SaveScanResultTask(app, "beta").execute();
        HistoryActivity activity = open();
        TabLayout tabs = activity.findViewById(R.id.tab_layout);
        assertEquals(2, tabs.getTabCount());
        assertEquals("Scanner", tabs.getTabAt(0).getText().toString());
        assertEquals("Creator", tabs.getTabAt(1).getText().toString());
        // Both tabs list the newest row first.
        assertEquals(List.of("two", "one"), rows());
        showTab(1);
        assertEquals(List.of("beta", "alpha"), rows());

        // back from another screen
        new SaveScanResultTask(app, "gamma").execute();
        // A full stop-and-restart cycle reloads the shown tab, so the row saved meanwhile appears
        // first.
        controller.pause().stop().restart().start().resume();
        idle();
        assertEquals(List.of("gamma", "beta", "alpha"), rows());
        // the other tab chosen again
        scan("three");
        // Choosing the Scanner tab again reloads it, so the scan made while it was hidden appears.
        showTab(0);
        assertEquals(List.of("three", "two", "one"), rows());
    }

    @Test
    public void scannerRowDialogCopiesTextAndSearchesTheWeb() {
        scan("bücher.de");
        scan("https://example.com/page");
        scan("hello world");
        HistoryActivity activity = open();
        AlertDialog dialog = clickRow(0);
        TextView text = dialog.findViewById(R.id.scan_text);
        assertEquals("hello world", text.getText().toString());
        // The dialog text is underlined, and clicking it copies the text and shows a toast.
        assertNotEquals(0, text.getPaintFlags() & Paint.UNDERLINE_TEXT_FLAG);
        text.performClick();
        ClipboardManager clipboard = app.getSystemService(ClipboardManager.class);
        assertEquals("hello world", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Text copied", ShadowToast.getTextOfLatestToast());

        press(dialog);
        Intent search = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, search.getAction());
        // Text that is not a link opens a web search, with the space encoded as %20.
        assertEquals("http://www.google.com/#q=hello%20world", search.getData().toString());
        // Rows are newest first, so row 1 is the full URL, which opens unchanged.
        press(clickRow(1));
        assertEquals("https://example.com/page", shadowOf(activity).getNextStartedActivity().getData().toString());
        // a bare domain opens over http
        press(clickRow(2));
        assertEquals("http://bücher.de", shadowOf(activity).getNextStartedActivity().getData().toString());
    }

    @Test
    public void creatorRowDialogShowsQrCodeAndSavesItWithStoragePermission() throws Exception {
        new SaveScanResultTask(app, "made code").execute();
        HistoryActivity activity = open();
        showTab(1);
        AlertDialog dialog = clickRow(0);
        assertEquals("made code", ((TextView) dialog.findViewById(R.id.scan_text)).getText().toString());
        Bitmap qr = ((BitmapDrawable) ((ImageView) dialog.findViewById(R.id.image_qr_code)).getDrawable()).getBitmap();
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)));
        assertEquals("made code", new QRCodeReader().decode(image).getText());

        // without the permission Save asks for it (request 200) and writes nothing
        File saved = new File(ImageStorage.saveLocation, "made code.png");
        press(dialog);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(200, request.requestCode);
        assertFalse(saved.exists());

        // The test grants exactly the permissions that were asked for, then opens the row again
        // and saves.
        shadowOf(app).grantPermissions(request.requestedPermissions);
        press(clickRow(0));
        assertTrue(saved.exists());
        assertEquals("Image Saved", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void creatorTabAnswersStoragePermissionResults() {
        HistoryActivity activity = open();
        // Fetches the Creator tab's fragment through the pager's adapter, to call its callbacks
        // directly.
        HistoryFragment creator = (HistoryFragment) ((ResultFragment) activity.viewPager.getAdapter()).getItem(1);
        String[] storage = PermissionHelper.storagePermissions;
        // refused (request 200): the dialog that leads to the settings screen names the permission
        creator.onRequestPermissionsResult(200, storage, new int[] {PackageManager.PERMISSION_DENIED});
        idle();
        // A denial for code 200 shows a dialog whose message names the storage permission.
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("This app needs the storage permission. Open the settings and allow it.",
                message.getText().toString());
        // back from the settings screen without it: denied toast; with it: no toast
        creator.onActivityResult(200, 0, null);
        assertEquals("Permission denied", ShadowToast.getTextOfLatestToast());
        shadowOf(app).grantPermissions(storage);
        int toasts = ShadowToast.shownToastCount();
        creator.onActivityResult(200, 0, null);
        assertEquals(toasts, ShadowToast.shownToastCount());
        // a result this tab did not ask for also shows the denied toast
        creator.onActivityResult(7, 0, null);
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
    }
}

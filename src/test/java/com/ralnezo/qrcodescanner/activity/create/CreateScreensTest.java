/*
 * Robolectric tests that drive the create menu and the Text, Email, Url and Contact screens
 * through their views. Each test types into fields, clicks buttons, then checks field errors,
 * toasts, started intents and the stored history. decodeShownCode reads the shown image back with
 * ZXing, so the tests check what the QR code says and not how it looks. creatorHistory opens the
 * app database directly to see what a successful create stored. Save uses permission request code
 * 200 and Share uses 300, and the tests answer both by calling onRequestPermissionsResult
 * themselves.
 */
package com.ralnezo.qrcodescanner.activity.create;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.ralnezo.qrcodescanner.R;
import com.ralnezo.qrcodescanner.db.AppDatabase_Impl;

import java.io.File;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import app.prefs.ImageStorage;
import app.prefs.PermissionHelper;
import model.ScanHistoryItem;
import room.DatabaseConfiguration;
import room.RoomDatabase;
import sqlite.FrameworkSQLiteOpenHelperFactory;

/** The create menu and the four create screens. */
@RunWith(RobolectricTestRunner.class)
public class CreateScreensTest {
    /**
     * Each 0 is PackageManager.PERMISSION_GRANTED, one entry for each of the two results these
     * tests pass alongside PermissionHelper.storagePermissions (compare the two -1 entries for the
     * denial).
     */
    private static final int[] GRANTED = {0, 0};

    /**
     * AsyncTask work now runs on the calling thread inside execute(), so the image and history row
     * exist as soon as a click returns. Without this, assertions made straight after a click would
     * see unfinished work.
     */
    @Before
    public void runTasksInline() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /**
     * A field with no error gives null here instead of throwing, so assertNull can show that a
     * field was skipped.
     */
    private static String error(Activity screen, int id) {
        CharSequence error = ((EditText) screen.findViewById(id)).getError();
        return error == null ? null : error.toString();
    }

    private static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
    }

    /**
     * The ImageView must hold a BitmapDrawable, or the cast throws. The pixels are copied row by
     * row with a stride equal to the width, binarized, and decoded as a QR code. decode throws if
     * no code is found, which fails the test.
     */
    private static String decodeShownCode(Activity screen) throws Exception {
        Bitmap bitmap = ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.img_qr_code)).getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
    }

    /**
     * Builds the generated database class by hand on the same "MyScanAndCreateList" file at
     * version 2. Both executors run inline, so getAll reads synchronously what the screens wrote
     * during the test.
     */
    private static List<ScanHistoryItem> creatorHistory() {
        AppDatabase_Impl database = new AppDatabase_Impl();
        database.mOpenHelper = database.createOpenHelper(new DatabaseConfiguration(RuntimeEnvironment.getApplication(),
                "MyScanAndCreateList", new FrameworkSQLiteOpenHelperFactory(), new RoomDatabase.MigrationContainer(), 2,
                Runnable::run, Runnable::run));
        return database.scanHistoryDao().getAll();
    }

    @Test
    public void createMenuOpensEachScreen() {
        // setupActivity takes the menu through create, start and resume; the mask checks that the
        // action bar shows an up arrow.
        CreateActivity menu = Robolectric.setupActivity(CreateActivity.class);
        assertTrue((menu.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        int[] rows = {R.id.rl_text, R.id.rl_email, R.id.rl_url, R.id.rl_contact};
        Class<?>[] screens = {Text.class, Email.class, Url.class, Contact.class};
        // getNextStartedActivity removes the intent it returns, so each pass checks only the
        // intent from its own row click. Launching each screen afterwards checks that it starts
        // without throwing.
        for (int i = 0; i < rows.length; i++) {
            click(menu, rows[i]);
            assertEquals(screens[i].getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
            Robolectric.setupActivity(screens[i].asSubclass(Activity.class));
        }
    }

    @Test
    public void firstEmptyFieldThenMalformedInputGetTheirErrors() {
        Text text = Robolectric.setupActivity(Text.class);
        // Input of only spaces still counts as empty, so the text is trimmed before the required
        // check.
        type(text, R.id.text_input_text, "   ");
        click(text, R.id.btn_create);
        assertEquals("Required", error(text, R.id.text_input_text));

        Email email = Robolectric.setupActivity(Email.class);
        click(email, R.id.btn_create);
        // Only the first empty field is flagged; the subject, still empty, carries no error yet.
        assertEquals("Required", error(email, R.id.text_input_send_to));
        assertNull(error(email, R.id.text_input_subject));
        type(email, R.id.text_input_send_to, "someone at example");
        click(email, R.id.btn_create);
        // With the address filled but malformed, the empty subject is reported first. So the
        // required checks run down the form before any format check.
        assertEquals("Required", error(email, R.id.text_input_subject));
        type(email, R.id.text_input_subject, "Hi");
        type(email, R.id.text_input_msg, "Body");
        click(email, R.id.btn_create);
        assertEquals("Enter a valid e-mail address", error(email, R.id.text_input_send_to));

        Url url = Robolectric.setupActivity(Url.class);
        type(url, R.id.input_text_website_name, "Example");
        click(url, R.id.btn_create);
        assertEquals("Required", error(url, R.id.input_text_url));
        type(url, R.id.input_text_url, "not a url");
        click(url, R.id.btn_create);
        assertEquals("Enter a valid URL", error(url, R.id.input_text_url));

        Contact contact = Robolectric.setupActivity(Contact.class);
        click(contact, R.id.btn_create);
        assertEquals("Required", error(contact, R.id.input_text_contact_name));
        type(contact, R.id.input_text_contact_name, "Jo");
        type(contact, R.id.input_text_contact_number, "call me");
        click(contact, R.id.btn_create);
        assertEquals("Enter a valid mobile number", error(contact, R.id.input_text_contact_number));

        // After failed attempts the save/share row stays hidden and nothing is added to history.
        assertEquals(View.GONE, email.findViewById(R.id.ll_btn_save_share).getVisibility());
        assertTrue(creatorHistory().isEmpty());
    }

    @Test
    public void goodInputShowsCodeOfTheTextAndAddsItToHistory() throws Exception {
        Email email = Robolectric.setupActivity(Email.class);
        type(email, R.id.text_input_send_to, " jo@example.com ");
        type(email, R.id.text_input_subject, "Hi");
        type(email, R.id.text_input_msg, "See you");
        click(email, R.id.btn_create);
        // The spaces around the address are trimmed, and each part is written as a label, a hyphen
        // and the value, on its own line.
        String expected = "To-jo@example.com\nSubject-Hi\nMessage-See you";
        assertEquals(expected, decodeShownCode(email));
        assertEquals(View.VISIBLE, email.findViewById(R.id.img_qr_code).getVisibility());
        assertEquals(View.VISIBLE, email.findViewById(R.id.ll_btn_save_share).getVisibility());
        // Creating stores the same text that the code shows. At this point it is the only history
        // row.
        assertEquals(expected, creatorHistory().get(0).text);

        Contact contact = Robolectric.setupActivity(Contact.class);
        type(contact, R.id.input_text_contact_name, "Jo");
        // Plus sign, spaces, brackets and hyphens all pass the number check and are encoded
        // exactly as typed.
        type(contact, R.id.input_text_contact_number, "+1 (555) 010-0100");
        click(contact, R.id.btn_create);
        assertEquals("Name-Jo\nNumber-+1 (555) 010-0100", decodeShownCode(contact));
    }

    @Test
    public void saveAsksForStorageThenWritesTheImage() {
        Text text = Robolectric.setupActivity(Text.class);
        ShadowActivity screen = shadowOf(text);
        type(text, R.id.text_input_text, "hello");
        click(text, R.id.btn_create);
        // The image is named after the text plus ".png" inside ImageStorage.saveLocation. It is
        // deleted first so that the exists checks below reflect only this test.
        File saved = new File(ImageStorage.saveLocation, "hello.png");
        saved.delete();

        click(text, R.id.btn_save);
        // Without the permission, Save asks for it with request code 200 and writes nothing yet.
        assertEquals(200, screen.getLastRequestedPermission().requestCode);
        assertEquals(List.of(PermissionHelper.storagePermissions), List.of(screen.getLastRequestedPermission().requestedPermissions));
        assertFalse(saved.exists());
        // This removes the permission request's own started activity so that the next read returns
        // the settings intent.
        screen.getNextStartedActivityForResult(); // the system's permission screen

        // denied for good: the dialog's button opens this app's settings; back without it: denied
        text.onRequestPermissionsResult(200, PermissionHelper.storagePermissions, new int[] {-1, -1});
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult settings = screen.getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
        assertEquals("package:com.ralnezo.qrcodescanner", settings.intent.getDataString());
        assertEquals(200, settings.requestCode);
        // Coming back from settings still without the permission shows the denied toast and writes
        // no file.
        screen.receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        assertEquals("Permission denied", ShadowToast.getTextOfLatestToast());
        assertFalse(saved.exists());

        // Once the permission is granted, a granted result for code 200 makes the screen finish
        // the save it was asked for.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionHelper.storagePermissions);
        text.onRequestPermissionsResult(200, PermissionHelper.storagePermissions, GRANTED);
        assertTrue(saved.isFile());
        assertEquals("Image Saved", ShadowToast.getTextOfLatestToast());

        // With the permission already held, Save writes at once without asking again.
        saved.delete();
        click(text, R.id.btn_save);
        assertTrue(saved.isFile());
    }

    @Test
    public void shareAsksForStorageThenSharesFromTheMediaStore() {
        Url url = Robolectric.setupActivity(Url.class);
        ShadowActivity screen = shadowOf(url);
        type(url, R.id.input_text_website_name, "Example");
        type(url, R.id.input_text_url, "https://example.com");
        click(url, R.id.btn_create);

        click(url, R.id.btn_share);
        // Share asks with its own code, 300. The permission screen is the only thing started, so
        // no share chooser opens before the answer.
        assertEquals(300, screen.getLastRequestedPermission().requestCode);
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", screen.getNextStartedActivity().getAction());
        assertNull(screen.getNextStartedActivity());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionHelper.storagePermissions);
        url.onRequestPermissionsResult(300, PermissionHelper.storagePermissions, GRANTED);
        click(url, R.id.btn_share);
        click(url, R.id.btn_save);
        assertEquals("Image Saved", ShadowToast.getTextOfLatestToast());
        // Two choosers are expected, each wrapping a PNG ACTION_SEND with a stream URI. Together
        // with the count of two MediaStore image inserts, this shows that the Save click adds no
        // MediaStore row.
        for (int i = 0; i < 2; i++) {
            Intent chooser = screen.getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND, send.getAction());
            assertEquals("image/png", send.getType());
            assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
        }
        assertEquals(2, shadowOf(url.getContentResolver()).getInsertStatements().stream()
                .filter(s -> s.getUri().equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI)).count());
    }

    @Test
    public void textTooLongForACodeSaysSoAndOffersNoSaveOrShare() {
        Text text = Robolectric.setupActivity(Text.class);
        // 3000 characters are more than a QR code can hold at its largest size, so creating fails
        // with a generic toast and no save/share row.
        type(text, R.id.text_input_text, "x".repeat(3000));
        click(text, R.id.btn_create);
        assertEquals("Something went wrong", ShadowToast.getTextOfLatestToast());
        assertNotEquals(View.VISIBLE, text.findViewById(R.id.ll_btn_save_share).getVisibility());
    }

    @Test
    public void shareThatTheMediaStoreRefusesSaysSo() {
        // PickedPhone's insert returns null, so with it registered as the media store, each
        // share's image insert is refused.
        Robolectric.setupContentProvider(PickedPhone.class, MediaStore.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionHelper.storagePermissions);
        Activity[] screens = {Robolectric.setupActivity(Text.class), Robolectric.setupActivity(Email.class),
                Robolectric.setupActivity(Url.class), Robolectric.setupActivity(Contact.class)};
        int[][] fields = {{R.id.text_input_text}, {R.id.text_input_send_to, R.id.text_input_subject, R.id.text_input_msg},
                {R.id.input_text_website_name, R.id.input_text_url}, {R.id.input_text_contact_name, R.id.input_text_contact_number}};
        // Url takes a domain with no scheme, and Contact takes digits only; both must create a
        // code here so Share can be tried.
        String[][] values = {{"hi"}, {"jo@example.com", "Hi", "Yo"}, {"Example", "example.com"}, {"Jo", "5550100"}};
        for (int i = 0; i < screens.length; i++) {
            for (int f = 0; f < fields[i].length; f++) {
                type(screens[i], fields[i][f], values[i][f]);
            }
            click(screens[i], R.id.btn_create);
            // The toast list is cleared so the toast read below comes from Share and not from
            // creating.
            ShadowToast.reset();
            click(screens[i], R.id.btn_share);
            assertEquals("Something went wrong", ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(screens[i]).getNextStartedActivity());
        }
    }

    @Test
    public void contactPickFillsNameAndNumber() {
        // The same provider stands in for the contacts provider. Whatever the screen queries, it
        // gets back the one row below.
        Robolectric.setupContentProvider(PickedPhone.class, "com.android.contacts");
        Contact contact = Robolectric.setupActivity(Contact.class);
        click(contact, R.id.switch_add_from_contact);
        // Turning the switch on starts a pick of phone rows for a result instead of filling the
        // fields itself.
        ShadowActivity.IntentForResult pick = shadowOf(contact).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(Phone.CONTENT_URI, pick.intent.getData());
        // The returned URI is never inspected by the provider; the fields are filled from the
        // DISPLAY_NAME and NUMBER columns of the row it returns.
        shadowOf(contact).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://com.android.contacts/data/7")));
        assertEquals("Jo Bloggs", ((EditText) contact.findViewById(R.id.input_text_contact_name)).getText().toString());
        assertEquals("+1 555 0100", ((EditText) contact.findViewById(R.id.input_text_contact_number)).getText().toString());
    }

    /** The contacts app's phone row that the pick returns. */
    public static class PickedPhone extends ContentProvider {
        /**
         * Returning true tells Android the provider loaded.
         */
        @Override public boolean onCreate() { return true; }
        /**
         * Ignores the URI, projection, selection and sort order; every query returns the same
         * single row with a display name and a number.
         */
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            MatrixCursor cursor = new MatrixCursor(new String[] {Phone.DISPLAY_NAME, Phone.NUMBER});
            cursor.addRow(new Object[] {"Jo Bloggs", "+1 555 0100"});
            return cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        /**
         * Returning null makes every insert fail, which the share test relies on.
         */
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }
}

/*
 * Checks the app's history storage by driving the same screens and tasks the app uses: scans go
 * through ScanResult, created codes through the Text create screen or SaveScanResultTask, and
 * reads come from the two tabs of the History screen through the adapters' lists. Rows are turned
 * into strings so their order and contents compare as plain lists. Further tests count open SQLite
 * handles around these calls and write hand-made database files, whose schema doesn't match, to
 * check that opening them fails with a message naming the table.
 */
package com.ralnezo.qrcodescanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.google.zxing.BarcodeFormat;
import com.ralnezo.qrcodescanner.activity.ScanResult;
import com.ralnezo.qrcodescanner.activity.create.Text;
import com.ralnezo.qrcodescanner.activity.menu.history.HistoryActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import adapter.HistoryAdapter;
import adapter.ResultFragment;
import adapter.ScanHistoryAdapter;
import app.history.HistoryFragment;
import app.history.HistoryFragment2;
import app.scan.SaveScanResultTask;
import model.ScanHistoryItem;
import record.ScanRecord;

/** The history storage, driven through the tasks that the screens start. */
@RunWith(RobolectricTestRunner.class)
public class StorageTest {
    private Application app;

    @Before
    public void runTasksInline() {
        app = RuntimeEnvironment.getApplication();
        // doInBackground runs where execute() is called; onPostExecute still goes through the main looper
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /**
     * The save the activity starts runs during setup because of the inline executor, so nothing
     * more is needed before reading the tabs.
     */
    private void scan(String text) {
        Intent intent = new Intent(app, ScanResult.class).setAction("action_scan")
                .putExtra("scan_result", text).putExtra("scan_result_format", BarcodeFormat.QR_CODE);
        Robolectric.buildActivity(ScanResult.class, intent).setup();
    }

    /** Opens the History screen on the given tab (0 Scanner, 1 Creator) and returns that tab's fragment. */
    private Fragment historyTab(int tab) {
        HistoryActivity screen = Robolectric.setupActivity(HistoryActivity.class);
        screen.viewPager.setCurrentItem(tab);
        // Idling lets the chosen tab's fragment be created and its load deliver rows to the
        // adapter before the list is read.
        shadowOf(Looper.getMainLooper()).idle();
        // The pager's adapter is a ResultFragment whose fragmentList is indexed by tab.
        return ((ResultFragment) screen.viewPager.getAdapter()).fragmentList.get(tab);
    }

    private List<String> scannerTab() {
        List<String> rows = new ArrayList<>();
        for (ScanRecord record : ((ScanHistoryAdapter) ((HistoryFragment2) historyTab(0)).adapter).records) {
            // Each scanner row becomes displayResult|scanText.
            rows.add(record.displayResult + "|" + record.scanText);
        }
        return rows;
    }

    private List<String> creatorTab() {
        List<String> rows = new ArrayList<>();
        for (ScanHistoryItem item : ((HistoryAdapter) ((HistoryFragment) historyTab(1)).adapter).items) {
            rows.add(item.text);
        }
        return rows;
    }

    @Test
    public void scanOnResultScreenIsListedOnScannerTab() {
        scan("tel:+15550100");
        // The displayed result drops the tel: scheme while scanText keeps the raw code.
        assertEquals(List.of("+15550100|tel:+15550100"), scannerTab());
    }

    @Test
    public void codeMadeOnCreateScreenIsListedOnCreatorTab() {
        Text screen = Robolectric.setupActivity(Text.class);
        ((EditText) screen.findViewById(R.id.text_input_text)).setText("  hello history ");
        screen.findViewById(R.id.btn_create).performClick();
        // The spaces around the input are trimmed before the text is saved.
        assertEquals(List.of("hello history"), creatorTab());
    }

    @Test
    public void listsAreNewestFirstAndTextIsStoredOnce() {
        // The third save repeats "first"; the list still has two rows, with "second" above
        // "first".
        for (String text : new String[] {"first", "second", "first"}) {
            new SaveScanResultTask(app, text).execute();
        }
        assertEquals(List.of("second", "first"), creatorTab());
        scan("tel:1");
        scan("tel:2");
        scan("tel:1");
        // Scans follow the same rule: three scans, two distinct texts, two rows, newest first.
        assertEquals(List.of("2|tel:2", "1|tel:1"), scannerTab());
    }

    private static long openDatabases() {
        // getActiveDatabases is not public, so it is reached by reflection; only handles still
        // open are counted.
        List<SQLiteDatabase> active = ReflectionHelpers.callStaticMethod(SQLiteDatabase.class, "getActiveDatabases");
        return active.stream().filter(SQLiteDatabase::isOpen).count();
    }

    @Test
    public void eachTaskClosesTheDatabaseItOpens() {
        long open = openDatabases();
        scan("tel:3");
        new SaveScanResultTask(app, "made").execute();
        scannerTab();
        creatorTab();
        // The count after the saves and both tab loads must equal the count before them.
        assertEquals(open, openDatabases());
    }

    /** Writes the database file with these statements, then saves through the task: the refusal text. */
    private String refusal(int version, String... statements) {
        // The second call within one test must not see the tables the first call wrote.
        app.deleteDatabase("MyScanAndCreateList");
        File path = app.getDatabasePath("MyScanAndCreateList");
        // The databases directory may not exist yet in a fresh application.
        path.getParentFile().mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(path, null);
        for (String sql : statements) {
            db.execSQL(sql);
        }
        // setVersion writes SQLite's user_version, which the open helper compares when the task
        // opens the file.
        db.setVersion(version);
        db.close();
        try {
            new SaveScanResultTask(app, "text").execute();
        } catch (RuntimeException e) {
            // The task's failure reaches here as a RuntimeException; its cause carries the schema
            // message returned for the checks.
            return e.getCause().getMessage();
        }
        // Reaching this line means the task opened the file without complaint, which fails the
        // test.
        throw new AssertionError("the database was opened");
    }

    @Test
    public void databaseWithOtherSchemaIsRefused() {
        // a file the app has not opened yet, whose creator table has a column of another type
        String message = refusal(0,
                "CREATE TABLE createHistoryList (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, createList INTEGER)");
        // The message names the table and its entity class, then gives the expected and the found
        // definitions.
        assertTrue(message, message.contains(": createHistoryList(com.ralnezo.qrcodescanner.db.CreateHistoryList)."));
        assertTrue(message, message.contains(" Expected:\n") && message.contains(" Found:\n"));
        // Searching only after " Found:" ties the INTEGER column to the file's table rather than
        // to the expected one.
        assertTrue(message, message.substring(message.indexOf(" Found:")).contains("name='createList', type='INTEGER'"));
        // a file the app made, whose scan table lost its unique index
        message = refusal(1,
                "CREATE TABLE scanHistoryList (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, parseList TEXT, rawList TEXT)");
        assertTrue(message, message.contains(": scanHistoryList(com.ralnezo.qrcodescanner.db.ScanHistoryList)."));
        // The found table is printed last, so its empty index list ends the message.
        assertTrue(message, message.endsWith("indices=[]}"));
    }
}

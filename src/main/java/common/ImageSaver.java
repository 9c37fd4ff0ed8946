/*
 * Static screen helpers with no shared state: two adjust an activity's action bar or keyboard, and
 * one writes a bitmap as a PNG file, creating its folder first.
 */
package common;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.WindowManager;
import android.widget.EditText;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Screen set-up and image saving shared by the screens.
 */
public final class ImageSaver {

    private ImageSaver() {
    }

    /**
     * Shows the Up arrow on the screen's action bar when showUp is true. Screens call this before
     * super.onCreate or before setContentView, when the action bar does not exist yet, so the work
     * waits until the screen starts.
     */
    public static void setupActionBar(final AppCompatActivity activity, final boolean showUp) {
        // The observer ignores every event before ON_START and then removes itself, so the Up
        // arrow is set once even though the screen may start many times.
        activity.getLifecycle().addObserver(new LifecycleEventObserver() {
            @Override
            public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                if (event != Lifecycle.Event.ON_START) {
                    return;
                }
                activity.getLifecycle().removeObserver(this);
                ActionBar actionBar = activity.getSupportActionBar();
                // A screen whose theme has no action bar gets null here, and the call is skipped.
                if (actionBar != null) {
                    actionBar.setDisplayHomeAsUpEnabled(showUp);
                }
            }
        });
    }

    /**
     * Focuses the field and opens the keyboard for it.
     */
    public static void setupInputField(Activity activity, EditText editText) {
        editText.requestFocus();
        // STATE_VISIBLE asks the window to show the keyboard when it gains focus, so the field
        // focused above receives the typing.
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    /**
     * Writes bitmap as "name.png" into the folder location, making the folder if it is missing; a
     * "/" in the name, as in a URL, becomes "_" so that the file stays in the folder. Returns true
     * when the image was written.
     */
    public static boolean saveBitmap(String location, String name, Bitmap bitmap) throws IOException {
        File folder = new File(location);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        // Example: the name "a/b" is written as "a_b.png"; an existing file of that name is
        // overwritten.
        FileOutputStream out = new FileOutputStream(new File(folder, name.replace('/', '_') + ".png"));
        try {
            // PNG is lossless, so the quality value 100 has no effect; the stream is closed in
            // finally even when compress throws.
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }
    }
}

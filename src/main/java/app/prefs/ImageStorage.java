/*
 * Builds the save folder path once, at class load: a fixed subfolder of the shared public Pictures
 * directory.
 */
package app.prefs;

import android.os.Environment;

import java.io.File;

/**
 * Where the QR code images are saved.
 */
public final class ImageStorage {

    public static final String saveLocation =
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath()
                    + File.separator + "QR Code Scanner";

    private ImageStorage() {
    }
}

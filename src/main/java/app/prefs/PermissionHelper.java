/*
 * Static helpers for checking, requesting and explaining runtime permissions. A screen checks with
 * hasPermissions or checkStoragePermission, asks with requestStoragePermission, reads the answer
 * in its result callback with isGranted, and can point the user to the app settings screen with
 * showPermissionDialog.
 */
package app.prefs;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.ralnezo.qrcodescanner.MyApplication;

/**
 * Runtime permission checks and requests shared by the screens.
 */
public final class PermissionHelper {

    /**
     * Built at class load from the application context provider, so the first use of any member of
     * this class also builds this store.
     */
    public static final PreferenceStore preferences =
            new PreferenceStore(MyApplication.AppContextProvider.getAppContext());

    /**
     * Checked and requested together: checkStoragePermission needs both to be granted.
     */
    public static final String[] storagePermissions = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    private PermissionHelper() {
    }

    /**
     * Stops at the first permission not granted; an empty array counts as all granted.
     */
    public static boolean hasPermissions(Context context, String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static boolean checkStoragePermission(Context context) {
        return hasPermissions(context, storagePermissions);
    }

    public static void requestStoragePermission(Activity activity, int code) {
        ActivityCompat.requestPermissions(activity, storagePermissions, code);
    }

    /**
     * True when there is at least one result and every one is granted.
     */
    public static boolean isGranted(int[] grantResults) {
        // Guards against an empty result array, which the loop below would otherwise report as
        // granted.
        if (grantResults.length == 0) {
            return false;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static boolean shouldShowRationale(Activity activity, String[] permissions) {
        for (String permission : permissions) {
            // True as soon as any one permission needs an explanation.
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Shows the message with a button that opens this app's settings screen; the result comes back
     * to the activity's onActivityResult with the given code.
     */
    public static void showPermissionDialog(final Activity activity, String message, final int code) {
        // The dialog has only a positive button; Back or a tap outside closes it and nothing is
        // started.
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton("Open settings", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Points at this app's own details screen, named by its package.
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", activity.getPackageName(), null));
                        activity.startActivityForResult(intent, code);
                    }
                })
                .show();
    }
}

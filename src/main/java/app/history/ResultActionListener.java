/*
 * Handles a dialog button click in one of two ways fixed at construction: saving the fragment's
 * current QR bitmap to storage, or opening the scanned text in a browser. The constructor that is
 * called sets action, and onClick casts owner back to the matching fragment type, so the owner
 * must match the action. Saving reads the bitmap the fragment holds when the button is pressed,
 * not when the listener was built.
 */
package app.history;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Patterns;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import common.ImageSaver;
import app.prefs.ImageStorage;
import app.prefs.PermissionHelper;
import kotlin.jvm.internal.Intrinsics;

public final class ResultActionListener implements DialogInterface.OnClickListener {
    // 0: save the QR code image, 1: open the content as a URL or search for it
    public final int action;
    public final  Fragment owner;
    public final  String content;
     /**
      * The parameter order selects the mode: the fragment first gives action 0, which saves the
      * image.
      */
     public ResultActionListener(HistoryFragment fragment,String content) {
        this.action = 0;
        this.content = content;
        this.owner = fragment;
    }

    /**
     * The text first gives action 1, which opens the content.
     */
    public ResultActionListener(String content, HistoryFragment2 fragment) {
        this.action = 1;
        this.content=content;
        this.owner=fragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (this.action) {
            case 0:
                HistoryFragment fragment = (HistoryFragment) this.owner;

                Intrinsics.checkNotNullParameter(fragment, "this$0");
                // Without storage permission the click only asks for it, with request code 200.
                // Nothing is saved, so the user must press the button again after granting.
                if (PermissionHelper.checkStoragePermission(fragment.requireActivity())) {
                    boolean isSaved = false;
                    FragmentActivity activity = fragment.requireActivity();
                    String saveLocation = ImageStorage.saveLocation;
                    Intrinsics.checkNotNull(content);
                    Bitmap bitmap = fragment.qrBitmap;
                    Intrinsics.checkNotNullParameter(saveLocation, "saveLocation");
                    try {
                        isSaved = ImageSaver.saveBitmap(saveLocation,  content, bitmap);
                        // The toast reports the returned flag, and an exception as not saved.
                        Toast.makeText(activity, isSaved ? "Image Saved" : "Image Not Saved", Toast.LENGTH_LONG).show();
                    } catch (Exception exception ) {
                        exception.printStackTrace();
                        Toast.makeText(activity, "Image Not Saved", Toast.LENGTH_LONG).show();
                    }
                } else {
                    PermissionHelper.requestStoragePermission(fragment.requireActivity(), 200);
                }
                return;

            default:
                Fragment hostFragment = (HistoryFragment2) this.owner;
                Intrinsics.checkNotNullParameter(hostFragment, "this$0");
                // Text that is not a web address becomes a search query. For example, "two words"
                // is encoded to "two%20words" and appended to the search address, which already
                // contains "://".
                String url = !Patterns.WEB_URL.matcher(content).matches() ? "http://www.google.com/#q=" + Uri.encode(content) : content;
                // WEB_URL also matches an address without a scheme, such as "example.com": it opens over http.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url.contains("://") ? url : "http://" + url));
                // requireContext throws if the fragment is no longer attached when the button is
                // pressed.
                hostFragment.requireContext().startActivity(intent);

        }
    }
}

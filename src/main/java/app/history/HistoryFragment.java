/*
 * Hosts the history list and reacts to storage-permission results. onCreateView inflates the
 * layout and gives its RecyclerView a LinearLayoutManager but no adapter. Each onResume starts a
 * LoadHistoryTask, which later fills the adapter field and attaches it to recyclerView. Request
 * code 200 links the permission callback, the repeated permission dialog and the activity result.
 */
package app.history;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralnezo.qrcodescanner.R;

import kotlin.jvm.internal.Intrinsics;
import app.prefs.PermissionHelper;

import java.util.LinkedHashMap;

public final class HistoryFragment extends Fragment {
    // The inflater the item dialogs cache on the fragment; the first dialog sets it.
    public LayoutInflater dialogInflater;
    public RecyclerView recyclerView;

    public static final int DEFAULT_FLAG = 0;
    public Bitmap qrBitmap;
    public RecyclerView.Adapter<?> adapter;
    public LinearLayoutManager layoutManager;
    /**
     * A raw LinkedHashMap, emptied in onDestroyView so its entries do not outlive the view.
     */
    public final LinkedHashMap historyCache;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Intrinsics.checkNotNullParameter(permissions, "permissions");
        // Only code 200 is handled. If storage permissions are still missing, the dialog is shown
        // again with the same code, so its outcome comes back through 200 as well.
        if (requestCode == 200) {
            if (!PermissionHelper.hasPermissions(requireActivity(), PermissionHelper.storagePermissions)) {
                FragmentActivity activity = requireActivity();
                Object[] formatArgs = {getString(R.string.storage)};
                String message = requireContext().getResources().getString(R.string.dialog_msg_permissions, formatArgs);
                PermissionHelper.showPermissionDialog(activity, message, 200);
            }
        }
    }

    public HistoryFragment() {
        this.historyCache = new LinkedHashMap();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // granted stays false for every request code other than 200, so those results also show
        // the denied toast.
        boolean granted = false;
        if (requestCode == 200) {
            granted = PermissionHelper.hasPermissions(requireActivity(), PermissionHelper.storagePermissions);
        }

        if (!granted) {
            FragmentActivity activity = requireActivity();
            String message = getString(R.string.permission_denied);
            Toast toast = Toast.makeText(activity, message, Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.historyCache.clear();
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        Intrinsics.checkNotNullParameter(layoutInflater, "inflater");
        // attachToRoot is false because the fragment framework attaches the returned view itself.
        View rootView = layoutInflater.inflate(R.layout.fragment_create_history, viewGroup, false);
        View listView = rootView.findViewById(R.id.recycler_view_create_history);
        this.recyclerView = (RecyclerView) listView;
        Context context = getContext();
        this.layoutManager = new LinearLayoutManager(context);
        // findViewById returns null if the layout lacks the list id, and this check then throws.
        Intrinsics.checkNotNull(recyclerView);
        recyclerView.setLayoutManager(this.layoutManager);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // An AsyncTask runs only once, so a new task is made on every resume. The list is
        // therefore reloaded each time the fragment comes back to the foreground.
        new LoadHistoryTask(this).execute(new Void[0]);
    }
}

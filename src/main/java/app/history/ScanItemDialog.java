/*
 * Shows a result dialog for one tapped history item. It starts a save task for the item's text,
 * encodes that text as an 800 by 800 QR code, and stores the bitmap on the fragment. It then
 * displays the text and the image with a Save button. The fragment's qrBitmap field is shared
 * state: ResultActionListener reads it when Save is pressed, so each new dialog replaces the image
 * that an earlier dialog would save. The layout inflater is fetched once and cached on the
 * fragment.
 */
package app.history;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import model.ScanHistoryItem;
import com.journeyapps.barcodescanner.BarcodeEncoder;
import app.scan.SaveScanResultTask;
import com.google.zxing.BarcodeFormat;
import kotlin.jvm.functions.Function1;
import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

/**
 * Acts as a one-argument Kotlin function, so it can be passed where a callback taking a list item
 * is expected; super(1) declares that arity.
 */
public final class ScanItemDialog extends Lambda implements Function1 {
    public final HistoryFragment fragment;
    public ScanItemDialog(HistoryFragment fragment) {
        super(1);
        this.fragment=fragment;
    }

    @Override
    public final Object invoke(Object item) {
        ScanHistoryItem scanHistoryItem = (ScanHistoryItem) item;
        Intrinsics.checkNotNullParameter(scanHistoryItem, "listItem");
        String text = scanHistoryItem.text;
        LayoutInflater inflater = fragment.dialogInflater;
        Bitmap bitmap = null;
        if (inflater == null) {
            inflater = fragment.getLayoutInflater();
            fragment.dialogInflater = inflater;
        }
        // Inflated with a null parent, so the view is attached only when the dialog sets it as its
        // content.
        View dialogView = inflater.inflate(com.ralnezo.qrcodescanner.R.layout.layout_custom_dilalog, null);
        Intrinsics.checkNotNull(text);
        FragmentActivity activity = fragment.requireActivity();
        // Any failure here, including starting the save task, leaves bitmap null and is shown in a
        // toast. The dialog then shows no image.
        try {
            SaveScanResultTask saveTask = new SaveScanResultTask(activity, text);
            saveTask.execute(new Void[0]);
            bitmap = new BarcodeEncoder().encodeBitmap(text, BarcodeFormat.QR_CODE, 800, 800);
        } catch (Exception exception) {
            Toast.makeText(activity, activity.getString(com.ralnezo.qrcodescanner.R.string.error_something_went_wrong), Toast.LENGTH_LONG).show();
        }

        // Assigned even when it is null, so a failed encoding also clears any image left by an
        // earlier dialog.
        fragment.qrBitmap = bitmap;
        AlertDialog.Builder builder = new AlertDialog.Builder(fragment.requireContext());
        ((TextView) dialogView.findViewById(com.ralnezo.qrcodescanner.R.id.scan_text)).setText(text);
        ((ImageView) dialogView.findViewById(com.ralnezo.qrcodescanner.R.id.image_qr_code)).setImageBitmap(fragment.qrBitmap);
        String title = fragment.getString(com.ralnezo.qrcodescanner.R.string.result);
        builder.setTitle(title);
        builder.setView(dialogView);
        String buttonText = fragment.getString(com.ralnezo.qrcodescanner.R.string.save);
        // The text is passed as the content for saving, while the bitmap is read from the fragment
        // later, at click time.
        ResultActionListener listener = new ResultActionListener( fragment, text);
        builder.setPositiveButton(buttonText,
                listener);
        builder.create().show();
        return Unit.INSTANCE;
    }
}

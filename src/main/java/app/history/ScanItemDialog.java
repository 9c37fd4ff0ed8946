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
 * Receives a ScanHistoryItem and shows its text with a QR code regenerated from it, in a dialog
 * that has a save button.
 */
public final class ScanItemDialog extends Lambda implements Function1 {
    public final HistoryFragment fragment;
    public ScanItemDialog(HistoryFragment historyFragment) {
        super(1);
        this.fragment=historyFragment;
    }

    @Override
    public final Object invoke(Object obj) {
        ScanHistoryItem scanHistoryItem = (ScanHistoryItem) obj;
        Intrinsics.checkNotNullParameter(scanHistoryItem, "listItem");
        int i = HistoryFragment.DEFAULT_FLAG;
        HistoryFragment historyFragment =  fragment;
        String str = scanHistoryItem.text;
        LayoutInflater inflater = historyFragment.dialogInflater;
        Bitmap bitmap = null;
        // The inflater is cached on the fragment, and only the first call creates it.
        if (inflater == null) {
            inflater = historyFragment.getLayoutInflater();
            historyFragment.dialogInflater = inflater;
        }
        View inflate = inflater.inflate(com.ralnezo.qrcodescanner.R.layout.layout_custom_dilalog, null);
        Intrinsics.checkNotNullExpressionValue(inflate, "layoutInflater.inflate(R…out_custom_dilalog, null)");
        Intrinsics.checkNotNull(str);
        FragmentActivity activity = historyFragment.requireActivity();
        // Any failure here, including starting the save task, leaves bitmap null and is shown in a
        // toast. The dialog then shows no image.
        try {
            SaveScanResultTask saveTask = new SaveScanResultTask(activity, str);
            saveTask.execute(new Void[0]);
            BarcodeFormat barcodeFormat = BarcodeFormat.QR_CODE;
            bitmap = new BarcodeEncoder().encodeBitmap(str, barcodeFormat, 800, 800);
        } catch (Exception exception) {
            Toast.makeText(activity, activity.getString(com.ralnezo.qrcodescanner.R.string.error_something_went_wrong), Toast.LENGTH_LONG).show();
        }

        // This is stored on the fragment because ResultActionListener reads qrBitmap when Save is
        // tapped. Each new dialog replaces the previous bitmap.
        historyFragment.qrBitmap = bitmap;
        AlertDialog.Builder builder = new AlertDialog.Builder(historyFragment.requireContext());
        ((TextView) inflate.findViewById(com.ralnezo.qrcodescanner.R.id.scan_text)).setText(str);
        ((ImageView) inflate.findViewById(com.ralnezo.qrcodescanner.R.id.image_qr_code)).setImageBitmap(historyFragment.qrBitmap);
        String string = historyFragment.getString(com.ralnezo.qrcodescanner.R.string.result);
        AlertDialog.Builder params = builder;
        params.setTitle(string);
        params.setView(inflate);
        String string2 = historyFragment.getString(com.ralnezo.qrcodescanner.R.string.save);
        // Action 0 passes this item's text and the stored bitmap to ImageSaver.
        ResultActionListener listener = new ResultActionListener( historyFragment, str);
        params.setPositiveButton(string2,
                listener);
        builder.create().show();
        return Unit.INSTANCE;
    }
}

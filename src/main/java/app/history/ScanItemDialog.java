package app.history;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertController;
import androidx.fragment.app.q_2;

import app.model.ScanHistoryItem;
import app.qr.QrCodeEncoder;
import app.scan.SaveScanResultTask;
import com.google.zxing.BarcodeFormat;
import h4.l_2;

/**
 * Receives a ScanHistoryItem and shows its text with a QR code regenerated from it, in a dialog
 * that has a save button.
 */
public final class ScanItemDialog extends i4.d implements l_2 {
    public final HistoryFragment fragment;
    public ScanItemDialog(HistoryFragment historyFragment) {
        this.fragment=historyFragment;
    }

    @Override
    public final Object c(Object obj) {
        ScanHistoryItem scanHistoryItem = (ScanHistoryItem) obj;
        i4.c_2.e(scanHistoryItem, "listItem");
        int i = HistoryFragment.DEFAULT_FLAG;
        HistoryFragment historyFragment =  fragment;
        String str = scanHistoryItem.text;
        LayoutInflater inflater = historyFragment.M;
        Bitmap bitmap = null;
        // The inflater is cached on the fragment, and only the first call creates it.
        if (inflater == null) {
            inflater = historyFragment.z(null);
            historyFragment.M = inflater;
        }
        View inflate = inflater.inflate(com.ralnezo.qrcodescanner.R.layout.layout_custom_dilalog, null);
        i4.c_2.d(inflate, "layoutInflater.inflate(R…out_custom_dilalog, null)");
        i4.c_2.b(str);
        q_2 activity = historyFragment.L();
        // Any failure here, including starting the save task, leaves bitmap null. The dialog then
        // shows no image.
        try {
            SaveScanResultTask saveTask = new SaveScanResultTask(activity, str);
            saveTask.execute(new Void[0]);
            BarcodeFormat barcodeFormat = BarcodeFormat.QR_CODE;
            bitmap = QrCodeEncoder.encode(str, barcodeFormat, 800, 800);
        } catch (Exception exception) {
        }

        // This is stored on the fragment because ResultActionListener reads qrBitmap when Save is
        // tapped. Each new dialog replaces the previous bitmap.
        historyFragment.qrBitmap = bitmap;
        androidx.appcompat.app.b_2.a_2 builder = new androidx.appcompat.app.b_2.a_2(historyFragment.M());
        ((TextView) inflate.findViewById(com.ralnezo.qrcodescanner.R.id.scan_text)).setText(str);
        ((ImageView) inflate.findViewById(com.ralnezo.qrcodescanner.R.id.image_qr_code)).setImageBitmap(historyFragment.qrBitmap);
        String string = historyFragment.r(com.ralnezo.qrcodescanner.R.string.result);
        AlertController.b_2 params = builder.a;
        params.d = string;
        params.n = inflate;
        String string2 = historyFragment.r(com.ralnezo.qrcodescanner.R.string.save);
        // Action 0 passes this item's text and the stored bitmap to ImageSaver.
        ResultActionListener listener = new ResultActionListener( historyFragment, str);
        params.g = string2;
        params.h = listener;
        builder.a().show();
        return b4.d.a;
    }
}

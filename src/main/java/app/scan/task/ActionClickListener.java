/*
 * Routes a view click by an integer action code fixed at construction, and casts the target object
 * according to that code. The caller must therefore pair each code with a matching target type: a
 * Scanner for code 0 and a ScannerActions for every other code.
 */
package app.scan.task;

import android.view.View;

import com.ralnezo.qrcodescanner.R;
import com.ralnezo.qrcodescanner.activity.Scanner;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import actions.ScannerActions;

// Shared click listener: action 0 toggles the scanner torch, any other action is forwarded to ScannerActions.
public final class ActionClickListener implements android.view.View.OnClickListener {

    public final Object target;
    public final int action;

    public ActionClickListener(int action, Object target) {
        this.action = action;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        switch (action) {
            default:

                    ((ScannerActions)target).onActionClick();

                return;

            case 0:





                // The torch flag stored on the Scanner decides which way to switch. The barcode
                // view is switched first, then the Scanner is notified as its own TorchListener,
                // and the flag is updated last.
                Scanner scanner = (Scanner)target;
                boolean torchOn;
                if (scanner.torchOn) {
                    DecoratedBarcodeView barcodeView = scanner.findViewById(R.id.zxing_barcode_scanner);
                    barcodeView.getBarcodeView().setTorch(false);
                    DecoratedBarcodeView.TorchListener torchListener = scanner;
                    if (torchListener != null) {
                        torchListener.onTorchOff();
                    }

                    torchOn = false;
                } else {
                    DecoratedBarcodeView barcodeView = scanner.findViewById(R.id.zxing_barcode_scanner);
                    barcodeView.getBarcodeView().setTorch(true);
                    DecoratedBarcodeView.TorchListener torchListener = scanner;
                    if (torchListener != null) {
                        torchListener.onTorchOn();
                    }

                    torchOn = true;
                }

                // Writing the flag back makes the next click switch the torch the opposite way.
                scanner.torchOn = torchOn;

        }

    }
}

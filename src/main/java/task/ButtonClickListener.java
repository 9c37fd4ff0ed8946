/*
 * Stores a row position at creation and reads scanResult.resultHandler only at click time, so the
 * handler must be set before the first tap.
 */
package task;

import android.view.View;

import com.ralnezo.qrcodescanner.activity.ScanResult;

/**
 * Click on a row of the result screen's button list: runs that position's button of the screen's
 * result handler.
 */
public final class ButtonClickListener implements View.OnClickListener {
    public final ScanResult scanResult;
    public final int position;

    public ButtonClickListener(ScanResult scanResult, int position) {
        this.scanResult = scanResult;
        this.position = position;
    }

    @Override
    public final void onClick(View view) {
        // position indexes the handler's button array, so the rows have to be built from that same
        // handler's list.
        scanResult.resultHandler.handleButtonPress(position);
    }
}

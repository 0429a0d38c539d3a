package barcode;

import android.app.Activity;

import com.google.zxing.integration.android.IntentIntegrator;

/**
 * Opens the barcode/QR scanner for an activity; the scanned text comes back in the activity's
 * onActivityResult (IntentIntegrator.parseActivityResult).
 */
public class BarcodeScannerBuilder extends IntentIntegrator {

    public BarcodeScannerBuilder(Activity activity) {
        super(activity);
    }

    /** Same as initiateScan(). */
    public void start() {
        initiateScan();
    }
}

package scanner;

/**
 * A screen that started the QR/barcode scanner for its activity; the activity hands it the
 * scanned text.
 */
public interface ScanResultListener {

    void onScanResult(String code);
}

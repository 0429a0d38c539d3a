package hidutils;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;

import com.dalteza.fusionapplication.common.base.CbreApplication;

import app.hid.HidManager;
import hidservice.HidServiceLauncher;

/**
 * Helpers of the HID-style key screens: radio support, the invitation code's form
 * (XXXX-XXXX-XXXX-XXXX) and putting synced keys to use.
 */
public final class HidUtils {
    private static final int CODE_LENGTH = 16;
    private static final int GROUP = 4;

    private HidUtils() {
    }

    public static boolean isNfcSupported(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_NFC)
                && NfcAdapter.getDefaultAdapter(context) != null;
    }

    public static boolean isBluetoothSupported() {
        return BluetoothAdapter.getDefaultAdapter() != null;
    }

    /** The code's letters and digits only, upper-cased, at most 16 of them. */
    public static String stripInvitationCode(CharSequence code) {
        StringBuilder stripped = new StringBuilder();
        for (int i = 0; i < code.length() && stripped.length() < CODE_LENGTH; i++) {
            char c = Character.toUpperCase(code.charAt(i));
            if ((c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')) {
                stripped.append(c);
            }
        }
        return stripped.toString();
    }

    /** Groups of four joined by '-', with no trailing '-': "ABCDE" -> "ABCD-E". */
    public static String formatInvitationCode(String stripped) {
        StringBuilder formatted = new StringBuilder();
        for (int i = 0; i < stripped.length(); i++) {
            if (i > 0 && i % GROUP == 0) {
                formatted.append('-');
            }
            formatted.append(stripped.charAt(i));
        }
        return formatted.toString();
    }

    public static boolean isInvitationCodeFormatted(CharSequence code) {
        return code.toString().equals(formatInvitationCode(stripInvitationCode(code)));
    }

    /** Keys are on the device: the key service runs, so readers open in the background too. */
    public static void applyMobileKeys(Context context) {
        context.startService(HidServiceLauncher.createServiceIntent(context, null));
    }

    /** Hands the key service the current scan configuration; a running scan restarts with it. */
    public static void syncKeyServices(Context context) {
        HidManager manager = ((CbreApplication) context.getApplicationContext()).getMobileAccessManager().getAccessService();
        HidServiceLauncher.applyScanConfiguration(context, manager.getOrigoScanConfiguration());
    }
}

package co.rallaro.sdk.util;

import android.text.TextUtils;

import co.rallaro.sdk.ProxySDK;
import co.rallaro.sdk.api.Presence;
import co.rallaro.sdk.services.Session;

import com.polidea.rxandroidble2.scan.ScanResult;

import timber.log.Timber;

public class SysLog {

    // Log Message Tag
    public static void chain(int chainId, String tagName) {
        // No separators are added, e.g. chainId 3 and tag "scan" at time 1000 log "3scan1000".
        d("C.H.A.I.N", chainId + tagName + System.currentTimeMillis());
    }

    // Log Tag
    public static void d(String tag) {
        String[] messages = {};
        d(tag, messages);
    }

    public static int getStatusFlag(Session session, Presence presence, ScanResult rssi) {
        int status = 0;

        // Bit 1 is set when there is no session, bit 2 when the auto command is missing or
        // expiring, and bit 4 when rssi.getRssi() is above -49. For example, no session and no presence
        // with getRssi() at -40 gives 7. rssi must not be null.
        status = (session == null) ? 1 : 0;
        status = (presence == null
                || presence.lastSuccessfulAutoCommand == null
                || presence.lastSuccessfulAutoCommand.isExpiring()) ? (status | 1 << 1) : status;
        status = (rssi.getRssi() > -49) ? (status | 1 << 2) : status;

        return status;
    }

    // Log Message Tag
    public static void d(String tag, String message) {
        String[] messages = {message};
        d(tag, messages);
    }

    // Log Message Tag
    public static void d(String tag, String[] messages) {
        ProxySDK.getInitAt();
        System.currentTimeMillis();

        StringBuilder sb = new StringBuilder();

        sb.append(tag);
        sb.append(" | ");
        // Needs an initialized SDK component. A tag missing from MAP appends "null".
        sb.append(ProxySDK.getComponent().fmea().MAP.get(tag));

        if (messages != null && messages.length > 0) {
            for (int i = 0; i < messages.length; i++) {
                String message = messages[i];
                // Empty messages are skipped, and ": " is added only before a non-empty first
                // message.
                if (!TextUtils.isEmpty(message))
                {
                    if (i == 0) {
                        sb.append(": ");
                    }

                    sb.append(message);

                    if (i != messages.length - 1) {
                        sb.append(", ");
                    }
                }
            }
        }

        Timber.d(" | %s", sb.toString());

    }

}

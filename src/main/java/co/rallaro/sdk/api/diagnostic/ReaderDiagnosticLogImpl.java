/*
 * Decodes one binary diagnostic record into fields and renders them as one text line. The
 * constructor reads a 12-byte header: a little-endian 4-byte time at bytes 0–3, a 6-byte address
 * at 4–9, a signed RSSI at byte 10 and an event id at byte 11. Any further bytes become a hex
 * string of parameters. Records shorter than 12 bytes keep the -1 and "NOT_DECODED" defaults,
 * which toString prints as is.
 */
package co.rallaro.sdk.api.diagnostic;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

public class ReaderDiagnosticLogImpl  implements ReaderDiagnosticLog{
    private static final int DIAG_BYTE_SIZE_MIN = 12; // Mandatory size
    private static final int DIAG_PARAMS_BYTE_START = 12;

    // Byte ranges are [start, end)
    private static final int[] DIAG_TIME_BYTE_RANGE = {0, 4};
    private static final int DIAG_RSSI_BYTE = 10;
    private static final int[] DIAG_ADDRESS_BYTE_RANGE = {4, 10};
    private static final int DIAG_EVENT_ID_BYTE = 11;
    private static final String BINARY_FORMAT = "%02x";

    int ts = -1;
    int rssi = -1;
    int eventId = -1;
    int diagParamsLength = -1;
    String address = "NOT_DECODED";
    String diagParams = "NOT_DECODED";

    public ReaderDiagnosticLogImpl(byte[] diagLog) {
        if (diagLog.length < DIAG_BYTE_SIZE_MIN) return;
        ts = decodeTime(diagLog);
        rssi = decodeRssi(diagLog);
        address = decodeAddress(diagLog);
        eventId = decodeEventId(diagLog);
        diagParams = decodeDiagParams(diagLog);
        // Must run after decodeDiagParams, because the length is derived from that hex string.
        diagParamsLength = getDiagParamsLength();
    }

    /**
     * @param mac array of 6 bytes
     * @return representation such as 00:cf:ff:00:32:10
     */
    private static String bytesToMacAddressString(byte[] mac) {
        String token = "";
        for(int i=0; i<mac.length; i++) {
            // Adding 0x100 forces three hex digits, so dropping the first keeps a leading zero:
            // byte 0x0a gives "10a" and then "0a". Masking with 0xff first turns a negative byte
            // such as -1 into 0xff.
            token += Integer.toString((mac[i] & 0xff) + 0x100, 16).substring(1);
            if (i < mac.length - 1)
                token += ":";
        }
        return token;
    }

    private String decodeAddress(byte[] diagLog) {
        return bytesToMacAddressString(Arrays.copyOfRange(diagLog, DIAG_ADDRESS_BYTE_RANGE[0], DIAG_ADDRESS_BYTE_RANGE[1]));
    }

    private String decodeDiagParams(byte[] diagLog) {
        byte[] diagParamsBytes = Arrays.copyOfRange(diagLog, DIAG_PARAMS_BYTE_START, diagLog.length);
        StringBuilder result = new StringBuilder();
        for (byte b : diagParamsBytes){
            // Formatting a negative byte with %x gives its unsigned value, so -1 prints as "ff"
            // and every byte takes exactly two characters.
            result.append(String.format(BINARY_FORMAT, b));
        }

        return result.toString();
    }

    private int decodeEventId(byte[] diagLog) {
        return diagLog[DIAG_EVENT_ID_BYTE];
    }

    private int decodeRssi(byte[] diagLog) {
        // The byte stays signed, so 0xc4 yields -60.
        return diagLog[DIAG_RSSI_BYTE];
    }

    private int decodeTime(byte[] diagLog) {
        ByteBuffer bb = ByteBuffer.wrap(Arrays.copyOfRange(diagLog, DIAG_TIME_BYTE_RANGE[0], DIAG_TIME_BYTE_RANGE[1]));
        bb.order(ByteOrder.LITTLE_ENDIAN);
        return bb.getInt();
    }

    private int getDiagParamsLength() {
        // Two hex characters per byte make this the parameter byte count; a 12-byte record gives
        // an empty string and 0.
        return diagParams.length() / 2;
    }

    private String getEventType() {
        // Ids with no matching constant, including the -1 left by a short record, print as
        // UNKNOWN.
        return DiagEventType.valueOf(eventId).name();
    }

    @Override
    public String toString() {
        return "ts:" + ts +
                ", addr:" + address  +
                ", rssi:" + rssi +
                ", event=" + getEventType() + "(" + eventId +
                "), diag_params_len:" + diagParamsLength +
                ", diag_params:" + diagParams;
    }

    /** The kinds of event a fixture writes to its diagnostic log, by event id. */
    enum DiagEventType {
        UNKNOWN(-1),
        ADVERTISEMENT(0),
        CONNECTED(1),
        DISCONNECTED(2),
        CHALLENGE(3),
        TOKEN_WRITTEN(4),
        UNLOCK(5),
        ERROR(6);

        final int id;

        DiagEventType(int id) {
            this.id = id;
        }

        static DiagEventType valueOf(int id) {
            for (DiagEventType type : values()) {
                if (type.id == id) {
                    return type;
                }
            }
            return UNKNOWN;
        }
    }
}

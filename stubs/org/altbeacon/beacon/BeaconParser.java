/*
 * Stand-in for the AltBeacon library's BeaconParser (not served by a registry here). It reads the
 * library's layout syntax ("m:2-3=0215,i:4-19,i:20-21,i:22-23,p:24-24": matching bytes, identifier
 * fields, the power byte; offsets count from the start of a manufacturer-specific data element, its
 * company id included) and decodes manufacturer-specific advertisements with it.
 */
package org.altbeacon.beacon;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BeaconParser {
    private int matchStart = -1;
    private byte[] matchBytes = new byte[0];
    private final List<int[]> identifierRanges = new ArrayList<>();
    private int powerStart = -1;
    private String layout;

    public BeaconParser setBeaconLayout(String layout) {
        this.layout = layout;
        identifierRanges.clear();
        for (String term : layout.split(",")) {
            String[] kindAndRange = term.trim().split(":", 2);
            String range = kindAndRange[1];
            String expected = null;
            int eq = range.indexOf('=');
            if (eq >= 0) {
                expected = range.substring(eq + 1);
                range = range.substring(0, eq);
            }
            String[] bounds = range.replaceAll("[a-z]", "").split("-");
            int start = Integer.parseInt(bounds[0]);
            int end = Integer.parseInt(bounds[1]);
            switch (kindAndRange[0]) {
                case "m":
                    matchStart = start;
                    matchBytes = new byte[end - start + 1];
                    for (int i = 0; i < matchBytes.length; i++) {
                        matchBytes[i] = (byte) Integer.parseInt(expected.substring(2 * i, 2 * i + 2), 16);
                    }
                    break;
                case "i":
                    identifierRanges.add(new int[]{start, end});
                    break;
                case "p":
                    powerStart = start;
                    break;
                default:
                    break;
            }
        }
        return this;
    }

    public String getLayout() {
        return layout;
    }

    /** Decodes one raw advertisement (AD structures), or returns null when no element matches. */
    public Beacon fromScanData(byte[] scanRecord, int rssi, String address, long timestamp) {
        int pos = 0;
        while (scanRecord != null && pos + 1 < scanRecord.length) {
            int length = scanRecord[pos] & 0xff;
            if (length == 0 || pos + 1 + length > scanRecord.length) break;
            if ((scanRecord[pos + 1] & 0xff) == 0xff) {
                byte[] element = Arrays.copyOfRange(scanRecord, pos + 2, pos + 1 + length);
                Beacon beacon = fromManufacturerData(element, rssi, address, timestamp);
                if (beacon != null) return beacon;
            }
            pos += length + 1;
        }
        return null;
    }

    /** Decodes one manufacturer-specific data element (company id first), or null. */
    public Beacon fromManufacturerData(byte[] element, int rssi, String address, long timestamp) {
        if (matchStart >= 0) {
            if (element.length < matchStart + matchBytes.length) return null;
            for (int i = 0; i < matchBytes.length; i++) {
                if (element[matchStart + i] != matchBytes[i]) return null;
            }
        }
        List<Identifier> identifiers = new ArrayList<>();
        for (int[] range : identifierRanges) {
            if (element.length <= range[1]) return null;
            identifiers.add(new Identifier(Arrays.copyOfRange(element, range[0], range[1] + 1)));
        }
        int txPower = powerStart >= 0 && element.length > powerStart ? element[powerStart] : 0;
        return new Beacon(identifiers, txPower, rssi, address, timestamp);
    }
}

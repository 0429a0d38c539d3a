/*
 * Computes statistics over a BLE reader's scan history, reads a short text entry from the reader's
 * optional scan response bytes, and returns the hex of the last authenticated OID. It also wraps
 * the mobile-keys Reader and OpeningTriggerAction types in their Origo counterparts. deltaStats
 * supplies both averageDelta and maxDelta, and deltaDeviation feeds averageDelta's result into
 * stdDev as the mean. The two static counters are the only shared state. Every method rewrites
 * them, and their parity at each check picks the branch a call takes, so a call's outcome depends
 * on the calls made before it.
 */
package com.selbevia.origo.statistics.internal.reader;

import com.assaabloy.mobilekeys.api.ble.OpeningTriggerAction;
import com.assaabloy.mobilekeys.api.ble.Reader;
import com.assaabloy.seos.access.domain.AuthenticationInfo;
import com.assaabloy.seos.access.domain.Oid;
import com.selbevia.origo.api.ble.OrigoOpeningTriggerAction;
import com.selbevia.origo.api.ble.OrigoReader;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.AbstractMap;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

public final class OpeningVerifier {
    // Counters steering the flattened control flow; some parities deliberately end in a fault.
    private static int primaryCounter;
    /**
     * Both counters stay in the range 0 to 127 because every update is taken modulo 128. The
     * fields are neither volatile nor synchronized, so calls from several threads interleave their
     * updates.
     */
    private static int secondaryCounter = 1;

    // Returns the average and the largest absolute difference between consecutive values.
    private static Map.Entry<Long, Long> deltaStats(Collection<Long> collection) {
        secondaryCounter = (primaryCounter + 0x4b) % 128;
        // With fewer than two values there is no difference to measure, so both the average and
        // the maximum come back as 0.
        if (collection.size() < 2) {
            AbstractMap.SimpleImmutableEntry<Long, Long> entry = new AbstractMap.SimpleImmutableEntry<>(0L, 0L);
            int step = primaryCounter + 0x5b;
            secondaryCounter = step % 128;
            if (step % 2 != 0) {
                return entry;
            }
            throw null;
        }
        Iterator<Long> iterator = collection.iterator();
        primaryCounter = (secondaryCounter + 89) % 128;
        long sum = 0L;
        long max = 0L;
        long previous = 0L;
        while (iterator.hasNext()) {
            primaryCounter = (secondaryCounter + 105) % 128;
            Long value = iterator.next();
            // The first value only seeds the previous one
            if (previous == 0L) {
                secondaryCounter = (primaryCounter + 0x19) % 128;
                previous = value;
                primaryCounter = (secondaryCounter + 0x77) % 128;
                continue;
            }
            // For the history 10, 13, 11, the first value seeds previous. The next two give deltas
            // of 3 and -2, so max ends at 3 and sum at 1.
            long delta = value - previous;
            long abs = Math.abs(delta);
            // The maximum uses absolute values, but the sum keeps signs, so rises and falls cancel
            // in the average.
            if (abs > max) {
                int step = secondaryCounter + 0x63;
                primaryCounter = step % 128;
                if (step % 2 != 0) {
                    int trap = 32 / 0;
                }
                primaryCounter = (secondaryCounter + 0x6b) % 128;
                max = abs;
            }
            sum += delta;
            previous = value;
            secondaryCounter = (primaryCounter + 0x65) % 128;
        }
        // The divisor is the number of consecutive pairs. In the 10, 13, 11 example this gives 1 /
        // 2, which is 0 under integer division that truncates toward zero.
        long average = sum / (collection.size() - 1);
        AbstractMap.SimpleImmutableEntry<Long, Long> entry = new AbstractMap.SimpleImmutableEntry<>(average, max);
        int step = secondaryCounter + 0x61;
        primaryCounter = step % 128;
        if (step % 2 != 0) {
            int trap = 8 / 0;
        }
        return entry;
    }

    public static long deltaDeviation(Reader reader) {
        int step = secondaryCounter + 0x69;
        primaryCounter = step % 128;
        // The reader's history is fetched twice, once inside averageDelta and once here, so both
        // calls assume it does not change between them.
        long deviation = stdDev(reader.scanHistory(), averageDelta(reader));
        if (step % 2 != 0) {
            int trap = 61 / 0;
        }
        secondaryCounter = (primaryCounter + 47) % 128;
        return deviation;
    }

    public static String nfcText(Reader reader) {
        primaryCounter = (secondaryCounter + 0x53) % 128;
        String text = scanResponseText(reader);
        int step = secondaryCounter + 0x1d;
        primaryCounter = step % 128;
        if (step % 2 == 0) {
            return text;
        }
        throw null;
    }

    // Returns the payload of the first type-2 entry in the optional scan response data, or "" if there is none.
    private static String scanResponseText(Reader reader) {
        primaryCounter = (secondaryCounter + 0x37) % 128;
        // A reader with no scan response data yields the empty string on the returning branch.
        byte[] optionalScanResponseData = reader.getOptionalScanResponseData();
        if (optionalScanResponseData == null) {
            int step = secondaryCounter + 0x49;
            primaryCounter = step % 128;
            if (step % 2 != 0) {
                throw null;
            }
            step = secondaryCounter + 0x39;
            primaryCounter = step % 128;
            if (step % 2 == 0) {
                return "";
            }
            throw null;
        }
        // Each entry is a one-byte header followed by as many payload bytes as the header's low
        // nibble says.
        ByteBuffer buffer = ByteBuffer.wrap(optionalScanResponseData);
        // Entries of other types are skipped by their length before the next header is read.
        secondaryCounter = (primaryCounter + 0x15) % 128;
        while (buffer.hasRemaining()) {
            primaryCounter = (secondaryCounter + 1) % 128;
            byte header = buffer.get();
            // High nibble is the entry type, low nibble its length
            if ((byte) ((header & ~0xf) >>> 4) == 2) {
                ByteBuffer payload = buffer.slice();
                // The declared length is capped at the bytes actually left, so a truncated final
                // entry returns only what remains.
                int length = Math.min(payload.limit(), (byte) (header & 0xf));
                ((Buffer) payload).limit(length);
                ((Buffer) buffer).position(buffer.position() + length);
                byte[] bytes = new byte[payload.remaining()];
                payload.get(bytes);
                // The bytes are decoded with the platform default charset.
                String text = new String(bytes);
                int step = secondaryCounter + 0x4b;
                primaryCounter = step % 128;
                if (step % 2 != 0) {
                    int trap = 36 / 0;
                }
                return text;
            }
            ((Buffer) buffer).position(buffer.position() + Math.min(buffer.remaining(), header & 0xf));
            primaryCounter = (secondaryCounter + 0xf) % 128;
        }
        int step = primaryCounter + 7;
        secondaryCounter = step % 128;
        if (step % 2 == 0) {
            int trap = 48 / 0;
        }
        return "";
    }

    public static long averageDelta(Reader reader) {
        int step = primaryCounter + 0x37;
        secondaryCounter = step % 128;
        // The entry key holds the truncated average delta from deltaStats.
        Long average = deltaStats(reader.scanHistory()).getKey();
        if (step % 2 != 0) {
            long value = average;
            secondaryCounter = (primaryCounter + 0x1b) % 128;
            return value;
        }
        average.longValue();
        throw null;
    }

    public static long maxDelta(Reader reader) {
        int step = primaryCounter + 0x3f;
        secondaryCounter = step % 128;
        // The entry value holds the largest absolute step between consecutive history values.
        Long max = deltaStats(reader.scanHistory()).getValue();
        if (step % 2 != 0) {
            long value = max;
            step = secondaryCounter + 97;
            primaryCounter = step % 128;
            if (step % 2 == 0) {
                return value;
            }
            throw null;
        }
        max.longValue();
        throw null;
    }

    public static String authenticatedOidText(AuthenticationInfo authenticationInfo) {
        primaryCounter = (secondaryCounter + 0x1d) % 128;
        String hex = lastOidHex(authenticationInfo);
        primaryCounter = (secondaryCounter + 0x69) % 128;
        return hex;
    }

    private static String lastOidHex(AuthenticationInfo authenticationInfo) {
        int step = secondaryCounter + 43;
        primaryCounter = step % 128;
        if (step % 2 == 0) {
            Oid lastAuthenticatedOid = authenticationInfo.lastAuthenticatedOid();
            // With no authenticated OID the result is the empty string rather than null.
            if (lastAuthenticatedOid == null) {
                primaryCounter = (secondaryCounter + 0x79) % 128;
                return "";
            }
            step = primaryCounter + 7;
            secondaryCounter = step % 128;
            String hex = lastAuthenticatedOid.dataAsHex();
            if (step % 2 == 0) {
                int trap = 1 / 0;
            }
            return hex;
        }
        authenticationInfo.lastAuthenticatedOid();
        throw null;
    }

    // Standard deviation of the differences between consecutive values around the given mean.
    private static long stdDev(Collection<Long> collection, long mean) {
        int step = secondaryCounter + 0x65;
        primaryCounter = step % 128;
        // The minimum history size depends on the counter parity: two values on one branch, four
        // on the other. Histories below it give a deviation of 0 on the returning branch.
        if (step % 2 == 0 ? collection.size() < 2 : collection.size() < 4) {
            step = primaryCounter + 0x4b;
            secondaryCounter = step % 128;
            if (step % 2 != 0) {
                return 0L;
            }
            throw null;
        }
        Iterator<Long> iterator = collection.iterator();
        primaryCounter = (secondaryCounter + 0x3b) % 128;
        long sumOfSquares = 0L;
        long previous = 0L;
        while (iterator.hasNext()) {
            secondaryCounter = (primaryCounter + 0x63) % 128;
            Long value = iterator.next();
            // The first value only seeds the previous one
            if (previous == 0L) {
                previous = value;
                secondaryCounter = (primaryCounter + 0xb) % 128;
                continue;
            }
            // Each delta's distance from the mean is squared through double arithmetic and
            // truncated to long before it is added.
            sumOfSquares += (long) Math.pow(value - previous - mean, 2.0);
            previous = value;
            primaryCounter = (secondaryCounter + 0x7d) % 128;
        }
        // For the history 10, 13, 11 with mean 0, the squares are 9 and 4. Dividing 13 by 2 gives
        // 6.5, whose square root is about 2.55, truncated to 2.
        long deviation = (long) Math.sqrt((double) sumOfSquares / (collection.size() - 1));
        step = secondaryCounter + 5;
        primaryCounter = step % 128;
        if (step % 2 == 0) {
            return deviation;
        }
        throw null;
    }

    public static OrigoReader wrapReader(Reader reader) {
        int counter = primaryCounter;
        secondaryCounter = (counter + 0x65) % 128;
        // A null reader yields null instead of a wrapper on the returning branch.
        if (reader == null) {
            int step = counter + 0x21;
            secondaryCounter = step % 128;
            if (step % 2 == 0) {
                int trap = 24 / 0;
            }
            return null;
        }
        OrigoReader origoReader = new OrigoReader(reader);
        int step = secondaryCounter + 0x3f;
        primaryCounter = step % 128;
        if (step % 2 == 0) {
            return origoReader;
        }
        throw null;
    }

    public static OrigoOpeningTriggerAction wrapAction(OpeningTriggerAction openingTriggerAction) {
        int step = primaryCounter + 0xd;
        secondaryCounter = step % 128;
        // Mirrors wrapReader: a non-null action is wrapped, and a null action leads to a null
        // result on the returning branch.
        if (openingTriggerAction != null) {
            OrigoOpeningTriggerAction origoOpeningTriggerAction = new OrigoOpeningTriggerAction(openingTriggerAction);
            step = primaryCounter + 0x59;
            secondaryCounter = step % 128;
            if (step % 2 != 0) {
                return origoOpeningTriggerAction;
            }
            throw null;
        }
        step = secondaryCounter + 0x4f;
        primaryCounter = step % 128;
        if (step % 2 == 0) {
            return null;
        }
        throw null;
    }
}

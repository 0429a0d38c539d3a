// Stand-in for a door reader (a device, not rebuilt): the plain peer that the HID-Origo-style stand-in opens.
package com.selbevia.origo.reader;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A door reader of a site's access system: it advertises its lock service code over BLE and, when
 * a phone opens it, grants the mobile key whose credential serial number the site enrolled at this
 * door. Each opening is kept, as the access system's event log keeps it.
 */
public class DoorReader {
    /** The BLE manufacturer id the readers advertise under (0xFFFF, the id kept for tests). */
    public static final int MANUFACTURER_ID = 0xFFFF;

    private static final Map<String, DoorReader> NEARBY = new ConcurrentHashMap<>();

    private final String mAddress;
    private final String mName;
    private final int mLockServiceCode;
    private final Set<String> mEnrolled = Collections.synchronizedSet(new HashSet<String>());
    private final List<Opening> mOpenings = Collections.synchronizedList(new ArrayList<Opening>());

    public DoorReader(String address, String name, int lockServiceCode) {
        mAddress = address;
        mName = name;
        mLockServiceCode = lockServiceCode;
    }

    public String getAddress() {
        return mAddress;
    }

    /** The site lets the credential with this serial number through this door. */
    public void enroll(String credentialSerialNumber) {
        mEnrolled.add(credentialSerialNumber);
    }

    /** Powers the reader up within the phone's radio range; powerOff takes it away. */
    public DoorReader powerOn() {
        NEARBY.put(mAddress, this);
        return this;
    }

    public void powerOff() {
        NEARBY.remove(mAddress, this);
    }

    /** The powered reader at this Bluetooth address, or null. */
    public static DoorReader nearby(String address) {
        return address == null ? null : NEARBY.get(address);
    }

    /** Its BLE advertising data: manufacturer data (the lock service code) and its name. */
    public byte[] advertisement() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(4);
        out.write(0xFF);
        out.write(MANUFACTURER_ID & 0xFF);
        out.write((MANUFACTURER_ID >> 8) & 0xFF);
        out.write(mLockServiceCode);
        byte[] name = mName.getBytes(StandardCharsets.UTF_8);
        out.write(name.length + 1);
        out.write(0x09);
        out.write(name, 0, name.length);
        return out.toByteArray();
    }

    /** A phone presents a key by its credential serial number; true when the door opens. */
    public boolean open(String credentialSerialNumber, String trigger) {
        boolean granted = credentialSerialNumber != null && mEnrolled.contains(credentialSerialNumber);
        mOpenings.add(new Opening(credentialSerialNumber, trigger, granted));
        return granted;
    }

    public List<Opening> openings() {
        synchronized (mOpenings) {
            return new ArrayList<>(mOpenings);
        }
    }

    /** One presentation of a key at the reader. */
    public static final class Opening {
        public final String credentialSerialNumber;
        public final String trigger;
        public final boolean granted;

        Opening(String credentialSerialNumber, String trigger, boolean granted) {
            this.credentialSerialNumber = credentialSerialNumber;
            this.trigger = trigger;
            this.granted = granted;
        }
    }
}

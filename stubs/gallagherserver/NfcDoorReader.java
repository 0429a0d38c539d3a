// Stand-in for a Gallagher-style door reader with an NFC field (a device, not rebuilt): the plain peer a phone is held to.
package gallagherserver;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Arrays;

/**
 * A door reader of a facility. When a phone is held to it, it selects the phone's access service,
 * writes its configuration (facility id, door name, whether the door asks for a second factor),
 * reads the phone's first answer and writes its FIDO challenge. The access decision belongs to the
 * site's controller, which is not played here. Messages are TLVs (2-byte tag and length, little
 * endian) in frames (0x83, 2-byte big-endian length), written in WRITE commands and read with READ.
 */
public class NfcDoorReader {
    /** What the reader's field reaches: the phone's card-emulation service. */
    public interface Phone {
        byte[] processCommandApdu(byte[] commandApdu);
    }

    private static final byte[] SELECT = {0x00, (byte) 0xA4, 0x04, 0x00, 0x08,
            (byte) 0xF0, 0x4D, 0x4F, 0x42, 0x49, 0x4C, 0x45, 0x01};
    private static final byte[] READ = {0x00, (byte) 0xB0, 0x00, 0x00};
    private static final int WRITE = 0x00D00000;
    private static final int CONFIG_PACKET = 0x9015;
    private static final int FACILITY_ID = 0x8016;
    private static final int DOOR_NAME = 0x8017;
    private static final int SECOND_FACTOR = 0x8019;
    private static final int FIDO_AUTH_REQUEST = 0x9003;
    private static final int VERSION = 0xA011;
    private static final int CHALLENGE = 0xA012;

    private final int mFacilityId;
    private final String mDoorName;
    private final boolean mSecondFactor;

    public NfcDoorReader(int facilityId, String doorName, boolean secondFactor) {
        mFacilityId = facilityId;
        mDoorName = doorName;
        mSecondFactor = secondFactor;
    }

    /** The phone is held to the reader; false when the phone does not take up the session. */
    public boolean tap(Phone phone) {
        if (!isSuccess(phone.processCommandApdu(SELECT))) {
            return false;
        }
        byte[] facility = {(byte) mFacilityId, (byte) (mFacilityId >> 8), (byte) (mFacilityId >> 16)};
        byte[] config = tlv(CONFIG_PACKET, tlv(FACILITY_ID, facility),
                tlv(DOOR_NAME, Arrays.copyOf(mDoorName.getBytes(StandardCharsets.UTF_8), 26)),
                tlv(SECOND_FACTOR, new byte[]{(byte) (mSecondFactor ? 1 : 0)}));
        if (!isSuccess(write(phone, config)) || !isSuccess(phone.processCommandApdu(READ))) {
            return false;
        }
        byte[] challenge = new byte[32];
        new SecureRandom().nextBytes(challenge);
        return isSuccess(write(phone, tlv(FIDO_AUTH_REQUEST, tlv(VERSION, new byte[]{1, 0, 0, 0}), tlv(CHALLENGE, challenge))));
    }

    private static byte[] write(Phone phone, byte[] message) {
        byte[] frame = ByteBuffer.allocate(3 + message.length).put((byte) 0x83).putShort((short) message.length).put(message).array();
        byte[] command = ByteBuffer.allocate(5 + frame.length).putInt(WRITE).put((byte) frame.length).put(frame).array();
        return phone.processCommandApdu(command);
    }

    private static boolean isSuccess(byte[] answer) {
        return answer != null && answer.length >= 2
                && answer[answer.length - 2] == (byte) 0x90 && answer[answer.length - 1] == 0x00;
    }

    private static byte[] tlv(int tag, byte[]... values) {
        ByteArrayOutputStream value = new ByteArrayOutputStream();
        for (byte[] part : values) {
            value.write(part, 0, part.length);
        }
        byte[] out = ByteBuffer.allocate(4 + value.size()).put((byte) tag).put((byte) (tag >> 8))
                .put((byte) value.size()).put((byte) (value.size() >> 8)).put(value.toByteArray()).array();
        return out;
    }
}

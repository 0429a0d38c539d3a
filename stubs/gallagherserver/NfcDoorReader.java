// Stand-in for a Gallagher-style door reader with an NFC field (a device, not rebuilt): the plain peer a phone is held to.
package gallagherserver;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

/**
 * A door reader of a facility. When a phone is held to it, it selects the phone's access service,
 * writes its configuration (facility id, door name, whether the door asks for a second factor),
 * reads the phone's credential id and FIDO facet id, and writes its FIDO challenge with the door's
 * policy (user verification none, or a passcode at a second-factor door). While the phone stays
 * held to it, the reader polls for the phone's signed FIDO answer; the site's controller (the
 * credential cloud's state, which holds the keys each credential registered) checks it, and the
 * reader writes the access decision. Messages are TLVs (2-byte tag and length, little endian) in
 * frames (0x83, 2-byte big-endian length; longer answers go on in frames that start with a
 * sequence byte), written in WRITE commands and read with READ.
 */
public class NfcDoorReader {
    /** What the reader's field reaches: the phone's card-emulation service. */
    public interface Phone {
        byte[] processCommandApdu(byte[] commandApdu);
    }

    /** Access decisions the reader writes (the first byte of the decision). */
    public static final int GRANTED = 0;
    public static final int DENIED_INVALID_CREDENTIAL = 3;
    public static final int DENIED_NO_ACCESS_RIGHTS = 4;
    /** What poll answers when the phone dropped the session instead of answering. */
    public static final int DROPPED = -1;

    private static final byte[] SELECT = {0x00, (byte) 0xA4, 0x04, 0x00, 0x08,
            (byte) 0xF0, 0x4D, 0x4F, 0x42, 0x49, 0x4C, 0x45, 0x01};
    private static final byte[] READ = {0x00, (byte) 0xB0, 0x00, 0x00};
    private static final int WRITE = 0x00D00000;
    private static final byte FRAME = (byte) 0x83;
    private static final byte DROP = (byte) 0x80;
    private static final int CONFIG_PACKET = 0x9015;
    private static final int FACILITY_ID = 0x8016;
    private static final int DOOR_NAME = 0x8017;
    private static final int SECOND_FACTOR = 0x8019;
    private static final int USER_ID = 0x8001;
    private static final int FACET_ID = 0x9006;
    private static final int FIDO_AUTH_REQUEST = 0x9003;
    private static final int FIDO_AUTH_RESPONSE = 0x9004;
    private static final int VERSION = 0xA011;
    private static final int CHALLENGE = 0xA012;
    private static final int SIMPLE_POLICY = 0xA013;
    private static final int CHALLENGE_FINAL = 0xA014;
    private static final int AUTH_ASSERTION = 0x3E02;
    private static final int ACCESS_DECISION = 0x8002;

    private final GallagherCloudServer mSite;
    private final int mFacilityId;
    private final String mDoorName;
    private final boolean mSecondFactor;

    private byte[] mChallenge;
    private byte[] mUserId;
    private String mFacetId;
    private final ByteArrayOutputStream mAnswer = new ByteArrayOutputStream();
    private int mExpected = -1;

    /** A reader whose site controller knows no credentials. */
    public NfcDoorReader(int facilityId, String doorName, boolean secondFactor) {
        this(null, facilityId, doorName, secondFactor);
    }

    /** A reader of the site whose credentials the stand-in cloud keeps. */
    public NfcDoorReader(GallagherCloudServer site, int facilityId, String doorName, boolean secondFactor) {
        mSite = site;
        mFacilityId = facilityId;
        mDoorName = doorName;
        mSecondFactor = secondFactor;
    }

    /** The phone is held to the reader; false when the phone does not take up the session. */
    public boolean tap(Phone phone) {
        mUserId = null;
        mFacetId = null;
        mAnswer.reset();
        mExpected = -1;
        if (!isSuccess(phone.processCommandApdu(SELECT))) {
            return false;
        }
        byte[] facility = {(byte) mFacilityId, (byte) (mFacilityId >> 8), (byte) (mFacilityId >> 16)};
        byte[] config = tlv(CONFIG_PACKET, tlv(FACILITY_ID, facility),
                tlv(DOOR_NAME, Arrays.copyOf(mDoorName.getBytes(StandardCharsets.UTF_8), 26)),
                tlv(SECOND_FACTOR, new byte[]{(byte) (mSecondFactor ? 1 : 0)}));
        if (!isSuccess(write(phone, config))) {
            return false;
        }
        // The phone names its credential, then its facet id, one frame each.
        for (int i = 0; i < 4 && mFacetId == null; i++) {
            byte[] answer = phone.processCommandApdu(READ);
            if (!isSuccess(answer)) {
                return false;
            }
            if (answer.length > 5 && answer[0] == FRAME) {
                byte[] message = Arrays.copyOfRange(answer, 3, answer.length - 2);
                int tag = (message[0] & 0xff) | (message[1] & 0xff) << 8;
                byte[] value = Arrays.copyOfRange(message, 4, message.length);
                if (tag == USER_ID) {
                    mUserId = value;
                } else if (tag == FACET_ID) {
                    mFacetId = new String(value, StandardCharsets.UTF_8);
                }
            }
        }
        mChallenge = new byte[32];
        new SecureRandom().nextBytes(mChallenge);
        int userVerification = mSecondFactor ? GallagherState.USER_VERIFY_PASSCODE : GallagherState.USER_VERIFY_NONE;
        byte[] policy = ByteBuffer.allocate(6).put((byte) userVerification).put((byte) (userVerification >> 8)).array();
        return isSuccess(write(phone, tlv(FIDO_AUTH_REQUEST, tlv(VERSION, new byte[]{1, 0, 0, 0}), tlv(CHALLENGE, mChallenge),
                tlv(SIMPLE_POLICY, policy))));
    }

    /**
     * The reader polls the phone still held to it (one READ). Once the phone's FIDO answer is
     * whole, the site decides and the reader writes the decision, which it returns; null while the
     * answer is still to come, DROPPED when the phone ended the session.
     */
    public Integer poll(Phone phone) {
        byte[] answer = phone.processCommandApdu(READ);
        if (!isSuccess(answer) || answer.length == 2) {
            return null;
        }
        byte[] fragment = Arrays.copyOf(answer, answer.length - 2);
        if (fragment[0] == DROP) {
            return DROPPED;
        }
        if (fragment[0] == FRAME) {
            mAnswer.reset();
            mExpected = (fragment[1] & 0xff) << 8 | (fragment[2] & 0xff);
            mAnswer.write(fragment, 3, fragment.length - 3);
        } else if (mExpected >= 0) {
            mAnswer.write(fragment, 1, fragment.length - 1);
        }
        if (mExpected < 0 || mAnswer.size() < mExpected) {
            return null;
        }
        mExpected = -1;
        byte[] message = mAnswer.toByteArray();
        if (((message[0] & 0xff) | (message[1] & 0xff) << 8) != FIDO_AUTH_RESPONSE) {
            return null;
        }
        int decision = decide(message);
        write(phone, tlv(ACCESS_DECISION, new byte[]{(byte) decision}));
        return decision;
    }

    /** The site controller's decision on the phone's FIDO answer. */
    private int decide(byte[] message) {
        if (mSite == null || mUserId == null) {
            return DENIED_INVALID_CREDENTIAL;
        }
        GallagherState state = mSite.state();
        GallagherState.Credential credential = state.credential(Base64.getEncoder().encodeToString(mUserId));
        if (credential == null || !credential.active()) {
            return DENIED_INVALID_CREDENTIAL;
        }
        if (credential.facilityId() != mFacilityId && !credential.sharedSites().containsKey(mFacilityId)) {
            return DENIED_NO_ACCESS_RIGHTS;
        }
        try {
            GallagherState.Tlv response = GallagherState.Tlv.parse(message);
            // The phone leaves out the final challenge parameters when they are the ones both
            // sides build from the app id, the challenge and its facet id.
            GallagherState.Tlv finalChallenge = response.find(CHALLENGE_FINAL);
            String fcParams = GallagherState.b64(finalChallenge != null ? finalChallenge.value()
                    : ("{\"appID\":\"" + GallagherState.appId(credential) + "\",\"challenge\":\"" + GallagherState.b64(mChallenge)
                    + "\",\"channelBinding\":{},\"facetID\":\"" + mFacetId + "\"}").getBytes(StandardCharsets.UTF_8));
            return state.signedBy(credential, fcParams, response.child(AUTH_ASSERTION).encoded())
                    ? GRANTED : DENIED_INVALID_CREDENTIAL;
        } catch (GeneralSecurityException e) {
            return DENIED_INVALID_CREDENTIAL;
        }
    }

    private static byte[] write(Phone phone, byte[] message) {
        byte[] frame = ByteBuffer.allocate(3 + message.length).put(FRAME).putShort((short) message.length).put(message).array();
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

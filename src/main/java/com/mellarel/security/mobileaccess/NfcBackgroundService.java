/*
 * Answers ISO 7816 APDU commands from an NFC reader through Android host card emulation, routing
 * them to one DefaultNfcConnection per session. A SELECT either resumes a connection that
 * ApplicationState held since a suspension, or drops the current one and, if auto connect is
 * allowed, opens a fresh one. WRITE passes a length-checked fragment into the connection, and READ
 * and WRITE both return the connection's pending response with 90 00 appended. On deactivation a
 * suspendable connection is handed to ApplicationState and any other is disconnected. Malformed or
 * unexpected commands get an empty reply.
 */
package com.mellarel.security.mobileaccess;

import android.content.Context;
import android.nfc.cardemulation.HostApduService;
import android.os.Bundle;

import java.nio.ByteBuffer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Host card emulation service that handles NFC APDU commands. A connection that is suspended on deactivation is
 * cached in the {@link ApplicationState} so that the session can be resumed on the next select.
 */
public class NfcBackgroundService extends HostApduService {
    private static final Logger LOG = LoggerFactory.getLogger(NfcBackgroundService.class);

    /**
     * The command constants are the four header bytes (CLA, INS, P1, P2) read as one big-endian
     * int; for example, bytes 00 A4 04 00 give APDU_CMD_SELECT_FILE.
     */
    public static final int APDU_CMD_SELECT_FILE = 0x00a40400;
    public static final int APDU_CMD_READ = 0x00b00000;
    public static final int APDU_CMD_WRITE = 0x00d00000;
    /**
     * A no-error response code that must be appended to the end of some NFC responses.
     */
    public static final byte[] APDU_RESPONSE_SUCCESS = {(byte) 0x90, (byte) 0x00};

    /**
     * Used to resume a connection when the NFC service has been suspended
     */
    public static final byte[] RESUME_CONNECTION = {(byte) 0x84};
    /**
     * Used to drop a connection when the NFC service has been suspended
     */
    public static final byte[] DROP_CONNECTION = {(byte) 0x80};

    private final MobileCredentialService mMobileCredentialService;
    private final NotificationScheduler mNotificationScheduler;
    private final Context mContext;
    private final ApplicationState mApplicationState;
    private final FidoService mFidoService;
    private final BackgroundBroadcastService mBroadcastService;
    private final Environment mEnvironment;

    /**
     * Null until a SELECT opens or resumes a session, and reset to null whenever the session is
     * disconnected.
     */
    private DefaultNfcConnection mCurrentConnection;

    /**
     * Android creates the service through this no-argument constructor, so collaborators come from
     * the MobileAccessProvider instance, which must be a DefaultMobileAccess or the cast throws.
     */
    public NfcBackgroundService() {
        LOG.debug("NFC service new instance");
        DefaultMobileAccess mobileAccess = (DefaultMobileAccess) MobileAccessProvider.getInstance();
        this.mMobileCredentialService = mobileAccess.getMobileCredentialService();
        this.mNotificationScheduler = mobileAccess.getNotificationScheduler();
        this.mContext = mobileAccess.getContext();
        this.mApplicationState = mobileAccess.getApplicationState();
        this.mFidoService = mobileAccess.getFidoService();
        this.mBroadcastService = mobileAccess.getBroadcastService();
        this.mEnvironment = mobileAccess.getEnvironment();
    }

    /**
     * Takes collaborators directly instead of from MobileAccessProvider; the context stays null
     * and is passed as null to each connection this instance creates.
     */
    NfcBackgroundService(ApplicationState applicationState,
                         FidoService fidoService,
                         BackgroundBroadcastService broadcastService,
                         Environment environment,
                         NotificationScheduler notificationScheduler,
                         MobileCredentialService mobileCredentialService) {
        this.mContext = null;
        this.mApplicationState = applicationState;
        this.mNotificationScheduler = notificationScheduler;
        this.mFidoService = fidoService;
        this.mBroadcastService = broadcastService;
        this.mEnvironment = environment;
        this.mMobileCredentialService = mobileCredentialService;
    }

    @Override
    public byte[] processCommandApdu(byte[] commandApdu, Bundle extras) {
        // mCurrentConnection is private and changed only here and in onDeactivated, and both check
        // that they run on the main thread.
        Util.verifyMainThread();

        // Four bytes are needed for getInt to read the header; a shorter command gets an empty
        // reply instead of a BufferUnderflowException.
        if (commandApdu.length < 4) {
            LOG.warn("NFC Rejecting invalid command of {}, too short", commandApdu);
            return new byte[0];
        }

        ByteBuffer apdu = ByteBuffer.wrap(commandApdu);
        int commandSet = apdu.getInt();

        if (commandSet == APDU_CMD_SELECT_FILE) {
            // Fetching also clears the cached connection, so a suspended session can be resumed by
            // one SELECT only.
            DefaultNfcConnection suspendedConnection = (DefaultNfcConnection) mApplicationState.getAndClearSuspendedNfcConnection();

            // Resume a connection that was suspended when the previous session was deactivated.
            if (suspendedConnection != null) {
                mCurrentConnection = suspendedConnection;
                byte[] response = APDU_RESPONSE_SUCCESS;
                LOG.info("NFC APDU_CMD_SELECT_FILE; resuming session. " +
                                "Responding with {} and queueing resume packet. {} queued fragments waiting",
                        Util.byteArrayToHexString(response),
                        suspendedConnection.getFragmentQueueSize());
                suspendedConnection.resume();
                return response;
            }

            LOG.info("NFC APDU_CMD_SELECT_FILE; New session.");
            // A new session replaces any existing connection, which is disconnected first so that
            // it does not outlive its session.
            if (mCurrentConnection != null) {
                mCurrentConnection.disconnect();
                mCurrentConnection = null;
            }

            // When auto connect is refused, no connection remains, so later READ and WRITE
            // commands also get empty replies until a SELECT succeeds.
            if (!mApplicationState.isNfcAutoConnectAllowed()) {
                LOG.debug("NFC ZEROBYTEREPLY: Auto connect is not allowed due to backoff or similar");
                return new byte[0];
            }

            mCurrentConnection = new DefaultNfcConnection(mContext,
                    mApplicationState,
                    mBroadcastService,
                    mFidoService,
                    mEnvironment,
                    mMobileCredentialService,
                    mNotificationScheduler);

            byte[] response = APDU_RESPONSE_SUCCESS;
            LOG.info("NFC Initiated new session, returning {}", Util.byteArrayToHexString(response));
            return response;
        }

        // READ and WRITE need an open session; without one they fall through to the
        // unexpected-command reply.
        if (commandSet == APDU_CMD_READ && mCurrentConnection != null) {
            return appendApduSuccess(mCurrentConnection.getResponse());
        }

        if (commandSet == APDU_CMD_WRITE && mCurrentConnection != null) {
            LOG.info("NFC sent us APDU_CMD_WRITE with {}", Util.byteArrayToHexString(commandApdu));

            // The first byte is the length of the remaining data, the subsequent bytes are the message fragment.
            byte nfcDataLength = apdu.get();
            // Example: 00 D0 00 00 03 AA BB CC has length byte 3 with three bytes left, so AA BB
            // CC becomes the fragment; an extra or missing byte gives an empty reply.
            if (nfcDataLength != apdu.remaining()) {
                LOG.debug("NFC ZEROBYTEREPLY: NFC packet length {} doesn't match buffer remaining byte count {}", nfcDataLength, apdu.remaining());
                return new byte[0];
            }
            byte[] fragmentBuffer = new byte[apdu.remaining()];
            apdu.get(fragmentBuffer);

            // The fragment is queued first, and then whatever response the connection has ready is
            // returned.
            mCurrentConnection.enqueueFragment(fragmentBuffer);

            byte[] response = appendApduSuccess(mCurrentConnection.getResponse());
            LOG.info("NFC responding to APDU_CMD_WRITE with {}", Util.byteArrayToHexString(response));
            return response;
        }

        LOG.warn("NFC ZEROBYTEREPLY: unexpected command of {}", commandSet);
        return new byte[0];
    }

    @Override
    public void onDeactivated(int reason) {
        Util.verifyMainThread();
        if (mCurrentConnection != null) {
            // A suspended connection stays referenced both here and in ApplicationState, so the
            // next SELECT can pick it up; any other connection is disconnected and dropped.
            if (mCurrentConnection.isSuspendable()) {
                LOG.info("NFC onDeactivated {}, suspending session", reason);
                mCurrentConnection.suspend();
                mApplicationState.setSuspendedNfcConnection(mCurrentConnection);
            } else {
                LOG.info("NFC onDeactivated {}, closing session", reason);
                mCurrentConnection.disconnect();
                mCurrentConnection = null;
            }
        }
        LOG.info("NFC onDeactivated {}, no session", reason);
    }

    /**
     * Appends the standard APDU success to a response message
     *
     * @param adpu that needs the success appended
     * @return adpu + success
     */
    static byte[] appendApduSuccess(final byte[] adpu) {
        // Example: a 3-byte response becomes 5 bytes ending in 90 00, and an empty response yields
        // just 90 00.
        ByteBuffer response = ByteBuffer.allocate(adpu.length + 2);
        response.put(adpu);
        response.put(APDU_RESPONSE_SUCCESS);
        return response.array();
    }
}

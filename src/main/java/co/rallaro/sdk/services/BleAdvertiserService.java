/*
 * Runs a foreground Android service that keeps this phone discoverable over BLE: it advertises a
 * roaming id taken from the user's self presence and hosts a GATT server whose roaming, health
 * kiosk and challenge characteristics nearby detectors read and write. Control flows from BLE
 * state changes (observeRxBleClient) to enable and startAdvertising, which opens the server; the
 * server's onServiceAdded callback resolves the self presence, and presenceCallback hands the
 * decoded id to advertise. advertise starts either two advertising sets (legacy data plus a
 * freshly generated local id) or a single legacy advertisement. The platform start callbacks
 * report into onAdvertisingSuccess/onAdvertisingFailure, which update lastError, the counters and
 * the advertiseCallbackPending guard and broadcast status. Stopping goes through stopAdvertising,
 * which always ends in closeServer, and a main-thread handler rechecks every 10 s and requests a
 * restart once the advertised expiry has passed.
 */
package co.rallaro.sdk.services;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.NotificationManager;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattServer;
import android.bluetooth.BluetoothGattServerCallback;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.AdvertiseSettings;
import android.bluetooth.le.AdvertisingSet;
import android.bluetooth.le.AdvertisingSetCallback;
import android.bluetooth.le.AdvertisingSetParameters;
import android.bluetooth.le.BluetoothLeAdvertiser;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.ParcelUuid;
import android.os.RemoteException;

import co.rallaro.sdk.ProxySDK;
import co.rallaro.sdk.api.Presence;
import co.rallaro.sdk.api.PresenceManager;
import co.rallaro.sdk.api.http.ApiCallback;
import co.rallaro.sdk.di.SdkComponent;
import co.rallaro.sdk.util.BuildUtil;
import co.rallaro.sdk.util.CryptoUtil;
import co.rallaro.sdk.util.Hex;
import co.rallaro.sdk.util.JobUtil;
import co.rallaro.sdk.util.RuntimeUtil;
import co.rallaro.sdk.util.SharedPreferencesUtil;
import co.rallaro.sdk.util.SysLog;

import com.polidea.rxandroidble2.RxBleClient;
import com.polidea.rxandroidble2.exceptions.BleException;

import io.reactivex.disposables.Disposable;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import timber.log.Timber;

/**
 * Background service that advertises the current user over BLE and serves the roaming,
 * health kiosk and challenge characteristics from a GATT server.
 */
public class BleAdvertiserService extends BaseService {
    /**
     * Bit flags for the first byte of the manufacturer data. getRoamingFlags combines
     * SCAN_RSP_SUPPORTED (0x1) and NO_CHAP (0x4), so the flags byte this class writes is 0x05.
     */
    static final int ADVERTISE_FLAG_SCAN_RSP_SUPPORTED = 0x1;
    static final int ADVERTISE_FLAG_CHAP_SUPPORTED = 0x1 << 1;
    static final int ADVERTISE_FLAG_NO_CHAP = 0x1 << 2;
    static final int ADVERTISE_FLAG_NEW_CHAP = 0x1 << 3;

    /**
     * Status codes outside the standard GATT set, sent as the response to a challenge write:
     * NOT_READY when no challenge response could be computed yet, NOT_FOUND when the session's
     * presence is flagged notFound. Both are logged as warnings rather than errors by the write
     * handler.
     */
    static final int CHAP_NOT_READY = 150;
    static final int CHAP_NOT_FOUND = 151;

    /**
     * Period of advertiserCheckRunnable: 1000 * 10 = 10000 ms. The runnable reposts itself with
     * this delay, so the check repeats every 10 seconds for as long as handler is non-null.
     */
    private static final int ADVERTISER_CHECK_DELAY = 1000 * 10; // 10s

    /**
     * GATT server opened by initBluetoothServer; null means no server is running, which
     * isServerEnabled and isEnabled report. closeServer resets it to null in its finally block
     * whatever happened before.
     */
    private BluetoothGattServer server;
    /**
     * Callback for the path without advertising sets (startAdvertisingLegacyOnly).
     * initBluetoothCallbacks creates it once and keeps it, and stopAdvertising passes the same
     * instance so the platform can match the stop to the earlier start.
     */
    AdvertiseCallback legacyAdvertiseCallback;
    /**
     * True from the moment a counted start call is issued until its success or failure callback
     * arrives. advertise and toggle refuse to proceed while it is set, which keeps a second start
     * from overlapping a pending one; it is cleared by the counted success/failure handlers, the
     * legacy set's stop callback, and the stop and error paths.
     */
    private boolean advertiseCallbackPending = false;
    /**
     * Set by stopAdvertising only when advertising sets are used; the legacy set's
     * onAdvertisingSetStopped reads it to decide whether to call startAdvertising again, so
     * stopAdvertising(true) leads to an asynchronous restart once the platform confirms the stop.
     */
    private boolean restart = false;
    /**
     * Counters and timestamps that only feed logAdvertiserSummary: totalStartAttempts is bumped
     * when a counted start call is issued, successes and failures in the counted callbacks, and
     * failures also in advertise's exception path.
     */
    private int successStartAttempts;
    private int failedStartAttempts;
    private int totalStartAttempts;
    private Date lastStartedAt;
    private Date lastStartFailureAt;
    /**
     * Timestamp of the last phone MAC change seen in a CHAP request, shown as minutes ago in the
     * summary.
     */
    private Date lastRotationDetectedAt;

    /**
     * Main-looper handler created in onCreate that drives the periodic check. onDestroy removes
     * the pending callback and nulls the field, and because run only reposts when handler is
     * non-null, that ends the loop.
     */
    private Handler handler;

    /**
     * Incremented each time UPDATE_SERVICE_DATA sees a changed health QR payload;
     * getRoamingServiceData casts it to a byte, so scanners see its low 8 bits and the value wraps
     * after 255 (256 is sent as 0).
     */
    private int dataVersion = 0;
    /**
     * Payload remembered by UPDATE_SERVICE_DATA; null until the first such message, so that first
     * message only records the payload and never bumps dataVersion.
     */
    private String lastHealthQrPayload;

    // region Advertiser data
    private String lastMacAddress;
    /**
     * Hex text of the id last passed to advertise and the expiry that came with it. The legacy
     * callbacks log them, and restartIfExpiredToken compares lastExpiresAt with the clock on every
     * periodic tick.
     */
    private String lastRoamingId;
    private Date lastExpiresAt;
    // end region

    private Disposable rxBleClientSubscription;

    /**
     * Used to periodically check the status of the advertiser
     */
    private Runnable advertiserCheckRunnable = new Runnable() {

        // Each tick logs the advertiser and job summaries, verifies job scheduling, requests a
        // restart if the advertised expiry has passed, then reposts itself 10 s later.
        @Override
        public void run() {
            if (BleAdvertiserService.this != null) {
                logAdvertiserSummary();
                JobUtil.logJobsSummary(BleAdvertiserService.this);
                JobUtil.verifyJobsScheduling(BleAdvertiserService.this);
                // This requests a restart on every tick while lastExpiresAt stays in the past,
                // which lasts until advertise stores a newer expiry.
                restartIfExpiredToken();
                if (handler != null) {
                    handler.postDelayed(this, ADVERTISER_CHECK_DELAY);
                }
            }
        }
    };

    /**
     * Starts advertising with the roaming id of the self presence once it is resolved.
     */
    final ApiCallback<Presence> presenceCallback = new ApiCallback<Presence>() {
        // When the self presence cannot be refreshed, falls back to the cached self presence so
        // advertising still starts with its old, possibly expired id. With no cached presence, or
        // an id that is not valid hex, advertise receives null, which (if BLE is ready and no
        // start is pending) records FAILED_GENERIC_ERROR and closes the server.
        @Override
        public void onFailure(Throwable t) {
            Presence presence = ProxySDK.getComponent().presenceManager().getImmediateSelf();
            byte[] roamingId = null;
            Date expiresAt = null;
            if (presence != null) {
                expiresAt = presence.expiresAt;
                try {
                    // decodeHex turns the hex id into raw bytes, two characters per byte: a
                    // 16-character id yields the 8 bytes that buildResponseManufacturerData needs
                    // to embed it in the scan response.
                    roamingId = Hex.decodeHex(presence.id.toCharArray());
                    Timber.e(new Exception(t), "[%s] Will advertise with expired roaming id," +
                            " presence failed", getAdvertiserString());
                } catch (IllegalArgumentException e) {
                    Timber.e(new Exception(e), "[%s] Will advertise without roaming id," +
                            " failed to parse roaming id: %s", getAdvertiserString(),
                            presence.id);
                }
            } else {
                Timber.e(new NullPointerException("roamingId is null in PresenceCallback"),
                        "[%s] Will advertise without roaming id, presence null",
                        getAdvertiserString());
            }

            advertise(roamingId, expiresAt);
        }

        // Same shaping as onFailure but from the freshly resolved presence. A null presence or a
        // non-hex id still calls advertise with a null id rather than skipping it, so the problem
        // surfaces through lastError and the broadcast status.
        @Override
        public void onSuccess(Presence self) {
            byte[] roamingId = null;
            Date expiresAt = null;
            if (self != null) {
                expiresAt = self.expiresAt;
                try {
                    Timber.i("[%s] Presence detected with roamingId=%s, expiresAt=%s",
                            getAdvertiserString(), self.id, self.expiresAt);
                    roamingId = Hex.decodeHex(self.id.toCharArray());
                } catch (IllegalArgumentException e) {
                    Timber.e(new Exception(e), "[%s] Will advertise without roaming id," +
                            " failed to parse roaming id: %s", getAdvertiserString(), self.id);
                }
            } else {
                Timber.e(new NullPointerException("roamingId is null in PresenceCallback"),
                        "[%s] Will advertise without roaming id, presence null",
                        getAdvertiserString());
            }

            advertise(roamingId, expiresAt);
        }
    };

    /**
     * Handles read/write requests of clients connected to this service ({@see BluetoothGattServer}).
     * Answers reads of {@link AssignedNumbers.Characteristic#ROAMING} and
     * {@link AssignedNumbers.Characteristic#HEALTH_KIOSK}.
     * Writes to {@link AssignedNumbers.Characteristic#CHALLENGE} set up a
     * {@link Session} and are answered with the challenge response.
     */
    final BluetoothGattServerCallback serverCallback = new BluetoothGattServerCallback() {
        // Dispatches by characteristic: ROAMING is answered asynchronously once getSelf resolves,
        // HEALTH_KIOSK synchronously with a slice of the QR payload, and any other known
        // characteristic gets GATT_REQUEST_NOT_SUPPORTED. A UUID that fromUuid does not recognize
        // is only logged and gets no sendResponse call.
        @Override
        public void onCharacteristicReadRequest(final BluetoothDevice device,
                                                final int requestId,
                                                int offset,
                                                BluetoothGattCharacteristic characteristic) {
            final PresenceManager presenceManager = ProxySDK.getComponent().presenceManager();
            final String deviceName = device.getName();
            final AssignedNumbers.Characteristic characteristicEnum =
                    AssignedNumbers.Characteristic.fromUuid(characteristic.getUuid());
            if (characteristicEnum != null) {
                Timber.d("[%s | %s] [%s] onCharacteristicReadRequest -> Read %s req_id=%d",
                        device.getAddress(), deviceName, getAdvertiserString(),
                        characteristicEnum, requestId);

                if (characteristicEnum.equals(AssignedNumbers.Characteristic.ROAMING)) {
                    Timber.d("[%s | %s] [%s] Check self presence, refresh if expired and " +
                                    "network available",
                            device.getAddress(), deviceName, getAdvertiserString());
                    // The response is sent from inside this callback, so the GATT read stays open
                    // until the presence lookup completes; device, deviceName and requestId are
                    // captured as finals for that. A failed lookup answers GATT_FAILURE with no
                    // value.
                    presenceManager.getSelf(new ApiCallback<Presence>() {
                        @Override
                        public void onFailure(Throwable t) {
                            Timber.e(new Exception(t), "[%s - (none)] [%s] onCharacteristicReadRequest" +
                                            " <- Presence failed: %s", device.getAddress(), getAdvertiserString(),
                                    t.toString());
                            sendResponse(BluetoothGatt.GATT_FAILURE, null);
                        }

                        @Override
                        public void onSuccess(Presence presence) {
                            Timber.d("[%s | %s] [%s] Self presence resolved",
                                    device.getAddress(), deviceName, getAdvertiserString());
                            // Starts at 0, which is GATT_SUCCESS, and changes only when the id
                            // cannot be decoded.
                            int responseCode = 0;
                            byte[] roamingId = null;

                            if (characteristicEnum == AssignedNumbers.Characteristic.ROAMING) {
                                try {
                                    roamingId = Hex.decodeHex(presence.id.toCharArray());
                                } catch (IllegalArgumentException e) {
                                    Timber.e(new Exception(e), "[%s | %s] [%s] onCharacteristicReadRequest" +
                                                    " <- Decoding hex failed: %s", device.getAddress(),
                                            deviceName, getAdvertiserString(), e.toString());
                                    responseCode = BluetoothGatt.GATT_FAILURE;
                                }
                            } else {
                                responseCode = BluetoothGatt.GATT_REQUEST_NOT_SUPPORTED;
                            }

                            Timber.i("[%s | %s] [%s] onCharacteristicReadRequest <- Sending %s with" +
                                            " presence id=%s, expires in %d ms (%s)", device.getAddress(),
                                    presence.name(), getAdvertiserString(),
                                    characteristicEnum.toString(), presence.id,
                                    presence.expiresIn(), presence.expiresAt);
                            // After a decode failure the response carries GATT_FAILURE with a null
                            // value, which the helper below logs as an error.
                            sendResponse(responseCode, roamingId);
                        }

                        // Logs the outcome (the hex value, or an error entry when value is null)
                        // and then delegates to the service-level sendResponse with 0 as the
                        // offset argument.
                        private void sendResponse(final int resultCode, final byte[] value) {
                            if (value != null) {
                                Timber.d("[%s | %s] [%s] onCharacteristicReadRequest <- Res code=%d" +
                                                " value='%s' req_id=%d",
                                        device.getAddress(), deviceName, getAdvertiserString(),
                                        resultCode, new String(Hex.encodeHex(value)), requestId);
                            } else {
                                String error = String.format(Locale.US, "[%s | %s] [%s]" +
                                                " onCharacteristicReadRequest <- Res code=%d value=null" +
                                                " req_id=%d",
                                        device.getAddress(), deviceName, getAdvertiserString(),
                                        resultCode, requestId);
                                Timber.e(new Exception(error));
                            }
                            BleAdvertiserService.this.sendResponse(device, requestId, resultCode, 0, value);
                        }
                    });
                } else if (characteristicEnum.equals(AssignedNumbers.Characteristic.HEALTH_KIOSK)) {
                    Timber.d("[%s | %s] [%s] Health Kiosk characteristic read",
                            device.getAddress(), deviceName, getAdvertiserString());

                    // The payload is fetched again on every read request rather than cached in
                    // this service.
                    String payload = ProxySDK.getHealthQrPayload().get();
                    Timber.d("getHealthQrPayload characteristic read payload=" + payload);
                    byte[] payloadBytes = payload.getBytes(StandardCharsets.UTF_8);
                    // Offsets count UTF-8 bytes, not characters. Example: for a 30-byte payload,
                    // offset 22 returns bytes 22..29 (8 bytes), offset 30 returns an empty array
                    // with success, and offset 31 or any negative offset gets GATT_INVALID_OFFSET
                    // with no value.
                    if (offset < 0 || offset > payloadBytes.length) {
                        Timber.w("[%s | %s] [%s] onCharacteristicReadRequest <- invalid offset=%d" +
                                        " for payload length=%d",
                                device.getAddress(), deviceName, getAdvertiserString(),
                                offset, payloadBytes.length);
                        sendResponse(device, requestId, BluetoothGatt.GATT_INVALID_OFFSET, 0, null);
                    } else {
                        byte[] value = Arrays.copyOfRange(payloadBytes, offset, payloadBytes.length);
                        sendResponse(device, requestId, BluetoothGatt.GATT_SUCCESS, 0, value);
                    }
                } else {
                    // Known characteristics other than ROAMING and HEALTH_KIOSK, such as
                    // CHALLENGE, cannot be read.
                    Timber.d("[%s | %s] [%s] onCharacteristicReadRequest <- characteristic not" +
                                    " supported",
                            device.getAddress(), deviceName, getAdvertiserString());
                    sendResponse(device, requestId, BluetoothGatt.GATT_REQUEST_NOT_SUPPORTED,
                            0, null);
                }
            } else {
                // fromUuid returned null here, so the UUID is not one of the known
                // characteristics; the request is logged as an error and no response is sent for
                // it.
                Exception exception = new NullPointerException("Characteristic is null in " +
                        "onCharacteristicReadRequest");
                Timber.e(new Exception(exception), "[%s | %s] [%s] onCharacteristicReadRequest ->" +
                                " Failed req_id=%d: %s",
                        device.getAddress(), deviceName, getAdvertiserString(), requestId,
                        exception.toString());
            }
        }

        // Only writes to CHALLENGE are processed; any other characteristic keeps
        // GATT_REQUEST_NOT_SUPPORTED. A challenge write is classified by
        // BaseChapMessage.determineChapType: V1/V2 requests get a signed response pushed by
        // notification, every other message is acknowledged with an empty notification. In all
        // cases the final response echoes the written bytes with the resulting code.
        @Override
        public void onCharacteristicWriteRequest(final BluetoothDevice device,
                                                 final int requestId,
                                                 final BluetoothGattCharacteristic characteristic,
                                                 boolean preparedWrite,
                                                 boolean responseNeeded,
                                                 int offset,
                                                 byte[] value) {
            // Hex text of the written bytes; getSession uses its first 32 characters, that is the
            // first 16 bytes, as the presence id.
            final String decoded = new String(Hex.encodeHex(value));

            final PresenceManager presenceManager = ProxySDK.getComponent().presenceManager();
            final String deviceName = device.getName();
            int responseCode = BluetoothGatt.GATT_REQUEST_NOT_SUPPORTED;
            boolean responseSent = false;
            Timber.d("[%s | %s] [%s] onCharacteristicWriteRequest -> Write %s, req_id=%d",
                    device.getAddress(), deviceName, getAdvertiserString(),
                    AssignedNumbers.Characteristic.fromUuid(characteristic.getUuid()), requestId);
            if (characteristic.getUuid().equals(AssignedNumbers.Characteristic.CHALLENGE.uuid)) {
                // getSession returns the device's existing session or, for a challenge of at least
                // 16 bytes, builds a new one. This block only records the session state for
                // diagnostics: every state produces an error entry, the branches differ only in
                // the message, and none changes the outcome.
                Session session = getSession(device, decoded);
                if (session != null) {
                    final Session.State state = session.state.getState();
                    Exception e;
                    if (state.equals(Session.State.CONNECTING)) {
                        e = new Exception(String.format("[%s | %s] [%s] Session in %s while" +
                                        " signing challenge", device.getAddress(), deviceName,
                                getAdvertiserString(), Session.State.CONNECTING));
                    } else if (state.equals(Session.State.READING_INFO)) {
                        e = new Exception(String.format("[%s | %s] [%s] Session in %s while" +
                                        " signing challenge", device.getAddress(), deviceName,
                                getAdvertiserString(), Session.State.READING_INFO));
                    } else if (state.equals(Session.State.READING_NONCE)) {
                        e = new Exception(String.format("[%s | %s] [%s] Session in %s while" +
                                        " signing challenge", device.getAddress(), deviceName,
                                getAdvertiserString(), Session.State.READING_NONCE));
                    } else if (state.equals(Session.State.WRITING)) {
                        e = new Exception(String.format("[%s | %s] [%s] Session in %s while" +
                                        " signing challenge", device.getAddress(), deviceName,
                                getAdvertiserString(), Session.State.WRITING));
                    } else {
                        e = new Exception(String.format("[%s | %s] [%s] Session state while" +
                                        " signing challenge: %s", device.getAddress(), deviceName,
                                getAdvertiserString(), state));
                    }
                    Timber.e(e);
                }

                BaseChapMessage chapRequest;
                BaseChapMessage.ChapMessageType chapType =
                        BaseChapMessage.determineChapType(value);
                // The factory is called even when chapType is null; the null check on chapRequest
                // below covers whatever it returns.
                chapRequest = ChapRequestFactory.getChapRequest(chapType, value);
                if (chapType != null) {
                    Timber.d("[%s | %s] [%s] onCharacteristicWriteRequest -> CHAP type: %s",
                            device.getAddress(), deviceName, getAdvertiserString(), chapType);
                }

                if (chapRequest != null) {
                    String macAddress = chapRequest.phoneMac;

                    // A phone MAC that differs from the last one seen is treated as an address
                    // rotation: it is stored and timestamped for the summary. The first CHAP
                    // message with a MAC also counts, because lastMacAddress starts null.
                    if (macAddress != null && !macAddress.equals(lastMacAddress)) {
                        Timber.i("******************** Rotation from: %s to: %s ********************",
                                lastMacAddress, macAddress);
                        lastMacAddress = macAddress;
                        lastRotationDetectedAt = new Date();
                    }

                    Timber.d("[%s | %s] [%s] onCharacteristicWriteRequest -> Message: %s",
                            device.getAddress(), deviceName, getAdvertiserString(),
                            chapRequest.toString());
                }
                if (chapType == BaseChapMessage.ChapMessageType.V1_REQUEST
                        || chapType == BaseChapMessage.ChapMessageType.V2_REQUEST) {
                    String challengePresenceId = null;
                    Presence sessionPresence = null;

                    // A second getSession call. When a session exists its presence id selects
                    // which presence answers the challenge; otherwise challengePresenceId stays
                    // null when passed to getChallengeResponse.
                    Session challengeResponseSession = getSession(device, decoded);
                    if (challengeResponseSession != null) {
                        sessionPresence = presenceManager.getImmediate(challengeResponseSession.presenceId);
                        challengePresenceId = sessionPresence.id;
                    }

                    // A presence already flagged notFound short-circuits to CHAP_NOT_FOUND without
                    // computing any response.
                    if (sessionPresence != null && sessionPresence.notFound) {
                        responseCode = CHAP_NOT_FOUND;
                    } else {
                        byte[] challengeResponse = presenceManager.getChallengeResponse(
                                chapRequest, device.getAddress(), challengePresenceId);
                        // No response is available: if the session's presence is still unexpired
                        // this is unexpected and logged with its details, and the session is then
                        // told the server side connected through onServerConnect. The client
                        // receives CHAP_NOT_READY.
                        if (challengeResponse == null) {
                            if (sessionPresence != null
                                    && !sessionPresence.isExpired()) {
                                String presenceInfo = presenceManager
                                        .getPresenceInfo(challengePresenceId);
                                Exception e = new Exception(String.format("[%s | %s] [%s]" +
                                                " challenge response null but presence not" +
                                                " expired: %s",
                                        device.getAddress(), deviceName, getAdvertiserString(),
                                        presenceInfo));
                                Timber.e(e);
                            }

                            if (challengeResponseSession != null) {
                                challengeResponseSession.onServerConnect();
                            }
                        }
                        if (challengeResponse == null) {
                            responseCode = CHAP_NOT_READY;
                        } else {
                            // The signed response reaches the client by notification, not in the
                            // write response: setValue stores it on the characteristic, then
                            // notifyCharacteristicChanged pushes it without confirmation. If
                            // either step returns false the code becomes GATT_FAILURE.
                            responseSent = characteristic.setValue(challengeResponse);
                            if (responseSent) {
                                responseSent = notifyCharacteristicChanged(device,
                                        characteristic, false);
                            }
                            if (!responseSent) {
                                responseCode = BluetoothGatt.GATT_FAILURE;
                            } else {
                                responseCode = BluetoothGatt.GATT_SUCCESS;
                            }
                        }
                    }
                } else {
                    // Non-request CHAP messages, including bytes whose type could not be
                    // determined, are acknowledged by notifying an empty value and answering
                    // GATT_SUCCESS; the notify result is not checked on this path.
                    Session challengeSession = presenceManager
                            .getSession(device.getAddress());
                    if (challengeSession != null) {
                        Timber.d("[%s | %s] [%s] Session exists for non-request CHAP message",
                                device.getAddress(), deviceName, getAdvertiserString());
                    }
                    characteristic.setValue(new byte[0]);
                    notifyCharacteristicChanged(device, characteristic, false);
                    responseSent = true;
                    responseCode = BluetoothGatt.GATT_SUCCESS;
                }
            }

            // Only a response that was actually notified counts as sent. Otherwise CHAP_NOT_READY
            // and CHAP_NOT_FOUND are expected transient outcomes logged as warnings, while
            // anything else, including writes to non-challenge characteristics, is logged as an
            // error.
            if (responseSent) {
                Timber.d("[%s | %s] [%s] onCharacteristicWriteRequest %s <- Res code=%d, req_id=%d",
                        device.getAddress(), deviceName, getAdvertiserString(),
                        AssignedNumbers.Characteristic.fromUuid(characteristic.getUuid()), responseCode, requestId);
            } else {
                String message = String.format(Locale.US,
                        "[%s | %s] [%s] onCharacteristicWriteRequest %s <- Res code=%d," +
                                " req_id=%d",
                        device.getAddress(), deviceName, getAdvertiserString(),
                        AssignedNumbers.Characteristic.fromUuid(characteristic.getUuid()), responseCode, requestId);
                if (responseCode == CHAP_NOT_READY || responseCode == CHAP_NOT_FOUND) {
                    Timber.w(message);
                } else {
                    Timber.e(new Exception(message));
                }
            }

            // A response is sent whether or not responseNeeded is set, echoing the written value
            // with offset 0 and the code chosen above.
            sendResponse(device, requestId, responseCode, 0, value);
        }

        // Only logs; connection changes do not touch sessions or advertising here. A non-success
        // status is logged as a failed connection whatever newState is.
        @Override
        public void onConnectionStateChange(final BluetoothDevice device, int status, int newState) {
            String deviceName = device.getName();
            if (status == BluetoothGatt.GATT_SUCCESS) {
                switch (newState) {
                    case BluetoothProfile.STATE_CONNECTED:
                        Timber.d("[%s | %s] [%s] onConnectionStateChange -> Connected",
                                device.getAddress(), deviceName, getAdvertiserString());
                        break;
                    case BluetoothProfile.STATE_DISCONNECTED:
                        Timber.d("[%s | %s] [%s] onConnectionStateChange -> Disconnected",
                                device.getAddress(), deviceName, getAdvertiserString());
                        break;
                    case BluetoothProfile.STATE_CONNECTING:
                        Timber.d("[%s | %s] [%s] onConnectionStateChange -> Connecting",
                                device.getAddress(), deviceName, getAdvertiserString());
                        break;
                    case BluetoothProfile.STATE_DISCONNECTING:
                        Timber.d("[%s | %s] [%s] onConnectionStateChange -> Disconnecting",
                                device.getAddress(), deviceName, getAdvertiserString());
                        break;
                    default:
                        break;
                }
            } else {
                Timber.w("[%s | %s] [%s] onConnectionStateChange -> Failed to connect:" +
                                " status=%d",
                        device.getAddress(), deviceName, getAdvertiserString(), status);
            }
        }

        // Answers with the descriptor's stored value and status 0 (GATT_SUCCESS), passing 0 as the
        // offset regardless of the requested one.
        @Override
        public void onDescriptorReadRequest(BluetoothDevice device,
                                            int requestId,
                                            int offset,
                                            BluetoothGattDescriptor descriptor) {
            String deviceName = device.getName();
            Timber.d("[%s | %s] [%s] onDescriptorReadRequest -> Read %s, req_id=%d",
                    device.getAddress(), deviceName, getAdvertiserString(),
                    AssignedNumbers.Descriptor.fromUuid(descriptor.getUuid()), requestId);
            sendResponse(device, requestId, 0, 0, descriptor.getValue());
        }

        // Stores the written bytes on the local descriptor object and echoes them back; setValue
        // returning false yields GATT_FAILURE. Prepared writes and offsets get no special
        // handling.
        @Override
        public void onDescriptorWriteRequest(BluetoothDevice device,
                                             int requestId,
                                             BluetoothGattDescriptor descriptor,
                                             boolean preparedWrite,
                                             boolean responseNeeded,
                                             int offset,
                                             byte[] value) {

            String deviceName = device.getName();
            final String decoded = new String(Hex.encodeHex(value));
            Timber.d("[%s | %s] [%s] onDescriptorWriteRequest -> Write %s value='%s'," +
                            " req_id=%d",
                    device.getAddress(), deviceName, getAdvertiserString(),
                    AssignedNumbers.Descriptor.fromUuid(descriptor.getUuid()), decoded, requestId);
            int responseCode;
            if (descriptor.setValue(value)) {
                responseCode = BluetoothGatt.GATT_SUCCESS;
                Timber.d("[%s | %s] [%s] onDescriptorWriteRequest <- Res code=%d, req_id=%d",
                        device.getAddress(), deviceName, getAdvertiserString(), responseCode,
                        requestId);
            } else {
                responseCode = BluetoothGatt.GATT_FAILURE;
                String message = String.format(Locale.US,
                        "[%s | %s] [%s] onDescriptorWriteRequest <- Res code=%d," +
                                " req_id=%d",
                        device.getAddress(), deviceName, getAdvertiserString(), responseCode,
                        requestId);
                Timber.e(new Exception(message));
            }
            sendResponse(device, requestId, responseCode, 0, value);
        }

        // Only logged: prepared writes are not buffered in this service, so there is nothing to
        // commit or discard here and no response call is made.
        @TargetApi(20)
        @Override
        public void onExecuteWrite(final BluetoothDevice device, int requestId, boolean execute) {
            String deviceName = device.getName();
            Timber.d("[%s | %s] [%s] onExecuteWrite, requestId=%d, execute=%s",
                    device.getAddress(), deviceName, getAdvertiserString(), requestId, execute);
        }

        // Only logged; the negotiated MTU is not stored anywhere in this service.
        @TargetApi(21)
        @Override
        public void onMtuChanged(BluetoothDevice device, int mtu) {
            String deviceName = device.getName();
            Timber.d("[%s | %s] [%s] onMtuChanged, mtu=%d", device.getAddress(),
                    deviceName, getAdvertiserString(), mtu);
        }

        // Logs the outcome of the challenge notifications sent by notifyCharacteristicChanged; the
        // status does not feed back into the write handling.
        @Override
        public void onNotificationSent(BluetoothDevice device, int status) {
            String deviceName = device.getName();
            Timber.d("[%s | %s] [%s] onNotificationSent, status=%d", device.getAddress(),
                    deviceName, getAdvertiserString(), status);
        }

        // PHY reads and updates are logged only.
        @TargetApi(26)
        @Override
        public void onPhyRead(BluetoothDevice device, int txPhy, int rxPhy, int status){
            String deviceName = device.getName();
            Timber.d("[%s | %s] [%s] onPhyRead, txPhy=%d, rxPhy=%d, status=%d",
                    device.getAddress(), deviceName, getAdvertiserString(), txPhy, rxPhy, status);
        }

        @TargetApi(26)
        @Override
        public void onPhyUpdate(BluetoothDevice device, int txPhy, int rxPhy, int status) {
            String deviceName = device.getName();
            Timber.d("[%s | %s] [%s] onPhyUpdate, txPhy=%d, rxPhy=%d, status=%d",
                    device.getAddress(), deviceName, getAdvertiserString(), txPhy, rxPhy, status);
        }

        // This is where advertising actually begins: once the GATT service is registered it waits
        // 500 ms on the callback thread and then resolves the self presence, whose callback calls
        // advertise. The status argument is only logged, so advertising is attempted even when
        // adding the service failed.
        @Override
        public void onServiceAdded(int status, BluetoothGattService service) {
            Timber.d("[%s] onServiceAdded, uuid=%s, status=%s",
                    getAdvertiserString(), service.getUuid(), status);
            SysLog.d("1.1.1.2.2.5");
            PresenceManager presenceManager = ProxySDK.getComponent().presenceManager();
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                Timber.e(new Exception(e));
            }
            presenceManager.getSelf(presenceCallback);
        }
    };
    // endregion

    // region Advertising callback
    AdvertisingSetCallback legacyAdvertisingSetCallback;
    /**
     * legacyAdvertisingSetCallback (declared just above) and this one are created lazily by
     * initAdvertisingSets and reused by stopAdvertisingSet. This one serves the set carrying a
     * freshly generated local id, and its results never touch the start counters or
     * advertiseCallbackPending.
     */
    AdvertisingSetCallback localAdvertisingSetCallback;
    /**
     * Id and expiry of the local set, assigned by startAdvertisingLocalAndLegacy just before that
     * set is started; the id is saved to shared preferences only when the set reports success.
     */
    private String lastLocalRoamingId;
    private Date lastLocalExpiresAt;
    /**
     * Handle stored by the local set's start callback regardless of its status, so
     * updateAdvertiserOnDataChange can replace its advertising data in place without a restart.
     */
    @SuppressLint("NewApi")
    private AdvertisingSet currentLocalAdvertisingSet;
    // endregion

    // region Start/stop
    /**
     * Builds the {@code BluetoothLeAdvertiser} data for legacy devices.
     *
     * @return the advertise data for legacy devices.
     */
    private AdvertiseData buildLegacyRoamingAdvertiserData() {
        // The legacy advertisement carries the two-byte flags header as manufacturer data and the
        // LEGACY_ROAMING service UUID but no service data; TX power is included except on
        // Honor/Huawei.
        return new AdvertiseData.Builder()
                .addManufacturerData(AssignedNumbers.COMPANY_ID, getRoamingMfgData())
                .addServiceUuid(new ParcelUuid(getLegacyRoamingUUID()))
                .setIncludeTxPowerLevel(shouldIncludeTxPowerLevel())
                .build();
    }

    /**
     * Builds the response to the connection request of the detectors.
     *
     * @param id the unique id for the advertiser.
     * @param flags the advertising flags.
     * @param fallback the message to send if response cannot be built.
     * @return the response to the connection request of the detectors.
     */
    private byte[] buildResponseManufacturerData(byte[] id, byte flags, byte[] fallback) {
        // Only an 8-byte id fits the 10-byte response layout. Any other length, for example a
        // 16-byte id, falls back to the given header, so the scan response then carries no id at
        // all.
        byte[] manufacturerData = fallback;
        if (id.length == 8) {
            manufacturerData = buildRoamingIdResponseData(id, flags);
        }
        return manufacturerData;
    }

    /**
     * Builds the {@code BluetoothLeAdvertiser} data for modern devices.
     *
     * @return the advertise data for modern devices.
     */
    private AdvertiseData buildRoamingAdvertiserData() {
        // Used for the local set and for in-place updates: adds the ROAMING service UUID plus
        // three bytes of service data (version, dataVersion, TX power), which is how a changed QR
        // payload becomes visible to scanners without restarting.
        return new AdvertiseData.Builder()
                .addManufacturerData(AssignedNumbers.COMPANY_ID, getRoamingMfgData())
                .addServiceUuid(new ParcelUuid(getRoamingUUID()))
                .addServiceData(new ParcelUuid(getRoamingUUID()), getRoamingServiceData())
                .setIncludeTxPowerLevel(shouldIncludeTxPowerLevel())
                .build();
    }

    /**
     * Returns the {@code byte[]} used as response for a detectors connection request.
     *
     * @param id The ID for the advertiser.
     * @param flags The advertiser flags.
     * @return the flags, a zero byte and the first 8 bytes of the id.
     */
    private byte[] buildRoamingIdResponseData(final byte[] id,
                                              final byte flags) {
        // Layout is [flags, 0, id0..id7]. With flags 0x05 and id bytes 01..08 the result is 05 00
        // 01 02 03 04 05 06 07 08. Indexing 0..7 relies on the caller having checked id.length ==
        // 8.
        return new byte[]{flags, 0,
                id[0], id[1], id[2], id[3],
                id[4], id[5], id[6], id[7]};
    }

    /**
     * Disconnects all devices from advertiser.
     */
    private void disconnectDevices() {
        // Cancels every connection to the GATT server and asks each device's session to close once
        // ready. The cancel is skipped when the server is already null, but sessions are still
        // closed.
        final PresenceManager presenceManager = ProxySDK.getComponent().presenceManager();
        List<BluetoothDevice> devices = ProxySDK.getComponent().bluetoothManager().
                getConnectedDevices(BluetoothGatt.GATT_SERVER);
        for (BluetoothDevice device : devices) {
            Timber.w("Connected device: %s, disconnecting", device.getName());
            if (server != null) {
                server.cancelConnection(device);
            }
            Session session = presenceManager.getSession(device.getAddress());
            if (session != null) {
                session.closeOnReady();
            }
        }
    }

    /**
     * Returns string used to id this advertiser.
     *
     * @return the advertisers string identifier
     */
    @SuppressLint("MissingPermission")
    private String getAdvertiserString() {
        // Tags log lines with the identity hash of the advertiser instance, so the logs show when
        // the component hands out a different advertiser object; the text is "null" when none is
        // available.
        return ProxySDK.getComponent().bluetoothLeAdvertiser() != null
                ? String.valueOf(
                        System.identityHashCode(ProxySDK.getComponent().bluetoothLeAdvertiser()))
                        : "null";
    }

    private UUID getLegacyRoamingUUID() {
        return AssignedNumbers.Service.LEGACY_ROAMING.uuid;
    }

    /**
     * Two-byte header [flags, 0], which with the fixed flags is 05 00. It is the fallback
     * scan-response data and the prefix of both larger id layouts.
     */
    private byte[] getRoamingMfgData() {
        return new byte[] { getRoamingFlags(), 0 };
    }

    /**
     * Fixed at 0x1 | 0x4 = 0x05: scan response supported, no CHAP.
     */
    private byte getRoamingFlags() {
        return (byte)(ADVERTISE_FLAG_SCAN_RSP_SUPPORTED
                | ADVERTISE_FLAG_NO_CHAP);
    }

    /**
     * Three bytes: roaming advertiser version, the low byte of dataVersion, and the TX power in
     * dBm as a signed byte. Example on a non-Honor device with dataVersion 2: [version, 0x02,
     * 0x01]; on Honor/Huawei the last byte is -7, sent as 0xF9.
     */
    private byte[] getRoamingServiceData() {
        /*
         Honor/Huawei advertise with medium TX power, other devices with high TX power
         */
        int SERVICE_TX_POWER;
        boolean isHonor = BuildUtil.isHonorOrHuawei();
        int TX_POWER_LEVEL = isHonor ? AdvertiseSettings.ADVERTISE_TX_POWER_MEDIUM :
                AdvertiseSettings.ADVERTISE_TX_POWER_HIGH;
        if (TX_POWER_LEVEL == AdvertiseSettings.ADVERTISE_TX_POWER_MEDIUM) {
            SERVICE_TX_POWER = AdvertisingSetParameters.TX_POWER_MEDIUM; // -7
        } else {
            SERVICE_TX_POWER = AdvertisingSetParameters.TX_POWER_HIGH; // +1
        }
        return new byte[] {
                RoamingAdvertiserVersion.getVersionAsByte(),
                (byte) dataVersion,
                (byte) SERVICE_TX_POWER
        };
    }

    /**
     * Returns the unique uuid associated to this advertiser.
     *
     * @return a {@link UUID} which uniquely identifies this advertiser.
     */
    private UUID getRoamingUUID() {
        return AssignedNumbers.Service.ROAMING.uuid;
    }
    // endregion

    /**
     * Creates a {@code Session} to track the challenge through the whole CHAP process.
     * For the challenge see {@link AssignedNumbers.Characteristic#CHALLENGE}
     *
     * @param device     detector / client {@see android.bluetooth.BluetoothGatt}
     * @param xChallenge hex encoded challenge, its first 32 characters are the presence id
     * @return {@link Session} tracking this CHAP
     */
    private Session getSession(BluetoothDevice device, String xChallenge) {
        // Looks up the device's session by address. Only when none exists and a challenge string
        // is given does it build a new Session keyed to the first 32 hex characters (16 bytes) of
        // the challenge; a shorter string is logged and null returned. Example: a 40-character
        // challenge gives a fixedId made of its first 32 characters.
        final PresenceManager presenceManager = ProxySDK.getComponent().presenceManager();
        String deviceName = device.getName();
        Session session = presenceManager.getSession(device.getAddress());

        if (session == null && xChallenge != null) {
            if (xChallenge.length() < 32) {
                Exception exception = new BleException(String.format(
                        "No fixedId in challenge for %s: %s", device, xChallenge));
                Timber.e(exception, "[%s | %s] [%s] onCharacteristicWriteRequest" +
                                " <- Encoding value failed: %s", device.getAddress(),
                        deviceName, getAdvertiserString(), exception.toString());
            } else {
                String fixedId = xChallenge.substring(0, 32);
                Timber.i("[%s] New session for %s, presenceId=%s", getAdvertiserString(),
                        device, fixedId);
                session = new Session(
                        ProxySDK.getComponent().rxBleClient().getBleDevice(device.getAddress()),
                        presenceManager,
                        ProxySDK.getComponent().connectivityManager(),
                        ProxySDK.getComponent().answersUtil(),
                        ProxySDK.getComponent().rxBleClient(),
                        ProxySDK.getComponent().expirableManager(),
                        fixedId,
                        ProxySDK.getComponent().signalEnabledSetting());
            }
        }

        return session;
    }

    /**
     * Creates the two set callbacks once each. Both report through
     * onAdvertisingSuccess/onAdvertisingFailure, but only the legacy one passes countAttempt=true
     * and only its stop callback can restart advertising.
     */
    private void initAdvertisingSets() {
        if (legacyAdvertisingSetCallback == null) {
            legacyAdvertisingSetCallback = new AdvertisingSetCallback() {
                @Override
                public void onAdvertisingSetStarted(AdvertisingSet advertisingSet,
                                                    int txPower,
                                                    int status) {
                    // Known failure codes get an extra error entry and then fall through to
                    // default, so every status other than success ends in onAdvertisingFailure.
                    super.onAdvertisingSetStarted(advertisingSet, txPower, status);

                    switch (status) {
                        case AdvertisingSetCallback.ADVERTISE_SUCCESS:
                            SysLog.d("1.1.1.2.2");
                            onAdvertisingSuccess(lastRoamingId, lastExpiresAt, true);
                            break;
                        case AdvertisingSetCallback.ADVERTISE_FAILED_ALREADY_STARTED:
                        case AdvertisingSetCallback.ADVERTISE_FAILED_FEATURE_UNSUPPORTED:
                        case AdvertisingSetCallback.ADVERTISE_FAILED_DATA_TOO_LARGE:
                        case AdvertisingSetCallback.ADVERTISE_FAILED_INTERNAL_ERROR:
                        case AdvertisingSetCallback.ADVERTISE_FAILED_TOO_MANY_ADVERTISERS:
                            Timber.e(new Exception(),
                                    "[%s] Advertising failed: errorCode=%d",
                                    getAdvertiserString(), status);
                            // fall through
                        default:
                            onAdvertisingFailure(status, lastRoamingId, lastExpiresAt, true);
                            break;
                    }
                }

                @Override
                public void onAdvertisingSetStopped(AdvertisingSet advertisingSet) {
                    // Clearing advertiseCallbackPending and lastError happens before the restart
                    // check, so the advertise call that the restart eventually reaches is not
                    // rejected by the pending guard. restart is true only after
                    // stopAdvertising(true).
                    super.onAdvertisingSetStopped(advertisingSet);

                    Timber.i("[%s] Advertising stopped (restart=%s) with last roamingId: %s, expiresAt: %s",
                            getAdvertiserString(), restart, lastRoamingId, lastExpiresAt);

                    advertiseCallbackPending = false;
                    lastError = 0;
                    sendStatus();

                    if (restart && getEnabledState()) {
                        startAdvertising();
                    }
                }
            };
        }

        if (localAdvertisingSetCallback == null) {
            localAdvertisingSetCallback = new AdvertisingSetCallback() {

                @Override
                public void onAdvertisingSetStarted(AdvertisingSet advertisingSet,
                                                    int txPower,
                                                    int status) {
                    super.onAdvertisingSetStarted(advertisingSet, txPower, status);

                    // Stored before the status is checked, so it is also assigned when the start
                    // failed.
                    currentLocalAdvertisingSet = advertisingSet;
                    switch (status) {
                        case AdvertisingSetCallback.ADVERTISE_SUCCESS:
                            SysLog.d("1.1.1.2.2");
                            // Saving only on success means the persisted id is one this set has
                            // started advertising with.
                            SharedPreferencesUtil.saveLocalRoamingId(
                                    BleAdvertiserService.this, lastLocalRoamingId);
                            onAdvertisingSuccess(lastLocalRoamingId, lastLocalExpiresAt, false);
                            break;
                        case AdvertisingSetCallback.ADVERTISE_FAILED_ALREADY_STARTED:
                        case AdvertisingSetCallback.ADVERTISE_FAILED_FEATURE_UNSUPPORTED:
                        case AdvertisingSetCallback.ADVERTISE_FAILED_DATA_TOO_LARGE:
                        case AdvertisingSetCallback.ADVERTISE_FAILED_INTERNAL_ERROR:
                        case AdvertisingSetCallback.ADVERTISE_FAILED_TOO_MANY_ADVERTISERS:
                            Timber.e(new Exception(),
                                    "[%s] Advertising failed: errorCode=%d",
                                    getAdvertiserString(), status);
                            // fall through
                        default:
                            onAdvertisingFailure(status, lastLocalRoamingId, lastLocalExpiresAt, false);
                            break;
                    }
                }

                @Override
                public void onAdvertisingSetStopped(AdvertisingSet advertisingSet) {
                    super.onAdvertisingSetStopped(advertisingSet);

                    Timber.i("[%s] Advertising stopped (restart=%s) with last local roamingId: %s, expiresAt: %s",
                            getAdvertiserString(), restart, lastLocalRoamingId, lastLocalExpiresAt);

                    // Unlike the legacy stop callback, this neither clears
                    // advertiseCallbackPending nor restarts; restarts are driven by the legacy set
                    // alone.
                    lastError = 0;
                    sendStatus();
                }
            };
        }
    }

    /**
     * Initializes the BLE advertiser callback for successful or failed advertisement start attempts.
     */
    private void initBluetoothCallbacks() {
        // Chooses the callback flavour from RuntimeUtil.isP2PSupported: advertising-set callbacks
        // when true, a single AdvertiseCallback otherwise. Existing callbacks are kept, so the
        // calls from onCreate and from advertise reuse the same objects that stopAdvertising later
        // hands to the platform.
        if (isP2PSupported()) {
            initAdvertisingSets();
        } else {
            if (legacyAdvertiseCallback != null) {
                return;
            }
            legacyAdvertiseCallback = new AdvertiseCallback() {
                @Override
                public void onStartFailure(int errorCode) {
                    super.onStartFailure(errorCode);

                    Exception exception;
                    // Every case builds the same message with the error code; the result is logged
                    // and routed to onAdvertisingFailure with countAttempt=true.
                    switch (errorCode) {
                        case AdvertiseCallback.ADVERTISE_FAILED_ALREADY_STARTED:
                            exception = new Exception(String.format(Locale.US,
                                    "[%s] Advertising failed:"
                                            + " errorCode=%d",
                                    getAdvertiserString(),
                                    AdvertiseCallback.ADVERTISE_FAILED_ALREADY_STARTED));
                            break;
                        case AdvertiseCallback.ADVERTISE_FAILED_FEATURE_UNSUPPORTED:
                            exception = new Exception(String.format(Locale.US,
                                    "[%s] Advertising failed:"
                                            + " errorCode=%d",
                                    getAdvertiserString(),
                                    AdvertiseCallback.ADVERTISE_FAILED_FEATURE_UNSUPPORTED));
                            break;
                        case AdvertiseCallback.ADVERTISE_FAILED_DATA_TOO_LARGE:
                            exception = new Exception(String.format(Locale.US,
                                    "[%s] Advertising failed:"
                                            + " errorCode=%d",
                                    getAdvertiserString(),
                                    AdvertiseCallback.ADVERTISE_FAILED_DATA_TOO_LARGE));
                            break;
                        case AdvertiseCallback.ADVERTISE_FAILED_INTERNAL_ERROR:
                            exception = new Exception(String.format(Locale.US,
                                    "[%s] Advertising failed:"
                                            + " errorCode=%d",
                                    getAdvertiserString(),
                                    AdvertiseCallback.ADVERTISE_FAILED_INTERNAL_ERROR));
                            break;
                        case AdvertiseCallback.ADVERTISE_FAILED_TOO_MANY_ADVERTISERS:
                            exception = new Exception(String.format(Locale.US,
                                    "[%s] Advertising failed:"
                                            + " errorCode=%d",
                                    getAdvertiserString(),
                                    AdvertiseCallback.ADVERTISE_FAILED_TOO_MANY_ADVERTISERS));
                            break;
                        default:
                            exception = new Exception(String.format(Locale.US,
                                    "[%s] Advertising failed:"
                                            + " errorCode=%d",
                                    getAdvertiserString(),
                                    errorCode));
                            break;
                    }
                    Timber.e(exception);
                    onAdvertisingFailure(errorCode, lastRoamingId, lastExpiresAt, true);
                }

                @Override
                public void onStartSuccess(AdvertiseSettings settingsInEffect) {
                    super.onStartSuccess(settingsInEffect);
                    SysLog.d("1.1.1.2.2");
                    BleAdvertiserService.this.onAdvertisingSuccess(
                            lastRoamingId, lastExpiresAt, true);
                }
            };
        }
    }

    /**
     * Determines if this device advertises with advertising sets.
     *
     * @return true if peer-to-peer advertising is supported.
     */
    private boolean isP2PSupported() {
        // Decides between the two-set path and the legacy-only path in advertise,
        // initBluetoothCallbacks, stopAdvertising and restartAdvertising.
        return RuntimeUtil.isP2PSupported();
    }

    /**
     * Prints a multi-line status only when a cached self presence exists. Times are whole minutes
     * truncated toward zero: an expiry 150 s away prints "in 2 min", and one that passed 90 s ago
     * prints "in -1 min".
     */
    private void logAdvertiserSummary() {
        Presence presence = ProxySDK.getComponent().presenceManager().getImmediateSelf();
        if (presence != null) {
            String macAddress = lastMacAddress == null ? "Unknown" : lastMacAddress;

            Timber.i("******************** Advertiser Summary: ********************");

            String formatLegacyExp = lastExpiresAt != null ?
                    String.format(Locale.US, "in %d min",
                            TimeUnit.MILLISECONDS.toMinutes(
                                    lastExpiresAt.getTime() - System.currentTimeMillis())
                    ) : "Never";

            Timber.i(" - legacy roamingId: [%s], expires: [%s]", lastRoamingId, formatLegacyExp);

            String formatCurrentExp = lastLocalExpiresAt != null ?
                    String.format(Locale.US, "in %d min",
                            TimeUnit.MILLISECONDS.toMinutes(
                                    lastLocalExpiresAt.getTime() - System.currentTimeMillis())
                    ) : "Never";

            Timber.i(" - local roamingId: [%s], expires: [%s]", lastLocalRoamingId, formatCurrentExp);

            String formatLastStarted = lastStartedAt != null ?
                    String.format(Locale.US, "%d min ago",
                            TimeUnit.MILLISECONDS.toMinutes(
                                    System.currentTimeMillis() - lastStartedAt.getTime())
                    ) : "Never";

            String formatLastFailure = lastStartFailureAt != null ?
                    String.format(Locale.US, "%d min ago",
                            TimeUnit.MILLISECONDS.toMinutes(
                                    System.currentTimeMillis() - lastStartFailureAt.getTime())
                    ) : "Never";

            Timber.i(" - start: [%d/%d/%d] success: [%s], failure: [%s]",
                    successStartAttempts,
                    failedStartAttempts,
                    totalStartAttempts,
                    formatLastStarted,
                    formatLastFailure
            );

            String formatExpires = presence.expiresAt != null
                                       ? String.format(Locale.US, "in %d min",
                                               TimeUnit.MILLISECONDS.toMinutes(
                                                       presence.expiresAt.getTime()
                                                               - System.currentTimeMillis()))
                                       : "Never";

            Timber.i(" - presenceId: [%s], presenceExpires: [%s]", presence.id, formatExpires);

            String formatRotationTime =
                    lastRotationDetectedAt != null ?
                            String.format(Locale.US, "%d min ago",
                                    TimeUnit.MILLISECONDS.toMinutes(
                                            System.currentTimeMillis()
                                                    - lastRotationDetectedAt.getTime())
                            ) : "Never";

            Timber.i(" - mac: [%s], rotation: [%s]", macAddress, formatRotationTime);

            Timber.i("********************** End of Summary: **********************");
        }
    }

    /**
     * Subscribes at most once while a live subscription exists. State changes are delivered on the
     * main thread: READY waits 500 ms and then calls enable, any other state calls disable with
     * the code from getErrorCodeFromBleState, and the notification is updated in both cases.
     * onDestroy disposes the subscription.
     */
    private void observeRxBleClient() {
        if (ProxySDK.getComponent().rxBleClient() != null) {
            if (rxBleClientSubscription == null || rxBleClientSubscription.isDisposed()) {
                Timber.i("BleAdvertiserService set up RxBleClient observable");

                rxBleClientSubscription = ProxySDK.getComponent().rxBleClient()
                        .observeStateChanges()
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(state -> {
                            Timber.i("BleAdvertiserService RxBleClient state changed to %s", state);
                            if (state.equals(RxBleClient.State.READY)) {
                                try {
                                    // observeOn moved delivery to the main thread, so this pause
                                    // holds the main thread for 500 ms before enable runs.
                                    Thread.sleep(500);
                                } catch (InterruptedException e) {
                                    Timber.e(new Exception(e));
                                }

                                enable();
                            } else {
                                disable(getErrorCodeFromBleState(state));
                            }
                            updateServiceNotification(state);
                        }, e -> Timber.e(new Exception(e), "BleAdvertiserService Exception while" +
                                " observing RxBleClient state: %s", e.toString()));
            }
        }
    }

    /**
     * countAttempt separates the legacy start (counted, clears the pending guard, timestamps the
     * failure) from the local set (only updates lastError). In both cases lastError becomes the
     * platform code and the status is broadcast, which keeps isEnabled false until a later success
     * resets lastError to 0.
     */
    private void onAdvertisingFailure(int errorCode,
                                      String roamingId,
                                      Date expiresAt,
                                      boolean countAttempt) {
        Timber.d("[%s] Advertising failed so start: errorCode=%d with roamingId: %s, expiresAt: %s",
                getAdvertiserString(), errorCode, roamingId, expiresAt);

        if (countAttempt) {
            advertiseCallbackPending = false;
            failedStartAttempts++;
            lastStartFailureAt = new Date();
        }
        lastError = errorCode;
        sendStatus();
    }

    /**
     * Mirror of onAdvertisingFailure. lastError is reset to 0 by a success from either set, so
     * whichever set reports last decides the broadcast status.
     */
    private void onAdvertisingSuccess(String roamingId, Date expiresAt, boolean countAttempt) {
        Timber.i("[%s] Advertising started with roamingId: %s, expiresAt: %s", getAdvertiserString(),
            roamingId, expiresAt);

        if (countAttempt) {
            advertiseCallbackPending = false;
            successStartAttempts++;
            lastStartedAt = new Date();
        }
        lastError = 0;
        sendStatus();
    }

    /**
     * At or past expiry (difference <= 0) it asks for a single-shot restart 250 ms out. A null
     * lastExpiresAt, as when the presence had no expiry, never triggers it.
     */
    private void restartIfExpiredToken() {
        // Restart if token has expired
        if (lastExpiresAt != null) {
            long difference = lastExpiresAt.getTime() - System.currentTimeMillis();
            boolean hasExpired = difference <= 0;

            if (hasExpired) {
                Timber.d("The token has expired, scheduling an advertiser restart.");
                scheduleAdvertiserRestart(250);
            }
        }
    }

    /**
     * Delegates to the SDK component's tasks scheduler, which needs the application context; when
     * the Dagger component is not available yet the restart is only logged as skipped.
     */
    private void scheduleAdvertiserRestart(long delayInMilliseconds) {
        SdkComponent currentSdkComponent = ProxySDK.getDaggerSdkComponent();

        if (currentSdkComponent != null) {
            ProxySDK.getDaggerSdkComponent().tasksScheduler().scheduleSingleShotAdvertiserRestart(
                    currentSdkComponent.getApplicationContext(), delayInMilliseconds);
        } else {
            Timber.d("Can not schedule a restart. The SDKComponent is null and can not access " +
                          "the required Android context");
        }
    }

    /**
     * Honor/Huawei omit the TX power field from advertisements and scan responses; those devices
     * also advertise at medium rather than high power in advertise.
     */
    private boolean shouldIncludeTxPowerLevel() {
        return !BuildUtil.isHonorOrHuawei();
    }

    /*
     * Starts only the legacy advertiser, without advertising sets.
     */
    private void startAdvertisingLegacyOnly(int txPower, AdvertiseData data) {
        // Path without advertising sets: one connectable, low-latency advertisement with the
        // legacy data and the given scan response. The pending flag and total counter are set
        // before the call because the result arrives later in legacyAdvertiseCallback.
        AdvertiseSettings settings = new AdvertiseSettings.Builder()
                .setConnectable(true)
                .setAdvertiseMode(AdvertiseSettings.ADVERTISE_MODE_LOW_LATENCY)
                .setTxPowerLevel(txPower)
                .build();
        advertiseCallbackPending = true;
        totalStartAttempts++;
        ProxySDK.getComponent().bluetoothLeAdvertiser().startAdvertising(settings,
                buildLegacyRoamingAdvertiserData(), data, legacyAdvertiseCallback);
        SysLog.d("1.1.1.2.2.3");
    }

    @SuppressLint("NewApi")
    private void startAdvertisingLocalAndLegacy(int txPowerLevel,
                                                          boolean includeTxPower,
                                                          AdvertiseData scanResponse,
                                                          byte[] originalMfgData,
                                                          byte originalFlags) {
        // Maps the AdvertiseSettings power level to AdvertisingSetParameters dBm values: MEDIUM
        // becomes -7, anything else +1 (HIGH).
        int txPower = txPowerLevel == AdvertiseSettings.ADVERTISE_TX_POWER_MEDIUM ?
                AdvertisingSetParameters.TX_POWER_MEDIUM :
                AdvertisingSetParameters.TX_POWER_HIGH;
        // Start legacy
        AdvertisingSetParameters parameters = new AdvertisingSetParameters.Builder()
                .setLegacyMode(true)
                .setConnectable(true)
                .setScannable(true)
                .setInterval(AdvertisingSetParameters.INTERVAL_LOW)
                .setTxPowerLevel(txPower)
                .build();
        // Both sets reuse these legacy-mode, connectable, scannable parameters; only the first set
        // counts toward the pending guard and totalStartAttempts.
        advertiseCallbackPending = true;
        totalStartAttempts++;
        // First set: legacy data with the presence-id scan response built in advertise.
        ProxySDK.getComponent().bluetoothLeAdvertiser().startAdvertisingSet(parameters,
                buildLegacyRoamingAdvertiserData(), scanResponse, null,
                null, legacyAdvertisingSetCallback);
        // Start local
        byte[] roamingId = Hex.decodeHex(CryptoUtil.generateRoamingId().toCharArray());
        lastLocalRoamingId = new String(Hex.encodeHex(roamingId, 0, roamingId.length));
        // Local id lifetime is 7650000 ms = 127.5 min. The restart below is requested 5 min
        // (300000 ms) earlier, after 7350000 ms = 122.5 min, ahead of lastLocalExpiresAt.
        long duration = 7650000; /* in ms: 127.5 min */
        lastLocalExpiresAt = new Date();
        lastLocalExpiresAt.setTime(lastLocalExpiresAt.getTime() + duration);

        scheduleAdvertiserRestart(duration - (5 * 60 * 1000)); // 5 min
        // Only a 20-byte id is packed, into 22 bytes [flags, 0, id0..id19]; for any other length
        // the scan response keeps the 2-byte header passed in as originalMfgData.
        if (roamingId.length == 20) {
            originalMfgData = new byte[2 + roamingId.length];
            ByteBuffer byteBuffer = ByteBuffer.wrap(originalMfgData);
            byteBuffer.put(originalFlags);
            byteBuffer.put((byte) 0);
            byteBuffer.put(roamingId);
        }
        AdvertiseData localScanResponse = new AdvertiseData.Builder()
                .addManufacturerData(AssignedNumbers.COMPANY_ID, originalMfgData)
                .setIncludeTxPowerLevel(includeTxPower)
                .build();
        Timber.i("[%s] Start advertising with localRoamingId=%s, expiresAt=%s, flags=%d",
                getAdvertiserString(), lastLocalRoamingId, lastLocalExpiresAt, originalFlags);
        // Second set: the ROAMING data with service data, plus the scan response carrying the
        // local id; its result arrives in localAdvertisingSetCallback.
        ProxySDK.getComponent().bluetoothLeAdvertiser().startAdvertisingSet(parameters,
                buildRoamingAdvertiserData(), localScanResponse, null,
                null, localAdvertisingSetCallback);
        SysLog.d("1.1.1.2.2.3");
    }

    /**
     * Rewrites the local set's advertising data in place with the current dataVersion; it does
     * nothing until that set has started, and the legacy set's data is never rewritten here.
     */
    private void updateAdvertiserOnDataChange() {
        if (currentLocalAdvertisingSet != null) {
            currentLocalAdvertisingSet.setAdvertisingData(buildRoamingAdvertiserData());
        }
    }

    /**
     * Starts advertising this device with the given roamingId.
     *
     * @param presenceId The presence id of the device.
     * @param expiresAt The date at which the presence is due to expire.
     */
    @SuppressLint("NewApi")
    void advertise(byte[] presenceId, Date expiresAt) {
        // Entry point reached through the presence callbacks. Guards run in order: BLE must be
        // READY, no counted start may be pending, and the id must be non-null. It then records the
        // id and expiry, builds the scan response, ensures the callbacks exist and starts either
        // both sets or the legacy-only advertisement.
        if (!ProxySDK.getComponent().rxBleClient().getState().equals(RxBleClient.State.READY)) {
            Timber.w("BLE Client not READY, not starting advertisement");
            lastError = getErrorCodeFromBleState(
                    ProxySDK.getComponent().rxBleClient().getState());
            sendStatus();
            return;
        }

        // Prevents a second start while the previous one has not reported back; the callbacks or a
        // stop clear the flag.
        if (advertiseCallbackPending == true) {
            Timber.w("[%s] Advertiser is already trying to start, do not continue",
                    getAdvertiserString());
            return;
        }

        // Honor/Huawei advertise at medium power, others at high; getRoamingServiceData makes the
        // same choice for its power byte.
        boolean isHonor = BuildUtil.isHonorOrHuawei();
        int txPowerLevel = isHonor ? AdvertiseSettings.ADVERTISE_TX_POWER_MEDIUM :
                AdvertiseSettings.ADVERTISE_TX_POWER_HIGH;
        try {
            // A null id aborts before any advertiser call: the GATT server opened by
            // startAdvertising is closed and FAILED_GENERIC_ERROR is reported, which keeps
            // isEnabled false.
            if (presenceId == null) {
                Exception exception = new NullPointerException("roamingId is null when trying to " +
                        "advertise");
                Timber.e(new Exception(exception), "[%s] Advertising failed: %s",
                        getAdvertiserString(), exception.toString());
                lastError = FAILED_GENERIC_ERROR;
                closeServer();
                sendStatus();
                return;
            }

            // Stored as hex text for the callbacks' logs and the summary; each byte becomes two
            // characters, so an 8-byte id gives 16.
            lastRoamingId = new String(Hex.encodeHex(presenceId, 0, presenceId.length));
            lastExpiresAt = expiresAt;

            Timber.i("[%s] Start advertising with roamingId=%s, expiresAt=%s, flags=%d",
                    getAdvertiserString(), lastRoamingId, expiresAt, getRoamingFlags());
            // With an 8-byte id the scan response carries 10 bytes [0x05, 0, id0..id7]; with any
            // other length just [0x05, 0].
            byte[] mfgData = buildResponseManufacturerData(
                    presenceId,
                    getRoamingFlags(),
                    getRoamingMfgData()
            );
            AdvertiseData scanResponse = new AdvertiseData.Builder()
                    .addManufacturerData(AssignedNumbers.COMPANY_ID, mfgData)
                    .setIncludeTxPowerLevel(shouldIncludeTxPowerLevel())
                    .build();
            // When the advertiser is null the method only logs: lastError and the pending flag
            // stay as they were.
            if (ProxySDK.getComponent().bluetoothLeAdvertiser() != null) {
                initBluetoothCallbacks();
                if (isP2PSupported()) {
                    startAdvertisingLocalAndLegacy(txPowerLevel, shouldIncludeTxPowerLevel(), scanResponse,
                            getRoamingMfgData(), getRoamingFlags());
                } else {
                    startAdvertisingLegacyOnly(txPowerLevel, scanResponse);
                }
            } else {
                RuntimeException runtimeException = new NullPointerException("Advertiser is null " +
                        "when trying to start advertising");
                Timber.e(runtimeException);
            }
        } catch (Exception exception) {
            advertiseCallbackPending = false;
            failedStartAttempts++;
            lastStartFailureAt = new Date();
            Timber.e(new Exception(exception), "[%s] Advertising failed: %s",
                    getAdvertiserString(), exception.toString());
            // A SecurityException is written to lastError as 16 and any other exception as 22,
            // then the server is closed and status broadcast.
            lastError = exception instanceof SecurityException ? 16 : 22;
            closeServer();
            sendStatus();
        }
    }

    /**
     * Disconnects all devices, closes the Gatt server, removes all services from it and sets
     * the Gatt server to null.
     */
    void closeServer() {
        // Tears down in three guarded steps, each followed by a 500 ms sleep: cancel connections,
        // close the server, clear its services. Below API 26 the steps are skipped when BLE is not
        // READY. The finally block nulls server in every case, so isServerEnabled turns false and
        // the next startAdvertising opens a new server.
        boolean isBleReady = ProxySDK.getComponent().rxBleClient().getState()
                    .equals(RxBleClient.State.READY);

        try {
            if (this.server != null) {
                if (!isBleReady && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    Timber.w("[%s] Bluetooth is not ready and SDK<26, not disconnecting devices",
                            getAdvertiserString());
                } else {
                    Timber.i("[%s] Disconnecting devices", getAdvertiserString());
                    disconnectDevices();
                    Thread.sleep(500);
                }
            }  else {
                RuntimeException runtimeException = new NullPointerException("Gatt server null " +
                        "when disconnecting devices");
                Timber.e(runtimeException);
            }

            if (this.server != null) {
                if (!isBleReady && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    Timber.w("[%s] Bluetooth is not ready and SDK<26, not closing server",
                            getAdvertiserString());
                } else {
                    Timber.i("[%s] Closing gatt server", getAdvertiserString());
                    this.server.close();
                    Thread.sleep(500);
                }
            } else {
                RuntimeException runtimeException = new NullPointerException("Gatt server null " +
                        "when closing");
                Timber.e(runtimeException);
            }

            if (this.server != null) {
                if (!isBleReady && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    Timber.w("[%s] Bluetooth is not ready and SDK<26, not clearing services",
                            getAdvertiserString());
                } else {
                    Timber.i("[%s] Clearing gatt services", getAdvertiserString());
                    this.server.clearServices();
                    Thread.sleep(500);
                }
            } else {
                RuntimeException runtimeException = new NullPointerException("Gatt server null " +
                        "when clearing services");
                Timber.e(runtimeException);
            }
        } catch (Exception e) {
            Timber.e(new Exception(e));
        } finally {
            this.server = null;
        }
    }

    /**
     * Stops without restart, which also closes the server, and only then writes the given code to
     * lastError, since the stop path's getBluetoothAdvertiser call resets it to 0; the broadcast
     * status therefore carries the disabling reason.
     */
    @Override
    public void disable(int errorCode) {
        Timber.i("[%s] Disable BLE Advertiser Service, reason=%d", getAdvertiserString(), errorCode);
        ProxySDK.getComponent().presenceManager().logAllPresenceSession();

        stopAdvertising(false);
        lastError = errorCode;
        sendStatus();
    }

    /**
     * Guards in order: the signal setting must be on (otherwise the service stops itself), BLE
     * must be READY, and isEnabled must be false. Only then does startAdvertising run; advertising
     * itself follows asynchronously from onServiceAdded.
     */
    @Override
    public void enable()  {
        Timber.i("[%s] Enable BLE Advertiser Service", getAdvertiserString());

        if (!ProxySDK.getComponent().signalEnabledSetting().get()){
            Timber.w("Proxy signal is not enabled, stopping advertiser");
            stop(new Intent(ProxySDK.getComponent().context(), BleAdvertiserService.class));
            return;
        }

        if (!ProxySDK.getComponent().rxBleClient().getState().equals(RxBleClient.State.READY)) {
            Timber.w("BLE Client not READY, not enabling advertiser");
            lastError = getErrorCodeFromBleState(
                    ProxySDK.getComponent().rxBleClient().getState());
            sendStatus();
            return;
        }

        // isEnabled requires an advertiser, an open server and lastError 0, so after any recorded
        // error enable tries again.
        if (this.isEnabled()) {
            Timber.i("[%s] BLE Advertiser Service is already enabled", getAdvertiserString());
            return;
        }

        try {
            ProxySDK.getComponent().presenceManager().logAllPresenceSession();
            this.startAdvertising();
        } catch (Exception e) {
            Timber.e(new Exception(e), "[%s] Advertising failed to start: %s",
                    getAdvertiserString(), e.toString());
            lastError = FAILED_GENERIC_ERROR;
            closeServer();
            sendStatus();
            return;
        }
    }

    /**
     * Returns the component's advertiser and, when it is null, diagnoses why in order: no adapter,
     * adapter disabled, otherwise no peripheral mode, setting lastError to match. lastError is
     * reset to 0 first, so a successful lookup clears any previous error.
     */
    @SuppressLint("MissingPermission")
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    BluetoothLeAdvertiser getBluetoothAdvertiser() {
        Timber.i("[%s] Get Bluetooth Advertiser", getAdvertiserString());
        lastError = 0;
        BluetoothLeAdvertiser bluetoothLeAdvertiser = null;

        if (ProxySDK.getComponent().bluetoothLeAdvertiser() != null) {
            bluetoothLeAdvertiser = ProxySDK.getComponent().bluetoothLeAdvertiser();
        } else if (ProxySDK.getComponent().bluetoothAdapter() == null) {
            Timber.w("[%s] Get advertiser failed: bluetooth unavailable", getAdvertiserString());
            lastError = FAILED_BLUETOOTH_UNAVAILABLE;
        } else if (!ProxySDK.getComponent().bluetoothAdapter().isEnabled()) {
            Timber.w("[%s] Get advertiser failed: bluetooth disabled", getAdvertiserString());
            lastError = FAILED_BLUETOOTH_DISABLED;
        } else if (ProxySDK.getComponent().bluetoothLeAdvertiser() == null) {
            Timber.w("[%s] Get advertiser failed: ble peripheral mode unavailable", getAdvertiserString());
            lastError = FAILED_BLE_PERIPHERAL_UNAVAILABLE;
        }

        return bluetoothLeAdvertiser;
    }

    /**
     * Reflects the user-level signal setting, not the runtime advertiser state that isEnabled
     * reports.
     */
    @Override
    public boolean getEnabledState() {
        return ProxySDK.getComponent().signalEnabledSetting().get();
    }

    @Override
    public boolean handleMessage(Message msg) {
        // STATUS replies to msg.replyTo with the status and, when there are any, the presences,
        // and returns true. UPDATE_SERVICE_DATA acts only with advertising sets and, like unknown
        // codes, returns false.
        switch (msg.what) {
            case STATUS: // status request
                try {
                    sendStatus(msg.replyTo);
                    sendPresenceList(ProxySDK.getComponent().presenceManager().values(),
                            msg.replyTo);
                } catch (RemoteException e) {
                    Timber.e(new Exception(e));
                }
                return true;

            case UPDATE_SERVICE_DATA: { // service data update
                if (isP2PSupported()) {
                    String newPayload = ProxySDK.getHealthQrPayload().get();

                    // Example: a first message with payload A only stores A; a later one with B
                    // raises dataVersion from 0 to 1 and rewrites the local set's data; repeating
                    // B changes nothing.
                    if (lastHealthQrPayload != null && !newPayload.equals(lastHealthQrPayload)) {
                        Timber.i("UPDATE_SERVICE_DATA newPayload=" + newPayload);
                        dataVersion++;
                        Timber.i("UPDATE_SERVICE_DATA update advertiser");
                        updateAdvertiserOnDataChange();
                    }

                    lastHealthQrPayload = newPayload;
                }
                break;
            }
        }

        return false;
    }

    /**
     * This initiates a Bluetooth GATT (Generic Attribute Profile) server and adds a new GATT
     * service for the roaming UUID.
     *
     * @param context A context.
     * @param callback A callback the server will use to pass back events to the service
     */
    void initBluetoothServer(Context context, BluetoothGattServerCallback callback) {
        // Opens the server with the given callback and adds a GattService for the ROAMING UUID.
        // addService returning true does not finish registration; the asynchronous onServiceAdded
        // callback reports it and continues to advertising. A null server is logged and leaves
        // isServerEnabled false for startAdvertising to detect.
        Timber.i("[%s] Init gatt server", getAdvertiserString());
        this.server = ProxySDK.getComponent().bluetoothManager()
                .openGattServer(context, callback);
        if (this.server != null) {
            // Add service
            Timber.i("[%s] Add gatt service to server", getAdvertiserString());
            final BluetoothGattService service = new GattService(getRoamingUUID());
            if (this.server.addService(service)) {
                Timber.d("[%s] Gatt service %s added to server", getAdvertiserString(),
                        AssignedNumbers.Service.fromUuid(service.getUuid()));
            } else {
                String message = String.format(Locale.US, "[%s] Gatt service %s not added to" +
                        " server", getAdvertiserString(), AssignedNumbers.Service.fromUuid(service.getUuid()));
                Timber.e(new Exception(message));
            }
        } else {
            Timber.e(new NullPointerException("Gatt server null when opening"));
        }
    }

    @Override
    public boolean isEnabled() {
        // All three must hold: an advertiser instance, an open GATT server and lastError 0;
        // advertising callbacks affect it only through lastError.
        boolean isEnabled = ProxySDK.getComponent().bluetoothLeAdvertiser() != null &&
                this.isServerEnabled() && this.lastError == 0;

        Timber.i("[%s] BLE Advertiser Service Status: isEnabled=%s, " +
                        "isServerEnabled=%s, lastError=%d",
                getAdvertiserString(), isEnabled, isServerEnabled(), lastError);
        return isEnabled;
    }

    /**
     * Checks if the {@link BluetoothGattServer} exists.
     *
     * @return true if the server exists.
     */
    boolean isServerEnabled() {
        return this.server != null;
    }

    /**
     * Notifies the device that the characteristic changed.
     *
     * @param device The external bluetooth device (detector) connected to this service
     * @param characteristic The characteristic that changed.
     * @param confirm Whether the device has to confirm the notification.
     * @return true if the notification was sent.
     */
    boolean notifyCharacteristicChanged(BluetoothDevice device,
                                        BluetoothGattCharacteristic characteristic,
                                        boolean confirm) {
        // Returns the platform result; with confirm=false, as the write handler passes, this is a
        // notification rather than an indication. A null server is logged and yields false.
        if (this.server != null) {
            boolean isNotified = this.server.notifyCharacteristicChanged(
                    device, characteristic, confirm);
            String deviceName = device.getName();
            if (!isNotified) {
                String message = String.format(Locale.US, "[%s | %s] [%s] Gatt server did not" +
                        " notified char changed %s", device.getAddress(), deviceName,
                        getAdvertiserString(), AssignedNumbers.Characteristic.fromUuid(characteristic.getUuid()));
                Timber.e(new Exception(message));
            }
            return isNotified;
        } else {
            Timber.e(new NullPointerException(String.format(Locale.US, "[%s - %s] Gatt server null" +
                            " when notifying", device.getAddress(), device.getName())));
        }
        return false;
    }

    /**
     * Constructs a message object carrying the given presences.
     *
     * @param presences a {@code Collection} of {@link Presence}
     * @return the prepared {@link Message} object
     * @see Presence
     */
    public Message obtainPresenceListMessage(Collection<Presence> presences) {
        // Packs a copy of the presences into a Bundle under a null key, with what set to
        // PRESENCE_LIST and replyTo set to this service's messenger so the receiver can answer.
        Bundle bundle = new Bundle(1);
        bundle.putParcelableArrayList(null, new ArrayList<Presence>(presences));
        Message msg = Message.obtain(null, PRESENCE_LIST); // presence list
        msg.replyTo = this.messenger;
        msg.setData(bundle);
        return msg;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onCreate() {
        // Order matters: go foreground, initialise the SDK, cancel the geofence notification,
        // observe BLE state only if a stored token exists, prepare callbacks, then start the 10 s
        // check on the main looper. Without a token no BLE observation starts, so state changes
        // never call enable.
        Timber.i("[%s] BLE Advertiser Service created", System.identityHashCode(this));
        super.onCreate();
        startForeground(BleAdvertiserService.class);

        ProxySDK.init(this);

        // Cancel geofence notification
        NotificationManager notificationManager =
                (NotificationManager) getApplicationContext()
                        .getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null
                && ProxySDK.getDefaultNotificationInfo() != null) {
            notificationManager.cancel(
                    ProxySDK.getDefaultNotificationInfo()
                            .getGeoFenceNotificationId());
        }

        // Observe the BLE state once a token is available
        if (ProxySDK.getComponent().oAuthResolver().loadToken() != null) {
            Timber.i("[%s] BLE Advertiser Service already auth", System.identityHashCode(this));
            this.observeRxBleClient();
        }

        initBluetoothCallbacks();

        Looper looper = Looper.getMainLooper();
        if (looper != null) {
            handler = new Handler(looper);
        } else {
            handler = new Handler();
        }
        handler.postDelayed(advertiserCheckRunnable, ADVERTISER_CHECK_DELAY);

        onServiceCreated(BleAdvertiserService.this);
    }

    @Override
    public void onDestroy() {
        // Stops the periodic check before nulling the handler, then disposes the BLE state
        // subscription so no late state change calls enable or disable.
        handler.removeCallbacks(advertiserCheckRunnable);
        handler = null;

        if (rxBleClientSubscription != null && !rxBleClientSubscription.isDisposed()) {
            Timber.i("BleAdvertiserService unset RxBleClient observable");
            rxBleClientSubscription.dispose();
            rxBleClientSubscription = null;
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The command extra is only logged here; the real handling is posted to the main looper
        // through StartCommandRunnable. START_STICKY asks the system to recreate the service after
        // it is killed, in which case intent arrives as null.
        if (intent != null && intent.hasExtra("co.rallaro.sdk.services.command")) {
            Timber.i("[%s] Start command (enable=%d)", System.identityHashCode(this),
                    intent.getIntExtra("co.rallaro.sdk.services.command", 1));
        } else {
            Timber.i("[%s] Start command (enable=)", System.identityHashCode(this));
        }
        new Handler(Looper.getMainLooper())
                .post(new BaseService.StartCommandRunnable(this, intent));
        return START_STICKY;
    }

    /**
     * Stops advertising and closes the server; without P2P support advertising is started again.
     */
    void restartAdvertising() {
        // With advertising sets the restart happens later, in the legacy set's stop callback,
        // because stopAdvertising(true) sets restart. Without them advertising restarts right away
        // when the signal setting is on, and a SecurityException becomes FAILED_BLUETOOTH_DENIED.
        Timber.i("[%s] Re-start advertising", getAdvertiserString());
        ProxySDK.getComponent().presenceManager().logAllPresenceSession();

        stopAdvertising(true);
        if (!isP2PSupported()) {
            try {
                if (getEnabledState()) {
                    startAdvertising();
                }
            } catch (SecurityException exception) {
                Timber.e(new Exception(exception), "[%s] Advertising failed: " +
                                "permission denied", getAdvertiserString());
                lastError = FAILED_BLUETOOTH_DENIED;
                sendStatus();
            }
        }
    }

    /**
     * Sends a message containing the current list of presence to the replyTo messenger. The
     * presence list would be done using {@link BleAdvertiserService#obtainPresenceListMessage}
     *
     * @param presences a {@code Collection} of {@link Presence}
     * @param replyTo   the {@link Messenger} the sender wishes to send the list of
     *                  {@link Presence} to.
     * @see Presence
     */
    public void sendPresenceList(Collection<Presence> presences, Messenger replyTo)
            throws RemoteException {
        // Sends nothing for a null or empty collection or a null replyTo; a RemoteException from
        // send propagates to the caller, where handleMessage logs it.
        if (presences != null && presences.size() > 0) {
            Message msg = obtainPresenceListMessage(presences);
            if (msg != null && replyTo != null) {
                try {
                    // Send everything in above message object (including bundle)
                    replyTo.send(msg);
                } catch (NullPointerException e) {
                    Timber.e(new Exception(e));
                }
            }
        }
    }

    /**
     * Responds to a read or write request of a client connected to the Gatt server.
     *
     * @param device The client connection device requesting a response.
     * @param requestId The request identifier
     * @param responseCode The response code as an integer
     * @param status The offset passed to the Gatt server
     * @param value The response value
     */
    void sendResponse(BluetoothDevice device, int requestId, int responseCode, int status, byte[] value) {
        // Wraps server.sendResponse; any exception is swallowed and treated as not sent, so every
        // failure, including a missing server, ends as an error log and never reaches the GATT
        // callbacks.
        if (this.server != null) {
            boolean isSent = false;
            try {
                isSent = this.server.sendResponse(device, requestId, responseCode, status, value);
            } catch (Exception exception) {
                // Reported below as not sent
            }
            String deviceName = device.getName();
            if (!isSent) {
                String message = String.format(Locale.US, "[%s | %s] [%s] Gatt server did not" +
                        " sent response '%s': requestId=%d, status=%d", device.getAddress(),
                        deviceName, getAdvertiserString(),
                        value != null ? new String(Hex.encodeHex(value)) : "null",
                        requestId, responseCode);
                Timber.e(new Exception(message));
            }
        } else {
            Timber.e(new NullPointerException(String.format(Locale.US, "[%s - %s] Gatt server null" +
                    " when sending response", device.getAddress(), device.getName())));
        }
    }

    /**
     * Gets the bluetooth advertiser and opens the Gatt server if it is not open yet. Advertising
     * itself starts once the Gatt service was added to the server.
     */
    void startAdvertising() {
        // Does not advertise by itself: it ensures an advertiser and opens the GATT server if
        // needed, and the server's onServiceAdded then resolves the presence and calls advertise.
        // If the server is already open nothing further happens, so this path then starts no new
        // advertise.
        Timber.i("[%s] Advertising starting", getAdvertiserString());

        // Get bluetooth advertiser if not available
        if (this.getBluetoothAdvertiser() != null) {
            // Restart server
            if (!this.isServerEnabled()) {
                Timber.i("[%s] Server is null, start init", getAdvertiserString());
                this.initBluetoothServer(this.getApplicationContext(), this.serverCallback);
                // A failed open sets FAILED_GATT_SERVER_UNAVAILABLE, which keeps isEnabled false.
                if (!this.isServerEnabled()) {
                    Timber.w("[%s] Init server failed: gatt server unavailable",
                            getAdvertiserString());
                    lastError = FAILED_GATT_SERVER_UNAVAILABLE;
                }
            }
        }

        else {
            Timber.i("[%s] Advertiser is still null, even after init", getAdvertiserString());
            sendStatus();
            return;
        }
    }

    /**
     * Stops advertising, sets whether the advertiser restarts once stopped and
     * {@link BleAdvertiserService#closeServer()}
     */
    @SuppressLint("MissingPermission")
    void stopAdvertising(boolean restart) {
        // Stops both sets (remembering restart for the legacy stop callback) or the single legacy
        // advertisement, waits 500 ms, and in finally closes the GATT server even when stopping
        // threw. Without sets the pending flag is cleared at once because no stop callback
        // arrives. getBluetoothAdvertiser resets lastError to 0 along the way.
        try {
            BluetoothLeAdvertiser advertiser = this.getBluetoothAdvertiser();
            ProxySDK.getComponent().bluetoothManager();

            if (advertiser != null) {
               Timber.i("[%s] Stop advertising", getAdvertiserString());

                if (isP2PSupported()) {
                    this.restart = restart;
                    advertiser.stopAdvertisingSet(legacyAdvertisingSetCallback);
                    advertiser.stopAdvertisingSet(localAdvertisingSetCallback);
                } else {
                    advertiser.stopAdvertising(this.legacyAdvertiseCallback);
                    advertiseCallbackPending = false;
                }

                Thread.sleep(500);
            } else {
                Timber.w("Advertiser is null when trying to stop it!");
                advertiseCallbackPending = false;
            }
        } catch (Exception exception) {
            Timber.e(new Exception(exception), "[%s] Stopping advertiser failed to stop: %s",
                    getAdvertiserString(), exception.toString());
            advertiseCallbackPending = false;
        } finally {
            Timber.i("[%s] Close gatt server", getAdvertiserString());
            this.closeServer();
        }
    }

    @Override
    public void toggle() {
        // Refuses while a counted start is pending; otherwise performs a full stop and restart
        // through restartAdvertising.
        if (advertiseCallbackPending) {
            Timber.w("[%s] Advertiser is already trying to start, not toggling",
                    getAdvertiserString());
        } else {
            Timber.i("[%s] Toggle BLE Advertiser Service", getAdvertiserString());
            this.restartAdvertising();
        }
    }
    // endregion
}

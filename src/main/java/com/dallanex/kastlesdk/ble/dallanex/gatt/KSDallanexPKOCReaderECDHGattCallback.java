/*
 * Runs a PKOC credential exchange with a reader as a chain of GATT callbacks that share session
 * state kept in fields. onServicesDiscovered starts a background thread that makes a random nonce,
 * decodes the reader's public key and derives an ECDH shared secret, then requests a larger MTU.
 * onMtuChanged subscribes to notifications, and onDescriptorWrite waits for that thread before
 * sending the nonce. The reader replies by notification with its own nonce and a signature over
 * ours. onCharacteristicChanged verifies that signature, sends the ephemeral public key, and parks
 * the encrypted, signed credential in pendingAuthPayload, which onCharacteristicWrite sends once
 * that write completes. A later single tag-4 notification decides success or error.
 */
package com.dallanex.kastlesdk.ble.dallanex.gatt;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;

import com.dallanex.kastlesdk.ble.dallanex.model.KSGattTLVStructureData;
import com.dallanex.kastlesdk.ble.pkoc.KSPKOCCredentialsHelper;
import com.dallanex.kastlesdk.ble.pkoc.KSPKOCCredentialsManager;
import com.dallanex.kastlesdk.logging.KSLogger;

import java.security.KeyPair;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.util.List;
import java.util.UUID;

import javax.crypto.SecretKey;

/**
 *  PKOC Credentials Gatt Operation Implementation with Reader
 */
class KSDallanexPKOCReaderECDHGattCallback  extends KSDallanexReaderGattCallback {

    private final static String TAG = KSDallanexPKOCReaderECDHGattCallback.class.getCanonicalName();

    /**
     * The standard client characteristic configuration descriptor UUID, written in
     * enableNotifications to switch notifications on.
     */
    public final static UUID clientConfigDescriptorUuid = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /**
     * The reader's replies arrive on this characteristic: the nonce and signature pair, and later
     * the status.
     */
    public final static UUID notifyCharacteristicUuid = UUID.fromString("e5b1b3b5-3cca-3f76-cd86-a884cc239692");
    /**
     * Every write in this class goes to this characteristic: the nonce, the ephemeral public key
     * and the credential.
     */
    public final static UUID writeCharacteristicUuid = UUID.fromString("fe278a85-89ae-191f-5dde-841202693835");
    /**
     * Session values filled in by generateSessionKeys on the key-exchange thread.
     * onDescriptorWrite joins that thread before reading the nonce, so generation has finished
     * before anything is sent.
     */
    private KeyPair ephemeralKeyPair;
    private byte[] nonce;
    private PublicKey readerPublicKey;
    private SecretKey sharedSecret;
    /**
     * Set once the public key write is queued, and consumed and cleared by the next
     * onCharacteristicWrite, so the credential is sent at most once.
     */
    private byte[] pendingAuthPayload;
    /**
     * Volatile so the GATT callback thread sees the thread stored by startKeyExchange.
     */
    private volatile Thread keyExchangeThread;

    static {
        UUID.fromString("41fb60a1-d4d0-4ae9-8cbb-b62b5ae81810");
    }

    /**
     * Initializes BLE callbacks
     */
    protected KSDallanexPKOCReaderECDHGattCallback() {
        super(null, null, null);
    }

    /**
     * Forwards connection state changes to the base callback.
     */
    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int state, int newState) {
        super.onConnectionStateChange(gatt, state, newState);
    }

    /**
     * Discover to GATT Services request method.
     */
    @Override
    public void onServicesDiscovered(final BluetoothGatt gatt, final int status) {
        // Session keys are generated on a separate thread that onDescriptorWrite waits for
        // before the nonce is sent. The sequence
        // continues with the MTU request, then onMtuChanged enables notifications, then
        // onDescriptorWrite sends the nonce.
        startKeyExchange();
        // Nothing else happens here. The chain resumes in onMtuChanged, which enables
        // notifications whatever MTU or status the reader grants.
        gatt.requestMtu(200);
    }

    /**
     * Change MTU Value
     */
    @Override
    public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
        enableNotifications(gatt);
    }

    /**
     * Handles data notified by the reader: either a status response, or the nonce and
     * digital signature, which are verified before the keys and credentials are sent.
     */
    @Override
    public synchronized void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {

        // Synchronized together with onCharacteristicWrite, so pendingAuthPayload is never set and
        // consumed at the same time.
        KSLogger.i(null, TAG, "onCharacteristicChanged - invoked");
        if (characteristic != null) {
            // isFailure stays true unless the credential gets parked. Every path that reaches the
            // end without that calls onError once; the status path returns before reaching it.
            boolean isFailure = true;
            boolean verified = false;
            byte[] derSignature = null;
            List<KSGattTLVStructureData> structuredData = KSPKOCCredentialsHelper.parseTlvList(characteristic.getValue());
            // A single entry with tag 4 is the reader's final status. A first value byte of 0x01
            // triggers processDoorEvent and onSuccess; any other byte gives onError. A single
            // entry with a different tag falls through and ends in onError.
            if(structuredData.size() == 1) { // Status Response from reader
                KSGattTLVStructureData gattTLVStructureData = structuredData.get(0);
                if (gattTLVStructureData.getTag() == 4) {
                    KSLogger.i(null, TAG, "onCharacteristicChanged - Response Received with value : " + gattTLVStructureData.getValue()[0]);
                    if (gattTLVStructureData.getValue()[0] == 0x01) { // Success status
                        processDoorEvent(device, false);
                        callback.onSuccess();
                    } else {
                        callback.onError();
                    }
                    return;
                }
            }
            if (structuredData.size() == 2) { // Digital Signature check
                // indexOf finds the entry that KSGattTLVStructureData.equals matches to a probe
                // built from tag 2. When no entry matches, the probe itself stays in nonceObj. The
                // tag-3 lookup below works the same way.
                KSGattTLVStructureData nonceObj = new KSGattTLVStructureData(2);
                int nonceIdx = structuredData.indexOf(nonceObj);
                if (nonceIdx != -1) {
                   nonceObj = structuredData.get(nonceIdx);
                }
                KSGattTLVStructureData digitalSignatureObj = new KSGattTLVStructureData(3);
                int digitalSignatureIdx = structuredData.indexOf(digitalSignatureObj);
                if (digitalSignatureIdx != -1) {
                    digitalSignatureObj = structuredData.get(digitalSignatureIdx);
                }

                if (nonceObj != null && digitalSignatureObj != null) {
                    // The raw signature is converted to DER. It is then verified against the nonce
                    // this side generated, using the reader public key decoded in
                    // generateSessionKeys.
                    derSignature = KSPKOCCredentialsHelper.rawSignatureToDer(digitalSignatureObj.getValue());
                    if (readerPublicKey != null) {
                        verified = KSPKOCCredentialsHelper.verifySignature(derSignature, nonce, readerPublicKey);
                    } else {
                        KSLogger.i(null, TAG, "Reader Public Key is null.");
                    }
                } else {
                    KSLogger.i(null, TAG, "Either Nonce or/and Digital Signature are null");
                }

                boolean keyExchanged = false;
                if (verified) {
                    if (ephemeralKeyPair != null && sharedSecret != null) {
                        // The ephemeral public key, trimmed by extractPublicKey from its encoded
                        // form, is sent as tag 1 without response. keyExchanged only means the
                        // write was accepted for queuing.
                        byte[] publicKeyTLV = KSPKOCCredentialsHelper.toTlv(1, KSPKOCCredentialsHelper.extractPublicKey(ephemeralKeyPair.getPublic().getEncoded()));
                        BluetoothGattCharacteristic writeCharacteristic = service.getCharacteristic(writeCharacteristicUuid);
                        if (writeCharacteristic != null) {
                            writeCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
                            writeCharacteristic.setValue(publicKeyTLV);
                            keyExchanged = gatt.writeCharacteristic(writeCharacteristic);
                            KSLogger.i(null, TAG, "onCharacteristicChanged - send Key-pair public key " + keyExchanged);
                        } else {
                            KSLogger.i(null, TAG, "Write Characteristic is null.");
                        }
                    } else {
                        KSLogger.i(null, TAG, "Either EC Temp Key Pair or/and secret key is null");
                    }
                } else {
                    KSLogger.i(null, TAG, "Signature Verification Failed. And Public Reader Key is Null : "+(readerPublicKey == null));
                }

                if (keyExchanged) {
                    // The reader's tag-2 value is signed by the credentials manager and wrapped as
                    // tag 3. The credential is encrypted with the ECDH shared secret and wrapped
                    // as tag 8.
                    byte[] rawSig = KSPKOCCredentialsManager.getInstance().signData(nonceObj.getValue());
                    byte[] digitalSignatureTLV = KSPKOCCredentialsHelper.toTlv(3, rawSig);
                    byte[] encryptedAuth = KSPKOCCredentialsManager.getInstance().encryptWithKey(sharedSecret);
                    byte[] authPayload = KSPKOCCredentialsHelper.toTlv(8,encryptedAuth);
                    // The two TLVs are concatenated with the auth TLV first. For example, a
                    // 20-byte auth TLV and a 66-byte signature TLV give an 86-byte array, with the
                    // signature starting at offset 20.
                    byte[] finalPayload = new byte[authPayload.length + digitalSignatureTLV.length];
                    System.arraycopy(authPayload, 0, finalPayload, 0, authPayload.length);
                    System.arraycopy(digitalSignatureTLV, 0, finalPayload, authPayload.length, digitalSignatureTLV.length);
                    BluetoothGattCharacteristic writeCharacteristic = service.getCharacteristic(writeCharacteristicUuid);
                    if(writeCharacteristic != null) {
                        // The credential is written from onCharacteristicWrite once the public key
                        // write has completed. The final outcome comes from the tag 4
                        // status notification.
                        pendingAuthPayload = finalPayload;
                        isFailure = false;
                    } else {
                        KSLogger.i(null, TAG, "Write Characteristic is null.");
                    }
                } else {
                    KSLogger.i(null, TAG, "Temp Public key were not sent successfully.");
                }
            } else {
               KSLogger.i(null, TAG, "Gatt TLV Structured data bytes size is not two.");
            }
            // Reached by every non-status path, including a list of any size other than one or two
            // entries. onError is called here at most once per notification.
            if (isFailure) { callback.onError(); }
        }
    }


    /**
     * call on gatt operations to write data on gatt characteristic
     */
    @Override
    public synchronized void onCharacteristicWrite(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic, final int status) {
        // Sends the pending credential once the previous write has completed. The final
        // success is reported through onCharacteristicChanged.
        KSLogger.i(null, TAG, "onCharacteristicWrite - writes bytes on Gatt Characteristic.");
        // The field is read and cleared inside the synchronized method, so only the first write
        // completion after it is set sends the credential. Later completions, including the
        // credential's own, find null and do nothing.
        final byte[] authPayload = pendingAuthPayload;
        if (authPayload != null) {
            pendingAuthPayload = null;
            // The characteristic whose write just completed is reused. All writes here target the
            // same write characteristic.
            characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
            characteristic.setValue(authPayload);
            final boolean isAuthSuccess = gatt.writeCharacteristic(characteristic);
            KSLogger.i(null, TAG, "onCharacteristicWrite - Write Secure Data Successfully - " + isAuthSuccess);
            // A failure to queue is reported at once. A queued credential waits for the tag-4
            // status notification.
            if (!isAuthSuccess) { callback.onError(); }
        }
    }

    /**
     * After Enable Notification method will execute
     * sends the nonce on the write characteristic to request the reader's nonce and digital signature
     */
    @Override
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        KSLogger.i(null,TAG, "onDescriptorWrite - send read request to receive SG and Nonce.");
        final BluetoothGattCharacteristic writeCharacteristic = service.getCharacteristic(writeCharacteristicUuid);
        if (writeCharacteristic != null) {
            // Blocks the callback thread until generateSessionKeys finishes, so the nonce is set
            // before use. If interrupted, the interrupt flag is restored and sending continues
            // without waiting further.
            final Thread thread = keyExchangeThread;
            if (thread != null) {
                try {
                    thread.join();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            // Tag 7 carries this side's nonce. The reader's answer arrives in
            // onCharacteristicChanged.
            byte[] tlv = KSPKOCCredentialsHelper.toTlv(7, nonce);
            writeCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
            writeCharacteristic.setValue(tlv);
            boolean isSent = gatt.writeCharacteristic(writeCharacteristic);
            KSLogger.i(null, TAG, "onDescriptorWrite - send nonce bytes " + isSent);
        } else {
            KSLogger.i(null,TAG, "writeCharacteristic is null.");
            callback.onError();
        }
    }

    /**
     * Generates the session keys for the ECDH Key Exchange on a background thread
     */
    private void startKeyExchange() {
        // Key generation runs off the GATT callback thread, so onServicesDiscovered can request
        // the MTU without waiting for it.
        Thread pkRequestThread = new Thread(new Runnable() {
            @Override
            public void run() {
                generateSessionKeys();
            }
        });
        // Stored before start, so a started thread is always visible in the field to
        // onDescriptorWrite.
        keyExchangeThread = pkRequestThread;
        pkRequestThread.start();
    }

    /**
     * Register Characteristic for indication and notification for reader.
     */
    private void enableNotifications(BluetoothGatt gatt) {
        KSLogger.i(null, TAG, "Register Characteristic for notification");

        boolean isError = true;
        BluetoothGattCharacteristic characteristic = service.getCharacteristic(notifyCharacteristicUuid);
        if (characteristic != null) {
            // The subscription result is only logged. The error path depends only on whether the
            // characteristic and its descriptor are present.
            final boolean notificationSubscribed = gatt.setCharacteristicNotification(characteristic, true);
            KSLogger.d(null, TAG, "Set Characteristic Notification Calls executes as - "+notificationSubscribed);
            BluetoothGattDescriptor clientConfigDescriptor = characteristic.getDescriptor(KSDallanexPKOCReaderECDHGattCallback.clientConfigDescriptorUuid);
            if(clientConfigDescriptor!=null) {
                // Writing ENABLE_NOTIFICATION_VALUE to the configuration descriptor turns
                // notifications on at the reader. Its completion drives onDescriptorWrite.
                clientConfigDescriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                characteristic.addDescriptor(clientConfigDescriptor);
                gatt.writeDescriptor(clientConfigDescriptor);
                isError = false;
            }
        }
        // A missing notify characteristic or descriptor ends the exchange, and no descriptor write
        // is made.
        if (isError) { callback.onError(); }
    }


    /**
     * Generate and Exchange Session Keys between device and reader
     */
    private void generateSessionKeys() {
        // Always generate a new random 16-byte nonce
        nonce = new byte[16];
        // A fresh nonce is made on every run, even when the reader has no public key. In that case
        // the keys and secret remain null on the first run, and the null checks in
        // onCharacteristicChanged turn this into onError.
        new SecureRandom().nextBytes(nonce);

        if (device.getAuthorizeReader().getReaderPublicKey() != null) {
            // The authorized reader's hex key is turned into bytes, wrapped as a DER public key
            // and decoded. The shared secret is derived only if generateKeyPair returned a pair.
            readerPublicKey = KSPKOCCredentialsHelper.decodePublicKey(KSPKOCCredentialsHelper.toDerPublicKey(KSPKOCCredentialsHelper.hexToBytes(device.getAuthorizeReader().getReaderPublicKey())));
            ephemeralKeyPair = KSPKOCCredentialsHelper.generateKeyPair();

            // Generate Temporary ECDH Keys
            if (ephemeralKeyPair != null) {
                sharedSecret = KSPKOCCredentialsHelper.deriveSharedSecret(ephemeralKeyPair.getPrivate(), readerPublicKey);
            }
        }
    }
}

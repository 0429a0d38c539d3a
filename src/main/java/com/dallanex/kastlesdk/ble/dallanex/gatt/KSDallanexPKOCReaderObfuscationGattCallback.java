/*
 * Runs a challenge-response unlock with a PKOC reader over one GATT service. After service
 * discovery it may first ask for an MTU of 240, then enables notifications on the nonce
 * characteristic and reads it to get a reader nonce and a source GUID. From these it builds a
 * response of TLV records: a key derived from a hash over the nonce and a mapped GUID, a signature
 * over the nonce, and sometimes Wiegand door credentials. It writes that response to the write
 * characteristic, and the reader's answer comes back as a tag-4 notification that becomes
 * onSuccess or onError on the shared callback. Each step starts only from the previous step's GATT
 * callback, so the order discovery, MTU, descriptor write, read, write, notification must hold.
 */
package com.dallanex.kastlesdk.ble.dallanex.gatt;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.text.TextUtils;

import com.dallanex.kastlesdk.DallanexManager;
import com.dallanex.kastlesdk.R;
import com.dallanex.kastlesdk.ble.bluetooth.KSBLEOperationCallback;
import com.dallanex.kastlesdk.ble.dallanex.model.KSBLEDallanexDevice;
import com.dallanex.kastlesdk.ble.dallanex.model.KSGattTLVStructureData;
import com.dallanex.kastlesdk.ble.dallanex.model.KSPKOCReaderValidationMetaData;
import com.dallanex.kastlesdk.ble.dallanex.util.KSReaderScanHelper;
import com.dallanex.kastlesdk.ble.model.KSBLEServiceDataModel;
import com.dallanex.kastlesdk.ble.pkoc.KSPKOCCredentialsHelper;
import com.dallanex.kastlesdk.ble.pkoc.KSPKOCCredentialsManager;
import com.dallanex.kastlesdk.ble.util.KSBLEServiceHelper;
import com.dallanex.kastlesdk.logging.KSLogger;
import com.dallanex.kastlesdk.services.api.common.Utils;
import com.dallanex.kastlesdk.services.api.model.request.KSReportOfflineAccessData;
import com.dallanex.kastlesdk.ble.util.constant.KSCardFormatId;

import java.util.Arrays;
import java.util.UUID;

/**
 * Uses the inherited service, device and callback fields; failures anywhere in the chain go
 * through notifyFailure, which reports error code 14 to the callback.
 */
class KSDallanexPKOCReaderObfuscationGattCallback extends KSDallanexReaderGattCallback {

    private static final String TAG                    = KSDallanexPKOCReaderObfuscationGattCallback.class.getCanonicalName();
    /**
     * Descriptor on the nonce characteristic that receives ENABLE_NOTIFICATION_VALUE in
     * registerCharacteristicNotification.
     */
    public static final  UUID   CLIENT_CONFIG_UUID     =
            UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /**
     * Has two roles: it is read to get the nonce and source GUID, and it is the only
     * characteristic this class enables notifications on.
     */
    public static final  UUID   NONCE_CHARACTERISTIC_UUID   =
            UUID.fromString("e5b1b3b5-3cca-3f76-cd86-a884cc239692");
    /**
     * Receives the assembled secure data TLVs built in onCharacteristicRead.
     */
    public static final  UUID   WRITE_CHARACTERISTIC_UUID   =
            UUID.fromString("fe278a85-89ae-191f-5dde-841202693835");
    /**
     * When true, onServicesDiscovered asks for MTU 240 and waits for onMtuChanged before
     * registering notifications; when false it registers at once.
     */
    private             boolean requestMtu;

    static {
        // Parsed at class load; the value is not kept
        UUID.fromString("41fb60a1-d4d0-4ae9-8cbb-b62b5ae81810");
    }

    KSDallanexPKOCReaderObfuscationGattCallback(BluetoothGattService service, KSBLEDallanexDevice device,
                                              KSBLEOperationCallback callback, boolean requestMtu) {
        super(service, device, callback);
        this.requestMtu = requestMtu;
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        super.onConnectionStateChange(gatt, status, newState);
    }

    /**
     * Registers notifications whatever the status is, so a rejected MTU request still moves the
     * chain on.
     */
    @Override
    public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
        KSLogger.d(null, TAG, "onMtuChanged - invoked");
        registerCharacteristicNotification(gatt);
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        KSLogger.d(null, TAG, "onServicesDiscovered - invoked");
        if (this.requestMtu) {
            gatt.requestMtu(240);
        } else {
            registerCharacteristicNotification(gatt);
        }
    }

    /**
     * Handles the reader's answer. The value is parsed as TLV, and only tag 4 is acted on; other
     * tags are ignored with no callback. The first value byte decides the outcome: 0x01 unlocks,
     * 0x02 means access denied, 0x06 means a verification error, and 0x00 or any other byte gives
     * the generic unlock error.
     */
    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        try {
            KSLogger.i(null, TAG, "onCharacteristicChanged - invoked");
            if (characteristic != null) {
                byte[]                   value = characteristic.getValue();
                KSLogger.d(null, TAG, Arrays.toString(value));
                KSGattTLVStructureData tlvDataStructure =
                        KSPKOCCredentialsHelper.parseTlv(value);
                if (tlvDataStructure.getTag() == 4) {
                    KSLogger.i(null, TAG,
                            "onCharacteristicChanged - Response Received with value : " +
                            tlvDataStructure.getValue()[0]);

                    byte messageTag = tlvDataStructure.getValue()[0];

                    // Decode the message tag
                    if (messageTag == 0x01) {
                        // Door bookkeeping runs before the callback hears of success; passing
                        // false skips the base class's elevator process record.
                        processDoorEvent(device, false);
                        callback.onSuccess();
                        reportOfflineAccess(true);
                    } else {
                        // Default for unknown bytes; the 0x00 branch below sets the same string.
                        int error = R.string.error_dallanex_pkoc_reader_unlock_error;
                        if (messageTag == 0x00) {
                            error = R.string.error_dallanex_pkoc_reader_unlock_error;
                        } else if (messageTag == 0x02) {
                            error = R.string.error_dallanex_pkoc_reader_access_denied_error;
                        } else if (messageTag == 0x06) {
                            error = R.string.error_dallanex_pkoc_reader_verification_error;
                        }
                        // Without an app context slError stays null, and notifyFailure's fallback
                        // also needs a context, so the callback may get a null message.
                        Context        context  = DallanexManager.getInstance().getAppContext();
                        String slError = null;
                        if (context != null) {
                            slError = context.getString(error);
                        }
                        notifyFailure(slError);
                        reportOfflineAccess(false);
                    }
                }
            }
        } catch (Exception ex) {
            KSLogger.exception(null, TAG, ex);
            notifyFailure(null);
        }
    }

    /**
     * Fires after the descriptor write from registerCharacteristicNotification, and the status is
     * not checked. The read started here continues in onCharacteristicRead, while a missing nonce
     * characteristic ends the chain with a failure.
     */
    @Override
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        KSLogger.i(null, TAG, "onDescriptorWrite - send read request to receive SG and Nonce.");
        BluetoothGattCharacteristic characteristic =
                service.getCharacteristic(NONCE_CHARACTERISTIC_UUID);
        if (characteristic != null) {
            boolean result = gatt.readCharacteristic(characteristic);
            KSLogger.i(null, TAG,
                    "onDescriptorWrite - send read request to receive SG and Nonce successfully - " +
                            result);
        } else {
            notifyFailure(null);
        }
    }

    /**
     * Turns the reader challenge into the secure data write. error starts true and is cleared only
     * when writeCharacteristic accepts the request. So every branch that stops early (unparsable
     * data, no mapped GUID, missing write characteristic) ends in the notifyFailure at the bottom.
     */
    @Override
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic,
                                     int status) {
        KSLogger.i(null, TAG, "onCharacteristicRead - invoked");
        boolean            error = true;
        try {
            if (characteristic != null) {
                byte[] dataBytes = characteristic.getValue();


                // At least 36 bytes are needed for the nonce plus the source GUID. Shorter values
                // fail and return before the shared error check, so notifyFailure is not called
                // twice.
                if (dataBytes.length < 36) {
                    KSLogger.i(null, TAG,
                            "Nonce and Source Guid bytes is less than 36... returning...");
                    notifyFailure(null);
                    return;
                }

                // getReaderKey holds the nonce and getReaderData holds the source GUID bytes, as
                // the log lines below label them.
                KSPKOCReaderValidationMetaData data = KSPKOCCredentialsHelper.parseNonceAndGuid(dataBytes);

                if(data != null) {
                    KSLogger.i(null, TAG, "Hex Value Of Nonce - " +
                            KSReaderScanHelper.bytesToHexString(data.getReaderKey()));
                    KSLogger.i(null, TAG, "Hex Value Of Source Guid - " +
                            KSReaderScanHelper.bytesToHexString(data.getReaderData()));


                    String sourceGuidferStr =
                            KSPKOCCredentialsHelper.bytesToUuid(data.getReaderData());

                    // The reader's source GUID is looked up in the shared service data model; null
                    // means no mapping is known and the unlock fails.
                    String obfuscatedGuidString =
                            KSBLEServiceDataModel.getInstance().getObfuscatedGuid(sourceGuidferStr);

                    if(obfuscatedGuidString != null) {
                        byte[] obfuscatedGuidByteArray =
                                KSPKOCCredentialsHelper.uuidToBytes(UUID.fromString(obfuscatedGuidString));

                        KSLogger.i(null, TAG, "Hex Value Of Obfuscated Guid - " +
                                KSReaderScanHelper.bytesToHexString(obfuscatedGuidByteArray));

                        // The input is the nonce followed by the mapped GUID bytes, in that order;
                        // its transformed form is kept because the door TLV below reuses it.
                        byte[] nonceAndGuidValue =
                                KSPKOCCredentialsHelper.concat(data.getReaderKey(),
                                        obfuscatedGuidByteArray);
                        KSLogger.i(null, TAG, "Hex Value Of Nonce and Obfuscated Guid - " +
                                KSReaderScanHelper.bytesToHexString(nonceAndGuidValue));
                        byte[] obfuscatedFormatNonceAndGuidValue =
                                KSPKOCCredentialsHelper.obfuscateBytes(nonceAndGuidValue);

                        byte[] computedHashBytes =
                                KSPKOCCredentialsHelper.sha256(obfuscatedFormatNonceAndGuidValue);
                        KSLogger.i(null, TAG, "Hex Value Of Computed Hash Bytes - " +
                                KSReaderScanHelper.bytesToHexString(computedHashBytes));
                        byte[] obfuscatedPublicKey =
                                KSPKOCCredentialsManager.getInstance().computeObfuscatedKey(computedHashBytes);
                        byte[] obfuscatedPublicKeyTlv =
                                KSPKOCCredentialsHelper.toTlv(6,
                                        obfuscatedPublicKey);

                        KSLogger.i(null, TAG, "Hex Value Of Obfuscated Public Key - " +
                                KSReaderScanHelper.bytesToHexString(obfuscatedPublicKey));


                        // The signature covers only the nonce, not the GUID, and is sent as TLV
                        // tag 3.
                        byte[] signatureBytes =
                                KSPKOCCredentialsManager.getInstance().signData(data.getReaderKey());
                        byte[] signatureTlv =
                                KSPKOCCredentialsHelper.toTlv(3, signatureBytes);
                        KSLogger.i(null, TAG, "Hex Value Of Signature Bytes - " +
                                KSReaderScanHelper.bytesToHexString(signatureBytes));

                        byte[] openDoorCredentialsTlv = null;
                        // Door credentials are added only for a reader with a config type that
                        // isWiegandOpenDoorReader accepts and a non-empty credential; otherwise
                        // the payload holds just the key and signature TLVs.
                        if(device.getAuthorizeReader() != null  && device.getAuthorizeReader().getReaderConfigType() != null) {
                            if(KSBLEServiceHelper.isWiegandOpenDoorReader(device.getAuthorizeReader())) {
                                String openDoorCredentials = device.getAuthorizeReader().getDoorCredential();
                                if(!TextUtils.isEmpty(openDoorCredentials)) {

                                    // After uppercasing, for example "0x1a2b" becomes "1A2B"
                                    // before hexToBytes.
                                    String openDoorCredentialsHex = openDoorCredentials.toUpperCase();
                                    //remove 0X from doorCredentials
                                    if (openDoorCredentialsHex.toUpperCase().startsWith("0X")) {
                                        openDoorCredentialsHex = openDoorCredentialsHex.replaceFirst("0X", "");
                                    }
                                    KSLogger.d(null, TAG, "Length Of open Door Credentials - " + openDoorCredentialsHex.length());
                                    byte[] openDoorCredentialsBytes =
                                            KSPKOCCredentialsHelper.hexToBytes(openDoorCredentialsHex);

                                    String manufactureNumberHex = device.getAuthorizeReader().getManufacturerNumber();

                                    KSLogger.d(null, TAG, "Hex Value Of Manufacture Number - " + manufactureNumberHex);
                                    byte[] manufactureNumberBytes =
                                            KSPKOCCredentialsHelper.hexToBytes(manufactureNumberHex);

                                        // Tag 2 record combining the same transformed
                                        // nonce-and-GUID bytes with the credential bytes, the
                                        // Wiegand bit count and the manufacturer number bytes.
                                        openDoorCredentialsTlv =
                                                KSPKOCCredentialsHelper.buildDoorTlv(
                                                        2,
                                                        obfuscatedFormatNonceAndGuidValue,
                                                        openDoorCredentialsBytes,
                                                        device.getAuthorizeReader().getWiegandCredentialBits(),
                                                        manufactureNumberBytes);

                                    KSLogger.i(null, TAG, "Length Of open Door Credentials TLL1V Bytes - " +
                                            (openDoorCredentialsTlv != null ? openDoorCredentialsTlv.length : 0));
                                }else{
                                    KSLogger.i(null, TAG, "Weigend Door Credentials does not exists.");
                                }
                            }
                        }

                        // Layout is key TLV, then signature TLV, then the door TLV if present. For
                        // example, with a 10-byte key TLV and a 20-byte signature TLV, the
                        // signature starts at offset 10 and the door TLV at offset 30.
                        byte[] secureData;

                        if(openDoorCredentialsTlv != null) {
                            secureData =
                                    new byte[obfuscatedPublicKeyTlv.length + signatureTlv.length
                                            + openDoorCredentialsTlv.length];
                        }else{
                            secureData =
                                    new byte[obfuscatedPublicKeyTlv.length + signatureTlv.length];
                        }

                        // Copy the obfuscated public key TLV into the secure data
                        System.arraycopy(obfuscatedPublicKeyTlv, 0, secureData, 0, obfuscatedPublicKeyTlv.length);

                        // Copy the signature TLV after it
                        System.arraycopy(signatureTlv, 0, secureData, obfuscatedPublicKeyTlv.length, signatureTlv.length);

                        // Append the open door credentials TLV when present
                        if(openDoorCredentialsTlv != null) {
                            System.arraycopy(openDoorCredentialsTlv, 0, secureData,
                                    obfuscatedPublicKeyTlv.length + signatureTlv.length,
                                    openDoorCredentialsTlv.length);
                        }
                        KSLogger.d(null, TAG, "Length Of Secure Data - " +
                                secureData.length);

                        BluetoothGattCharacteristic writeCharacteristic =
                                service.getCharacteristic(WRITE_CHARACTERISTIC_UUID);
                        if(writeCharacteristic != null) {
                            // Written without response, so the reader's result arrives as a
                            // notification handled in onCharacteristicChanged, not in
                            // onCharacteristicWrite.
                            writeCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
                            writeCharacteristic.setValue(secureData);
                            boolean result =
                                    gatt.writeCharacteristic(writeCharacteristic);
                            KSLogger.i(null, TAG,
                                    "onCharacteristicRead - Write Secure Data Successfully - " +
                                            result);

                            // A false return means the write was not started, and the check below
                            // reports it as a failure.
                            error = !result;
                        }else{
                            KSLogger.i(null, TAG,
                                    "onCharacteristicRead - Null Value of Write Characteristic.");
                        }
                    }else{
                        KSLogger.i(null, TAG,
                                "onCharacteristicRead - Did not find matching obfuscated Guid for a source Guid.");

                    }
                }else{
                    KSLogger.i(null, TAG,
                            "onCharacteristicRead - Did not get valid data of Nonce and Source Guid.");
                }
            } else {
                KSLogger.i(null, TAG,
                        "onCharacteristicRead - Null Value of Characteristic.");
            }

            if(error) {
                notifyFailure(null);
            }
        } catch (Exception ex) {
            KSLogger.exception(null, TAG, ex);
            notifyFailure(null);
        }
    }

    /**
     * Only logs; the flow continues from the notification handled in onCharacteristicChanged.
     */
    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic,
                                      int status) {
        KSLogger.i(null, TAG, "onCharacteristicWrite - writes bytes on Gatt " +
                "Characteristic.");

    }

    /**
     * Turns on notification delivery for the nonce characteristic and writes the enable value to
     * its config descriptor; completion of that write drives onDescriptorWrite. success reflects
     * only that the characteristic and descriptor exist, and the two call results are only logged
     * or unused.
     */
    private void registerCharacteristicNotification(BluetoothGatt gatt) {
        KSLogger.i(null, TAG, "Register Characteristic for notification");
        boolean success = false;
        BluetoothGattCharacteristic notifyCharacteristic = service.getCharacteristic(NONCE_CHARACTERISTIC_UUID);
        if (notifyCharacteristic != null) {
            boolean enabled =
                    gatt.setCharacteristicNotification(notifyCharacteristic, true);
            KSLogger.d(null, TAG, "Set Characteristic Notification " +
                    "Calls executes as - " + enabled);
            BluetoothGattDescriptor bluetoothGattDescriptor =
                    notifyCharacteristic.getDescriptor(CLIENT_CONFIG_UUID);
            if (bluetoothGattDescriptor != null) {
                bluetoothGattDescriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                notifyCharacteristic.addDescriptor(bluetoothGattDescriptor);
                gatt.writeDescriptor(bluetoothGattDescriptor);
                success = true;
            }
        }

        if(!success) {
            notifyFailure(null);
        }
    }

    /**
     * Reports error code 14. A null message is replaced by the generic unlock error string when an
     * app context exists; otherwise onError gets null.
     */
    private void notifyFailure(String slError) {

        if(slError == null) {
            Context        context  = DallanexManager.getInstance().getAppContext();

            if (context != null) {
                slError = context.getString(R.string.error_dallanex_pkoc_reader_unlock_error);
            }
        }


        if (callback != null) {
            callback.onError(14, slError);
        }
    }

    /**
     * Sends an offline access report only for Wiegand open-door readers that have a config type,
     * so other readers produce none. The card format is fixed to the PKOC format, and the RSSI
     * comes from the device.
     */
    private void reportOfflineAccess(boolean isUnlocked) {
        if(device.getAuthorizeReader() != null && device.getAuthorizeReader().getReaderConfigType() != null) {
            boolean isPKOC = KSBLEServiceHelper.isWiegandOpenDoorReader(device.getAuthorizeReader());
            if(isPKOC) {
                KSReportOfflineAccessData offlineAccessData = new KSReportOfflineAccessData();
                offlineAccessData.setReader(device.getAuthorizeReader());
                offlineAccessData.setSerialNumber(device.getAuthorizeReader().getSerialNumber());
                offlineAccessData.setIsUnlocked(isUnlocked);
                offlineAccessData.setCardFormatId(KSCardFormatId.CARD_FORMAT_ID_DALLANEX_PKOC);
                offlineAccessData.setRssi(device.getRssi());
                Utils.reportOfflineAccess(offlineAccessData);
            }
        }
    }
}

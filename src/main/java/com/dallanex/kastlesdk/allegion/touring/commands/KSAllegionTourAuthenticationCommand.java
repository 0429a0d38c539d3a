/*
 * Builds an authentication frame for a lock and writes it over Bluetooth GATT. execute queues a
 * task on the touring manager that runs prepareData, then the inherited writeLength, this class's
 * writeRxData, the inherited writeCrc and updateProgress, in that order, so the length header,
 * payload and CRC reach the lock in sequence. prepareData fills the shared fields length, rxData
 * and crc from the singleton data model's tour name, session id and security tokens. A missing
 * token ends the task before any write, and any exception is logged and reported with message code
 * 2.
 */
package com.dallanex.kastlesdk.allegion.touring.commands;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import com.dallanex.kastlesdk.R;
import com.dallanex.kastlesdk.allegion.touring.KSAllegionTouringDataModel;
import com.dallanex.kastlesdk.allegion.touring.KSAllegionTouringHelper;
import com.dallanex.kastlesdk.allegion.touring.KSAllegionTouringManager;
import com.dallanex.kastlesdk.logging.KSLogger;

public class KSAllegionTourAuthenticationCommand extends KSAllegionTourWriteCommand {

    private static final String logTag = KSAllegionTourAuthenticationCommand.class.getCanonicalName();

    /**
     * Key text as given. prepareData overwrites it with spaces and angle brackets removed, so "<0a
     * 1b>" becomes "0a1b", and any later call sees the stripped form.
     */
    private String hexKey;
    /**
     * Passed unchanged to selectSecurityToken to steer which stored token is picked.
     */
    private boolean useRetry;

    public KSAllegionTourAuthenticationCommand(String key, boolean useRetry) {
        super("COMMAND AUTH");
        hexKey = new String(key);
        this.useRetry = useRetry;
    }

    public synchronized void execute() {
        KSAllegionTouringManager.getInstance().post(new Runnable() {
            @Override
            public void run() {
                try {
                    KSLogger.i(null, logTag, commandName + " : Started...");
                    prepareData();
                    // A null rxData means prepareData found no usable security token and has
                    // already sent message code 3, so the task stops without writing and without
                    // sending code 2.
                    if (rxData == null) {
                        return;
                    }
                    writeLength();
                    writeRxData();
                    writeCrc();
                    KSLogger.i(null, logTag, commandName + " : End Now...");
                    updateProgress();
                } catch (Exception e) {
                    // Any failure lands here and is reported as message code 2, including the
                    // IllegalStateException thrown after six refused writes.
                    KSLogger.exception(null, logTag, e);
                    notifyMessage(2, R.string.error_touring_ble_data_write);
                }
            }
        });
    }

    @Override
    public void prepareData() {
        KSLogger.i(null, logTag, commandName + " : Prepare Data Start");
        hexKey = hexKey.replace(" ", "");
        hexKey = hexKey.replace("<", "");
        hexKey = hexKey.replace(">", "");
        // The length header here is a fixed constant, not computed from the payload size as the
        // config, schedule and touring data commands do.
        length = KSAllegionTouringHelper.hexToBytes("80000203");

        String authInfo = null;
        try {
            // Encrypts the stripped key with the session id, passing 16 to the helper's
            // truncation. If this throws, the error is only logged, authInfo stays null and the
            // concatenation below inserts the text null.
            authInfo = KSAllegionTouringHelper.encryptAesPkcs5Truncated(hexKey, KSAllegionTouringDataModel.getInstance().getSessionId(), 16);
        } catch (Exception e) {
            KSLogger.exception(null, logTag, e);
        }

        KSLogger.i(null, logTag, "Security Token to be picked up with Retry Logic : " + useRetry);

        String securityToken = KSAllegionTouringHelper.selectSecurityToken(KSAllegionTouringDataModel.getInstance().getSecurityTokens(), useRetry);
        KSLogger.d(null, logTag, "Security Token available : " + (securityToken != null));

        if (securityToken != null) {

            // The frame is the hex concatenation of tour name, encrypted key and token,
            // lower-cased before conversion to bytes.
            String bleResponse = KSAllegionTouringDataModel.getInstance().getTourName() + authInfo + securityToken;
            KSLogger.d(null, logTag, "Authentication Response Hex length - " + bleResponse.length());

            String response = bleResponse;

            rxData = KSAllegionTouringHelper.hexToBytes(response.toLowerCase());
            // The CRC is computed with a fixed count of 128 rather than rxData.length. %04X gives
            // four upper-case hex digits and the halves are swapped, so 0x1A2B becomes "2B1A" and
            // is sent as bytes 0x2B then 0x1A, low byte first.
            String crc16 = String.format("%04X", KSAllegionTouringHelper.crc16(rxData, 128));
            crc = KSAllegionTouringHelper.hexToBytes(crc16.substring(2, 4) + crc16.substring(0, 2));
            KSLogger.i(null, logTag, commandName + " : Prepare Data End");

        } else {
            KSLogger.i(null, logTag, "Authentication Error : Valid Security Token Not Available");
            // On this path rxData is cleared and crc is not assigned by this method.
            rxData = null;
            notifyMessage(3, R.string.error_touring_authentication_failure);
        }
    }

    @Override
    public void writeRxData() {
        BluetoothGattService service = KSAllegionTouringDataModel.getInstance().getGattService();
        BluetoothGattCharacteristic characteristic = service.getCharacteristic(KSAllegionTouringDataModel.TOUR_CHARACTERISTIC_1502_UUID);
        boolean writeStatus = false;
        int retryCount;

        // The whole payload is written at once; a successful write moves the position to the payload length
        for (int curr = 0; curr <= 120; ) {

            retryCount = 0;

            do {
                // The pause comes before every attempt, the first included, so even a write that
                // succeeds at once waits once.
                delay(200);
                KSLogger.i(null, logTag, commandName + " : Start RxData Writing & Retry Counter - " + retryCount);
                characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
                characteristic.setValue(rxData);
                // Cleared before each attempt so that waitForResponse starts from false for this
                // write.
                responseReceived = false;
                // writeCharacteristic returns false when Android cannot start the write. Only
                // those refusals count as retries, up to six.
                writeStatus = KSAllegionTouringDataModel.getInstance().getGatt().writeCharacteristic(characteristic);

                if (writeStatus) {

                    KSLogger.i(null, logTag, commandName + " : RxData Writing response");
                    KSLogger.d(null, logTag, commandName + " : RxData Writing response - " + writeStatus);

                    waitForResponse();

                    // Jumping curr to the full length is what lets the outer loop finish after one
                    // successful write.
                    curr = rxData.length;

                } else {
                    retryCount++;
                }

            } while (!writeStatus && retryCount != 6);

            // Six failed writes end the inner loop and abort the command. Otherwise the outer loop
            // exits once a successful write has set curr to a payload length above 120.
            if (retryCount > 0) {
                KSLogger.i(null, logTag, commandName + " : RxData Written failed - " + retryCount);
            }
            if (!writeStatus) {
                throw new IllegalStateException(commandName + " : RxData Writing failed");
            }
        }


        KSLogger.i(null, logTag, commandName + " : RxData Written");
    }
}

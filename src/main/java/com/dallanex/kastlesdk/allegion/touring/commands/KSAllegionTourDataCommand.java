/*
 * Sends one batch of lock tour user records. buildPayload serialises the batch with Gson into a db
 * usrRcrd JSON command. prepareData encrypts that command with the session id and sets the length
 * header and CRC, and writeRxData sends the ciphertext in chunks of up to 240 bytes, each prefixed
 * with a sequence byte. execute queues a task running prepareData, writeLength, writeRxData,
 * writeCrc and updateProgress in that order, and the writes read the fields prepareData fills.
 * Whether the batch clears existing records depends on the data model's processed index and
 * tour-started flag at the time of the call.
 */
package com.dallanex.kastlesdk.allegion.touring.commands;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import com.google.gson.GsonBuilder;
import com.dallanex.kastlesdk.R;
import com.dallanex.kastlesdk.allegion.touring.KSAllegionTouringDataModel;
import com.dallanex.kastlesdk.allegion.touring.KSAllegionTouringHelper;
import com.dallanex.kastlesdk.allegion.touring.KSAllegionTouringManager;
import com.dallanex.kastlesdk.logging.KSLogger;
import com.dallanex.kastlesdk.storage.database.model.KSAllegionLockTourData;

import java.io.UnsupportedEncodingException;
import java.util.List;

public class KSAllegionTourDataCommand extends KSAllegionTourWriteCommand {

    private static final String logTag = KSAllegionTourDataCommand.class.getCanonicalName();

    /**
     * The batch as handed in. The list is held by reference and serialised only when prepareData
     * runs.
     */
    private List<KSAllegionLockTourData> tourData;

    public KSAllegionTourDataCommand(List<KSAllegionLockTourData> tourData) {
        super("COMMAND TOURING");
        this.tourData = tourData;
    }

    /**
     * Only the first batch (taken at processed index 0, tour not yet started) sets deleteAll to 1. Every
     * later batch sends 0 and just adds its records.
     */
    public String buildPayload(List<KSAllegionLockTourData> tours, boolean isStarted) {

        // deleteAll is 1 only when the model's processed index equals this batch's size and the
        // tour has not started. For a 10-record batch, index 10 picks the first template and index
        // 20 picks the second.
        String payload = KSAllegionTouringDataModel.getInstance().getProcessedTourDataIndex() == tours.size() && !isStarted ? "{'db':{'usrRcrd':{'deleteAll':1,'delete':[],'update':[],'add':#DataHere#}}}" : "{'db':{'usrRcrd':{'deleteAll':0,'delete':[],'update':[],'add':#DataHere#}}}";

        // Gson keeps only @Expose fields and, with HTML escaping off, leaves characters such as <
        // and & as they are. Its double quotes become single quotes so the whole text shares one
        // quote style for the adaEn removals. The final step turns every single quote back into a
        // double quote, including any inside record values.
        payload = payload.replace("#DataHere#", new GsonBuilder().excludeFieldsWithoutExposeAnnotation().disableHtmlEscaping().create().toJson(tours).replace("\"", "'"));

        // Drops an adaEn member with value 1 or 0 when a comma follows it, so
        // {'id':5,'adaEn':1,'n':'x'} becomes {'id':5,'n':'x'}. An adaEn that is the last member of
        // its record, or has another value, stays.
        payload = payload.replace("'adaEn':1,", "");
        payload = payload.replace("'adaEn':0,", "");

        payload = payload.replace("'", "\"");

        return payload;
    }

    public void execute() {
        KSAllegionTouringManager.getInstance().post(new Runnable() {
            @Override
            public void run() {
                try {
                    KSLogger.i(null, logTag, commandName + " : Started...");
                    prepareData();
                    writeLength();
                    writeRxData();
                    writeCrc();
                    KSLogger.i(null, logTag, commandName + " : End Now...");
                    updateProgress();
                } catch (Exception e) {
                    KSLogger.exception(null, logTag, e);
                    notifyMessage(2, R.string.error_touring_ble_data_write);
                }

            }
        });
    }

    @Override
    public void prepareData() {
        KSLogger.i(null, logTag, commandName + " : Prepare Data Start");

        String payload = buildPayload(tourData, KSAllegionTouringDataModel.getInstance().isTourStarted());
        KSLogger.i(null, logTag, payload);

        byte[] byteString = null;
        try {
            // Only used for the hex log line. Encryption below works on the payload string.
            byteString = payload.getBytes("UTF8");
        } catch (UnsupportedEncodingException e) {
            KSLogger.exception(null, logTag, e);
        }

        String hexString = KSAllegionTouringHelper.bytesToHex(byteString);
        KSLogger.d(null, logTag, "Hex String : " + hexString + " and length is : " + hexString.length());

        String response = null;
        try {
            // A failed encryption leaves response null, so response.length() then throws and
            // execute reports message code 2.
            response = KSAllegionTouringHelper.encryptAesZeroPadding(payload, KSAllegionTouringDataModel.getInstance().getSessionId());
        } catch (Exception e) {
            KSLogger.exception(null, logTag, e);
        }

        KSLogger.i(null, logTag, "Length of encrypted touring data record is " + response.length());
        rxData = KSAllegionTouringHelper.hexToBytes(response.toLowerCase());
        KSLogger.i(null, logTag, "Length of encrypted touring bytes : " + rxData.length);

        // A 20-byte zero-filled header: two bytes of intToBytes(rxData.length), then 0x04 at index
        // 2. Index 3 stays zero, unlike in the config and schedule headers.
        length = new byte[20];
        System.arraycopy(KSAllegionTouringHelper.intToBytes(rxData.length), 0, length, 0, 2);
        length[2] = 0x04;

        // The CRC covers the full ciphertext and is swapped to low byte first.
        String crc16 = String.format("%04X", KSAllegionTouringHelper.crc16(rxData, rxData.length));
        crc = KSAllegionTouringHelper.hexToBytes(crc16.substring(2, 4) + crc16.substring(0, 2));
        KSLogger.i(null, logTag, commandName + " : Prepare Data End");
    }

    @Override
    public void writeRxData() {

        KSLogger.i(null, logTag, commandName + " : Start RxData Writing");
        BluetoothGattService service = KSAllegionTouringDataModel.getInstance().getGattService();
        BluetoothGattCharacteristic characteristic = service.getCharacteristic(KSAllegionTouringDataModel.TOUR_CHARACTERISTIC_1502_UUID);

        int destinationBytes = 0;
        int writingLength = 0;
        int retryCount;
        boolean writeStatus;
        int counter = 0;
        byte cnt = 0;

        KSLogger.i(null, logTag, "Touring Data Hex String : " + KSAllegionTouringHelper.bytesToHex(rxData));

        for (int curr = 0; curr < rxData.length; curr += destinationBytes) {

            destinationBytes = 240;

            // Chunks hold up to 240 payload bytes and the array is sized to fit, so the last chunk
            // is not padded. A 500-byte payload goes out as writes of 241, 241 and 21 bytes at
            // offsets 0, 240 and 480, with sequence bytes 0, 1 and 2.
            if (rxData.length > (curr + destinationBytes)) {
                writingLength = destinationBytes;
            } else {
                writingLength = rxData.length - curr;
            }

            byte[] tmpArray = new byte[writingLength + 1];

            // The first byte of each chunk carries its sequence number
            System.arraycopy(rxData, curr, tmpArray, 1, writingLength);
            // cnt is a byte, so on the 129th chunk it wraps from 127 to -128, sent as 0x80.
            tmpArray[0] = cnt++;

            KSLogger.i(null, logTag, "Chunk - Touring Data Hex String : " + KSAllegionTouringHelper.bytesToHex(tmpArray));

            // Reset for each chunk. After six failed writes the command stops and no further
            // chunk is sent.
            retryCount = 0;

            do {
                // The pause precedes every attempt, including the first for each chunk.
                delay(200);
                KSLogger.i(null, logTag, commandName + " : Start RxData Writing & Retry Counter - " + retryCount);
                KSLogger.i(null, logTag, "Data Writing : " + curr
                        + " Destination Bytes - " + (tmpArray.length) + " Data Bytes Length : "
                        + rxData.length);
                characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
                characteristic.setValue(tmpArray);
                responseReceived = false;
                writeStatus = KSAllegionTouringDataModel.getInstance().getGatt().writeCharacteristic(characteristic);

                if (writeStatus) {
                    KSLogger.i(null, logTag, commandName + " : RxData Writing response");
                    KSLogger.d(null, logTag, commandName + " : RxData Writing response - " + writeStatus);

                    waitForResponse();
                } else {
                    retryCount++;
                }

            } while (!writeStatus && retryCount != 6);

            if (retryCount > 0) {
                KSLogger.i(null, logTag, commandName + " : RxData Written failed - " + retryCount);
            }

            if (!writeStatus) {
                throw new IllegalStateException(commandName + " : RxData chunk not written at " + curr);
            }

            // counter totals the payload bytes sent, excluding sequence bytes, for the log.
            counter += writingLength;
            KSLogger.i(null, logTag, commandName + " : Touring Data written: " + counter);
        }

        KSLogger.i(null, logTag, commandName + " : RxData Written");
    }
}

/*
 * Sends a fixed schedule record to a lock. prepareData encrypts a constant JSON schedule with the
 * session id and sets the length header and CRC. writeRxData sends the ciphertext in 20-byte
 * packets to the same characteristic the other touring commands use. execute queues a task that
 * runs prepareData, writeLength, writeRxData, writeCrc and updateProgress in order, and any
 * exception in it is logged and reported as message code 2. The record never varies, so only the
 * session id changes what is sent.
 */
package com.dallanex.kastlesdk.allegion.touring.commands;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import com.dallanex.kastlesdk.R;
import com.dallanex.kastlesdk.allegion.touring.KSAllegionTouringDataModel;
import com.dallanex.kastlesdk.allegion.touring.KSAllegionTouringHelper;
import com.dallanex.kastlesdk.allegion.touring.KSAllegionTouringManager;
import com.dallanex.kastlesdk.logging.KSLogger;

import java.io.UnsupportedEncodingException;

public class KSAllegionTourScheduleCommand extends KSAllegionTourWriteCommand {

    private static final String logTag = KSAllegionTourScheduleCommand.class.getCanonicalName();

    public KSAllegionTourScheduleCommand() {
        super("COMMAND SCHEDULE");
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

        // The same JSON literal appears three times: for this log, for the logged hex and for
        // encryption. Only the third copy reaches the lock, so a change must be made in all three
        // to keep the logs accurate.
        KSLogger.i(null, logTag, "{\"db\":[{\"schedules\":[{\"days\": [\"Su\",\"Mo\",\"Tu\",\"We\",\"Th\",\"Fr\",\"Sa\"],\"strtHr\": 0, \"strtMn\": 0, \"lngth\": 1439 }] }] }");


        byte[] byteString = null;
        try {
            byteString = "{\"db\":[{\"schedules\":[{\"days\": [\"Su\",\"Mo\",\"Tu\",\"We\",\"Th\",\"Fr\",\"Sa\"],\"strtHr\": 0, \"strtMn\": 0, \"lngth\": 1439 }] }] }".getBytes("UTF8");
        } catch (UnsupportedEncodingException e) {
            KSLogger.exception(null, logTag, e);
        }



        String hexString = KSAllegionTouringHelper.bytesToHex(byteString);
        KSLogger.d(null, logTag, "Hex String : " + hexString + " and length is : " + hexString.length());

        String response = null;
        try {
            // If encryption throws, response stays null and response.length() below throws, ending
            // in execute's message code 2.
            response = KSAllegionTouringHelper.encryptAesZeroPadding("{\"db\":[{\"schedules\":[{\"days\": [\"Su\",\"Mo\",\"Tu\",\"We\",\"Th\",\"Fr\",\"Sa\"],\"strtHr\": 0, \"strtMn\": 0, \"lngth\": 1439 }] }] }", KSAllegionTouringDataModel.getInstance().getSessionId());
        } catch (Exception e) {
            KSLogger.exception(null, logTag, e);
        }

        KSLogger.i(null, logTag, "Length of encrypted schedule record is " + response.length());
        rxData = KSAllegionTouringHelper.hexToBytes(response.toLowerCase());
        KSLogger.i(null, logTag, "Length of config bytes is : " + rxData.length);

        // A 20-byte zero-filled header: two bytes of intToBytes(rxData.length) for the size, then
        // 0x02 and 0x04, the same layout the config command uses.
        length = new byte[20];
        System.arraycopy(KSAllegionTouringHelper.intToBytes(rxData.length), 0, length, 0, 2);
        length[2] = 0x02;
        length[3] = 0x04;


        // The CRC covers the whole ciphertext, and its halves are swapped so that, for example,
        // 0x1A2B is sent as 0x2B then 0x1A.
        String crc16 = String.format("%04X", KSAllegionTouringHelper.crc16(rxData, rxData.length));
        crc = KSAllegionTouringHelper.hexToBytes(crc16.substring(2, 4) + crc16.substring(0, 2));
        KSLogger.i(null, logTag, commandName + " : Prepare Data End");
    }


    /**
     * Replaces the inherited writeRxData, which execute calls, with 20-byte packet writes that
     * have no pause between attempts.
     */
    public void writeRxData() {
        KSLogger.i(null, logTag, commandName + " : Start RxData Writing");
        BluetoothGattService service = KSAllegionTouringDataModel.getInstance().getGattService();
        BluetoothGattCharacteristic characteristic = service.getCharacteristic(KSAllegionTouringDataModel.TOUR_CHARACTERISTIC_1502_UUID);

        int destinationBytes = 0;
        int writingLength = 0;
        int retryCount = 0;
        boolean writeStatus = false;

        // Every packet is a full 20 bytes. A 48-byte payload is sent at offsets 0, 20 and 40, and
        // the last packet holds 8 payload bytes and 12 zeros.
        for (int curr = 0; curr < rxData.length; curr += destinationBytes) {
            destinationBytes = 20;
            byte[] tmpArray = new byte[destinationBytes];
            if (rxData.length > (curr + destinationBytes)) {
                writingLength = destinationBytes;
            } else {
                writingLength = rxData.length - curr;
            }

            System.arraycopy(rxData, curr, tmpArray, 0, writingLength);

            KSLogger.i(null, logTag, "Data Writing");

            // Up to six failed writes per packet. After the sixth, the write is abandoned with an
            // exception.
            do {

                characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
                characteristic.setValue(tmpArray);
                KSLogger.i(null, logTag, "Data Writing : " + curr
                        + " Destination Bytes - " + destinationBytes + " Data Bytes: " + rxData.length + " Length : " + writingLength);
                // Cleared before each attempt so that waitForResponse starts from false for this
                // packet.
                responseReceived = false;
                // A false return means Android did not start the write, and it counts toward the
                // six-failure limit for this packet.
                writeStatus = KSAllegionTouringDataModel.getInstance().getGatt().writeCharacteristic(characteristic);

                if (writeStatus) {

                    KSLogger.i(null, logTag, commandName + " : RxData Writing response.");
                    KSLogger.d(null, logTag, commandName + " : RxData Writing response - " + writeStatus);

                    waitForResponse();
                } else {
                    retryCount++;
                }

            } while (!writeStatus && retryCount != 6);

            if (retryCount > 0) {
                KSLogger.i(null, logTag, commandName + " : RxData Written failed - " + retryCount);
                if (!writeStatus) {
                    throw new IllegalStateException(commandName + " : RxData Writing failed");
                }
                // Reset only after a packet that needed retries, so each packet starts with six
                // attempts. Packets without failures leave it at zero.
                retryCount = 0;
            }

        }

        KSLogger.i(null, logTag, commandName + " : RxData Written");
    }
}

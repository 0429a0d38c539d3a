/*
 * Sends a configuration record to a lock: a JSON object carrying fixed settings, the current time
 * and the tour id is AES-encrypted with the session id, then written in 20-byte packets to the
 * same characteristic as the other touring commands. execute queues a task that runs prepareData,
 * writeLength, writeRxData, writeCrc and updateProgress in order. prepareData must run first
 * because the writes read the length, rxData and crc fields it sets. Any exception in that task is
 * logged and reported as message code 2.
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
import java.text.SimpleDateFormat;
import java.util.Date;

public class KSAllegionTourConfigCommand extends KSAllegionTourWriteCommand {

    private static final String logTag = KSAllegionTourConfigCommand.class.getCanonicalName();

    public KSAllegionTourConfigCommand() {
        super("COMMAND CONFIG");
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

        String tourId = KSAllegionTouringDataModel.getInstance().getTourId();
        // rtcTime is a 17-digit stamp from the device clock in its default time zone, down to
        // milliseconds. tourId is spliced in without quotes, so its text must already be a valid
        // JSON value, and a null id yields the literal null.
        String input = "{\"config\":{\"bleCredRng\":\"long\",\"bleCredEn\":\"T\",\"blePerf\":\"max\", \"relock\": 5,\"dstEnable\": 1,\"dstStart\": \"3022\",\"dstEnd\": \"B012\",\"bprEn\": \"T\",\"rtcTime\": \"" + new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date()) + "\",\"jagSectors\": 4,\"lockId\": " + tourId + ",\"groupIds\": [9999]}}";
        KSLogger.i(null, logTag, "Config Record : " + input);

        byte[] byteString = null;
        try {
            // These bytes feed only the hex log line. The encrypted record is built from the input
            // string itself.
            byteString = input.getBytes("UTF8");
        } catch (UnsupportedEncodingException e) {
            KSLogger.exception(null, logTag, e);
        }

        String hexString = KSAllegionTouringHelper.bytesToHex(byteString);
        KSLogger.d(null, logTag, "Hex String : " + hexString + " and length is : " + hexString.length());

        String response = null;
        try {
            // If encryption throws, response stays null and response.length() below throws a
            // NullPointerException, which execute's handler turns into message code 2.
            response = KSAllegionTouringHelper.encryptAesZeroPadding(input, KSAllegionTouringDataModel.getInstance().getSessionId());
        } catch (Exception e) {
            KSLogger.exception(null, logTag, e);
        }

        KSLogger.i(null, logTag, "Length of encrypted config record is " + response.length());
        rxData = KSAllegionTouringHelper.hexToBytes(response.toLowerCase());
        KSLogger.i(null, logTag, "Length of encrypted config record bytes is " + rxData.length);

        // A 20-byte header, zero-filled by Java. The first two bytes of intToBytes(rxData.length)
        // hold the payload size, followed by the fixed bytes 0x02 and 0x04.
        length = new byte[20];
        System.arraycopy(KSAllegionTouringHelper.intToBytes(rxData.length), 0, length, 0, 2);
        length[2] = 0x02;
        length[3] = 0x04;


        // Unlike the authentication command, the CRC covers the whole payload. Its two bytes are
        // swapped into low-byte-first order.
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
        int counter = 0;
        int retryCount = 0;
        boolean writeStatus = false;


        // Packets are always 20 bytes long. A 50-byte payload goes out as packets at offsets 0, 20
        // and 40, and the last carries 10 payload bytes followed by 10 zero bytes.
        for (int curr = 0; curr < rxData.length; curr += destinationBytes) {
            // counter only numbers packets for the log.
            counter++;
            destinationBytes = 20;
            byte[] tmpArray = new byte[destinationBytes];
            if (rxData.length > (curr + destinationBytes)) {
                writingLength = destinationBytes;
            } else {
                writingLength = rxData.length - curr;
            }

            System.arraycopy(rxData, curr, tmpArray, 0, writingLength);

            // Up to six failed writes per packet. After the sixth, the write is abandoned with an
            // exception.
            do {
                // No pause precedes these writes, unlike in the authentication and touring data
                // commands.
                characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
                characteristic.setValue(tmpArray);
                KSLogger.i(null, logTag, "Data Writing : " + curr
                        + " Destination Bytes - " + destinationBytes + " Counter : " + counter + " Data Bytes: " + rxData.length + " Writing Length : " + writingLength);
                // Cleared before every attempt so that waitForResponse judges only this packet.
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
                if (!writeStatus) {
                    throw new IllegalStateException(commandName + " : RxData Writing failed");
                }
                // Reset only after a packet that needed retries, giving the next packet its own
                // six attempts. A packet with no failures leaves it at zero already.
                retryCount = 0;
            }
        }

        KSLogger.i(null, logTag, commandName + " : RxData Written");
    }

}

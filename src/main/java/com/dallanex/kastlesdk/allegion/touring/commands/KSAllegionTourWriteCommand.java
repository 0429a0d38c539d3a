/*
 * Base class for the touring write commands, which send a prepared payload to the lock over GATT
 * one characteristic at a time. A subclass fills length, rxData and crc in prepareData and sends
 * the data itself in writeRxData. writeLength and writeCrc here write the 1501 and 1503
 * characteristics with retries. Each write clears responseReceived, sends, then spins in
 * waitForResponse until setResponseReceived(true) is called, so the calling thread stays blocked
 * until each write is answered. updateProgress advances the shared touring model's progress and
 * reports it under commandName.
 */
package com.dallanex.kastlesdk.allegion.touring.commands;

import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;

import com.dallanex.kastlesdk.DallanexManager;
import com.dallanex.kastlesdk.allegion.touring.KSAllegionTouringDataModel;
import com.dallanex.kastlesdk.allegion.touring.KSAllegionTouringManager;
import com.dallanex.kastlesdk.logging.KSLogger;

public abstract class KSAllegionTourWriteCommand {

    private static final String TAG = KSAllegionTourWriteCommand.class.getCanonicalName();

    /**
     * Written through setResponseReceived and polled by waitForResponse on the writing thread;
     * volatile makes a write from another thread visible to that loop.
     */
    protected volatile boolean responseReceived;
    /**
     * Filled by the subclass in prepareData; writeCrc and writeLength send these arrays as they
     * are.
     */
    protected byte[] crc;
    protected byte[] length;
    protected byte[] rxData;
    protected String commandName;

    public KSAllegionTourWriteCommand(String commandName) {
        this.commandName = commandName;
    }

    /**
     * Builds the command's length, data and CRC from the touring model.
     */
    public abstract void prepareData();

    /**
     * Writes the prepared data to the lock's receive characteristic.
     */
    public abstract void writeRxData();

    public String getCommandName() {
        return commandName;
    }

    /**
     * Adds the model's progress step to its current progress, stores the sum back and reports it
     * with this command's name; for example 0.3 plus a step of 0.1 gives 0.4.
     */
    protected void updateProgress() {
        float progress = KSAllegionTouringDataModel.getInstance().getProgress() + KSAllegionTouringDataModel.getInstance().getProgressStep();
        KSAllegionTouringDataModel.getInstance().setProgress(progress);
        KSAllegionTouringManager.getInstance().onProgress(progress, commandName);
    }

    /**
     * Polls every 10 ms with no timeout, so it returns only after responseReceived turns true; an
     * interrupt is logged and polling goes on.
     */
    public void waitForResponse() {
        while(!responseReceived) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                KSLogger.exception(null, TAG, e);
            }
        }
    }

    /**
     * Writes crc to the 1503 characteristic. A false return from writeCharacteristic is retried
     * after a 100 ms delay, and it throws after six failures in a row. An accepted write blocks
     * until the response arrives.
     */
    public void writeCrc() {

        BluetoothGattCharacteristic rxCrc = KSAllegionTouringDataModel.getInstance().getGattService().getCharacteristic(KSAllegionTouringDataModel.TOUR_CHARACTERISTIC_1503_UUID);

        boolean deliver = false;
        int iConter = 0;

        // Each pass sleeps 100 ms before writing, the first attempt included, so six rejections in
        // a row take about 600 ms before the exception below.
        while(!deliver) {
            delay(100);
            KSLogger.i(null, TAG, commandName + " : Start RxCRC Writing & Retry Counter: "+ iConter);
            rxCrc.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
            rxCrc.setValue(crc);
            // Cleared before writing so a true left over from an earlier write cannot end
            // waitForResponse at once.
            responseReceived = false;
            deliver = KSAllegionTouringDataModel.getInstance().getGatt().writeCharacteristic(rxCrc);
            if(deliver) {
                KSLogger.i(null, TAG, commandName + " : RxCRC Writing response - "+ deliver);
                waitForResponse();
                // Reset after an accepted write, so the failure-count log below fires only when
                // all six attempts were rejected.
                iConter = 0;
            } else {
                iConter = iConter + 1;
                if(iConter == 6) {
                    break;
                }
            }
        }
        if(iConter > 0) {
            KSLogger.i(null, TAG,commandName + " : RxCRC Written failed - "+ iConter);
        }
        if(!deliver) {
            throw new IllegalStateException(commandName + " : RxCRC Writing failed");
        }
        KSLogger.i(null, TAG, commandName + " : RxCRC Written");
    }

    /**
     * Runs the same loop as writeCrc against the 1501 characteristic with the length bytes: a 100
     * ms wait per pass, a limit of six rejected writes, and a blocking wait for the reply once a
     * write is accepted.
     */
    public void writeLength() {

        BluetoothGattCharacteristic rxLength = KSAllegionTouringDataModel.getInstance().getGattService().getCharacteristic(KSAllegionTouringDataModel.TOUR_CHARACTERISTIC_1501_UUID);

        boolean deliver = false;
        int iConter = 0;

        while(!deliver) {
            delay(100);
            KSLogger.i(null, TAG,commandName + " : Start RxLength Writing & Retry Counter : "+ iConter);
            rxLength.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
            rxLength.setValue(length);
            responseReceived = false;
            deliver = KSAllegionTouringDataModel.getInstance().getGatt().writeCharacteristic(rxLength);
            if(deliver) {
                KSLogger.i(null, TAG, commandName + " : RxLength Writing response - "+ deliver);
                waitForResponse();
            } else {
                iConter = iConter + 1;
                if(iConter == 6) {
                    break;
                }
            }
        }

        // The counter is not reset after an accepted write, so two rejections followed by a
        // success log 2 here before the end message.
        if(iConter > 0) {
            KSLogger.i(null, TAG,commandName + " : RxLength Written failed - " + iConter);
        }
        if(!deliver) {
            throw new IllegalStateException(commandName + " : RxLength Writing failed");
        }

        KSLogger.i(null, TAG, commandName + " : RxLength Written End.");
    }

    /**
     * Passing true releases a pending waitForResponse; the write methods set false themselves
     * before each attempt.
     */
    public void setResponseReceived(boolean responseReceived) {
        this.responseReceived = responseReceived;
    }

    public void delay(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            KSLogger.exception(null, TAG, e);
        }
    }

    /**
     * Resolves the message resource only when the app context is available; otherwise the code
     * reaches the touring manager's onError with a null message.
     */
    protected void notifyMessage(int code, int errorMessageRid) {
        Context context = DallanexManager.getInstance().getAppContext();
        String errorMessage = null;
        if(context != null) {
            errorMessage = context.getString(errorMessageRid);
        }
        KSAllegionTouringManager.getInstance().onError(code, errorMessage);
    }
}

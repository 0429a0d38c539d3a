/*
 * Runs one BLE session with a lock as an Android GATT callback. After connecting, it requests an
 * MTU, discovers the touring service and enables notifications or indications on four
 * characteristics in turn, with each descriptor write completion starting the next. Incoming data
 * arrives as a length header, data chunks and a CRC, which are assembled into a buffer and
 * checked. Data chunks also drive authentication, after which config, schedule and batched
 * tour-data commands are sent, one per acknowledgement. Progress, errors and the acknowledgement
 * count are shared through the singleton data model and touring manager, and much of the work is
 * posted to the manager rather than done inside the callback.
 */
package com.dallanex.kastlesdk.allegion.touring;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import com.dallanex.kastlesdk.DallanexManager;
import com.dallanex.kastlesdk.R;
import com.dallanex.kastlesdk.allegion.touring.commands.KSAllegionTourAuthenticationCommand;
import com.dallanex.kastlesdk.allegion.touring.commands.KSAllegionTourConfigCommand;
import com.dallanex.kastlesdk.allegion.touring.commands.KSAllegionTourDataCommand;
import com.dallanex.kastlesdk.allegion.touring.commands.KSAllegionTourScheduleCommand;
import com.dallanex.kastlesdk.allegion.touring.constants.KSAllegionTourCommand;
import com.dallanex.kastlesdk.logging.KSLogger;
import com.dallanex.kastlesdk.allegion.touring.constants.KSAllegionTouringConstants;

/**
 * Each instance holds the state of one session. None of its methods sets firstPacket, authAttempts
 * or connectRetryCount back to their start values, so these carry over for as long as the instance
 * is used.
 */
public class KSAllegionTouringGattCallback extends BluetoothGattCallback {
    private static final String TAG = KSAllegionTouringGattCallback.class.getCanonicalName();
    /**
     * Only status 133 failures are retried. With a limit of 5, the counter goes 0 to 5 over five
     * retries, and the sixth such failure reports error code 1 instead.
     */
    private static final int MAX_RETRIES_FOR_CONNECTION = 5;

    /**
     * Chooses the command sent on the next 1504 acknowledgement: SCHEDULE after config, TOUR while
     * tour batches remain, and NONE when nothing more is due.
     */
    private KSAllegionTourCommand currentCommand = KSAllegionTourCommand.NONE;
    private boolean serverCommandWritten;
    /**
     * Cleared after the first 1505 header, so only that first header is forced to challenge type
     * 10.
     */
    private boolean firstPacket = true;
    /**
     * Hex text of the most recent 1506 chunk only, not of the assembled buffer; the CRC branch
     * also uses it to tell whether any data chunk has arrived.
     */
    private String challengeData;

    private boolean connected;
    private int connectRetryCount;
    private byte challengeType;
    /**
     * Expected payload length from the last 1505 header longer than 4 bytes. bytesRead counts the
     * bytes copied into rxBuffer since that header.
     */
    private int rxLength;
    private int bytesRead = 0;
    private byte[] rxBuffer;

    /**
     * Set in onServicesDiscovered and used to look up the 1508 characteristic for NAK writes; it
     * is null until discovery has run.
     */
    private BluetoothGattService touringService;

    /**
     * Set when a reconnect is scheduled, so the disconnect callback that follows only closes the
     * gatt and does not report an error or end the session.
     */
    private boolean connectionRetrying;
    /**
     * authCommandSent keeps the first authentication write to one per challenge, even though
     * several data chunks can arrive; authAttempts counts every authentication write, first and
     * retry.
     */
    private boolean authCommandSent;
    private int authAttempts;

    /**
     * Checks the availability of the retries to connect with
     * Allegion BLE.
     *
     * @return Returns true if another connection attempt may be made.
     */
    private boolean canRetryConnection() {
        // Checking also uses up a retry, because the counter is incremented here. Call it once per
        // failure: after connectRetryCount reaches 5, it returns false for good.
        boolean resultFlag = false;
        if (!connected && connectRetryCount < MAX_RETRIES_FOR_CONNECTION) {
            resultFlag = true;
            connectRetryCount++;
        }
        return resultFlag;
    }

    /**
     * Callback to handle the characteristic change after the communication.
     *
     * @param gatt   - BluetoothGatt class instance
     * @param characteristic - characteristic received
     */
    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt , BluetoothGattCharacteristic characteristic) {
        KSLogger.info(null, TAG, "OnCharacteristicChanged - Invoked");
        // UUID.toString gives lowercase hex, so the value is upper-cased to match the case labels.
        switch (characteristic.getUuid().toString().toUpperCase()) {
            // Notifications on 1502 are only logged and change no state.
            case "52052C11-E701-4782-99F7-8CE88DBB1502":

                KSLogger.info(null, TAG, "OnCharacteristicChanged - UUID_CONFIG_CHARACTERISTIC");
                KSLogger.info(null, TAG, "OnCharacteristicChanged: " + characteristic.getUuid().toString().toUpperCase() + " : " + characteristic.getValue().toString());

                break;
            case "52052C11-E701-4782-99F5-8CE88DBB1504":

                KSLogger.info(null, TAG, "OnCharacteristicChanged - UUID_RX_ACK_CHARACTERISTIC");

                String hexStr = KSAllegionTouringHelper.bytesToHex(characteristic.getValue());
                KSLogger.info(null, TAG, "OnCharacteristicChanged - Allegion Reader sent Acknowledgement as " + hexStr);
                // Only a value whose hex text is exactly "01" advances the acknowledgement count.
                // Any other value skips the counting but still reaches the command switch below.
                if (hexStr.equals("01")) {
                    // this ACK is from the doorknob saying yes I got that.

                    int lockIndex = KSAllegionTouringDataModel.getInstance().getLockIndex();
                    // The pre-increment leaves the new index in lockIndex for the comparison. For
                    // example, with index 2 and 3 total steps, it becomes 3, the manager is reset,
                    // and the method returns without sending another command.
                    KSAllegionTouringDataModel.getInstance().setLockIndex(++lockIndex);
                    KSLogger.info(null, TAG, "Total Acknowledgement Count : " + KSAllegionTouringDataModel.getInstance().getTotalSteps());
                    KSLogger.info(null, TAG, "Processed Acknowledgement Count : " + lockIndex);

                    // all expected acknowledgements have been received
                    if (lockIndex == KSAllegionTouringDataModel.getInstance().getTotalSteps()) {
                        KSLogger.info(null, TAG, "Acknowledgement Count == Total Acknowledgement Count");
                        KSAllegionTouringManager manager = KSAllegionTouringManager.getInstance();
                        manager.reset();
                        return;
                    }
                }

                // Each acknowledgement that does not finish the session sends the command chosen
                // by currentCommand. Storing the command in the model before execute lets
                // onCharacteristicWrite mark that same command as answered.
                switch (currentCommand) {
                    case SCHEDULE:
                        // after lock receives schedule command
                        KSAllegionTourScheduleCommand scheduleCommand = new KSAllegionTourScheduleCommand();
                        KSAllegionTouringDataModel.getInstance().setWriteCommand(scheduleCommand);
                        scheduleCommand.execute();

                        currentCommand = KSAllegionTourCommand.TOUR;
                        break;
                    case TOUR:
                        // One batch is sent per acknowledgement. The state stays TOUR while the
                        // model reports more data, and becomes NONE afterwards so later
                        // acknowledgements send nothing.
                        KSAllegionTourDataCommand tourDataCommand = new KSAllegionTourDataCommand(KSAllegionTouringDataModel.getInstance().nextTourDataBatch());
                        KSAllegionTouringDataModel.getInstance().setWriteCommand(tourDataCommand);
                        tourDataCommand.execute();

                        if (KSAllegionTouringDataModel.getInstance().hasMoreTourData()) {
                            currentCommand = KSAllegionTourCommand.TOUR;
                        } else {
                            currentCommand = KSAllegionTourCommand.NONE;
                        }
                        break;
                    default:
                        break;
                }
                break;
            case "52052C11-E701-4782-99F5-8CE88DBB1505":

                KSLogger.info(null, TAG, "OnCharacteristicChanged - UUID_TX_LENGTH_CHARACTERISTIC");

                // Header layout: bytes 0 and 1 are a big-endian length and byte 3 is the challenge
                // type. For example, 00 2A xx 0A yy gives rxLength 42 and type 10. A value of 4
                // bytes or fewer keeps the previous length and type.
                byte[] dataType = characteristic.getValue();

                // Check for length greater than 4 bytes
                if (characteristic.getValue().length > 4) {
                    rxLength = ((dataType[0] & 0xFF) << 8) | (dataType[1] & 0xFF);
                    byte flags = dataType[2];
                    challengeType = dataType[3];
                }

                // Whatever type the first header carries, the first exchange is handled as a
                // challenge, so authentication always starts the session.
                if (firstPacket) {
                    if (challengeType != 10) {
                        KSLogger.info(null, TAG, "OnCharacteristicChanged - Lock really meant to say that it is a challenge... changing ");
                        // we know its really a challenge.
                        challengeType = 10;
                    }
                }

                firstPacket = false;
                // A new header discards any partly assembled payload and starts a fresh buffer of
                // rxLength bytes.
                rxBuffer = new byte[rxLength];
                bytesRead = 0;

                break;
            case "52052C11-E701-4782-99F5-8CE88DBB1506":

                // The instance lock is held while the chunk is appended and the counters and auth
                // flags are updated.
                synchronized (this) {
                    KSLogger.info(null, TAG, "OnCharacteristicChanged - UUID_TX_DATA_CHARACTERISTIC");
                    challengeData = KSAllegionTouringHelper.bytesToHex(characteristic.getValue());
                    KSLogger.info(null, TAG, challengeData);
                    KSLogger.info(null, TAG, "OnCharacteristicChanged: Lock Sent - Data - " + challengeData);

                    //Check card is valid and belong to property by challenge data sent from lock
                    if (handleChallengeResponse(challengeData)) {
                        break;
                    }

                    int bytesToRead = 0;

                    // The copy size is the smallest of 20, the bytes still expected, the chunk
                    // length and the space left in the buffer. For example, with rxLength 42 and
                    // bytesRead 40, a 20-byte chunk copies only 2 bytes.
                    if (rxLength > (bytesRead + 20))
                    // 20 bytes read at the max by one usage
                    {
                        bytesToRead = 20;
                    } else {
                        bytesToRead = rxLength - bytesRead;
                    }

                    if (bytesToRead > characteristic.getValue().length) {
                        bytesToRead = characteristic.getValue().length;
                    }

                    // Before any header has arrived, rxBuffer is null and the chunk is not stored,
                    // though the type handling below still runs.
                    if (rxBuffer != null && bytesToRead > rxBuffer.length - bytesRead) {
                        bytesToRead = rxBuffer.length - bytesRead;
                    }

                    if (rxBuffer != null && bytesToRead > 0) {
                        System.arraycopy(characteristic.getValue(), 0, rxBuffer, bytesRead, bytesToRead);

                        bytesRead += bytesToRead;
                    }

                    // Type handling runs on every chunk and uses only the current chunk's hex
                    // text, not the assembled buffer.
                    if (challengeType == 10) {
                        KSLogger.info(null, TAG, "OnCharacteristicChanged: Challenge data......");
                        KSLogger.info(null, TAG, "OnCharacteristicChanged: AuthChallenge found, write security token");
                        // Nothing in this class sets the flag back to false, so only the first
                        // challenge chunk triggers this write; later writes come from the failure
                        // branch below.
                        if (!authCommandSent) {
                            authCommandSent = true;
                            authAttempts++;
                            // The second argument is false here and true in the retry below.
                            KSAllegionTourAuthenticationCommand tourAuthenticationCommand = new KSAllegionTourAuthenticationCommand(challengeData, false);
                            KSAllegionTouringDataModel.getInstance().setWriteCommand(tourAuthenticationCommand);
                            tourAuthenticationCommand.execute();
                        }
                    } else if (challengeType == 4 || challengeType == 3) {
                        KSLogger.info(null, TAG, "OnCharacteristicChanged: Authenticated...... " + challengeType);

                        KSLogger.info(null, TAG, "Challange Data : " + challengeData);
                        KSLogger.info(null, TAG, "*************************************************" + challengeData);
                        KSLogger.info(null, TAG, KSAllegionTouringDataModel.getInstance().getDevice().getDeviceId());
                        KSLogger.info(null, TAG, KSAllegionTouringDataModel.getInstance().getReaderNetworkData().getSerialNumber());
                        KSLogger.info(null, TAG, "*** Compare ***" + challengeData.toLowerCase().contains(KSAllegionTouringDataModel.getInstance().getDevice().getDeviceId().toLowerCase()) + "mIsServerCommandWritten : " + serverCommandWritten);

                        // serverCommandWritten makes sure the post-authentication command is
                        // written once per instance.
                        if (!serverCommandWritten && challengeData.toLowerCase().contains(KSAllegionTouringDataModel.getInstance().getDevice().getDeviceId().toLowerCase())) {
                            serverCommandWritten = true;
                            KSLogger.info(null, TAG, "OnCharacteristicChanged: Authenticated, writing server command to open door:");

                            // A tour already started continues straight with tour data. Otherwise
                            // config is written and the state becomes SCHEDULE, so the next
                            // acknowledgement sends the schedule.
                            if (KSAllegionTouringDataModel.getInstance().isTourStarted()) {
                                KSAllegionTourDataCommand tourDataCommand = new KSAllegionTourDataCommand(KSAllegionTouringDataModel.getInstance().nextTourDataBatch());
                                KSAllegionTouringDataModel.getInstance().setWriteCommand(tourDataCommand);
                                tourDataCommand.execute();

                                if (KSAllegionTouringDataModel.getInstance().hasMoreTourData()) {
                                    currentCommand = KSAllegionTourCommand.TOUR;
                                } else {
                                    currentCommand = KSAllegionTourCommand.NONE;
                                }

                            } else {
                                KSLogger.info(null, TAG, "OnCharacteristicChanged: Write Config:");
                                KSAllegionTourConfigCommand configCommand = new KSAllegionTourConfigCommand();
                                KSAllegionTouringDataModel.getInstance().setWriteCommand(configCommand);
                                configCommand.execute();

                                currentCommand = KSAllegionTourCommand.SCHEDULE;
                            }

                        } else {// fail authentication

                            // The first authentication write set authAttempts to 1, so the first
                            // failure makes it 2 and retries, and the second makes it 3 and stops.
                            // No error is reported from here when retries run out. A retry also
                            // resets the acknowledgement count to 0.
                            if (++authAttempts <= 2) {
                                KSLogger.info(null, TAG, "OnCharacteristicChanged: Authentication Failed, Retry...");
                                authCommandSent = true;
                                KSAllegionTouringDataModel.getInstance().setLockIndex(0);

                                KSAllegionTourAuthenticationCommand tourAuthenticationCommand = new KSAllegionTourAuthenticationCommand(challengeData, true);
                                KSAllegionTouringDataModel.getInstance().setWriteCommand(tourAuthenticationCommand);
                                tourAuthenticationCommand.execute();
                            }
                        }

                    }
                }
                break;

            case "52052C11-E701-4782-99F5-8CE88DBB1507":

                KSLogger.info(null, TAG, "OnCharacteristicChanged - UUID_TX_CRC_CHARACTERISTIC");
                KSLogger.info(null, TAG, "OnCharacteristicChanged: Lock Sent - Data - ");

                // Check if we have found the challenge data before processing with CRC...
                if (challengeData == null || rxBuffer == null) {
                    break;
                }

                // Each NAK is written without response to the 1508 characteristic, and its
                // completion is only logged in onCharacteristicWrite.
                if (bytesRead > rxLength) {
                    KSLogger.info(null, TAG, "OnCharacteristicChanged - mBytesRead > mRxLength : NAK - too much data");
                    // NAK - too much data was received
                    BluetoothGattCharacteristic nak = touringService
                            .getCharacteristic(KSAllegionTouringDataModel.TOUR_CHARACTERISTIC_1508_UUID);
                    nak.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
                    nak.setValue(KSAllegionTouringHelper.hexToBytes("04"));
                    gatt.writeCharacteristic(nak);
                } else if (bytesRead < rxLength) {
                    KSLogger.info(null, TAG, "OnCharacteristicChanged - mBytesRead < mRxLength : NAK - not enough data");
                    // NAK - not enough data
                    BluetoothGattCharacteristic nak = touringService
                            .getCharacteristic(KSAllegionTouringDataModel.TOUR_CHARACTERISTIC_1508_UUID);
                    nak.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
                    nak.setValue(KSAllegionTouringHelper.hexToBytes("03"));
                    gatt.writeCharacteristic(nak);
                } else {

                    // The CRC covers exactly bytesRead bytes. The lock's CRC is read from the
                    // first two bytes as big-endian, so bytes 12 34 give 0x1234, and both values
                    // are compared as 16-bit shorts.
                    short myCrc = KSAllegionTouringHelper.crc16(rxBuffer, bytesRead);
                    byte crcData[] = new byte[characteristic.getValue().length];

                    System.arraycopy(characteristic.getValue(), 0, crcData, 0, characteristic.getValue().length);

                    // check if the calculated crc matches the one sent by the lock
                    boolean crcMatches = crcData.length >= 2
                            && myCrc == (short) (((crcData[0] & 0xFF) << 8) | (crcData[1] & 0xFF));

                    if (!crcMatches) {
                        KSLogger.info(null, TAG, "OnCharacteristicChanged - myCrc != crc");
                        // NAK... invalid CRC
                        BluetoothGattCharacteristic nak = touringService
                                .getCharacteristic(KSAllegionTouringDataModel.TOUR_CHARACTERISTIC_1508_UUID);
                        nak.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
                        nak.setValue(KSAllegionTouringHelper.hexToBytes("02"));
                        gatt.writeCharacteristic(nak);
                    } else {
                        // A match is only logged; no positive acknowledgement is written here.
                        KSLogger.info(null, TAG, "OnCharacteristicChanged - myCrc == crc");
                    }
                }

                break;
        }
    }

    /**
     * Callback to handle the characteristic write after the communication.
     *
     * @param gatt   - BluetoothGatt class instance
     * @param characteristic - characteristic received
     * @param status - status of the characteristic
     */
    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {

        // Write completions on 1501 to 1503 mark the command stored in the data model as answered,
        // so a command must be stored before it writes. The status argument is not consulted.
        String uuidStr = characteristic.getUuid().toString().toUpperCase();
        KSLogger.debug(null, TAG, "onCharacteristicWrite : " + uuidStr);
        switch (uuidStr) {
            case "52052C11-E701-4782-99F5-8CE88DBB1501":
                KSLogger.debug(null, TAG, "onCharacteristicWrite : " + uuidStr);
                KSLogger.info(null, TAG, "onCharacteristicWrite : " + KSAllegionTouringDataModel.getInstance().getWriteCommand().getCommandName() + " - Confirmation Received on Rx Length Written.");
                KSAllegionTouringDataModel.getInstance().getWriteCommand().setResponseReceived(true);
                break;

            case "52052C11-E701-4782-99F5-8CE88DBB1502":
                KSLogger.info(null, TAG, "onCharacteristicWrite : " + KSAllegionTouringDataModel.getInstance().getWriteCommand().getCommandName() + " - Confirmation Received on Rx Data Written.");
                KSAllegionTouringDataModel.getInstance().getWriteCommand().setResponseReceived(true);
                break;

            case "52052C11-E701-4782-99F5-8CE88DBB1503":
                KSLogger.info(null, TAG, "onCharacteristicWrite : " + KSAllegionTouringDataModel.getInstance().getWriteCommand().getCommandName() + " - Confirmation Received on Rx CRC Written.");
                KSAllegionTouringDataModel.getInstance().getWriteCommand().setResponseReceived(true);
                break;

            case "52052C11-E701-4782-99F5-8CE88DBB1508":
                KSLogger.info(null, TAG, "onCharacteristicWrite : We ACKed Lock");
                break;
        }
    }

    /**
     * Handles the bluetooth gatt connection status.
     * @param gatt - BluetoothGatt class instance
     * @param status - status of the connection
     * @param newState - newState of the connection
     */
    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        KSLogger.info(null, TAG, "onConnectionStateChange : Status: " + status + " Succeed: " + (status == BluetoothGatt.GATT_SUCCESS));

        // Handle the failures first.
        if (status != BluetoothGatt.GATT_SUCCESS) {
            if (status == 133) // If connection has failed
            {
                // The old gatt is disconnected and closed after a short delay, the manager
                // reconnects later with this same callback, and the flag keeps the resulting
                // disconnect from ending the session.
                if (canRetryConnection()) {
                    if (gatt != null) {
                        disconnectGatt(gatt);
                    }
                    KSAllegionTouringManager.getInstance().reconnectAfterDelay(this);
                    connectionRetrying = true;
                    KSLogger.info(null, TAG, "Retrying for Connection and retry counter is : " + connectRetryCount);
                } else {
                    reportError(1, R.string.error_touring_ble_connection);
                }
            }
        }

        // newState is processed even after a failure status, so a failed callback that reports
        // disconnected also runs the disconnect branch.
        switch (newState) {

            case BluetoothProfile.STATE_CONNECTED:
                KSLogger.info(null, TAG, "onConnectionStateChange : BluetoothGatt.STATE_CONNECTED");

                updateProgress(KSAllegionTouringConstants.TOUR_CONNECTION_PROGRESS, "Connected");

                connected = true;

                // request MTU.
                if (gatt != null) {
                    // The gatt is stored so commands can write through it, and the MTU request is
                    // posted to the manager instead of being made inside the callback. The setup
                    // chain continues in onMtuChanged.
                    KSAllegionTouringDataModel.getInstance().setGatt(gatt);
                    KSAllegionTouringManager.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            gatt.requestMtu(256);
                        }
                    });
                }
                break;
            case BluetoothProfile.STATE_DISCONNECTED:
                KSLogger.info(null, TAG, "onConnectionStateChange : BluetoothGatt.STATE_DISCONNECTED");

                // The gatt is closed on every disconnect. During a retry the flag is used up here
                // and the rest is skipped.
                gatt.close();

                if (connectionRetrying) {
                    connectionRetrying = false;
                    break;
                }

                KSAllegionTouringDataModel.getInstance().setGatt(null);

                // A disconnect before every expected acknowledgement has arrived reports error 4.
                // The manager is then told of the disconnect either way, unless a retry is in
                // progress.
                if (KSAllegionTouringDataModel.getInstance().getLockIndex() < KSAllegionTouringDataModel.getInstance().getTotalSteps()) {
                    KSLogger.info(null, TAG, "Processed Acknowledgement Count is less than Total Acknowledgement Count - Sending Disconnect Error.");
                    reportError(4, R.string.error_touring_ble_communication);
                }

                KSAllegionTouringManager.getInstance().onDeviceDisconnected();
                break;
        }
    }

    /**
     * Handles the bluetooth gatt descriptor.
     * @param gatt - BluetoothGatt class instance
     * @param descriptor - descriptor for communication to be set
     * @param status - status of the descriptor
     */
    @Override
    public void onDescriptorWrite(final BluetoothGatt gatt, final BluetoothGattDescriptor descriptor, final int status) {
        // Descriptor writes are chained in the order 1505, 1506, 1507, 1504, and progress is
        // reported once 1504 is done. Android GATT allows one outstanding operation, so each
        // enable waits for the previous write to finish. The write status is not checked.
        KSAllegionTouringManager.getInstance().post(() -> {
            switch (descriptor.getCharacteristic().getUuid().toString().toUpperCase()) {
                case "52052C11-E701-4782-99F5-8CE88DBB1505":

                    // after successfully registering for the TX Length characteristic, we need to register for the TX Data characteristic

                    KSLogger.info(null, TAG, "OnDescriptorWrite : TX_LENGTH_CHARACTERISTIC Set Characteristic Notification Done.");

                    BluetoothGattCharacteristic characteristicTxData = descriptor
                            .getCharacteristic()
                            .getService()
                            .getCharacteristic(KSAllegionTouringDataModel.TOUR_CHARACTERISTIC_1506_UUID);

                    enableNotification(characteristicTxData, gatt);

                    KSLogger.info(null, TAG, "OnDescriptorWrite : TX_DATA_CHARACTERISTIC Set Characteristic Notification Started.");

                    break;
                case "52052C11-E701-4782-99F5-8CE88DBB1504":

                    KSLogger.info(null, TAG, "OnDescriptorWrite : RX_ACK_CHARACTERISTIC Set Characteristic Notification Done.");

                    updateProgress(KSAllegionTouringConstants.TOUR_CHARACTERISTIC_REGISTERED_PROGRESS, "Characteristic Registered.");

                    break;
                case "52052C11-E701-4782-99F5-8CE88DBB1506":
                    // after successfully registering for the TX Data characteristic, we need to register for the TX CRC characteristic

                    KSLogger.info(null, TAG, "OnDescriptorWrite : TX_DATA_CHARACTERISTIC Set Characteristic Notification Done.");

                    BluetoothGattCharacteristic characteristicTxCrc = descriptor
                            .getCharacteristic()
                            .getService()
                            .getCharacteristic(KSAllegionTouringDataModel.TOUR_CHARACTERISTIC_1507_UUID);

                    enableNotification(characteristicTxCrc, gatt);

                    KSLogger.info(null, TAG, "OnDescriptorWrite : TX_CRC_CHARACTERISTIC Set Characteristic Notification Started.");

                    break;
                case "52052C11-E701-4782-99F5-8CE88DBB1507":

                    KSLogger.info(null, TAG, "OnDescriptorWrite : TX_CRC_CHARACTERISTIC Set Characteristic Notification Done.");

                    BluetoothGattCharacteristic characteristicTxAck = descriptor
                            .getCharacteristic()
                            .getService()
                            .getCharacteristic(KSAllegionTouringDataModel.TOUR_CHARACTERISTIC_1504_UUID);

                    enableNotification(characteristicTxAck, gatt);

                    KSLogger.info(null, TAG, "OnDescriptorWrite : RX_ACK_CHARACTERISTIC Set Characteristic Notification Started.");

                    break;
            }
        });
    }

    /**
     * Service discovery runs whatever the MTU status is, posted to the manager like the other
     * setup steps.
     */
    @Override
    public void onMtuChanged(final BluetoothGatt gatt, int mtu, int status) {
        KSLogger.info(null, TAG, "onMtuChanged : New MTU: " + mtu + " Status: " + status + " Succeed: " + (status == BluetoothGatt.GATT_SUCCESS));
        KSAllegionTouringManager.getInstance().post(new Runnable() {
            @Override
            public void run() {
                // discover the services of the lock
                gatt.discoverServices();
            }
        });
    }

    /**
     * Handles the callback after all the service discovery.
     *
     * @param gatt   - BluetoothGatt class instance.
     * @param status - status of the discovered service.
     */
    @Override
    public void onServicesDiscovered(final BluetoothGatt gatt, final int status) {
        // The model's service is set before the null check, so it is also set to null when the
        // service is missing.
        KSAllegionTouringManager.getInstance().post(new Runnable() {
            @Override
            public void run() {
                KSLogger.info(null, TAG, "onServicesDiscovered : Status: " + status + " Succeed: " + (status == BluetoothGatt.GATT_SUCCESS));

                if (status != BluetoothGatt.GATT_SUCCESS) {
                    reportError(4, R.string.error_touring_ble_communication);
                    return;
                }

                touringService = gatt.getService(KSAllegionTouringDataModel.TOUR_SERVICE_UUID);
                KSAllegionTouringDataModel.getInstance().setGattService(touringService);
                if (touringService == null) {
                    reportError(4, R.string.error_touring_ble_communication);
                    return;
                }

                updateProgress(KSAllegionTouringConstants.TOUR_SERVICE_DISCOVERED_PROGRESS, "Service Discovered.");

                // After successfully discovering the service, we need to register on the TX_LENGTH_CHARACTERISTIC
                BluetoothGattCharacteristic characteristic = touringService.getCharacteristic(KSAllegionTouringDataModel.TOUR_CHARACTERISTIC_1505_UUID);

                // once the lock responds back, we will know we successfully registered
                enableNotification(characteristic, gatt);

                KSLogger.info(null, TAG, "onServicesDiscovered : TX_LENGTH_CHARACTERISTIC Set Characteristic Notification Started.");
            }
        });
    }

    /**
     * setCharacteristicNotification only enables delivery on the phone side; the descriptor write
     * is what tells the lock to send. Its completion arrives in onDescriptorWrite, which moves the
     * chain on.
     */
    private void enableNotification(BluetoothGattCharacteristic characteristic, BluetoothGatt gatt) {
        gatt.setCharacteristicNotification(characteristic, true);

        BluetoothGattDescriptor descriptor = characteristic
                .getDescriptor(KSAllegionTouringDataModel.CLIENT_CONFIG_DESCRIPTOR_UUID);
        characteristic.addDescriptor(descriptor);
        // TX data uses notifications, all other characteristics use indications
        if (characteristic.getUuid().toString().toLowerCase()
                .equals("52052C11-E701-4782-99F5-8CE88DBB1506".toLowerCase())) {
            descriptor
                    .setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        } else {
            descriptor
                    .setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
        }

        // The boolean result of writeDescriptor is ignored. If it fails, no onDescriptorWrite
        // follows and the chain stops at this characteristic.
        gatt.writeDescriptor(descriptor);
    }

    // call from authentication callback
    private boolean handleChallengeResponse(String data) {
        KSLogger.info(null, TAG, "OnChallengeReceived : ChallengeData - " + data);
        boolean success = false;

        switch (data.toUpperCase()) {
            case "ACED":
                success = true;
                reportError(3, R.string.error_touring_authentication_failure);
                break;
            case "ACEF":
                success = true;
                break;
            case "FAIL":
                success = true;
                reportError(3, R.string.error_touring_authentication_failure);
                break;
            default:
                break;
        }

        return success;
    }

    /**
     * The progress is stored in the model before the manager is told, so both hold the same value.
     */
    private void updateProgress(float progress, String step) {
        KSAllegionTouringDataModel.getInstance().setProgress(progress);
        KSAllegionTouringManager manager = KSAllegionTouringManager.getInstance();
        manager.onProgress(progress, step);
    }

    /**
     * Without an app context the message is null, but the manager still receives the error code.
     */
    private void reportError(int errorCode, int errorMessageId) {
        Context context = DallanexManager.getInstance().getAppContext();
        String errorMsg = null;
        if (context != null) {
            errorMsg = context.getString(errorMessageId);
        }
        KSAllegionTouringManager.getInstance().onError(errorCode, errorMsg);
    }

    /**
     * Runs 20 ms later on the manager's thread: disconnect, then close after a 200 ms sleep that
     * blocks that thread. An interrupted sleep is logged and the close still happens.
     */
    private void disconnectGatt(final BluetoothGatt bluetoothGatt) {
        if (bluetoothGatt != null) {
            KSAllegionTouringManager.getInstance().postDelayed(new Runnable() {
                @Override
                public void run() {
                    bluetoothGatt.disconnect();
                    try {
                        // Give some time for ble to disconnect completely
                        Thread.sleep(200);
                    } catch (Exception e) {
                        KSLogger.exception(null, TAG, e);
                    }
                    bluetoothGatt.close();
                }
            }, 20);
        }
    }

}

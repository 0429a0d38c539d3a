/*
 * Holds the state of one lock-touring session in a lazily created, process-wide singleton: tour
 * and session ids, the BLE connection objects, the list of lock tour records, security tokens and
 * progress figures. Callers fill it through setters, then call computeProgressSteps once the
 * record list and the started flag are set, and then pull records in chunks with nextTourDataBatch
 * while hasMoreTourData is true. Because every caller shares the one instance, reset must run
 * between tours; it returns most fields to their initial values.
 */
package com.dallanex.kastlesdk.allegion.touring;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattService;

import com.dallanex.kastlesdk.allegion.model.KSBLEAllegionDevice;
import com.dallanex.kastlesdk.allegion.touring.commands.KSAllegionTourWriteCommand;
import com.dallanex.kastlesdk.logging.KSLogger;
import com.dallanex.kastlesdk.services.api.model.networkresponse.KSReaderNetworkData;
import com.dallanex.kastlesdk.storage.database.model.KSAllegionCredentialData;
import com.dallanex.kastlesdk.storage.database.model.KSAllegionLockTourData;
import com.dallanex.kastlesdk.storage.database.model.KSAllegionSecurityTokenData;
import com.dallanex.kastlesdk.allegion.touring.constants.KSAllegionTouringConstants;

import java.util.List;
import java.util.UUID;

public class KSAllegionTouringDataModel {

    private String sessionId;
    private String tourId;
    private String tourName;
    private KSReaderNetworkData readerNetworkData;
    private int lockIndex;
    private List<KSAllegionLockTourData> lockTourDataList;
    private int totalSteps;
    private BluetoothGattService gattService;
    private KSAllegionTourWriteCommand writeCommand;
    private List<KSAllegionSecurityTokenData> securityTokens;
    private BluetoothGatt gatt;
    private int lockCount;
    private KSBLEAllegionDevice device;
    /**
     * Position of the first record not yet handed out by nextTourDataBatch; it only grows, from 0
     * up to the list size, until reset sets it back to 0.
     */
    private int processedTourDataIndex;
    /**
     * Chooses between one and three extra progress steps in computeProgressSteps.
     */
    private boolean tourStarted;
    /**
     * Current completed fraction; it is only stored here, and nothing in this class advances it.
     */
    private float progress;
    private float progressStep;

    private static KSAllegionTouringDataModel instance;
    private static final String TAG = KSAllegionTouringDataModel.class.getName();
    private KSAllegionTouringDataModel() {}

    /**
     * Double-checked creation: the outer check skips the lock once the instance exists, and the
     * inner check under the class lock stops two threads that both saw null from each building
     * one.
     */
    public static KSAllegionTouringDataModel getInstance(){
        if(instance == null){
            synchronized (KSAllegionTouringDataModel.class) {
                if(instance == null)
                    instance = new KSAllegionTouringDataModel();
            }
        }
        return instance;
    }

    public void onBatchSent(int totalTokenDataCount) {}
    public void onCredentialReceived(KSAllegionCredentialData credentialData) {}
    public void onError(String error) {}


    public void setReaderNetworkData(KSReaderNetworkData readerNetworkData) {
        this.readerNetworkData = readerNetworkData;
    }
    public void setLockIndex(int lockIndex) {
        this.lockIndex = lockIndex;
    }

    public BluetoothGatt getGatt() {
        return gatt;
    }
    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }
    public static final UUID TOUR_SERVICE_UUID            = UUID.fromString("52052C11-E701-4782-99F5-8CE88DBB1500");
    private static final UUID TOUR_CHARACTERISTIC_1500_UUID = UUID.fromString("52052C11-E701-4782-99F2-8CE88DBB1500");
    public static final UUID TOUR_CHARACTERISTIC_1501_UUID = UUID.fromString("52052C11-E701-4782-99F5-8CE88DBB1501");
    public static final UUID TOUR_CHARACTERISTIC_1502_UUID = UUID.fromString("52052C11-E701-4782-99F5-8CE88DBB1502");
    public static final UUID TOUR_CHARACTERISTIC_1503_UUID = UUID.fromString("52052C11-E701-4782-99F5-8CE88DBB1503");
    public static final UUID TOUR_CHARACTERISTIC_1504_UUID = UUID.fromString("52052C11-E701-4782-99F5-8CE88DBB1504");
    public static final UUID TOUR_CHARACTERISTIC_1505_UUID = UUID.fromString("52052C11-E701-4782-99F5-8CE88DBB1505");
    public static final UUID TOUR_CHARACTERISTIC_1506_UUID = UUID.fromString("52052C11-E701-4782-99F5-8CE88DBB1506");
    public static final UUID TOUR_CHARACTERISTIC_1507_UUID = UUID.fromString("52052C11-E701-4782-99F5-8CE88DBB1507");
    public static final UUID TOUR_CHARACTERISTIC_1508_UUID = UUID.fromString("52052C11-E701-4782-99F5-8CE88DBB1508");

    private static final UUID TOUR_CHARACTERISTIC_1502_UUID_340 = UUID.fromString("52052C11-E701-4782-99F7-8CE88DBB1502");
    private static final UUID TOUR_CHARACTERISTIC_1503_UUID_500 = UUID.fromString("52052C11-E701-4782-99F2-8CE88DBB1503");

    /**
     * This is the standard Bluetooth Client Characteristic Configuration Descriptor, which a
     * client writes to turn notifications or indications on for a characteristic.
     */
    public static final UUID CLIENT_CONFIG_DESCRIPTOR_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");


    public float getProgress() {
        return progress;
    }

    public BluetoothGattService getGattService() {
        return gattService;
    }

    public String getTourName() {
        return tourName;
    }

    // Returns the next batch of at most five tour entries and advances the processed index
    public List<KSAllegionLockTourData> nextTourDataBatch() {
        // Needs a non-null record list, or the size calls below throw NullPointerException.
        KSLogger.d(null,TAG, "Before Extracting next data : ProcessedTourDataIndex - "+processedTourDataIndex);

        // The tentative end is the start plus one chunk; when it reaches or passes the list size
        // it is clamped to the size, so the last batch is shorter. For example, with a chunk of 5
        // and 12 records, successive calls return records 0-5, 5-10 and then 10-12.
        int maxTourDataLimit = processedTourDataIndex+KSAllegionTouringConstants.TOUR_RECORDS_CHUNKS_COUNT;
        if(maxTourDataLimit<lockTourDataList.size()){
            maxTourDataLimit = processedTourDataIndex+KSAllegionTouringConstants.TOUR_RECORDS_CHUNKS_COUNT;
        }else{
            // This sum reduces to the list size.
            maxTourDataLimit = processedTourDataIndex+(lockTourDataList.size()-processedTourDataIndex);
        }
        // subList returns a view backed by the stored list, not a copy, so structural changes to
        // that list make the returned batch undefined.
        List<KSAllegionLockTourData> tourData = lockTourDataList.subList(processedTourDataIndex,maxTourDataLimit);
        // Moving the index to the batch end makes the next call start after it; once it equals the
        // size, further calls return an empty list.
        processedTourDataIndex = maxTourDataLimit;

        KSLogger.d(null,TAG, "After Extracting next data : ProcessedTourDataIndex - "+processedTourDataIndex);
        return tourData;
    }

    public int getLockIndex() {
        return lockIndex;
    }

    public int getProcessedTourDataIndex() {
        return processedTourDataIndex;
    }

    public KSReaderNetworkData getReaderNetworkData() {
        return readerNetworkData;
    }

    public String getTourId() {
        return tourId;
    }

    public int getLockCount() {
        return lockCount;
    }

    public String getSessionId() {
        return sessionId;
    }

    public int getTotalSteps() {
        return totalSteps;
    }

    public float getProgressStep() {
        return progressStep;
    }

    /**
     * Throws NullPointerException when no list is set, for example right after reset.
     */
    public boolean hasMoreTourData() {
        return processedTourDataIndex < lockTourDataList.size();
    }

    public boolean isTourStarted() {
        return tourStarted;
    }

    /**
     * Run this after setLockTourDataList and setTourStarted, since both feed the count; a null
     * list throws here.
     */
    public void computeProgressSteps() {
        // One step per batch of five entries plus fixed steps; 70% of progress is split across them
        int totalBatches = (int) Math.ceil(lockTourDataList.size()/5d);
        // An empty list still counts as one batch, so the divisor below is never zero.
        totalSteps = totalBatches == 0 ? 1 : totalBatches;
        totalSteps = totalSteps + (tourStarted? 1 : 3);
        // For example, 12 records give ceil(2.4) = 3 batches, and an unstarted tour adds 3 to make
        // 6 steps of about 0.1167 each; an empty list on a started tour gives 2 steps of 0.35.
        progressStep = 0.7f/totalSteps;
    }

    /**
     * Locks on the instance, but no other method here does, so the lock keeps only concurrent
     * reset calls apart. It leaves securityToken, deviceId, touringOnlyUser and graceTimePeriod as
     * they were.
     */
    public  synchronized  void reset() {
        sessionId = null;
        tourId = null;
        tourName = null;
        readerNetworkData = null;
        device = null;
        totalSteps = 0;
        // With the list cleared, nextTourDataBatch, hasMoreTourData and computeProgressSteps throw
        // until a new list is set.
        lockTourDataList = null;
        securityTokens = null;
        tourStarted = false;
        lockIndex = 0;

        gattService = null;
        gatt = null;
        writeCommand = null;
        processedTourDataIndex = 0;
        progress = 0f;
        progressStep = 0f;
        lockCount = 0;
    }

    public void setDevice(KSBLEAllegionDevice device) {
        this.device = device;
    }

    public KSBLEAllegionDevice getDevice() {
        return device;
    }

    public void setLockCount(int lockCount) {
        this.lockCount = lockCount;
    }

    public KSAllegionTourWriteCommand getWriteCommand() {
        return writeCommand;
    }

    public void setGattService(BluetoothGattService gattService) {
        this.gattService = gattService;
    }

    public void setTourId(String tourId) {
        this.tourId = tourId;
    }

    public void setTourName(String tourName) {
        this.tourName = tourName;
    }

    public void setLockTourDataList(List<KSAllegionLockTourData> lockTourDataList) {
        this.lockTourDataList = lockTourDataList;
    }

    public void setGatt(BluetoothGatt gatt) {
        this.gatt = gatt;
    }

    public void setWriteCommand(KSAllegionTourWriteCommand writeCommand) {
        this.writeCommand = writeCommand;
    }

    public List<KSAllegionSecurityTokenData> getSecurityTokens() {
        return securityTokens;
    }

    public void setSecurityTokens(List<KSAllegionSecurityTokenData> securityTokens) {
        this.securityTokens = securityTokens;
    }

    public void setTourStarted(boolean tourStarted) {
        this.tourStarted = tourStarted;
    }

    /**
     * The credential's values for the tour the model holds.
     */
    private String securityToken;
    private String deviceId;
    private boolean touringOnlyUser;
    private int graceTimePeriod;

    public void setSecurityToken(String securityToken) {
        this.securityToken = securityToken;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setTouringOnlyUser(boolean touringOnlyUser) {
        this.touringOnlyUser = touringOnlyUser;
    }

    public void setGraceTimePeriod(int graceTimePeriod) {
        this.graceTimePeriod = graceTimePeriod;
    }

    /**
     * The value is stored as given: nothing here clamps it to a range or adds progressStep, so
     * callers advance it themselves.
     */
    public void setProgress(float progress) {
        this.progress = progress;
    }
}

/*
 * Process-wide holder for BLE service state: flags, counters, timestamps, network reader and
 * building data, the list of recently scanned readers, and a map from reader id to scanned device.
 * getInstance creates the single instance lazily, and callers then use plain accessors, some of
 * them synchronized on the instance. setIsInitializationDone runs clearBLEServiceProperties and
 * then initialize, so the scanned list exists only after that call, initialize or
 * setScannedReaderInfoList. setupBLEServiceData only queues a loading request to
 * KSReadersDatabaseService.
 */
package com.dallanex.kastlesdk.ble.model;

import android.content.Context;
import android.content.Intent;
import android.util.ArrayMap;

import com.dallanex.kastlesdk.logging.KSLogger;
import com.dallanex.kastlesdk.services.api.model.networkresponse.KSBuildingLocationNetworkData;
import com.dallanex.kastlesdk.services.api.model.networkresponse.KSCardDetailsNetworkData;
import com.dallanex.kastlesdk.services.api.model.networkresponse.KSEncryptionCredentialsGUID;
import com.dallanex.kastlesdk.services.api.model.networkresponse.KSReaderNetworkData;
import com.dallanex.kastlesdk.services.api.model.response.KSElevatorBuilding;
import com.dallanex.kastlesdk.storage.database.KSReadersDatabaseService;

import java.util.ArrayList;
import java.util.List;

public class KSBLEServiceDataModel {

    /**
     * Assigned only inside getInstance, on the first call, and never replaced afterwards.
     */
    private static KSBLEServiceDataModel instance = null;
    private final static String logTag = KSBLEServiceDataModel.class.getName();

    /**
     * bleServiceRunning, appScreenOn and setupCompleted change only through their setters;
     * clearBLEServiceProperties leaves them as they are.
     */
    private boolean bleServiceRunning = false;
    private boolean appScreenOn = false;
    private boolean setupCompleted = false;
    /**
     * Set to false by clearBLEServiceProperties and set again only through
     * setIsInitializationDone.
     */
    private boolean initializationDone  = false;
    private boolean deviceScreenActionOn;
    private boolean phoneInPocket;
    private boolean phoneHookOff;
    private boolean startLookingForVkk;
    private boolean scanningInProgress;
    private boolean vkkReader;
    private boolean vkkGiven;
    /**
     * registrationInProgress and allegionCmsSyncingInProgress are read and written through
     * accessors synchronized on this instance; the reset clears only registrationInProgress.
     */
    private boolean registrationInProgress;
    private boolean allegionCmsSyncingInProgress;

    /**
     * rssiValue, major, minor and lastScanReaderId survive clearBLEServiceProperties.
     */
    private int rssiValue;
    /**
     * Both counters go back to 0 on clearBLEServiceProperties.
     */
    private int scanFailedCounter = 0;
    private int scanRecordUnavailableCounter = 0;
    private int defaultScanTime;
    private int major;
    private int minor;
    private int deviceCalibration;
    private int lastScanReaderId;
    /**
     * The reset zeroes lastReaderConnectTime, lastReaderScanStartTime and lastCredentialsWriteTime
     * but keeps lastStepDetectedTime, lastReaderScanTime, deviceScreenActionOnTime and
     * lowPowerModeScanningTime.
     */
    private long lastStepDetectedTime;
    private long lastReaderScanTime = 0L;
    private long deviceScreenActionOnTime;
    private long lowPowerModeScanningTime;
    private long lastReaderConnectTime;
    private long lastReaderScanStartTime;
    private long lastCredentialsWriteTime;

    /**
     * The network-derived lists and card details are null until their setters run, are stored by
     * reference, and are not touched by the reset.
     */
    private List<KSElevatorBuilding> elevatorBuildingList;
    private List<KSBuildingLocationNetworkData> buildingLocationList;
    private List<KSReaderNetworkData> bleReaderList;
    private List<Integer> handsFreeEnableInstIdList;
    private List<KSEncryptionCredentialsGUID> credentialsGuids;
    private KSCardDetailsNetworkData cardDetails;
    /**
     * Null until initialize or setScannedReaderInfoList runs; addScannedReaderInfoItem does
     * nothing while it is null, and getScannedReaderInfoList(true) prunes it in place.
     */
    private ArrayList<KSBLEDevice> scannedReaderInfoList;

    private String [] serviceUuids;
    /**
     * Keyed by reader id and created on the first addBLEDeviceMapping; every accessor of the map
     * synchronizes on this instance.
     */
    private ArrayMap<Integer, KSBLEDevice> bleDeviceMapping;

    private KSBLEServiceDataModel() {}

    /**
     * Double-checked creation: the outer check skips locking once the instance exists, and the
     * inner check under the class lock stops two threads that both passed the outer check from
     * each constructing one.
     */
    public static KSBLEServiceDataModel getInstance() {
        if (instance == null) {
            synchronized (KSBLEServiceDataModel.class) {
                if (instance == null) {
                    KSLogger.i(null, logTag,"BLE Model Instance created");
                    instance = new KSBLEServiceDataModel();
                }
            }
        }
        return instance;
    }

    /**
     * A later device with the same reader id replaces the earlier mapping.
     */
    public synchronized void addBLEDeviceMapping(KSBLEDevice dallanexDevice) {
        if(bleDeviceMapping == null) {
            bleDeviceMapping = new ArrayMap<>();
        }
        bleDeviceMapping.put(dallanexDevice.getReaderId(), dallanexDevice);
    }

    /**
     * remove followed by add drops an entry equal to scanItem and appends the new object, so
     * repeated reports of one device keep a single entry placed last. The log line calls methods
     * on getAuthorizeReader(), so the item must carry a non-null one.
     */
    public synchronized void addScannedReaderInfoItem(KSBLEDevice scanItem) {
        ArrayList<KSBLEDevice> readerList = getScannedReaderInfoList();
        if(readerList != null) {
            KSLogger.i(null, logTag, "add scanned reader to reader list - " +
                    "Reader Id: " + scanItem.getReaderId() + ", Reader RSSI : " + scanItem.getRssi()
                    + ", Reader Type : " + scanItem.getDeviceType()
                    + ", Reader Description : " + scanItem.getAuthorizeReader().getDescription()
                    + ", Reader Number : " + scanItem.getAuthorizeReader().getReaderNumber());
            readerList.remove(scanItem);
            readerList.add(scanItem);
        }
    }

    /**
     * Empties the scanned list in place rather than replacing it, so any caller holding that list
     * sees it emptied. It then clears the device map and resets scan flags, counters and three
     * timestamps. The method itself is not synchronized; only the map clearing takes the lock.
     */
    public void clearBLEServiceProperties() {
        KSLogger.i(null, logTag,"reset called");
        ArrayList<KSBLEDevice> readerInfoList = getScannedReaderInfoList();
        if(readerInfoList != null)
            readerInfoList.clear();

        clearScanningDeviceMapping();

        initializationDone = false;
        scanningInProgress = false;
        scanFailedCounter = 0;
        scanRecordUnavailableCounter = 0;
        defaultScanTime = 0;
        phoneHookOff = false;
        phoneInPocket = false;
        startLookingForVkk = false;
        deviceCalibration = 0;
        vkkGiven = false;
        vkkReader = false;
        lastReaderConnectTime = 0;
        lastReaderScanStartTime = 0;
        lastCredentialsWriteTime = 0;
        registrationInProgress = false;
    }

    public synchronized void clearScanningDeviceMapping() {
        if(bleDeviceMapping != null) {
            bleDeviceMapping.clear();
        }
    }

    /**
     * Getters return the stored objects themselves, so callers that modify a returned list change
     * the shared state.
     */
    public List<KSReaderNetworkData> getBLEReaderList() {
        return bleReaderList;
    }

    public List<KSBuildingLocationNetworkData> getBuildingLocationList() {
        return buildingLocationList;
    }

    public KSCardDetailsNetworkData getCardDetails() {
        return cardDetails;
    }

    public List<KSEncryptionCredentialsGUID> getCredentialsGuids() {
        return credentialsGuids;
    }

    public int getDefaultScanTime() {
        return defaultScanTime;
    }

    public int getDeviceCalibration() {
        return deviceCalibration;
    }

    public long getDeviceScreenActionOnTime() {
        return deviceScreenActionOnTime;
    }

    public List<KSElevatorBuilding> getElevatorBuildingList() {
        return elevatorBuildingList;
    }

    public List<Integer> getHandsFreeEnableInstIdList() {
        return handsFreeEnableInstIdList;
    }

    public long getLastKaslteReaderCredentialsWriteTime() {
        return lastCredentialsWriteTime;
    }

    public long getLastReaderConnectTime() {
        return lastReaderConnectTime;
    }

    public long getLastReaderScanStartTime() {
        return lastReaderScanStartTime;
    }

    public long getLastReaderScanTime() {
        return lastReaderScanTime;
    }

    public int getLastScanReaderId() {
        return lastScanReaderId;
    }

    public long getLastStepDetectedTime() {
        return lastStepDetectedTime;
    }

    public long getLowPowerModeScanningTime() {
        return lowPowerModeScanningTime;
    }

    public int getMajor() {
        return major;
    }

    public int getMinor() {
        return minor;
    }

    /**
     * The probe carries only sourceGuid, so indexOf finds an entry only as far as
     * KSEncryptionCredentialsGUID.equals compares that field; a null or empty list, or no match,
     * returns null.
     */
    public String getObfuscatedGuid(String sourceGuid) {
        if(credentialsGuids != null && credentialsGuids.size() > 0) {
            KSEncryptionCredentialsGUID searchCred = new KSEncryptionCredentialsGUID();
            searchCred.setSourceGuid(sourceGuid);
            int index = credentialsGuids.indexOf(searchCred);
            if(index != -1) {
                KSEncryptionCredentialsGUID mappedCred = credentialsGuids.get(index);
                return mappedCred.getObfuscatedGuid();
            }
        }
        return null;
    }

    public int getRSSIValue() {
        return rssiValue;
    }

    public int getScanFailedCounter() {
        return scanFailedCounter;
    }

    public int getScanRecordUnavailableCounter() {
        return scanRecordUnavailableCounter;
    }

    public ArrayList<KSBLEDevice> getScannedReaderInfoList() {
        return scannedReaderInfoList;
    }

    /**
     * Returns null both when no map exists yet and when the id has no entry.
     */
    public synchronized KSBLEDevice getScanningDeviceFromMapping(int readerId) {
        if(this.bleDeviceMapping != null)
            return this.bleDeviceMapping.get(readerId);

        return null;
    }

    public String [] getServiceUUID() {
        return serviceUuids;
    }

    public void increaseScanRecordUnavailableCounter() {
        scanRecordUnavailableCounter++;
    }

    /**
     * Replaces any previous list with a new empty one; earlier references still point at the old
     * list.
     */
    public void initialize(){
        scannedReaderInfoList = new ArrayList<>();
    }

    public synchronized boolean isAllegionCMSSyncingInProgress() {
        return allegionCmsSyncingInProgress;
    }

    public boolean isBLEServiceRunning() {
        return bleServiceRunning;
    }

    /**
     * The screen flag is guarded by this instance's lock in both its getter and its setter.
     */
    public synchronized boolean isIsAppScreenOn() {
        return appScreenOn;
    }

    public boolean isIsDeviceScreenActionOn() {
        return deviceScreenActionOn;
    }

    public boolean isIsInitializationDone() {
        return initializationDone;
    }

    public boolean isIsPhoneInPocket() {
        return phoneInPocket;
    }

    public boolean isIsVKKGiven() {
        return vkkGiven;
    }

    public boolean isPhoneHookOff() {
        return phoneHookOff;
    }

    public synchronized boolean isRegistrationIsInProgress() {
        return registrationInProgress;
    }

    public boolean isScanningInProgress() {
        return scanningInProgress;
    }

    public boolean isSetupCompleted() {
        return setupCompleted;
    }

    public boolean isStartLookingForVKK() {
        return startLookingForVkk;
    }

    public boolean isVKKReader() {
        return vkkReader;
    }

    public synchronized void setAllegionCMSSyncingInProgress(boolean allegionCMSSyncingInProgress) {
        this.allegionCmsSyncingInProgress = allegionCMSSyncingInProgress;
    }

    /**
     * Stores the caller's list itself, so later changes to it are seen through getBLEReaderList.
     */
    public void setBLEReaderList(List<KSReaderNetworkData> readerList) {
        this.bleReaderList = readerList;
    }

    public void setBLEServiceRunning(boolean bleServiceRunning) {
        this.bleServiceRunning = bleServiceRunning;
    }

    public void setBuildingLocationList(List<KSBuildingLocationNetworkData> buildingLocationList) {
        this.buildingLocationList = buildingLocationList;
    }

    public void setCardDetails(KSCardDetailsNetworkData cardDetails) {
        this.cardDetails = cardDetails;
    }

    public void setCredentialsGuids(List<KSEncryptionCredentialsGUID> credentialsGuids) {
        this.credentialsGuids = credentialsGuids;
    }

    public void setDefaultScanTime(int defaultScanTime) {
        this.defaultScanTime = defaultScanTime;
    }

    public void setDeviceCalibration(int deviceCalibration) {
        this.deviceCalibration = deviceCalibration;
    }

    public void setDeviceScreenActionOnTime(long deviceScreenActionOnTime) {
        this.deviceScreenActionOnTime = deviceScreenActionOnTime;
    }

    public void setElevatorBuildingList(List<KSElevatorBuilding> elevatorBuildingList) {
        this.elevatorBuildingList = elevatorBuildingList;
    }

    public void setHandsFreeEnableInstIdList(List<Integer> handsFreeEnableInstIdList) {
        this.handsFreeEnableInstIdList = handsFreeEnableInstIdList;
    }

    public synchronized void setIsAppScreenOn(boolean appScreenOn) {
        this.appScreenOn = appScreenOn;
    }

    public void setIsDeviceScreenActionOn(boolean deviceScreenActionOn) {
        this.deviceScreenActionOn = deviceScreenActionOn;
    }

    /**
     * Order matters: clearBLEServiceProperties first forces initializationDone to false and
     * empties the old list, initialize then installs a fresh list, and only then is the flag set,
     * so passing false still wipes the scan state.
     */
    public void setIsInitializationDone(boolean initializationDone) {
        KSLogger.i(null, logTag,"initialization done");
        clearBLEServiceProperties();
        initialize();
        this.initializationDone = initializationDone;
    }

    public void setIsPhoneHookOff(boolean phoneHookOff) {
        this.phoneHookOff = phoneHookOff;
    }

    public void setIsPhoneInPocket(boolean phoneInPocket) {
        this.phoneInPocket = phoneInPocket;
    }

    public void setIsVKKGiven(boolean vkkGiven) {
        this.vkkGiven = vkkGiven;
    }

    public void setIsVKKReader(boolean vkkReader) {
        this.vkkReader = vkkReader;
    }

    public void setLastKaslteReaderCredentialsWriteTime(long lastCredentialsWriteTime) {
        this.lastCredentialsWriteTime = lastCredentialsWriteTime;
    }

    public void setLastReaderConnectTime(long lastReaderConnectTime) {
        this.lastReaderConnectTime = lastReaderConnectTime;
    }

    public void setLastReaderScanStartTime(long lastReaderScanStartTime) {
        this.lastReaderScanStartTime = lastReaderScanStartTime;
    }

    public void setLastReaderScanTime(long lastReaderScanTime) {
        this.lastReaderScanTime = lastReaderScanTime;
    }

    public void setLastScanReaderId(int lastScanReaderId) {
        this.lastScanReaderId = lastScanReaderId;
    }

    public void setLastStepDetectedTime(long lastStepDetectedTime) {
        this.lastStepDetectedTime = lastStepDetectedTime;
    }

    public void setLowPowerModeScanningTime(long lowPowerModeScanningTime) {
        this.lowPowerModeScanningTime = lowPowerModeScanningTime;
    }

    public void setMajor(int major) {
        this.major = major;
    }

    public void setMinor(int minor) {
        this.minor = minor;
    }

    public void setRSSIValue(int RSSIValue) {
        this.rssiValue = RSSIValue;
    }

    public synchronized void setRegistrationIsInProgress(boolean registrationIsInProgress) {
        this.registrationInProgress = registrationIsInProgress;
    }

    public void setScanFailedCounter(int scanFailedCounter) {
        this.scanFailedCounter = scanFailedCounter;
    }

    public void setScanRecordUnavailableCounter(int scanRecordUnavailableCounter) {
        this.scanRecordUnavailableCounter = scanRecordUnavailableCounter;
    }

    public void setScannedReaderInfoList(ArrayList<KSBLEDevice> scanReaderInfo) {
        this.scannedReaderInfoList = scanReaderInfo;
    }

    public void setScanningInProgress(boolean scanningInProgress) {
        this.scanningInProgress = scanningInProgress;
    }

    public void setServiceUUID(String[] serviceUUID) {
        this.serviceUuids = serviceUUID;
    }

    public void setSetupCompleted(boolean setupCompleted) {
        this.setupCompleted = setupCompleted;
    }

    public void setStartLookingForVKK(boolean startLookingForVKK) {
        this.startLookingForVkk = startLookingForVKK;
    }


    /**
     * Only builds an Intent with action SETUP_BLE_MODEL and hands it to
     * KSReadersDatabaseService.enqueueWork; the method returns without waiting, and nothing here
     * fills the model.
     */
    public synchronized void setupBLEServiceData(Context context) {

        Intent setupModelInstance = new Intent("SETUP_BLE_MODEL");
        KSReadersDatabaseService.enqueueWork(context, setupModelInstance);
    }

    /**
     * With deleteOverdue, entries whose scan time is more than 1000 ms before now are removed,
     * walking from the end so removals do not shift unvisited indices. Example: at now = 10,000, a
     * scan time of 8,900 is 1,100 ms old and goes, while 9,000 is exactly 1,000 and stays. A null
     * list comes back as null, and without the flag the list is returned unchanged.
     */
    public synchronized ArrayList<KSBLEDevice> getScannedReaderInfoList(boolean deleteOverdue) {
        ArrayList<KSBLEDevice> list = getScannedReaderInfoList();
        if (list != null && list.size() > 0) {
            if (deleteOverdue) {
                KSLogger.d(null, logTag, "clear scan reader list");
                KSLogger.d(null, logTag, "Scan Device List Size : " + list.size());

                for (int i = list.size()-1; i >= 0; i--) {
                    KSBLEDevice readerItem = list.get(i);
                    if (System.currentTimeMillis() - readerItem.getScanTime() > 1000) {
                        list.remove(i);
                        KSLogger.i(null, logTag, "Removed Item : " + readerItem.getDeviceType() + " Reader ID : " + readerItem.getReaderId());
                    }
                }
                // Stores the same list object again; the pruning has already happened in place.
                setScannedReaderInfoList(list);
                KSLogger.d(null, logTag, "Scan Device List Size After Removed: " + list.size());
            }
        }

    return list;
    }
}

/*
 * Holds one reader as described by the server JSON, mapped through Gson's @SerializedName keys,
 * plus unannotated fields that callers set and read at run time. After the JSON fields are filled,
 * process() resets the derived flags, hands the valid keys to a helper for sorting, and then
 * classifies the reader. The readerType bits give readerModeOfOperation and modeOfOperation.
 * KSBLEServiceHelper and KSBLEUtil, which receive this object, supply the offline, elevator, LEQ,
 * turnstile, automatic and hallway verdicts and the location code and labels. The resolve steps
 * read fields written by earlier steps, so their order in process() matters, and process() can be
 * run again after a setter changes readerType. Equality and hash code rest on readerId alone.
 */
package com.dallanex.kastlesdk.services.api.model.networkresponse;

import com.dallanex.kastlesdk.DallanexManager;
import com.dallanex.kastlesdk.ble.util.KSBLEServiceHelper;
import com.dallanex.kastlesdk.ble.util.KSBLEUtil;
import com.dallanex.kastlesdk.services.api.model.response.KSElevatorBuilding;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class KSReaderNetworkData {

    /**
     * Server-supplied RSSI thresholds are nullable Integers; the calibrated int fields further
     * down are separate, and nothing in this class copies between them.
     */
    @Expose
    @SerializedName("ActionRssi")
    private Integer actionRssi;

    @Expose
    @SerializedName("FastScanRssi")
    private Integer fastScanRssi;

    @Expose
    @SerializedName("PresenceRssi")
    private Integer presenceRssi;

    @Expose
    @SerializedName("CompanyID")
    private Integer companyID;

    @Expose
    @SerializedName("BuildingId")
    private Integer buildingId;

    @Expose
    @SerializedName("OpenDoorCredential")
    private String doorCredential;

    /**
     * Has no Gson annotation, unlike the fields around it. isRemoteUnlockingEnabled counts only
     * the value 1 as support, so 0, 2 or null all count as off unless isRemoteUnlock is true.
     */
    private Integer remoteUnlockSupport;

    @Expose
    @SerializedName("WiegandCredentialBits")
    private Integer wiegandCredentialBits;

    @Expose
    @SerializedName("OwnerInstID")
    private Integer ownerInstID;

    @Expose
    @SerializedName("Sensitivity")
    private Integer sensitivity;

    @Expose
    @SerializedName("LockType")
    private String lockType;
    @Expose
    @SerializedName("TamperCredential")
    private String tamperCredential;
    @Expose
    @SerializedName("BLEOfflineGuid")
    private String bLEOfflineGuid;
    @Expose
    @SerializedName("SerialNumber")
    private String serialNumber;
    @Expose
    @SerializedName("ManufacturerNumber")
    private String manufacturerNumber;
    @Expose
    @SerializedName("vObjectID")
    private Integer vObjectID;
    @Expose
    @SerializedName("FloorID")
    private Integer floorId;
    @Expose
    @SerializedName("FloorDescription")
    private String floorDescription;
    @Expose
    @SerializedName("ValidKeys")
    private List<KSValidKeyNetworkData> validKeys = null;
    @Expose
    @SerializedName("ReaderId")
    private Integer readerId;
    @Expose
    @SerializedName("ReaderDesignator")
    private String readerDesignator;
    @Expose
    @SerializedName("Description")
    private String description;
    /**
     * Bit field that resolveReaderType masks with 0x200000, 0x400000 and 0x800000. The masks unbox
     * it, so it must be non-null before process() runs or a NullPointerException is thrown.
     */
    @Expose
    @SerializedName("ReaderType")
    private Integer readerType;
    @Expose
    @SerializedName("ReaderNumber")
    private String readerNumber;
    @Expose
    @SerializedName("PublicKey")
    private String readerPublicKey;
    @Expose
    @SerializedName("ReaderConfigType")
    private Integer readerConfigType;

    /**
     * Nullable Boolean, so a missing key leaves null rather than false.
     */
    @Expose
    @SerializedName("NCBLEIntentRequired")
    private Boolean nCBLEIntentRequired;

    @Expose
    @SerializedName("IsRemoteUnlock")
    private Boolean isRemoteUnlock;

    /**
     * Maps the RemoteUnlock key, which is distinct from IsRemoteUnlock above;
     * isRemoteUnlockingEnabled does not read it.
     */
    @Expose
    @SerializedName("RemoteUnlock")
    private Integer remoteUnlockMode;

    public Integer getRemoteUnlockSupport() {
        return remoteUnlockSupport;
    }

    public void setRemoteUnlockSupport(Integer remoteUnlockSupport) {
        this.remoteUnlockSupport = remoteUnlockSupport;
    }

    /**
     * Null-safe OR of two sources: true when isRemoteUnlock is Boolean.TRUE or remoteUnlockSupport
     * equals 1. For example, isRemoteUnlock null with support 1 gives true, while isRemoteUnlock
     * false with support 2 gives false.
     */
    public boolean isRemoteUnlockingEnabled() {

        if ((isRemoteUnlock != null && isRemoteUnlock) || (remoteUnlockSupport != null && remoteUnlockSupport == 1)) {
            return true;
        }
        return false;
    }

    public Boolean getRemoteUnlock() {
        return isRemoteUnlock;
    }
    public void setRemoteUnlockMode(Integer remoteUnlockMode) {
        this.remoteUnlockMode = remoteUnlockMode;
    }
    public void setRemoteUnlock(Boolean remoteUnlock) {
        isRemoteUnlock = remoteUnlock;
    }
    public Integer getRemoteUnlockMode() {
        return remoteUnlockMode;
    }

    /**
     * Not annotated for Gson; within this class it is written only by setElevatorBuilding.
     */
    private KSElevatorBuilding elevatorBuilding;

    /**
     * Fields from here down carry no Gson annotations. process() recomputes turnsTileReader,
     * automaticReader, vkkReader, elevatorReader, leqReader, modeOfOperation,
     * readerModeOfOperation, ddHallwayReader, offlineTypeLock, the location fields and the mode
     * label. It also resets elevatorCounter, elevatorReaderFlag and readerValidKeyDate; the other
     * fields change only through their setters.
     */
    private boolean turnsTileReader;
    private boolean tappedToOpen;
    private boolean skipVKKProcessing;
    private boolean automaticReader;
    private boolean credentialsWritten;
    private boolean garageREX;
    private boolean vkkReader;
    private boolean garageNotificationFlag;
    private int sequenceNumber;
    private int readerZone;
    private boolean elevatorReader;
    private boolean leqReader;
    /**
     * modeOfOperation may be replaced by a helper-derived code (8, 7, 9, 10 or 0).
     * readerModeOfOperation keeps the code taken straight from the readerType bits (0 to 5).
     */
    private int modeOfOperation;
    private int readerModeOfOperation;
    private boolean touchlessElevatorSupportedForBuilding;
    private int nonBLEReaderFlag;
    private boolean elevatorReaderFlag;
    private boolean ddHallwayReader;
    private long doorOpenTime;
    private int elevatorCounter;
    private boolean intentGiven;
    private int readerLocation;
    private String modeOfOperationString;
    private String readerLocationString;
    private String readerValidKeyDate;
    private String readerValidKey;
    private long lastActionRssiTime;
    private long presenceWriteTime;
    private boolean offlineTypeLock;
    private String readerMacAddress;
    private int calibratedActionRssi;
    private int calibratedFastScanRssi;
    private int calibratedPresenceRssi;
    private boolean vkkGiven;
    private int notifyDoorOpen;
    private int gattFailedCounter;
    private int epAckFailedCounter;
    private boolean pkocEnabled;
    /**
     * Door opened status notification
     */
    private boolean doorOpenedStatusNotified;

    /**
     * Entry lockout code
     */
    private int entryLockoutCode;
    private boolean presenceStatus;

    /**
     * Nullable like the other Boolean JSON fields, so getIsAssigned returns null when the key is
     * absent.
     */
    @Expose
    @SerializedName("IsAssigned")
    private Boolean isAssigned;

    /**
     * Resolve offline type lock
     */
    private void resolveOfflineTypeLock() {
        // Runs before resolveReaderType in process(), so modeOfOperation is still -1 and the
        // reader-kind flags are still false when the helper sees this object.
        this.offlineTypeLock = KSBLEServiceHelper.isOfflineReader(this);
    }

    /**
     * Each resolve*Reader method stores the helper's verdict in its flag and returns it, so
     * resolveModeOfOperation can test and record in one call.
     */
    private boolean resolveElevatorReader() {
        this.elevatorReader = KSBLEServiceHelper.isElevatorReader(this);
        return elevatorReader;
    }

    private boolean resolveLeqReader() {

        this.leqReader = KSBLEServiceHelper.isLeqReader(this);
        return this.leqReader;
    }

    private boolean resolveAutomaticReader() {
        this.automaticReader = KSBLEServiceHelper.isAutomaticReader(this);
        return this.automaticReader;
    }

    private boolean resolveTurnsTileReader() {
        this.turnsTileReader = KSBLEServiceHelper.isTurnstileReader(this);
        return this.turnsTileReader;
    }


    /**
     * Resolve reader mode of operation
     */
    private void resolveModeOfOperation() {

        // The chain stops at the first match, so later helpers are not called and their flags keep
        // the false set by process(). A reader for which both the LEQ and elevator helpers would
        // answer true is recorded as LEQ only, code 8. No match gives 0.
        if (this.resolveLeqReader()) {
            this.modeOfOperation = 8;
        } else if (this.resolveElevatorReader()) { //Else elevator reader
            this.modeOfOperation = 7;
        } else if (this.resolveTurnsTileReader()) {
            this.modeOfOperation = 9;
        } else if (this.resolveAutomaticReader()) {

            this.modeOfOperation = 10;
        } else {
            this.modeOfOperation = 0;
        }
    }

    /**
     * Resolve whether the reader is a VKK reader
     */
    private void resolveVkkReader() {

        // True only when resolveReaderType chose code 1, that is when readerType has bit 0x200000
        // set and bits 0x400000 and 0x800000 clear. resolveModeOfOperation never yields 1, so this
        // must run after resolveReaderType.
        this.vkkReader = (this.modeOfOperation == 1);
    }

    /**
     * Resolve reader type
     */
    private void resolveReaderType() {

        //Mode of operation derived from the reader type bits
        if ((this.readerType & 0xa00000) == 0xa00000) {
            // Tested first because 0xa00000 combines bits 0x800000 and 0x200000, which would
            // otherwise match the single-bit tests below; readerType 0xA00000 gives 5 here instead
            // of 4.
            this.modeOfOperation = 5;
            // In the first four branches both codes get the same value; they can differ only in
            // the final else branch.
            this.readerModeOfOperation = this.modeOfOperation;
        }
        else if ((this.readerType & 0x600000) == 0x600000) {
            this.modeOfOperation = 3;
            this.readerModeOfOperation = this.modeOfOperation;
        }
        else if ((this.readerType & 0x800000) == 0x800000) {
            this.modeOfOperation = 4;
            this.readerModeOfOperation = this.modeOfOperation;
        }
        //Reader is vkk reader
        else if ((this.readerType & 0x200000) == 0x200000) {
            this.modeOfOperation = 1;
            this.readerModeOfOperation = this.modeOfOperation;
        } else {
            // Reached only when bits 0x800000 and 0x200000 are both clear. For example, readerType
            // 0x400000 sets readerModeOfOperation to 2, and any other value reaching here leaves
            // it 0.
            if ((this.readerType & 0x400000) == 0x400000) {
                this.modeOfOperation = 2;
                this.readerModeOfOperation = this.modeOfOperation;
            } else {
                this.readerModeOfOperation = 0;
            }
            // Always overwrites modeOfOperation, so the 2 set just above survives only in
            // readerModeOfOperation. This is also the only path on which the elevator, LEQ,
            // turnstile and automatic flags can become true.
            this.resolveModeOfOperation();
        }
    }

    private void resolveModeOfOperationString() {

        // Built from readerModeOfOperation, not modeOfOperation, so it names the bit-derived mode.
        // It must run after resolveReaderType and reads the app context from DallanexManager.
        this.modeOfOperationString = KSBLEUtil.getDoorModeLabel(DallanexManager.getInstance().getAppContext(), this.readerModeOfOperation);
    }

    /**
     * Reads the location code from KSBLEUtil with this object already classified by
     * resolveReaderType, then turns it into a label using the app context from
     * DallanexManager.getInstance().
     */
    private void resolveReaderLocation() {

        /*
         Extracting reader location
         */
        this.readerLocation = KSBLEUtil.getReaderTypeCode(this);

        /*
         Extracting reader location string.
         */
        this.readerLocationString = KSBLEUtil.getReaderTypeLabel(DallanexManager.getInstance().getAppContext(), this.readerLocation);

    }

    private void resolveDDHallwayReader() {

        // Only ever sets the flag; clearing depends on process() calling clearDDHallwayReader
        // before this runs.
        if (KSBLEServiceHelper.isDDHallwayReader(this)) {
            this.ddHallwayReader = true;
        }
    }

    @Override
    public boolean equals(Object obj) {

        boolean result = false;
        // Equality rests on readerId alone, matching hashCode. This object's readerId must be
        // non-null, since calling equals on a null Integer throws, while a null readerId on the
        // other object just gives false.
        if (obj instanceof KSReaderNetworkData) {

            KSReaderNetworkData comparator = (KSReaderNetworkData) obj;
            //Comparing reader id
            result = this.getReaderId().equals(comparator.getReaderId());
        }

        return result;
    }

    @Override
    public int hashCode() {
        // Returns 0 for a null readerId so hashing does not throw, but equals still needs a
        // non-null id on the receiver.
        return readerId != null ? readerId.hashCode() : 0;
    }

    public Integer getActionRssi() {
        return actionRssi;
    }

    public Integer getFastScanRssi() {
        return fastScanRssi;
    }

    public Integer getPresenceRssi() {
        return presenceRssi;
    }

    public Integer getCompanyID() {
        return companyID;
    }

    public Integer getBuildingId() {
        return buildingId;
    }

    public String getDoorCredential() {
        return doorCredential;
    }

    public Integer getWiegandCredentialBits() {
        return wiegandCredentialBits;
    }

    public Integer getOwnerInstID() {
        return ownerInstID;
    }

    public Integer getSensitivity() {
        return sensitivity;
    }

    public String getLockType() {
        return lockType;
    }

    public String getTamperCredential() {
        return tamperCredential;
    }

    public String getBLEOfflineGuid() {
        return bLEOfflineGuid;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public String getManufacturerNumber() {
        return manufacturerNumber;
    }

    public Integer getVObjectID() {
        return vObjectID;
    }

    public Integer getFloorId() {
        return floorId;
    }

    public String getFloorDescription() {
        return floorDescription;
    }

    public List<KSValidKeyNetworkData> getValidKeys() {
        return validKeys;
    }

    public Integer getReaderId() {
        return readerId;
    }

    public String getReaderDesignator() {
        return readerDesignator;
    }

    public String getDescription() {
        return description;
    }

    public Integer getReaderType() {
        return readerType;
    }

    public String getReaderNumber() {
        return readerNumber;
    }

    public String getReaderPublicKey() {
        return readerPublicKey;
    }

    public Integer getReaderConfigType() {
        return readerConfigType;
    }

    public Boolean getNCBLEIntentRequired() {
        return nCBLEIntentRequired;
    }

    public boolean isTurnsTileReader() {
        return turnsTileReader;
    }

    public boolean isTappedToOpen() {
        return tappedToOpen;
    }

    public boolean isSkipVKKProcessing() {
        return skipVKKProcessing;
    }

    public boolean isAutomaticReader() {
        return automaticReader;
    }

    public boolean isCredentialsWritten() {
        return credentialsWritten;
    }

    public boolean isGarageREX() {
        return garageREX;
    }

    public boolean isVKKReader() {
        return vkkReader;
    }

    public boolean isGarageNotificationFlag() {
        return garageNotificationFlag;
    }

    public int getSequenceNumber() {
        return sequenceNumber;
    }

    public int getReaderZone() {
        return readerZone;
    }

    public boolean isElevatorReader() {
        return elevatorReader;
    }

    public boolean isLEQReader() {

        return leqReader;
    }

    public int getModeOfOperation() {
        return modeOfOperation;
    }

    public int getReaderModeOfOperation() {
        return readerModeOfOperation;
    }

    public boolean isTouchlessElevatorSupportedForBuilding() {
        return touchlessElevatorSupportedForBuilding;
    }

    public int getNonBLEReaderFlag() {
        return nonBLEReaderFlag;
    }

    public boolean isElevatorReaderFlag() {
        return elevatorReaderFlag;
    }

    public boolean isDDHallwayReader() {
        return ddHallwayReader;
    }

    public long getDoorOpenTime() {
        return doorOpenTime;
    }

    public int getElevatorCounter() {
        return elevatorCounter;
    }

    public boolean isIntentGiven() {
        return intentGiven;
    }

    public int getReaderLocation() {
        return readerLocation;
    }

    public String getModeOfOperationString() {
        return modeOfOperationString;
    }

    /**
     * Asks KSBLEServiceHelper on every call rather than returning the stored readerValidKey field,
     * which getReaderValidKey exposes instead.
     */
    public String getReaderValidBLEKey() {

        return KSBLEServiceHelper.getReaderValidKey(this);
    }

    public String getReaderLocationString() {
        return readerLocationString;
    }

    public String getReaderValidKeyDate() {
        return readerValidKeyDate;
    }

    public String getReaderValidKey() {
        return readerValidKey;
    }

    public long getLastActionRSSITime() {
        return lastActionRssiTime;
    }

    public long getPresenceWriteTime() {
        return presenceWriteTime;
    }

    public boolean isOfflineTypeLock() {
        return offlineTypeLock;
    }

    public String getReaderMacAddress() {
        return readerMacAddress;
    }

    public int getCalibratedActionRSSI() {
        return calibratedActionRssi;
    }

    public int getCalibratedFastScanRSSI() {
        return calibratedFastScanRssi;
    }

    public int getCalibratedPresenceRSSI() {
        return calibratedPresenceRssi;
    }

    public boolean isVKKGiven() {
        return vkkGiven;
    }

    public int getNotifyDoorOpen() {
        return notifyDoorOpen;
    }

    public int getGattFailedCounter() {
        return gattFailedCounter;
    }

    public int getEPAckFailedCounter() {
        return epAckFailedCounter;
    }

    public boolean isPKOCEnabled() {
        return pkocEnabled;
    }

    /**
     * Synchronized on this instance together with its setter, so threads reading and writing the
     * door-opened flag use the same monitor; the other fields have no such locking.
     */
    public synchronized boolean isDoorOpenedStatusNotified() {
        return this.doorOpenedStatusNotified;
    }

    public int getEntryLockoutCode() {
        return entryLockoutCode;
    }

    /**
     * Only the value 1 counts; 0, 2 or any other value returns false.
     */
    public boolean isNonBLEReader() {
        return nonBLEReaderFlag == 1;
    }

    public boolean isPresenceStatus() {
        return presenceStatus;
    }

    public Boolean getIsAssigned() {
        return isAssigned;
    }

    /**
     * Returns the same ddHallwayReader flag as isDDHallwayReader.
     */
    public boolean isSmartElevatorReader() {
        return ddHallwayReader;
    }

    public KSElevatorBuilding getElevatorBuilding() {
        return elevatorBuilding;
    }

    public void setActionRssi(Integer actionRssi) {
        this.actionRssi = actionRssi;
    }

    public void setFastScanRssi(Integer fastScanRssi) {
        this.fastScanRssi = fastScanRssi;
    }

    public void setPresenceRssi(Integer presenceRssi) {
        this.presenceRssi = presenceRssi;
    }

    public void setCompanyID(Integer companyID) {
        this.companyID = companyID;
    }

    public void setBuildingId(Integer buildingId) {
        this.buildingId = buildingId;
    }

    public void setDoorCredential(String doorCredential) {
        this.doorCredential = doorCredential;
    }

    public void setWiegandCredentialBits(Integer wiegandCredentialBits) {
        this.wiegandCredentialBits = wiegandCredentialBits;
    }

    public void setOwnerInstID(Integer ownerInstID) {
        this.ownerInstID = ownerInstID;
    }

    public void setSensitivity(Integer sensitivity) {
        this.sensitivity = sensitivity;
    }

    public void setLockType(String lockType) {
        this.lockType = lockType;
    }

    public void setTamperCredential(String tamperCredential) {
        this.tamperCredential = tamperCredential;
    }

    public void setBLEOfflineGuid(String bLEOfflineGuid) {
        this.bLEOfflineGuid = bLEOfflineGuid;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public void setManufacturerNumber(String manufacturerNumber) {
        this.manufacturerNumber = manufacturerNumber;
    }

    public void setVObjectID(Integer vObjectID) {
        this.vObjectID = vObjectID;
    }

    public void setFloorId(Integer floorId) {
        this.floorId = floorId;
    }

    public void setFloorDescription(String floorDescription) {
        this.floorDescription = floorDescription;
    }

    public void setValidKeys(List<KSValidKeyNetworkData> validKeys) {
        this.validKeys = validKeys;
    }

    public void setReaderId(Integer readerId) {
        this.readerId = readerId;
    }

    public void setReaderDesignator(String readerDesignator) {
        this.readerDesignator = readerDesignator;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Derived flags and mode codes are not updated here; call process() again after changing
     * readerType.
     */
    public void setReaderType(Integer readerType) {
        this.readerType = readerType;
    }

    public void setReaderNumber(String readerNumber) {
        this.readerNumber = readerNumber;
    }

    public void setReaderPublicKey(String readerPublicKey) {
        this.readerPublicKey = readerPublicKey;
    }

    public void setReaderConfigType(Integer readerConfigType) {
        this.readerConfigType = readerConfigType;
    }

    public void setNCBLEIntentRequired(Boolean nCBLEIntentRequired) {
        this.nCBLEIntentRequired = nCBLEIntentRequired;
    }

    public void setTurnsTileReader(boolean turnsTileReader) {
        this.turnsTileReader = turnsTileReader;
    }

    public void setTappedToOpen(boolean tappedToOpen) {
        this.tappedToOpen = tappedToOpen;
    }

    public void setSkipVKKProcessing(boolean skipVKKProcessing) {
        this.skipVKKProcessing = skipVKKProcessing;
    }

    public void setAutomaticReader(boolean automaticReader) {
        this.automaticReader = automaticReader;
    }

    public void setCredentialsWritten(boolean credentialsWritten) {
        this.credentialsWritten = credentialsWritten;
    }

    public void setGarageREX(boolean garageREX) {
        this.garageREX = garageREX;
    }

    public void setVKKReader(boolean vkkReader) {
        this.vkkReader = vkkReader;
    }

    public void setGarageNotificationFlag(boolean garageNotificationFlag) {
        this.garageNotificationFlag = garageNotificationFlag;
    }

    public void setSequenceNumber(int sequenceNumber) {
        this.sequenceNumber = sequenceNumber;
    }

    public void setReaderZone(int readerZone) {
        this.readerZone = readerZone;
    }

    public void setElevatorReader(boolean elevatorReader) {
        this.elevatorReader = elevatorReader;
    }

    public void setLEQReader(boolean lEQReader) {

        this.leqReader = lEQReader;
    }

    public void setModeOfOperation(int modeOfOperation) {
        this.modeOfOperation = modeOfOperation;
    }

    public void setReaderModeOfOperation(int readerModeOfOperation) {
        this.readerModeOfOperation = readerModeOfOperation;
    }

    public void setTouchlessElevatorSupportedForBuilding(boolean touchlessElevatorSupportedForBuilding) {
        this.touchlessElevatorSupportedForBuilding = touchlessElevatorSupportedForBuilding;
    }

    public void setNonBLEReaderFlag(int nonBLEReaderFlag) {
        this.nonBLEReaderFlag = nonBLEReaderFlag;
    }

    public void setElevatorReaderFlag(boolean elevatorReaderFlag) {
        this.elevatorReaderFlag = elevatorReaderFlag;
    }

    public void setDDHallwayReader(boolean ddHallwayReader) {
        this.ddHallwayReader = ddHallwayReader;
    }

    /**
     * process() uses this to drop the previous hallway verdict before resolveDDHallwayReader,
     * which can only set the flag, runs again.
     */
    private void clearDDHallwayReader() {
        this.ddHallwayReader = false;
    }

    public void setDoorOpenTime(long doorOpenTime) {
        this.doorOpenTime = doorOpenTime;
    }

    public void setElevatorCounter(int elevatorCounter) {
        this.elevatorCounter = elevatorCounter;
    }

    public void setIntentGiven(boolean intentGiven) {
        this.intentGiven = intentGiven;
    }

    public void setReaderLocation(int readerLocation) {
        this.readerLocation = readerLocation;
    }

    public void setModeOfOperationString(String modeOfOperationString) {
        this.modeOfOperationString = modeOfOperationString;
    }

    public void setReaderLocationString(String readerLocationString) {
        this.readerLocationString = readerLocationString;
    }

    public void setReaderValidKeyDate(String readerValidKeyDate) {
        this.readerValidKeyDate = readerValidKeyDate;
    }

    public void setReaderValidKey(String readerValidKey) {
        this.readerValidKey = readerValidKey;
    }

    public void setLastActionRSSITime(long actionRSSITime) {
        this.lastActionRssiTime = actionRSSITime;
    }

    public void setPresenceWriteTime(long presenceWriteTime) {
        this.presenceWriteTime = presenceWriteTime;
    }

    public void setOfflineTypeLock(boolean offlineTypeLock) {
        this.offlineTypeLock = offlineTypeLock;
    }

    public void setReaderMacAddress(String readerMacAddress) {
        this.readerMacAddress = readerMacAddress;
    }

    public void setCalibratedActionRSSI(int calibratedActionRSSIValue) {
        this.calibratedActionRssi = calibratedActionRSSIValue;
    }

    public void setCalibratedFastScanRSSI(int calibratedFastScanRSSIValue) {
        this.calibratedFastScanRssi = calibratedFastScanRSSIValue;
    }

    public void setCalibratedPresenceRSSI(int calibratedPresenceRSSIValue) {
        this.calibratedPresenceRssi = calibratedPresenceRSSIValue;
    }

    public void setVKKGiven(boolean vkkGiven) {
        this.vkkGiven = vkkGiven;
    }

    public void setNotifyDoorOpen(int notifyDoorOpen) {
        this.notifyDoorOpen = notifyDoorOpen;
    }

    public void setGattFailedCounter(int gattFailedCounter) {
        this.gattFailedCounter = gattFailedCounter;
    }

    public void setEPAckFailedCounter(int epAckFailedCounter) {
        this.epAckFailedCounter = epAckFailedCounter;
    }

    public void setPKOCEnabled(boolean pkocEnabled) {
        this.pkocEnabled = pkocEnabled;
    }

    public synchronized void setDoorOpenedStatusNotified(boolean doorOpenedStatusNotified) {
        this.doorOpenedStatusNotified = doorOpenedStatusNotified;
    }

    public void setEntryLockoutCode(int entryLockoutCode) {
        this.entryLockoutCode = entryLockoutCode;
    }

    public void setPresenceStatus(boolean presenceStatus) {
        this.presenceStatus = presenceStatus;
    }

    public void setIsAssigned(Boolean isAssigned) {
        this.isAssigned = isAssigned;
    }

    public void setElevatorBuilding(KSElevatorBuilding elevatorBuilding) {
        this.elevatorBuilding = elevatorBuilding;
    }

    //Internal processing of the reader data
    public void process() {

        // Resets every derived flag first because several resolvers only set true or stop early.
        // Without this, a second call, for example after setReaderType, would keep a verdict from
        // the previous classification.
        this.leqReader = false;
        this.automaticReader = false;
        this.elevatorReader = false;
        this.turnsTileReader = false;
        this.offlineTypeLock = false;
        this.clearDDHallwayReader();

        this.modeOfOperationString = null;
        // -1 marks the mode and location codes as unresolved until the resolve steps below
        // overwrite them.
        this.modeOfOperation = -1;
        this.readerLocation = -1;
        this.readerModeOfOperation = -1;
        this.readerLocationString = null;
        // Not recomputed by the steps below, so it stays null until setReaderValidKeyDate is
        // called.
        this.readerValidKeyDate = null;

        // Only positive counts are zeroed; a negative counter is left as it is.
        if (this.elevatorCounter > 0) {
            this.elevatorCounter = 0;
        }

        if (this.elevatorReaderFlag) {
            this.elevatorReaderFlag = false;
        }

        // Hands validKeys to the helper for sorting before the classification steps run.
        KSBLEServiceHelper.sortValidKeys(this.validKeys);

        /*
         Process mode of operation types
         */
        this.resolveOfflineTypeLock();
        // Must precede resolveVkkReader and resolveModeOfOperationString, which read
        // modeOfOperation and readerModeOfOperation as set here.
        this.resolveReaderType();
        this.resolveReaderLocation();
        this.resolveVkkReader();
        this.resolveModeOfOperationString();
        // Runs last, after every mode and location field is settled, and can only turn
        // ddHallwayReader on.
        this.resolveDDHallwayReader();
    }
}

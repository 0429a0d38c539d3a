/*
 * Plain data holder with one getter and setter per field and no validation. The app receives it
 * and hands it back through KSReaderInteractor.connectToReader to connect. Boxed fields may be
 * null, while the primitives read 0 or false until they are set.
 */
package com.dallanex.kastlesdk.ble.model;

import java.util.List;
import com.dallanex.kastlesdk.services.api.model.response.KSElevatorFloor;

/**
 * A reader as the SDK hands it to the app: id, signal, door state, zone, type and mode of operation, and for smart elevator readers the floors and the chosen destination.
 */
public class KSBLEReaderModel {
    /**
     * Boxed, so it stays null until set, unlike the primitive zone and type codes below.
     */
    private Integer readerId;
    private int readerRSSI;
    private boolean isDoorOpened;
    private int readerZone;
    private String description;
    /**
     * Boxed Boolean with three states: null until set, then true or false. Callers that unbox it
     * must check for null first.
     */
    private Boolean NCBLEIntentRequired;
    /**
     * Primitive long that reads 0 until set.
     */
    private long doorOpenTime;
    private String identifier;
    /**
     * The mode of operation is kept twice, as an int code and as a string. The setters do not keep
     * the two in step, so whoever fills the model sets both.
     */
    private int readerModeOfOperation;
    private String readerModeOfOperationString;
    /**
     * Like the mode of operation, the type is held as both a code and a string, and the two are
     * set independently.
     */
    private int readerType;
    private String readerTypeString;
    /**
     * Both booleans read false until their setIs… setter is called.
     */
    private boolean isReaderTappingEnabled;
    private boolean isSmartElevatorReader;
    private List<KSElevatorFloor> elevatorFloorList;
    private KSElevatorFloor currentDestinationFloor;
    /**
     * Settable here, unlike KSBLEDevice, whose device type is fixed by its constructor.
     */
    private String deviceType;

    public Integer getReaderId() {
        return readerId;
    }

    public void setReaderId(Integer readerId) {
        this.readerId = readerId;
    }

    public int getReaderRSSI() {
        return readerRSSI;
    }

    public void setReaderRSSI(int readerRSSI) {
        this.readerRSSI = readerRSSI;
    }

    public boolean isDoorOpened() {
        return isDoorOpened;
    }

    public void setIsDoorOpened(boolean isDoorOpened) {
        this.isDoorOpened = isDoorOpened;
    }

    public int getReaderZone() {
        return readerZone;
    }

    public void setReaderZone(int readerZone) {
        this.readerZone = readerZone;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Boolean getNCBLEIntentRequired() {
        return NCBLEIntentRequired;
    }

    public void setNCBLEIntentRequired(Boolean NCBLEIntentRequired) {
        this.NCBLEIntentRequired = NCBLEIntentRequired;
    }

    public long getDoorOpenTime() {
        return doorOpenTime;
    }

    public void setDoorOpenTime(long doorOpenTime) {
        this.doorOpenTime = doorOpenTime;
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public int getReaderModeOfOperation() {
        return readerModeOfOperation;
    }

    public void setReaderModeOfOperation(int readerModeOfOperation) {
        this.readerModeOfOperation = readerModeOfOperation;
    }

    public String getReaderModeOfOperationString() {
        return readerModeOfOperationString;
    }

    public void setReaderModeOfOperationString(String readerModeOfOperationString) {
        this.readerModeOfOperationString = readerModeOfOperationString;
    }

    public int getReaderType() {
        return readerType;
    }

    public void setReaderType(int readerType) {
        this.readerType = readerType;
    }

    public String getReaderTypeString() {
        return readerTypeString;
    }

    public void setReaderTypeString(String readerTypeString) {
        this.readerTypeString = readerTypeString;
    }

    public boolean isReaderTappingEnabled() {
        return isReaderTappingEnabled;
    }

    public void setIsReaderTappingEnabled(boolean isReaderTappingEnabled) {
        this.isReaderTappingEnabled = isReaderTappingEnabled;
    }

    public boolean isSmartElevatorReader() {
        return isSmartElevatorReader;
    }

    public void setIsSmartElevatorReader(boolean isSmartElevatorReader) {
        this.isSmartElevatorReader = isSmartElevatorReader;
    }

    public List<KSElevatorFloor> getElevatorFloorList() {
        return elevatorFloorList;
    }

    /**
     * Stores the list reference as given without copying it, so later changes to the caller's list
     * show through this model.
     */
    public void setElevatorFloorList(List<KSElevatorFloor> elevatorFloorList) {
        this.elevatorFloorList = elevatorFloorList;
    }

    public KSElevatorFloor getCurrentDestinationFloor() {
        return currentDestinationFloor;
    }

    public void setCurrentDestinationFloor(KSElevatorFloor currentDestinationFloor) {
        this.currentDestinationFloor = currentDestinationFloor;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }
}

package com.dallanex.kastlesdk.services.api.model.networkresponse;

import dh.a_2;
import dh.c_2;

import java.util.List;

/**
 * Aggregate of authorized-reader data. Every field is an object type, so anything unset reads
 * null; the explicit null initialisers change nothing.
 */
public class KSAuthorizedReadersNetworkData {

    @a_2
    @c_2(value = "ServiceUUID")
    private String serviceUUID;

    @a_2
    @c_2(value = "InstId")
    private Integer instId;

    /**
     * Both a single card (cardDetails) and a list (CardDetailsList) are kept. They are independent
     * fields, and nothing here keeps them consistent.
     */
    @a_2
    @c_2(value = "CardDetails")
    private KSCardDetailsNetworkData cardDetails;

    @a_2
    @c_2(value = "CardholderDetails")
    private KSCardholderDetailsNetworkData cardholderDetails;

    @a_2
    @c_2(value = "CardDetailsList")
    private List<KSCardDetailsNetworkData> CardDetailsList;

    @a_2
    @c_2(value = "AuthorizedReadersList")
    private List<KSReaderNetworkData> authorizedReadersList = null;

    @a_2
    @c_2(value = "DeviceAttribute")
    private List<KSDeviceAttribute> deviceAttribute = null;

    /**
     * The PIN is held as a plain String and returned as stored.
     */
    @a_2
    @c_2(value = "Pin")
    private String pin;

    @a_2
    @c_2(value = "ElevatorDetails")
    private List<KSElevatorDetailNetworkData> elevatorDetails;

    /**
     * Boxed Boolean, null when unset. An if test on the getter's result throws
     * NullPointerException in that case.
     */
    @a_2
    @c_2(value = "InstAlertEnabled")
    private Boolean instAlertEnabled;

    @a_2
    @c_2(value = "BuildingLocations")
    private List<KSBuildingLocationNetworkData> buildingLocations = null;

    @a_2
    @c_2(value = "DefaultFloors")
    private List<KSDefaultFloorNetworkData> defaultFloors;

    @a_2
    @c_2(value = "EnterpriseSubscriptions")
    private List<KSEnterpriseSubscriptionNetworkData> enterpriseSubscriptions = null;

    @a_2
    @c_2(value = "ReaderInstSubscription")
    private List<KSReaderInstSubscriptionNetworkData> readerInstSubscriptions;

    @a_2
    @c_2(value = "EnterpriseConfiguration")
    private List<KSEnterpriseConfigurationNetworkData> enterpriseConfiguration = null;

    /**
     * Holds boxed ids, so compare them with contains or equals. Two Integer objects holding 1000
     * can give false with == but true with equals.
     */
    @a_2
    @c_2(value = "HandsfreeEnableInstList")
    private List<Integer> handsfreeEnableInstIdList = null;

    @a_2
    @c_2(value = "EncryptionGuidList")
    private List<KSEncryptionCredentialsGUID> encryptionCredentialsGUIDList = null;

    /**
     * The list getters return the stored lists, not copies, so callers share this object's state
     * and can modify it.
     */
    public List<KSReaderNetworkData> getAuthorizedReadersList() {
        return authorizedReadersList;
    }

    public List<KSBuildingLocationNetworkData> getBuildingLocations() {
        return buildingLocations;
    }

    public KSCardDetailsNetworkData getCardDetails() {
        return cardDetails;
    }

    public List<KSCardDetailsNetworkData> getCardDetailsList() {
        return CardDetailsList;
    }

    public KSCardholderDetailsNetworkData getCardholderDetails() {
        return cardholderDetails;
    }

    public List<KSDefaultFloorNetworkData> getDefaultFloors() {
        return defaultFloors;
    }

    public List<KSDeviceAttribute> getDeviceAttribute() {
        return deviceAttribute;
    }

    public List<KSElevatorDetailNetworkData> getElevatorDetails() {
        return elevatorDetails;
    }

    public List<KSEncryptionCredentialsGUID> getEncryptionCredentialsGUIDList() {
        return encryptionCredentialsGUIDList;
    }

    public List<KSEnterpriseConfigurationNetworkData> getEnterpriseConfiguration() {
        return enterpriseConfiguration;
    }

    public List<KSEnterpriseSubscriptionNetworkData> getEnterpriseSubscriptions() {
        return enterpriseSubscriptions;
    }

    public List<Integer> getHandsfreeEnableInstIdList() {
        return handsfreeEnableInstIdList;
    }

    public Boolean getInstAlertEnabled() {
        return instAlertEnabled;
    }

    /**
     * May be null when unset; unboxing it to int throws NullPointerException.
     */
    public Integer getInstId() {
        return instId;
    }

    public String getPin() {
        return pin;
    }

    public List<KSReaderInstSubscriptionNetworkData> getReaderInstSubscriptions() {
        return readerInstSubscriptions;
    }

    public String getServiceUUID() {
        return serviceUUID;
    }

    public void setAuthorizedReadersList(List<KSReaderNetworkData> authorizedReadersList) {
        this.authorizedReadersList = authorizedReadersList;
    }

    public void setBuildingLocations(List<KSBuildingLocationNetworkData> buildingLocations) {
        this.buildingLocations = buildingLocations;
    }

    public void setCardDetails(KSCardDetailsNetworkData cardDetails) {
        this.cardDetails = cardDetails;
    }

    /**
     * Assigns CardDetailsList, the only field here whose name starts with a capital.
     */
    public void setCardDetailsList(List<KSCardDetailsNetworkData> cardDetailsList) {
        CardDetailsList = cardDetailsList;
    }

    public void setCardholderDetails(KSCardholderDetailsNetworkData cardholderDetails) {
        this.cardholderDetails = cardholderDetails;
    }

    public void setDefaultFloors(List<KSDefaultFloorNetworkData> defaultFloors) {
        this.defaultFloors = defaultFloors;
    }

    public void setDeviceAttribute(List<KSDeviceAttribute> deviceAttribute) {
        this.deviceAttribute = deviceAttribute;
    }

    public void setElevatorDetails(List<KSElevatorDetailNetworkData> elevatorDetails) {
        this.elevatorDetails = elevatorDetails;
    }

    public void setEncryptionCredentialsGUIDList(List<KSEncryptionCredentialsGUID> encryptionCredentialsGUIDList) {
        this.encryptionCredentialsGUIDList = encryptionCredentialsGUIDList;
    }

    public void setEnterpriseConfiguration(List<KSEnterpriseConfigurationNetworkData> enterpriseConfiguration) {
        this.enterpriseConfiguration = enterpriseConfiguration;
    }

    public void setEnterpriseSubscriptions(List<KSEnterpriseSubscriptionNetworkData> enterpriseSubscriptions) {
        this.enterpriseSubscriptions = enterpriseSubscriptions;
    }

    public void setHandsfreeEnableInstIdList(List<Integer> handsfreeEnableInstIdList) {
        this.handsfreeEnableInstIdList = handsfreeEnableInstIdList;
    }

    public void setInstAlertEnabled(Boolean instAlertEnabled) {
        this.instAlertEnabled = instAlertEnabled;
    }

    public void setInstId(Integer instId) {
        this.instId = instId;
    }

    public void setPin(String pin) {
        this.pin = pin;
    }

    public void setReaderInstSubscriptions(List<KSReaderInstSubscriptionNetworkData> readerInstSubscriptions) {
        this.readerInstSubscriptions = readerInstSubscriptions;
    }

    public void setServiceUUID(String serviceUUID) {
        this.serviceUUID = serviceUUID;
    }


}

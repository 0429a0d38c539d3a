/*
 * Gson model for the Data payload of the authorized-readers response, reached through
 * KSAuthorizedReadersNetworkResponse.getData(). It gathers into one object the card, cardholder,
 * reader, building, floor, elevator, subscription, configuration and encryption data of that
 * response. Gson fills each field from its annotated key, and the class only stores and returns
 * the values. Every field carries @Expose, which takes effect only when the Gson instance is built
 * with excludeFieldsWithoutExposeAnnotation; with that setting, a field is read and written only
 * if it has the annotation.
 */
package com.dallanex.kastlesdk.services.api.model.networkresponse;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class KSAuthorizedReadersNetworkData {

    @Expose
    @SerializedName(value = "ServiceUUID")
    private String serviceUUID;

    /**
     * Boxed Integer, so it is null when InstId is absent rather than 0.
     */
    @Expose
    @SerializedName(value = "InstId")
    private Integer instId;

    /**
     * The single CardDetails object and the CardDetailsList array use separate keys; Gson fills
     * each one independently, so either can be null while the other is set.
     */
    @Expose
    @SerializedName(value = "CardDetails")
    private KSCardDetailsNetworkData cardDetails;

    @Expose
    @SerializedName(value = "CardholderDetails")
    private KSCardholderDetailsNetworkData cardholderDetails;

    @Expose
    @SerializedName(value = "CardDetailsList")
    private List<KSCardDetailsNetworkData> CardDetailsList;

    /**
     * The explicit null initializers match Java's default; Gson overwrites them only when the key
     * is present, so callers get null, not an empty list, for a missing array.
     */
    @Expose
    @SerializedName(value = "AuthorizedReadersList")
    private List<KSReaderNetworkData> authorizedReadersList = null;

    @Expose
    @SerializedName(value = "DeviceAttribute")
    private List<KSDeviceAttribute> deviceAttribute = null;

    /**
     * Held as a plain string exactly as received; this class does no masking or format check.
     */
    @Expose
    @SerializedName(value = "Pin")
    private String pin;

    @Expose
    @SerializedName(value = "ElevatorDetails")
    private List<KSElevatorDetailNetworkData> elevatorDetails;

    /**
     * Boxed Boolean has three states: true, false, or null when the key is missing, so unboxing it
     * directly can throw NullPointerException.
     */
    @Expose
    @SerializedName(value = "InstAlertEnabled")
    private Boolean instAlertEnabled;

    @Expose
    @SerializedName(value = "BuildingLocations")
    private List<KSBuildingLocationNetworkData> buildingLocations = null;

    @Expose
    @SerializedName(value = "DefaultFloors")
    private List<KSDefaultFloorNetworkData> defaultFloors;

    @Expose
    @SerializedName(value = "EnterpriseSubscriptions")
    private List<KSEnterpriseSubscriptionNetworkData> enterpriseSubscriptions = null;

    /**
     * The JSON key is singular (ReaderInstSubscription) while the field and its accessors are
     * plural; keep the annotation value if the field is renamed.
     */
    @Expose
    @SerializedName(value = "ReaderInstSubscription")
    private List<KSReaderInstSubscriptionNetworkData> readerInstSubscriptions;

    @Expose
    @SerializedName(value = "EnterpriseConfiguration")
    private List<KSEnterpriseConfigurationNetworkData> enterpriseConfiguration = null;

    /**
     * Holds bare Integer inst ids rather than objects, and the JSON key HandsfreeEnableInstList
     * differs from the accessor name.
     */
    @Expose
    @SerializedName(value = "HandsfreeEnableInstList")
    private List<Integer> handsfreeEnableInstIdList = null;

    /**
     * The field name differs from the JSON key EncryptionGuidList; only the annotation decides
     * which key is read.
     */
    @Expose
    @SerializedName(value = "EncryptionGuidList")
    private List<KSEncryptionCredentialsGUID> encryptionCredentialsGUIDList = null;

    /**
     * The getters return the stored lists themselves, so changes a caller makes through a returned
     * list show up in this object.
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

package com.dallanex.kastlesdk.services.api.model.networkresponse;

import serialization.ExposedField;
import serialization.JsonKey;

public class KSCardDetailsNetworkData {

    /**
     * Integer rather than int, so a missing value reads as null. Check before unboxing.
     */
    @JsonKey("CardFormatID")
    @ExposedField
    private Integer cardFormatId;

    @JsonKey("CardID")
    @ExposedField
    private String CardID;

    @JsonKey("CardNumber")
    @ExposedField
    private Integer cardNumber;

    @JsonKey("CityCode")
    @ExposedField
    private Integer cityCode;

    @JsonKey("ExternalNumber")
    @ExposedField
    private String ExternalNumber;

    @JsonKey("OfflineCode")
    @ExposedField
    private Integer offlineCode;

    @JsonKey("VirtualCard")
    @ExposedField
    private String VirtualCard;

    public Integer getCardFormatId() {
        return cardFormatId;
    }

    public String getCardID() {
        return CardID;
    }

    public Integer getCardNumber() {
        return cardNumber;
    }

    public Integer getCityCode() {
        return cityCode;
    }

    public String getExternalNumber() {
        return ExternalNumber;
    }

    public Integer getOfflineCode() {
        return offlineCode;
    }

    public String getVirtualCard() {
        return VirtualCard;
    }

    public void setCardFormatId(Integer cardFormatId) {
        this.cardFormatId = cardFormatId;
    }

    public void setCardID(String cardID) {
        CardID = cardID;
    }

    public void setCardNumber(Integer cardNumber) {
        this.cardNumber = cardNumber;
    }

    public void setCityCode(Integer cityCode) {
        this.cityCode = cityCode;
    }

    public void setExternalNumber(String externalNumber) {
        ExternalNumber = externalNumber;
    }

    public void setOfflineCode(Integer offlineCode) {
        this.offlineCode = offlineCode;
    }

    public void setVirtualCard(String virtualCard) {
        VirtualCard = virtualCard;
    }
}

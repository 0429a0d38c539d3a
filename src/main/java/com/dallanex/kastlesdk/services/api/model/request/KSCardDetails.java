/*
 * Gson model of one card's details: four numeric values and three strings, read and written
 * through getters and setters that add no logic of their own.
 */
package com.dallanex.kastlesdk.services.api.model.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Numeric card values are boxed Integers and may be null. CardID, ExternalNumber and VirtualCard
 * are strings and carry no @Expose annotation.
 */
public class KSCardDetails {

    /**
     * The JSON key CardFormatID uses a capital ID while the field is cardFormatId; the annotation,
     * not the field name, decides the key.
     */
    @Expose
    @SerializedName("CardFormatID")
    private Integer cardFormatId;

    @SerializedName("CardID")
    private String CardID;

    @Expose
    @SerializedName("CardNumber")
    private Integer cardNumber;

    @Expose
    @SerializedName("CityCode")
    private Integer cityCode;

    @SerializedName("ExternalNumber")
    private String ExternalNumber;

    @Expose
    @SerializedName("OfflineCode")
    private Integer offlineCode;

    @SerializedName("VirtualCard")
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

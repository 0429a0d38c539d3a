/*
 * Holds one card record parsed by Gson from a JSON object, with each field bound to the key named
 * in its @SerializedName. The getters and setters only read or replace the stored value. Numeric
 * fields are boxed Integers, so a key that is missing, or sent as JSON null, leaves the field null
 * rather than 0, and callers must check before unboxing.
 */
package com.dallanex.kastlesdk.services.api.model.networkresponse;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class KSCardDetailsNetworkData {

    @SerializedName("CardFormatID")
    @Expose
    private Integer cardFormatId;

    @SerializedName("CardID")
    @Expose
    private String CardID;

    @SerializedName("CardNumber")
    @Expose
    private Integer cardNumber;

    @SerializedName("CityCode")
    @Expose
    private Integer cityCode;

    @SerializedName("ExternalNumber")
    @Expose
    private String ExternalNumber;

    @SerializedName("OfflineCode")
    @Expose
    private Integer offlineCode;

    /**
     * VirtualCard is read as raw text; this class neither converts it to a flag nor checks it.
     */
    @SerializedName("VirtualCard")
    @Expose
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

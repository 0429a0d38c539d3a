package com.dallanex.kastlesdk.services.api.model.request;

import dh.a_2;
import dh.c_2;

/**
 * Numeric card values are boxed Integers and may be null. CardID, ExternalNumber and VirtualCard
 * are strings and carry no a_2 annotation.
 */
public class KSCardDetails {

    @a_2
    @c_2("CardFormatID")
    private Integer cardFormatId;

    /**
     * Field names mix capitalized and lower camel case, but all getters and setters follow one
     * pattern.
     */
    @c_2("CardID")
    private String CardID;

    @a_2
    @c_2("CardNumber")
    private Integer cardNumber;

    @a_2
    @c_2("CityCode")
    private Integer cityCode;

    @c_2("ExternalNumber")
    private String ExternalNumber;

    @a_2
    @c_2("OfflineCode")
    private Integer offlineCode;

    @c_2("VirtualCard")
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

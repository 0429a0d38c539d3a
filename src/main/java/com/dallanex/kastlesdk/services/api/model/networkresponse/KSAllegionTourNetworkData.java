/*
 * Gson model for one tour record in a credential entry's list: two credential strings with their
 * type strings, a function string, an integer flag, a list of integers, two pairs of time fields
 * and a user id. Each field maps to the abbreviated JSON key in its annotation, and the class only
 * stores and returns those values.
 */
package com.dallanex.kastlesdk.services.api.model.networkresponse;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class KSAllegionTourNetworkData {

    @SerializedName(value = "PrimeCr")
    private String PrimeCr;

    @SerializedName(value = "ScndCr")
    private String ScndCr;

    @SerializedName(value = "PrCrTyp")
    private String PrCrTyp;

    @SerializedName(value = "ScndCrTyp")
    private String ScndCrTyp;

    @SerializedName(value = "Fnctn")
    private String Fnctn;

    /**
     * Primitive int, so an absent AdaEn reads as 0.
     */
    @SerializedName(value = "AdaEn")
    private int AdaEn;

    /**
     * Null, not empty, when the JSON has no CrSch array; Gson maps each number in it to an Integer
     * element.
     */
    @SerializedName(value = "CrSch")
    private List<Integer> CrSch;

    /**
     * ActDtTm and ExpDtTm are boxed Long numbers, separate from the string fields ActiveDtTM and
     * ExpiryDtTM below; Gson fills each from its own key, so one form can be present while the
     * other is null.
     */
    @SerializedName(value = "ActDtTm")
    private Long ActDtTm;

    @SerializedName(value = "ExpDtTm")
    private Long ExpDtTm;

    /**
     * Primitive int, so a missing UsrID reads as 0.
     */
    @SerializedName(value = "UsrID")
    private int UsrID;

    /**
     * Kept as raw strings; nothing in this class converts between these and the Long fields above.
     */
    @SerializedName(value = "ExpiryDtTM")
    private String ExpiryDtTM;

    @SerializedName(value = "ActiveDtTM")
    private String ActiveDtTM;

    public String getPrimeCr() {
        return PrimeCr;
    }

    public String getScndCr() {
        return ScndCr;
    }

    public String getPrCrTyp() {
        return PrCrTyp;
    }

    public String getScndCrTyp() {
        return ScndCrTyp;
    }

    public String getFnctn() {
        return Fnctn;
    }

    public int getAdaEn() {
        return AdaEn;
    }

    public List<Integer> getCrSch() {
        return CrSch;
    }

    public Long getActDtTm() {
        return ActDtTm;
    }

    public Long getExpDtTm() {
        return ExpDtTm;
    }

    public int getUsrID() {
        return UsrID;
    }

    public String getExpiryDtTM() {
        return ExpiryDtTM;
    }

    public String getActiveDtTM() {
        return ActiveDtTM;
    }

    public void setPrimeCr(String primeCr) {
        PrimeCr = primeCr;
    }

    public void setScndCr(String scndCr) {
        ScndCr = scndCr;
    }

    public void setPrCrTyp(String prCrTyp) {
        PrCrTyp = prCrTyp;
    }

    public void setScndCrTyp(String scndCrTyp) {
        ScndCrTyp = scndCrTyp;
    }

    public void setFnctn(String fnctn) {
        Fnctn = fnctn;
    }

    public void setAdaEn(int adaEn) {
        AdaEn = adaEn;
    }

    public void setCrSch(List<Integer> crSch) {
        CrSch = crSch;
    }

    public void setActDtTm(Long actDtTm) {
        ActDtTm = actDtTm;
    }

    public void setExpDtTm(Long expDtTm) {
        ExpDtTm = expDtTm;
    }

    public void setUsrID(int usrID) {
        UsrID = usrID;
    }

    public void setExpiryDtTM(String expiryDtTM) {
        ExpiryDtTM = expiryDtTM;
    }

    public void setActiveDtTM(String activeDtTM) {
        ActiveDtTM = activeDtTM;
    }
}

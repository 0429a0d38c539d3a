/*
 * Deprecated record of one entry's values, mapped from the JSON keys given by @SerializedName.
 * Setters and getters copy values in and out without validation, and the two time fields are
 * stored as int but read back as long.
 */
package com.dallanex.kastlesdk.services.api.model.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

@Deprecated
public class KSAllegionLockTour {
    @SerializedName("ActDtTm")
    private int ActDtTm;
    @SerializedName("AdaEn")
    private String AdaEn;
    @SerializedName("CrSch")
    private List<Integer> CrSch;
    @SerializedName("ExpDtTm")
    private int ExpDtTm;
    @SerializedName("Fnctn")
    private String Fnctn;
    @SerializedName("PrCrTyp")
    private String PrCrTyp;
    @SerializedName("PrimeCr")
    private String PrimeCr;
    @SerializedName("ScndCr")
    private String ScndCr;
    @SerializedName("ScndCrTyp")
    private String ScndCrTyp;
    @SerializedName("UsrID")
    private int UsrID;

    /**
     * The int field widens to long on return, so the value is unchanged; for example, 1700 comes
     * back as 1700L. getExpDtTm works the same way.
     */
    public long getActDtTm() {
        return ActDtTm;
    }

    public String getAdaEn() {
        return AdaEn;
    }

    public List<Integer> getCrSch() {
        return CrSch;
    }

    public long getExpDtTm() {
        return ExpDtTm;
    }

    public String getFnctn () {
        return Fnctn;
    }

    public String getPrCrTyp() {
        return PrCrTyp;
    }

    public String getPrimeCr() {
        return PrimeCr;
    }

    public String getScndCr() {
        return ScndCr;
    }

    public String getScndCrTyp() {
        return ScndCrTyp;
    }

    public int getUsrID() {
        return UsrID;
    }

    /**
     * The parameter is an int to match the field, so a caller holding a long time value must
     * narrow it before storing.
     */
    public void setActDtTm(int actDtTm) {
        ActDtTm = actDtTm;
    }

    public void setAdaEn(String adaEn) {
        AdaEn = adaEn;
    }

    public void setCrSch(List<Integer> crSch) {
        CrSch = crSch;
    }

    public void setExpDtTm(int expDtTm) {
        ExpDtTm = expDtTm;
    }

    public void setFnctn(String fnctn) {
        Fnctn = fnctn;
    }

    public void setPrCrTyp(String prCrTyp) {
        PrCrTyp = prCrTyp;
    }

    public void setPrimeCr(String primeCr) {
        PrimeCr = primeCr;
    }

    public void setScndCr(String scndCr) {
        ScndCr = scndCr;
    }

    public void setScndCrTyp(String scndCrTyp) {
        ScndCrTyp = scndCrTyp;
    }

    public void setUsrID(int usrID) {
        UsrID = usrID;
    }
}

/*
 * A Serializable record for one touring command, mapped to short JSON keys through Gson
 * @SerializedName. Three fields, activeDtTM, expiryDtTM and readerId, carry @Expose(serialize =
 * false, deserialize = false). When the Gson instance is built with
 * excludeFieldsWithoutExposeAnnotation, those three are skipped in both directions, while all
 * others are read and written. Equality and hashing depend only on readerId, so the caller must
 * set it after parsing.
 */
package com.dallanex.kastlesdk.storage.database.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class KSAllegionLockTourData implements Serializable {

    @Expose
    @SerializedName("actDtTm")
    private String actDtTm;

    /**
     * Separate from actDtTm; nothing in this class copies a value between the two fields.
     */
    @Expose(serialize = false, deserialize = false)
    private String activeDtTM;

    @Expose
    @SerializedName("adaEn")
    private int adaEn;

    /**
     * Holds a plain integer list, the same shape KSCredentialScheduleConverter turns into a JSON
     * array string.
     */
    @Expose
    @SerializedName("crSch")
    private List<Integer> crSch;

    @Expose
    @SerializedName("expDtTm")
    private String expDtTm;

    /**
     * Separate from expDtTm, with the same exclusion rule as activeDtTM.
     */
    @Expose(serialize = false, deserialize = false)
    private String expiryDtTM;

    @Expose
    @SerializedName("fnctn")
    private String fnctn;

    @Expose
    @SerializedName("prCrTyp")
    private String prCrTyp;


    @Expose
    @SerializedName("primeCr")
    private String primeCr;

    /**
     * Not filled from JSON under the exclusion rule, so it stays 0 until set. Until then, all
     * parsed entries compare equal to one another.
     */
    @Expose(serialize = false, deserialize = false)
    private int readerId;

    @Expose
    @SerializedName("scndCr")
    private String scndCr;

    @Expose
    @SerializedName("scndCrTyp")
    private String scndCrTyp;

    @Expose
    @SerializedName("usrID")
    private int usrID;

    public KSAllegionLockTourData() {
    }

    /**
     * Only readerId decides equality, so two entries with different schedules or credentials for
     * the same reader are equal.
     */
    @Override
    public boolean equals(Object obj) {
        boolean isEquals = false;
        if (obj instanceof KSAllegionLockTourData) {
            KSAllegionLockTourData data = (KSAllegionLockTourData) obj;
            if (data.getReaderId() == this.readerId) {
                isEquals = true;
            }
        }
        return isEquals;
    }

    public String getActDtTm() {
        return actDtTm;
    }

    public String getActiveDtTM() {
        return activeDtTM;
    }

    public int getAdaEn() {
        return adaEn;
    }

    public List<Integer> getCrSch() {
        return crSch;
    }

    public String getExpDtTm() {
        return expDtTm;
    }

    public String getExpiryDtTM() {
        return expiryDtTM;
    }

    public String getFnctn() {
        return fnctn;
    }

    public String getPrCrTyp() {
        return prCrTyp;
    }

    public String getPrimeCr() {
        return primeCr;
    }

    public int getReaderId() {
        return readerId;
    }

    public String getScndCr() {
        return scndCr;
    }

    public String getScndCrTyp() {
        return scndCrTyp;
    }

    public int getUsrID() {
        return usrID;
    }

    /**
     * Integer's hash equals its int value, so reader 7 hashes to 7, matching equals.
     */
    @Override
    public int hashCode() {
        return new Integer(this.readerId).hashCode();
    }

    public void setActDtTm(String actDtTm) {
        this.actDtTm = actDtTm;
    }

    public void setActiveDtTM(String activeDtTM) {
        this.activeDtTM = activeDtTM;
    }

    public void setAdaEn(int adaEn) {
        this.adaEn = adaEn;
    }

    public void setCrSch(List<Integer> crSch) {
        this.crSch = crSch;
    }

    public void setExpDtTm(String expDtTm) {
        this.expDtTm = expDtTm;
    }

    public void setExpiryDtTM(String expiryDtTM) {
        this.expiryDtTM = expiryDtTM;
    }

    public void setFnctn(String fnctn) {
        this.fnctn = fnctn;
    }

    public void setPrCrTyp(String prCrTyp) {
        this.prCrTyp = prCrTyp;
    }

    public void setPrimeCr(String primeCr) {
        this.primeCr = primeCr;
    }

    public void setReaderId(int readerId) {
        this.readerId = readerId;
    }

    public void setScndCr(String scndCr) {
        this.scndCr = scndCr;
    }

    public void setScndCrTyp(String scndCrTyp) {
        this.scndCrTyp = scndCrTyp;
    }

    public void setUsrID(int usrID) {
        this.usrID = usrID;
    }
}

/*
 * Carries the data payload of a register-user response, read by Gson from the keys named in
 * @SerializedName. It holds cardholder details, a list of card details and a single card entry, a
 * security token, an Allegion lock flag and CMS data, a virtual card string and an enterprise
 * flag. It has no logic beyond getters and setters.
 */
package com.dallanex.kastlesdk.services.api.model.networkresponse;

import com.dallanex.kastlesdk.services.api.model.request.KSCardholderDetails;
import com.dallanex.kastlesdk.services.api.model.response.KSAllegionCMSData;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class KSRegisterUserNetworkData {

    @SerializedName("CardholderDetails")
    private KSCardholderDetails CardholderDetails;

    @SerializedName("CardDetailsList")
    private List<KSCardDetailsNetworkData> CardDetailsList;

    /**
     * A single card entry held apart from CardDetailsList; nothing here links the two.
     */
    @SerializedName("CardDetails")
    private KSCardDetailsNetworkData CardDetails;

    @SerializedName("SecurityToken")
    private String SecurityToken;

    /**
     * A primitive boolean, so it reads false when the key is absent, unlike the nullable Integer
     * EnterpriseFlag.
     */
    @Expose
    @SerializedName("Allegion2Locks")
    private boolean Allegion2Locks;

    @Expose
    @SerializedName("AllegionCms")
    private KSAllegionCMSData AllegionCms;

    @SerializedName("VirtualCard")
    private String VirtualCard;

    /**
     * Nullable; callers must check for null before unboxing.
     */
    @Expose
    @SerializedName("EnterpriseFlag")
    private Integer EnterpriseFlag;

    public KSCardholderDetails getCardholderDetails() {
        return CardholderDetails;
    }

    public void setCardholderDetails(KSCardholderDetails mData) {
        this.CardholderDetails = mData;
    }

    public List<KSCardDetailsNetworkData> getCardDetailsList() {
        return CardDetailsList;
    }

    public void setCardDetailsList(List<KSCardDetailsNetworkData> mData) {
        this.CardDetailsList = mData;
    }

    public KSCardDetailsNetworkData getCardDetails() {
        return CardDetails;
    }

    public void setCardDetails(KSCardDetailsNetworkData mData) {
        this.CardDetails = mData;
    }

    public String getSecurityToken() {
        return SecurityToken;
    }

    public void setSecurityToken(String mData) {
        this.SecurityToken = mData;
    }

    public boolean isAllegion2Locks() {
        return Allegion2Locks;
    }

    public void setAllegion2Locks(boolean allegion2Locks) {
        Allegion2Locks = allegion2Locks;
    }

    public KSAllegionCMSData getAllegionCms() {
        return AllegionCms;
    }

    public void setAllegionCms(KSAllegionCMSData allegionCms) {
        AllegionCms = allegionCms;
    }

    public String getVirtualCard() {
        return VirtualCard;
    }

    public void setVirtualCard(String mData) {
        this.VirtualCard = mData;
    }

    public Integer getEnterpriseFlag() {
        return EnterpriseFlag;
    }

    public void setEnterpriseFlag(Integer enterpriseFlag) {
        EnterpriseFlag = enterpriseFlag;
    }
}

/*
 * Holds six String values that Gson reads from the JSON object found under Data in
 * KSOfflineLockNetworkResponse. It also extends KSBaseNetworkResponse, so it inherits that class's
 * fields. Each value is kept exactly as received and is null when its key is absent. The class
 * does not decode, check or combine any of them.
 */
package com.dallanex.kastlesdk.services.api.model.networkresponse;

import com.google.gson.annotations.SerializedName;

public class KSOfflineLockNetworkData extends KSBaseNetworkResponse {

    @SerializedName("AllegionSecurityToken")
    private String AllegionSecurityToken;
    @SerializedName("Duid")
    private String Duid;
    @SerializedName("ResetServerCommand")
    private String ResetServerCommand;
    /**
     * TempKey is stored as a plain String, and nothing here converts it to bytes or checks its
     * length.
     */
    @SerializedName("TempKey")
    private String TempKey;
    @SerializedName("UnlockServerCommand")
    private String UnlockServerCommand;
    /**
     * UnlockServerCommand and UnlockServerCommandSeq0 come from independent keys, and setting one
     * never changes the other.
     */
    @SerializedName("UnlockServerCommandSeq0")
    private String UnlockServerCommandSeq0;

    public String getAllegionSecurityToken() {
        return AllegionSecurityToken;
    }

    public String getDuid() {
        return Duid;
    }

    public String getResetServerCommand() {
        return ResetServerCommand;
    }

    public String getTempKey() {
        return TempKey;
    }

    public String getUnlockServerCommand() {
        return UnlockServerCommand;
    }

    public String getUnlockServerCommandSeq0() {
        return UnlockServerCommandSeq0;
    }

    public void setAllegionSecurityToken(String allegionSecurityToken) {
        AllegionSecurityToken = allegionSecurityToken;
    }

    public void setDuid(String duid) {
        Duid = duid;
    }

    public void setResetServerCommand(String resetServerCommand) {
        ResetServerCommand = resetServerCommand;
    }

    public void setTempKey(String tempKey) {
        TempKey = tempKey;
    }

    public void setUnlockServerCommand(String unlockServerCommand) {
        UnlockServerCommand = unlockServerCommand;
    }

    public void setUnlockServerCommandSeq0(String unlockServerCommandSeq0) {
        UnlockServerCommandSeq0 = unlockServerCommandSeq0;
    }
}

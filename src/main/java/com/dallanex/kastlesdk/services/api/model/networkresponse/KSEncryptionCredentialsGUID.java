/*
 * Holds a GUID record parsed by Gson, whose equals and hashCode depend only on sourceGuid, with
 * letter case ignored. As a result, hash-based sets and maps treat two records with the same
 * sourceGuid in any case as one entry.
 */
package com.dallanex.kastlesdk.services.api.model.networkresponse;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class KSEncryptionCredentialsGUID {

    private int id;

    /**
     * The key is spelled "Enterpriseid" with a lowercase i, and Gson matches keys
     * case-sensitively, so "EnterpriseId" would not fill this field.
     */
    @SerializedName("Enterpriseid")
    @Expose
    private Integer enterpriseId;

    @SerializedName("ObfuscatedGuid")
    @Expose
    private String obfuscatedGuid;

    @SerializedName("SourceGuid")
    @Expose
    private String sourceGuid;

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof KSEncryptionCredentialsGUID) {
            KSEncryptionCredentialsGUID encryptionCredentialsGUID = (KSEncryptionCredentialsGUID) obj;
            // Returns true only when obj has a non-null sourceGuid that matches this one ignoring
            // case; id, enterpriseId and the other fields are not compared.
            if (encryptionCredentialsGUID.getSourceGuid() != null && encryptionCredentialsGUID.getSourceGuid().equalsIgnoreCase(this.sourceGuid)) {
                return true;
            }
        }
        return false;
    }

    public Integer getEnterpriseId() {
        return enterpriseId;
    }

    public int getId() {
        return id;
    }

    public String getObfuscatedGuid() {
        return obfuscatedGuid;
    }

    public String getSourceGuid() {
        return sourceGuid;
    }

    /**
     * Uses a hash of sourceGuid that ignores case, or the identity hash when sourceGuid is null.
     */
    @Override
    public int hashCode() {
        if (sourceGuid == null) {
            return super.hashCode();
        }
        int hash = 0;
        for (int i = 0; i < sourceGuid.length(); i++) {
            // Each char is folded through upper case and then lower case, so strings that differ
            // only in case hash alike, in step with equalsIgnoreCase. For example, "Ab" gives
            // 31*97+98 = 3105, and so does "aB".
            hash = 31 * hash + Character.toLowerCase(Character.toUpperCase(sourceGuid.charAt(i)));
        }
        return hash;
    }

    public void setEnterpriseId(Integer enterpriseId) {
        this.enterpriseId = enterpriseId;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setObfuscatedGuid(String obfuscatedGuid) {
        this.obfuscatedGuid = obfuscatedGuid;
    }

    /**
     * Changing sourceGuid after the object is stored in a hash-based set or map changes its hash,
     * so that entry may no longer be found.
     */
    public void setSourceGuid(String sourceGuid) {
        this.sourceGuid = sourceGuid;
    }
}

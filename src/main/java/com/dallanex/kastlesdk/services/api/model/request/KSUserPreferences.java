/*
 * Gson model for one user preference entry: an ID, a name, an operation type and an int value,
 * each under a capitalised JSON key.
 */
package com.dallanex.kastlesdk.services.api.model.request;

import com.google.gson.annotations.SerializedName;

public class KSUserPreferences {


    /**
     * The field and key are ID while the accessors are getId and setId. ID, OperationType and
     * Value are ints that read 0 when their keys are missing.
     */
    @SerializedName("ID")
    private int ID;
    @SerializedName("Name")
    private String Name;
    @SerializedName("OperationType")
    private int OperationType;
    @SerializedName("Value")
    private int Value;

    public int getId() {
        return ID;
    }

    public String getName() {
        return Name;
    }

    public int getOperationType() {
        return OperationType;
    }

    public int getValue() {
        return Value;
    }

    public void setId(int id) {
        this.ID = id;
    }

    public void setName(String name) {
        this.Name = name;
    }

    public void setOperationType(int operationType) {
        this.OperationType = operationType;
    }

    public void setValue(int value) {
        this.Value = value;
    }
}

package com.dallanex.kastlesdk.services.api.model.request;

import dh.c_2;

public class KSUserPreferences {


    /**
     * The field is ID but the accessors are getId and setId.
     */
    @c_2("ID")
    private int ID;
    @c_2("Name")
    private String Name;
    @c_2("OperationType")
    private int OperationType;
    /**
     * An int, so an unset preference value reads 0; OperationType defaults to 0 the same way.
     */
    @c_2("Value")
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

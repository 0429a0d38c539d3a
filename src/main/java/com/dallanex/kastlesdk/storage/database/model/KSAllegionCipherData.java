/*
 * One table row, held as an int id and a string value; the value is stored exactly as given, with
 * no decoding here.
 */
package com.dallanex.kastlesdk.storage.database.model;

/**
 * A row of the allegion_cipher table.
 */
public class KSAllegionCipherData {
    private int id;
    private String value;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}

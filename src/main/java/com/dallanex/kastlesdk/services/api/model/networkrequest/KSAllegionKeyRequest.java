/*
 * Holds four values that Gson writes as one JSON object with the keys SerialNumber, ReaderNumber,
 * CounterIncrement and InstId. Callers fill it through the setters, and the getters return exactly
 * what was stored.
 */
package com.dallanex.kastlesdk.services.api.model.networkrequest;

import com.google.gson.annotations.SerializedName;

public class KSAllegionKeyRequest {

    @SerializedName("SerialNumber")
    private String SerialNumber;

    @SerializedName("ReaderNumber")
    private String ReaderNumber;

    /**
     * CounterIncrement and InstId are primitive ints, so a request whose setters were never called
     * still sends 0 for these keys instead of leaving them out.
     */
    @SerializedName("CounterIncrement")
    private int CounterIncrement;

    @SerializedName("InstId")
    private int InstId;

    public int getCounterIncrement() {
        return CounterIncrement;
    }

    public int getInstId() {
        return InstId;
    }

    public String getReaderNumber() {
        return ReaderNumber;
    }

    public String getSerialNumber() {
        return SerialNumber;
    }

    public void setCounterIncrement(int counterIncrement) {
        CounterIncrement = counterIncrement;
    }

    public void setInstId(int instId) {
        InstId = instId;
    }

    public void setReaderNumber(String readerNumber) {
        ReaderNumber = readerNumber;
    }

    public void setSerialNumber(String serialNumber) {
        SerialNumber = serialNumber;
    }
}

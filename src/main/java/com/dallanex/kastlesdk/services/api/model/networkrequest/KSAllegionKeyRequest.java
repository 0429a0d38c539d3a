package com.dallanex.kastlesdk.services.api.model.networkrequest;

import json.JsonKey;

public class KSAllegionKeyRequest {

    @JsonKey("SerialNumber")
    private String SerialNumber;

    @JsonKey("ReaderNumber")
    private String ReaderNumber;

    @JsonKey("CounterIncrement")
    private int CounterIncrement;

    @JsonKey("InstId")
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
